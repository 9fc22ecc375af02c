/*
 * Stand-in for the map view of the map screens (Google Maps, not served here): a plain view
 * that keeps the markers put on it and draws each as a dot on a grey field.
 */
package com.talreria.stubs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	private final ArrayList<String> titles = new ArrayList<String>();
	private final ArrayList<double[]> positions = new ArrayList<double[]>();
	private final Paint paint = new Paint();

	public MapView(Context context) {
		super(context);
		setBackgroundColor(Color.LTGRAY);
		paint.setColor(Color.RED);
	}

	public void addMarker(double latitude, double longitude, String title) {
		titles.add(title);
		positions.add(new double[] { latitude, longitude });
		invalidate();
	}

	public void clear() {
		titles.clear();
		positions.clear();
		invalidate();
	}

	public List<String> getMarkerTitles() {
		return titles;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (double[] p : positions) {
			float x = (float) ((p[1] + 180) / 360 * getWidth());
			float y = (float) ((90 - p[0]) / 180 * getHeight());
			canvas.drawCircle(x, y, 8, paint);
		}
	}
}
