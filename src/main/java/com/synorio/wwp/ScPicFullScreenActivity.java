/*
 * A full-screen gallery of the kept pictures, with no title bar. MyGallery moves it one picture
 * per fling, and each picture is read from its stored copy; the gallery opens at the passed
 * position. The extras bundle is kept and reused, so the portrait reader opened on rotation gets
 * the same lists, with position set to the picture in view.
 */
package com.synorio.wwp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.synorio.util.MyGallery;
import com.synorio.util.WriteToSdCard;

import java.util.ArrayList;

/**
 * The kept pictures full screen, from PicScReadActivity's extras (pictitlelist, picpublist,
 * picimglist, picimgdesclist, position); turning back to portrait reopens PicScReadActivity at
 * the picture shown.
 */
public class ScPicFullScreenActivity extends Activity {
	private Bundle bundle;
	private ArrayList<String> picimglist;
	private MyGallery picGallery;
	WriteToSdCard wts = new WriteToSdCard();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏
		setContentView(R.layout.picgallery);
		//夜间模式
		if (getSharedPreferences("night", MODE_PRIVATE).getBoolean("isnight", false)) {
			WindowManager.LayoutParams winParams = getWindow().getAttributes();
			// A brightness of 0.1 dims this window only, and only in night mode.
			winParams.screenBrightness = 0.1f;
			getWindow().setAttributes(winParams);
			findViewById(R.id.gallery).setBackgroundResource(R.drawable.night_list);
		}
		bundle = getIntent().getExtras();
		picimglist = bundle.getStringArrayList("picimglist");
		picGallery = (MyGallery) findViewById(R.id.mygallery);
		picGallery.setAdapter(new BaseAdapter() {
			public int getCount() {
				// There is one page per picture URL; the other extras are only passed on.
				return picimglist.size();
			}

			public Object getItem(int position) {
				// Items are plain indexes, and getView looks up the URL itself.
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			// Each picture is read from its SD card copy and fitted to the screen.
			public View getView(int position, View convertView, ViewGroup parent) {
				// Every call creates a new ImageView and decodes the file again, since convertView
				// is ignored.
				ImageView i = new ImageView(ScPicFullScreenActivity.this);
				i.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				i.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// An unreadable file decodes to null and leaves the page empty.
				i.setImageBitmap(BitmapFactory.decodeFile(wts.readFromSdk(ScPicFullScreenActivity.this, picimglist.get(position)).toString()));
				return i;
			}
		});
		// Set after the adapter, so the position exists in it.
		picGallery.setSelection(bundle.getInt("position"));
	}

	//监听横竖屏变化
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// This is called instead of a restart only when the activity handles orientation changes
		// itself. Only a switch to portrait leaves this screen.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			bundle.putInt("position", picGallery.getSelectedItemPosition());
			startActivity(new Intent(this, PicScReadActivity.class).putExtras(bundle));
			// Finishing means Back from the reader does not return to this full-screen view.
			finish();
		}
	}
}
