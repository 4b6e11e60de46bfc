/*
 * Startup screen that checks the server's version code, loads the stored offline setting, and then
 * takes one of two paths. On the value "1" it fetches the ad and a three-day weather forecast
 * before moving to MainActivity; on any other value it offers to download every news category for
 * later reading. Network and database work runs on worker threads started from onCreate or from
 * the download dialog, and UI changes reach the main thread as numbered messages to two Handlers.
 * The worker methods write the fields adlist, link, adimg, title, weather and newVerCode.
 * dbservice is opened in onCreate and closed again at the end of the online, download and declined
 * paths.
 */
package com.synorio.wwp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synorio.wwp.db.AD;
import com.synorio.wwp.db.AllNews;
import com.synorio.wwp.db.DatabaseService;
import com.synorio.wwp.db.FileService;
import com.synorio.wwp.db.Setting;
import com.synorio.wwp.xml.ADList;
import com.synorio.wwp.xml.DownloaderImg;
import com.synorio.wwp.xml.News;
import com.synorio.wwp.xml.NewsList;
import com.synorio.wwp.xml.ReadNewsXMLService;
import com.synorio.wwp.xml.Weather;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class WwpActivity extends Activity 
{
	 /**
	  * Tag used by getVerCode when it logs a missing package.
	  */
	 private static String TAG = "WwpActivity";
	 /**
	  * Overwritten in preinit by the stored setting or the resource default; only "1" takes the
	  * ad-and-weather path, and any other value leads to the download prompt.
	  */
	 private String offline="1";
	 /**
	  * Feed locations for the ad list and the weather data; downloadstart fetches both again.
	  */
	 private static String adname="http://3g.news.example/mobile/iphone/advlist.xml";
	 private static String weaname="http://m.weather.com.cn/data/101320101.html";
	 List<ADList> adlist;	
	 String link="http://www.news.example";
	 private String adimg="";
	 private String title="";
	 /**
	  * Version code parsed from the server by getServerVer; stays 0 if that call fails before
	  * parsing.
	  */
	 private int newVerCode = 0;
	 private String version_link="http://3g.news.example/soft/android/version.txt";
	 ImageView image_main;
	 TextView textView;
	 ProgressDialog pBar;
	 private ProgressBar progressBar;
	 private ViewGroup.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);  //设置LinearLayout布局参数
	 private ViewGroup.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);  //设置LinearLayout布局参数
	 /**
	  * Width-filling, height-wrapping parameters that startpros uses for the text, the bar and
	  * their container.
	  */
	 private ViewGroup.LayoutParams FWlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	 private DatabaseService dbservice;
	 Weather weather;
	 
 	/**
 	 * Handler for the download path: 0 opens MainActivity and 1 shows the error dialog. Created as
 	 * a field on the main thread, so worker threads can trigger UI changes through it.
 	 */
 	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				gotomain();				
				break;
			case 1:
				openOptionsDialog();
				break;
			}
		}
	};
	/**
	 * Handler for the startup path: 0 opens MainActivity and closes the database, 1 shows the
	 * error dialog and 2 asks about the offline download. 3 to 10 set the status text above the
	 * progress bar, one per news category, in the order downloadstart fetches them.
	 */
	private Handler handler_main = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				gotomain();	
				dbservice.close();
				break;
			case 1:
				openOptionsDialog();
				break;
			case 2:
				openOptionsDownload();
				break;
			case 3:
				textView.setText("下載要聞...");
				break;
			case 4:
				textView.setText("下載評論...");
				break;
			case 5:
				textView.setText("下載港聞...");
				break;
			case 6:
				textView.setText("下載國際...");
				break;			
			case 7:
				textView.setText("下載財經...");
				break;
			case 8:
				textView.setText("下載文化...");
				break;
			case 9:
				textView.setText("下載即時新聞...");
				break;
			case 10:
				textView.setText("下載圖片新聞...");
				break;
			}
		}
	};
	public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.main);     
        // This one database helper is shared by preinit, downloadstart and download on worker
        // threads.
        dbservice = new DatabaseService(this);
		  // Network access runs off the main thread; any exception thrown by preinit, including
		  // index or parse errors from the feeds, becomes message 1 and the error dialog.
		  new Thread(new Runnable() 
		  {
			public void run() 
			{
				try 
				{
					preinit(); 		
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					handler_main.sendEmptyMessage(1);
				}
			}
		 }).start();
    }
    /**
     * Runs on the worker thread from onCreate and catches nothing itself. A failing ad fetch, a
     * short weather list or an unparsable date stops the remaining steps and reaches the caller's
     * error message.
     */
    private void preinit() throws Exception
    {
    	// When the server reports a higher version code, UpdateActivity is started, this
    	// activity finishes and preinit stops there.
    	if(getServerVer())
        {    		
        	// getVerCode returns -1 when the package is not found, so any server code of 0 or more
        	// then counts as newer.
        	int vercode = getVerCode(this);
        	if(newVerCode>vercode)
    		{
    			Intent updateIntent = new Intent (this,UpdateActivity.class);
    			startActivity(updateIntent);
    			finish();
    			return;
    		}
        }
        SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
        boolean firstflag = sp.getBoolean("firstflag", true);
        if(firstflag)
        {
        	SharedPreferences.Editor spe= sp.edit(); 
        	spe.putBoolean("firstflag", false);
        }
    	FileService.removeOldFile(WwpActivity.this);
    	// The resource value is the default, stored when no setting exists or the stored offline
    	// value is empty; otherwise the stored value wins.
    	offline = this.getResources().getString(R.string.offline);
    	Setting savedSetting = dbservice.findSettingInfo();
    	if(savedSetting==null||savedSetting.getOffline().equals(""))
		{			
    		Setting setting = new Setting();
    		setting.setOffline(offline);
			dbservice.saveSettingInfo(setting);			
		}
		else
		{
			offline=dbservice.findSettingInfo().getOffline();
		}
		Log.v("offline - - -- - ", offline);
    	((WwpApplication) getApplication()).setGlobalVariable(offline);
    	if(offline.equals("1"))
        {
         	// Only the first ad is kept; an empty list throws here and the error dialog follows.
         	adlist = XMLReadADActivity.getAD(adname);
         	link = adlist.get(0).getLink();
         	adimg= adlist.get(0).getImage();
         	title = adlist.get(0).getTitle();
         	AD ad =new AD(); 
         	ad.setImage(adimg);
         	ad.setLink(link);
         	ad.setTitle(title);
         	dbservice.saveADInfo(ad);
         	// The switch to MainActivity is queued before the weather fetch, so the weather rows
         	// are written in the background after the main screen has been requested.
         	handler_main.sendEmptyMessage(0);     	
         	weather = XMLReadTQActivity.getWeather(weaname);
         	String date=weather.getDate();
         	// Parsed with the same pattern the later dates are written in, so date, date2 and
         	// date3 share one format.
         	SimpleDateFormat tarDate = new SimpleDateFormat("yyyy年M月d日"); 
            Date conDate = tarDate.parse(date);
            Calendar calendar = Calendar.getInstance();
            Calendar houtian =Calendar.getInstance();
            calendar.setTime(conDate);
            houtian.setTime(conDate);            
          //后一天
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DATE) + 1);
            houtian.set(Calendar.DAY_OF_MONTH, houtian.get(Calendar.DATE) + 2);
            Date tomorrow =calendar.getTime();
            Date aftertomorrow =houtian.getTime();
            String date2 =  tarDate.format(tomorrow);
            String date3 =  tarDate.format(aftertomorrow);
         	// tempList needs at least three entries, one per day.
         	ArrayList<String> tempList=weather.getTemplist();
         	ArrayList<String> weatherlist=weather.getWealist();         	
         	 //获得专门格式化日期字符串的对象
         	SimpleDateFormat sdf= new SimpleDateFormat("HH");
            // "HH" gives the current hour from 0 to 23 in the default time zone.
            int hour= Integer.parseInt(sdf.format(new java.util.Date()));
            System.out.println("dfdsfsfs0"+hour);
         	// Three day records with ids 1 to 3: the feed's date, the day after and the day after
         	// that.
         	Weather weather1 = new Weather();
         	weather1.setCentigrade(tempList.get(0));
         	weather1.setDate(date);
         	weather1.setId(1);
         	
         	Weather weather2 = new Weather();
         	weather2.setCentigrade(tempList.get(1));
         	weather2.setDate(date2);
         	weather2.setId(2);
         	
         	Weather weather3 = new Weather();
         	weather3.setCentigrade(tempList.get(2));
         	weather3.setDate(date3);
         	weather3.setId(3);
         	// From 6:00 to 18:59 six entries are read in pairs, one pair per day. Otherwise entry
         	// 0 fills both halves of day 1 and the later days shift down by one, so at hour 20 day
         	// 2 uses entries 1 and 2 and day 3 uses 3 and 4.
         	if(hour>=6&&hour<19)
			{
				weather1.setWeatherAm(weatherlist.get(0));
				weather1.setWeatherPm(weatherlist.get(1));
				weather2.setWeatherAm(weatherlist.get(2));
				weather2.setWeatherPm(weatherlist.get(3));
				weather3.setWeatherAm(weatherlist.get(4));
				weather3.setWeatherPm(weatherlist.get(5));
			}
			else
			{
				weather1.setWeatherAm(weatherlist.get(0));
				weather1.setWeatherPm(weatherlist.get(0));
				weather2.setWeatherAm(weatherlist.get(1));
				weather2.setWeatherPm(weatherlist.get(2));
				weather3.setWeatherAm(weatherlist.get(3));
				weather3.setWeatherPm(weatherlist.get(4));				
			}
         	if(weather !=null)
         	{
         		// Makes sure the table exists before emptying it, so only the three new rows
         		// remain.
         		dbservice.createTableWeath();
         		dbservice.deleteTable("weath");
         		dbservice.saveWeathInfo(weather1);
             	dbservice.saveWeathInfo(weather2);
             	dbservice.saveWeathInfo(weather3);
         	}
         	dbservice.close();
        }
        else
        {      
        	// Any offline value other than "1" asks the user whether to download everything now.
        	handler_main.sendEmptyMessage(2);
        }
    }
    /**
     * Finishing after the start keeps this screen out of the back stack.
     */
    private void gotomain()
    {
    	Intent intent = new Intent (this,MainActivity.class);
		startActivity(intent);
		finish();
    }
    /**
     * Shown on startup or download failures; confirming closes this activity.
     */
    private void openOptionsDialog()  
    {  
    	AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setMessage(R.string.interror_t);
    	ad.setPositiveButton("確認", new DialogInterface.OnClickListener() 
        {
			@Override
			public void onClick(DialogInterface dialog, int i)
			{
				 finish();
			}
		});
        ad.show();// 显示    
    }   
    /**
     * Returns false only on IOException. A body that does not fit the parse throws an unchecked
     * exception, which reaches preinit's caller. Connecting and reading each time out after 5
     * seconds.
     */
    private boolean getServerVer()
    {
    	try {
    		String verjson="";
    		URL url = new URL(version_link);
	    	HttpURLConnection urlCon = (HttpURLConnection)url.openConnection();
	    	urlCon.setConnectTimeout(5000);
	    	urlCon.setReadTimeout(5000);
	    	BufferedReader br = new BufferedReader(new InputStreamReader(urlCon.getInputStream()));
	    	String readStrs=""; 
	    	try {
	    	// Each line gets a "#" prefix before joining, so line boundaries survive in the single
	    	// string.
	    	while((readStrs = br.readLine()) != null){
	    		readStrs =  "#"+readStrs;
	    		verjson = verjson+readStrs;
	    		}
	    	} finally {
	    	br.close();
	    	urlCon.disconnect();
	    	}
	    	// Takes the text after the first "=" up to the "#" that begins the last line. For the
	    	// lines "v=12" and "x" the string is "#v=12#x", giving substring(3, 5) = "12"; the
	    	// number must therefore sit on a line before the last one.
	    	String verstr=verjson.substring(verjson.indexOf("=")+1, verjson.lastIndexOf("#"));
	    	newVerCode = Integer.parseInt(verstr);
    	} catch (IOException e) {
    		return false;
    	}
    	return true;
    }
    /**
     * Reads the versionCode of the installed package with the fixed name, or logs and returns -1
     * if that package is not found.
     */
    public static int getVerCode(Context context) {  
        int verCode = -1;  
        try {
			verCode = context.getPackageManager().getPackageInfo(  
			        "com.synorio.wwp", 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {  
            Log.e(TAG, e.getMessage());  
        }  
        return verCode;  
    } 
    
     /**
      * Reached on the main thread through message 2. Start builds the progress views first, since
      * downloadstart writes to them, and then downloads on a new thread. Cancel goes straight to
      * MainActivity through message 0, which also closes the database.
      */
     private void openOptionsDownload()  
    {  
          AlertDialog.Builder ad = new AlertDialog.Builder(this);
    	  ad.setTitle("離線模式已啟用");
	      ad.setMessage("離線下載需時，是否立即開始下載?");
	      ad.setPositiveButton("開始", new DialogInterface.OnClickListener() 
          {
			@Override
			public void onClick(DialogInterface dialog, int i)
			{
				dialog.dismiss();
				startpros();				
				new Thread(new Runnable() 
                  {
				 	public void run() 
					{
						try 
						{
							downloadstart();
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
							// Uses handler, whose message 1 also shows the error dialog.
							handler.sendEmptyMessage(1);
						}
					}
				}).start();
			}
		 });
	      ad.setNegativeButton("取消", new DialogInterface.OnClickListener() 
	      {
			@Override
			public void onClick(DialogInterface dialog, int i)
			{
				dialog.dismiss();
				handler_main.sendEmptyMessage(0);
			}
		 });
	      ad.show();// 显示    
     }   
     /**
      * Each step has its own catch, so a failing ad, weather or category fetch is logged and the
      * remaining steps still run. Progress goes 5, 10, 20, 30, 40, 50, 60, 80, 100, and each
      * status message is sent just before its category is fetched.
      */
     private void downloadstart()//启动
     {
    	try 
	   	 {	
    		adlist = XMLReadADActivity.getAD(adname);
        	link = adlist.get(0).getLink();
        	adimg= adlist.get(0).getImage();
        	title = adlist.get(0).getTitle();
        	AD ad =new AD();
         	ad.setImage(adimg);
         	ad.setLink(link);
         	ad.setTitle(title);
         	dbservice.saveADInfo(ad);
	   	 }
		 catch (Exception e1) 
		 {
			e1.printStackTrace();
		 }	
    	try 
	   	 {		
         	// Same forecast handling as in preinit, but here a failure skips only the weather
         	// rows.
         	weather = XMLReadTQActivity.getWeather(weaname);
         	String date=weather.getDate();
         	SimpleDateFormat tarDate = new SimpleDateFormat("yyyy年M月d日"); 
            Date conDate = tarDate.parse(date);
            Calendar calendar = Calendar.getInstance();
            Calendar houtian =Calendar.getInstance();
            calendar.setTime(conDate);
            houtian.setTime(conDate);            
          //后一天
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DATE) + 1);
            houtian.set(Calendar.DAY_OF_MONTH, houtian.get(Calendar.DATE) + 2);
            Date tomorrow =calendar.getTime();
            Date aftertomorrow =houtian.getTime();
            String date2 =  tarDate.format(tomorrow);
            String date3 =  tarDate.format(aftertomorrow);
         	ArrayList<String> tempList=weather.getTemplist();
         	ArrayList<String> weatherlist=weather.getWealist();         	
         	 //获得专门格式化日期字符串的对象
         	SimpleDateFormat sdf= new SimpleDateFormat("HH");
            int hour= Integer.parseInt(sdf.format(new java.util.Date()));
            System.out.println("dfdsfsfs0"+hour);
         	Weather weather1 = new Weather();
         	weather1.setCentigrade(tempList.get(0));
         	weather1.setDate(date);
         	weather1.setId(1);
         	
         	Weather weather2 = new Weather();
         	weather2.setCentigrade(tempList.get(1));
         	weather2.setDate(date2);
         	weather2.setId(2);
         	
         	Weather weather3 = new Weather();
         	weather3.setCentigrade(tempList.get(2));
         	weather3.setDate(date3);
         	weather3.setId(3);
         	if(hour>=6&&hour<19)
			{
				weather1.setWeatherAm(weatherlist.get(0));
				weather1.setWeatherPm(weatherlist.get(1));
				weather2.setWeatherAm(weatherlist.get(2));
				weather2.setWeatherPm(weatherlist.get(3));
				weather3.setWeatherAm(weatherlist.get(4));
				weather3.setWeatherPm(weatherlist.get(5));
			}
			else
			{
				weather1.setWeatherAm(weatherlist.get(0));
				weather1.setWeatherPm(weatherlist.get(0));
				weather2.setWeatherAm(weatherlist.get(1));
				weather2.setWeatherPm(weatherlist.get(2));
				weather3.setWeatherAm(weatherlist.get(3));
				weather3.setWeatherPm(weatherlist.get(4));				
			}
         	if(weather !=null)
         	{
         		dbservice.createTableWeath();
         		dbservice.deleteTable("weath");
         		dbservice.saveWeathInfo(weather1);
             	dbservice.saveWeathInfo(weather2);
             	dbservice.saveWeathInfo(weather3);
         	}
         } 
		 catch (Exception e) 
		 {
			e.printStackTrace();
		 }	
		// The news table is cleared whether or not the weather step worked, so the categories
		// below replace the old rows.
		dbservice.createTableNews();
		dbservice.deleteTable("news");
		progressBar.setProgress(5);
       	handler_main.sendEmptyMessage(3); 
       	try 
	   	 {
       		download("http://3g.news.example/mobile/ipad/news/toplist.xml","YW");                    
	   	 } 
       	catch (Exception e) 
	   	{
	   		e.printStackTrace();
	   	}
       	progressBar.setProgress(10);
       	handler_main.sendEmptyMessage(4);
	   	try 
	   	 {
	   		download("http://3g.news.example/mobile/ipad/news/commentlist.xml","PL");	
	   	 } 
	   	catch (Exception e) 
	   	{
	   		e.printStackTrace();
	   	}
	   	progressBar.setProgress(20);
	   	handler_main.sendEmptyMessage(5);
	   	try 
	   	 {
	   		download("http://3g.news.example/mobile/ipad/news/hklist.xml","HK");	
	   	 } 
	   	catch (Exception e) 
	   	{
	   		e.printStackTrace();
	   	}
	   	progressBar.setProgress(30);
	   	handler_main.sendEmptyMessage(6);
	   	try 
	   	 {
	   		download("http://3g.news.example/mobile/ipad/news/intlist.xml","IN");	
	   	 } 
	   	catch (Exception e) 
	   	{
	   		e.printStackTrace();
	   	}
	   	progressBar.setProgress(40);
       	handler_main.sendEmptyMessage(7);
	   	try 
	   	 {
	   		download("http://3g.news.example/mobile/ipad/news/businesslist.xml","CJ");	
	   	 } 
	   	catch (Exception e) 
	   	{
	   		e.printStackTrace();
	   	}
	   	progressBar.setProgress(50);
       	handler_main.sendEmptyMessage(8);
	   	try 
	   	 {
	   		download("http://3g.news.example/mobile/ipad/news/featurelist.xml","WH");	
	   	 } 
	   	catch (Exception e) 
	   	{
	   		e.printStackTrace();
	   	}
	   	progressBar.setProgress(60);
       	handler_main.sendEmptyMessage(9);
	   	try 
	   	 {
	   		download("http://3g.news.example/mobile/ipad/others/instantlist.xml","JS");	
	   	 } 
	   	catch (Exception e) 
	   	{
	   		e.printStackTrace();
	   	}
	   	progressBar.setProgress(80);
    	handler_main.sendEmptyMessage(10);
	   	try 
	   	 {
	   		download("http://3g.news.example/mobile/ipad/others/photolist.xml","TP");	
	   	 } 
	   	catch (Exception e) 
	   	{
	   		e.printStackTrace();
	   	}
	   	progressBar.setProgress(100);
	   	// Message 0 on handler does not close the database, so it is closed here after the last
	   	// write.
	   	handler.sendEmptyMessage(0);
	   	dbservice.close();
     	
     }
    /**
     * Fetches a category list and stores one AllNews row per item under the category code leibie.
     * For every category except "TP", the item link is read as a detail feed, and its first entry
     * replaces the image and adds image text, content and share address. An empty detail list or
     * any fetch error stops the loop, and rows saved before that remain.
     */
    private void download(String url,String leibie) throws Exception
    {
        ArrayList<NewsList> al =XMLReadListActivity.readxml(url);
    	Iterator<NewsList> it = al.iterator();
    	ReadNewsXMLService readXMLService = new ReadNewsXMLService();
    	while(it.hasNext())
        {
        	NewsList nl = it.next();
        	AllNews news =new AllNews();
        	news.setTitle(nl.getTitle());
        	news.setType(nl.getType());
        	news.setGuid(nl.getGuid());
        	news.setDesc(nl.getDesc());
        	news.setPubdate(nl.getPubdate());
        	// Triggers the thumbnail download; the stored value is the address itself, or "" when
        	// none is given.
        	String smallimg=downloadimgurl(nl.getPicurl(),leibie);
        	news.setSmallimg(smallimg);
        	// For "TP" items this image from the link stays; other categories overwrite it below.
        	news.setImage(this.downloadimgurl(nl.getLink(),leibie));
        	news.setLeibie(leibie);
        	String link = nl.getLink();
        	if(!leibie.equals("TP"))
        	{
        		ArrayList<News> newsDetail = readXMLService.getSAXItems(link);
        		news.setImage(this.downloadimgurl(newsDetail.get(0).getImage(),leibie));
        		news.setImgdes(newsDetail.get(0).getImgdes());
        		news.setContent(newsDetail.get(0).getContent());
        		news.setShareurl(newsDetail.get(0).getShareurl());
        	}
        	dbservice.saveNewsInfo(news);
        }
    }
    /**
     * Back ends the whole process through System.exit; the search key is consumed and does
     * nothing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	if (keyCode == KeyEvent.KEYCODE_BACK)
   				{
   					System.exit(0);
   					finish();
   					return true;
    	}
    	else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) 
    	{
  		   return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
    /**
     * Downloads only a non-empty address and returns it unchanged, so rows refer to the image by
     * its address; null or empty gives "" without a download.
     */
    private String downloadimgurl(String url,String leibie)
    {
    	String res="";
    	if(url!=null&&!url.equals(""))
    	{
    		DownloaderImg.downloadImageFromNetwork(this, url);  
    		res=url;   		
    	}
    	return res;
    }
    /**
     * Builds a status text above a horizontal bar scaled 0 to 100 and lays both over the current
     * content at the bottom of the screen. It has to run on the main thread before downloadstart
     * starts.
     */
    private void startpros()
    {
    	LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);  
		progressBar = new ProgressBar(this, null,android.R.attr.progressBarStyleHorizontal);  
        progressBar.setPadding(0, 0, 15, 0);  
        progressBar.setMax(100);  
        progressBar.setProgress(0); 
        textView = new TextView(this);
        textView.setText("開始下載...");
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.addView(textView,FWlayoutParams);
        layout.addView(progressBar,FWlayoutParams);
        layout.setGravity(Gravity.BOTTOM);
		addContentView(layout,FWlayoutParams);  
	}
}
