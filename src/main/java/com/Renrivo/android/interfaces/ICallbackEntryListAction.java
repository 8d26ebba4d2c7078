/*
 * Callback reporting an entry list result: id, return code, offset and total count.
 */
package com.Renrivo.android.interfaces;

public interface ICallbackEntryListAction {
	public void callbackEntryList(int _id, int _retCode, int _offset, int _totalCount);
}
