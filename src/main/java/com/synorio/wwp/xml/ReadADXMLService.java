/*
 * Downloads an XML document over HTTP and streams it through a SAX handler. The handler turns each
 * item element into an ADList holding its title, link and image child texts. getSAXItems first
 * opens the response, then configures the parser, parses, closes the stream and returns the
 * handler's list. The handler shares a text buffer across callbacks: text is appended as it
 * arrives and cleared at every end tag. An isitem flag limits field capture to the inside of an
 * item.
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

public class ReadADXMLService {
	public ReadADXMLService() {
	}
	/**
	 * Throws on a non-200 status, a malformed document or an I/O failure. A document without items
	 * yields an empty list, because the list is created in startDocument.
	 */
	public ArrayList<ADList> getSAXItems(String urlStr) throws Exception {
		InputStream inStream = readXMLFromInternet(urlStr);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true); // the handlers read localName, which only a namespace-aware parser fills
		SAXParser parser = factory.newSAXParser();
		ItemHandler handler = new ItemHandler();
		XMLReader reader = parser.getXMLReader();
		// 不解析外部实体
		try {
			// If the parser rejects either feature name, the exception is swallowed and parsing
			// continues with the parser's defaults.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
		}
		reader.setContentHandler(handler);
		// Supplying a Reader makes the parser use this UTF-8 decoding instead of any encoding
		// named in the XML declaration.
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
		// The cast succeeds only for http or https URLs; any other scheme throws
		// ClassCastException.
		HttpURLConnection httpConnection = (HttpURLConnection) connection;
		// Reading the response code sends the request, so connection failures surface here.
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
		private ArrayList<ADList> adlist;
		private StringBuilder currentDataBuilder;
		/**
		 * The item currently being filled; it is replaced at each item start tag.
		 */
		private ADList ad = null;
		private Boolean isitem = false;
		public ArrayList<ADList> getItems() {
			return adlist;
		}
		//接到文档开始，该方法仅仅执行一次，这也是处理文档开始的事件的方法。
		public void startDocument() throws SAXException {
			this.adlist = new ArrayList<ADList>();
			this.currentDataBuilder = new StringBuilder();
		}
		//接到元素开始的通知，参数是Element的命名空间，元素的名称，元素的限定名称，当前元素的属性类表。
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			// Names are matched case-insensitively, so "Item" also opens a record.
			if (localName.equalsIgnoreCase("item")) {
				ad = new ADList();
				isitem = true;
			}
		}
		//这个是获取元素的内容的方法。
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			// A single text node may arrive in several calls, so the chunks are appended rather
			// than assigned.
			this.currentDataBuilder.append(ch, start, length);
		}
		//接收到元素结束时通知的方法。
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			// Title, link and image elements outside an item, such as a channel title, are
			// ignored.
			if (isitem) {
				String currentData = currentDataBuilder.toString();
				// The buffer holds only the text since the previous end tag. For example, an item
				// title of "  Sale " is stored as "Sale" after trimming.
				if (localName.equalsIgnoreCase("title")) {
					ad.setTitle(currentData.trim());
				} else if (localName.equalsIgnoreCase("link")) {
					ad.setLink(currentData.trim());
				} else if (localName.equalsIgnoreCase("image")) {
					ad.setImage(currentData.trim());
				} else if (localName.equalsIgnoreCase("item")) {
					// An item is added only when its end tag arrives, so an item left unclosed at
					// the end of the document is dropped.
					this.adlist.add(ad);
					isitem = false;
				}
			}
			// Clearing the buffer after every end tag keeps the text of one element out of the
			// next.
			currentDataBuilder.setLength(0);
		}
		//接到文档结束的通知，同样只执行一次。这是处理文档结束事件的方法。
		public void endDocument() {
		}
	}
}
