package com.synorio.wwp.xml;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Menu rows of MainActivity: SimpleAdapter binds the picture under "pic", and each row's
 * background is the drawable under "link".
 */
public class MyMainAdapter extends SimpleAdapter {

	public MyMainAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent binds the from/to views first and may reuse convertView.
		View view = super.getView(position, convertView, parent);
		Map<String, ?> row = (Map<String, ?>) getItem(position);
		// Every row must hold an Integer drawable id under "link". A missing value fails on
		// unboxing, and any other type fails on the cast.
		view.setBackgroundResource((Integer) row.get("link"));
		return view;
	}
}
