/*
 * Downloads an RSS-style news feed over HTTP and builds one NewsList per item element, in document
 * order. Both getSAXItems overloads run the same steps: fetch the body through
 * readXMLFromInternet, which returns it only on HTTP 200, decode it as UTF-8, and stream it
 * through a fresh ItemHandler. At start tags the handler reads the item's type attribute and any
 * enclosure url. At end tags it reads title, link, description, image, pubDate and guid as trimmed
 * text, while isitem keeps channel-level elements with the same names out of the items.
 */
package com.synorio.wwp.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/** 读取RSS的节点数据 */
public class ReadXMLService {

  /** 根据URL地址，SAX解析RSS的新闻节点内容 */
  public ArrayList<NewsList> getSAXItems(String url) throws Exception {
    // A non-200 response throws an IOException naming the status.
    InputStream inStream = readXMLFromInternet(url);
    // 一、得到SAX的解析器工厂
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setNamespaceAware(true); // the handlers read localName, which only a namespace-aware parser fills
    // 二、得到SAX解析器
    SAXParser parser = factory.newSAXParser();
    // 三、创建写有自定义解析规则的 DefaultHandler 子类
    ItemHandler handler = new ItemHandler();
    // 四、创建 Xml 阅读器
    XMLReader reader = parser.getXMLReader();
    // 五、设置解析的内容处理对象
    reader.setContentHandler(handler);
    // 不加载外部实体
    reader.setEntityResolver(new EntityResolver() {
      @Override
      public InputSource resolveEntity(String publicId, String systemId) {
        // An empty source, not null, stops the parser from opening the system ID itself.
        return new InputSource(new StringReader(""));
      }
    });
    // 六、执行解析操作
    InputStreamReader isr = new InputStreamReader(inStream, "UTF-8");
    InputSource is = new InputSource(isr);
    try {
      reader.parse(is);
    } finally {
      // 关闭输入流
      inStream.close();
    }
    // Returns an empty list for a feed with no item elements.
    return handler.getItems();
  }

  /** 根据URL地址，SAX解析RSS的新闻节点内容 */
  public ArrayList<NewsList> getSAXItems(String url, int end) throws Exception {
    InputStream inStream = readXMLFromInternet(url);
    // 一、得到SAX的解析器工厂
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setNamespaceAware(true); // the handlers read localName, which only a namespace-aware parser fills
    // 二、得到SAX解析器
    SAXParser parser = factory.newSAXParser();
    // 三、创建写有自定义解析规则的 DefaultHandler 子类
    ItemHandler handler = new ItemHandler();
    // 四、创建 Xml 阅读器
    XMLReader reader = parser.getXMLReader();
    // 五、设置解析的内容处理对象
    reader.setContentHandler(handler);
    // 不加载外部实体
    reader.setEntityResolver(new EntityResolver() {
      @Override
      public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
      }
    });
    // 六、执行解析操作
    InputStreamReader isr = new InputStreamReader(inStream, "UTF-8");
    InputSource is = new InputSource(isr);
    try {
      reader.parse(is);
    } finally {
      // 关闭输入流
      inStream.close();
    }
    return handler.getItems();
  }

  /** 从网络上读取XML流信息 */
  private static InputStream readXMLFromInternet(String url) throws Exception {
    InputStream inStream = null;
    URL infoUrl = new URL(url);
    URLConnection connection = infoUrl.openConnection();
    // The cast needs an http or https URL; other schemes give a ClassCastException.
    HttpURLConnection httpConnection = (HttpURLConnection) connection;
    if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
      inStream = httpConnection.getInputStream();
    } else {
      throw new IOException("HTTP " + httpConnection.getResponseCode() + " from " + url);
    }
    return inStream;
  }

  private final class ItemHandler extends DefaultHandler {
    private ArrayList<NewsList> newslist;
    private NewsList nl = null;
    private StringBuilder currentDataBuilder;
    /**
     * True from an item start to its end; every text and enclosure capture depends on it.
     */
    private Boolean isitem = false;

    public ArrayList<NewsList> getItems() {
      return newslist;
    }

    @Override
      // 解析文档开始时
      public void startDocument() throws SAXException {
      newslist = new ArrayList<NewsList>();
      currentDataBuilder = new StringBuilder();// 初始化数据
    }

    @Override
      // 解析元素开始时，可以获取元素的属性attributes
      public void startElement(String uri, String localName, String qName,
                               Attributes attributes) throws SAXException {
      super.startElement(uri, localName, qName, attributes);
      if (localName.equalsIgnoreCase("item")) {
        nl = new NewsList();
        isitem = true;
        // type is null when the item has no type attribute.
        String type = attributes.getValue("type");
        // Defaulting picurl to an empty string means an item without an enclosure reports empty
        // rather than null.
        nl.setPicurl("");
        nl.setType(type);
      } else if (localName.equalsIgnoreCase("enclosure") && isitem) {
        // 去数据
        String picurl = attributes.getValue("url");
        // With several enclosure elements, the last url read wins.
        nl.setPicurl(picurl);
      }
    }

    @Override
      // 获取文本值
      public void characters(char[] ch, int start, int length)
      throws SAXException {
      super.characters(ch, start, length);
      // Text may arrive in several chunks, so the chunks are appended until the next end tag
      // clears the buffer.
      currentDataBuilder.append(ch, start, length);
    }

    @Override
      // 解析到元素的后缀时收集数据
      public void endElement(String uri, String localName, String qName)
      throws SAXException {
      super.endElement(uri, localName, qName);
      if (isitem) {
        String currentData = currentDataBuilder.toString();// 获取当前呼读取的数据
        // Each text child of an item is trimmed, so whitespace and line breaks around the value
        // are dropped; a title written as Hello on its own indented line is stored as Hello.
        if (localName.equalsIgnoreCase("title")) {
          nl.setTitle(currentData.trim());
        } else if (localName.equalsIgnoreCase("link")) {// 区分link
                                                        // 的url
          nl.setLink(currentData.trim());
        } else if (localName.equalsIgnoreCase("description")) {
          nl.setDesc(currentData.trim());
        } else if (localName.equalsIgnoreCase("image")) {
          nl.setImage(currentData.trim());
        } else if (localName.equalsIgnoreCase("pubDate")) {
          nl.setPubdate(currentData.trim());
        } else if (localName.equalsIgnoreCase("guid")) {
          nl.setGuid(currentData.trim());
        } else if (localName.equalsIgnoreCase("item")) {// 收集完一则新闻的数据
          // Added only at its end tag, so each NewsList reaches the list after all its children
          // have been read.
          newslist.add(nl);
          isitem = false;
        }// 准备下一次的收集
      }
      // Cleared after every end tag, so each text element reads only the characters since the
      // previous end tag.
      currentDataBuilder.setLength(0);
    }

    @Override
      // 解析结束文档时
      public void endDocument() {
    }
  }
}
