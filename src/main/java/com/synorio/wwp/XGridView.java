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
 * The container around a picture grid: a hidden header keeping the last update time above it and
 * a "load more" footer below it, started by a tap on the footer or by pulling the grid up past
 * its end.
 */
public class XGridView extends LinearLayout {

	public interface OnFooterRefreshListener {
		void onFooterRefresh(XGridView view);
	}

	private OnFooterRefreshListener mListener;
	private GridView mGrid;
	private View mFooterProgress;
	private TextView mFooterHint;
	private TextView mHeaderTime;
	private boolean mRefreshing;
	private float mDownY;

	public XGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mGrid = (GridView) getChildAt(0);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		header.setVisibility(GONE);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		addView(header, 0);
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

	/** Takes the gesture once the finger moves up while the grid's last row is in full view. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE
				&& mDownY - ev.getY() > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			int last = mGrid.getChildCount() - 1;
			return last < 0 || mGrid.getLastVisiblePosition() == mGrid.getCount() - 1
					&& mGrid.getChildAt(last).getBottom() <= mGrid.getHeight();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			footerRefresh();
		}
		return true;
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

	public void onFooterRefreshComplete() {
		mRefreshing = false;
		mFooterProgress.setVisibility(INVISIBLE);
		mFooterHint.setVisibility(VISIBLE);
	}

	public void onHeaderRefreshComplete(String lastUpdated) {
		mHeaderTime.setText(lastUpdated);
	}
}
