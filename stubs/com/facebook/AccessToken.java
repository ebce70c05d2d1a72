// Stand-in for the Facebook SDK's access token (sign-in is not rebuilt here).
package com.facebook;

public class AccessToken {
	private final String token;
	private final String userId;
	private final long expires;

	public AccessToken(String token, String userId, long expires) {
		this.token = token;
		this.userId = userId;
		this.expires = expires;
	}

	public String getToken() {
		return token;
	}

	/**
	 * The SDK returns a Date here.
	 */
	public long getExpires() {
		return expires;
	}

	@Override
	public String toString() {
		return "{AccessToken token:" + token + " userId:" + userId + "}";
	}
}
