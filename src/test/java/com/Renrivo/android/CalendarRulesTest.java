package com.Renrivo.android;

import static org.junit.Assert.*;

import android.text.format.Time;

import com.Renrivo.android.Calendar.CalendarSendObjectClass;
import com.Renrivo.android.Calendar.TScheduleReminderOffset;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.TRecurrenceRec;
import com.Renrivo.android.david.David;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

/** The rules the calendar's times, reminders and repeat rules are sent and read by. */
@RunWith(RobolectricTestRunner.class)
public class CalendarRulesTest
{
	/** Server times are the server's wall clock read as UTC, whatever zone the device is in. */
	@Test
	public void serverTimeIsTheServersWallClockInSummerAndWinter()
	{
		String strServerZone = David.m_strServerTimeZone;
		TimeZone tzDevice = TimeZone.getDefault();
		David.m_strServerTimeZone = "Europe/Berlin";
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try
		{
			long lSummer = LocalDateTime.of(2026, 7, 1, 10, 0).toEpochSecond(ZoneOffset.UTC);
			long lWinter = LocalDateTime.of(2026, 1, 15, 10, 0).toEpochSecond(ZoneOffset.UTC);
			assertEquals(Instant.parse("2026-07-01T08:00:00Z").getEpochSecond(), StaticMethods.convertServerTimeToUTCInSeconds(lSummer));
			assertEquals(Instant.parse("2026-01-15T09:00:00Z").getEpochSecond(), StaticMethods.convertServerTimeToUTCInSeconds(lWinter));
			Time t = new Time();
			t.set(Instant.parse("2026-07-01T08:00:00Z").toEpochMilli());
			assertEquals(lSummer, StaticMethods.convertUTCToServerTime(t));
		}
		finally
		{
			David.m_strServerTimeZone = strServerZone;
			TimeZone.setDefault(tzDevice);
		}
	}

	/** Setting the reminder time keeps the show-as bits; it is sent in seconds, an inactive one as -1. */
	@Test
	public void reminderOffsetKeepsShowAsAndIsSentInSeconds()
	{
		int n = TScheduleReminderOffset.SetScheduleShowAs(0, TScheduleReminderOffset.eShowAsTypes.SSA_TENTATIVE);
		n = TScheduleReminderOffset.setTimeFromMinutes(n, 90);
		assertTrue(TScheduleReminderOffset.isActive(n));
		assertEquals(90, TScheduleReminderOffset.getTime(n));
		assertEquals(TScheduleReminderOffset.eShowAsTypes.SSA_TENTATIVE, TScheduleReminderOffset.GetScheduleShowAs(n));
		Message message = new Message();
		message.scheduleReminderOffset = n;
		assertEquals(5400, CalendarSendObjectClass.CreateSendObject(message, true, "").m_lRemindTime);

		message.scheduleReminderOffset = TScheduleReminderOffset.setTimeFromMinutes(n, 0);
		assertFalse(TScheduleReminderOffset.isActive(message.scheduleReminderOffset));
		assertEquals(TScheduleReminderOffset.eShowAsTypes.SSA_TENTATIVE, TScheduleReminderOffset.GetScheduleShowAs(message.scheduleReminderOffset));
		assertEquals(-1, CalendarSendObjectClass.CreateSendObject(message, true, "").m_lRemindTime);
	}

	/** A repeat rule travels as one int (a yearly one as a negative int) and comes back unchanged. */
	@Test
	public void repeatRuleSurvivesItsIntForm()
	{
		TRecurrenceRec weekly = new TRecurrenceRec();
		// every 2 weeks on Monday, Wednesday and Sunday (Monday first): bits 2 | 8 | 1
		weekly.setWeekly(2, new boolean[] { true, false, true, false, false, false, true });
		assertEquals(0x50000B02, weekly.getIntValue());
		TRecurrenceRec read = new TRecurrenceRec();
		read.readIntValue(weekly.getIntValue());
		assertArrayEquals(new boolean[] { true, false, true, false, false, false, true }, read.getWeekDays());

		// the last (4) Friday (5, Sunday first) of December (11)
		TRecurrenceRec yearly = new TRecurrenceRec();
		yearly.setYearly(4, 5, 11);
		assertTrue(yearly.getIntValue() < 0);
		read.readIntValue(yearly.getIntValue());
		assertTrue(read.compareTRecurrenceRec(yearly));
		assertEquals(TRecurrenceRec.eRecurrenceTypes.YEARLY, read.getType());
	}
}
