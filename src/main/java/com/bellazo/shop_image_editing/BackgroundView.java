package com.bellazo.shop_image_editing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * Full-screen background: draws the drawable named by img stretched over the whole view.
 */
public class BackgroundView extends View {

	private Bitmap bmp;

	public BackgroundView(Context context, String img) {
		super(context);
		// img names a drawable resource of this app.
		bmp = EditHSV.readBitmap(context, img);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bmp != null && !bmp.isRecycled()) {
			canvas.drawBitmap(bmp, null, new Rect(0, 0, getWidth(), getHeight()), null);
		}
	}

	// 背景画像の解放
	void recycle() {
		if (bmp != null) {
			bmp.recycle();
			bmp = null;
		}
	}
}
