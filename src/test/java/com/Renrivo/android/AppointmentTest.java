package com.Renrivo.android;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.Calendar.CalendarView;
import com.Renrivo.android.Calendar.ServerComQueue;
import com.Renrivo.android.Calendar.VisualEventLayout;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.MessageDialog.MessageDialogActivity;
import com.Renrivo.android.david.ChangeDateTimeView;
import com.Renrivo.android.david.ChangeFullTextView;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.ChangeMultipleStringValuesView;
import com.Renrivo.android.david.R;
import com.Renrivo.android.david.ScheduleEditView;
import com.Renrivo.android.david.ScheduleRepeatView;
import com.Renrivo.android.david.ScheduleRepeatWeeklyView;
import com.Renrivo.android.david.ScheduleRepeatYearlyView;
import com.Renrivo.android.david.ScheduleStartEndDateView;
import com.Renrivo.android.david.ScheduleView;
import com.Renrivo.android.david.ShowAttachmentView;
import com.Renrivo.android.david.globals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Jobs 17 and 18: show, delete, create and edit an appointment. */
public class AppointmentTest extends StandinTestCase
{
	/**
	 * Sets the emulated system clock to the real time, so times the app reads from it agree with
	 * the dates the tests compute with LocalDate.now().
	 */
	@Before
	public void clockToNow()
	{
		SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
	}

	/**
	 * After each test the calendar's background fetches are ended through the calendar test's
	 * helper.
	 */
	@After
	public void stopCalendarFetches() throws InterruptedException
	{
		CalendarTest.stopCalendar();
	}

	/** The screen _parent started last, built with its intent. */
	static <T extends Activity> T open(Activity _parent, Class<T> _cls)
	{
		// getNextStartedActivity takes the intent off the parent's queue, so each started screen
		// can be opened once; the assertion fails when a different screen was started. setup()
		// then creates, starts and resumes the child with exactly the intent the app built.
		Intent intent = Shadows.shadowOf(_parent).getNextStartedActivity();
		assertEquals(_cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(_cls, intent).setup().get();
	}

	/** Hands the result of the finished _sub back to _parent. */
	static void back(Activity _parent, Activity _sub)
	{
		// receiveResult delivers the child's original intent, result code and result data to the
		// parent's onActivityResult. The assertion ensures the child has called finish, so its
		// result is final.
		assertTrue(_sub.isFinishing());
		Shadows.shadowOf(_parent).receiveResult(_sub.getIntent(), Shadows.shadowOf(_sub).getResultCode(), Shadows.shadowOf(_sub).getResultIntent());
	}

	/** The week's or day's events with the subject. */
	static List<VisualEventLayout> events(View _v, String _strSubject)
	{
		// Depth-first walk of the view tree that collects every VisualEventLayout whose message
		// subject equals the string exactly. A matching view's children are still searched, and
		// the list keeps tree order, so get(0) is the first match in layout order.
		List<VisualEventLayout> al = new ArrayList<VisualEventLayout>();
		if (_v instanceof VisualEventLayout && ((VisualEventLayout) _v).getMessage().subject.equals(_strSubject))
			al.add((VisualEventLayout) _v);
		for (int i = 0; _v instanceof ViewGroup && i < ((ViewGroup) _v).getChildCount(); i++)
			al.addAll(events(((ViewGroup) _v).getChildAt(i), _strSubject));
		return al;
	}

	static String text(Activity _a, int _nId)
	{
		// Throws a ClassCastException if the id does not belong to a TextView, and a
		// NullPointerException if the screen has no view with it.
		return ((TextView) _a.findViewById(_nId)).getText().toString();
	}

	static void idle()
	{
		// Runs every task already posted to the main looper, such as a dialog shown after a click.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	static Map<String, String> entry(java.util.List<Map<String, String>> _al, String _strSubject)
	{
		// First folder entry whose "subject" equals the string, or null when none does; calling
		// equals on the argument tolerates maps without a subject.
		return _al.stream().filter(m -> _strSubject.equals(m.get("subject"))).findFirst().orElse(null);
	}

	@Test
	public void appointmentFromTheCalendarShowsItsDetailsAndAttachmentAndIsDeleted()
	{
		CalendarView cv = CalendarTest.openCalendar();
		View root = cv.findViewById(R.id.rlMain);
		// The week's events arrive from the server asynchronously, so the click waits until the
		// meeting is drawn.
		waitFor("meeting", () -> !events(root, "Project meeting").isEmpty());
		events(root, "Project meeting").get(0).performClick();
		// The click opens a choice menu whose first item shows the appointment.
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Show appointment", choice.getListView().getAdapter().getItem(0));
		Shadows.shadowOf(choice).clickOnItem(0);
		ScheduleView sv = open(cv, ScheduleView.class);

		assertEquals("Project meeting", text(sv, R.id.tvScheduleViewSubject));
		assertEquals("Room 3", text(sv, R.id.tvScheduleViewLocation));
		// The time line shows only the hours, from 14:00 to 15:00.
		assertEquals("from 14:00 to 15:00", text(sv, R.id.tvScheduleViewTimeStamp2));
		WebView body = sv.findViewById(R.id.wvScheduleViewBody);
		waitFor("body", () -> Shadows.shadowOf(body).getLastLoadDataWithBaseURL() != null);
		assertTrue(Shadows.shadowOf(body).getLastLoadDataWithBaseURL().data.contains("Status of the project"));
		// the page has loaded (the web view's own callback): the buttons appear
		Shadows.shadowOf(body).getWebViewClient().onPageFinished(body, null);
		waitFor("buttons", () -> sv.findViewById(R.id.bttnScheduleViewBottomDelete).getVisibility() == View.VISIBLE);

		// the attachment list comes in on its own request
		waitFor("attachment list", sv::getCallbackAttachmentListStatus);
		sv.findViewById(R.id.bttnScheduleViewBottomAttachments).performClick();
		AlertDialog atts = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("agenda.txt", atts.getListView().getAdapter().getItem(0));
		Shadows.shadowOf(atts).clickOnItem(0);
		// Picking the attachment opens a second menu; its first item starts the attachment viewer.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(ShowAttachmentView.class.getName(), Shadows.shadowOf(sv).getNextStartedActivity().getComponent().getClassName());

		sv.findViewById(R.id.bttnScheduleViewBottomEditEvent).performClick();
		Intent edit = Shadows.shadowOf(sv).getNextStartedActivity();
		assertEquals(ScheduleEditView.class.getName(), edit.getComponent().getClassName());
		// The edit screen learns it edits an existing appointment from the "Action" extra, which
		// holds the enum's ordinal.
		assertEquals(globals.eRequestedActions.EXISTING_SCHEDULE.ordinal(), edit.getIntExtra("Action", -1));

		sv.findViewById(R.id.bttnScheduleViewBottomDelete).performClick();
		// The delete click posts its confirmation dialog, so the looper is run before the latest
		// dialog is read.
		idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Would you like to move this appointment to the recycle bin?", Shadows.shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming sends the move to the server and closes the screen; the server then has the
		// entry in the trash and not in "cal".
		waitFor("deleted", sv::isFinishing);
		assertNull(entry(m_server.folder("cal"), "Project meeting"));
		assertNotNull(entry(m_server.folder("system\\trash"), "Project meeting"));
		// back in the calendar the week is fetched again and the meeting is gone
		back(cv, sv);
		// Waiting for "Stand-up" as well keeps an empty week that has not been refetched yet from
		// passing the check.
		waitFor("week without the meeting", () -> events(root, "Project meeting").isEmpty() && !events(root, "Stand-up").isEmpty());
	}

	/** The appointment screen's top bar shows Back, the title (the organizer) and the buttons side by side. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-hdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void appointmentTopBarShowsItsTitle()
	{
		// A 360x640 dp hdpi screen and native graphics give real layout sizes for the title's
		// placement check.
		CalendarView cv = CalendarTest.openCalendar();
		View root = cv.findViewById(R.id.rlMain);
		waitFor("meeting", () -> !events(root, "Project meeting").isEmpty());
		events(root, "Project meeting").get(0).performClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ScheduleView sv = open(cv, ScheduleView.class);
		WebView body = sv.findViewById(R.id.wvScheduleViewBody);
		// Drawn only once the body and the attachment list are in, so the buttons in the top bar
		// have their final size.
		waitFor("appointment", () -> Shadows.shadowOf(body).getLastLoadDataWithBaseURL() != null && sv.getCallbackAttachmentListStatus());
		drawOnce(sv);
		// The title text must lie between the Back overlay and the button row.
		FaxVoiceTickerTest.assertTitleBetween(sv, R.id.bttnViewTopLeftOverlay, R.id.llScheduleFragmentButtons, "ben@example.org");
	}

	/** "Show single appointment" of a weekly series leaves the occurrences of the other weeks, in the database and the event list. */
	@Test
	public void showingOneOccurrenceKeepsTheSeriesOtherWeeks()
	{
		CalendarView cv = CalendarTest.openCalendar();
		View root = cv.findViewById(R.id.rlMain);
		// Five occurrences this week, an empty server queue and the static fetch flag at false
		// together mean every background fetch has finished before the stored rows are counted.
		waitFor("all weeks", () -> events(root, "Stand-up").size() == 5 && ServerComQueue.getQueueSize() == 0
			&& !(Boolean) ReflectionHelpers.getStaticField(ServerComQueue.class, "m_fIsGetCalenderEventsRunning"));
		DBOperations db = new DBOperations();
		// Counts the "Stand-up" rows in the local database over the whole time range for this
		// account.
		java.util.function.IntSupplier stored = () -> (int) db.GetCalendarEntries(0, Integer.MAX_VALUE, true, m_account.ID).stream().filter(m -> m.subject.equals("Stand-up")).count();
		int nStored = stored.getAsInt();

		events(root, "Stand-up").get(0).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of an event's menu opens a single occurrence of a series.
		assertEquals("Show single appointment", choice.getListView().getAdapter().getItem(1));
		Shadows.shadowOf(choice).clickOnItem(1);
		ScheduleView sv = open(cv, ScheduleView.class);
		WebView body = sv.findViewById(R.id.wvScheduleViewBody);
		waitFor("body", () -> Shadows.shadowOf(body).getLastLoadDataWithBaseURL() != null);
		// Opening one occurrence must leave the number of stored rows of the series unchanged.
		assertEquals(nStored, stored.getAsInt());
		cv.findViewById(R.id.bttnEventList).performClick();
		ListView list = cv.findViewById(R.id.slhlv);
		waitFor("event list", () -> CalendarTest.rows(list).contains("Stand-up"));
		// The event list must show 30 rows of the series; Collections.frequency counts exact row
		// texts.
		assertEquals(30, Collections.frequency(CalendarTest.rows(list), "Stand-up"));
	}

	/** Edits the repeat rule of the week's "Project meeting" through the calendar's menu and the repeat editors. */
	private static void repeatMeeting(CalendarView _cv, int _nEditEntry, int _nTypeRow, Class<? extends Activity> _clsEditor, java.util.function.Consumer<Activity> _editor)
	{
		// _nEditEntry is the menu item that opens the edit screen, _nTypeRow the repeat type's
		// row, and _editor acts on the type editor before its save. The children are handed back
		// in reverse order of opening: type to repeat screen, repeat screen to editor, editor to
		// calendar, each after the save that finishes it.
		events(_cv.findViewById(R.id.rlMain), "Project meeting").get(0).performClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(_nEditEntry);
		ScheduleEditView edit = open(_cv, ScheduleEditView.class);
		edit.findViewById(R.id.rlScheduleEditViewRepeat).performClick();
		ScheduleRepeatView repeat = open(edit, ScheduleRepeatView.class);
		repeat.findViewById(_nTypeRow).performClick();
		Activity type = open(repeat, _clsEditor);
		_editor.accept(type);
		type.findViewById(R.id.bttnSave).performClick();
		back(repeat, type);
		repeat.findViewById(R.id.bttnScheduleRepeatViewSave).performClick();
		back(edit, repeat);
		edit.findViewById(R.id.bttnScheduleEditViewSave).performClick();
		// The editor finishes only once the server has taken the save.
		waitFor("saved", edit::isFinishing);
		back(_cv, edit);
	}

	@Test
	public void repeatRulesBuiltByTheEditorsShowInTheCalendar()
	{
		CalendarView cv = CalendarTest.openCalendar();
		View root = cv.findViewById(R.id.rlMain);
		// The week layout holding the next and previous buttons is read from the calendar's
		// private field.
		View week = ReflectionHelpers.getField(cv, "m_wl");
		waitFor("meeting", () -> !events(root, "Project meeting").isEmpty());

		// weekly: the editor has ticked the start's weekday (Monday first); a second day is added
		int nToday = LocalDate.now().getDayOfWeek().getValue() - 1, nOther = (nToday + 3) % 7;
		// Both arrays run from Monday to Sunday, matching getValue() - 1. Example: on a Thursday
		// nToday is 3 and nOther is (3 + 3) % 7 = 6, Sunday.
		int[] naChecks = { R.id.ivCheckMonday, R.id.ivCheckTuesday, R.id.ivCheckWednesday, R.id.ivCheckThursday, R.id.ivCheckFriday, R.id.ivCheckSaturday, R.id.ivCheckSunday };
		int[] naRows = { R.id.rlMonday, R.id.rlTuesday, R.id.rlWednesday, R.id.rlThursday, R.id.rlFriday, R.id.rlSaturday, R.id.rlSunday };
		// Menu item 1 opens the editor used for the weekly rule.
		repeatMeeting(cv, 1, R.id.rlScheduleRepeatViewWeekly, ScheduleRepeatWeeklyView.class, weekly -> {
			assertEquals(View.VISIBLE, weekly.findViewById(naChecks[nToday]).getVisibility());
			assertEquals(View.INVISIBLE, weekly.findViewById(naChecks[nOther]).getVisibility());
			weekly.findViewById(naRows[nOther]).performClick();
		});
		week.findViewById(R.id.bttnNext).performClick();
		// Next week holds the meeting on both weekdays, today's and the added one.
		waitFor("two meetings next week", () -> events(root, "Project meeting").size() == 2);

		// the series ends on the day of next week's first meeting
		events(root, "Project meeting").get(0).performClick();
		// Menu item 2 opens the editor for the series' end date.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ScheduleEditView edit = open(cv, ScheduleEditView.class);
		edit.findViewById(R.id.llScheduleEditViewStop).performClick();
		ChangeDateTimeView end = open(edit, ChangeDateTimeView.class);
		// The value row tagged 1 opens the date picker.
		end.findViewById(R.id.llChangeDateTimeViewValues).findViewWithTag(1).performClick();
		// The earlier of the two weekdays in next week: that week's Monday plus the smaller index.
		// With nToday 3 and nOther 6 this is next Thursday.
		LocalDate endDay = LocalDate.now().with(DayOfWeek.MONDAY).plusWeeks(1).plusDays(Math.min(nToday, nOther));
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so the month value is lowered by one.
		date.updateDate(endDay.getYear(), endDay.getMonthValue() - 1, endDay.getDayOfMonth());
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The picker's OK posts its work to the looper, which is run before saving.
		idle();
		end.findViewById(R.id.bttnChangeDateTimeSave).performClick();
		back(edit, end);
		edit.findViewById(R.id.bttnScheduleEditViewSave).performClick();
		waitFor("saved", edit::isFinishing);
		back(cv, edit);
		// a changed series makes the calendar fetch the following weeks a few seconds later
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// With the series ending on that day, only the earlier of next week's two meetings
		// remains.
		waitFor("one meeting next week", () -> events(root, "Project meeting").size() == 1);

		// yearly on the start's day and month: this week once, next week not
		week.findViewById(R.id.bttnPrevious).performClick();
		waitFor("this week", () -> !events(root, "Project meeting").isEmpty());
		// The yearly editor is saved as it opens, with the start's day and month.
		repeatMeeting(cv, 2, R.id.rlScheduleRepeatViewYearly, ScheduleRepeatYearlyView.class, yearly -> { });
		week.findViewById(R.id.bttnNext).performClick();
		// The five "Stand-up" events show that next week has loaded, so zero meetings is a real
		// result.
		waitFor("none next week", () -> events(root, "Project meeting").size() == 0 && events(root, "Stand-up").size() == 5);
		week.findViewById(R.id.bttnPrevious).performClick();
		waitFor("today's once", () -> events(root, "Project meeting").size() == 1);
		// the edits added no note: the description stays
		assertEquals("Status of the project, next steps.", entry(m_server.folder("cal"), "Project meeting").get("text"));
	}

	/** The new appointment screen as the calendar's "+" starts it, once it has the server's calendar list. */
	private static ScheduleEditView newAppointment()
	{
		Intent intent = new Intent();
		// The ordinal of NEW_SCHEDULE in "Action" makes the screen create a new appointment.
		intent.putExtra("Action", globals.eRequestedActions.NEW_SCHEDULE.ordinal());
		// The current time is passed as the suggested start.
		intent.putExtra("INTENT_EXTRA_TIME", System.currentTimeMillis());
		intent.setClassName(David.m_theApplicationContext, ScheduleEditView.class.getName());
		ScheduleEditView edit = Robolectric.buildActivity(ScheduleEditView.class, intent).setup().get();
		TextView calendar = edit.findViewById(R.id.tvScheduleEditViewGroepCalandars);
		// The calendar label is filled once the server's calendar list has arrived; the tests pick
		// calendars from that list.
		waitFor("calendars", () -> calendar.getText().length() > 0);
		return edit;
	}

	@Test
	public void newAppointmentIsSavedOnTheServerWithItsFields()
	{
		ScheduleEditView edit = newAppointment();

		edit.findViewById(R.id.rlScheduleEditViewTitle).performClick();
		ChangeMultipleStringValuesView texts = open(edit, ChangeMultipleStringValuesView.class);
		// The first row takes the subject, the second the location.
		ViewGroup rows = texts.findViewById(R.id.llChangeTextViewValues);
		// the rows' edit fields get their index as id
		((EditText) rows.findViewById(0)).setText("Budget review");
		((EditText) rows.findViewById(1)).setText("Room 5");
		texts.findViewById(R.id.bttnChangeTextSave).performClick();
		back(edit, texts);
		assertEquals("Budget review", text(edit, R.id.tvScheduleEditViewTitle));

		// start tomorrow at 10:00 through the pickers, then all day
		edit.findViewById(R.id.rlScheduleEditViewStartEnd).performClick();
		ScheduleStartEndDateView times = open(edit, ScheduleStartEndDateView.class);
		times.findViewById(R.id.rlScheduleEditStartDateTimeStart).performClick();
		LocalDate day = LocalDate.now().plusDays(1);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the date posts the time picker, so the looper is run before the latest dialog
		// is read as a TimePickerDialog.
		idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(10, 0);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The end follows the new start by one hour: 10:00 start gives 11:00 end.
		assertTrue(text(times, R.id.tvScheduleEditEndDateTime).contains("11:00"));
		// The stop row switches the appointment to all day.
		times.findViewById(R.id.llScheduleEditStartDateTimeStop).performClick();
		times.findViewById(R.id.bttnScheduleEditViewSave).performClick();
		back(edit, times);

		edit.findViewById(R.id.rlScheduleEditViewReminder).performClick();
		// Menu item 5 of the reminder list is one hour.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		assertEquals("1 hour", text(edit, R.id.tvScheduleEditViewReminder));

		TextView calendar = edit.findViewById(R.id.tvScheduleEditViewGroepCalandars);
		edit.findViewById(R.id.rlScheduleEditViewGroepCalandars).performClick();
		// Item 1 of the calendar list is the team calendar; the label changes once the choice is
		// applied, so it is waited for.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor("calendar chosen", () -> calendar.getText().toString().equals("Team calendar"));

		edit.findViewById(R.id.rlScheduleEditViewNotes).performClick();
		ChangeFullTextView note = open(edit, ChangeFullTextView.class);
		((EditText) note.findViewById(R.id.etChangeFullTextViewValues)).setText("Bring the figures");
		note.findViewById(R.id.bttnChangeFullTextSave).performClick();
		back(edit, note);

		edit.findViewById(R.id.bttnScheduleEditViewSave).performClick();
		waitFor("saved", edit::isFinishing);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(edit).getResultCode());
		// In Java source "\\\\team\\cal" is the path \\team\cal, the team calendar's folder on the
		// server.
		Map<String, String> saved = entry(m_server.folder("\\\\team\\cal"), "Budget review");
		assertNotNull(m_server.folder("\\\\team\\cal").toString(), saved);
		assertEquals("Room 5", saved.get("location"));
		assertEquals("1", saved.get("allDay"));
		// All-day times are stored as epoch seconds counted as UTC: the start is midnight of the
		// chosen day.
		long lDay = day.atStartOfDay().toEpochSecond(ZoneOffset.UTC);
		assertEquals(lDay, Long.parseLong(saved.get("start")));
		// The stop is 23:59 on the same day, lDay + 86340 seconds.
		assertEquals(lDay + 23 * 3600 + 59 * 60, Long.parseLong(saved.get("stop")));
		// the reminder as minutes before the start with the active bit
		assertEquals(0x80000000 | 60, Integer.parseInt(saved.get("reminderOffset")));
		assertTrue(saved.toString(), saved.get("html").contains("Bring the figures"));
	}

	/** The group calendar chosen for a new appointment stays when the screen is made anew (a turn of the device), and the appointment is saved there. */
	@Test
	public void chosenGroupCalendarStaysWhenTheEditorIsMadeAnew()
	{
		ScheduleEditView edit = newAppointment();
		edit.findViewById(R.id.rlScheduleEditViewGroepCalandars).performClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor("calendar chosen", () -> text(edit, R.id.tvScheduleEditViewGroepCalandars).equals("Team calendar"));
		Bundle state = new Bundle();
		// onSaveInstanceState is protected, so it is called through reflection to fill the bundle
		// as a device turn would.
		ReflectionHelpers.callInstanceMethod(edit, "onSaveInstanceState", ReflectionHelpers.ClassParameter.from(Bundle.class, state));
		// setup(state) creates the new screen with the saved bundle, as the system does when it
		// recreates an activity.
		ScheduleEditView anew = Robolectric.buildActivity(ScheduleEditView.class, edit.getIntent()).setup(state).get();
		TextView calendar = anew.findViewById(R.id.tvScheduleEditViewGroepCalandars);
		// The recreated screen loads the calendar list again before the label is filled.
		waitFor("calendars", () -> calendar.getText().length() > 0);
		assertEquals("Team calendar", calendar.getText().toString());
		anew.findViewById(R.id.rlScheduleEditViewTitle).performClick();
		ChangeMultipleStringValuesView texts = open(anew, ChangeMultipleStringValuesView.class);
		((EditText) texts.findViewById(R.id.llChangeTextViewValues).findViewById(0)).setText("Crew dinner");
		texts.findViewById(R.id.bttnChangeTextSave).performClick();
		back(anew, texts);
		anew.findViewById(R.id.bttnScheduleEditViewSave).performClick();
		waitFor("saved", anew::isFinishing);
		assertNotNull(entry(m_server.folder("\\\\team\\cal"), "Crew dinner"));
	}

	@Test
	public void savingWithoutTheServerReportsItAndKeepsTheEditorOpen()
	{
		ScheduleEditView edit = newAppointment();
		// With the server stopped, the save cannot connect.
		m_server.stop();
		edit.findViewById(R.id.bttnScheduleEditViewSave).performClick();
		// peekNextStartedActivity leaves the intent queued, so the following
		// getNextStartedActivity still returns it.
		waitFor("message", () -> Shadows.shadowOf(edit).peekNextStartedActivity() != null);
		Intent message = Shadows.shadowOf(edit).getNextStartedActivity();
		assertEquals(MessageDialogActivity.class.getName(), message.getComponent().getClassName());
		// The message names the server's address and the account's port; trim drops surrounding
		// whitespace.
		assertEquals("Unable to connect to\n\n127.0.0.1:" + m_account.port, message.getStringExtra("STR_INTENT_EXTRA_MESSAGE").trim());
		// The save button comes back once the failed attempt is over, and the editor stays open
		// for another try.
		waitFor("save again", () -> edit.findViewById(R.id.bttnScheduleEditViewSave).isEnabled());
		assertFalse(edit.isFinishing());
	}
}
