/*
 * Shows a picture decoded from the path in the PATH extra, lets the user pan and pinch-zoom it,
 * and lets them pick a saturation with a slider. The picked value is returned to the caller.
 * onCreate decodes the bitmap, builds the whole view tree in code and fits the picture to the
 * screen. Touch events go to a pan detector for one finger and to a pinch detector for more, and
 * both edit the shared matrix. Each slider change passes (progress - 50) * 0.02, from -1.0 to 1.0,
 * to EditHSV.changeHsv together with the untouched bmp and shows the result. The ok button returns
 * that same value as the float extra satuval.
 */
package com.bellazo.shop_image_editing;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ChangeSaturationActivity extends Activity implements OnClickListener {
	final int max = 100;
	private String pictPath = "";
	Bitmap bmp = null;
	ImageView image=null;
	/**
	 * x and y hold the centering offset from the last fit. cx and cy hold the midpoint of the
	 * first two pointers, which is the pivot for pinch zooming.
	 */
	float x = 0, y = 0, cx = 0, cy = 0;
	int dispWidth = 0, dispHeight = 0, imgWidth = 0, imgHeight = 0;
	/**
	 * Running zoom factor relative to the bitmap's own pixels; onScale checks it against its
	 * limits before each step and updates it after.
	 */
	double scale = 1;
	/**
	 * Set when a pinch ends, so that onScroll drops exactly one following scroll event.
	 */
	boolean end = false;
	Matrix matrix = null;
	IconSeekBar WhiteBar = null;
	ImageButton back = null, ok = null;
	String state = "Portrait";
	Configuration config = null;
	/**
	 * Divisor for the square button size: one tenth of the display height in portrait, or of the
	 * width in landscape.
	 */
	int bsize = 10;

	@Override
	public void onConfigurationChanged(Configuration conf) {
		super.onConfigurationChanged(conf);
		config = conf;
		// Refits the picture and resizes the slider for the new display size, discarding any zoom
		// or pan.
		reset();
	}

	/**
	 * Rebuilds the fit-to-screen matrix from scratch, so any zoom or pan is dropped; orientation
	 * is read from the configuration stored in onCreate or by the last onConfigurationChanged.
	 */
	void reset() {
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			state = "Landscape";
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			state = "Portrait";
		}

		Display disp = getWindowManager().getDefaultDisplay();
		dispWidth = disp.getWidth();
		dispHeight = disp.getHeight();
		imgWidth = bmp.getWidth();
		imgHeight = bmp.getHeight();
		matrix = new Matrix();
		// Fit to the width first; if the scaled height then overflows, shrink by the height ratio.
		// For example, a 1080x1920 display and a 2000x4000 image give 0.54 and a height of 2160,
		// which is over 1920, so scale becomes 0.54 * 1920 / 2160 = 0.48 and the image is shown at
		// 960x1920.
		float scale = (float) dispWidth / imgWidth;
		if ((int) (imgHeight * scale) > dispHeight) {
			scale *= (dispHeight / (imgHeight * scale));
		}
		this.scale = scale;
		matrix.postScale(scale, scale);
		image.setImageMatrix(matrix);

		// Centres the picture; with the numbers above, x = (1080 - 960) / 2 = 60 and y = 0.
		// Translating after scaling keeps the offset in screen pixels.
		x = (dispWidth - (int) (imgWidth * scale)) / 2;
		y = (dispHeight - (int) (imgHeight * scale)) / 2;
		matrix.postTranslate(x, y);
		image.setImageMatrix(matrix);
		// The slider is 90% of the display width. Its height is one twentieth of the display
		// height in portrait, or of the width in landscape.
		if (state.equals("Portrait")) {
			WhiteBar.setLayoutParams(new LinearLayout.LayoutParams(dispWidth
				- (dispWidth / 10), dispHeight / 20));
		} else {
			WhiteBar.setLayoutParams(new LinearLayout.LayoutParams(dispWidth
				- (dispWidth / 10), dispWidth / 20));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			state = "Landscape";
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			state = "Portrait";
		}
		_gestureDetector = new ScaleGestureDetector(this, _scListener);
		_gesDetect = new GestureDetector(this, onGestureListener);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			pictPath = extras.getString("PATH");
		}
		// A missing or undecodable file ends the activity before any view is built, so later code
		// can assume bmp was decoded.
		try (FileInputStream in = new FileInputStream(pictPath)) {
			bmp = BitmapFactory.decodeStream(in);

		} catch (IOException e) {
			e.printStackTrace();
			bmp = null;
		}
		if (bmp == null) {
			finish();
			return;
		}
		image = new ImageView(this);
		image.setImageBitmap(bmp);
		image.setScaleType(ScaleType.MATRIX);
		// Same fit-to-screen computation as reset; reset runs again at the end of onCreate and
		// replaces this matrix and scale.
		Display disp = getWindowManager().getDefaultDisplay();
		dispWidth = disp.getWidth();
		dispHeight = disp.getHeight();
		imgWidth = bmp.getWidth();
		imgHeight = bmp.getHeight();
		matrix = new Matrix();
		float scale = (float) dispWidth / imgWidth;
		if ((int) (imgHeight * scale) > dispHeight) {
			scale *= (dispHeight / (imgHeight * scale));
		}
		this.scale *= scale;
		matrix.postScale(scale, scale);
		image.setImageMatrix(matrix);

		x = (dispWidth - (int) (imgWidth * scale)) / 2;
		y = (dispHeight - (int) (imgHeight * scale)) / 2;
		matrix.postTranslate(x, y);
		image.setImageMatrix(matrix);

		// Bottom-centred overlay that holds the slider with the two buttons below it; the 50 px
		// bottom padding lifts it off the screen edge.
		LinearLayout liseek = new LinearLayout(this);
		liseek.setOrientation(LinearLayout.VERTICAL);
		liseek.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		liseek.setPadding(0, 0, 0, 50);
		WhiteBar = new IconSeekBar(this, "rainbow");
		WhiteBar.setMax(100);
		// Progress 50 of 100 is the neutral point: (50 - 50) * 0.02 = 0.0. Progress 75 gives 0.5
		// and progress 0 gives -1.0.
		WhiteBar.setProgress(50);
		WhiteBar.setColor(0);
		WhiteBar.setProgressColor(false);
		WhiteBar.setMinimumHeight(dispHeight / 5);
		WhiteBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
				// Each call recolours the original bmp, not the previous result, so changes never
				// accumulate.
				image.setImageBitmap(
					EditHSV.changeHsv(bmp, 0, (float) ((WhiteBar.getProgress() - 50) * 0.02), 0)
				);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Applies the final progress once more when the thumb is released.
				image.setImageBitmap(
					EditHSV.changeHsv(bmp, 0, (float) ((WhiteBar.getProgress() - 50) * 0.02), 0)
				);
			}
		});

		if (state.equals("Portrait")) {
			liseek.addView(WhiteBar, new LinearLayout.LayoutParams(
				dispWidth - (dispWidth / 10), dispHeight / 20));
		} else {
			liseek.addView(WhiteBar, new LinearLayout.LayoutParams(
				dispWidth - (dispWidth / 10), dispWidth / 20));
		}

		// back and ok sit in two full-width rows stacked in one FrameLayout, one with left gravity
		// and one with right, so the buttons end up on opposite sides.
		FrameLayout buttonLayout = new FrameLayout(this);
		liseek.addView(buttonLayout);
		LinearLayout backLayout = new LinearLayout(this);
		backLayout.setOrientation(LinearLayout.HORIZONTAL);
		backLayout.setGravity(Gravity.LEFT);
		buttonLayout.addView(backLayout);
		back = new ImageButton(this);
		back.setImageResource(R.drawable.cancel_button);
		back.setTag("back");
		back.setScaleType(ScaleType.FIT_XY);
		back.setBackgroundColor(Color.argb(0, 0xFF, 0xFF, 0xFF));
		back.setOnClickListener(this);

		LinearLayout okLayout = new LinearLayout(this);
		okLayout.setOrientation(LinearLayout.HORIZONTAL);
		okLayout.setGravity(Gravity.RIGHT);
		buttonLayout.addView(okLayout);
		ok = new ImageButton(this);
		ok.setImageResource(R.drawable.ok_button);
		ok.setTag("ok");
		ok.setScaleType(ScaleType.FIT_XY);
		ok.setBackgroundColor(Color.argb(0, 0xFF, 0xFF, 0xFF));
		ok.setOnClickListener(this);

		if (state.equals("Portrait")) {
			backLayout.addView(back, new LinearLayout.LayoutParams(
				dispHeight / bsize, dispHeight / bsize));
			okLayout.addView(ok, new LinearLayout.LayoutParams(
				dispHeight / bsize, dispHeight / bsize));
		}
		else if (state.equals("Landscape")) {
			backLayout.addView(back, new LinearLayout.LayoutParams(dispWidth
				/ bsize, dispWidth / bsize));
			okLayout.addView(ok, new LinearLayout.LayoutParams(dispWidth
				/ bsize, dispWidth / bsize));
		}

		FrameLayout fl = new FrameLayout(this);
		// The image is added first, so the slider overlay is drawn above it.
		fl.addView(image);
		fl.addView(liseek);
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.TOP);
		fl.addView(linearLayout);
		setContentView(fl);
		reset();
		// Shows the value for the slider's starting progress, which is 0.0.
		image.setImageBitmap(
			EditHSV.changeHsv(bmp, 0, (float) ((WhiteBar.getProgress() - 50) * 0.02), 0)
		);

		// The source file is removed after decoding, so a relaunch with the same path cannot open
		// it and finishes.
		File file = new File(pictPath);
		if (file.exists()) {
			file.delete();
		}

	}

	private ScaleGestureDetector _gestureDetector;
	private GestureDetector _gesDetect;
	private ScaleGestureDetector.SimpleOnScaleGestureListener _scListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return super.onScaleBegin(detector);
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			end = true;
			super.onScaleEnd(detector);
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// ascale is the zoom after this step, while awidth and aheight use the current zoom,
			// so the pixel limits test the size before the step.
			double ascale = scale * detector.getScaleFactor();
			int awidth = (int) (imgWidth * scale);
			int aheight = (int) (imgHeight * scale);

			// A step is taken only when the zoom stays strictly between 0.01 and 50 and both
			// displayed sides stay strictly between 30 and 3000 px. Zooming pivots on the midpoint
			// that CentralPoint stored.
			if (0.01 < ascale && ascale < 50.0 && awidth > 30 && aheight > 30
				&& awidth < 3000 && aheight < 3000) {
				matrix.postScale(detector.getScaleFactor(),
					detector.getScaleFactor(), cx, cy);
				image.setImageMatrix(matrix);
				scale *= detector.getScaleFactor();
			} else if (0.01 < ascale && awidth > 30 && aheight > 30) {
				// too large: shrink a little
				if (50.0 <= ascale || awidth >= 3000 || aheight >= 3000) {
					scale *= 0.99f;
					matrix.postScale(0.99f, 0.99f, cx, cy);
					image.setImageMatrix(matrix);
				}
			} else {
				// too small: enlarge a little
				scale *= 1.01f;
				matrix.postScale(1.01f, 1.01f, cx, cy);
				image.setImageMatrix(matrix);
			}
			return true;
		}

	};

	private final GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
			// After a pinch the first scroll is skipped and end is cleared. Otherwise the image
			// moves with the finger; the distances are negated because GestureDetector reports
			// them as previous position minus current.
			if (!end) {
				matrix.postTranslate(-distanceX, -distanceY);
				image.setImageMatrix(matrix);
			} else {
				end = false;
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// One pointer pans. Two or more store the midpoint of the first two pointers and then
		// zoom, so the scale detector only ever sees multi-pointer events.
		if (event.getPointerCount() == 1) {
			_gesDetect.onTouchEvent(event);
		} else {
			CentralPoint(event);
			_gestureDetector.onTouchEvent(event);
		}

		return super.onTouchEvent(event);
	}

	void CentralPoint(MotionEvent e2) {
		// Needs at least two pointers, which holds because it is only called when the count is not
		// 1.
		cx = (float) ((e2.getX(0) + e2.getX(1)) / 2.0);
		cy = (float) ((e2.getY(0) + e2.getY(1)) / 2.0);
	}

	@Override
	public void onClick(View v) {
		// Only back and ok register this listener, and both carry a String tag set in onCreate.
		String tag = (String) v.getTag();
		if (tag.equals("back")) {
			setResult(RESULT_CANCELED, new Intent());
			finish();
		} else if (tag.equals("ok")) {
			Intent intent = new Intent();
			// Same mapping as the slider listener, so the caller receives the value that was last
			// previewed.
			intent.putExtra("satuval", (float) ((WhiteBar.getProgress() - 50) * 0.02));
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		back = null;
		ok = null;
		WhiteBar = null;
		config = null;
		// image is still null when onCreate finished early after a failed decode, hence the check.
		if (image != null) {
			image.setImageBitmap(null);
		}
		bmp = null;
	}

}
