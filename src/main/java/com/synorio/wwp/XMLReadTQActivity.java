/*
 * Reads the weather feed through ReadTQService.getSAXItems and returns its Weather, or null after
 * printing the stack trace when reading fails, so callers must handle null.
 */
package com.synorio.wwp;

import com.synorio.wwp.xml.ReadTQService;
import com.synorio.wwp.xml.Weather;

public class XMLReadTQActivity {

	public static Weather getWeather(String filename){
		Weather weather = null;
		try{
			weather = readxml(filename);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return weather;
	}
	
	private static Weather readxml(String filename)throws Exception{
		
		ReadTQService readTQService = new ReadTQService();
		Weather weather = readTQService.getSAXItems(filename);
		return weather;
	}
}
