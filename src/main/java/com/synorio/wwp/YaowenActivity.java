/*
 * Shows the top-news list screen. onCreate applies the saved night setting, shows a progress
 * dialog and starts a worker thread that runs preinit, which loads resource strings and then fills
 * dataArray, linklist and guidlist from local storage or the remote feed. The worker then posts
 * message 0 to handler, which on the main thread closes the dialog, wires the tab buttons and
 * builds the list; message 1 shows an error dialog. Tapping a row opens NewsReadActivity with
 * every link and guid plus the row position, and returning from the settings screen reapplies
 * brightness and background.
 */
package com.synorio.wwp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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

public class YaowenActivity extends Activity {
	
	/**
	 * Rebuilt in onActivityResult so the list binds again after the display settings change.
	 */
	ImageAndTextListAdapter adapter;
	private List < Map <String, Object> > data;
	
	private SharedPreferences spf;
	ImageView back_button;//返回按钮
	/**
	 * Exit dialog texts, filled from resources in preinit before openOptionsDialog2 can show them.
	 */
	private static String exitcontent;
	private static String exittitle;
	/**
	 * Set on the worker thread in preinit and read by getdata right after. The value "0" selects
	 * NewsDataRead instead of the remote feed.
	 */
	private String offline;
	/*按钮*/
	ImageView baozhi_button;
	ImageView jishi_button;
	ImageView tupian_button;
	ImageView toupiao_button;
	ImageView sheding_button;
	ImageView imageView;
	ImageView zhuanti_button;
	/*文字*/
	TextView textView;
	TextView baozhi_text;
	TextView jishi_text;
	TextView tupian_text;
	TextView toupiao_text;
	TextView sheding_text;
	TextView zhuanti_text;
	ListView listView;
	
	RelativeLayout rela;

	/**
	 * Parallel to dataArray: index i of each list belongs to row i, so a row position picks its
	 * link and guid.
	 */
	private ArrayList<String> linklist;
	private ArrayList<String> guidlist;
	private ProgressDialog progressDialog;
	/**
	 * Static defaults that preinit overwrites from string resources. Because they are static, the
	 * replaced values stay for later instances of this activity.
	 */
	private static String ywdesc = "要聞";
	private static String filename = "http://3g.synorio.com/mobile/ipad/news/toplist.xml";
	private static String img = "http://image.synorio.com/iphone/001YO.png";
	private static int imgint = R.drawable.yw_defaut;
	private ImageView logoView;
	/**
	 * Only appended to in getdata, and a new instance starts empty.
	 */
	List<ImageAndText> dataArray = new ArrayList<ImageAndText>();
	View.OnClickListener back_listener = null;
	View.OnClickListener zhuanti_listener = null;
	View.OnClickListener baozhi_listener = null;
	View.OnClickListener jishi_listener = null;
	View.OnClickListener tupian_listener = null;
	View.OnClickListener toupiao_listener = null;
	View.OnClickListener sheding_listener = null;
	
	/**
	 * Built during construction on the main thread, so handleMessage runs there and may touch
	 * views even though the messages come from the worker.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what){
			case 0:
				// This already runs on the UI thread, so the Runnable runs at once and the dialog
				// closes before the list appears.
				runOnUiThread(finishDialog);
				
				// Must come before the lines below, because it assigns baozhi_button and
				// baozhi_text through findViewById.
				setlisten();	//设置按键事件及响应
				show();
				baozhi_button.setSelected(true);
				baozhi_button.setBackgroundColor(getResources().getColor(R.color.button_select));
				baozhi_text.setSelected(true);
				baozhi_text.setBackgroundColor(getResources().getColor(R.color.button_select));
				break;
			case 1:
				openOptionsDialog();
				break;
			}
			
		};
	};
	
	private Runnable finishDialog = new Runnable(){
		public void run(){
			progressDialog.dismiss();
		}
	};
	private TextView myscView;
	private ImageButton themeButton;
	private boolean isNight;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.wwp_yaowen_lo);	//将布局应用在YaowenActivity
    
    	// Night mode dims this window to 0.1 brightness and swaps the header background. Otherwise
    	// the brightness is left as it is.
    	spf = getSharedPreferences("night",MODE_PRIVATE);
    	isNight= spf.getBoolean("isnight", false);
        rela = (RelativeLayout)findViewById(R.id.newstitlelayout);
    	if(isNight){
    		Window win = getWindow();
    		WindowManager.LayoutParams winParams = win.getAttributes();
    		winParams.screenBrightness = 0.1f;
    		win.setAttributes(winParams);
    		rela.setBackgroundResource(R.drawable.night_list);
    		rela.invalidate();
    	}
    	
		// Assigned before the thread starts, so finishDialog always finds the dialog.
		progressDialog = ProgressDialog.show(this, "請稍等", "正在讀取...", true);
		new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					preinit();
				}
				catch(Exception e){
					handler.sendEmptyMessage(1);
					return;
				}
				finally{
					// The finally block sends message 0 even after message 1, so the dialog is
					// always closed and the list is shown with whatever rows loaded, possibly
					// none.
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
		
	    // The logo opens the site in an external browser through ACTION_VIEW.
	    logoView = (ImageView)findViewById(R.id.ls_imgview);
	    logoView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url = "http://www.synorio.com";
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		});	
	}
	/**
	 * Fills data from NewsDataRead when offline is "0", and otherwise from the YW feed with imgint
	 * as the fallback picture. It then adds one ImageAndText per row and collects link and guid in
	 * the same order. Exceptions go to preinit.
	 */
	private void getdata() throws Exception{
		if(offline.equals("0")){
			data = NewsDataRead.getnews(this,"YW", imgint);
		}
		else{
			data = XMLReadListActivity.getnews("YW",filename, imgint);
		}
		linklist=new ArrayList<String>();
    	guidlist=new ArrayList<String>();
		for(int i=0;i<data.size();i++){
			String link_list = (String)data.get(i).get("link");
			String guid_list = (String)data.get(i).get("guid");
			// picurl may be a URL string or a drawable resource id
			ImageAndText imgtxt = new ImageAndText(data.get(i).get("picurl"), (String) data.get(i).get("title"), (String) data.get(i).get("link"));
			dataArray.add(imgtxt);
			linklist.add(link_list);
			guidlist.add(guid_list);
		}
		
	}

	/**
	 * Confirm ends the whole process through System.exit(0), and cancel only closes the dialog.
	 * Title and message come from statics set in preinit.
	 */
	private void openOptionsDialog2() {
		AlertDialog.Builder ad=new AlertDialog.Builder(this);
		ad.setTitle(exittitle);
		ad.setMessage(exitcontent);
		ad.setPositiveButton("確認", new DialogInterface.OnClickListener() {		
			public void onClick(DialogInterface dialog, int i) {
				System.exit(0);  
				YaowenActivity.this.finish();
			}
		});
		ad.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				dialog.dismiss();	
			}
		});
		ad.show();
		return ;
	}
	
	/**
	 * Runs on the worker thread. Load failures are caught here and sent as message 1, so the
	 * thread's own catch is not reached from getdata.
	 */
	private void preinit(){
		offline = ((WwpApplication) getApplication()).getGlobalVariable();
		
		// Each value falls back to its static default only when getString gives null.
		filename = getString(R.string.ywlink)==null?filename:getString(R.string.ywlink);
		img = getString(R.string.defaultywimg)==null?img:getString(R.string.defaultywimg);
		ywdesc = getString(R.string.ywdesc)==null?ywdesc:getString(R.string.ywdesc);
		exittitle = getString(R.string.exittitle);
		exitcontent = getString(R.string.exitcontent);
		try {
			getdata();
		} catch (Exception e) {
			e.printStackTrace();
	    	// On the worker thread: message 1 shows the error dialog on the UI thread.
	    	handler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * Called from message 0 on the main thread after getdata, so dataArray, linklist and guidlist
	 * are complete when the adapter and click handler use them.
	 */
	private void show(){
		listView = (ListView)findViewById(R.id.newslist);
		adapter = new ImageAndTextListAdapter(YaowenActivity.this, dataArray,listView);
		listView.setAdapter(adapter);
		listView.setDivider(getResources().getDrawable(R.drawable.fg));
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				Intent intent_news = new Intent(YaowenActivity.this, NewsReadActivity.class);
				Bundle bundle = new Bundle();
				// The full lists plus the tapped position let the reader open that item. Position
				// matches the list index because all three lists were filled in the same order.
				bundle.putStringArrayList("newslink",linklist);	
				bundle.putStringArrayList("guidlink",guidlist);
				bundle.putInt("position", position);
				intent_news.putExtras(bundle);
				startActivity(intent_news);
			}
		};   
		listView.setOnItemClickListener(listener);
		textView = (TextView)findViewById(R.id.ls_textview);
		
		textView.setText(ywdesc);
	}
	
	
	/**
	 * Shows the load error from message 1, and confirm only closes the dialog.
	 */
	private void openOptionsDialog() {
    	AlertDialog.Builder ad=new AlertDialog.Builder(this);
    	ad.setMessage(R.string.interror_t);
    	ad.setPositiveButton("確認", new DialogInterface.OnClickListener() {		
    		public void onClick(DialogInterface dialog, int i) {	
    		}
    	});
    	ad.show();
    	return ;
	}

	/**
	 * Each tab listener opens its activity and finishes this one. The exception is settings, which
	 * uses startActivityForResult with request code 103 and keeps this screen so onActivityResult
	 * can reapply the display settings. A tab's icon and label share one listener.
	 */
	private void setlisten(){	
		baozhi_listener= new View.OnClickListener() {
			public void onClick(View v){
				Intent intent6  = new Intent(YaowenActivity.this, MainActivity.class);
				startActivity(intent6);
				YaowenActivity.this.finish();
			}
		};
		jishi_listener= new View.OnClickListener() {
			public void onClick(View v){
				Intent intent7  = new Intent(YaowenActivity.this, JishiActivity.class);
				startActivity(intent7);
				YaowenActivity.this.finish();
			}
		};
		tupian_listener= new View.OnClickListener() {
			public void onClick(View v){
				Intent intent8  = new Intent(YaowenActivity.this, PicNewsActivity.class);
				startActivity(intent8);
				YaowenActivity.this.finish();
			}
		};
		toupiao_listener= new View.OnClickListener() {
			public void onClick(View v){
				Intent intent9  = new Intent(YaowenActivity.this, ToupiaoActivity.class);
				startActivity(intent9);
				YaowenActivity.this.finish();
			}
		};
		sheding_listener= new View.OnClickListener() {
			public void onClick(View v){
				Intent intent  = new Intent(YaowenActivity.this, ShedingActivity.class);
				startActivityForResult(intent,103);
			}
		};
		zhuanti_listener= new View.OnClickListener() {
			public void onClick(View v){
				Intent intenta  = new Intent(YaowenActivity.this, ZhuanTiActivity.class);
				startActivity(intenta);
				YaowenActivity.this.finish();
			}
		};
		
		back_listener = new View.OnClickListener() {
			public void onClick(View v){
				Intent intenta  = new Intent(YaowenActivity.this, MainActivity.class);
				startActivity(intenta);
				YaowenActivity.this.finish();
			}
		};
		
		
		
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
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Back opens MainActivity and closes this screen instead of returning to the previous one.
		// The search key is consumed and does nothing.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		if(event.getKeyCode()==KeyEvent.KEYCODE_SEARCH)
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}
	    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the settings request code is handled. resultCode and data are not checked, so the
		// settings are reapplied however that screen closed.
		if(requestCode==103){		
			SharedPreferences sharedp =getSharedPreferences("brightness", MODE_PRIVATE);
			spf = getSharedPreferences("night",MODE_PRIVATE);
			isNight= spf.getBoolean("isnight", false);
			
			// Stays manual when the system has no brightness mode setting, since the exception is
			// caught and screenMode keeps this value.
			int screenMode=Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
			try{
				screenMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
			}catch (Settings.SettingNotFoundException e1) {
				e1.printStackTrace();
			}
			
	    	spf = getSharedPreferences("night",MODE_PRIVATE);
	    	isNight= spf.getBoolean("isnight", false);
	    	if(isNight){
	    		Window win = getWindow();
	    		WindowManager.LayoutParams winParams = win.getAttributes();
	    		winParams.screenBrightness = 0.1f;
	    		win.setAttributes(winParams);
	    		rela.setBackgroundResource(R.drawable.night_list);
	    		rela.invalidate();
	    	}
	    	else{
	    		Window win = getWindow();
	    		WindowManager.LayoutParams winParams = win.getAttributes();
	    		if(screenMode==Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL){
	    			// Stored brightness uses a 0 to 255 scale and the window wants 0 to 1. The
	    			// default 240 gives 240/255, about 0.94.
	    			winParams.screenBrightness=sharedp.getFloat("screenbrightness", 240)/255.0f;			
				}				
				else{// 系统亮度
					// In automatic mode, BRIGHTNESS_OVERRIDE_NONE lets the window follow the
					// system brightness.
					winParams.screenBrightness=WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
				}
				win.setAttributes(winParams);
				rela.setBackgroundResource(R.drawable.vote_bg);
				rela.invalidate();
	    	}
			
		 // A new adapter over the same dataArray makes the list rebind every row after the theme
		 // change.
		 adapter = new ImageAndTextListAdapter(this, dataArray,listView);
		 listView.setAdapter(adapter);
	   }
	}
}
