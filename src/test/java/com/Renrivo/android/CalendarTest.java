package com.Renrivo.android;

import static org.junit.Assert.*;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.Calendar.CalendarView;
import com.Renrivo.android.Calendar.ServerComQueue;
import com.Renrivo.android.Calendar.VisualEventLayout;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.david.ChangeMultipleStringValuesView;
import com.Renrivo.android.david.MainView;
import com.Renrivo.android.david.R;
import com.Renrivo.android.david.ScheduleEditView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.Store;

/** Job 16: the calendar shows the server's appointments of the shown range. */
public class CalendarTest extends StandinTestCase
{
	@Before
	public void clockToNow()
	{
		// android.text.format.Time reads Robolectric's clock, which starts in 1970; the server's seed is relative to now
		SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
	}

	@After
	public void stopCalendarFetches() throws InterruptedException
	{
		stopCalendar();
	}

	/**
	 * As the calendar's onDestroy; the week fetch under way ends before the next test. The week's
	 * drawing tasks (AsyncTasks, run one after another) each hold the week's lock until the main
	 * thread has shown their result: they finish here, as the host drops what the main thread has
	 * not run when a test ends, and a task left waiting for the lock would hold up every later one.
	 */
	static void stopCalendar() throws InterruptedException
	{
		// the view stays here: paused, the queue starts no more fetches for the weeks it still adds or a stopped fetch queues again
		ServerComQueue.pauseQueue();
		ServerComQueue.stopNetworking();
		Object action = ServerComQueue.getQueue() == null ? null : ReflectionHelpers.getField(ServerComQueue.getQueue(), "m_calendarActionGetEvents");
		Thread thread = action == null ? null : ReflectionHelpers.getField(action, "m_threadNetworking");
		if (thread != null)
			thread.join(5000);
		// the fetches' results start their weeks' drawing tasks before the last task is queued
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		AtomicBoolean fDrawn = new AtomicBoolean();
		AsyncTask.execute(() -> fDrawn.set(true));
		waitFor("week drawn", fDrawn::get);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the visible text views below _v. */
	static List<String> shown(View _v)
	{
		List<String> al = new ArrayList<String>();
		if (_v.getVisibility() != View.VISIBLE)
			return al;
		if (_v instanceof TextView)
			al.add(((TextView) _v).getText().toString());
		if (_v instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) _v).getChildCount(); i++)
				al.addAll(shown(((ViewGroup) _v).getChildAt(i)));
		}
		return al;
	}

	/** The texts of all rows of a list, as its adapter renders them. */
	static List<String> rows(ListView _lv)
	{
		List<String> al = new ArrayList<String>();
		for (int i = 0; i < _lv.getCount(); i++)
			al.addAll(shown(_lv.getAdapter().getView(i, null, _lv)));
		return al;
	}

	/** The calendar as the phone's Calendar tab opens it, after the login. */
	static CalendarView openCalendar()
	{
		MainView main = Robolectric.buildActivity(MainView.class).setup().get();
		View tab = main.findViewById(R.id.bttnMainBottomCalendar);
		// the tab opens the calendar once the folder tree (with the calendar's archive) is loaded
		Intent[] intent = { null };
		waitFor("calendar tab", () -> {
			tab.performClick();
			while ((intent[0] = Shadows.shadowOf(main).getNextStartedActivity()) != null)
			{
				if (intent[0].getComponent().getClassName().equals(CalendarView.class.getName()))
					return true;
			}
			return false;
		});
		return Robolectric.buildActivity(CalendarView.class, intent[0]).setup().get();
	}

	@Test
	public void weekDayListAndGoToDateShowTheServersAppointments()
	{
		CalendarView cv = openCalendar();
		View root = cv.findViewById(R.id.rlMain);
		waitFor("week", () -> shown(root).contains("Project meeting"));
		// the Mon-Fri series of the server
		assertEquals(5, Collections.frequency(shown(root), "Stand-up"));
		assertTrue(shown(root).contains("Room 3"));

		cv.findViewById(R.id.bttnEventList).performClick();
		ListView list = cv.findViewById(R.id.slhlv);
		waitFor("event list", () -> rows(list).contains("Project meeting"));
		// the day's header stands above its events
		String strToday = LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("dd.MM.yyyy"));
		List<String> alRows = rows(list);
		assertTrue(alRows.toString(), alRows.contains(strToday) && alRows.indexOf(strToday) < alRows.indexOf("Project meeting"));
		cv.findViewById(R.id.bttnSingleDayView).performClick();
		waitFor("day", () -> shown(root).contains("Project meeting"));
		cv.findViewById(R.id.bttnWeekView).performClick();

		// go to a date seven weeks on: the series still runs there, the meeting is not in that week
		Shadows.shadowOf(cv).clickMenuItem(9);
		DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
		LocalDate date = LocalDate.now().plusWeeks(7);
		dlg.getDatePicker().updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("week of " + date, () -> !shown(root).contains("Project meeting") && Collections.frequency(shown(root), "Stand-up") == 5);
		assertTrue(shown(root).toString(), shown(root).contains(String.format("%s. %02d", date.getDayOfWeek().name().charAt(0)
			+ date.getDayOfWeek().name().substring(1, 2).toLowerCase(), date.getDayOfMonth())));
	}

	/** The shown event box titled _strTitle below _v, or null. */
	static VisualEventLayout event(View _v, String _strTitle)
	{
		return AppointmentTest.events(_v, _strTitle).stream().filter(View::isShown).findFirst().orElse(null);
	}

	/** Title and place read on each of the event backgrounds; a place on the right keeps apart from the title. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void eventTextReadsOnEveryBackgroundAndThePlaceOnTheRightKeepsAGap()
	{
		// a short meeting: the day view puts its place to the right of the title
		Store store = ReflectionHelpers.getField(m_server, "m_store");
		for (Store.Item item : store.items("cal"))
		{
			if (item.str("subject").equals("Project meeting"))
				item.m_mapProps.put("stop", String.valueOf(item.num("start") + 900));
		}
		CalendarView cv = openCalendar();
		View root = cv.findViewById(R.id.rlMain);
		waitFor("week", () -> event(root, "Project meeting") != null);
		VisualEventLayout vel = event(root, "Project meeting");
		for (int n = 1; n <= 21; n++)
		{
			vel.setBackgroundColor(n, false);
			int nBackground = ((android.graphics.drawable.BitmapDrawable) vel.getBackground()).getBitmap().getPixel(0, 0);
			for (int nId : new int[] { R.id.tvEventTitle, R.id.tvEventLocationBottom, R.id.tvEventLocationRight })
			{
				double dL1 = Color.luminance(((TextView) vel.findViewById(nId)).getCurrentTextColor()), dL2 = Color.luminance(nBackground);
				double dContrast = (Math.max(dL1, dL2) + 0.05) / (Math.min(dL1, dL2) + 0.05);
				assertTrue(n + ": " + dContrast, dContrast >= 4);
			}
		}

		cv.findViewById(R.id.bttnSingleDayView).performClick();
		waitFor("day", () -> event(root, "Project meeting") != null && event(root, "Project meeting").findViewById(R.id.tvEventLocationRight).isShown());
		VisualEventLayout day = event(root, "Project meeting");
		assertTrue(day.findViewById(R.id.tvEventLocationRight).getLeft() > day.findViewById(R.id.tvEventTitle).getRight());
	}

	/** The calendar asks for "cal" alone; the group calendars' appointments, the server's and a saved one, show in the week. */
	@Test
	public void groupCalendarAppointmentsShowInTheWeek()
	{
		CalendarView cv = openCalendar();
		View root = cv.findViewById(R.id.rlMain);
		cv.findViewById(R.id.bttnNewEvent).performClick();
		ScheduleEditView edit = AppointmentTest.open(cv, ScheduleEditView.class);
		TextView calendar = edit.findViewById(R.id.tvScheduleEditViewGroepCalandars);
		waitFor("calendars", () -> calendar.getText().length() > 0);
		edit.findViewById(R.id.rlScheduleEditViewTitle).performClick();
		ChangeMultipleStringValuesView texts = AppointmentTest.open(edit, ChangeMultipleStringValuesView.class);
		((EditText) texts.findViewById(R.id.llChangeTextViewValues).findViewById(0)).setText("Crew lunch");
		texts.findViewById(R.id.bttnChangeTextSave).performClick();
		AppointmentTest.back(edit, texts);
		edit.findViewById(R.id.rlScheduleEditViewGroepCalandars).performClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor("team calendar", () -> calendar.getText().toString().equals("Team calendar"));
		edit.findViewById(R.id.bttnScheduleEditViewSave).performClick();
		waitFor("saved", edit::isFinishing);
		AppointmentTest.back(cv, edit);
		waitFor("saved appointment", () -> shown(root).contains("Crew lunch"));
		// the server's outing is two days on: next week from a Saturday or Sunday
		if (LocalDate.now().plusDays(2).getDayOfWeek().getValue() <= 2)
			((View) ReflectionHelpers.getField(cv, "m_wl")).findViewById(R.id.bttnNext).performClick();
		waitFor("outing", () -> shown(root).contains("Team outing"));
	}

	/**
	 * A later fetch of a week the database holds asks only for the changes: the changed entry is
	 * taken, the unchanged ones are kept by the (job id, SRPos) list of the second request, and an
	 * entry missing locally makes the client fetch the week in full.
	 */
	@Test
	public void updateOfAShownWeekKeepsUnchangedTakesChangedAndRefetchesMissingEntries()
	{
		CalendarView cv = openCalendar();
		View root = cv.findViewById(R.id.rlMain);
		waitFor("week", () -> shown(root).contains("Project meeting"));

		Store store = ReflectionHelpers.getField(m_server, "m_store");
		synchronized (store)
		{
			for (Store.Item item : store.items("cal"))
			{
				if (item.str("subject").equals("Project meeting"))
				{
					item.m_mapProps.put("subject", "Project review");
					store.touch(item);
				}
			}
		}
		View today = cv.findViewById(R.id.bttnToday);
		today.performClick();
		waitFor("changed entry", () -> shown(root).contains("Project review"));
		assertEquals(5, Collections.frequency(shown(root), "Stand-up"));
		assertFalse(shown(root).contains("Project meeting"));

		// the series gets lost locally (once the other weeks are fetched): the server's list of the
		// week names it, so the week is fetched again in full
		waitFor("other weeks", () -> ServerComQueue.getQueueSize() == 0
			&& !(Boolean) ReflectionHelpers.getStaticField(ServerComQueue.class, "m_fIsGetCalenderEventsRunning"));
		DBOperations db = new DBOperations();
		int nPos = Integer.parseInt(m_server.folder("cal").stream().filter(m -> m.get("subject").equals("Stand-up")).findFirst().get().get("srpos"));
		db.markMessageAsDeleted(nPos, "cal", m_account.ID);
		db.removeDeletedCalendarEntries(m_account.ID);
		assertNull(db.getMessageFromDb(nPos, "cal", m_account.ID).getObject());
		today.performClick();
		waitFor("series again", () -> db.getMessageFromDb(nPos, "cal", m_account.ID).getObject() != null
			&& Collections.frequency(shown(root), "Stand-up") == 5);
		assertTrue(shown(root).contains("Project review"));
	}
}
