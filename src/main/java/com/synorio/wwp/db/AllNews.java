/*
 * Carries one news item as eleven plain strings (title, type, guid, desc, pubdate, smallimg,
 * image, leibie, imgdes, content, shareurl) behind plain getters and setters. Nothing is checked
 * or converted on the way in or out, so pubdate stays text and any caller that needs a date must
 * parse it itself. A fresh instance has every field null, and each setter stores exactly what it
 * is given, null included.
 */
package com.synorio.wwp.db;

public class AllNews {
	private String title;
	private String type;
	private String guid;
	private String desc;
	private String pubdate;
	private String smallimg;
	private String image;
	private String leibie;
	private String imgdes;
	private String content;
	private String shareurl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPubdate() {
		return pubdate;
	}

	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}

	public String getSmallimg() {
		return smallimg;
	}

	public void setSmallimg(String smallimg) {
		this.smallimg = smallimg;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getLeibie() {
		return leibie;
	}

	public void setLeibie(String leibie) {
		this.leibie = leibie;
	}

	public String getImgdes() {
		return imgdes;
	}

	public void setImgdes(String imgdes) {
		this.imgdes = imgdes;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getShareurl() {
		return shareurl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}
}
