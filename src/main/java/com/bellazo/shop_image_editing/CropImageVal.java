/*
 * Crop screen variant that returns the selected rectangle rather than a cropped image, rescaled
 * from the displayed bitmap to the target size the caller passes as imageX and imageY. Its
 * onCreate also removes the two rotate buttons from the inherited layout.
 */
package com.bellazo.shop_image_editing;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class CropImageVal extends CropImage {

	@Override
	void onSaveClicked() throws Exception {

		// mSaving stops a second tap from saving twice; without a crop selection there is nothing
		// to return.
		if (mSaving)
			return;
		if (mCrop == null) {
			return;
		}
		mSaving = true;
		Rect r = mCrop.getCropRect(); //現在の選択範囲のRectangle
		Intent intent = getIntent();
		int rw = r.width();
		int rh = r.height();
		if(intent != null){
			rw = intent.getIntExtra("imageX", rw);
			rh = intent.getIntExtra("imageY", rh);
		}

		System.out.println("TESTC:width="+r.width()+",height="+r.height()+",x="+r.left+",y="+r.top+",mwidth:"+mBitmap.getWidth()+",mheight:"+mBitmap.getHeight() +",rwidth:"+rw+",rheight:"+rh);


		//表示画像の拡大率分を差し引いて処理を行う

		double rw1 = (double) rw/mBitmap.getWidth() ;
		// The ratios map displayed-bitmap pixels to target pixels. A 500x400 bitmap with imageX
		// 2000 and imageY 1600 gives 4 and 4, so left 50 becomes 200 and width 100 becomes 400.
		// Without the extras, the crop rect's own size is used as the target.
		double rh1 = (double) rh/mBitmap.getHeight();
		int x = (int)(r.left * rw1);
		int y= (int)(r.top * rh1);
		int width = (int)(r.width() * rw1);
		int height= (int)(r.height() * rh1);

		// Clamps the corner to the last valid pixel, never below 0, and clamps each size to the
		// target size.
		if(rw-1 < x)
			x = rw - 1 < 0 ? 0 : rw - 1;
		if(rh-1 < y)
			y = rh - 1 < 0 ? 0 : rh - 1;
		if(rw < width)
			width =rw;
		if(rh < height)
			height = rh;


		System.out.println("TEST="+"rw:"+rw1+",rh:"+rh1 +",left:"+x+",top:"+y+",width:"+width+",height:"+height);


		intent = new Intent();

		intent.putExtra("left", x);
		intent.putExtra("top", y);
		intent.putExtra("width", width);
		intent.putExtra("height", height);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		LinearLayout ll = findViewById(R.id.rl);
		ImageButton cropLeft = findViewById(R.id.rotateLeft);
		ImageButton cropRight = findViewById(R.id.rotateRight);

		// Removes the rotate buttons from the parent layout without requesting a new layout pass.
		ll.removeViewInLayout(cropLeft);
		ll.removeViewInLayout(cropRight);
	}

}
