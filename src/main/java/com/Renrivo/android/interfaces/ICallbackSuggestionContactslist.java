package com.Renrivo.android.interfaces;

import com.Renrivo.android.Helpers.SimpleAddress;

import java.util.ArrayList;

public interface ICallbackSuggestionContactslist {
	/**
	 * called as soon as the contacts are load and formed into a list
	 * 
	 * @param _ctc
	 */
	public void callContactSuggestionListFilled(ArrayList<SimpleAddress> _ctc);

	/**
	 * Overload that delivers organisations and single contacts as two separate lists instead of
	 * one list.
	 */
	public void callContactSuggestionListFilled(ArrayList<SimpleAddress> _ctcOrgs, ArrayList<SimpleAddress> _ctcSingles);
}
