/*
 * Lets the user choose a hue value for an image file named by the "PATH" extra, previewing it full
 * screen and returning only the chosen bar value. onCreate decodes the file into bmp, deletes the
 * file, fits the bitmap to the display through one shared Matrix and builds the bar and two
 * buttons. reset recomputes that fit and the bar size. Touch events move the same matrix: one
 * pointer pans it and two or more pinch-zoom around their midpoint, with scale and end shared
 * between the listeners. Each bar change passes the decoded bmp to EditHSV.changeH and shows the
 * returned bitmap.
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

public class ChangeHueActivity extends Activity implements View.OnClickListener{

	
	/**
	 * Stays empty unless the "PATH" extra is present; it is read again at the end of onCreate to
	 * delete the source file.
	 */
	private String pictPath = "";
	Bitmap bmp = null;
	ImageView image = null;
	/**
	 * Offset that centres the fitted image on the display.
	 */
	float x = 0, y=0;
	/**
	 * Midpoint of the first two pointers, refreshed before each multi-touch event and used as the
	 * zoom pivot.
	 */
	float cx = 0, cy=0;
	int dispWidth = 0;
	int dispHeight = 0;
	int imgWidth = 0;
	int imgHeight = 0;
	/**
	 * Running scale of the shown image, kept beside matrix so onScale can bound zoom without
	 * reading the matrix back.
	 */
	double scale = 1;
	boolean end = false; //ピンチ操作の終了直後（次のスクロールを無視）
	/**
	 * Shared by fit, zoom and pan; reset replaces it, which discards any zoom or pan.
	 */
	Matrix matrix = null;
	
	IconSeekBar WhiteBar = null; // 色相変更バー
	ImageButton back = null, ok = null; // 戻る・OKボタン
	String state = "Portrait";
	Configuration config = null;
	/**
	 * Buttons get a side of dispHeight/bsize in portrait and dispWidth/bsize in landscape.
	 */
	int bsize = 10;
	final int max = 360;
	
	private ScaleGestureDetector _gestureDetector; //マルチタッチ
	private GestureDetector _gesDetect; //シングルタッチ
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		config = newConfig;
		reset();
	}
	
	
	/**
	 * Fits the whole bitmap inside the display and centres it, then resizes the bar. Example: a
	 * 1080x1920 display and a 2000x4000 image give f = 0.54; the height of 2160 exceeds 1920, so f
	 * becomes 0.48, giving x = 60 and y = 0.
	 */
	void reset(){
		
		// For any other orientation value, state keeps its previous value.
		if(config.orientation ==Configuration.ORIENTATION_LANDSCAPE)
		{	
			state = "Landscape";
			
	
		}else if(config.orientation ==Configuration.ORIENTATION_PORTRAIT)
		{
			state = "Portrait";
			
		}
		
		Display display = getWindowManager().getDefaultDisplay();
		dispWidth = display.getWidth();
		dispHeight = display.getHeight();
		imgWidth = bmp.getWidth();
		imgHeight = bmp.getHeight();
		
		matrix = new Matrix();
		float f = (float)dispWidth/imgWidth;
		
		if(((int)(imgHeight * f)) > dispHeight)
			f *= dispHeight/(imgHeight * f);
		
		scale = f;
		matrix.postScale(f, f);
		image.setImageMatrix(matrix);
		
		// The subtraction is done on ints, so an odd leftover pixel is truncated when halved.
		x = (dispWidth - (int)(imgWidth * f))/2;
		y = (dispHeight - (int)(f * imgHeight))/2;
		
		matrix.postTranslate(x, y);
		image.setImageMatrix(matrix);
		
		if(state.equals("Portrait")){
			WhiteBar.setLayoutParams(new LinearLayout.LayoutParams(dispWidth-dispWidth/10, dispHeight/20));
		}
		else{
			WhiteBar.setLayoutParams(new LinearLayout.LayoutParams(dispWidth-dispWidth/10, dispWidth/20));
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		config = getResources().getConfiguration();
		if(config.orientation ==Configuration.ORIENTATION_LANDSCAPE)
		{	
			state = "Landscape";

			
		}else if(config.orientation ==Configuration.ORIENTATION_PORTRAIT)
		{
			state = "Portrait";
			

		}
		

		_gestureDetector = new ScaleGestureDetector(this, _scListener);
		_gesDetect = new GestureDetector(this, onGestureListener);

		Intent intent = getIntent();
		Bundle extra = intent.getExtras();
		if(null != extra){
			pictPath = extra.getString("PATH");
		}
		
		try(FileInputStream in = new FileInputStream(pictPath)){
			// With no extras, pictPath stays "" and FileInputStream throws FileNotFoundException,
			// so the activity finishes without a result; so does a file that is no image.
			bmp = BitmapFactory.decodeStream(in);
		}catch(IOException e){
			e.printStackTrace();
			bmp = null;
		}
		if(bmp == null){
			finish();
			return;
		}
		
		image = new ImageView(this);
		image.setImageBitmap(bmp);
		image.setScaleType(ImageView.ScaleType.MATRIX);
		
		Display display = getWindowManager().getDefaultDisplay();
		dispWidth = display.getWidth();
		dispHeight = display.getHeight();
		imgWidth = bmp.getWidth();
		imgHeight = bmp.getHeight();
		
		matrix = new Matrix();
		float f = (float)dispWidth/imgWidth;
		
		if(((int)(imgHeight * f)) > dispHeight)
			f *= dispHeight/(imgHeight * f);
		// scale starts at 1, so this equals f; reset later sets the same value.
		scale *= f;
		matrix.postScale(f, f);
		image.setImageMatrix(matrix);
		
		x = (dispWidth - (int)(imgWidth * f))/2;
		y = (dispHeight - (int)(f * imgHeight))/2;
		
		matrix.postTranslate(x, y);
		image.setImageMatrix(matrix);
		
		
		
		//LinearLayout, ImageView, Button, WhiteBarのレイアウト設定
		
		LinearLayout parentLayout = new LinearLayout(this);
		parentLayout.setOrientation(LinearLayout.VERTICAL);
		parentLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		parentLayout.setPadding(0, 0, 0, 50);
		
		WhiteBar = new IconSeekBar(this, "hue");
		WhiteBar.setMax(max);
		// Progress is set before the listener is attached, so no callback fires here. The explicit
		// changeH call at the end of onCreate draws the first preview.
		WhiteBar.setProgress(max/2);
		WhiteBar.setColor(0);
		WhiteBar.setProgressColor(false);
		WhiteBar.setMinimumHeight(dispHeight/5);
		WhiteBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				image.setImageBitmap(EditHSV.changeH(bmp, WhiteBar.getProgress()));
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				// Like onStopTrackingTouch, this starts from the unedited bmp, so moving the bar
				// back restores earlier previews.
				image.setImageBitmap(EditHSV.changeH(bmp, WhiteBar.getProgress()));
		}});
		
		// On a 1080x1920 portrait display the bar is 972x96.
		if(state.equals("Portrait")){
			parentLayout.addView(WhiteBar, new LinearLayout.LayoutParams(dispWidth-dispWidth/10, dispHeight/20));
		}
		else{
			parentLayout.addView(WhiteBar, new LinearLayout.LayoutParams(dispWidth-dispWidth/10, dispWidth/20));
		}
		

		FrameLayout btnLayout = new FrameLayout(this);
		parentLayout.addView(btnLayout);
		
		LinearLayout bLayout = new LinearLayout(this);
		bLayout.setOrientation(LinearLayout.HORIZONTAL);
		bLayout.setGravity(Gravity.LEFT);
		btnLayout.addView(bLayout);
		
		back = new ImageButton(this);
		back.setImageResource(R.drawable.cancel_button);
		back.setTag("back");
		back.setScaleType(ImageView.ScaleType.FIT_XY);
		back.setBackgroundColor(Color.argb(0, 255, 255, 255));
		back.setOnClickListener(this);

		LinearLayout bLayout2 = new LinearLayout(this);
		bLayout2.setOrientation(LinearLayout.HORIZONTAL);
		bLayout2.setGravity(Gravity.RIGHT);
		btnLayout.addView(bLayout2);
		
		ok = new ImageButton(this);
		ok.setImageResource(R.drawable.ok_button);
		ok.setTag("ok");
		ok.setScaleType(ImageView.ScaleType.FIT_XY);
		ok.setBackgroundColor(Color.argb(0, 255, 255, 255));
		ok.setOnClickListener(this);
		
		//widthとheightで大きさを指定
		if(state.equals("Portrait")){
			// On a 1080x1920 portrait display both buttons are 192 pixels square.
			bLayout.addView(back, new LinearLayout.LayoutParams(dispHeight/bsize, dispHeight/bsize));
			bLayout2.addView(ok, new LinearLayout.LayoutParams(dispHeight/bsize, dispHeight/bsize));
		}
		else{
			bLayout.addView(back, new LinearLayout.LayoutParams(dispWidth/bsize, dispWidth/bsize));
			bLayout2.addView(ok, new LinearLayout.LayoutParams(dispWidth/bsize, dispWidth/bsize));
		}
		
		// The image is drawn first, so the bar and buttons overlay it.
		FrameLayout layout = new FrameLayout(this);
		layout.addView(image);
		layout.addView(parentLayout);
		LinearLayout faxLayout = new LinearLayout(this);
		faxLayout.setOrientation(LinearLayout.VERTICAL);
		faxLayout.setGravity(Gravity.TOP);
		layout.addView(faxLayout);
		setContentView(layout);
		
		// Repeats the fit with the same display values and also resizes the bar.
		reset();
		
		image.setImageBitmap(EditHSV.changeH(bmp, WhiteBar.getProgress()));

		
		// This is reached only after a successful decode. The file is removed, so the caller gets
		// back the hue value, not an image.
		File f2 = new File(pictPath);
		if(f2.exists()){
			f2.delete();
		}
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Pauses the UI thread 10 ms before each event is handed to a detector.
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Pan and zoom never see the same event; a second finger switches events to the scale
		// detector.
		if(event.getPointerCount()==1){
			_gesDetect.onTouchEvent(event);
		}
		else{
			CentralPoint(event);
			_gestureDetector.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	void CentralPoint(MotionEvent event){
		
		// Needs at least two pointers, which onTouchEvent guarantees before calling this.
		cx = (event.getX(0) + event.getX(1))/2;
		cy = (event.getY(0) + event.getY(1))/2;
	}

	private ScaleGestureDetector.SimpleOnScaleGestureListener _scListener =
		new ScaleGestureDetector.SimpleOnScaleGestureListener(){
			
			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				end = true;
				super.onScaleEnd(detector);
			}
			
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				
				return super.onScaleBegin(detector);
			}
			@Override
			public boolean onScale(ScaleGestureDetector detector) {

				// a is the scale after this step; w and h are the current on-screen size, before
				// the step.
				double a = scale * detector.getScaleFactor();
				int w = (int)(imgWidth * scale);
				int h = (int)(imgHeight * scale);
				// Inside the bounds, the pinch factor is applied around the finger midpoint.
				if(0.01 < a && a < 50 &&  w > 30 && h > 30 && w < 3000 && h < 3000){
					matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), cx, cy);
					image.setImageMatrix(matrix);
					scale *= detector.getScaleFactor();
				}
				else if(0.01 < a && w > 30 && h > 30){
					// 大きくなりすぎたら少し縮める
					scale *= 0.99f;
					matrix.postScale(0.99f, 0.99f, cx, cy);
					image.setImageMatrix(matrix);
				}
				else{
					// 小さくなりすぎたら少し大きくする
					scale *= 1.01f;
					matrix.postScale(1.01f, 1.01f, cx, cy);
					image.setImageMatrix(matrix);
				}
				
				return true;
			}
			
	};
	
	
	private final GestureDetector.SimpleOnGestureListener onGestureListener =
		new GestureDetector.SimpleOnGestureListener(){

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				
				// The first scroll after a pinch carries the jump from lifting a finger, so it is
				// dropped and the flag cleared.
				if(!end){
					// distanceX and distanceY are previous minus current position, so negating
					// them moves the image with the finger.
					matrix.postTranslate(-distanceX, -distanceY);
					image.setImageMatrix(matrix);
				}
				else {
					end = false;
				}
				return super.onScroll(e1, e2, distanceX, distanceY);
			}
		};
		
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			
			// Drops references so the views and bitmap can be collected once the activity is gone.
			back = null;
			ok = null;
			WhiteBar = null;
			config = null;
			if(image != null){
				image.setImageBitmap(null);
			}
			bmp = null;
		}

		
		public void onClick(View v) {
			
			// The buttons are told apart by the tags set in onCreate.
			String str = (String)v.getTag();
			
			if(str.equals("back")){
				setResult(RESULT_CANCELED, new Intent());
				finish();
			}
			else if(str.equals("ok")){
				Intent intent = new Intent();
				// Returns the bar value in the range 0 to 360, with 180 as the starting position.
				intent.putExtra("hueval",WhiteBar.getProgress());
				setResult(RESULT_OK, intent);
				finish();
			}
		}
		
}
