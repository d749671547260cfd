// Stand-in for the Weibo Android SDK's Oauth2AccessToken: a token and the time it expires.
package com.weibo.sdk.android;

public class Oauth2AccessToken {
	private String token;
	private long expiresTime;

	// expiresIn is in seconds from now.
	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		if (expiresIn != null && expiresIn.length() > 0) {
			expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		}
	}

	public String getToken() {
		return token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}

	public boolean isSessionValid() {
		return token != null && token.length() > 0 && System.currentTimeMillis() < expiresTime;
	}
}
