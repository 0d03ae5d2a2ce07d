/*
 * Static helpers that split a slash-separated path into folder, file name and extension; FileCheck
 * uses them to derive an output path that no existing file occupies.
 */
package com.bellazo.shop_image_editing;

import java.io.File;

public class Suffix {
	/**
	 * ファイルパスから拡張子を取得する
	 */
	static String getSuffix(String path) {

		// nullの場合はnullを返す
		if (path == null) {
			return null;
		}

		// 最後の"."の格納位置を取得する
		int point = path.lastIndexOf(".");
		if (point != -1) {
			// "."以降が拡張子となる
			path = path.substring(point + 1);
		}

		// "."がない場合、引数がそのまま返る
		return path;
	}

	/**
	 * Drops the first and last segments: "/sdcard/pics/a.png" splits into "", "sdcard", "pics" and
	 * "a.png", which gives "/sdcard/pics".
	 */
	static String getPath(String path) {
		String[] s = path.split("/");
		String ex = "";
		for (int i = 1; i < s.length - 1; i++)
			ex += "/" + s[i];

		return (ex);
	}

	static String getTitle(String path) {
		String[] s = path.split("/");
		return (s[s.length - 1]);
	}

	static String removeEx(String path) {
		String[] s = path.split("/");
		String ex = s[s.length-1];
		int point = ex.lastIndexOf(".");
		if (point != -1) ex = ex.substring(0, point);

		return (ex);
	}

	static String FileCheck(String outputfilepath) {
		String d = Suffix.getSuffix(Suffix.getTitle(outputfilepath));
		// Each pass appends another "_2", so a.png becomes a_2.png, then a_2_2.png, until no file
		// exists at that path.
		while (new File(outputfilepath).exists()) {
			outputfilepath = Suffix.getPath(outputfilepath) + "/"
					+ Suffix.removeEx(Suffix.getTitle(outputfilepath)) + "_2"
					+ "." + d;
		}

		return (outputfilepath);
	}
}
