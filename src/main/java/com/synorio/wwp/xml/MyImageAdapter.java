/*
 * Grid adapter built from a list of maps. The constructor copies each map's "smallpic" and "guid"
 * values into two index-aligned sequences, and the item count is the number of maps. getView
 * fetches a bitmap for a position's URL through WebImageBuilder. It tags the view with an Imgdes
 * holding the whole guid list.
 */
package com.synorio.wwp.xml;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyImageAdapter extends BaseAdapter {
	private String[] mImageIds;
	private List<Map<String, Object>> mData;
	private Context mContext;
	private ArrayList<String> imgid;

	public MyImageAdapter(Context c, List<Map<String,Object>> data) {
		mData = data;
		mContext=c;
		Iterator<Map<String,Object>> iter = mData.iterator();
		Map<String,Object> map = new HashMap<String,Object>();
		ArrayList<String> list = new ArrayList<String>();
		ArrayList<String> imglistid = new ArrayList<String>();
		while(iter.hasNext()){
			map = iter.next();
			// A map without these keys contributes null at that position, which keeps both
			// sequences aligned.
			String url = (String) map.get("smallpic");
			String guid = (String) map.get("guid");
			list.add(url);
			imglistid.add(guid);
		}
		int size =list.size();
		String []result=list.toArray(new String[size]);
		imgid = imglistid;
		mImageIds = result;
	}

	public int getCount() {
		return mImageIds.length;
	}

	/**
	 * Returns the position itself, not the data map.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {

		ImageView imageView;

		Imgdes holder = new Imgdes();
		if (convertView == null) {
			imageView = new ImageView(mContext);
			// A new 98 by 65 view is built only when there is no recycled view to reuse.
			imageView.setLayoutParams(new AbsListView.LayoutParams(98,65));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			imageView = (ImageView) convertView;

		}

		// The bitmap is fetched again on every call, including for recycled views; nothing is
		// cached here.
		Bitmap bitmap = WebImageBuilder.returnBitMap(mImageIds[position]);
		imageView.setImageBitmap(bitmap);
                
		// The tag holds every guid, not just this position's, so whoever reads it must index it by
		// position.
		holder.setImgid(imgid);
		imageView.setTag(holder);
		return imageView;

	}
}
