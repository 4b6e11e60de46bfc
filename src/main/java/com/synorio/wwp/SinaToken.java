/*
 * Holds a Sina access token and its lifetime, both strings taken from the sign-in redirect.
 */
package com.synorio.wwp;

public class SinaToken {
	private String token;
	private String expires_in;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}
}
