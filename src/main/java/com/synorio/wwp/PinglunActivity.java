/*
 * Shows a list of comment articles of category "PL", loaded on a worker thread and rendered with
 * ImageAndTextListAdapter under a bottom row of section buttons. onCreate applies night dimming
 * from the "night" preferences, shows a progress dialog and starts a thread that runs preinit,
 * which copies string resources into static fields and calls getdata to fill dataArray, linklist
 * and guidlist. The thread reports through handler: message 0 dismisses the dialog, builds the
 * list with show and wires navigation with setlisten, while message 1 shows an error dialog.
 * Tapping a row opens NewsReadActivity, and returning from the settings screen reapplies
 * brightness and rebuilds the adapter.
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

public class PinglunActivity extends Activity {

	ListView listView;
	TextView textView;
	ImageView imageView;
	RelativeLayout rela;
	ImageView baozhi_button,zhuanti_button,jishi_button,tupian_button,toupiao_button,sheding_button,back_button;
	TextView baozhi_text,zhuanti_text,jishi_text,tupian_text,toupiao_text,sheding_text;
	/**
	 * Drawable fallbacks handed to both getnews readers, presumably for rows without their own
	 * picture.
	 */
	private static int imgint=R.drawable.phone_pl_defaut;
	private static int imgint2=R.drawable.phone_sp_defaut;
	/**
	 * These static defaults are overwritten by preinit with resource values, and being static the
	 * overwritten values carry over to later instances of this activity.
	 */
	private static String pldesc="評論";
	private static String img="http://image.newsportal.example/iphone/sp_defaut.png";
	private static String img2="http://image.newsportal.example/iphone/pl_defaut.png";
	private static String filename = "http://3g.newsportal.example/mobile/ipad/news/commentlist.xml";
	/**
	 * Rows as returned by the reader; getdata reads the keys "link", "guid", "picurl" and "title"
	 * from each.
	 */
	private List<Map<String, Object>> data;
	/**
	 * Filled in the same loop as dataArray, so index i here, in guidlist and in the list view all
	 * refer to the same row.
	 */
	private ArrayList<String> linklist;
	private ArrayList<String> guidlist;
	View.OnClickListener zhuanti_listener=null;	
	View.OnClickListener back_listener=null;
	View.OnClickListener baozhi_listener=null;	
	View.OnClickListener jishi_listener=null;
	View.OnClickListener tupian_listener=null;
	View.OnClickListener toupiao_listener=null;		
	View.OnClickListener sheding_listener=null;
	private SharedPreferences spf;
	private static String exittitle;
	private static String exitcontent;
	/**
	 * Application-wide flag read in preinit; the value "0" makes getdata read the local store
	 * instead of the remote feed.
	 */
	private String offline;
	ImageAndTextListAdapter adapter;
	/**
	 * Only appended to by getdata and never cleared; the adapters in show and onActivityResult
	 * wrap this same list.
	 */
	List<ImageAndText> dataArray = new ArrayList<ImageAndText>();
	private ProgressDialog progressDialog;
	private TextView myscView;
	private boolean isNight;
	private ImageButton themeButton;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wwp_yaowen_lo);
		// Night mode is the boolean "isnight" in the "night" preferences, false when never set.
		spf=getSharedPreferences("night",MODE_PRIVATE);
		isNight=spf.getBoolean("isnight", false);
		rela=(RelativeLayout)findViewById(R.id.newstitlelayout);
		if(isNight){
			  Window win = getWindow();  
		      WindowManager.LayoutParams winParams = win.getAttributes();
		      // 0.1 sets this window, not the system, to a tenth of full brightness.
		      winParams.screenBrightness=0.1f;
		      win.setAttributes(winParams);
			  rela.setBackgroundResource(R.drawable.night_list);
	    	  rela.invalidate();
			} 
		// Indeterminate and not cancelable; finishDialog dismisses it when message 0 is handled.
		progressDialog=ProgressDialog.show(this, "請稍等", "正在讀取...", true);
		new Thread(new Runnable(){
			public void run() {
				try {
    				// Network and file reads run here, off the UI thread; results reach the UI
    				// only through handler messages.
    				preinit();
    			}catch(Exception e){
    				handler.sendEmptyMessage(1);
    				return;
    			}finally {
    				// The finally block posts 0 even after an error path has posted 1, and
    				// messages are handled in the order posted, so the error dialog appears first
    				// and the list is then built from whatever rows were read.
    				handler.sendEmptyMessage(0);
    			} 
			}
		}).start();
		 // The logo opens the portal site in an external viewer through ACTION_VIEW.
		 ImageView logoView  = (ImageView)findViewById(R.id.ls_imgview); 
	     logoView.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				String url="http://www.newsportal.example";
				Intent intent=new Intent(Intent.ACTION_VIEW);
			    intent.setData(Uri.parse(url));
			    startActivity(intent);
				
			}
	    	 
	     });
	}
	/**
	 * Created as a field on the UI thread, so it binds to the main looper and handleMessage runs
	 * where views may be touched.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Already on the UI thread here, so runOnUiThread runs finishDialog at once.
				runOnUiThread(finishDialog);
				show();
				// setlisten must come before the next lines, since it is what assigns
				// baozhi_button and baozhi_text.
				setlisten();
				// Marks the first section button as the current one with the selected colour.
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
	private Runnable finishDialog=new Runnable(){
		public void run() {
			progressDialog.dismiss();
		}
	}; 
	private void openOptionsDialog2() {  	           
	     // Confirm ends the whole process through System.exit; cancel only closes the dialog.
	     AlertDialog.Builder ad =new AlertDialog.Builder(this);
	     ad.setTitle(exittitle);
	     ad.setMessage(exitcontent);
	     ad.setPositiveButton("確認",new DialogInterface.OnClickListener() {                
	     public void onClick(DialogInterface dialog,int i) {
	    	  System.exit(0);  
	    	  finish();
	    	           }
	                });       
	     ad.setNegativeButton("取消",new DialogInterface.OnClickListener() {                
	     public void onClick(DialogInterface dialog,int i) {                       
	    	  dialog.dismiss();                    	  
	                      }  
	                });        
	     ad.show();    	
	   } 
	/**
	 * Runs on the worker thread; a resource value replaces the static default whenever getString
	 * returns non-null.
	 */
	private void preinit(){
		 offline=((WwpApplication) getApplication()).getGlobalVariable();
		 filename=getString(R.string.pllink)==null ? filename : getString(R.string.pllink);
		 img=getString(R.string.defaultplimg1)==null ? img : getString(R.string.defaultplimg1);
		 img2=getString(R.string.defaultplimg2)==null ? img2 : getString(R.string.defaultplimg2);
		 pldesc=getString(R.string.pldesc)==null ? pldesc : getString(R.string.pldesc);
		 exittitle=getString(R.string.exittitle);
		 exitcontent=getString(R.string.exitcontent);
		// An exception from getdata, including one from a null offline flag in equals, is caught
		// here and reported as message 1.
		try{
			getdata();
		    }catch(Exception e){
		    	// On the worker thread: message 1 shows the error dialog on the UI thread.
		    	handler.sendEmptyMessage(1);
		    }
	}
	/**
	 * Must run on the UI thread after getdata has filled dataArray, because the adapter shows the
	 * list as it is at this point.
	 */
	private void show(){
		listView = (ListView) findViewById(R.id.newslist); 
        adapter = new ImageAndTextListAdapter(this, dataArray, listView);
		listView.setAdapter(adapter);
		listView.setDivider(getResources().getDrawable(R.drawable.fg));
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position from the list indexes linklist and guidlist directly; with rows A,
				// B, C, tapping the second row sends position 1 and NewsReadActivity gets B's link
				// and guid.
				Intent intent_news = new Intent(PinglunActivity.this,NewsReadActivity.class);
				Bundle bundle = new Bundle();   
                bundle.putStringArrayList("newslink", linklist);  
                bundle.putStringArrayList("guidlink", guidlist);  
                bundle.putInt("position", position);
                intent_news.putExtras(bundle);		 
	            startActivity(intent_news);
			}			
		};
	     listView.setOnItemClickListener(listener);
	     textView  = (TextView)findViewById(R.id.ls_textview); 
	     textView.setText(pldesc);
	     textView.setTextColor(getResources().getColor(R.color.bot_white));
         ImageView logoimgView  = (ImageView)findViewById(R.id.ls_imgview); 	     
         logoimgView.setImageResource(R.drawable.wwp_logo);
         
         // Colours the title bar with the comment section colour.
         RelativeLayout titlelayout=(RelativeLayout)findViewById(R.id.top_ls_linearLayout);
         titlelayout.setBackgroundResource(R.color.pl_title);
	} 
	/**
	 * Either reader yields the same row maps, so the loop below does not depend on the source; any
	 * exception goes up to preinit.
	 */
	private void getdata()throws Exception{
		if(offline.equals("0")){
			data = NewsDataRead.getnews(this,"PL", imgint, imgint2);
		}else{
			data = XMLReadListActivity.getnews("PL",filename, imgint, imgint2);
		}
        linklist=new ArrayList<String>();
        guidlist=new ArrayList<String>();
        for(int i=0; i<data.size(); i++) {
        	String link_list = (String)data.get(i).get("link");
        	String guid_list = (String)data.get(i).get("guid");
        	// Each row becomes one list item of picture, title and link, appended in reader order.
        	ImageAndText imgtxt=new ImageAndText(data.get(i).get("picurl"), (String)data.get(i).get("title"), (String)data.get(i).get("link"));
        	dataArray.add(imgtxt);
        	linklist.add(link_list);
        	guidlist.add(guid_list);
		}
	}
	/**
	 * Shown when loading fails; the confirm button has no action of its own and only closes the
	 * dialog.
	 */
	private void openOptionsDialog() {  	           
	     AlertDialog.Builder ad =new AlertDialog.Builder(this);
	     ad.setMessage(R.string.interror_t);
	     ad.setPositiveButton("確認",new DialogInterface.OnClickListener() {                
	     public void onClick(DialogInterface dialog,int i) {
	    	       
	    	           }
	                });        
	     ad.show();    	
	   }
	/**
	 * Builds one listener per section and binds each to both the icon and its text label, so
	 * either one navigates.
	 */
	private void setlisten(){	
        baozhi_listener=new View.OnClickListener() {
    		public void onClick(View v) {
    			// Section switches start the target activity and finish this one, so the back
    			// stack does not grow as the user moves between sections.
    			Intent intent6=new Intent(PinglunActivity.this,MainActivity.class);
    			startActivity(intent6);
    			finish();
    		}
    	};
    	jishi_listener=new View.OnClickListener() {
    		public void onClick(View v) {
    			Intent intent7=new Intent(PinglunActivity.this,JishiActivity.class);
    			startActivity(intent7);
    			finish();
    		}
    	};
    	tupian_listener=new View.OnClickListener() {
    		public void onClick(View v) {
    			Intent intent8=new Intent(PinglunActivity.this,PicNewsActivity.class);
    			startActivity(intent8);
    			finish();
    		}
    	};
    	toupiao_listener=new View.OnClickListener() {
    		public void onClick(View v) {
    			Intent intent9=new Intent(PinglunActivity.this,ToupiaoActivity.class);
    			startActivity(intent9);
    			finish();
    		}
    	};  
    	sheding_listener=new View.OnClickListener() {
    		public void onClick(View v) {
    			Intent intent=new Intent(PinglunActivity.this,ShedingActivity.class);
    			// Settings is the one section opened for a result; request code 104 is what
    			// onActivityResult checks to reapply brightness.
    			startActivityForResult(intent,104);
    		}
    		
    	};   	
               back_listener=new View.OnClickListener() {
    		public void onClick(View v) {
    			Intent intent=new Intent(PinglunActivity.this,MainActivity.class);
    			startActivity(intent);
    			finish();	       				
    		}
    	};
    	zhuanti_listener=new View.OnClickListener() {
    		public void onClick(View v) {		
    			Intent intenta=new Intent(PinglunActivity.this,ZhuanTiActivity.class);
    	        startActivity(intenta);
    	        finish();
    		}		
    	};
    	back_listener=new View.OnClickListener() {
    		public void onClick(View v) {	
    			Intent intenta=new Intent(PinglunActivity.this,MainActivity.class);
    	        startActivity(intenta);
    	        finish();
    		}		
    	};
		// The view lookups happen here, after show has run, so every button exists in the inflated
		// layout.
		back_button= (ImageView)findViewById(R.id.ls_back_button);	        
		back_button.setOnClickListener(back_listener);
		zhuanti_button= (ImageView) findViewById(R.id.zhuanti_button);
		zhuanti_text= (TextView)findViewById(R.id.zhuanti_textview);
		zhuanti_button.setOnClickListener(zhuanti_listener);
		zhuanti_text.setOnClickListener(zhuanti_listener);
		baozhi_button= (ImageView)findViewById(R.id.ls_baozhi_button);
		baozhi_button.setOnClickListener(baozhi_listener);
		baozhi_text= (TextView) findViewById(R.id.ls_baozhi_textview);
		baozhi_text.setOnClickListener(baozhi_listener);
		jishi_button= (ImageView)findViewById(R.id.ls_jishi_button);
		jishi_button.setOnClickListener(jishi_listener);
		jishi_text= (TextView) findViewById(R.id.ls_jishi_textview);
		jishi_text.setOnClickListener(jishi_listener);
		tupian_button= (ImageView) findViewById(R.id.ls_tupian_button);
		tupian_button.setOnClickListener(tupian_listener);
		tupian_text= (TextView)findViewById(R.id.ls_tupian_textview);	
		tupian_text.setOnClickListener(tupian_listener);
		toupiao_button= (ImageView) findViewById(R.id.ls_toupiao_button);
		toupiao_button.setOnClickListener(toupiao_listener);
		toupiao_text= (TextView) findViewById(R.id.ls_toupiao_textview);
		toupiao_text.setOnClickListener(toupiao_listener);
		sheding_button = (ImageView)findViewById(R.id.ls_sheding_button);
		sheding_button.setOnClickListener(sheding_listener);
		sheding_text = (TextView)findViewById(R.id.ls_sheding_textview);
		sheding_text.setOnClickListener(sheding_listener);
		


	}
	
	/**
	 * Back is consumed and opens MainActivity instead of returning to the previous screen, and
	 * this activity is finished.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event){
		boolean result=true;
		if (keyCode==KeyEvent.KEYCODE_BACK){
			Intent intent=new Intent(PinglunActivity.this,MainActivity.class);
			startActivity(intent);
			finish();
		}else {
			// Search returns true with result unchanged, so the system search is not started;
			// other keys get default handling.
			if(event.getKeyCode()==KeyEvent.KEYCODE_SEARCH){
				// the search key is consumed without action
			}else {
				result=super.onKeyDown(keyCode, event);
			}
		}
		return result;
	
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // resultCode and the returned intent are not checked; any return from the settings screen
		 // triggers a refresh.
		 if (requestCode == 104) {
        	SharedPreferences sharedp = getSharedPreferences("brightness", MODE_PRIVATE);
        	spf=getSharedPreferences("night",MODE_PRIVATE);
    		isNight=spf.getBoolean("isnight", false);
    		// Manual mode is assumed when the system setting is missing, so the stored brightness
    		// is then applied.
    		int screenMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;   
  		   try {  
  		    screenMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);   
  		   }  
  		   catch (Settings.SettingNotFoundException e) {   
  		    e.printStackTrace();   
  		   }
        	spf=getSharedPreferences("night",MODE_PRIVATE);
    		isNight=spf.getBoolean("isnight", false);
    		if(isNight){
    			  Window win = getWindow();  
    		      WindowManager.LayoutParams winParams = win.getAttributes();
    		      winParams.screenBrightness=0.1f;
    		      win.setAttributes(winParams);
    			  rela.setBackgroundResource(R.drawable.night_list);
    		      rela.invalidate();
    			} 
    		else{
               Window win = getWindow();  
               WindowManager.LayoutParams winParams = win.getAttributes();  
        	   // The stored value is on a 0 to 255 scale; the default 240 gives 240/255, about
        	   // 0.94. Automatic mode uses BRIGHTNESS_OVERRIDE_NONE, leaving the system brightness
        	   // in charge.
        	   if (screenMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
                winParams.screenBrightness = sharedp.getFloat("screenbrightness",240)/255;  
                else winParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
               win.setAttributes(winParams);
               // Day mode swaps the night background back to vote_bg.
               rela.setBackgroundResource(R.drawable.vote_bg);
               rela.invalidate();
    		}//end if isnight
            // A new adapter over the same dataArray makes the list redraw its rows after the theme
            // change.
            adapter = new ImageAndTextListAdapter(this, dataArray, listView);
	        listView.setAdapter(adapter);

        }// end if request
    }	//end resultmethod
	
}
