/*
 * Keeps one looping MediaPlayer per raw resource id in a static map that every screen shares, so a
 * sound started on one screen plays on over the next until stop releases all players. Muting
 * pauses the players but unmuting only flips the flag, so sound comes back on the next play call.
 */
package com.valvavo.android.base;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.SparseArray;

/**
 * Plays raw sounds in a loop, one player per sound, and keeps the mute state of the whole app.
 */
public class SoundManager {
	private static final SparseArray<MediaPlayer> players = new SparseArray<MediaPlayer>();
	private static boolean muted = false;

	/** Starts the raw sound looping, or resumes it, unless the sound is muted. */
	public static void play(Context context, int resId) {
		if (muted)
			return;
		MediaPlayer player = players.get(resId);
		if (player == null) {
			// create returns null when the sound cannot be played; the screen goes on silent.
			player = MediaPlayer.create(context, resId);
			if (player == null)
				return;
			player.setLooping(true);
			players.put(resId, player);
		}
		// A paused player from an earlier mute is resumed here rather than created again.
		if (!player.isPlaying())
			player.start();
	}

	/** Stops every sound and lets its player go. */
	public static void stop() {
		// Every player is released before the map is cleared, so the next play for any id creates
		// a fresh player.
		for (int i = 0; i < players.size(); i++)
			players.valueAt(i).release();
		players.clear();
	}

	/** Flips the mute state; muting pauses what plays. */
	public static void toggleMute(Context context) {
		muted = !muted;
		if (muted)
			for (int i = 0; i < players.size(); i++)
				if (players.valueAt(i).isPlaying())
					players.valueAt(i).pause();
	}

	public static boolean isMuted() {
		return muted;
	}
}
