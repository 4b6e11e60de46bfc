/*
 * Holds an ad's title, link and image as plain strings; MainScreenTest saves one through
 * DatabaseService and reads its link back.
 */
package com.synorio.wwp.db;

public class AD {
	private String title;
	private String link;
	private String image;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
