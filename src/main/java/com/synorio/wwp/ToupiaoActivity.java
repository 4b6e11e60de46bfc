/*
 * Shows one poll from a list read off a network XML feed and lets the user page between polls with
 * arrow buttons or horizontal swipes. onCreate picks a day or night layout, shows a progress
 * dialog and works out the poll index from the launching intent in preinit. It then loads the list
 * and that poll's title on a background thread, which posts to handler so the screen is built on
 * the UI thread. Paging never updates the screen in place: each move starts a new instance of this
 * activity with the current position plus a left or right flag, then finishes the current one.
 */
package com.synorio.wwp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synorio.wwp.xml.Vote;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ToupiaoActivity extends Activity implements View.OnTouchListener,
		GestureDetector.OnGestureListener{

	/**
	 * Starts empty and is replaced by the parsed feed on the worker thread; getDetail,
	 * right_listener and onFling read its size or contents afterwards.
	 */
	private List<Vote> data = new ArrayList<Vote>();
	
	private String title;
	TextView title_view;
	
	Button toupiao_button;
	ImageView vote_button;
	private ImageButton themeButton;
	View.OnClickListener toupiao_listener;
	private ProgressDialog progressDialog;
	/**
	 * Created on the main thread, so handleMessage runs there. Message 0 finishes loading and
	 * builds the screen; message 1 shows the load-error dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Always sent from the loader's finally block, so it arrives after every load attempt,
			// failed ones included. Listeners are attached only here, so buttons do nothing while
			// the list is loading.
			case 0:
				ToupiaoActivity.this.runOnUiThread(finishDialog);
				setlisten();
				show();
				toupiao1_button.setSelected(true);
				toupiao1_button.setBackgroundColor(getResources().getColor(R.color.button_select));
				toupiao_text.setSelected(true);
				toupiao_text.setBackgroundColor(getResources().getColor(R.color.button_select));
				break;
			case 1:
				openOptionsDialog();
				break;
			}
		};
	};

	/**
	 * Closes the dialog opened in onCreate; run once message 0 arrives.
	 */
	private Runnable finishDialog = new Runnable() {
		@Override
		public void run() {
			progressDialog.dismiss();
		}
	};
	ListView listView;
	View.OnClickListener zhuanti_listener = null;
	View.OnClickListener baozhi_listener = null;
	View.OnClickListener jishi_listener = null;
	View.OnClickListener tupian_listener = null;
	View.OnClickListener toupiao1_listener = null;
	View.OnClickListener sheding_listener = null;

	ImageView zhuanti_button;
	ImageView baozhi_button;
	ImageView jishi_button;
	ImageView tupian_button;
	ImageView toupiao1_button;
	ImageView sheding_button;
	ImageView op_check;

	TextView zhuanti_text;
	TextView baozhi_text;
	TextView jishi_text;
	TextView tupian_text;
	TextView toupiao_text;
	TextView sheding_text;

	/**
	 * Static, so shared by every instance; preinit replaces it with the votelink string resource
	 * unless that lookup returns null.
	 */
	private static String filename = "http://vote.example/mobile/ipad/others/votelist.xml";// 定义投票地址常值
	private static String exittitle;// 定义退出标题常值
	private static String exitcontent;// 定义退出内容常值
	Vote CurrentVote;// 提交当前需投票资料
	private GestureDetector detector;

	/**
	 * Horizontal pixels a fling must cover to count as a page turn in onFling; vertical travel is
	 * not checked.
	 */
	private static final float FLING_MIN_DISTANCE = 120;
    /**
     * Zero-based index into data, kept as a String because it travels through intent extras; "0"
     * is the first poll.
     */
    private String position;
    View.OnClickListener left_listener = null;
    View.OnClickListener right_listener = null; 
    ImageView left_button;
    ImageView right_button;
    private RelativeLayout rela;
	private boolean isNight;
	private SharedPreferences sp;
	private SharedPreferences spf;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The "isnight" flag chooses between the two layouts and, when set, dims this window.
		sp = getSharedPreferences("night", MODE_PRIVATE);
		isNight = sp.getBoolean("isnight", false);
		//换肤
		if (isNight) {//夜间
			setContentView(R.layout.vote_list_item_night);
		} else {
			setContentView(R.layout.vote_list_item);
		}
		
		rela = (RelativeLayout)findViewById(R.id.vote_id);  
		
		if (isNight) {//设置夜间屏幕亮度
			Window win = getWindow();
			WindowManager.LayoutParams winParams =win.getAttributes();
			// Brightness runs from 0 to 1 and applies to this window only; 0.1 keeps night mode
			// dim.
			winParams.screenBrightness = 0.1f;

			win.setAttributes(winParams);
			
			rela.setBackgroundResource(R.drawable.night_list);
			rela.invalidate();//刷新
		}
						
		// Read only by the exit dialog, which stores today's date there.
		spf = getSharedPreferences("isSameDay", MODE_PRIVATE);
		
		progressDialog = ProgressDialog.show(ToupiaoActivity.this, "請稍等",
				"正在讀取...", true);// 提示框
		// Must run first, on the UI thread: it sets filename and position, which init then reads
		// on the worker thread.
		preinit();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					init();
				} catch (Exception e) {
					handler.sendEmptyMessage(1);
				}finally{
					handler.sendEmptyMessage(0);
				}
				

			}
		}).start();
	}

	private void getDetail() throws Exception {
        // A non-numeric or out-of-range position throws here, and init catches it. CurrentVote is
        // what toupiao_listener hands to the detail screen.
        Vote vt = data.get(Integer.parseInt(position));
        CurrentVote = vt;
		title = vt.getTitle();

	}

	
	private void getdata() throws Exception {
		// Replaces the list reference rather than filling the existing list.
		data = XMLReadVoteActivity.readxml(filename);
	}

	

	/**
	 * Shared load-error dialog; its only button just closes it.
	 */
	private void openOptionsDialog() {
		AlertDialog.Builder ad = new AlertDialog.Builder(ToupiaoActivity.this);
		ad.setMessage(R.string.interror_t);
		ad.setPositiveButton("確認", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {

			}
		});
		ad.show();
	}

	/**
	 * Resolves the feed URL and exit-dialog texts, then turns the extras into a final position. A
	 * left_value or right_value of "1" means the previous screen asked for the poll before or
	 * after the one it passed in.
	 */
	private void preinit() {
		filename = (getString(R.string.votelink)== null ? filename : getString(R.string.votelink));
		exittitle = getString(R.string.exittitle);
		exitcontent = getString(R.string.exitcontent);
		detector = new GestureDetector(this);
	
		Bundle bundle =getIntent().getExtras(); 
		String left_value,right_value;

        if(bundle==null){
        	position="0";
        }else{
        	position=(bundle.getString("position")==null?"0":bundle.getString("position"));
        	left_value=(bundle.getString("left_value")==null?"":bundle.getString("left_value"));
        	right_value=(bundle.getString("right_value")==null?"":bundle.getString("right_value"));
        	// Worked example: position "3" with left_value "1" gives i = -1 and a final "2";
        	// position "0" with right_value "1" gives "1"; position "0" with left_value "1" stays
        	// "0", because nothing comes before the first poll.
        	int i=0;
        	if(position.equals("0")){
        		if(!left_value.equals("1"))
        			if(right_value.equals("1")) i=1;
        	}
        	else if(position.equals(data.size()+"")){
        		if(!right_value.equals("1"))
        			if(left_value.equals("1")) i=-1;
        	}
        	else {
        		if(left_value.equals("1")) i=-1;
        		else if(right_value.equals("1")) i=1;
        	}
        	position=(Integer.parseInt(position)+i)+"";
        }

			
	}

	/**
	 * Errors from loading or from picking the poll are caught here, so message 0 still follows.
	 */
	private void init() {
		try {
			getdata();
			getDetail();
		} catch (Exception e) {
			openOptionsDialog();
		}

	}
	private void showlefttotast(){
			Toast.makeText(ToupiaoActivity.this, "這是第一個", Toast.LENGTH_LONG).show();
		
	}
	private void showrighttotast(){
		Toast.makeText(ToupiaoActivity.this, "這是最後一個", Toast.LENGTH_SHORT).show();
	
}

	private void show() {
		// The first poll gets its own background, plus top padding of a tenth of the screen
		// height, for example 80 px on an 800 px display.
		if (position.equals("0")) {
			RelativeLayout llo = (RelativeLayout) findViewById(R.id.vote_detail);
			llo.setBackgroundResource(R.drawable.vote_new_bg);
			
			int screenHeight;
			
			WindowManager manage = getWindowManager();
			Display display = manage.getDefaultDisplay();  
			
				screenHeight = display.getHeight();
				screenHeight=screenHeight/10;
				llo.setPadding(0, screenHeight, 0, 0);
			}
        title_view = (TextView) findViewById(R.id.vote_title);
		title_view.setText(title);
             


	}
	
	private void setlisten() {
		// Opens the detail screen with the current position, title and the serializable
		// CurrentVote, so that screen does not need to look the poll up again.
		toupiao_listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_tp = new Intent(ToupiaoActivity.this,
						ToupiaoDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("position", position);
				bundle.putString("title", title);
				bundle.putSerializable("CurrentVote", CurrentVote);
				intent_tp.putExtras(bundle);
				startActivity(intent_tp);

			}
		};
		
		left_listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the first poll this only shows a toast; otherwise the new instance receives
				// the current position and left_value "1", and preinit subtracts one from it.
				if(position.equals("0"))showlefttotast();
				else{
				Intent intent_left = new Intent(ToupiaoActivity.this,
						ToupiaoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("left_value", "1");
				bundle.putString("position", position);
				intent_left.putExtras(bundle);
				startActivity(intent_left);
				ToupiaoActivity.this.finish();}
			}

		};

		right_listener = new View.OnClickListener() {
			public void onClick(View v) {
				// The last index is data.size() - 1; with 5 polls, position "4" shows the
				// last-item toast instead of moving.
				if(position.equals((data.size()-1)+""))showrighttotast();
				else{
				Intent intent_right = new Intent(ToupiaoActivity.this,
						ToupiaoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("right_value", "1");
				bundle.putString("position", position);
				intent_right.putExtras(bundle);
				startActivity(intent_right);
				ToupiaoActivity.this.finish();
				}

			}

		};
		vote_button = (ImageView) findViewById(R.id.vote_btn);
		vote_button.setOnClickListener(toupiao_listener);
		
		left_button=(ImageView)findViewById(R.id.vote_left);
		left_button.setOnClickListener(left_listener);
		
		right_button=(ImageView)findViewById(R.id.vote_right);
		right_button.setOnClickListener(right_listener);
		
        // Each tab opens its own screen and finishes this one, so tabs replace screens rather than
        // stacking them.
        baozhi_listener = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent_baozhi = new Intent(ToupiaoActivity.this,
						MainActivity.class);
				startActivity(intent_baozhi);
				ToupiaoActivity.this.finish();

			}

		};

		jishi_listener = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent_jishi = new Intent(ToupiaoActivity.this,
						JishiActivity.class);
				startActivity(intent_jishi);
				ToupiaoActivity.this.finish();

			}

		};

		tupian_listener = new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent_tupian = new Intent(ToupiaoActivity.this,
						PicNewsActivity.class);
				startActivity(intent_tupian);
				ToupiaoActivity.this.finish();

			}

		};

		

		// Reopens this activity with no extras, so preinit falls back to position "0".
		toupiao1_listener = new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent_toupiao = new Intent(ToupiaoActivity.this,
						ToupiaoActivity.class);
				startActivity(intent_toupiao);
				ToupiaoActivity.this.finish();

			}

		};

	

		zhuanti_listener = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent_zhuanti = new Intent(ToupiaoActivity.this,
						ZhuanTiActivity.class);
				startActivity(intent_zhuanti);
				ToupiaoActivity.this.finish();

			}

		};

		zhuanti_button = (ImageView) findViewById(R.id.zhuanti_button);
		zhuanti_text = (TextView) findViewById(R.id.zhuanti_textview);

		

		zhuanti_button.setOnClickListener(zhuanti_listener);
		zhuanti_text.setOnClickListener(zhuanti_listener);

		

		baozhi_button = (ImageView) findViewById(R.id.vt_baozhi_button);
		baozhi_button.setOnClickListener(baozhi_listener);
		

		baozhi_text = (TextView) findViewById(R.id.vt_baozhi_textview);
		baozhi_text.setOnClickListener(baozhi_listener);

		jishi_button = (ImageView) findViewById(R.id.vt_jishi_button);
		jishi_button.setOnClickListener(jishi_listener);
		

		jishi_text = (TextView) findViewById(R.id.vt_jishi_textview);
		jishi_text.setOnClickListener(jishi_listener);

		tupian_button = (ImageView) findViewById(R.id.vt_tupian_button);
		tupian_button.setOnClickListener(tupian_listener);
		

		tupian_text = (TextView) findViewById(R.id.vt_tupian_textview);
		tupian_text.setOnClickListener(tupian_listener);

		toupiao1_button = (ImageView) findViewById(R.id.vt_toupiao_button);
		toupiao1_button.setOnClickListener(toupiao1_listener);
		

		toupiao_text = (TextView) findViewById(R.id.vt_toupiao_textview);
		toupiao_text.setOnClickListener(toupiao1_listener);

		

		
	}

	

	/**
	 * Back is consumed and shows the exit confirmation instead of closing at once. Search is also
	 * consumed, because returnvalue stays true and super is skipped; every other key goes to the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnvalue = true;
		switch (keyCode)// 監視實體按鍵
		{
		case KeyEvent.KEYCODE_BACK:
			openOptionsDialog2();

			break;
		default:
			if (event.getKeyCode() != KeyEvent.KEYCODE_SEARCH) {
				returnvalue = super.onKeyDown(keyCode, event);
			}

			break;
		}
		return returnvalue;
	}

	private void openOptionsDialog2() {
		AlertDialog.Builder ad = new AlertDialog.Builder(ToupiaoActivity.this);
		ad.setTitle(exittitle);
		ad.setMessage(exitcontent);
		ad.setPositiveButton("確認", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {

				// Confirming stores today's date as yyyy-MM-dd under "date" in the "isSameDay"
				// preferences; commit writes it synchronously before finish closes the screen.
				SharedPreferences.Editor sharedit = spf.edit();
				DateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd");
				String yestd = targetFormat.format(new Date());

				sharedit.putString("date", yestd);  
				sharedit.commit();
				finish();

			}
		});
		ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				dialog.dismiss();
			}
		});
		ad.show();
	}

	/**
	 * All touches on the activity go through the gesture detector, which calls onFling below.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		return detector.onTouchEvent(me);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// e1 is where the touch went down and e2 where it lifted. A leftward swipe of more than
		// 120 px moves to the next poll and a rightward one to the previous, with the same edge
		// toasts and extras as the arrow buttons.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE) {
			if(position.equals((data.size()-1)+""))showrighttotast();
			else{
			Intent intent_right = new Intent(ToupiaoActivity.this,
					ToupiaoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("right_value", "1");
			bundle.putString("position", position);
			intent_right.putExtras(bundle);
			startActivity(intent_right);
			ToupiaoActivity.this.finish();
			}

		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE) {
			if(position.equals("0"))showlefttotast();
			else{
			Intent intent_left = new Intent(ToupiaoActivity.this,
					ToupiaoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("left_value", "1");
			bundle.putString("position", position);
			intent_left.putExtras(bundle);
			startActivity(intent_left);
			ToupiaoActivity.this.finish();

		}
	}
		// Returns false even after starting a new screen.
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

	/**
	 * Feeds a view's touches to the same detector, so swipes on that view page the same way as
	 * touches on the activity.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	

}
