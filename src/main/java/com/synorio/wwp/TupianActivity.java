/*
 * Shows one picture out of a list of guids, with its title, date and description looked up in the
 * photo feed. The feed comes from the network when the application's global is "1" and from stored
 * picture news otherwise. The position field indexes guidlist and picurllist in parallel. step
 * moves it within bounds, and show repaints the views from it. Tapping the picture, turning to
 * landscape and the favourite button each pass the current lists and position on.
 */
package com.synorio.wwp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synorio.util.WriteToSdCard;
import com.synorio.wwp.db.AllNews;
import com.synorio.wwp.db.DatabaseService;
import com.synorio.wwp.db.NewsDataRead;
import com.synorio.wwp.xml.DownloaderImg;
import com.synorio.wwp.xml.NewsList;

import java.util.ArrayList;

/**
 * The picture reader: one picture of the photo feed with its title, date and description, found
 * by guid; steps with the arrows or a fling, a tap opens TupianActivityDetail and landscape opens
 * PicFullScreenActivity.
 */
public class TupianActivity extends Activity implements View.OnTouchListener, GestureDetector.OnGestureListener {

	/**
	 * The minimum horizontal travel, in pixels, for a fling to count as a step.
	 */
	private static final float FLING_MIN_DISTANCE = 120;
	/**
	 * The photo feed read in online mode.
	 */
	private String picxmlpath = "http://3g.newsportal.example/mobile/ipad/others/photolist.xml";
	/**
	 * Starts empty so that find still works, returning empty items, when reading the feed fails.
	 */
	private ArrayList<NewsList> newslist = new ArrayList<NewsList>();
	private ArrayList<String> picurllist;
	private ArrayList<String> guidlist;
	/**
	 * The shared index into guidlist and picurllist. step keeps it between 0 and guidlist.size() -
	 * 1.
	 */
	private int position;
	/**
	 * The item currently shown, read by the favourite button.
	 */
	private NewsList picnews;
	private ImageView imgview;
	private TextView title_view;
	private TextView pudate_view;
	private TextView desc_view;
	private GestureDetector detector;
	/**
	 * Copies a favourite picture to the SD card.
	 */
	WriteToSdCard wts = new WriteToSdCard();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_list_item);
		detector = new GestureDetector(this, this);
		//夜间模式
		if (getSharedPreferences("night", Context.MODE_PRIVATE).getBoolean("isnight", false)) {
			// Dims only this window, to 0.1 of full brightness.
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			winParams.screenBrightness = 0.1f;
			win.setAttributes(winParams);
			findViewById(R.id.picnews_main).setBackgroundResource(R.drawable.night_list);
		}
		Bundle bundle = getIntent().getExtras();
		// PicNewsActivity and PicFullScreenActivity send the picture URLs, the guids and an int
		// position; TupianActivityDetail sends only the guids ("imgid") and the position as a String.
		picurllist = bundle.getStringArrayList("picurllist");
		guidlist = bundle.getStringArrayList("guidlist");
		// A missing "guidlist" marks the detail screen as the sender. Its position arrives as a
		// String, for example "3", which parses to 3.
		if (guidlist == null) {
			guidlist = bundle.getStringArrayList("imgid");
			position = Integer.parseInt(bundle.getString("position"));
		} else {
			position = bundle.getInt("position");
		}
		// On failure, newslist stays empty and a toast reports the error.
		try {
			if (((WwpApplication) getApplication()).getGlobalVariable().equals("1")) {
				newslist = XMLReadListActivity.readxml(picxmlpath);
			} else {
				newslist = (ArrayList<NewsList>) NewsDataRead.getAllPicNews(this);
			}
		} catch (Exception e) {
			Toast.makeText(this, "網絡出錯啦!", Toast.LENGTH_LONG).show();
		}
		// When no URLs were sent, they are rebuilt from the feed item of each guid in guid order,
		// so the two lists stay parallel by index.
		if (picurllist == null) {
			picurllist = new ArrayList<String>();
			for (String guid : guidlist) {
				picurllist.add(find(guid).getPicurl());
			}
		}
		imgview = (ImageView) findViewById(R.id.pic_img);
		title_view = (TextView) findViewById(R.id.pic_title);
		pudate_view = (TextView) findViewById(R.id.pic_pub);
		desc_view = (TextView) findViewById(R.id.pic_imgdes);
		// Touches on the image go to the gesture detector for flings, while a plain tap reaches
		// the click listener below.
		imgview.setOnTouchListener(this);
		imgview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(TupianActivity.this, TupianActivityDetail.class);
				Bundle b = new Bundle();
				b.putStringArrayList("imgid", guidlist);
				b.putString("position", position + "");
				intent.putExtras(b);
				startActivity(intent);
				// Finishing here makes the detail screen replace this one rather than stack on top
				// of it.
				finish();
			}
		});
		findViewById(R.id.pic_left).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				step(-1);
			}
		});
		findViewById(R.id.pic_right).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				step(1);
			}
		});
		// Keeps the picture as a favourite: a TP row in scnews and the file on the SD card.
		findViewById(R.id.news_read_sc).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Saves the current picture. Its URL fills both the image and small-image fields,
				// and "TP" marks the row's type.
				String url = picurllist.get(position);
				AllNews news = new AllNews();
				news.setGuid(guidlist.get(position));
				news.setLeibie("TP");
				news.setTitle(picnews.getTitle());
				news.setPubdate(picnews.getPubdate());
				news.setImgdes(picnews.getDesc());
				news.setImage(url);
				news.setSmallimg(url);
				// The database service is opened for this one save and closed straight after.
				DatabaseService dbservice = new DatabaseService(TupianActivity.this);
				dbservice.saveScNewsInfo(news);
				dbservice.close();
				wts.write2SdCard(TupianActivity.this, url);
				Toast.makeText(TupianActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
			}
		});
		show();
	}

	/** The feed item with this guid; an empty item when the feed does not hold it. */
	private NewsList find(String guid) {
		// A linear scan by guid. With duplicate guids, the first match wins.
		for (NewsList nl : newslist) {
			if (guid.equals(nl.getGuid())) {
				return nl;
			}
		}
		return new NewsList();
	}

	/**
	 * The bitmap is fetched by a call that returns it on the UI thread, and it is shown directly.
	 */
	private void show() {
		picnews = find(guidlist.get(position));
		title_view.setText(picnews.getTitle());
		pudate_view.setText(picnews.getPubdate());
		desc_view.setText(picnews.getDesc());
		imgview.setImageBitmap(DownloaderImg.loadImageFromNetwork(this, picurllist.get(position)));
	}

	/**
	 * For example, at position 0 with d = -1 the "first picture" toast shows. With 5 guids at
	 * position 4 and d = 1, 5 >= 5 gives the "last picture" toast. Otherwise the position moves
	 * and show repaints.
	 */
	private void step(int d) {
		if (position + d < 0) {
			Toast.makeText(this, "這是第一張", Toast.LENGTH_LONG).show();
		} else if (position + d >= guidlist.size()) {
			Toast.makeText(this, "這是最後一張", Toast.LENGTH_LONG).show();
		} else {
			position += d;
			show();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape opens the full-screen viewer with the URLs under "imgid", the guids and the
		// int position, then closes this screen. Turning to portrait does nothing here.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Intent intent = new Intent(this, PicFullScreenActivity.class);
			Bundle b = new Bundle();
			b.putStringArrayList("imgid", picurllist);
			b.putStringArrayList("guidlist", guidlist);
			b.putInt("position", position);
			intent.putExtras(b);
			startActivity(intent);
			finish();
		}
	}

	/** A fling of more than FLING_MIN_DISTANCE pixels steps and keeps the tap from opening the detail. */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// For example, a fling from x=400 to x=250 travels 150 > 120 leftwards and moves to the
		// next picture. The reverse direction moves to the previous one.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE) {
			step(1);
		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE) {
			step(-1);
		} else {
			return false;
		}
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches on the image and touches elsewhere on the screen feed the same detector.
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false on the down event leaves the image's own click handling in place, so a
		// tap still opens the detail screen.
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
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}
}
