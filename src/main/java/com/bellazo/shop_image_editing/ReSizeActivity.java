/*
 * Lets the user resize a picture by pinching and dragging it on screen, then hands the chosen
 * pixel size back to the caller. onCreate loads the image from the file path in the 'PATH' extra,
 * builds the ImageView with an overlay of size labels and two buttons, then calls reset to place
 * the image. Pinch and drag gestures edit one shared Matrix together with scale, cimgWidth and
 * cimgHeight. OK returns cimgWidth and cimgHeight as 'W' and 'H' with RESULT_OK, and cancel
 * returns RESULT_CANCELED. The bitmap itself is not resized here; only the on-screen matrix and
 * the reported numbers change.
 */
package com.bellazo.shop_image_editing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.TypedValue;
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;

public class ReSizeActivity extends Activity implements OnClickListener {
	private ScaleGestureDetector _gestureDetector;// ピンチ用
	private GestureDetector _gesDetect;// ドラッグ用
	private String pictPath = "";// 画像のパス
	Bitmap bmp = null;// 画像
	ImageView image = null;// 画面表示用イメージ
	/**
	 * Top-left offset of the image on screen, recomputed by reset to centre it.
	 */
	float x = 0;
	float y = 0;
	/**
	 * Midpoint of the first two fingers, set by CentralPoint before each pinch event and used as
	 * the scale pivot.
	 */
	float cx = 0;
	float cy = 0;
	int dispWidth = 0;//ディスプレイの幅
	int dispHeight = 0;//ディスプレイの高さ
	int imgWidth = 0;//画像の大きさ(初期)
	int imgHeight = 0;//画像の大きさ(初期)
	double scale = 1;//変形時の変形率
	boolean end = false;//ピンチ終了直後のドラッグを無視するためのフラグ
	Matrix matrix = null;//画像変換用マトリックス
	TextView infoView = null;//画像のサイズを表示するTextView
	TextView ScaleinfoView = null;//画像の変形率を表示するTextView
	int cimgWidth = 0;//現在の画像の大きさ(変形後)
	int cimgHeight = 0;//現在の画像の大きさ(変形後)
	/**
	 * Either "Portrait" or "Landscape"; decides whether button and text sizes come from the
	 * display height or width.
	 */
	String state = "Portrait";
	Configuration config = null;
	int bsize = 10;//ボタンの大きさ(画面サイズに対する分母)
	/**
	 * When the activity handles a configuration change itself, reset recentres the image at its
	 * current scale for the new display size.
	 */
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		config = newConfig;
		reset();
	}
	
	/**
	 * Rebuilds the matrix from the current scale and recentres the image; it uses bmp, image,
	 * infoView and ScaleinfoView, so it must run after onCreate has built them.
	 */
	void reset(){
		
		// Reads the Configuration saved in onCreate or by the last onConfigurationChanged.
		if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
			state = "Landscape";
		}
		else if(config.orientation == Configuration.ORIENTATION_PORTRAIT){
			state = "Portrait";
		}
		//------------------
		//（重要）画像はじめの位置へ
		//------------------
		//画面の取得
		Display disp = this.getWindowManager().getDefaultDisplay();
		dispWidth = disp.getWidth();
		dispHeight = disp.getHeight();
		imgWidth = bmp.getWidth();
		imgHeight = bmp.getHeight();
		 
		matrix = new Matrix();
		// Scaling before translating keeps the offset in screen pixels; the reverse order would
		// multiply the offset by scale.
		matrix.postScale((float)scale,(float)scale);
		image.setImageMatrix(matrix);
		//画像のはじめの位置へ
		x = (dispWidth-(int)(imgWidth*scale))/2;
		y = (dispHeight-(int)(imgHeight*scale))/2;
		matrix.postTranslate(x,y);
		image.setImageMatrix(matrix);
		
		if(state.equals("Portrait")){
		  // E.g. a 1920 px tall portrait display gives 48 px text.
		  ScaleinfoView.setTextSize(TypedValue.COMPLEX_UNIT_PX ,dispHeight/40);
		  infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX ,dispHeight/40);
		}
		else {
			ScaleinfoView.setTextSize(TypedValue.COMPLEX_UNIT_PX ,dispWidth/40);
			infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX ,dispWidth/40);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//画面の向きの取得
		config=getResources().getConfiguration(); 
		if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
			state = "Landscape";
		}
		else if(config.orientation == Configuration.ORIENTATION_PORTRAIT){
			state = "Portrait";
		}
		 // ジェスチャー検出
		_gestureDetector = new ScaleGestureDetector(this, _scListener);
		_gesDetect = new GestureDetector(this, onGestureListener);
		 
		// With no extras pictPath stays empty, opening it throws, and the activity finishes below.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			//前の画像のパスを取得

			pictPath = extras.getString("PATH");
		}
		//ストリーム
        FileInputStream fis = null;
		try {
			// パスで指定したファイルのFileInputStream取得
			fis = new FileInputStream(pictPath);
			// decodeStream returns null for data it cannot decode, which leads to the same finish
			// as an IO error.
			bmp = BitmapFactory.decodeStream(fis);
			fis.close();
		} catch (IOException e1) {
			e1.printStackTrace();
			bmp = null;
		}
		if (bmp == null) {
			// Without a picture there is nothing to edit, so the activity closes before any view
			// is built.
			finish();
			return;
		}
		
		image = new ImageView(this);
		image.setImageBitmap(bmp);//イメージに画像をセット
		image.setScaleType(ScaleType.MATRIX);//画像変形をプログラムでコントロールするのでMATRIX
		
		//画面の取得
		Display disp = this.getWindowManager().getDefaultDisplay();
		dispWidth = disp.getWidth();
		dispHeight = disp.getHeight();
		imgWidth = bmp.getWidth();
		imgHeight = bmp.getHeight();
		cimgWidth = imgWidth;
		cimgHeight = imgHeight;
		//画像の位置の取得
		x = (dispWidth-cimgWidth)/2;
		y = (dispHeight-cimgHeight)/2;
		//画像の変形・移動の管理Matrixの取得
		matrix = new Matrix();
		matrix.postTranslate(x,y);
		image.setImageMatrix(matrix);
			
		//画像の大きさを描画するTextView・画像変形率を表示するviewを作成し，位置等を設定
		LinearLayout TextLayout = new LinearLayout(this);
		TextLayout.setOrientation(LinearLayout.HORIZONTAL);
		TextLayout.setGravity(Gravity.LEFT);
		infoView = new TextView(this);
		//TextViewをレイアウトに設定
		TextLayout.addView(infoView);
		infoView.setText(imgWidth + "x" +imgHeight);
		
		infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX ,dispHeight/40);
		
		//画像変形率を表示するTextView
		LinearLayout sTextLayout = new LinearLayout(this);
		sTextLayout.setOrientation(LinearLayout.HORIZONTAL);
		sTextLayout.setGravity(Gravity.RIGHT);
		ScaleinfoView = new TextView(this);
		//TextViewをレイアウトに設定
		sTextLayout.addView(ScaleinfoView);
		ScaleinfoView.setText("×" + scale);
		ScaleinfoView.setTextSize(TypedValue.COMPLEX_UNIT_PX ,dispHeight/40);

		//------------------
		//フレームレイアウトの作成
		//------------------
		// カスタムレイアウトの作成
		LinearLayout lay = new LinearLayout(this);
		lay.setOrientation(LinearLayout.VERTICAL);
		lay.setGravity(Gravity.BOTTOM);
		lay.setPadding(0, 0, 0, 50);
		//フレームレイアウトの作成
		FrameLayout flay = new FrameLayout(this);
		lay.addView(flay);
		
		//------------------------
		//キャンセルボタン
		//レイアウト（水平）の作成
		LinearLayout BackButton = new LinearLayout(this);
		BackButton.setOrientation(LinearLayout.HORIZONTAL);
		//左揃え
		BackButton.setGravity(Gravity.LEFT);
		//作成したレイアウトをフレームレイアウトに設定
		flay.addView(BackButton);
		//ボタンの生成
		ImageButton back = new ImageButton(this);
		back.setImageResource(R.drawable.cancel_button);
		back.setTag("back");//ボタンにタグを付け，後に状態の管理を容易にする
		back.setScaleType(ScaleType.FIT_XY);
		back.setBackgroundColor(Color.argb(0,255,255,255));//透明
		back.setOnClickListener(this);//リスナの設定
		//-------------------------

		//------------------------
		//決定ボタン
		//レイアウト（水平）の作成
		LinearLayout OkButton = new LinearLayout(this);
		OkButton.setOrientation(LinearLayout.HORIZONTAL);
		//右揃え
		OkButton.setGravity(Gravity.RIGHT);
		//作成したレイアウトをフレームレイアウトに設定
		flay.addView(OkButton);
		//ボタンの生成
		ImageButton ok = new ImageButton(this);
		ok.setImageResource(R.drawable.ok_button);
		// Must match the string onClick compares against.
		ok.setTag("ok");
		ok.setScaleType(ScaleType.FIT_XY);
		ok.setBackgroundColor(Color.argb(0,255,255,255));
		ok.setOnClickListener(this);
		
		//------------------------
		//各ボタンの大きさ，位置の設定
		if(state.equals("Portrait")){
			// Square buttons whose side is a tenth of the display height in portrait, e.g. 1920/10
			// = 192 px, or of the width in landscape.
			BackButton.addView(back,new LayoutParams(dispHeight/bsize,
					             dispHeight/bsize));
			OkButton.addView(ok,new LayoutParams(dispHeight/bsize,
		             dispHeight/bsize));
		}
		else {
			BackButton.addView(back,new LayoutParams(dispWidth/bsize,
		             dispWidth/bsize));
	     OkButton.addView(ok,new LayoutParams(dispWidth/bsize,
	             dispWidth/bsize));
		}
		
		//------------------------
		//編集状態を表示する為のFrameLayoutを生成
		FrameLayout frame = new FrameLayout(this);
		//イメージをバインド
		frame.addView(image);
		// Added after the image, so the buttons draw on top of it; the labels added later sit
		// above both.
		frame.addView(lay);
		//画像の大きさを描画するTextViewを表示する為のレイアウトを生成
		LinearLayout ScaleLayout = new LinearLayout(this);
		ScaleLayout.setOrientation(LinearLayout.VERTICAL);
		ScaleLayout.setGravity(Gravity.TOP);
		//この2つのビューを重ねて左右に配置する
		FrameLayout txt = new FrameLayout(this);
		txt.addView(TextLayout);
		txt.addView(sTextLayout);
		//描画
		ScaleLayout.addView(txt);
		frame.addView(ScaleLayout);
		//画面に表示
		setContentView(frame);   
		
		// Called last because it updates the views built above.
		reset();
	}
	//------------------------------------------
	//ピンチコードから参照
	private ScaleGestureDetector.SimpleOnScaleGestureListener _scListener = new ScaleGestureDetector.SimpleOnScaleGestureListener(){
		public boolean onScaleBegin(ScaleGestureDetector detector){
			return super.onScaleBegin(detector);
		}

		public void onScaleEnd(ScaleGestureDetector detector){
			// Makes onScroll skip exactly one following call after a pinch.
			end = true;
			super.onScaleEnd(detector);
		}

		// Applies the detector's factor when the new scale stays between 0.01 and 50 and the
		// current size is between 31 and 2999 px on each side; otherwise it nudges by 1% back
		// toward that range. Example: a 1000x800 image at scale 1 with factor 1.1 passes, so scale
		// becomes 1.1 and the label shows 1100x880.
		public boolean onScale(ScaleGestureDetector detector){
			//ScaleGestureDetectorから取得できる拡大縮小の率scaleを求める
			double _scale = scale;
			// Size before this step; the limit test uses it, so a step from 2990 px with factor
			// 1.1 still passes and reaches 3289 px.
			int w = (int)(imgWidth*scale);
			int h = (int)(imgHeight*scale);
			if(0.01 < _scale*detector.getScaleFactor() && 
					   _scale*detector.getScaleFactor() < 50.0 &&
					        w > 30 && h > 30 && w < 3000 && h < 3000){
			  //行列に変換を行い，画像に反映
			  matrix.postScale(detector.getScaleFactor(),detector.getScaleFactor(),cx,cy);
			  image.setImageMatrix(matrix);
			  //拡大縮小の率をスケールに乗算
			  scale = scale*detector.getScaleFactor();
			  //画像の大きさを表示
			  BigDecimal bd = new BigDecimal(String.valueOf(scale));
			  // Rounds only the label to two decimals, via the string form of scale; scale itself
			  // keeps full precision.
			  BigDecimal scaled = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
			  ScaleinfoView.setText("×" + scaled.doubleValue());
			  cimgWidth = (int)(imgWidth * scale);
			  cimgHeight = (int)(imgHeight * scale);
			  infoView.setText(cimgWidth + "x" +cimgHeight);
			}
			else if(0.01 >= _scale*detector.getScaleFactor() || (w <= 30 || h <= 30)){
			  //行列に変換を行い，画像に反映
			  scale = scale*1.01F;
			  matrix.postScale(1.01F,1.01F,cx,cy);
			  image.setImageMatrix(matrix);
			  //画像の大きさを表示
			  BigDecimal bd = new BigDecimal(String.valueOf(scale));
			  BigDecimal scaled = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
			  ScaleinfoView.setText("×" + scaled.doubleValue());
			  cimgWidth = (int)(imgWidth * scale);
			  cimgHeight = (int)(imgHeight * scale);
			  infoView.setText(cimgWidth + "x" +cimgHeight);
			}
			else if(50.0 <= _scale*detector.getScaleFactor() || w >= 3000 || h >= 3000){
			  //行列に変換を行い，画像に反映
			  scale = scale*0.99F;
			  matrix.postScale(0.99F,0.99F,cx,cy);
			  image.setImageMatrix(matrix);
			  //画像の大きさを表示
			  BigDecimal bd = new BigDecimal(String.valueOf(scale));
			  BigDecimal scaled = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
			  ScaleinfoView.setText("×" + scaled.doubleValue());
			  cimgWidth = (int)(imgWidth * scale);
			  cimgHeight = (int)(imgHeight * scale);
			  infoView.setText(cimgWidth + "x" +cimgHeight);
			}
			return true;
		}
	};
	//------------------------------------------
	//指のセンター座標を返す
	void CentralPoint(MotionEvent event){
		// Averages pointers 0 and 1 only; any further fingers do not move the pivot.
		cx = (float) ((event.getX(0)+ event.getX(1))/2.0);
		cy = (float) ((event.getY(0)+ event.getY(1))/2.0);
	}
	
	//------------------------------------------
	//ドラッグコードから参照
	private final GestureDetector.SimpleOnGestureListener onGestureListener
					= new GestureDetector.SimpleOnGestureListener() {

		//ドラッグ処理（拡大時の垂直移動対応）
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
			//ピンチ終了直後でなければ移動
			if(end == false){
			  //行列に変換を行い，画像に反映
			  matrix.postTranslate(-distanceX,-distanceY);
			  image.setImageMatrix(matrix);
			}
			else end = false;
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	};
	//------------------------------------------
	//指の数を参照し，処理
	public boolean onTouchEvent(MotionEvent event){
		  try {
			// Each touch event holds the UI thread for 10 ms before it is dispatched.
			Thread.sleep(10);
		 }catch(InterruptedException e){
			e.printStackTrace();
		 }
		// One pointer goes to the drag detector and two or more to the pinch detector, so the two
		// detectors never receive the same event.
		if(event.getPointerCount() == 1) _gesDetect.onTouchEvent(event);
		else {
			CentralPoint(event);
			_gestureDetector.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}
 
	//-----------------------------------------
	//-----------------------------------------
	//各ボタンが押されたときの処理
	public void onClick(View view){
		// Only the two buttons built in onCreate call this, and both carry a String tag.
		String tag = (String)view.getTag();//ボタンのタグを取得
		if(tag.equals("back")){//もどるボタンが押されたとき
			//値を渡す
			Intent i = new Intent();
			// Cancel still attaches placeholder sizes of 10 x 10.
			i.putExtra("W",10);
			i.putExtra("H",10);
			setResult(RESULT_CANCELED, i);//拒否を設定
			finish();
		}
		else if(tag.equals("ok")){
			// Checks run in order: under 5 px or over 3000 px on a side is refused with a toast,
			// over 2000 px asks for confirmation, and anything else returns at once; e.g.
			// 2400x1800 shows the dialog.
			if(cimgWidth < 5 || cimgHeight < 5){
				Toast.makeText(this, "変換後のサイズが小さすぎます．",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if(cimgWidth > 3000 || cimgHeight > 3000){
				Toast.makeText(this, "変換後のサイズが大きすぎます．",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if(cimgWidth > 2000 || cimgHeight > 2000){
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				//アラートダイアログのタイトルを設定します
				alertDialogBuilder.setTitle("注意!!");
				//アラートダイアログのメッセージを設定します
				alertDialogBuilder.setMessage("リサイズ後の画像が非常に大きなサイズになっています．画像が大きすぎるとメモリの関係上正常に動作しない可能性があります(正常に動作するかは機種に依存)．");
				//アラートダイアログの肯定ボタンがクリックされた時に呼び出されるコールバックリスナーを登録します
				alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent();
						i.putExtra("W",cimgWidth);
						i.putExtra("H",cimgHeight);
						setResult(RESULT_OK, i);//決定を設定
						finish();
					}
				});
				//アラートダイアログの否定ボタンがクリックされた時に呼び出されるコールバックリスナーを登録します
				alertDialogBuilder.setNegativeButton("NG", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				//アラートダイアログのキャンセルが可能かどうかを設定します
				alertDialogBuilder.setCancelable(true);
				AlertDialog alertDialog = alertDialogBuilder.create();
				//アラートダイアログを表示します
				alertDialog.show();
				// Returns without finishing; the result is set only from the dialog's OK button,
				// and NG or dismissing the dialog leaves the activity open.
				return;
			}
			
			Intent i = new Intent();
			i.putExtra("W",cimgWidth);
			i.putExtra("H",cimgHeight);
			setResult(RESULT_OK, i);//決定を設定
			finish();
		}
	}
	//-----------------------------------------
	//-----------------------------------------
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(image != null){
			// Detaches the bitmap from the view as the activity ends.
			image.setImageBitmap(null);
		}
		image = null;
	}
}
