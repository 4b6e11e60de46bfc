/*
 * Holds a Tencent access token and its openkey, the latter kept as access_sec, both taken from the
 * sign-in redirect.
 */
package com.synorio.wwp;

public class TokenBean {
	private String access_token;
	private String access_sec;

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getAccess_sec() {
		return access_sec;
	}

	public void setAccess_sec(String access_sec) {
		this.access_sec = access_sec;
	}
}
