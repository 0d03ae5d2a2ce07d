/*
 * Shows a black-and-white thresholded preview of the picture whose path comes in the "PATH" extra,
 * lets the user pick the threshold with a seek bar, and returns that threshold on OK. onCreate
 * decodes the file, deletes it, builds the views and fits the image to the screen through a shared
 * Matrix. Touch input feeds the same matrix: one finger pans through onScroll, and two fingers
 * zoom around their midpoint through onScale. The scale, cx/cy and end fields carry state between
 * these handlers, and reset rebuilds the fit whenever the configuration changes.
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

/**
 * Both buttons use this activity as their click listener, and onClick tells them apart by their
 * tags.
 */
public class BinarizationActivity extends Activity implements View.OnClickListener{
	/**
	 * Seek bar maximum, so the threshold runs from 0 to 255 and starts at 255/2 = 127 because of
	 * integer division.
	 */
	final int max = 255;
	private String  pictPath = "";					// ピクチャパス
	Bitmap bmp = null;
	ImageView image = null;
	float x=0,y=0;               			//画像の配置座標
	float cx=0,cy=0;						//ズーム時の中心座標
	int dispWidth=0,dispHeight=0;
	int imgWidth=0,imgHeight=0;
	/**
	 * Holds the fit scale times every pinch factor applied since, and onScale checks its limits
	 * against it.
	 */
	double scale = 1.0;						// 現在の拡大率
	/**
	 * Set by onScaleEnd and cleared by the next onScroll, which is then skipped.
	 */
	boolean end = false;					// ピンチアウトでの変形終了
	Matrix matrix = null;					// スケール用マトリクス
    ImageButton back = null;				// ボタン
    ImageButton ok = null;				// ボタン
    IconSeekBar WhiteBar = null; 				// 二値化の閾値用シークバー
    String state = "Portrait";				// 状態(縦向き or 横向き)
	Configuration config = null;			// 向き取得用
	/**
	 * A button's side is the screen's longer edge divided by this, e.g. 1920/10 = 192 px.
	 */
	int bsize = 10;							// ボタン大きさの比率用


	//--------------------------------------------------------------------
	// 画面の向きが変わった時
	//--------------------------------------------------------------------
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    config = newConfig;

	    // reset builds a new matrix, so any pinch zoom or pan is lost on rotation; it needs bmp,
	    // image and WhiteBar from onCreate.
	    reset();
	}

	//--------------------------------------------------------------------
	// 画面サイズに合わせて各部品の調整を行う
	//--------------------------------------------------------------------
	void reset()
	{
		// 向き判定
		if(config.orientation==Configuration.ORIENTATION_LANDSCAPE ){state = "Landscape";}// 横持ちの時
		else if(config.orientation==Configuration.ORIENTATION_PORTRAIT ){state = "Portrait";}// 縦持ちの時

		// 画面・画像サイズ取得
		Display d = getWindowManager().getDefaultDisplay();
		dispWidth = d.getWidth();
		dispHeight = d.getHeight();
		imgWidth = bmp.getWidth();
		imgHeight = bmp.getHeight();

	    //Matrixの生成
	    matrix = new Matrix();
	    // Fit to width, then shrink to height if needed. For a 1080x1920 screen and a 1000x4000
	    // image, 1.08 gives 4320 > 1920, so the scale becomes 1.08*1920/4320 = 0.48 = 1920/4000.
	    float scaleWidth = (float)dispWidth / (float)imgWidth;
	    if((int)(imgHeight*scaleWidth) > dispHeight )
	    {
	    	scaleWidth = scaleWidth * ((float)dispHeight / (imgHeight*scaleWidth));
	    }
	    scale = scaleWidth;

	    //スケール設定
	    matrix.postScale(scaleWidth, scaleWidth);

	    //ImageViewにMatrixを適用
	    image.setImageMatrix(matrix);

	    // 中央に配置するための調整
	    x = (dispWidth-(int)(imgWidth*scaleWidth)) / 2;
	    // The subtraction and halving are done in int before storing as float, e.g. (1920-810)/2 =
	    // 555.
	    y = (dispHeight-(int)(imgHeight*scaleWidth)) / 2;
	    // Translating after scaling means the offset is in screen pixels, not image pixels.
	    matrix.postTranslate(x, y);

	    //ImageViewにMatrixを適用
	    image.setImageMatrix(matrix);

	    // 横向きと縦向きで大きさを調整
	    if(state.equals("Portrait")){WhiteBar.setLayoutParams(new LinearLayout.LayoutParams(dispWidth-dispWidth/10, dispHeight/20));}
	    else{WhiteBar.setLayoutParams(new LinearLayout.LayoutParams(dispWidth-dispWidth/10, dispWidth/20));}
	}


	//--------------------------------------------------------------------
	// 画面生成	// レイアウトは初回のみ作成 //
	//--------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// 向き判定
		config = getResources().getConfiguration();
		// state picks which screen edge sizes the bar and buttons below.
		if(config.orientation==Configuration.ORIENTATION_LANDSCAPE ){state = "Landscape";}// 横持ちの時
		else if(config.orientation==Configuration.ORIENTATION_PORTRAIT ){state = "Portrait";}// 縦持ちの時



	    // タッチのタッチマルチタッチ関係の生成
	    _gestureDetector = new ScaleGestureDetector(this,this._scListener);
	    // Both detectors must exist before any touch, because onTouchEvent sends every event to
	    // one of them.
	    _gesDetect = new GestureDetector(this,this.onGestureListener);


	    // 受け取ったPictureを読み込む
	    Intent intent = getIntent();
	    Bundle extras = intent.getExtras();
	    if( extras != null )
	    {
	    	pictPath = extras.getString("PATH");
	    }
	    // If the file is missing or no image, the activity ends before any view exists, so image
	    // stays null; onDestroy relies on that.
	    try(FileInputStream in = new FileInputStream(pictPath)){bmp = BitmapFactory.decodeStream(in);}catch(IOException e){e.printStackTrace();bmp = null;}
	    // finish does not stop onCreate, so the return is what keeps the rest from running on a
	    // null bitmap.
	    if(bmp == null){finish();return;}


	    // 元画像を表示するViewを生成
	    image = new ImageView(this);
		image.setImageBitmap(bmp);
		// MATRIX scale type is what makes setImageMatrix take effect; other types would ignore the
		// matrix.
		image.setScaleType(ImageView.ScaleType.MATRIX);

		// 画面・画像サイズ取得
		Display d = getWindowManager().getDefaultDisplay();
		dispWidth = d.getWidth();
		dispHeight = d.getHeight();
		imgWidth = bmp.getWidth();
		imgHeight = bmp.getHeight();

	    //Matrixの生成
	    matrix = new Matrix();
	    // Same fit as in reset, which runs again at the end of onCreate and replaces this matrix.
	    float scaleWidth = (float)dispWidth / (float)imgWidth;
	    if((int)(imgHeight*scaleWidth) > dispHeight )
	    {
	    	scaleWidth = scaleWidth * ((float)dispHeight / (imgHeight*scaleWidth));
	    }
	    scale = scaleWidth;

	    //スケール設定
	    matrix.postScale(scaleWidth, scaleWidth);

	    //ImageViewにMatrixを適用
	    image.setImageMatrix(matrix);

	    // 中央に配置するための調整
	    x = (dispWidth-(int)(imgWidth*scaleWidth)) / 2;
	    y = (dispHeight-(int)(imgHeight*scaleWidth)) / 2;
	    matrix.postTranslate(x, y);

	    //ImageViewにMatrixを適用
	    image.setImageMatrix(matrix);


	    // 下部の操作部品をまとめるレイアウト
	    LinearLayout saturationLayout = new LinearLayout(this);
	    saturationLayout.setOrientation(LinearLayout.VERTICAL);
	    saturationLayout.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
	    saturationLayout.setPadding(0, 0, 0, 50);

	    // 二値化用バーの設定
	    WhiteBar = new IconSeekBar(this,"bina");
		WhiteBar.setMax(max);
		// Starts at 127, and this is the first preview's threshold.
		WhiteBar.setProgress(max/2);
		WhiteBar.setColor(0);
		WhiteBar.setProgressColor(false);
		// Each change rebuilds the preview from the original bmp rather than the last result, so
		// thresholds never stack.
		WhiteBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {image.setImageBitmap(EditHSV.changeBinarization(bmp, WhiteBar.getProgress()));}
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {}
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {image.setImageBitmap(EditHSV.changeBinarization(bmp, WhiteBar.getProgress()));}
	  	});

		// 横向きと縦向きで大きさを調整
	  	if(state.equals("Portrait")){saturationLayout.addView(WhiteBar,new LinearLayout.LayoutParams(dispWidth-dispWidth/10, dispHeight/20));}
	    else{saturationLayout.addView(WhiteBar,new LinearLayout.LayoutParams(dispWidth-dispWidth/10, dispWidth/20));}


	    // ボタンのレイアウト設定
	    FrameLayout buttonLayout = new FrameLayout(this);
		// Both button rows go into a FrameLayout and overlap, and their LEFT and RIGHT gravity
		// puts cancel on the left and OK on the right.
		saturationLayout.addView(buttonLayout);

		// もどる用ボタンの生成
		LinearLayout btn1 = new LinearLayout(this);
		btn1.setOrientation(LinearLayout.HORIZONTAL);
		btn1.setGravity(Gravity.LEFT);
		buttonLayout.addView(btn1);
		back = new ImageButton(this);
		back.setImageResource(R.drawable.cancel_button);
		// These tag strings must match the ones onClick compares.
		back.setTag("back");
		back.setScaleType(ImageView.ScaleType.FIT_XY);
		// Alpha 0 makes the button background transparent, so only the drawable shows.
		back.setBackgroundColor(Color.argb(0, 255, 255, 255));	// 背景色設定
		back.setOnClickListener(this);

		// OK用ボタンの生成
		LinearLayout btn2 = new LinearLayout(this);
		btn2.setOrientation(LinearLayout.HORIZONTAL);
		btn2.setGravity(Gravity.RIGHT);
		buttonLayout.addView(btn2);
		ok = new ImageButton(this);
		ok.setImageResource(R.drawable.ok_button);
		ok.setTag("ok");
		ok.setScaleType(ImageView.ScaleType.FIT_XY);
		ok.setBackgroundColor(Color.argb(0, 255, 255, 255));	// 背景色設定
		ok.setOnClickListener(this);


		// 横向きと縦向きで大きさを調整
		if(state.equals("Portrait"))
		{
			// Portrait uses the height and landscape uses the width, so both use the longer edge.
			btn1.addView(back,new LinearLayout.LayoutParams(dispHeight/bsize,dispHeight/bsize));
			btn2.addView(ok,new LinearLayout.LayoutParams(dispHeight/bsize,dispHeight/bsize));
		}
		else
		{
			btn1.addView(back,new LinearLayout.LayoutParams(dispWidth/bsize,dispWidth/bsize));
			btn2.addView(ok,new LinearLayout.LayoutParams(dispWidth/bsize,dispWidth/bsize));
		}

    	// メインのレイアウトを作成
	    FrameLayout mainLayout = new FrameLayout(this);

	    // メインとなるImageViewを追加
	    mainLayout.addView(image);
	    // The image is added first so the controls are drawn on top of it.
	    mainLayout.addView(saturationLayout);
		LinearLayout l = new LinearLayout(this);
		l.setOrientation(LinearLayout.VERTICAL);
		l.setGravity(Gravity.TOP);
		mainLayout.addView(l);


		// レイアウトを画面にセットする
		setContentView(mainLayout);

		// レイアウトの調整
		reset();
		// Shows the preview at the starting threshold before the bar is touched.
		image.setImageBitmap(EditHSV.changeBinarization(bmp, WhiteBar.getProgress()));

		// 編集対象のファイルを削除する
		File tmp = new File(pictPath);
		// The decoded bmp is already in memory, so the preview keeps working once the file is
		// gone; the result only carries the threshold.
		if(tmp.exists()){tmp.delete();}
	}

	//----------------------------------------------------------------------------------------------------
	// スケール用変数
	//----------------------------------------------------------------------------------------------------
    private ScaleGestureDetector _gestureDetector;

	//--------------------------------------------------------------------
	// タッチされたときの処理
	//--------------------------------------------------------------------
	@Override	// タッチされた時に呼ばれる
	public boolean onTouchEvent(MotionEvent event)
	{
		// ひとまず 0.01 遅延
		try {Thread.sleep(10);} catch (InterruptedException e) {e.printStackTrace();}

		// タッチの判定
		if(event.getPointerCount()==1)
		{
			// One pointer means a pan through onScroll; two or more mean a pinch, whose pivot is
			// found first.
			_gesDetect.onTouchEvent(event);
		}
		else
		{
	        CentralPoint(event);
	        _gestureDetector.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}


	//--------------------------------------------------------------------
	// タッチ座標の中心を探す
	//--------------------------------------------------------------------
	void CentralPoint(MotionEvent e)
	{
		   // Midpoint of the first two pointers, e.g. (100,200) and (300,400) give (200,300), used
		   // as the zoom pivot.
		   cx = (e.getX(0)+e.getX(1))/2;
		   cy = (e.getY(0)+e.getY(1))/2;
	}


	//--------------------------------------------------------------------
	// タッチ時の処理	---ここから---	---ここから---
	//--------------------------------------------------------------------
		private ScaleGestureDetector.SimpleOnScaleGestureListener _scListener
			= new ScaleGestureDetector.SimpleOnScaleGestureListener(){

	@Override public boolean onScaleBegin(ScaleGestureDetector detector) {
	        return super.onScaleBegin(detector);}
	@Override public void onScaleEnd(ScaleGestureDetector detector) {
	        end = true;
	        super.onScaleEnd(detector);}
	@Override public boolean onScale(ScaleGestureDetector detector) {

	    // The size checks use the scale before this step, e.g. a 4000 px wide image at 0.27 gives
	    // 1080.
	    double factor = scale;
	    int afterScaleW = (int)(imgWidth * factor);
	    int afterScaleH = (int)(imgHeight * factor);

	      // 指定倍率内の場合
	    if( 0.01<factor*detector.getScaleFactor()
	    &&factor*detector.getScaleFactor()<50
	    &&afterScaleW>30 && afterScaleH>30 && afterScaleW<3000 && afterScaleH<3000 )
	    {
		        // postScale about (cx,cy) builds on the current pan and zoom instead of replacing
		        // them.
		        matrix.postScale(detector.getScaleFactor(),detector.getScaleFactor(),cx,cy);
		        image.setImageMatrix(matrix);
		        scale *= detector.getScaleFactor();
	    }

	    // 指定倍率より大きい場合
	    else if( !(0.01>=factor*detector.getScaleFactor()) && afterScaleW>30 && afterScaleH>30 )
	    {
	    	if( 50<=factor*detector.getScaleFactor() || afterScaleW>=3000 || afterScaleH>=3000 )
	    	{
		        matrix.postScale(0.99f,0.99f,cx,cy);
		        image.setImageMatrix(matrix);
		        scale *= 0.99f;
	    	}
	    }

	    // 指定倍率より小さい場合
	    else
	    {
	    	 // Too small, e.g. a 4000 px side at scale 0.007 gives 28 ≤ 30, so the image grows by
	    	 // 1%.
	    	 matrix.postScale(1.01f,1.01f,cx,cy);
		        image.setImageMatrix(matrix);
		        scale *= 1.01f;
	    }
	    // Returning true makes the detector measure the next factor from this event, so the
	    // factors multiply step by step.
	    return true;
	}};
	//--------------------------------------------------------------------
	// タッチ時の処理	---ここまで---	---ここまで---
	//--------------------------------------------------------------------

    private      GestureDetector        _gesDetect;				// ジェスチャーディテクタ
	//--------------------------------------------------------------------
	// ジェスチャー時に呼ばれるリスナ
	//--------------------------------------------------------------------
	/**
     * ユーザーのタップ操作等を検知するリスナ
     */
    private final GestureDetector.SimpleOnGestureListener onGestureListener
        = new GestureDetector.SimpleOnGestureListener()
        {
    		@Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    			// The first scroll after a pinch only clears the flag and does not move the image;
    			// later scrolls pan.
    			if( !end ) // ピンチ終了直後のスクロールは無視する
    			{
    		        // The distances are the previous position minus the current one, so they are
    		        // negated to move the image with the finger.
    		        matrix.postTranslate(-distanceX, -distanceY);
    		        image.setImageMatrix(matrix);
    			}
    			else
    			{
    	    	    end = false;
    			}
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
};
	//--------------------------------------------------------------------
	// ボタンが押された時
	//--------------------------------------------------------------------
	@Override
    public void onClick(View v)
	{
		// 選択されたボタンを判定
		String tag = (String)v.getTag();

		// Only the back and ok buttons set this activity as their listener, so the tag is one of
		// the two strings.
		if(tag.equals("back"))					// 戻るボタン
		{
			Intent result = new Intent();
			setResult(RESULT_CANCELED, result);
			finish();
		}

		else if(tag.equals("ok"))				// OKボタン
		{
			Intent result = new Intent();
			// Returns only the threshold from 0 to 255 under "bival", not an edited image.
			result.putExtra("bival", this.WhiteBar.getProgress());
			setResult(RESULT_OK, result);
			finish();
		}
	}

	//--------------------------------------------------------------------
	// 画面消去
	//--------------------------------------------------------------------
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Clears references to views and the bitmap when the activity is destroyed.
		back = null;
		ok = null;
		WhiteBar = null;
		config = null;

		// 読み込み失敗で終了した場合は image が未生成
		if(image != null){image.setImageBitmap(null);}
		bmp = null;
	}
}
