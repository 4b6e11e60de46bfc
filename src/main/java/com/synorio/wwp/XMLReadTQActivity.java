package com.synorio.wwp;

import com.synorio.wwp.xml.ReadTQService;
import com.synorio.wwp.xml.Weather;

public class XMLReadTQActivity {

	/**
	 * Returns null instead of throwing when reading or parsing fails, so callers must check for
	 * null.
	 */
	public static Weather getAD(String filename){
		Weather newslist = null;
		try{
			newslist = readxml(filename);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return newslist;
	}
	
	private static Weather readxml(String filename)throws Exception{
		
		ReadTQService readADXMLService = new ReadTQService();
		Weather newslist = readADXMLService.getSAXItems(filename);
		return newslist;
	}
}
