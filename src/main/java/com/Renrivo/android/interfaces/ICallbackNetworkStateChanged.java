/*
 * Single no-argument callback, signalled when the network is available again.
 */
package com.Renrivo.android.interfaces;

public interface ICallbackNetworkStateChanged
{
    public void callbackNetworkIsAvailable();
}
