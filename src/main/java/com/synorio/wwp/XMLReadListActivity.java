/*
 * Turns parsed feed items into row data for list screens: each public method checks a category
 * code, reads the feed through readxml, which passes the file name to ReadXMLService.getSAXItems,
 * and maps every NewsList item into a HashMap, a JishiImageAndText or a guid string, keeping feed
 * order. A code that a method does not handle returns an empty list without reading anything. The
 * overloads differ in which keys they fill and in whether an empty picture URL is replaced by a
 * URL string or an int. Nothing is shared between calls, and reading exceptions reach the caller.
 */
package com.synorio.wwp;

import com.synorio.wwp.xml.NewsList;
import com.synorio.wwp.xml.ReadXMLService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class XMLReadListActivity {

	/**
	 * Handles only YW, HK, IN, CJ and WH, and each row gets picurl, title, link and guid. Every
	 * item's picurl must be non-null, since it is compared with equals.
	 */
	public static List< Map <String, Object>> getnews(String leibie, String filename, String img) throws Exception{
		List < Map <String, Object> > result = new ArrayList <Map<String, Object>> ();

		if(leibie.equals("YW")||leibie.equals("HK")||leibie.equals("IN")||leibie.equals("CJ")||leibie.equals("WH")){
			ArrayList<NewsList> newslist = readxml(filename);
			Iterator<NewsList> it = newslist.iterator();
			while(it.hasNext()){
				NewsList nl = it.next();	
				String picurl = nl.getPicurl();
				String title = nl.getTitle();
				String link = nl.getLink();
				String guid = nl.getGuid();
				// An empty picture URL falls back to img, so no row carries an empty picurl here.
				if(picurl.equals("")){
					picurl = img;
				}
				Map <String, Object> map_res = new HashMap <String, Object>();
				map_res.put("picurl", picurl);
				map_res.put("title", title);
				map_res.put("link", link);
				map_res.put("guid", guid);
				result.add(map_res);
			}
			return result;
		}
		return result;
	}
	
	/**
	 * Works like the String overload, but the fallback is stored as an Integer. A row's picurl is
	 * therefore either a String from the feed or the boxed img, so readers must check its type.
	 */
	public static List< Map <String, Object>> getnews(String leibie, String filename, int img) throws Exception{
		List < Map <String, Object> > result = new ArrayList <Map<String, Object>> ();
		
		if(leibie.equals("YW")||leibie.equals("HK")||leibie.equals("IN")||leibie.equals("CJ")||leibie.equals("WH")){
			ArrayList<NewsList> newslist = readxml(filename);
			Iterator<NewsList> it = newslist.iterator();
			while(it.hasNext()){
				NewsList nl = it.next();	
				String picurl = nl.getPicurl();
				String title = nl.getTitle();
				String link = nl.getLink();
				String guid = nl.getGuid();
				Map <String, Object> map_res = new HashMap <String, Object>();
				if(picurl.equals("")){
					map_res.put("picurl", img);
				}
				else{
					map_res.put("picurl", picurl);
				}
				map_res.put("title", title);
				map_res.put("link", link);
				map_res.put("guid", guid);
				result.add(map_res);
			}
			return result;
		}
		return result;
	}
	
	/**
	 * Handles only PL and fills picurl, title and link, with no guid. An empty picurl becomes img
	 * for type editorial and img2 for type comment, and for any other type it stays the empty
	 * string. Type must be non-null when picurl is empty.
	 */
	public static List< Map <String, Object>> getnews(String leibie, String filename, String img, String img2) throws Exception{
		List < Map <String, Object> > result = new ArrayList <Map<String, Object>> ();
		
		if(leibie.equals("PL")){
			ArrayList<NewsList> newslist = readxml(filename);
			Iterator<NewsList> it = newslist.iterator();
			while(it.hasNext()){
				NewsList nl = it.next();	
				String picurl = nl.getPicurl();
				String title = nl.getTitle();
				String type = nl.getType();
				String link = nl.getLink();
				if(picurl.equals("")){
					if(type.equals("editorial")){
						picurl = img;
					}
					else if(type.equals("comment")){
						picurl = img2;
					}
				}
				
				Map <String, Object> map_res = new HashMap <String, Object>();
				map_res.put("picurl", picurl);
				map_res.put("title", title);
				map_res.put("link", link);
				result.add(map_res);
			}
			return result;
		}
		return result;
	}
	
	/**
	 * Int version of the PL mapping, which also adds guid. When picurl is empty and the type is
	 * neither editorial nor comment, no picurl key is written, so get("picurl") on that row
	 * returns null.
	 */
	public static List< Map <String, Object>> getnews(String leibie, String filename, int img, int img2) throws Exception{
		List < Map <String, Object> > result = new ArrayList <Map<String, Object>> ();
		
		if(leibie.equals("PL")){
			ArrayList<NewsList> newslist = readxml(filename);
			Iterator<NewsList> it = newslist.iterator();
			while(it.hasNext()){
				NewsList nl = it.next();	
				String picurl = nl.getPicurl();
				String title = nl.getTitle();
				String type = nl.getType();
				String link = nl.getLink();
				String guid = nl.getGuid();
				Map <String, Object> map_res = new HashMap <String, Object>();
				if(picurl.equals("")){
					if(type.equals("editorial")){
						map_res.put("picurl", img);
					}
					else if(type.equals("comment")){
						map_res.put("picurl", img2);
					}
				}
				else{
					map_res.put("picurl", picurl);
				}
				map_res.put("guid", guid);
				map_res.put("title", title);
				map_res.put("link", link);
				result.add(map_res);
			}
			return result;
		}
		return result;
	}
	
	/**
	 * JS rows carry the raw pubdate string with title, link and guid. TP rows carry only smallpic,
	 * taken from the item's link, and guid.
	 */
	public static List< Map <String, Object>> getnews(String leibie, String filename) throws Exception{
		List < Map <String, Object> > result = new ArrayList <Map<String, Object>> ();
		
		if(leibie.equals("JS")){
			ArrayList<NewsList> newslist = readxml(filename);
			Iterator<NewsList> it = newslist.iterator();
			while(it.hasNext()){
				NewsList nl = it.next();	
				String title = nl.getTitle();
				String link = nl.getLink();
				String pubdate = nl.getPubdate();
				String guid = nl.getGuid();
				Map <String, Object> map_res = new HashMap <String, Object>();
				map_res.put("pubdate", pubdate);
				map_res.put("title", title);
				map_res.put("link", link);
				map_res.put("guid", guid);
				result.add(map_res);
			}
			return result;
		}
		else if(leibie.equals("TP")){
			ArrayList<NewsList> newslist = readxml(filename);
			Iterator<NewsList> it = newslist.iterator();
			while(it.hasNext()){
				NewsList nl = it.next();	
				String smallpic = nl.getLink();
				String guid = nl.getGuid();
				Map <String, Object> map_res = new HashMap <String, Object>();
				map_res.put("smallpic", smallpic);
				map_res.put("guid", guid);
				result.add(map_res);
			}
		}
		
		return result;
	}
	
	
	/**
	 * Builds JS rows as JishiImageAndText objects with each pubdate reformatted for display. Every
	 * row uses the same fixed icon URL.
	 */
	public static List<JishiImageAndText> getJSnews(String leibie, String filename) throws Exception{
		List<JishiImageAndText> dataArray = new ArrayList <JishiImageAndText>();
		
		if(leibie.equals("JS")){
			ArrayList<NewsList> newslist = readxml(filename);
			Iterator<NewsList> it = newslist.iterator();
			// Reset for each item, so an item whose date fails to parse shows no date.
			String targetDate = "";
			// Locale.US lets English day and month names parse whatever the device locale is. Both
			// formatters are made once per call and reused for every item.
			DateFormat srcFormat =new SimpleDateFormat("EEE, dd MMM yy HH:mm:ss zzz",Locale.US);
			// No locale or time zone is given, so the output uses the device defaults and the time
			// is shown converted into the device's zone.
			DateFormat targetFormat =new SimpleDateFormat("yyyy-MM-dd HH:mm");
			while(it.hasNext()){
				NewsList nl = it.next();
				String title = nl.getTitle();
				String link = nl.getLink();
				String guid = nl.getGuid();
				String pubdate = nl.getPubdate();
				targetDate = "";
				// Any exception from parsing, such as a pubdate that does not match the source
				// pattern, is dropped and leaves targetDate empty.
				try{
					targetDate = targetFormat.format(srcFormat.parse(pubdate));
				}
				catch(Exception e){
				}
				JishiImageAndText imgtxt = new JishiImageAndText("http://3g.synorio.com/soft/android/js_p.png", title, targetDate, link, guid);
				dataArray.add(imgtxt);
			}
			return dataArray;
		}
		return dataArray;
	}
	/**
	 * Returns only the guids of TP items in feed order, or an empty list for any other code.
	 */
	public static List<String> getTPnews(String leibie, String filename) throws Exception{
		List<String> result = new ArrayList<String> ();
		if(leibie.equals("TP")){
			ArrayList<NewsList> newslist = readxml(filename);
			Iterator<NewsList> it = newslist.iterator();
			while(it.hasNext()){
				NewsList nl = it.next();	
				String guid = nl.getGuid();
				result.add(guid);
			}
			return result;
		}
		return result;
	}
	
	/**
	 * A new ReadXMLService is made for each call, and its exceptions pass through unchanged.
	 */
	public static ArrayList<NewsList> readxml(String filename) throws Exception{
		ReadXMLService readXMLService = new ReadXMLService();
		ArrayList<NewsList> newslist=readXMLService.getSAXItems(filename);
		return newslist;
	}
	public static ArrayList<NewsList> readxml(String filename,int start,int end) throws Exception{
		ReadXMLService readXMLService = new ReadXMLService();
		ArrayList<NewsList> newslist=readXMLService.getSAXItems(filename);

		return newslist;

	}
}
