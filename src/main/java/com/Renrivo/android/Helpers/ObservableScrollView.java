/*
 * A ScrollView that reports each scroll change and each draw pass to a single optional listener,
 * after the base class has handled the event. All three constructors call
 * StaticMethods.setOverScrollMode on the new view.
 */
package com.Renrivo.android.Helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView
{
	/**
	 * Holds at most one listener; setting another replaces it, and null turns both callbacks off.
	 */
	private IObservableScrollViewChangedListener m_onChangeListener = null;
	
	public ObservableScrollView(Context _context)
	{
		super(_context);
		Logger.enter();
		StaticMethods.setOverScrollMode(this);
	}
	
	public ObservableScrollView(Context _context, AttributeSet _attrSet)
	{
		super(_context, _attrSet);
		Logger.enter();
		StaticMethods.setOverScrollMode(this);
	}
	
	public ObservableScrollView(Context _context, AttributeSet _attrSet, int _nDefStyle)
	{
		super(_context, _attrSet, _nDefStyle);
		Logger.enter();
		StaticMethods.setOverScrollMode(this);
	}
	
	public void setChangedListener(IObservableScrollViewChangedListener _observableScrollViewChangedListener)
	{
		Logger.enter();
		this.m_onChangeListener = _observableScrollViewChangedListener;
	}
	
	@Override
	protected void onScrollChanged(int _nX, int _nY, int _nOldX, int _nOldY)
	{
		// The base handling runs before the listener receives the new and old positions.
		super.onScrollChanged(_nX, _nY, _nOldX, _nOldY);
		if(this.m_onChangeListener != null)
			this.m_onChangeListener.onScrollChanged(this, _nX, _nY, _nOldX, _nOldY);
	}
	
	@Override
	protected void onDraw(Canvas _canvas)
	{
		// The listener's onDraw gets no canvas and runs after the base view has drawn.
		super.onDraw(_canvas);
		if(this.m_onChangeListener != null)
			this.m_onChangeListener.onDraw();
	}
}
