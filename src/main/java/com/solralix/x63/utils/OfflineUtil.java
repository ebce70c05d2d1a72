package com.solralix.x63.utils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The offline copies: server replies saved per URL (read back when the network fails) and the
 * image cache, each file named after the MD5 of its URL.
 */
public class OfflineUtil {

	private static String getOfflinePath() {
		return Utils.getBaseFilePath() + File.separator + "offline";
	}

	private static String getImageCachePath() {
		return Utils.getBaseFilePath() + File.separator + "image";
	}

	private static String md5(String s) {
		try {
			// The MD5 hash becomes 32 lowercase hex characters, so any URL makes a valid file name
			// and the same URL always maps to the same file.
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are always present in Java, so these exceptions only come from a
			// broken runtime. The IOException catch covers the encoding exception from getBytes.
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static File offlineFile(String url) {
		return new File(getOfflinePath(), md5(url));
	}

	public static void saveFile(String url, byte[] bytes) {
		File file = offlineFile(url);
		// A new save replaces the earlier reply stored for the same URL.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(bytes);
			fos.close();
		} catch (IOException e) {
			// A failure is only logged, and silently unless DEBUG is on. The caller is not told.
			dLog.e("offline", "save failed: " + url, e);
		}
	}

	/**
	 * The saved reply for this URL, or null when none is stored.
	 */
	public static byte[] loadFile(String url) {
		File file = offlineFile(url);
		if (!file.exists()) {
			return null;
		}
		try {
			InputStream is = new FileInputStream(file);
			byte[] bytes = Utils.read(is);
			is.close();
			return bytes;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The bytes of an asset, or null when it is missing.
	 */
	public static byte[] loadAssetFile(AssetManager manager, String name) {
		try {
			InputStream is = manager.open(name);
			byte[] bytes = Utils.read(is);
			is.close();
			return bytes;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The image cache file of a URL; its folder is made when missing.
	 */
	public static String makeCacheBitmapPath(String url) {
		File dir = new File(getImageCachePath());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Only the path is returned; the file itself is not created here.
		return new File(dir, md5(url)).getPath();
	}

	/**
	 * Full paths of the files in a folder, or null when the folder does not exist.
	 */
	public static String[] getFileNamesInDir(String path) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return null;
		}
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			names[i] = files[i].getPath();
		}
		return names;
	}

	public static void saveBitmapDirect(Bitmap bitmap, String path) {
		File file = new File(path);
		// The parent is null for a bare file name, and then no folder is made.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// JPEG at quality 100. Any transparency in the bitmap is lost.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
		} catch (IOException e) {
			dLog.e("offline", "save bitmap failed: " + path, e);
		}
	}

	/**
	 * Deletes the image cache, the saved replies and the downloaded temporary files.
	 */
	public static void clearCache() {
		deleteFiles(new File(getImageCachePath()));
		deleteFiles(new File(getOfflinePath()));
		// Only the contents are removed; the three folders themselves remain.
		deleteFiles(new File(Utils.getCachePath()));
	}

	private static void deleteFiles(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// A folder is emptied first because File.delete fails on a non-empty directory.
				deleteFiles(f);
			}
			// Failed deletes are ignored.
			f.delete();
		}
	}
}
