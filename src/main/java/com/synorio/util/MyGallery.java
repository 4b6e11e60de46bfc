package com.synorio.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/** A Gallery that moves one picture per fling, whatever the fling's speed. */
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling to the right (positive velocityX) goes back one picture; any other fling goes
		// forward. The first and last pictures stay put.
		int next = getSelectedItemPosition() + (velocityX > 0 ? -1 : 1);
		if (next >= 0 && next < getCount()) {
			setSelection(next, true);
		}
		// The Gallery's own fling is never run, so one fling never skips several pictures.
		return true;
	}
}
