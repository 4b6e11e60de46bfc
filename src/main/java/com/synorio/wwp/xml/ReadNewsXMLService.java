/*
 * Fetches an XML document over HTTP and parses it with SAX, using the same request, parser setup
 * and stream closing as the ad reader. Here each context element becomes a News record. The text
 * buffer is filled by characters and cleared after every end tag. The isitem flag confines field
 * capture to the inside of a context element. Child elements map as follows: title to title, link
 * to image, description to imgdes, shareURL to shareurl, pubDate to pubdate, and body to content.
 */
package com.synorio.wwp.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ReadNewsXMLService {
	public ReadNewsXMLService() {
	}
	/**
	 * Throws on a non-200 status or a parse failure, and the input stream is closed in both cases.
	 * A document without context elements yields an empty list.
	 */
	public ArrayList<News> getSAXItems(String urlStr) throws Exception {
		InputStream inStream = readXMLFromInternet(urlStr);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true); // the handlers read localName, which only a namespace-aware parser fills
		SAXParser parser = factory.newSAXParser();
		ItemHandler handler = new ItemHandler();
		XMLReader reader = parser.getXMLReader();
		// 不解析外部实体
		try {
			// A parser that rejects either feature name still parses, with its own defaults.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
		}
		reader.setContentHandler(handler);
		// The Reader fixes the decoding as UTF-8, whatever the document declares.
		InputStreamReader isr = new InputStreamReader(inStream,"UTF-8"); 
		InputSource is = new InputSource(isr);
		try {
			reader.parse(is);
		} finally {
			inStream.close();
		}
		return handler.getItems();
	}
	/**
	 * Throws an IOException naming the status when the response is not 200 OK.
	 */
	private static InputStream readXMLFromInternet(String urlStr) throws Exception {
		URL infoUrl = null;
		InputStream inStream = null;
		infoUrl = new URL(urlStr);
		URLConnection connection = infoUrl.openConnection();
		// Only http and https URLs survive this cast; other schemes throw ClassCastException.
		HttpURLConnection httpConnection = (HttpURLConnection) connection;
		int responseCode = httpConnection.getResponseCode();
		if (responseCode == HttpURLConnection.HTTP_OK) {
			inStream = httpConnection.getInputStream();
		} else {
			throw new IOException("HTTP " + responseCode + " from " + urlStr);
		}
		return inStream;
	}
	//继承DefaultHandler类，实现好处理每个方法。
	private final class ItemHandler extends DefaultHandler {
		private ArrayList<News> newslist;
		private StringBuilder currentDataBuilder;
		private News news = null;
		private Boolean isitem = false;
		public ArrayList<News> getItems() {
			return newslist;
		}
		//接到文档开始，该方法仅仅执行一次，这也是处理文档开始的事件的方法。
		public void startDocument() throws SAXException {
			this.newslist = new ArrayList<News>();
			this.currentDataBuilder = new StringBuilder();
		}
		//接到元素开始的通知，参数是Element的命名空间，元素的名称，元素的限定名称，当前元素的属性类表。
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			// A context element starts a new record and turns field capture on.
			if (localName.equalsIgnoreCase("context")) {
				news = new News();
				isitem = true;
				// The image and imgdes fields are preset to empty strings, so a record lacking
				// link or description children ends up with "" rather than null.
				news.setImage("");
				news.setImgdes("");
			}else if(localName.equalsIgnoreCase("description")){
				if(isitem.booleanValue()){				
				}
			}
		}
		//这个是获取元素的内容的方法。
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			this.currentDataBuilder.append(ch, start, length);
		}
		//接收到元素结束时通知的方法。
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			if (isitem) {
				String currentData = currentDataBuilder.toString();
				// Each value is the trimmed text gathered since the last end tag. Text inside
				// nested child tags is cleared when those tags close.
				if (localName.equalsIgnoreCase("title")) {
					news.setTitle(currentData.trim());
				} else if (localName.equalsIgnoreCase("link")) {
					// The link element's text is stored as the record's image, not as a link.
					news.setImage(currentData.trim());
				} else if (localName.equalsIgnoreCase("description")){
					news.setImgdes(currentData.trim());
				} else if (localName.equalsIgnoreCase("shareURL")){
					news.setShareurl(currentData.trim());
				} else if (localName.equalsIgnoreCase("pubDate")){
					// The date string is stored unparsed, exactly as the feed gives it after
					// trimming.
					news.setPubdate(currentData.trim());
				} else if (localName.equalsIgnoreCase("body")){
					news.setContent(currentData.trim());
				} else if (localName.equalsIgnoreCase("context")) {
					// A record is added only once its context end tag is seen, so an unclosed
					// final record is lost.
					this.newslist.add(news);
					isitem = false;
				}
			}
			// Resetting after every end tag prevents whitespace or the text of a previous sibling
			// from leaking into the next field.
			currentDataBuilder.setLength(0);
		}
		
		//接到文档结束的通知，同样只执行一次。这是处理文档结束事件的方法。
		public void endDocument() {
		}
	}
}
