/*
 * Static fields that start-up code writes and drawing code reads; both begin at 1.
 */
package com.valvavo.android.base;

/**
 * The screen's density as read at start-up, and the scale that art is drawn at (never below 1.0).
 */
public class ScreenMetrics {
	public static float density = 1.0f;
	public static double scale = 1.0;
}
