/*
 * Holds one story's image address, title, date, link and guid, set once in the constructor and
 * read by the list adapter and by JishiActivity when it builds its link and guid lists.
 */
package com.synorio.wwp;

public class JishiImageAndText {

	private String imgurl;
    private String title;
    private String date;//时间
    private String url;
    private String guid;//每条新闻一个独有id
	public JishiImageAndText(String imgurl, String title,String date,String url,String guid) {
		
		this.imgurl = imgurl;
		this.title = title;
		this.date=date;
		this.url=url;
		this.guid=guid;
	
	}
	
	public String getTitle(){
		return title;
	}
	public String getGuid(){
		return guid;
	}
	public String getDate(){
		return date;
	}
	public String getUrl(){
		return url;
	}
	public String getImgurl(){
		return imgurl;
	}
}
