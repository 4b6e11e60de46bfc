/*
 * Wraps the GridView declared as this layout's first child between an inflated refresh header and
 * a load-more footer. onInterceptTouchEvent takes a vertical drag from the grid only at the grid's
 * top or bottom edge. onTouchEvent then shows the header while pulling down, and on release starts
 * the header refresh or, for any other release, the footer refresh. Each refresh sets its busy
 * flag and calls its listener. The flag stays set until the owner calls the matching complete
 * method, and until then further starts of that refresh are ignored.
 */
package com.synorio.wwp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The container around a picture grid: a refresh header above it, shown and started by pulling
 * the grid down at its top, and a "load more" footer below it, started by a tap on the footer or
 * by pulling the grid up past its end.
 */
public class XGridView extends LinearLayout {

	public interface OnFooterRefreshListener {
		void onFooterRefresh(XGridView view);
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(XGridView view);
	}

	private OnFooterRefreshListener mListener;
	private OnHeaderRefreshListener mHeaderListener;
	private GridView mGrid;
	private View mFooterProgress;
	private TextView mFooterHint;
	private View mHeader;
	private View mHeaderArrow;
	private View mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Footer busy flag. It is set in footerRefresh and cleared only by onFooterRefreshComplete.
	 */
	private boolean mRefreshing;
	/**
	 * Header busy flag. It is set in headerRefresh and cleared only by onHeaderRefreshComplete.
	 */
	private boolean mHeaderRefreshing;
	/**
	 * The y of the last down event, used by both touch methods to judge direction.
	 */
	private float mDownY;

	public XGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The grid must be the first child in the layout. The header is then inserted at index 0
		// and the footer appended, which leaves the grid in the middle.
		mGrid = (GridView) getChildAt(0);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		mHeader = inflater.inflate(R.layout.xlistview_header, this, false);
		// The header is hidden and takes no space until a pull shows it.
		mHeader.setVisibility(GONE);
		mHeaderArrow = mHeader.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeader.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeader.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeader.findViewById(R.id.xlistview_header_time);
		addView(mHeader, 0);
		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				footerRefresh();
			}
		});
		addView(footer);
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mListener = listener;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mHeaderListener = listener;
	}

	/**
	 * Takes the gesture once the finger moves down while the grid's first row is in full view, or
	 * up while its last row is.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Moves within the touch slop are ignored. For example, with a slop of 16, a finger
			// going from y=100 to y=120 moves 20 and counts as a downward drag.
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			int last = mGrid.getChildCount() - 1;
			if (ev.getY() - mDownY > slop) {
				// An empty grid gives up every drag. Otherwise a downward drag is taken only when
				// position 0 is visible and its top is not above the grid's top.
				return last < 0 || mGrid.getFirstVisiblePosition() == 0 && mGrid.getChildAt(0).getTop() >= 0;
			}
			if (mDownY - ev.getY() > slop) {
				// An upward drag is taken only when the final item is visible and its bottom is
				// within the grid's height.
				return last < 0 || mGrid.getLastVisiblePosition() == mGrid.getCount() - 1
						&& mGrid.getChildAt(last).getBottom() <= mGrid.getHeight();
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Direction is judged from the down point. A release below it refreshes the header, and
		// any other release, including one at the same y, refreshes the footer.
		boolean pullDown = event.getY() > mDownY;
		if (pullDown && event.getAction() == MotionEvent.ACTION_MOVE && !mHeaderRefreshing) {
			mHeader.setVisibility(VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (pullDown) {
				headerRefresh();
			} else {
				footerRefresh();
			}
		}
		// Returning true keeps the rest of the gesture coming here.
		return true;
	}

	private void headerRefresh() {
		// Does nothing while a refresh is already running or when no listener is set, so a
		// repeated pull never calls the listener twice.
		if (mHeaderRefreshing || mHeaderListener == null) {
			return;
		}
		mHeaderRefreshing = true;
		mHeader.setVisibility(VISIBLE);
		mHeaderArrow.setVisibility(INVISIBLE);
		mHeaderProgress.setVisibility(VISIBLE);
		mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		mHeaderListener.onHeaderRefresh(this);
	}

	private void footerRefresh() {
		if (mRefreshing || mListener == null) {
			return;
		}
		mRefreshing = true;
		mFooterHint.setVisibility(INVISIBLE);
		mFooterProgress.setVisibility(VISIBLE);
		mListener.onFooterRefresh(this);
	}

	/**
	 * The owner calls this when loading ends. Until then, taps and pulls cannot start another
	 * load.
	 */
	public void onFooterRefreshComplete() {
		mRefreshing = false;
		mFooterProgress.setVisibility(INVISIBLE);
		mFooterHint.setVisibility(VISIBLE);
	}

	/**
	 * Shows the given update time and hides the header again.
	 */
	public void onHeaderRefreshComplete(String lastUpdated) {
		mHeaderRefreshing = false;
		mHeaderTime.setText(lastUpdated);
		mHeaderArrow.setVisibility(VISIBLE);
		mHeaderProgress.setVisibility(INVISIBLE);
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		mHeader.setVisibility(GONE);
	}
}
