/*
 * Downloads vote result XML over HTTP and returns the count attribute of each option element found
 * inside a result element, as strings in document order. getSAXItems wires a namespace-aware SAX
 * parser to ItemHandler, whose isitem flag records whether the parser is inside result. Counts are
 * read from attributes at start tags, so element text plays no part in the result.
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

/** 读取投票结果的XML的节点数据 */
public class ReadVoteRSXMLService {

  /** 根据URL地址，SAX解析投票结果XML节点内容 */
  public ArrayList<String> getSAXItems(String url) throws Exception {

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

    // An option without a count attribute adds null, so the list keeps one slot per option.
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
    private ArrayList<String> votelist;
    private StringBuilder currentDataBuilder;
    /**
     * Set at each result start and cleared at its end, so option elements outside result are
     * skipped.
     */
    private Boolean isitem = false;

    public ArrayList<String> getItems() {
      return votelist;
    }

    @Override
      // 解析文档开始时
      public void startDocument() throws SAXException {
      // A fresh list is made per document, so getItems returns null until a parse has started.
      votelist = new ArrayList<String>();
      currentDataBuilder = new StringBuilder();// 初始化数据
    }

    @Override
      // 解析元素开始时，可以获取元素的属性attributes
      public void startElement(String uri, String localName, String qName,
                               Attributes attributes) throws SAXException {
      super.startElement(uri, localName, qName, attributes);
      // Options from every result element in the document go into the same list, with no marker
      // between groups.
      if (localName.equalsIgnoreCase("result")) {
        isitem = true;
      } else if (localName.equalsIgnoreCase("option") && isitem) {
        // 去数据
        votelist.add(attributes.getValue("count"));
      }
    }

    @Override
      // 获取文本值
      public void characters(char[] ch, int start, int length)
      throws SAXException {
      super.characters(ch, start, length);
      currentDataBuilder.append(ch, start, length);
    }

    @Override
      // 解析到元素的后缀时收集数据
      public void endElement(String uri, String localName, String qName)
      throws SAXException {
      super.endElement(uri, localName, qName);
      if (isitem) {
        if (localName.equalsIgnoreCase("result")) {
          isitem = false;
        }
      }// 准备下一次的收集
      currentDataBuilder.setLength(0);
    }

    @Override
      // 解析结束文档时
      public void endDocument() {
    }
  }
}
