package com.bellazo.shop_image_editing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Single screen for editing one image. Every button, including those built inside the dialogs
 * below, registers this activity as its click listener, so onClick routes all of them by their
 * String tag.
 */
public class MenuActivity extends Activity implements View.OnClickListener {
    Uri imageUri;
    ImageView image;

    /**
     * FScale with x,y is the starting view transform that "firstplace" restores: scale first, then
     * offset.
     */
    float FScale,x,y;

    int dispWidth,dispHeight,imgWidth,imgHeight;
    /**
     * The current display scale, shown rounded to two places in ScaleinfoView.
     */
    double scale;
    Matrix matrix;

    /**
     * Holds only the most recently shown AlertDialog. Dialog buttons cancel whatever this points
     * to, so a handler that opens a new dialog must cancel the old one before reassigning this
     * field, or the old one can no longer be reached.
     */
    AlertDialog dialog;
    /**
     * Created afresh, and checked, each time the resize dialog opens. The size tags read it, so
     * they rely on that dialog having been built first.
     */
    CheckBox checkBox;
    /**
     * Set when the numeric free-size dialog opens and nulled after OK or cancel.
     */
    EditText wid,hei;

    private GestureDetector _gesDetect;
    private ScaleGestureDetector _gestureDetector;
    float cx, cy;
    /**
     * When false, edits replace bmp without filling bbmp, and "back" then only has whatever
     * snapshot was left earlier.
     */
    boolean torikesi;

    /**
     * bmp is the working image that every edit replaces. bbmp is a single undo slot, not a stack:
     * each edit taken while torikesi is true overwrites it, and "back" clears it after restoring.
     * So only the state before the most recent snapshotting edit can be recovered.
     */
    private Bitmap bmp,bbmp;
    TextView ScaleinfoView;

    /**
     * Every hand-off to another screen writes to the same "tmp.png" name in the app files
     * directory, passed through FileCheck. A later hand-off reuses this field and that file name.
     */
    String tmpPath;

    private InterstitialAd mInterstitialAd;

    /**
     * One pointer feeds the gesture detector. Two or more pointers first update the pinch
     * midpoint, then feed the scale detector, so cx/cy are already current when scale callbacks
     * run for this event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getPointerCount()==1) {
            _gesDetect.onTouchEvent(event);
        }else{
            CentralPoint(event);
            _gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Midpoint of the first two pointers, used as the zoom centre. It requires at least two
     * pointers, because getX(1) on a single-pointer event throws. Example: pointers at (100,200)
     * and (300,400) give cx=200, cy=300.
     */
    void CentralPoint(MotionEvent event){
        //ズーム処理の中心点を算出
        cx=(float)((event.getX(0)+event.getX(1))/2.0);
        cy=(float)((event.getY(0)+event.getY(1))/2.0);
    }

    /**
     * Dispatches on the tag of the clicked view. Each tag is unique and every branch returns, so
     * branch order only decides how many comparisons run. Every view wired to this listener must
     * carry a String tag, because a null tag makes ttag.equals throw.
     */
    @Override
    public void onClick(View v) {
        String ttag =(String)v.getTag();
        //戻す
        if(ttag.equals("back")){
            // Undo is possible only while a snapshot exists. After a restore bbmp is null, so a
            // second press shows the "cannot undo further" toast.
            if(bbmp!=null){
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("しばらくお待ちください・・・");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // Created on the UI thread, where onClick runs, so anything posted to it runs
                // there.
                final Handler handler = new Handler();
                // The worker thread does no work of its own. It only posts back to the UI handler,
                // so the copy and reset() run on the UI thread once the spinner has been shown.
                new Thread(new Runnable(){
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    //保管用の画像からカレント画像へ復元
                                    bmp = bbmp.copy(Bitmap.Config.ARGB_8888, true);
                                    // A copy, not the snapshot itself, becomes the working image.
                                    // The snapshot reference is then dropped, so later edits
                                    // cannot change what was restored.
                                    reset();
                                    bbmp=null;
                                }catch(Exception e){

                                }
                                // Dismissed whether or not the restore threw, because the catch is
                                // empty. Otherwise the non-cancelable spinner would stay on
                                // screen.
                                progressDialog.dismiss();
                            }
                        });
                    }
                }).start();
            }else{
                Toast.makeText(this, "これ以上操作を取り消せません．", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        //ファーストポジション
        if(ttag.equals("firstplace")){
            //matrix リセット　プラス　表示    scaleリセット
            matrix = new Matrix();
            // Rebuilds the view matrix from scratch: scale first, then translate. The offset x,y
            // is therefore applied in screen pixels and is not scaled. Example: with scale 0.5 and
            // x=10, image point (100,0) lands at (60, y). Reversing the order would scale the
            // offset too.
            scale=FScale;
            matrix.postScale((float)scale, (float)scale);
            matrix.postTranslate(x, y);
            image.setImageMatrix(matrix);
            // Going through String.valueOf keeps the decimal text, so HALF_UP works on that text
            // and not on the raw binary value. Example: 0.6666667 shows as "×0.67", and 1.005
            // rounds to 1.01.
            BigDecimal bigDecimal = new BigDecimal(
                    String.valueOf(scale));
            BigDecimal bigDecimal2 = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            ScaleinfoView.setText("×" + (double) (bigDecimal2.doubleValue()));
            return;
        }

        //re設定
        if(ttag.equals("restart")) {
            // Relaunches this screen with the same "URI" extra and finishes this one, dropping all
            // edits and the undo snapshot. imageUri must be non-null here.
            Intent intent2 = new Intent(this, MenuActivity.class);
            intent2.putExtra("URI", imageUri.toString());
            startActivity(intent2);
            finish();
            return;
        }

        // Saving runs on a worker thread behind a non-cancelable spinner. Only the success or
        // failure report is posted back to the UI thread.
        if(ttag.equals("save")){
            //プログレスダイアルを表示
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("保存中・・・");
            progressDialog.setCancelable(false);
            progressDialog.show();

            //マルチスレッドハンドラ
            final Handler handler = new Handler();
            // Preferences and the file write are handled on this worker thread, not the UI thread.
            new Thread(new Runnable(){
                @Override
                public void run() {
                    //ファイル名用時間
                    Date date = new Date();
                    // Second-level timestamp name, formatted as yyyyMMdd_HHmmss. Two saves within
                    // the same second produce the same base name before FileCheck sees it. A new
                    // formatter is made on each run, so none is shared between threads.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    //各種設定読み込み
                    SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(MenuActivity.this);
                    // The preference default is "JPEG". Any value other than PNG or WEBP keeps the
                    // "jpg" extension.
                    String OutPutExt = setting.getString("pic_type", "JPEG");

                    //文字列の拡張子変換
                    String ext = "jpg";
                    if(OutPutExt.equals("PNG")) ext = "png";
                    else if(OutPutExt.equals("WEBP")) ext = "webp";
                    else if(OutPutExt.equals("JPEG")) ext = "jpg";

                    //保存処理
                    boolean success = false;
                    // When "ss" is set, the path is built from the user-chosen "SaveFileSelect"
                    // folder and the API-level branch below is skipped entirely.
                    boolean selectFlg = setting.getBoolean("ss", false);
                    String FilePath="";
                    if(selectFlg){
                        //保存するSDカードのフォルダの読み込み
                        String SFolder = setting.getString("SaveFileSelect", "");
                        FilePath = FileCheck(SFolder + "/" + sdf.format(date) + "." + ext);
                        try {
                            outputImage(FilePath, bmp);
                            success = true;
                        } catch (Exception e) {
                        }
                    }else{
                        try {
                            // From Android 10 (Q) the single-argument outputImage is used and
                            // supplies the path. It is given no name or extension from above.
                            // Older versions write into the public Pictures directory.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                FilePath = outputImage(bmp);
                            }else{
                                File downloadsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                                FilePath = downloadsFolder + "/" + sdf.format(date) + "." + ext;
                                FilePath = FileCheck(FilePath);
                                outputImage(FilePath, bmp);
                            }
                            success = true;
                        } catch (Exception e) {
                        }
                    }
                    // Final copies are needed because the posted Runnable can only capture
                    // effectively final locals, and success and FilePath are reassigned above.
                    final boolean success2 = success;
                    final String FilePath2 = FilePath;
                    //保存処理が終わったら通知
                    handler.post(new Runnable(){
                        @Override
                        public void run() {
                            // Any exception in either save branch lands here as a failure. The
                            // error toast then points the user at the save-location setting, and
                            // the activity stays open.
                            if(success2){
                                Toast.makeText(MenuActivity.this, "(" + FilePath2 + ")に画像を保存しました．", Toast.LENGTH_SHORT).show();
                                //各種へ通知
                                String[] savePaths = {FilePath2};
                                //MIME
                                String[] mimeTypes = {"image/*"};
                                // Tells the media scanner about the new file so galleries list it.
                                // The null callback means no completion notice is received.
                                MediaScannerConnection.scanFile(getApplicationContext(), savePaths, mimeTypes, null);
                                //プログレスダイアル表示解除
                                progressDialog.dismiss();
                                //広告を表示してアクティビティを閉じる
                                if (mInterstitialAd != null) {
                                    // The ad is shown only if it has already loaded. The activity
                                    // finishes right after in either case.
                                    mInterstitialAd.show(MenuActivity.this);
                                } else {
                                    Log.d("TAG", "The interstitial ad wasn't ready yet.");
                                }
                                // A successful save always closes the editor, so nothing after
                                // this point can touch bmp.
                                finish();
                            }else{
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
            // Scaling by (-1,-1) mirrors both axes, which is the same as a 180° turn. The source
            // rectangle uses imgWidth/imgHeight, so those must equal bmp's current size: a larger
            // value makes createBitmap throw, and a smaller one would crop. The size is unchanged,
            // so the view is just given the new bitmap without reset().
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
            // Vertical mirror only; the width and height are kept, so no reset() follows.
            if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            Matrix matrixf = new Matrix();
            matrixf.postScale((float)1.0, (float)-1.0);
            bmp = Bitmap.createBitmap(bmp, 0, 0,imgWidth,imgHeight, matrixf, true);
            image.setImageBitmap(null);
            image.setImageBitmap(bmp);
            return;
        }

        //左右反転
        if(ttag.equals("HFlip")){
            // Horizontal mirror only; the width and height are kept, so no reset() follows.
            if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            Matrix matrixf = new Matrix();
            matrixf.postScale((float)-1.0, (float)1.0);
            bmp = Bitmap.createBitmap(bmp, 0, 0,imgWidth,imgHeight, matrixf, true);
            image.setImageBitmap(null);
            image.setImageBitmap(bmp);
            return;
        }

        //90度回転（左）
        if(ttag.equals("LRoll")){
            // Rotating swaps the width and height (800×600 becomes 600×800), which is why
            // rotations call reset() while flips only swap the bitmap in the view.
            if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            Matrix matrixf = new Matrix();
            matrixf.postRotate(-90);
            bmp = Bitmap.createBitmap(bmp, 0, 0,imgWidth,imgHeight, matrixf, true);
            reset();
            return;
        }

        //90度回転（右）
        if(ttag.equals("RRoll")){
            // Same as the left turn with the opposite angle. The dimensions swap, so reset()
            // follows.
            if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            Matrix matrixf = new Matrix();
            matrixf.postRotate(90);
            bmp = Bitmap.createBitmap(bmp, 0, 0,imgWidth,imgHeight, matrixf, true);
            reset();
            return;
        }

        //トリミング画面を表示
        if(ttag.equals("trim")){
            // Trim choices. They are added in the order free, original-ratio, display-ratio,
            // square, not the order they are created. Each tag returns to onClick and goes on to
            // startTrim.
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

            dialog = new AlertDialog.Builder(this)
                    .setTitle("トリミング")
                    .setView(sv)
                    .show();
            return;
        }

        //リサイズ画面を表示
        if(ttag.equals("rsize")){
            // Resize choices. The aspect-lock box starts checked on every opening. Preset buttons
            // use their tag, such as "s_240_240" or "QVGA", to select a size branch below.
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);

            //チェックボックス
            checkBox = new CheckBox(this);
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

            dialog = new AlertDialog.Builder(this)
                    .setTitle("リサイズ")
                    .setView(sv)
                    .show();
            return;
        }

        //スタンプ
        if(ttag.equals("s_240_240")){
            // With the lock on, both factors come from the target width, so the height follows the
            // aspect ratio: a 1000×500 image gets 0.24 on both axes, giving 240×120. With the lock
            // off, each axis gets its own factor: 0.24 and 0.48, giving 240×240. The factors are
            // doubles, so an imgWidth of 0 gives Infinity rather than an exception.
            if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            if(checkBox.isChecked()) {
                DoResize((double) 240 / imgWidth, (double)240/imgWidth);
                DoResize2((double) 240 / imgWidth, (double)240/imgWidth);
            }else{
                DoResize((double) 240 / imgWidth, (double)240/imgHeight);
                DoResize2((double) 240 / imgWidth, (double)240/imgHeight);
            }
            reset();
            dialog.cancel();
            return;
        }

        //スタンプ
        if(ttag.equals("s_370_320")){
            // With the lock on, only the 370 width is used and the 320 height is ignored.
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
            // With the lock on, only the 96 width is used and the 74 height is ignored.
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
            // The current bmp is written synchronously on the UI thread before the trim screen
            // starts, and the tag is passed along to choose the trim mode. No undo snapshot is
            // taken here.
            outputImage(tmpPath,bmp);
            startTrim(tmpPath,ttag);
            dialog.cancel();
            return;
        }

        //選択トリミング
        if(ttag.equals("square")){
            //トリミング開始
            tmpPath = FileCheck(getApplicationContext().getFilesDir()+"/tmp.png");
            // Same hand-off as "free"; only the tag passed to startTrim differs.
            outputImage(tmpPath,bmp);
            startTrim(tmpPath,ttag);
            dialog.cancel();
            return;
        }

        //選択トリミング
        if(ttag.equals("original")){
            //トリミング開始
            tmpPath = FileCheck(getApplicationContext().getFilesDir()+"/tmp.png");
            // Same hand-off as "free"; only the tag passed to startTrim differs.
            outputImage(tmpPath,bmp);
            startTrim(tmpPath,ttag);
            dialog.cancel();
            return;
        }

        //選択トリミング
        if(ttag.equals("disp")){
            //トリミング開始
            tmpPath = FileCheck(getApplicationContext().getFilesDir()+"/tmp.png");
            // Same hand-off as "free"; only the tag passed to startTrim differs.
            outputImage(tmpPath,bmp);
            startTrim(tmpPath,ttag);
            dialog.cancel();
            return;
        }

        //画面サイズ
        if(ttag.equals("screen")){
            // Targets the display size. With the lock on, only dispWidth is used: on a 1080-wide
            // display a 2160-wide image gets 0.5 on both axes.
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
            // Preset 160×120. With the lock on, only 160 is used.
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
            // Preset 320×240. With the lock on, only 320 is used.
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
            // Preset 400×240. With the lock on, only 400 is used.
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
            // Uses 640 by 240, as the button label states. With the lock on, only 640 is used.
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
            // Preset 640×480. With the lock on, only 640 is used.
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
            // Preset 854×480. With the lock on, only 854 is used.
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
            // Preset 800×600. With the lock on, only 800 is used.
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
            // Preset 960×540. With the lock on, only 960 is used.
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
            // Preset 1024×768. With the lock on, only 1024 is used.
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
            // Preset 1280×768. With the lock on, only 1280 is used.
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
            // Preset 1280×960. With the lock on, it gives the same result as WXGA, since only 1280
            // is used.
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
            // Square icon size. The lock only matters for non-square images: with it on, a 200×100
            // image gives 16×8; with it off, 16×16.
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
            // The resize dialog is cancelled first because the dialog field is overwritten below.
            // Otherwise it would stay open with no reference left to close it.
            dialog.cancel();
            LinearLayout ln = new LinearLayout(this);
            ln.setOrientation(LinearLayout.VERTICAL);

            //横リニア
            LinearLayout ln_width = new LinearLayout(this);
            ln_width.setOrientation(LinearLayout.HORIZONTAL);
            ln_width.setGravity(Gravity.CENTER);

            wid = new EditText(this);
            wid.setHint("width");
            wid.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The input type allows digits only and the filter allows at most four, so values run
            // from 0 to 9999. Anything above 3000 is rejected on OK.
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
                // An empty field throws NumberFormatException, and any cast failure also lands in
                // the catch, so both end in the "invalid input" toast.
                int _width = Integer.parseInt(((SpannableStringBuilder)wid.getText()).toString());
                int _height = Integer.parseInt(((SpannableStringBuilder)hei.getText()).toString());
                // The size check runs before the snapshot, so a rejected value leaves bmp and bbmp
                // untouched.
                if(_width > 3000 || _height > 3000) {
                    Toast.makeText(this, "値が大きすぎます．", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
                // The checkBox here is still the one from the resize dialog this flow was opened
                // from. With the lock on, the height entry is ignored.
                if(checkBox.isChecked()) {
                    DoResize(_width / (double)imgWidth, _width / (double)imgWidth);
                    DoResize2(_width / (double)imgWidth, _width / (double)imgWidth);
                }else{
                    DoResize(_width / (double)imgWidth, _height / (double)imgHeight);
                    DoResize2(_width / (double)imgWidth, _height / (double)imgHeight);
                }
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
            // Closing without input also drops the two fields.
            dialog.cancel();
            wid=null;hei=null;
            return;
        }

        //フリーサイズ
        if(ttag.equals("freesize")){
            // tmpPath is fixed on the UI thread before the worker starts, so the write and the
            // existence check both use the same path. If the file is missing after the write, the
            // spinner simply closes and no screen opens. Request code 2222 identifies this result
            // in onActivityResult.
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
                    outputImage(tmpPath,bmp);
                    handler.post(new Runnable(){
                        @Override
                        public void run() {
                            File file = new File(tmpPath);
                            if(file.exists()){
                                Intent intent = new Intent(MenuActivity.this,ReSizeActivity.class);
                                intent.putExtra("PATH",tmpPath);
                                startActivityForResult(intent,2222);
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
            // Only a reduced preview is handed to the adjust screen. When the image is wider than
            // a ninth of the display, both axes are scaled to that width to keep the aspect ratio:
            // on a 1080-wide display, a 1000×750 image becomes 120×90. Narrower images are written
            // unchanged. No undo snapshot is taken here.
            if(imgWidth>dispWidth/9f) {
                outputImage(tmpPath,EditHSV.Resize(bmp, imgWidth, imgHeight, (dispWidth/9f)/imgWidth, (dispWidth/9f)/imgWidth));
            }else {
                outputImage(tmpPath, bmp);
            }

            Intent intent = new Intent(this,ChangeLightActivity.class);
            intent.putExtra("PATH",tmpPath);
            startActivityForResult(intent,2211);
            return;
        }

        //彩度**********************************************************************
        if(ttag.equals("satu")){
            // Same preview reduction as "light", a ninth of the display width. Request code 1212
            // identifies this result.
            String fileName = getApplicationContext().getFilesDir()+"/tmp.png";
            tmpPath = FileCheck(fileName);
            if(imgWidth>dispWidth/9f) {
                outputImage(tmpPath,EditHSV.Resize(bmp, imgWidth, imgHeight, (dispWidth/9f)/imgWidth, (dispWidth/9f)/imgWidth));
            }else {
                outputImage(tmpPath, bmp);
            }

            Intent intent = new Intent(this,ChangeSaturationActivity.class);
            intent.putExtra("PATH",tmpPath);
            startActivityForResult(intent,1212);
            return;
        }

        //色相********************************************************************
        if(ttag.equals("hue")){
            // Same preview reduction as "light", a ninth of the display width. Request code 1232
            // identifies this result.
            String fileName = getApplicationContext().getFilesDir()+"/tmp.png";
            tmpPath = FileCheck(fileName);
            if(imgWidth>dispWidth/9f) {
                outputImage(tmpPath,EditHSV.Resize(bmp, imgWidth, imgHeight, (dispWidth/9f)/imgWidth, (dispWidth/9f)/imgWidth));
            }else {
                outputImage(tmpPath, bmp);
            }

            Intent intent = new Intent(this,ChangeHueActivity.class);
            intent.putExtra("PATH",tmpPath);
            startActivityForResult(intent,1232);
            return;
        }

        //画像効果
        if(ttag.equals("ef")){
            // Whole-image effects. Each button's tag selects one of the effect branches further
            // down.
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
            Button QuadVal = new Button(this);
            QuadVal.setTag("nega");
            QuadVal.setText("色の反転");
            QuadVal.setOnClickListener(this);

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

            layout.addView(Gray);
            layout.addView(TwoVal);
            layout.addView(QuadVal);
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

            dialog = new AlertDialog.Builder(this)
                    .setTitle("特殊効果")
                    .setView(sv)
                    .show();
            return;
        }

        //部分効果
        if(ttag.equals("pe")){
            // Partial effects. These tags are the whole-image ones prefixed with "p", and each
            // maps to its own value for callCropVal.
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
            Button QuadVal = new Button(this);
            QuadVal.setTag("pnega");
            QuadVal.setText("色の反転");
            QuadVal.setOnClickListener(this);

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
            layout.addView(QuadVal);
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

            dialog = new AlertDialog.Builder(this)
                    .setTitle("部分特殊効果")
                    .setView(sv)
                    .show();
            return;
        }


        //部分効果-印象派

        if(ttag.equals("pimp")){
            // Every partial tag passes a different value. Keep them distinct when adding entries.
            callCropVal(1000);
            return;
        }

        if(ttag.equals("pgray")){
            callCropVal(1111);
            return;
        }

        if(ttag.equals("pnega")){
            callCropVal(9999);
            return;
        }

        if(ttag.equals("ptwoval")){
            callCropVal(9991);
            return;
        }

        if(ttag.equals("psharp")){
            callCropVal(9992);
            return;
        }

        if(ttag.equals("psharp2")){
            callCropVal(9993);
            return;
        }

        if(ttag.equals("pedge")){
            callCropVal(9994);
            return;
        }

        if(ttag.equals("pedge2")){
            callCropVal(9995);
            return;
        }

        if(ttag.equals("pebos")){
            callCropVal(9996);
            return;
        }

        if(ttag.equals("pcopper")){
            callCropVal(9997);
            return;
        }

        if(ttag.equals("pgradation")){
            callCropVal(9998);
            return;
        }

        if(ttag.equals("pgradation2")){
            callCropVal(9980);
            return;
        }

        if(ttag.equals("pmosaic")){
            callCropVal(9981);
            return;
        }

        if(ttag.equals("pmosaic2")){
            callCropVal(9982);
            return;
        }

        if(ttag.equals("pmosaic3")){
            callCropVal(9983);
            return;
        }

        if(ttag.equals("pthermography")){
            callCropVal(9984);
            return;
        }

        if(ttag.equals("psepia")){
            callCropVal(9985);
            return;
        }

        if(ttag.equals("pglass")){
            callCropVal(9986);
            return;
        }

        if(ttag.equals("pposterization2")){
            callCropVal(9987);
            return;
        }

        if(ttag.equals("pposterization4")){
            callCropVal(9988);
            return;
        }

        if(ttag.equals("pposterization8")){
            callCropVal(9989);
            return;
        }

        if(ttag.equals("pdot")){
            callCropVal(9970);
            return;
        }

        if(ttag.equals("ppen")){
            callCropVal(9971);
            return;
        }

        //印象派**************************************************************
        if(ttag.equals("imp")){
            // The pattern shared by the effect branches: the view is cleared and the chooser
            // cancelled on the UI thread, then a non-cancelable spinner covers the screen while
            // the worker takes the snapshot and replaces bmp. reset() and the dismissal are posted
            // back so they run on the UI thread.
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
                    bmp = EditHSV.changeImp(bmp);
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

        //漫画風（処理なし）
        if(ttag.equals("comic")){
            return;
        }

        //**********************************************************
        if(ttag.equals("posterization2")){
            // The level argument, 2, 4 or 8, matches the button label.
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
            // Same worker pattern as the other effects, using changeGlass.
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
            // Same worker pattern as the other effects, using changeSepia.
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
                // Same worker pattern. The fixed arguments 0, 1.0f, 1.0f are passed unchanged to
                // changeHsv.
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
            // Same worker pattern as the other effects, using changeGray.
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
            // Uses an eighth of the display width, not a ninth: on a 1080-wide display the preview
            // is capped at 135 px wide.
            dialog.cancel();

            String fileName = getApplicationContext().getFilesDir()+"/tmp.png";
            tmpPath = FileCheck(fileName);
            if(imgWidth>dispWidth/8f) {
                outputImage(tmpPath,EditHSV.Resize(bmp, imgWidth, imgHeight, (dispWidth/8f)/imgWidth, (dispWidth/8f)/imgWidth));
            }else {
                outputImage(tmpPath, bmp);
            }

            //二値化画面へ
            Intent intent = new Intent(this, BinarizationActivity.class);
            intent.putExtra("PATH",tmpPath);
            startActivityForResult(intent, 1125);
            return;
        }

        //********************************************************
       if(ttag.equals("nega")){
            // Same worker pattern as the other effects, using changeNega.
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
                    // The 3×3 weights sum to 0, so a uniform area gives 0. For example, a 150
                    // centre among 100s gives 1200−800 = 400, so only points that differ from
                    // their neighbours stand out. Nine weights go with changeMask.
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
                    // The 5×5 version of the above: 24 at the centre against 24 weights of −1
                    // still sums to 0. Twenty-five weights go with changeMask2.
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
                    // The weights sum to 1, so a uniform area keeps its value (900−800 = 100 for
                    // all-100 input) and only the differences are boosted.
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
                    // The 5×5 weights sum to 1 (25−24), giving a stronger sharpening than the 3×3
                    // "sharp".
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
                    // Only the top-left and centre weights are non-zero, and they sum to 0, so a
                    // uniform area gives 0. 128 is passed as the third argument.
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
                    // Same worker pattern. The snapshot is taken on the worker before changeCopper
                    // replaces bmp.
                    if(torikesi)bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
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
                    // Equal weights summing to 1 average the 3×3 neighbourhood. Eight 100s and one
                    // 190 give (800+190)/9 = 110.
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
                    // A 5×5 average, 25 weights each 1/25, blurs more than the 3×3 version. It
                    // goes with changeMask2.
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
                    // The mosaic argument rises 4, 8, 16 from the small to the large button.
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
                   // A fixed argument of 8 is passed to changeDot.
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
                   // Same worker pattern as the other effects, using changePen.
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

}
