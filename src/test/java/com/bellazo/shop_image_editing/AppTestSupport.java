package com.bellazo.shop_image_editing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: images on disk, starting screens, clicks by tag, waiting. */
final class AppTestSupport {
	private AppTestSupport() {
	}

	/** A w x h PNG whose pixel (x, y) is rgb(x, y, 100), so every move of a pixel shows. */
	static File writeImage(File dir, String name, int w, int h) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				b.setPixel(x, y, Color.rgb(x % 256, y % 256, 100));
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(name.endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** Opens the editor the way a share does: ACTION_SEND with EXTRA_STREAM. */
	static MenuActivity share(File image) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("image/*");
		i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
		return Robolectric.buildActivity(MenuActivity.class, i).setup().get();
	}

	static <T extends Activity> ActivityController<T> start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup();
	}

	static void click(Activity a, String tag) {
		View v = a.getWindow().getDecorView().findViewWithTag(tag);
		if (v == null)
			v = ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(tag);
		v.performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the worker threads' posts have made cond true. */
	static void idleUntil(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 600 && !cond.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		if (!cond.getAsBoolean())
			throw new AssertionError("timed out");
	}

	/** Waits for the editor's spinner (the latest dialog) to close. */
	static void waitWork() throws InterruptedException {
		final Dialog d = ShadowDialog.getLatestDialog();
		idleUntil(() -> d == null || !d.isShowing());
	}

	static Bitmap shown(MenuActivity m) {
		return ((BitmapDrawable) m.image.getDrawable()).getBitmap();
	}

	/** Hands an activity's result back to its caller, as Android does when it finishes. */
	static void returnResult(Activity caller, Activity callee) {
		Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
		shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		idle();
	}
}
