/*
 * Loads one image from a share intent or a relaunch intent and shows it for panning and pinch
 * zoom. Edits reach it in three ways: in place on the UI thread (flips, rotations, preset
 * resizes), by handing a temporary PNG in the app's files directory to another screen and applying
 * the value or rectangle it returns, or by running an EditHSV filter on a worker thread that posts
 * back. Request codes tie each handoff to its branch in onActivityResult, and tmpPath is the file
 * the two sides share. Before an edit the image is copied for undo when that preference is on, and
 * afterwards reset refits the view to the new bitmap. Saving goes through MediaStore on Android 10
 * and later or to a file path otherwise, and then the screen closes.
 */
package com.bellazo.shop_image_editing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.nend.NendAdapter;
import com.google.ads.mediation.nend.NendExtrasBundleBuilder;
import com.google.ads.mediation.nend.NendMediationAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Editing menu screen. It takes the image from a share intent or a shortcut, shows it through a
 * matrix-scaled ImageView, and lays out a scrolling tool row above a bottom row of navigation
 * buttons. Every button routes its clicks to this activity.
 *
 * Single screen for editing one image. Every button, including those built inside the dialogs
 * below, registers this activity as its click listener, so onClick routes all of them by their
 * String tag.
 *
 * Editing screen. bmp is the working image and bbmp the copy kept for undo. Each edit screen's
 * result replaces bmp, and the heavier filters run on a worker thread before handing back to the
 * UI thread.
 */
public class MenuActivity extends Activity implements View.OnClickListener{
	/**
	 * Request codes for startActivityForResult. onActivityResult tells the returning screen apart
	 * only by comparing against these constants, so every value in this list must stay distinct
	 * from the others. TRIM, SCALE_FREE, LIGHT, SATU, HUE and BINARI belong to whole-image
	 * screens. The P-prefixed codes all belong to the region picker started by callCropVal.
	 */
	private final int TRIM=1010;//トリミングフラグ
	private final int SCALE_FREE=2222;//リサイズフラグ
	private final int LIGHT=2211;//明るさフラグ
	private final int SATU=1212;//彩度
	private final int HUE=1232;
	private final int BINARI=1125;
	/**
	 * PIMP and every P-prefixed code below are passed as the request code by callCropVal. The same
	 * picker screen serves all of them, so this number alone decides which partial filter
	 * onActivityResult runs on the rectangle that comes back.
	 */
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

	/**
	 * _gesDetect turns one-finger moves into onScroll calls and _gestureDetector turns two-finger
	 * moves into onScale calls. onTouchEvent feeds each event to only one of them, chosen by
	 * pointer count.
	 */
	private GestureDetector _gesDetect;
	private ScaleGestureDetector _gestureDetector; //特定のジェスチャーを検出するクラス
	/**
	 * Set by each handoff before the other screen starts, and read again by the matching result
	 * branch and by onDestroy to delete the file. A second handoff that starts before the first
	 * returns would overwrite the path the first result handler expects.
	 */
	String tmpPath="";//一時ファイルのパス
	Uri imageUri=null;//イメージのURI
	/**
	 * Top-left corner of the fitted image in screen pixels. stateReset and both resize methods
	 * recompute it, and firstplace moves the view back to it.
	 */
	float x=0,y=0; //画像左上角の現在のxy座標
	/**
	 * Float copy of the fit scale from stateReset. Pinching changes only scale, so firstplace can
	 * restore the fitted zoom from here.
	 */
	float FScale=1;//拡大率(float)
	/**
	 * Midpoint of the first two pointers. CentralPoint refreshes it on every multi-touch event
	 * before the scale detector runs, so each onScale step zooms about the fingers.
	 */
	float cx=0,cy=0;//拡大の中心点
	int dispWidth=0,dispHeight=0; //画面の幅の高さ
	int imgWidth=0,imgHeight=0;   //イメージのオリジナルの幅・高さ
	/**
	 * Current display zoom. onScale multiplies it by each step it accepts, and the labels show it
	 * rounded to two decimals.
	 */
	double scale=1;     //拡大率(double)
	/**
	 * Raised by onScaleEnd and cleared by the very next onScroll, which then skips its
	 * translation.
	 */
	boolean end=false; //指を離した時のフラグ
	/**
	 * Working bitmap. Every edit assigns a new bitmap here instead of drawing into the old one, so
	 * an undo copy taken just before the assignment still holds the previous state.
	 */
	private Bitmap bmp  = null; // 現在の表示している画像のビットマップイメージを保存
	/**
	 * Filled only while torikesi is on. The back button consumes it and sets it to null, so a
	 * single step can be undone and a second press finds nothing to restore.
	 */
	private Bitmap bbmp = null; // 一時的な画像処理用ビットマップイメージ
	ImageButton pe,satu,rsize,trim,restart,firstplace,back,VFlip,HFlip
	,VHFlip,LRoll,RRoll,light,hue,save,ef;
	/**
	 * disprisize comes from the "gd" preference (default true) and decides whether the image is
	 * subsampled to the display size on load. torikesi comes from the "torikesi" preference
	 * (default true) and enables both the undo copy and the back button.
	 */
	boolean disprisize=false,torikesi=true;
	/**
	 * "Portrait" or "Landscape", taken from the configuration. It picks which display side sizes
	 * the buttons and the label text.
	 */
	String state="Portrait";
	TextView infoView=null;//画像の情報表示
	TextView ScaleinfoView=null;//画像の倍率情報
	ImageView image=null;// イメージビューワ
	/**
	 * View transform for image. Pinch and drag post onto it step by step, while reset and
	 * firstplace replace it with a fresh fit transform.
	 */
	Matrix matrix = null;
	/**
	 * Divisor for button edge length, applied to the display side chosen by orientation. For
	 * example 1920 / 10 = 192 px for the tool buttons and 1920 / 11 = 174 px for the bottom row.
	 */
	int bsize=10;//ブラシの太さ（トリミング）
	Configuration config=null;    // portrait /landscape の情報
	/**
	 * Null until a load succeeds, and set back to null once the ad has been shown, so the save
	 * path shows each loaded ad at most once.
	 */
	private InterstitialAd mInterstitialAd=null;//インタースティシャル広告

	/**
	 * Pinch handling. A gesture step is taken as it is only while the resulting zoom and the
	 * current displayed size stay inside fixed limits. Outside them the gesture is ignored and the
	 * view is nudged back toward the limits by 1% per event.
	 */
	private ScaleGestureDetector.SimpleOnScaleGestureListener _scListener = new ScaleGestureDetector.SimpleOnScaleGestureListener(){
		public boolean onScaleBegin(ScaleGestureDetector d){
			return super.onScaleBegin(d);
		}
		// Marks the end of a pinch so that the drag listener drops the next scroll, which belongs
		// to the same touch sequence.
		public void onScaleEnd(ScaleGestureDetector d){
			end=true;
			super.onScaleEnd(d);
		}
		public boolean onScale(ScaleGestureDetector d){
			// a holds the zoom before this step. iwidth and iheight below are the displayed size
			// before it: a 1000×800 image at scale 0.5 gives 500×400.
			double a=scale;//現在の大きさをaにいれる
			int iwidth=(int)(imgWidth*scale);
			int iheight=(int)(imgHeight*scale);
			// Zoom this step would produce. For example scale 0.5 with a detector factor of 1.2
			// gives 0.6.
			double slope=a*d.getScaleFactor();
			// Accepts the step when the new zoom is strictly between 0.01 and 50 and both
			// displayed sides are strictly between 30 and 3000 px. The 500×400 example at factor
			// 1.2 passes, so the matrix scales about (cx, cy) and scale becomes 0.6.
			if(0.01<slope && slope<50 && iwidth>30 && iheight>30 && iwidth <3000 && iheight <3000){
				matrix.postScale(d.getScaleFactor(), d.getScaleFactor(), cx, cy);
				image.setImageMatrix(matrix);
				// scale is updated right after the matrix, so later size checks and the label
				// agree with what is drawn.
				scale *= d.getScaleFactor();
				// Building the BigDecimal from the String form rounds the decimal text rather than
				// the binary value. For example 0.6000000000000001 becomes 0.60 and is shown as
				// "×0.6".
				BigDecimal b = new BigDecimal(String.valueOf(scale));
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
			// Returning true tells the detector the factor was used, so the next factor is
			// measured from this event and not accumulated.
			return true;
		}
	};

	//ドラッグによる画像の移動（拡大直後の一回は無視する）
	private final GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener(){
		// distanceX and distanceY are the previous position minus the current one, so negating
		// them moves the image with the finger.
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
			if(!end){
				matrix.postTranslate(-distanceX, -distanceY);
				image.setImageMatrix(matrix);
			}else{
				// Clears the flag, so only one scroll after a pinch is dropped.
				end=false;
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	};

	/**
	 * Most recent menu dialog. Each new dialog overwrites this reference, and the handlers for its
	 * buttons close it through this field.
	 */
	AlertDialog dialog=null;
	/**
	 * Built by the resize dialog and read by every preset handler and by freeok. Those handlers
	 * therefore rely on the resize dialog having been opened at least once.
	 */
	CheckBox checkBox=null;
	/**
	 * Entry fields built by the freesize2 dialog. freeok reads them, and both freeok and freeng
	 * set them back to null.
	 */
	EditText wid=null,hei=null;

	/**
	 * Computes the fitted zoom and the centred top-left corner from the current display size and
	 * bitmap size, without touching the view. Callers apply the result. Width is tested first. For
	 * example a 4000×3000 image on a 1080×1920 display gives scale 0.27, a 1080×810 fit, x = 0 and
	 * y = (1920 − 810) / 2 = 555.
	 */
	void stateReset(){
		//状態の初期化
		Display disp = getWindowManager().getDefaultDisplay();
		// The display size is read again on every call, so after a rotation the two sides swap
		// before the fit is computed.
		dispWidth = disp.getWidth();
		dispHeight = disp.getHeight();
		// imgWidth and imgHeight follow bmp from here on. Flips, rotations and resizes read them
		// as the source size, so they must be refreshed whenever bmp changes size.
		imgWidth = bmp.getWidth();
		imgHeight = bmp.getHeight();

		if( imgWidth > dispWidth ){
			scale = (double)dispWidth / (double)imgWidth;
			FScale = (float)scale;
			// The scaled size is truncated to int before centring, and the integer difference is
			// halved with integer division before it is stored in the float field.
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
		// Reads config, so config must be set before the first call. onCreate sets it, and
		// onConfigurationChanged replaces it first.
		if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
			state="Landscape";
		}else if(config.orientation == Configuration.ORIENTATION_PORTRAIT){
			state="Portrait";
		}
	}
	/**
	 * Applies stateReset to the view: it loads bmp into image, builds a fresh fit transform and
	 * refreshes both labels. It touches views, so it must run on the UI thread, and workers reach
	 * it through handler.post.
	 */
	void reset(){
		// A worker that finishes after onDestroy finds the views gone and leaves them.
		if(image == null) return;
		//画像の初期化
		stateReset();
		image.setImageBitmap(null);
		image.setImageBitmap(bmp);
		// A new matrix drops any pinch or drag the user made before the edit.
		matrix = new Matrix();
		matrix.postScale((float)scale, (float)scale);
		// postTranslate comes after postScale, so x and y act in screen pixels and are not scaled.
		matrix.postTranslate(x, y);
		image.setImageMatrix(matrix);
		BigDecimal b = new BigDecimal(String.valueOf(scale));
		ScaleinfoView.setText("×"+b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
		// Shows the pixel size of bmp, for example "1080x810".
		infoView.setText(imgWidth+"x"+imgHeight);
		// Label text is 1/40 of the orientation's long side, for example 1920 / 40 = 48 px.
		if(state.equals("Portrait")){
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
		// config is replaced before reset, so stateReset reads the new orientation.
		config = newConfig;
		reset();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// Order of setup: ads, gesture detectors, image URI, orientation, preferences, display
		// size, decoding, fit, view tree, then reset. Any failure while getting the URI or
		// decoding finishes the activity before a view is built.
		super.onCreate(savedInstanceState);


		// The listener is empty, so the ad load below does not wait for initialization to finish.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {}
		});
		// Ad audio plays at half the app's volume.
		MobileAds.setAppVolume(0.5f);

		// Extras for the mediation adapter. They travel inside the AdRequest built next, keyed by
		// NendAdapter.
		Bundle extras = new NendExtrasBundleBuilder()
				.setUserId("YOUR_NEND_USER_ID")
				.setInterstitialType(NendAdapter.InterstitialType.TYPE_NORMAL)
				.setNativeAdsType(NendMediationAdapter.FormatType.TYPE_NORMAL)
				.build();

		AdRequest adRequest = new AdRequest.Builder()
				.addNetworkExtrasBundle(NendAdapter.class, extras)
				.build();
		// Loads asynchronously. On success the ad is kept in mInterstitialAd, and on failure the
		// field stays null, so saving still works without an ad.
		InterstitialAd.load(this,"YOUR_AD_UNIT_ID", adRequest,
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(InterstitialAd interstitialAd) {
						mInterstitialAd = interstitialAd;
						Log.i("admob", "onAdLoaded");

						// Callbacks for the full-screen ad. Only onAdShowedFullScreenContent
						// changes state, clearing the reference so the ad is not shown a second
						// time.
						mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
							@Override
							public void onAdDismissedFullScreenContent() {
								// Called when fullscreen content is dismissed.
								Log.d("admob", "The ad was dismissed.");
							}

							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
								// Called when fullscreen content failed to show.
								Log.d("admob", "The ad failed to show.");
							}

							@Override
							public void onAdShowedFullScreenContent() {
								// Called when fullscreen content is shown.
								// Make sure to set your reference to null so you don't
								// show it a second time.
								mInterstitialAd = null;
								Log.d("admob", "The ad was shown.");
							}
						});

					}

					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						// Handle the error
						Log.i("admob", loadAdError.getMessage());
						// The save handler checks for null and only logs, so a failed load never
						// blocks saving.
						mInterstitialAd = null;
					}
				});

		// Both detectors call back into the listener fields above. onTouchEvent is the only place
		// that feeds them events.
		_gestureDetector = new ScaleGestureDetector(this, _scListener);
		_gesDetect = new GestureDetector(this, onGestureListener);


		
		//ギャラリーからの画像Uri取り込み
		try{
			// The share intent supplies the URI as EXTRA_STREAM. If reading it throws, the URI is
			// set to null and the fallback below runs.
			Intent intent = getIntent();
			imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
	    }catch(Exception e){ 
	    	imageUri=null;
	    	e.printStackTrace();
	    }
	    
		//ショートカットからの画像Uri取り込み
	    if(imageUri==null){
	    	// Fallback to the "URI" string extra, which the restart button also uses when it
	    	// relaunches this screen. With no extras at all, imageUri stays null. If parsing
	    	// throws, a toast is shown and the screen closes.
	    	try{
	    		Intent intent = getIntent();
	    		Bundle bundle = intent.getExtras();
	    		if (bundle != null) {
	    			imageUri = Uri.parse(bundle.getString("URI"));  
	    		}
		    }catch(Exception e){ 
		    	Toast.makeText(this, "画像を選択できませんでした．", Toast.LENGTH_SHORT).show();
		    	finish();
		    	return;
		    }
	    }
	    
	    //縦横画面の設定
    	config = getResources().getConfiguration();
        // Initial orientation. stateReset updates state the same way on later calls.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE ){
        	state = "Landscape";
        } else if( config.orientation == Configuration.ORIENTATION_PORTRAIT ) {
        	state = "Portrait";
        }
	    
        //各種設定の取得
		SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(this);
        // Both preferences default to true when unset.
        disprisize=sp.getBoolean("gd",true);
        torikesi=sp.getBoolean("torikesi",true);
        
        //画面サイズの取得
        WindowManager wm = getWindowManager();
		Display disp= wm.getDefaultDisplay();
		// Display size taken before decoding, since the subsampling rate below is computed against
		// it.
		dispWidth=disp.getWidth();
		dispHeight = disp.getHeight();
		

		//画像処理
		InputStream in;
		try {
			in = getContentResolver().openInputStream(imageUri);
			
			// Two-pass decode. The first pass reads only the header to get the size, and the
			// second decodes pixels reduced toward the display size.
			if(disprisize){
	    		BitmapFactory.Options options = new BitmapFactory.Options();
	    		
	    		// With inJustDecodeBounds set, decodeStream fills outWidth and outHeight without
	    		// allocating pixels.
	    		options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(in, null, options);
				imgWidth = options.outWidth;
				imgHeight = options.outHeight;
				
				// The first decode consumed the stream, so it is closed and the URI is opened
				// again for the pixel pass.
				in.close();
				
				in = getContentResolver().openInputStream(imageUri);
				in = new BufferedInputStream(in);
				// Width is checked first. For example a 4000×3000 image on a 1080-wide display
				// gives 4000 / 1080 ≈ 3.70, rounded to 4, so about 1000×750 is decoded. Height is
				// used only when the width already fits.
				options.inJustDecodeBounds = false;
				int rate = 1;
				if (imgWidth > dispWidth) {
				    rate = Math.round((float) imgWidth / (float) dispWidth);
				} else if (imgHeight > dispHeight) {
				    rate = Math.round((float) imgHeight / (float) dispHeight);
				}
				// A rate of 1 decodes at full size.
				options.inSampleSize = rate;
				bmp=null;
				bmp = BitmapFactory.decodeStream(in, null, options);
				in.close();
			}else{
				// Preference off: full-resolution decode with no subsampling.
				BufferedInputStream inputStream = new BufferedInputStream(in);
				bmp = BitmapFactory.decodeStream(inputStream);
				in.close();
			}

			

		}catch(Exception e){
			// Any failure, including a URI that cannot be opened, ends the screen before any view
			// exists.
			e.printStackTrace();
			bmp=null;
			finish();
			return;
		}
		
		// Replaces the header sizes with the decoded bitmap's real size and computes the first
		// fit.
		stateReset();
		
		// Same fit transform that reset builds: scale first, then offset.
		matrix=new Matrix();
		matrix.postScale((float)scale,(float)scale);
		matrix.postTranslate(x, y);
		
		image=new ImageView(this);
		image.setImageBitmap(null);
		image.setImageBitmap(bmp);
		// setImageMatrix only takes effect with ScaleType.MATRIX, so this must stay set for pinch,
		// drag and fit to show.
		image.setScaleType(ScaleType.MATRIX);
		image.setImageMatrix(matrix);
		
		
		// Top-left label showing the pixel size of bmp.
		LinearLayout  hyouji=new LinearLayout(this);
		hyouji.setOrientation(LinearLayout.HORIZONTAL);
		hyouji.setGravity(Gravity.LEFT);
		infoView=new TextView(this);
		hyouji.addView(infoView);
		infoView.setText(imgWidth+"x"+imgHeight);
		
		// Portrait sizing at this point. reset at the end of onCreate switches to the width in
		// landscape.
		infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX,dispHeight/40);
		
		
		// Top-right zoom label. Both label rows share one FrameLayout and sit at opposite edges
		// through their gravity.
		LinearLayout  hyouji2=new LinearLayout(this);
		hyouji2.setOrientation(LinearLayout.HORIZONTAL);
		hyouji2.setGravity(Gravity.RIGHT);
		
		ScaleinfoView=new TextView(this);
		ScaleinfoView.setTextSize(TypedValue.COMPLEX_UNIT_PX,dispHeight/40);
		hyouji2.addView(ScaleinfoView);
		BigDecimal bd = new BigDecimal(String.valueOf(scale));
		ScaleinfoView.setText("×"+bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
		
		// Bottom panel: the scrolling tool row above a row of navigation buttons, pinned to the
		// bottom with 100 px padding.
		LinearLayout  origin=new LinearLayout(this);
		origin.setOrientation(LinearLayout.VERTICAL);
		origin.setGravity(Gravity.BOTTOM);
		origin.setPadding(0, 0, 0, 100);
		
		LinearLayout  keis=new LinearLayout(this);
		keis.setOrientation(LinearLayout.HORIZONTAL);
		keis.setGravity(Gravity.LEFT);
		
		// The twelve tool buttons can be wider than the screen, so their row scrolls sideways.
		HorizontalScrollView  keisss=new HorizontalScrollView(this);
		keisss.addView(keis);
		origin.addView(keisss);
		
		// Each button gets a tag that onClick compares as a string, so a tag must match its branch
		// there exactly. The transparent background shows only the drawable.
		trim=new ImageButton(this);
		trim.setImageResource(R.drawable.trim_button);
		trim.setTag("trim");
		trim.setScaleType(ScaleType.FIT_XY);
		trim.setBackgroundColor(Color.argb(0, 255, 255, 255));
		trim.setOnClickListener(this);
		// Returning false leaves the touch unconsumed, so the normal click handling still reaches
		// onClick.
		trim.setOnTouchListener(
				new View.OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event) {
							return false;
					}
		});
		
		// VHFlip turns the image by 180 degrees, HFlip mirrors it left to right and VFlip top to
		// bottom, as set up in onClick.
		VHFlip=new ImageButton(this);
		VHFlip.setImageResource(R.drawable.vhflip_button);
		VHFlip.setTag("VHFlip");
		VHFlip.setScaleType(ScaleType.FIT_XY);
		VHFlip.setBackgroundColor(Color.argb(0, 255, 255, 255));
		VHFlip.setOnClickListener(this);
		VHFlip.setOnTouchListener(
				new View.OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event) {
							return false;
					}
		});
		
		HFlip=new ImageButton(this);
		HFlip.setImageResource(R.drawable.hflip_button);
		HFlip.setTag("HFlip");
		HFlip.setScaleType(ScaleType.FIT_XY);
		HFlip.setBackgroundColor(Color.argb(0, 255, 255, 255));
		HFlip.setOnClickListener(this);
		HFlip.setOnTouchListener(
				new View.OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event) {
							return false;
					}
		});
		
		VFlip=new ImageButton(this);
		VFlip.setImageResource(R.drawable.vflip_button);
		VFlip.setTag("VFlip");
		VFlip.setScaleType(ScaleType.FIT_XY);
		VFlip.setBackgroundColor(Color.argb(0, 255, 255, 255));
		VFlip.setOnClickListener(this);
		VFlip.setOnTouchListener(
				new View.OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event) {
							return false;
					}
		});
		
		// LRoll and RRoll rotate by 90 degrees and therefore swap the image's sides.
		LRoll=new ImageButton(this);
		LRoll.setImageResource(R.drawable.lroll_button);
		LRoll.setTag("LRoll");
		LRoll.setScaleType(ScaleType.FIT_XY);
		LRoll.setBackgroundColor(Color.argb(0, 255, 255, 255));
		LRoll.setOnClickListener(this);
		LRoll.setOnTouchListener(
				new View.OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event) {
							return false;
					}
		});
		
		RRoll=new ImageButton(this);
		RRoll.setImageResource(R.drawable.rroll_button);
		RRoll.setTag("RRoll");
		RRoll.setScaleType(ScaleType.FIT_XY);
		RRoll.setBackgroundColor(Color.argb(0, 255, 255, 255));
		RRoll.setOnClickListener(this);
		RRoll.setOnTouchListener(
				new View.OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event) {
							return false;
					}
		});
		
		// rsize opens the resize dialog, ef the whole-image effects dialog, and light, satu and
		// hue open separate adjustment screens.
		rsize=new ImageButton(this);
		rsize.setImageResource(R.drawable.resize_button);
		rsize.setTag("rsize");
		rsize.setScaleType(ScaleType.FIT_XY);
		rsize.setBackgroundColor(Color.argb(0, 255, 255, 255));
		rsize.setOnClickListener(this);
		rsize.setOnTouchListener(
				new View.OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event) {
							return false;
					}
		});
		
		ef=new ImageButton(this);
		ef.setImageResource(R.drawable.effect_button);
		ef.setTag("ef");
		ef.setScaleType(ScaleType.FIT_XY);
		ef.setBackgroundColor(Color.argb(0, 255, 255, 255));
		ef.setOnClickListener(this);
		ef.setOnTouchListener(
				new View.OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event) {
							return false;
					}
		});
		
		light=new ImageButton(this);
		light.setImageResource(R.drawable.light_button);
		light.setTag("light");
		light.setScaleType(ScaleType.FIT_XY);
		light.setBackgroundColor(Color.argb(0, 255, 255, 255));
		light.setOnClickListener(this);
		light.setOnTouchListener(
				new View.OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event) {
							return false;
					}
		});
		
		satu=new ImageButton(this);
		satu.setImageResource(R.drawable.satu_button);
		satu.setTag("satu");
		satu.setScaleType(ScaleType.FIT_XY);
		satu.setBackgroundColor(Color.argb(0, 255, 255, 255));
		satu.setOnClickListener(this);
		satu.setOnTouchListener(
				new View.OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event) {
							return false;
					}
		});
		
		hue=new ImageButton(this);
		hue.setImageResource(R.drawable.hue_button);
		hue.setTag("hue");
		hue.setScaleType(ScaleType.FIT_XY);
		hue.setBackgroundColor(Color.argb(0, 255, 255, 255));
		hue.setOnClickListener(this);
		hue.setOnTouchListener(
				new View.OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event) {
							return false;
					}
		});
		
		// pe opens the dialog of partial effects, each applied to a rectangle picked on another
		// screen.
		pe=new ImageButton(this);
		pe.setImageResource(R.drawable.pe_button);
		pe.setTag("pe");
		pe.setScaleType(ScaleType.FIT_XY);
		pe.setBackgroundColor(Color.argb(0, 255, 255, 255));
		pe.setOnClickListener(this);
		pe.setOnTouchListener(
				new View.OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event) {
							return false;
					}
		});
		
		// Square buttons with edges of the long side / bsize. The order of the addView calls is
		// the order in the row.
		if(state.equals("Portrait")){
			keis.addView(trim,new LinearLayout.LayoutParams(dispHeight/bsize,dispHeight/bsize));
			keis.addView(rsize,new LinearLayout.LayoutParams(dispHeight/bsize,dispHeight/bsize));
			keis.addView(HFlip,new LinearLayout.LayoutParams(dispHeight/bsize,dispHeight/bsize));
			keis.addView(VFlip,new LinearLayout.LayoutParams(dispHeight/bsize,dispHeight/bsize));
			keis.addView(VHFlip,new LinearLayout.LayoutParams(dispHeight/bsize,dispHeight/bsize));
			keis.addView(LRoll,new LinearLayout.LayoutParams(dispHeight/bsize,dispHeight/bsize));
			keis.addView(RRoll,new LinearLayout.LayoutParams(dispHeight/bsize,dispHeight/bsize));
			
			keis.addView(hue,new LinearLayout.LayoutParams(dispHeight/bsize,dispHeight/bsize));
			keis.addView(satu,new LinearLayout.LayoutParams(dispHeight/bsize,dispHeight/bsize));
			keis.addView(light,new LinearLayout.LayoutParams(dispHeight/bsize,dispHeight/bsize));
			keis.addView(ef,new LinearLayout.LayoutParams(dispHeight/bsize,dispHeight/bsize));
			keis.addView(pe,new LinearLayout.LayoutParams(dispHeight/bsize,dispHeight/bsize));
		}else{
			keis.addView(trim,new LinearLayout.LayoutParams(dispWidth/bsize,dispWidth/bsize));
			keis.addView(rsize,new LinearLayout.LayoutParams(dispWidth/bsize,dispWidth/bsize));
			keis.addView(HFlip,new LinearLayout.LayoutParams(dispWidth/bsize,dispWidth/bsize));
			keis.addView(VFlip,new LinearLayout.LayoutParams(dispWidth/bsize,dispWidth/bsize));
			keis.addView(VHFlip,new LinearLayout.LayoutParams(dispWidth/bsize,dispWidth/bsize));
			keis.addView(LRoll,new LinearLayout.LayoutParams(dispWidth/bsize,dispWidth/bsize));
			keis.addView(RRoll,new LinearLayout.LayoutParams(dispWidth/bsize,dispWidth/bsize));
			
			keis.addView(hue,new LinearLayout.LayoutParams(dispWidth/bsize,dispWidth/bsize));
			keis.addView(satu,new LinearLayout.LayoutParams(dispWidth/bsize,dispWidth/bsize));
			keis.addView(light,new LinearLayout.LayoutParams(dispWidth/bsize,dispWidth/bsize));
			keis.addView(ef,new LinearLayout.LayoutParams(dispWidth/bsize,dispWidth/bsize));
			keis.addView(pe,new LinearLayout.LayoutParams(dispWidth/bsize,dispWidth/bsize));
		}
		
		// Overlays a left-aligned row (u) and a right-aligned row (u2) in one FrameLayout, so they
		// sit at opposite ends of the bottom line.
		FrameLayout under =new FrameLayout(this);
		origin.addView(under);
		
		LinearLayout u=new LinearLayout(this);
		u.setOrientation(LinearLayout.HORIZONTAL);
		u.setGravity(Gravity.LEFT);
		
		under.addView(u);
		
		// back restores bbmp. It is added to the row only when torikesi is on, since otherwise
		// bbmp is never filled.
		back=new ImageButton(this);
		back.setImageResource(R.drawable.back_button);
		back.setTag("back");
		back.setScaleType(ScaleType.FIT_XY);
		back.setBackgroundColor(Color.argb(0, 255, 255, 255));
		back.setOnClickListener(this);
		back.setOnTouchListener(
				new View.OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event) {
							return false;
					}
		});
		
		// firstplace returns the zoom and position to the last fit without reloading the bitmap.
		firstplace=new ImageButton(this);
		firstplace.setImageResource(R.drawable.firstplace_button);
		firstplace.setTag("firstplace");
		firstplace.setScaleType(ScaleType.FIT_XY);
		firstplace.setBackgroundColor(Color.argb(0, 255, 255, 255));
		firstplace.setOnClickListener(this);
		firstplace.setOnTouchListener(
				new View.OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event) {
							return false;
					}
		});
		
		if(state.equals("Portrait")){
			// Bottom-row buttons use bsize + 1, so they are slightly smaller than the tools, for
			// example 1920 / 11 = 174 px.
			if(torikesi)u.addView(back,new LinearLayout.LayoutParams(dispHeight/(bsize+1),dispHeight/(bsize+1)));
			u.addView(firstplace,new LinearLayout.LayoutParams(dispHeight/(bsize+1),dispHeight/(bsize+1)));
		}else{
			if(torikesi)u.addView(back,new LinearLayout.LayoutParams(dispWidth/(bsize+1),dispWidth/(bsize+1)));
			u.addView(firstplace,new LinearLayout.LayoutParams(dispWidth/(bsize+1),dispWidth/(bsize+1)));
		}
		
		LinearLayout u2=new LinearLayout(this);
		u2.setOrientation(LinearLayout.HORIZONTAL);
		u2.setGravity(Gravity.RIGHT);
		
		under.addView(u2);
		
		// save writes bmp out and closes the screen on success.
		save=new ImageButton(this);
		save.setImageResource(R.drawable.save_button);
		save.setTag("save");
		save.setScaleType(ScaleType.FIT_XY);
		save.setBackgroundColor(Color.argb(0, 255, 255, 255));
		save.setOnClickListener(this);
		save.setOnTouchListener(
				new View.OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event) {
							return false;
					}
		});
		
		// restart reloads the original image from imageUri, dropping all edits.
		restart=new ImageButton(this);
		restart.setImageResource(R.drawable.restart_button);
		restart.setScaleType(ScaleType.FIT_XY);
		restart.setTag("restart");
		restart.setBackgroundColor(Color.argb(0, 255, 255, 255));
		restart.setOnClickListener(this);
		restart.setOnTouchListener(
				new View.OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event) {
							return false;
					}
		});
		
		if(state.equals("Portrait")){
			u2.addView(restart,new LinearLayout.LayoutParams(dispHeight/(bsize+1),dispHeight/(bsize+1)));
			u2.addView(save,new LinearLayout.LayoutParams(dispHeight/(bsize+1),dispHeight/(bsize+1)));
		}else{
			u2.addView(restart,new LinearLayout.LayoutParams(dispWidth/(bsize+1),dispWidth/(bsize+1)));
			u2.addView(save,new LinearLayout.LayoutParams(dispWidth/(bsize+1),dispWidth/(bsize+1)));
		}
		
		// Children are drawn in the order they are added, so the image lies under the tool panel
		// and the labels.
		FrameLayout main=new FrameLayout(this);
		main.addView(image);
		
		main.addView(origin);
		
		LinearLayout  upper=new LinearLayout(this);
		upper.setOrientation(LinearLayout.VERTICAL);
		upper.setGravity(Gravity.TOP);
		
		FrameLayout  t=new FrameLayout(this);
		t.addView(hyouji);
		t.addView(hyouji2);
		upper.addView(t);
		main.addView(upper);
		// Builds the view tree first; reset after it then applies the fit and the orientation's
		// text size to the new views.
		setContentView(main);
		
		reset();
		
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // One finger goes to drag detection. With two or more, the pinch centre is taken first so
        // that onScale zooms about it.
        if(event.getPointerCount()==1) {
            _gesDetect.onTouchEvent(event);
        }else{
            CentralPoint(event);
            _gestureDetector.onTouchEvent(event);
        }
        // The detectors' results are not used to decide the return value; the superclass decides
        // it.
        return super.onTouchEvent(event);
    }

    /**
     * Midpoint of pointers 0 and 1. For example (100, 200) and (300, 400) give (200, 300). It
     * needs at least two pointers and is called only from the multi-pointer branch.
     */
    void CentralPoint(MotionEvent event){
        //ズーム処理の中心点を算出
        cx=(float)((event.getX(0)+event.getX(1))/2.0);
        cy=(float)((event.getY(0)+event.getY(1))/2.0);
    }

    @Override
    public void onClick(View v) {
        // Every view that registers this listener sets a String tag, so the cast holds. Each
        // branch below ends in return, and a tag with no branch does nothing.
        String ttag =(String)v.getTag();
        //戻す
        if(ttag.equals("back")){
            // Undo: restores the copy taken before the last edit.
            if(bbmp!=null){
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("しばらくお待ちください・・・");
                progressDialog.setCancelable(false);
                progressDialog.show();
                final Handler handler = new Handler();
                // The thread only posts back, so the copy and reset run on the UI thread once the
                // spinner is showing.
                new Thread(new Runnable(){
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    //保管用の画像からカレント画像へ復元
                                    bmp = bbmp.copy(Bitmap.Config.ARGB_8888, true);
                                    // reset refits the view, since the restored image may have a
                                    // different size, for example after a rotation or resize.
                                    reset();
                                    // Consumed after one use, so a second press shows the toast
                                    // below.
                                    bbmp=null;
                                }catch(Exception e){

                                }
                                progressDialog.dismiss();
                            }
                        });
                    }
                }).start();
            }else{
                // Shown when nothing can be undone: right after loading, after an undo, or when
                // torikesi is off.
                Toast.makeText(this, "これ以上操作を取り消せません．", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        //ファーストポジション
        if(ttag.equals("firstplace")){
            //matrix リセット　プラス　表示    scaleリセット
            matrix = new Matrix();
            // Uses the last fit from stateReset or the resize methods. Pinching changed only
            // scale, so this drops the zoom and any drag.
            scale=FScale;
            matrix.postScale((float)scale, (float)scale);
            matrix.postTranslate(x, y);
            image.setImageMatrix(matrix);
            BigDecimal b = new BigDecimal(String.valueOf(scale));
            ScaleinfoView.setText("×"+b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
            return;
        }

        //re設定
        if(ttag.equals("restart")) {
            // Relaunches this screen with the "URI" extra that onCreate falls back to, then
            // finishes this instance, so the image is decoded again from its source.
            Intent intent2 = new Intent(this, MenuActivity.class);
            intent2.putExtra("URI", imageUri.toString());
            startActivity(intent2);
            finish();
            return;
        }

        if(ttag.equals("save")){
            //プログレスダイアルを表示
            final ProgressDialog progressDialog = new ProgressDialog(this);
            // A spinner that cannot be dismissed by the user; it stays until the worker posts its
            // result.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("保存中・・・");
            progressDialog.setCancelable(false);
            progressDialog.show();

            //マルチスレッドハンドラ
            final Handler handler = new Handler();
            new Thread(new Runnable(){
                @Override
                public void run() {
                    //ファイル名用時間
                    Date date = new Date();
                    // Timestamp pattern for the file name, so saves made in different seconds get
                    // different names.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    //各種設定読み込み
                    SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(MenuActivity.this);
                    // The "pic_type" preference picks the extension for the file-path branches.
                    // The MediaStore branch reads the same preference again inside
                    // outputImage(Bitmap).
                    String OutPutExt = setting.getString("pic_type", "JPEG");

                    //文字列の拡張子変換
                    String ext = "jpg";
                    if(OutPutExt.equals("PNG")) ext = "png";
                    else if(OutPutExt.equals("WEBP")) ext = "webp";
                    else if(OutPutExt.equals("JPEG")) ext = "jpg";

                    //保存処理
                    boolean success = false;
                    // The "ss" preference selects a user-chosen folder from "SaveFileSelect"
                    // instead of the default location.
                    boolean selectFlg = setting.getBoolean("ss", false);
                    String FilePath="";
                    if(selectFlg){
                        //保存するSDカードのフォルダの読み込み
                        String SFolder = setting.getString("SaveFileSelect", "");
                        // FileCheck makes the name unique within that folder before writing.
                        FilePath = FileCheck(SFolder + "/" + sdf.format(date) + "." + ext);
                        try {
                            outputImage(FilePath, bmp);
                            success = true;
                        } catch (Exception e) {
                        }
                    }else{
                        try {
                            // On Android 10 and later the image goes through MediaStore, and the
                            // relative path it returns is what the toast shows.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                FilePath = outputImage(bmp);
                            }else{
                                // Before Android 10 the image is written straight into the public
                                // Pictures directory under a unique timestamp name.
                                File downloadsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                                FilePath = downloadsFolder + "/" + sdf.format(date) + "." + ext;
                                FilePath = FileCheck(FilePath);
                                outputImage(FilePath, bmp);
                            }
                            // Set only if no exception reached this point.
                            success = true;
                        } catch (Exception e) {
                        }
                    }
                    // Final copies, so the runnable posted below can capture the outcome.
                    final boolean success2 = success;
                    final String FilePath2 = FilePath;
                    //保存処理が終わったら通知
                    handler.post(new Runnable(){
                        @Override
                        public void run() {
                            // On success: toast with the path, media scan, close the spinner, show
                            // the ad if one is loaded, then finish the screen.
                            if(success2){
                                Toast.makeText(MenuActivity.this, "(" + FilePath2 + ")に画像を保存しました．", Toast.LENGTH_SHORT).show();
                                //各種へ通知
                                String[] savePaths = {FilePath2};
                                //MIME
                                String[] mimeTypes = {"image/*"};
                                // Asks the media scanner to index the saved path, so galleries can
                                // list the new file.
                                MediaScannerConnection.scanFile(getApplicationContext(), savePaths, mimeTypes, null);
                                //プログレスダイアル表示解除
                                progressDialog.dismiss();
                                //広告を表示してアクティビティを閉じる
                                if (mInterstitialAd != null) {
                                    mInterstitialAd.show(MenuActivity.this);
                                } else {
                                    Log.d("TAG", "The interstitial ad wasn't ready yet.");
                                }
                                finish();
                            }else{
                                // On failure the screen stays open with the image intact, so the
                                // user can change the settings and save again.
                                Toast.makeText(MenuActivity.this, "保存エラー：設定から画像の保存場所を解除してください。", Toast.LENGTH_LONG).show();
                                //プログレスダイアル表示解除
                                progressDialog.dismiss();
                            }
                        }
                    });
                }
            }).start();
            return;
        }

        //上下左右反転
        if(ttag.equals("VHFlip")){
            // Scaling by (−1, −1) turns the image by 180 degrees. The size does not change, so the
            // view transform is kept and only the bitmap is swapped.
            if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            Matrix matrixf = new Matrix();
            matrixf.postScale((float)-1.0, (float)-1.0);
            bmp = Bitmap.createBitmap(bmp, 0, 0,imgWidth,imgHeight, matrixf, true);
            image.setImageBitmap(null);
            image.setImageBitmap(bmp);
            return;
        }

        //上下反転
        if(ttag.equals("VFlip")){
            if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            Matrix matrixf = new Matrix();
            // Scaling by (1, −1) mirrors top to bottom. The size is unchanged, so reset is not
            // needed.
            matrixf.postScale((float)1.0, (float)-1.0);
            bmp = Bitmap.createBitmap(bmp, 0, 0,imgWidth,imgHeight, matrixf, true);
            image.setImageBitmap(null);
            image.setImageBitmap(bmp);
            return;
        }

        //左右反転
        if(ttag.equals("HFlip")){
            if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            Matrix matrixf = new Matrix();
            // Scaling by (−1, 1) mirrors left to right. The size is unchanged, so reset is not
            // needed.
            matrixf.postScale((float)-1.0, (float)1.0);
            bmp = Bitmap.createBitmap(bmp, 0, 0,imgWidth,imgHeight, matrixf, true);
            image.setImageBitmap(null);
            image.setImageBitmap(bmp);
            return;
        }

        //90度回転（左）
        if(ttag.equals("LRoll")){
            if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            Matrix matrixf = new Matrix();
            // A rotation of −90 degrees swaps the sides, for example 4000×3000 becomes 3000×4000,
            // so reset must refresh imgWidth and imgHeight and refit.
            matrixf.postRotate(-90);
            bmp = Bitmap.createBitmap(bmp, 0, 0,imgWidth,imgHeight, matrixf, true);
            reset();
            return;
        }

        //90度回転（右）
        if(ttag.equals("RRoll")){
            if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            Matrix matrixf = new Matrix();
            matrixf.postRotate(90);
            // Same as LRoll in the other direction; reset is needed for the swapped sides.
            bmp = Bitmap.createBitmap(bmp, 0, 0,imgWidth,imgHeight, matrixf, true);
            reset();
            return;
        }

        //トリミング画面を表示
        if(ttag.equals("trim")){
            // Trim menu. Its four tags (free, square, original, disp) are handled below and differ
            // only in the aspect extras that startTrim passes.
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);

            //ボタン１
            Button Free = new Button(this);
            Free.setTag("free");
            Free.setText("フリー");
            Free.setOnClickListener(this);
            //ボタン２
            Button Seikei = new Button(this);
            Seikei.setTag("square");
            Seikei.setText("正方形");
            Seikei.setOnClickListener(this);
            //ボタン３
            Button Seikei2 = new Button(this);
            Seikei2.setTag("original");
            Seikei2.setText("元画像の比率");
            Seikei2.setOnClickListener(this);

            Button Seikei4 = new Button(this);
            Seikei4.setTag("disp");
            Seikei4.setText("ディスプレイの比率");
            Seikei4.setOnClickListener(this);

            layout.addView(Free);
            layout.addView(Seikei2);
            layout.addView(Seikei4);
            layout.addView(Seikei);

            ScrollView sv = new ScrollView(this);
            sv.addView(layout);

            // Kept in dialog, so the trim handlers can close it after the cropper has started.
            dialog = new AlertDialog.Builder(this)
                    .setTitle("トリミング")
                    .setView(sv)
                    .show();
            return;
        }

        //リサイズ画面を表示
        if(ttag.equals("rsize")){
            // Resize menu. The checkbox stays in the field checkBox, and every preset reads it
            // when its button is pressed.
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);

            //チェックボックス
            checkBox = new CheckBox(this);
            // Checked by default, so a preset keeps the aspect ratio unless the user clears it.
            checkBox.setChecked(true);
            checkBox.setText("縦横比を固定する");

            //ボタン２
            Button BK6 = new Button(this);
            BK6.setTag("screen");
            BK6.setText("壁紙サイズ(ディスプレイと同じサイズ)");
            BK6.setOnClickListener(this);

            //ボタン３
            Button BK10 = new Button(this);
            BK10.setTag("freesize");
            BK10.setText("フリーサイズ");
            BK10.setOnClickListener(this);

            //ボタン3-2
            Button BK11 = new Button(this);
            BK11.setTag("freesize2");
            BK11.setText("フリーサイズ(数値入力)");
            BK11.setOnClickListener(this);

            //ボタン４
            Button BK = new Button(this);
            BK.setTag("s_240_240");
            BK.setText("スタンプ用(240x240)");
            BK.setOnClickListener(this);

            Button BK2 = new Button(this);
            BK2.setTag("s_370_320");
            BK2.setText("スタンプ用(370x320)");
            BK2.setOnClickListener(this);

            Button BK9 = new Button(this);
            BK9.setTag("s_96_74");
            BK9.setText("スタンプ用(96x74)");
            BK9.setOnClickListener(this);

            //ボタン5~
            Button Icon0 = new Button(this);
            Icon0.setTag("x16");
            Icon0.setText("アイコン用(16x16)");
            Icon0.setOnClickListener(this);

            Button Icon1 = new Button(this);
            Icon1.setTag("x32");
            Icon1.setText("アイコン用(32x32)");
            Icon1.setOnClickListener(this);

            Button Icon2 = new Button(this);
            Icon2.setTag("x48");
            Icon2.setText("アイコン用(48x48)");
            Icon2.setOnClickListener(this);

            Button Icon3 = new Button(this);
            Icon3.setTag("x64");
            Icon3.setText("アイコン用(64x64)");
            Icon3.setOnClickListener(this);

            Button Icon4 = new Button(this);
            Icon4.setTag("x96");
            Icon4.setText("アイコン用(96x96)");
            Icon4.setOnClickListener(this);

            Button Icon5 = new Button(this);
            Icon5.setTag("x128");
            Icon5.setText("アイコン用(128x128)");
            Icon5.setOnClickListener(this);

            Button Icon6 = new Button(this);
            Icon6.setTag("x256");
            Icon6.setText("アイコン用(256x256)");
            Icon6.setOnClickListener(this);

            Button Icon7 = new Button(this);
            Icon7.setTag("x512");
            Icon7.setText("アイコン用(512x512)");
            Icon7.setOnClickListener(this);

            //ボタン
            Button R1 = new Button(this);
            R1.setTag("QQVGA");
            R1.setText("QQVGA(160x120)");
            R1.setOnClickListener(this);

            Button R2 = new Button(this);
            R2.setTag("QVGA");
            R2.setText("QVGA(320x240)");
            R2.setOnClickListener(this);

            Button R3 = new Button(this);
            R3.setTag("WQVGA");
            R3.setText("WQVGA(400×240)");
            R3.setOnClickListener(this);

            Button R4 = new Button(this);
            R4.setTag("HVGA");
            R4.setText("HVGA(640×240)");
            R4.setOnClickListener(this);

            Button R5 = new Button(this);
            R5.setTag("VGA");
            R5.setText("VGA(640×480)");
            R5.setOnClickListener(this);

            Button R6 = new Button(this);
            R6.setTag("FWVGA");
            R6.setText("FWVGA(854×480)");
            R6.setOnClickListener(this);

            Button R7 = new Button(this);
            R7.setTag("SVGA");
            R7.setText("SVGA(800×600)");
            R7.setOnClickListener(this);

            Button R8 = new Button(this);
            R8.setTag("QHD");
            R8.setText("QHD(960×540)");
            R8.setOnClickListener(this);

            Button R9 = new Button(this);
            R9.setTag("XGA");
            R9.setText("XGA(1024×768)");
            R9.setOnClickListener(this);

            Button R10 = new Button(this);
            R10.setTag("WXGA");
            R10.setText("WXGA(1280×768)");
            R10.setOnClickListener(this);

            Button R11 = new Button(this);
            R11.setTag("Quad-VGA");
            R11.setText("Quad-VGA(1280×960)");
            R11.setOnClickListener(this);

            // Display order: the checkbox first, then screen size, the two free-size options, the
            // stamp presets, the icon sizes and the named resolutions.
            layout.addView(checkBox);
            layout.addView(BK6);
            layout.addView(BK10);
            layout.addView(BK11);
            layout.addView(BK);
            layout.addView(BK2);
            layout.addView(BK9);
            layout.addView(Icon0);
            layout.addView(Icon1);
            layout.addView(Icon2);
            layout.addView(Icon3);
            layout.addView(Icon4);
            layout.addView(Icon5);
            layout.addView(Icon6);
            layout.addView(Icon7);
            layout.addView(R1);
            layout.addView(R2);
            layout.addView(R3);
            layout.addView(R4);
            layout.addView(R5);
            layout.addView(R6);
            layout.addView(R7);
            layout.addView(R8);
            layout.addView(R9);
            layout.addView(R10);
            layout.addView(R11);

            ScrollView sv = new ScrollView(this);
            sv.addView(layout);

            // Each preset handler cancels this dialog after it has resized.
            dialog = new AlertDialog.Builder(this)
                    .setTitle("リサイズ")
                    .setView(sv)
                    .show();
            return;
        }

        //スタンプ
        if(ttag.equals("s_240_240")){
            // Stamp 240×240. With the box checked, both factors come from the width, so a 1200×900
            // image gets 0.2 on both axes. With it cleared, the factors are 240 / width and 240 /
            // height, here 0.2 and about 0.267.
            if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            if(checkBox.isChecked()) {
                DoResize((double) 240 / imgWidth, (double)240/imgWidth);
                DoResize2((double) 240 / imgWidth, (double)240/imgWidth);
            }else{
                DoResize((double) 240 / imgWidth, (double)240/imgHeight);
                DoResize2((double) 240 / imgWidth, (double)240/imgHeight);
            }
            // reset refits the view to the new size before the dialog closes.
            reset();
            dialog.cancel();
            return;
        }

        //スタンプ
        if(ttag.equals("s_370_320")){
            // Stamp 370×320. Checked: 370 / width on both axes. Cleared: 370 / width across and
            // 320 / height down.
            if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            if(checkBox.isChecked()) {
                DoResize((double) 370 / imgWidth, (double)370/imgWidth);
                DoResize2((double) 370 / imgWidth, (double)370/imgWidth);
            }else{
                DoResize((double) 370 / imgWidth, (double)320/imgHeight);
                DoResize2((double) 370 / imgWidth, (double)320/imgHeight);
            }
            reset();
            dialog.cancel();
            return;
        }

        //スタンプ
        if(ttag.equals("s_96_74")){
            // Stamp 96×74. Checked: 96 / width on both axes. Cleared: 96 / width across and 74 /
            // height down.
            if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            if(checkBox.isChecked()) {
                DoResize((double) 96 / imgWidth, (double)96/imgWidth);
                DoResize2((double) 96 / imgWidth, (double)96/imgWidth);
            }else{
                DoResize((double) 96 / imgWidth, (double)74/imgHeight);
                DoResize2((double) 96 / imgWidth, (double)74/imgHeight);
            }
            reset();
            dialog.cancel();
            return;
        }

        //選択トリミング
        if(ttag.equals("free")){
            //トリミング開始
            tmpPath = FileCheck(getApplicationContext().getFilesDir()+"/tmp.png");
            // The cropper works on a file, so bmp is written as PNG (chosen by the .png suffix) to
            // a unique temp path, which startTrim passes on.
            outputImage(tmpPath,bmp);
            startTrim(tmpPath,ttag);
            dialog.cancel();
            return;
        }

        //選択トリミング
        if(ttag.equals("square")){
            //トリミング開始
            tmpPath = FileCheck(getApplicationContext().getFilesDir()+"/tmp.png");
            // Square trim: startTrim passes a 1:1 aspect.
            outputImage(tmpPath,bmp);
            startTrim(tmpPath,ttag);
            dialog.cancel();
            return;
        }

        //選択トリミング
        if(ttag.equals("original")){
            //トリミング開始
            tmpPath = FileCheck(getApplicationContext().getFilesDir()+"/tmp.png");
            // Trim in the image's own proportions: startTrim passes the current width and height
            // as the aspect.
            outputImage(tmpPath,bmp);
            startTrim(tmpPath,ttag);
            dialog.cancel();
            return;
        }

        //選択トリミング
        if(ttag.equals("disp")){
            //トリミング開始
            tmpPath = FileCheck(getApplicationContext().getFilesDir()+"/tmp.png");
            // Trim in the display's proportions: startTrim passes the display width and height.
            outputImage(tmpPath,bmp);
            startTrim(tmpPath,ttag);
            dialog.cancel();
            return;
        }

        //画面サイズ
        if(ttag.equals("screen")){
            // Wallpaper size. Checked: the width is matched to the display on both axes. Cleared:
            // the width and the height are matched to the display separately.
            if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            if(checkBox.isChecked()) {
                DoResize(dispWidth / (double)imgWidth, dispWidth / (double)imgWidth);
                DoResize2(dispWidth / (double)imgWidth, dispWidth / (double)imgWidth);
            }else{
                DoResize(dispWidth / (double)imgWidth, dispHeight / (double)imgHeight);
                DoResize2(dispWidth / (double)imgWidth, dispHeight / (double)imgHeight);
            }
            reset();
            dialog.cancel();
            return;
        }

        //QQVGA
        if(ttag.equals("QQVGA")){
            // QQVGA 160×120. Checked: 160 / width on both axes. Cleared: 120 / height down.
            if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            if(checkBox.isChecked()) {
                DoResize((double) 160 / imgWidth, (double) 160 / imgWidth);
                DoResize2((double) 160 / imgWidth, (double) 160 / imgWidth);
            }else{
                DoResize((double) 160 / imgWidth, (double) 120 / imgHeight);
                DoResize2((double) 160 / imgWidth, (double) 120 / imgHeight);
            }
            reset();
            dialog.cancel();
            return;
        }

        //QVGA
        if(ttag.equals("QVGA")){
            // QVGA 320×240, with the same checked and cleared rule as the other presets.
            if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            if(checkBox.isChecked()) {
                DoResize((double) 320 / imgWidth, (double) 320 / imgWidth);
                DoResize2((double) 320 / imgWidth, (double) 320 / imgWidth);
            }else{
                DoResize((double) 320 / imgWidth, (double) 240 / imgHeight);
                DoResize2((double) 320 / imgWidth, (double) 240 / imgHeight);
            }
            reset();
            dialog.cancel();
            return;
        }

        //WQVGA
        if(ttag.equals("WQVGA")){
            // WQVGA 400×240. The width factor is always 400 / width; the height factor is 240 /
            // height only when the box is cleared.
            if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            if(checkBox.isChecked()) {
                DoResize((double) 400 / imgWidth, (double) 400/imgWidth);
                DoResize2((double) 400 / imgWidth, (double) 400/imgWidth);
            }else{
                DoResize((double) 400 / imgWidth, (double) 240/imgHeight);
                DoResize2((double) 400 / imgWidth, (double) 240/imgHeight);
            }
            reset();
            dialog.cancel();
            return;
        }

        //HVGA
        if(ttag.equals("HVGA")){
            // HVGA preset: 640 across, and 240 down only when the box is cleared.
            if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            if(checkBox.isChecked()) {
                DoResize((double) 640 / imgWidth, (double) 640/imgWidth);
                DoResize2((double) 640 / imgWidth, (double) 640/imgWidth);
            }else{
                DoResize((double) 640 / imgWidth, (double) 240/imgHeight);
                DoResize2((double) 640 / imgWidth, (double) 240/imgHeight);
            }
            reset();
            dialog.cancel();
            return;
        }

        //VGA
        if(ttag.equals("VGA")){
            // VGA preset: 640 across, and 480 down only when the box is cleared.
            if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            if(checkBox.isChecked()) {
                DoResize((double) 640 / imgWidth, (double) 640/imgWidth);
                DoResize2((double) 640 / imgWidth, (double) 640/imgWidth);
            }else{
                DoResize((double) 640 / imgWidth, (double) 480/imgHeight);
                DoResize2((double) 640 / imgWidth, (double) 480/imgHeight);
            }
            reset();
            dialog.cancel();
            return;
        }

        //FWVGA
        if(ttag.equals("FWVGA")){
            // FWVGA preset: 854 across, and 480 down only when the box is cleared.
            if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            if(checkBox.isChecked()) {
                DoResize((double) 854 / imgWidth, (double) 854/imgWidth);
                DoResize2((double) 854 / imgWidth, (double) 854/imgWidth);
            }else{
                DoResize((double) 854 / imgWidth, (double) 480/imgHeight);
                DoResize2((double) 854 / imgWidth, (double) 480/imgHeight);
            }
            reset();
            dialog.cancel();
            return;
        }

        //SVGA
        if(ttag.equals("SVGA")){
            // SVGA preset: 800 across, and 600 down only when the box is cleared.
            if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            if(checkBox.isChecked()) {
                DoResize((double) 800 / imgWidth, (double) 800/imgWidth);
                DoResize2((double) 800 / imgWidth, (double) 800/imgWidth);
            }else{
                DoResize((double) 800 / imgWidth, (double) 600/imgHeight);
                DoResize2((double) 800 / imgWidth, (double) 600/imgHeight);
            }
            reset();
            dialog.cancel();
            return;
        }

        //QHD
        if(ttag.equals("QHD")){
            // QHD preset: 960 across, and 540 down only when the box is cleared.
            if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            if(checkBox.isChecked()) {
                DoResize((double) 960 / imgWidth, (double)960/imgWidth);
                DoResize2((double) 960 / imgWidth, (double)960/imgWidth);
            }else{
                DoResize((double) 960 / imgWidth, (double)540/imgHeight);
                DoResize2((double) 960 / imgWidth, (double)540/imgHeight);
            }
            reset();
            dialog.cancel();
            return;
        }

        //XGA
        if(ttag.equals("XGA")){
            // XGA preset: 1024 across, and 768 down only when the box is cleared.
            if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            if(checkBox.isChecked()) {
                DoResize((double) 1024 / imgWidth, (double) 1024/imgWidth);
                DoResize2((double) 1024 / imgWidth, (double) 1024/imgWidth);
            }else{
                DoResize((double) 1024 / imgWidth, (double) 768/imgHeight);
                DoResize2((double) 1024 / imgWidth, (double) 768/imgHeight);
            }
            reset();
            dialog.cancel();
            return;
        }

        //WXGA
        if(ttag.equals("WXGA")){
            // WXGA preset: 1280 across, and 768 down only when the box is cleared.
            if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            if(checkBox.isChecked()) {
                DoResize((double) 1280 / imgWidth, (double) 1280/imgWidth);
                DoResize2((double) 1280 / imgWidth, (double) 1280/imgWidth);
            }else{
                DoResize((double) 1280 / imgWidth, (double)768/imgHeight);
                DoResize2((double) 1280 / imgWidth, (double)768/imgHeight);
            }
            reset();
            dialog.cancel();
            return;
        }

        //Quad-VGA
        if(ttag.equals("Quad-VGA")){
            // Quad-VGA preset: 1280 across, and 960 down only when the box is cleared.
            if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            if(checkBox.isChecked()) {
                DoResize((double) 1280 / imgWidth, (double) 1280/imgWidth);
                DoResize2((double) 1280 / imgWidth, (double) 1280/imgWidth);
            }else{
                DoResize((double) 1280 / imgWidth, (double)960/imgHeight);
                DoResize2((double) 1280 / imgWidth, (double)960/imgHeight);
            }
            reset();
            dialog.cancel();
            return;
        }

        //アイコン-16
        if(ttag.equals("x16")){
            // Icon presets are square targets. Checked: 16 / width on both axes. Cleared: 16 /
            // width and 16 / height, which stretches a non-square image to 16×16.
            if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            if(checkBox.isChecked()) {
                DoResize((double) 16 / imgWidth, (double)16/imgWidth);
                DoResize2((double) 16 / imgWidth, (double)16/imgWidth);
            }else{
                DoResize((double) 16 / imgWidth, (double)16/imgHeight);
                DoResize2((double) 16 / imgWidth, (double)16/imgHeight);
            }
            reset();
            dialog.cancel();
            return;
        }

        //アイコン-32
        if(ttag.equals("x32")){
            // 32 px icon, with the same rule as the 16 px one.
            if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            if(checkBox.isChecked()) {
                DoResize((double) 32 / imgWidth, (double)32/imgWidth);
                DoResize2((double) 32 / imgWidth, (double)32/imgWidth);
            }else{
                DoResize((double) 32 / imgWidth, (double)32/imgHeight);
                DoResize2((double) 32 / imgWidth, (double)32/imgHeight);
            }
            reset();
            dialog.cancel();
            return;
        }

        //アイコン-48
        if(ttag.equals("x48")){
            // 48 px icon, with the same rule.
            if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            if(checkBox.isChecked()) {
                DoResize((double) 48 / imgWidth, (double)48/imgWidth);
                DoResize2((double) 48 / imgWidth, (double)48/imgWidth);
            }else{
                DoResize((double) 48 / imgWidth, (double)48/imgHeight);
                DoResize2((double) 48 / imgWidth, (double)48/imgHeight);
            }
            reset();
            dialog.cancel();
            return;
        }

        //アイコン-64
        if(ttag.equals("x64")){
            // 64 px icon, with the same rule.
            if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            if(checkBox.isChecked()) {
                DoResize((double) 64 / imgWidth, (double)64/imgWidth);
                DoResize2((double) 64 / imgWidth, (double)64/imgWidth);
            }else{
                DoResize((double) 64 / imgWidth, (double)64/imgHeight);
                DoResize2((double) 64 / imgWidth, (double)64/imgHeight);
            }
            reset();
            dialog.cancel();
            return;
        }

        //アイコン-96
        if(ttag.equals("x96")){
            // 96 px icon, with the same rule.
            if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            if(checkBox.isChecked()) {
                DoResize((double) 96 / imgWidth, (double)96/imgWidth);
                DoResize2((double) 96 / imgWidth, (double)96/imgWidth);
            }else{
                DoResize((double) 96 / imgWidth, (double)96/imgHeight);
                DoResize2((double) 96 / imgWidth, (double)96/imgHeight);
            }
            reset();
            dialog.cancel();
            return;
        }

        //アイコン-128
        if(ttag.equals("x128")){
            // 128 px icon, with the same rule.
            if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            if(checkBox.isChecked()) {
                DoResize((double) 128 / imgWidth, (double)128/imgWidth);
                DoResize2((double) 128 / imgWidth, (double)128/imgWidth);
            }else{
                DoResize((double) 128 / imgWidth, (double)128/imgHeight);
                DoResize2((double) 128 / imgWidth, (double)128/imgHeight);
            }
            reset();
            dialog.cancel();
            return;
        }

        //アイコン-256
        if(ttag.equals("x256")){
            // 256 px icon, with the same rule.
            if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            if(checkBox.isChecked()) {
                DoResize((double) 256 / imgWidth, (double)256/imgWidth);
                DoResize2((double) 256 / imgWidth, (double)256/imgWidth);
            }else{
                DoResize((double) 256 / imgWidth, (double)256/imgHeight);
                DoResize2((double) 256 / imgWidth, (double)256/imgHeight);
            }
            reset();
            dialog.cancel();
            return;
        }

        //アイコン-512
        if(ttag.equals("x512")){
            // 512 px icon, with the same rule.
            if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            if(checkBox.isChecked()) {
                DoResize((double) 512 / imgWidth, (double)512/imgWidth);
                DoResize2((double) 512 / imgWidth, (double)512/imgWidth);
            }else{
                DoResize((double) 512 / imgWidth, (double)512/imgHeight);
                DoResize2((double) 512 / imgWidth, (double)512/imgHeight);
            }
            reset();
            dialog.cancel();
            return;
        }

        //フリーサイズ２
        if(ttag.equals("freesize2")){
            // Replaces the resize dialog with a small form. The checkbox field keeps the state
            // chosen in the resize dialog.
            dialog.cancel();
            LinearLayout ln = new LinearLayout(this);
            ln.setOrientation(LinearLayout.VERTICAL);

            //横リニア
            LinearLayout ln_width = new LinearLayout(this);
            ln_width.setOrientation(LinearLayout.HORIZONTAL);
            ln_width.setGravity(Gravity.CENTER);

            // Digits only. The fields are kept in wid and hei so that freeok can read them after
            // this dialog is built.
            wid = new EditText(this);
            wid.setHint("width");
            wid.setInputType(InputType.TYPE_CLASS_NUMBER);
            // At most four digits, so up to 9999 can be typed. The 3000 check in freeok is the
            // actual limit.
            InputFilter[] filters = {new InputFilter.LengthFilter(4)};
            wid.setFilters(filters);
            hei = new EditText(this);
            hei.setHint("height");
            hei.setInputType(InputType.TYPE_CLASS_NUMBER);
            InputFilter[] filters2 = {new InputFilter.LengthFilter(4)};
            hei.setFilters(filters2);

            TextView tv = new TextView(this);
            tv.setText("x");
            tv.setGravity(Gravity.CENTER);

            ln_width.addView(wid);
            ln_width.addView(tv);
            ln_width.addView(hei);

            //横リニア
            LinearLayout ln_ok = new LinearLayout(this);
            ln_ok.setOrientation(LinearLayout.HORIZONTAL);
            ln_ok.setGravity(Gravity.CENTER);

            Button btn_ok = new Button(this);
            // OK and cancel route back through onClick as freeok and freeng.
            btn_ok.setTag("freeok");
            btn_ok.setText("OK");
            btn_ok.setOnClickListener(this);

            Button btn_ng = new Button(this);
            btn_ng.setTag("freeng");
            btn_ng.setText("cancel");
            btn_ng.setOnClickListener(this);

            ln_ok.addView(btn_ok);
            ln_ok.addView(btn_ng);

            ln.addView(ln_width);
            ln.addView(ln_ok);

            //スクロール
            ScrollView Svd = new ScrollView(MenuActivity.this);
            Svd.addView(ln);

            // dialog now refers to this form, so freeok and freeng close it and not the resize
            // menu.
            dialog = new AlertDialog.Builder(MenuActivity.this)
                    .setTitle("フリーサイズ")
                    .setView(Svd)
                    .show();
            return;
        }

        //フリーです2
        if(ttag.equals("freeok")){
            dialog.cancel();
            try {
                // An empty field throws NumberFormatException, which ends in the "invalid input"
                // toast.
                int _width = Integer.parseInt(wid.getText().toString());
                int _height = Integer.parseInt(hei.getText().toString());
                // Either side over 3000 is rejected before any copy or resize, so bmp and bbmp
                // stay as they were.
                if(_width > 3000 || _height > 3000) {
                    Toast.makeText(this, "値が大きすぎます．", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The undo copy is taken only after the input passed the checks.
                if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
                // Checked: the typed height is ignored and width / imgWidth is used on both axes,
                // for example 500 on a 1000×800 image gives 0.5 and 500×400.
                if(checkBox.isChecked()) {
                    DoResize(_width / (double)imgWidth, _width / (double)imgWidth);
                    DoResize2(_width / (double)imgWidth, _width / (double)imgWidth);
                }else{
                    DoResize(_width / (double)imgWidth, _height / (double)imgHeight);
                    DoResize2(_width / (double)imgWidth, _height / (double)imgHeight);
                }
                // Any exception from parsing or resizing skips this refit and ends in the toast
                // below.
                reset();
            }catch(Exception e){
                Toast.makeText(this, "不正な入力です．", Toast.LENGTH_SHORT).show();
            }
            //入力欄を破棄
            wid=null;hei=null;
            return;
        }

        //フリーです3
        if(ttag.equals("freeng")){
            // Closes the form and drops the field references without changing the image.
            dialog.cancel();
            wid=null;hei=null;
            return;
        }

        //フリーサイズ
        if(ttag.equals("freesize")){
            // tmpPath is fixed on the UI thread before the worker starts, so the write and the
            // existence check both use the same path. If the file is missing after the write, the
            // spinner simply closes and no screen opens. Request code SCALE_FREE identifies this
            // result in onActivityResult.
            dialog.cancel();
            tmpPath = FileCheck(getApplicationContext().getFilesDir()+"/tmp.png");
            //プログレスダイアルを表示
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("しばらくお待ちください・・・");
            progressDialog.setCancelable(false);
            progressDialog.show();

            //マルチスレッドハンドラ
            final Handler handler = new Handler();
            new Thread(new Runnable(){
                @Override
                public void run() {
                    // The PNG is written on the worker thread. The posted check then opens the
                    // resize screen only if the file exists.
                    outputImage(tmpPath,bmp);
                    handler.post(new Runnable(){
                        @Override
                        public void run() {
                            File file = new File(tmpPath);
                            if(file.exists()){
                                Intent intent = new Intent(MenuActivity.this,ReSizeActivity.class);
                                intent.putExtra("PATH",tmpPath);
                                startActivityForResult(intent,SCALE_FREE);
                            }
                            progressDialog.dismiss();
                        }
                    });
                }
            }).start();
            return;
        }

        //光量*********************************************************************
        if(ttag.equals("light")){
            //一時ファイルへ保存
            tmpPath = FileCheck(getApplicationContext().getFilesDir()+"/tmp.png");
            // The light screen gets a reduced preview whose width is a ninth of the display. For
            // example 1080 / 9 = 120 px, so a 2400-wide image is passed with factor 0.05 on both
            // axes. Smaller images are written as they are.
            if(imgWidth>dispWidth/9f) {
                outputImage(tmpPath,EditHSV.Resize(bmp, imgWidth, imgHeight, (dispWidth/9f)/imgWidth, (dispWidth/9f)/imgWidth));
            }else {
                outputImage(tmpPath, bmp);
            }

            // The screen gets only the file path. Its result comes back in onActivityResult under
            // LIGHT.
            Intent intent = new Intent(this,ChangeLightActivity.class);
            intent.putExtra("PATH",tmpPath);
            startActivityForResult(intent,LIGHT);
            return;
        }

        //彩度**********************************************************************
        if(ttag.equals("satu")){
            // Same preview reduction as "light", a ninth of the display width. Request code SATU
            // identifies this result.
            tmpPath = FileCheck(getApplicationContext().getFilesDir()+"/tmp.png");
            if(imgWidth>dispWidth/9f) {
                outputImage(tmpPath,EditHSV.Resize(bmp, imgWidth, imgHeight, (dispWidth/9f)/imgWidth, (dispWidth/9f)/imgWidth));
            }else {
                outputImage(tmpPath, bmp);
            }

            Intent intent = new Intent(this,ChangeSaturationActivity.class);
            intent.putExtra("PATH",tmpPath);
            startActivityForResult(intent,SATU);
            return;
        }

        //色相********************************************************************
        if(ttag.equals("hue")){
            // Same preview reduction as "light", a ninth of the display width. Request code HUE
            // identifies this result.
            tmpPath = FileCheck(getApplicationContext().getFilesDir()+"/tmp.png");
            if(imgWidth>dispWidth/9f) {
                outputImage(tmpPath,EditHSV.Resize(bmp, imgWidth, imgHeight, (dispWidth/9f)/imgWidth, (dispWidth/9f)/imgWidth));
            }else {
                outputImage(tmpPath, bmp);
            }

            Intent intent = new Intent(this,ChangeHueActivity.class);
            intent.putExtra("PATH",tmpPath);
            startActivityForResult(intent,HUE);
            return;
        }

        //画像効果
        if(ttag.equals("ef")){
            // Whole-image effects menu. Each button's tag is handled further down: most run an
            // EditHSV filter on a worker, and twoval opens a separate screen.
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);

            //ボタン
            Button Gray = new Button(this);
            Gray.setTag("gray");
            Gray.setText("グレースケール");
            Gray.setOnClickListener(this);

            //ボタン
            Button TwoVal = new Button(this);
            TwoVal.setTag("twoval");
            TwoVal.setText("白黒化");
            TwoVal.setOnClickListener(this);

            //ボタン
            Button Nega = new Button(this);
            Nega.setTag("nega");
            Nega.setText("色の反転");
            Nega.setOnClickListener(this);

            //ボタン
            Button Edge1 = new Button(this);
            Edge1.setTag("edge");
            Edge1.setText("輪郭抽出(弱)");
            Edge1.setOnClickListener(this);

            //ボタン
            Button Edge2 = new Button(this);
            Edge2.setTag("edge2");
            Edge2.setText("輪郭抽出(強)");
            Edge2.setOnClickListener(this);

            //ボタン
            Button Sharp1 = new Button(this);
            Sharp1.setTag("sharp");
            Sharp1.setText("輪郭強調(弱)");
            Sharp1.setOnClickListener(this);

            //ボタン
            Button Sharp2 = new Button(this);
            Sharp2.setTag("sharp2");
            Sharp2.setText("輪郭強調(強)");
            Sharp2.setOnClickListener(this);

            //ボタン
            Button FF = new Button(this);
            FF.setTag("ebos");
            FF.setText("エンボス");
            FF.setOnClickListener(this);

            Button FF6 = new Button(this);
            FF6.setTag("copper");
            FF6.setText("銅");
            FF6.setOnClickListener(this);

            Button FL = new Button(this);
            FL.setTag("gradation");
            FL.setText("ぼかし(弱)");
            FL.setOnClickListener(this);

            Button FL2 = new Button(this);
            FL2.setTag("gradation2");
            FL2.setText("ぼかし(強)");
            FL2.setOnClickListener(this);

            Button M1 = new Button(this);
            M1.setTag("mosaic");
            M1.setText("モザイク(小)");
            M1.setOnClickListener(this);

            Button M2 = new Button(this);
            M2.setTag("mosaic2");
            M2.setText("モザイク(中)");
            M2.setOnClickListener(this);

            Button M3 = new Button(this);
            M3.setTag("mosaic3");
            M3.setText("モザイク(大)");
            M3.setOnClickListener(this);

            Button MM = new Button(this);
            MM.setTag("thermography");
            MM.setText("サーモグラフィー風");
            MM.setOnClickListener(this);

            Button MS = new Button(this);
            MS.setTag("sepia");
            MS.setText("セピア調");
            MS.setOnClickListener(this);

            Button GL = new Button(this);
            GL.setTag("glass");
            GL.setText("ガラス");
            GL.setOnClickListener(this);

            Button GP1 = new Button(this);
            GP1.setTag("posterization2");
            GP1.setText("ポスタリゼーション(2階調)");
            GP1.setOnClickListener(this);

            Button GP2 = new Button(this);
            GP2.setTag("posterization4");
            GP2.setText("ポスタリゼーション(4階調)");
            GP2.setOnClickListener(this);

            Button GP3 = new Button(this);
            GP3.setTag("posterization8");
            GP3.setText("ポスタリゼーション(8階調)");
            GP3.setOnClickListener(this);

            Button COM = new Button(this);
            COM.setTag("comic");
            COM.setText("漫画風");
            COM.setOnClickListener(this);

            Button WC = new Button(this);
            WC.setTag("imp");
            WC.setText("印象派風");
            WC.setOnClickListener(this);

            Button CR1 = new Button(this);
            CR1.setTag("dot");
            CR1.setText("ドット絵");
            CR1.setOnClickListener(this);

            Button CR2 = new Button(this);
            CR2.setTag("pen");
            CR2.setText("ペン画風");
            CR2.setOnClickListener(this);

            // The order of the addView calls is the order in the menu.
            layout.addView(Gray);
            layout.addView(TwoVal);
            layout.addView(Nega);
            layout.addView(Edge1);
            layout.addView(Edge2);
            layout.addView(Sharp1);
            layout.addView(Sharp2);
            layout.addView(FF);
            layout.addView(FF6);
            layout.addView(FL);
            layout.addView(FL2);
            layout.addView(M1);
            layout.addView(M2);
            layout.addView(M3);
            layout.addView(MM);
            layout.addView(MS);
            layout.addView(GL);
            layout.addView(GP1);
            layout.addView(GP2);
            layout.addView(GP3);
            layout.addView(WC);
            layout.addView(CR1);
            layout.addView(CR2);

            ScrollView sv = new ScrollView(this);
            sv.addView(layout);

            // The effect handlers close this dialog through the field before they start.
            dialog = new AlertDialog.Builder(this)
                    .setTitle("特殊効果")
                    .setView(sv)
                    .show();
            return;
        }

        //部分効果
        if(ttag.equals("pe")){
            // Partial effects menu. It has the same labels as the whole-image menu, but every tag
            // starts with "p" and leads to callCropVal with the matching request code.
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);

            //ボタン
            Button Gray = new Button(this);
            Gray.setTag("pgray");
            Gray.setText("グレースケール");
            Gray.setOnClickListener(this);

            //ボタン
            Button TwoVal = new Button(this);
            TwoVal.setTag("ptwoval");
            TwoVal.setText("白黒化");
            TwoVal.setOnClickListener(this);

            //ボタン
            Button Nega = new Button(this);
            Nega.setTag("pnega");
            Nega.setText("色の反転");
            Nega.setOnClickListener(this);

            //ボタン
            Button Edge1 = new Button(this);
            Edge1.setTag("pedge");
            Edge1.setText("輪郭抽出(弱)");
            Edge1.setOnClickListener(this);

            //ボタン
            Button Edge2 = new Button(this);
            Edge2.setTag("pedge2");
            Edge2.setText("輪郭抽出(強)");
            Edge2.setOnClickListener(this);

            //ボタン
            Button Sharp1 = new Button(this);
            Sharp1.setTag("psharp");
            Sharp1.setText("輪郭強調(弱)");
            Sharp1.setOnClickListener(this);

            //ボタン
            Button Sharp2 = new Button(this);
            Sharp2.setTag("psharp2");
            Sharp2.setText("輪郭強調(強)");
            Sharp2.setOnClickListener(this);

            //ボタン
            Button FF = new Button(this);
            FF.setTag("pebos");
            FF.setText("エンボス");
            FF.setOnClickListener(this);

            Button FF6 = new Button(this);
            FF6.setTag("pcopper");
            FF6.setText("銅");
            FF6.setOnClickListener(this);

            Button FL = new Button(this);
            FL.setTag("pgradation");
            FL.setText("ぼかし(弱)");
            FL.setOnClickListener(this);

            Button FL2 = new Button(this);
            FL2.setTag("pgradation2");
            FL2.setText("ぼかし(強)");
            FL2.setOnClickListener(this);

            Button M1 = new Button(this);
            M1.setTag("pmosaic");
            M1.setText("モザイク(小)");
            M1.setOnClickListener(this);

            Button M2 = new Button(this);
            M2.setTag("pmosaic2");
            M2.setText("モザイク(中)");
            M2.setOnClickListener(this);

            Button M3 = new Button(this);
            M3.setTag("pmosaic3");
            M3.setText("モザイク(大)");
            M3.setOnClickListener(this);

            Button MM = new Button(this);
            MM.setTag("pthermography");
            MM.setText("サーモグラフィー風");
            MM.setOnClickListener(this);

            Button MS = new Button(this);
            MS.setTag("psepia");
            MS.setText("セピア調");
            MS.setOnClickListener(this);

            Button GL = new Button(this);
            GL.setTag("pglass");
            GL.setText("ガラス");
            GL.setOnClickListener(this);

            Button GP1 = new Button(this);
            GP1.setTag("pposterization2");
            GP1.setText("ポスタリゼーション(2階調)");
            GP1.setOnClickListener(this);

            Button GP2 = new Button(this);
            GP2.setTag("pposterization4");
            GP2.setText("ポスタリゼーション(4階調)");
            GP2.setOnClickListener(this);

            Button GP3 = new Button(this);
            GP3.setTag("pposterization8");
            GP3.setText("ポスタリゼーション(8階調)");
            GP3.setOnClickListener(this);

            Button COM = new Button(this);
            COM.setTag("pcomic");
            COM.setText("漫画風");
            COM.setOnClickListener(this);

            Button WC = new Button(this);
            WC.setTag("pimp");
            WC.setText("印象派風");
            WC.setOnClickListener(this);

            Button CR1 = new Button(this);
            CR1.setTag("pdot");
            CR1.setText("ドット絵");
            CR1.setOnClickListener(this);

            Button CR2 = new Button(this);
            CR2.setTag("ppen");
            CR2.setText("ペン画風");
            CR2.setOnClickListener(this);

            layout.addView(Gray);
            layout.addView(TwoVal);
            layout.addView(Nega);
            layout.addView(Edge1);
            layout.addView(Edge2);
            layout.addView(Sharp1);
            layout.addView(Sharp2);
            layout.addView(FF);
            layout.addView(FF6);
            layout.addView(FL);
            layout.addView(FL2);
            layout.addView(M1);
            layout.addView(M2);
            layout.addView(M3);
            layout.addView(MM);
            layout.addView(MS);
            layout.addView(GL);
            layout.addView(GP1);
            layout.addView(GP2);
            layout.addView(GP3);
            layout.addView(WC);
            layout.addView(CR1);
            layout.addView(CR2);

            ScrollView sv = new ScrollView(this);
            sv.addView(layout);

            // callCropVal closes this dialog when it opens the picker.
            dialog = new AlertDialog.Builder(this)
                    .setTitle("部分特殊効果")
                    .setView(sv)
                    .show();
            return;
        }


        //部分効果-印象派

        if(ttag.equals("pimp")){
            // Each p-tag below only passes its request code. The filter itself runs in
            // onActivityResult when a rectangle comes back.
            callCropVal(PIMP);
            return;
        }

        if(ttag.equals("pgray")){
            // Partial grayscale; the result is handled under PGRAY.
            callCropVal(PGRAY);
            return;
        }

        if(ttag.equals("pnega")){
            // Partial colour inversion; the result is handled under PNEGA.
            callCropVal(PNEGA);
            return;
        }

        if(ttag.equals("ptwoval")){
            // Partial black and white, with a fixed level set in the PTWOVAL branch.
            callCropVal(PTWOVAL);
            return;
        }

        if(ttag.equals("psharp")){
            // Partial sharpening with the 3×3 mask of the PSHARP branch.
            callCropVal(PSHARP);
            return;
        }

        if(ttag.equals("psharp2")){
            // Partial sharpening with the 5×5 mask of the PSHARP2 branch.
            callCropVal(PSHARP2);
            return;
        }

        if(ttag.equals("pedge")){
            // Partial edge extraction with the 3×3 mask of the PEDGE branch.
            callCropVal(PEDGE);
            return;
        }

        if(ttag.equals("pedge2")){
            // Partial edge extraction with the 5×5 mask of the PEDGE2 branch.
            callCropVal(PEDGE2);
            return;
        }

        if(ttag.equals("pebos")){
            // Partial emboss with the PEBOS mask and the value 128.
            callCropVal(PEBOS);
            return;
        }

        if(ttag.equals("pcopper")){
            // Partial copper effect under PCOPPER.
            callCropVal(PCOPPER);
            return;
        }

        if(ttag.equals("pgradation")){
            // Partial 3×3 blur under PGRADATION.
            callCropVal(PGRADATION);
            return;
        }

        if(ttag.equals("pgradation2")){
            // Partial 5×5 blur under PGRADATION2.
            callCropVal(PGRADATION2);
            return;
        }

        if(ttag.equals("pmosaic")){
            // Partial mosaic with argument 4.
            callCropVal(PMOSAIC);
            return;
        }

        if(ttag.equals("pmosaic2")){
            // Partial mosaic with argument 8.
            callCropVal(PMOSAIC2);
            return;
        }

        if(ttag.equals("pmosaic3")){
            // Partial mosaic with argument 16.
            callCropVal(PMOSAIC3);
            return;
        }

        if(ttag.equals("pthermography")){
            // Partial thermography through pchangeHsv with fixed arguments.
            callCropVal(PTHERMOGRAPHY);
            return;
        }

        if(ttag.equals("psepia")){
            // Partial sepia under PSEPIA.
            callCropVal(PSEPIA);
            return;
        }

        if(ttag.equals("pglass")){
            // Partial glass effect under PGLASS.
            callCropVal(PGLASS);
            return;
        }

        if(ttag.equals("pposterization2")){
            // Partial posterization with argument 2.
            callCropVal(PPOSTERIZATION2);
            return;
        }

        if(ttag.equals("pposterization4")){
            // Partial posterization with argument 4.
            callCropVal(PPOSTERIZATION4);
            return;
        }

        if(ttag.equals("pposterization8")){
            // Partial posterization with argument 8.
            callCropVal(PPOSTERIZATION8);
            return;
        }

        if(ttag.equals("pdot")){
            // Partial dot effect with argument 8.
            callCropVal(PDOT);
            return;
        }

        if(ttag.equals("ppen")){
            // Partial pen effect under PPEN.
            callCropVal(PPEN);
            return;
        }

        //印象派**************************************************************
        if(ttag.equals("imp")){
            // Shared effect flow: clear the view, close the menu, show a spinner that the user
            // cannot dismiss, run the filter on a worker, then post reset and close the spinner.
            // The view shows nothing until reset loads the new bmp.
            image.setImageBitmap(null);
            dialog.cancel();
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("しばらくお待ちください・・・");
            progressDialog.setCancelable(false);
            progressDialog.show();
            final Handler handler = new Handler();
            new Thread(new Runnable(){
                @Override
                public void run() {
                    // Unlike the result handlers for light, saturation and hue, the undo copy here
                    // is taken inside the worker, just before the filter replaces bmp.
                    if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
                    // EditHSV returns the new bitmap, which becomes bmp.
                    bmp = EditHSV.changeImp(bmp);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // reset runs on the UI thread because of handler.post, and it refits
                            // in case the filter changed the size.
                            reset();
                            progressDialog.dismiss();
                        }
                    });
                }
            }).start();
            return;
        }

        //漫画風（処理なし）
        if(ttag.equals("comic")){
            return;
        }

        //**********************************************************
        if(ttag.equals("posterization2")){
            image.setImageBitmap(null);
            dialog.cancel();
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("しばらくお待ちください・・・");
            progressDialog.setCancelable(false);
            progressDialog.show();
            final Handler handler = new Handler();
            new Thread(new Runnable(){
                @Override
                public void run() {
                    if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
                    // Posterization with argument 2; the 4 and 8 handlers below differ only in
                    // this number.
                    bmp = EditHSV.changePosterization(bmp,2);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            reset();
                            progressDialog.dismiss();
                        }
                    });
                }
            }).start();
            return;
        }

        //**********************************************************
        if(ttag.equals("posterization4")){
            image.setImageBitmap(null);
            dialog.cancel();
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("しばらくお待ちください・・・");
            progressDialog.setCancelable(false);
            progressDialog.show();
            final Handler handler = new Handler();
            new Thread(new Runnable(){
                @Override
                public void run() {
                    if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
                    // Posterization with argument 4.
                    bmp = EditHSV.changePosterization(bmp,4);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            reset();
                            progressDialog.dismiss();
                        }
                    });
                }
            }).start();
            return;
        }

        //**********************************************************
        if(ttag.equals("posterization8")){
            image.setImageBitmap(null);
            dialog.cancel();
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("しばらくお待ちください・・・");
            progressDialog.setCancelable(false);
            progressDialog.show();
            final Handler handler = new Handler();
            new Thread(new Runnable(){
                @Override
                public void run() {
                    if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
                    // Posterization with argument 8.
                    bmp = EditHSV.changePosterization(bmp,8);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            reset();
                            progressDialog.dismiss();
                        }
                    });
                }
            }).start();
            return;
        }

        //ガラス**************************************************************/
        if(ttag.equals("glass")){
            image.setImageBitmap(null);
            dialog.cancel();
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("しばらくお待ちください・・・");
            progressDialog.setCancelable(false);
            progressDialog.show();
            final Handler handler = new Handler();
            new Thread(new Runnable(){
                @Override
                public void run() {
                    if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
                    // Glass effect, using the shared effect flow.
                    bmp = EditHSV.changeGlass(bmp);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            reset();
                            progressDialog.dismiss();
                        }
                    });
                }
            }).start();
            return;
        }

        //セピア調**************************************************************/
        if(ttag.equals("sepia")){
            image.setImageBitmap(null);
            dialog.cancel();
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("しばらくお待ちください・・・");
            progressDialog.setCancelable(false);
            progressDialog.show();
            final Handler handler = new Handler();
            new Thread(new Runnable(){
                @Override
                public void run() {
                    if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
                    // Sepia, using the shared effect flow.
                    bmp = EditHSV.changeSepia(bmp);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            reset();
                            progressDialog.dismiss();
                        }
                    });
                }
            }).start();
            return;
        }

        //**********************************************************
        if(ttag.equals("thermography")){
                image.setImageBitmap(null);
                dialog.cancel();
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("しばらくお待ちください・・・");
                progressDialog.setCancelable(false);
                progressDialog.show();
                final Handler handler = new Handler();
                new Thread(new Runnable(){
                    @Override
                    public void run() {
                        if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
                        // The same changeHsv that the light and saturation results call, here with
                        // fixed arguments 0, 1.0f and 1.0f.
                        bmp = EditHSV.changeHsv(bmp,0,1.0f,1.0f);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                            reset();
                            progressDialog.dismiss();
                        }
                    });
                }
            }).start();
            return;
        }

        //********************************************************
       if(ttag.equals("gray")){
            image.setImageBitmap(null);
            dialog.cancel();
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("しばらくお待ちください・・・");
            progressDialog.setCancelable(false);
            progressDialog.show();
            final Handler handler = new Handler();
            new Thread(new Runnable(){
                @Override
                public void run() {
                    if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
                    // Grayscale, using the shared effect flow.
                    bmp = EditHSV.changeGray(bmp);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            reset();
                            progressDialog.dismiss();
                        }
                    });
                }
            }).start();
            return;
        }

        //二値化
        if(ttag.equals("twoval")){
            // Black and white does not filter at once. It opens BinarizationActivity with a small
            // preview, and the level chosen there comes back under BINARI.
            dialog.cancel();

            tmpPath = FileCheck(getApplicationContext().getFilesDir()+"/tmp.png");
            // The preview is an eighth of the display width, for example 1080 / 8 = 135 px, so a
            // 2700-wide image is passed with factor 0.05.
            if(imgWidth>dispWidth/8f) {
                outputImage(tmpPath,EditHSV.Resize(bmp, imgWidth, imgHeight, (dispWidth/8f)/imgWidth, (dispWidth/8f)/imgWidth));
            }else {
                outputImage(tmpPath, bmp);
            }

            //二値化画面へ
            Intent intent = new Intent(this, BinarizationActivity.class);
            intent.putExtra("PATH",tmpPath);
            startActivityForResult(intent, BINARI);
            return;
        }

        //********************************************************
       if(ttag.equals("nega")){
            image.setImageBitmap(null);
            dialog.cancel();
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("しばらくお待ちください・・・");
            progressDialog.setCancelable(false);
            progressDialog.show();
            final Handler handler = new Handler();
            new Thread(new Runnable(){
                @Override
                public void run() {
                    if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
                    // Colour inversion, using the shared effect flow.
                    bmp = EditHSV.changeNega(bmp);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            reset();
                            progressDialog.dismiss();
                        }
                    });
                }
            }).start();
            return;
        }

        //********************************************************
       if(ttag.equals("edge")){
            image.setImageBitmap(null);
            dialog.cancel();
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("しばらくお待ちください・・・");
            progressDialog.setCancelable(false);
            progressDialog.show();
            final Handler handler = new Handler();
            new Thread(new Runnable(){
                @Override
                public void run() {
                    if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
                    // 3×3 weights summing to 0 (8 − 8), so a uniform area gives a weighted sum of
                    // 0 and only differences from the neighbours remain.
                    double mask[]={-1.0,-1.0,-1.0,-1.0, 8.0,-1.0,-1.0,-1.0,-1.0};
                    bmp = EditHSV.changeMask(bmp,mask,0);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            reset();
                            progressDialog.dismiss();
                        }
                    });
                }
            }).start();
            return;
        }

        //********************************************************
       if(ttag.equals("edge2")){
            image.setImageBitmap(null);
            dialog.cancel();
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("しばらくお待ちください・・・");
            progressDialog.setCancelable(false);
            progressDialog.show();
            final Handler handler = new Handler();
            new Thread(new Runnable(){
                @Override
                public void run() {
                    if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
                    // 5×5 version: 24 at the centre against 24 neighbours of −1, again summing to
                    // 0. changeMask2 is the method given the 25-entry masks.
                    double mask[]={-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,24,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
                    bmp = EditHSV.changeMask2(bmp,mask,0);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            reset();
                            progressDialog.dismiss();
                        }
                    });
                }
            }).start();
            return;
        }

        //********************************************************
        if(ttag.equals("sharp")){
            image.setImageBitmap(null);
            dialog.cancel();
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("しばらくお待ちください・・・");
            progressDialog.setCancelable(false);
            progressDialog.show();
            final Handler handler = new Handler();
            new Thread(new Runnable(){
                @Override
                public void run() {
                    if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
                    // The same weights as the partial PSHARP branch, applied to the whole image.
                    double mask[]={-1.0,-1.0,-1.0,-1.0, 9.0,-1.0,-1.0,-1.0,-1.0};
                    bmp = EditHSV.changeMask(bmp,mask,0);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            reset();
                            progressDialog.dismiss();
                        }
                    });
                }
            }).start();
            return;
        }

        //********************************************************
       if(ttag.equals("sharp2")){
            image.setImageBitmap(null);
            dialog.cancel();
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("しばらくお待ちください・・・");
            progressDialog.setCancelable(false);
            progressDialog.show();
            final Handler handler = new Handler();
            new Thread(new Runnable(){
                @Override
                public void run() {
                    if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
                    // 5×5 sharpening: 25 against 24 neighbours, summing to 1.
                    double mask[]={-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,25,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
                    bmp = EditHSV.changeMask2(bmp,mask,0);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            reset();
                            progressDialog.dismiss();
                        }
                    });
                }
            }).start();
            return;
        }

        //********************************************************
       if(ttag.equals("ebos")){
            image.setImageBitmap(null);
            dialog.cancel();
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("しばらくお待ちください・・・");
            progressDialog.setCancelable(false);
            progressDialog.show();
            final Handler handler = new Handler();
            new Thread(new Runnable(){
                @Override
                public void run() {
                    if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
                    // Only the top-left and centre weights are nonzero (−1 and +1, sum 0), and 128
                    // is passed as the last argument.
                    double mask[]={-1.0,0.0,0.0,0.0, 1.0,0.0,0.0,0.0,0.0};
                    bmp = EditHSV.changeMask(bmp,mask,128);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            reset();
                            progressDialog.dismiss();
                        }
                    });
                }
            }).start();
            return;
        }

        //********************************************************
       if(ttag.equals("copper")){
            image.setImageBitmap(null);
            dialog.cancel();
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("しばらくお待ちください・・・");
            progressDialog.setCancelable(false);
            progressDialog.show();
            final Handler handler = new Handler();
            new Thread(new Runnable(){
                @Override
                public void run() {
                    if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
                    // Copper effect, using the shared effect flow.
                    bmp = EditHSV.changeCopper(bmp);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            reset();
                            progressDialog.dismiss();
                        }
                    });
                }
            }).start();
            return;
        }

        //********************************************************
       if(ttag.equals("gradation")){
            image.setImageBitmap(null);
            dialog.cancel();
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("しばらくお待ちください・・・");
            progressDialog.setCancelable(false);
            progressDialog.show();
            final Handler handler = new Handler();
            new Thread(new Runnable(){
                @Override
                public void run() {
                    if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
                    // Nine equal weights of 1/9: each pixel becomes the average of its 3×3
                    // neighbourhood.
                    double mask[]={1.0/9.0,1.0/9.0,1.0/9.0, 1.0/9.0,1.0/9.0,1.0/9.0,  1.0/9.0,1.0/9.0,1.0/9.0};
                    bmp = EditHSV.changeMask(bmp,mask,0);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            reset();
                            progressDialog.dismiss();
                        }
                    });
                }
            }).start();
            return;
        }

       if(ttag.equals("gradation2")){
            image.setImageBitmap(null);
            dialog.cancel();
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("しばらくお待ちください・・・");
            progressDialog.setCancelable(false);
            progressDialog.show();
            final Handler handler = new Handler();
            new Thread(new Runnable(){
                @Override
                public void run() {
                    if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
                    // Twenty-five equal weights of 1/25: a 5×5 average, a stronger blur than the
                    // 3×3 one.
                    double mask[]={1.0/25.0,1.0/25.0,1.0/25.0,1.0/25.0, 1.0/25.0,1.0/25.0,1.0/25.0,1.0/25.0, 1.0/25.0,1.0/25.0,1.0/25.0,1.0/25.0,
                        1.0/25.0,1.0/25.0,1.0/25.0,1.0/25.0, 1.0/25.0,1.0/25.0,1.0/25.0,1.0/25.0, 1.0/25.0,1.0/25.0,1.0/25.0,1.0/25.0,1.0/25.0};
                    bmp = EditHSV.changeMask2(bmp,mask,0);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            reset();
                            progressDialog.dismiss();
                        }
                    });
                }
            }).start();
            return;
        }

        //********************************************************
       if(ttag.equals("mosaic")){
            image.setImageBitmap(null);
            dialog.cancel();
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("しばらくお待ちください・・・");
            progressDialog.setCancelable(false);
            progressDialog.show();
            final Handler handler = new Handler();
            new Thread(new Runnable(){
                @Override
                public void run() {
                    if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
                    // Mosaic with argument 4; the next two handlers pass 8 and 16.
                    bmp = EditHSV.changeMosaic(bmp, 4);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            reset();
                            progressDialog.dismiss();
                        }
                    });
                }
            }).start();
            return;
        }

       if(ttag.equals("mosaic2")){
            image.setImageBitmap(null);
            dialog.cancel();
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("しばらくお待ちください・・・");
            progressDialog.setCancelable(false);
            progressDialog.show();
            final Handler handler = new Handler();
            new Thread(new Runnable(){
                @Override
                public void run() {
                    if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
                    // Mosaic with argument 8.
                    bmp = EditHSV.changeMosaic(bmp, 8);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            reset();
                            progressDialog.dismiss();
                        }
                    });
                }
            }).start();
            return;
        }

       if(ttag.equals("mosaic3")){
            image.setImageBitmap(null);
            dialog.cancel();
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("しばらくお待ちください・・・");
            progressDialog.setCancelable(false);
            progressDialog.show();
            final Handler handler = new Handler();
            new Thread(new Runnable(){
                @Override
                public void run() {
                    if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
                    // Mosaic with argument 16.
                    bmp = EditHSV.changeMosaic(bmp, 16);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            reset();
                            progressDialog.dismiss();
                        }
                    });
                }
            }).start();
            return;
        }

       //**********************************************************
       if(ttag.equals("dot")){
           image.setImageBitmap(null);
           dialog.cancel();
           final ProgressDialog progressDialog = new ProgressDialog(this);
           progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
           progressDialog.setMessage("しばらくお待ちください・・・");
           progressDialog.setCancelable(false);
           progressDialog.show();
           final Handler handler = new Handler();
           new Thread(new Runnable(){
               @Override
               public void run() {
                   if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
                   // Dot effect with argument 8, the same value the partial PDOT branch uses.
                   bmp = EditHSV.changeDot(bmp,8);
                   handler.post(new Runnable() {
                       @Override
                       public void run() {
                           reset();
                           progressDialog.dismiss();
                       }
                   });
               }
           }).start();
           return;
       }

       //**********************************************************
       if(ttag.equals("pen")){
           image.setImageBitmap(null);
           dialog.cancel();
           final ProgressDialog progressDialog = new ProgressDialog(this);
           progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
           progressDialog.setMessage("しばらくお待ちください・・・");
           progressDialog.setCancelable(false);
           progressDialog.show();
           final Handler handler = new Handler();
           new Thread(new Runnable(){
               @Override
               public void run() {
                   if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
                   // Pen effect, using the shared effect flow.
                   bmp = EditHSV.changePen(bmp);
                   handler.post(new Runnable() {
                       @Override
                       public void run() {
                           reset();
                           progressDialog.dismiss();
                       }
                   });
               }
           }).start();
           return;
       }

    }


    /**
     * Scales bmp by sx and sy, updates the stored size and shows the result centred at zoom 1.
     * When both factors shrink, it scales in four passes of the fourth root: 0.0625 becomes four
     * passes of 0.5. If either factor is 1 or more, a single pass is used.
     */
    void DoResize(double sx, double sy){
        Matrix matrix = new Matrix();
        
        // Both factors must be below 1 for the stepped path. For example 0.5 and 1.2 take the
        // single pass.
        if(sx<1 && sy<1){
            // 縮小時は4段階に分けて縮小する
            matrix.postScale((float)Math.exp(Math.log(sx)/4),(float)Math.exp(Math.log(sy)/4));
            // The first pass crops from the stored size; the later passes use the current bitmap's
            // size, since each pass makes it smaller.
            bmp = Bitmap.createBitmap(bmp, 0, 0, imgWidth, imgHeight, matrix, true);
            for(int i=0; i<3; i++){
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            }
        }else{
            matrix.postScale((float)sx, (float)sy);
            bmp = Bitmap.createBitmap(bmp, 0, 0, imgWidth, imgHeight, matrix, true);
        }// bmpが拡大画像になった         
        // The stored size is taken from the real result, for example 1000 × 0.32 = 320, so later
        // presets and stateReset use the new size.
        imgWidth = bmp.getWidth(); imgHeight = bmp.getHeight();
        
        // 拡大後の画像サイズを確認 画面の中央に来るように，座標を計算
        x = (dispWidth-imgWidth)/2; y = (dispHeight-imgHeight)/2;
        
        // 画像を表示 
        image.setImageBitmap(null); // 前の画像を消去
        // The view is placed at the centre without scaling, so the image is shown at its true
        // pixel size.
        image.setImageBitmap(bmp);
        Matrix mat = new Matrix();
        mat.postTranslate(x, y);
        image.setImageMatrix(mat);
        
        // scale is set to 1.0 and shown as "×1.0" without BigDecimal rounding. FScale is not
        // changed here, so firstplace still uses the fit scale from the last stateReset.
        scale = 1.0;
        ScaleinfoView.setText("×"+scale);
        infoView.setText(imgWidth+"x"+imgHeight);
    }

    /**
     * Single-pass scale by sx and sy with the same bookkeeping as DoResize: stored size, centring,
     * zoom 1 and labels.
     */
    void DoResize2(double sx, double sy){
        Matrix matrix = new Matrix();
        matrix.postScale((float)sx, (float)sy);
        bmp = Bitmap.createBitmap(bmp, 0, 0, imgWidth, imgHeight, matrix, true);                 
        // The stored size is refreshed from the result, as in DoResize.
        imgWidth = bmp.getWidth(); imgHeight = bmp.getHeight();
        
        // 拡大後の画像サイズを確認
        // 画面の中央に来るように，座標を計算 
        x = (dispWidth-imgWidth)/2; y = (dispHeight-imgHeight)/2;
        
        // 画像を表示 
        image.setImageBitmap(bmp);
        // Translation only: the image is centred at its true pixel size.
        Matrix mat = new Matrix();
        mat.postTranslate(x, y);
        image.setImageMatrix(mat);
        
        scale = 1.0;
        ScaleinfoView.setText("×"+scale);
        infoView.setText(imgWidth+"x"+imgHeight);
    }

    /**
     * Opens CropImage on the temp file at path. The aspect extras depend on mode, and the result
     * comes back under TRIM.
     */
    void startTrim(String path, String mode){ 
        //　トリミング画面を起動 
        Intent i = new Intent(this, CropImage.class);
        i.putExtra("image-path", path);
        i.putExtra("scale", true);
        
        // square passes 1:1; original passes the image's own width and height; disp passes the
        // display's; any other mode, free included, passes 0 and 0.
        if(mode.equals("square")){
            i.putExtra("aspectX", 1);
            i.putExtra("aspectY", 1);
        }else if(mode.equals("original")){
            i.putExtra("aspectX", imgWidth);
            i.putExtra("aspectY", imgHeight);
        }else if(mode.equals("disp")){
            i.putExtra("aspectX", dispWidth);
            i.putExtra("aspectY", dispHeight);
        }else{
            i.putExtra("aspectX", 0);
            i.putExtra("aspectY", 0);
        }
        // No data is returned in the intent. The TRIM branch reads the image back from tmpPath
        // instead.
        i.putExtra("return-data", false);
        // The output goes to the same file that was handed in, so the cropped image replaces the
        // temp PNG at tmpPath.
        i.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        startActivityForResult(i, TRIM); 
        // 後でトリミング処理の戻り値を受け取る
    }
    
    /**
     * Returns a path at which no file exists yet. The suffix comes once from the original name,
     * and the loop keeps renaming until the check fails. If nothing exists at path, it is returned
     * unchanged.
     */
    String FileCheck(String path){
        String title = Suffix.getTitle(path);// ファイル名
        String suffix = Suffix.getSuffix(title);// 拡張子
        // 同名のファイルが存在する間，ファイル名の末尾に"_2"を付ける
        while(new File(path).exists()){
            path = Suffix.getPath(path)+"/" +Suffix.removeEx(Suffix.getTitle(path))+"_2."+suffix;
        }
        return path;
    }
    
    /**
     * Writes the bitmap to path in a format chosen by the file suffix, at quality 100. It reports
     * problems only by toast and never throws, so callers cannot tell from the return whether the
     * write succeeded.
     */
    void outputImage(String path, Bitmap targetBitmap){ 
        FileOutputStream out;
        try{
            String title = Suffix.getTitle(path);// ファイル名
            String suffix = Suffix.getSuffix(title);// 拡張子
            out = new FileOutputStream(new File(path));
            
            // "jpg" gives JPEG and "png" gives PNG. The quality value is ignored for PNG, which is
            // lossless.
            if(suffix.equals("jpg")){ // jpgで保存する場合
                targetBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }else if(suffix.equals("png")){ // pngで保存する場合 
                targetBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }else{  //　その他の拡張子の場合は保存しない
                // Any other suffix leaves the file just created empty, so the stream is closed and
                // the file deleted before returning.
                Toast.makeText(this, "不正なファイル形式です．("+suffix+")", Toast.LENGTH_SHORT).show();
                out.close();
                new File(path).delete();
                return;
            }
            out.close();
        }catch(IOException e){            
            Toast.makeText(this, "画像の保存に失敗しました．("+path+")", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }catch(Exception e){
            Toast.makeText(this, "保存領域が不足しているか，パスが不正です．("+path+")", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    
    
    /**
     * Writes through MediaStore into Pictures/shop_image_editing/ under a timestamp name and
     * returns that relative path for display. If the write fails, the IOException reaches the
     * caller after the entry has been removed.
     */
    String outputImage(Bitmap targetBitmap) throws IOException {
        // 保存する画像ファイルの名前を設定
        Date date = new Date();
        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String filename;
        
        // 保存する画像形式を取得
        SharedPreferences isPref = PreferenceManager.getDefaultSharedPreferences(this);
        String pictureType =  isPref.getString("pic_type", "JPEG");
        
        // 保存形式による拡張子の設定
        Bitmap.CompressFormat compressFormat;
        String mime_type;
        // PNG only when the preference says so; every other value is written as JPEG with a .jpg
        // name.
        if(pictureType.equals("PNG")){
            compressFormat = Bitmap.CompressFormat.PNG;
            filename = sdFormat.format(date) + ".png";
            mime_type = "image/png";
        }else{
            if(pictureType.equals("JPEG")){
                compressFormat = Bitmap.CompressFormat.JPEG;
            }else{
                compressFormat = Bitmap.CompressFormat.JPEG;
            }
            filename = sdFormat.format(date) + ".jpg";
            mime_type = "image/jpeg";
        }
        
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
        values.put(MediaStore.Images.Media.MIME_TYPE, mime_type);
        // Relative folder under the shared Pictures collection. The returned string is built from
        // the same parts.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/shop_image_editing/");
        // While IS_PENDING is 1, the entry is reserved but not yet visible to other apps. It is
        // cleared below once the bytes are written.
        values.put(MediaStore.Images.Media.IS_PENDING, 1);
        ContentResolver resolver = getApplicationContext().getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
        
        // try-with-resources closes the stream before the catch block runs or pending is cleared.
        try(OutputStream stream = getContentResolver().openOutputStream(uri)) {
            // compress returns false when encoding fails; that is turned into an IOException so
            // the catch block removes the entry.
            if(!targetBitmap.compress(compressFormat, 100, stream)) throw new IOException("compress failed: " + uri);
        } catch(IOException e) {
            e.printStackTrace();
            // A failed write removes the unfinished entry and reaches the caller as a failure.
            resolver.delete(uri, null, null);
            throw e;
        }
        // Pending is cleared once the image is written.
        values.clear();
        values.put(MediaStore.Images.Media.IS_PENDING, 0);
        // Clearing pending makes the finished image visible in the collection.
        resolver.update(uri, values, null, null);
        
        return Environment.DIRECTORY_PICTURES + "/shop_image_editing/" + filename;
    }

	/**
	 * Handles the result of each edit screen, picked by request code. TRIM returns a trimmed image
	 * in the temp file. SCALE_FREE, LIGHT, SATU, HUE and BINARI each return values in extras. The
	 * other codes come back from CropImageVal with a rectangle (left, top, width, height) that limits
	 * the filter to that area. The temp file is deleted afterwards whether the user confirmed or
	 * cancelled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// TRIM: the cropper has overwritten the temp file with the cropped image, which is decoded
		// back into bmp.
		if (requestCode == TRIM) {
			if (resultCode == RESULT_OK) {
				// The undo copy is taken before bmp is replaced by the cropped image.
				if(torikesi)	bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
				// try-with-resources closes the file whether or not decoding succeeds.
				try (FileInputStream in = new FileInputStream(tmpPath)) {
					bmp = BitmapFactory
							.decodeStream(in);
				} catch (IOException e) {
					e.printStackTrace();
					bmp = null;
				}

				// The cropped image usually has a new size, so reset recomputes the fit.
				reset();
				// 一時ファイル削除
				File file = new File(tmpPath);
				// The temp file is removed after its contents have been decoded. The success toast
				// appears only if the delete worked.
				if (file.exists()) {
					if (file.delete()) {
						getContentResolver().delete(
								MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
								"_data=?", new String[] { tmpPath });
						Toast.makeText(this, "トリミングを完了．",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, "ファイル削除エラー．",
								Toast.LENGTH_SHORT).show();
					}
				}

			} else {

				// Cancelled: only the temp file is cleaned up, and bmp is unchanged.
				File file = new File(tmpPath);
				if (file.exists()) {
					if (file.delete()) {
						getContentResolver().delete(
								MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
								"_data=?", new String[] { tmpPath });
					} else {
						Toast.makeText(this, "ファイル削除エラー．",
								Toast.LENGTH_SHORT).show();
					}
				}
				Toast.makeText(this, "トリミングをキャンセルします．", Toast.LENGTH_SHORT)
						.show();
			}
		} else if(requestCode == SCALE_FREE) {
			// SCALE_FREE: the resize screen returns the target size as the int extras W and H.
			// Without extras both stay 0.
			if (resultCode == RESULT_OK) {
				if(torikesi)	bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);

				Bundle extras = data.getExtras();
				int w = 0, h = 0;
				// リサイズ値
				if (extras != null) {
					w = extras.getInt("W");
					h = extras.getInt("H");
				}
				// The factors are target / current size, for example W = 500 on a 1000-wide image
				// gives 0.5.
				DoResize((float) w / imgWidth,
						(float) h / imgHeight);
				DoResize2((float) w / imgWidth, (float) h / imgHeight);
				// Refits after the size change and recomputes the fit scale.
				reset();
				// 一時ファイル削除
				File file = new File(tmpPath);
				if (file.exists())
					if (file.delete())
						Toast.makeText(this, "リサイズしました．",
								Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(this, "ファイル削除エラー．",
								Toast.LENGTH_SHORT).show();
			} else {
				// Cancelled: the temp file is deleted, and the image is unchanged.
				File file = new File(tmpPath);
				if (file.exists())
					file.delete();
				Toast.makeText(this, "リサイズをキャンセルします．", Toast.LENGTH_SHORT)
						.show();
			}
		} else if(requestCode == LIGHT) {
			// LIGHT: the undo copy is taken here on the UI thread before the worker starts, and
			// the value comes from the float extra "lightval".
			if (resultCode == RESULT_OK) {
				float lightval;
				if(torikesi)	bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);

				Bundle extras = data.getExtras();
				if (extras != null) {
					lightval = extras.getFloat("lightval");
				} else {
					lightval = 0;
				}
				// Final copy, so the worker runnable can capture the value.
				final float lightv = lightval;
				final ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("明るさを変換中・・・");
				progressDialog.setCancelable(false);
				progressDialog.show();

				 final Handler handler = new Handler();

				new Thread(new Runnable() {
					public void run() {
						// The value goes in as the fourth argument of changeHsv. The saturation
						// result uses the third position.
						bmp = EditHSV.changeHsv(bmp, 0, 0, lightv);

						handler.post(new Runnable() {
							public void run() {
								// After the worker: refit, delete the temp file, toast only if the
								// delete worked, then close the spinner.
								reset();
								// 一時ファイル削除
								File file = new File(tmpPath);
								if (file.exists())
									if (file.delete())
										Toast.makeText(MenuActivity.this,
												"明るさを変更しました．",
												Toast.LENGTH_SHORT).show();
								progressDialog.dismiss();
							}
						});
					}
				}).start();

			} else {
				// Cancelled: the temp file is removed, and the toast reports the cancel.
				File file = new File(tmpPath);
				if (file.exists())
					if (!file.delete())
						Toast.makeText(this, "ファイル削除エラー．",
								Toast.LENGTH_SHORT).show();
				Toast.makeText(this, "明るさの変更をキャンセルします．", Toast.LENGTH_SHORT)
						.show();
			}
		} else if(requestCode == SATU) {
			// SATU: same flow as LIGHT, with the float extra "satuval".
			if (resultCode == RESULT_OK) {
				float satuval;
				if(torikesi)	bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);

				Bundle extras = data.getExtras();
				if (extras != null) {
					satuval = extras.getFloat("satuval");
				} else {
					satuval = 0;
				}

				final float satuv = satuval;
				final ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("鮮やかさを変換中・・・");
				progressDialog.setCancelable(false);
				progressDialog.show();

				final Handler handler = new Handler();

				new Thread(new Runnable() {
					public void run() {
						// The value goes in as the third argument of changeHsv, with 0 in the
						// other two positions.
						bmp = EditHSV.changeHsv(bmp, 0, satuv, 0);
						handler.post(new Runnable() {
							public void run() {
								reset();
								// 一時ファイル削除
								File file = new File(tmpPath);
								// The temp file is removed after processing, without a
								// confirmation toast.
								if (file.exists())
									file.delete();

								progressDialog.dismiss();
							}
						});
					}
				}).start();

			} else {
				// Cancelled: only the temp file is removed, and the image is unchanged.
				File file = new File(tmpPath);
				if (file.exists())
					if (!file.delete())
						Toast.makeText(this, "ファイル削除エラー．",
								Toast.LENGTH_SHORT).show();
				Toast.makeText(this, "彩度の変更をキャンセルします．", Toast.LENGTH_SHORT)
						.show();
			}
		} else if(requestCode == HUE) {
			// HUE: same flow, with an int extra "hueval" passed to changeH.
			if (resultCode == RESULT_OK) {
					int hueval;
					if(torikesi)	bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);

				Bundle extras = data.getExtras();
				if (extras != null) {
					hueval = extras.getInt("hueval");
				} else {
					hueval = 0;
				}
				final int huev = hueval;

				final ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("色合いを変換中・・・");
				progressDialog.setCancelable(false);
				progressDialog.show();

				final Handler handler = new Handler();

				new Thread(new Runnable() {
					public void run() {
						// changeH takes the int value directly.
						bmp = EditHSV.changeH(bmp, huev);
						handler.post(new Runnable() {
							public void run() {
								reset();
								// 一時ファイル削除
								File file = new File(tmpPath);
								if (file.exists())
									file.delete();

								progressDialog.dismiss();
							}
						});
					}
				}).start();
			} else {
				// Cancelled: the temp file is removed, and a toast reports the cancel.
				File file = new File(tmpPath);
				if (file.exists())
					if (!file.delete())
						Toast.makeText(this, "ファイル削除エラー．",
								Toast.LENGTH_SHORT).show();
				Toast.makeText(this, "色合いの変更をキャンセルします．", Toast.LENGTH_SHORT)
						.show();
			}
		} else if(requestCode == BINARI) {
			// BINARI: the level chosen on the preview screen arrives as the int extra "bival", or
			// 0 without extras.
			if (resultCode == RESULT_OK) {
				int bival;
				if(torikesi)	bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
				Bundle extras = data.getExtras();
				if (extras != null) {
					bival = extras.getInt("bival");
				} else {
					bival = 0;
				}
				// Final copy for the worker runnable.
				final int biv = bival;
				final ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("変換中・・・");
				progressDialog.setCancelable(false);
				progressDialog.show();

				 final Handler handler = new Handler();

				new Thread(new Runnable() {
					public void run() {
						
						// Applies to the whole image, unlike PTWOVAL below, which takes a rectangle
						// and a fixed value.
						bmp=EditHSV.changeBinarization(bmp, biv);
						handler.post(new Runnable() {
							public void run() {
								reset();
								// 一時ファイル削除
								File file = new File(tmpPath);
								if (file.exists())
									file.delete();

								progressDialog.dismiss();
							}
						});
					}
				}).start();
			} else {
				// Cancelled: the temp file is removed, and a toast reports the cancel.
				File file = new File(tmpPath);
				if (file.exists())
					if (!file.delete())
						Toast.makeText(this, "ファイル削除エラー．",
								Toast.LENGTH_SHORT).show();
				Toast.makeText(this, "変更をキャンセルします．", Toast.LENGTH_SHORT)
						.show();
			}
		} else if(requestCode == PIMP) {
			// PIMP: the picker returns the rectangle as left, top, width and height. Without
			// extras all four stay 0.
			if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				int left = 0, top = 0, width = 0, height = 0;
				if (extras != null) {
					left = extras.getInt("left");
					top = extras.getInt("top");
					width = extras.getInt("width");
					height = extras.getInt("height");
				}

				// The view stays blank until the worker's reset loads the new bmp.
				image.setImageBitmap(null);
				dialog.cancel();

				final ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("しばらくお待ちください・・・");
				progressDialog.setCancelable(false);
				progressDialog.show();

				final Handler handler = new Handler();
				// Final copies of the rectangle, so the worker runnable can capture them.
				final int fleft = left;
				final int ftop = top;
				final int fwidth = width;
				final int fheight = height;
				new Thread(new Runnable() {
					public void run() {

						// The undo copy is taken inside the worker, just before the partial filter
						// replaces bmp.
						if(torikesi)
							bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
						// pchangeImp receives the whole bitmap plus the rectangle.
						bmp=EditHSV.pchangeImp(bmp, fleft, ftop, fwidth, fheight);
						handler.post(new Runnable() {
							public void run() {
								reset();
								progressDialog.dismiss();
							}
						});
					}
				}).start();
				// 一時ファイル削除
				File file = new File(tmpPath);
				// The temp file is deleted right after the worker starts. The worker uses bmp in
				// memory, not this file, so this does not affect the result.
				if (file.exists())
					if (file.delete())
						getContentResolver().delete(
								MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
								"_data=?", new String[] { tmpPath });
					else
						Toast.makeText(this, "ファイル削除エラー．",
								Toast.LENGTH_SHORT).show();
			} else {
				// Cancelled: only the temp file is removed. No toast, and bmp is unchanged.
				File file = new File(tmpPath);
				if (file.exists())
					if (file.delete())
						getContentResolver().delete(
								MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
								"_data=?", new String[] { tmpPath });
					else
						Toast.makeText(this, "ファイル削除エラー．",
								Toast.LENGTH_SHORT).show();


			}
		}
		 else if(requestCode == PGRAY) {
				// PGRAY: the rectangle is read the same way as in PIMP.
				if (resultCode == RESULT_OK) {
					Bundle extras = data.getExtras();
					int left = 0, top = 0, width = 0, height = 0;
					if (extras != null) {
						left = extras.getInt("left");
						top = extras.getInt("top");
						width = extras.getInt("width");
						height = extras.getInt("height");
					}

					image.setImageBitmap(null);
					dialog.cancel();

					final ProgressDialog progressDialog = new ProgressDialog(this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("しばらくお待ちください・・・");
					progressDialog.setCancelable(false);
					progressDialog.show();

					final Handler handler = new Handler();
					final int fleft = left;
					final int ftop = top;
					final int fwidth = width;
					final int fheight = height;
					new Thread(new Runnable() {
						public void run() {
							if(torikesi)
								bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
							// Same flow as PIMP; only the EditHSV method differs.
							bmp=EditHSV.pchangeGray(bmp, fleft, ftop, fwidth, fheight);
							handler.post(new Runnable() {
								public void run() {
									reset();
									progressDialog.dismiss();
								}
							});
						}
					}).start();
					// 一時ファイル削除
					File file = new File(tmpPath);
					// The temp file is cleaned up while the worker may still be running, as in the
					// other partial branches.
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				} else {
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				}
			}
		 else if(requestCode == PNEGA) {
				// PNEGA: partial colour inversion over the returned rectangle.
				if (resultCode == RESULT_OK) {
					Bundle extras = data.getExtras();
					int left = 0, top = 0, width = 0, height = 0;
					if (extras != null) {
						left = extras.getInt("left");
						top = extras.getInt("top");
						width = extras.getInt("width");
						height = extras.getInt("height");
					}

					image.setImageBitmap(null);
					dialog.cancel();

					final ProgressDialog progressDialog = new ProgressDialog(this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("しばらくお待ちください・・・");
					progressDialog.setCancelable(false);
					progressDialog.show();

					final Handler handler = new Handler();
					final int fleft = left;
					final int ftop = top;
					final int fwidth = width;
					final int fheight = height;
					new Thread(new Runnable() {
						public void run() {
							if(torikesi)
								bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
							// pchangeNega gets the bitmap and the rectangle, like the other
							// partial filters.
							bmp=EditHSV.pchangeNega(bmp, fleft, ftop, fwidth, fheight);
							handler.post(new Runnable() {
								public void run() {
									reset();
									progressDialog.dismiss();
								}
							});
						}
					}).start();
					// 一時ファイル削除
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				} else {
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				}
			}
		 else if(requestCode == PTWOVAL) {
				// PTWOVAL: the returned rectangle is thresholded with a constant value, not one
				// chosen on a preview screen.
				if (resultCode == RESULT_OK) {
					Bundle extras = data.getExtras();
					int left = 0, top = 0, width = 0, height = 0;
					if (extras != null) {
						left = extras.getInt("left");
						top = extras.getInt("top");
						width = extras.getInt("width");
						height = extras.getInt("height");
					}

					image.setImageBitmap(null);
					dialog.cancel();

					final ProgressDialog progressDialog = new ProgressDialog(this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("しばらくお待ちください・・・");
					progressDialog.setCancelable(false);
					progressDialog.show();

					final Handler handler = new Handler();
					final int fleft = left;
					final int ftop = top;
					final int fwidth = width;
					final int fheight = height;
					// Fixed value here, instead of one read from the result as with BINARI.
					final int biv =80;
					new Thread(new Runnable() {
						public void run() {
							if(torikesi)
								bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);

							// The same rectangle arguments as the other partial filters, plus the
							// level.
							bmp=EditHSV.pchangeBinarization(bmp, fleft, ftop, fwidth, fheight,biv);
							handler.post(new Runnable() {
								public void run() {
									reset();
									progressDialog.dismiss();
								}
							});
						}
					}).start();
					// 一時ファイル削除
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				} else {
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				}
			}
		 else if(requestCode == PEDGE) {
				// PEDGE: partial edge extraction with the whole-image edge weights.
				if (resultCode == RESULT_OK) {
					Bundle extras = data.getExtras();
					int left = 0, top = 0, width = 0, height = 0;
					if (extras != null) {
						left = extras.getInt("left");
						top = extras.getInt("top");
						width = extras.getInt("width");
						height = extras.getInt("height");
					}

					image.setImageBitmap(null);
					dialog.cancel();

					final ProgressDialog progressDialog = new ProgressDialog(this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("しばらくお待ちください・・・");
					progressDialog.setCancelable(false);
					progressDialog.show();

					final Handler handler = new Handler();
					final int fleft = left;
					final int ftop = top;
					final int fwidth = width;
					final int fheight = height;
					new Thread(new Runnable() {
						public void run() {
							if(torikesi)
								bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);

							// 3×3 weights summing to 0, as in the whole-image edge handler.
							double mask[] = {
									-1, -1,-1,
									-1, 8, -1,
									-1, -1, -1
							};

							// pchangeMask is the method given 3×3 masks.
							bmp=EditHSV.pchangeMask(bmp, fleft, ftop, fwidth, fheight,mask,0);
							handler.post(new Runnable() {
								public void run() {
									reset();
									progressDialog.dismiss();
								}
							});
						}
					}).start();
					// 一時ファイル削除
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				} else {
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				}
			}
		 else if(requestCode == PEDGE2) {
				// PEDGE2: partial edge extraction with 5×5 weights.
				if (resultCode == RESULT_OK) {
					Bundle extras = data.getExtras();
					int left = 0, top = 0, width = 0, height = 0;
					if (extras != null) {
						left = extras.getInt("left");
						top = extras.getInt("top");
						width = extras.getInt("width");
						height = extras.getInt("height");
					}

					image.setImageBitmap(null);
					dialog.cancel();

					final ProgressDialog progressDialog = new ProgressDialog(this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("しばらくお待ちください・・・");
					progressDialog.setCancelable(false);
					progressDialog.show();

					final Handler handler = new Handler();
					final int fleft = left;
					final int ftop = top;
					final int fwidth = width;
					final int fheight = height;
					new Thread(new Runnable() {
						public void run() {
							if(torikesi)
								bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);

							// 24 at the centre against 24 neighbours of −1, summing to 0.
							double mask[] = {
									-1,-1,-1,-1,-1,
									-1,-1,-1,-1,-1,
									-1,-1,24,-1,-1,
									-1,-1,-1,-1,-1,
									-1,-1,-1,-1,-1
							};

							// pchangeMask2 is the method given 25-entry masks.
							bmp=EditHSV.pchangeMask2(bmp, fleft, ftop, fwidth, fheight,mask,0);
							handler.post(new Runnable() {
								public void run() {
									reset();
									progressDialog.dismiss();
								}
							});
						}
					}).start();
					// 一時ファイル削除
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				} else {
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				}
			}
		 else if(requestCode == PSHARP) {
				// PSHARP: partial 3×3 sharpening.
				if (resultCode == RESULT_OK) {
					Bundle extras = data.getExtras();
					int left = 0, top = 0, width = 0, height = 0;
					if (extras != null) {
						left = extras.getInt("left");
						top = extras.getInt("top");
						width = extras.getInt("width");
						height = extras.getInt("height");
					}

					image.setImageBitmap(null);
					dialog.cancel();

					final ProgressDialog progressDialog = new ProgressDialog(this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("しばらくお待ちください・・・");
					progressDialog.setCancelable(false);
					progressDialog.show();

					final Handler handler = new Handler();
					final int fleft = left;
					final int ftop = top;
					final int fwidth = width;
					final int fheight = height;
					new Thread(new Runnable() {
						public void run() {
							if(torikesi)
								bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);

							// Differs from PEDGE only in the centre weight: 9 − 8 gives a sum
							// of 1, so a uniform area keeps its value.
							double mask[] = {
									-1, -1,-1,
									-1, 9, -1,
									-1, -1, -1
							};

							// Same method as PEDGE; only the centre weight differs.
							bmp=EditHSV.pchangeMask(bmp, fleft, ftop, fwidth, fheight,mask,0);
							handler.post(new Runnable() {
								public void run() {
									reset();
									progressDialog.dismiss();
								}
							});
						}
					}).start();
					// 一時ファイル削除
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				} else {
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				}
			}
		 else if(requestCode == PSHARP2) {
				// PSHARP2: partial 5×5 sharpening.
				if (resultCode == RESULT_OK) {
					Bundle extras = data.getExtras();
					int left = 0, top = 0, width = 0, height = 0;
					if (extras != null) {
						left = extras.getInt("left");
						top = extras.getInt("top");
						width = extras.getInt("width");
						height = extras.getInt("height");
					}

					image.setImageBitmap(null);
					dialog.cancel();

					final ProgressDialog progressDialog = new ProgressDialog(this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("しばらくお待ちください・・・");
					progressDialog.setCancelable(false);
					progressDialog.show();

					final Handler handler = new Handler();
					final int fleft = left;
					final int ftop = top;
					final int fwidth = width;
					final int fheight = height;
					new Thread(new Runnable() {
						public void run() {
							if(torikesi)
								bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);

							// 5 × 5 counterpart of PSHARP: 25 − 24 gives a sum of 1.
							double mask[] = {
									-1,-1,-1,-1,-1,
									-1,-1,-1,-1,-1,
									-1,-1,25,-1,-1,
									-1,-1,-1,-1,-1,
									-1,-1,-1,-1,-1
							};

							// Same method as PEDGE2; only the centre weight differs.
							bmp=EditHSV.pchangeMask2(bmp, fleft, ftop, fwidth, fheight,mask,0);
							handler.post(new Runnable() {
								public void run() {
									reset();
									progressDialog.dismiss();
								}
							});
						}
					}).start();
					// 一時ファイル削除
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				} else {
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				}
			}
		 else if(requestCode == PEBOS) {
				// PEBOS: partial emboss.
				if (resultCode == RESULT_OK) {
					Bundle extras = data.getExtras();
					int left = 0, top = 0, width = 0, height = 0;
					if (extras != null) {
						left = extras.getInt("left");
						top = extras.getInt("top");
						width = extras.getInt("width");
						height = extras.getInt("height");
					}

					image.setImageBitmap(null);
					dialog.cancel();

					final ProgressDialog progressDialog = new ProgressDialog(this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("しばらくお待ちください・・・");
					progressDialog.setCancelable(false);
					progressDialog.show();

					final Handler handler = new Handler();
					final int fleft = left;
					final int ftop = top;
					final int fwidth = width;
					final int fheight = height;
					new Thread(new Runnable() {
						public void run() {
							if(torikesi)
								bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);

							// Only the top-left (−1) and centre (+1) weights are nonzero, as in
							// the whole-image emboss.
							double mask[] = {
									-1, 0,0,
									0, 1, 0,
									0, 0, 0
							};

							// 128 is passed as the last argument here, while the edge, sharpen and
							// blur masks pass 0.
							bmp=EditHSV.pchangeMask(bmp, fleft, ftop, fwidth, fheight,mask,128);
							handler.post(new Runnable() {
								public void run() {
									reset();
									progressDialog.dismiss();
								}
							});
						}
					}).start();
					// 一時ファイル削除
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				} else {
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				}
			}
		 else if(requestCode == PCOPPER) {
				// PCOPPER: partial copper effect over the rectangle.
				if (resultCode == RESULT_OK) {
					Bundle extras = data.getExtras();
					int left = 0, top = 0, width = 0, height = 0;
					if (extras != null) {
						left = extras.getInt("left");
						top = extras.getInt("top");
						width = extras.getInt("width");
						height = extras.getInt("height");
					}

					image.setImageBitmap(null);
					dialog.cancel();

					final ProgressDialog progressDialog = new ProgressDialog(this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("しばらくお待ちください・・・");
					progressDialog.setCancelable(false);
					progressDialog.show();

					final Handler handler = new Handler();
					final int fleft = left;
					final int ftop = top;
					final int fwidth = width;
					final int fheight = height;
					new Thread(new Runnable() {
						public void run() {
							if(torikesi)
								bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);

							bmp=EditHSV.pchangeCopper(bmp, fleft, ftop, fwidth, fheight);
							handler.post(new Runnable() {
								public void run() {
									reset();
									progressDialog.dismiss();
								}
							});
						}
					}).start();
					// 一時ファイル削除
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				} else {
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				}
			}
		 else if(requestCode == PGRADATION) {
				// PGRADATION: partial 3×3 blur.
				if (resultCode == RESULT_OK) {
					Bundle extras = data.getExtras();
					int left = 0, top = 0, width = 0, height = 0;
					if (extras != null) {
						left = extras.getInt("left");
						top = extras.getInt("top");
						width = extras.getInt("width");
						height = extras.getInt("height");
					}

					image.setImageBitmap(null);
					dialog.cancel();

					final ProgressDialog progressDialog = new ProgressDialog(this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("しばらくお待ちください・・・");
					progressDialog.setCancelable(false);
					progressDialog.show();

					final Handler handler = new Handler();
					final int fleft = left;
					final int ftop = top;
					final int fwidth = width;
					final int fheight = height;
					new Thread(new Runnable() {
						public void run() {
							if(torikesi)
								bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);

							// Each weight is 1/9 written out as a decimal. The nine sum to about
							// 1, so a uniform area keeps its value.
							double mask[] = {
									0.1111111111111111, 0.1111111111111111,0.1111111111111111,
									0.1111111111111111, 0.1111111111111111, 0.1111111111111111,
									0.1111111111111111, 0.1111111111111111, 0.1111111111111111
							};

							bmp=EditHSV.pchangeMask(bmp, fleft, ftop, fwidth, fheight,mask,0);
							handler.post(new Runnable() {
								public void run() {
									reset();
									progressDialog.dismiss();
								}
							});
						}
					}).start();
					// 一時ファイル削除
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				} else {
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();

				}
			}
		 else if(requestCode == PGRADATION2) {
				// PGRADATION2: partial 5×5 blur.
				if (resultCode == RESULT_OK) {
					Bundle extras = data.getExtras();
					int left = 0, top = 0, width = 0, height = 0;
					if (extras != null) {
						left = extras.getInt("left");
						top = extras.getInt("top");
						width = extras.getInt("width");
						height = extras.getInt("height");
					}

					image.setImageBitmap(null);
					dialog.cancel();

					final ProgressDialog progressDialog = new ProgressDialog(this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("しばらくお待ちください・・・");
					progressDialog.setCancelable(false);
					progressDialog.show();

					final Handler handler = new Handler();
					final int fleft = left;
					final int ftop = top;
					final int fwidth = width;
					final int fheight = height;
					new Thread(new Runnable() {
						public void run() {
							if(torikesi)
								bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
							// 0.04 = 1/25, so the 25 weights sum to 1: a plain 5×5 average.
							double mask[] = {
									0.04, 0.04 ,0.04 ,0.04 ,0.04 ,
									0.04 ,0.04 ,0.04 ,0.04 ,0.04 ,
									0.04 ,0.04 ,0.04 ,0.04 ,0.04 ,
									0.04 ,0.04 ,0.04 ,0.04 ,0.04 ,
									0.04 ,0.04 ,0.04 ,0.04 ,0.04 };
							bmp=EditHSV.pchangeMask2(bmp, fleft, ftop, fwidth, fheight,mask,0);


							handler.post(new Runnable() {
								public void run() {
									reset();
									progressDialog.dismiss();
								}
							});
						}
					}).start();
					
					// 一時ファイル削除
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				} else {
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				}
			}
		 else if(requestCode == PMOSAIC) {
				// PMOSAIC: partial mosaic with argument 4.
				if (resultCode == RESULT_OK) {
					Bundle extras = data.getExtras();
					int left = 0, top = 0, width = 0, height = 0;
					if (extras != null) {
						left = extras.getInt("left");
						top = extras.getInt("top");
						width = extras.getInt("width");
						height = extras.getInt("height");
					}

					image.setImageBitmap(null);
					dialog.cancel();

					final ProgressDialog progressDialog = new ProgressDialog(this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("しばらくお待ちください・・・");
					progressDialog.setCancelable(false);
					progressDialog.show();

					final Handler handler = new Handler();
					final int fleft = left;
					final int ftop = top;
					final int fwidth = width;
					final int fheight = height;
					new Thread(new Runnable() {
						public void run() {
							if(torikesi)
								bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);

							// PMOSAIC, PMOSAIC2 and PMOSAIC3 differ only in this last argument:
							// 4, 8 and 16.
							bmp=EditHSV.pchangeMosaic(bmp, fleft, ftop, fwidth, fheight,4);
							handler.post(new Runnable() {
								public void run() {
									reset();
									progressDialog.dismiss();
								}
							});
						}
					}).start();
					
					// 一時ファイル削除
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				} else {
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				}
			}
		 else if(requestCode == PMOSAIC2) {
				// PMOSAIC2: the same flow with argument 8.
				if (resultCode == RESULT_OK) {
					Bundle extras = data.getExtras();
					int left = 0, top = 0, width = 0, height = 0;
					if (extras != null) {
						left = extras.getInt("left");
						top = extras.getInt("top");
						width = extras.getInt("width");
						height = extras.getInt("height");
					}

					image.setImageBitmap(null);
					dialog.cancel();

					final ProgressDialog progressDialog = new ProgressDialog(this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("しばらくお待ちください・・・");
					progressDialog.setCancelable(false);
					progressDialog.show();

					final Handler handler = new Handler();
					final int fleft = left;
					final int ftop = top;
					final int fwidth = width;
					final int fheight = height;
					new Thread(new Runnable() {
						public void run() {
							if(torikesi)
								bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);

							// Argument 8, the same value the whole-image mosaic2 handler uses.
							bmp=EditHSV.pchangeMosaic(bmp, fleft, ftop, fwidth, fheight,8);
							handler.post(new Runnable() {
								public void run() {
									reset();
									progressDialog.dismiss();
								}
							});
						}
					}).start();
					
					// 一時ファイル削除
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				} else {
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				}
			}
		 else if(requestCode == PMOSAIC3) {
				// PMOSAIC3: the same flow with argument 16.
				if (resultCode == RESULT_OK) {
					Bundle extras = data.getExtras();
					int left = 0, top = 0, width = 0, height = 0;
					if (extras != null) {
						left = extras.getInt("left");
						top = extras.getInt("top");
						width = extras.getInt("width");
						height = extras.getInt("height");
					}

					image.setImageBitmap(null);
					dialog.cancel();

					final ProgressDialog progressDialog = new ProgressDialog(this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("しばらくお待ちください・・・");
					progressDialog.setCancelable(false);
					progressDialog.show();

					final Handler handler = new Handler();
					final int fleft = left;
					final int ftop = top;
					final int fwidth = width;
					final int fheight = height;
					new Thread(new Runnable() {
						public void run() {
							if(torikesi)
								bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);

							// Argument 16, the same value the whole-image mosaic3 handler uses.
							bmp=EditHSV.pchangeMosaic(bmp, fleft, ftop, fwidth, fheight,16);
							handler.post(new Runnable() {
								public void run() {
									reset();
									progressDialog.dismiss();
								}
							});
						}
					}).start();
					
					// 一時ファイル削除
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				} else {
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				}
			}
		 else if(requestCode == PTHERMOGRAPHY) {
				// PTHERMOGRAPHY: partial version of the thermography handler.
				if (resultCode == RESULT_OK) {
					Bundle extras = data.getExtras();
					int left = 0, top = 0, width = 0, height = 0;
					if (extras != null) {
						left = extras.getInt("left");
						top = extras.getInt("top");
						width = extras.getInt("width");
						height = extras.getInt("height");
					}

					image.setImageBitmap(null);
					dialog.cancel();

					final ProgressDialog progressDialog = new ProgressDialog(this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("しばらくお待ちください・・・");
					progressDialog.setCancelable(false);
					progressDialog.show();

					final Handler handler = new Handler();
					final int fleft = left;
					final int ftop = top;
					final int fwidth = width;
					final int fheight = height;
					new Thread(new Runnable() {
						public void run() {
							if(torikesi)
								bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);

							// The same fixed arguments (0, 1.0f, 1.0f) as the whole-image
							// changeHsv call.
							bmp=EditHSV.pchangeHsv(bmp, fleft, ftop, fwidth, fheight,0,1.0f,1.0f);
							handler.post(new Runnable() {
								public void run() {
									reset();
									progressDialog.dismiss();
								}
							});
						}
					}).start();
					
					// 一時ファイル削除
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				} else {
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				}
			}
		 else if(requestCode == PSEPIA) {
				// PSEPIA: partial sepia over the rectangle.
				if (resultCode == RESULT_OK) {
					Bundle extras = data.getExtras();
					int left = 0, top = 0, width = 0, height = 0;
					if (extras != null) {
						left = extras.getInt("left");
						top = extras.getInt("top");
						width = extras.getInt("width");
						height = extras.getInt("height");
					}

					image.setImageBitmap(null);
					dialog.cancel();

					final ProgressDialog progressDialog = new ProgressDialog(this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("しばらくお待ちください・・・");
					progressDialog.setCancelable(false);
					progressDialog.show();

					final Handler handler = new Handler();
					final int fleft = left;
					final int ftop = top;
					final int fwidth = width;
					final int fheight = height;
					new Thread(new Runnable() {
						public void run() {
							if(torikesi)
								bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);

							bmp=EditHSV.pchangeSepia(bmp, fleft, ftop, fwidth, fheight);
							handler.post(new Runnable() {
								public void run() {
									reset();
									progressDialog.dismiss();
								}
							});
						}
					}).start();
					
					// 一時ファイル削除
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				} else {
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				}
			}
		 else if(requestCode == PGLASS) {
				// PGLASS: partial glass effect over the rectangle.
				if (resultCode == RESULT_OK) {
					Bundle extras = data.getExtras();
					int left = 0, top = 0, width = 0, height = 0;
					if (extras != null) {
						left = extras.getInt("left");
						top = extras.getInt("top");
						width = extras.getInt("width");
						height = extras.getInt("height");
					}

					image.setImageBitmap(null);
					dialog.cancel();

					final ProgressDialog progressDialog = new ProgressDialog(this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("しばらくお待ちください・・・");
					progressDialog.setCancelable(false);
					progressDialog.show();

					final Handler handler = new Handler();
					final int fleft = left;
					final int ftop = top;
					final int fwidth = width;
					final int fheight = height;
					new Thread(new Runnable() {
						public void run() {
							if(torikesi)
								bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);

							bmp=EditHSV.pchangeGlass(bmp, fleft, ftop, fwidth, fheight);
							handler.post(new Runnable() {
								public void run() {
									reset();
									progressDialog.dismiss();
								}
							});
						}
					}).start();
					
					// 一時ファイル削除
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				} else {
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				}
			}
		 else if(requestCode == PPOSTERIZATION2) {
				// PPOSTERIZATION2: partial posterization with argument 2.
				if (resultCode == RESULT_OK) {
					Bundle extras = data.getExtras();
					int left = 0, top = 0, width = 0, height = 0;
					if (extras != null) {
						left = extras.getInt("left");
						top = extras.getInt("top");
						width = extras.getInt("width");
						height = extras.getInt("height");
					}

					image.setImageBitmap(null);
					dialog.cancel();

					final ProgressDialog progressDialog = new ProgressDialog(this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("しばらくお待ちください・・・");
					progressDialog.setCancelable(false);
					progressDialog.show();

					final Handler handler = new Handler();
					final int fleft = left;
					final int ftop = top;
					final int fwidth = width;
					final int fheight = height;
					new Thread(new Runnable() {
						public void run() {
							if(torikesi)
								bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);

							// PPOSTERIZATION2, PPOSTERIZATION4 and PPOSTERIZATION8 differ only in
							// this last argument: 2, 4 and 8.
							bmp=EditHSV.pchangePosterization(bmp, fleft, ftop, fwidth, fheight,2);
							handler.post(new Runnable() {
								public void run() {
									reset();
									progressDialog.dismiss();
								}
							});
						}
					}).start();
					
					// 一時ファイル削除
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				} else {
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				}
			}
		 else if(requestCode == PPOSTERIZATION4) {
				// PPOSTERIZATION4: the same flow with argument 4.
				if (resultCode == RESULT_OK) {
					Bundle extras = data.getExtras();
					int left = 0, top = 0, width = 0, height = 0;
					if (extras != null) {
						left = extras.getInt("left");
						top = extras.getInt("top");
						width = extras.getInt("width");
						height = extras.getInt("height");
					}

					image.setImageBitmap(null);
					dialog.cancel();

					final ProgressDialog progressDialog = new ProgressDialog(this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("しばらくお待ちください・・・");
					progressDialog.setCancelable(false);
					progressDialog.show();

					final Handler handler = new Handler();
					final int fleft = left;
					final int ftop = top;
					final int fwidth = width;
					final int fheight = height;
					new Thread(new Runnable() {
						public void run() {
							if(torikesi)
								bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);

							// Argument 4, the same value the whole-image posterization4 handler
							// uses.
							bmp=EditHSV.pchangePosterization(bmp, fleft, ftop, fwidth, fheight,4);
							handler.post(new Runnable() {
								public void run() {
									reset();
									progressDialog.dismiss();
								}
							});
						}
					}).start();
					
					// 一時ファイル削除
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				} else {
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				}
			}
		 else if(requestCode == PPOSTERIZATION8) {
				// PPOSTERIZATION8: the same flow with argument 8.
				if (resultCode == RESULT_OK) {
					Bundle extras = data.getExtras();
					int left = 0, top = 0, width = 0, height = 0;
					if (extras != null) {
						left = extras.getInt("left");
						top = extras.getInt("top");
						width = extras.getInt("width");
						height = extras.getInt("height");
					}

					image.setImageBitmap(null);
					dialog.cancel();

					final ProgressDialog progressDialog = new ProgressDialog(this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("しばらくお待ちください・・・");
					progressDialog.setCancelable(false);
					progressDialog.show();

					final Handler handler = new Handler();
					final int fleft = left;
					final int ftop = top;
					final int fwidth = width;
					final int fheight = height;
					new Thread(new Runnable() {
						public void run() {
							if(torikesi)
								bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);

							// Argument 8, the same value the whole-image posterization8 handler
							// uses.
							bmp=EditHSV.pchangePosterization(bmp, fleft, ftop, fwidth, fheight,8);
							handler.post(new Runnable() {
								public void run() {
									reset();
									progressDialog.dismiss();
								}
							});
						}
					}).start();
					
					// 一時ファイル削除
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				} else {
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				}
			}
		 else if(requestCode == PDOT) {
				// PDOT: partial dot effect.
				if (resultCode == RESULT_OK) {
					Bundle extras = data.getExtras();
					int left = 0, top = 0, width = 0, height = 0;
					if (extras != null) {
						left = extras.getInt("left");
						top = extras.getInt("top");
						width = extras.getInt("width");
						height = extras.getInt("height");
					}

					image.setImageBitmap(null);
					dialog.cancel();

					final ProgressDialog progressDialog = new ProgressDialog(this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("しばらくお待ちください・・・");
					progressDialog.setCancelable(false);
					progressDialog.show();

					final Handler handler = new Handler();
					final int fleft = left;
					final int ftop = top;
					final int fwidth = width;
					final int fheight = height;
					new Thread(new Runnable() {
						public void run() {
							if(torikesi)
								bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);

							// Argument 8, the same value the whole-image dot handler uses.
							bmp=EditHSV.pchangeDot(bmp, fleft, ftop, fwidth, fheight,8);
							handler.post(new Runnable() {
								public void run() {
									reset();
									progressDialog.dismiss();
								}
							});
						}
					}).start();
					
					// 一時ファイル削除
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				} else {
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				}
			}
		 else if(requestCode == PPEN) {
				// PPEN: partial pen effect over the rectangle.
				if (resultCode == RESULT_OK) {
					Bundle extras = data.getExtras();
					int left = 0, top = 0, width = 0, height = 0;
					if (extras != null) {
						left = extras.getInt("left");
						top = extras.getInt("top");
						width = extras.getInt("width");
						height = extras.getInt("height");
					}

					image.setImageBitmap(null);
					dialog.cancel();

					final ProgressDialog progressDialog = new ProgressDialog(this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("しばらくお待ちください・・・");
					progressDialog.setCancelable(false);
					progressDialog.show();

					final Handler handler = new Handler();
					final int fleft = left;
					final int ftop = top;
					final int fwidth = width;
					final int fheight = height;
					new Thread(new Runnable() {
						public void run() {
							if(torikesi)
								bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);

							// pchangePen takes only the bitmap and the rectangle, with no extra
							// argument.
							bmp=EditHSV.pchangePen(bmp, fleft, ftop, fwidth, fheight);
							handler.post(new Runnable() {
								public void run() {
									reset();
									progressDialog.dismiss();
								}
							});
						}
					}).start();
					
					// 一時ファイル削除
					File file = new File(tmpPath);
					// The temp file is removed as in every other partial branch. A failed delete
					// shows a toast.
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				} else {
					// Cancelled: only the temp file is cleaned up.
					File file = new File(tmpPath);
					if (file.exists())
						if (file.delete())
							getContentResolver().delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[] { tmpPath });
						else
							Toast.makeText(this, "ファイル削除エラー．",
									Toast.LENGTH_SHORT).show();
				}
			}
	}

	@Override
	protected void onDestroy() {
		// Cleanup after the superclass: release the bitmaps, drop the view references and delete
		// the temp file.
		super.onDestroy();
		// 退避していたデータ削除
		infoView = null;
		ScaleinfoView = null;
		// The view lets go of the bitmap before it is recycled below.
		if (image != null) {
			image.setImageBitmap(null);
		}
		// recycle frees the pixel memory at once. Any later use of these bitmaps would fail, which
		// is why the references are set to null as well.
		if (bmp != null) {
			bmp.recycle();
			bmp = null;
		}
		if (bbmp != null) {
			bbmp.recycle();
			bbmp = null;
		}
		// image set to null is what reset checks, so a worker that posts after this point changes
		// nothing.
		image = null;
		matrix = null;
		trim = null;
		HFlip=VHFlip =null;
		VFlip= null;
		RRoll = null;
		LRoll = null;
		rsize = null;
		ef = null;
		light = null;
		satu = null;
		hue = null;
		back = null;
		firstplace = null;
		save = null;
		restart = null;

		// 一時ファイル削除
		File file = new File(tmpPath);
		// Removes the last temp file if a handoff left one behind.
		if (file.exists())
			file.delete();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key asks for confirmation before the screen closes and the unsaved edits are
		// lost.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(MenuActivity.this)
					.setMessage("編集をキャンセルしますか?")
					.setPositiveButton("はい",
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface di,
										final int which) {
									// Yes: closes the dialog and finishes. No only closes the
									// dialog.
									di.cancel();
									// 部品を破棄
									finish();
								}
							})
					.setNegativeButton("いいえ",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();
		}
		return false;
	}


	/**
	 * Starts the region picker for a partial effect. It writes bmp to a fresh temp PNG, closes the
	 * effect menu and passes the picker the path and the full image size. The request code tells
	 * onActivityResult which filter to run on the returned rectangle.
	 */
	private void callCropVal(final int REQUEST_CODE){
		// The assignment inside the argument stores the unique path in tmpPath before the write,
		// so the file written and the path sent in the intent are the same.
		outputImage(tmpPath=FileCheck(getApplicationContext().getFilesDir() +
				"/tmp.png"), bmp);

		dialog.cancel();
		
		Intent intent = new Intent(MenuActivity.this, CropImageVal.class);
		intent.putExtra("image-path", tmpPath);
		intent.putExtra("scale", true);
		// An aspect of 0 and 0 leaves the rectangle free in shape.
		intent.putExtra("aspectX", 0);
		intent.putExtra("aspectY", 0);
		// return-data is true here, unlike startTrim: the rectangle comes back in the result
		// extras, not through the file.
		intent.putExtra("return-data", true);
		// Size of the bitmap the picker shows, so the rectangle it returns is in that bitmap's
		// pixels.
		intent.putExtra("imageX", bmp.getWidth());
		intent.putExtra("imageY", bmp.getHeight());
		// The code passed in is one of the P-prefixed constants, and its branch in
		// onActivityResult runs the filter.
		startActivityForResult(intent, REQUEST_CODE);
	}
}
