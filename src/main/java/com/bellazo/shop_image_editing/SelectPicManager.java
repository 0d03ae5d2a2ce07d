package com.bellazo.shop_image_editing;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the system's document picker for images, where the user browses folders. The picked
 * image's Uri comes back as the result's data for requestCode.
 */
public class SelectPicManager {

	static void startChoosePicture(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}
}
