package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * Stand-in for the list view of the pull-to-refresh library (com.handmark.pulltorefresh.library),
 * written from the app's calls: PullToRefreshBase around a plain ListView (the attributes of the
 * layout tag stay on this outer view).
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context _context) {
		super(_context);
	}

	public PullToRefreshListView(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
	}

	@Override
	protected ListView createRefreshableView(Context _context, AttributeSet _attrs) {
		return new ListView(_context);
	}

	/** True when the list is empty or its first row is shown in full. */
	@Override
	public boolean isReadyForPullDown() {
		ListView lv = getRefreshableView();
		if (lv.getCount() == 0) {
			return true;
		}
		View vFirst = lv.getChildAt(0);
		return lv.getFirstVisiblePosition() == 0 && (vFirst == null || vFirst.getTop() >= lv.getPaddingTop());
	}

	/** True when the list is empty or its last row is shown in full. */
	@Override
	public boolean isReadyForPullUp() {
		ListView lv = getRefreshableView();
		if (lv.getCount() == 0) {
			return true;
		}
		View vLast = lv.getChildAt(lv.getChildCount() - 1);
		return lv.getLastVisiblePosition() == lv.getCount() - 1 && vLast != null && vLast.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}
}
