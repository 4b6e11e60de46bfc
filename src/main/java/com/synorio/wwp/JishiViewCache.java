/*
 * Kept as a list row's tag by ImageAndTextListAdapter, so a recycled row reuses its js_pict,
 * js_list and js_time views instead of searching the layout on every bind. A view that is missing
 * from the layout stays null and is searched for again on each call.
 */
package com.synorio.wwp;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds a list row's views, each looked up the first time it is asked for.
 */
public class JishiViewCache {

	private View baseView;
	private ImageView imageView;
	private TextView textView;
	private TextView dateView;

	public JishiViewCache(View baseView) {
		this.baseView = baseView;
	}

	public ImageView getImageView() {
		if (imageView == null) {
			imageView = (ImageView) baseView.findViewById(R.id.js_pict);
		}
		return imageView;
	}

	public TextView getTextView() {
		if (textView == null) {
			textView = (TextView) baseView.findViewById(R.id.js_list);
		}
		return textView;
	}

	public TextView getDateView() {
		if (dateView == null) {
			dateView = (TextView) baseView.findViewById(R.id.js_time);
		}
		return dateView;
	}
}
