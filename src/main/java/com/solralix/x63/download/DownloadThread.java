/*
 * Downloads one URL into a named file on a background thread, resuming from the bytes already on
 * disk, and reports back through a Handler. run takes the resume offset from the existing file's
 * length. doDownloadTheFile checks the server size, fetches the rest with a Range request and
 * sends progress messages. run then sends one final message whose what is the returned status code
 * and whose data carries the url. The running and stop flags are shared with the owning thread,
 * which reads running to see whether work is under way and sets stop to end the copy loop early.
 */
package com.solralix.x63.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solralix.x63.utils.Utils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

public class DownloadThread implements Runnable {

	private String url;

	private String name;

	private Handler mHandler;

	private String filePath;

	private boolean running = false;

	/**
	 * Status codes used as Message.what; the final message carries STOP, COMPLETE, HASEXIST or
	 * ERROR, while each progress update uses PROGRESS, sent as the literal 5.
	 */
	public static final int DOWNLOAD_INIT = 0;
	public static final int DOWNLOAD_STOP = 1;
	public static final int DOWNLOAD_COMPLETE = 2;
	public static final int DOWNLOAD_HASEXIST = 3;
	public static final int DOWNLOAD_ERROR = 4;
	public static final int DOWNLOAD_PROGRESS = 5;

	private boolean stop;

	public DownloadThread(String url, String name, String filePath, Handler handler) {
		this.url = url;
		this.name = name;
		this.filePath = filePath;
		this.mHandler = handler;
	}


	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public boolean isStop() {
		return stop;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	@Override
	public void run() {
		running = true;
		File path = new File(filePath);
		if (!path.exists()) {
			path.mkdir();
		}
		File file = new File(path.getPath() + File.separator + name);
		int downloadStauts = DOWNLOAD_INIT;
		// An existing file's length becomes the resume offset; for example, 4096 bytes on disk
		// makes the request start at byte 4096, and the writes seek there.
		if (file.exists()) {
			// 如果文件存在走断点续传
			downloadStauts = doDownloadTheFile(url, filePath, name, 0, file.length(), mHandler);
		}else{
			downloadStauts = doDownloadTheFile(url, filePath, name, 0, 0, mHandler);
		}
		Message msg = new Message();
        msg.what = downloadStauts;
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        running = false;
	}

	

	public int doDownloadTheFile(String strPath, String path, String filename, int position, long files, Handler handler) {
		try {
			String urlStr = strPath;
			HttpClient httpclient = new DefaultHttpClient();
			HttpClient httpclient_test = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(urlStr);
			HttpGet httpget_test = new HttpGet(urlStr);
			// A separate request is used only to read the content length; if that length is
			// nonzero and equals the local length, the file counts as complete and nothing is
			// written.
			HttpResponse response_test = httpclient_test.execute(httpget_test);
			HttpEntity entity_test = response_test.getEntity();
			long fileSize = entity_test.getContentLength();
			if (fileSize != 0 && fileSize == files) {
				return DOWNLOAD_HASEXIST;
			}
			Header header_size = new BasicHeader("Range", "bytes=" + files + "-" + fileSize);
			httpget.addHeader(header_size);
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			if (is == null) {
				throw new RuntimeException("stream is null");
			}
			long downloadfilesize = 0;
			File myTempFile = new File(path + "/" + filename);
			RandomAccessFile fos = new RandomAccessFile(myTempFile, "rw");
			fos.seek(files);
			byte buf[] = new byte[1024];
			String total = Utils.getFileFormatSize(fileSize);
			int update = 0;
			// Progress goes out on every third buffer read. The stop flag is checked after each
			// write, so a stop takes effect after at most one more 1024-byte chunk.
			do {
				update++;
				int numread = is.read(buf);
				if (numread <= 0) {
					break;
				}
				fos.write(buf, 0, numread);
				downloadfilesize += numread;
				if (handler != null && update == 3) {
					update = 0;
					Message msg = new Message();
					// The percentage includes the resumed bytes: 1000 bytes on disk plus 500 read
					// of a 2000-byte file gives 0.75.
					double precent = (double) (downloadfilesize + files) / fileSize;
					String current = Utils.getFileFormatSize(downloadfilesize+files);
					Bundle bundle = new Bundle();
					bundle.putString("url", url);
					bundle.putDouble("precent", precent);
					bundle.putString("download_size", current+"/"+total);
					bundle.putString("name", name);
					msg.setData(bundle);
					msg.what = 5;
					handler.sendMessage(msg);
				}
				if (stop) {
					break;
				}
			} while (true);

			fos.close();
			is.close();
			return stop ? DOWNLOAD_STOP : DOWNLOAD_COMPLETE;
		} catch (Exception e) {
			e.printStackTrace();
			return DOWNLOAD_ERROR;
		}
	}
}
