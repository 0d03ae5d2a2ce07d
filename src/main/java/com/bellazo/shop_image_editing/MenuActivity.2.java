package com.bellazo.shop_image_editing;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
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
import java.io.InputStream;
import java.math.BigDecimal;

/**
 * Editing menu screen. It takes the image from a share intent or a shortcut, shows it through a
 * matrix-scaled ImageView, and lays out a scrolling tool row above a bottom row of navigation
 * buttons. Every button routes its clicks to this activity.
 */
public class MenuActivity extends Activity implements OnClickListener{
	
	Matrix matrix;
	
	int bsize;//ボタン数の管理
	int dispWidth;//画面の横幅
	int dispHeight;//画面の縦幅
	
	//画面遷移の管理
	ImageButton back;
	ImageButton firstplace;
	ImageButton save;
	ImageButton restart;
	
	ImageButton trim;
	ImageButton VHFlip;
	ImageButton HFlip;
	ImageButton VFlip;
	ImageButton LRoll;
	ImageButton RRoll;
	ImageButton rsize;
	ImageButton ef;//エフェクトボタン
	ImageButton light;//明るさボタン
	ImageButton satu;//彩度ボタン
	ImageButton hue;//色合いボタン
	
	ImageButton pe;//塗りボタン
	
	private Bitmap bmp;//画像
	ImageView image;//画像取り込み先
	Uri imageUri;//画像を開くURI

	TextView infoView;//情報表示用
	TextView ScaleinfoView;//情報表示用
	private ScaleGestureDetector _gestureDetector;//ピンチ用
	private GestureDetector _gesDetect;

	
	
	int imgWidth;//クラス間受け渡しよう
	int imgHeight;
	
	double scale;
	float x;//位置X用
	float y;//位置Y用
	
	Configuration config;

    String state;//縦横画面の制御用
    boolean disprisize;//リサイズの有無用
    boolean torikesi;//取り消しボタンの有無
    private InterstitialAd mInterstitialAd;
    private ScaleGestureDetector.SimpleOnScaleGestureListener _scListener;
    private final GestureDetector.SimpleOnGestureListener onGestureListener;
	
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {}
		});
		MobileAds.setAppVolume(0.5f);

		Bundle extras = new NendExtrasBundleBuilder()
				.setUserId("YOUR_NEND_USER_ID")
				.setInterstitialType(NendAdapter.InterstitialType.TYPE_NORMAL)
				.setNativeAdsType(NendMediationAdapter.FormatType.TYPE_NORMAL)
				.build();

		AdRequest adRequest = new AdRequest.Builder()
				.addNetworkExtrasBundle(NendAdapter.class, extras)
				.build();
		// Loading runs asynchronously. mInterstitialAd stays null until onAdLoaded, and is null
		// again after the ad is shown or fails to load, so any use of it has to check for null.
		InterstitialAd.load(this,"YOUR_AD_UNIT_ID", adRequest,
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(InterstitialAd interstitialAd) {
						mInterstitialAd = interstitialAd;
						Log.i("admob", "onAdLoaded");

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
						mInterstitialAd = null;
					}
				});

		_gestureDetector = new ScaleGestureDetector(this, _scListener);
		_gesDetect = new GestureDetector(this, onGestureListener);


		
		//ギャラリーからの画像Uri取り込み
		try{
			Intent intent = getIntent();
			// Only a share intent carries EXTRA_STREAM. Any other launch leaves imageUri null and
			// falls through to the shortcut extras below.
			Uri uri = (Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);
			imageUri=uri;
	    }catch(Exception e){ 
	    	imageUri=null;
	    	e.printStackTrace();
	    }
	    
		//ショートカットからの画像Uri取り込み
	    if(imageUri==null){
	    	try{
	    		Intent intent = getIntent();
	    		Bundle bundle = intent.getExtras();
	    		if (bundle != null) {
	    			// The shortcut passes its image as a string under "URI". If parsing throws,
	    			// the catch shows a message and closes the screen before any layout is built.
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
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE ){
        	state = "Landscape";
        } else if( config.orientation == Configuration.ORIENTATION_PORTRAIT ) {
        	state = "Portrait";
        }
	    
        //各種設定の取得
		SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(this);
        // Both settings default to true when they have never been saved, so a fresh install
        // downsamples images and shows the undo button.
        disprisize=sp.getBoolean("gd",true);
        torikesi=sp.getBoolean("torikesi",true);
        
        //画面サイズの取得
        WindowManager wm = getWindowManager();
		Display disp= wm.getDefaultDisplay();
		// These sizes follow the current orientation, so width and height swap in landscape.
		dispWidth=disp.getWidth();
		dispHeight = disp.getHeight();
		

		//画像処理
		InputStream in;
		// Any failure to open or decode the image closes the screen and returns early, so no views
		// are built with a missing bitmap.
		try {
			in = getContentResolver().openInputStream(imageUri);
			
			if(disprisize){
	    		BitmapFactory.Options options = new BitmapFactory.Options();
	    		
	    		options.inJustDecodeBounds = true;
				// With inJustDecodeBounds set, only the header is read to get the size, but the
				// stream is still consumed. That is why it is closed and reopened before the real
				// decode.
				BitmapFactory.decodeStream(in, null, options);
				// imgWidth and imgHeight hold the original pixel size, not the decoded size. They
				// are only filled in on this path.
				imgWidth = options.outWidth;
				imgHeight = options.outHeight;
				
				in.close();
				
				in = getContentResolver().openInputStream(imageUri);
				in = new BufferedInputStream(in);
				options.inJustDecodeBounds = false;
				// Width is checked first; height counts only when the width already fits. Example:
				// a 4000 px wide image on a 1080 px display gives round(3.70) = 4. BitmapFactory
				// may round the sample size down to a power of two.
				int rate = 1;
				if (imgWidth > dispWidth) {
				    rate = Math.round((float) imgWidth / (float) dispWidth);
				} else if (imgHeight > dispHeight) {
				    rate = Math.round((float) imgHeight / (float) dispHeight);
				}
				options.inSampleSize = rate;
				bmp=null;
				bmp = BitmapFactory.decodeStream(in, null, options);
			}else{
				// Without resizing, the image is decoded at full resolution.
				BufferedInputStream inputStream = new BufferedInputStream(in);
				bmp = BitmapFactory.decodeStream(inputStream);
				in.close();
			}

			

		}catch(Exception e){
			e.printStackTrace();
			bmp=null;
			finish();
			return;
		}
		
		// scale, x and y are read to build the matrix only after stateReset() has run.
		stateReset();
		
		matrix=new Matrix();
		matrix.postScale((float)scale,(float)scale);
		matrix.postTranslate(x, y);
		
		image=new ImageView(this);
		image.setImageBitmap(null);
		image.setImageBitmap(bmp);
		image.setScaleType(ScaleType.MATRIX);
		image.setImageMatrix(matrix);
		
		
		LinearLayout  hyouji=new LinearLayout(this);
		hyouji.setOrientation(LinearLayout.HORIZONTAL);
		hyouji.setGravity(Gravity.LEFT);
		infoView=new TextView(this);
		hyouji.addView(infoView);
		infoView.setText(imgWidth+"x"+imgHeight);
		
		// Text size is in raw pixels tied to screen height. Example: a height of 1920 gives 48 px.
		infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX,dispHeight/40);
		
		
		LinearLayout  hyouji2=new LinearLayout(this);
		hyouji2.setOrientation(LinearLayout.HORIZONTAL);
		hyouji2.setGravity(Gravity.RIGHT);
		
		ScaleinfoView=new TextView(this);
		ScaleinfoView.setTextSize(TypedValue.COMPLEX_UNIT_PX,dispHeight/40);
		hyouji2.addView(ScaleinfoView);
		// Going through String.valueOf keeps the decimal digits as printed. Example: 1.005 rounds
		// HALF_UP to 1.01, whereas new BigDecimal(1.005) holds 1.00499… and would give 1.0.
		BigDecimal bd = new BigDecimal(String.valueOf(scale));
		ScaleinfoView.setText("×"+bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
		
		LinearLayout  origin=new LinearLayout(this);
		origin.setOrientation(LinearLayout.VERTICAL);
		origin.setGravity(Gravity.BOTTOM);
		// The 100 px bottom padding lifts the button rows off the screen edge.
		origin.setPadding(0, 0, 0, 100);
		
		LinearLayout  keis=new LinearLayout(this);
		keis.setOrientation(LinearLayout.HORIZONTAL);
		keis.setGravity(Gravity.LEFT);
		
		HorizontalScrollView  keisss=new HorizontalScrollView(this);
		keisss.addView(keis);
		origin.addView(keisss);
		
		trim=new ImageButton(this);
		trim.setImageResource(R.drawable.trim_button);
		trim.setTag("trim");
		trim.setScaleType(ScaleType.FIT_XY);
		// The background is fully transparent (alpha 0), so only the button image shows.
		trim.setBackgroundColor(Color.argb(0, 255, 255, 255));
		trim.setOnClickListener(this);
		// Returning false leaves the touch unconsumed, so the click listener still fires. The same
		// holds for every button below.
		trim.setOnTouchListener(
				new View.OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event) {
							return false;
					}
		});
		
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
		
		// Buttons are sized from the screen's long side, which is height in portrait and width in
		// landscape. bsize must be nonzero. Example: 1920 px with bsize 12 gives 160 px square
		// buttons. Anything other than "Portrait" takes the landscape branch.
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
		
		FrameLayout under =new FrameLayout(this);
		origin.addView(under);
		
		LinearLayout u=new LinearLayout(this);
		u.setOrientation(LinearLayout.HORIZONTAL);
		u.setGravity(Gravity.LEFT);
		
		under.addView(u);
		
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
			// The back (undo) button is added only when the torikesi setting is on. Bottom-row
			// buttons divide by bsize+1, so they come out slightly smaller than the tools: 1920/13
			// = 147 px.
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
		
		// Children of a FrameLayout are drawn in the order they are added. The image goes first so
		// the button rows and info text sit on top of it.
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
		setContentView(main);
		
		// reset() runs last, after every view exists and the content view is set.
		reset();
		
	}
}
