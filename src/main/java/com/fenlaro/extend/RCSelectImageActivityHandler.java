/*
 * Handles the result of an image-picking activity. It unregisters itself, then, on a background
 * thread, copies or shrinks the picked image to mFileSave and reports a path, or null, to native
 * code under Moai.sAkuLock. A file Uri is read directly. A content Uri is first resolved to a file
 * path through the media store and falls back to being read as a stream. Shrinking uses a
 * power-of-two sample size derived from the limits, and the result is re-encoded as JPEG at
 * quality 100. A cancelled result or missing Uri reports null at once on the calling thread, and
 * other Uri schemes report nothing.
 */
package com.fenlaro.extend;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.mirolia.moai.Moai;
import com.mirolia.moai.MoaiLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

public class RCSelectImageActivityHandler implements RCActivityResultHandler {
	private String selectedImagePath;
	/**
	 * Destination path given by the caller, or null. Processing overwrites it with the reported
	 * path, or with null on failure, so the value changes with each result handled.
	 */
	private String mFileSave;
	/**
	 * A value of 0 or less means that side has no limit; -1 is the default.
	 */
	private int mLimitWidth = -1;
	private int mLimitHeight = -1;

	public RCSelectImageActivityHandler(String fileSave, int limitWidth, int limitHeight) {
		mFileSave = fileSave;
		mLimitWidth = limitWidth;
		mLimitHeight = limitHeight;
	}

	/**
	 * Doubles the sample size from 1 until both integer-divided dimensions fit, so the result is
	 * always a power of two. For example, a 4000x3000 image with a 1024x768 limit: at 2 the size
	 * is 2000x1500, still too big; at 4 it is 1000x750, which fits, so 4 is returned. With
	 * requested sizes of at least 1, the loop ends once both dimensions are small enough.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	    while (height/inSampleSize > reqHeight || width/inSampleSize > reqWidth) {
	    	inSampleSize = inSampleSize * 2;
	    }
	    return inSampleSize;
	}
	
	/**
	 * activity is captured by the background thread, which may still use it after this method
	 * returns.
	 */
	public void onHandlerResult(Activity activity, int requestCode, final int resultCode, final Intent data) {

		/**
		 * Unregister Activity Result Handler
		 */
		RCActivityResultManager.unregisterActivityResultHandler(this);

		/* Get the Uri of the selected file */
		final Uri selectedImageUri = data != null ? data.getData() : null;

		/**
		 * Check selected image uri
		 */
		if (resultCode == Activity.RESULT_OK && selectedImageUri != null) {

			/**
			 * Load image in new thread
			 */
			new Thread(new Runnable() {
				public void run() {

					// Only the file and content schemes are handled; any other scheme starts the
					// thread but sends no notification.
					String uriScheme = selectedImageUri.getScheme();
					if ("file".equals(uriScheme)) {
						File file = new File(selectedImageUri.getPath());
						if (file.exists()) {
							try {
								BitmapFactory.Options opts = new BitmapFactory.Options();
								// With inJustDecodeBounds set, only outWidth and outHeight are
								// filled in and no pixels are loaded.
								opts.inJustDecodeBounds = true;
								BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
								int inSampleSize = 1;
								// Missing limits take the image's own size; the limits are swapped
								// when the image and the limits differ in orientation, so the long
								// side is matched to the long limit.
								if (mLimitWidth > 0 || mLimitHeight > 0) {
									int w = opts.outWidth;
									int h = opts.outHeight;
									if (mLimitWidth > 0 ) {
										w = mLimitWidth;
									}
									if (mLimitHeight > 0) {
										h = mLimitHeight;
									}
									// Worked case: limits of 1024x768 and a portrait image of
									// 3000x4000. The limits are wide but the image is tall, so
									// they are swapped to a required width of 768 and height of
									// 1024. At a sample size of 4 the image becomes 750x1000,
									// which fits, so 4 is used.
									if (w > h) {
										if (opts.outWidth < opts.outHeight) {
											inSampleSize = calculateInSampleSize(opts, h, w);
										} else {
											inSampleSize = calculateInSampleSize(opts, w, h);
										}
									} else {
										if (opts.outWidth < opts.outHeight) {
											inSampleSize = calculateInSampleSize(opts, w, h);
										} else {
											inSampleSize = calculateInSampleSize(opts, h, w);
										}
									}
								}
								// A sample size of 1 means the image already fits. It is copied
								// byte for byte, or, when there is no destination, its own path is
								// reported.
								if (inSampleSize == 1) {
									if (mFileSave != null) {
										RCFileServices.copyFile(file, new File(mFileSave));
									} else {
										mFileSave = file.getAbsolutePath();
									}
								} else {
									// When scaling is needed but no destination was given, the
									// source path is reported and the image is left at full size.
									if (mFileSave != null) {
										opts.inSampleSize = inSampleSize;
										opts.inPurgeable = true;
										// RGB_565 uses two bytes per pixel and has no alpha
										// channel, which is enough for JPEG output.
										opts.inPreferredConfig = Bitmap.Config.RGB_565;
										opts.inJustDecodeBounds = false;
										Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
										FileOutputStream out = new FileOutputStream(mFileSave);
										bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
										bitmap.recycle();
										out.close();
									} else {
										mFileSave = file.getAbsolutePath();
									}
								}
							} catch (Exception e) {
								// On failure the notify that follows reports null.
								mFileSave = null;
							}
							// The native notification is made only while holding Moai.sAkuLock, so
							// it is serialized with any other code that takes that lock.
							synchronized (Moai.sAkuLock) {
								RCNativeFactory.RCNotifySelectImageEvent(mFileSave);
							}
						} else {
							synchronized (Moai.sAkuLock) {
								RCNativeFactory.RCNotifySelectImageEvent(null);
							}
						}
					} else if ("content".equals(uriScheme) ) {

						try {

							String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE };
							// Asks the media store for the file path behind the Uri. Any exception
							// in this outer block is swallowed by the empty catch, and the stream
							// route is tried next.
							Cursor cursor = activity.getContentResolver().query(selectedImageUri, projection, null, null, null);

							if (cursor == null) {
								// no media-store row: the Uri is read as a stream below
								throw new FileNotFoundException(selectedImageUri.toString());
							}

							cursor.moveToFirst();

							int columnIndex = cursor.getColumnIndex(projection[0]);
							String filePath = cursor.getString(columnIndex);

							columnIndex = cursor.getColumnIndex(projection[1]);
							long fileSize = cursor.getLong(columnIndex);
							cursor.close();

							File file = new File(filePath);

							// Failures inside the inner try report null and return. Only a missing
							// file, or a failure before this point, reaches the stream route.
							if (file.exists()) {
								try {
		
									BitmapFactory.Options opts = new BitmapFactory.Options();
									opts.inJustDecodeBounds = true;
									BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
									int inSampleSize = 1;
									if (mLimitWidth > 0 || mLimitHeight > 0) {
										int w = opts.outWidth;
										int h = opts.outHeight;
										if (mLimitWidth > 0 ) {
											w = mLimitWidth;
										}
										if (mLimitHeight > 0) {
	 										h = mLimitHeight;
										}
										if (w > h) {
											if (opts.outWidth < opts.outHeight) {
												inSampleSize = calculateInSampleSize(opts, h, w);
											} else {
												inSampleSize = calculateInSampleSize(opts, w, h);
											}
										} else {
											if (opts.outWidth < opts.outHeight) {
												inSampleSize = calculateInSampleSize(opts, w, h);
											} else {
												inSampleSize = calculateInSampleSize(opts, h, w);
											}
										}
									}
									if (inSampleSize == 1) {
										if (mFileSave != null) {
											RCFileServices.copyFile(file, new File(mFileSave));
										} else {
											mFileSave = file.getAbsolutePath();
										}
									} else {
										if (mFileSave != null) {
											opts.inSampleSize = inSampleSize;
											opts.inPurgeable = true;
											opts.inPreferredConfig = Bitmap.Config.RGB_565;
											opts.inJustDecodeBounds = false;
											Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
											FileOutputStream out = new FileOutputStream(mFileSave);
											bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
											bitmap.recycle();
											out.close();
										} else {
											mFileSave = file.getAbsolutePath();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
									mFileSave = null;
								}
								synchronized (Moai.sAkuLock) {
									RCNativeFactory.RCNotifySelectImageEvent(mFileSave);
								}
								// Returns once reported; a missing file or any exception falls
								// through to reading the Uri as a stream.
								return;
							}

						} catch ( Exception e) {
						}

						// Stream route: the Uri is read through the content resolver, so it also
						// works when the media store gives no usable file path.
						try {

							InputStream input = activity.getContentResolver().openInputStream(selectedImageUri);
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inJustDecodeBounds = true;
							BitmapFactory.decodeStream(input,null, opts);
							int inSampleSize = 1;
							if (mLimitWidth > 0 || mLimitHeight > 0) {
								int w = opts.outWidth;
								int h = opts.outHeight;
								if (mLimitWidth > 0 ) {
									w = mLimitWidth;
								}
								if (mLimitHeight > 0) {
 										h = mLimitHeight;
								}
								if (w > h) {
									if (opts.outWidth < opts.outHeight) {
										inSampleSize = calculateInSampleSize(opts, h, w);
									} else {
										inSampleSize = calculateInSampleSize(opts, w, h);
									}
								} else {
									if (opts.outWidth < opts.outHeight) {
										inSampleSize = calculateInSampleSize(opts, w, h);
									} else {
										inSampleSize = calculateInSampleSize(opts, h, w);
									}
								}
							}
							// The bounds pass used up the stream, so a fresh one is opened for the
							// pixel pass or the copy.
							input.close();
							input = activity.getContentResolver().openInputStream(selectedImageUri);
							File outputDir = null;
							File file = null;
							if (mFileSave != null) {
								file = new File(mFileSave);
							} else {
								// With no destination, the image is written to a cache file named
								// from the current time, such as
								// cache/.system/tmp/Take_Photo_<millis>.jpg. mFileSave is set to
								// it so that this file is what gets reported.
								File cacheDir = activity.getCacheDir();
								outputDir = new File(cacheDir, ".system");
								outputDir.mkdirs();
								outputDir = new File(outputDir, "tmp");
								outputDir.mkdirs();
								file = new File(outputDir, String.format("Take_Photo_%d.jpg",System.currentTimeMillis()));
								mFileSave = file.getAbsolutePath();
							}
							if (inSampleSize == 1) {
								// Without scaling, the bytes are copied as they are, so the file
								// keeps its original format whatever its name.
								RCFileServices.writeToFile(input, file);
							} else {
								opts.inSampleSize = inSampleSize;
								opts.inPurgeable = true;
								opts.inPreferredConfig = Bitmap.Config.RGB_565;
								opts.inJustDecodeBounds = false;
								Bitmap bitmap = BitmapFactory.decodeStream(input,null, opts);
								FileOutputStream out = new FileOutputStream(mFileSave);
								bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
								bitmap.recycle();
								out.close();
								input.close();
							}
							synchronized (Moai.sAkuLock) {
								RCNativeFactory.RCNotifySelectImageEvent(mFileSave);
							}
						}catch (Exception e){
							e.printStackTrace();
							synchronized (Moai.sAkuLock) {
								RCNativeFactory.RCNotifySelectImageEvent(null);
							}
						}
					}
				}
			}).start();
		} else {
			// Cancelled or empty results are reported on the calling thread; no background thread
			// is started.
			synchronized (Moai.sAkuLock) {
				RCNativeFactory.RCNotifySelectImageEvent(null);
			}
		}
	}

	/**
	 * Queries the media store's DATA column. Only when that column exists does it start a thread
	 * that loads the bitmap through MediaStore; the bitmap is neither stored nor returned.
	 */
	private void loadPicasaImageFromGallery(final Activity activity, final Uri uri) {
		String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
		Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(projection[0]);
			if (columnIndex != -1) {
				new Thread(new Runnable() {
					public void run() {
						try {
							Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
			cursor.close();
		}
	}

	/**
	 * Returns the media store's DATA value for the Uri. When the cursor is null or any exception
	 * occurs, it returns uri.getPath() instead. It also starts a thread that loads the bitmap and
	 * logs its size.
	 */
	public String getPath(final Activity activity, final Uri uri) {
		try {
			new Thread(new Runnable() {
				public void run() {
					try {
						Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
						MoaiLog.i("=================================getPath " + bitmap.getWidth() + " , " + bitmap.getHeight());
					} catch (Exception e) {
					}
				}
			}).start();
			String[] projection = {MediaStore.Images.Media.DATA};
			Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
			
			if (cursor!= null) {
				cursor.moveToFirst();
				// getColumnIndexOrThrow throws when the column is absent. The outer catch takes
				// that case, and the method returns uri.getPath().
				int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
				String data = cursor.getString(columnIndex);
				cursor.close();
				return data;
			}
		} catch (Exception e) {
		}
		return uri.getPath();
	}
}
