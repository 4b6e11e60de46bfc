/*
 * Holds one weather reading as plain fields with getters and setters, filled by ReadTQService: the
 * XML path sets the per-day fields and the JSON path sets date and the two lists.
 */
package com.synorio.wwp.xml;

import java.util.ArrayList;

public class Weather {
	/**
	 * Set from the XML handler's day counter, so 0 is the first forecast.
	 */
	private int id;//顺序ID
    private String weatherAm;//上午天气
    private String weatherPm;//下午天气
    /**
     * Most string fields start empty so unset ones print as nothing in toString; weatherAm and
     * weatherPm start null.
     */
    private String date="";//日期
    /**
     * Three entries, temp1 to temp3, when filled by parseJson.
     */
    private ArrayList<String> templist;//温度
    /**
     * Six entries, img_title1 to img_title6, when filled by parseJson.
     */
    private ArrayList<String> wealist;//天气
    private String week="";//星期几
    private String condition="";//天气状况
    /**
     * Set only on the first XML forecast; later forecasts keep the empty default, as humidity
     * does.
     */
    private String centigrade="";//温度
    private String humidity="";//湿度
    private String icon="";//图标
    private String lowCentigrade="";//低温
    private String highCentigrade="";//高温
    
    
    
    public String getWeatherAm() {
		return weatherAm;
	}
	public void setWeatherAm(String weatherAm) {
		this.weatherAm = weatherAm;
	}
	public String getWeatherPm() {
		return weatherPm;
	}
	public void setWeatherPm(String weatherPm) {
		this.weatherPm = weatherPm;
	}
	public ArrayList<String> getWealist() {
		return wealist;
	}
	public void setWealist(ArrayList<String> wealist) {
		this.wealist = wealist;
	}
	public ArrayList<String> getTemplist() {
		return templist;
	}
	public void setTemplist(ArrayList<String> templist) {
		this.templist = templist;
	}
	public String getCondition() {
		return condition;
	}
	public void setCondition(String condition) {
		this.condition = condition;
	}
	public String getCentigrade() {
		return centigrade;
	}
	public void setCentigrade(String centigrade) {
		this.centigrade = centigrade;
	}
	public String getHumidity() {
		return humidity;
	}
	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getLowCentigrade() {
		return lowCentigrade;
	}
	public void setLowCentigrade(String lowCentigrade) {
		this.lowCentigrade = lowCentigrade;
	}
	public String getHighCentigrade() {
		return highCentigrade;
	}
	public void setHighCentigrade(String highCentigrade) {
		this.highCentigrade = highCentigrade;
	}
	public String getWeek() {
		return week;
	}
	public void setWeek(String week) {
		this.week = week;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	@Override
	public String toString() {
		// Fields are joined with no separators except the dash between low and high, so id 3 with
		// week Fri starts as weather:3Fri. The lists and the am and pm fields are left out.
		return "weather:"+id+week+condition+date+centigrade+humidity+lowCentigrade+"-"+highCentigrade;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	

    
}
