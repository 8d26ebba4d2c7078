/*
 * Passes an error code, an HTTP response code and a StructureGroepCalandar list to the
 * implementer.
 */
package com.Renrivo.android.Calendar;

import java.util.ArrayList;

public interface ICallbackCalendarActionGetGroepCalandar {
	public void callbackGroepCalendarList(int _nErrorCode, int _nHttpResponseCode, ArrayList<StructureGroepCalandar> _groepCalandarList);
}
