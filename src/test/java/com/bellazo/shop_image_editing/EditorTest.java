/*
 * Drives MenuActivity and the screens it starts through Robolectric with native graphics. The
 * tests check results on images made by writeImage, where pixel (x,y) holds rgb(x,y,100), so where
 * each pixel came from can be read back. Each test shares or names an image file and clicks views
 * by their tag. For screens started for a result, startNext builds the started activity from the
 * recorded intent, and finishBack hands its result back to the caller. Background work is awaited
 * with waitWork or idleUntil before the shown bitmap is read.
 */
package com.bellazo.shop_image_editing;

import static com.bellazo.shop_image_editing.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Before;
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
public class EditorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		// The provider's file map is static, so it is cleared here before every test.
		MediaStoreProvider.install();
	}

	private MenuActivity open(int w, int h) throws Exception {
		// Each call writes a.png again into this test's temporary folder.
		return share(writeImage(tmp.getRoot(), "a.png", w, h));
	}

	@Test
	public void opensSharedOrNamedImageFittedAndCentred() throws Exception {
		File f = writeImage(tmp.getRoot(), "a.png", 200, 100);
		MenuActivity m = share(f);
		assertEquals("200x100", m.infoView.getText().toString());
		// The source colour at the same coordinates shows that the 200x100 image is shown without
		// resampling.
		assertEquals(Color.rgb(10, 20, 100), shown(m).getPixel(10, 20));
		// x is the left offset; a centred image leaves (dispWidth-200)/2 on each side.
		assertEquals((m.dispWidth - 200) / 2, m.x, 0);

		// From the start screen: the "URI" extra. With "gd" on, a wide image is decoded down to
		// the screen; with it off it is decoded whole and shown fitted to the screen's width.
		Intent i = new Intent().putExtra("URI", android.net.Uri.fromFile(writeImage(tmp.getRoot(), "w.png", 640, 100)).toString());
		MenuActivity w = Robolectric.buildActivity(MenuActivity.class, i).setup().get();
		assertEquals(w.dispWidth, shown(w).getWidth());
		PreferenceManager.getDefaultSharedPreferences(w).edit().putBoolean("gd", false).commit();
		w = Robolectric.buildActivity(MenuActivity.class, i).setup().get();
		assertEquals(640, shown(w).getWidth());
		// The fitting scale is dispWidth/640; for example, a 480-pixel-wide screen gives 0.75.
		assertEquals(w.dispWidth / 640.0, w.scale, 1e-6);
		// The label is "×" followed by the scale rounded half up to two decimals; a scale of 0.75
		// shows as "×0.75".
		assertEquals("×" + new java.math.BigDecimal(String.valueOf(w.scale)).setScale(2, java.math.BigDecimal.ROUND_HALF_UP).doubleValue(),
				w.ScaleinfoView.getText().toString());
	}

	@Test
	public void unreadableImageClosesTheEditor() {
		Intent i = new Intent().putExtra("URI", "file:///no/such/file.png");
		// The editor finishes during setup when the URI points at no file.
		assertTrue(Robolectric.buildActivity(MenuActivity.class, i).setup().get().isFinishing());
	}

	@Test
	public void flipsMirrorAndTurnsSwapSides() throws Exception {
		MenuActivity m = open(40, 20);
		click(m, "HFlip");
		// After HFlip, column 39 holds source column 0.
		assertEquals(Color.rgb(0, 5, 100), shown(m).getPixel(39, 5));
		click(m, "VFlip");
		// The VFlip on top of that moves source pixel (0,0) to the bottom right.
		assertEquals(Color.rgb(0, 0, 100), shown(m).getPixel(39, 19));
		click(m, "VHFlip");
		// VHFlip flips both axes, which cancels the two earlier flips, so every pixel is back in
		// its source place.
		assertEquals(Color.rgb(3, 4, 100), shown(m).getPixel(3, 4));

		click(m, "RRoll");
		Bitmap r = shown(m);
		assertEquals(20, r.getWidth());
		assertEquals(40, r.getHeight());
		// A right turn puts the top-left pixel at the top right.
		assertEquals(Color.rgb(0, 0, 100), r.getPixel(19, 0));
		assertEquals("20x40", m.infoView.getText().toString());
		click(m, "LRoll");
		// LRoll undoes RRoll, so the pixels return to their places in the 40x20 image.
		assertEquals(Color.rgb(7, 3, 100), shown(m).getPixel(7, 3));
	}

	@Test
	public void undoRestoresOnceThenSaysNoMore() throws Exception {
		MenuActivity m = open(40, 20);
		click(m, "HFlip");
		// The undo runs as background work behind the spinner, so waitWork is needed before
		// reading pixels.
		click(m, "back");
		waitWork();
		assertEquals(Color.rgb(1, 2, 100), shown(m).getPixel(1, 2));
		// Only one step is kept, so a second undo only shows the toast.
		click(m, "back");
		assertEquals("これ以上操作を取り消せません．", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void undoOffHidesTheButtonAndKeepsNoCopy() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
				.edit().putBoolean("torikesi", false).commit();
		MenuActivity m = open(40, 20);
		assertNull(m.getWindow().getDecorView().findViewWithTag("back"));
		click(m, "HFlip");
		// The button is absent from the layout, so onClick is called directly with the field.
		m.onClick(m.back);
		assertEquals("これ以上操作を取り消せません．", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firstplaceRestoresTheFittedView() throws Exception {
		MenuActivity m = open(40, 20);
		float[] fitted = new float[9];
		m.matrix.getValues(fitted);
		// Zooms and pans the matrix by hand; firstplace must bring back the saved values and the
		// "×1.0" label.
		m.matrix.postScale(3, 3);
		m.matrix.postTranslate(50, 70);
		click(m, "firstplace");
		float[] now = new float[9];
		m.image.getImageMatrix().getValues(now);
		assertArrayEquals(fitted, now, 0.001f);
		assertEquals("×1.0", m.ScaleinfoView.getText().toString());
	}

	@Test
	public void restartReopensTheSameImage() throws Exception {
		MenuActivity m = open(40, 20);
		click(m, "RRoll");
		click(m, "restart");
		// Restart finishes the editor and starts a new one. That one reopens the file as 40x20, so
		// the turn is not carried over.
		assertTrue(m.isFinishing());
		Intent again = shadowOf(m).getNextStartedActivity();
		MenuActivity n = Robolectric.buildActivity(MenuActivity.class, again).setup().get();
		assertEquals("40x20", n.infoView.getText().toString());
	}

	@Test
	public void turningTheScreenRefits() throws Exception {
		MenuActivity m = open(40, 20);
		// Moves the image off centre; the orientation change must recentre it and record the new
		// state.
		m.matrix.postTranslate(33, 44);
		Configuration c = new Configuration(m.getResources().getConfiguration());
		c.orientation = Configuration.ORIENTATION_LANDSCAPE;
		m.onConfigurationChanged(c);
		assertEquals((m.dispWidth - 40) / 2, m.x, 0);
		assertEquals("Landscape", m.state);
	}

	@Test
	public void pinchZoomsAndOneFingerDrags() throws Exception {
		MenuActivity m = open(100, 60);
		float x0 = m.x;
		long t = android.os.SystemClock.uptimeMillis();
		// A one-finger drag of 100 pixels to the right in two steps must move the translation more
		// than 50.
		m.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
		m.onTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 150, 100, 0));
		m.onTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, 200, 100, 0));
		float[] v = new float[9];
		m.image.getImageMatrix().getValues(v);
		assertTrue(v[android.graphics.Matrix.MTRANS_X] > x0 + 50);

		// Spreads the fingers from 200 to 600 pixels apart; the scale must end above 2 and the
		// label must follow it.
		pinch(m, 200, 600);
		assertTrue(m.scale > 2);
		assertEquals("×" + new java.math.BigDecimal(String.valueOf(m.scale)).setScale(2, java.math.BigDecimal.ROUND_HALF_UP).doubleValue(),
				m.ScaleinfoView.getText().toString());
	}

	@Test
	public void backKeyAsksBeforeClosing() throws Exception {
		MenuActivity m = open(40, 20);
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button keeps the editor open; the positive one closes it.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(m.isFinishing());
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(m.isFinishing());
	}

	@Test
	public void squareTrimGivesTheSelection() throws Exception {
		MenuActivity m = open(200, 100);
		click(m, "trim");
		click(m, "square");
		CropImage c = startNext(m, CropImage.class);
		assertEquals(1, c.getIntent().getIntExtra("aspectX", 0));
		c.findViewById(R.id.save).performClick();
		finishBack(m, c);
		Bitmap b = shown(m);
		// For 200x100 at 1:1, setImage caps the height at 80, so the crop is 80x80.
		assertEquals(80, b.getWidth());
		assertEquals(80, b.getHeight());
		// The selection starts centred: its top-left is (60, 10) of the image.
		assertEquals(Color.rgb(60, 10, 100), b.getPixel(0, 0));
	}

	@Test
	public void trimRatiosAndCancel() throws Exception {
		MenuActivity m = open(200, 100);
		click(m, "trim");
		click(m, "original");
		CropImage c = startNext(m, CropImage.class);
		// "original" passes the image's own size as the ratio.
		assertEquals(200, c.getIntent().getIntExtra("aspectX", 0));
		assertEquals(100, c.getIntent().getIntExtra("aspectY", 0));
		c.findViewById(R.id.discard).performClick();
		finishBack(m, c);
		assertEquals("200x100", m.infoView.getText().toString());
		// After a cancel the image is unchanged and the temporary file given to the trim screen is
		// gone.
		assertFalse(new File(m.tmpPath).exists());

		click(m, "trim");
		click(m, "disp");
		c = startNext(m, CropImage.class);
		// "disp" uses the screen width as aspectX. "free" must pass 0; the default of -1 makes a
		// missing extra fail.
		assertEquals(m.dispWidth, c.getIntent().getIntExtra("aspectX", 0));
		click(m, "trim");
		click(m, "free");
		assertEquals(0, startNext(m, CropImage.class).getIntent().getIntExtra("aspectX", -1));
	}

	@Test
	public void resizePresetsKeepOrDropTheAspect() throws Exception {
		MenuActivity m = open(200, 100);
		click(m, "rsize");
		click(m, "QQVGA");
		// QQVGA keeps the 2:1 aspect, so 200x100 becomes 160x80. With the box unchecked, the x32
		// preset gives 32x32.
		assertEquals("160x80", m.infoView.getText().toString());
		click(m, "rsize");
		m.checkBox.setChecked(false);
		click(m, "x32");
		assertEquals("32x32", m.infoView.getText().toString());
		click(m, "rsize");
		click(m, "screen");
		assertEquals(m.dispWidth + "x" + m.dispWidth, m.infoView.getText().toString());
	}

	@Test
	public void typedSizeIsAppliedOrRefused() throws Exception {
		MenuActivity m = open(200, 100);
		click(m, "rsize");
		m.checkBox.setChecked(false);
		click(m, "freesize2");
		m.wid.setText("3001");
		m.hei.setText("10");
		click(m, "freeok");
		// A width above the limit is refused and the image stays as it was.
		assertEquals("値が大きすぎます．", ShadowToast.getTextOfLatestToast());
		assertEquals("200x100", m.infoView.getText().toString());

		click(m, "rsize");
		click(m, "freesize2");
		EditText w = m.wid;
		w.setText("");
		click(m, "freeok");
		// An empty width is refused as bad input.
		assertEquals("不正な入力です．", ShadowToast.getTextOfLatestToast());

		click(m, "rsize");
		m.checkBox.setChecked(false);
		click(m, "freesize2");
		m.wid.setText("50");
		m.hei.setText("70");
		click(m, "freeok");
		assertEquals("50x70", m.infoView.getText().toString());
		// After a successful resize the width field is dropped along with its dialog.
		assertNull(m.wid);
	}

	@Test
	public void freesizeUsesThePinchScreen() throws Exception {
		MenuActivity m = open(200, 100);
		click(m, "rsize");
		click(m, "freesize");
		// The resize screen is started later, not at once on the click, so the test waits until
		// the start is recorded.
		idleUntil(() -> shadowOf(m).peekNextStartedActivityForResult() != null);
		ReSizeActivity r = startNext(m, ReSizeActivity.class);
		// Sets the chosen size directly instead of pinching.
		r.cimgWidth = 100;
		r.cimgHeight = 30;
		click(r, "ok");
		finishBack(m, r);
		assertEquals("100x30", m.infoView.getText().toString());
	}

	@Test
	public void valueScreensApplyOnOkAndLeaveOnCancel() throws Exception {
		MenuActivity m = open(40, 20);
		int before = shown(m).getPixel(5, 5);

		click(m, "light");
		ChangeLightActivity l = startNext(m, ChangeLightActivity.class);
		click(l, "back");
		finishBack(m, l);
		// Leaving with back keeps the pixel unchanged.
		assertEquals(before, shown(m).getPixel(5, 5));

		click(m, "light");
		l = startNext(m, ChangeLightActivity.class);
		l.WhiteBar.setProgress(100);
		click(l, "ok");
		finishBack(m, l);
		waitWork();
		// A full white bar drives the blue channel to 255.
		assertEquals(255, Color.blue(shown(m).getPixel(5, 5)));

		click(m, "satu");
		ChangeSaturationActivity s = startNext(m, ChangeSaturationActivity.class);
		s.WhiteBar.setProgress(0);
		click(s, "ok");
		finishBack(m, s);
		waitWork();
		int p = shown(m).getPixel(30, 10);
		// Saturation 0 makes the pixel grey, so red and blue agree within 2.
		assertEquals(Color.red(p), Color.blue(p), 2);

		// A fresh editor keeps the earlier changes out of the hue check.
		m = open(40, 20);
		click(m, "hue");
		ChangeHueActivity h = startNext(m, ChangeHueActivity.class);
		h.WhiteBar.setProgress(180);
		click(h, "ok");
		finishBack(m, h);
		waitWork();
		assertNotEquals(Color.rgb(30, 10, 100), shown(m).getPixel(30, 10));

		click(m, "ef");
		click(m, "twoval");
		BinarizationActivity b = startNext(m, BinarizationActivity.class);
		click(b, "ok");
		finishBack(m, b);
		waitWork();
		p = shown(m).getPixel(30, 10);
		// Binarisation leaves only black or white pixels.
		assertTrue(p == Color.BLACK || p == Color.WHITE);

		// A file that is no image closes each value screen.
		File text = tmp.newFile("t.png");
		// Writes text into a .png name so decoding fails; every screen built with this "PATH" must
		// finish at once.
		java.nio.file.Files.write(text.toPath(), "no image".getBytes());
		for (Class<? extends Activity> c : java.util.List.of(ChangeLightActivity.class, ChangeSaturationActivity.class,
				ChangeHueActivity.class, BinarizationActivity.class, ReSizeActivity.class))
			assertTrue(c.getName(), Robolectric.buildActivity(c, new Intent().putExtra("PATH", text.getPath())).setup().get().isFinishing());
	}

	@Test
	public void wholeImageEffects() throws Exception {
		File f = writeImage(tmp.getRoot(), "a.png", 48, 32);
		// Decoded for the comparisons in the loop at the end.
		Bitmap original = android.graphics.BitmapFactory.decodeFile(f.getPath());
		MenuActivity m = share(f);
		click(m, "ef");
		click(m, "gray");
		waitWork();
		int p = shown(m).getPixel(30, 10);
		assertTrue(Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p));

		m = open(48, 32);
		click(m, "ef");
		click(m, "nega");
		waitWork();
		// The negative of rgb(30,10,100) is rgb(225,245,155).
		assertEquals(Color.rgb(255 - 30, 255 - 10, 155), shown(m).getPixel(30, 10));

		m = open(48, 32);
		click(m, "ef");
		click(m, "mosaic");
		waitWork();
		Bitmap b = shown(m);
		// (4,4) and (7,7) fall in one block, while (8,8) falls in another.
		assertEquals(b.getPixel(4, 4), b.getPixel(7, 7));
		assertNotEquals(b.getPixel(4, 4), b.getPixel(8, 8));

		// Copper reads the source pixels: inside the even ramp of writeImage there is no edge.
		m = open(48, 32);
		click(m, "ef");
		click(m, "copper");
		waitWork();
		assertEquals(85, Color.red(shown(m).getPixel(10, 11)), 4);

		// The gray worker's post still waits when the editor is destroyed; it must leave the gone views alone.
		Intent i = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(f));
		org.robolectric.android.controller.ActivityController<MenuActivity> gone = start(MenuActivity.class, i);
		click(gone.get(), "ef");
		org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("gray").performClick();
		// Spins while the main looper is idle, so it stops once the worker has posted. Destroying
		// first and then idling runs that post against a destroyed editor.
		for (int t = 0; t < 600 && shadowOf(android.os.Looper.getMainLooper()).isIdle(); t++)
			Thread.sleep(20);
		gone.destroy();
		idle();

		// Each remaining effect must keep the width at 48 and change at least one pixel.
		for (String tag : new String[] { "edge", "edge2", "sharp", "sharp2", "ebos", "copper", "gradation",
				"gradation2", "mosaic2", "mosaic3", "thermography", "sepia", "glass", "posterization2",
				"posterization4", "posterization8", "imp", "dot", "pen" }) {
			m = open(48, 32);
			click(m, "ef");
			click(m, tag);
			waitWork();
			b = shown(m);
			assertEquals(tag, 48, b.getWidth());
			assertFalse(tag, b.sameAs(original));
		}
	}

	@Test
	public void partialEffectChangesOnlyItsRectangle() throws Exception {
		MenuActivity m = open(60, 40);
		click(m, "pe");
		click(m, "pnega");
		CropImageVal c = startNext(m, CropImageVal.class);
		assertNull(c.findViewById(R.id.rotateLeft));
		c.findViewById(R.id.save).performClick();
		// For a 60-pixel width the centred 80% selection starts at left 6.
		assertEquals(6, shadowOf(c).getResultIntent().getIntExtra("left", -1));
		finishBack(m, c);
		waitWork();
		Bitmap b = shown(m);
		// The starting selection is the centred 80%: (6,4) to (54,36).
		assertEquals(Color.rgb(255 - 10, 255 - 10, 155), b.getPixel(10, 10));
		// Pixels outside the rectangle keep their source colours.
		assertEquals(Color.rgb(2, 2, 100), b.getPixel(2, 2));
		assertEquals(Color.rgb(57, 38, 100), b.getPixel(57, 38));

		m = open(60, 40);
		click(m, "pe");
		click(m, "pcopper");
		c = startNext(m, CropImageVal.class);
		c.findViewById(R.id.save).performClick();
		finishBack(m, c);
		waitWork();
		// Copper changes the inside of the rectangle and leaves the outside alone.
		assertEquals(85, Color.red(shown(m).getPixel(10, 11)), 4);
		assertEquals(Color.rgb(2, 2, 100), shown(m).getPixel(2, 2));
	}

	@Test
	public void saveWritesIntoTheChosenFolderAndCloses() throws Exception {
		File dir = tmp.newFolder("out");
		PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
				.edit().putBoolean("ss", true).putString("SaveFileSelect", dir.getPath()).putString("pic_type", "PNG").commit();
		MenuActivity m = open(40, 20);
		// Names for the next seconds are taken, so the save's name gets "_2".
		long now = System.currentTimeMillis();
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyyMMdd_HHmmss");
		for (int s = 0; s < 5; s++)
			new File(dir, f.format(new java.util.Date(now + s * 1000)) + ".png").createNewFile();
		click(m, "save");
		// Saving runs off the main thread and finishes the editor when it is done.
		idleUntil(m::isFinishing);
		File[] saved = dir.listFiles((d, n) -> n.endsWith("_2.png"));
		assertEquals(1, saved.length);
		Bitmap b = android.graphics.BitmapFactory.decodeFile(saved[0].getPath());
		// The written PNG holds the unchanged image.
		assertEquals(Color.rgb(3, 4, 100), b.getPixel(3, 4));
		assertTrue(ShadowToast.getTextOfLatestToast().contains(saved[0].getPath()));
	}

	@Test
	public void saveWithoutFolderGoesToMediaStore() throws Exception {
		MenuActivity m = open(40, 20);
		click(m, "save");
		idleUntil(m::isFinishing);
		// Without a folder, the toast gives the relative MediaStore path with a timestamped .jpg
		// name, and the file is written through the provider's insert.
		assertTrue(ShadowToast.getTextOfLatestToast().matches("\\(Pictures/shop_image_editing/\\d{8}_\\d{6}\\.jpg\\).*"));
		File saved = MediaStoreProvider.files.values().iterator().next();
		android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
		assertEquals(40, android.graphics.BitmapFactory.decodeFile(saved.getPath(), o).getWidth());
		// JPEG is the format used when no type is set; it is read back from outMimeType.
		assertEquals("image/jpeg", o.outMimeType);
	}

	private <T extends Activity> T startNext(Activity caller, Class<T> c) {
		// peek leaves the intent recorded, so returnResult can later take the same one with
		// getNextStartedActivityForResult.
		Intent i = shadowOf(caller).peekNextStartedActivityForResult().intent;
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private void finishBack(Activity caller, Activity callee) {
		// The called screen must have finished itself before its result is handed back.
		assertTrue(callee.isFinishing());
		returnResult(caller, callee);
	}
}
