/*
 * Reads the vote feed through ReadVoteXMLService.getSAXItems and turns each Vote into a map with
 * title and link for a list screen, keeping feed order. Only the VOTE code produces rows; any
 * other code returns an empty list without reading the feed.
 */
package com.synorio.wwp;

import com.synorio.wwp.xml.ReadVoteXMLService;
import com.synorio.wwp.xml.Vote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class XMLReadVoteActivity {

	/**
	 * Exceptions from reading the feed propagate to the caller.
	 */
	public static List< Map <String, Object>> getnews(String leibie, String filename) throws Exception{
		List < Map <String, Object> > result = new ArrayList <Map<String, Object>> ();

		if(leibie.equals("VOTE")){
			ArrayList<Vote> newslist = readxml(filename);
			Iterator<Vote> it = newslist.iterator();
			while(it.hasNext()){
				Vote vlist = it.next();	
				String title = vlist.getTitle();
				String link = vlist.getLink();
				Map <String, Object> map_res = new HashMap <String, Object>();
				map_res.put("title", title);
				map_res.put("link", link);
				result.add(map_res);
			}
			return result;
		}
		return result;
	}
	
	public static ArrayList<Vote> readxml(String filename) throws Exception{
		ReadVoteXMLService readVoteXMLService = new ReadVoteXMLService();
		ArrayList<Vote> newslist=readVoteXMLService.getSAXItems(filename);
		return newslist;
	}

}
