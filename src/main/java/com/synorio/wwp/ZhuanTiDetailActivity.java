/*
 * Reads the topic's title, picture URL and feed link from the intent, shows a progress dialog, and
 * loads the picture and the feed on a background thread. That thread fills dataArray, linklist and
 * guidlist in the same order, so one list position indexes all three. The handler, running on the
 * UI thread, then shows the picture and builds the list. The tab bar and the back key start
 * another screen and close this one.
 */
package com.synorio.wwp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synorio.wwp.xml.DownloaderImg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One special topic: its title and picture over the list of its articles, read from the topic's
 * own feed ("link"); back returns to ZhuanTiActivity.
 */
public class ZhuanTiDetailActivity extends Activity {
	private String picurl;
	private String link;
	private Bitmap bitmap;
	private ProgressDialog progressDialog;
	/**
	 * Parallel to dataArray. It is passed whole, together with the tapped position, to the article
	 * reader.
	 */
	private ArrayList<String> linklist = new ArrayList<String>();
	/**
	 * Parallel to linklist and passed along with it.
	 */
	private ArrayList<String> guidlist = new ArrayList<String>();
	List<ImageAndText> dataArray = new ArrayList<ImageAndText>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wwp_zhuanti_lo);
		Bundle bundle = getIntent().getExtras();
		picurl = bundle.getString("picurl");
		link = bundle.getString("link");
		((TextView) findViewById(R.id.zt_textview)).setText(bundle.getString("title"));
		((TextView) findViewById(R.id.ls_textview)).setText(R.string.ztdesc);
		// An indeterminate dialog, dismissed when the handler receives message 0.
		progressDialog = ProgressDialog.show(this, "請稍等", "正在讀取...", true);
		new Thread(new Runnable() {
			public void run() {
				try {
					bitmap = DownloaderImg.loadImageFromNetwork(ZhuanTiDetailActivity.this, picurl);
					// getnews keeps the section codes only; a topic's articles are listed as 要聞's are.
					List<Map<String, Object>> data = XMLReadListActivity.getnews("YW", link, R.drawable.zt_defaut);
					for (Map<String, Object> map : data) {
						// The picture URL is passed as the map's Object.
						dataArray.add(new ImageAndText(map.get("picurl"), (String) map.get("title"), (String) map.get("link")));
						linklist.add((String) map.get("link"));
						guidlist.add((String) map.get("guid"));
					}
				} catch (Exception e) {
					// On failure, message 1 queues the error toast. The finally block still sends
					// 0 after it, so the dialog closes and the list shows whatever items were
					// added before the failure.
					handler.sendEmptyMessage(1);
				} finally {
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
		setlisten();
	}

	/**
	 * Created with the activity on the UI thread, so handleMessage runs there and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The error message only shows the toast. The following message 0 dismisses the dialog
			// and builds the list.
			if (msg.what == 1) {
				Toast.makeText(ZhuanTiDetailActivity.this, "網絡出錯啦!", Toast.LENGTH_LONG).show();
				return;
			}
			progressDialog.dismiss();
			// A null bitmap leaves the layout's own image in place.
			if (bitmap != null) {
				((ImageView) findViewById(R.id.zt_imageview)).setImageBitmap(bitmap);
			}
			ListView listView = (ListView) findViewById(R.id.newslist);
			listView.setAdapter(new ImageAndTextListAdapter(ZhuanTiDetailActivity.this, dataArray, listView));
			listView.setDivider(getResources().getDrawable(R.drawable.fg));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// No header views are added here, so position indexes the same item in linklist
				// and guidlist.
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(ZhuanTiDetailActivity.this, NewsReadActivity.class);
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("newslink", linklist);
					bundle.putStringArrayList("guidlink", guidlist);
					bundle.putInt("position", position);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		}
	};

	/** The tab bar as in the section screens; the back button and the topic tab return to the grid. */
	private void setlisten() {
		listen(R.id.ls_back_button, ZhuanTiActivity.class);
		listen(R.id.zhuanti_button, ZhuanTiActivity.class);
		listen(R.id.zhuanti_textview, ZhuanTiActivity.class);
		listen(R.id.ls_baozhi_button, MainActivity.class);
		listen(R.id.ls_baozhi_textview, MainActivity.class);
		listen(R.id.ls_jishi_button, JishiActivity.class);
		listen(R.id.ls_jishi_textview, JishiActivity.class);
		listen(R.id.ls_tupian_button, PicNewsActivity.class);
		listen(R.id.ls_tupian_textview, PicNewsActivity.class);
		listen(R.id.ls_toupiao_button, ToupiaoActivity.class);
		listen(R.id.ls_toupiao_textview, ToupiaoActivity.class);
		View zhuanti_button = findViewById(R.id.zhuanti_button);
		View zhuanti_text = findViewById(R.id.zhuanti_textview);
		zhuanti_button.setSelected(true);
		zhuanti_button.setBackgroundColor(getResources().getColor(R.color.button_select));
		zhuanti_text.setSelected(true);
		zhuanti_text.setBackgroundColor(getResources().getColor(R.color.button_select));
	}

	/**
	 * The target screen is started and this one finished, so switching tabs replaces screens
	 * rather than stacking them.
	 */
	private void listen(int id, final Class<?> cls) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ZhuanTiDetailActivity.this, cls));
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back explicitly starts the topic grid and closes this screen, instead of returning to
		// whatever screen was below.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, ZhuanTiActivity.class));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
