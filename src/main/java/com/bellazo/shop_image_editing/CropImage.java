/*
 * Lets the user choose a rectangle of an image file and writes that part to an output Uri.
 * onCreate decodes the file named by the "image-path" extra, reads the aspect extras and the
 * EXTRA_OUTPUT Uri, and hands the bitmap to CropView, which keeps the selection in bitmap pixels.
 * The rotate buttons replace mBitmap with a turned copy and rebuild the selection. Save asks
 * CropView for the rounded rectangle, crops mBitmap to it, compresses the result into the Uri and
 * finishes with RESULT_OK. Discard finishes with RESULT_CANCELED.
 */
package com.bellazo.shop_image_editing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.OutputStream;

/**
 * Trim screen. Shows the image of "image-path" with a selection rectangle, kept to
 * aspectX:aspectY when both are above 0, and writes the selected part to the EXTRA_OUTPUT file.
 */
public class CropImage extends Activity implements View.OnClickListener {

	/**
	 * Blocks a second save while one is running; it is cleared only when a save fails, since a
	 * successful save finishes the screen.
	 */
	boolean mSaving = false;
	Bitmap mBitmap;
	CropView mCrop;
	private int mAspectX = 0, mAspectY = 0;
	private Uri mSaveUri = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropimage);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mBitmap = BitmapFactory.decodeFile(extras.getString("image-path"));
			mAspectX = extras.getInt("aspectX", 0);
			mAspectY = extras.getInt("aspectY", 0);
			mSaveUri = (Uri) extras.getParcelable(MediaStore.EXTRA_OUTPUT);
		}
		// Covers both a missing extras bundle and a file that BitmapFactory cannot decode, since
		// decodeFile returns null in both cases.
		if (mBitmap == null) {
			Toast.makeText(this, "画像を読み込めませんでした．", Toast.LENGTH_SHORT).show();
			finish();
			// Returning here keeps setImage from ever receiving a null bitmap.
			return;
		}
		mCrop = findViewById(R.id.image);
		mCrop.setImage(mBitmap, mAspectX, mAspectY);

		findViewById(R.id.discard).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);
		findViewById(R.id.rotateLeft).setOnClickListener(this);
		findViewById(R.id.rotateRight).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.discard) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (id == R.id.save) {
			// Any exception thrown while cropping or writing ends up here; clearing mSaving lets
			// the user press Save again.
			try {
				onSaveClicked();
			} catch (Exception e) {
				e.printStackTrace();
				mSaving = false;
				Toast.makeText(this, "画像の保存に失敗しました．", Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.rotateLeft) {
			rotate(-90);
		} else if (id == R.id.rotateRight) {
			rotate(90);
		}
	}

	// 画像を90度回転して選択範囲を作り直す
	private void rotate(float degrees) {
		Matrix m = new Matrix();
		m.postRotate(degrees);
		// The turned copy swaps the sides, so a 200x100 bitmap becomes 100x200. The old selection
		// no longer fits it, which is why setImage recentres the selection.
		mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), m, true);
		mCrop.setImage(mBitmap, mAspectX, mAspectY);
	}

	/**
	 * Crops mBitmap to the selection and writes it to the EXTRA_OUTPUT file, as PNG for a .png
	 * name and JPEG otherwise.
	 */
	void onSaveClicked() throws Exception {
		if (mSaving)
			return;
		if (mCrop == null) {
			return;
		}
		mSaving = true;
		Rect r = mCrop.getCropRect();
		// getCropRect has already clipped the rectangle to the bitmap, so createBitmap gets
		// coordinates inside it.
		Bitmap cropped = Bitmap.createBitmap(mBitmap, r.left, r.top, r.width(), r.height());
		// The extension of the output path, compared without regard to case, picks the format.
		// Quality 100 only affects JPEG, because PNG is lossless.
		Bitmap.CompressFormat format = "png".equalsIgnoreCase(Suffix.getSuffix(mSaveUri.getPath()))
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		// try-with-resources closes the stream before the result is set and the screen finishes.
		try (OutputStream out = getContentResolver().openOutputStream(mSaveUri)) {
			cropped.compress(format, 100, out);
		}
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Shows the bitmap fitted and centred, with the selection over it. A drag inside the selection
	 * moves it; a drag on an edge or corner resizes it. It stays inside the bitmap.
	 */
	public static class CropView extends View {
		private static final float MIN = 8f; // 選択範囲の最小サイズ（画像のピクセル）
		private static final float TOUCH = 32f; // 辺をつかめる距離（画面のピクセル）

		private Bitmap bmp;
		/**
		 * In bitmap pixels, not view pixels. Touches are mapped into this space before they change
		 * it.
		 */
		private final RectF sel = new RectF();
		private int ax, ay;
		/**
		 * These are recomputed by fit before every draw and every touch, so they follow any change
		 * in the view's size.
		 */
		private float s = 1, dx, dy; // 画像から画面への拡大率と位置
		/**
		 * Record which edges the current drag has grabbed. moving means the whole rectangle is
		 * being dragged.
		 */
		private boolean moving, left, right, top, bottom;
		private float lastX, lastY;
		private final Paint paint = new Paint();

		public CropView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		/**
		 * Starts with a centred 80% selection. Example: a 200x100 bitmap with aspect 1:1 gives
		 * w=160, h=160; h is then capped at 80 and w becomes 80, so sel is (60,10)-(140,90).
		 * Without an aspect it is (20,10)-(180,90).
		 */
		void setImage(Bitmap bitmap, int aspectX, int aspectY) {
			bmp = bitmap;
			ax = aspectX;
			ay = aspectY;
			float bw = bmp.getWidth(), bh = bmp.getHeight();
			float w = bw * 0.8f, h = bh * 0.8f;
			if (ax > 0 && ay > 0) {
				h = w * ay / ax;
				if (h > bh * 0.8f) {
					h = bh * 0.8f;
					w = h * ax / ay;
				}
			}
			sel.set((bw - w) / 2, (bh - h) / 2, (bw + w) / 2, (bh + h) / 2);
			invalidate();
		}

		// 選択範囲（画像のピクセル）
		Rect getCropRect() {
			// Rounds each side to the nearest pixel, then intersect clips the result to the
			// bitmap.
			Rect r = new Rect(Math.round(sel.left), Math.round(sel.top), Math.round(sel.right),
					Math.round(sel.bottom));
			r.intersect(0, 0, bmp.getWidth(), bmp.getHeight());
			return r;
		}

		private void fit() {
			// Fits the whole bitmap and centres it. Example: a 400x800 view with a 200x100 bitmap
			// gives s=min(2,8)=2, dx=0 and dy=(800-200)/2=300.
			s = Math.min((float) getWidth() / bmp.getWidth(), (float) getHeight() / bmp.getHeight());
			dx = (getWidth() - bmp.getWidth() * s) / 2;
			dy = (getHeight() - bmp.getHeight() * s) / 2;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (bmp == null)
				return;
			fit();
			canvas.save();
			// After translate and scale, everything is drawn in bitmap coordinates, so sel can be
			// used as it is.
			canvas.translate(dx, dy);
			canvas.scale(s, s);
			canvas.drawBitmap(bmp, 0, 0, null);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0x88000000);
			// Four dark bands dim the parts above, below, left of and right of the selection.
			canvas.drawRect(0, 0, bmp.getWidth(), sel.top, paint);
			canvas.drawRect(0, sel.bottom, bmp.getWidth(), bmp.getHeight(), paint);
			canvas.drawRect(0, sel.top, sel.left, sel.bottom, paint);
			canvas.drawRect(sel.right, sel.top, bmp.getWidth(), sel.bottom, paint);
			paint.setStyle(Paint.Style.STROKE);
			// The width is divided by s so the outline is about 3 screen pixels wide at any zoom.
			paint.setStrokeWidth(3 / s);
			paint.setColor(Color.WHITE);
			canvas.drawRect(sel, paint);
			canvas.restore();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (bmp == null)
				return false;
			fit();
			// Maps the touch into bitmap pixels. t is the grab distance, also in bitmap pixels.
			float x = (event.getX() - dx) / s, y = (event.getY() - dy) / s, t = TOUCH / s;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// An edge can be grabbed only within the selection's span, widened by t.
				boolean inY = y > sel.top - t && y < sel.bottom + t;
				boolean inX = x > sel.left - t && x < sel.right + t;
				left = inY && Math.abs(x - sel.left) < t;
				// The !left test means that when both side edges are within t of the touch, as on
				// a narrow selection, only the left one is grabbed. The !top test does the same
				// for bottom.
				right = inY && !left && Math.abs(x - sel.right) < t;
				top = inX && Math.abs(y - sel.top) < t;
				bottom = inX && !top && Math.abs(y - sel.bottom) < t;
				// Grabbing an edge takes priority over moving. A touch outside both does nothing
				// on the moves that follow.
				moving = !(left || right || top || bottom) && sel.contains(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				if (moving) {
					// Clamps the delta so the rectangle stays inside the bitmap. For example, with
					// sel.left=5 a drag of -20 becomes -5.
					float mx = Math.max(-sel.left, Math.min(x - lastX, bmp.getWidth() - sel.right));
					float my = Math.max(-sel.top, Math.min(y - lastY, bmp.getHeight() - sel.bottom));
					sel.offset(mx, my);
				} else if (left || right || top || bottom) {
					resize(x - lastX, y - lastY);
				}
				invalidate();
				break;
			default:
				// Up, cancel and any other action end the gesture.
				moving = left = right = top = bottom = false;
			}
			// These are also stored on ACTION_DOWN, so the first move measures from the point
			// where the finger went down.
			lastX = x;
			lastY = y;
			// Returning true for every event keeps the rest of the gesture coming to this view.
			return true;
		}

		/**
		 * Each grabbed edge moves by the delta, but never past the bitmap border and never closer
		 * than MIN to its opposite edge.
		 */
		private void resize(float mx, float my) {
			float bw = bmp.getWidth(), bh = bmp.getHeight();
			float l = sel.left, r = sel.right, t = sel.top, b = sel.bottom;
			if (left)
				l = Math.max(0, Math.min(l + mx, r - MIN));
			if (right)
				r = Math.min(bw, Math.max(r + mx, l + MIN));
			if (top)
				t = Math.max(0, Math.min(t + my, b - MIN));
			if (bottom)
				b = Math.min(bh, Math.max(b + my, t + MIN));
			if (ax > 0 && ay > 0) {
				// The dragged side sets the size; the opposite sides stay where they are.
				float w = r - l, h = b - t;
				// When a side edge moved, including at a corner, the width sets the height;
				// otherwise the height sets the width.
				if (left || right)
					h = w * ay / ax;
				else
					w = h * ax / ay;
				// This is the room between the fixed edges and the bitmap border. Example: aspect
				// 1:1, bw=200, dragging the right edge with l=150 gives maxW=50, so a width of 70
				// becomes 50x50.
				float maxW = left ? r : bw - l, maxH = top ? b : bh - t;
				if (w > maxW) {
					w = maxW;
					h = w * ay / ax;
				}
				if (h > maxH) {
					h = maxH;
					w = h * ax / ay;
				}
				// Rebuilds the rectangle from its fixed sides, so the edge opposite the drag stays
				// in place.
				if (left)
					l = r - w;
				else
					r = l + w;
				if (top)
					t = b - h;
				else
					b = t + h;
			}
			sel.set(l, t, r, b);
		}
	}
}
