/*
 * Marks the chosen vote option by drawing the check image on the row whose "check" value is "1"
 * and clearing it on every other row.
 */
package com.synorio.wwp.xml;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.synorio.wwp.R;

import java.util.List;
import java.util.Map;

/** Vote option rows: the row's third child is the check image, shown while the row's "check" is "1". */
public class MyVoteAdapter extends SimpleAdapter {
	/**
	 * The same list SimpleAdapter binds, so a change a caller makes to a row's "check" shows on
	 * the next getView.
	 */
	private List<? extends Map<String, ?>> data;

	public MyVoteAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Requires the row layout to be a LinearLayout with at least three children; index 2 is
		// the check view.
		View check = ((LinearLayout) view).getChildAt(2);
		// The else branch is needed because recycled rows would otherwise keep a previous row's
		// check.
		if ("1".equals(data.get(position).get("check")))
			check.setBackgroundResource(R.drawable.vote_choose);
		else
			check.setBackgroundDrawable(null);
		return view;
	}
}
