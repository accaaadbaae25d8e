/*
 * Decodes image files in two passes: a bounds-only read fills outWidth and outHeight, sampleSize
 * picks a power-of-two step from them, and a second read decodes at that step.
 * compressBitmapRotate then turns the result by the angle readDegree takes from EXIF.
 */
package com.renvovik.oppein.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Decodes local pictures down-sampled to about MAX_SIDE pixels on the longer side.
 */
public class BitmapHelper {

	/**
	 * Passed as both width and height; the picture is not scaled to it exactly, it is only halved
	 * while both sides stay at or above it.
	 */
	private static final int MAX_SIDE = 1024;

	/** The sample size that brings the picture close to reqWidth x reqHeight. */
	static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int size = 1;
		// Doubles while one more halving still leaves both sides at least the request: 4000x3000
		// against 1024x1024 gives 2 (2000x1500), and then stops because 4000 / 4 = 1000 < 1024.
		while (options.outWidth / (size * 2) >= reqWidth && options.outHeight / (size * 2) >= reqHeight) {
			size *= 2;
		}
		return size;
	}

	/** Decodes the file down-sampled to about reqWidth x reqHeight; null when it is no picture. */
	static Bitmap decode(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decodeFile only fills in the sizes; for a file that is not a picture they fail
		// the loop test, so the step stays 1 and the second decode returns null.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap compressBitmap(String path) {
		return decode(path, MAX_SIDE, MAX_SIDE);
	}

	/** As compressBitmap, turned upright by the picture's EXIF orientation. */
	public static Bitmap compressBitmapRotate(String path) {
		Bitmap bitmap = compressBitmap(path);
		int degree = readDegree(path);
		if (bitmap == null || degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// For 90 or 270 degrees the new bitmap's width and height are swapped; the last argument
		// turns on filtering while it is drawn.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	private static int readDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}
}
