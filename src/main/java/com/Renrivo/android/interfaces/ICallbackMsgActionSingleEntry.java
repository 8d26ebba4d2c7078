/*
 * Callback delivering a single message entry with its return code and id.
 */
package com.Renrivo.android.interfaces;

import com.Renrivo.android.basis.Message;

public interface ICallbackMsgActionSingleEntry
{
    public void callbackSingleEntry(int _retCode, int _id, Message _msg);
}
