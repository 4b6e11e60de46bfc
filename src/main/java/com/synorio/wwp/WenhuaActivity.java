/*
 * Shows a list of "WH" news items that a background thread loads either from the local database or
 * from a remote XML feed, depending on an application-wide offline flag. The worker thread posts
 * message 0 to a handler that runs on the UI thread; that handler closes the wait dialog, builds
 * the list, wires the bottom navigation bar and highlights the newspaper button. Tapping a row
 * opens NewsReadActivity with the parallel link and guid lists. Night mode, read from preferences,
 * dims the window, and returning from the settings screen (request 108) reapplies brightness and
 * background.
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

public class WenhuaActivity extends Activity {
	ListView listView;// 类型列表
	private List<Map<String, Object>> data;//存咨询数据
	private ArrayList<String> linklist;//存链接
	private ArrayList<String> guidlist;
	ImageAndTextListAdapter adapter;//自定义adapter
	private ProgressDialog progressDialog;//读取时的等待窗口
	TextView textView;
	ImageView imageView;
	/**
	 * Default feed address; preinit replaces it with the whlink resource whenever that lookup is
	 * not null. Being static, the value is shared by every instance of this activity.
	 */
	private static String filename="http://3g.newsportal.example/mobile/ipad/news/featurelist.xml";
	private static String img="http://image.newsportal.example/iphone/009OT.png";
	/**
	 * Fallback image resource handed to both data readers in getdata.
	 */
	private static int imgint=R.drawable.phone_wh_defaut;
	RelativeLayout rela;
	private static String whdesc="副刊";
	private TextView myscView;
	/**
	 * Copied from the application object in preinit; the value "0" selects the local database, and
	 * any other value selects the remote feed.
	 */
	private String offline;
	private boolean isNight;
	private static String exittitle;//退出提示标题
	private static String exitcontent;//退出提示内容
	//底下按钮
			ImageView back_button;
			ImageView zhuanti_button;
			ImageView baozhi_button;
			ImageView jishi_button;
			ImageView tupian_button;
			ImageView toupiao_button;
			ImageView sheding_button;
		//底下按钮点击事件
			View.OnClickListener back_listener=null;
			View.OnClickListener zhuanti_listener=null;
			View.OnClickListener baozhi_listener=null;
			View.OnClickListener jishi_listener=null;
			View.OnClickListener tupian_listener=null;
			View.OnClickListener toupiao_listener=null;
			View.OnClickListener sheding_listener=null;
		//底下按钮text
			TextView zhuanti_text;
			TextView baozhi_text;
			TextView jishi_text;
			TextView tupian_text;
			TextView toupiao_text;
			TextView sheding_text;	
			private SharedPreferences spf;
			private ImageButton themeButton;
			/**
			 * Filled by getdata on the worker thread and read by the adapters built in show and
			 * onActivityResult. Its order matches linklist and guidlist entry for entry.
			 */
			List<ImageAndText> dataArray =new ArrayList<ImageAndText>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wwp_yaowen_lo);
		spf = getSharedPreferences("night", Activity.MODE_PRIVATE);
		// The "isnight" flag defaults to false when it has never been stored.
		isNight = spf.getBoolean("isnight", false);
		rela=(RelativeLayout)findViewById(R.id.newstitlelayout);
		if(isNight){
			Window win =getWindow();
            WindowManager.LayoutParams winParams=win.getAttributes();
            // Window brightness is a fraction from 0 to 1, so 0.1f overrides the system level with
            // a dim screen while night mode is on.
            winParams.screenBrightness=0.1f;
            win.setAttributes(winParams);
			rela.setBackgroundResource(R.drawable.night_list);
			rela.invalidate();
		}
		// This indeterminate dialog stays up until the handler receives message 0 and runs
		// finishDialog.
		progressDialog = ProgressDialog.show(WenhuaActivity.this, "請稍等", "正在讀取...", true);// 等待窗体
		new Thread(new Runnable(){//开线程
			public void run(){
			try{
						preinit();//读取初始化数据
				}catch(Exception e){

						// The return does not skip the finally block, so message 1 (error dialog)
						// is followed by message 0. The list is then built from whatever data was
						// loaded.
						handler.sendEmptyMessage(1);
						return;

				}finally{
						handler.sendEmptyMessage(0);

				}
			}
		}).start();
		//右上角链接网页
		ImageView logoView=(ImageView)findViewById(R.id.ls_imgview);
		logoView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String url = "http://www.newsportal.example";
				Intent intent= new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				WenhuaActivity.this.startActivity(intent);
			}

		});

	}
	
	private void preinit(){	
		// Read here, before getdata runs, because getdata branches on this value.
		offline=((WwpApplication)getApplication()).getGlobalVariable();
		// These lookups run on the worker thread, and the static fields they set are read later by
		// getdata and show.
		filename=getString(R.string.whlink)==null?filename:getString(R.string.whlink);
		img=getString(R.string.defaultwhimg)==null?img:getString(R.string.defaultwhimg);
		whdesc=getString(R.string.whdesc)==null?whdesc:getString(R.string.whdesc);
		exittitle=getString(R.string.exittitle);
		exitcontent=getString(R.string.exitcontent);
		try{	
		// A failure here is caught below. The thread's finally block still posts message 0
		// afterwards.
		this.getdata();//获取新闻数据
		
		}catch(Exception e){

		// On the worker thread: message 1 shows the error dialog on the UI thread.
		handler.sendEmptyMessage(1);

		}	

	}
	
	//退出提示
	private void openOptionsDialog2(){
		AlertDialog.Builder ad=new AlertDialog.Builder(this);
		ad.setTitle(exittitle);
		ad.setMessage(exitcontent);
		ad.setPositiveButton("確認", new android.content.DialogInterface.OnClickListener(){
		@Override
		 public void onClick(DialogInterface dialog, int which) {
			System.exit(0);
			finish();
		 }
		});
		ad.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		});
		ad.show();
		 }
	private void show(){
		listView = (ListView) findViewById(R.id.newslist);
		// This local adapter shadows the adapter field, which is assigned only in
		// onActivityResult.
		ImageAndTextListAdapter adapter = new ImageAndTextListAdapter(this, dataArray,listView);
		listView.setAdapter(adapter);
		listView.setDivider(getResources().getDrawable(R.drawable.fg));//分隔线
		AdapterView.OnItemClickListener listener =new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent intent_news=new Intent(WenhuaActivity.this,NewsReadActivity.class);
				Bundle bundle=new Bundle();
				// The clicked position indexes these lists directly. This works because getdata
				// appends to them in the same order as dataArray.
				bundle.putStringArrayList("newslink", linklist);
				bundle.putStringArrayList("guidlink",guidlist);
				bundle.putInt("position", position);
				intent_news.putExtras(bundle);
				startActivity(intent_news);
			}
		};
		listView.setOnItemClickListener(listener);//条目监听
		textView=(TextView)findViewById(R.id.ls_textview);
		textView.setText(whdesc);
		textView.setTextColor(getResources().getColor(R.color.bot_white));
		ImageView imgView=(ImageView)findViewById(R.id.ls_imgview);
		imgView.setImageResource(R.drawable.wwp_logo);
		RelativeLayout rl=(RelativeLayout)findViewById(R.id.top_ls_linearLayout);
		rl.setBackgroundResource(R.color.wh_title);
	}
	
	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs on the UI thread even though the worker thread sends the messages.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0:
				// Already on the UI thread, so runOnUiThread runs finishDialog at once, before the
				// list is built.
				runOnUiThread(finishDialog);//关闭加载进度条
				show();
				// setlisten assigns baozhi_button and baozhi_text, so it must run before the next
				// lines use them.
				setlisten();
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
	public void run(){
	WenhuaActivity.this.progressDialog.dismiss();
	}
};
	
	private void getdata() throws Exception{
	// If offline is null this throws a NullPointerException, which preinit catches and turns into
	// message 1.
	if(offline.equals("0")){
		data=NewsDataRead.getnews(WenhuaActivity.this, "WH", imgint);
	}
	else
	{
		data=XMLReadListActivity.getnews("WH", filename, imgint);
		
	}
     	// Fresh lists are made on each call, but dataArray is only appended to and never cleared.
     	linklist=new ArrayList<String>();
		guidlist=new ArrayList<String>();
		// Each row map is read by the keys link, guid, picurl and title. For example, three rows
		// give three list items and three links; tapping position 2 opens the third link.
		for(int i=0;i<data.size();i++){
			String link_list;
			String guid_list;
			link_list=(String) data.get(i).get("link");
			 guid_list=(String) data.get(i).get("guid");
			// picurl is passed as the raw Object from the map, while title and link are cast to
			// String.
			ImageAndText imgtxt=new ImageAndText(data.get(i).get("picurl"), (String)data.get(i).get("title"),(String)data.get(i).get("link"));
			dataArray.add(imgtxt);
			linklist.add(link_list);
			guidlist.add(guid_list);
			
		}
	
}
	//读取异常时的提示窗
private void openOptionsDialog(){
	AlertDialog.Builder ad=new AlertDialog.Builder(WenhuaActivity.this);
	// The confirm button only closes the dialog; the activity stays on its current screen.
	ad.setMessage(R.string.interror_t);
	ad.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener(){
	@Override
	 public void onClick(DialogInterface dialog, int which) {
	 }
	});
	ad.show();
	 }
	/**
	 * 底下按钮
	 */
	private void setlisten(){
	 // Most of these listeners start their target screen and then finish this activity. The
	 // settings listener instead waits for a result so brightness can be reapplied here.
	 baozhi_listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent6 = new Intent(WenhuaActivity.this, MainActivity.class);
				startActivity(intent6);
				finish();
			}
		};
		
		jishi_listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent7 = new Intent(WenhuaActivity.this, JishiActivity.class);
				startActivity(intent7);
				finish();
			}
		};
		
		tupian_listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent8 = new Intent(WenhuaActivity.this, PicNewsActivity.class);
				startActivity(intent8);
				finish();
				
			}
		};
		
		toupiao_listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent9 = new Intent(WenhuaActivity.this, ToupiaoActivity.class);
				startActivity(intent9);
				finish();
			}
		};
		
		sheding_listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WenhuaActivity.this, ShedingActivity.class);
				// Request code 108 is the only code that onActivityResult acts on.
				startActivityForResult(intent, 108);//调整亮度
			}
		};
		
		zhuanti_listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intenta = new Intent(WenhuaActivity.this, ZhuanTiActivity.class);
				startActivity(intenta);
				finish();
				
			}
		};
		
		back_listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intenta = new Intent(WenhuaActivity.this, MainActivity.class);
				startActivity(intenta);
				finish();
				
			}
		};
		// Each listener field is assigned above before being attached here; attaching an
		// unassigned field would register null. Both the icon and its caption share one listener.
		back_button = (ImageView)this.findViewById(R.id.ls_back_button);//返回按钮
		back_button.setOnClickListener(back_listener);
		zhuanti_button = (ImageView)this.findViewById(R.id.zhuanti_button);//专题按钮
		zhuanti_text = (TextView)findViewById(R.id.zhuanti_textview);
		zhuanti_button.setOnClickListener(zhuanti_listener);
		zhuanti_text.setOnClickListener(zhuanti_listener);
		baozhi_button = (ImageView)this.findViewById(R.id.ls_baozhi_button);//报纸按钮
		baozhi_button.setOnClickListener(baozhi_listener);
		baozhi_text = (TextView)this.findViewById(R.id.ls_baozhi_textview);
		baozhi_text.setOnClickListener(baozhi_listener);
		jishi_button = (ImageView)this.findViewById(R.id.ls_jishi_button);//纪实按钮
		jishi_button.setOnClickListener(jishi_listener);
		jishi_text = (TextView)this.findViewById(R.id.ls_jishi_textview);
		jishi_text.setOnClickListener(jishi_listener);
		tupian_button = (ImageView)this.findViewById(R.id.ls_tupian_button);//图片按钮
		tupian_button.setOnClickListener(tupian_listener);
		tupian_text = (TextView)this.findViewById(R.id.ls_tupian_textview);
		tupian_text.setOnClickListener(tupian_listener);
		toupiao_button = (ImageView)this.findViewById(R.id.ls_toupiao_button);//投票按钮
		toupiao_button.setOnClickListener(toupiao_listener);
		toupiao_text = (TextView)this.findViewById(R.id.ls_toupiao_textview);
		toupiao_text.setOnClickListener(toupiao_listener);
		sheding_button = (ImageView)findViewById(R.id.ls_sheding_button);
		sheding_button.setOnClickListener(sheding_listener);
		sheding_text = (TextView)findViewById(R.id.ls_sheding_textview);
		sheding_text.setOnClickListener(sheding_listener);
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 boolean result;
		 // Back always opens MainActivity and finishes, instead of returning to the previous
		 // screen. The search key is consumed and does nothing.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			  Intent intent=new Intent(WenhuaActivity.this,MainActivity.class);
			  startActivity(intent);
			  finish();
			  result = true;
			 } else if(event.getKeyCode() == KeyEvent.KEYCODE_SEARCH){
				 result = true;
			 }else {
			  result = super.onKeyDown(keyCode, event);
			 }
			  return result;
			}
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		if(requestCode==108)
		{
			// The "brightness" preferences hold the user's manual level on a 0–255 scale.
			SharedPreferences sharedp=getSharedPreferences("brightness", Activity.MODE_PRIVATE);
			spf = getSharedPreferences("night", Activity.MODE_PRIVATE);
			isNight = spf.getBoolean("isnight", false);
			// This defaults to manual mode when the system setting cannot be read.
			int screenMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
			try{
			screenMode = Settings.System.getInt(getContentResolver(),
			Settings.System.SCREEN_BRIGHTNESS_MODE);
			}catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
			}
			spf = getSharedPreferences("night", Activity.MODE_PRIVATE);
			isNight = spf.getBoolean("isnight", false);
			// The night flag is read again because the settings screen may have changed it.
			if(isNight){
				Window win =getWindow();
	            WindowManager.LayoutParams winParams=win.getAttributes();
	            winParams.screenBrightness=0.1f;
	            win.setAttributes(winParams);
				rela.setBackgroundResource(R.drawable.night_list);
				rela.invalidate();
				
			}
			else{
			Window win =getWindow();
	        WindowManager.LayoutParams winParams=win.getAttributes();
	        if(screenMode==Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
	        winParams.screenBrightness=sharedp.getFloat("screenbrightness",240)/255.0F;
	        else
	        winParams.screenBrightness=WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;     
	        win.setAttributes(winParams);
	        rela.setBackgroundResource(R.drawable.vote_bg);
	        rela.invalidate();
			}
			// The adapter is rebuilt so rows redraw for the new theme. listView is set only in
			// show, so this relies on message 0 having been handled first.
			adapter=new ImageAndTextListAdapter(WenhuaActivity.this, dataArray,listView);
			listView.setAdapter(adapter);
		}
	}
}
