/*
 * Decodes an image from a file path or a byte array, downscaled by a whole-number factor so its
 * width lands near a requested width. It uses two BitmapFactory passes over the same Options: the
 * first reads only the size, the second decodes pixels.
 */
package com.telteto.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ReadImageWithSampling {

	public Bitmap readImageWithSampling(String filePath, int desiredWidth) {
		/**
		 * Create Options
		 */
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		options.inDither = false;
		// With inJustDecodeBounds set, this pass fills outWidth without allocating pixels and its
		// return value is ignored.
		BitmapFactory.decodeFile(filePath, options);

		int imageWidth = options.outWidth;
		// Integer division: a width of 4000 with 1000 desired gives 4, and 1500 gives 1. Narrower
		// images give 0, which the decoder treats as 1. desiredWidth must be nonzero, and the
		// decoder may round the factor down to a power of two.
		int sampleSize = imageWidth / desiredWidth;

		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		// The second pass reuses the same options with bounds-only decoding turned off.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		options.inPurgeable = true;
		options.inDither = true;

		return BitmapFactory.decodeFile(filePath, options);
	}


	public static Bitmap readImageWithSampling(byte[] bytes, int desiredWidth) {
		/**
		 * Create Options
		 */
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		options.inDither = false;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

		int imageWidth = options.outWidth;
		int sampleSize = imageWidth / desiredWidth;

		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		options.inPurgeable = true;
		options.inDither = true;
		return  BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}
}
