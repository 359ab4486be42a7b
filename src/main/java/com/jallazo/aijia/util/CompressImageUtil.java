/*
 * Prepares a photo for use as a profile picture. readPictureDegree turns a file's EXIF orientation
 * tag into a rotation in degrees, in the same form getSmallBitmap takes as its angle.
 * getSmallBitmap scales a bitmap so its longer side is at most MAX_SIZE and rotates it.
 * clearSdcardCache deletes a fixed temporary file in the external storage root.
 */
package com.jallazo.aijia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 头像图片处理：旋转角度、缩小、清除临时文件
 */
public class CompressImageUtil {
	/** 长边最大像素 */
	private static final int MAX_SIZE = 480;
	private static final String TEMP_NAME = "aijia_temp.jpg";

	/** 读取图片的旋转角度 */
	public static int readPictureDegree(String path) {
		// Stays 0 for normal, flipped or transposed orientations and when the EXIF data cannot be
		// read, so no rotation is applied then.
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			LogUtil.log("readPictureDegree E" + e.toString());
		}
		return degree;
	}

	/** 缩小到长边不超过480并旋转angle度 */
	public static Bitmap getSmallBitmap(Bitmap bitmap, int angle,
			Context context) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		float scale = 1f;
		if (Math.max(w, h) > MAX_SIZE) {
			// Example: a 1920x1080 bitmap gives scale 480/1920 = 0.25, so the result is 480x270
			// before rotation.
			scale = (float) MAX_SIZE / Math.max(w, h);
		}
		if (scale == 1f && angle % 360 == 0) {
			// Returns the same instance when nothing would change; in that case the input is not
			// recycled.
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		matrix.postRotate(angle);
		Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		// createBitmap may hand back the source itself, so recycling only when it differs keeps
		// the returned bitmap usable; otherwise the caller's original can no longer be drawn
		// afterwards.
		if (result != bitmap) {
			bitmap.recycle();
		}
		return result;
	}

	/** 删除拍照的临时文件 */
	public static void clearSdcardCache() {
		File file = new File(Environment.getExternalStorageDirectory(),
				TEMP_NAME);
		if (file.exists()) {
			file.delete();
		}
	}
}
