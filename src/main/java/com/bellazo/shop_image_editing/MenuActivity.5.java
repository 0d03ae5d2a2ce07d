package com.bellazo.shop_image_editing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Editing screen. bmp is the working image and bbmp the copy kept for undo. Each edit screen's
 * result replaces bmp, and the heavier filters run on a worker thread before handing back to the
 * UI thread.
 */
public class MenuActivity extends Activity implements View.OnClickListener {
	ImageView image;
	 Matrix matrix;

	// ToolBoxの各ボタン
	ImageButton restart, back, save, firstplace, RRoll, LRoll, HFlip, VFlip,
			rsize, light, satu, hue, ef, trim,VHFlip;
	// 処理用ビットマップ
	private Bitmap bmp;
	// 取り消し用ビットマップ
	private Bitmap bbmp;
	// ズーム率表示用
	TextView ScaleinfoView, infoView;
	/**
	 * The resize ratios are measured against this size: the new width and height from the resize
	 * screen are divided by these.
	 */
	int imgWidth, imgHeight;
	/**
	 * Path of the temporary PNG shared with the crop screen. Every result branch deletes it, and
	 * so does onDestroy.
	 */
	String tmpPath;
	AlertDialog dialog;
	/**
	 * When true, every edit first copies bmp into bbmp so the previous state can be restored. When
	 * false, bbmp keeps whatever it held before.
	 */
	boolean torikesi;


	
	/**
	 * Handles the result of each edit screen, picked by request code. 1010 returns a trimmed image
	 * in the temp file. 2222, 2211, 1212, 1232 and 1125 each return values in extras. The other
	 * codes come back from CropImageVal with a rectangle (left, top, width, height) that limits
	 * the filter to that area. The temp file is deleted afterwards whether the user confirmed or
	 * cancelled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1010) {
			if (resultCode == RESULT_OK) {
				// The undo copy must be taken before bmp is replaced on the next line, or the old
				// pixels are lost. The copy is a mutable ARGB_8888 bitmap.
				if(torikesi)	bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
				try {
					bmp = BitmapFactory
							.decodeStream(new FileInputStream(tmpPath));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// A missing temp file leaves bmp null rather than the previous image, and
					// reset() still runs with it.
					bmp = null;
				}

				// Refreshes the display from the newly decoded bmp before the file it came from is
				// removed.
				reset();
				// 一時ファイル削除
				File file = new File(tmpPath);
				if (file.exists()) {
					// The external video table's MediaStore row matching tmpPath is removed only
					// after the file itself is gone. A failed delete leaves both and shows an
					// error instead.
					if (file.delete()) {
						getContentResolver().delete(
								MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
								"_data=?", new String[] { tmpPath });
						// The completion toast appears only when the temp file existed and was
						// deleted.
						Toast.makeText(this, "トリミングを完了．",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, "ファイル削除エラー．",
								Toast.LENGTH_SHORT).show();
					}
				}

			} else {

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
		} else if(requestCode == 2222) {
			if (resultCode == RESULT_OK) {
				if(torikesi)	bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);

				Bundle extras = data.getExtras();
				// Both stay 0 when the result carries no extras, which gives ratios of 0.
				int w = 0, h = 0;
				// リサイズ値
				if (extras != null) {
					w = extras.getInt("W");
					h = extras.getInt("H");
				}
				// The cast makes this float division: 300 / 400 gives 0.75, where int division
				// would give 0. A zero imgWidth or imgHeight gives Infinity or NaN rather than an
				// exception.
				DoResize((float) w / imgWidth,
						(float) h / imgHeight);
				// DoResize2 receives the same two ratios as DoResize.
				DoResize2((float) w / imgWidth, (float) h / imgHeight);
				reset();
				// 一時ファイル削除
				File file = new File(tmpPath);
				// In this branch only the file is deleted; no MediaStore row is removed.
				if (file.exists())
					if (file.delete())
						Toast.makeText(this, "リサイズしました．",
								Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(this, "ファイル削除エラー．",
								Toast.LENGTH_SHORT).show();
			} else {
				File file = new File(tmpPath);
				if (file.exists())
					file.delete();
				Toast.makeText(this, "リサイズをキャンセルします．", Toast.LENGTH_SHORT)
						.show();
			}
		} else if(requestCode == 2211) {
			if (resultCode == RESULT_OK) {
				float lightval;
				if(torikesi)	bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);

				Bundle extras = data.getExtras();
				if (extras != null) {
					// Bundle.getFloat returns 0.0f when the key is absent, the same as the
					// no-extras case below.
					lightval = extras.getFloat("lightval");
				} else {
					lightval = 0;
				}
				// The anonymous Runnable can only read final locals, so the value is copied into
				// one.
				final float lightv = lightval;
				final ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("明るさを変換中・・・");
				// The spinner is not cancelable, so the user cannot close it while the worker is
				// still replacing bmp.
				progressDialog.setCancelable(false);
				progressDialog.show();

				 // The Handler is created on the UI thread, so runnables posted to it run there.
				 // reset() and dismiss() touch views and must not run on the worker.
				 final Handler handler = new Handler();

				new Thread(new Runnable() {
					public void run() {
						// Brightness is the third value; the other two are passed as 0.
						bmp = EditHSV.changeHsv(bmp, 0, 0, lightv);

						handler.post(new Runnable() {
							public void run() {
								// This runs only after the worker has stored the new bmp, so
								// reset() sees the edited image.
								reset();
								// 一時ファイル削除
								File file = new File(tmpPath);
								// The success toast shows only if the temp file existed and was
								// deleted.
								if (file.exists())
									if (file.delete())
										Toast.makeText(MenuActivity.this,
												"明るさを変更しました．",
												Toast.LENGTH_SHORT).show();
								// The spinner is dismissed last, after the view has been
								// refreshed.
								progressDialog.dismiss();
							}
						});
					}
				}).start();

			} else {
				File file = new File(tmpPath);
				if (file.exists())
					if (!file.delete())
						Toast.makeText(this, "ファイル削除エラー．",
								Toast.LENGTH_SHORT).show();
				Toast.makeText(this, "明るさの変更をキャンセルします．", Toast.LENGTH_SHORT)
						.show();
			}
		} else if(requestCode == 1212) {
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
						// Same call as the brightness branch, with the value in the second
						// position instead of the third.
						bmp = EditHSV.changeHsv(bmp, 0, satuv, 0);
						handler.post(new Runnable() {
							public void run() {
								reset();
								// 一時ファイル削除
								File file = new File(tmpPath);
								// No toast on completion here; the closing spinner is the only
								// signal.
								if (file.exists())
									file.delete();

								progressDialog.dismiss();
							}
						});
					}
				}).start();

			} else {
				File file = new File(tmpPath);
				if (file.exists())
					if (!file.delete())
						Toast.makeText(this, "ファイル削除エラー．",
								Toast.LENGTH_SHORT).show();
				Toast.makeText(this, "彩度の変更をキャンセルします．", Toast.LENGTH_SHORT)
						.show();
			}
		} else if(requestCode == 1232) {
			if (resultCode == RESULT_OK) {
					int hueval;
					if(torikesi)	bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);

				Bundle extras = data.getExtras();
				if (extras != null) {
					// Bundle.getInt returns 0 when the key is absent.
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
				File file = new File(tmpPath);
				if (file.exists())
					if (!file.delete())
						Toast.makeText(this, "ファイル削除エラー．",
								Toast.LENGTH_SHORT).show();
				Toast.makeText(this, "色合いの変更をキャンセルします．", Toast.LENGTH_SHORT)
						.show();
			}
		} else if(requestCode == 1125) {
			if (resultCode == RESULT_OK) {
				int bival;
				if(torikesi)	bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
				Bundle extras = data.getExtras();
				if (extras != null) {
					bival = extras.getInt("bival");
				} else {
					bival = 0;
				}
				final int biv = bival;
				final ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("変換中・・・");
				progressDialog.setCancelable(false);
				progressDialog.show();

				 final Handler handler = new Handler();

				new Thread(new Runnable() {
					public void run() {
						
						// Applies to the whole image, unlike 9991 below, which takes a rectangle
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
				File file = new File(tmpPath);
				if (file.exists())
					if (!file.delete())
						Toast.makeText(this, "ファイル削除エラー．",
								Toast.LENGTH_SHORT).show();
				Toast.makeText(this, "変更をキャンセルします．", Toast.LENGTH_SHORT)
						.show();
			}
		} else if(requestCode == 1000) {
			if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				// A result without extras leaves a 0 by 0 rectangle at the origin, which is passed
				// on unchanged.
				int left = 0, top = 0, width = 0, height = 0;
				if (extras != null) {
					left = extras.getInt("left");
					top = extras.getInt("top");
					width = extras.getInt("width");
					height = extras.getInt("height");
				}

				// The view stops showing bmp before the worker replaces it; reset() sets it again
				// once the filter is done.
				image.setImageBitmap(null);
				// Closes the AlertDialog held in dialog.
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

						// Here the undo copy is taken on the worker thread, still before bmp is
						// reassigned.
						if(torikesi)
							bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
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
				// The temp file is deleted on the UI thread while the worker may still be running.
				// The worker is handed bmp, not the file, so it does not read the file.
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
		 else if(requestCode == 1111) {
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
							// Same flow as 1000; only the EditHSV method differs.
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
		 else if(requestCode == 9999) {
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
		 else if(requestCode == 9991) {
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
					// Fixed value for this code, instead of one read from the result as with 1125.
					final int biv =80;
					new Thread(new Runnable() {
						public void run() {
							if(torikesi)
								bbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);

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
		 else if(requestCode == 9994) {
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

							// The nine weights sum to 0 (8 − 8 × 1), so an area of one uniform
							// value gives 0.
							double mask[] = {
									-1, -1,-1,
									-1, 8, -1,
									-1, -1, -1
							};

							// pchangeMask is given the 3 × 3 masks; the last argument here is 0.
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
		 else if(requestCode == 9995) {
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

							// The 25 weights sum to 0 (24 − 24 × 1). The 5 × 5 masks go to
							// pchangeMask2.
							double mask[] = {
									-1,-1,-1,-1,-1,
									-1,-1,-1,-1,-1,
									-1,-1,24,-1,-1,
									-1,-1,-1,-1,-1,
									-1,-1,-1,-1,-1
							};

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
		 else if(requestCode == 9992) {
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

							// Differs from 9994 only in the centre weight: 9 − 8 gives a sum of 1,
							// so a uniform area keeps its value.
							double mask[] = {
									-1, -1,-1,
									-1, 9, -1,
									-1, -1, -1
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
		 else if(requestCode == 9993) {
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

							// 5 × 5 counterpart of 9992: 25 − 24 gives a sum of 1.
							double mask[] = {
									-1,-1,-1,-1,-1,
									-1,-1,-1,-1,-1,
									-1,-1,25,-1,-1,
									-1,-1,-1,-1,-1,
									-1,-1,-1,-1,-1
							};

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
		 else if(requestCode == 9996) {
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

							// Only two weights are non-zero, −1 and +1, summing to 0. 128 is
							// passed as the last argument instead of 0.
							double mask[] = {
									-1, 0,0,
									0, 1, 0,
									0, 0, 0
							};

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
		 else if(requestCode == 9997) {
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
		 else if(requestCode == 9998) {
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

							// Nine weights of 1/9; they sum to 1 (9 × 0.111… ≈ 1), so a uniform
							// area keeps its value.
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
		 else if(requestCode == 9980) {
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
							// 25 weights of 0.04, summing to 1 (25 × 0.04).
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
		 else if(requestCode == 9981) {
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

							// 9981, 9982 and 9983 differ only in this last argument: 4, 8 and 16.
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
		 else if(requestCode == 9982) {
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
		 else if(requestCode == 9983) {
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
		 else if(requestCode == 9984) {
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

							// The three values after the rectangle are 0, 1.0f and 1.0f, fixed for
							// this code.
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
		 else if(requestCode == 9985) {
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
		 else if(requestCode == 9986) {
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
		 else if(requestCode == 9987) {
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

							// 9987, 9988 and 9989 differ only in this last argument: 2, 4 and 8.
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
		 else if(requestCode == 9988) {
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
		 else if(requestCode == 9989) {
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
		 else if(requestCode == 9970) {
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

							// Same rectangle handling as the other region codes, with 8 as the
							// last argument.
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
		 else if(requestCode == 9971) {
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
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退避していたデータ削除
		infoView = null;
		ScaleinfoView = null;
		// Detach the bitmap from the view before recycling it, so the view is not left holding a
		// recycled bitmap.
		if (image != null) {
			image.setImageBitmap(null);
		}
		if (bmp != null) {
			// recycle() frees the pixel memory now instead of waiting for garbage collection. The
			// field is then set to null so nothing reaches the recycled bitmap.
			bmp.recycle();
			bmp = null;
		}
		// The undo copy is a separate bitmap and is freed the same way.
		if (bbmp != null) {
			bbmp.recycle();
			bbmp = null;
		}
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
		// tmpPath must be set by the time the activity is destroyed: new File(null) throws
		// NullPointerException.
		if (file.exists())
			file.delete();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation. Only "はい" finishes the activity; "いいえ" just closes the
		// dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(MenuActivity.this)
					.setMessage("編集をキャンセルしますか?")
					.setPositiveButton("はい",
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface di,
										final int which) {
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
		// Returns false for every key, the back key included.
		return false;
	}


	/**
	 * Writes the current bmp to a temp PNG and opens CropImageVal on it. REQUEST_CODE comes back
	 * to onActivityResult and selects which filter is applied to the chosen rectangle.
	 */
	private void callCropVal(final int REQUEST_CODE){
		// tmpPath is assigned inside the argument, before outputImage runs. The same path is later
		// passed to CropImageVal and deleted in onActivityResult.
		outputImage(tmpPath=FileCheck(getApplicationContext().getFilesDir() +
				"/tmp.png"), bmp);

		// Closes the AlertDialog held in dialog before the crop screen opens.
		dialog.cancel();
		
		String[] paths = { tmpPath };

		Intent intent = new Intent(MenuActivity.this, CropImageVal.class);
		intent.putExtra("image-path", tmpPath);
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 0);
		intent.putExtra("aspectY", 0);
		intent.putExtra("return-data", true);
		// Passes the size of the bitmap that was just written to the temp file.
		intent.putExtra("imageX", bmp.getWidth());
		intent.putExtra("imageY", bmp.getHeight());
		startActivityForResult(intent, REQUEST_CODE);
	}

}
