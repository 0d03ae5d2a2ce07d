package com.bellazo.shop_image_editing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.ParcelFileDescriptor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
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

	/**
	 * The phone's MediaStore as far as the app uses it: insert gives a new row whose file lives in
	 * a temporary folder, openFile opens that file, query gives its path as "_data".
	 */
	public static class MediaStoreProvider extends ContentProvider {
		static final Map<Uri, File> files = new HashMap<>();

		static void install() {
			files.clear();
			Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			try {
				File f = File.createTempFile("media", "." + values.getAsString("mime_type").replace("image/", ""));
				Uri row = ContentUris.withAppendedId(uri, files.size() + 1);
				files.put(row, f);
				return row;
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(files.get(uri), ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { "_data" });
			if (files.containsKey(uri))
				c.addRow(new Object[] { files.get(uri).getPath() });
			return c;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return files.containsKey(uri) ? 1 : 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	static void click(Activity a, String tag) {
		View v = a.getWindow().getDecorView().findViewWithTag(tag);
		if (v == null)
			v = ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(tag);
		v.performClick();
		idle();
	}

	/** Two fingers on a horizontal line about (200, 200), spread from one span to another. */
	static void pinch(Activity a, float from, float to) {
		long t = android.os.SystemClock.uptimeMillis();
		a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200 - from / 2, 200, 0));
		a.onTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from));
		for (int i = 1; i <= 10; i++)
			a.onTouchEvent(twoFingers(t + i * 20, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10));
		a.onTouchEvent(twoFingers(t + 240, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), to));
	}

	private static MotionEvent twoFingers(long t, int action, float span) {
		MotionEvent.PointerProperties[] p = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] c = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++) {
			p[i].id = i;
			p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			c[i].x = 200 + (i == 0 ? -span : span) / 2;
			c[i].y = 200;
			c[i].pressure = 1;
			c[i].size = 1;
		}
		return MotionEvent.obtain(t - 240, t, action, 2, p, c, 0, 0, 1, 1, 0, 0, android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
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
