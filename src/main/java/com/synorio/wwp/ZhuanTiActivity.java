/*
 * Shows a feed of picture stories as a grid of thumbnails, loading the feed and images on worker
 * threads and showing them through a main-thread handler. onCreate starts a thread that reads the
 * list from the network feed or from the local database. It fills three parallel lists of picture
 * URL, link and title, then calls downloadimg for a first page of up to eight items. downloadimg
 * and refresh build listitem and move the index counters, and the handler's messages 0 and 2 wrap
 * listitem in a new adapter, so the grid only changes on the main thread. Pulling the footer loads
 * the next page, pulling the header reads the feed again, and tapping an item opens its detail
 * screen with the matching entries of the parallel lists.
 */
package com.synorio.wwp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.synorio.util.DownloadImg;
import com.synorio.wwp.db.FileService;
import com.synorio.wwp.db.NewsDataRead;
import com.synorio.wwp.xml.NewsList;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ZhuanTiActivity extends Activity {
	
	XGridView linear;
	/**
	 * Feed address that XMLReadListActivity.readxml reads at start and on every header refresh.
	 */
	private String picxmlpath = "http://3g.newsapp.example/interface/res/get_sp_list.php"; 
	ImageView zhuanti_button;
	TextView zhuanti_text;
	ImageView back_button;
	ImageView baozhi_button;
	TextView baozhi_text;
	ImageView jishi_button;
	TextView jishi_text;
	ImageView tupian_button;
	TextView tupian_text;
	ImageView toupiao_button;
	TextView toupiao_text;
	ImageView sheding_button;
	TextView sheding_text;
	GridView gridview;
	View.OnClickListener baozhi_listener = null;
	View.OnClickListener jishi_listener = null;
	View.OnClickListener tupian_listener = null;
	View.OnClickListener toupiao_listener = null;
	View.OnClickListener sheding_listener = null;		
	View.OnClickListener back_listener = null;		
	View.OnClickListener zhuanti_listener = null;		
	private ImageView logoView;	
	private SharedPreferences sp;  //白天或晚上的设置
	private ProgressDialog progressDialog;
	NewsList picnews;
	String picurl;
	/**
	 * Network picture URL, link and title of each feed entry, in feed order, so one grid position
	 * indexes all three lists alike. They are filled before any image is downloaded, so they keep
	 * the network URLs even after downloadimg points the entries' picurl at local files.
	 */
	ArrayList<String> bigpicnetpathlist=new ArrayList<String>();
	ArrayList<String> linklist=new ArrayList<String>();
	ArrayList<String> titlelist=new ArrayList<String>();
	private ArrayList<NewsList> newslist;
	private PopupWindow popwindow;
    private RelativeLayout rela;
    private ImageButton themeButton;
    private boolean isNight;
    /**
     * Feed position where the page being loaded starts; downloadimg loads up to index2+8, and
     * message 0 moves it to index once a page is shown.
     */
    int index2;
	private String offline;
    private SharedPreferences spf; //保存上次退出的日期
    private SharedPreferences.Editor sharedEditor;
    private String pubdate;
    private static String exittitle;
    private static String exitcontent;
    private String thisTime;
	private int mScreenHeight;
    private int mScreenWidth;
    ArrayList<String> picurlList=new ArrayList<String>();
    /**
     * Rows for SimpleAdapter, each a map with a scaled Bitmap under "img" and the title under
     * "title", matching fromColumns.
     */
    List<Map<String,Object>> listitem = new ArrayList<Map<String,Object>>(); 
    SimpleAdapter adapter;
    /**
     * Next feed position whose image has not been loaded yet.
     */
    int index=0;
    public static LinearLayout head;
    String[] fromColumns = {"img", "title"};//列表项的数据键及对应控件
    int[] toViewIds = {R.id.itemimage, R.id.itemtext};
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Night mode is read once here, so a change made elsewhere shows only when this activity
        // is created again.
        sp = this.getSharedPreferences("night", MODE_PRIVATE);
    	isNight=sp.getBoolean("isnight", false); 
      	setContentView(R.layout.zhuantigridview);  
        rela=(RelativeLayout) findViewById(R.id.ztgrid_pic);//UI事件要放到setContView后面，否则会出现空指针。
        
        if(isNight){
        	Window win=getWindow();
        	WindowManager.LayoutParams winParams= win.getAttributes();	 
        	// A value of 0.1 dims only this window; the layout background also switches to the
        	// night drawable.
        	winParams.screenBrightness=0.1f;	    
        	win.setAttributes(winParams);
        	rela.setBackgroundResource(R.drawable.night_list);//设置成夜间模式背景
            rela.invalidate();    
        }
        // Closed only by finishDialog, which message 0 posts once the first page is shown or the
        // load has failed.
        progressDialog=ProgressDialog.show(ZhuanTiActivity.this, "請稍等", "正在讀取...", true);
        // At start, "1" reads the network feed and any other value reads the database; a header
        // refresh is refused only for "0".
        offline=((WwpApplication)getApplication()).getGlobalVariable();
        gridview = (GridView)findViewById(R.id.ztgridview);  
        linear = (XGridView)findViewById(R.id.middle_ls_linearLayout);
		exittitle=this.getString(R.string.exittitle);
	    exitcontent=this.getString(R.string.exitcontent);
		// Holds under "date" the day of the last confirmed exit, which onKeyDown writes.
		spf=getSharedPreferences("isSameDay", MODE_PRIVATE);    //用来保存日期的本地配置
        // The list is read on this worker thread too, before the pictures are fetched.
        Thread thread1 = new Thread(new Runnable() {
			@Override
			public void run() {
		        if(offline.equals("1"))
		        {
			        try {
			        	newslist=XMLReadListActivity.readxml(picxmlpath);
				        //获得当前系统时间
				        DateFormat df=new SimpleDateFormat("yyyy-MM-dd");
				        pubdate=df.format(new Date());
				        // With nothing stored, the default of today means a first run never clears
				        // the cache; after that, the cache is emptied on the first start on a day
				        // that differs from the last confirmed exit.
				        String yestody=spf.getString("date", pubdate); //默认值设为今天   
				        System.out.println("今天是"+pubdate+":"+yestody);
				        //判断今天和昨天以及更早的日期是否一样，不同的话清除内部缓存文件夹
				        if(!pubdate.equals(yestody)){ 
				        	FileService.removeAllFile(ZhuanTiActivity.this);
				        }
					} catch (Exception e) {
						// A failed read leaves newslist null, yet the steps below still run:
						// downloadimg then fails, and the finally block still sends 0 to close the
						// dialog.
						handler.sendEmptyMessage(1);
					}		
		        }else{//离线模式
		        	newslist=(ArrayList<NewsList>) NewsDataRead.getAllPicNews(ZhuanTiActivity.this);
		        }
		        // Skipped when no list was read, leaving the three lists empty.
		        if (newslist!=null) {
		        	Iterator<NewsList> it = newslist.iterator();
					while(it.hasNext()){
						NewsList newsbean = it.next();
						bigpicnetpathlist.add(newsbean.getPicurl());
						linklist.add(newsbean.getLink());
						titlelist.add(newsbean.getTitle());

					}
				}
				try {
					System.out.println("hello,我走到这儿啦---线程2");
					downloadimg();
				} catch (Exception e) {
					handler.sendEmptyMessage(1);//弥补了在线程中不能启动Toast的缺陷
				} finally{
					// Sent even after a failure, so the progress dialog always closes and the grid
					// shows whatever did load.
					handler.sendEmptyMessage(0);
				}
			}
		});
    	thread1.setPriority(Thread.MAX_PRIORITY);
        thread1.start();
        linear.setOnFooterRefreshListener(new XGridView.OnFooterRefreshListener(){

			@Override
			public void onFooterRefresh(XGridView view) {
				// Loads the next page off the main thread; message 0 then shows it and resets the
				// footer.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						
						try {
							downloadimg();
						} catch (Exception e) {
							System.out.println("1");
							handler.sendEmptyMessage(1);//弥补了在线程中不能启动Toast的缺陷
						}finally{
							handler.sendEmptyMessage(0);
						}
					}
				});
				thread.setPriority(7);
				thread.start();
			}	
        });
        //下拉刷新
        linear.setOnHeaderRefreshListener(new XGridView.OnHeaderRefreshListener(){
			public void onHeaderRefresh(XGridView view) {
				// In offline mode no network read is tried; message 3 just closes the header.
				if(offline.equals("0")){
					handler.sendEmptyMessage(3);
					return;
				}
				new Thread(new Runnable() {
					public void run() {
						try {
							refresh();
						} catch (Exception e) {
							handler.sendEmptyMessage(1);
						}finally{
							// Sent even on failure, so the header always stops refreshing.
							handler.sendEmptyMessage(2);
						}
					}
				}).start();
			}
        });
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("我点击了："+position);
				Bundle bundle = new Bundle();
				// Grid position and list index match because rows are appended in feed order from
				// zero.
				bundle.putString("picurl", bigpicnetpathlist.get(position));
				bundle.putString("link", linklist.get(position));
				bundle.putString("title", titlelist.get(position));
				bundle.putInt("position", position);
				Intent intent = new Intent(ZhuanTiActivity.this, ZhuanTiDetailActivity.class);				
				intent.putExtras(bundle);
				startActivity(intent);
				// This screen finishes, so going back from the detail screen does not return to
				// it.
				finish();
			}
        	
        });
       	logoView=(ImageView) findViewById(R.id.ls_imgview);
       	logoView.setOnClickListener(new View.OnClickListener(){
       		
       		
       		@Override
			 public void onClick(View v){
				String url = "http://www.newsapp.example"; 
				Intent intent = new Intent(Intent.ACTION_VIEW); 
				intent.setData(Uri.parse(url)); 
				ZhuanTiActivity.this.startActivity(intent); 
			 }
       	});
        // Must come before the next lines, because setlisten is what assigns zhuanti_button and
        // zhuanti_text.
        setlisten();
        // Marks this screen's own tab as the selected one.
        zhuanti_button.setSelected(true);
        zhuanti_button.setBackgroundColor(getResources().getColor(R.color.button_select));
        zhuanti_text.setSelected(true);
        zhuanti_text.setBackgroundColor(getResources().getColor(R.color.button_select));
    }
    // Reads the feed again and downloads its first page, as the start does; thisTime becomes the
    // refresh time.
    private synchronized void refresh() throws Exception {
    	// Runs under the activity's lock, as downloadimg does, so a footer load cannot interleave
    	// with a refresh; the nested downloadimg call reenters the same lock.
    	newslist=XMLReadListActivity.readxml(picxmlpath);
    	// New lists, so the grid keeps its adapter's items until message 2 shows these.
    	listitem=new ArrayList<Map<String,Object>>();
    	bigpicnetpathlist=new ArrayList<String>();
    	linklist=new ArrayList<String>();
    	titlelist=new ArrayList<String>();
    	for(NewsList newsbean : newslist){
    		bigpicnetpathlist.add(newsbean.getPicurl());
    		linklist.add(newsbean.getLink());
    		titlelist.add(newsbean.getTitle());
    	}
    	// Both counters restart at zero, so downloadimg loads items 0 to 7 of the new feed, or all
    	// of them if it has eight or fewer. index2 is then moved here because message 2 does not
    	// move it.
    	index=0;
    	index2=0;
    	downloadimg();
    	index2=index;
    	// Passed to the header by messages 2 and 3; it stays null until the first refresh.
    	thisTime=new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
    //下载图片并生成缩略图列表，每次最多加载8张
    private synchronized void downloadimg() {
    	// Appends to a copy, so the adapter on screen keeps its own list until message 0 shows this one.
    	listitem=new ArrayList<Map<String,Object>>(listitem);
    	WindowManager manage = getWindowManager();  
		Display display = manage.getDefaultDisplay();
		 // Chooses between a full page and the remainder. Example with 20 items: index2 of 0 loads
		 // items 0 to 7, then 8 to 15; with index2 at 16 the test 24<20 fails, so 16 to 19 load.
		 // With exactly 8 items the else branch loads all 8. The loop starts at index, so each
		 // call relies on message 0 having set index2 to index after the previous one.
		 if(index2+8<newslist.size()){
			    for(int i=index;i<index2+8;i++){
					picnews = newslist.get(i);
					picurl=picnews.getPicurl();
					// An entry with an empty picture URL gets the default logo image instead.
					if(picurl.equals(""))
					{
						picurl="http://image.newsapp.example/news/app1/logo_sp_s.jpg";
					}
					File imgfile = DownloadImg.download(ZhuanTiActivity.this,picurl); 			
					picurlList.add(imgfile.toString());
					// The entry now points at the downloaded file, while bigpicnetpathlist keeps
					// the network URL.
					picnews.setPicurl(imgfile.toString());
					Map<String,Object> map = new HashMap<String,Object>(); 
					Bitmap bitmap=BitmapFactory.decodeFile(imgfile.toString());
					int screenHeight = display.getHeight();
					//获得当前屏幕尺寸		
					DisplayMetrics dm = getResources().getDisplayMetrics();
					mScreenWidth=dm.widthPixels;
					mScreenHeight=dm.heightPixels;
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					Matrix matrix = new Matrix();
					// Both factors use the image height, so the picture is scaled evenly until it
					// is a fifth of the display height tall. Example: a display 800 high and a
					// 250x200 image give 160/200 = 0.8, a 200x160 thumbnail.
					float scaleW = (float) screenHeight * 0.2f / height;
					float scaleH = (float) screenHeight * 0.2f / height;
					matrix.postScale(scaleW, scaleH);
					Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, width,height, matrix, true);
						map.put("img", bmp); 
						map.put("title", picnews.getTitle());
						listitem.add(map);		
						// Advances only after the row is added, so a failed download or decode
						// stops the page at that item and the next call starts again from it.
						index++;
				 }
				}else{
					// Same steps as above for the last, partial page.
					for(int i=index;i<newslist.size();i++){
						picnews = newslist.get(i);
						picurl=picnews.getPicurl();
						if(picurl.equals(""))
						{
							picurl="http://image.newsapp.example/news/app1/logo_sp_s.jpg";
						}
						File imgfile = DownloadImg.download(ZhuanTiActivity.this,picurl); 	
						
						picurlList.add(imgfile.toString());
						picnews.setPicurl(imgfile.toString());
						Map<String,Object> map = new HashMap<String,Object>(); 
						Bitmap bitmap=BitmapFactory.decodeFile(imgfile.toString());			
						int screenHeight = display.getHeight();
						int width = bitmap.getWidth();
						int height = bitmap.getHeight();
						Matrix matrix = new Matrix();
						float scaleW = (float) screenHeight * 0.2f / height;
						float scaleH = (float) screenHeight * 0.2f / height;
						matrix.postScale(scaleW, scaleH);
						Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, width,height, matrix, true);
						map.put("img", bmp); 
						map.put("title", picnews.getTitle());
						listitem.add(map);
						index++;
						
					}
				}
	}
	//根据后台线程发来的消息刷新列表或显示提示
    private Handler handler=new Handler()
    {
    	public void handleMessage(Message msg){
    		switch(msg.what)
    		{
    		case 0:
    			// Each message builds a new adapter over listitem, which holds every item loaded
    			// so far. Night mode picks the dark item layout.
    			if(isNight){
					adapter=new SimpleAdapter(ZhuanTiActivity.this,listitem,R.layout.ztpicitem_night,fromColumns,toViewIds);
				}
			   else{
				   adapter=new SimpleAdapter(ZhuanTiActivity.this,listitem,R.layout.ztpicitem,fromColumns,toViewIds);
			   }    
			// Sets the Bitmap on the ImageView; returning false for anything else lets
			// SimpleAdapter bind the title text itself.
			adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
				     public boolean setViewValue(View view, Object data,String textRepresentation) {
				         boolean bound = false;
				         if (view instanceof ImageView && data instanceof Bitmap) {
				             ImageView iv = (ImageView) view;       
				             iv.setImageBitmap((Bitmap) data);
				             bound = true;
				         }
				
				         return bound;
				     }
				 }); 
				// The handler was created on the main thread, so this runs at once and closes the
				// dialog.
				runOnUiThread(finishDialog);
				gridview.setAdapter(adapter);
				linear.onFooterRefreshComplete();
				
				System.out.println("hahahahahah");
				// Opens the next page: the next downloadimg call loads up to eight more items from
				// here.
				index2=index;
				break;
    		case 1:
    			// Every failed load or refresh sends this message.
    			Toast.makeText(ZhuanTiActivity.this, "網絡出錯啦!", Toast.LENGTH_LONG).show();
				break;
    		// Shows the refreshed list with the picitem layouts instead of the ztpicitem ones used
    		// by message 0, then closes the header with the refresh time.
    		case 2:
    			if(isNight){
					adapter=new SimpleAdapter(ZhuanTiActivity.this,listitem,R.layout.picitem_night,fromColumns,toViewIds);
				}
			   else{
				   adapter=new SimpleAdapter(ZhuanTiActivity.this,listitem,R.layout.picitem,fromColumns,toViewIds);
			   }   
				adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
				     public boolean setViewValue(View view, Object data,String textRepresentation) {
				         boolean bound = false;
				         if (view instanceof ImageView && data instanceof Bitmap) {
				             ImageView iv = (ImageView) view;       
				             iv.setImageBitmap((Bitmap) data);
				             bound = true;
				         }
				
				         return bound;
				     }
				 }); 
				gridview.setAdapter(adapter);
				linear.onHeaderRefreshComplete(thisTime);
				System.out.println("hahahahahah");
				break;
    		case 3:
    			// Closes the header without changing the list.
    			linear.onHeaderRefreshComplete(thisTime);
				Toast.makeText(ZhuanTiActivity.this,"你使用的是離線模式，無法刷新", Toast.LENGTH_LONG).show();
				break;
    		}
    	}
    };
    /**
     * Posted from message 0 to dismiss the dialog opened in onCreate.
     */
    private Runnable finishDialog=new Runnable()
    {
    	public void run(){
    		progressDialog.dismiss();
    	}
    };

    /**
     * Builds the click listeners and gives each tab icon and its label the same one; every tab
     * except this screen's own starts its activity and finishes this one.
     */
    private void setlisten()
	{
		baozhi_listener = new View.OnClickListener(){
			public void onClick(View v)
			{
				Intent baozhiIntent = new Intent(ZhuanTiActivity.this, MainActivity.class);
				ZhuanTiActivity.this.startActivity(baozhiIntent);
				finish();
			}
		};
		jishi_listener = new View.OnClickListener(){
			public void onClick(View v)
			{
				Intent jishiIntent = new Intent(ZhuanTiActivity.this, JishiActivity.class);
				ZhuanTiActivity.this.startActivity(jishiIntent);
				finish();
			}
		};
		tupian_listener = new View.OnClickListener(){
			public void onClick(View v)
			{
				Intent tupianIntent = new Intent(ZhuanTiActivity.this,PicNewsActivity.class);
				ZhuanTiActivity.this.startActivity(tupianIntent);
				finish();
			}
		};
		toupiao_listener = new View.OnClickListener(){
			public void onClick(View v)
			{
				Intent toupiaoIntent = new Intent(ZhuanTiActivity.this,ToupiaoActivity.class);
				ZhuanTiActivity.this.startActivity(toupiaoIntent);
				finish();
			}
		};
		sheding_listener = new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(ZhuanTiActivity.this, ShedingActivity.class);
				// onActivityResult does not act on request code 103, and this activity finishes
				// right after the call.
				ZhuanTiActivity.this.startActivityForResult(intent, 103);
				finish();
			}
		};
		// This screen's own tab does nothing.
		zhuanti_listener = new View.OnClickListener(){
			public void onClick(View v)
			{
			}
		};
		back_listener = new View.OnClickListener(){
			public void onClick(View v){
				Intent backIntent = new Intent(ZhuanTiActivity.this, MainActivity.class);
				ZhuanTiActivity.this.startActivity(backIntent);
				finish();
			}
		};
		//返回
		back_button=(ImageView) findViewById(R.id.ls_back_button);
		back_button.setOnClickListener(back_listener);	
		//专题
		zhuanti_button=(ImageView) findViewById(R.id.zhuanti_button);
		zhuanti_text=(TextView) findViewById(R.id.zhuanti_textview);
		zhuanti_button.setOnClickListener(zhuanti_listener);
		zhuanti_text.setOnClickListener(zhuanti_listener);
		//报纸
		baozhi_button=(ImageView) findViewById(R.id.ls_baozhi_button);
		baozhi_button.setOnClickListener(baozhi_listener);
		baozhi_text=(TextView) findViewById(R.id.ls_baozhi_textview);
		baozhi_text.setOnClickListener(baozhi_listener);
		//时间轴
		jishi_button=(ImageView) findViewById(R.id.ls_jishi_button);
		jishi_button.setOnClickListener(jishi_listener);
		jishi_text=(TextView) findViewById(R.id.ls_jishi_textview);
		jishi_text.setOnClickListener(jishi_listener);
		//图片库
		tupian_button=(ImageView) findViewById(R.id.ls_tupian_button);
		tupian_button.setOnClickListener(tupian_listener);
		tupian_text=(TextView) findViewById(R.id.ls_tupian_textview);
		tupian_text.setOnClickListener(tupian_listener);
		//调查
		toupiao_button=(ImageView) findViewById(R.id.ls_toupiao_button);
		toupiao_button.setOnClickListener(toupiao_listener);
		toupiao_text=(TextView) findViewById(R.id.ls_toupiao_textview);
		toupiao_text.setOnClickListener(toupiao_listener);
		//设定
		sheding_button=(ImageView) findViewById(R.id.ls_sheding_button);
		sheding_button.setOnClickListener(sheding_listener);
		sheding_text=(TextView) findViewById(R.id.ls_sheding_textview);
		sheding_text.setOnClickListener(sheding_listener);

	}
    
    /**
     * The back key asks before leaving, the search key is swallowed, and any other key goes to the
     * default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
	      boolean result = true;
	      if(keyCode==KeyEvent.KEYCODE_BACK) {  
	    	  android.app.AlertDialog.Builder ad=new android.app.AlertDialog.Builder(this);
			 ad.setTitle(exittitle);
			 ad.setMessage(exitcontent);	    
			 ad.setPositiveButton("確認", new AlertDialog.OnClickListener() {
				 public void onClick(DialogInterface dialog, int i)  {
					 // The start-up thread compares today's date against the date saved here to
					 // decide whether to clear the cache.
					 SharedPreferences.Editor sharedit = spf.edit();
					 DateFormat df=new SimpleDateFormat("yyyy-MM-dd");
					 String yestd=df.format(new Date());
					 sharedit.putString("date", yestd);//保存为当天日期。
					 sharedit.commit();
					 ZhuanTiActivity.this.finish();
				 }      
			 });			 
			 ad.setNegativeButton("取消", new AlertDialog.OnClickListener() {			
				 public void onClick(DialogInterface dialog, int i)  {
					 dialog.dismiss(); 
				 }
			 });		 	    
			 ad.show();
	      }
	      else if(event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
			 //搜索键被吞掉，不做处理
	      }
	      else {
	    	  result =  super.onKeyDown(keyCode, event);
	      }
	      // Returning true for the back and search keys marks them as handled.
	      return result;                    
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 102 is acted on, and it opens a fresh instance of this screen.
		if (requestCode == 102) {
			Intent intent = new Intent(ZhuanTiActivity.this, ZhuanTiActivity.class);
			ZhuanTiActivity.this.startActivity(intent);
		}
	}
}
