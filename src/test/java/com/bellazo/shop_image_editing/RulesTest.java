/*
 * Checks the plain helpers the editor builds on: EditHSV's per-pixel filters, tried on small
 * single-colour bitmaps, and Suffix's path and file-name functions, tried on literal strings and a
 * temporary directory. Each assertion pins one boundary case, so a change to rounding or clamping
 * in those helpers shows up here.
 */
package com.bellazo.shop_image_editing;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The image and file-name rules that the editor's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * 4x4 pixels of one colour, so any pixel read after a filter shows what the filter did to that
	 * colour.
	 */
	private static Bitmap solid(int color) {
		Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	@Test
	public void brightnessAndSaturationClampAtTheEnds() {
		// A value shift of -1 or +1 clamps to black or white; a saturation shift of -1 leaves a
		// grey equal to the largest channel, 200.
		assertEquals(Color.BLACK, EditHSV.changeHsv(solid(Color.rgb(200, 100, 50)), 0, 0, -1f).getPixel(1, 1));
		assertEquals(Color.WHITE, EditHSV.changeHsv(solid(Color.rgb(200, 200, 200)), 0, 0, 1f).getPixel(1, 1));
		assertEquals(Color.rgb(200, 200, 200), EditHSV.changeHsv(solid(Color.rgb(200, 100, 50)), 0, -1f, 0).getPixel(1, 1));
		// Hue turns once round the circle: red + 240 is blue.
		assertEquals(Color.BLUE, EditHSV.changeH(solid(Color.RED), 240).getPixel(1, 1));
	}

	@Test
	public void thresholdAndPosterizationLevels() {
		// Threshold 128: a grey of 130 goes to white, one of 120 to black.
		assertEquals(Color.WHITE, EditHSV.changeBinarization(solid(Color.rgb(130, 130, 130)), 128).getPixel(0, 0));
		assertEquals(Color.BLACK, EditHSV.changeBinarization(solid(Color.rgb(120, 120, 120)), 128).getPixel(0, 0));
		// Four levels: 0, 64, 128, 192.
		assertEquals(Color.rgb(0, 64, 192), EditHSV.changePosterization(solid(Color.rgb(10, 100, 250)), 4).getPixel(0, 0));
	}

	@Test
	public void partialEffectsLeaveTheRestAlone() {
		// Only the given region turns grey; the corners 0,0 and 3,3 keep the original colour.
		Bitmap b = EditHSV.pchangeGray(solid(Color.rgb(200, 100, 50)), 1, 1, 2, 2);
		int g = b.getPixel(1, 1);
		assertTrue(Color.red(g) == Color.green(g) && Color.green(g) == Color.blue(g));
		assertEquals(Color.rgb(200, 100, 50), b.getPixel(0, 0));
		assertEquals(Color.rgb(200, 100, 50), b.getPixel(3, 3));
	}

	@Test
	public void fileNameRules() throws Exception {
		// getSuffix returns the text after the last dot, the whole name when there is no dot, and
		// null for null.
		assertEquals("png", Suffix.getSuffix("a.b.png"));
		assertEquals("noext", Suffix.getSuffix("noext"));
		assertNull(Suffix.getSuffix(null));
		assertEquals("/sdcard/Pictures", Suffix.getPath("/sdcard/Pictures/a.jpg"));
		assertEquals("a.b", Suffix.removeEx("/x/a.b.jpg"));
		File dir = tmp.getRoot();
		assertEquals(dir + "/a.jpg", Suffix.FileCheck(dir + "/a.jpg"));
		new File(dir, "a.jpg").createNewFile();
		new File(dir, "a_2.jpg").createNewFile();
		// With a.jpg and a_2.jpg taken, the answer is a_2_2.jpg: _2 is added to the taken name and
		// the result checked again, with no counting up to 3.
		assertEquals(dir + "/a_2_2.jpg", Suffix.FileCheck(dir + "/a.jpg"));
	}
}
