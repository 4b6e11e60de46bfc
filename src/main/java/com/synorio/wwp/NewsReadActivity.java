/*
 * Shows one article with its picture and rating. The reader can step to the previous or next entry
 * of the passed list, rate the article from one to five stars, keep it as a favourite and share it
 * on Facebook. Loading runs on a worker thread that fills news and bitmap and then posts to
 * handler, which fills the views on the UI thread; the rating query runs alongside and also
 * reports through handler. The article comes from one of three sources: the scnews copy for a
 * favourite, the offline database, or the online feed.
 */
package com.synorio.wwp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.FaceBookSessionEvents;
import com.facebook.android.FaceBookUtil;
import com.synorio.util.Protocol;
import com.synorio.util.TaskCallback;
import com.synorio.wwp.db.AllNews;
import com.synorio.wwp.db.DatabaseService;
import com.synorio.wwp.db.NewsDataRead;
import com.synorio.wwp.xml.DownloaderImg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Article reader, opened from the list screens with the lists newslink and guidlink and the
 * tapped position. Offline ("0") newslink holds the guids and the article comes from the database.
 */
public class NewsReadActivity extends Activity {
	/** Category of the text favourites in scnews (the picture reader keeps TP). */
	static final String SCLEIBIE = "NEWS";
	/** Extra set by the favourites screen: the article is its kept copy, read by guid. */
	static final String FROMSC = "fromsc";
	/**
	 * The star view ids in order, so STARS[i] is the star worth i + 1.
	 */
	private static final int[] STARS = {R.id.read_pingjia_1, R.id.read_pingjia_2, R.id.read_pingjia_3,
			R.id.read_pingjia_4, R.id.read_pingjia_5};
	private ArrayList<String> linklist;
	private ArrayList<String> guidlist;
	private int position;
	private String offline;
	private boolean fromsc;
	/**
	 * Holds the keys title, pubdate, img, imgdes, content and shareurl. Each load replaces it, and
	 * the UI thread reads it after message 0.
	 */
	private Map<String, String> news;
	private Bitmap bitmap;
	private ProgressDialog progressDialog;
	private TextView titleView, pubView, imgdesView, contentView, defenView;
	private ImageView imgView;
	private ImageView[] stars = new ImageView[5];
	PopupWindow popwindow;

	/**
	 * what 0: the article is loaded; 1: loading failed; 2: a rating arrived in obj, arg1 stars
	 * to light (0 leaves them).
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				show();
				break;
			case 1:
				progressDialog.dismiss();
				openOptionsDialog();
				break;
			case 2:
				defenView.setText((String) msg.obj);
				// The query made in load passes 0, so opening an article shows its score without
				// lighting any stars. A tap passes the tapped star's count.
				if (msg.arg1 > 0) {
					setStars(msg.arg1);
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Night mode is read once, so a change applies only the next time the reader is opened.
		boolean isNight = getSharedPreferences("night", MODE_PRIVATE).getBoolean("isnight", false);
		setContentView(isNight ? R.layout.news_read_night : R.layout.news_read);
		offline = ((WwpApplication) getApplication()).getGlobalVariable();
		Bundle bundle = getIntent().getExtras();
		linklist = bundle.getStringArrayList("newslink");
		guidlist = bundle.getStringArrayList("guidlink");
		position = bundle.getInt("position");
		fromsc = bundle.getBoolean(FROMSC);

		titleView = (TextView) findViewById(R.id.art_title);
		pubView = (TextView) findViewById(R.id.art_pub);
		imgView = (ImageView) findViewById(R.id.art_img);
		imgdesView = (TextView) findViewById(R.id.art_imgdes);
		contentView = (TextView) findViewById(R.id.art_content);
		defenView = (TextView) findViewById(R.id.ls_defen_textview);
		// setlisten must run before load because it fills stars, which load's setStars(0) uses.
		setlisten();
		load();
	}

	private String guid() {
		// Offline, newslink already holds the guids; online, the guid comes from guidlist at the
		// same position. The favourites screen passes the same list as both.
		return offline.equals("0") ? linklist.get(position) : guidlist.get(position);
	}

	/** Loads the article at position off the UI thread, and its rating. */
	private void load() {
		// Dims the previous article's stars before the new rating arrives.
		setStars(0);
		progressDialog = ProgressDialog.show(this, "請稍等", "正在讀取...", true);
		new Thread(new Runnable() {
			public void run() {
				try {
					getdata();
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
		Protocol.initGoGa(guid(), new RatingCallback(0));
	}

	private void getdata() throws Exception {
		// For favourites and offline articles, link is the guid itself.
		String link = linklist.get(position);
		if (fromsc) {
			// Any exception raised here, from the database or the network, reaches load's catch
			// and becomes message 1.
			DatabaseService dbservice = new DatabaseService(this);
			AllNews sc = dbservice.findScNewsInfo(guid());
			dbservice.close();
			news = new HashMap<String, String>();
			news.put("title", sc.getTitle());
			news.put("pubdate", sc.getPubdate());
			news.put("img", sc.getImage());
			news.put("imgdes", sc.getImgdes());
			news.put("content", sc.getContent());
			news.put("shareurl", sc.getShareurl());
		} else if (offline.equals("0")) {
			// Only the first map of the returned list is shown.
			news = NewsDataRead.getnews(this, link).get(0);
		} else {
			news = XMLReadActivity.getnews(link).get(0);
		}
		String img = news.get("img");
		// The picture is fetched here, off the UI thread. A missing or empty img leaves bitmap
		// null, and show then hides the image view.
		bitmap = img == null || img.equals("") ? null : DownloaderImg.loadImageFromNetwork(this, img);
	}

	private void show() {
		titleView.setText(news.get("title"));
		pubView.setText(news.get("pubdate"));
		imgdesView.setText(news.get("imgdes"));
		contentView.setText(news.get("content"));
		if (bitmap == null) {
			imgView.setVisibility(View.GONE);
		} else {
			imgView.setVisibility(View.VISIBLE);
			imgView.setImageBitmap(bitmap);
		}
	}

	private void setStars(int n) {
		for (int i = 0; i < 5; i++) {
			// Example: n = 3 lights stars 0 to 2 and dims 3 and 4; n = 0 dims all five.
			stars[i].setImageResource(i < n ? R.drawable.ico_star1 : R.drawable.ico_star2);
		}
	}

	/** Hands a rating answer to the handler; stars is how many to light. */
	private class RatingCallback implements TaskCallback {
		private final int stars;

		RatingCallback(int stars) {
			this.stars = stars;
		}

		public void onSucceed(Object result) {
			// arg1 carries the star count and obj the server's answer. The handler casts obj to
			// String and shows it as text.
			handler.obtainMessage(2, stars, 0, result).sendToTarget();
		}

		/**
		 * A failed rating request changes nothing on screen.
		 */
		public void onFailed(Object error) {
		}
	}

	private void openOptionsDialog() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setMessage(R.string.interror_t);
		ad.setPositiveButton("確認", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				NewsReadActivity.this.finish();
			}
		});
		ad.show();
	}

	private void setlisten() {
		findViewById(R.id.ls_back_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.art_left).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Moving keeps the same lists, changes only position and reloads. At either end a
				// toast is shown instead.
				if (position == 0) {
					Toast.makeText(NewsReadActivity.this, "這是第一篇", Toast.LENGTH_LONG).show();
				} else {
					position--;
					load();
				}
			}
		});
		findViewById(R.id.art_right).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// linklist.size() - 1 is the last index. With a one-entry list, both arrows only
				// show a toast.
				if (position == linklist.size() - 1) {
					Toast.makeText(NewsReadActivity.this, "這是最後一篇", Toast.LENGTH_SHORT).show();
				} else {
					position++;
					load();
				}
			}
		});
		for (int i = 0; i < 5; i++) {
			// n is the star's value: 1 for the first star, 5 for the last.
			final int n = i + 1;
			stars[i] = (ImageView) findViewById(STARS[i]);
			stars[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The guid is read on the UI thread at tap time, so a later arrow tap cannot
					// change which article receives the rating.
					final String guid = guid();
					// initValues blocks until the server answers.
					new Thread() {
						public void run() {
							// The value is sent as a decimal string, from "1" to "5".
							Protocol.initValues("" + n, guid, new RatingCallback(n));
						}
					}.start();
				}
			});
		}
		findViewById(R.id.ls_de_textview).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(NewsReadActivity.this, PingjiaActivity.class));
			}
		});
		findViewById(R.id.news_read_sc).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				savesc();
			}
		});
		findViewById(R.id.news_read_fx).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showShare();
			}
		});
	}

	private void savesc() {
		AllNews sc = new AllNews();
		// The copy is saved under the current guid and the NEWS category, with every field getdata
		// reads back for a favourite.
		sc.setGuid(guid());
		sc.setLeibie(SCLEIBIE);
		sc.setTitle(news.get("title"));
		sc.setPubdate(news.get("pubdate"));
		sc.setImage(news.get("img"));
		sc.setImgdes(news.get("imgdes"));
		sc.setContent(news.get("content"));
		sc.setShareurl(news.get("shareurl"));
		DatabaseService dbservice = new DatabaseService(this);
		dbservice.createTableScNews();
		dbservice.saveScNewsInfo(sc);
		dbservice.close();
		Toast.makeText(this, "已加入收藏", Toast.LENGTH_SHORT).show();
	}

	/** The share popup: Facebook and cancel. */
	private void showShare() {
		View pop = getLayoutInflater().inflate(R.layout.pop_windows, null);
		popwindow = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop.findViewById(R.id.pop_windows_fb).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popwindow.dismiss();
				// The share uses the title and shareurl of the article on screen when the button
				// is tapped.
				shareFacebook(news.get("title"), news.get("shareurl"));
			}
		});
		pop.findViewById(R.id.pop_windows_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popwindow.dismiss();
			}
		});
		popwindow.showAtLocation((View) findViewById(R.id.news_read_main), Gravity.BOTTOM, 0, 0);
	}

	/** Posts to the wall, logging in first when there is no session. */
	private void shareFacebook(final String title, final String shareurl) {
		final FaceBookUtil fb = new FaceBookUtil(this);
		fb.setPostErrorListener(new FaceBookUtil.WallPostErrorListener() {
			public void onError() {
				Toast.makeText(NewsReadActivity.this, "分享失敗", Toast.LENGTH_SHORT).show();
			}
		});
		// With a session, the post goes out at once; otherwise a one-shot listener waits for the
		// login result.
		if (fb.isAuthenticated()) {
			fb.wallPost(title, shareurl);
			return;
		}
		FaceBookSessionEvents.addAuthListener(new FaceBookSessionEvents.AuthListener() {
			public void onAuthSucceed() {
				// Removing itself inside the callback works because FaceBookSessionEvents loops
				// over a copy of its list.
				FaceBookSessionEvents.removeAuthListener(this);
				fb.wallPost(title, shareurl);
			}

			public void onAuthFail(String error) {
				FaceBookSessionEvents.removeAuthListener(this);
				Toast.makeText(NewsReadActivity.this, error, Toast.LENGTH_SHORT).show();
			}
		});
		fb.login();
	}
}
