/*
 * Drives MainActivity on Robolectric and checks what its start screen shows and where each button
 * leads: the image pickers, the camera, the format-conversion dialog, settings, the help dialog
 * and the rating prompt. Each test launches a fresh activity from the launcher intent and clicks
 * views found by tag. It then feeds results back through the shadow activity and reads the next
 * started intent, the latest toast or dialog, or the files written. MediaStoreProvider is
 * installed before every test so content URIs resolve to files in a map that tests can fill or
 * read. Work that finishes after a click is waited for with idle or idleUntil.
 */
package com.bellazo.shop_image_editing;

import static com.bellazo.shop_image_editing.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	/**
	 * Fresh directory for each test, holding source images and the output folder; JUnit deletes it
	 * afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		// Installed again before each test, so URIs put in MediaStoreProvider.files can be read as
		// images, and the app's inserts land in files this class can open.
		MediaStoreProvider.install();
	}

	/**
	 * Starts the app as the launcher would: setup() runs create, start and resume, so the start
	 * dialogs and buttons exist when it returns.
	 */
	private MainActivity launch() {
		Intent i = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.bellazo.shop_image_editing");
		return Robolectric.buildActivity(MainActivity.class, i).setup().get();
	}

	@Test
	public void startShowsBackgroundButtonsAndAd() {
		MainActivity a = launch();
		View root = a.getWindow().getDecorView();
		for (String tag : new String[] { "select", "selectFolder", "jp", "setting", "use" })
			assertEquals(View.VISIBLE, root.findViewWithTag(tag).getVisibility());
		// The background is the first child of its parent, so it is drawn under the buttons.
		assertSame(a.bg, ((ViewGroup) a.bg.getParent()).getChildAt(0));
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(100, 100, android.graphics.Bitmap.Config.ARGB_8888);
		// Drawn here outside a window pass, the view only gets its 100x100 size from this layout
		// call; the centre pixel 50,50 is then sampled.
		a.bg.layout(0, 0, 100, 100);
		a.bg.draw(new android.graphics.Canvas(b));
		// title.png's orange shape fills the middle of the view.
		assertEquals(0xFFFFB74D, b.getPixel(50, 50));
		// AdView.loadAd leaves the view untouched, so the banner stays a FrameLayout with no
		// children.
		assertEquals(0, ((AdView) findAd(root)).getChildCount());
	}

	/**
	 * Depth-first search of the view tree; returns the first AdView met, or null when there is
	 * none below v.
	 */
	private static View findAd(View v) {
		if (v instanceof AdView)
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findAd(((ViewGroup) v).getChildAt(i));
				if (f != null)
					return f;
			}
		return null;
	}

	@Test
	public void missingPermissionsAreExplainedAndARefusalOpensAppSettings() {
		MainActivity a = launch();
		// Launched without the permissions, the activity shows an explaining dialog that back or
		// an outside tap cannot dismiss; only its positive button goes on to the request.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertFalse(shadowOf(d).isCancelable());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
		assertTrue(java.util.Arrays.asList(r.requestedPermissions).contains("android.permission.READ_MEDIA_IMAGES"));

		// An answer whose single entry is denied sends the user to this app's page in the system
		// settings, addressed by a package: URI.
		a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		Intent settings = shadowOf(a).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:com.bellazo.shop_image_editing", settings.getDataString());
		// Android 13's answer when only the images are refused; then one with all granted.
		int g = PackageManager.PERMISSION_GRANTED;
		a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[] { g, g, PackageManager.PERMISSION_DENIED });
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		// Clearing the queue makes the null below prove that the all-granted answer starts
		// nothing, instead of reading an intent left from before.
		shadowOf(a).clearNextStartedActivities();
		a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[] { g, g, g });
		assertNull(shadowOf(a).getNextStartedActivity());

		// With the three permissions granted beforehand, a new launch shows no dialog, so the
		// latest dialog is still the one from the first launch.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INTERNET",
				"android.permission.ACCESS_NETWORK_STATE", "android.permission.READ_MEDIA_IMAGES");
		launch();
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void selectOpensThePickedImageInTheEditor() {
		MainActivity a = launch();
		click(a, "select");
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		// The picked image's content URI comes back as the result data and reaches MenuActivity
		// unchanged, as the URI string extra.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent editor = shadowOf(a).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals("content://media/external/images/media/7", editor.getStringExtra("URI"));

		click(a, "select");
		// A cancelled pick with no data ends in a toast and opens no editor.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("画像を選択できませんでした(2)．", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void selectFolderUsesTheDocumentPicker() {
		MainActivity a = launch();
		click(a, "selectFolder");
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		// The document URI the picker returns is handed to the editor the same way as a gallery
		// pick.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/image/3")));
		assertEquals("content://docs/image/3", shadowOf(a).getNextStartedActivity().getStringExtra("URI"));
	}

	@Test
	public void cameraPhotoOpensInTheEditor() throws Exception {
		MainActivity a = launch();
		// The shot button is not looked up in the layout; a bare view tagged "shot" is enough,
		// since onClick picks its action from the tag.
		View shot = new View(a);
		shot.setTag("shot");
		a.onClick(shot);
		ShadowActivity.IntentForResult cam = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		// The app makes the output URI itself; MediaStoreProvider.files maps it to the file the
		// camera would fill.
		Uri photo = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera writes the photo where EXTRA_OUTPUT points.
		Files.copy(writeImage(tmp.getRoot(), "p.png", 30, 20).toPath(), MediaStoreProvider.files.get(photo).toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, null);
		// The editor is built from the intent MainActivity started, so its info line reports the
		// 30x20 size of the copied photo.
		MenuActivity m = Robolectric.buildActivity(MenuActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("30x20", m.infoView.getText().toString());
	}

	/** Picks a.png through the "jp" dialog's button for the format and hands it back. */
	private void convert(MainActivity a, String format) throws Exception {
		Uri picked = Uri.parse("content://media/external/images/media/99");
		// The pick must resolve to a readable image, so a.png is registered under the URI returned
		// below.
		MediaStoreProvider.files.put(picked, writeImage(tmp.getRoot(), "a.png", 30, 20));
		click(a, "jp");
		// The format name is also the tag of the dialog button that chooses it.
		click(a, format);
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// The conversion completes after the click returns, so the test waits for the toast that
		// ends it before looking at any output.
		idleUntil(() -> ShadowToast.getLatestToast() != null);
	}

	@Test
	public void jpResavesThePickedImageInTheChosenFormat() throws Exception {
		File dir = tmp.newFolder("out");
		// With ss on, the folder stored under SaveFileSelect is the output directory; commit
		// writes both before the activity reads them.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("ss", true).putString("SaveFileSelect", dir.getPath()).commit();
		convert(launch(), "jpeg");
		File[] saved = dir.listFiles();
		assertEquals(1, saved.length);
		// Exactly one file, named by eight digits, an underscore, six digits and .jpg, which
		// decodes back as a 30-pixel-wide JPEG.
		assertTrue(saved[0].getName().matches("\\d{8}_\\d{6}\\.jpg"));
		BitmapFactory.Options o = new BitmapFactory.Options();
		assertEquals(30, BitmapFactory.decodeFile(saved[0].getPath(), o).getWidth());
		assertEquals("image/jpeg", o.outMimeType);
		// The toast opens with the saved path in parentheses.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("(" + saved[0].getPath() + ")"));
	}

	@Test
	public void jpWithoutFolderSavesThroughMediaStore() throws Exception {
		convert(launch(), "png");
		// With no folder set, the image goes to MediaStore under Pictures/shop_image_editing and
		// the toast names that relative path.
		assertTrue(ShadowToast.getTextOfLatestToast().matches("\\(Pictures/shop_image_editing/\\d{8}_\\d{6}\\.png\\).*"));
		// The new row's URI is looked up in the provider's map to reach the bytes that were
		// written.
		File out = MediaStoreProvider.files.get(Uri.parse("content://media/external_primary/images/media/2"));
		BitmapFactory.Options o = new BitmapFactory.Options();
		assertEquals(30, BitmapFactory.decodeFile(out.getPath(), o).getWidth());
		assertEquals("image/png", o.outMimeType);
	}

	@Test
	public void jpOfAnUnreadablePickSaysItFailed() throws Exception {
		MainActivity a = launch();
		click(a, "jp");
		click(a, "png");
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/404")));
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("設定から画像の保存場所を指定してください"));
	}

	@Test
	public void settingAndHowToButtons() {
		MainActivity a = launch();
		click(a, "setting");
		assertEquals(Setting.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		click(a, "use");
		assertEquals("使い方", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void everyTenthStartAsksForARating() {
		// The start counter lives in the private preferences file named MovieEditor, not in the
		// default preferences.
		SharedPreferences s = RuntimeEnvironment.getApplication().getSharedPreferences("MovieEditor", Context.MODE_PRIVATE);
		s.edit().putInt("bootcount", 8).commit();
		// 8 becomes 9 on this start with no prompt; the next start, the tenth, shows the rating
		// dialog.
		launch();
		assertEquals(9, s.getInt("bootcount", 0));
		launch();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("画像の編集屋さんをご利用いただきありがとうございます．", shadowOf(d).getTitle().toString());
		// The neutral button puts the counter back to 0, so the count starts over.
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(0, s.getInt("bootcount", -1));

		s.edit().putInt("bootcount", 9).commit();
		launch();
		// The negative button instead sets assessment to true.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(s.getBoolean("assessment", false));
		// Once assessment is set, a start no longer counts: the value stays 9 and no prompt comes.
		s.edit().putInt("bootcount", 9).commit();
		launch();
		assertEquals(9, s.getInt("bootcount", 0));
	}
}
