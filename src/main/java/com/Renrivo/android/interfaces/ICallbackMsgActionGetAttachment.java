/*
 * Callback delivering attachment bytes, return code, owning message, attachment id and request id.
 */
package com.Renrivo.android.interfaces;

import com.Renrivo.android.basis.Message;

public interface ICallbackMsgActionGetAttachment
{
    public void callbackAttachmentContent(byte[] _ba, int _retCode, Message _msg, int _attachId, int _id);
}
