/*
 * Renders the launcher screen under Robolectric's native graphics into a bitmap and writes it as a
 * PNG; it asserts nothing.
 */
package com.valvavo.android.pirates.gold;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the launcher activity as the app starts it and writes what the screen shows to
 * target/title.png. Run it with: mvn -q test -Dtest=StartTitle
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTitle {
	@Test
	public void start() throws Exception {
		View screen = Robolectric.buildActivity(Pirates.class).setup().get().getWindow().getDecorView();
		// setup has already laid out the window, so the decor view's size is the screen's size.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The relative path is resolved against the working directory, and the target folder must
		// already exist.
		try (FileOutputStream out = new FileOutputStream("target/title.png")) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The title screen is in target/title.png");
	}
}
