/*
 * Shows the instant news list. onCreate applies the night theme, then runs init on a worker
 * thread; init picks the data source from the application's offline flag and fills dataArray plus
 * parallel link and guid lists. The worker then posts to handler: message 0 builds the list view
 * and bottom tab listeners on the UI thread, and message 1 shows a network error dialog.
 * Pull-to-refresh reloads the data and rebuilds the adapter, while load-more only widens the
 * adapter's visible window by 15 rows. Returning from the settings screen reapplies theme and
 * brightness, and the back key asks before ending the process.
 */
package com.synorio.wwp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synorio.wwp.db.AllNews;
import com.synorio.wwp.db.DatabaseService;
import com.synorio.wwp.db.NewsDataRead;
import com.synorio.wwp.xml.DownloaderImg;
import com.synorio.wwp.xml.News;
import com.synorio.wwp.xml.NewsList;
import com.synorio.wwp.xml.ReadNewsXMLService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class JishiActivity extends Activity implements XListView.IXListViewListener
{

	View.OnClickListener refresh_listener = null;
	View.OnClickListener zhuanti_listener = null;
	View.OnClickListener baozhi_listener = null;
	View.OnClickListener jishi_listener = null;
	View.OnClickListener tupian_listener = null;
	View.OnClickListener toupiao_listener = null;
	View.OnClickListener sheding_listener = null;
	TextView textView;
	TextView zhuanti_text, baozhi_text, jishi_text, tupian_text, toupiao_text, sheding_text;
	ImageView imageView;
	XListView listView;
	JishiImageAndTextListAdapter adapter;
	/**
	 * Starts empty so an adapter can be built even if loading fails; getdata assigns a new list
	 * object here, so any adapter still holding the old one must be recreated.
	 */
	List<JishiImageAndText> dataArray = new ArrayList<JishiImageAndText>();
	/**
	 * Default feed address; init overwrites it from the jslink string resource, and because the
	 * field is static the new value is shared with every later instance.
	 */
	private static String filename = "http://3g.newspaper.example/mobile/ipad/others/instantlist.xml";
	private static String jsdesc = "即時新聞";
	private static String exittitle;
	private static String exitcontent;
	ImageView refresh_button, zhuanti_button, baozhi_button, jishi_button, toupiao_button, sheding_button, tupian_button;
	/**
	 * Written on a confirmed exit with today's date under the key "date".
	 */
	private SharedPreferences sp;// 当前是否是同一天的标志
	private ProgressDialog progressDialog;
	Handler mHandler;
	/**
	 * Filled by getdata in the same order as dataArray, so index i in linklist, guidlist and
	 * dataArray always refers to the same story.
	 */
	private ArrayList<String> linklist;
	private ArrayList<String> guidlist;
	private ViewGroup.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private ViewGroup.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	LinearLayout loadingLayout;
	private ImageView logoView;
	/**
	 * Application-wide mode flag read in init; the value "0" selects reading saved stories and
	 * turns pull-to-refresh into a notice only.
	 */
	private String offline;
	private ProgressBar progressBar;
	private ImageButton themeButton;
	//判断是否切换主题
	private boolean isNight;
	private RelativeLayout rela;
	private SharedPreferences spf;
	private TextView myscView;


	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jishinewslist);
		spf = getSharedPreferences("night", MODE_PRIVATE);
		isNight = spf.getBoolean("isnight", false);// 主题颜色
		rela = (RelativeLayout) findViewById(R.id.jishilayout);
		if (isNight) {
			Window win = this.getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			winParams.screenBrightness = 0.1f;

			win.setAttributes(winParams);
			rela.setBackgroundResource(R.drawable.night_list);
			rela.invalidate();
		}
		sp = this.getSharedPreferences("isSameDay", MODE_PRIVATE);
		logoView = (ImageView) this.findViewById(R.id.ls_imgview);
		logoView.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				String url = "http://www.newspaper.example";
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		});
		// The dialog stays up until handler message 0 runs finishDialog.
		progressDialog = ProgressDialog.show(JishiActivity.this, "請稍等", "正在讀取...", true);
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					init();
				}
				catch (Exception e)
				{
					handler.sendEmptyMessage(1);
					return;
				}finally{
					handler.sendEmptyMessage(0);
				}
					
			}
		}).start();
	

	}

	private void getdata() throws Exception {
		// "0" reads saved stories through NewsDataRead; any other value fetches the feed at
		// filename through XMLReadListActivity, both with the "JS" category key.
		if (offline.equals("0")) {
			dataArray = NewsDataRead.getJSnews(this, "JS", filename);
		} else {
			dataArray = XMLReadListActivity.getJSnews("JS", filename);
		}
		// The lists are rebuilt rather than cleared, so lists already handed to NewsReadActivity
		// keep their contents.
		linklist = new ArrayList<String>();
		guidlist = new ArrayList<String>();
		for (int i = 0; i < dataArray.size(); i++) {
			String link_list = dataArray.get(i).getUrl();
			String guid_list = dataArray.get(i).getGuid();
			linklist.add(link_list);
			guidlist.add(guid_list);
		}
	}
	// 在这个方法中去决定是去读取数据库还是做网络连接去获取xml再去解析
	private void init() {
		// offline must be assigned before getdata runs, because getdata calls equals on it.
		offline = ((WwpApplication) getApplication()).getGlobalVariable();
		filename = (getString(R.string.jslink) == null ? filename : getString(R.string.jslink));
		jsdesc = (getString(R.string.jsdesc) == null ? jsdesc : getString(R.string.jsdesc));
		exittitle = getString(R.string.exittitle);
		exitcontent = getString(R.string.exitcontent);

		try {
			getdata();

		} catch (Exception e) {
			// This runs on the background thread, so message 1 shows the error dialog on the UI
			// thread.
			handler.sendEmptyMessage(1);
		}
			
		
		
	}

	private void openOptionsDialog2() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(exittitle);
		ad.setMessage(exitcontent);

		ad.setPositiveButton("確認", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				finish();
			}
		});
		ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {

				dialog.dismiss();
			}
		});
		ad.show();
	}

	/**
	 * Shows the network error text; the confirm button only closes the dialog.
	 */
	private void openOptionsDialog() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);

		ad.setMessage(R.string.interror_t);

		ad.setPositiveButton("確認", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {

			}
		});
		ad.show();
	}

	private void show() {
		// Called from handler message 0 on the UI thread once loading has finished; load-more is
		// enabled so onLoadMore can page past the adapter's first 15 rows.
		listView = (XListView) findViewById(R.id.newslist);
		listView.setPullLoadEnable(true);
		adapter = new JishiImageAndTextListAdapter(this, dataArray, listView);
		Drawable d=getResources().getDrawable(R.drawable.fg);
		listView.setDivider(d);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		// mHandler is created only here, so onRefresh and onLoadMore depend on show having run
		// first.
		mHandler = new Handler();
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 triggers a refresh and story rows are offset by one, e.g. tapping
				// position 3 opens index 2 of linklist and guidlist in NewsReadActivity.
				if (position == 0) {
					onRefresh();

				} else {
					Intent intent_news = new Intent(JishiActivity.this, NewsReadActivity.class);
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("newslink", linklist);
					bundle.putStringArrayList("guidlink", guidlist);
					bundle.putInt("position", position - 1);
					intent_news.putExtras(bundle);
					JishiActivity.this.startActivity(intent_news);
				}

			}
		};
		listView.setOnItemClickListener(listener);

	}

	/**
	 * Fetches a list feed and saves each item through DatabaseService; for categories other than
	 * "TP" it also reads each item's detail feed and copies image, caption, body and share address
	 * from its first entry, which throws IndexOutOfBoundsException when that feed is empty.
	 */
	private void download(String url, String leibie) throws Exception {
		DatabaseService dbservice = new DatabaseService(this);
		ArrayList<NewsList> al = XMLReadListActivity.readxml(url);
		Iterator<NewsList> it = al.iterator();
		NewsList nl;
		AllNews news;
		ReadNewsXMLService readXMLService = new ReadNewsXMLService();
		while (it.hasNext()) {
			nl = it.next();
			news = new AllNews();
			news.setTitle(nl.getTitle());
			news.setType(nl.getType());
			news.setDesc(nl.getDesc());
			news.setPubdate(nl.getPubdate());
			// Only the file name is stored, after splitimgurl has downloaded the image.
			String smallimg = splitimgurl(nl.getPicurl());
			news.setSmallimg(smallimg);
			news.setLeibie(leibie);
			String link = nl.getLink();
			if (!leibie.equals("TP")) {
				ArrayList<News> newsDetail = readXMLService.getSAXItems(link);
				news.setImage(splitimgurl(newsDetail.get(0).getImage()));
				news.setImgdes(newsDetail.get(0).getImgdes());
				news.setContent(newsDetail.get(0).getContent());
				news.setShareurl(newsDetail.get(0).getShareurl());
			}
			dbservice.saveNewsInfo(news);
		}

	}

	private String splitimgurl(String url) {
		String res = "";
		if (url != null && !url.equals("")) {
			Log.v("split and download url", url);
			boolean isdown = DownloaderImg.downloadImageFromNetwork(this, url);
			Log.v("download url", isdown + "");
			res = url.substring(url.lastIndexOf("/") + 1, url.length());
		}
		return res;
	}

	/**
	 * Every tab except settings starts its screen and finishes this one; settings uses request
	 * code 101 so onActivityResult can reapply the theme on return, and the refresh button
	 * restarts this activity to reload from scratch.
	 */
	private void setlisten() {
		baozhi_listener = new View.OnClickListener() {
			public void onClick(View v) {
				Intent baozhiIntent = new Intent(JishiActivity.this, MainActivity.class);
				startActivity(baozhiIntent);
				finish();
			}
		};
		jishi_listener = new View.OnClickListener() {
			public void onClick(View v) {
				Intent jishiIntent = new Intent(JishiActivity.this, JishiActivity.class);
				startActivity(jishiIntent);
				finish();
			}
		};
		tupian_listener = new View.OnClickListener() {
			public void onClick(View v) {
				Intent tupianIntent = new Intent(JishiActivity.this, PicNewsActivity.class);
				startActivity(tupianIntent);
				finish();
			}
		};
		toupiao_listener = new View.OnClickListener() {
			public void onClick(View v) {
				Intent toupiaoIntent = new Intent(JishiActivity.this, ToupiaoActivity.class);
				startActivity(toupiaoIntent);
				finish();
			}
		};

		sheding_listener = new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(JishiActivity.this, ShedingActivity.class);
				startActivityForResult(intent, 101);

			}
		};
		refresh_listener = new View.OnClickListener() {
			public void onClick(View v) {
				Intent refreshIntent = new Intent(JishiActivity.this, JishiActivity.class);
				startActivity(refreshIntent);
				finish();
			}
		};

		// The views are looked up here, so handler message 0 must call setlisten before it marks
		// jishi_button selected.
		refresh_button = (ImageView) this.findViewById(R.id.ls_refresh_button);
		refresh_button.setOnClickListener(refresh_listener);
		
		baozhi_button = (ImageView) this.findViewById(R.id.ls_baozhi_button);
		baozhi_button.setOnClickListener(baozhi_listener);
		baozhi_text = (TextView) this.findViewById(R.id.ls_baozhi_textview);
		baozhi_text.setOnClickListener(baozhi_listener);

		jishi_button = (ImageView) this.findViewById(R.id.ls_jishi_button);
		jishi_button.setOnClickListener(jishi_listener);
		jishi_text = (TextView) this.findViewById(R.id.ls_jishi_textview);
		jishi_text.setOnClickListener(jishi_listener);

		tupian_button = (ImageView) this.findViewById(R.id.ls_tupian_button);
		tupian_button.setOnClickListener(tupian_listener);
		tupian_text = (TextView) this.findViewById(R.id.ls_tupian_textview);
		tupian_text.setOnClickListener(tupian_listener);

		toupiao_button = (ImageView) this.findViewById(R.id.ls_toupiao_button);
		toupiao_button.setOnClickListener(toupiao_listener);
		toupiao_text = (TextView) this.findViewById(R.id.ls_toupiao_textview);
		toupiao_text.setOnClickListener(toupiao_listener);

		sheding_button = (ImageView) this.findViewById(R.id.ls_sheding_button);
		sheding_text = (TextView) this.findViewById(R.id.ls_sheding_textview);
		sheding_text.setOnClickListener(sheding_listener);
		
		sheding_button.setOnClickListener(sheding_listener);
	}

	/**
	 * Posted through runOnUiThread so the dismissal happens on the UI thread.
	 */
	private Runnable finishDialog = new Runnable() {
		public void run() {
			progressDialog.dismiss();
		}
	};
	/**
	 * Created during construction on the main thread, so its messages run there even when sent
	 * from the loading threads.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				runOnUiThread(finishDialog);
				// These time stamps around show and setlisten are only written to the log.
				Calendar c = Calendar.getInstance();
				int hour = c.get(Calendar.HOUR_OF_DAY);
				int minute = c.get(Calendar.MINUTE);
				int second = c.get(Calendar.SECOND);
				Log.v("setlisten start",hour+":"+minute+":"+second);
				show();
				setlisten();
				jishi_button.setSelected(true);
				// Marks the instant news tab as the current one in the bottom bar.
				jishi_button.setBackgroundColor(getResources().getColor(R.color.button_select));
				jishi_text.setSelected(true);
				jishi_text.setBackgroundColor(getResources().getColor(R.color.button_select));
				 c = Calendar.getInstance();
				 hour = c.get(Calendar.HOUR_OF_DAY);
				 minute = c.get(Calendar.MINUTE);
				 second = c.get(Calendar.SECOND);
				Log.v("setlisten over",hour+":"+minute+":"+second);
				
				break;
			case 1:
				openOptionsDialog();
				break;
			}

		}
	};

	/**
	 * Ends both pull indicators and stores the current time under "reftime" in this activity's own
	 * preferences, while the list shows the previously stored time: after refreshes at 10:00 and
	 * 10:05 the second one shows 10:00, and the first ever shows the current time.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();

		SharedPreferences sp = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor se = sp.edit();
		String reftime = sp.getString("reftime", null);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String t = df.format(new Date());
		se.putString("reftime", t);
		se.commit();
		if (reftime != null)
			listView.setRefreshTime(reftime);
		else
			listView.setRefreshTime(t);
	}

	public void onRefresh() {

		// The reload waits 5000 ms and then runs getdata() on a worker thread, and the new list is
		// shown on the main thread; a failure shows the error dialog (message 1) over an empty
		// list, because dataArray was cleared first.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// In offline mode nothing is reloaded; onLoad only stops the indicator and updates
				// the stored time.
				if (offline.equals("0")) {
					Toast.makeText(JishiActivity.this, "離線瀏覽模式啟用  \n請在設定更改為在線模式", Toast.LENGTH_SHORT).show();
					onLoad();
				} else {
					// Clearing also empties the adapter's rows, because the adapter holds this
					// same list object until getdata replaces it.
					dataArray.clear();
					adapter.notifyDataSetChanged();
					listView.setPullLoadEnable(true);
					new Thread() {
						public void run() {
							try {
								getdata();
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(1);
							}
							mHandler.post(new Runnable() {
								public void run() {
									// A new adapter is needed because getdata assigned a new list
									// to dataArray; this also resets the visible window to 15
									// rows.
									adapter = new JishiImageAndTextListAdapter(JishiActivity.this, dataArray, listView);
									listView.setAdapter(adapter);
									onLoad();
								}
							});
						}
					}.start();
				}

			}
		}, 5000);
	}

	/**
	 * Reveals 15 more rows per pull after 50 ms. With 40 stories the window grows from 15 to 30 to
	 * 45; the next pull finds 40 − 45 ≤ 0, shows the toast and disables loading.
	 */
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (dataArray.size() - adapter.count <= 0) {
					Toast.makeText(JishiActivity.this, "没有更多新闻了", Toast.LENGTH_LONG).show();
					listView.setPullLoadEnable(false);
				} else {
					adapter.count += 15;
					adapter.notifyDataSetChanged();
					onLoad();
				}
			}

		}, 50);
	}

	/**
	 * Back is consumed and opens the exit dialog, search is consumed and ignored, and other keys
	 * go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean bRet = true;
		if(keyCode==KeyEvent.KEYCODE_BACK){
		
				AlertDialog.Builder ad = new AlertDialog.Builder(this);
				ad.setTitle(exittitle);
				ad.setMessage(exitcontent);
	
				ad.setPositiveButton("確認", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						// The date in yyyy-MM-dd form is committed before System.exit because the
						// process ends right after.
						SharedPreferences.Editor sharedit = sp.edit();
						DateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd");
						String yestd = targetFormat.format(new Date());
						sharedit.putString("date", yestd);
						sharedit.commit();
	
						System.exit(0);
						finish();
					}
				});
				ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
	
						dialog.dismiss();
					}
				});
				ad.show();
			

		} else {
			if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {

			} else {
				bRet = super.onKeyDown(keyCode, event);
			}
		}

		return bRet;

	}
	/**
	 * Handles the return from settings (request 101); the result code is not checked, so the theme
	 * is reapplied however settings was closed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 101) {
			SharedPreferences sharedp;
			sharedp = getSharedPreferences("brightness", MODE_PRIVATE);
			spf = getSharedPreferences("night", MODE_PRIVATE);
			isNight = spf.getBoolean("isnight", false);
			int screenMode=Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
			// If the mode cannot be read, manual mode is assumed.
			try
			{
			     //获取当前亮度调节模式  
				screenMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE); 
			}
			catch (Settings.SettingNotFoundException e)
			{
				e.printStackTrace();
			}
			spf = getSharedPreferences("night", MODE_PRIVATE);
			isNight = spf.getBoolean("isnight", false);
			// Night mode forces brightness 0.1 whatever the system mode is.
			if (isNight) {
				
				Window win = this.getWindow();   
                WindowManager.LayoutParams winParams = win.getAttributes();   
                winParams.screenBrightness = 0.1f;   
          
                win.setAttributes(winParams);   
				rela.setBackgroundResource(R.drawable.night_list);
				rela.invalidate();
			} else {
				Window win = this.getWindow();   
				WindowManager.LayoutParams winParams = win.getAttributes();   
				// In manual mode the saved 0–255 level becomes a window fraction, e.g. the default
				// 240 gives 240/255 ≈ 0.94; in automatic mode the override is removed so the
				// system level applies.
				if(screenMode==Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL){
					float screenbrightness = sharedp.getFloat("screenbrightness", 240);
					winParams.screenBrightness = screenbrightness/ 255;
				}else{
					winParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;  
				}
				win.setAttributes(winParams); 
				rela.setBackgroundResource(R.drawable.vote_bg);
				rela.invalidate();
			}
			// A fresh adapter makes the list inflate its rows again, so getView picks the layout
			// for the new theme; the visible window also returns to 15 rows.
			adapter = new JishiImageAndTextListAdapter(this, dataArray, listView);
			listView.setAdapter(adapter);
		}
	}
}
