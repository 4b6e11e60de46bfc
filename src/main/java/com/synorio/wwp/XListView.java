/*
 * A ListView that adds a pull-to-refresh header and a load-more footer in its constructor. The
 * header content's height is the pull distance: 0 when idle and clamped so it never goes negative.
 * Its layout height, read once, is both the refresh threshold and the height held while
 * refreshing. onTouchEvent resizes the header on moves and arms the footer on upward moves at the
 * end. On release it starts a refresh or load, or collapses the header. The owner must call
 * stopRefresh and stopLoadMore when its work ends.
 */
package com.synorio.wwp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView with a pull-to-refresh header (list position 0) and a load-more footer: pulling the
 * header past its full height and letting go refreshes; pulling up at the end or tapping the
 * footer loads more.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private View headerContent, headerArrow, footerContent;
	private ProgressBar headerProgress, footerProgress;
	private TextView headerHint, headerTime, footerHint;
	/**
	 * The header content's height from its layout, read before collapsing. A pull beyond it
	 * refreshes.
	 */
	private int headerHeight;
	private float lastY;
	/**
	 * The refreshing and loading flags block repeat starts. footerReady marks an upward pull at
	 * the end, which loads on release.
	 */
	private boolean refreshing, pullLoadEnable, loading, footerReady;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerArrow = header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerHeight = headerContent.getLayoutParams().height;
		// The header is collapsed before being added, so it starts out hidden.
		setHeaderHeight(0);
		addHeaderView(header);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerContent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer is added as not selectable and starts hidden through
		// setPullLoadEnable(false).
		addFooterView(footer, null, false);
		setPullLoadEnable(false);
	}

	private void setHeaderHeight(int height) {
		// Negative heights clamp to 0, so pushing up never shrinks the header below hidden.
		headerContent.getLayoutParams().height = Math.max(height, 0);
		headerContent.requestLayout();
	}

	/**
	 * Every call also clears any load in progress and resets the footer hint. Disabling hides the
	 * footer content entirely.
	 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		loading = false;
		footerReady = false;
		footerProgress.setVisibility(View.INVISIBLE);
		footerHint.setVisibility(View.VISIBLE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		headerArrow.setVisibility(View.VISIBLE);
		headerProgress.setVisibility(View.INVISIBLE);
		headerHint.setText(R.string.xlistview_header_hint_normal);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		// Acts only while loading, and resets the footer by reapplying the current enable setting.
		if (loading) {
			setPullLoadEnable(pullLoadEnable);
		}
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	private void startLoadMore() {
		// Loads only when enabled, not already loading, and a listener is set.
		if (pullLoadEnable && !loading && listener != null) {
			loading = true;
			footerProgress.setVisibility(View.VISIBLE);
			footerHint.setVisibility(View.INVISIBLE);
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Deltas are taken between successive raw screen positions.
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int height = headerContent.getLayoutParams().height;
			// The header is resized only when not refreshing and the list is at its top. It grows
			// on downward moves and, while visible, also shrinks on upward ones.
			if (!refreshing && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
				// The header follows the finger at a little over half its speed.
				height += (int) (dy / 1.8f);
				// For example, a move of dy=90 adds 90/1.8 = 50 pixels. The hint switches to
				// "ready" once the height exceeds headerHeight.
				setHeaderHeight(height);
				headerHint.setText(height > headerHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
			} else if (pullLoadEnable && !loading && dy < 0 && getLastVisiblePosition() == getCount() - 1) {
				footerReady = true;
				footerHint.setText(R.string.xlistview_footer_hint_ready);
			}
			break;
		// Up, cancel and any other action. For example, with headerHeight 60, a release at 75
		// starts a refresh and holds the header at 60, while a release at 40 collapses it to 0.
		default:
			if (!refreshing && headerContent.getLayoutParams().height > headerHeight) {
				refreshing = true;
				setHeaderHeight(headerHeight);
				headerArrow.setVisibility(View.INVISIBLE);
				headerProgress.setVisibility(View.VISIBLE);
				headerHint.setText(R.string.xlistview_header_hint_loading);
				if (listener != null) {
					listener.onRefresh();
				}
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			if (footerReady) {
				footerReady = false;
				startLoadMore();
			}
		}
		// Passing the event on keeps normal list scrolling and item clicks.
		return super.onTouchEvent(ev);
	}
}
