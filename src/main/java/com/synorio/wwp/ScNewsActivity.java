/*
 * Lists favourites in two tabs on a Mytabhost: text favourites (NEWS) and picture favourites (TP).
 * show reads both from scnews and turns them into ImageAndTextListAdapter rows. Tapping a text row
 * opens NewsReadActivity over all text favourites with fromsc set; tapping a picture row passes
 * the picture fields to PicScReadActivity as parallel lists. Deleting through the context menu
 * removes the row from scnews, and for a picture favourite its stored file too, then rebuilds both
 * lists.
 */
package com.synorio.wwp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.synorio.util.Mytabhost;
import com.synorio.util.WriteToSdCard;
import com.synorio.wwp.db.AllNews;
import com.synorio.wwp.db.DatabaseService;

import java.util.ArrayList;

/**
 * My favourites, opened from the settings screen: the text and picture news kept in scnews, one
 * tab each. A row opens its kept copy; a long press offers to delete it.
 */
public class ScNewsActivity extends Activity {
	private ListView textListView;
	private ListView picListView;
	private ArrayList<AllNews> textlist;
	/**
	 * show replaces both lists and both adapters together, so a row's position always indexes the
	 * matching list.
	 */
	private ArrayList<AllNews> piclist;
	/** The row long-pressed last: the submenu's items carry no menu info of their own. */
	private AllNews selected;
	WriteToSdCard wts = new WriteToSdCard();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_tabhost);
		Mytabhost tabHost = (Mytabhost) findViewById(android.R.id.tabhost);
		// setup must be called before tabs are added when the TabHost is found by id rather than
		// through a TabActivity.
		tabHost.setup();
		LayoutInflater inflater = getLayoutInflater();
		inflater.inflate(R.layout.text_news_tab, tabHost.getTabContentView());
		inflater.inflate(R.layout.pic_news_tab, tabHost.getTabContentView());
		tabHost.addTab(tabHost.newTabSpec("text").setIndicator("文字新聞").setContent(R.id.txtnews_linear));
		tabHost.addTab(tabHost.newTabSpec("pic").setIndicator("圖片新聞").setContent(R.id.scpicnews));
		textListView = (ListView) findViewById(R.id.sc_newslist);
		picListView = (ListView) findViewById(R.id.scpicnews);
		textListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The same guid list goes into both newslink and guidlink, so NewsReadActivity
				// finds the guid in either mode.
				ArrayList<String> guids = new ArrayList<String>();
				for (AllNews sc : textlist) {
					guids.add(sc.getGuid());
				}
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("newslink", guids);
				bundle.putStringArrayList("guidlink", guids);
				bundle.putInt("position", position);
				bundle.putBoolean(NewsReadActivity.FROMSC, true);
				startActivity(new Intent(ScNewsActivity.this, NewsReadActivity.class).putExtras(bundle));
			}
		});
		picListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<String> pictitlelist = new ArrayList<String>();
				ArrayList<String> picpublist = new ArrayList<String>();
				ArrayList<String> picimglist = new ArrayList<String>();
				ArrayList<String> picimgdesclist = new ArrayList<String>();
				// The four lists stay aligned by index, one entry per picture favourite, so
				// position picks the same favourite in each.
				for (AllNews sc : piclist) {
					pictitlelist.add(sc.getTitle());
					picpublist.add(sc.getPubdate());
					picimglist.add(sc.getImage());
					picimgdesclist.add(sc.getImgdes());
				}
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("pictitlelist", pictitlelist);
				bundle.putStringArrayList("picpublist", picpublist);
				bundle.putStringArrayList("picimglist", picimglist);
				bundle.putStringArrayList("picimgdesclist", picimgdesclist);
				bundle.putInt("position", position);
				startActivity(new Intent(ScNewsActivity.this, PicScReadActivity.class).putExtras(bundle));
			}
		});
		// A long press on either list calls onCreateContextMenu with the pressed list as v, which
		// is how the two tabs are told apart.
		registerForContextMenu(textListView);
		registerForContextMenu(picListView);
		show();
	}

	/** Fills both tabs from scnews. */
	private void show() {
		DatabaseService dbservice = new DatabaseService(this);
		textlist = dbservice.getAllScNews(NewsReadActivity.SCLEIBIE);
		piclist = dbservice.getAllScNews("TP");
		dbservice.close();
		textListView.setAdapter(adapter(textlist, textListView));
		picListView.setAdapter(adapter(piclist, picListView));
	}

	private ImageAndTextListAdapter adapter(ArrayList<AllNews> list, ListView listView) {
		ArrayList<ImageAndText> rows = new ArrayList<ImageAndText>();
		for (AllNews sc : list) {
			rows.add(new ImageAndText(sc.getImage(), sc.getTitle(), sc.getGuid()));
		}
		return new ImageAndTextListAdapter(this, rows, listView);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The info is an AdapterContextMenuInfo because the menu was registered on ListViews.
		int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		// Example: a long press on row 2 of the picture tab sets selected to piclist.get(2).
		selected = (v == textListView ? textlist : piclist).get(position);
		getMenuInflater().inflate(R.menu.deltscmenu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.delet_ok) {
			DatabaseService dbservice = new DatabaseService(this);
			// The delete matches on guid only, not on category.
			dbservice.deleteItemData("scnews", selected.getGuid());
			dbservice.close();
			// A picture favourite's file is kept under its URL, the row's image.
			if ("TP".equals(selected.getLeibie())) {
				wts.deleteSDFile(selected.getImage());
			}
			// Reloading from the database realigns the positions once the row is gone.
			show();
			return true;
		}
		return super.onContextItemSelected(item);
	}
}
