/*
 * Decodes each drawable resource at most once and hands later callers the same Bitmap from one
 * shared instance. Both methods are synchronized, so callers on different threads share one map
 * and get one decode per id.
 */
package com.valvavo.android.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

/**
 * Decodes drawable resources once and keeps the bitmaps by resource id.
 */
public class BitmapCache {
	private static BitmapCache instance;
	private final Context context;
	private final SparseArray<Bitmap> bitmaps = new SparseArray<Bitmap>();

	private BitmapCache(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized BitmapCache getInstance(Context context) {
		// The first caller's context fixes the instance; contexts passed in later calls are
		// ignored.
		if (instance == null)
			instance = new BitmapCache(context);
		return instance;
	}

	public synchronized Bitmap get(int resId) {
		Bitmap bitmap = bitmaps.get(resId);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			bitmaps.put(resId, bitmap);
		}
		return bitmap;
	}
}
