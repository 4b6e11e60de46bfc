/*
 * Loads an ad list by passing the given location to ReadADXMLService.getSAXItems; getAD returns
 * that list unchanged and lets any exception from parsing reach the caller.
 */
package com.synorio.wwp;

import com.synorio.wwp.xml.ADList;
import com.synorio.wwp.xml.ReadADXMLService;

import java.util.ArrayList;
import java.util.List;

public class XMLReadADActivity {
	public static List<ADList> getAD(String filename) throws Exception
    {
		
    	List<ADList> adlist = readxml(filename);
    	return adlist;
     }
    private static ArrayList<ADList> readxml(String filename) throws Exception
    {
    	ReadADXMLService readADXMLService = new ReadADXMLService();
		ArrayList<ADList> adlist = readADXMLService.getSAXItems(filename);
		return adlist;
    }
}
