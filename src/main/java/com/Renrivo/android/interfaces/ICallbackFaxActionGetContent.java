/*
 * Callback delivering fax content bytes with a return code and request id.
 */
package com.Renrivo.android.interfaces;

public interface ICallbackFaxActionGetContent {
	public void callbackFaxContent(byte[] _faxContent, int _retCode, int _id);
}
