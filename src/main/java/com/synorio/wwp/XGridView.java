package com.synorio.wwp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class XGridView extends LinearLayout {

	public interface OnFooterRefreshListener {
		void onFooterRefresh(XGridView view);
	}

	public XGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
	}

	public void onFooterRefreshComplete() {
	}

	public void onHeaderRefreshComplete(String lastUpdated) {
	}
}
