/*
 * Sends HTTP POST requests to news and mailing-list endpoints and passes the response text to a
 * TaskCallback. Every parameter goes in the query string, and the form body is empty. initGoGa,
 * initUser and initEmail each start a new thread, so their callbacks run off the caller's thread,
 * while initValues runs on the calling thread. A failure in post or postUser is rethrown as a
 * RuntimeException and becomes onFailed(null). A response with no entity gives onSucceed(null).
 */
package com.synorio.util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Protocol {
	public static  void initGoGa(final String value,final TaskCallback callback){
		   new Thread(){
			   public void run(){
				   try {
					   // value is appended as given, so callers must supply a URL-safe id.
					   String url = "http://3g.newsportal.example/interface/api.php?action=getrank&news_id="+value;
					   String result = post(url);
					   callback.onSucceed(result);
					} catch (Exception e) {
						e.printStackTrace();
						callback.onFailed(null);
					}
			   }
		   }.start();
	}
	public static  void initUser(final Map<String,String> paramMap,final TaskCallback callback){
		   new Thread(){
			   public void run(){
				   try {
					   // Each paramMap entry is sent as a URL-encoded query parameter.
					   String url = "http://3g.newsportal.example/interface/api.php?action=getrank&news_id=*";
					   for (Map.Entry<String,String> e : paramMap.entrySet())
						   url += "&"+e.getKey()+"="+URLEncoder.encode(e.getValue(),"UTF-8");
					   String result = postUser(url);
					   callback.onSucceed(result);
					} catch (Exception e) {
						e.printStackTrace();
						callback.onFailed(null);
					}
			   }
		   }.start();
	}
	public static  void initEmail(final String email,final TaskCallback callback){
		   new Thread(){
			   public void run(){
				   try {
					   String url = "http://list.newsportal.example/?p=subscribe&id=2&email="+URLEncoder.encode(email,"UTF-8");
					   String result = postUser(url);
					   callback.onSucceed(result);
					} catch (Exception e) {
						e.printStackTrace();
						callback.onFailed(null);
					}
			   }
		   }.start();
	}
	/**
	 * Unlike the other init methods, this one blocks the caller until the response arrives or
	 * fails.
	 */
	public static  void initValues(final String value,String guid,final TaskCallback callback){
			   try {
				   String url = "http://3g.newsportal.example/interface/api.php?action=rank&news_id="+guid+"&score="+value;
				   String result = post(url);
				   callback.onSucceed(result);
				} catch (Exception e) {
					e.printStackTrace();
					callback.onFailed(null);
				}
	}
		 
	 public static String post(String url){ 
			// Each call builds its own client, and the finally block shuts its connection manager
			// down, so no connection outlives the call.
			HttpClient httpclient = new DefaultHttpClient();  
	        HttpPost httpost = new HttpPost(url);  
	        List<NameValuePair> nvps = new ArrayList<NameValuePair>();  
	        try {  
	            httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));   
	            HttpResponse response = httpclient.execute(httpost);  
	            HttpEntity entity = response.getEntity();  
	            if (entity == null) {  
	            	return null;
	            }  
	            // The body is decoded with the charset the response declares, or HttpClient's
	            // ISO-8859-1 default if it declares none.
	            return EntityUtils.toString(entity);
	        } catch (Exception e) { 
	        	e.printStackTrace();  
	        	// Thrown on, so the callers report a failure through onFailed.
	        	throw new RuntimeException(e);
	        } finally {  
	            httpclient.getConnectionManager().shutdown();  
	        }  

	 }
	 public static String postUser(String url){ 
			HttpClient httpclient = new DefaultHttpClient();  
	        HttpPost httpost = new HttpPost(url);  
	        List<NameValuePair> nvps = new ArrayList<NameValuePair>();  
	        try {  
	            httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));   
	            HttpResponse response = httpclient.execute(httpost);  
	            HttpEntity entity = response.getEntity();  
	            if (entity == null) {  
	            	return null;
	            }
	            // Falls back to UTF-8 when the response declares no charset, which is the only
	            // difference from post.
	            return EntityUtils.toString(entity,"UTF-8");
	        } catch (Exception e) { 
	        	e.printStackTrace();  
	        	throw new RuntimeException(e);
	        } finally {  
	            httpclient.getConnectionManager().shutdown();  
	        }  

	 }	
}
