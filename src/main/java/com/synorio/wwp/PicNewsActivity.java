/*
 * Lists picture news as a grid of thumbnails, eight at a time, and opens TupianActivity on the
 * picture tapped. A worker started in onCreate reads the item list, from the network feed when the
 * global flag is "1" and from local storage otherwise, then downloadimg fetches and scales a page
 * of thumbnails into listitem. Workers never touch views: they post codes to handler on the main
 * thread, which rebuilds the grid adapter (0 after a load, 2 after a pull-to-refresh), shows a
 * network error (1) or refuses a refresh in offline mode (3). downloadimg and refresh are
 * synchronized on the activity, so only one of them runs at a time.
 */
package com.synorio.wwp;

import android.annotation.SuppressLint;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class PicNewsActivity extends Activity {
	SimpleAdapter adapter;
	private PopupWindow popwindow;
	ImageView baozhi_button;
	TextView baozhi_text;
	ImageView jishi_button;
	TextView jishi_text;
	ImageView toupiao_button;
	TextView toupiao_text;
	ImageView sheding_button;
	TextView sheding_text;
	ImageView tupian_button;
	TextView tupian_text;
	ImageView zhuanti_button;
	TextView zhuanti_text;
	/**
	 * Feed address read on every online start and on each pull-to-refresh.
	 */
	private String picxmlpath = "http://3g.newsportal.example/mobile/ipad/others/photolist.xml";
	private ArrayList<NewsList> newslist;
	public static LinearLayout head;
	View.OnClickListener baozhi_listener = null; 
	View.OnClickListener jishi_listener = null;
	View.OnClickListener tupian_listener = null;
	View.OnClickListener toupiao_listener = null;
	View.OnClickListener sheding_listener = null;
	View.OnClickListener back_listener = null;
	View.OnClickListener zhuanti_listener = null;

	/**
	 * Scratch fields for the item downloadimg is handling.
	 */
	NewsList picnews;
	/**
	 * guidlist and bigpicnetpathlist hold one entry per item in list order, and are what a tap
	 * passes to TupianActivity.
	 */
	ArrayList<String> guidlist = new ArrayList<String>();
	ArrayList<String> bigpicnetpathlist = new ArrayList<String>();
	/**
	 * Local file path of each thumbnail downloaded, in download order; refresh does not clear it.
	 */
	ArrayList<String> picurlList = new ArrayList<String>();
	String picurl;
	//GridView使用变量
	List<Map<String,Object>> listitem = new ArrayList<Map<String,Object>>();
	/**
	 * index counts items already in listitem, so it is the next item to download; index2 marks
	 * where the last shown page ended, and downloadimg loads up to index2 + 8.
	 */
	int index = 0;
	int index2;
	String keys[] = { "img", "title" };//放到Map里面的key
	int viewIds[] = { R.id.itemimage, R.id.itemtext };//对应实际view中的id
	private ProgressDialog progressDialog;
	GridView gridview;
	XGridView linear;
	ImageView back_button;
	private ImageView logoView;
	
	private String pubdate;
	/**
	 * Global flag: "1" reads the feed over the network, any other value reads local storage, and
	 * "0" blocks pull-to-refresh.
	 */
	private String offline;
	/**
	 * Prefs file "isSameDay", whose "date" key holds the day of the last confirmed exit.
	 */
	private SharedPreferences spf;
	
	/**
	 * Time of the last refresh, shown by the header when it closes.
	 */
	private String thisTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//夜间模式
		sp = getSharedPreferences("night", MODE_PRIVATE);
		isNight = sp.getBoolean("isnight", false);
		setContentView(R.layout.picgridview);
		rela =(RelativeLayout)findViewById(R.id.grid_pic);
		
		if(isNight){  //夜间模式
			Window win = this.getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			winParams.screenBrightness = 0.1f; 
			win.setAttributes(winParams);
			rela.setBackgroundResource(R.drawable.night_list);
			rela.invalidate();
		}
		
		//显示读取进度
		progressDialog = ProgressDialog.show(this, "請稍等", "正在讀取...",true);
		// Must be non-null, since the worker and the header listener call equals on it.
		offline = ((WwpApplication) this.getApplication()).getGlobalVariable();
		//对控件初始化
		gridview = (GridView) findViewById(R.id.picgridview);
		linear = (XGridView)findViewById(R.id.middle_ls_linearLayout);
		// exittitle and exitcontent are static and set here, before the back key can show the exit
		// dialog.
		exittitle = getString(R.string.exittitle);
		exitcontent = getString(R.string.exitcontent);
		spf = this.getSharedPreferences("isSameDay", MODE_PRIVATE);
		//以下是新建线程，用于读取列表和下载图片
		Thread thread1 = new Thread(new Runnable() {  
			public void run() {
				//检测离线模式
				if(offline.equals("1")){
					try{
					    //读取XML文件并做处理
						newslist = XMLReadListActivity.readxml(picxmlpath);
						/*
						 * 如果今天与上次退出时记录的日期不同，清除已缓存的文件。
						 */
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
						pubdate = format.format(new Date());
						// With no date stored the default is today, so a first run clears nothing.
						String yestody = spf.getString("date", pubdate);
						System.out.println("今天是"+ pubdate +":"+ yestody);
						if(! pubdate.equals(yestody)){
							FileService.removeAllFile(PicNewsActivity.this);
						}
					}catch(Exception e){
						// A failed read leaves newslist as it was; message 1 shows the error.
						handler.sendEmptyMessage(1);
					}
				}else{
					newslist = (ArrayList<NewsList>) NewsDataRead.getAllPicNews(PicNewsActivity.this);
				}
				// Built before downloadimg swaps each item's picurl for a local path, so these
				// lists keep the values the items came with.
				if(newslist != null){
				for(Iterator<NewsList> it = newslist.iterator() ; it.hasNext(); ){
		        	NewsList newsbean = it.next();
		        	bigpicnetpathlist.add(newsbean.getPicurl());
		        	guidlist.add(newsbean.getGuid());
		        }
				}
				try {
					System.out.println("hello,我走到这儿啦---线程2");
					downloadimg();
				} catch (Exception e) {
					handler.sendEmptyMessage(1);
				}finally{
					// finally posts 0 even after an error, so the progress dialog is dismissed and
					// the grid set in every case.
					handler.sendEmptyMessage(0);
				}
			}
        });
		// Highest priority for the first page; load-more uses 7, both above Thread.NORM_PRIORITY
		// (5).
		thread1.setPriority(Thread.MAX_PRIORITY);
		thread1.start();
		//加载更多
		linear.setOnFooterRefreshListener(new XGridView.OnFooterRefreshListener(){
			public void onFooterRefresh(XGridView view) {
				Thread next = new Thread(new Runnable() {
					public void run() {
						try {
							downloadimg();
						} catch (Exception e) {
							//处理错误信息
							System.out.println("1");
							handler.sendEmptyMessage(1);
							// The return does not skip finally, so message 0 still follows message
							// 1.
							return;
						}finally{
							handler.sendEmptyMessage(0);
						}
					}
		        });
				next.setPriority(7);
				next.start();
			}
		});
		//下拉刷新
		linear.setOnHeaderRefreshListener(new XGridView.OnHeaderRefreshListener(){
			public void onHeaderRefresh(XGridView view) {
				// Offline mode answers with message 3 instead of fetching.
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
							// Message 2 rather than 0, because the header, not the footer, must be
							// closed.
							handler.sendEmptyMessage(2);
						}
					}
		        }).start();
			}
		});
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("我点击了："+position);
            	Bundle b = new Bundle();
	  	 		b.putStringArrayList("picurllist", bigpicnetpathlist);
	  	 		b.putStringArrayList("guidlist", guidlist);
	  	 		// position is a grid index; it lines up with both lists because items are appended
	  	 		// to all of them in list order.
	  	 		b.putInt("position", position);
	  	 		Intent tupianintent = new Intent(PicNewsActivity.this,TupianActivity.class);
	  	 		tupianintent.putExtras(b);
	  	 		PicNewsActivity.this.startActivity(tupianintent);
			}
		});
		logoView = (ImageView)findViewById(R.id.ls_imgview);
		logoView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = "http://www.newsportal.example";
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		});
		//注册底部导航按钮的监听
		setlisten();
		
		// Reads fields that setlisten assigns, so setlisten must run first; marks the picture tab
		// as current.
		tupian_button.setSelected(true);
		tupian_button.setBackgroundColor(getResources().getColor(R.color.button_select));
		tupian_text.setSelected(true);
		tupian_text.setBackgroundColor(getResources().getColor(R.color.button_select));
	}
	
	/**
	 * Reads the feed again and downloads its first page, as the start does; thisTime becomes the
	 * refresh time.
	 */
	private synchronized void refresh() throws Exception {
		newslist = XMLReadListActivity.readxml(picxmlpath);
		// New lists, so the grid keeps its adapter's items until message 2 shows these.
		listitem = new ArrayList<Map<String,Object>>();
		bigpicnetpathlist = new ArrayList<String>();
		guidlist = new ArrayList<String>();
		for(NewsList newsbean : newslist){
			bigpicnetpathlist.add(newsbean.getPicurl());
			guidlist.add(newsbean.getGuid());
		}
		// Both counters go back to 0 so downloadimg starts at the first page: with 20 items it
		// loads 0..7 and leaves index at 8.
		index = 0;
		index2 = 0;
		downloadimg();
		// Message 2 does not update index2, unlike message 0, so it is set here for the next
		// load-more.
		index2 = index;
		thisTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/**
	 * Downloads the next page of thumbnails from newslist, scales each and appends it to listitem,
	 * advancing index by one per item. newslist must be set; an exception from a download or
	 * decode stops the page, keeps the items added so far and reaches the caller's catch.
	 */
	private synchronized void downloadimg(){
    	// Appends to a copy, so the adapter on screen keeps its own list until message 0 shows this one.
    	listitem = new ArrayList<Map<String,Object>>(listitem);
    	WindowManager manage = this.getWindowManager();
		Display display = manage.getDefaultDisplay();
    	// With 20 items and both counters at 0 this loads 0..7; after message 0 sets index2 to 8
    	// the next call loads 8..15; at 16, 24 is not below 20, so the else branch loads 16..19.
    	// Exactly 8 items also take the else branch.
    	if(index2 + 8 < newslist.size()){
    		for(int index1 = index ; index1 < index2 + 8 ; index1 ++){
    			picnews = newslist.get(index1);
	       		picurl = picnews.getLink();
	       		File imgfile = DownloadImg.download(PicNewsActivity.this, picurl);
	       		picurlList.add(imgfile.toString());
	       		// The item's picurl now holds the local file path; bigpicnetpathlist keeps the
	       		// value read earlier.
	       		picnews.setPicurl(imgfile.toString());
	       		Map<String, Object> map = new HashMap<String, Object>();
    			Bitmap bitmap = BitmapFactory.decodeFile(imgfile.toString());
    			int screenHeight = display.getHeight();
                int width = bitmap.getWidth();
    			int height = bitmap.getHeight();// 获取每一个图片的宽和高
    			Matrix matrix = new Matrix();
                // One factor on both axes keeps the aspect ratio and makes the thumbnail a fifth
                // of the screen height: an 800 px screen and a 300x200 image give 0.8 and a
                // 240x160 thumbnail.
                matrix.postScale(screenHeight*0.2F / height, screenHeight*0.2F / height);
                Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
    					true);// 缩放图片
    	       	map.put(keys[0], bmp);
    	        map.put(keys[1], picnews.getTitle());
    	        listitem.add(map);
    	        index++;
    		}
    	}else{
    		// Loads whatever is left; once index reaches the list size it adds nothing and message
    		// 0 shows the same items again.
    		for(int index1 = index ; index1 < newslist.size() ; index1 ++){ 
    			picnews = newslist.get(index1);
           		picurl = picnews.getLink();
           		File imgfile = DownloadImg.download(PicNewsActivity.this, picurl);
           		picurlList.add(imgfile.toString());
           		picnews.setPicurl(imgfile.toString());
           		Map<String, Object> map = new HashMap<String, Object>();
    			Bitmap bitmap = BitmapFactory.decodeFile(imgfile.toString());
    			int screenHeight = display.getHeight();
                int width = bitmap.getWidth();
    			int height = bitmap.getHeight();// 获取每一个图片的宽和高
    			Matrix matrix = new Matrix();
                matrix.postScale(screenHeight*0.2F / height, screenHeight*0.2F / height);
                Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
    					true);// 缩放图片
    	       	map.put(keys[0], bmp);
    	        map.put(keys[1], picnews.getTitle());
    	        listitem.add(map);
    	        index++;
    		}
    	}
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there; worker threads
	 * only post message codes to it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			
				// Both the first load and each load-more end here, with a new adapter over the
				// current listitem.
				case 0:
					if(isNight){
						adapter = new SimpleAdapter(PicNewsActivity.this, listitem,
								R.layout.picitem_night, keys, viewIds);
					}else{
						adapter = new SimpleAdapter(PicNewsActivity.this, listitem,
								R.layout.picitem, keys, viewIds);
					}
					// SimpleAdapter does not bind a Bitmap to an ImageView by itself, so this
					// binder sets it; returning false leaves other pairs, such as the title, to
					// the default binding.
					adapter.setViewBinder(new SimpleAdapter.ViewBinder()
					{

						@Override
						public boolean setViewValue(View view, Object data,
								String textRepresentation)
						{
							// 判断是否为我们要处理的对象
							if (view instanceof ImageView && data instanceof Bitmap)
							{
								ImageView iv = (ImageView) view;
								iv.setImageBitmap((Bitmap) data);
							}
							else
							{ // 让系统自己处理
								return false;
							}
							return true;
						}
					});
					// Already on the main thread, so runOnUiThread runs the dismiss at once.
					PicNewsActivity.this.runOnUiThread(finishDialog);
					gridview.setAdapter(adapter);
					linear.onFooterRefreshComplete();
					System.out.println("hahahahahah");
					// Marks the end of the page just shown, so the next downloadimg loads the
					// eight after it.
					index2 = index;
					break;
				case 1:
					Toast.makeText(PicNewsActivity.this, "網絡出錯啦!", Toast.LENGTH_LONG).show();
					break;
				case 2:
					if(isNight){
						adapter = new SimpleAdapter(PicNewsActivity.this, listitem,
								R.layout.picitem_night, keys, viewIds);
					}else{
						adapter = new SimpleAdapter(PicNewsActivity.this, listitem,
								R.layout.picitem, keys, viewIds);
					}
					adapter.setViewBinder(new SimpleAdapter.ViewBinder()
					{

						@Override
						public boolean setViewValue(View view, Object data,
								String textRepresentation)
						{
							// 判断是否为我们要处理的对象
							if (view instanceof ImageView && data instanceof Bitmap)
							{
								ImageView iv = (ImageView) view;
								iv.setImageBitmap((Bitmap) data);
							}
							else
							{ // 让系统自己处理
								return false;
							}
							return true;
						}
					});
					gridview.setAdapter(adapter);
					// The header shows the time refresh recorded.
					linear.onHeaderRefreshComplete(thisTime);
					System.out.println("hahahahahah");
					break;
				case 3:
					// thisTime is whatever the last refresh set.
					linear.onHeaderRefreshComplete(thisTime);
					Toast.makeText(PicNewsActivity.this, "你使用的是離線模式，無法刷新", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Dismisses the progress dialog opened in onCreate.
	 */
	private Runnable finishDialog = new Runnable()
	{
		public void run()
		{
			progressDialog.dismiss();
		}
	};
	
	//夜间模式
	private SharedPreferences sp;
	private boolean isNight;
	private RelativeLayout rela;
	private ImageButton themeButton;
	private SharedPreferences.Editor sharedEditor;
	
	/**
	 * Wires the bottom tabs: each listener starts its screen and finishes this one, and the
	 * picture tab restarts this same activity.
	 */
	private void setlisten(){
		baozhi_listener = new View.OnClickListener(){  
			@Override
			public void onClick(View v) {
				Intent baozhiIntent = new Intent(PicNewsActivity.this, MainActivity.class);  
				PicNewsActivity.this.startActivity(baozhiIntent);  
				PicNewsActivity.this.finish();
			} 
		};
		jishi_listener = new View.OnClickListener(){
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				Intent jishiIntent = new Intent(PicNewsActivity.this, JishiActivity.class);  
				PicNewsActivity.this.startActivity(jishiIntent);  
				PicNewsActivity.this.finish();
			}
		};
		tupian_listener = new View.OnClickListener(){
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				Intent tupianIntent = new Intent(PicNewsActivity.this, PicNewsActivity.class);  
				PicNewsActivity.this.startActivity(tupianIntent);  
				PicNewsActivity.this.finish();
			}
		};
		toupiao_listener = new View.OnClickListener(){
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				Intent toupiaoIntent = new Intent(PicNewsActivity.this, ToupiaoActivity.class);  
				PicNewsActivity.this.startActivity(toupiaoIntent);  
				PicNewsActivity.this.finish();
			}
		};
		sheding_listener = new View.OnClickListener(){
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				Intent shedingIntent = new Intent(PicNewsActivity.this, ShedingActivity.class);  
				// Request code 102 is the one onActivityResult reacts to.
				PicNewsActivity.this.startActivityForResult(shedingIntent, 102);
				PicNewsActivity.this.finish();
			}
		};
		zhuanti_listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent zhuantiIntent = new Intent(PicNewsActivity.this, ZhuanTiActivity.class);
				PicNewsActivity.this.startActivity(zhuantiIntent);  
				PicNewsActivity.this.finish();
				
			}
		};
		zhuanti_button = (ImageView)findViewById(R.id.zhuanti_button);
		zhuanti_text = (TextView)findViewById(R.id.zhuanti_textview);
		zhuanti_button.setOnClickListener(zhuanti_listener);
		zhuanti_text.setOnClickListener(zhuanti_listener);
		baozhi_button = (ImageView)findViewById(R.id.ls_baozhi_button);
		baozhi_button.setOnClickListener(baozhi_listener);
		baozhi_text = (TextView)findViewById(R.id.ls_baozhi_textview);
		baozhi_text.setOnClickListener(baozhi_listener);
		jishi_button = (ImageView)findViewById(R.id.ls_jishi_button);
		jishi_button.setOnClickListener(jishi_listener);
		jishi_text = (TextView)findViewById(R.id.ls_jishi_textview);
		jishi_text.setOnClickListener(jishi_listener);
		tupian_button = (ImageView)findViewById(R.id.ls_tupian_button);
		tupian_button.setOnClickListener(tupian_listener);
		tupian_text = (TextView)findViewById(R.id.ls_tupian_textview);
		tupian_text.setOnClickListener(tupian_listener);
		toupiao_button = (ImageView)findViewById(R.id.ls_toupiao_button);
		toupiao_button.setOnClickListener(toupiao_listener);
		toupiao_text = (TextView)findViewById(R.id.ls_toupiao_textview);
		toupiao_text.setOnClickListener(toupiao_listener);
		sheding_button = (ImageView)findViewById(R.id.ls_sheding_button);
		sheding_button.setOnClickListener(sheding_listener);
	}
	
	/**
	 * Static, filled in onCreate from string resources.
	 */
	private static String exittitle = null;
	private static String exitcontent = null;
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event){  
		// The back key asks for confirmation instead of leaving at once.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {  
			AlertDialog.Builder ad=new AlertDialog.Builder(this);
			ad.setTitle(exittitle);  
			ad.setMessage(exitcontent);  
			ad.setPositiveButton("確認", new DialogInterface.OnClickListener() {  
				@Override
				public void onClick(DialogInterface dialog, int which) { 
					// The date saved here is what the next online start compares against before
					// clearing cached files.
					SharedPreferences.Editor sharedit = spf.edit();
					SimpleDateFormat target = new SimpleDateFormat("yyyy-MM-dd");
					String yestd = target.format(new Date());
					sharedit.putString("date", yestd);
					sharedit.commit();
					PicNewsActivity.this.finish();
				}   
			});  
			ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
				@Override
				public void onClick(DialogInterface dialog, int which) {  
					dialog.dismiss();
				}  
			});  
			ad.show(); 
		}else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH){
			//屏蔽搜索键
		}else{  
			return super.onKeyDown(keyCode, event);  
		}  
		// Back and search end here and are consumed; search does nothing.
		return true;
	}
	//任务完成后的调用方法
	@Override
	protected void onActivityResult(int requestCode,  int resultCode,Intent data) {
		// Starts a fresh instance of this activity when request 102 comes back.
		if(requestCode == 102){
			Intent intent=new Intent(PicNewsActivity.this,PicNewsActivity.class);
			startActivity(intent);
		}
	}

}
