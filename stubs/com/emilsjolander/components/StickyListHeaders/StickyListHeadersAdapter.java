package com.emilsjolander.components.StickyListHeaders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Stand-in for the adapter of the StickyListHeaders library
 * (com.emilsjolander.components.StickyListHeaders), written from the app's calls. Each row is a
 * vertical LinearLayout: the section header (from getHeaderView, shown above the first item of
 * each header id, kept but hidden on the others) and then the item (from getView(int, View)).
 * Adapter positions are item positions.
 */
public abstract class StickyListHeadersAdapter extends BaseAdapter {

	private Context m_context = null;

	public StickyListHeadersAdapter(Context _context) {
		m_context = _context;
	}

	public abstract View getHeaderView(int _nPosition, View _vConvertView);

	public abstract long getHeaderId(int _nPosition);

	protected abstract View getView(int _nPosition, View _vConvertView);

	@Override
	public View getView(int _nPosition, View _vConvertView, ViewGroup _parent) {
		LinearLayout llWrapper = (LinearLayout) _vConvertView;
		View vHeader = null;
		View vItem = null;
		if (llWrapper == null) {
			llWrapper = new LinearLayout(m_context);
			llWrapper.setOrientation(LinearLayout.VERTICAL);
		} else {
			vItem = llWrapper.getChildAt(llWrapper.getChildCount() - 1);
			if (llWrapper.getChildCount() == 2) {
				vHeader = llWrapper.getChildAt(0);
			}
		}

		boolean fShowHeader = _nPosition == 0 || getHeaderId(_nPosition) != getHeaderId(_nPosition - 1);
		if (fShowHeader) {
			vHeader = getHeaderView(_nPosition, vHeader);
		}
		vItem = getView(_nPosition, vItem);

		llWrapper.removeAllViews();
		if (vHeader != null) {
			vHeader.setVisibility(fShowHeader ? View.VISIBLE : View.GONE);
			llWrapper.addView(vHeader, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		llWrapper.addView(vItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return llWrapper;
	}
}
