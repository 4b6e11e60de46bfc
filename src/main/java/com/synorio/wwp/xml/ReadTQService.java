/*
 * Fetches weather data over HTTP into Weather objects along two paths that share
 * readXMLFromInternet. The one-argument getSAXItems reads the whole body as text, and parseJson
 * fills a single Weather with a date, three temperatures and six condition titles. The
 * two-argument getSAXItems streams Big5 XML through ItemHandler. ItemHandler builds one Weather
 * per forecast_conditions element. It remembers forecast_date, temp_c and humidity from earlier
 * callbacks and copies them into a forecast when its day_of_week closes, so element order matters.
 */
package com.synorio.wwp.xml;

import com.synorio.wwp.db.DateService;

import java.io.BufferedReader;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 读取天气的数据
 * 
 */
public class ReadTQService {

	/**
	 * 根据URL地址读取天气JSON，解析出日期、温度和天气
	 */
	public Weather getSAXItems(String url) throws Exception {

		// readXMLFromInternet throws an IOException naming the status when it is not HTTP 200.
		InputStream inStream = readXMLFromInternet(url);

	// readLine drops the line breaks, which JSON tolerates because whitespace between tokens is
	// optional.
	StringBuffer sb = new StringBuffer();
	String str;
	InputStreamReader isreader = new InputStreamReader(inStream);
	//得到BufferedReader对象
	BufferedReader buffread = new BufferedReader(isreader);
	try {
	while((str=buffread.readLine())!=null)
	   { 
		   //添加到StringBuffer对象中去       
		   sb.append(str);
	   }
	} finally {
		// Closing the BufferedReader also closes the wrapped reader and the HTTP stream. Doing it
		// in finally releases the connection even when a read fails.
		buffread.close();
	}
	// parseJson returns null when the JSON is malformed or a key is missing, so callers must handle
	// a null Weather.
	return parseJson(sb.toString());
	}
	
	
	/**
	 * 根据URL地址，SAX解析天气XML的节点内容
	 */
	public ArrayList<Weather> getSAXItems(String url,int end) throws Exception {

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
				// Returning an empty source rather than null matters: a null return tells the
				// parser to open the system ID itself.
				return new InputSource(new StringReader(""));
			}
		});

		// 六、执行解析操作
		InputStreamReader isr = new InputStreamReader(inStream,"BIG5");
		InputSource is = new InputSource(isr);
		try {
			reader.parse(is);
		} finally {
			// 关闭输入流
			inStream.close();
		}

		return handler.getItems();
	}

	/**
	 * 
	 * 从网络上读取XML流信息
	 */
	private static InputStream readXMLFromInternet(String url) throws Exception {
		// Any status other than 200 throws, naming the status.
		InputStream inStream = null;
		URL infoUrl = new URL(url);
		URLConnection connection = infoUrl.openConnection();
		// The cast needs an http or https URL; other schemes give a connection of another type and
		// a ClassCastException.
		HttpURLConnection httpConnection = (HttpURLConnection) connection;
		if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
			inStream = httpConnection.getInputStream();
		} else {
			throw new IOException("HTTP " + httpConnection.getResponseCode() + " from " + url);
		}
		return inStream;
	}

	private final class ItemHandler extends DefaultHandler {
		private ArrayList<Weather> weatherlist;
		private Weather forecast = null;
		private StringBuilder currentDataBuilder;
		/**
		 * These are overwritten wherever their element appears, so the last value seen before a
		 * day_of_week closes is the one used. A missing data attribute stores null.
		 */
		private String humidity = "";
		private String centigrade = "";
		private String date = "";
		/**
		 * True inside forecast_conditions. It keeps same-named elements elsewhere from touching
		 * forecast, which is null until the first forecast_conditions starts.
		 */
		private Boolean isitem = false;
		/**
		 * Counts day_of_week ends over the whole document, not per forecast, and gives each
		 * forecast its id and its day offset.
		 */
		private int dayIndex = 0;

		public ArrayList<Weather> getItems() {
			return weatherlist;
		}

		@Override
		// 解析文档开始时
		public void startDocument() throws SAXException {
			weatherlist = new ArrayList<Weather>();
			currentDataBuilder = new StringBuilder();//初始化数据1
		}

		@Override
		// 解析元素开始时，可以获取元素的属性 attributes
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if (localName.equalsIgnoreCase("temp_c")) {
				centigrade = attributes.getValue("data");
			}
			if (localName.equalsIgnoreCase("humidity")) {
				humidity = attributes.getValue("data");
			}
			if (localName.equalsIgnoreCase("forecast_date")) {
				date = attributes.getValue("data");
			}
			// A new forecast_conditions start replaces forecast. The previous one is kept only if
			// its end tag already added it to the list.
			if (localName.equalsIgnoreCase("forecast_conditions")) {
				forecast = new Weather();
				isitem = true;
			} else if (localName.equalsIgnoreCase("day_of_week") && isitem) {
				forecast.setWeek(attributes.getValue("data"));
			} else if (localName.equalsIgnoreCase("low") && isitem) {
				forecast.setLowCentigrade(attributes.getValue("data"));
			} else if (localName.equalsIgnoreCase("high") && isitem) {
				forecast.setHighCentigrade(attributes.getValue("data"));
			} else if (localName.equalsIgnoreCase("icon") && isitem) {
				forecast.setIcon("http://www.google.com"+attributes.getValue("data"));
			} else if (localName.equalsIgnoreCase("condition") && isitem) {
				forecast.setCondition(attributes.getValue("data"));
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
			/** 收集完一则天气预告的数据 */
			if(isitem){
			String currentData = currentDataBuilder.toString();// 获取当前呼读取的数据
			if (localName.equalsIgnoreCase("day_of_week")) {
				// With three forecasts the ids come out 0, 1 and 2, matching the day offsets
				// passed to getFutureDay.
				forecast.setId(dayIndex);
				// Each forecast gets the date dayIndex days after forecast_date, so forecast_date
				// must come before the first day_of_week.
				forecast.setDate(DateService.getFutureDay(date,dayIndex));//初始化日期
				// Only today's forecast (dayIndex == 0) carries the current temperature and humidity.
				if(dayIndex == 0){
					forecast.setCentigrade(centigrade);
					forecast.setHumidity(humidity);
				}
				dayIndex++;
				
			}
			// A forecast is appended only when its end tag arrives. One without a day_of_week
			// keeps id 0 and an empty date.
			if (localName.equalsIgnoreCase("forecast_conditions")) {
				weatherlist.add(forecast);
				isitem = false;
			}
			}// 准备下一次的收集
			// Cleared after every end tag, so the buffer holds only text since the previous end
			// tag.
			currentDataBuilder.setLength(0);
		}

		@Override
		// 解析结束文档时
		public void endDocument() {
		}
	}
	
	/**
	 * 天气json
	 */
	private Weather parseJson(String in){
		 Weather weather = null;
		 try {
	        JSONTokener jsonParser = new JSONTokener(in);
	        JSONObject results = (JSONObject) jsonParser.nextValue();
	        JSONObject result = results.getJSONObject("weatherinfo");
	        // Because weather exists before the keys are read, a missing key from date_y to
	        // img_title6 returns a Weather with an empty date and null lists. A missing
	        // weatherinfo returns null.
	        weather = new Weather();
	        String date = result.getString("date_y");
	        String tem1 = result.getString("temp1");
	        String tem2 = result.getString("temp2");
	        String tem3 = result.getString("temp3");
	        String weather1 = result.getString("img_title1");
	        String weather2 = result.getString("img_title2");
	        String weather3 = result.getString("img_title3");
	        String weather4 = result.getString("img_title4");
	        String weather5 = result.getString("img_title5");
	        String weather6 = result.getString("img_title6");
	        weather.setDate(date);
	        // Indexes 0 to 2 hold temp1 to temp3, and in weaList indexes 0 to 5 hold img_title1 to
	        // img_title6, in that order.
	        ArrayList<String> tempList = new ArrayList<String>();
	        tempList.add(tem1);
	        tempList.add(tem2);
	        tempList.add(tem3);
	        ArrayList<String> weaList = new ArrayList<String>();
	        weaList.add(weather1);
	        weaList.add(weather2);
	        weaList.add(weather3);
	        weaList.add(weather4);
	        weaList.add(weather5);
	        weaList.add(weather6);
	        weather.setTemplist(tempList);
	        weather.setWealist(weaList);
	      } catch (JSONException e) {
	        e.printStackTrace();
	      }
		  return weather;
	}
}
