/*
 * Runs the app to produce screenshots and asserts nothing. start builds MainActivity from its
 * launcher intent and, when the image property names a file, MenuActivity from an ACTION_SEND
 * intent carrying that file's URI; screenshot renders each window into a PNG. The fixed qualifiers
 * give a 411x731 dp screen at xxhdpi, which sets the bitmap size.
 */
package com.bellazo.shop_image_editing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start on Robolectric, not part of the test run: starts MainActivity from its launcher
 * intent and writes target/start-screen.png; with -Dimage=FILE it also opens the editor with that
 * image as a share does and writes target/editor-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.bellazo.shop_image_editing");
		Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		screenshot(main, "target/start-screen.png");

		String image = System.getProperty("image");
		// An unset or empty property skips the editor screenshot.
		if (image != null && !image.isEmpty()) {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/*");
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(image)));
			screenshot(Robolectric.buildActivity(MenuActivity.class, share).setup().get(), "target/editor-screen.png");
		}
	}

	private static void screenshot(Activity a, String path) throws Exception {
		// Idling the main looper first runs posted work, so the decor view has its size before a
		// bitmap of that size is made.
		shadowOf(Looper.getMainLooper()).idle();
		View root = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(path)) {
			// PNG ignores the quality value; the output is lossless.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The absolute path is printed because the relative target/ path depends on the working
		// directory.
		System.out.println("Screenshot: " + new File(path).getAbsolutePath());
	}
}
