/*
 * Shows one picture from a list of ids, with its title, scaled to fill the screen, and steps
 * through the list with horizontal flings. The list, a position and an optional left_value or
 * right_value flag arrive in the intent extras. show turns the flag into a step of one and finds
 * the picture and title in the local news store or in a parsed XML feed, chosen by the
 * application's global flag. A fling starts a fresh instance of this activity and finishes this
 * one; Back and orientation changes return to TupianActivity.
 */
package com.synorio.wwp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synorio.wwp.db.AllNews;
import com.synorio.wwp.db.NewsDataRead;
import com.synorio.wwp.xml.DownloaderImg;
import com.synorio.wwp.xml.NewsList;

import java.util.ArrayList;

public class TupianActivityDetail extends Activity implements GestureDetector.OnGestureListener,View.OnTouchListener{

	/**
	 * Minimum horizontal travel, in pixels, between the start and end of a fling for it to turn
	 * the page.
	 */
	private static final float FLING_MIN_DISTANCE = 120; 
	private int step=0;
	private static String filename="http://news.example/mobile/ipad/others/photolist.xml";
	/**
	 * position is a decimal string; right_value or left_value is "1" when a fling in that
	 * direction opened this screen.
	 */
	private String  bigpic= "",desc="",title="",pubdate="",right_value,left_value,position="",offline;
	ImageView imgview;
	TextView title_view;
	private ArrayList<String> imgid;
	private GestureDetector detector;
	
	@Override  
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState); 
		if(getResources().getConfiguration().orientation!=Configuration.ORIENTATION_LANDSCAPE){ 
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);}
		setContentView(R.layout.pic_detail);
		detector=new GestureDetector(this);
		// Any exception from show, such as an index outside imgid, is logged and followed by the
		// error dialog, which closes the screen.
		try{
			show();}
		catch(Exception e){
			e.printStackTrace();
			openOptionsDialog();}
	}
	private void showlefttotast(){		
		Toast.makeText(TupianActivityDetail.this, "這是第一張", Toast.LENGTH_LONG).show();
	}
	
	private void showrighttotast(){		
		Toast.makeText(TupianActivityDetail.this, "這是最後一張", Toast.LENGTH_SHORT).show();
	}
	private void openOptionsDialog(){
		AlertDialog.Builder ad=new AlertDialog.Builder(this);
		ad.setMessage(R.string.interror_t);
		ad.setPositiveButton("確認", new DialogInterface.OnClickListener() {
      	public void onClick(DialogInterface dialog, int i) {
     			TupianActivityDetail.this.finish();//返回
      	}
      });			
		ad.show();
	}
	
	/**
	 * Moving the finger left by more than 120 pixels asks for the next picture, and moving it
	 * right asks for the previous one; at either end only a toast is shown. The new instance gets
	 * the unchanged position plus a flag and works out the new index itself in show.
	 */
	@Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
             if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE) {
            	//当前位置
            	 if(position.equals(""+(imgid.size()-1))){
            		 showrighttotast();//向右滑到底了
            	 }
            	 else{
            		 Intent intent_right=new Intent(this,TupianActivityDetail.class);
            			right_value="1";
                   		Bundle bundle=new Bundle();
        				bundle.putStringArrayList("imgid", imgid);
        				bundle.putString("right_value", right_value+"");
        				bundle.putString("position", position);
            			intent_right.putExtras(bundle);
        				startActivity(intent_right);
        				TupianActivityDetail.this.finish();//返回
            	 }
             } else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE) {
            	 //当前位置
            	 if(position.equals("0")){
            		 showlefttotast();//向左滑到底了
            	 }
            	 else{
            		 Intent intent_left=new Intent(this,TupianActivityDetail.class);
            			left_value="1";
                 		Bundle bundle=new Bundle();
     					bundle.putStringArrayList("imgid", imgid);
     					bundle.putString("left_value", left_value+"");
     					bundle.putString("position", position);

             			intent_left.putExtras(bundle);
        				startActivity(intent_left);
        				TupianActivityDetail.this.finish();//返回
            	 }
             }
             return false;
    }
	/**
	 * With no extras, getExtras returns null and the first read throws, which onCreate catches.
	 */
	private void show() throws Exception{
		offline=((WwpApplication) getApplication()).getGlobalVariable();
		Bundle bundle=this.getIntent().getExtras();
		imgid=bundle.getStringArrayList("imgid");
		position=bundle.getString("position")==null?"0":bundle.getString("position");
		left_value=bundle.getString("left_value")==null?"":bundle.getString("left_value");
		right_value=bundle.getString("right_value")==null?"":bundle.getString("right_value");
		
		// step starts at 0 and becomes -1, 0 or +1 from the flags. At index 0 a left flag is
		// ignored. For example, position "2" with right_value "1" gives a new position of "3".
		if(position.equals("0")){
			step=left_value.equals("1")?step:(right_value.equals("1")?step+1:step);//在第一張
		}
		else if (position.equals(""+imgid.size())){
			step=right_value.equals("1")?step:(left_value.equals("1")?step-1:step);//在最後一張
		}
		else{
			step=left_value.equals("1")?step-1:(right_value.equals("1")?step+1:step);//在中間的時候
		}
		// For example, position "3" with left_value "1" gives step -1 and position "2".
		position=Integer.parseInt(position)+step+"";//取得最新的位置
		getImage(imgid,position,filename);
		title_view=(TextView)findViewById(R.id.pic_detail_pic_imgdes);
		title_view.setText(title);
		imgview=(ImageView)findViewById(R.id.pic_detail_pic);
		Bitmap bitmap=DownloaderImg.loadImageFromNetwork(this, bigpic);
		DisplayMetrics metric = new DisplayMetrics();
		WindowManager manage = getWindowManager();
		Display display = manage.getDefaultDisplay();
		display.getMetrics(metric);
		float screenWidth = metric.widthPixels;
		float screenHeight = metric.heightPixels;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Width and height are scaled separately, so the picture is stretched to the screen and
		// its aspect ratio is not kept: a 400x300 picture on an 800x480 screen gets factors 2.0
		// and 1.6.
		matrix.postScale(screenWidth / width, screenHeight / height);
		Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,true);
		imgview.setImageBitmap(bm);
	}
	
	/**
	 * Both branches hand the list and the position, with the step already applied, to
	 * TupianActivity and close this screen.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){    
			Intent intent=new Intent(this,TupianActivity.class);
	   		Bundle bundle=new Bundle();
			bundle.putStringArrayList("imgid", imgid);
			bundle.putString("position", position);
			intent.putExtras(bundle);
			startActivity(intent);
			TupianActivityDetail.this.finish();//返回
        }
        else if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){    
        	Intent intent=new Intent(this,TupianActivity.class);
	   		Bundle bundle=new Bundle();
			bundle.putStringArrayList("imgid", imgid);
			bundle.putString("position", position);
			intent.putExtras(bundle);
			startActivity(intent);
			TupianActivityDetail.this.finish();//返回
                  }
              }	

	
	/**
	 * When the global flag is "0", bigpic comes from the stored item's small image. Otherwise the
	 * whole feed is scanned, so a later entry with the same guid wins, and with no match bigpic
	 * and title keep their earlier values.
	 */
	private void getImage(ArrayList<String> imgid,String position,String filename) throws Exception{
		if(offline.equals("0")){
			String guid=imgid.get(Integer.parseInt(position));
			AllNews picnews = NewsDataRead.getnewsbyid(this, guid);
			bigpic=picnews.getSmallimg();
			title=picnews.getTitle();
		}
		 else {
			 String guid=imgid.get(Integer.parseInt(position));
			 ArrayList<NewsList> newslist=XMLReadListActivity.readxml(filename);//读取的文件
			 for(NewsList picnews:newslist){
				 String reguid=picnews.getGuid();
				 if(guid.equals(reguid)){
					 bigpic=picnews.getPicurl();
					 title=picnews.getTitle();
					}
			 	} 
		 	}
		}
	/**
	 * Back returns to the list screen and is consumed; the search key is consumed and ignored;
	 * other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean result=true;
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			Intent intent=new Intent(this,TupianActivity.class);
	   		Bundle bundle=new Bundle();
			bundle.putStringArrayList("imgid", imgid);
			bundle.putString("position", position);
			intent.putExtras(bundle);
			startActivity(intent);
			TupianActivityDetail.this.finish();//返回
		}else if (event.getKeyCode()==KeyEvent.KEYCODE_SEARCH){
			result=true;}
		else
		{result=super.onKeyDown(keyCode, event);}

		return result;	

	}
	/**
	 * The detector calls onFling when a touch sequence on the activity forms a fling.
	 */
	public boolean onTouchEvent(MotionEvent evnet){
        return detector.onTouchEvent(evnet);
        
}
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return detector.onTouchEvent(event);
	}

}
