/*
 * A list adapter that shows each ImageAndText as a row with a picture and a title. It inflates the
 * night or day row layout according to the night preference and reuses recycled rows through the
 * JishiViewCache kept as the row's tag. The picture is either a drawable resource id, set at once,
 * or a URL fetched on a new background thread for each bind and posted back to the UI thread.
 */
package com.synorio.wwp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synorio.wwp.xml.DownloaderImg;

import java.util.List;

public class ImageAndTextListAdapter extends ArrayAdapter<ImageAndText> {

	Context context;

	public ImageAndTextListAdapter(Activity activity, List<ImageAndText> imageAndTexts, ListView listView) {
		// Resource id 0 is passed because getView inflates its own rows and never uses
		// ArrayAdapter's default view.
		super(activity, 0, imageAndTexts);
		this.context = activity;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final Activity activity = (Activity) getContext();
		View rowView = convertView;
		JishiViewCache viewCache;
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			// The mode is read only when a row is inflated, so recycled rows keep the layout they
			// were built with.
			boolean isNight = context.getSharedPreferences("night", Context.MODE_PRIVATE).getBoolean("isnight", false);
			if (isNight) {
				rowView = inflater.inflate(R.layout.list_item_night, null);
			} else {
				rowView = inflater.inflate(R.layout.list_item, null);
			}
			viewCache = new JishiViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (JishiViewCache) rowView.getTag();
		}
		ImageAndText imageAndText = getItem(position);
		final Object image = imageAndText.getImageUrl();
		final ImageView imageView = viewCache.getImageView();
		// The view is tagged with its own picture, so a picture that arrives after the row was
		// recycled for another item is dropped.
		imageView.setTag(image);
		// Clearing the picture first keeps a recycled row from showing the previous item's picture
		// while the new one loads.
		imageView.setImageDrawable(null);
		if (image instanceof Integer) {
			imageView.setImageResource((Integer) image);
		} else if (image != null && !image.toString().equals("")) {
			new Thread(new Runnable() {
				public void run() {
					final Bitmap bitmap = DownloaderImg.loadImageFromNetwork(activity, image.toString());
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if (image.equals(imageView.getTag())) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				}
			}).start();
		}
		TextView textView = viewCache.getTextView();
		textView.setText(imageAndText.getText());
		return rowView;
	}
}
