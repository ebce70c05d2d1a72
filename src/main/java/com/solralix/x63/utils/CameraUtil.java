package com.solralix.x63.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.solralix.pictureselect.PictureSelectActivity;
import com.solralix.x63.entity.XFile;

import java.io.File;

/**
 * Taking a photo with the camera (request 100) and choosing pictures from the album (request 200)
 * for the upload screens. The path of the last shot is kept across the camera round trip.
 */
public class CameraUtil {
	public static final int REQUEST_SHOOT = 100;
	public static final int REQUEST_ALBUM = 200;
	/**
	 * Static so that a new CameraUtil made after the camera returns still sees it. Each startShoot
	 * overwrites it, so only the latest shot is known.
	 */
	private static String lastShotPath;

	public CameraUtil() {
	}

	/**
	 * Opens the camera writing a new jpg under the temporary picture folder.
	 */
	public void startShoot(Activity activity, int type) {
		File dir = new File(Utils.getPictempPath());
		dir.mkdirs();
		// Named by the millisecond clock, so two shots started in the same millisecond would share
		// one file.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		lastShotPath = file.getPath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full picture to this file instead of returning a
		// small thumbnail in the result.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, REQUEST_SHOOT);
	}

	public void albumPic(Activity activity, int type) {
		albumPic(activity, type, 0);
	}

	/**
	 * Opens the picture chooser; mode 1 lets several pictures be chosen. The result carries
	 * "picture_list".
	 */
	public void albumPic(Activity activity, int type, int mode) {
		Intent intent = new Intent(activity, PictureSelectActivity.class);
		intent.putExtra("select_mode", mode);
		intent.putExtra("type", type);
		activity.startActivityForResult(intent, REQUEST_ALBUM);
	}

	/**
	 * After the camera returned: the shot is added to the system gallery and returned as a file.
	 */
	public XFile takePhotoOK(Activity activity) {
		XFile xFile = new XFile();
		getLatestFile(activity, xFile);
		// Null when no shot was started in this process, and then nothing is scanned.
		if (lastShotPath != null) {
			activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(lastShotPath))));
		}
		return xFile;
	}

	/**
	 * Fills the file with the last shot's path, name, size and suffix.
	 */
	public void getLatestFile(Activity activity, XFile xFile) {
		if (lastShotPath != null) {
			fill(xFile, lastShotPath);
		}
	}

	/**
	 * Fills the file from a picture the system gallery returned.
	 */
	public void getAlbumFile(Activity activity, Uri uri, XFile xFile) {
		if (uri == null) {
			return;
		}
		String path = null;
		// File URIs carry the path itself. Other URIs are looked up in the media store's DATA
		// column, and an empty cursor leaves the file unfilled.
		if ("file".equals(uri.getScheme())) {
			path = uri.getPath();
		} else {
			Cursor c = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					path = c.getString(0);
				}
				c.close();
			}
		}
		if (path != null) {
			fill(xFile, path);
		}
	}

	private static void fill(XFile xFile, String path) {
		File file = new File(path);
		xFile.setFullPath(path);
		xFile.setName(file.getName());
		xFile.setSize(file.length());
		// The suffix is the text after the last dot, or "jpg" when there is none. For example,
		// "/a/123.png" gives "png".
		int dot = path.lastIndexOf('.');
		xFile.setSuffix(dot == -1 ? "jpg" : path.substring(dot + 1));
	}

	public Bitmap getBitmapFromFile(XFile xFile, int width, int height) {
		return Utils.getBitmapFromFile(xFile.getFullPath(), height, width);
	}

	/**
	 * The power-of-two sample size that keeps the decoded picture within maxNumOfPixels and its
	 * short side near minSideLength (-1 leaves either bound out).
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
		int roundedSize;
		// For example, 3 becomes 4 and 8 stays 8. Above 8 the size is rounded up to a multiple of
		// 8, so 9 becomes 16 and 20 becomes 24.
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// For example, 4000x3000 with a limit of 1,000,000 pixels gives ceil(sqrt(12)), which is
		// 4.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128
				: (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		// When the pixel limit needs more reduction than the side length allows, the pixel limit
		// wins.
		if (upperBound < lowerBound) {
			return lowerBound;
		}
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}
}
