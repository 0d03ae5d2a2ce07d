package com.bellazo.shop_image_editing;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MenuActivity extends Activity implements View.OnClickListener{
    // 画面サイズ
    int dispWidth;
    int dispHeight;    
    // 表示中の画像サイズ
    int imgWidth;
    int imgHeight;
    // 表示情報
    TextView infoView;
    TextView ScaleinfoView;
    
    // 表示画像 
    private Bitmap bmp; 
    ImageView image; 
    double scale;   

    float                 x,y;               // 画像の描画開始位置

    void DoResize(double sx, double sy){
        Matrix matrix = new Matrix();
        
        // Stepped shrinking runs only when both axes shrink; a mixed or enlarging factor is
        // applied in one pass.
        if(sx<1 && sy<1){
            // 縮小時は4段階に分けて縮小する
            matrix.postScale((float)Math.exp(Math.log(sx)/4),(float)Math.exp(Math.log(sy)/4));
            // The first pass reads imgWidth/imgHeight, which must still match bmp; later passes
            // read bmp's own size because it has already shrunk.
            bmp = Bitmap.createBitmap(bmp, 0, 0, imgWidth, imgHeight, matrix, true);
            for(int i=0; i<3; i++){
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            }
        }else{
            matrix.postScale((float)sx, (float)sy);
            bmp = Bitmap.createBitmap(bmp, 0, 0, imgWidth, imgHeight, matrix, true);
        }// bmpが拡大画像になった         
        // Sizes must be refreshed before the centring below, which uses them.
        imgWidth = bmp.getWidth(); imgHeight = bmp.getHeight();
        
        // 拡大後の画像サイズを確認 画面の中央に来るように，座標を計算
        x = (dispWidth-imgWidth)/2; y = (dispHeight-imgHeight)/2;
        
        // 画像を表示 
        image.setImageBitmap(null); // 前の画像を消去
        image.setImageBitmap(bmp);
        Matrix mat = new Matrix();
        // Offsets come from integer division, e.g. (1080-801)/2 = 139, and go negative when the
        // image is larger than the screen.
        mat.postTranslate(x, y);
        image.setImageMatrix(mat);
        
        // The resize is baked into bmp, so the display scale goes back to 1.
        scale = 1.0;
        ScaleinfoView.setText("×"+scale);
        infoView.setText(imgWidth+"x"+imgHeight);
    }

    /**
     * Same as DoResize but always in one pass, and the old bitmap is not cleared from the view
     * first.
     */
    void DoResize2(double sx, double sy){
        Matrix matrix = new Matrix();
        matrix.postScale((float)sx, (float)sy);
        bmp = Bitmap.createBitmap(bmp, 0, 0, imgWidth, imgHeight, matrix, true);                 
        imgWidth = bmp.getWidth(); imgHeight = bmp.getHeight();
        
        // 拡大後の画像サイズを確認
        // 画面の中央に来るように，座標を計算 
        x = (dispWidth-imgWidth)/2; y = (dispHeight-imgHeight)/2;
        
        // 画像を表示 
        image.setImageBitmap(bmp);
        Matrix mat = new Matrix();
        mat.postTranslate(x, y);
        image.setImageMatrix(mat);
        
        scale = 1.0;
        ScaleinfoView.setText("×"+scale);
        infoView.setText(imgWidth+"x"+imgHeight);
    }

    void startTrim(String path, String mode){ 
        //　トリミング画面を起動 
        String [] filePath = {path};
        Intent i = new Intent(this, CropImage.class);
        i.putExtra("image-path", filePath[0]);
        i.putExtra("scale", true);
        
        if(mode.equals("square")){
            i.putExtra("aspectX", 1);
            i.putExtra("aspectY", 1);
        }else if(mode.equals("original")){
            // Uses the size currently displayed, which DoResize may have changed.
            i.putExtra("aspectX", imgWidth);
            i.putExtra("aspectY", imgHeight);
        }else if(mode.equals("disp")){
            i.putExtra("aspectX", dispWidth);
            i.putExtra("aspectY", dispHeight);
        }else{
            // Any mode other than the three above sends 0 for both aspect values.
            i.putExtra("aspectX", 0);
            i.putExtra("aspectY", 0);
        }
        i.putExtra("return-data", false);
        // The crop result is written back over the input file.
        i.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        startActivityForResult(i, 1010); 
        // 後でトリミング処理の戻り値を受け取る
    }
    
    /**
     * Appends "_2" until the name is free, e.g. a.jpg, then a_2.jpg, then a_2_2.jpg; the extension
     * comes from the original name.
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
    
    void outputImage(String path, Bitmap targetBitmap){ 
        FileOutputStream out;
        try{
            String title = Suffix.getTitle(path);// ファイル名
            String suffix = Suffix.getSuffix(title);// 拡張子
            out = new FileOutputStream(new File(path));
            
            // Only lowercase "jpg" and "png" are written.
            if(suffix.equals("jpg")){ // jpgで保存する場合
                targetBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }else if(suffix.equals("png")){ // pngで保存する場合 
                targetBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }else{  //　その他の拡張子の場合は保存しない
                Toast.makeText(this, "不正なファイル形式です．("+suffix+")", Toast.LENGTH_SHORT).show();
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
    
    
    String outputImage(Bitmap targetBitmap){
        // 保存する画像ファイルの名前を設定
        Date date = new Date();
        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String filename;
        
        // 保存する画像形式を取得
        SharedPreferences isPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Any value other than "PNG" saves as JPEG.
        String pictureType =  isPref.getString("pic_type", "JPEG");
        
        // 保存形式による拡張子の設定
        Bitmap.CompressFormat compressFormat;
        String mime_type;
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
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/shop_image_editing/");
        // Keeps the entry hidden from other apps until IS_PENDING is set back to 0 below.
        values.put(MediaStore.Images.Media.IS_PENDING, 1);
        ContentResolver resolver = getApplicationContext().getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
        
        try(OutputStream stream = getContentResolver().openOutputStream(uri)) {
            targetBitmap.compress(compressFormat, 100, stream);
        } catch(IOException e) {
            e.printStackTrace();
        }
        // Pending is cleared even when compress or opening the stream failed.
        values.clear();
        values.put(MediaStore.Images.Media.IS_PENDING, 0);
        resolver.update(uri, values, null, null);
        
        // Returns a relative path, not an absolute one.
        return Environment.DIRECTORY_PICTURES + "/shop_image_editing/" + filename;
    }
}
