/*
 * Exercises the editor's secondary screens: resize, the free and fixed-ratio crop screens, the
 * crop screen that only returns a rectangle, the license screen and IconSeekBar. Each screen is
 * built from an intent carrying the path of a PNG written to a temporary folder, driven by clicks
 * or synthetic touches, and checked through its result code, result extras, saved file or drawn
 * pixels. Crop selections are read in image pixels from getCropRect.
 */
package com.bellazo.shop_image_editing;

import static com.bellazo.shop_image_editing.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Opens the resize screen on a newly written w x h image passed by path under PATH.
	 */
	private ReSizeActivity resize(int w, int h) throws Exception {
		Intent i = new Intent().putExtra("PATH", writeImage(tmp.getRoot(), "r.png", w, h).getPath());
		return Robolectric.buildActivity(ReSizeActivity.class, i).setup().get();
	}

	@Test
	public void resizeScreenReturnsThePinchedSize() throws Exception {
		ReSizeActivity r = resize(100, 60);
		// After pinch the width ends above 200, and the info line's WxH text must match the
		// returned W and H.
		pinch(r, 200, 600);
		String shown = r.infoView.getText().toString();
		click(r, "ok");
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
		Intent out = shadowOf(r).getResultIntent();
		assertTrue(out.getIntExtra("W", 0) > 200);
		assertEquals(shown, out.getIntExtra("W", 0) + "x" + out.getIntExtra("H", 0));

		r = resize(100, 60);
		// Back cancels: RESULT_CANCELED and the screen finishes.
		click(r, "back");
		assertEquals(Activity.RESULT_CANCELED, shadowOf(r).getResultCode());
		assertTrue(r.isFinishing());
	}

	@Test
	public void resizeScreenRefusesTinyAndHugeAndAsksForLarge() throws Exception {
		// With no pinch, OK checks the image's own size: 4 wide is refused as too small, 3001 as
		// too large, and both keep the screen open.
		ReSizeActivity r = resize(4, 40);
		click(r, "ok");
		assertEquals("変換後のサイズが小さすぎます．", ShadowToast.getTextOfLatestToast());
		assertFalse(r.isFinishing());

		r = resize(3001, 8);
		click(r, "ok");
		assertEquals("変換後のサイズが大きすぎます．", ShadowToast.getTextOfLatestToast());
		assertFalse(r.isFinishing());

		// 2001 wide needs confirmation: the negative button keeps the screen, the positive one
		// finishes with that width.
		r = resize(2001, 8);
		click(r, "ok");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(r.isFinishing());
		click(r, "ok");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(r.isFinishing());
		assertEquals(2001, shadowOf(r).getResultIntent().getIntExtra("W", 0));
	}

	/**
	 * Aspect 0,0 leaves the ratio free; EXTRA_OUTPUT is the file URI that save writes.
	 */
	private <T extends CropImage> T crop(Class<T> c, int ax, int ay, File out, int w, int h) throws Exception {
		Intent i = new Intent().putExtra("image-path", writeImage(tmp.getRoot(), "c.png", w, h).getPath())
				.putExtra("aspectX", ax).putExtra("aspectY", ay).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Drags on the crop view from one image pixel to another. */
	private static void drag(CropImage c, float fx, float fy, float tx, float ty) {
		CropImage.CropView v = c.mCrop;
		// Assumes the image is scaled to fit and centred: s is the fit scale, dx and dy the
		// margins, so image point fx,fy sits at dx + fx*s, dy + fy*s.
		float s = Math.min((float) v.getWidth() / c.mBitmap.getWidth(), (float) v.getHeight() / c.mBitmap.getHeight());
		float dx = (v.getWidth() - c.mBitmap.getWidth() * s) / 2, dy = (v.getHeight() - c.mBitmap.getHeight() * s) / 2;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, dx + fx * s, dy + fy * s, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, dx + tx * s, dy + ty * s, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, dx + tx * s, dy + ty * s, 0));
	}

	@Test
	public void cropSelectionMovesResizesAndStaysInside() throws Exception {
		File out = new File(tmp.getRoot(), "out.png");
		CropImage c = crop(CropImage.class, 0, 0, out, 200, 100);
		// The selection starts 10% in from each side: 20 of 200, 10 of 100.
		assertEquals(new Rect(20, 10, 180, 90), c.mCrop.getCropRect());
		// A drag from inside moves the rectangle by 10,5 and keeps its size.
		drag(c, 100, 50, 110, 55);
		assertEquals(new Rect(30, 15, 190, 95), c.mCrop.getCropRect());
		// A 60-pixel shift would end at 250, so the 160-wide rectangle stops at the right edge,
		// spanning 40 to 200.
		drag(c, 100, 50, 160, 50);
		assertEquals(new Rect(40, 15, 200, 95), c.mCrop.getCropRect());
		// Grabbing the right edge at 200 resizes instead of moving; the edge follows to 150.
		drag(c, 200, 50, 150, 50);
		assertEquals(new Rect(40, 15, 150, 95), c.mCrop.getCropRect());
		drag(c, 40, 15, 0, 0);
		assertEquals(new Rect(0, 0, 150, 95), c.mCrop.getCropRect());

		c.findViewById(R.id.save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		Bitmap b = BitmapFactory.decodeFile(out.getPath());
		assertEquals(150, b.getWidth());
		// The crop starts at 0,0, so output pixel 140,90 is source pixel 140,90.
		assertEquals(Color.rgb(140, 90, 100), b.getPixel(140, 90));
	}

	@Test
	public void cropKeepsTheRatio() throws Exception {
		CropImage c = crop(CropImage.class, 1, 1, new File(tmp.getRoot(), "o.png"), 200, 100);
		// For 1:1 on 200x100 the first square is 80 a side, 80% of the height, centred: left =
		// (200-80)/2 = 60.
		assertEquals(new Rect(60, 10, 140, 90), c.mCrop.getCropRect());
		drag(c, 140, 90, 145, 120);
		// The corner moved 5 across, so the square grows to 85 and bottom is 95 though the finger
		// went to 120.
		assertEquals(new Rect(60, 10, 145, 95), c.mCrop.getCropRect());
		// Pulling the left edge far out grows the square until its bottom meets the image edge at
		// 100.
		drag(c, 60, 50, 0, 50);
		Rect r = c.mCrop.getCropRect();
		assertEquals(r.width(), r.height());
		assertEquals(100, r.bottom);
	}

	@Test
	public void cropRotatesSavesJpegAndCancels() throws Exception {
		File out = new File(tmp.getRoot(), "out.jpg");
		CropImage c = crop(CropImage.class, 0, 0, out, 200, 100);
		c.findViewById(R.id.rotateRight).performClick();
		// After a right turn the bitmap is 100x200 and the selection is the 10% border of that: 10
		// and 20 in.
		assertEquals(new Rect(10, 20, 90, 180), c.mCrop.getCropRect());
		c.findViewById(R.id.save).performClick();
		BitmapFactory.Options o = new BitmapFactory.Options();
		Bitmap b = BitmapFactory.decodeFile(out.getPath(), o);
		assertEquals("image/jpeg", o.outMimeType);
		// 80 is the selection's width. JPEG is lossy, so the channel checks below allow a
		// difference of 4.
		assertEquals(80, b.getWidth());
		// The right turn puts the image's left column on top, read from the bottom up.
		assertEquals(20, Color.red(b.getPixel(0, 0)), 4);
		assertEquals(89, Color.green(b.getPixel(0, 0)), 4);

		c = crop(CropImage.class, 0, 0, new File(tmp.getRoot(), "none.png"), 200, 100);
		c.findViewById(R.id.rotateLeft).performClick();
		// A left turn swaps the sides too: 200x100 becomes 100 wide.
		assertEquals(100, c.mBitmap.getWidth());
		// Discard cancels and leaves no file at the output path.
		c.findViewById(R.id.discard).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
		assertTrue(c.isFinishing());
		assertFalse(new File(tmp.getRoot(), "none.png").exists());
	}

	@Test
	public void cropValReturnsTheRectangleScaledToTheFullImage() throws Exception {
		Intent i = new Intent().putExtra("image-path", writeImage(tmp.getRoot(), "v.png", 100, 50).getPath())
				.putExtra("imageX", 200).putExtra("imageY", 100);
		CropImageVal c = Robolectric.buildActivity(CropImageVal.class, i).setup().get();
		assertEquals(2, ((LinearLayout) c.findViewById(R.id.rl)).getChildCount());
		c.findViewById(R.id.save).performClick();
		Intent r = shadowOf(c).getResultIntent();
		// The same 10% border as the plain crop screen, in full-image pixels: 20,10 and 160x80 of
		// 200x100.
		assertEquals(20, r.getIntExtra("left", -1));
		assertEquals(10, r.getIntExtra("top", -1));
		assertEquals(160, r.getIntExtra("width", -1));
		assertEquals(80, r.getIntExtra("height", -1));
	}

	@Test
	public void licenseScreenIsEmpty() {
		licenseActivity a = Robolectric.buildActivity(licenseActivity.class).setup().get();
		LinearLayout l = (LinearLayout) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(0, l.getChildCount());
	}

	@Test
	public void seekBarThumbIsTheNamedDrawable() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// After measure and layout at 200x40 the bar is drawn and its middle row, y 20, is scanned
		// for the thumb drawable named "exp".
		IconSeekBar bar = new IconSeekBar(a, "exp");
		bar.measure(200, 40);
		bar.layout(0, 0, 200, 40);
		Bitmap b = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
		bar.draw(new Canvas(b));
		int yellow = 0;
		for (int x = 0; x < 200; x++)
			if (b.getPixel(x, 20) == 0xFFFFD600)
				yellow++;
		assertTrue(yellow > 10);
	}
}
