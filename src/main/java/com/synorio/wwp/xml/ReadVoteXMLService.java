/*
 * Downloads vote XML over HTTP and builds one Vote per item element, in document order.
 * ItemHandler keeps the Vote under construction and two parallel lists, option texts and their
 * choices values, which grow together on each option start tag. The item end tag hands both lists
 * to the Vote and appends it. Attributes of action and option are read at start tags. Inside an
 * item, title, link, pubDate and guid take their trimmed text at end tags.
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

/** 读取投票的XML的节点数据 */
public class ReadVoteXMLService {

  /** 根据URL地址，SAX解析RSS节点内容 */
  public ArrayList<Vote> getSAXItems(String url) throws Exception {
    // A non-200 response throws an IOException naming the status.
    InputStream inStream = readXMLFromInternet(url);
    // 一、得到SAX的解析器工厂
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setNamespaceAware(true); // the handlers read localName, which only a namespace-aware parser fills
    // 二、得到SAX解析器
    SAXParser parser = factory.newSAXParser();
    // 三、创建写有自定义解析规则的DefaultHandler子类
    ItemHandler handler = new ItemHandler();
    // 四、创建Xml阅读器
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
    return handler.getItems();
  }

  /** 从网络上读取XML流信息 */
  private static InputStream readXMLFromInternet(String url) throws Exception {
    InputStream inStream = null;
    URL infoUrl = new URL(url);
    URLConnection connection = infoUrl.openConnection();
    HttpURLConnection httpConnection = (HttpURLConnection) connection;
    if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
      inStream = httpConnection.getInputStream();
    } else {
      throw new IOException("HTTP " + httpConnection.getResponseCode() + " from " + url);
    }
    return inStream;
  }

  private final class ItemHandler extends DefaultHandler {
    private ArrayList<Vote> votelist;
    private Vote vote = null;
    /**
     * option and choice are filled in step, so index i of each describes the same option element.
     */
    private ArrayList<String> option = null;
    private ArrayList<String> choice = null;
    private StringBuilder currentDataBuilder;
    private Boolean isitem = false;

    public ArrayList<Vote> getItems() {
      return votelist;
    }

    @Override
      // 解析文档开始时
      public void startDocument() throws SAXException {
      votelist = new ArrayList<Vote>();
      currentDataBuilder = new StringBuilder();// 初始化数据
    }

    @Override
      // 解析元素开始时，可以获取元素的属性attributes
      public void startElement(String uri, String localName, String qName,
                               Attributes attributes) throws SAXException {
      super.startElement(uri, localName, qName, attributes);
      // New lists are made for each item, so votes never share option or choice lists.
      if (localName.equalsIgnoreCase("item")) {
        vote = new Vote();
        isitem = true;
        option = new ArrayList<String>();
        choice = new ArrayList<String>();
      } else if (localName.equalsIgnoreCase("action") && isitem) {
        // 去数据
        ArrayList<String> action = new ArrayList<String>();
        String voteurl = attributes.getValue("url");// 投票URL
        action.add(voteurl);
        String cat = attributes.getValue("cat");// 投票分类
        action.add(cat);
        String choices_size = attributes.getValue("choices_size");// 投票选择次数
        action.add(choices_size);
        String vote_id = attributes.getValue("vote_id");// 投票ID
        action.add(vote_id);
        String answer_type = attributes.getValue("answer_type");// 投票方式
        action.add(answer_type);
        vote.setAction(action);
      } else if (localName.equalsIgnoreCase("option") && isitem) {
        // getValue gives null for a missing text or choices attribute, which still keeps both
        // lists the same length.
        option.add(attributes.getValue("text"));
        choice.add(attributes.getValue("choices"));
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
      // Outside an item nothing is stored, so channel-level title or link elements do not reach
      // any Vote.
      if (isitem) {
        String currentData = currentDataBuilder.toString();// 获取当前呼读数据
        // Names match case-insensitively, so pubDate also matches pubdate or PUBDATE.
        if (localName.equalsIgnoreCase("title")) {
          vote.setTitle(currentData.trim());
        } else if (localName.equalsIgnoreCase("link")) {// 区分link
                                                        // 的url
          vote.setLink(currentData.trim());
        } else if (localName.equalsIgnoreCase("pubDate")) {
          vote.setPubdate(currentData.trim());
        } else if (localName.equalsIgnoreCase("guid")) {
          vote.setGuid(currentData.trim());
        } else if (localName.equalsIgnoreCase("item")) {// 收集完一则投票的数据
          vote.setOptions(option);
          vote.setChoices(choice);
          votelist.add(vote);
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
