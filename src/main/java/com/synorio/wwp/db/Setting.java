/*
 * Mutable holder for stored settings: an offline flag, two sina strings, a facebook string with a
 * long expiry, and an expires_in string. It has plain getters and setters and no validation.
 */
package com.synorio.wwp.db;

public class Setting {
	private String expires_in;
	private String sinakey;
	private String offline;
	private String sinasec;
	private String facebook;
	private long facebookexp;
	
	public String getExpires_in() {
		return expires_in;
	}
	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}
	public String getSinakey() {
		return sinakey;
	}
	public void setSinakey(String sinakey) {
		this.sinakey = sinakey;
	}
	public String getOffline() {
		return offline;
	}
	public void setOffline(String offline) {
		this.offline = offline;
	}
	

	public String getSinasec() {
		return sinasec;
	}
	public void setSinasec(String sinasec) {
		this.sinasec = sinasec;
	}
	public String getFacebook() {
		return facebook;
	}
	public void setFacebook(String facebook) {
		this.facebook = facebook;
	}

	/**
	 * Concatenates labels and values with no separators between them, so unset fields appear as
	 * the text "null".
	 */
	public String toString(){
		return "offline"+offline+"sina"+sinakey+sinasec+"facebook"+facebook;
	}
	
	public long getFacebookexp() {
		return facebookexp;
	}
	public void setFacebookexp(long facebookexp) {
		this.facebookexp = facebookexp;
	}
}
