/*
 * A SeekBar whose thumb is a drawable resource image picked by name and whose track is painted by
 * its own two drawables. The constructor loads the bitmap and installs Thumb and Progress. Both
 * inner drawables read the outer fields each time they draw, so the setters show on the next
 * redraw. ProgressType chooses which part of the track is tinted: the SeekBar's progress level
 * drives 'left' and 'right', while the other modes use the fractions x1 and x2 of the track width
 * instead of the progress.
 */
package com.bellazo.shop_image_editing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.SeekBar;

public class IconSeekBar extends SeekBar {
	/**
	 * Tint source for the track; only its RGB part is used, since Progress.draw replaces the alpha
	 * with 0x30.
	 */
	private int color = 0xffff0000;
	private final SeekBar seekBar = this;
	boolean BackColor = true;
	boolean image = true;
	boolean ProgressColor = true;
	/**
	 * Chooses the tint branch in Progress.draw; a value that matches no branch leaves the track
	 * with only the background line.
	 */
	String ProgressType = "left";
	/**
	 * Fractions of the track width, e.g. 0.25 on a 400 px track is 100 px; read only by the trim,
	 * crop, split, Xleft and Xright modes.
	 */
	double x1 = 0,x2 = 0;
	
	private Bitmap bmp;
	Thumb thum = null;
	Progress prog = null;
	public IconSeekBar(Context context,String img) {
		super(context);
		// getIdentifier looks the name up among the app's drawable resources, so img is a resource
		// name, not a file path.
		this.bmp = readBitmap(context,img);
		thum = new Thumb();
		this.setThumb(thum);
		prog = new Progress();
		this.setProgressDrawable(prog);
	}
	public void setColor(int value){
		this.color = value;
	}
	void setImage(boolean value){
		this.image = value;
	}
	void setBackColor(boolean value){
		this.BackColor = value;
	}
	void setProgressColor(boolean value){
		this.ProgressColor = value;
	}
	void setProgressType(String value){
		this.ProgressType = value;
	}
	void setX1(double value){
		this.x1 = value;
	}
	void setX2(double value){
		this.x2 = value;
	}
	private static Bitmap readBitmap(final Context context,final String name) {
		int id = context.getResources().getIdentifier(name,"drawable",context.getPackageName());  
		return BitmapFactory.decodeResource(context.getResources(),id);
	}
	//つまみとバーの透明度をまとめて設定
	void setAlpha(int value){
		thum.setAlpha(value);
		prog.setAlpha(value);
	}
	
	/**
	 * Thumb drawable that stretches the loaded bitmap over its bounds; ap, set through setAlpha,
	 * fades the picture.
	 */
	private class Thumb extends Drawable {
		int ap = 255;
		public Thumb() {
			super();
		}

		@Override
		public void setAlpha(final int alpha) {
			ap = alpha;
			// Invalidating the whole bar redraws it with the new alpha at once.
			IconSeekBar.this.invalidate();
		}

		@Override
		public int getIntrinsicWidth() {
			// Returning the height makes the thumb square and sized to the bar's content height;
			// e.g. 60 px tall with 10 px top and bottom padding gives a 40x40 thumb.
			return getIntrinsicHeight();
		}

		@Override
		public int getIntrinsicHeight() {
			return seekBar.getHeight() - seekBar.getPaddingTop()
					- seekBar.getPaddingBottom();
		}

		@Override
		public void draw(final Canvas canvas) {
			if(image){
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			
			int bw = bmp.getWidth();
			int bh = bmp.getHeight();
			Rect src = new Rect(0, 0, bw, bh);
			Rect dst = new Rect();
			dst.set(getBounds());
			// For a bitmap draw only the alpha of this color counts, so ap becomes the image's
			// transparency.
			paint.setColor(Color.argb(ap, 175, 223, 228));
			canvas.drawBitmap(bmp,src,dst,paint);
			}
		}
		

		@Override
		public int getOpacity() {
			return PixelFormat.OPAQUE;
		}

		@Override
		public void setColorFilter(final ColorFilter cf) {
		}

		@Override
		public boolean isStateful() {
			return true;
		}
	}

	/**
	 * Track drawable; the SeekBar sets its level from 0 to 10000 in proportion to the progress,
	 * and the left and right modes turn that level into pixels.
	 */
	private class Progress extends Drawable {
		int ap = 255;
		public Progress() {
			super();
		}

		@Override
		public void setAlpha(final int alpha) {
			ap = alpha;
			IconSeekBar.this.invalidate();
		}

		@Override
		public void draw(final Canvas canvas) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			Rect rect = new Rect();
			rect.set(getBounds());
			//枠の背景
			if(BackColor){
		      // A 2 px strip centred vertically: bounds with top 0 and bottom 40 give a strip from
		      // y 19 to 21.
		      RectF rect3 = new RectF(rect.left, 
		                 (float)(rect.top + (Math.abs((rect.bottom-rect.top)/2.0)-1)), 
		                 rect.right, 
		                 (float)(rect.top + (Math.abs((rect.bottom-rect.top)/2.0)+1)));
		      paint.setColor(Color.argb(ap, 175, 223, 228));
		      canvas.drawRoundRect(rect3, 10, 10, paint);
			}
			//バーの色
			if(ProgressColor){
			if(ProgressType.equals("left")){
				// Integer math: level 2500 on a 400 px track gives a right edge of 400*2500/10000
				// = 100.
				RectF rect2 = new RectF(rect.left, rect.top, 
			             rect.width() * this.getLevel()/10000, rect.bottom);
			    // Keeps the RGB of color and forces alpha 0x30, so the default 0xffff0000 becomes
			    // 0x30ff0000.
			    paint.setColor((color &  0x00FFFFFF) + 0x30000000);
			    canvas.drawRoundRect(rect2, 5, 5, paint);
			    
			}else if(ProgressType.equals("right")){
				RectF rect2 = new RectF(rect.width() * this.getLevel()/10000,rect.top, 
						  rect.right, rect.bottom);
			    paint.setColor((color &  0x00FFFFFF) + 0x30000000);
			    canvas.drawRoundRect(rect2, 5, 5, paint);
			}else if(ProgressType.equals("trim")){
				// Tints only the span between x1 and x2; crop below does the reverse and tints
				// both sides outside that span.
				RectF rect2 = new RectF((int)(rect.width() * x1),rect.top, 
						  (int)(rect.width() * x2), rect.bottom);
			    paint.setColor((color &  0x00FFFFFF) + 0x30000000);
			    canvas.drawRoundRect(rect2, 5, 5, paint);
			}else if(ProgressType.equals("crop")){
			
				RectF rect2 = new RectF(rect.left , rect.top, 
			             (int)(rect.width() * x1), rect.bottom);
			    paint.setColor((color &  0x00FFFFFF) + 0x30000000);
			    canvas.drawRoundRect(rect2, 5, 5, paint);
				
				RectF rect2_2 = new RectF((int)(rect.width() * x2), rect.top, 
					    rect.right, rect.bottom);
				paint.setColor((color &  0x00FFFFFF) + 0x30000000);
				canvas.drawRoundRect(rect2_2, 5, 5, paint);
				
			}else if(ProgressType.equals("split")){
			
				RectF rect2 = new RectF(rect.left, rect.top, 
			             (int)(rect.width() * x1), rect.bottom);
			    paint.setColor(((color &  0x00FFFFFF)|(0x30000000)));
			    canvas.drawRoundRect(rect2, 5, 5, paint);
				
				RectF rect2_2 = new RectF((int)(rect.width() * x1), rect.top, 
					    rect.right, rect.bottom);
				// The part right of x1 is always a fixed translucent red, whatever color holds.
				paint.setColor(0x30FF0000);
				canvas.drawRoundRect(rect2_2, 5, 5, paint);
				
			}else if(ProgressType.equals("Xleft")){
				RectF rect2 = new RectF(rect.left , rect.top, 
			             (int)(rect.width() * x1), rect.bottom);
			    paint.setColor((color &  0x00FFFFFF) + 0x30000000);
			    canvas.drawRoundRect(rect2, 5, 5, paint);
				
			}else if(ProgressType.equals("Xright")){
				RectF rect2_2 = new RectF((int)(rect.width() * x2), rect.top, 
					    rect.right, rect.bottom);
				paint.setColor((color &  0x00FFFFFF) + 0x30000000);
				canvas.drawRoundRect(rect2_2, 5, 5, paint);
			}
			
				
			}
		      
		}

		@Override
		public int getOpacity() {
			return PixelFormat.OPAQUE;
		}

		@Override
		public void setColorFilter(final ColorFilter cf) {
		}

		
	}
}
