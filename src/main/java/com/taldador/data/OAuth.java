/*
 * Keeps one OAuth instance that carries the consumer key and secret set from outside, and the
 * verifier and token pair of the current sign-in. The calls run in order: setKeyAndSecret,
 * getAuthorizUrl for the sign-in page, setOauthVerifier with the callback's verifier, then
 * getAccessToken, which signs the request and stores oauth_token and oauth_token_secret from the
 * reply. clear resets only the sign-in state and keeps the key and secret.
 */
package com.taldador.data;

import android.net.Uri;
import android.util.Base64;

import com.solralix.x63.http.HttpClients;
import com.solralix.x63.utils.Utils;
import com.taldador.utils.ConfigUtil;

import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OAuth 1.0 web sign-in: builds the sign-in page URL and, once the page returns to
 * ConfigUtil.callBackUrl with a verifier, exchanges it for the access token (HMAC-SHA1 signed).
 */
public class OAuth {

	private static OAuth instance;

	private String consumerKey = "";
	private String consumerSecret = "";
	private String oauthVerifier;
	private String oauth_token;
	private String oauth_token_secret;

	public static synchronized OAuth getInstance() {
		if (instance == null) {
			instance = new OAuth();
		}
		return instance;
	}

	public void clear() {
		oauthVerifier = null;
		oauth_token = null;
		oauth_token_secret = null;
	}

	public void setKeyAndSecret(String key, String secret) {
		consumerKey = key;
		consumerSecret = secret;
	}

	public String getAuthorizUrl() {
		return Uri.parse(ConfigUtil.authorizeUrl).buildUpon()
				.appendQueryParameter("oauth_consumer_key", consumerKey)
				.appendQueryParameter("oauth_callback", ConfigUtil.callBackUrl)
				.build().toString();
	}

	public void setOauthVerifier(String verifier) {
		oauthVerifier = verifier;
	}

	/**
	 * Asks the server for the access token; null when the request fails. Runs off the main thread.
	 */
	public String getAccessToken() {
		// A TreeMap keeps the parameters sorted by name, the order the signature base string
		// requires; the names are plain ASCII, so encoded and raw order agree.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("oauth_consumer_key", consumerKey);
		params.put("oauth_verifier", oauthVerifier == null ? "" : oauthVerifier);
		params.put("oauth_signature_method", "HMAC-SHA1");
		params.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		params.put("oauth_nonce", String.valueOf(Math.abs(new java.util.Random().nextLong())));
		params.put("oauth_version", "1.0");
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			query.append(encode(e.getKey())).append('=').append(encode(e.getValue())).append('&');
		}
		// The trailing '&' left by the loop is dropped from the base string but kept in query,
		// where the signature is then appended after it.
		String base = "GET&" + encode(ConfigUtil.accessTokenUrl) + "&"
				+ encode(query.substring(0, query.length() - 1));
		// The signing key is the encoded consumer secret plus '&' with an empty token secret,
		// since no request token is used here.
		query.append("oauth_signature=").append(encode(sign(base, encode(consumerSecret) + "&")));

		HttpClients hc = new HttpClients(ConfigUtil.accessTokenUrl + "?" + query, null);
		hc.openConnection();
		hc.postRequest(null);
		if (!hc.isValid()) {
			return null;
		}
		java.io.InputStream is = hc.getInputStream();
		if (is == null) {
			return null;
		}
		String reply = new String(Utils.read(is), java.nio.charset.StandardCharsets.UTF_8);
		hc.closeInputStream(is);
		// The reply is form-encoded, so prefixing '?' lets Uri parse it:
		// "oauth_token=a&oauth_token_secret=b" stores a and b, and a missing name gives null.
		Uri r = Uri.parse("?" + reply.trim());
		oauth_token = r.getQueryParameter("oauth_token");
		oauth_token_secret = r.getQueryParameter("oauth_token_secret");
		return oauth_token;
	}

	public String getOauth_token() {
		return oauth_token;
	}

	public String getOauth_token_secret() {
		return oauth_token_secret;
	}

	private static String encode(String s) {
		try {
			// Turns URLEncoder's form encoding into percent encoding: "a b*~" becomes "a+b*%7E"
			// and then "a%20b%2A~".
			return URLEncoder.encode(s, "utf-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (Exception e) {
			return s;
		}
	}

	private static String sign(String base, String key) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes("utf-8"), "HmacSHA1"));
			return Base64.encodeToString(mac.doFinal(base.getBytes("utf-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure gives an empty signature, which is still sent with the request.
			return "";
		}
	}
}
