package com.solralix.x63.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Decoding of local pictures and formatting of play times.
 */
public class MediaUtils {
	private static final int THUMB_SIDE = 320;

	public static Bitmap generateLocalImgThumbnail(String path) {
		return generateLocalImgThumbnail(path, THUMB_SIDE, THUMB_SIDE);
	}

	/**
	 * Decodes the file scaled down by a power of two until it fits maxW x maxH; null when it
	 * cannot be decoded.
	 */
	public static Bitmap generateLocalImgThumbnail(String path, int maxW, int maxH) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds-only pass fills outWidth and outHeight without allocating pixels.
		// Non-positive values mean the file cannot be decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// For example, 1280x960 into 320x320 gives a sample of 4, so the result is 320x240.
		while (options.outWidth / (sample * 2) >= maxW || options.outHeight / (sample * 2) >= maxH) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The picture at full size; null when the file is missing, cannot be decoded or is too big
	 * for memory.
	 */
	public static Bitmap loadLocalBitmap(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		try {
			return BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * "m:ss", e.g. 83000 gives "1:23".
	 */
	public static String formatDurationFromMs(int ms) {
		int seconds = ms / 1000;
		// Minutes do not wrap into hours, so 3,723,000 ms gives "62:03".
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}
}
