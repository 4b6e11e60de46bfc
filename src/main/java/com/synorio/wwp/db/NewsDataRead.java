/*
 * Reads stored news rows through DatabaseService and reshapes them for display: maps for the list
 * categories YW, HK, IN, CJ, WH and PL, guid lists and NewsList copies for TP, one detail map or
 * the raw AllNews row for a guid, and JishiImageAndText items for JS. Each method creates its own
 * DatabaseService, so no state is shared between calls. The methods that take a category code
 * compare it exactly and case-sensitively. A code they do not handle yields an empty list, not an
 * error. Publication strings are parsed with an English-locale pattern and rewritten as numeric
 * dates.
 */
package com.synorio.wwp.db;

import android.content.Context;

import com.synorio.wwp.JishiImageAndText;
import com.synorio.wwp.xml.NewsList;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NewsDataRead {
	
	/**
	 * Only the five codes YW, HK, IN, CJ and WH read rows. Each row becomes a map with the keys
	 * picurl, title and link, and link holds the row's guid. picurl is the row's small-image URL
	 * as a String, or the Integer img when that URL is empty. Callers therefore see two value
	 * types under one key. For example, a row with smallimg "" and img 7 gives picurl 7.
	 */
	public static List<Map<String, Object>> getnews(Context context,String leibie,
		int img) throws Exception {
		DatabaseService dbservice = new DatabaseService(context);
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		if(leibie.equals("YW")||leibie.equals("HK")||leibie.equals("IN")||leibie.equals("CJ")||leibie.equals("WH")){
		ArrayList<AllNews> newslist = dbservice.getNews(leibie);
		for (Iterator<AllNews> it = newslist.iterator(); it.hasNext();) {
			AllNews nl = it.next();
			String picurl=nl.getSmallimg();
			String title = nl.getTitle();
			String link = nl.getGuid();
			Map<String, Object> map_res = new HashMap<String, Object>();
			if (picurl.equals("")) {
				map_res.put("picurl", img);
			} else {
				map_res.put("picurl", picurl);
			}
			map_res.put("title", title);
			map_res.put("link", link);
			result.add(map_res);
		}
		}
		dbservice.close();
		return result;
	}
	
	//评论
	public static List<Map<String, Object>> getnews(Context context,String leibie,
			int img,int img2) throws Exception {
			// Only code PL is read. When the URL is empty, the fallback depends on the row type:
			// "editorial" gives img and "comment" gives img2. Any other type leaves picurl out of
			// the map entirely.
			DatabaseService dbservice = new DatabaseService(context);
			List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
			if(leibie.equals("PL")){
			ArrayList<AllNews> newslist = dbservice.getNews(leibie);
			for (Iterator<AllNews> it = newslist.iterator(); it.hasNext();) {
				AllNews nl = it.next();
				String picurl=nl.getSmallimg();
				String title = nl.getTitle();
				String link = nl.getGuid();
				String type = nl.getType();
				Map<String, Object> map_res = new HashMap<String, Object>();
				System.out.println(title+"--"+picurl);
				if (picurl.equals("")) {	
					if(type.equals("editorial"))map_res.put("picurl",img);
					else if(type.equals("comment"))map_res.put("picurl",img2);
				} else {
					map_res.put("picurl", picurl);
				}
				map_res.put("title", title);
				map_res.put("link", link);
				result.add(map_res);
			}
			}
			dbservice.close();
			return result;
		}
	
	/**
	 * Returns just the guids of TP rows, in the order DatabaseService returned them.
	 */
	public static List<String> getTPnews(Context context, String leibie)
			throws Exception {
		DatabaseService dbservice = new DatabaseService(context);
		List<String> result = new ArrayList<String>();
		if(leibie.equals("TP")){		
			ArrayList<AllNews> newslist = dbservice.getNews(leibie);
			dbservice.close();
			for (Iterator<AllNews> it = newslist.iterator(); it.hasNext();) {
				AllNews nl = it.next();
				String guid = nl.getGuid();
				result.add(guid);
			}	
		}
		return result;
	}
	
	/**
	 * Reads TP rows without any category argument. Each row is copied into a NewsList whose picurl
	 * gets the small image and whose link field gets the row's full image value.
	 */
	public static List<NewsList> getAllPicNews(Context context){
		DatabaseService dbservice = new DatabaseService(context);
		ArrayList<AllNews> newslist = dbservice.getNews("TP");
		dbservice.close();
		Iterator<AllNews>it = newslist.iterator();
		ArrayList<NewsList> picNewsList = new ArrayList<NewsList>();
		while(it.hasNext()){
			AllNews allnews = it.next();
			NewsList picNews = new NewsList();
			picNews.setTitle(allnews.getTitle());
			picNews.setGuid(allnews.getGuid());
			picNews.setPicurl(allnews.getSmallimg());
			picNews.setDesc(allnews.getDesc());
			picNews.setPubdate(allnews.getPubdate());
			picNews.setLink(allnews.getImage());
			picNewsList.add(picNews);
		}
		return picNewsList;
	}

	/**
	 * Looks up one row by guid and returns a single-element list holding one map. In that map,
	 * pubdate is reformatted to year-month-day.
	 */
	public static List<Map<String, String>> getnews(Context context,
			String guid) throws Exception {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		DatabaseService dbservice = new DatabaseService(context);
		AllNews nl = dbservice.findNewsInfo(guid);
		String title = nl.getTitle();
		String img = nl.getImage();
		String imgdes = nl.getImgdes();
		String pubdate = nl.getPubdate();
		String content = nl.getContent();
		// Locale.US lets English weekday and month abbreviations parse whatever the device
		// language is. The target format uses the default locale.
		DateFormat srcFormat = new SimpleDateFormat("EEE, dd MMM yy HH:mm:ss zzz", Locale.US);
		DateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd");
		// If pubdate does not match the source pattern, the map's pubdate stays the empty string.
		String targetDate ="";
		try {
			targetDate = targetFormat.format(srcFormat.parse(pubdate));
		} catch (Exception e) {
			e.printStackTrace();
		}

		Map<String, String> map_res = new HashMap<String, String>();
		map_res.put("title", title);
		map_res.put("img", img);
		map_res.put("imgdes", imgdes);
		map_res.put("pubdate", targetDate);
		map_res.put("content", content);
		map_res.put("shareurl", nl.getShareurl());
		result.add(map_res);
		dbservice.close();
		return result;
	}
	
	/**
	 * Returns the row exactly as DatabaseService found it, after closing the service.
	 */
	public static AllNews getnewsbyid(Context context,String guid) throws Exception {
		DatabaseService dbservice = new DatabaseService(context);
		AllNews nl = dbservice.findNewsInfo(guid);
		dbservice.close();
		return nl;
	}

	/**
	 * Only code JS reads rows. Dates are rendered as year-month-day hour:minute.
	 */
	public static List<JishiImageAndText> getJSnews(Context context, String leibie,String filename) throws Exception {
		List<JishiImageAndText> dataArray = new ArrayList<JishiImageAndText>();
		if (leibie.equals("JS")) {
			DatabaseService dbservice = new DatabaseService(context);
			ArrayList<AllNews> newslist = dbservice.getNews(leibie);
			dbservice.close();
			String targetDate ="";
			Iterator<AllNews> it = newslist.iterator();
			DateFormat srcFormat = new SimpleDateFormat("EEE, dd MMM yy HH:mm:ss zzz", Locale.US);
			DateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			while (it.hasNext()) {
				AllNews nl = it.next();
				String title = nl.getTitle();
				String link = nl.getGuid();
				String pubdate = nl.getPubdate();
				String guid = nl.getGuid();
				// Reset per row, so an unparsable date shows no date.
				targetDate = "";
				try {
					targetDate = targetFormat.format(srcFormat.parse(pubdate));
				} catch (Exception e) {}
				// Every item gets the same fixed icon URL. The row's guid is passed twice, as both
				// the link and the guid argument.
				JishiImageAndText imgtxt = new JishiImageAndText(
						"http://3g.synorio.com/soft/android/js_p.png", title,
						targetDate, link, guid);
				dataArray.add(imgtxt);
			}

		}
		return dataArray;
	}
}
