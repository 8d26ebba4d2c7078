/*
 * WebView that forwards each touch to the shared David.m_onTouchListner with a null view, so
 * fragment dragging also works over web content. It skips its own touch handling while a
 * horizontal drag is active and always returns true, consuming every event.
 */
package com.Renrivo.android.Helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.Renrivo.android.david.David;
import com.Renrivo.android.david.globals;

public class MyWebView extends WebView{

	public MyWebView(Context _context) {
		super(_context);
	}
	public MyWebView(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
	}
	public MyWebView(Context _context, AttributeSet _attrs, int _defStyle) {
		super(_context, _attrs, _defStyle);
	}
	
@Override  
       public boolean onTouchEvent(MotionEvent _event) {
		boolean _fReturnValue = true;
		
		// Skipping the WebView's own handling during a horizontal drag keeps the page from
		// scrolling while the fragments slide.
		if (David.m_eDragStatus != globals.eDragStati.HORIZONTAL)
			super.onTouchEvent(_event);
		
		if (David.m_onTouchListner != null){
			David.m_onTouchListner.onTouch(null, _event);
		}
		
		return _fReturnValue;
	}
}
