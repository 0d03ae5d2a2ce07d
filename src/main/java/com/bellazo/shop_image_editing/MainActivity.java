/*
 * Runs the app's start screen: onCreate asks for permissions by Android version, loads a large
 * banner ad and stacks a BackgroundView, a top area and a bottom column of five square image
 * buttons in one frame. Every button created here, including the jpeg and png buttons inside the
 * format dialog, reports to the single onClick, which tells them apart by their String tag and
 * starts a picker, chooser, dialog or activity with its own request code. onActivityResult routes
 * the result by that code: to MenuActivity as a URI string, to a share chooser, or to save, which
 * decodes the picked file on a worker thread and writes it as JPEG or PNG. save reports back
 * through a Handler bound to the calling thread, and onResume counts resumes to offer a rating
 * dialog on the tenth.
 */
package com.bellazo.shop_image_editing;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * All clicks arrive through this class's onClick because each button registers the activity itself
 * as its listener.
 */
public class MainActivity extends Activity implements View.OnClickListener{

	/**
	 * Request codes for startActivityForResult; onActivityResult compares requestCode against each
	 * of them to choose a branch, so the values must stay distinct.
	 */
	private final int GETPICT = 1111; // 画像取得コード
	private final int GETPICT_FOLDER = 1112; // 画像取得コード
	private final int CAM=1234; //カメラから
	private final int GETPICTJP=1222;
	/**
	 * MediaStore row created before the camera starts; kept in a field because the CAM branch of
	 * onActivityResult reads it instead of the returned intent.
	 */
	private Uri mImageUri=null;
	private final int GETPICTPNG=2222;
	private final int GETPICTSHARE=2120;
	/**
	 * Divisor for the button edge: each button is a square of display height / bsize, e.g. a
	 * 1920-pixel-tall display gives 1920 / 10 = 192-pixel buttons.
	 */
	int bsize=10; // 撮影、選択ボタンのサイズ
	ImageButton select=null; // 画像を選択するだけのボタン
	ImageButton selectFolder=null; // 画像を選択するだけのボタン
	ImageButton jpc=null; // jpg<=>png
	ImageButton setting=null;
	ImageButton use=null;
	/**
	 * Backdrop added first to the frame so it sits behind everything; recycle is called on it in
	 * onDestroy.
	 */
	BackgroundView bg=null;
	private AdView adView=null;
	/**
	 * Holds the most recent dialog shown by onClick; the jpeg and png branches cancel it through
	 * this field, so the 'jp' branch must have set it first.
	 */
	AlertDialog dialog=null;

	// 権限要求のリクエストコード
	private static final int PERMISSION_WRITE_EX_STR = 1;

	/**
	 * Builds the whole screen in code: permission prompt, ad view, buttons and nested layouts,
	 * with setContentView last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// On Android 13 (TIRAMISU) and later the check asks for READ_MEDIA_IMAGES; earlier
		// versions ask for read and write external storage instead. Missing any single permission
		// in the set shows the explanation dialog, and the system prompt only appears after OK.
		super.onCreate(savedInstanceState);


		//ストレージ権限の状態を取得する。今回はこの状態を元にダイアログを表示する。

		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU) {

			// 必要な権限がついているかどうかのチェック
			if (ActivityCompat.checkSelfPermission(this, "android.permission.INTERNET") != PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_NETWORK_STATE") != PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_IMAGES") != PackageManager.PERMISSION_GRANTED

			) {
				// 権限が付与されていないので、ダイアログを表示して権限の取得を促します。

				AlertDialog alertDialog = new AlertDialog.Builder(this)
						.setTitle("このアプリを利用するためには権限が必要です。")
						.setMessage("このアプリは画像の編集を行うアプリです。アプリを動作させるためには写真やメディアへのアクセス権限が必要です。次の項目で写真やメディアへのアクセスを許可してください。アプリ情報のページが表示された場合は、権限の項目から「ファイルとメディア」の権限を許可してください。")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							// The dialog cannot be cancelled, so OK is its only exit; the user's
							// answer arrives in onRequestPermissionsResult.
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// "許可"が押されたら、ストレージ権限取得を促すダイアログを表示します
								ActivityCompat.requestPermissions(MainActivity.this,
										new String[]{"android.permission.INTERNET",
												"android.permission.ACCESS_NETWORK_STATE",
												"android.permission.READ_MEDIA_IMAGES"},
										PERMISSION_WRITE_EX_STR);
							}
						})
						.setCancelable(false)
						.create();
				// ダイアログ外をタップしても閉じないようにします
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();
			}
		}else{
			// Pre-13 devices check the same network permissions plus WRITE and
			// READ_EXTERNAL_STORAGE, and request all four together.
			if (ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.checkSelfPermission(this, "android.permission.INTERNET") != PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_NETWORK_STATE") != PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
				// 権限が付与されていないので、ダイアログを表示して権限の取得を促します。

				AlertDialog alertDialog = new AlertDialog.Builder(this)
						.setTitle("このアプリを利用するためには権限が必要です。")
						.setMessage("このアプリは画像の編集を行うアプリです。アプリを動作させるためには写真やメディアへのアクセス権限が必要です。次の項目で写真やメディアへのアクセスを許可してください。アプリ情報のページが表示された場合は、権限の項目から「ファイルとメディア」の権限を許可してください。")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// "許可"が押されたら、ストレージ権限取得を促すダイアログを表示します
								ActivityCompat.requestPermissions(MainActivity.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
												"android.permission.INTERNET",
												"android.permission.ACCESS_NETWORK_STATE",
												"android.permission.READ_EXTERNAL_STORAGE"},
										PERMISSION_WRITE_EX_STR);
							}
						})
						.setCancelable(false)
						.create();
				// ダイアログ外をタップしても閉じないようにします
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();
			}
		}


		// Google AdMobの広告表示処理
		// ------------------------------------------------------------------
		// Initialize the Google Mobile Ads SDK.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			// The completion callback does nothing; the ad load below does not wait for
			// initialization to finish.
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		// Acquire an ad view.
		adView = new AdView(this);

		// Set the ad size.
		AdSize adSize=AdSize.LARGE_BANNER;
		// The sized ad view is added as the last child of the bottom column, under the button row.
		adView.setAdSize(adSize);

		// Replace this ad unit ID with your own ad unit ID.
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		// Create the ad request.
		AdRequest adRequest=new AdRequest.Builder().build();

		// Start loading the ad.
		adView.loadAd(adRequest);




		//タイトルバーを消す
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to run before setContentView, which is called at the end of
		// onCreate; with FLAG_FULLSCREEN above it hides both title and status bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		select=new ImageButton(this);
		select.setImageResource(R.drawable.select_button);
		// Tags are the only thing onClick compares, so each must match a string tested there
		// exactly.
		select.setTag("select");
		select.setScaleType(ImageView.ScaleType.FIT_XY);
		select.setBackgroundColor(Color.argb(0, 255, 255, 255)); // 背景を透明に。下のViewの背景が見えるように
		select.setOnClickListener(this);
		selectFolder=new ImageButton(this);
		selectFolder.setImageResource(R.drawable.detail_select_button);
		selectFolder.setTag("selectFolder");
		selectFolder.setScaleType(ImageView.ScaleType.FIT_XY);
		selectFolder.setBackgroundColor(Color.argb(0, 255, 255, 255)); // 背景を透明に。下のViewの背景が見えるように
		selectFolder.setOnClickListener(this);

		jpc=new ImageButton(this);
		jpc.setImageResource(R.drawable.jp_button);
		jpc.setTag("jp");
		jpc.setScaleType(ImageView.ScaleType.FIT_XY);
		jpc.setBackgroundColor(Color.argb(0, 255, 255, 255)); // 背景を透明に。下のViewの背景が見えるように
		jpc.setOnClickListener(this);
		setting=new ImageButton(this);
		setting.setImageResource(R.drawable.setting_button);
		setting.setTag("setting");
		setting.setScaleType(ImageView.ScaleType.FIT_XY);
		setting.setBackgroundColor(Color.argb(0, 255, 255, 255)); // 背景を透明に。下のViewの背景が見えるように
		setting.setOnClickListener(this);

		use=new ImageButton(this);
		use.setImageResource(R.drawable.use_button);
		use.setTag("use");
		use.setScaleType(ImageView.ScaleType.FIT_XY);
		use.setBackgroundColor(Color.argb(0, 255, 255, 255)); // 背景を透明に。下のViewの背景が見えるように
		use.setOnClickListener(this);

		// Only the display height feeds the layout: it sets the square edge of every button.
		Display disp=getWindowManager().getDefaultDisplay(); // 画面解析
		int disp_w=disp.getWidth();
		int disp_h=disp.getHeight();

		LinearLayout lButton=new LinearLayout(this);
		lButton.setGravity(Gravity.CENTER_HORIZONTAL+Gravity.BOTTOM);
		lButton.setOrientation(LinearLayout.HORIZONTAL);

		// All five buttons share one square size, height / bsize; the surrounding
		// HorizontalScrollView lets the row scroll when five squares are wider than the screen.
		lButton.addView(select,new LinearLayout.LayoutParams(disp_h/bsize,disp_h/bsize));
		lButton.addView(selectFolder,new LinearLayout.LayoutParams(disp_h/bsize,disp_h/bsize));
		lButton.addView(jpc,new LinearLayout.LayoutParams(disp_h/bsize,disp_h/bsize));
		lButton.addView(setting,new LinearLayout.LayoutParams(disp_h/bsize,disp_h/bsize));
		lButton.addView(use,new LinearLayout.LayoutParams(disp_h/bsize,disp_h/bsize));

		// FrameLayout children stack in add order: background first, then the top area, then the
		// bottom column, which draws over the others where they overlap.
		FrameLayout lFrame=new FrameLayout(this);
		bg=new BackgroundView(this,"title");
		lFrame.addView(bg);

		HorizontalScrollView hv=new HorizontalScrollView(this);
		hv.setForegroundGravity(Gravity.CENTER_HORIZONTAL+Gravity.BOTTOM);
		hv.addView(lButton);
		LinearLayout h=new LinearLayout(this); // レイアウト用
		h.setGravity(Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL);
		h.addView(hv);


		LinearLayout h2=new LinearLayout(this); // レイアウト用
		h2.setGravity(Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL);
		h2.setOrientation(LinearLayout.HORIZONTAL);
		HorizontalScrollView hv2=new HorizontalScrollView(this); // レイアウト用
		hv2.setForegroundGravity(Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL);

		h2.addView(hv2);
		LinearLayout l=new LinearLayout(this); // ボタンと広告の表示用
		l.setGravity(Gravity.BOTTOM+Gravity.CENTER_HORIZONTAL);
		l.setOrientation(LinearLayout.VERTICAL);
		l.addView(h);
		l.addView(h2);
		l.addView(adView);
		// Bottom padding of 100 pixels lifts the buttons and ad above the screen's lower edge.
		l.setPadding(0, 0, 0, 100);

		// 画面上部のレイアウト
		LinearLayout titleTagFrame=new LinearLayout(this);
		// Top-aligned column holding a horizontal row with an empty scroll view, placed at the top
		// of the frame.
		titleTagFrame.setGravity(Gravity.TOP+Gravity.CENTER_HORIZONTAL);
		titleTagFrame.setOrientation(LinearLayout.VERTICAL);
		LinearLayout titleTagLayout=new LinearLayout(this);
		titleTagLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleTagFrame.addView(titleTagLayout);
		HorizontalScrollView titleTagScroll=new HorizontalScrollView(this);
		titleTagScroll.setForegroundGravity(Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL);
		titleTagLayout.addView(titleTagScroll);

		lFrame.addView(titleTagFrame);
		lFrame.addView(l);

		// The content view is set only once every child is attached.
		setContentView(lFrame);
	}

	/**
	 * Counts the request as granted only when at least one result came back and every result is
	 * PERMISSION_GRANTED; an empty result array counts as denied.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 保存領域の権限が取得された
		boolean granted = grantResults.length >0;
		// The &= keeps granted false once any single entry fails, e.g. [GRANTED, DENIED, GRANTED]
		// ends false.
		for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
		if(granted)
		{
			//権限が許可された場合

			// ここで安全に画像の変更などの処理が可能です
		}
		else
		{
			//権限が許可されなかった場合

			//アプリ情報の設定画面を開く
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			// On denial, a package: URI built from this app's package name opens its details page
			// in system settings so permissions can be granted there.
			intent.setData(Uri.fromParts("package", getPackageName(), null));
			startActivity(intent);
		}
	}

	/**
	 * Handles the main buttons and the format dialog's buttons by comparing the view's tag string
	 * branch by branch; a view whose tag is null would throw at equals.
	 */
	@Override
	public void onClick(View v) {
		// タグ付け
		String tag=(String)v.getTag();
		if(tag.equals("select")){
			//ギャラリー呼び出し
			try{
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_PICK);
				startActivityForResult(intent, GETPICT);
			}catch(Exception e){
				e.printStackTrace();
				Toast.makeText(this, "画像を選択できませんでした．", Toast.LENGTH_SHORT).show();
			}
		}else if(tag.equals("selectFolder")){
			// 画像をフォルダ指定で選択する
			try{
				// Passes GETPICT_FOLDER to SelectPicManager.startChoosePicture; onActivityResult
				// expects a result under that code and reads an image URI from its data.
				SelectPicManager.startChoosePicture(this,GETPICT_FOLDER);
			}catch(Exception e){
				e.printStackTrace();
				Toast.makeText(this, "画像を選択できませんでした．", Toast.LENGTH_SHORT).show();
			}
		}else if(tag.equals("frame")){ //　FrameGrabber
			//Google Play 起動用のアドレスを指定
			Uri uri = Uri.parse("market://details?id=com.example.FrameGrabber");
			//インテント生成
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			//アクティビティを呼び出す
			startActivity(intent);
		}else if(tag.equals("avoidroid")){ //　Avoidroid
			//Google Play 起動用のアドレスを指定
			Uri uri = Uri.parse("market://details?id=com.example.avoidroid");
			//インテント生成
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			//アクティビティを呼び出す
			startActivity(intent);
		}else if(tag.equals("mirror")){ //　Hand Mirror
			//Google Play 起動用のアドレスを指定
			Uri uri = Uri.parse("market://details?id=com.example.hand_mirror");
			//インテント生成
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			//アクティビティを呼び出す
			startActivity(intent);
		}else if(tag.equals("share")){//共有ボタン

			//ギャラリー呼び出し
			Intent intent = new Intent();
			// Same picker as 'select', but under GETPICTSHARE, so the result goes to a share
			// chooser instead of the editor.
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_PICK);
			startActivityForResult(intent, GETPICTSHARE);

		}else if(tag.equals("use")){//使い方ボタン

			// 使い方表示
			LinearLayout mes=new LinearLayout(this);
			// Help text is built as pairs of a colored heading and a white body, stacked
			// vertically; red marks section titles, green item names, yellow solution labels.
			mes.setOrientation(LinearLayout.VERTICAL);

			TextView error=new TextView(this);
			error.setText("<画像が保存できない場合>");
			error.setTextColor(Color.RED);
			mes.addView(error);

			TextView desc1=new TextView(this);
			desc1.setText("Android 10以上の端末をお使いの場合：");
			desc1.setTextColor(Color.GREEN);
			mes.addView(desc1);
			TextView problem=new TextView(this);
			problem.setText("Androidの仕様変更により、「Pictures」、「Download」、「DCIM」、「Documents」などの特定のフォルダにしか画像を保存できなくなりました。画像の編集屋さんでは保存先を指定しない場合、編集した画像が元々あった場所に画像を保存します。つまり、保存先を指定せずに画像を編集する場合、画像の編集屋さんは元の画像があったフォルダに画像の保存を行おうとしますが、上記の理由により画像が保存できません。画像の保存ができない方は以下の解決策のいずれかをお試しください。解決策2をオススメします。");
			problem.setTextColor(Color.WHITE);
			mes.addView(problem);

			TextView solution=new TextView(this);
			solution.setText("解決策1：");
			solution.setTextColor(Color.YELLOW);
			mes.addView(solution);
			TextView solution1=new TextView(this);
			solution1.setText("画像を「Pictures」、「Download」、「DCIM」、「Documents」などに移動してから編集してください。");
			solution1.setTextColor(Color.WHITE);
			mes.addView(solution1);

			TextView solution2=new TextView(this);
			solution2.setText("解決策2：");
			solution2.setTextColor(Color.YELLOW);
			mes.addView(solution2);
			TextView solution2desc=new TextView(this);
			solution2desc.setText("「設定」→「保存場所を指定する」にチェックを入れる→「保存場所を選択」で「Pictures」、「Download」、「DCIM」、「Documents」などに指定してください。");
			solution2desc.setTextColor(Color.WHITE);
			mes.addView(solution2desc);

			TextView desc2=new TextView(this);
			desc2.setText("それ以外のバージョンをお使いの場合：");
			desc2.setTextColor(Color.GREEN);
			mes.addView(desc2);
			TextView desc2Detail=new TextView(this);
			desc2Detail.setText("Google Playよりメールでご連絡ください。");
			desc2Detail.setTextColor(Color.WHITE);
			mes.addView(desc2Detail);

			TextView com2=new TextView(this);
			com2.setText("<基本メニューについて>");
			com2.setTextColor(Color.RED);
			mes.addView(com2);
			// This local select hides the select button field inside this branch only.
			TextView select=new TextView(this);
			select.setText("画像選択:");
			select.setTextColor(Color.GREEN);
			mes.addView(select);
			TextView select2=new TextView(this);
			select2.setText("画像を選択して，その画像の編集を行います．");
			select2.setTextColor(Color.WHITE);
			mes.addView(select2);

			TextView shot=new TextView(this);
			shot.setText("撮影:");
			shot.setTextColor(Color.GREEN);
			mes.addView(shot);
			TextView shot2=new TextView(this);
			shot2.setText("カメラで撮影をして，撮影した画像の編集を行います．");
			shot2.setTextColor(Color.WHITE);
			mes.addView(shot2);

			TextView jpgpng=new TextView(this);
			jpgpng.setText("jpg/png変換:");
			jpgpng.setTextColor(Color.GREEN);
			mes.addView(jpgpng);
			TextView jpgpng2=new TextView(this);
			jpgpng2.setText("JPEG形式またはPNG形式の画像に形式変換ができます．");
			jpgpng2.setTextColor(Color.WHITE);
			mes.addView(jpgpng2);

			TextView set=new TextView(this);
			set.setText("設定:");
			set.setTextColor(Color.GREEN);
			mes.addView(set);
			TextView set2=new TextView(this);
			set2.setText("画面のサイズにリサイズして表示：\n"
					+ "ディスプレイより画像が大きな場合，ディスプレイに収まるようにリサイズしてから編集画面が起動します．\n\n"
					+ "保存形式：\n"
					+ "編集した画像を保存する形式（jpeg or png）や画像を保存するフォルダの指定ができます．\n\n"
					+ "保存場所を指定する：\n"
					+ "画像を保存するフォルダを指定します．画像を保存するフォルダを指定しない場合は，元の画像が保存されているフォルダに編集した画像が保存されます．");
			set2.setTextColor(Color.WHITE);
			mes.addView(set2);
			// ここまでは共通のメニュー

			TextView com=new TextView(this);
			com.setText("<編集メニューについて>");
			com.setTextColor(Color.RED);
			mes.addView(com);
			TextView trimming=new TextView(this);
			trimming.setText("トリミング:");
			trimming.setTextColor(Color.GREEN);
			mes.addView(trimming);
			TextView trimming2=new TextView(this);
			trimming2.setText("フリー：\n自由な比率でトリミングします．\n\n"
					+ "元画像の比率：\n編集する画像と同じ比率でトリミングします．\n\n"
					+ "ディスプレイの比率：\nディスプレイの比率でトリミングします．\n\n"
					+ "正方形:\n正方形の形にトリミングできます．");
			trimming2.setTextColor(Color.WHITE);
			mes.addView(trimming2);
			TextView reSize=new TextView(this);
			reSize.setText("リサイズ:");
			reSize.setTextColor(Color.GREEN);
			mes.addView(reSize);
			TextView reSize2=new TextView(this);
			reSize2.setText("縦横比を固定する：\nチェックを入れている場合は，元画像の縦横比が固定されたままリサイズされます．\n\n"
					+ "フリーサイズ：\n自由なサイズにリサイズします．\n\n"
					+ "フリーサイズ（数値）：\n入力した数値にリサイズします．");
			reSize2.setTextColor(Color.WHITE);
			mes.addView(reSize2);

			TextView un=new TextView(this);
			un.setText("取り消し:");
			un.setTextColor(Color.GREEN);
			mes.addView(un);
			TextView un2=new TextView(this);
			un2.setText("直前に行なった操作を取り消すことができます．");
			un2.setTextColor(Color.WHITE);
			mes.addView(un2);

			TextView back=new TextView(this);
			back.setText("位置を戻す:");
			back.setTextColor(Color.GREEN);
			mes.addView(back);
			TextView back2=new TextView(this);
			back2.setText("拡大や移動した画像を中心に戻すことができます．");
			back2.setTextColor(Color.WHITE);
			mes.addView(back2);

			TextView red=new TextView(this);
			red.setText("やり直し:");
			red.setTextColor(Color.GREEN);
			mes.addView(red);
			TextView red2=new TextView(this);
			red2.setText("行なったすべての処理をキャンセルして編集を一からやり直します．");
			red2.setTextColor(Color.WHITE);
			mes.addView(red2);

			TextView save=new TextView(this);
			save.setText("保存:");
			save.setTextColor(Color.GREEN);
			mes.addView(save);
			TextView save2=new TextView(this);
			save2.setText("編集した画像を保存します．");
			save2.setTextColor(Color.WHITE);
			mes.addView(save2);


			// Wrapping the column in a ScrollView lets the help scroll when it is taller than the
			// dialog; the shown dialog is kept in the dialog field.
			ScrollView ScrollView=new ScrollView(this);
			ScrollView.addView(mes);
			dialog = new AlertDialog.Builder(this)
					.setTitle("使い方")
					.setView(ScrollView)
					.show();
		}else if(tag.equals("jp")){  // jpg/png方式の変換
			// The two buttons come back into this same onClick under tags 'jpeg' and 'png'; the
			// dialog is stored so those branches can close it.
			LinearLayout set=new LinearLayout(this);
			set.setOrientation(LinearLayout.VERTICAL);
			Button jpeg=new Button(this);
			jpeg.setTag("jpeg");
			jpeg.setText("jpeg");
			jpeg.setOnClickListener(this);
			Button png=new Button(this);
			png.setTag("png");
			png.setText("png");
			png.setOnClickListener(this);
			set.addView(jpeg);
			set.addView(png);
			ScrollView ScrollView=new ScrollView(this);
			ScrollView.addView(set);
			dialog = new AlertDialog.Builder(this)
					.setTitle("変換する形式を選択してください．")
					.setView(ScrollView)
					.show();
		}else if(tag.equals("jpeg")){ // jpegに変換

			//ギャラリー呼び出し
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_PICK);
			// GETPICTJP sends the picked image to save with extension 'jpg'.
			startActivityForResult(intent, GETPICTJP);
			// Closes the format dialog stored by the 'jp' branch once the picker is launched.
			dialog.cancel();
		}else if(tag.equals("png")){  // pngに変換
			//ギャラリー呼び出し
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_PICK);
			// GETPICTPNG sends the picked image to save with extension 'png'.
			startActivityForResult(intent, GETPICTPNG);
			dialog.cancel();
		}else if(tag.equals("setting")){ // Setting activityに移動
			Intent intent=new Intent(this,Setting.class);
			startActivity(intent);
		}else if(tag.equals("shot")){ // カメラ撮影
			// 保存先のuriが取得できるまで繰り返す
			do{
				// Each attempt names the row with the current milliseconds plus .jpg, so a retry
				// gets a new title.
				String file_name = System.currentTimeMillis() + ".jpg";
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.TITLE, file_name);
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

				// insert returns null when no row could be created; the loop repeats until a URI
				// is obtained.
				mImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}while(mImageUri==null);

			//カメラ起動
			Intent i = new Intent();
			i.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write the full image into mImageUri, which is why the
			// CAM branch reads the field rather than the returned intent.
			i.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
			i.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.name());

			startActivityForResult(i, CAM);

		}
	}

	/**
	 * Dispatches on requestCode; for every known code a result other than RESULT_OK ends in a
	 * "could not select" toast, and unknown codes are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == GETPICT) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					//画像のある場所はuri
					Uri img = intent.getData();
					// MenuActivity receives the image as the URI's string under key "URI"; a null
					// intent or data throws inside the try and shows the (1) toast.
					Intent it=new Intent(this,MenuActivity.class);
					it.putExtra("URI", img.toString());
					startActivity(it);

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "画像を選択できませんでした(1)．", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "画像を選択できませんでした(2)．", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == GETPICT_FOLDER) { // フォルダ選択
			if (resultCode == Activity.RESULT_OK) {
				try {

					// 選択された画像のuri
					Uri img = intent.getData();
					// Same hand-off as GETPICT; the two branches differ only in which chooser
					// produced the URI.
					Intent it=new Intent(this,MenuActivity.class);
					it.putExtra("URI", img.toString());
					startActivity(it);

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "画像を選択できませんでした(1)．", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "画像を選択できませんでした(2)．", Toast.LENGTH_SHORT).show();
			}
		}else if(requestCode==GETPICTSHARE){ // イメージシェア

			if (resultCode == Activity.RESULT_OK) {

				// 画像uri
				Uri uri=intent.getData();

				// 画像パス
				String path=getRealPathFromURI(uri);

				// 共有インテント
				Intent share = new Intent(Intent.ACTION_SEND);
				// The content URI itself is passed as EXTRA_STREAM, and createChooser lets the
				// user pick the receiving app.
				share.putExtra(Intent.EXTRA_STREAM, uri);
				share.setType("image/*");
				startActivity(Intent.createChooser(share, "共有"));

			}else{
				Toast.makeText(this, "画像を選択できませんでした．", Toast.LENGTH_SHORT).show();
			}

		}else if(requestCode==GETPICTJP){ // jpg保存
			if (resultCode == Activity.RESULT_OK) {
				try
				{
					// save returns as soon as its worker thread starts, so this catch covers only
					// errors raised before that point; later outcomes arrive as toasts.
					save(intent,"jpg", requestCode, this.RESULT_OK);
				} catch (Exception e)
				{
					Toast.makeText(this, "画像の保存に失敗．", Toast.LENGTH_SHORT).show();
				}

			}else{
				Toast.makeText(this, "画像を選択できませんでした．", Toast.LENGTH_SHORT).show();
			}
		}else if(requestCode==GETPICTPNG){ // png保存
			if (resultCode == Activity.RESULT_OK) {
				try
				{
					// Same as the jpg branch with extension 'png'.
					save(intent,"png", requestCode, this.RESULT_OK);

				} catch (Exception e)
				{
					Toast.makeText(this, "画像の保存に失敗．", Toast.LENGTH_SHORT).show();
				}

			}else{
				Toast.makeText(this, "画像を選択できませんでした．", Toast.LENGTH_SHORT).show();
			}
		}else if(requestCode==CAM){	//カメラから戻ってきたとき

			if (resultCode == Activity.RESULT_OK) {
				if (mImageUri != null) {
					// The file path is looked up from the camera's row only for the toast text;
					// MenuActivity gets the URI.
					String path=getRealPathFromURIOld(mImageUri);
					Toast.makeText(this, path+"を編集します．", Toast.LENGTH_SHORT).show();
					Intent it=new Intent(this,MenuActivity.class); // メニュー選択画面
					it.putExtra("URI", mImageUri.toString());
					startActivity(it);
				} else {
					Toast.makeText(this, "カメラ画像の取得に失敗しました．", Toast.LENGTH_SHORT).show();
				}


			}else{
				Toast.makeText(this,"画像を選択できませんでした．", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Converts the picked image to the given extension and writes a new file: shows a
	 * non-cancelable spinner, then on a worker thread resolves the file path from the intent's
	 * URI, decodes it, and writes it to the user's folder when preference 'ss' is true, to
	 * MediaStore on Android 10 and later, or to public Pictures before that.
	 */
	void save(final Intent data,final String extension,final int requestCode,final int resultCode){

		//プログレスダイアログを表示
		final ProgressDialog mDialog=new ProgressDialog(this);
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setMessage("保存中・・・");
		mDialog.setCancelable(false);

		mDialog.show();

		// Created on the calling main thread, so runnables posted to it from the worker run back
		// on that thread.
		final Handler handler=new Handler();
		Thread t=new Thread(new Runnable() {
			@Override
			public void run() {

				// ギャラリーから呼び出される画像ファイルのパス
				FileInputStream fi=null;
				Bitmap bmp=null;
				// If the lookup below fails, path stays empty, opening it throws, and the save
				// ends as a failure.
				String path="";

				// 画像パスの取得
				try
				{
					Uri img = data.getData();
					// getRealPathFromURI returns the DATA column, so the image must be openable as
					// a plain file path.
					path = getRealPathFromURI(img);
				}
				catch(Exception e)
				{

				}

				// 画像の取得
				boolean get=true;
				//　画像の指定の有無
				if(get) {
					try {
						// A file that is not a decodable image leaves bmp null, which the check
						// below turns into a failure.
						fi = new FileInputStream(path);
						bmp = BitmapFactory.decodeStream(fi);
						fi.close();
					} catch (Exception e) {
						e.printStackTrace();
						mDialog.dismiss();
						get = false;
					}
				}
				if (bmp == null) {
					mDialog.dismiss();
					get = false;
				}
				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
				// 画像が取得できたか否か
				boolean finalGet = get;

				// 設定情報の取得
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);

				// 指定ディレクトリに保存・自動保存の設定がonか否か
				String savePath="";
				// With 'ss' set, the name is the 'SaveFileSelect' folder plus "/" plus a
				// yyyyMMdd_HHmmss timestamp and the extension, e.g. <folder>/yyyyMMdd_HHmmss.png.
				if (sp.getBoolean("ss", false)) {
					get = true;
					savePath=sp.getString("SaveFileSelect", "")
							+"/"+sdf.format(date) +"." + extension;
					// The path returned by Suffix.FileCheck replaces the candidate, so the file
					// written is whatever name it returns.
					savePath=Suffix.FileCheck(savePath);
					if (finalGet) {
						try {
							outputImage(savePath,bmp);
						}catch (Exception e) {
							get = false;
							Log.e("SAVE", e.getMessage());
						}
					}else{
						get = false;
					}
				}else{ // 指定ディレクトリに保存の指定がない
					// android10以上の場合はMediaStoreに保存
					if(finalGet) {
						try {
							// Android 10 (Q) and later save through MediaStore under
							// Pictures/shop_image_editing, and the returned relative path is what
							// the toast shows.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
							{
								savePath = outputImageExtension(bmp, extension);

							} else
							{
								// Earlier versions write straight into the public Pictures
								// directory under the same timestamp name.
								savePath=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + sdf.format(date) + "." + extension;
								savePath=Suffix.FileCheck(savePath);
								outputImage(savePath, bmp);
							}
						}catch (Exception e){
							get=false;
							Log.e("SAVE", e.getMessage());
						}
					}else{
						get = false;
					}
				}

				// Copied into finals because the posted Runnable can only capture effectively
				// final locals; get may have changed since finalGet was taken.
				final boolean finalFinalGet = get;
				final String finalSavePath = savePath;
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (finalFinalGet) {
							Toast.makeText(MainActivity.this, "(" +finalSavePath
									+ ")"+"に画像を保存しました．上手く保存されていない場合は、「使い方」をご覧ください。", Toast.LENGTH_LONG).show();

							// galleryに画像が保存されたことを知らせる内部処理
							// 保存したファイルパスを配列に入れる
							String[] paths = {finalSavePath};
							String[] mime = {"image/*"};
							// Asks the media scanner to index the saved path so gallery apps list
							// the new file; the spinner is dismissed on both outcomes.
							MediaScannerConnection.scanFile(getApplicationContext(), paths, mime, null);
							mDialog.dismiss();

						} else {
							// Every failure, from an unreadable source to a failed write, ends in
							// this same message.
							Toast.makeText(MainActivity.this, "設定から画像の保存場所を指定してください．(お使いの端末は特定の場所にしか画像を保存できません。設定から保存場所を「Pictures」、「Download」、「DCIM」、「Documents」などのいずれかにしてください。)。詳しくは使い方をご参照ください。", Toast.LENGTH_LONG).show();
							mDialog.dismiss();
						}

					}
				});
			}

		});
		// start returns at once; the caller learns the outcome only through the toast posted
		// later.
		t.start();
	}

	/**
	 * Maps a content URI to a file path by querying the provider and reading the DATA column from
	 * the first row; a null URI returns null.
	 */
	private String getRealPathFromURI(Uri contentUri)
	{
		if (contentUri == null)
		{
			return null;
		}
		Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
		cursor.moveToFirst();
		int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
		String path = cursor.getString(index);
		cursor.close();
		return path;
	}
	/**
	 * Same lookup as getRealPathFromURI, reading Media.DATA, which names the same column; used for
	 * the camera toast.
	 */
	private String getRealPathFromURIOld(Uri contentUri){
		if(contentUri==null) return null;
		Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
		cursor.moveToFirst();
		String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
		cursor.close();
		return path;
	}

	/**
	 * Calls recycle on the background view and clears the view fields; the catch ignores any
	 * exception, e.g. when bg is already null.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			bg.recycle();
			select=null;;
			jpc=null;
			setting=null;
			use=null;
			bg=null;
		}catch(Exception e){}
	}

	/**
	 * Counts resumes in the private "MovieEditor" preferences until 'assessment' is true, so
	 * returning from another activity also raises the count.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		// 評価画面表示のため
		final SharedPreferences dataStore=getSharedPreferences("MovieEditor",Context.MODE_PRIVATE);
		boolean assessment=dataStore.getBoolean("assessment", false);
		if(!assessment){
			// E.g. the tenth resume turns 9 into 10 and shows the dialog; the eleventh goes to 11,
			// so the dialog does not return unless 'later' resets the count.
			int cnt=dataStore.getInt("bootcount", 0);
			cnt++;
			final SharedPreferences.Editor editor=dataStore.edit();

			editor.putInt("bootcount", cnt); // 起動回数をカウント
			// commit writes synchronously, so the new count is stored before any dialog is shown.
			editor.commit();

			if(cnt==10){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle( "画像の編集屋さんをご利用いただきありがとうございます．");
				builder.setMessage("Google playでのアプリの評価をよろしくお願いします．");

				builder.setPositiveButton("評価する", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both rating and refusing set 'assessment', which stops the counting for
						// good.
						editor.putBoolean("assessment", true);
						editor.commit();
						//Google Play 起動用のアドレスを指定
						Uri uri = Uri.parse("market://details?id=com.example.shop_image_editing");
						//インテント生成
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						//アクティビティを呼び出す
						startActivity(intent);
					}
				});
				builder.setNeutralButton("あとで\n評価する", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Resetting to 0 brings the dialog back after ten more resumes.
						editor.putInt("bootcount", 0); // リセット
						editor.commit();
					}
				});
				builder.setNegativeButton("評価しない", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						editor.putBoolean("assessment", true);
						editor.commit();
					}
				});
				// Not cancelable, so one of the three buttons must decide.
				builder.setCancelable(false);
				AlertDialog dialog = builder.create();
				dialog.show();
			}

		}

	}

	/**
	 * Writes bmp to fname, choosing the codec from the name's extension via Suffix.getTitle then
	 * Suffix.getSuffix; only 'jpg' and 'png' are compressed. Quality 100 affects JPEG only, since
	 * PNG is lossless. Errors are reported by toast and not rethrown.
	 */
	void outputImage(String fname,Bitmap bmp){

		//入出力
		FileOutputStream fout;
		try {
			//ファイルの拡張子を取得
			String suffix = Suffix.getTitle(fname);
			suffix = Suffix.getSuffix(suffix);

			File file = new File(fname);
			// Opening the stream creates or truncates the file before the extension check below.
			fout = new FileOutputStream(file);

			//拡張子に合わせた圧縮方式をとる
			if(suffix.equals("jpg"))
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fout);
			else if(suffix.equals("png"))
				bmp.compress(Bitmap.CompressFormat.PNG, 100, fout);
			else{
				Toast.makeText(this, "不正なファイル形式です．("+suffix+")", Toast.LENGTH_SHORT).show();
				return;
			}

			fout.close();


		} catch (IOException e) {
			// IOException covers a failed open, write or close; any other exception, such as a
			// null bmp, falls to the next catch.
			Toast.makeText(this, "画像の保存に失敗しました．("+fname+")", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		catch(Exception g){
			Toast.makeText(this, "保存領域が不足しているか，パスが不正です．("+fname+")", Toast.LENGTH_SHORT).show();
			g.printStackTrace();
		}

	}

    /*
    AndroidQ以上で画像保存
     */
	String outputImageExtension(Bitmap bmp,String extension) throws IOException {

		// ファイル名
		Date date = new Date();
		// Saves bmp through MediaStore and returns its relative path for display; used by save on
		// Android 10 and later.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");

		// JPEG is the default, so an extension other than 'png' or 'jpg' is encoded as JPEG while
		// keeping that extension in the name.
		Bitmap.CompressFormat compressFormat=Bitmap.CompressFormat.JPEG;
		String mimeType="image/jpeg";
		if(extension.equals("png")){
			compressFormat= Bitmap.CompressFormat.PNG;
			mimeType="image/png";
		}else if(extension.equals("jpg")){
			compressFormat= Bitmap.CompressFormat.JPEG;
			mimeType="image/jpeg";
		}
		// ファイル名
		String fileName=sdf.format(date) +"." + extension;;

		ContentValues contentValues = new ContentValues();
		contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
		contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType);
		//写真を半完成品に（他のアプリに対して待機モードに出す）
		contentValues.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);
		// RELATIVE_PATH puts the file in Pictures/shop_image_editing/ on primary storage; with
		// IS_PENDING at 1 other apps do not see the row while it is being written.
		contentValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/shop_image_editing/");

		ContentResolver resolver = getApplicationContext().getContentResolver();
		// The new row's URI is the target of the output stream below.
		final Uri item = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), contentValues);

		try (OutputStream outputStream = getContentResolver().openOutputStream(item))
		{
			// A false return from compress is turned into an IOException so the catch removes the
			// row.
			if (!bmp.compress(compressFormat, 100,outputStream)) throw new IOException("compress failed: " + item);

		} catch (IOException e) {
			e.printStackTrace();
			// A failed write removes the unfinished item and reaches the caller as a failure.
			resolver.delete(item, null, null);
			throw e;
		}

		//写真が完成品に
		contentValues.clear();
		// Clearing IS_PENDING publishes the finished image to other apps; it runs only after the
		// write succeeded.
		contentValues.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
		resolver.update(item, contentValues, null, null);

		// Returns a storage-relative path such as Pictures/shop_image_editing/yyyyMMdd_HHmmss.png,
		// which save shows in its toast.
		return Environment.DIRECTORY_PICTURES + "/shop_image_editing/"+fileName;
	}

}
