/*
 * Turns a news detail feed into one string map per item, with the keys title, img, imgdes,
 * pubdate, content and shareurl, using ReadNewsXMLService to parse the feed.
 */
package com.synorio.wwp;

import com.synorio.wwp.xml.News;
import com.synorio.wwp.xml.ReadNewsXMLService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class XMLReadActivity {
	public static List<Map<String, String>> getnews(String filename) throws Exception
    {
    	List<Map<String, String>> result=new ArrayList<Map<String, String>>();
    	ArrayList<News> newslist = readxml(filename);
    	Iterator<News> it = newslist.iterator();
    	while(it.hasNext())
        {
        	News nl = it.next();
        	String title= nl.getTitle();
        	String img=nl.getImage();
        	String imgdes=nl.getImgdes();
        	String pubdate=nl.getPubdate();
        	String content=nl.getContent();
        	String shareurl=nl.getShareurl();
        	// The pubdate is parsed as English day and month names in the pattern shown and
        	// rewritten as year-month-day digits; if parsing fails, the error is logged and the
        	// map gets an empty pubdate.
        	DateFormat srcFormat = new SimpleDateFormat("EEE, dd MMM yy HH:mm:ss zzz",Locale.US);
        	DateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd");
        	String targetDate = "";
        	try
        	{
        		targetDate = targetFormat.format(srcFormat.parse(pubdate));
        	}
        	 catch (Exception e)
        	 {
        		 e.printStackTrace();
        	 }
			// Maps are added in feed order, and an empty feed gives an empty list.
			Map<String, String> map_res=new HashMap<String, String>();
			map_res.put("title", title);
			map_res.put("img", img);
			map_res.put("imgdes", imgdes);
			map_res.put("pubdate", targetDate);
			map_res.put("content", content);
			map_res.put("shareurl", shareurl);
			result.add(map_res);
        }
    	return result;
    }
    private static ArrayList<News> readxml(String filename) throws Exception
    {
    	ReadNewsXMLService readXMLService = new ReadNewsXMLService();
    	ArrayList<News> newslist = readXMLService.getSAXItems(filename);
		return newslist;
    }
}
