/*
 * Extracts a zip archive into a target directory. The constructor records both paths and creates
 * the target directory. unzip then streams each entry through a 2048-byte buffer: directory
 * entries become directories, and file entries are written to the path that _entryFile resolves.
 * Any failure is logged and ends the extraction, and entries already written stay in place.
 */
package com.solralix.x63.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Class to extract files
 */
public class Decompress {

	/**
	 * Path of the archive that unzip reads.
	 */
	private String _zipFile;
	/**
	 * Path to store extract files
	 */
	private String _location;

	/**
	 * Init decrompress
	 * The _dirChecker method to create the “unzip” directory 
	 * if it doesn’t exist yet and define the location.
	 * @param zipFile Path to file
	 * @param location Location to store files 
	 */
	public Decompress(String zipFile, String location) {
		_zipFile = zipFile;
		_location = location;

		// An empty name makes _dirChecker create _location itself before any entry is extracted.
		_dirChecker("");
	}

	/**
	 * Extract the file
	 */
	public void unzip() {
		FileInputStream fin = null;
		ZipInputStream zin = null;
		FileOutputStream fout = null;

		try {
			fin = new FileInputStream(_zipFile);
			zin = new ZipInputStream(fin);

			byte[] buffer = new byte[2048];

			ZipEntry ze = null;
			int len = 0;
			while ((ze = zin.getNextEntry()) != null) {
				Log.v("Decompress", "Unzipping " + ze.getName());

				// The path is resolved first, so an entry whose name escapes _location throws
				// here. That jumps to the catch and stops the whole extraction, not just that
				// entry.
				File target = _entryFile(ze.getName());

				if (ze.isDirectory()) {
					_dirChecker(ze.getName());
				} else {
					fout = new FileOutputStream(target);

					while ((len = zin.read(buffer)) != -1) {
						fout.write(buffer, 0, len);
					}
					zin.closeEntry();
					fout.close();
				}
			}


		} catch (Exception e) {
			Log.e("Decompress", "unzip", e);
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (zin != null) {
				try {
					zin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	private File _entryFile(String name) throws IOException {
		// Both paths are made canonical so that "..", repeated separators and symbolic links are
		// resolved before the prefix test below.
		File base = new File(_location + "/").getCanonicalFile();
		File target = new File(_location + "/" + name).getCanonicalFile();
		String basePath = base.getPath();
		// The separator is appended so that a sibling such as "/data/out2" does not pass a prefix
		// test against "/data/out".
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		if (!target.equals(base) && !target.getPath().startsWith(basePath)) {
			throw new IOException("Entry is outside of the target dir: " + name);
		}
		return target;
	}

	private void _dirChecker(String dir) {
		File f = new File(_location + dir);

		if(f.isDirectory() == false) {
			f.mkdirs();
		}
	}
}
