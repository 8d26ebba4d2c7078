package com.Renrivo.android.david;

public final class BuildConfig 
{
	/** Shows whether the code was created to be debugged */
    public static final boolean DEBUG = false;
}
