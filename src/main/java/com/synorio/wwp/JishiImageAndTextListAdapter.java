/*
 * Adapts the activity's story list for the list view, exposing at most count rows so the activity
 * can page by raising count. Rows are inflated with a day or night layout chosen from the "night"
 * preference, then recycled through their JishiViewCache tag. Each bind sets the title, the date
 * and a placeholder image tagged with the story's image address.
 */
package com.synorio.wwp;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class JishiImageAndTextListAdapter extends ArrayAdapter<JishiImageAndText> {
	
	/**
	 * Number of rows shown; JishiActivity adds 15 on each load-more.
	 */
	int count=15;
	/**
	 * The same list object the activity passes in, so the activity's clear() is seen here.
	 */
	List<JishiImageAndText> imageAndTexts;
	Context context;

	
	public JishiImageAndTextListAdapter(Activity activity, List<JishiImageAndText> imageAndTexts, ListView listView) {
		super(activity, 0, imageAndTexts);
		this.imageAndTexts = imageAndTexts;
		this.context=activity;
	}
	@Override 
	public int getCount() {
		int i;
		if(imageAndTexts.size()>count)i=count;
		else
			i=imageAndTexts.size();
	    return i;   
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		Activity activity = (Activity) getContext();
		View rowView = convertView;
		JishiViewCache viewCache;
		if (rowView == null ) {
			LayoutInflater inflater = activity.getLayoutInflater();
			
			// Read only when inflating a new row; recycled rows keep the layout of the theme they
			// were created with.
			boolean isNight = context.getSharedPreferences("night", Context.MODE_PRIVATE).getBoolean("isnight", false);
			if (isNight) {
				rowView = inflater.inflate(R.layout.js_list_item_night, null);
			}else{
				rowView = inflater.inflate(R.layout.js_list_item, null);
			}
			viewCache = new JishiViewCache(rowView);
			rowView.setTag(viewCache);
		}
		else 
		{
			viewCache = (JishiViewCache) rowView.getTag();
		}
		JishiImageAndText imageAndText = getItem(position);
		String imageUrl = imageAndText.getImgurl();
		ImageView imageView = viewCache.getImageView();
		// Reset to the js_p placeholder on every bind, so a recycled row does not keep the
		// previous story's picture.
		imageView.setTag(imageUrl);
		imageView.setImageResource(R.drawable.js_p);

		TextView textView = viewCache.getTextView();
		textView.setText(imageAndText.getTitle());

		TextView dateView = viewCache.getDateView();
		dateView.setText(imageAndText.getDate());

		return rowView;
	}

}
