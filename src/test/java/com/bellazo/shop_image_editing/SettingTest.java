/*
 * Drives the Setting preference screen as a user would, tapping rows by key in its ListView, and
 * checks the values stored in the default SharedPreferences, the dialogs rows open, and the folder
 * chooser. The last test closes the loop by saving from MenuActivity and finding the file in the
 * chosen folder. setUp gives each test a new Setting activity and a fresh MediaStoreProvider.
 */
package com.bellazo.shop_image_editing;

import static com.bellazo.shop_image_editing.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Setting setting;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		MediaStoreProvider.install();
		setting = Robolectric.buildActivity(Setting.class).setup().get();
		prefs = PreferenceManager.getDefaultSharedPreferences(setting);
	}

	/** Taps the row of a preference, as a user does. */
	private void tap(String key) {
		// Rows are matched by Preference key, not position; idle lets the dialog or change the
		// click posts take place, and a missing key fails the test.
		ListView list = setting.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (key.equals(((android.preference.Preference) list.getAdapter().getItem(i)).getKey())) {
				shadowOf(list).performItemClick(i);
				idle();
				return;
			}
		fail("no row " + key);
	}

	/**
	 * Joins the text of every TextView under v, depth first, so dialog text is found wherever the
	 * layout puts it.
	 */
	private static String text(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(text(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	@Test
	public void checkBoxesAndFormatAreStoredUnderTheKeysTheAppReads() {
		// Stored values just after the screen opens: gd and torikesi on, pic_type JPEG, ss off.
		assertTrue(prefs.getBoolean("gd", false));
		assertTrue(prefs.getBoolean("torikesi", false));
		assertEquals("JPEG", prefs.getString("pic_type", null));
		assertFalse(prefs.getBoolean("ss", true));
		// SaveFileSelect stays disabled until ss is checked.
		assertFalse(setting.findPreference("SaveFileSelect").isEnabled());
		tap("ss");
		assertTrue(prefs.getBoolean("ss", false));
		assertTrue(setting.findPreference("SaveFileSelect").isEnabled());
		tap("gd");
		assertFalse(prefs.getBoolean("gd", true));
		assertEquals(Arrays.asList("JPEG", "PNG"),
				Arrays.asList(((android.preference.ListPreference) setting.findPreference("pic_type")).getEntryValues()));
	}

	@Test
	public void licenceAndFaqShowTheirTexts() {
		tap("open");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("オープンソースライセンス", shadowOf(d).getTitle().toString());
		assertTrue(text(d.getWindow().getDecorView()).contains("Apache License, Version 2.0"));
		tap("qaa");
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("よくある質問", shadowOf(d).getTitle().toString());
		assertTrue(text(d.getWindow().getDecorView()).contains("保存場所を選択"));
	}

	@Test
	public void chosenFolderIsWhereTheEditorSaves() throws Exception {
		// Pictures must exist on external storage for the chooser to list it.
		File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
		assertTrue(pictures.mkdirs() || pictures.isDirectory());
		tap("ss");
		tap("SaveFileSelect");
		ShadowAlertDialog root = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The chooser opens at the external storage root: its title is that path, folders carry a
		// trailing slash, and the last item confirms.
		assertEquals(Environment.getExternalStorageDirectory().getPath(), root.getTitle().toString());
		assertEquals(Arrays.asList("Pictures/", "決定"), Arrays.asList(root.getItems()));
		root.clickOnItem(0);
		ShadowAlertDialog inside = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Pictures has no subfolders, so its only item confirms; choosing it stores the folder's
		// path under SaveFileSelect.
		assertEquals(Arrays.asList("決定"), Arrays.asList(inside.getItems()));
		inside.clickOnItem(0);
		assertEquals(pictures.getPath(), prefs.getString("SaveFileSelect", ""));

		// A 20x10 image opened in MenuActivity and saved with the default JPEG format gives
		// exactly one .jpg in Pictures.
		MenuActivity m = share(writeImage(tmp.getRoot(), "a.png", 20, 10));
		click(m, "save");
		idleUntil(m::isFinishing);
		assertEquals(1, pictures.listFiles((d, n) -> n.endsWith(".jpg")).length);
	}
}
