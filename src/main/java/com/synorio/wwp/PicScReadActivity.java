/*
 * Shows one picture entry (title, publish time, description and image) picked by an index from
 * parallel string lists passed in the launching intent, and lets horizontal flings step that
 * index. Touch events reach a GestureDetector whose listener is this activity, so onFling moves
 * the index and redraws the four views. setPictoView loads the image file through WriteToSdCard
 * and scales it to the screen size. A night preference dims this window's brightness, and turning
 * to landscape hands the same lists and index to ScPicFullScreenActivity.
 */
package com.synorio.wwp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synorio.util.WriteToSdCard;

import java.io.File;
import java.util.ArrayList;

public class PicScReadActivity extends Activity implements View.OnTouchListener,GestureDetector.OnGestureListener{

	private ImageView picImg;
	private TextView picTitle;
	private TextView picdesc;
	private TextView pic_pubtime;
	
	/**
	 * The title, image, description and publish-time lists are all read with the same position, so
	 * they must have equal lengths.
	 */
	private ArrayList<String> pictitlelist ;
	private ArrayList<String> picimglist ;
	private ArrayList<String> picimgdesclist ;
	private ArrayList<String> picpublist ;
	private ArrayList<String> piccontentlist ;
	/**
	 * Index of the shown entry in every list; onFling keeps it between 0 and the last index of
	 * picimglist.
	 */
	private int position;
	WriteToSdCard wts = new WriteToSdCard();
	private TextView title_view;
	private TextView pudate_view;
	private ImageView imgview;
	private TextView desc_view;
	private RelativeLayout rela;
	private SharedPreferences sp;
	private boolean isNight;
	
	private GestureDetector detector;
	/**
	 * 处理滑动的距离
	 */
	private static final float FLING_MIN_DISTANCE = 120;
	private ImageButton themeButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_list_item);
		// 获取这个手势对象
		detector = new GestureDetector(this);
		//夜间模式
		sp = getSharedPreferences("night", Context.MODE_PRIVATE);
		// The preference file "night" and key "isnight" hold the night-mode flag; when it is
		// absent the day look is used.
		isNight = sp.getBoolean("isnight", false);
		rela = (RelativeLayout) findViewById(R.id.picnews_main);
		if(isNight){
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();  
		    // Only this window is dimmed, to 0.1 on the 0 to 1 brightness scale; the system
		    // setting is unchanged.
		    winParams.screenBrightness = 0.1f;//调节亮度值    
	         win.setAttributes(winParams);
	         rela.setBackgroundResource(R.drawable.night_list);
	         rela.invalidate(); 
		}
		
		picImg = (ImageView) findViewById(R.id.pic_img);
		picTitle = (TextView) findViewById(R.id.pic_title);
		picdesc = (TextView) findViewById(R.id.pic_imgdes);
		pic_pubtime = (TextView) findViewById(R.id.pic_pub);
		
		
		Bundle bundle = getIntent().getExtras();
		picimglist = bundle.getStringArrayList("picimglist");
		picpublist = bundle.getStringArrayList("picpublist");
		picimgdesclist = bundle.getStringArrayList("picimgdesclist");
		pictitlelist =  bundle.getStringArrayList("pictitlelist");
		position = bundle.getInt("position");
		
		
		title_view = (TextView) findViewById(R.id.pic_title);
		pudate_view = (TextView) findViewById(R.id.pic_pub);
		imgview = (ImageView) findViewById(R.id.pic_img);
		desc_view = (TextView) findViewById(R.id.pic_imgdes);
		// The lists are read only after the extras are loaded; a position outside the lists throws
		// here.
		title_view.setText(pictitlelist.get(position));
		
		pudate_view.setText(picpublist.get(position));
		desc_view.setText(picimgdesclist.get(position));
		LinearLayout bottomlayout = (LinearLayout) findViewById(R.id.news_read_bott);
		// The bottom bar of the shared layout is hidden on this screen.
		bottomlayout.setVisibility(View.GONE);
		setPictoView(picimglist.get(position));
		
		ImageView logoView = (ImageView) findViewById(R.id.pic_imgview);
		logoView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url ="http://www.dailynews.example";
				// ACTION_VIEW with a web address lets the system pick an app, usually a browser,
				// to open the site.
				Intent intent = new Intent(Intent.ACTION_VIEW );  
				intent.setData(Uri.parse(url));
				startActivity(intent);
				
			}
		});
		
		
	}
	//onDown() 按下的时候触发
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	//onShowPress() 按下的时候也会触发，但更快
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	//onSingleTapUp() 手指快速抬屏的时候触发
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	//onScroll() 滑屏的时候触发
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		return false;
	}
	//onLongPress() 长按的时候触发
	@Override
	public void onLongPress(MotionEvent e) {
	}
	//onFling()滑动的时候触发
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		// A leftward swipe of more than 120 pixels, for example from x=500 to x=300 (difference
		// 200), goes to the next entry; at the last entry a toast is shown and the index stays.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE) {// Fling left
			if(position==picimglist.size()-1){
				showrighttotast();
			}else{
			    position = position +1;
		    }
		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE) {// Fling right
			if(position ==0 ){
				showlefttotast();
			}else{
			position = position -1 ;
		}
		}
		// All four views are refreshed after every fling, even when the index did not change or
		// the swipe was too short.
		title_view.setText(pictitlelist.get(position));
		pudate_view.setText(picpublist.get(position));
		desc_view.setText(picimgdesclist.get(position));
		setPictoView(picimglist.get(position));
		return false;
	}
	//OnTouchListener 中的方法 
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		//这里执行后，上面的onFling（）方法才会被监听到执行，即使上面返回的是false都可以。
        //如果这里返回的是false,那么 onDown 、onShowPress 、 onSingleTapUp 等这些方法将不会被监听到
		return detector.onTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The activity itself passes its touch events to the detector, which is how onFling gets
		// called.
		return detector.onTouchEvent(event);
	}
	
	public void setPictoView(String imgpath){
		// The check reads the list at the current position rather than the argument; both callers
		// pass that same entry.
		if( !("".equals(picimglist.get(position))) && picimglist.get(position) != null){
			imgview.setVisibility(View.VISIBLE);
			File imgfile = wts.readFromSdk(PicScReadActivity.this, imgpath);
			// decodeFile returns null for a missing or undecodable file; the picture is then hidden.
			Bitmap bitmap = BitmapFactory.decodeFile(imgfile.toString());
			if(bitmap == null){
				imgview.setVisibility(View.GONE);
				return;
			}
			//Get the screen's size
			DisplayMetrics metric = new DisplayMetrics();
			WindowManager manage = getWindowManager();
			Display display = manage.getDefaultDisplay();
			display.getMetrics(metric);
			float scale = 0f;
			float sW = metric.widthPixels  ;   
			float sH = metric.heightPixels ;
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			
			Matrix matrix = new Matrix();
			// A portrait image is scaled uniformly to 80% of the screen height: with a 1280 px
			// tall screen and an 800 px tall image the factor is 0.8*1280/800 = 1.28, giving 1024
			// px.
			if(h > w ){
				
				scale = 0.8f;
				matrix.postScale(scale*sH/h, scale*sH/h);
				
			}else{
				scale = 1.2f;
				// Otherwise the width is fitted to the screen and the height gets 1.2 times that
				// factor: screen width 720 and a 600x400 image give x 1.2 and y 1.44, so 720x576.
				matrix.postScale(sW/w, scale*sW/w);
			}
			// The filter flag smooths the scaled pixels.
			Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0,
					w, h, matrix,
					true);
			imgview.setImageBitmap(bm);
			
		}else{
			imgview.setVisibility(View.GONE);
		}
	}
	//监听横竖屏变化
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The orientation is read from the current resources; on landscape the full-screen viewer
		// gets the same keys this activity reads, so it opens at the same entry.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Intent intent = new Intent(this, ScPicFullScreenActivity.class);
			Bundle bundle = new Bundle();

			bundle.putInt("position", position);
			bundle.putStringArrayList("pictitlelist", pictitlelist);
			bundle.putStringArrayList("picpublist", picpublist);
			bundle.putStringArrayList("picimglist", picimglist);
			bundle.putStringArrayList("picimgdesclist", picimgdesclist);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			int orientation = this.getResources().getConfiguration().orientation;
		}
	
	
		
	}
	/**
	 * 第一张提示
	 */
	private void showlefttotast () {

		Toast t = Toast.makeText(this,"這是第一張", Toast.LENGTH_LONG);
		t.show();
	}
	/**
	 * 最后一张提示
	 */
	private void showrighttotast() {
		Toast t = Toast.makeText(this,"這是最後一張", Toast.LENGTH_LONG);
		t.show();
	}
	
	
}
