/*
 * Loads an image from the file path passed in the "PATH" extra, shows it fitted and centred on
 * screen, and previews a brightness change chosen on a seek bar through EditHSV.changeHsv. One
 * finger pans the image and two fingers pinch-zoom it. Both gestures add to the single shared
 * matrix, which reset rebuilds from scratch when the configuration changes. OK returns the bar's
 * offset as "lightval" and cancel returns RESULT_CANCELED. The source file is deleted once it has
 * been decoded.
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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ChangeLightActivity extends Activity implements View.OnClickListener {

	/**
	 * 画像のパス
	 */
	private String pictPath = "";
	/**
	 * 明るさを変更する画像
	 */
	Bitmap bmp = null;
	ImageView image = null;
	/**
	 * 明るさ変更バーの最大値
	 */
	final int max = 100;

	/**
	 * 座標の始点
	 */
	float x = 0, y = 0;
	/**
	 * スケール変更の中心座標
	 */
	float cx = 0, cy = 0;
	int dispWidth = 0, dispHeight = 0, imgWidth = 0, imgHeight = 0;
	/**
	 * Running product of every scale applied to the matrix, so onScale can test the shown image
	 * size against its bounds; onCreate multiplies it into 1.0, reset overwrites it.
	 */
	double scale = 1.0;
	/**
	 * ピンチ操作の終了
	 */
	boolean end = false;
	/**
	 * 編集した画像に適用させるマトリックス
	 */
	Matrix matrix = null;

	IconSeekBar WhiteBar = null;

	/**
	 * ボタン
	 */
	ImageButton back = null, ok = null;
	String state = "Portrait";
	Configuration config = null;
	int bsize = 10;


	/**
	 * スケール変更のリスナに適用させる
	 */
	private ScaleGestureDetector.SimpleOnScaleGestureListener _scListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return super.onScaleBegin(detector);
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			// Tells onScroll to drop its next event, so the finger still down after a pinch does
			// not jump the image.
			end = true;
			super.onScaleEnd(detector);
		}
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Candidate scale if this step were accepted; ix and iy below use the current scale,
			// so the pixel-size check lags one step behind.
			double cScale = scale * detector.getScaleFactor();
			int ix = (int)(imgWidth * scale);
			int iy = (int)(imgHeight * scale);

			// Accept the step only when both the scale and the shown size are in range; e.g.
			// imgWidth 1000, scale 0.5 gives ix 500, and factor 1.1 gives cScale 0.55, so the step
			// is applied.
			if((0.01 < cScale && cScale < 50.0) && (ix > 30 && iy > 30) && (ix < 3000 && iy < 3000)){
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), cx, cy);
				image.setImageMatrix(matrix);
				scale *= detector.getScaleFactor();
			}
			else if((0.01 >= cScale) || (ix <= 30 || iy <= 30)){
				// Below the lower bounds the image grows by 1% per event, whichever way the
				// fingers move, which pushes it back into range.
				scale *= (float)1.01;
				matrix.postScale((float)1.01, (float)1.01, cx, cy);
				image.setImageMatrix(matrix);
			}
			else if((50.0 <= cScale) || (ix >= 3000 || iy >= 3000)){
				// Above the upper bounds it shrinks by 1% per event in the same way.
				scale *= (float)0.99;
				matrix.postScale((float)0.99, (float)0.99, cx, cy);
				image.setImageMatrix(matrix);
			}
			return true;
		}
	};

	/**
	 * スクロールなどの画面操作リスナー
	 */
	private final GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			if(!end){
				// Distances are the movement since the previous event, so they are negated to move
				// the image with the finger.
				matrix.postTranslate(-distanceX, -distanceY);
				image.setImageMatrix(matrix);
			}
			else{
				end = false;
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	};
	private GestureDetector _gesDetect;
	private ScaleGestureDetector _gestureDetector;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		config = newConfig;
		reset();
	}

	/**
	 * 編集画面をリセットするメソッド
	 */
	void reset() {
		// config must be set before reset runs; onCreate and onConfigurationChanged both set it
		// first.
		if(config.orientation == config.ORIENTATION_LANDSCAPE){
			state = "Landscape";
		}
		else if(config.orientation == config.ORIENTATION_PORTRAIT){
			state = "Portrait";
		}

		Display disp = getWindowManager().getDefaultDisplay();
		dispWidth = disp.getWidth();
		dispHeight = disp.getHeight();

		// 表示画像のサイズを取得する
		imgWidth = bmp.getWidth();
		imgHeight = bmp.getHeight();
		matrix = new Matrix();

		// 表示画像を編集画面サイズに合わせる
		float mscale = (float)dispWidth/(float)imgWidth;
		// Fit to width first, then shrink to height if needed; e.g. display 1080x1920 and image
		// 1000x4000 give mscale 1.08 and height 4320 > 1920, so mscale becomes 1.08*1920/4320 =
		// 0.48, which equals dispHeight/imgHeight.
		if((int)(imgHeight * mscale) > dispHeight){
			mscale = mscale * (dispHeight / ((float)imgHeight * mscale));
		}
		// Assigned, not multiplied, because the matrix has just been recreated, so earlier zooms
		// are discarded.
		scale = mscale;
		matrix.postScale(mscale, mscale);
		image.setImageMatrix(matrix);

		// 表示画像を画面の真ん中に配置する
		x = (dispWidth - (int)(imgWidth * mscale))/2;
		y = (dispHeight - (int)(imgHeight * mscale))/2;
		matrix.postTranslate(x, y);
		image.setImageMatrix(matrix);

		if(state.equals("Portrait")){
			// The bar is always 90% of the display width; its height is a twentieth of the display
			// height in portrait and of the display width in landscape.
			WhiteBar.setLayoutParams(new LinearLayout.LayoutParams(dispWidth - dispWidth / 10 , dispHeight / 20));
		}
		else{
			WhiteBar.setLayoutParams(new LinearLayout.LayoutParams(dispWidth - dispWidth / 10 , dispWidth / 20));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		config = getResources().getConfiguration();
		if(config.orientation == config.ORIENTATION_LANDSCAPE){
			state = "Landscape";
		}
		else if(config.orientation == config.ORIENTATION_PORTRAIT){
			state = "Portrait";
		}

		//--------------------------------------------------------------------------------
		//操作系の初期化
		_gestureDetector = new ScaleGestureDetector(this,_scListener);
		_gesDetect = new GestureDetector(this,onGestureListener);
		//----------------------------------------------------------------------------------

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			pictPath = extras.getString("PATH");
		}

		// 画像ファイルを読み込む
        try (FileInputStream in = new FileInputStream(pictPath)) {
            // A missing or undecodable file ends the activity before any view exists, which is
            // why onDestroy checks image for null.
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
		image.setScaleType(ImageView.ScaleType.MATRIX);

		Display disp = getWindowManager().getDefaultDisplay();
		dispWidth = disp.getWidth();
		dispHeight = disp.getHeight();

		// 表示画像のサイズを取得する
		imgWidth = bmp.getWidth();
		imgHeight = bmp.getHeight();
		matrix = new Matrix();

		// 表示画像を編集画面サイズに合わせる
		float mscale = (float)dispWidth/(float)imgWidth;
		if((int)(imgHeight * mscale) > dispHeight){
			mscale = mscale * (dispHeight / ((float)imgHeight * mscale));
		}
		// scale is still 1.0 here, so this leaves it equal to mscale.
		scale *= mscale;
		matrix.postScale(mscale, mscale);
		image.setImageMatrix(matrix);

		// 表示画像を画面の真ん中に配置する
		x = (dispWidth - (int)(imgWidth * mscale))/2;
		y = (dispHeight - (int)(imgHeight * mscale))/2;
		matrix.postTranslate(x, y);
		image.setImageMatrix(matrix);

		LinearLayout base = new LinearLayout(this);
		base.setOrientation(LinearLayout.VERTICAL);
		base.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		base.setPadding(0, 0, 0, 50);

		// 明るさ変更バーの設定
		WhiteBar = new IconSeekBar(this,"exp");
		WhiteBar.setMax(max);
		WhiteBar.setProgress(max / 2);
		WhiteBar.setColor(0);
		WhiteBar.setProgressColor(false);
		WhiteBar.setMinimumHeight(dispHeight / 5);
		WhiteBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Progress 0..100 maps to (p - 50) * 0.02, a range of -1.0..1.0; e.g. 75 gives
				// 0.5. The source is always the unedited bmp, so repeated changes do not compound.
				image.setImageBitmap(EditHSV.changeHsv(bmp, 0, 0, (float)((WhiteBar.getProgress() - (max/2)) * 0.02)));
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Same preview on every progress change, so the image follows the thumb while it
				// is dragged.
				image.setImageBitmap(EditHSV.changeHsv(bmp, 0, 0, (float)((WhiteBar.getProgress() - (max/2)) * 0.02)));
			}
		});

		if(state.equals("Portrait")){
			base.addView(WhiteBar, new LinearLayout.LayoutParams(dispWidth - dispWidth / 10 , dispHeight / 20));
		}
		else{
			base.addView(WhiteBar, new LinearLayout.LayoutParams(dispWidth - dispWidth / 10 , dispWidth / 20));
		}

		// ボタン配置用のLayoutの設定
		FrameLayout frm = new FrameLayout(this);
		base.addView(frm);
		LinearLayout leftBase = new LinearLayout(this);
		leftBase.setOrientation(LinearLayout.HORIZONTAL);
		leftBase.setGravity(Gravity.LEFT);
		frm.addView(leftBase);

		// キャンセルボタンの設定
		back = new ImageButton(this);
		back.setImageResource(R.drawable.cancel_button);
		back.setTag("back");
		back.setScaleType(ImageButton.ScaleType.FIT_XY);
		back.setBackgroundColor(Color.argb(0, 255, 255, 255));
		back.setOnClickListener(this);

		LinearLayout rightBase = new LinearLayout(this);
		rightBase.setOrientation(LinearLayout.HORIZONTAL);
		rightBase.setGravity(Gravity.RIGHT);
		frm.addView(rightBase);

		// OKボタンの設定
		ok = new ImageButton(this);
		ok.setImageResource(R.drawable.ok_button);
		ok.setTag("ok");
		ok.setScaleType(ImageButton.ScaleType.FIT_XY);
		ok.setBackgroundColor(Color.argb(0, 255, 255, 255));
		ok.setOnClickListener(this);

		if(state.equals("Portrait")){
			// Buttons are square, a tenth (bsize) of the display height in portrait or of the
			// display width in landscape.
			leftBase.addView(back, new LinearLayout.LayoutParams(dispHeight / bsize , dispHeight / bsize));
			rightBase.addView(ok, new LinearLayout.LayoutParams(dispHeight / bsize , dispHeight / bsize));
		}
		else{
			leftBase.addView(back, new LinearLayout.LayoutParams(dispWidth / bsize , dispWidth / bsize));
			rightBase.addView(ok, new LinearLayout.LayoutParams(dispWidth / bsize , dispWidth / bsize));
		}

		FrameLayout fl = new FrameLayout(this);
		// Added first, so the image lies beneath the bar and buttons in the FrameLayout.
		fl.addView(image);
		fl.addView(base);
		LinearLayout l = new LinearLayout(this);
		l.setOrientation(LinearLayout.VERTICAL);
		l.setGravity(Gravity.TOP);
		fl.addView(l);
		setContentView(fl);
		// Rebuilds the matrix and the bar size from the current configuration after the views are
		// attached.
		reset();
        // Initial preview at progress 50, which gives an offset of 0.
        image.setImageBitmap(EditHSV.changeHsv(bmp, 0, 0, (float)((WhiteBar.getProgress() - (max/2)) * 0.02)));

        // The file is removed only after decoding succeeds; the activity then works from the
        // bitmap in memory.
        File f = new File(pictPath);
        if(f.exists()){
            f.delete();
        }
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// One pointer goes to pan handling; otherwise the pinch centre is updated before the scale
		// detector sees the event.
		if(event.getPointerCount() == 1){
			_gesDetect.onTouchEvent(event);
		}else{
			CentralPoint(event);
			_gestureDetector.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 画像のスケール変更の中心点
	 * @param event
	 */
	void CentralPoint(MotionEvent event){
		// Midpoint of the first two pointers, which exist because this is called only when the
		// pointer count is not 1.
		cx = (float) ((event.getX(0) + event.getX(1)) / 2.0);
		cy = (float) ((event.getY(0) + event.getY(1)) / 2.0);
	}

	@Override
	public void onClick(View v) {
		// Tags are the strings set on back and ok in onCreate.
		String tag = (String) v.getTag();
		if(tag.equals("back")){
			setResult(RESULT_CANCELED, new Intent());
			finish();
		}
		else if(tag.equals("ok")){
			Intent result = new Intent();
			// Same formula as the preview, so the caller receives the value the user last saw.
			result.putExtra("lightval", (float)((WhiteBar.getProgress() - (max/2)) * 0.02));
			setResult(RESULT_OK, result);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops references to the views and the bitmap so they are not held past the activity's
		// life.
		back = ok = null;
		WhiteBar = null;
		config = null;
		// 読み込み失敗で終了した場合は image が生成されていない
		if(image != null){
			image.setImageBitmap(null);
		}
		bmp = null;
	}
}
