/*
 * Shows an activity whose only content is an empty vertical LinearLayout aligned to the top
 * centre.
 */
package com.bellazo.shop_image_editing;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;

public class licenseActivity extends Activity {
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		LinearLayout layout = new LinearLayout(this);
		layout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		layout.setOrientation(LinearLayout.VERTICAL);
		setContentView(layout);
	}
}
