/*
 * Routes Android view and adapter click events to an IOutSourcedOnClickListner, choosing the
 * target by one type code fixed at construction. Plain clicks go to onEventClick or
 * onClickHourField, and long clicks go to onEventLongClick or onLongClickHourField. When the type
 * does not fit the event, the view handlers log an error and the item handlers do nothing.
 */
package com.Renrivo.android.Calendar;

import android.view.View;
import android.widget.AdapterView;

import com.Renrivo.android.Helpers.Logger;

public class OutSourcedOnClickListnerClass implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
	public static int TYPE_OnDayFieldClickListener = 0;
	public static int TYPE_OnDayFieldLongClickListener = 1;
	public static int TYPE_OnEventClickListener = 2;
	public static int TYPE_OnEventLongClickListener = 3;
	
	/**
	 * -1 matches none of the TYPE_ codes until the constructor sets it.
	 */
	private int m_nType = -1;
	private IOutSourcedOnClickListner m_caller = null;
	
	public OutSourcedOnClickListnerClass(int _nType, IOutSourcedOnClickListner _caller){
		Logger.enter();
		
		m_nType = _nType;
		m_caller = _caller;
	}

	@Override
	public boolean onLongClick(View _v) {
		Logger.enter();
		
		boolean fResult = true;
		if(m_nType == TYPE_OnEventLongClickListener){
			m_caller.onEventLongClick(_v);
		}else{
			if(m_nType == TYPE_OnDayFieldLongClickListener){
				m_caller.onLongClickHourField(_v);
			}else{
				Logger.e("Falscher Typ!");
				// Returning false tells Android the long click was not consumed.
				fResult = false;
			}
		}
		return fResult;
	}

	@Override
	public void onClick(View _v) {
		Logger.enter();
		
		if(m_nType == TYPE_OnEventClickListener){
			m_caller.onEventClick(_v);
		}else{
			if(m_nType == TYPE_OnDayFieldClickListener){
				m_caller.onClickHourField(_v);
			}else{
				Logger.e("Falscher Typ!");
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> _parentAdapter, View _v, int _nPosition, long _lResourceId) {
		Logger.enter();

		if(m_nType == TYPE_OnEventClickListener){
			m_caller.onEventClick(_v);
		}
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> _parentAdapter, View _v, int _nPosition,long _lId) {
		Logger.enter();
		// An item long click is reported as consumed only for the event long-click type.
		boolean fResult = false;
		if(m_nType == TYPE_OnEventLongClickListener){
			m_caller.onEventLongClick(_v);
			fResult=true;
		}
		return fResult;
	}
	
	
}
