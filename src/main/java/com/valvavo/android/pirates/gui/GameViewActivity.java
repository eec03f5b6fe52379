/*
 * Inflates the gameview layout and keeps no state; StartGameActivityTest only checks that loading
 * a save starts it.
 */
package com.valvavo.android.pirates.gui;

import android.app.Activity;
import android.os.Bundle;

import com.valvavo.android.pirates.gold.R;

/**
 * The screen a loaded game opens on. The game played there is not part of this code, so it only shows its title.
 */
public class GameViewActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gameview);
	}
}
