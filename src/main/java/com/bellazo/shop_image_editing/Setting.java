/*
 * Builds a settings screen from the pref XML resource and gives three of its preferences click
 * handlers. Two handlers open a scrolling dialog whose text is read from bundled assets. The third
 * opens a folder picker rooted at external storage and stores the chosen path. showOpenSource and
 * showText each read a whole asset line by line into one grey TextView and show empty text if
 * reading fails.
 */
package com.bellazo.shop_image_editing;

import android.app.AlertDialog;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Setting extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.pref);

		// findPreference returns null for a key missing from the pref XML, so each key used here
		// must exist there or the listener call below fails.
		Preference pref = getPreferenceManager().findPreference(
				"open");
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				AlertDialog.Builder ad = new AlertDialog.Builder(Setting.this);
				ad.setTitle("オープンソースライセンス");
				LinearLayout ll = new LinearLayout(Setting.this);
				ScrollView sv = new ScrollView(Setting.this);
				// The LinearLayout goes inside a ScrollView so that long license text can scroll
				// within the dialog, since a ScrollView takes a single direct child.
				ll.addView(showOpenSource("Android source code", "os1.txt"));
				sv.addView(ll);
				ad.setView(sv);
				ad.show();
				// Returning true marks the click as handled.
				return true;
			}
		});

		pref = getPreferenceManager().findPreference("qaa");
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				AlertDialog.Builder ad = new AlertDialog.Builder(Setting.this);
				ad.setTitle("よくある質問");
				ScrollView sv = new ScrollView(Setting.this);
				LinearLayout ll = new LinearLayout(Setting.this);
				ll.addView(showText("qanda.txt"));
				sv.addView(ll);
				ad.setView(sv);
				ad.show();
				return true;
			}
		});

		// 保存場所の選択：選んだフォルダを"SaveFileSelect"に記録する
		pref = getPreferenceManager().findPreference("SaveFileSelect");
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(final Preference preference) {
				FileListDialogDireOnly dlg = new FileListDialogDireOnly(Setting.this);
				dlg.setOnFileListDialogListener(new FileListDialog.onFileListDialogListener() {
					public void onClickFileList(File file) {
						// A null file is ignored, which keeps any previously stored path.
						if (file != null)
							preference.getEditor().putString("SaveFileSelect", file.getPath()).commit();
					}
				});
				// Both arguments to show are the same external storage root, so the picker starts
				// there.
				String root = Environment.getExternalStorageDirectory().getPath();
				dlg.show(root, root);
				return true;
			}
		});
	}

	View showOpenSource(String title, String fileName) {
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		TextView tvtitle = new TextView(this);
		tvtitle.setText("\n" + title + "\n");
		TextView tv = new TextView(this);
		// 0xffc0c0c0 is ARGB with full alpha, giving light grey behind black text.
		tv.setBackgroundColor(0xffc0c0c0);
		tv.setTextColor(Color.rgb(0, 0, 0));
		AssetManager as = getResources().getAssets();
		String linetext;
		String text = "";
		InputStream is;
		try {
			is = as.open(fileName);
			BufferedReader buf = new BufferedReader(new InputStreamReader(is));
			StringBuilder stb = new StringBuilder();
			// readLine strips line terminators, so each line gets a newline again, and a non-empty
			// result always ends with one.
			while ((linetext = buf.readLine()) != null) {
				stb.append(linetext + "\n");
			}
			text = stb.toString();
			buf.close();
		} catch (IOException e) {
			// Any read failure, including a missing asset, leaves the view with empty text instead
			// of throwing.
			text = "";
		}
		tv.setText(text);
		ll.addView(tvtitle);
		ll.addView(tv);
		return ll;
	}

	TextView showText(String fileName) {
		TextView tv = new TextView(this);
		tv.setBackgroundColor(0xffc0c0c0);
		tv.setTextColor(Color.rgb(0, 0, 0));
		AssetManager as = getResources().getAssets();
		String linetext;
		String text = "";
		InputStream is;
		try {
			is = as.open(fileName);
			// This asset is decoded as Shift_JIS, while showOpenSource uses the platform default
			// charset.
			BufferedReader buf = new BufferedReader(new InputStreamReader(is,
					"SJIS"));
			StringBuilder stb = new StringBuilder();
			while ((linetext = buf.readLine()) != null) {
				stb.append(linetext + "\n");
			}
			text = stb.toString();
			buf.close();
		} catch (IOException e) {
			text = "";
		}
		tv.setText(text);
		return (tv);
	}
}
