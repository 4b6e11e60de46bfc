/*
 * Holds one article as six strings (title, image, imgdes, shareurl, pubdate, content) behind plain
 * accessors with no checks or conversion. A fresh instance has every field null.
 */
package com.synorio.wwp.xml;

public class News {
	private String title;
	private String image;
	private String imgdes;
	private String shareurl;
	private String pubdate;
	private String content;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImgdes() {
		return imgdes;
	}

	public void setImgdes(String imgdes) {
		this.imgdes = imgdes;
	}

	public String getShareurl() {
		return shareurl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	public String getPubdate() {
		return pubdate;
	}

	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
