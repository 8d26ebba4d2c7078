package com.emilsjolander.components.StickyListHeaders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Stand-in for the list view of the StickyListHeaders library
 * (com.emilsjolander.components.StickyListHeaders), written from the app's calls: a plain
 * ListView; the section headers come with the rows of StickyListHeadersAdapter (they scroll
 * with the list and do not stick at the top).
 */
public class StickyListHeadersListView extends ListView {

	public StickyListHeadersListView(Context _context) {
		super(_context);
	}

	public StickyListHeadersListView(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
	}
}
