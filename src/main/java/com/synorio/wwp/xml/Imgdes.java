/*
 * Carries a list of image id strings, used by MyImageAdapter as a view tag.
 */
package com.synorio.wwp.xml;

import java.util.ArrayList;

public class Imgdes {
	ArrayList<String> imgid;

	public ArrayList<String> getImgid() {
		return imgid;
	}

	public void setImgid(ArrayList<String> imgid) {
		this.imgid = imgid;
	}
	
}
