package com.solralix.x63.http;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request to the server: openConnection prepares a GET (or a form POST when given a
 * body), postRequest sends it, then the status and the reply stream can be read. Failures are
 * kept inside: a failed request has status 0 and no stream.
 */
public class HttpClients {

	/**
	 * Both values are in milliseconds: 15 s to connect and 30 s for each read.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private String url;
	private Context context;
	private HttpURLConnection conn;
	private String body;
	private boolean sent;
	private int responseCode;

	public HttpClients(String url, Context ctx) {
		this.url = url;
		this.context = ctx;
	}

	/** Prepares a GET. */
	public void openConnection() {
		open(null);
	}

	/** Prepares a form POST of body. */
	public void openConnection(String body) {
		open(body);
	}

	/** Prepares a form POST of body and, with sendNow, sends it at once. */
	public void openConnection(String body, boolean sendNow) {
		open(body);
		if (sendNow) {
			postRequest(null);
		}
	}

	private void open(String body) {
		this.body = body;
		// These are reset so one instance can be opened and sent again.
		sent = false;
		responseCode = 0;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			conn.setRequestProperty("Accept-Charset", "utf-8");
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			} else {
				conn.setRequestMethod("GET");
			}
		} catch (Exception e) {
			// A null conn marks a failed open. postRequest then sends nothing, the status stays 0
			// and getInputStream returns null.
			conn = null;
		}
	}

	/**
	 * Sends the request. A non-null content is sent as the body in place of the one given to
	 * openConnection.
	 */
	public void postRequest(Object content) {
		if (conn == null || sent) {
			return;
		}
		// This is marked before the attempt, so a failed send is not retried by getResponseCode.
		sent = true;
		String data = content != null ? content.toString() : body;
		try {
			if (data != null) {
				byte[] bytes = data.getBytes("utf-8");
				// Content-Length counts bytes, not characters. For example, "a=é" is 3 characters
				// but 4 bytes in utf-8.
				conn.setFixedLengthStreamingMode(bytes.length);
				OutputStream os = conn.getOutputStream();
				os.write(bytes);
				os.flush();
				os.close();
			}
			responseCode = conn.getResponseCode();
		} catch (Exception e) {
			responseCode = 0;
			conn.disconnect();
			conn = null;
		}
	}

	/** The HTTP status, or 0 when the request failed. */
	public int getResponseCode() {
		// Asking for the status sends a request that has not been sent yet.
		if (!sent) {
			postRequest(null);
		}
		return responseCode;
	}

	public boolean isValid() {
		return responseCode >= 200 && responseCode < 300;
	}

	/** The reply body (the error body for statuses of 400 and above), or null. */
	public InputStream getInputStream() {
		if (conn == null) {
			return null;
		}
		try {
			// For statuses of 400 and above getInputStream throws, so the error stream is returned
			// instead.
			if (responseCode >= 400) {
				return conn.getErrorStream();
			}
			return conn.getInputStream();
		} catch (IOException e) {
			return null;
		}
	}

	public void closeInputStream(InputStream is) {
		try {
			if (is != null) {
				is.close();
			}
		} catch (IOException e) {
		}
		// Closing the stream also disconnects, so the reply cannot be read a second time.
		if (conn != null) {
			conn.disconnect();
		}
	}
}
