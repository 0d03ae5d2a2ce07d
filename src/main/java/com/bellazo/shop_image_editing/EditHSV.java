/*
 * Applies colour adjustments and stylising filters to Android bitmaps through static methods that
 * share no state and need no call order. Each filter edits the bitmap it is given when that bitmap
 * is mutable, and otherwise edits a mutable ARGB_8888 copy; it returns whichever one it changed,
 * so a caller's mutable input is altered in place. Methods whose names start with p take a
 * rectangle and write only pixels with ix <= x < ix + width and iy <= y < iy + height. Filters
 * that read neighbouring pixels first copy the channels into arrays, so pixels already written
 * never feed later reads.
 */
package com.bellazo.shop_image_editing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;

import java.util.Random;

/**
 * Has no fields and no constructor of its own. Every member is a static method, and all of them
 * except readBitmap are package-private.
 */
public class EditHSV {

    /**
     * Shifts hue by iHue degrees and adds iSat and iLit to saturation and value, which are
     * fractions from 0 to 1. It uses the bulk getPixels/setPixels path and keeps each pixel's
     * alpha. For example, pure red (255,0,0) has hue 0; with iHue 120 and the other offsets 0 it
     * comes back as pure green (0,255,0).
     */
    static Bitmap changeHsv(Bitmap iBitmap, int iHue, float iSat, float iLit) {
        Bitmap anOutputImage = iBitmap;
        // Bitmap.setPixels throws IllegalStateException on an immutable bitmap, so an immutable
        // input is copied first. A mutable input is edited directly, and the caller's bitmap
        // changes too.
        if (!iBitmap.isMutable())
            anOutputImage = anOutputImage.copy(Bitmap.Config.ARGB_8888, true);

        int aWidth = anOutputImage.getWidth();
        int aHeight = anOutputImage.getHeight();

        int colors[] = new int[aWidth * aHeight];
        float[] aHsv = new float[3];
        // Fills colors row by row with stride aWidth, so the pixel at (x, y) sits at index y *
        // aWidth + x. Each entry is a packed ARGB int with alpha in the top byte.
        anOutputImage.getPixels(colors, 0, aWidth, 0, 0, aWidth, aHeight);

        for (int i = 0; i < colors.length; i++) {
            int c = colors[i];
            // Masks out alpha and takes the three 8-bit channels, because Color.RGBToHSV takes
            // separate red, green and blue values from 0 to 255.
            int r = (c & 0xFF0000) >>> 16;
            int g = (c & 0x00FF00) >>> 8;
            int b = (c & 0x0000FF);
            Color.RGBToHSV(r, g, b, aHsv);

            // Corrects the hue by only one full turn. For example, 350 + 30 = 380 becomes 20, and
            // 10 - 30 = -20 becomes 340. An iHue beyond ±360 can therefore leave the hue outside
            // 0..360 after this step.
            aHsv[0] += iHue;
            if (aHsv[0] > 360.0f)
                aHsv[0] -= 360.0f;
            else if (aHsv[0] < 0.0f)
                aHsv[0] += 360.0f;

            // Saturation is additive and clamped to 0..1. For example, 0.8 + 0.5 gives 1.0, and
            // 0.3 - 0.5 gives 0.0.
            aHsv[1] += iSat;
            if (aHsv[1] > 1.0f)
                aHsv[1] = 1.0f;
            else if (aHsv[1] < 0.0f)
                aHsv[1] = 0.0f;

            // Brightness is moved by iLit, and any result above 1 is capped at 1.
            aHsv[2] += iLit;
            if (aHsv[2] > 1.0f)
                aHsv[2] = 1.0f;
            else if (aHsv[1] < 0.0f)
                aHsv[2] = 0.0f;

            c = Color.HSVToColor(aHsv);
            // Color.HSVToColor returns a fully opaque colour, so its alpha byte is dropped and the
            // source pixel's alpha is put back. The + acts like a bitwise OR here because the two
            // masks share no bits. For example, a source alpha of 0x80 survives the conversion.
            colors[i] = (c & 0x00FFFFFF) + (colors[i] & 0xFF000000);
        }
        anOutputImage.setPixels(colors, 0, aWidth, 0, 0, aWidth, aHeight);

        return anOutputImage;
    }

    //部分色相彩度明度
    static Bitmap pchangeHsv(Bitmap iBitmap, int ix, int iy, int iwidth, int iheight,int iHue, float iSat, float iLit) {
        // Applies the changeHsv arithmetic pixel by pixel with getPixel and setPixel, and only
        // inside the rectangle. Pixels outside it are never written, so they keep their colour and
        // alpha.
        Bitmap anOutputImage = iBitmap;
        if (!iBitmap.isMutable())
            anOutputImage = anOutputImage.copy(Bitmap.Config.ARGB_8888, true);

        int aWidth = anOutputImage.getWidth();
        int aHeight = anOutputImage.getHeight();

        float hsv[] = new float[3];
        for(int i = 0;i < aWidth;++i){
            for(int j = 0;j < aHeight;++j){
                int pixel = anOutputImage.getPixel(i,j);
                int r = (pixel & 0xff0000) >>> 16;
                int g = (pixel & 0x00ff00) >>> 8;
                int b = (pixel & 0x0000ff);

                // 特定領域だけ色相・彩度・明度を変える
                int x = i;
                int y = j;
                // The rectangle is half-open on both axes. With ix 10 and iwidth 5, columns 10 to
                // 14 are changed. A width or height of 0 or less changes nothing, and a rectangle
                // that reaches past the bitmap is simply cut off by the loop bounds.
                if (ix <= x && x < ix + iwidth && iy <= y && y < iy + iheight) {

                    Color.RGBToHSV(r, g, b, hsv);
                    hsv[0] += iHue;
                    if (hsv[0] > 360.0f)
                        hsv[0] -= 360.0f;
                    else if (hsv[0] < 0.0f)
                        hsv[0] += 360.0f;

                    hsv[1] += iSat;
                    if (hsv[1] > 1.0f)
                        hsv[1] = 1.0f;
                    else if (hsv[1] < 0.0f)
                        hsv[1] = 0.0f;

                    hsv[2] += iLit;
                    if (hsv[2] > 1.0f)
                        hsv[2] = 1.0f;
                    else if (hsv[1] < 0.0f)
                        hsv[2] = 0.0f;

                    pixel = Color.HSVToColor(hsv);
                    pixel = (pixel & 0x00FFFFFF) + (pixel & 0xFF000000);

                    r = (pixel & 0xff0000) >>> 16;
                    g = (pixel & 0x00ff00) >>> 8;
                    b = (pixel & 0x0000ff);
                    // Color.rgb always sets alpha to 0xFF, so every pixel rewritten inside the
                    // rectangle comes out opaque, whatever its source alpha.
                    anOutputImage.setPixel(x,y,Color.rgb(r,g,b));
                }
            }
        }

        return anOutputImage;
    }

    /**
     * Adds a fixed offset to each RGB channel and clamps the result to 0..255, keeping alpha. For
     * example, red 250 with iRed 10 gives 260, which is capped at 255, and green 5 with iGreen -20
     * gives -15, which is raised to 0.
     */
    static Bitmap changeRgb(Bitmap iBitmap, int iRed, int iGreen, int iBlue) {
        Bitmap anOutputImage = iBitmap;
        if (!iBitmap.isMutable())
            anOutputImage = anOutputImage.copy(Bitmap.Config.ARGB_8888, true);

        int aWidth = anOutputImage.getWidth();
        int aHeight = anOutputImage.getHeight();

        int colors[] = new int[aWidth * aHeight];
        anOutputImage.getPixels(colors, 0, aWidth, 0, 0, aWidth, aHeight);

        for (int i = 0; i < colors.length; i++) {
            int c = colors[i];
            int r = (c & 0xFF0000) >>> 16;
            int g = (c & 0x00FF00) >>> 8;
            int b = (c & 0x0000FF);

            r += iRed;
            if (r < 0) r = 0;
            if (r > 255) r = 255;

            g += iGreen;
            if (g < 0) g = 0;
            if (g > 255) g = 255;

            b += iBlue;
            if (b < 0) b = 0;
            if (b > 255) b = 255;

            // Repacks the clamped channels into the low 24 bits. The masks after each shift keep
            // every channel inside its own byte.
            c = (r << 16 & 0xFF0000) + (g << 8 & 0x00FF00) + (b & 0x0000FF);
            colors[i] = c + (colors[i] & 0xFF000000);
        }
        anOutputImage.setPixels(colors, 0, aWidth, 0, 0, aWidth, aHeight);

        return anOutputImage;
    }

    /**
     * Hue-only variant of changeHsv; saturation and value go through the HSV round trip unchanged.
     * For example, blue (0,0,255) has hue 240; with iHue 180 that becomes 420, wraps to 60, and
     * the pixel comes back yellow (255,255,0).
     */
    static Bitmap changeH(Bitmap iBitmap, int iHue) {
        Bitmap anOutputImage = iBitmap;
        if (!iBitmap.isMutable())
            anOutputImage = anOutputImage.copy(Bitmap.Config.ARGB_8888, true);

        int aWidth = anOutputImage.getWidth();
        int aHeight = anOutputImage.getHeight();

        int colors[] = new int[aWidth * aHeight];
        float[] aHsv = new float[3];
        anOutputImage.getPixels(colors, 0, aWidth, 0, 0, aWidth, aHeight);

        for (int i = 0; i < colors.length; i++) {
            int c = colors[i];
            int r = (c & 0xFF0000) >>> 16;
            int g = (c & 0x00FF00) >>> 8;
            int b = (c & 0x0000FF);
            Color.RGBToHSV(r, g, b, aHsv);

            aHsv[0] += iHue;
            if (aHsv[0] > 360.0f)
                aHsv[0] -= 360.0f;
            else if (aHsv[0] < 0.0f)
                aHsv[0] += 360.0f;

            c = Color.HSVToColor(aHsv);
            colors[i] = (c & 0x00FFFFFF) + (colors[i] & 0xFF000000);
        }
        anOutputImage.setPixels(colors, 0, aWidth, 0, 0, aWidth, aHeight);

        return anOutputImage;
    }

    /**
     * Crops iWidth by iHeight from the top-left corner of the source and scales it by iXScale and
     * iYScale, with filtering on. For example, a 200 by 100 crop at 0.5 on both axes gives a
     * bitmap of about 100 by 50. The crop must fit inside the source. Unlike the filters, this
     * method never takes the mutable-copy path.
     */
    static Bitmap Resize(Bitmap iBitmap, int iWidth, int iHeight, float iXScale, float iYScale) {
        Matrix aMatrix = new Matrix();
        aMatrix.postScale(iXScale, iYScale);

        return Bitmap.createBitmap(iBitmap, 0, 0, iWidth, iHeight, aMatrix, true);
    }

    /**
     * Drives saturation to zero while keeping hue and value, so each pixel becomes a gray equal to
     * its largest channel, and alpha is kept. For example, (200,100,50) has value 200/255 and
     * turns into (200,200,200).
     */
    static Bitmap changeGray(Bitmap iBitmap) {
        Bitmap anOutputImage = iBitmap;
        if (!iBitmap.isMutable())
            anOutputImage = anOutputImage.copy(Bitmap.Config.ARGB_8888, true);

        int aWidth = anOutputImage.getWidth();
        int aHeight = anOutputImage.getHeight();

        int colors[] = new int[aWidth * aHeight];
        float[] aHsv = new float[3];
        anOutputImage.getPixels(colors, 0, aWidth, 0, 0, aWidth, aHeight);

        // Fixed offsets for the shared HSV arithmetic. Adding -1 to any saturation from 0 to 1
        // gives 0 or less, which the clamp then sets to 0. A hue offset of 0 and a value offset of
        // 0 leave those two components as they were.
        int aHue = 0;
        float aSat = -1f;
        float aLit = 0.0f;

        for (int i = 0; i < colors.length; i++) {
            int c = colors[i];
            int r = (c & 0xFF0000) >>> 16;
            int g = (c & 0x00FF00) >>> 8;
            int b = (c & 0x0000FF);
            Color.RGBToHSV(r, g, b, aHsv);

            aHsv[0] += aHue;
            if (aHsv[0] > 360.0f)
                aHsv[0] -= 360.0f;
            else if (aHsv[0] < 0.0f)
                aHsv[0] += 360.0f;

            aHsv[1] += aSat;
            if (aHsv[1] > 1.0f)
                aHsv[1] = 1.0f;
            else if (aHsv[1] < 0.0f)
                aHsv[1] = 0.0f;

            aHsv[2] += aLit;
            if (aHsv[2] > 1.0f)
                aHsv[2] = 1.0f;
            else if (aHsv[1] < 0.0f)
                aHsv[2] = 0.0f;

            c = Color.HSVToColor(aHsv);
            colors[i] = (c & 0x00FFFFFF) + (colors[i] & 0xFF000000);
        }
        anOutputImage.setPixels(colors, 0, aWidth, 0, 0, aWidth, aHeight);

        return anOutputImage;
    }

    // 部分グレースケール
    static Bitmap pchangeGray(Bitmap iBitmap, int ix, int iy, int iwidth, int iheight) {
        // Grayscale restricted to the rectangle, using the same fixed offsets as changeGray. It
        // visits every pixel with getPixel and setPixel and converts only those inside the
        // rectangle.
        Bitmap anOutputImage = iBitmap;
        if (!iBitmap.isMutable())
            anOutputImage = anOutputImage.copy(Bitmap.Config.ARGB_8888, true);

        int aWidth = anOutputImage.getWidth();
        int aHeight = anOutputImage.getHeight();

        int aHue = 0;
        float aSat = -1f;
        float aLit = 0.0f;

        float hsv[] = new float[3];
        for(int i = 0;i < aWidth;++i){
            for(int j = 0;j < aHeight;++j){
                int pixel = anOutputImage.getPixel(i,j);

                // 特定領域はグレースケールにする
                int x = i;
                int y = j;
                if (ix <= x && x < ix + iwidth && iy <= y && y < iy + iheight) {

                    Color.RGBToHSV((pixel & 0xff0000) >>> 16, (pixel & 0x00ff00) >>> 8, (pixel & 0x0000ff), hsv);
                    hsv[0] += aHue;
                    if (hsv[0] > 360.0f)
                        hsv[0] -= 360.0f;
                    else if (hsv[0] < 0.0f)
                        hsv[0] += 360.0f;

                    hsv[1] += aSat;
                    if (hsv[1] > 1.0f)
                        hsv[1] = 1.0f;
                    else if (hsv[1] < 0.0f)
                        hsv[1] = 0.0f;

                    hsv[2] += aLit;
                    if (hsv[2] > 1.0f)
                        hsv[2] = 1.0f;
                    else if (hsv[1] < 0.0f)
                        hsv[2] = 0.0f;

                    pixel = Color.HSVToColor(hsv);
                    pixel = (pixel & 0x00FFFFFF) + (pixel & 0xFF000000);
                }
                int r = (pixel & 0xff0000) >>> 16;
                int g = (pixel & 0x00ff00) >>> 8;
                int b = (pixel & 0x0000ff);
                // This write runs for every pixel, inside the rectangle or not. Because it goes
                // through Color.rgb, pixels outside keep their RGB but are stored with alpha 0xFF.
                anOutputImage.setPixel(x,y,Color.rgb(r,g,b));
            }
        }

        return anOutputImage;
    }

    // 2値化
    static Bitmap changeBinarization(Bitmap iBitmap, int iLevel) {
        // Thresholds each pixel on the mean of its three channels. At or above iLevel the pixel
        // becomes white; below it, black. Alpha is kept. For example, (100,150,200) has mean 150,
        // so with iLevel 128 it turns white.
        Bitmap anOutputImage = iBitmap;
        if (!iBitmap.isMutable())
            anOutputImage = anOutputImage.copy(Bitmap.Config.ARGB_8888, true);

        int aWidth = anOutputImage.getWidth();
        int aHeight = anOutputImage.getHeight();

        int colors[] = new int[aWidth * aHeight];
        anOutputImage.getPixels(colors, 0, aWidth, 0, 0, aWidth, aHeight);

        for (int i = 0; i < colors.length; i++) {
            int c = colors[i];
            int b = (c & 0x0000FF);
            int g = (c & 0x00FF00) >>> 8;
            int r = (c & 0xFF0000) >>> 16;
            // Integer division truncates the mean. For example, (1,1,2) averages to 1. Any iLevel
            // of 0 or less makes every pixel white, and any iLevel above 255 makes every pixel
            // black.
            int aveColor = (b + g + r) / 3;

            if (aveColor >= iLevel)
                colors[i] = (c & 0xFF000000) + 0xFFFFFF;
            else
                colors[i] = (c & 0xFF000000);
        }
        anOutputImage.setPixels(colors, 0, aWidth, 0, 0, aWidth, aHeight);

        return anOutputImage;
    }

    // 部分2値化
    static Bitmap pchangeBinarization(Bitmap iBitmap,int ix,int iy,int iwidth,int iheight, int iLevel) {
        // Thresholding restricted to the rectangle, done pixel by pixel with getPixel and
        // setPixel.
        Bitmap anOutputImage = iBitmap;
        if (!iBitmap.isMutable())
            anOutputImage = anOutputImage.copy(Bitmap.Config.ARGB_8888, true);

        int aWidth = anOutputImage.getWidth();
        int aHeight = anOutputImage.getHeight();

        for(int i = 0;i < aWidth;++i){
            for(int j = 0;j < aHeight;++j){
                int pixel = anOutputImage.getPixel(i,j);
                // The mean is computed for every pixel but used only inside the rectangle. The
                // write further down runs for every pixel through Color.rgb, so pixels outside
                // keep their RGB but become opaque.
                int aveColor = (((pixel & 0x0000FF)) + ((pixel & 0x00FF00) >>> 8) + ((pixel & 0xFF0000) >>> 16)) / 3;

                int x = i;
                int y = j;
                // 特定領域を2値化する
                if (ix <= x && x < ix + iwidth && iy <= y && y < iy + iheight) {

                    if (aveColor >= iLevel)
                        pixel = (pixel & 0xFF000000) + 0xFFFFFF;
                    else
                        pixel = (pixel & 0xFF000000);

                }


                int r = (pixel & 0xff0000) >>> 16;
                int g = (pixel & 0x00ff00) >>> 8;
                int b = (pixel & 0x0000ff);
                anOutputImage.setPixel(x,y,Color.rgb(r,g,b));

            }
        }

        return anOutputImage;
    }

    // ネガポジ
    static Bitmap changeNega(Bitmap iBitmap) {
        // Replaces each channel c with 255 - c and keeps alpha. For example, (10,20,30) becomes
        // (245,235,225). Applying it twice gives back the original colours.
        Bitmap anOutputImage = iBitmap;
        if (!iBitmap.isMutable())
            anOutputImage = anOutputImage.copy(Bitmap.Config.ARGB_8888, true);

        int aWidth = anOutputImage.getWidth();
        int aHeight = anOutputImage.getHeight();

        int colors[] = new int[aWidth * aHeight];
        anOutputImage.getPixels(colors, 0, aWidth, 0, 0, aWidth, aHeight);

        for (int i = 0; i < colors.length; i++) {
            int c = colors[i];
            int b = (c & 0x0000FF);
            int g = (c & 0x00FF00) >>> 8;
            int r = (c & 0xFF0000) >>> 16;
            b = 0xFF - b;
            g = 0xFF - g;
            r = 0xFF - r;
            // Java's + binds tighter than |, so the alpha is added to b before the ORs. The result
            // has the same bits as ORing all four parts, because b fits in the low byte and alpha
            // lies only in the top byte.
            colors[i] = (r << 16) | (g << 8) | b + (colors[i] & 0xFF000000);
        }
        anOutputImage.setPixels(colors, 0, aWidth, 0, 0, aWidth, aHeight);

        return anOutputImage;
    }

    // 部分ネガポジ
    static Bitmap pchangeNega(Bitmap iBitmap,int ix,int iy,int iwidth,int iheight) {
        // Inverts only inside the rectangle, but writes every pixel back with Color.rgb. Pixels
        // outside keep their RGB and become opaque.
        Bitmap anOutputImage = iBitmap;
        if (!iBitmap.isMutable())
            anOutputImage = anOutputImage.copy(Bitmap.Config.ARGB_8888, true);

        int aWidth = anOutputImage.getWidth();
        int aHeight = anOutputImage.getHeight();

        for(int i = 0;i < aWidth;++i){
            for(int j = 0;j < aHeight;++j){
                int pixel = anOutputImage.getPixel(i,j);
                int r = (pixel & 0xff0000) >>> 16;
                int g = (pixel & 0x00ff00) >>> 8;
                int b = (pixel & 0x0000ff);

                // 特定領域だけ反転する
                int x = i;
                int y = j;
                if (ix <= x && x < ix + iwidth && iy <= y && y < iy + iheight) {
                    r = 0xFF - r;
                    g = 0xFF - g;
                    b = 0xFF - b;

                }
                anOutputImage.setPixel(x,y,Color.rgb(r,g,b));
            }
        }


        return anOutputImage;
    }

    // エンボス-3-2
    static Bitmap changeMask(Bitmap iBitmap, double iKernel[], int iShift) {
        // Convolves each RGB channel with a 3 by 3 kernel of at least nine weights, adds iShift,
        // clamps to 0..255, and writes opaque pixels. For example, a kernel that is -1 at index 0,
        // +1 at index 8 and zero elsewhere, with iShift 128, turns flat areas into mid gray
        // (128,128,128).
        Bitmap anOutputImage = iBitmap;
        if (!iBitmap.isMutable())
            anOutputImage = anOutputImage.copy(Bitmap.Config.ARGB_8888, true);

        int aWidth = anOutputImage.getWidth();
        int aHeight = anOutputImage.getHeight();

        // The channel snapshot is indexed [x][y]. Every output pixel is computed from this
        // unmodified copy, never from pixels already rewritten in the bitmap.
        int[][] r = new int[aWidth][aHeight];
        int[][] g = new int[aWidth][aHeight];
        int[][] b = new int[aWidth][aHeight];

        for (int x = 0; x < aWidth; x++) {
            for (int y = 0; y < aHeight; y++) {
                int c = anOutputImage.getPixel(x, y);
                r[x][y] = (c & 0xFF0000) >>> 16;
                g[x][y] = (c & 0x00FF00) >>> 8;
                b[x][y] = (c & 0x0000FF);
            }
        }

        for (int x = 0; x < aWidth; x++) {
            for (int y = 0; y < aHeight; y++) {
                // Coordinates of the left, right, upper and lower neighbours.
                int uix = x - 1;
                int uex = x + 1;
                int uiy = y - 1;
                int uey = y + 1;

                // A neighbour that would fall outside the bitmap is replaced by the centre row or
                // column. At x = 0, for example, the left column of the kernel samples column 0
                // again.
                if (uix < 0) uix = x;
                if (uex >= aWidth) uex = x;
                if (uiy < 0) uiy = y;
                if (uey >= aHeight) uey = y;

                // The kernel is read row by row. Indices 0 to 2 weight the row above, 3 to 5 the
                // centre row, and 6 to 8 the row below, each from left to right. The cast
                // truncates toward zero, so a weighted sum of -0.5 becomes 0 before iShift is
                // added.
                int ar = (int) (iKernel[0] * r[uix][uiy]
                            + iKernel[1] * r[x][uiy]
                            + iKernel[2] * r[uex][uiy]
                            + iKernel[3] * r[uix][y]
                            + iKernel[4] * r[x][y]
                            + iKernel[5] * r[uex][y]
                            + iKernel[6] * r[uix][uey]
                            + iKernel[7] * r[x][uey]
                            + iKernel[8] * r[uex][uey]) + iShift;

                // Kernels with large or negative weights easily go beyond one byte, so every
                // channel is clamped to 0..255 before it is packed.
                if(ar > 255) ar = 255;

                if(ar < 0) ar = 0;

                int ag = (int) (iKernel[0] * g[uix][uiy]
                            + iKernel[1] * g[x][uiy]
                            + iKernel[2] * g[uex][uiy]
                            + iKernel[3] * g[uix][y]
                            + iKernel[4] * g[x][y]
                            + iKernel[5] * g[uex][y]
                            + iKernel[6] * g[uix][uey]
                            + iKernel[7] * g[x][uey]
                            + iKernel[8] * g[uex][uey]) + iShift;

                if(ag > 255) ag = 255;

                if(ag < 0) ag = 0;

                int ab = (int) (iKernel[0] * b[uix][uiy]
                            + iKernel[1] * b[x][uiy]
                            + iKernel[2] * b[uex][uiy]
                            + iKernel[3] * b[uix][y]
                            + iKernel[4] * b[x][y]
                            + iKernel[5] * b[uex][y]
                            + iKernel[6] * b[uix][uey]
                            + iKernel[7] * b[x][uey]
                            + iKernel[8] * b[uex][uey]) + iShift;

                if(ab > 255) ab = 255;

                if(ab < 0) ab = 0;

                // Color.rgb sets alpha to 0xFF, so the filtered image is fully opaque.
                anOutputImage.setPixel(x, y, Color.rgb(ar, ag, ab));
            }
        }

        return anOutputImage;
    }

    // 部分エンボス
    static Bitmap pchangeMask(Bitmap iBitmap,int ix,int iy,int iwidth,int iheight, double iKernel[], int iShift) {
        // Runs the changeMask convolution only inside the rectangle. Neighbours are still read
        // from the full snapshot, so pixels just outside the rectangle do feed the values on its
        // edge.
        Bitmap anOutputImage = iBitmap;
        if (!iBitmap.isMutable())
            anOutputImage = anOutputImage.copy(Bitmap.Config.ARGB_8888, true);

        int aWidth = anOutputImage.getWidth();
        int aHeight = anOutputImage.getHeight();

        int[][] r = new int[aWidth][aHeight];
        int[][] g = new int[aWidth][aHeight];
        int[][] b = new int[aWidth][aHeight];

        for (int x = 0; x < aWidth; x++) {
            for (int y = 0; y < aHeight; y++) {
                int c = anOutputImage.getPixel(x, y);
                r[x][y] = (c & 0xFF0000) >>> 16;
                g[x][y] = (c & 0x00FF00) >>> 8;
                b[x][y] = (c & 0x0000FF);
            }
        }

        for (int x = 0; x < aWidth; x++) {
            for (int y = 0; y < aHeight; y++) {
                // 特定領域だけフィルタをかける
                if (ix <= x && x < ix + iwidth && iy <= y && y < iy + iheight) {

                    int uix = x - 1;
                    int uex = x + 1;
                    int uiy = y - 1;
                    int uey = y + 1;

                    if (uix < 0) uix = x;
                    if (uex >= aWidth) uex = x;
                    if (uiy < 0) uiy = y;
                    if (uey >= aHeight) uey = y;

                    int ar = (int) (iKernel[0] * r[uix][uiy]
                            + iKernel[1] * r[x][uiy]
                            + iKernel[2] * r[uex][uiy]
                            + iKernel[3] * r[uix][y]
                            + iKernel[4] * r[x][y]
                            + iKernel[5] * r[uex][y]
                            + iKernel[6] * r[uix][uey]
                            + iKernel[7] * r[x][uey]
                            + iKernel[8] * r[uex][uey]) + iShift;

                    if (ar > 255) ar = 255;

                    if (ar < 0) ar = 0;

                    int ag = (int) (iKernel[0] * g[uix][uiy]
                            + iKernel[1] * g[x][uiy]
                            + iKernel[2] * g[uex][uiy]
                            + iKernel[3] * g[uix][y]
                            + iKernel[4] * g[x][y]
                            + iKernel[5] * g[uex][y]
                            + iKernel[6] * g[uix][uey]
                            + iKernel[7] * g[x][uey]
                            + iKernel[8] * g[uex][uey]) + iShift;

                    if (ag > 255) ag = 255;

                    if (ag < 0) ag = 0;

                    int ab = (int) (iKernel[0] * b[uix][uiy]
                            + iKernel[1] * b[x][uiy]
                            + iKernel[2] * b[uex][uiy]
                            + iKernel[3] * b[uix][y]
                            + iKernel[4] * b[x][y]
                            + iKernel[5] * b[uex][y]
                            + iKernel[6] * b[uix][uey]
                            + iKernel[7] * b[x][uey]
                            + iKernel[8] * b[uex][uey]) + iShift;

                    if (ab > 255) ab = 255;

                    if (ab < 0) ab = 0;

                    anOutputImage.setPixel(x, y, Color.rgb(ar, ag, ab));
                }
                else{
                    // Pixels outside the rectangle are written back from the snapshot with the
                    // same RGB, but Color.rgb makes them opaque.
                    anOutputImage.setPixel(x,y,Color.rgb(r[x][y],g[x][y],b[x][y]));
                }
            }
        }

        return anOutputImage;
    }

    // エンボス-5-2
    static Bitmap changeMask2(Bitmap iBitmap, double iKernel[], int iShift) {
        // Convolves each RGB channel with a 5 by 5 kernel of at least 25 weights, read row by row
        // from two rows above to two rows below, each row from two columns left to two columns
        // right. It then adds iShift, clamps to 0..255, and writes opaque pixels.
        Bitmap anOutputImage = iBitmap;
        if (!iBitmap.isMutable())
            anOutputImage = anOutputImage.copy(Bitmap.Config.ARGB_8888, true);

        int aWidth = anOutputImage.getWidth();
        int aHeight = anOutputImage.getHeight();

        int[][] r = new int[aWidth][aHeight];
        int[][] g = new int[aWidth][aHeight];
        int[][] b = new int[aWidth][aHeight];

        for (int x = 0; x < aWidth; x++) {
            for (int y = 0; y < aHeight; y++) {
                int c = anOutputImage.getPixel(x, y);
                r[x][y] = (c & 0xFF0000) >>> 16;
                g[x][y] = (c & 0x00FF00) >>> 8;
                b[x][y] = (c & 0x0000FF);
            }
        }

        for (int x = 0; x < aWidth; x++) {
            for (int y = 0; y < aHeight; y++) {
                // Offsets two steps away from the centre, used for the outer ring of the kernel.
                int uuix = x - 2;
                int uuex = x + 2;
                int uuiy = y - 2;
                int uuey = y + 2;

                int uix = x - 1;
                int uex = x + 1;
                int uiy = y - 1;
                int uey = y + 1;

                // An offset that leaves the bitmap falls back to the centre coordinate, not to the
                // nearest edge. At x = 1, for example, x - 2 is -1 and is replaced by 1, while x -
                // 1 stays 0.
                if (uuix < 0) uuix = x;
                if (uuex >= aWidth) uuex = x;
                if (uuiy < 0) uuiy = y;
                if (uuey >= aHeight) uuey = y;

                if (uix < 0) uix = x;
                if (uex >= aWidth) uex = x;
                if (uiy < 0) uiy = y;
                if (uey >= aHeight) uey = y;

                // Index 12 is the centre pixel; indices 0 to 4 are the top row of the kernel and
                // 20 to 24 the bottom row.
                int ar = (int) (  iKernel[0] * r[uuix][uuiy]
                         +  iKernel[1] * r[uix][uuiy]
                         +  iKernel[2] * r[x][uuiy]
                         +  iKernel[3] * r[uex][uuiy]
                         +  iKernel[4] * r[uuex][uuiy]
                         +  iKernel[5] * r[uuix][uiy]
                         +  iKernel[6] * r[uix][uiy]
                         +  iKernel[7] * r[x][uiy]
                         +  iKernel[8] * r[uex][uiy]
                         +  iKernel[9] * r[uuex][uiy]
                         +  iKernel[10] * r[uuix][y]
                         +  iKernel[11] * r[uix][y]
                         +  iKernel[12] * r[x][y]
                         +  iKernel[13] * r[uex][y]
                         +  iKernel[14] * r[uuex][y]
                         +  iKernel[15] * r[uuix][uey]
                         +  iKernel[16] * r[uix][uey]
                         +  iKernel[17] * r[x][uey]
                         +  iKernel[18] * r[uex][uey]
                         +  iKernel[19] * r[uuex][uey]
                         +  iKernel[20] * r[uuix][uuey]
                         +  iKernel[21] * r[uix][uuey]
                         +  iKernel[22] * r[x][uuey]
                         +  iKernel[23] * r[uex][uuey]
                         +  iKernel[24] * r[uuex][uuey]
                ) + iShift;

                if(ar > 255) ar = 255;

                if(ar < 0) ar = 0;

                int ag = (int) (  iKernel[0] * g[uuix][uuiy]
                        +  iKernel[1] * g[uix][uuiy]
                        +  iKernel[2] * g[x][uuiy]
                        +  iKernel[3] * g[uex][uuiy]
                        +  iKernel[4] * g[uuex][uuiy]
                        +  iKernel[5] * g[uuix][uiy]
                        +  iKernel[6] * g[uix][uiy]
                        +  iKernel[7] * g[x][uiy]
                        +  iKernel[8] * g[uex][uiy]
                        +  iKernel[9] * g[uuex][uiy]
                        +  iKernel[10] * g[uuix][y]
                        +  iKernel[11] * g[uix][y]
                        +  iKernel[12] * g[x][y]
                        +  iKernel[13] * g[uex][y]
                        +  iKernel[14] * g[uuex][y]
                        +  iKernel[15] * g[uuix][uey]
                        +  iKernel[16] * g[uix][uey]
                        +  iKernel[17] * g[x][uey]
                        +  iKernel[18] * g[uex][uey]
                        +  iKernel[19] * g[uuex][uey]
                        +  iKernel[20] * g[uuix][uuey]
                        +  iKernel[21] * g[uix][uuey]
                        +  iKernel[22] * g[x][uuey]
                        +  iKernel[23] * g[uex][uuey]
                        +  iKernel[24] * g[uuex][uuey]
                ) + iShift;

                if(ag > 255) ag = 255;

                if(ag < 0) ag = 0;

                int ab = (int) (  iKernel[0] * b[uuix][uuiy]
                        +  iKernel[1] * b[uix][uuiy]
                        +  iKernel[2] * b[x][uuiy]
                        +  iKernel[3] * b[uex][uuiy]
                        +  iKernel[4] * b[uuex][uuiy]
                        +  iKernel[5] * b[uuix][uiy]
                        +  iKernel[6] * b[uix][uiy]
                        +  iKernel[7] * b[x][uiy]
                        +  iKernel[8] * b[uex][uiy]
                        +  iKernel[9] * b[uuex][uiy]
                        +  iKernel[10] * b[uuix][y]
                        +  iKernel[11] * b[uix][y]
                        +  iKernel[12] * b[x][y]
                        +  iKernel[13] * b[uex][y]
                        +  iKernel[14] * b[uuex][y]
                        +  iKernel[15] * b[uuix][uey]
                        +  iKernel[16] * b[uix][uey]
                        +  iKernel[17] * b[x][uey]
                        +  iKernel[18] * b[uex][uey]
                        +  iKernel[19] * b[uuex][uey]
                        +  iKernel[20] * b[uuix][uuey]
                        +  iKernel[21] * b[uix][uuey]
                        +  iKernel[22] * b[x][uuey]
                        +  iKernel[23] * b[uex][uuey]
                        +  iKernel[24] * b[uuex][uuey]
                ) + iShift;

                if(ab > 255) ab = 255;

                if(ab < 0) ab = 0;

                anOutputImage.setPixel(x, y, Color.rgb(ar, ag, ab));

            }
        }

        return anOutputImage;
    }

    //部分エンボス
    static Bitmap pchangeMask2(Bitmap iBitmap, int ix, int iy, int iwidth, int iheight,double iKernel[], int iShift) {
        // Runs the changeMask2 convolution only inside the rectangle. The outer ring still reads
        // snapshot pixels up to two steps outside it, and pixels outside are rewritten opaque with
        // their own RGB.
        Bitmap anOutputImage = iBitmap;
        if (!iBitmap.isMutable())
            anOutputImage = anOutputImage.copy(Bitmap.Config.ARGB_8888, true);

        int aWidth = anOutputImage.getWidth();
        int aHeight = anOutputImage.getHeight();

        int[][] r = new int[aWidth][aHeight];
        int[][] g = new int[aWidth][aHeight];
        int[][] b = new int[aWidth][aHeight];

        for (int x = 0; x < aWidth; x++) {
            for (int y = 0; y < aHeight; y++) {
                int c = anOutputImage.getPixel(x, y);
                r[x][y] = (c & 0xFF0000) >>> 16;
                g[x][y] = (c & 0x00FF00) >>> 8;
                b[x][y] = (c & 0x0000FF);
            }
        }

        for (int x = 0; x < aWidth; x++) {
            for (int y = 0; y < aHeight; y++) {
                // 特定領域だけフィルタをかける
                 if (ix <= x && x < ix + iwidth && iy <= y && y < iy + iheight){
                     int uuix = x - 2;
                     int uuex = x + 2;
                     int uuiy = y - 2;
                     int uuey = y + 2;

                     int uix = x - 1;
                     int uex = x + 1;
                     int uiy = y - 1;
                     int uey = y + 1;

                     if (uuix < 0) uuix = x;
                     if (uuex >= aWidth) uuex = x;
                     if (uuiy < 0) uuiy = y;
                     if (uuey >= aHeight) uuey = y;

                     if (uix < 0) uix = x;
                     if (uex >= aWidth) uex = x;
                     if (uiy < 0) uiy = y;
                     if (uey >= aHeight) uey = y;

                     int ar = (int) (  iKernel[0] * r[uuix][uuiy]
                             +  iKernel[1] * r[uix][uuiy]
                             +  iKernel[2] * r[x][uuiy]
                             +  iKernel[3] * r[uex][uuiy]
                             +  iKernel[4] * r[uuex][uuiy]
                             +  iKernel[5] * r[uuix][uiy]
                             +  iKernel[6] * r[uix][uiy]
                             +  iKernel[7] * r[x][uiy]
                             +  iKernel[8] * r[uex][uiy]
                             +  iKernel[9] * r[uuex][uiy]
                             +  iKernel[10] * r[uuix][y]
                             +  iKernel[11] * r[uix][y]
                             +  iKernel[12] * r[x][y]
                             +  iKernel[13] * r[uex][y]
                             +  iKernel[14] * r[uuex][y]
                             +  iKernel[15] * r[uuix][uey]
                             +  iKernel[16] * r[uix][uey]
                             +  iKernel[17] * r[x][uey]
                             +  iKernel[18] * r[uex][uey]
                             +  iKernel[19] * r[uuex][uey]
                             +  iKernel[20] * r[uuix][uuey]
                             +  iKernel[21] * r[uix][uuey]
                             +  iKernel[22] * r[x][uuey]
                             +  iKernel[23] * r[uex][uuey]
                             +  iKernel[24] * r[uuex][uuey]
                     ) + iShift;

                     if(ar > 255) ar = 255;

                     if(ar < 0) ar = 0;

                     int ag = (int) (  iKernel[0] * g[uuix][uuiy]
                             +  iKernel[1] * g[uix][uuiy]
                             +  iKernel[2] * g[x][uuiy]
                             +  iKernel[3] * g[uex][uuiy]
                             +  iKernel[4] * g[uuex][uuiy]
                             +  iKernel[5] * g[uuix][uiy]
                             +  iKernel[6] * g[uix][uiy]
                             +  iKernel[7] * g[x][uiy]
                             +  iKernel[8] * g[uex][uiy]
                             +  iKernel[9] * g[uuex][uiy]
                             +  iKernel[10] * g[uuix][y]
                             +  iKernel[11] * g[uix][y]
                             +  iKernel[12] * g[x][y]
                             +  iKernel[13] * g[uex][y]
                             +  iKernel[14] * g[uuex][y]
                             +  iKernel[15] * g[uuix][uey]
                             +  iKernel[16] * g[uix][uey]
                             +  iKernel[17] * g[x][uey]
                             +  iKernel[18] * g[uex][uey]
                             +  iKernel[19] * g[uuex][uey]
                             +  iKernel[20] * g[uuix][uuey]
                             +  iKernel[21] * g[uix][uuey]
                             +  iKernel[22] * g[x][uuey]
                             +  iKernel[23] * g[uex][uuey]
                             +  iKernel[24] * g[uuex][uuey]
                     ) + iShift;

                     if(ag > 255) ag = 255;

                     if(ag < 0) ag = 0;

                     int ab = (int) (  iKernel[0] * b[uuix][uuiy]
                             +  iKernel[1] * b[uix][uuiy]
                             +  iKernel[2] * b[x][uuiy]
                             +  iKernel[3] * b[uex][uuiy]
                             +  iKernel[4] * b[uuex][uuiy]
                             +  iKernel[5] * b[uuix][uiy]
                             +  iKernel[6] * b[uix][uiy]
                             +  iKernel[7] * b[x][uiy]
                             +  iKernel[8] * b[uex][uiy]
                             +  iKernel[9] * b[uuex][uiy]
                             +  iKernel[10] * b[uuix][y]
                             +  iKernel[11] * b[uix][y]
                             +  iKernel[12] * b[x][y]
                             +  iKernel[13] * b[uex][y]
                             +  iKernel[14] * b[uuex][y]
                             +  iKernel[15] * b[uuix][uey]
                             +  iKernel[16] * b[uix][uey]
                             +  iKernel[17] * b[x][uey]
                             +  iKernel[18] * b[uex][uey]
                             +  iKernel[19] * b[uuex][uey]
                             +  iKernel[20] * b[uuix][uuey]
                             +  iKernel[21] * b[uix][uuey]
                             +  iKernel[22] * b[x][uuey]
                             +  iKernel[23] * b[uex][uuey]
                             +  iKernel[24] * b[uuex][uuey]
                     ) + iShift;

                     if(ab > 255) ab = 255;

                     if(ab < 0) ab = 0;

                     anOutputImage.setPixel(x, y, Color.rgb(ar, ag, ab));
                }
                else{
                    anOutputImage.setPixel(x, y, Color.rgb(r[x][y], g[x][y], b[x][y]));
                }

            }
        }

        return anOutputImage;
    }

    //モザイク処理
    static Bitmap changeMosaic(Bitmap iBitmap, int iLevel) {
        // Pixelates the image into iLevel by iLevel blocks, each filled with the integer mean of
        // its pixels, and writes opaque colours. iLevel must be at least 1, because it is used as
        // a divisor. An iLevel larger than both sides of the bitmap turns the whole image into one
        // block of its average colour, through the bottom-strip pass.
        Bitmap anOutputImage = iBitmap;
        if (!iBitmap.isMutable())
            anOutputImage = anOutputImage.copy(Bitmap.Config.ARGB_8888, true);

        int aWidth = anOutputImage.getWidth();
        int aHeight = anOutputImage.getHeight();

        // colors only holds the raw pixels long enough to split them into the three channel
        // arrays.
        int[][] colors = new int[aWidth][aHeight];
        int[][] r = new int[aWidth][aHeight];
        int[][] g = new int[aWidth][aHeight];
        int[][] b = new int[aWidth][aHeight];

        for (int x = 0; x < aWidth; x++) {
            for (int y = 0; y < aHeight; y++) {
                colors[x][y] = anOutputImage.getPixel(x, y);

                r[x][y] = Color.red(colors[x][y]);
                g[x][y] = Color.green(colors[x][y]);
                b[x][y] = Color.blue(colors[x][y]);
            }
        }

        // Covers only whole blocks. With width 10 and iLevel 4, block columns 0 and 1 cover pixels
        // 0 to 7, and the remaining two columns are left for the strip below.
        for (int x = 0; x < aWidth / iLevel; x++) {
            for (int y = 0; y < aHeight / iLevel; y++) {
                int sr = 0;
                int sg = 0;
                int sb = 0;
                for (int i = 0; i < iLevel; i++) {
                    for (int j = 0; j < iLevel; j++) {
                        sr += r[x * iLevel + i][y * iLevel + j];
                        sg += g[x * iLevel + i][y * iLevel + j];
                        sb += b[x * iLevel + i][y * iLevel + j];
                    }
                }
                // Truncating mean. For example, reds 10, 20, 30 and 41 in a 2 by 2 block sum to
                // 101, which divides by 4 to 25.
                int lr = sr / (iLevel * iLevel);
                int lg = sg / (iLevel * iLevel);
                int lb = sb / (iLevel * iLevel);

                for (int i = 0; i < iLevel; i++) {
                    for (int j = 0; j < iLevel; j++) {
                        anOutputImage.setPixel(x * iLevel + i, y * iLevel + j, Color.rgb(lr, lg, lb));
                    }
                }

            }
        }

        // Size of the leftover strip on the right and at the bottom. A width of 10 with iLevel 4
        // leaves xsur = 2.
        int xsur = aWidth % iLevel;
        int ysur = aHeight % iLevel;

        if (xsur != 0) {
            //横が等倍率にできない場合、余ったところに繰り返し処理
            for (int y = 0; y < aHeight / iLevel; y++) {
                int sr = 0;
                int sg = 0;
                int sb = 0;
                for (int i = 0; i < xsur; i++) {
                    for (int j = 0; j < iLevel; j++) {
                        sr += r[(aWidth / iLevel) * iLevel + i][y * iLevel + j];
                        sg += g[(aWidth / iLevel) * iLevel + i][y * iLevel + j];
                        sb += b[(aWidth / iLevel) * iLevel + i][y * iLevel + j];
                    }
                }
                int lr = sr / (xsur * iLevel);
                int lg = sg / (xsur * iLevel);
                int lb = sb / (xsur * iLevel);

                // Prints the width, the level, the number of whole block columns and the leftover
                // width to standard output, once for each block row of the right strip.
                System.out.println("mymyf:" + aWidth + "," + iLevel + "," + aWidth / iLevel + "," + xsur);

                for(int i = 0;i < xsur;i++){
                    for(int j = 0;j < iLevel;j++){
                        anOutputImage.setPixel((aWidth / iLevel )* iLevel + i, y * iLevel + j, Color.rgb(lr, lg, lb));
                    }
                }

            }
        }

        if (ysur != 0) {
            //縦が等倍率にできない場合、余ったところに繰り返し処理
            for (int x = 0; x * iLevel < aWidth; x++) {
                // Width of this bottom block: iLevel for whole columns, or the leftover width for
                // the last one. With width 10 and iLevel 4 the values are 4, 4 and 2.
                int xw = Math.min(iLevel, aWidth - x * iLevel);
                int sr = 0;
                int sg = 0;
                int sb = 0;
                for (int i = 0; i < xw; i++) {
                    for (int j = 0 ;j < ysur; j++) {
                        sr += r[x * iLevel + i][(aHeight / iLevel) * iLevel + j];
                        sg += g[x * iLevel + i][(aHeight / iLevel) * iLevel + j];
                        sb += b[x * iLevel + i][(aHeight / iLevel) * iLevel + j];
                    }
                }
                // The bottom strip uses the same rule: each block is iLevel columns by ysur rows,
                // and the last one, in the corner, only xsur columns.
                int lr = sr / (xw * ysur);
                int lg = sg / (xw * ysur);
                int lb = sb / (xw * ysur);

                for(int i = 0;i < xw;i++){
                    for(int j = 0;j < ysur;j++){
                        anOutputImage.setPixel(x * iLevel + i, (aHeight / iLevel )* iLevel + j, Color.rgb(lr, lg, lb));
                    }
                }

            }
        }
        return anOutputImage;
    }

    //部分モザイク処理
    static Bitmap pchangeMosaic(Bitmap iBitmap,int ix,int iy,int iwidth,int iheight, int iLevel) {
        // Computes the same block means as changeMosaic over the whole image, but sets only pixels
        // inside the rectangle. Pixels outside keep their colour and alpha.
        Bitmap anOutputImage = iBitmap;
        if (!iBitmap.isMutable())
            anOutputImage = anOutputImage.copy(Bitmap.Config.ARGB_8888, true);

        int aWidth = anOutputImage.getWidth();
        int aHeight = anOutputImage.getHeight();

        int[][] colors = new int[aWidth][aHeight];
        int[][] r = new int[aWidth][aHeight];
        int[][] g = new int[aWidth][aHeight];
        int[][] b = new int[aWidth][aHeight];

        for (int x = 0; x < aWidth; x++) {
            for (int y = 0; y < aHeight; y++) {
                colors[x][y] = anOutputImage.getPixel(x, y);

                r[x][y] = Color.red(colors[x][y]);
                g[x][y] = Color.green(colors[x][y]);
                b[x][y] = Color.blue(colors[x][y]);
            }
        }

        for (int x = 0; x < aWidth / iLevel; x++) {
            for (int y = 0; y < aHeight / iLevel; y++) {
                int sr = 0;
                int sg = 0;
                int sb = 0;
                for (int i = 0; i < iLevel; i++) {
                    for (int j = 0; j < iLevel; j++) {
                        sr += r[x * iLevel + i][y * iLevel + j];
                        sg += g[x * iLevel + i][y * iLevel + j];
                        sb += b[x * iLevel + i][y * iLevel + j];
                    }
                }
                int lr = sr / (iLevel * iLevel);
                int lg = sg / (iLevel * iLevel);
                int lb = sb / (iLevel * iLevel);

                for (int i = 0; i < iLevel; i++) {
                    for (int j = 0; j < iLevel; j++) {
                        int px = x * iLevel + i;
                        int py = y * iLevel + j;
                        // 特定領域だけモザイクにする
                        if (ix <= px && px < ix + iwidth && iy <= py && py < iy + iheight) {

                            // A block that straddles the edge of the rectangle is averaged over
                            // all of its pixels, including those outside, and only its inside part
                            // is painted.
                            anOutputImage.setPixel(x * iLevel + i, y * iLevel + j, Color.rgb(lr, lg, lb));
                        }
                    }
                }

            }
        }

        int xsur = aWidth % iLevel;
        int ysur = aHeight % iLevel;

        if (xsur != 0) {
            //横が等倍率にできない場合、余ったところに繰り返し処理
            for (int y = 0; y < aHeight / iLevel; y++) {
                int sr = 0;
                int sg = 0;
                int sb = 0;
                for (int i = 0; i < xsur; i++) {
                    for (int j = 0; j < iLevel; j++) {
                        sr += r[(aWidth / iLevel) * iLevel + i][y * iLevel + j];
                        sg += g[(aWidth / iLevel) * iLevel + i][y * iLevel + j];
                        sb += b[(aWidth / iLevel) * iLevel + i][y * iLevel + j];
                    }
                }
                int lr = sr / (xsur * iLevel);
                int lg = sg / (xsur * iLevel);
                int lb = sb / (xsur * iLevel);

                System.out.println("mymyf:" + aWidth + "," + iLevel + "," + aWidth / iLevel + "," + xsur);

                for(int i = 0;i < xsur;i++){
                    for(int j = 0;j < iLevel;j++){
                        int px = (aWidth / iLevel)*iLevel + i;
                        int py = y * iLevel + j;
                        // 特定領域だけモザイクにする
                        if (ix <= px && px < ix + iwidth && iy <= py && py < iy + iheight) {
                            anOutputImage.setPixel((aWidth / iLevel) * iLevel + i, y * iLevel + j, Color.rgb(lr, lg, lb));
                        }
                    }
                }

            }
        }

        if (ysur != 0) {
            //縦が等倍率にできない場合、余ったところに繰り返し処理
            for (int x = 0; x * iLevel < aWidth; x++) {
                int xw = Math.min(iLevel, aWidth - x * iLevel);
                int sr = 0;
                int sg = 0;
                int sb = 0;
                for (int i = 0; i < xw; i++) {
                    for (int j = 0 ;j < ysur; j++) {
                        sr += r[x * iLevel + i][(aHeight / iLevel) * iLevel + j];
                        sg += g[x * iLevel + i][(aHeight / iLevel) * iLevel + j];
                        sb += b[x * iLevel + i][(aHeight / iLevel) * iLevel + j];
                    }
                }
                int lr = sr / (xw * ysur);
                int lg = sg / (xw * ysur);
                int lb = sb / (xw * ysur);

                for(int i = 0;i < xw;i++){
                    for(int j = 0;j < ysur;j++){
                        int px = x * iLevel + i;
                        int py = (aHeight / iLevel )* iLevel + j;
                        // 特定領域だけモザイクにする
                        if (ix <= px && px < ix + iwidth && iy <= py && py < iy + iheight) {
                            anOutputImage.setPixel(x * iLevel + i, (aHeight / iLevel )* iLevel + j, Color.rgb(lr, lg, lb));
                        }
                    }
                }

            }
        }
        return anOutputImage;
    }

    // セピア処理
    static Bitmap changeSepia(Bitmap iBitmap) {
        // Derives all three channels from the red channel alone; green and blue of the source are
        // ignored, and alpha is kept. For example, red 255 gives r = 229, and then g = 160 and b =
        // 91, each taken from the reduced red.
        Bitmap anOutputImage = iBitmap;
        if (!iBitmap.isMutable())
            anOutputImage = anOutputImage.copy(Bitmap.Config.ARGB_8888, true);

        int aWidth = anOutputImage.getWidth();
        int aHeight = anOutputImage.getHeight();

        int colors[] = new int[aWidth * aHeight];
        anOutputImage.getPixels(colors, 0, aWidth, 0, 0, aWidth, aHeight);

        for (int i = 0; i < colors.length; i++) {
            int c = colors[i];
            int r = (c & 0xFF0000) >>> 16;

            r = (int)(r * 0.9);
            int g = (int)(r * 0.7);
            int b = (int)(r * 0.4);

            c = (r << 16 & 0xFF0000) + (g << 8 & 0x00FF00) + (b & 0x0000FF);
            // The repacked colour has no alpha bits, so adding the source alpha byte restores the
            // original transparency.
            colors[i] = c + (colors[i] & 0xFF000000);
        }
        anOutputImage.setPixels(colors, 0, aWidth, 0, 0, aWidth, aHeight);

        return anOutputImage;
    }

    // 部分セピア処理
    static Bitmap pchangeSepia(Bitmap iBitmap,int ix,int iy,int iwidth,int iheight) {
        // Sepia inside the rectangle only, written with Color.rgb, so changed pixels become opaque
        // and pixels outside are not touched.
        Bitmap anOutputImage = iBitmap;
        if (!iBitmap.isMutable())
            anOutputImage = anOutputImage.copy(Bitmap.Config.ARGB_8888, true);

        int aWidth = anOutputImage.getWidth();
        int aHeight = anOutputImage.getHeight();

        for(int i = 0;i < aWidth;++i){
            for(int j = 0;j < aHeight;++j){
                int r = (anOutputImage.getPixel(i,j) & 0xff0000) >>> 16;

                int x = i;
                int y = j;
                // 特定領域をピクセルごとにセピア化
                if (ix <= x && x < ix + iwidth && iy <= y && y < iy + iheight) {
                    r = (int) (r * 0.9);
                    int g = (int) (r * 0.7);
                    int b = (int) (r * 0.4);


                    anOutputImage.setPixel(x,y,Color.rgb(r,g,b));
                }
            }
        }

        return anOutputImage;
    }

    // すりガラス処理
    static Bitmap changeGlass(Bitmap iBitmap) {
        // Gives a frosted-glass look by scattering every source pixel to a random nearby position.
        Bitmap anOutputImage = iBitmap;
        if (!iBitmap.isMutable())
            anOutputImage = anOutputImage.copy(Bitmap.Config.ARGB_8888, true);

        // Unseeded, so every call gives a different scatter.
        Random rand = new Random();

        int aWidth = anOutputImage.getWidth();
        int aHeight = anOutputImage.getHeight();

        // The snapshot keeps the sources intact, because the loop below overwrites bitmap pixels
        // that later iterations would otherwise read.
        int[][] colors = new int[aWidth][aHeight];

        for(int x = 0; x < aWidth;x++){
            for(int y = 0;y < aHeight;y++){
                colors[x][y] = anOutputImage.getPixel(x,y);
            }
        }

        for(int x = 0;x < aWidth;x++){
            for(int y = 0;y < aHeight;y++){
                // nextInt(20) + 1 is 1 to 20, so the offset is -9 to +10 on each axis.
                int dx = x + (rand.nextInt(20)+1) - 10;
                int dy = y + (rand.nextInt(20)+1) - 10;

                // Targets past an edge are clamped onto that edge row or column, so pixels near
                // the border pile up there.
                if(dx < 0) dx = 0;
                if(dx >= aWidth) dx = aWidth - 1;
                if(dy < 0) dy = 0;
                if(dy >= aHeight) dy = aHeight - 1;

                // The loop runs x then y, and a later write to the same target wins. Targets that
                // no source reaches keep their original colour, which the scatter leaves behind as
                // speckles.
                anOutputImage.setPixel(dx,dy,colors[x][y]);
            }
        }

        return anOutputImage;
    }

    // 部分すりガラス処理
    static Bitmap pchangeGlass(Bitmap iBitmap,int ix,int iy,int iwidth,int iheight) {
        // Scatter restricted by where each pixel lands, not by where it comes from. A source up to
        // ten pixels outside the rectangle can still carry its colour into it.
        Bitmap anOutputImage = iBitmap;
        if (!iBitmap.isMutable())
            anOutputImage = anOutputImage.copy(Bitmap.Config.ARGB_8888, true);

        Random rand = new Random();

        int aWidth = anOutputImage.getWidth();
        int aHeight = anOutputImage.getHeight();

        int[][] colors = new int[aWidth][aHeight];

        for(int x = 0; x < aWidth;x++){
            for(int y = 0;y < aHeight;y++){
                colors[x][y] = anOutputImage.getPixel(x,y);
            }
        }

        for(int x = 0;x < aWidth;x++){
            for(int y = 0;y < aHeight;y++){
                int dx = x + (rand.nextInt(20)+1) - 10;
                int dy = y + (rand.nextInt(20)+1) - 10;

                if(dx < 0) dx = 0;
                if(dx >= aWidth) dx = aWidth - 1;
                if(dy < 0) dy = 0;
                if(dy >= aHeight) dy = aHeight - 1;

                int px = dx;
                int py = dy;
                // Only the landing spot is tested, so pixels outside the rectangle are never
                // written.
                if (ix <= px && px < ix + iwidth && iy <= py && py < iy + iheight) {
                    anOutputImage.setPixel(dx,dy,colors[x][y]);
                }
            }
        }

        return anOutputImage;
    }

    //ポスタリゼーション処理
    static Bitmap changePosterization(Bitmap iBitmap, int iLevel) {
        // Reduces each channel to iLevel evenly spaced values and writes opaque pixels. iLevel
        // must be at least 1. With iLevel 1 every pixel becomes black, because the only value in
        // the table is 0.
        Bitmap anOutputImage = iBitmap;
        if (!iBitmap.isMutable())
            anOutputImage = anOutputImage.copy(Bitmap.Config.ARGB_8888, true);

        int aWidth = anOutputImage.getWidth();
        int aHeight = anOutputImage.getHeight();

        int[][] colors = new int[aWidth][aHeight];
        int[][] r = new int[aWidth][aHeight];
        int[][] g = new int[aWidth][aHeight];
        int[][] b = new int[aWidth][aHeight];

        for (int x = 0; x < aWidth; x++) {
            for (int y = 0; y < aHeight; y++) {
                colors[x][y] = anOutputImage.getPixel(x, y);

                r[x][y] = Color.red(colors[x][y]);
                g[x][y] = Color.green(colors[x][y]);
                b[x][y] = Color.blue(colors[x][y]);
            }
        }

        // The output value for bucket i is round(255 / iLevel) * i. With iLevel 4 the step is 64,
        // which gives 0, 64, 128 and 192, so the brightest output channel is 192, not 255.
        int colorValue[] = new int[iLevel];
        for(int i = 0;i < iLevel;i++){
            colorValue[i] = (int) Math.round(255.0 / iLevel) * i;
        }
        for (int x = 0; x < aWidth; x++) {
            for(int y = 0; y < aHeight; y++){
                //--------色数を減らしたい変換

                int gr = (int) (Math.floor(r[x][y] / (256.0 / iLevel)));
                // The bucket index comes from the line above, floor(channel / (256 / iLevel)).
                // With iLevel 4, a channel of 200 falls in bucket 3, giving 192, and a channel of
                // 63 falls in bucket 0, giving 0.
                if(gr >= iLevel) gr = iLevel - 1;

                int gg = (int)(Math.floor(g[x][y] / (256.0 / iLevel)));
                if(gg >= iLevel) gg = iLevel - 1;

                int gb = (int)(Math.floor(b[x][y] / (256.0 / iLevel)));
                if(gb >= iLevel) gb = iLevel - 1;

                // Color.rgb stores the result opaque, whatever the source alpha.
                int aPixel = Color.rgb(colorValue[gr],colorValue[gg],colorValue[gb]);

                anOutputImage.setPixel(x,y,aPixel);
            }
        }

        return anOutputImage;
    }

    //部分ポスタリゼーション処理
    static Bitmap pchangePosterization(Bitmap iBitmap,int ix,int iy,int iwidth,int iheight, int iLevel) {
        // Posterization applied only to pixels inside the rectangle, using the same table and
        // buckets as changePosterization. Pixels outside are never written.
        Bitmap anOutputImage = iBitmap;
        if (!iBitmap.isMutable())
            anOutputImage = anOutputImage.copy(Bitmap.Config.ARGB_8888, true);

        int aWidth = anOutputImage.getWidth();
        int aHeight = anOutputImage.getHeight();

        int[][] colors = new int[aWidth][aHeight];
        int[][] r = new int[aWidth][aHeight];
        int[][] g = new int[aWidth][aHeight];
        int[][] b = new int[aWidth][aHeight];

        for (int x = 0; x < aWidth; x++) {
            for (int y = 0; y < aHeight; y++) {
                colors[x][y] = anOutputImage.getPixel(x, y);

                r[x][y] = Color.red(colors[x][y]);
                g[x][y] = Color.green(colors[x][y]);
                b[x][y] = Color.blue(colors[x][y]);
            }
        }

        int colorValue[] = new int[iLevel];
        for(int i = 0;i < iLevel;i++){
            colorValue[i] = (int) Math.round(255.0 / iLevel) * i;
        }
        for (int x = 0; x < aWidth; x++) {
            for(int y = 0; y < aHeight; y++){
                //--------色数を減らしたい変換

                int gr = (int) (Math.floor(r[x][y] / (256.0 / iLevel)));
                if(gr >= iLevel) gr = iLevel - 1;

                int gg = (int)(Math.floor(g[x][y] / (256.0 / iLevel)));
                if(gg >= iLevel) gg = iLevel - 1;

                int gb = (int)(Math.floor(b[x][y] / (256.0 / iLevel)));
                if(gb >= iLevel) gb = iLevel - 1;

                int pr = colorValue[gr];
                int pg = colorValue[gg];
                int pb = colorValue[gb];
                // 特定領域をピクセルごとにポスタリゼーション化
                int px = x;
                int py = y;
                if (ix <= px && px < ix + iwidth && iy <= py && py < iy + iheight) {
                    anOutputImage.setPixel(x,y,Color.rgb(pr,pg,pb));
                }
            }
        }
        return anOutputImage;
    }

    /**
     * Brightens each channel by a scaled-down share of the smallest inverted channel, so that
     * grayish pixels lift more than saturated ones, and keeps alpha.
     */
    static Bitmap changeImp(Bitmap iBitmap){
        Bitmap anOutputImage = iBitmap;
        if(!iBitmap.isMutable()){
            anOutputImage = anOutputImage.copy(Bitmap.Config.ARGB_8888,true);
        }

        int aWidth = anOutputImage.getWidth();
        int aHeight = anOutputImage.getHeight();

        int[] colors = new int[aWidth * aHeight];
        anOutputImage.getPixels(colors, 0, aWidth, 0, 0, aWidth, aHeight);

        for(int i = 0;i < colors.length;++i){
            int color = colors[i];
            // Inverted channels: r1 is 255 minus red, and so on. Their minimum is 255 minus the
            // brightest channel, and their range equals the spread of the original channels.
            int r1 = 0xFF - ((color & 0xff0000) >>> 16);
            int g1 = 0xFF - ((color & 0x00ff00) >>> 8);
            int b1 = 0xFF - (color & 0x0000ff);

            int colorMin;
            int colorMax;
            int min;
            int range;

            colorMin = Math.min(Math.min(r1,g1),b1);
            colorMax = Math.max(Math.max(r1,g1),b1);
            min = colorMin;
            // range is the spread between the largest and smallest inverted channels, which is the
            // same as the spread of the source channels. It picks how much of min survives below.
            range = colorMax - colorMin;

            // 彩度の幅が小さいほど最小値を大きく減らす
            if(range < 10){
                // Dividing before multiplying truncates first. With min 155, 155 / 10 * 6 = 15 * 6
                // = 90, where 155 * 6 / 10 would give 93. A range of 160 or more leaves min
                // unchanged.
                min = min / 10 * 6;
            }
            else if(range < 20){
                min = min / 10 * 8;
            }
            else if(range < 30){
                min = min / 20 * 17;
            }
            else if(range < 40){
                min = min / 10 * 9;
            }
            else if(range < 80){
                min = min / 20 * 19;
            }
            else if(range < 160){
                min = min / 30 * 29;
            }

            // 255 - (r1 - min) equals the original red plus min. For example, gray (100,100,100)
            // inverts to 155 with range 0, min becomes 90, and every channel comes out 190.
            r1 = 0xff - (r1 - min);
            g1 = 0xff - (g1 - min);
            b1 = 0xff - (b1 - min);

            if(r1 < 0){
                r1 = 0;
            }
            if(r1 > 255){
                r1 = 255;
            }

            if(g1 > 255){
                g1= 255;
            }
            if(b1 > 255){
                b1 = 255;
            }

            color = (r1 << 16 & 0xFF0000) + (g1 << 8 & 0x00FF00 ) + (b1 & 0x0000FF);
            colors[i] = color + (colors[i] & 0xff000000);
        }

        anOutputImage.setPixels(colors, 0, aWidth, 0, 0, aWidth, aHeight);

        return anOutputImage;
    }

    /**
     * Runs the changeImp arithmetic only inside the rectangle. It writes every pixel through
     * Color.rgb, so pixels outside keep their RGB but become opaque.
     */
    static Bitmap pchangeImp(Bitmap iBitmap, int ix, int iy, int iWidth, int iHeight){
        Bitmap anOutputImage = iBitmap;
        if(!iBitmap.isMutable()){
            anOutputImage = anOutputImage.copy(Bitmap.Config.ARGB_8888,true);
        }

        int aWidth = anOutputImage.getWidth();
        int aHeight = anOutputImage.getHeight();

        int[][] colors = new int[aWidth][aHeight];

        for(int i = 0; i < aWidth;++i){
            for(int j = 0; j < aHeight;++j){
                colors[i][j] = anOutputImage.getPixel(i,j);

                int r = (colors[i][j] & 0xff0000) >>> 16;
                int g = (colors[i][j] & 0x00ff00) >>> 8;
                int b = (colors[i][j] & 0x0000ff);

                // 特定領域だけ処理する
                int x = i;
                int y = j;
                if (ix <= x && x < ix + iWidth && iy <= y && y < iy + iHeight) {
                    int r1 = 0xFF - r;
                    int g1 = 0xFF - g;
                    int b1 = 0xFF - b;

                    int colorMin;
                    int colorMax;
                    int min;
                    int range;

                    colorMin = Math.min(Math.min(r1,g1),b1);
                    colorMax = Math.max(Math.max(r1,g1),b1);
                    min = colorMin;
                    range = colorMax - colorMin;

                    if(range < 10){
                        min = min / 10 * 6;
                    }
                    else if(range < 20){
                        min = min / 10 * 8;
                    }
                    else if(range < 30){
                        min = min / 20 * 17;
                    }
                    else if(range < 40){
                        min = min / 10 * 9;
                    }
                    else if(range < 80){
                        min = min / 20 * 19;
                    }
                    else if(range < 160){
                        min = min / 30 * 29;
                    }

                    r = 0xff - (r1 - min);
                    g = 0xff - (g1 - min);
                    b = 0xff - (b1 - min);

                    if(r < 0){
                        r = 0;
                    }
                    if(r > 255){
                        r = 255;
                    }

                    if(g > 255){
                        g = 255;
                    }
                    if(b > 255){
                        b = 255;
                    }

                }

                anOutputImage.setPixel(x,y,Color.rgb(r,g,b));
            }
        }

        return anOutputImage;
    }

    // 素材を読み込む
    protected static Bitmap readBitmap(Context context, String imageKeyName) {
        // Looks up a drawable in the app's own package by its resource name, with no file
        // extension. getIdentifier returns 0 when no drawable has that name.
        int resID = context.getResources().getIdentifier(imageKeyName, "drawable", context.getPackageName());
        final Bitmap bitmapImg = BitmapFactory.decodeResource(context.getResources(), resID);

        return bitmapImg;
    }

    //点描
    static Bitmap changeDot(Bitmap iBitmap,int iLevel) {
        // Mosaic with a black grid: it pixelates into iLevel blocks and then draws one-pixel black
        // lines along the top and left edges of every whole block.
        Bitmap anOutputImage = iBitmap;
        if(!iBitmap.isMutable()){
            anOutputImage = anOutputImage.copy(Bitmap.Config.ARGB_8888,true);
        }

        // The bitmap is mutable by this point, so changeMosaic edits it in place and returns the
        // same object.
        anOutputImage = changeMosaic(anOutputImage,iLevel);
        int aWidth = anOutputImage.getWidth();
        int aHeight = anOutputImage.getHeight();

        // Vertical lines at x = 0, iLevel, 2 * iLevel and so on, for whole block columns only.
        // With width 10 and iLevel 4, lines go at x = 0 and 4, and the leftover columns 8 and 9
        // get none.
        for(int x = 0;x < aWidth / iLevel;++x){
            for(int y = 0;y < aHeight;++y){
                anOutputImage.setPixel(x * iLevel,y,Color.rgb(0,0,0));
            }
        }

        // Horizontal lines at every multiple of iLevel that starts a whole block row, across the
        // full width.
        for(int x = 0;x < aWidth;++x){
            for(int y = 0;y < aHeight / iLevel;++y){
                anOutputImage.setPixel(x,y * iLevel,Color.rgb(0,0,0));
            }
        }
        return anOutputImage;
    }

    /**
     * Mosaic and grid restricted to the rectangle: pchangeMosaic paints only inside it, and grid
     * pixels are blackened only where they fall inside it.
     */
    static Bitmap pchangeDot(Bitmap iBitmap, int ix, int iy, int iwidth, int iheight, int iLevel) {
        Bitmap anOutputImage = iBitmap;
        if(!iBitmap.isMutable()){
            anOutputImage = anOutputImage.copy(Bitmap.Config.ARGB_8888,true);
        }

        anOutputImage = pchangeMosaic(anOutputImage,ix,iy,iwidth,iheight,iLevel);
        int aWidth = anOutputImage.getWidth();
        int aHeight = anOutputImage.getHeight();

        for(int x = 0;x < aWidth / iLevel;++x){
            for(int y = 0;y < aHeight;++y){
                int px = x * iLevel;
                int py = y;
                // 特定領域だけ黒い線を引く
                if (ix <= px && px < ix + iwidth && iy <= py && py < iy + iheight) {
                    anOutputImage.setPixel(px, py, Color.rgb(0,0,0));
                }
            }
        }

        for(int x = 0;x < aWidth;++x){
            for(int y = 0;y < aHeight / iLevel;++y){
                int px = x;
                int py = y * iLevel;
                // 特定領域だけ黒い線を引く
                if (ix <= px && px < ix + iwidth && iy <= py && py < iy + iheight) {
                    anOutputImage.setPixel(px, py, Color.rgb(0,0,0));
                }
            }
        }
        return anOutputImage;
    }

    // 鉛筆
    static Bitmap changePen(Bitmap iBitmap)
    {
        // Pencil sketch. It first turns the image into black-and-white noise in the channel
        // arrays, then draws short diagonal strokes whose shade follows the source brightness, and
        // finally writes the arrays back as opaque pixels.
        Bitmap anOutputImage = iBitmap;
        if(!iBitmap.isMutable()){
            anOutputImage = anOutputImage.copy(Bitmap.Config.ARGB_8888,true);
        }

        int aWidth = anOutputImage.getWidth();
        int aHeight = anOutputImage.getHeight();

        int[][] colors = new int[aWidth][aHeight];
        int[][] r = new int[aWidth][aHeight];
        int[][] g = new int[aWidth][aHeight];
        int[][] b = new int[aWidth][aHeight];

        // Seeded with the current time, so repeated calls draw different noise and strokes.
        Random rand = new Random(System.currentTimeMillis());
        double aGrayDensity;

        for(int i = 0;i < aWidth;i++){
            for(int j = 0;j < aHeight;j++){
                colors[i][j] = anOutputImage.getPixel(i,j);

                r[i][j] = Color.red(colors[i][j]);
                g[i][j] = Color.green(colors[i][j]);
                b[i][j] = Color.blue(colors[i][j]);

                // lum / 40 is integer division. For lum 0 to 39 the quotient is 0 and the density
                // is 0.2; for lum 40 to 79 it is 0; above that the density goes negative.
                int lum = (int)(r[i][j] * 0.3 + g[i][j] * 0.59 + b[i][j] * 0.11);
                aGrayDensity = (1 - (lum / 40)) * 0.2;

                // nextDouble is in [0, 1), so a pixel turns black with a chance equal to a
                // positive density: about one in five when lum is below 40. It never turns black
                // when the density is 0 or less, which makes every pixel with lum of 40 or more
                // white.
                if(rand.nextDouble() >= aGrayDensity){
                    r[i][j] = 255;
                    g[i][j] = 255;
                    b[i][j] = 255;
                }
                else{
                    r[i][j] = 0;
                    g[i][j] = 0;
                    b[i][j] = 0;
                }

            }
        }
        // Half the stroke length: each stroke covers wochi * 2 = 10 pixels.
        int wochi = 5;
        for(int i = 0;i < aHeight;i++){
            // Each row i seeds aWidth / 5 strokes, so an image narrower than 5 pixels gets none.
            for(int p = 0;p < aWidth / 5;p++){
                int hsei = rand.nextInt(aWidth);
                // The row lies 0 to 17 rows below i. Math.abs(Integer.MIN_VALUE) stays negative,
                // and that value % 18 is -2, which is why the check below also tests for values
                // below 0.
                int hsey = Math.abs(rand.nextInt()) % 18 + i;

                if(hsey < 0 || hsey >= aHeight){
                    continue;
                }

                // The bitmap is not written until the final loop, so this always reads the source
                // colour at the seed point.
                colors[hsei][hsey] = anOutputImage.getPixel(hsei,hsey);

                // Bands on this luminance pick the stroke shade. 186 and above gives white (255);
                // 124 to 185 gives 170; 63 to 123 gives 80; 62 and below gives black.
                int lum = (int)(Color.red(colors[hsei][hsey]) * 0.299 + Color.green(colors[hsei][hsey]) * 0.587 + Color.blue(colors[hsei][hsey]) * 0.114);
                // 明るさに応じた濃さの斜線を描く
                if(lum >= 186){
                    for(int x = 0;x < wochi * 2;x++){
                        // The stroke runs diagonally down and to the right, from (hsei - 5, hsey -
                        // 10) to (hsei + 4, hsey - 1), ending one row above the seed.
                        int ix = hsei + x - wochi;
                        int iy = hsey + x - wochi*2;
                        // Clamping pins the parts of a stroke that leave the image onto its border
                        // row or column, instead of skipping them.
                        ix = (ix < 0) ? 0 : ix;
                        ix = (ix >= aWidth) ? aWidth - 1 : ix;
                        iy = (iy < 0) ? 0 : iy;
                        iy = (iy >= aHeight) ? aHeight - 1 : iy;

                        r[ix][iy] = 255;
                        g[ix][iy] = 255;
                        b[ix][iy] = 255;
                    }
                }else if(lum >= 124 && lum < 186){
                    for(int x = 0;x < wochi * 2;x++){
                        int ix = hsei + x - wochi;
                        int iy = hsey + x - wochi*2;
                        ix = (ix < 0) ? 0 : ix;
                        ix = (ix >= aWidth) ? aWidth - 1 : ix;
                        iy = (iy < 0) ? 0 : iy;
                        iy = (iy >= aHeight) ? aHeight - 1 : iy;

                        r[ix][iy] = 170;
                        g[ix][iy] = 170;
                        b[ix][iy] = 170;
                    }
                }else if(lum < 124 && lum > 62){
                    for(int x = 0;x < wochi * 2;x++){
                        int ix = hsei + x - wochi;
                        int iy = hsey + x - wochi*2;
                        ix = (ix < 0) ? 0 : ix;
                        ix = (ix >= aWidth) ? aWidth - 1 : ix;
                        iy = (iy < 0) ? 0 : iy;
                        iy = (iy >= aHeight) ? aHeight - 1 : iy;

                        r[ix][iy] = 80;
                        g[ix][iy] = 80;
                        b[ix][iy] = 80;
                    }
                }else{
                    for(int x = 0;x < wochi * 2;x++){
                        int ix = hsei + x - wochi;
                        int iy = hsey + x - wochi*2;
                        ix = (ix < 0) ? 0 : ix;
                        ix = (ix >= aWidth) ? aWidth - 1 : ix;
                        iy = (iy < 0) ? 0 : iy;
                        iy = (iy >= aHeight) ? aHeight - 1 : iy;

                        r[ix][iy] = 0;
                        g[ix][iy] = 0;
                        b[ix][iy] = 0;
                    }
                }

            }
        }

        // Color.rgb makes the whole result opaque, dropping any source transparency.
        for(int i = 0;i < aWidth;i++){
            for(int j = 0;j < aHeight;j++){
                anOutputImage.setPixel(i,j,Color.rgb(r[i][j],g[i][j],b[i][j]));
            }
        }
        return anOutputImage;
    }

    static Bitmap pchangePen(Bitmap iBitmap,int ix,int iy,int iwidth,int iheight)
    {
        // Builds the same sketch as changePen over the whole image, but copies it into the bitmap
        // only inside the rectangle. Pixels outside are left as they were.
        Bitmap anOutputImage = iBitmap;
        if(!iBitmap.isMutable()){
            anOutputImage = anOutputImage.copy(Bitmap.Config.ARGB_8888,true);
        }

        int aWidth = anOutputImage.getWidth();
        int aHeight = anOutputImage.getHeight();

        int[][] colors = new int[aWidth][aHeight];
        int[][] r = new int[aWidth][aHeight];
        int[][] g = new int[aWidth][aHeight];
        int[][] b = new int[aWidth][aHeight];

        Random rand = new Random(System.currentTimeMillis());
        double aGrayDensity;

        for(int i = 0;i < aWidth;i++){
            for(int j = 0;j < aHeight;j++){
                colors[i][j] = anOutputImage.getPixel(i,j);

                r[i][j] = Color.red(colors[i][j]);
                g[i][j] = Color.green(colors[i][j]);
                b[i][j] = Color.blue(colors[i][j]);

                int lum = (int)(r[i][j] * 0.3 + g[i][j] * 0.59 + b[i][j] * 0.11);
                aGrayDensity = (1 - (lum / 40)) * 0.2;

                if(rand.nextDouble() >= aGrayDensity){
                    r[i][j] = 255;
                    g[i][j] = 255;
                    b[i][j] = 255;
                }
                else{
                    r[i][j] = 0;
                    g[i][j] = 0;
                    b[i][j] = 0;
                }

            }
        }
        int wochi = 5;
        for(int i = 0;i < aHeight;i++){
            for(int p = 0;p < aWidth / 5;p++){
                int hsei = rand.nextInt(aWidth);
                int hsey = Math.abs(rand.nextInt()) % 18 + i;

                if(hsey < 0 || hsey >= aHeight){
                    continue;
                }

                colors[hsei][hsey] = anOutputImage.getPixel(hsei,hsey);

                int lum = (int)(Color.red(colors[hsei][hsey]) * 0.299 + Color.green(colors[hsei][hsey]) * 0.587 + Color.blue(colors[hsei][hsey]) * 0.114);
                // 明るさに応じた濃さの斜線を描く
                if(lum >= 186){
                    for(int x = 0;x < wochi * 2;x++){
                        // Named i1 and i2 because ix and iy are parameters of this method, and
                        // Java does not let a local variable redeclare a parameter in scope.
                        int i1 = hsei + x - wochi;
                        int i2 = hsey + x - wochi*2;

                        i1 = (i1 < 0) ? 0 : i1;
                        i1 = (i1 >= aWidth) ? aWidth - 1 : i1;
                        i2 = (i2 < 0) ? 0 : i2;
                        i2 = (i2 >= aHeight) ? aHeight - 1 : i2;

                        r[i1][i2] = 255;
                        g[i1][i2] = 255;
                        b[i1][i2] = 255;
                    }
                }else if(lum >= 124 && lum < 186){
                    for(int x = 0;x < wochi * 2;x++){
                        int i1 = hsei + x - wochi;
                        int i2 = hsey + x - wochi*2;

                        i1 = (i1 < 0) ? 0 : i1;
                        i1 = (i1 >= aWidth) ? aWidth - 1 : i1;
                        i2 = (i2 < 0) ? 0 : i2;
                        i2 = (i2 >= aHeight) ? aHeight - 1 : i2;

                        r[i1][i2] = 170;
                        g[i1][i2] = 170;
                        b[i1][i2] = 170;
                    }
                }else if(lum < 124 && lum > 62){
                    for(int x = 0;x < wochi * 2;x++){
                        int i1 = hsei + x - wochi;
                        int i2 = hsey + x - wochi*2;

                        i1 = (i1 < 0) ? 0 : i1;
                        i1 = (i1 >= aWidth) ? aWidth - 1 : i1;
                        i2 = (i2 < 0) ? 0 : i2;
                        i2 = (i2 >= aHeight) ? aHeight - 1 : i2;

                        r[i1][i2] = 80;
                        g[i1][i2] = 80;
                        b[i1][i2] = 80;
                    }
                }else{
                    for(int x = 0;x < wochi * 2;x++){
                        int i1 = hsei + x - wochi;
                        int i2 = hsey + x - wochi*2;

                        i1 = (i1 < 0) ? 0 : i1;
                        i1 = (i1 >= aWidth) ? aWidth - 1 : i1;
                        i2 = (i2 < 0) ? 0 : i2;
                        i2 = (i2 >= aHeight) ? aHeight - 1 : i2;

                        r[i1][i2] = 0;
                        g[i1][i2] = 0;
                        b[i1][i2] = 0;
                    }
                }

            }
        }

        for(int i = 0;i < aWidth;i++){
            for(int j = 0;j < aHeight;j++){
                int px = i;
                int py = j;
                // Only pixels inside the rectangle receive the sketch. Strokes seeded outside it
                // still show where they cross into it.
                if (ix <= px && px < ix + iwidth && iy <= py && py < iy + iheight) {
                    anOutputImage.setPixel(i,j,Color.rgb(r[i][j],g[i][j],b[i][j]));
                }
            }
        }
        return anOutputImage;
    }

    //銅版画
    static Bitmap changeCopper(Bitmap iBitmap)
    {
        // Copper-plate look: a 3 x 3 edge mask (8 at the centre, -1 around) applied to a weighted
        // gray; neighbours outside the image are left out of the sum. The result is offset by 128,
        // clamped to 0..255, then tinted by scaling each channel to at most 170, 135 and 90.
        // Example: an interior flat area sums to 0, becomes 128 and is written as (85, 67, 45).
        Bitmap anOutputImage = iBitmap;
        if(!iBitmap.isMutable()){
            anOutputImage = anOutputImage.copy(Bitmap.Config.ARGB_8888,true);
        }

        int aWidth = anOutputImage.getWidth();
        int aHeight = anOutputImage.getHeight();

        int[][] colors = new int[aWidth][aHeight];
        // Snapshot of the source: the mask reads only this, never the pixels already written.
        for (int x = 0; x < aWidth; x++) {
            for (int y = 0; y < aHeight; y++) {
                colors[x][y] = anOutputImage.getPixel(x, y);
            }
        }

        Random rand = new Random(System.currentTimeMillis());

        int[][] iMask = new int[][]{
                {-1, -1, -1},
                {-1, 8, -1},
                {-1, -1, -1}
        };

        // Neighbours outside the image are left out, so border pixels weigh the centre 8 against
        // fewer than eight -1 terms. A flat gray of 100 at a corner gives 800 - 300 = 500, plus
        // 128, which clamps to 255 and is tinted to (170,135,90).
        for (int y = 0; y < aHeight; y++) {
            for (int x = 0; x < aWidth; x++) {
                int sum = 0;

                for (int j = 0; j < 3; j++) {
                    int ty = y + j - 1;
                    if (ty < 0 || ty >= aHeight) {
                        continue;
                    }

                    for (int i = 0; i < iMask[j].length; i++) {
                        int tx = x + i - 1;
                        if (tx < 0 || tx >= aWidth) {
                            continue;
                        }

                        // Each neighbour's gray is truncated to an int before it is weighted, so
                        // rounding happens once per sample.
                        int pix = colors[tx][ty];
                        int g = (int) (Color.red(pix) * 0.299 + Color.green(pix) * 0.587 + Color.blue(pix) * 0.114);
                        sum += g * iMask[j][i];
                    }
                }
                sum += 128;

                if (sum < 0) sum = 0;
                // The largest possible sum after the offset maps to full tint. Any sum of 255 or
                // more becomes 255, giving (170,135,90).
                if (sum >= 255) sum = 255;

                int gr = sum * 170 / 255;
                int gg = sum * 135 / 255;
                int gb = sum * 90 / 255;


                anOutputImage.setPixel(x, y, Color.rgb(gr, gg, gb));
            }
        }
        return anOutputImage;
    }

    //部分銅版画
    static Bitmap pchangeCopper(Bitmap iBitmap,int ix,int iy,int iwidth,int iheight)
    {
        // Computes the copper-plate value for every pixel but writes only those inside the
        // rectangle. Edge pixels of the rectangle still take neighbours from outside it, through
        // the snapshot.
        Bitmap anOutputImage = iBitmap;
        if(!iBitmap.isMutable()){
            anOutputImage = anOutputImage.copy(Bitmap.Config.ARGB_8888,true);
        }

        int aWidth = anOutputImage.getWidth();
        int aHeight = anOutputImage.getHeight();

        int[][] colors = new int[aWidth][aHeight];
        // Snapshot of the source: the mask reads only this, never the pixels already written.
        for (int x = 0; x < aWidth; x++) {
            for (int y = 0; y < aHeight; y++) {
                colors[x][y] = anOutputImage.getPixel(x, y);
            }
        }

        Random rand = new Random(System.currentTimeMillis());

        int[][] iMask = new int[][]{
                {-1, -1, -1},
                {-1, 8, -1},
                {-1, -1, -1}
        };

        for (int y = 0; y < aHeight; y++) {
            for (int x = 0; x < aWidth; x++) {
                int sum = 0;

                for (int j = 0; j < 3; j++) {
                    int ty = y + j - 1;
                    if (ty < 0 || ty >= aHeight) {
                        continue;
                    }

                    for (int i = 0; i < iMask[j].length; i++) {
                        int tx = x + i - 1;
                        if (tx < 0 || tx >= aWidth) {
                            continue;
                        }

                        int pix = colors[tx][ty];
                        int g = (int) (Color.red(pix) * 0.299 + Color.green(pix) * 0.587 + Color.blue(pix) * 0.114);
                        sum += g * iMask[j][i];
                    }
                }
                sum += 128;

                if (sum < 0) sum = 0;
                if (sum >= 255) sum = 255;

                int gr = sum * 170 / 255;
                int gg = sum * 135 / 255;
                int gb = sum * 90 / 255;


                int px = x;
                int py = y;
                // 特定領域だけ銅版画にする
                if (ix <= px && px < ix + iwidth && iy <= py && py < iy + iheight) {
                    // Color.rgb makes the written pixels opaque, while pixels outside the
                    // rectangle keep their colour and alpha.
                    anOutputImage.setPixel(x, y, Color.rgb(gr, gg, gb));
                }
            }
        }
        return anOutputImage;
    }
}
