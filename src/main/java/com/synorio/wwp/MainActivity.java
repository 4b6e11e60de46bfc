/*
 * Runs the app's home screen: it reads the saved ad and today's weather from the local database,
 * shows a six-row section menu, and wires a bottom bar of tab buttons that open other screens. At
 * startup it applies the stored night mode and push setting. When the settings screen returns, it
 * applies night mode or the saved brightness again. The `hour` field is set once when the object
 * is built and is shared by `preinit` and `setIco`, so the weather text and its icon follow the
 * same day/night split. Pressing back asks for confirmation, then saves today's date before
 * closing.
 */
package com.synorio.wwp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synorio.util.ServiceManager;
import com.synorio.wwp.db.AD;
import com.synorio.wwp.db.DatabaseService;
import com.synorio.wwp.db.DateService;
import com.synorio.wwp.xml.ADList;
import com.synorio.wwp.xml.DownloaderImg;
import com.synorio.wwp.xml.MyMainAdapter;
import com.synorio.wwp.xml.Weather;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Most view and listener fields start out null. They are filled in during `onCreate`, first by
 * `preinit` and then by `setlisten`, so nothing may use them before those calls run.
 */
public class MainActivity extends Activity {
	// 广告列表的地址
	private static String adname = "http://3g.news-portal.example/mobile/iphone/advlist.xml";
	// 头条列表的地址
	private static String tqname = "http://3g.news-portal.example/mobile/ipad/news/toplist.xml";

	List<ADList> adlist;
	RelativeLayout rela;
	/**
	 * Holds the "push_yaowen" preferences. Only the "ispush" flag is read, and it decides whether
	 * the notification service starts.
	 */
	SharedPreferences sdp;
	private SharedPreferences spf;
	/**
	 * Read from the "night" preferences in `onCreate`, and read again in `onActivityResult` after
	 * the settings screen may have changed it.
	 */
	private boolean isNight;
	/**
	 * Holds the "isSameDay" preferences. The exit dialog in `onKeyDown` writes today's date here.
	 */
	private SharedPreferences sp;
	/**
	 * Static, so one copy is shared by every instance. `onCreate` fills both from string
	 * resources, before any exit dialog can be built.
	 */
	private static String exittitle, exitcontent;
	private boolean isPush;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout has to be inflated first, because every `findViewById` below returns null
		// until it is.
		setContentView(R.layout.link_main_layout);

		rela = (RelativeLayout) findViewById(R.id.main_head);

		spf = getSharedPreferences("night", Context.MODE_PRIVATE);
		isNight = spf.getBoolean("isnight", false);
		sdp = getSharedPreferences("push_yaowen", Context.MODE_PRIVATE);
		isPush = sdp.getBoolean("ispush", false);

		// 根据存储的状态值，切换日夜间模式
		if (isNight) {
			// Night mode sets the brightness to 0.1 for this window only and swaps the header
			// background. It does not change the system brightness setting.
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			winParams.screenBrightness = 0.1f;
			win.setAttributes(winParams);
			rela.setBackgroundResource(R.drawable.night_list);
			rela.invalidate();
		}

		// Only opened here. The value is written later, when the exit dialog is confirmed.
		sp = getSharedPreferences("isSameDay", Context.MODE_PRIVATE);

		// 根据是否设置推送，启动订阅
		if (isPush) {
			// The notification service starts only when the user has turned on push. Otherwise
			// nothing is subscribed.
			ServiceManager serviceManager = new ServiceManager(this);
			serviceManager.setNotificationIcon(R.drawable.js_p);
			serviceManager.startService();
		}

		// 加载数据
		preinit();

		// 退出提问时的显示内容
		exittitle = getString(R.string.exittitle);
		exitcontent = getString(R.string.exitcontent);
		// `setlisten` assigns `baozhi_button` and `baozhi_text`, so it must run before the lines
		// below, which would otherwise dereference null.
		setlisten();
		// Marks this screen's own tab as the current one, by selecting it and giving it the
		// highlight colour.
		baozhi_button.setSelected(true);
		baozhi_button.setBackgroundColor(getResources().getColor(R.color.button_select));
		baozhi_text.setSelected(true);
		baozhi_text.setBackgroundColor(getResources().getColor(R.color.button_select));

	}

	ListView listView;
	private List<Map<String, Object>> data;
	private ImageView logoView;

	// 获取数据库中的数据，并根据数据进行加载
	private void preinit() {
		// The database is opened here and closed after the ad and weather reads. None of the
		// listeners created later use it.
		DatabaseService dbservice = new DatabaseService(MainActivity.this);

		listView = (ListView) findViewById(R.id.middlist);
		// `getdata` builds `data`, which the adapter on the next line needs.
		getdata();
		// The from/to arrays passed here bind only the "pic" key, to the `main_menu` view of each
		// row.
		MyMainAdapter adapter = new MyMainAdapter(this, data,
				R.layout.link_main_midd, new String[] { "pic" },
				new int[] { R.id.main_menu });
		/* 添加适配器到ListView */
		listView.setAdapter(adapter);
		listView.setDividerHeight(0);
		// 获得数据库中的AD数据
		AD ad = dbservice.findADInfo();
		// With no AD row, `link` and `adimg` keep their field defaults.
		if (ad != null) {
			link = ad.getLink();
			adimg = ad.getImage();
		}
		// The same date string is the lookup key for the weather row and the text shown in the
		// header.
		String date = DateService.getNowDate();
		// Any exception in the lookup or the view updates is printed and skips only the header.
		// The menu, listeners and ad setup below still run.
		try {
			// 获得数据库中的天气信息
			Weather weath = dbservice.findWeathInfo(date);
			ImageView icon_img = (ImageView) findViewById(R.id.main_top_icon);
			TextView cen_txt = (TextView) findViewById(R.id.main_top_cent);
			TextView date_txt = (TextView) findViewById(R.id.main_top_date);
			// With no weather row for today, the header views keep their layout contents.
			if (weath != null) {
				nowcent = weath.getCentigrade();
				// Night hours, as in setIco, show the afternoon-and-night forecast.
				if (hour < 6 || hour >= 19) {
					nowWeather = weath.getWeatherPm();
				} else {
					nowWeather = weath.getWeatherAm();
				}
				// Adds a place label in front of the temperature before it is shown.
				nowcent = "香港 " + nowcent;
				System.out.println(nowWeather);
				// Passes the same AM/PM choice made above, so the icon matches the text that is
				// shown.
				setIco(icon_img, nowWeather);
				cen_txt.setText(nowcent);
				date_txt.setText(date);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Closed once both reads are done. Later code only uses the values copied into fields.
		dbservice.close();
		/* 为ListView设置监听器 */
		OnItemClickListener listener = new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The item is one of the maps built in `getdata`. Its "textview" key holds the
				// Activity class that the row opens.
				HashMap<String, Object> hm = (HashMap<String, Object>) parent
						.getItemAtPosition(position);
				Class<Activity> activityClass = (Class<Activity>) hm.get("textview");
				Intent intent_news = new Intent(MainActivity.this, activityClass);
				startActivity(intent_news);
				// Finishing here removes the home screen from the back stack, so backing out of a
				// section does not return to it.
				MainActivity.this.finish();
			}
		};
		OnClickListener ad_listener = new OnClickListener() {
			public void onClick(View v) {
				Intent intent1 = new Intent(MainActivity.this,
						ADWebViewActivity.class);
				Bundle bundle = new Bundle();
				// Concatenating with an empty string turns the field into a String for the bundle.
				// The value is the AD link or the default from the field.
				bundle.putString("link", link + "");
				intent1.putExtras(bundle);
				startActivity(intent1);
			}
		};
		listView.setOnItemClickListener(listener);

		logoView = (ImageView) findViewById(R.id.logo);
		logoView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String url = "http://www.news-portal.example";
				// `ACTION_VIEW` with an http URI hands the address to whatever app handles web
				// links, normally a browser.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		});

		ad_button = (ImageView) findViewById(R.id.adimg);
		// The image is fetched on a worker thread and shown on the main one. A failed download is
		// ignored; the ad view then gets a null bitmap and stays blank but still opens the ad link
		// when tapped.
		new Thread() {
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = DownloaderImg.loadImageFromNetwork(MainActivity.this, adimg);
				} catch (Exception e) {
				}
				final Bitmap shown = bitmap;
				runOnUiThread(new Runnable() {
					public void run() {
						ad_button.setImageBitmap(shown);
					}
				});
			}
		}.start();
		// The click listener is attached without waiting for the download, so the ad can be tapped
		// before its image appears.
		ad_button.setOnClickListener(ad_listener);
	}

	/* 为菜单列表准备数据 */
	private void getdata() {
		// A new list is built on every call. It holds six maps in display order.
		data = new ArrayList<Map<String, Object>>();
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("pic", R.drawable.phone_menu_yw);
		hm.put("textview", YaowenActivity.class);
		// "link" holds a background drawable id: the "top" variant for the first row, "bottom" for
		// the last, and "05" for the four in between. The adapter binding above does not use this
		// key.
		hm.put("link", R.drawable.menu_bg_top);
		data.add(hm);

		HashMap<String, Object> hm1 = new HashMap<String, Object>();
		hm1.put("pic", R.drawable.phone_menu_pl);
		hm1.put("textview", PinglunActivity.class);
		hm1.put("link", R.drawable.menu_bg_05);
		data.add(hm1);

		HashMap<String, Object> hm2 = new HashMap<String, Object>();
		hm2.put("pic", R.drawable.phone_menu_hk);
		hm2.put("textview", GangwenActivity.class);
		hm2.put("link", R.drawable.menu_bg_05);
		data.add(hm2);

		HashMap<String, Object> hm3 = new HashMap<String, Object>();
		hm3.put("pic", R.drawable.phone_menu_gj);
		hm3.put("textview", GuojiActivity.class);
		hm3.put("link", R.drawable.menu_bg_05);
		data.add(hm3);

		HashMap<String, Object> hm4 = new HashMap<String, Object>();
		hm4.put("pic", R.drawable.phone_menu_cj);
		hm4.put("textview", CaijingActivity.class);
		hm4.put("link", R.drawable.menu_bg_05);
		data.add(hm4);

		HashMap<String, Object> hm5 = new HashMap<String, Object>();
		hm5.put("pic", R.drawable.phone_menu_wh);
		hm5.put("textview", WenhuaActivity.class);
		hm5.put("link", R.drawable.menu_bg_bottom);
		data.add(hm5);
	}

	/* 设置监听器 */
	OnClickListener yaowen_listener = null;
	OnClickListener pinglun_listener = null;
	OnClickListener gangwen_listener = null;
	OnClickListener guoji_listener = null;
	OnClickListener caijing_listener = null;
	OnClickListener wenhua_listener = null;
	OnClickListener baozhi_listener = null;
	OnClickListener jishi_listener = null;
	OnClickListener tupian_listener = null;
	OnClickListener toupiao_listener = null;
	OnClickListener sheding_listener = null;
	OnClickListener zhuanti_listener = null;

	/* 设置按钮 */
	ImageButton yaowen_button, pinglun_button, gangwen_button, guoji_button,
			caijing_button, wenhua_button;
	ImageView baozhi_button, jishi_button, tupian_button, toupiao_button,sheding_button,zhuanti_button;
	ImageView ad_button;

	TextView baozhi_text, jishi_text,
			tupian_text, toupiao_text,sheding_text,zhuanti_text;
	
	/**
	 * The default ad target, used when the database has no AD row. `preinit` replaces it
	 * otherwise.
	 */
	String link = "http://www.news-portal.example";
	private String adimg = "";
	private String nowcent = "";
	private String showdate = "";
	private String nowWeather;
	private String icon = "";

	/**
	 * "HH" gives the 24-hour hour as two digits, so parsing it yields 0 to 23.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("HH");

	private int lightvalue = 0;
	/**
	 * Field initializers run in order before `onCreate`, so `sdf` above already exists here. The
	 * value is fixed for the life of the instance: a screen opened at 18:59 keeps its daytime
	 * choices after 19:00.
	 */
	int hour = Integer.parseInt(sdf.format(new Date()));
	
	private void setlisten() {
		// Each section listener follows the same pattern: start the target screen, then finish
		// this one so it leaves the back stack.
		yaowen_listener = new OnClickListener() {
			public void onClick(View v) {
				Intent intent0 = new Intent(MainActivity.this,
						YaowenActivity.class);

				startActivity(intent0);
				MainActivity.this.finish();
			}
		};

		pinglun_listener = new OnClickListener() {
			public void onClick(View v) {
				Intent intent1 = new Intent(MainActivity.this,
						PinglunActivity.class);

				startActivity(intent1);
				MainActivity.this.finish();
			}
		};

		gangwen_listener = new OnClickListener() {
			public void onClick(View v) {
				Intent intent2 = new Intent(MainActivity.this,
						GangwenActivity.class);

				startActivity(intent2);
				MainActivity.this.finish();
			}
		};

		guoji_listener = new OnClickListener() {
			public void onClick(View v) {
				Intent intent3 = new Intent(MainActivity.this,
						GuojiActivity.class);

				startActivity(intent3);
				MainActivity.this.finish();
			}
		};

		caijing_listener = new OnClickListener() {
			public void onClick(View v) {
				Intent intent4 = new Intent(MainActivity.this,
						CaijingActivity.class);

				startActivity(intent4);
				MainActivity.this.finish();
			}
		};

		wenhua_listener = new OnClickListener() {
			public void onClick(View v) {
				Intent intent5 = new Intent(MainActivity.this,
						WenhuaActivity.class);
				startActivity(intent5);
				MainActivity.this.finish();
			}
		};

		// The home tab restarts this activity, which reloads the preferences, the database values
		// and `hour`.
		baozhi_listener = new OnClickListener() {
			public void onClick(View v) {

				Intent intent6 = new Intent(MainActivity.this,
						MainActivity.class);
				startActivity(intent6);
				MainActivity.this.finish();
			}
		};

		jishi_listener = new OnClickListener() {
			public void onClick(View v) {
				Intent intent7 = new Intent(MainActivity.this,
						JishiActivity.class);

				startActivity(intent7);
				MainActivity.this.finish();
			}
		};

		tupian_listener = new OnClickListener() {
			public void onClick(View v) {
				Intent intent8 = new Intent(MainActivity.this,
						PicNewsActivity.class);

				startActivity(intent8);
				MainActivity.this.finish();
			}
		};

		toupiao_listener = new OnClickListener() {
			public void onClick(View v) {
				Intent intent9 = new Intent(MainActivity.this,
						ToupiaoActivity.class);

				startActivity(intent9);
				MainActivity.this.finish();
			}
		};
		// Settings is the only target that does not finish this screen. It uses request code 100,
		// which `onActivityResult` waits for.
		sheding_listener = new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						ShedingActivity.class);
				startActivityForResult(intent, 100);
			}
		};
		zhuanti_listener = new OnClickListener() {
			public void onClick(View v) {
				Intent intenta = new Intent(MainActivity.this,
						ZhuanTiActivity.class);

				startActivity(intenta);
				MainActivity.this.finish();
			}
		};

		// The icon and the label of each tab share one listener. The settings tab has only an
		// icon.
		zhuanti_button = (ImageView) findViewById(R.id.zhuanti_button);
		zhuanti_text = (TextView) findViewById(R.id.zhuanti_textview);
		zhuanti_button.setOnClickListener(zhuanti_listener);
		zhuanti_text.setOnClickListener(zhuanti_listener);
		
		
		baozhi_button = (ImageView) findViewById(R.id.baozhi_button);
		baozhi_button.setOnClickListener(baozhi_listener);
		baozhi_text = (TextView) findViewById(R.id.baozhi_textview);
		baozhi_text.setOnClickListener(baozhi_listener);

		jishi_button = (ImageView) findViewById(R.id.jishi_button);
		jishi_button.setOnClickListener(jishi_listener);
		jishi_text = (TextView) findViewById(R.id.jishi_textview);
		jishi_text.setOnClickListener(jishi_listener);

		tupian_button = (ImageView) findViewById(R.id.tupian_button);
		tupian_button.setOnClickListener(tupian_listener);
		tupian_text = (TextView) findViewById(R.id.tupian_textview);
		tupian_text.setOnClickListener(tupian_listener);

		toupiao_button = (ImageView) findViewById(R.id.toupiao_button);
		toupiao_button.setOnClickListener(toupiao_listener);
		toupiao_text = (TextView) findViewById(R.id.toupiao_textview);
		toupiao_text.setOnClickListener(toupiao_listener);

		sheding_button = (ImageView) findViewById(R.id.ls_sheding_button);
		sheding_button.setOnClickListener(sheding_listener);

	}

	/**
	 * Builds the same exit prompt as `onKeyDown`, but its confirm button ends the whole process
	 * with `System.exit` and does not save the date.
	 */
	private void openOptionsDialog() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(exittitle);
		ad.setMessage(exitcontent);
		ad.setPositiveButton("確認",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int i) {

						System.exit(0);

						MainActivity.this.finish();
					}
				});
		ad.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int i) {
						dialog.dismiss();
					}
				});
		ad.show();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	
	
	/**
	 * Chooses the weather icon by exact string match against a fixed list of weather texts. Each
	 * match picks an "n" drawable at night (hour below 6 or at least 19) or a "d" drawable
	 * otherwise. For example, "多云" at hour 20 gives n01, and at hour 10 gives d01.
	 */
	public void setIco(ImageView iv, String nowWeather) {
		// `equals` is called on the literal, so a null `nowWeather` does not throw. It simply
		// fails every test and reaches the final branch.
		if ("晴".equals(nowWeather)) {
			if (hour < 6 || hour >= 19) {
				iv.setImageResource(R.drawable.n00);
			} else {
				iv.setImageResource(R.drawable.d00);
			}
		} else if ("多云".equals(nowWeather)) {
			if (hour < 6 || hour >= 19) {
				iv.setImageResource(R.drawable.n01);
			} else {
				iv.setImageResource(R.drawable.d01);
			}
		} else if ("阴".equals(nowWeather)) {
			if (hour < 6 || hour >= 19) {
				iv.setImageResource(R.drawable.n02);
			} else {
				iv.setImageResource(R.drawable.d02);
			}
		} else if ("阵雨".equals(nowWeather)) {
			if (hour < 6 || hour >= 19) {
				iv.setImageResource(R.drawable.n03);
			} else {
				iv.setImageResource(R.drawable.d03);
			}
		} else if ("雷阵雨".equals(nowWeather)) {
			if (hour < 6 || hour >= 19) {
				iv.setImageResource(R.drawable.n04);
			} else {
				iv.setImageResource(R.drawable.d04);
			}
		} else if ("雷阵雨伴有冰雹".equals(nowWeather)) {
			if (hour < 6 || hour >= 19) {
				iv.setImageResource(R.drawable.n05);
			} else {
				iv.setImageResource(R.drawable.d05);
			}
		} else if ("雨夹雪".equals(nowWeather)) {
			if (hour < 6 || hour >= 19) {
				iv.setImageResource(R.drawable.n06);
			} else {
				iv.setImageResource(R.drawable.d06);
			}
		} else if ("小雨".equals(nowWeather)) {
			if (hour < 6 || hour >= 19) {
				iv.setImageResource(R.drawable.n07);
			} else {
				iv.setImageResource(R.drawable.d07);
			}
		} else if ("中雨".equals(nowWeather)) {
			if (hour < 6 || hour >= 19) {
				iv.setImageResource(R.drawable.n08);
			} else {
				iv.setImageResource(R.drawable.d08);
			}
		} else if ("大雨".equals(nowWeather)) {
			if (hour < 6 || hour >= 19) {
				iv.setImageResource(R.drawable.n09);
			} else {
				iv.setImageResource(R.drawable.d09);
			}
		} else if ("暴雨".equals(nowWeather)) {
			if (hour < 6 || hour >= 19) {
				iv.setImageResource(R.drawable.n10);
			} else {
				iv.setImageResource(R.drawable.d10);
			}
		} else if ("大暴雨".equals(nowWeather)) {
			if (hour < 6 || hour >= 19) {
				iv.setImageResource(R.drawable.n11);
			} else {
				iv.setImageResource(R.drawable.d11);
			}
		} else if ("特大暴雨".equals(nowWeather)) {
			if (hour < 6 || hour >= 19) {
				iv.setImageResource(R.drawable.n12);
			} else {
				iv.setImageResource(R.drawable.d12);
			}
		} else if ("阵雪".equals(nowWeather)) {
			if (hour < 6 || hour >= 19) {
				iv.setImageResource(R.drawable.n13);
			} else {
				iv.setImageResource(R.drawable.d13);
			}
		} else if ("小雪".equals(nowWeather)) {
			if (hour < 6 || hour >= 19) {
				iv.setImageResource(R.drawable.n14);
			} else {
				iv.setImageResource(R.drawable.d14);
			}
		} else if ("中雪".equals(nowWeather)) {
			if (hour < 6 || hour >= 19) {
				iv.setImageResource(R.drawable.n15);
			} else {
				iv.setImageResource(R.drawable.d15);
			}
		} else if ("大雪".equals(nowWeather)) {
			if (hour < 6 || hour >= 19) {
				iv.setImageResource(R.drawable.n16);
			} else {
				iv.setImageResource(R.drawable.d16);
			}
		} else if ("暴雪".equals(nowWeather)) {
			if (hour < 6 || hour >= 19) {
				iv.setImageResource(R.drawable.n17);
			} else {
				iv.setImageResource(R.drawable.d17);
			}
		} else if ("雾".equals(nowWeather)) {
			if (hour < 6 || hour >= 19) {
				iv.setImageResource(R.drawable.n18);
			} else {
				iv.setImageResource(R.drawable.d18);
			}
		} else if ("冻雨".equals(nowWeather)) {
			if (hour < 6 || hour >= 19) {
				iv.setImageResource(R.drawable.n19);
			} else {
				iv.setImageResource(R.drawable.d19);
			}
		} else if ("沙尘暴".equals(nowWeather)) {
			if (hour < 6 || hour >= 19) {
				iv.setImageResource(R.drawable.n20);
			} else {
				iv.setImageResource(R.drawable.d20);
			}
		} else if ("小雨转中雨".equals(nowWeather)) {
			if (hour < 6 || hour >= 19) {
				iv.setImageResource(R.drawable.n21);
			} else {
				iv.setImageResource(R.drawable.d21);
			}
		} else if ("中雨转大雨".equals(nowWeather)) {
			if (hour < 6 || hour >= 19) {
				iv.setImageResource(R.drawable.n22);
			} else {
				iv.setImageResource(R.drawable.d22);
			}
		} else if ("大雨转暴雨".equals(nowWeather)) {
			if (hour < 6 || hour >= 19) {
				iv.setImageResource(R.drawable.n23);
			} else {
				iv.setImageResource(R.drawable.d23);
			}
		} else if ("暴雨转大暴雨".equals(nowWeather)) {
			if (hour < 6 || hour >= 19) {
				iv.setImageResource(R.drawable.n24);
			} else {
				iv.setImageResource(R.drawable.d24);
			}
		} else if ("大暴雨转特大暴雨".equals(nowWeather)) {
			if (hour < 6 || hour >= 19) {
				iv.setImageResource(R.drawable.n25);
			} else {
				iv.setImageResource(R.drawable.d25);
			}
		} else if ("小雪转中雪".equals(nowWeather)) {
			if (hour < 6 || hour >= 19) {
				iv.setImageResource(R.drawable.n26);
			} else {
				iv.setImageResource(R.drawable.d26);
			}
		} else if ("中雪转大雪".equals(nowWeather)) {
			if (hour < 6 || hour >= 19) {
				iv.setImageResource(R.drawable.n27);
			} else {
				iv.setImageResource(R.drawable.d27);
			}
		} else if ("大雪转暴雪".equals(nowWeather)) {
			if (hour < 6 || hour >= 19) {
				iv.setImageResource(R.drawable.n28);
			} else {
				iv.setImageResource(R.drawable.d28);
			}
		} else if ("浮尘".equals(nowWeather)) {
			if (hour < 6 || hour >= 19) {
				iv.setImageResource(R.drawable.n29);
			} else {
				iv.setImageResource(R.drawable.d29);
			}
		} else if ("扬沙".equals(nowWeather)) {
			if (hour < 6 || hour >= 19) {
				iv.setImageResource(R.drawable.n30);
			} else {
				iv.setImageResource(R.drawable.d30);
			}
		} else if ("强沙尘暴".equals(nowWeather)) {
			if (hour < 6 || hour >= 19) {
				iv.setImageResource(R.drawable.n31);
			} else {
				iv.setImageResource(R.drawable.d31);
			}
		} else {
			// Any unrecognised or null text gets n31, whatever the hour.
			iv.setImageResource(R.drawable.n31);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not close the screen directly. It shows a confirm/cancel dialog and returns
		// true, so the system does not act on the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle(exittitle);
			ad.setMessage(exitcontent);
			ad.setPositiveButton("確認",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int i) {
							// Confirming stores today's date as yyyy-MM-dd under "date". `commit`
							// writes synchronously, so the value is saved before `finish` runs.
							Editor sharedit = sp.edit();
							DateFormat targetFormat = new SimpleDateFormat(
									"yyyy-MM-dd");
							String yestd = targetFormat.format(new Date());
							sharedit.putString("date", yestd);
							sharedit.commit();

							MainActivity.this.finish();
						}
					});
			ad.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int i) {
							dialog.dismiss();
						}
					});
			ad.show();
			return true;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

	/**
	 * `resultCode` and `data` are ignored. Returning from settings with request code 100 always
	 * reapplies the display settings, however that screen closed.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 100:
			
			
			// The "brightness" preferences hold the manual level that is used when night mode is
			// off.
			SharedPreferences sharedp = this.getSharedPreferences("brightness",
					Context.MODE_PRIVATE);
			// Looked up again so the header background below can be changed.
			rela = (RelativeLayout) findViewById(R.id.main_head);

			spf = getSharedPreferences("night", Context.MODE_PRIVATE);
			isNight = spf.getBoolean("isnight", false);
			// If the system setting cannot be read, `screenMode` stays manual and the stored level
			// is used.
			int screenMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
			try {
				screenMode = Settings.System.getInt(getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS_MODE);
			} catch (SettingNotFoundException e) {
				e.printStackTrace();
			}

			// Night mode repeats the startup branch: window brightness 0.1 and the night header.
			if (isNight) {
				Window win = getWindow();
				WindowManager.LayoutParams winParams = win.getAttributes();
				winParams.screenBrightness = 0.1f;
				win.setAttributes(winParams);

				rela.setBackgroundResource(R.drawable.night_list);
				rela.invalidate();
			} else {
				Window win = getWindow();
				WindowManager.LayoutParams winParams = win.getAttributes();

				// In manual mode the stored level, on a 0–255 scale, is divided by 255 to fit the
				// window's 0–1 range. The default 240 gives about 0.94.
				if (screenMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
					winParams.screenBrightness = sharedp.getFloat(
							"screenbrightness", 240) / 255;
				} else {
					// In automatic mode the window override is cleared, so the system brightness
					// applies again.
					winParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
				}

				win.setAttributes(winParams);
				// Puts back the day header, which the night branch may have replaced earlier.
				rela.setBackgroundResource(R.drawable.bg_main);
				rela.invalidate();
			}
			
			break;

		default:
			break;
		}
	}
}
