/*
 * Builds query strings for the app's HTTP endpoints and turns server, cached and bundled-asset
 * responses into JSONObject values. The build methods append fixed client, pname, appid and lgg
 * fields from Constants or SolraLixDragonApp, then the caller's parameters. getJSON, JSONRequest
 * and postJSON pass those strings to getFromServer, which drives an HttpClients through open,
 * request, response code and stream. JSONRequest stores a server response through OfflineUtil,
 * keyed by URL. getFromLocal and JSONLocalRequest read that copy back, with AssetJSONRequest as
 * the last fallback. Errors are printed or logged and reach callers as null or 0.
 */
package com.solralix.x63.http;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.utils.OfflineUtil;
import com.solralix.x63.utils.Utils;
import com.solralix.x63.utils.dLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerStub {
	
	public static String buildURL(HashMap<String, String> paras, String site) {
		StringBuilder sb = new StringBuilder();
		sb.append(site);
		
		// With no parameters the query is started with '?' whatever site already holds, and no
		// trailing '&' is left.
		if (paras.isEmpty()) {
			sb.append("?client=Android")
			.append("&pname=")
			.append(Constants.PACKAGENAME)
			.append("&")
			.append("appid=")
			.append(Constants.PID);
			if (Constants.LANGUAGE!=null) {
				sb.append("&")
				.append("lgg=")
				.append(Constants.LANGUAGE);
			}
			
			return sb.toString();
		}
		
		// A '?' at index 0 counts as absent, so only a site with text before its '?' gets '&'
		// here.
		if (site.indexOf("?") > 0) {
			sb.append("&client=Android&");
		} else {
			sb.append("?client=Android&");
		}
		
		sb.append("pname=")
		.append(Constants.PACKAGENAME)
		.append("&")
		.append("appid=")
		.append(Constants.PID)
		.append("&");
		
		if (Constants.LANGUAGE!=null) {
			sb.append("lgg=")
			.append(Constants.LANGUAGE)
			.append("&");
		}
		
		Iterator <?> iter = (Iterator<?>) paras.entrySet().iterator();
		while (iter.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, String> para = (Map.Entry<String, String>) iter.next();
			sb.append(para.getKey());
			sb.append("=");
			// A null value makes encode throw. The catch then appends the value raw, and
			// StringBuilder writes that as the text null.
			try {
				sb.append(URLEncoder.encode(para.getValue(), "utf-8"));
			} catch (Exception e) {
				sb.append(para.getValue());
			}
			// '&' goes only between parameters, because the fixed fields above already end with
			// '&'. The result therefore never ends with '&' when paras is non-empty.
			if (iter.hasNext())
				sb.append("&");
			
		}

		return sb.toString();
	}
	
	/**
	 * Same layout as buildURL, but appid comes from SolraLixDragonApp.metedataPid instead of
	 * Constants.PID.
	 */
	public static String buildSpecialURL(HashMap<String, String> paras, String site) {
		StringBuilder sb = new StringBuilder();
		sb.append(site);
		
		
		if (paras.isEmpty()) {
			sb.append("?client=Android")
			.append("&pname=")
			.append(Constants.PACKAGENAME)
			.append("&")
			.append("appid=")
			.append(SolraLixDragonApp.metedataPid);
			
			if (Constants.LANGUAGE!=null) {
				sb.append("&")
				.append("lgg=")
				.append(Constants.LANGUAGE);
			}

			return sb.toString();
		}
		
		if (site.indexOf("?") > 0) {
			sb.append("&client=Android&");
		} else {
			sb.append("?client=Android&");
		}
		
		sb.append("pname=")
		.append(Constants.PACKAGENAME)
		.append("&")
		.append("appid=")
		.append(SolraLixDragonApp.metedataPid)
		.append("&");
		
		if (Constants.LANGUAGE!=null) {
			sb.append("lgg=")
			.append(Constants.LANGUAGE)
			.append("&");
		}
		
		// Parameter handling matches buildURL, including the raw fallback when encoding fails.
		Iterator <?> iter = (Iterator<?>) paras.entrySet().iterator();
		while (iter.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, String> para = (Map.Entry<String, String>) iter.next();
			sb.append(para.getKey());
			sb.append("=");
			try {
				sb.append(URLEncoder.encode(para.getValue(), "utf-8"));
			} catch (Exception e) {
				sb.append(para.getValue());
			}
			if (iter.hasNext())
				sb.append("&");
			
		}

		return sb.toString();
	}
	
	/**
	 * Same query layout as buildURL, with the caller-supplied appId written as appid in both the
	 * empty and the non-empty branch.
	 */
	public static String buildAppIdURL(HashMap<String, String> paras, String site, String appId) {
		StringBuilder sb = new StringBuilder();
		sb.append(site);
		
		if (paras.isEmpty()) {
			sb.append("?client=Android")
			.append("&pname=")
			.append(Constants.PACKAGENAME)
			.append("&")
			.append("appid=")
			.append(appId);
			if (Constants.LANGUAGE!=null) {
				sb.append("&")
				.append("lgg=")
				.append(Constants.LANGUAGE);
			}
			
			return sb.toString();
		}
		
		if (site.indexOf("?") > 0) {
			sb.append("&client=Android&");
		} else {
			sb.append("?client=Android&");
		}
		
		sb.append("pname=")
		.append(Constants.PACKAGENAME)
		.append("&")
		.append("appid=")
		.append(appId)
		.append("&");
		
		if (Constants.LANGUAGE!= null) {
			sb.append("lgg=")
			.append(Constants.LANGUAGE)
			.append("&");
		}
		
		Iterator <?> iter = (Iterator<?>) paras.entrySet().iterator();
		while (iter.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, String> para = (Map.Entry<String, String>) iter.next();
			sb.append(para.getKey());
			sb.append("=");
			try {
				sb.append(URLEncoder.encode(para.getValue(), "utf-8"));
			} catch (Exception e) {
				sb.append(para.getValue());
			}
			if (iter.hasNext())
				sb.append("&");
			
		}

		return sb.toString();
	}
	
	/**
	 * Builds the query without any appid field: only client, pname, the optional lgg and the
	 * parameters.
	 */
	public static String buildMainURL(HashMap<String, String> paras, String site) {
		StringBuilder sb = new StringBuilder();
		sb.append(site);
		
		if (paras.isEmpty()) {
			sb.append("?client=Android")
			.append("&pname=")
			.append(Constants.PACKAGENAME);
			
			if (Constants.LANGUAGE!=null) {
				sb.append("&").append("lgg=").append(Constants.LANGUAGE);
			}

			return sb.toString();
		}
		
		if (site.indexOf("?") > 0) {
			sb.append("&client=Android&");
		} else {
			sb.append("?client=Android&");
		}
		
		sb.append("pname=")
		.append(Constants.PACKAGENAME)
		.append("&");
		
		if (Constants.LANGUAGE!= null) {
			sb.append("&").append("lgg=").append(Constants.LANGUAGE).append("&");
		}
		
		Iterator <?> iter = (Iterator<?>) paras.entrySet().iterator();
		while (iter.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, String> para = (Map.Entry<String, String>) iter.next();
			sb.append(para.getKey());
			sb.append("=");
			try {
				sb.append(URLEncoder.encode(para.getValue(), "utf-8"));
			} catch (Exception e) {
				sb.append(para.getValue());
			}
			if (iter.hasNext())
				sb.append("&");
			
		}

		return sb.toString();
	}

	/**
	 * Appends only the caller's parameters, with none of the client, pname, appid or lgg fields.
	 * An empty map yields site plus '?', or site unchanged if it has a '?' past index 0.
	 */
	public static String buildWeiboURL(HashMap<String, String> paras, String site) {
		StringBuilder sb = new StringBuilder();
		sb.append(site);
		
		if (site.indexOf("?") <= 0) {
			sb.append("?");
		} 
		
		Iterator <?> iter = (Iterator<?>) paras.entrySet().iterator();
		while (iter.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, String> para = (Map.Entry<String, String>) iter.next();
			sb.append(para.getKey());
			sb.append("=");
			try {
				sb.append(URLEncoder.encode(para.getValue(), "utf-8"));
			} catch (Exception e) {
				sb.append(para.getValue());
			}
			if (iter.hasNext()) {
				sb.append("&");
			}
		}

		return sb.toString();
	}
	/**
	 * Variant of buildURL whose encode flag chooses between URL-encoding each value and appending
	 * it as given. It never adds lgg, and with no parameters it appends only ?client=Android.
	 */
	private static String buildURL(HashMap<String, String> paras, String site, boolean encode) {
		StringBuilder sb = new StringBuilder();
		sb.append(site);
		
		if (paras.isEmpty()) {
			sb.append("?client=Android");
			return sb.toString();
		}
		
		if (site.indexOf("?") > 0) {
			sb.append("&client=Android&");
		} else {
			sb.append("?client=Android&");
		}
		
		sb.append("pname=")
		.append(Constants.PACKAGENAME)
		.append("&")
		.append("appid=")
		.append(Constants.PID)
		.append("&");
		
		Iterator <?> iter = (Iterator<?>) paras.entrySet().iterator();
		while (iter.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, String> para = (Map.Entry<String, String>) iter.next();
			sb.append(para.getKey());
			sb.append("=");
			
			try {
				if (encode) {
					sb.append(URLEncoder.encode(para.getValue(), "utf-8"));
				} else {
					sb.append(para.getValue());
				} 
			} catch (Exception e) {
				sb.append(para.getValue());
			}
			
			if (iter.hasNext())
				sb.append("&");
			
		}

		return sb.toString();
	}
	
	/**
	 * Builds a request body rather than a URL: the fixed fields and then each parameter, with no
	 * leading '?'. lgg is appended whatever Constants.LANGUAGE holds.
	 */
	public static String buildParams(HashMap<String, String> paras) {
		StringBuffer sb = new StringBuffer();
		sb.append("client=Android&");
		sb.append("pname=")
		.append(Constants.PACKAGENAME)
		.append("&")
		.append("appid=")
		.append(Constants.PID)
		.append("&")
		.append("lgg=")
		.append(Constants.LANGUAGE)
		.append("&");
		
		Iterator <?> iter = (Iterator<?>) paras.entrySet().iterator();
		while (iter.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, String> para = (Map.Entry<String, String>) iter.next();
			sb.append(para.getKey());
			sb.append("=");
			
			try {
				String v = para.getValue();
				// Each ASCII '%' becomes the fullwidth percent sign U+FF05 before encoding, so the
				// server receives it as that encoded character. Example: "50%" becomes "50％" and
				// then "50%EF%BC%85".
				String s = v.replace("%", "\uff05");
				sb.append(URLEncoder.encode(new String(s.getBytes(),"utf-8"), "utf-8"));
			} catch (Exception e) {
				sb.append(para.getValue());
			}
			
			if (iter.hasNext())
				sb.append("&");
			
		}

		return sb.toString();
	}
	
	/**
	 * Fetches url from the server and falls back to the offline copy when the server gives no
	 * stream.
	 */
	public static JSONObject JSONRequest(String url) {
		return JSONRequest(url, true);
	}
	
	/**
	 * Always asks the server; loadingFrom only decides whether the offline copy is tried after a
	 * server failure.
	 */
	public static JSONObject JSONRequest(String url,boolean loadingFrom) {
		return JSONRequest(url, true,loadingFrom);
	}
	
	public static JSONObject JSONRequest(String url, boolean needRequest,boolean tryLocal) {
		
		InputStream is = null;
		
		if (needRequest) {
			is = getFromServer(url);
		}
		// Captured before the local fallback, so bytes read back from the offline copy are not
		// saved again.
		boolean fromServer = is != null;
		if (is == null && tryLocal) {
			is = getFromLocal(url);
		}
		JSONObject json = null;
		if (is != null) {
			byte [] bytes = Utils.read(is);
			
			// Only bytes that came from the server and parse as JSON are written to the
			// offline copy.
			String string;
			try {
				string = new String(bytes,"UTF-8");
				// A decoding or JSON error is printed and leaves json null, which is what the
				// caller receives.
				json = new JSONObject(string);
				if (fromServer) {
					OfflineUtil.saveFile(url, bytes);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// The stream is closed whether or not parsing succeeded.
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return json;
	}
	
	
	/**
	 * Reads only the offline copy of url and never the network. nullTag names the bundled asset
	 * used when that copy is missing or is not valid JSON.
	 */
	public static JSONObject JSONLocalRequest(Context context,String url, String nullTag) {
		InputStream is = null;
		
		is = getFromLocal(url);
		
		JSONObject json = null;
		// Stays true until the cached bytes parse, so it marks whether the asset fallback below is
		// needed.
		boolean loadFromLocal = true;
		if (is != null) {
			
			byte [] bytes = Utils.read(is);
			
			String string;
			try {
				string = new String(bytes,"UTF-8");
				json = new JSONObject(string);
				loadFromLocal = false;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// fall back to the bundled asset when no usable cached copy exists
		if (loadFromLocal) {
			json = AssetJSONRequest(context.getAssets(), nullTag);
		}
		return json;
	}
	
	/**
	 * Sends params as the request body through getFromServer with no context and no imei, and logs
	 * both body and response. Returns the parsed JSON, or null when there is no stream or the JSON
	 * is invalid.
	 */
	public static JSONObject postJSON (String url, String params) {
		Log.i("postbody", params);
		InputStream is = getFromServer(url,null,false,params);
		JSONObject json = null;
		if (is != null) {
			byte [] bytes = Utils.read(is);
			String string;
			try {
				string = new String(bytes,"UTF-8");
				Log.i("postbody", "result:" + string);
				json = new JSONObject(string);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return json;
	}
	
	public static InputStream getFromLocal(String url) {
		// Returns null when OfflineUtil has no copy for url, which JSONRequest treats as a miss.
		byte[] bytes = OfflineUtil.loadFile(url);
		if (bytes == null) {
			return null;
		}
		return new ByteArrayInputStream(bytes);
	}
	
	public static JSONObject AssetJSONRequest(AssetManager manager, String tag) {
		
		// tag is passed to OfflineUtil.loadAssetFile unchanged; a missing asset or invalid JSON
		// gives null.
		byte [] bytes = OfflineUtil.loadAssetFile(manager, tag);
		if (bytes == null) {
			return null;
		}
		
		JSONObject json = null;
		String string;
		try {
			string = new String(bytes,"UTF-8");
			json = new JSONObject(string);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	
	/**
	 * Convenience overload with no request body.
	 */
	public static InputStream getFromServer(String url,Context context,boolean appendImei) {
		return getFromServer(url, context, appendImei, null);
	}
	
	public static InputStream getFromServer(String url,Context context,boolean appendImei,String content) {
		HttpClients mHc;
		InputStream mInputStream = null;
		try {
			dLog.d("url=", url);
			// The imei is joined with '&', so url must already carry a query string, such as one
			// from buildURL.
			if (appendImei)
				mHc = new HttpClients(url+"&imei="+SolraLixDragonApp.imei, context);
			else
				mHc = new HttpClients(url, context);
			
			// A non-null content selects the openConnection overload that takes a body, which
			// postJSON relies on.
			if(content!=null)
				mHc.openConnection(content);
			else
				mHc.openConnection();
			mHc.postRequest(null);
			int respcode = 0;
			// Codes of 400 or more are only logged, and their stream is still returned. If reading
			// the code throws, null is returned at once.
			try {
				respcode = mHc.getResponseCode();
				if (respcode >= 400) {
					Log.d("url=", "server err:" + respcode + " " + url);
				}
			} catch (Exception e) {
				return mInputStream;
			}
			if (!mHc.isValid()) {
			}

			mInputStream = mHc.getInputStream();

		} catch (Exception e) {
			System.out.println("getfromservererror=" + e.getMessage());
		}

		return mInputStream;
	}
	
	/**
	 * Same sequence as the four-argument overload, with no context, no imei and no body.
	 */
	public static InputStream getFromServer(String url) {
		HttpClients mHc;
		InputStream mInputStream = null;
		try {
			mHc = new HttpClients(url, null);
			dLog.d("url=", url);
			mHc.openConnection();
			mHc.postRequest(null);
			int respcode=0;
			try{
				 respcode = mHc.getResponseCode();
				if (respcode >= 400) {
					Log.d("url=", "server err:" + respcode + " " + url);
				}
			}catch(Exception e){
				return mInputStream;
			}
			mInputStream = mHc.getInputStream();
		} catch (Exception e) {
			System.out.println("getfromservererror="+e.getMessage());
		}

		return mInputStream;
	}
	
	
	/**
	 * Returns the HTTP status from a connection opened with str, or 0 when connecting or reading
	 * the code fails. No response stream is read.
	 */
	public static int getFromServer(String str,String url) {
		HttpClients mHc;
		int respcode=0;
		try {
			mHc = new HttpClients(url, null);
			dLog.d("url=", url);
			mHc.openConnection(str,true);
			try{
				 respcode = mHc.getResponseCode();
				if (respcode >= 400) {
					Log.d("url=", "server err:" + respcode + " " + url);
				}
			}catch(Exception e){
			
			}
		} catch (Exception e) {
			System.out.println("getfromservererror="+e.getMessage());
		}

		return respcode;
	}
	
	/**
	 * POST sends buildParams(params) as the body and ignores both load flags. Otherwise the GET
	 * URL from buildURL goes to JSONRequest, where loadFromServer and loadFromLocal choose the
	 * sources. isPost is a Boolean, so a null value throws on unboxing.
	 */
	public static JSONObject getJSON(Boolean isPost, String url, HashMap<String, String> params, boolean loadFromServer,boolean loadFromLocal) {
		if (isPost) {
			return postJSON(url, buildParams(params));
		}
		return JSONRequest(buildURL(params, url), loadFromServer,loadFromLocal);
	}
	
	
}
