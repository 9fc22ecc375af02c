/*
 * Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer, not shipped here):
 * a plain FrameLayout with a text saying the game would run here.
 */
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Only a text label is shown, and pause and resume just change its text, whereas Unity's pause and
 * resume stop and restart the game.
 */
public class UnityPlayer extends FrameLayout {

	private final TextView text;

	public UnityPlayer(Context context) {
		super(context);
		text = new TextView(context);
		text.setText("The game would run here.");
		addView(text);
	}

	public void pause() {
		text.setText("The game would run here (paused).");
	}

	public void resume() {
		text.setText("The game would run here.");
	}
}
