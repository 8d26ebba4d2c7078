package com.Renrivo.android.widget.datamanager.DataFormat;

import android.net.Uri;

/**
 * Constants shared with the dvmail widget.
 */
public class Static {

	/** The provider's authority as declared in the manifest. */
	public static final Uri DV_MAIL_CONTENT_URI = Uri.parse("content://com.Renrivo.android.david.dvmaildataprovider");
}
