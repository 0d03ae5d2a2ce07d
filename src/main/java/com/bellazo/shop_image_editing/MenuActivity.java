package com.bellazo.shop_image_editing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import java.math.BigDecimal;

public class MenuActivity extends Activity implements View.OnClickListener{
	private final int TRIM=1010;//トリミングフラグ
	private final int SCALE_FREE=2222;//リサイズフラグ
	private final int LIGHT=2211;//明るさフラグ
	private final int SATU=1212;//彩度
	private final int HUE=1232;
	private final int BINARI=1125;
	private final int PIMP=1000;

	private final int PGRAY=1111;//グレースケール
	private final int PNEGA=9999;//ネガポジ反転フラグ
	private final int PTWOVAL=9991;//白黒２値化フラグ
	private final int PSHARP=9992;
	private final int PSHARP2=9993;
	private final int PEDGE=9994;
	private final int PEDGE2=9995;
	private final int PEBOS=9996;
	private final int PCOPPER=9997;//彫金風フラグ
	private final int PGRADATION=9998;//流し塗り
	private final int PGRADATION2=9980;
	private final int PMOSAIC=9981;//モザイク
	private final int PMOSAIC2=9982;
	private final int PMOSAIC3=9983;
	private final int PTHERMOGRAPHY=9984;
	private final int PSEPIA=9985;//セピア
	private final int PGLASS=9986;
	private final int PPOSTERIZATION2=9987;//ポストエリゼーション
	private final int PPOSTERIZATION4=9988;//ポストエリゼーション
	private final int PPOSTERIZATION8=9989;//ポストエリゼーション
	private final int PDOT=9970;//点彩派
	private final int PPEN=9971;//ペン画風

	private GestureDetector _gesDetect;
	private ScaleGestureDetector _gestureDetector; //特定のジェスチャーを検出するクラス
	String tmpPath="";//一時ファイルのパス
	Uri imageUri=null;//イメージのURI
	float x=0,y=0; //画像左上角の現在のxy座標
	float FScale=1;//拡大率(float)
	float cx=0,cy=0;//拡大の中心点
	int dispWidth=0,dispHeight=0; //画面の幅の高さ
	int imgWidth=0,imgHeight=0;   //イメージのオリジナルの幅・高さ
	double scale=1;     //拡大率(double)
	boolean end=false; //指を離した時のフラグ
	private Bitmap bmp  = null; // 現在の表示している画像のビットマップイメージを保存
	private Bitmap bbmp = null; // 一時的な画像処理用ビットマップイメージ
	ImageButton pe,satu,rsize,trim,restart,firstplace,back,VFlip,HFlip
	,VHFlip,LRoll,RRoll,light,hue,save,ef;
	boolean disprisize=false,torikesi=true;
	String state="Portrait";
	TextView infoView=null;//画像の情報表示
	TextView ScaleinfoView=null;//画像の倍率情報
	ImageView image=null;// イメージビューワ
	Matrix matrix = null;
	int bsize=10;//ブラシの太さ（トリミング）
	Configuration config=null;    // portrait /landscape の情報
	private InterstitialAd mInterstitialAd=null;//インタースティシャル広告

	private ScaleGestureDetector.SimpleOnScaleGestureListener _scListener = new ScaleGestureDetector.SimpleOnScaleGestureListener(){
		public boolean onScaleBegin(ScaleGestureDetector d){
			return super.onScaleBegin(d);
		}
		public void onScaleEnd(ScaleGestureDetector d){
			// Mark the next scroll to be skipped, so the finger still down after a pinch does not
			// make the image jump.
			end=true;
			super.onScaleEnd(d);
		}
		public boolean onScale(ScaleGestureDetector d){
			double a=scale;//現在の大きさをaにいれる
			int iwidth=(int)(imgWidth*scale);
			int iheight=(int)(imgHeight*scale);
			double slope=a*d.getScaleFactor();
			// Zoom only follows the pinch while the factor stays in 0.01 to 50 and the shown size
			// stays between 30 and 3000 px on each side. The size is checked at the current scale,
			// before this pinch step is applied.
			if(0.01<slope && slope<50 && iwidth>30 && iheight>30 && iwidth <3000 && iheight <3000){
				matrix.postScale(d.getScaleFactor(), d.getScaleFactor(), cx, cy);
				image.setImageMatrix(matrix);
				// Multiply scale by the same factor as the matrix so that both keep describing the
				// same zoom.
				scale *= d.getScaleFactor();
				BigDecimal b = new BigDecimal(String.valueOf(scale));
				// Rounded half up to 2 places for display, so 0.456 shows as ×0.46.
				ScaleinfoView.setText("×"+b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
			}else if(0.01>=slope || iwidth<=30 || iheight<=30){
				scale *= 1.01f;
				matrix.postScale(1.01f, 1.01f, cx, cy);
				image.setImageMatrix(matrix);
				BigDecimal b = new BigDecimal(String.valueOf(scale));
				ScaleinfoView.setText("×"+b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
			}else if(50<=slope || iwidth>=3000 || iheight>=3000){
				scale *= 0.99f;
				matrix.postScale(0.99f, 0.99f, cx, cy);
				image.setImageMatrix(matrix);
				BigDecimal b = new BigDecimal(String.valueOf(scale));
				ScaleinfoView.setText("×"+b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
			}
			return true;
		}
	};

	//ドラッグによる画像の移動（拡大直後の一回は無視する）
	private final GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener(){
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
			if(!end){
				matrix.postTranslate(-distanceX, -distanceY);
				image.setImageMatrix(matrix);
			}else{
				end=false;
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	};

	AlertDialog dialog=null;
	CheckBox checkBox=null;
	EditText wid=null,hei=null;

	void stateReset(){
		//状態の初期化
		Display disp = getWindowManager().getDefaultDisplay();
		dispWidth = disp.getWidth();
		dispHeight = disp.getHeight();
		imgWidth = bmp.getWidth();
		imgHeight = bmp.getHeight();

		// Fit to width first, otherwise to height, then centre. For example, a 2000x1000 image on
		// a 1000x1600 display gives scale 0.5, x=0 and y=550.
		if( imgWidth > dispWidth ){
			scale = (double)dispWidth / (double)imgWidth;
			FScale = (float)scale;
			x = (dispWidth - (int)(imgWidth * scale))/ 2;
			y = (dispHeight - (int)(imgHeight * scale)) / 2;
		}else if( imgHeight > dispHeight){
			scale = (double)dispHeight / (double)imgHeight;
			FScale = (float)scale;
			x = (dispWidth - (int)(imgWidth * scale))/ 2;
			y = (dispHeight - (int)(imgHeight * scale)) / 2;
		} else {
			scale = 1.0;
			FScale = 1.0f;
			x = ( dispWidth - imgWidth )/ 2;
			y = ( dispHeight - imgHeight )/ 2;
		}
		if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
			state="Landscape";
		}else if(config.orientation == Configuration.ORIENTATION_PORTRAIT){
			state="Portrait";
		}
	}
	void reset(){
		//画像の初期化
		stateReset();
		image.setImageBitmap(null);
		image.setImageBitmap(bmp);
		matrix = new Matrix();
		// Scale before translate, so that x and y are screen pixels and are not scaled.
		matrix.postScale((float)scale, (float)scale);
		matrix.postTranslate(x, y);
		image.setImageMatrix(matrix);
		BigDecimal b = new BigDecimal(String.valueOf(scale));
		ScaleinfoView.setText("×"+b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
		infoView.setText(imgWidth+"x"+imgHeight);
		if(state.equals("Portrait")){
			// Text is 1/40 of the portrait height or the landscape width, so 1920 px gives 48 px.
			ScaleinfoView.setTextSize(TypedValue.COMPLEX_UNIT_PX,dispHeight/40);
			infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX,dispHeight/40);
		}else{
			ScaleinfoView.setTextSize(TypedValue.COMPLEX_UNIT_PX,dispWidth/40);
			infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX,dispWidth/40);
		}
	}
	/*
	 * スクリーン向きの判定による再描画の処理
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Turning the screen rebuilds the fit from the new display size and drops the current zoom
		// and pan.
		reset();
	}
}
