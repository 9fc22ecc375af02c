/*
 * Hosts a UnityPlayer view inside the game_container of the game screen layout. The activity's
 * pause and resume are forwarded to the player, so it stops and restarts with the screen.
 */
package com.talreria.core;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

/**
 * The game screen: the Unity player view in the game_screen layout, paused and resumed with the
 * activity.
 */
public class UnityGameActivity extends Activity {

	private UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The findViewById call below needs game_container to be part of this layout.
		setContentView(com.talreria.totalblast.R.layout.game_screen);
		mUnityPlayer = new UnityPlayer(this);
		((ViewGroup) findViewById(R.id.game_container)).addView(mUnityPlayer);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mUnityPlayer.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mUnityPlayer.resume();
	}
}
