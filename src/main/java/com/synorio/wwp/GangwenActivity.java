/*
 * Loads and shows the news list for the "HK" category. onCreate puts up a progress dialog and
 * starts a worker thread that runs preinit, which reads config strings and, through getdata, fills
 * the row data from either a local store or a remote XML feed. The worker then posts message 0 to
 * handler, which on the UI thread dismisses the dialog, builds the list with show and wires the
 * bottom tab bar with setlisten. Message 1 shows an error dialog instead. The settings tab comes
 * back through onActivityResult, which reapplies night mode and brightness and rebuilds the list
 * adapter.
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

public class GangwenActivity extends Activity {
	/**
	 * Filled from string resources in preinit and used only by openOptionsDialog2. Being static,
	 * each load overwrites the values for every instance.
	 */
	private static String exitcontent;
	private static String exittitle;
	private ProgressDialog progressDialog;
    RelativeLayout rela;
	TextView textView;
	ListView listView;
	TextView zhuanti_text;
	TextView baozhi_text;
	TextView jishi_text;
	TextView tupian_text;
	TextView toupiao_text;
	TextView sheding_text;
	/**
	 * Copied from the application's global variable in preinit. "0" makes getdata read the local
	 * store; any other value fetches the feed at filename.
	 */
	private String offline;
	
	View.OnClickListener zhuanti_listener = null;
	View.OnClickListener baozhi_listener = null;
	View.OnClickListener jishi_listener = null;
	View.OnClickListener tupian_listener = null;
	View.OnClickListener toupiao_listener = null;
	View.OnClickListener sheding_listener = null;
	View.OnClickListener back_listener = null;
	
	ImageView zhuanti_button;
	ImageView baozhi_button;
	ImageView jishi_button;
	ImageView tupian_button;
	ImageView toupiao_button;
	ImageView sheding_button;
	ImageView back_button;
	
	/**
	 * linklist and guidlist hold each item's link and guid at the same index as its row in
	 * dataArray, so one list position picks the same item in all three.
	 */
	private ArrayList<String> linklist;
	private ArrayList<String> guidlist;
	private SharedPreferences spf;
	private boolean isNight;
	private TextView myscView;
	private ImageButton themeButton;
	private List<Map<String, Object>> data;
	
	/**
	 * Static defaults for the feed URL, default image and title. preinit replaces them with string
	 * resources, and because they are static the replaced values persist for later instances in
	 * the same process.
	 */
	private static String filename="http://3g.paper.example/mobile/ipad/news/hklist.xml";
	private static String img="http://image.paper.example/iphone/003HK.png";
	/**
	 * Default image resource, passed to both loaders.
	 */
	private static int imgint=R.drawable.phone_hk_defaut;
	private static String hkdesc="港聞";
	ImageView imageView;
	
	ImageAndTextListAdapter adapter;
	/**
	 * The worker thread appends to this in getdata. The UI thread hands it to the adapter only
	 * after message 0 arrives, so the two threads do not touch it at the same time.
	 */
	List<ImageAndText> dataArray=new ArrayList<ImageAndText>();
	
	/**
	 * Created by a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					runOnUiThread(finishDialog);
					// show and setlisten must run before the next lines, because setlisten is
					// where baozhi_button and baozhi_text are looked up. Without them those fields
					// are still null.
					show(); setlisten();
					baozhi_button.setSelected(true);
					baozhi_button.setBackgroundColor(getResources().getColor(R.color.button_select));
					baozhi_text.setSelected(true);
					baozhi_text.setBackgroundColor(getResources().getColor(R.color.button_select));
					break;
				case 1:
					openOptionsDialog();
					break;
				default:
					break;
				}
			}
		};

		/**
		 * Run from handleMessage, which is already on the UI thread, so runOnUiThread executes it
		 * at once.
		 */
		private Runnable finishDialog = new Runnable() {
			@Override
			public void run() {
				progressDialog.dismiss();
			}
		};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wwp_yaowen_lo);
        spf = getSharedPreferences("night", Context.MODE_PRIVATE);
        isNight = spf.getBoolean("isnight", false);
        rela = (RelativeLayout)this.findViewById(R.id.newstitlelayout);
        // Night mode dims only this window, to 0.1 on the 0 to 1 brightness scale, and swaps the
        // title background. The system brightness setting is left as it is.
        if (isNight) {
        	Window win = getWindow(); 
			WindowManager.LayoutParams winParams = win.getAttributes(); 
			winParams.screenBrightness = 0.1f;	
			win.setAttributes(winParams);
            rela.setBackgroundResource(R.drawable.night_list);
            rela.invalidate();
        }
        // Indeterminate, and shown before the worker starts. It is dismissed only when message 0
        // is handled.
        progressDialog = ProgressDialog.show(GangwenActivity.this, "請稍等",
				"正在讀取...", true);
		
        new Thread(new Runnable() {
			public void run() {
				// preinit catches getdata's failures itself and sends message 1, so this catch
				// sees only errors from preinit's own setup lines. The finally block still sends
				// message 0 on every path, so the list is built from whatever rows were added
				// before a failure.
				try {
					preinit();
				} catch (Exception e) {
					handler.sendEmptyMessage(1);
					return;
				} finally {
					// 执行耗时的方法之后发送消给handler
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
        ImageView logoView = (ImageView) this.findViewById(R.id.ls_imgview);
		// Tapping the logo hands the site URL to any app that handles ACTION_VIEW, such as a
		// browser.
		logoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "http://www.paper.example";
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		});
        
     
        }
    
    /**
     * Any loader error propagates to preinit. Each map is read for "link", "guid", "picurl" and
     * "title", and picurl is passed without a cast. Rows are appended, because dataArray is not
     * cleared here.
     */
    private void getdata() throws Exception{
    	if (offline.equals("0")) {
    	   data=NewsDataRead.getnews(this,"HK",imgint);
		} else {
			data=XMLReadListActivity.getnews("HK",filename,imgint);
		}
		linklist = new ArrayList<String>();
		guidlist=new ArrayList<String>();
		for (int i = 0; i < data.size(); i++) {
			String link_list = (String)data.get(i).get("link");
			String guid_list=(String)data.get(i).get("guid");
				ImageAndText imgtxt=new ImageAndText(data.get(i).get("picurl"),(String)data.get(i).get("title"),(String)data.get(i).get("link"));
				dataArray.add(imgtxt);
			        guidlist.add(guid_list);
				linklist.add(link_list);
		}
    	
    }
    /**
     * Asks the user to confirm leaving, using the title and message read in preinit. Confirming
     * calls System.exit(0), which ends the whole process, while cancelling only closes the dialog.
     */
    private void openOptionsDialog2() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(exittitle);
		ad.setMessage(exitcontent);
		ad.setPositiveButton("確認", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int i) {
				System.exit(0);
				finish();
			}
		});
		ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		ad.show();
	}
	
	/**
	 * Runs on the worker thread, so it only reads resources and data and does not touch views.
	 */
	private void preinit() {
		offline = ((WwpApplication) this.getApplication())
				.getGlobalVariable();
	    // Each getString result replaces its static default unless the result is null.
	    filename=getString(R.string.hklink)==null?filename:getString(R.string.hklink);
	    img=getString(R.string.defaulthkimg)==null?img:getString(R.string.defaulthkimg);
	    hkdesc=getString(R.string.hkdesc)==null?hkdesc:getString(R.string.hkdesc);
		exittitle = getString(R.string.exittitle);
		exitcontent = getString(R.string.exitcontent);
		try {
			getdata();
		} catch (Exception e) {
			// On the worker thread: message 1 shows the error dialog on the UI thread.
			handler.sendEmptyMessage(1);
			return;
		}
	}
	
	

	/**
	 * Runs on the UI thread once loading has finished. It binds dataArray to the list and styles
	 * the title bar.
	 */
	private void show() {
		listView = (ListView)findViewById(R.id.newslist); 
		ImageAndTextListAdapter adapter=new ImageAndTextListAdapter(this,dataArray,listView);
		listView.setAdapter(adapter);
		listView.setDivider(getResources()
				.getDrawable(R.drawable.fg));
		
		// Passes both whole lists plus the tapped position, so NewsReadActivity receives every
		// item's guid and link, not just the tapped one.
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent_news = new Intent(GangwenActivity.this,
						NewsReadActivity.class);
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("guidlink", guidlist);
				bundle.putStringArrayList("newslink", linklist);
				bundle.putInt("position", position);
				intent_news.putExtras(bundle);
				GangwenActivity.this.startActivity(intent_news);
				
			}
		};
		listView.setOnItemClickListener(listener);

		
		textView=(TextView) findViewById(R.id.ls_textview);
		textView.setText(hkdesc);
		textView.setTextColor(getResources().getColor(R.color.bot_white));
		ImageView logoView = (ImageView) this.findViewById(R.id.ls_imgview);
		logoView.setImageResource(R.drawable.wwp_logo);
		RelativeLayout relative =(RelativeLayout)this.findViewById(R.id.top_ls_linearLayout);
		relative.setBackgroundResource(R.color.hk_title);
		
	}
	
	/**
	 * Shows the generic error message interror_t. The confirm button only closes the dialog and
	 * leaves in place whatever list was built.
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

	/**
	 * Each tab button shares one listener with its text label. Every tab except settings starts
	 * its screen and finishes this one, and the baozhi tab and the back button both go to
	 * MainActivity. Settings uses startActivityForResult with request code 105 so that
	 * onActivityResult can reapply the theme when it returns.
	 */
	private void setlisten(){
		baozhi_listener = new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(GangwenActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
			}
		};
		jishi_listener = new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(GangwenActivity.this,
						JishiActivity.class);
				startActivity(intent);
				finish();
			}
		};
		
		tupian_listener = new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(GangwenActivity.this,
						PicNewsActivity.class);
				startActivity(intent);
				finish();
			}
		};
		toupiao_listener = new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(GangwenActivity.this,
						ToupiaoActivity.class);
				startActivity(intent);
				finish();
			}
		};
		sheding_listener = new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(GangwenActivity.this,
						ShedingActivity.class);
				startActivityForResult(intent,105);
			}
		};
		
		zhuanti_listener = new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(GangwenActivity.this,
						ZhuanTiActivity.class);
				startActivity(intent);
				finish();
			}
		};
		back_listener = new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(GangwenActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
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
    
    /**
     * Back opens MainActivity and finishes this activity instead of simply popping the stack. The
     * search key is consumed and ignored, and other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent_gangwen = new Intent(this,
					MainActivity.class);
			startActivity(intent_gangwen);
			finish();
			bRet = true;
		} else {
			if (event.getKeyCode() != KeyEvent.KEYCODE_SEARCH) {
				bRet = super.onKeyDown(keyCode, event);
			} else {
				bRet = true;
			}
		}
		return bRet;
	}
    
    
	/**
	 * Only request 105 is handled. That request is launched only by the settings tab, which
	 * setlisten wires after show, so listView is already set when this runs.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (requestCode == 105) {
			
			SharedPreferences sharedp = this.getSharedPreferences("brightness",
					Context.MODE_PRIVATE);
			spf = getSharedPreferences("night", Context.MODE_PRIVATE);
			isNight = spf.getBoolean("isnight", false);
			// Manual mode is the fallback if the system setting cannot be read.
			int screenMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;

			try {
				screenMode = Settings.System.getInt(getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS_MODE);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
			spf = getSharedPreferences("night", Context.MODE_PRIVATE);
			isNight = spf.getBoolean("isnight", false);
			// At night the brightness is 0.1, as in onCreate. By day in manual mode the saved
			// value is treated as 0 to 255 and scaled, so the default 240 gives 240/255 ≈ 0.94. In
			// automatic mode the window override is cleared so the system value applies.
			if (isNight) {
				Window win = getWindow(); 
				WindowManager.LayoutParams winParams = win.getAttributes(); 
				winParams.screenBrightness = 0.1f;	
				win.setAttributes(winParams);
	            rela.setBackgroundResource(R.drawable.night_list);
	            rela.invalidate();
			} else {
				Window win = getWindow(); 
				WindowManager.LayoutParams winParams = win.getAttributes(); 
				if (screenMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
				winParams.screenBrightness = sharedp.getFloat("screenbrightness", 240) / 255;	
				}else {
					winParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;	
				}
				win.setAttributes(winParams);
	            rela.setBackgroundResource(R.drawable.vote_bg);
	            rela.invalidate();
			}
			// A new adapter over the same dataArray redraws every row after the theme change. It
			// is stored in the field, unlike the local adapter created in show.
			adapter=new ImageAndTextListAdapter(this,dataArray,listView);
			listView.setAdapter(adapter);
		}
	}

}
