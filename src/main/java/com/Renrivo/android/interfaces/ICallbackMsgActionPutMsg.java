/*
 * Callback reporting the return code and id of a put-message request.
 */
package com.Renrivo.android.interfaces;

public interface ICallbackMsgActionPutMsg
{
    public void callbackPutMessage(int _retCode, int _id);
}
