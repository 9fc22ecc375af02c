/*
 * Shows a scrollable three-column grid of image thumbnails for one briefcase entry. onCreate lists
 * the folder under getFilesDir named by "toolsActionParam", decodes each file into a square
 * ImageView cropped to fill, and sets the grid as content before any configuration arrives. initUI
 * later only sets the title, from the briefcase item with that same key.
 */
package com.talreria.core;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.talreria.core.model.ApplicationConfiguration;

import java.io.File;

/**
 * The photos of the briefcase key in "toolsActionParam": a grid of the images stored in the
 * app's files folder of that name (empty when there are none), under the briefcase item's title.
 */
public class ImageThumbnailsActivity extends SherlockBaseAppActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GridLayout grid = new GridLayout(this);
		grid.setColumnCount(3);
		// One edge length, used as both the width and the height of every thumbnail cell.
		int size = Utils.fromDipToPixels(this, 100);
		// listFiles returns null when the folder is missing or is not a directory, and the check
		// below then leaves the grid empty.
		File[] files = new File(getFilesDir(), getIntent().getStringExtra("toolsActionParam")).listFiles();
		if (files != null) {
			// Thumbnails follow the order listFiles returns, which is not guaranteed to be sorted.
			for (File file : files) {
				ImageView image = new ImageView(this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
				grid.addView(image, new ViewGroup.LayoutParams(size, size));
			}
		}
		ScrollView scroll = new ScrollView(this);
		scroll.addView(grid);
		setContentView(scroll);
		initUIWhenLoaded();
	}

	@Override
	public void initUI(ApplicationConfiguration ac) throws Exception {
		setTitle(ac.getBriefcaseItems().get(getIntent().getStringExtra("toolsActionParam")).getTitle());
	}
}
