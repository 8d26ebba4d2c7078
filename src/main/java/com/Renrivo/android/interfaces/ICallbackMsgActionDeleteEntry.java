/*
 * Callback reporting a delete-entry result with return code, id and list position.
 */
package com.Renrivo.android.interfaces;

public interface ICallbackMsgActionDeleteEntry
{
    public void callbackDeleteEntry(int _retCode, int _id, int _pos);
}
