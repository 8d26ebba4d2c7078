/*
 * Callback that receives a snapshot Uri as its sole argument.
 */
package com.Renrivo.android.interfaces;

import android.net.Uri;

public interface ICallbackSnapShotUri {

	public void callbackSnapShotUri(Uri _snapshotUri);
}
