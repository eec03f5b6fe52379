/*
 * Shared base for the app's screens. It makes the screen the click listener of each view it looks
 * up. On pause it stops all sound unless continueMusic is set and leaving is not. A subclass sets
 * continueMusic before it starts the next screen, and it sets leaving when the whole app is being
 * left. unbindDrawables walks a view tree and drops the drawables it holds.
 */
package com.valvavo.android.base.gui;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valvavo.android.base.SoundManager;

/**
 * Base of the app's screens: it handles their clicks, looks up and sets up their views, and stops
 * the sound when the screen goes unless a move to another screen asked the music to go on.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
	/** Set before a move to another screen that keeps the music playing. */
	protected boolean continueMusic = false;
	/** Set when the app itself is being left, so the sound stops whatever continueMusic says. */
	protected boolean leaving = false;

	@Override
	protected void onPause() {
		super.onPause();
		// Worked cases: leaving true always stops the sound; continueMusic false stops it; only
		// continueMusic true with leaving false keeps it playing.
		if (leaving || !continueMusic)
			SoundManager.stop();
	}

	/** Releases the drawables of the view tree under the given id. */
	public static void unbindDrawables(Activity activity, int id) {
		unbindDrawables(activity.findViewById(id));
	}

	/**
	 * Recurses depth first, so each child is unbound before its parent removes it; a null view
	 * ends that branch.
	 */
	private static void unbindDrawables(View view) {
		if (view == null)
			return;
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);
		if (view instanceof ImageView)
			((ImageView) view).setImageDrawable(null);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				unbindDrawables(group.getChildAt(i));
			// AdapterView does not support removeAllViews and throws, so its children are left in
			// place.
			if (!(view instanceof AdapterView))
				group.removeAllViews();
		}
	}

	/** Looks up a toggle button and makes this screen its click listener. */
	public ToggleButton findToggleButton(int id) {
		// An id with no view gives null here, and the next line then throws a
		// NullPointerException.
		ToggleButton button = getToggleButton(id);
		button.setOnClickListener(this);
		return button;
	}

	public ToggleButton getToggleButton(int id) {
		// The generic findViewById infers the return type, so a view of another type throws
		// ClassCastException in the caller.
		return findViewById(id);
	}

	public Button setupButton(int id, Typeface typeface) {
		// The view under the id must be a Button, or the cast throws.
		return (Button) setupView(id, typeface);
	}

	public ImageView setupImageView(int id) {
		ImageView view = findViewById(id);
		view.setOnClickListener(this);
		return view;
	}

	/** Finds a text view, sets its typeface where one is given and handles its clicks. */
	public TextView setupView(int id, Typeface typeface) {
		TextView view = findViewById(id);
		if (typeface != null)
			view.setTypeface(typeface);
		view.setOnClickListener(this);
		return view;
	}
}
