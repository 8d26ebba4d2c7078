/*
 * Holds the process-wide state that activities, services and receivers read through static fields.
 * onCreate stores the application context, creates the chat holder and the background body
 * downloader, and derives the tablet and layout-switch flags and a few resource values from the
 * display. The getters for display size and week layout read m_theApplicationContext, so they need
 * onCreate to have run first. The text parser and NetworkError are created lazily on first use,
 * and resetLangParser rebuilds them. A counter of started activities, raised and lowered by the
 * activities themselves, tells whether any screen is in the foreground.
 */
package com.Renrivo.android.david;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import com.Renrivo.android.Helpers.AnimationRunnerClass;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.MainOnTouchListenerClass;
import com.Renrivo.android.Helpers.MessageBodyBackgroundDownloader;
import com.Renrivo.android.basis.NetworkError;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.basis.TextParser;
import com.Renrivo.android.chat.ChatHolder;

import java.util.TimeZone;

/**
 * The app's Application: holds the app-wide state that the screens, services and receivers share.
 */
public class David extends Application
{
	/**
	 * Result of the server version check; m_eServerVersionOkStatus starts at NOT_RUN_YET until a
	 * check sets YES or NO.
	 */
	public static enum eServerVersionOkStati {NOT_RUN_YET, YES, NO};

	/**
	 * Set once in onCreate; code that runs before that sees null.
	 */
	public static Context m_theApplicationContext;
	/** The current account; filled by StaticMethodsLocal.getGlobalSettings/setGlobalSettings. */
	public static Settings m_settings;
	public static ChatHolder mChatHolder;
	public static NetworkError m_networkError;
	public static MessageBodyBackgroundDownloader m_messageBodyBackgroundDownloader;

	public static MainOnTouchListenerClass m_onTouchListner;
	public static View m_vLeftFragment;
	public static View m_vMiddleFragment;
	public static View m_vRightFragment;
	public static AnimationRunnerClass m_animRunnerMiddle;
	public static AnimationRunnerClass m_animRunnerRight;
	public static int m_nFragmentLeftShadeWidth;
	public static int m_nMiddleFrameMinimumMargin;
	public static int m_nRightFrameFullyVisibleMargin;

	public static int m_nCalendarLeftBoxWidth;
	public static int m_nCalendarWeekLayoutDayWidth;
	public static int m_nLeftRightButtonPadding;
	/** Visibility of a hidden button. */
	public static int m_nVisibility = View.INVISIBLE;
	/** 0 = the OS has no such drawable. */
	public static int BTTN_CHECK_HOLO_LIGHT_RESOURCE_ID;
	/**
	 * Looked up the same way as the check drawable.
	 */
	public static int BTTN_RADIO_HOLO_LIGHT_RESOURCE_ID;

	public static globals.eDragStati m_eDragStatus = globals.eDragStati.NONE;
	/**
	 * Shared by every screen, so a finished version check is not repeated while the process lives.
	 */
	public static eServerVersionOkStati m_eServerVersionOkStatus = eServerVersionOkStati.NOT_RUN_YET;

	public static boolean m_fIsTablet;
	public static boolean m_fFullScreenMode = true;
	public static boolean m_fIsAllowedToSwitchLayout;
	public static boolean m_fShowFlipAnimation = true;
	public static boolean m_fIsAppRunning;
	public static boolean m_fIsMainViewVisible;
	public static boolean m_bStart;
	public static boolean m_bScanNotReady;

	public static String m_strCurrentArchivePath;
	/**
	 * Starts as the device's zone id until the server's zone is stored here.
	 */
	public static String m_strServerTimeZone = TimeZone.getDefault().getID();

	private static TextParser m_langParser;
	/**
	 * Raised in onStart and lowered in onStop by each activity that calls addActivity and
	 * removeActivity.
	 */
	private static int m_nStartedActivities;

	@Override
	public void onCreate()
	{
		super.onCreate();
		Logger.enter();

		m_theApplicationContext = getApplicationContext();
		mChatHolder = new ChatHolder();
		m_messageBodyBackgroundDownloader = new MessageBodyBackgroundDownloader();

		// The screen diagonal gives the default layout; the stored preferences win (LayoutChooserView).
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Pixels divided by dots per inch give inches, so the hypotenuse is the diagonal in
		// inches; for example 1280 by 800 px at 160 dpi on both axes gives 8 and 5 inches and a
		// diagonal of about 9.43.
		double dDiagonal = Math.hypot(dm.widthPixels / dm.xdpi, dm.heightPixels / dm.ydpi);
		m_fIsTablet = dDiagonal >= globals.MINIMUM_DIAGONAL_VALUE_TO_BE_A_TABLET_NEW;
		m_fIsAllowedToSwitchLayout = dDiagonal >= globals.MINIMUM_DIAGONAL_VALUE_TO_SWITCH_LAYOUT;

		// getDimension returns pixels as a float, and the cast drops the fraction.
		m_nLeftRightButtonPadding = (int) getResources().getDimension(R.dimen.text_buttons_left_right_padding);
		// The "android" package makes the lookup search the platform's resources rather than the
		// app's.
		BTTN_CHECK_HOLO_LIGHT_RESOURCE_ID = getResources().getIdentifier("btn_check_holo_light", "drawable", "android");
		BTTN_RADIO_HOLO_LIGHT_RESOURCE_ID = getResources().getIdentifier("btn_radio_holo_light", "drawable", "android");
	}

	public static void addActivity()
	{
		m_nStartedActivities++;
	}

	public static void removeActivity()
	{
		m_nStartedActivities--;
	}

	public static boolean isAppInForeground()
	{
		// Any screen between onStart and onStop keeps this above zero.
		return m_nStartedActivities > 0;
	}

	/** The texts of the current language. */
	public static TextParser getLangParser()
	{
		// Built on first use and kept until resetLangParser drops it.
		if (m_langParser == null)
			m_langParser = new TextParser();
		return m_langParser;
	}

	/** Called when the language may have changed; NetworkError holds texts too. */
	public static void resetLangParser()
	{
		m_langParser = null;
		// Rebuilt at once rather than on next use, so the error texts follow the new language.
		m_networkError = new NetworkError();
	}

	public static NetworkError getNetworkError()
	{
		// Created on first use when resetLangParser has not already built one.
		if (m_networkError == null)
			m_networkError = new NetworkError();
		return m_networkError;
	}

	public static int getDisplayWidth()
	{
		return m_theApplicationContext.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDisplayHeigth()
	{
		return m_theApplicationContext.getResources().getDisplayMetrics().heightPixels;
	}

	/** Sets the left box width and the day width of the week layout; returns the day width. */
	public static int calculateWeekLayoutLeftBoxWidthAndGetDayWidth()
	{
		m_nCalendarLeftBoxWidth = (int) m_theApplicationContext.getResources().getDimension(R.dimen.cal_week_left_box_width);
		// Integer division leaves any rest unused; for example a 1080 px display with a 60 px left
		// box gives 1020 / 7 = 145 px per day, with 5 px left over.
		m_nCalendarWeekLayoutDayWidth = (getDisplayWidth() - m_nCalendarLeftBoxWidth) / 7;
		return m_nCalendarWeekLayoutDayWidth;
	}
}
