/*
 * Shows a list of picture links full screen in a swipeable gallery, opening at the index the
 * caller passes in. onCreate reads the links, the start index and the guid list from the intent,
 * applies night mode, attaches ImageAdapter and starts two low-priority threads that fetch the
 * start picture and its neighbours ahead of time. The adapter fetches each picture on its own
 * worker thread and posts it back to the main thread. Its first view jumps to the start index, and
 * later views are stretched to the screen and record their index in position. Turning to portrait
 * hands position and both lists to TupianActivity and closes this screen.
 */
package com.synorio.wwp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.synorio.util.MyGallery;
import com.synorio.wwp.xml.DownloaderImg;

import java.util.ArrayList;

public class PicFullScreenActivity extends Activity  {
	private ArrayList<String> linklist;
	private ArrayList<String> guidlist;
	private MyGallery picGallery;
	/**
	 * True until the adapter builds its first view; getView then clears it and it stays false.
	 */
	boolean flag = true;
	/**
	 * Start index from the intent; the adapter overwrites it with the index of each view it builds
	 * after the first, and onConfigurationChanged passes it on.
	 */
	int position;
	
	//夜间模式
	private SharedPreferences sp;
	private boolean isNight;
	private RelativeLayout rela;
	private ImageButton themeButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Orientation follows the user's setting unless the screen is already landscape.
		if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){//如果不是横屏  
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);//按用户设置的方向显示  
        }  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏 
		// The starting intent must carry extras with "imgid", "position" and "guidlist"; the link
		// list arrives under "imgid".
		Bundle bundle = this.getIntent().getExtras();
		linklist = bundle.getStringArrayList("imgid");
		position = bundle.getInt("position");
		guidlist = bundle.getStringArrayList("guidlist");
		
		// Must come before setContentView, since Android refuses window features once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题栏
		setContentView(R.layout.picgallery);
		
		//夜间模式
		sp = getSharedPreferences("night", MODE_PRIVATE);
		isNight = sp.getBoolean("isnight", false);
		rela =(RelativeLayout)findViewById(R.id.gallery);
		// Night mode dims this window to a tenth of full brightness and swaps the background.
		if(isNight){  //夜间模式
			Window win = this.getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			winParams.screenBrightness = 0.1f; 
			win.setAttributes(winParams);
			rela.setBackgroundResource(R.drawable.night_list);
			rela.invalidate();
		}
		
		picGallery = (MyGallery)findViewById(R.id.mygallery);
		picGallery.setAdapter(new ImageAdapter(this));
		
		//预读当前位置前后的图片
		Thread thread = new Thread(new Runnable() {  
			public void run() {
				for(int index = position ; (index < position + 2) && (index < linklist.size()) ; index ++){
	        		DownloaderImg.loadImageFromNetwork(PicFullScreenActivity.this, linklist.get(index));
	        	}
			}
        });
		// Priority 2 is below Thread.NORM_PRIORITY (5), so these fetches yield to the main thread.
		thread.setPriority(2);
		thread.start();
		// Backward prefetch loads position and position-1, stopping at index 0, so both threads
		// request the start picture.
		Thread thread2 = new Thread(new Runnable() {
			public void run() {
				for(int index = position ; (index > position - 2) && (index >= 0) ; index --){
	        		DownloaderImg.loadImageFromNetwork(PicFullScreenActivity.this, linklist.get(index));
	        	}
			}
        });
		thread2.setPriority(2);
		thread2.start();
	}
	/**
	 * Landscape only logs; portrait starts TupianActivity at the current position with the links
	 * under "picurllist" and closes this activity.
	 */
	public void onConfigurationChanged(Configuration newConfig) {  
		super.onConfigurationChanged(newConfig);  
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {  
			System.out.println("我竖屏啦！！！！");
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {  
			Intent tupianintent = new Intent(this,TupianActivity.class);
			Bundle b = new Bundle();
			b.putInt("position", position);
			b.putStringArrayList("picurllist", linklist);
			b.putStringArrayList("guidlist", guidlist);
			tupianintent.putExtras(b);
	 	   	this.startActivity(tupianintent);
	 	   	this.finish();
		}  
	}  
	/**
	 * Builds a new ImageView on every request without reusing convertView; items and ids are just
	 * the index.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		public ImageAdapter(Context c) {
			mContext = c;
		}
		
		public int getCount() {
			return linklist.size();
		}
		
		public Object getItem(int position) {
			return position;
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only the first call takes this branch: whatever slot the gallery asks for, it shows
			// the start picture and moves the selection there.
			if(flag){  //首次显示时定位到选中的图片
				Bitmap bm = null;
				final ImageView i = new ImageView(PicFullScreenActivity.this);
				i.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				// bm stays null, so the view shows an empty image until the worker below hands in the
				// picture; an out-of-range start position leaves it empty.
				if(PicFullScreenActivity.this.position < linklist.size()){
				i.setImageResource(R.drawable.defaultpic);
				i.setAdjustViewBounds(true);
				// Overwrites the parameter with the start index, so the fetch below uses that
				// index.
				position = PicFullScreenActivity.this.position;
				picGallery.setSelection(position);
				// The picture is fetched on a worker thread and shown on the main one.
				final int slot = position;
				new Thread() {
					public void run() {
						final Bitmap bm = DownloaderImg.loadImageFromNetwork(PicFullScreenActivity.this, linklist.get(slot));
						runOnUiThread(new Runnable() {
							public void run() {
								i.setImageBitmap(bm);
							}
						});
					}
				}.start();
				}
				i.setImageBitmap(bm);
				// Flag goes from true to false only here, so every later call takes the else
				// branch.
				flag = ! flag;//首次显示完成后清除标记
				System.out.println("I am Here:" + position);
				return i;
			}else{  //其余图片按屏幕尺寸缩放
				Bitmap bm = null;
				final ImageView i = new ImageView(PicFullScreenActivity.this);
				i.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				// The range check uses the activity's position field, not this slot's index.
				if(PicFullScreenActivity.this.position < linklist.size()){
				i.setImageResource(R.drawable.defaultpic);
				i.setAdjustViewBounds(true);
				// Fetched and scaled on a worker thread, shown on the main one; a picture that
				// cannot be had leaves the slot empty.
				final int slot = position;
				new Thread() {
					public void run() {
						Bitmap bm = DownloaderImg.loadImageFromNetwork(PicFullScreenActivity.this, linklist.get(slot));
						if(bm == null){
							return;
						}
						DisplayMetrics metric = new DisplayMetrics();
						WindowManager manage = PicFullScreenActivity.this.getWindowManager();
						Display display = manage.getDefaultDisplay();
						display.getMetrics(metric);
						float screenWidth = metric.widthPixels;
						float screenHeight = metric.heightPixels;
						int width = bm.getWidth();
						int height = bm.getHeight();// 获取每一个图片的宽和高
						Matrix matrix = new Matrix();
						// Width and height are scaled separately, so the picture fills the screen
						// and its aspect ratio changes; a 240x200 picture on a 480x800 screen gets
						// factors 2.0 and 4.0.
						matrix.postScale(screenWidth/width, screenHeight/height);
						final Bitmap shown = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
						runOnUiThread(new Runnable() {
							public void run() {
								i.setImageBitmap(shown);
							}
						});
					}
				}.start();
			    // Records this slot as position for onConfigurationChanged; the gallery may build
			    // a neighbour's view, so this is the last slot built, not always the one on
			    // screen.
			    PicFullScreenActivity.this.position = position;
				}
				i.setImageBitmap(bm);
				System.out.println("I am Here:" + PicFullScreenActivity.this.position);
				return i;
			}
		}
	}
}
