/*
 * Holds one list row: an image source of any type, its title text, and its link.
 */
package com.synorio.wwp;

public class ImageAndText {
	private Object imageUrl;
	private String text;
	private String url;
	
	public ImageAndText(Object imageUrl, String text,String url) {
		this.imageUrl = imageUrl;
		this.text = text;
		this.url = url;
	}


	public Object getImageUrl() {
		return imageUrl;
	}
	public String getText() {
			return text;
	}
	public String getUrl() {
		return url;
	}
	
}
