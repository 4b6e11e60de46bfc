/*
 * Shows one news section as a tappable list and a bottom navigation bar, loading the items on a
 * background thread behind a progress dialog. onCreate applies night mode and starts the thread,
 * which runs preinit and then getdata to fill dataArray, linklist and guidlist. handler then moves
 * back to the UI thread: message 0 dismisses the dialog, builds the list in show, wires navigation
 * in setlisten and highlights baozhi_button, while message 1 opens the connection error dialog.
 * Returning from the settings screen with request code 106 reapplies brightness and background and
 * rebuilds the list adapter.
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

public class GuojiActivity extends Activity{
	/**
	 * Exit dialog title and body, filled from string resources in preinit; being static, they are
	 * shared by every instance of this activity.
	 */
	private static String exittitle;
	private static String exitcontent;
	
	ImageView imageView;
    TextView textView;
	private List<Map<String, Object>> data;
	/**
	 * Default feed address; preinit replaces it with the gjlink resource when that lookup is
	 * non-null, and getdata reads it only in the online branch.
	 */
	private static String filename = "http://3g.news.example/mobile/ipad/news/intlist.xml";
	
	private static String img = "http://image.news.example/iphone/004GJ.png";
	/**
	 * Drawable id passed with section code "IN" to both data sources in getdata.
	 */
	private static int imgint = R.drawable.phone_gj_defaut;
	private static String gjdesc = "國際";
	private ProgressDialog progressDialog;
	private ImageButton themeButton;
	private String offline;
	ListView listView;
	ImageAndTextListAdapter adapter;
	ImageView back_button;
	RelativeLayout rela;
	ImageView baozhi_button;
	ImageView jishi_button;
	ImageView tupian_button;
	ImageView toupiao_button;
	TextView baozhi_text;
	TextView jishi_text;
	TextView tupian_text;
	TextView toupiao_text;
	ImageView sheding_button;
	TextView sheding_text;
	private SharedPreferences spf;
	private boolean 	isNight;
	View.OnClickListener back_listener = null;
	View.OnClickListener zhuanti_listener = null;
	View.OnClickListener baozhi_listener = null;
	View.OnClickListener jishi_listener = null;
	View.OnClickListener tupian_listener = null;
	View.OnClickListener toupiao_listener = null;
	View.OnClickListener sheding_listener = null;
	ImageView zhuanti_button;
	TextView zhuanti_text;
	private TextView myscView;
	/**
	 * Rows bound to the list; written by getdata on the worker thread and read by show only after
	 * message 0 arrives on the UI thread.
	 */
	List<ImageAndText> dataArray = new ArrayList<ImageAndText>();
	
	/**
	 * Kept parallel to dataArray: entry i of linklist and guidlist belongs to row i, so a click
	 * position indexes both directly.
	 */
	private ArrayList<String> linklist;
	private ArrayList<String> guidlist;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wwp_yaowen_lo);
    	
    	spf = this.getSharedPreferences("night", Activity.MODE_PRIVATE);
    	
    	// The night flag defaults to false; when it is set, the window is dimmed to 0.1 and the
    	// title layout gets the night background.
    	isNight = spf.getBoolean("isnight", false);
    	rela = (RelativeLayout) findViewById(R.id.newstitlelayout);
    	if(isNight){
    		Window win = getWindow();  
            WindowManager.LayoutParams winParams = win.getAttributes();  
            winParams.screenBrightness = 0.1f;  
            win.setAttributes(winParams);  
    		rela.setBackgroundResource(R.drawable.night_list);
    		rela.invalidate();
    	}
    	// Indeterminate and not cancelable; it is dismissed by finishDialog when message 0 is
    	// handled.
    	progressDialog = ProgressDialog.show(GuojiActivity.this,"請稍等", "正在讀取...", true);
    	// Loading runs off the UI thread, and every view update is routed back through handler.
    	new Thread(new Runnable(){
    		public void run(){
    			try{
    				preinit();
    			} catch (Exception e) {
    				handler.sendEmptyMessage(1);
    				return;
    			} finally {
    				// The finally block posts 0 after both success and failure, so the list and
    				// navigation are set up either way; on failure message 1 is queued first, so
    				// the error dialog is shown before them.
    				handler.sendEmptyMessage(0);
    			}
    		}
    	}).start();

		// Tapping the logo opens the site address in whatever app handles ACTION_VIEW, usually a
		// browser.
		ImageView logoView = (ImageView)findViewById(R.id.ls_imgview);
		logoView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String url = "http://www.news.example";
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);		
			}});
    	
    }
    
    /**
     * exit dialog
     */
    private void openOptionsDialog2() {
    	AlertDialog.Builder ad = new AlertDialog.Builder(this);
    	ad.setTitle(exittitle);
    	ad.setMessage(exitcontent);
    	// Confirm ends the whole process through System.exit; cancel only dismisses the dialog.
    	ad.setPositiveButton("確認", new DialogInterface.OnClickListener(){
    		public void onClick(DialogInterface dialog, int i){
    			System.exit(0);
    			finish();
    		}
    	});
    	ad.setNegativeButton("取消", new DialogInterface.OnClickListener(){
    		public void onClick(DialogInterface dialog, int i){
    			dialog.dismiss();
    		}
    	});
    	ad.show();
    }
    
    private void preinit() {
    	// getdata compares this application-wide value with "0" to choose the local database or
    	// the network feed.
    	offline = ((WwpApplication)getApplication()).getGlobalVariable();
    	
    	// Each resource string replaces the built-in default when the lookup returns non-null.
    	filename = getString(R.string.gjlink)==null?filename:getString(R.string.gjlink);
    	img = getString(R.string.defaultgjimg)==null?img:getString(R.string.defaultgjimg); 
    	gjdesc = getString(R.string.gjdesc)==null?gjdesc:getString(R.string.gjdesc);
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
    
    /**
     * The Handler is created while the activity is constructed on the main thread, so
     * handleMessage runs there.
     */
    private Handler handler = new Handler() {
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case 0:
    			runOnUiThread(finishDialog);
    			show();
    			// setlisten must run before the lines below, because it is what assigns
    			// baozhi_button and baozhi_text through findViewById.
    			setlisten();
    			// Marks baozhi_button and its label as selected and paints both with the
    			// button_select colour.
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
    
    private Runnable finishDialog = new Runnable(){
    	public void run() {
    		progressDialog.dismiss();
    	}
    };
    
    private void show() {
    	listView = (ListView)findViewById(R.id.newslist);
    	ImageAndTextListAdapter adapter = new ImageAndTextListAdapter(this, dataArray, listView);
    	listView.setAdapter(adapter);
    	listView.setDivider(getResources().getDrawable(R.drawable.fg));
    	// The whole link and guid lists are sent along with the position, so NewsReadActivity
    	// receives every item and not just the one tapped.
    	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			Intent intent_news = new Intent(GuojiActivity.this,NewsReadActivity.class);
    			Bundle bundle = new Bundle();
    			bundle.putStringArrayList("newslink", linklist);
    			bundle.putStringArrayList("guidlink", guidlist);
    			bundle.putInt("position", position);
    			intent_news.putExtras(bundle);
    			startActivity(intent_news);
    		}
    	};
    	listView.setOnItemClickListener(listener);
    	
    	textView = (TextView)findViewById(R.id.ls_textview);
    	textView.setText(gjdesc);
    	textView.setTextColor(getResources().getColor(R.color.bot_white));
    	((ImageView)findViewById(R.id.ls_imgview)).setImageResource(R.drawable.wwp_logo);
    	
    	RelativeLayout rl = (RelativeLayout)findViewById(R.id.top_ls_linearLayout);
    	rl.setBackgroundResource(R.color.gj_title);
    }
    /**
     * load news from the local database when offline, otherwise from the feed
     */
    private void getdata() throws Exception {

		// "0" reads the section from NewsDataRead; any other value fetches and parses the filename
		// feed.
		if (offline.equals("0")){
			data = NewsDataRead.getnews(this, "IN",imgint);
		}	
		else
			data = XMLReadListActivity.getnews("IN", filename, imgint);
    	linklist = new ArrayList<String>();
    	guidlist = new ArrayList<String>();
    	// Each map supplies title, link, guid and picurl; three maps, for example, add three
    	// entries to each list at indexes 0 through 2.
    	for(int i = 0; i < data.size(); i++){
    		String link_list = (String) data.get(i).get("link");
    		String guid_list = (String) data.get(i).get("guid");
    		// picurl is passed as a plain Object, since ImageAndText accepts an image source of
    		// any type.
    		ImageAndText imgtxt = new ImageAndText(data.get(i).get("picurl"), (String)data.get(i).get("title"), (String)data.get(i).get("link"));
    		dataArray.add(imgtxt);
    		linklist.add(link_list);
    		guidlist.add(guid_list);
    	}
    }
    
    
    /**
     * connection error dialog
     */
    private void openOptionsDialog(){
    	AlertDialog.Builder ad = new AlertDialog.Builder(this);
    	ad.setMessage(R.string.interror_t);
    	// The confirm handler is empty; pressing it just closes the dialog.
    	ad.setPositiveButton("確認", new DialogInterface.OnClickListener(){
    		public void onClick(DialogInterface dialog, int i){
    		}
    	});

    	ad.show();
    }
    
    private void setlisten(){
    	
		// Every navigation listener except sheding starts its target and calls finish, so this
		// activity is not kept on the back stack.
		baozhi_listener  = new View.OnClickListener(){
			public void onClick(View v){
				Intent intent6 = new Intent(GuojiActivity.this, MainActivity.class);
				GuojiActivity.this.startActivity(intent6);
				finish();
			}
		};
		jishi_listener  = new View.OnClickListener(){
			public void onClick(View v){
				Intent intent7 = new Intent(GuojiActivity.this, JishiActivity.class);
				GuojiActivity.this.startActivity(intent7);
				finish();
			}
		};
		tupian_listener  = new View.OnClickListener(){
			public void onClick(View v){
				Intent intent8 = new Intent(GuojiActivity.this, PicNewsActivity.class);
				GuojiActivity.this.startActivity(intent8);
				finish();
			}
		};
		toupiao_listener  = new View.OnClickListener(){
			public void onClick(View v){
				Intent intent9 = new Intent(GuojiActivity.this, ToupiaoActivity.class);
				GuojiActivity.this.startActivity(intent9);
				finish();
			}
		};
		// Settings opens for a result with code 106, which onActivityResult matches; this activity
		// stays open underneath it.
		sheding_listener = new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(GuojiActivity.this, ShedingActivity.class);
				startActivityForResult(intent, 106);
			}
		};
		zhuanti_listener = new View.OnClickListener(){
			public void onClick(View v){
				Intent intenta = new Intent(GuojiActivity.this, ZhuanTiActivity.class);
				GuojiActivity.this.startActivity(intenta);
				finish();
			}
		};
		
		back_listener = new View.OnClickListener(){
			public void onClick(View v){
				Intent intenta = new Intent(GuojiActivity.this, MainActivity.class);
				GuojiActivity.this.startActivity(intenta);
				finish();
			}
		};
		
		back_button = (ImageView) findViewById(R.id.ls_back_button);
		// The back button does what the hardware back key does: it opens MainActivity and
		// finishes.
		back_button.setOnClickListener(back_listener);

		/* 專題 */
		zhuanti_button = (ImageView) findViewById(R.id.zhuanti_button);
		zhuanti_text = (TextView) findViewById(R.id.zhuanti_textview);
		zhuanti_button.setOnClickListener(zhuanti_listener);
		zhuanti_text.setOnClickListener(zhuanti_listener);

    	baozhi_button = (ImageView) findViewById(R.id.ls_baozhi_button);
		baozhi_button.setOnClickListener(baozhi_listener);
		baozhi_text = (TextView) findViewById(R.id.ls_baozhi_textview);
		baozhi_text.setOnClickListener(baozhi_listener);
    	
    	jishi_button = (ImageView) findViewById(R.id.ls_jishi_button);
		jishi_button.setOnClickListener(jishi_listener);
		jishi_text = (TextView) findViewById(R.id.ls_jishi_textview);
		jishi_text.setOnClickListener(jishi_listener);
		
		tupian_button = (ImageView) findViewById(R.id.ls_tupian_button);
		tupian_button.setOnClickListener(tupian_listener);
		tupian_text = (TextView) findViewById(R.id.ls_tupian_textview);
		tupian_text.setOnClickListener(tupian_listener);
    	
		toupiao_button = (ImageView) findViewById(R.id.ls_toupiao_button);
		toupiao_button.setOnClickListener(toupiao_listener);
		toupiao_text = (TextView) findViewById(R.id.ls_toupiao_textview);
		toupiao_text.setOnClickListener(toupiao_listener);
		sheding_button = (ImageView)findViewById(R.id.ls_sheding_button);
		sheding_button.setOnClickListener(sheding_listener);
		sheding_text = (TextView)findViewById(R.id.ls_sheding_textview);
		sheding_text.setOnClickListener(sheding_listener);
		
    }
    
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
       boolean result = true;    
       // Back always goes to MainActivity and finishes this activity rather than returning to the
       // previous screen.
       if (keyCode == KeyEvent.KEYCODE_BACK) {
           Intent intent2 = new Intent(GuojiActivity.this,MainActivity.class);
           startActivity(intent2);
           finish();
       } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
           // the search key is consumed
       } else {    
            result = super.onKeyDown(keyCode, event);    
       }   
       return result;  
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	if(requestCode == 106){
		    	// This store holds the user's chosen brightness as a 0 to 255 value under
		    	// "screenbrightness".
		    	SharedPreferences sharedp = this.getSharedPreferences("brightness",Activity.MODE_PRIVATE);
				
		    	spf = this.getSharedPreferences("night", Activity.MODE_PRIVATE);
		    	isNight = spf.getBoolean("isnight", false);
				// If the system setting cannot be read, manual mode is assumed and the stored
				// brightness is applied.
				int screenMode= Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
				try    
		        {
		            screenMode = Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
		                  
		        }
		        catch (Settings.SettingNotFoundException e)    
		        {
		            e.printStackTrace();
		        }
				
				spf = this.getSharedPreferences("night", Activity.MODE_PRIVATE);
				isNight = spf.getBoolean("isnight", false);
				if(isNight){
					Window win = getWindow();  
		            WindowManager.LayoutParams winParams = win.getAttributes();  
		            winParams.screenBrightness = 0.1f;  
		            win.setAttributes(winParams);  
		    		rela.setBackgroundResource(R.drawable.night_list);
		    		rela.invalidate();
		        }else{
    		  	    	
					Window win = getWindow();  
					WindowManager.LayoutParams winParams = win.getAttributes();  
			
				
					// The stored value is scaled to the 0 to 1 window range: 128 gives about 0.50,
					// and the default 240 gives about 0.94.
					if(screenMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL){
						winParams.screenBrightness = sharedp.getFloat("screenbrightness", 240)/ 255f; 
					}else {
						// In automatic mode the window override is removed so the system controls
						// brightness.
						winParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
					}
				
			
					win.setAttributes(winParams);    		
		    		rela.setBackgroundResource(R.drawable.vote_bg);
		    		rela.invalidate();
		        }
		    	// A new adapter over the same dataArray makes every row get built again under the
		    	// current theme.
		    	adapter = new ImageAndTextListAdapter(this, dataArray, listView);
		    	listView.setAdapter(adapter);
    	}
    }

}
