package com.Renrivo.android.Helpers;

/**
 * Listener notified by ObservableScrollView about scroll changes and draws.
 */
public interface IObservableScrollViewChangedListener {
	/**
	 * override this method to receive scrollview changes
	 * 
	 * @param _scrollview
	 * @param l
	 * @param t
	 * @param oldl
	 * @param oldt
	 */
	void onScrollChanged(ObservableScrollView _scrollview, int l, int t, int oldl, int oldt);

	/**
	 * override this method to receive scrollview draw
	 */
	void onDraw();
}
