/*
 * Loads a list of finance news items on a background thread, then shows them in a ListView with a
 * bottom navigation bar. The items come from a local store when the app-wide flag is "0", or
 * otherwise from a remote XML feed. onCreate shows a progress dialog and starts a thread that runs
 * preinit, which reads resource strings and calls getdata to fill dataArray, linklist and
 * guidlist. The thread then posts message 0 to handler, plus message 1 on failure; message 0
 * dismisses the dialog, builds the list with show and wires the buttons with setlisten. Night
 * mode, read from shared preferences, dims the window and swaps the header background, both at
 * start and after returning from the settings screen with request code 107.
 */
package com.synorio.wwp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synorio.wwp.db.NewsDataRead;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CaijingActivity extends Activity {

	ImageAndTextListAdapter adapter;
	ImageView back_button;
	ImageView baozhi_button;
	TextView baozhi_text;
	ImageView jishi_button;
	TextView jishi_text;
	ImageView imageView;
	ImageView sheding_button;
	TextView sheding_text;
	ImageView tupian_button;
	TextView tupian_text;
	ImageView toupiao_button;
	TextView toupiao_text;
	ImageView zhuanti_button;
	TextView zhuanti_text;
	/**
	 * Feed URL used by getdata whenever the offline flag is not "0". Because it is static, the
	 * value preinit takes from the cjlink resource stays in place for later instances.
	 */
	private static String filename="http://3g.synorio.com/mobile/ipad/news/businesslist.xml";
	private static String img = "http://image.synorio.com/iphone/006FI.png";
	private TextView myscView;
	private ImageButton themeButton;
	ListView listView;
	private ProgressDialog progressDialog;//转菊花
	private ArrayList<String> linklist;
	private ArrayList<String> guidlist;
	/**
	 * Read from the "isnight" key of the "night" preferences; true selects a fixed brightness of
	 * 0.1 and the night_list header background.
	 */
	private boolean isNight;
	private SharedPreferences spf;

	/**
	 * Drawable id passed to both loaders in getdata, alongside the "CJ" category code.
	 */
	private static int imgint = R.drawable.phone_cj_defaut;
	private static String cjdesc="財經";
	private static String exittitle;
	private static String exitcontent;
	
	private List<Map<String,Object>> data;

	View.OnClickListener baozhi_listener = null;
	View.OnClickListener jishi_listener = null;
	View.OnClickListener tupian_listener = null;
	View.OnClickListener toupiao_listener = null;
	View.OnClickListener sheding_listener = null;
	View.OnClickListener back_listener = null;
	View.OnClickListener zhuanti_listener = null;

	/**
	 * Rows shown by the list; the entry at index i matches linklist and guidlist at index i,
	 * because getdata appends to all three in the same loop.
	 */
	List<ImageAndText> dataArray = new ArrayList<ImageAndText>();
	RelativeLayout rela ;
	TextView textView;
	private String offline;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wwp_yaowen_lo);
		spf = getSharedPreferences("night", Context.MODE_PRIVATE);//初始化
		isNight = spf.getBoolean("isnight", false);
		rela = (RelativeLayout)findViewById(R.id.newstitlelayout);
		// Applied before the content loads, so the dimmed window and dark header are visible while
		// the progress dialog is up.
		if(isNight){

			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness=0.1f;
			CaijingActivity.this.getWindow().setAttributes(lp);
			rela.setBackgroundResource(R.drawable.night_list);
			rela.invalidate();
		}
		progressDialog = ProgressDialog.show(CaijingActivity.this, "請稍等", "正在讀取...", true);
		// Loading runs off the UI thread so the network or database read does not block the
		// screen; results come back only through handler.
		new Thread(new Runnable(){
			public void run(){
				try {
					preinit();
				}catch (Exception e) {
					// Message 1 brings up the error dialog; the finally block still sends message
					// 0 afterwards, so the list is built in either case.
					handler.sendEmptyMessage(1);
				}finally{
					handler.sendEmptyMessage(0);//自定义的一个事件，在下面有处理
				}

			}
		}).start();
		ImageView logoView=(ImageView) findViewById(R.id.ls_imgview);
		logoView.setOnClickListener( new android.view.View.OnClickListener() { 
			public void onClick(View view) { 
				String url = "http://www.synorio.com";
				Intent intent= new Intent(Intent.ACTION_VIEW ,Uri.parse(url));
				startActivity(intent); 
			} 
		});
	}
	/**
	 * Must run after preinit has set offline. Each map in data is read for its "link", "guid",
	 * "picurl" and "title" keys.
	 */
	private void getdata() throws Exception{
		if (offline.equals("0")){
			data = NewsDataRead.getnews(CaijingActivity.this,"CJ",imgint);
		}
		else {
			data = XMLReadListActivity.getnews("CJ", filename,imgint);
		}
		// Fresh lists on each call; these are the lists later handed to NewsReadActivity, so their
		// order must match the rows.
		linklist = new ArrayList<String>();
		guidlist = new ArrayList<String>();
		for (int i = 0; i < data.size(); i++) {
			String link_list = (String) data.get(i).get("link");
			String guid_list = (String) data.get(i).get("guid");
			ImageAndText imgtxt = new ImageAndText(data.get(i).get("picurl"),
					(String) data.get(i).get("title"), (String) data.get(i).get("link"));
			dataArray.add(imgtxt);
			guidlist.add(guid_list);
			linklist.add(link_list);
		}
	}
	private Runnable finishDialog = new Runnable() {
		public void run() {
			progressDialog.dismiss(); //取消ProgressDilaog
		}
	};
	/**
	 * Confirming exits the whole process through System.exit; cancelling only closes the dialog.
	 */
	private void openOptionsDialog2() {
		android.app.AlertDialog.Builder ad=new android.app.AlertDialog.Builder(CaijingActivity.this);
		ad.setTitle(exittitle);
		ad.setMessage(exitcontent);
		ad.setPositiveButton("確認", new android.content.DialogInterface.OnClickListener(){                     
			public void onClick(DialogInterface dialog, int i) {
				System.exit(0);   
				CaijingActivity.this.finish();
			}
		});
		ad.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener(){                     
			public void onClick(DialogInterface dialog, int i) {
				dialog.dismiss();
			}
		});
		ad.show();
	}
	/**
	 * Every tab has an image and a label that share one listener, so tapping either one performs
	 * the same navigation. Most tabs start their activity and finish this one, while settings
	 * opens for result 107 and keeps this activity alive so onActivityResult can reapply the
	 * theme.
	 */
	private void setlisten() {
		baozhi_listener = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CaijingActivity.this,MainActivity.class);
				startActivity(intent);
				finish();
			}
		};

		jishi_listener = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CaijingActivity.this,JishiActivity.class);
				startActivity(intent);
				finish();
			}
		};

		tupian_listener = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CaijingActivity.this,PicNewsActivity.class);
				startActivity(intent);
				finish();
			}
		};

		toupiao_listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CaijingActivity.this,ToupiaoActivity.class);
				startActivity(intent);
				finish();
			}
		};

		sheding_listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CaijingActivity.this,ShedingActivity.class);
				startActivityForResult(intent,107);
			}
		};
		zhuanti_listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CaijingActivity.this,ZhuanTiActivity.class);
				startActivity(intent);
				finish();
			}
		};
		back_listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CaijingActivity.this,MainActivity.class);
				startActivity(intent);
				finish();
			}
		};
		// Views are looked up here rather than in onCreate, so the buttons only respond once
		// handler message 0 has run.
		back_button = (ImageView)findViewById(R.id.ls_back_button);
		back_button.setOnClickListener(back_listener);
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
		sheding_text = (TextView)findViewById(R.id.ls_sheding_textview);
		sheding_text.setOnClickListener(sheding_listener);
	}
	/**
	 * The OK button has an empty handler; the builder closes the dialog on click.
	 */
	private void openOptionsDialog() {
 		 android.app.AlertDialog.Builder ad=new AlertDialog.Builder(CaijingActivity.this);
 		 ad.setMessage(R.string.interror_t);
 		 ad.setPositiveButton("確認", new android.content.DialogInterface.OnClickListener(){                     
 		 public void onClick(DialogInterface dialog, int i) {
 		        }
 		    });
 		 ad.show();

 		 }
	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs on the UI thread. That is why the loader thread routes every view change through here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				runOnUiThread(finishDialog); 
				show();
				setlisten();
				// Marks the baozhi tab as the highlighted entry in the bottom bar once the list is
				// shown.
				baozhi_button.setSelected(true);
				baozhi_button.setBackgroundColor(getResources().getColor(R.color.button_select));
				baozhi_text.setSelected(true);
				baozhi_text.setBackgroundColor(getResources().getColor(R.color.button_select));
				break;
			case 1:
				openOptionsDialog();
				break;
			}
		}
	};
	private void preinit() {
		offline =((WwpApplication) getApplication()).getGlobalVariable();//获取
		// Each resource value replaces the matching static default only when getString returns
		// non-null; otherwise the built-in URL, image or title is kept.
		filename = (getString(R.string.cjlink) == null) ? filename :getString(R.string.cjlink);
		img = (getString(R.string.defaultcjimg) == null) ? img : getString(R.string.defaultcjimg);
		cjdesc = (getString(R.string.cjdesc) == null) ? cjdesc : getString(R.string.cjdesc);
		exittitle = getString(R.string.exittitle);
		exitcontent = getString(R.string.exitcontent);
		try {
			getdata();
		}catch (Exception e) {
			// This catch sits on the loader thread, so the error dialog is left to handler
			// message 1, which shows it on the UI thread.
			handler.sendEmptyMessage(1);
		}
	}
	/**
	 * Builds a new adapter over dataArray and binds the row-click handler. A click passes the
	 * complete link and guid lists plus the tapped position, for example position 2, so
	 * NewsReadActivity can open the third item.
	 */
	private void show() {
		listView = (ListView) findViewById(R.id.newslist);
		ImageAndTextListAdapter adapter = new ImageAndTextListAdapter(this,dataArray,listView);
		listView.setAdapter(adapter);
		listView.setDivider(getResources().getDrawable(R.drawable.fg));
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent_news = new Intent(CaijingActivity.this,NewsReadActivity.class);
				Bundle bundle=new Bundle();  
				bundle.putStringArrayList("newslink", linklist);
				bundle.putStringArrayList("guidlink", guidlist);
				bundle.putInt("position", position);
				intent_news.putExtras(bundle);
				startActivity(intent_news);

			}

		};
		listView.setOnItemClickListener(listener);
		textView = (TextView)findViewById(R.id.ls_textview);
		// cjdesc holds either the cjdesc resource or the default set in its field, as chosen in
		// preinit.
		textView.setText(cjdesc);
		textView.setTextColor(getResources().getColor(R.color.bot_white));
		ImageView imageView = (ImageView)findViewById(R.id.ls_imgview);
		imageView.setImageResource(R.drawable.wwp_logo);
		RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.top_ls_linearLayout);
		relativeLayout.setBackgroundResource(R.color.cj_title);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(CaijingActivity.this,MainActivity.class);
			startActivity(intent);
			finish();
		}else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
			// search key is consumed without action
		}else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data){
		if (requestCode == 107) {
			SharedPreferences sharedp = getSharedPreferences("brightness",
					Context.MODE_PRIVATE);
			spf = getSharedPreferences("night", Context.MODE_PRIVATE);//初始化
			isNight = spf.getBoolean("isnight", false);
			// Manual mode is the fallback if the system setting cannot be read, which makes the
			// stored brightness apply in that case.
			int screenMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
			try {
				screenMode = Settings.System.getInt(getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS_MODE);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
			spf = getSharedPreferences("night", Context.MODE_PRIVATE);//初始化
			isNight = spf.getBoolean("isnight", false);
			if(isNight){
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.screenBrightness=0.1f;
				CaijingActivity.this.getWindow().setAttributes(lp);
				rela.setBackgroundResource(R.drawable.night_list);
				rela.invalidate();
			}else{
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// In manual mode the stored 0–255 brightness is scaled to the 0–1 window range, so
				// the default 240 gives 240/255 ≈ 0.94. In automatic mode the window override is
				// cleared.
				if (screenMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
					lp.screenBrightness = sharedp.getFloat("screenbrightness",
							240) / 255f;
				else
					lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
				CaijingActivity.this.getWindow().setAttributes(lp);
				rela.setBackgroundResource(R.drawable.vote_bg);
				rela.invalidate();
			}
			// A new adapter over the same dataArray makes the list redraw its rows after the theme
			// change.
			adapter = new ImageAndTextListAdapter(CaijingActivity.this, dataArray, listView);
			listView.setAdapter(adapter);
		}
	}

	
}
