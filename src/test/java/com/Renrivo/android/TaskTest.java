package com.Renrivo.android;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.Helpers.SlidingDrawerManager;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.basis.TaskRec;
import com.Renrivo.android.david.ChangeActualWorkView;
import com.Renrivo.android.david.ChangeCollectionView;
import com.Renrivo.android.david.ChangeNumberView;
import com.Renrivo.android.david.ChangeTextView;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.R;
import com.Renrivo.android.david.TaskView;
import com.Renrivo.android.david.globals;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public class TaskTest extends StandinTestCase
{
	/**
	 * Casts the found view, so _nId must name a TextView (or subclass) on the screen, else a
	 * ClassCastException fails the test.
	 */
	private static String text(Activity _a, int _nId)
	{
		return ((TextView) _a.findViewById(_nId)).getText().toString();
	}

	/** Clicks a row of the task, runs the editor it starts with _edit and hands the result back. */
	private static <T extends Activity> void edit(TaskView _view, int _nRowId, Class<T> _cls, java.util.function.Consumer<T> _edit)
	{
		// The row click must start exactly the editor _cls; a click that starts nothing leaves the
		// next started intent null and the assertion below throws.
		_view.findViewById(_nRowId).performClick();
		Intent intent = Shadows.shadowOf(_view).getNextStartedActivity();
		assertEquals(_cls.getName(), intent.getComponent().getClassName());
		T editor = Robolectric.buildActivity(_cls, intent).setup().get();
		_edit.accept(editor);
		// The editor must have called finish, which only happens after a save; an edit that is
		// rejected fails here instead of silently handing back no result.
		assertTrue(editor.isFinishing());
		// Passing the same intent that was started lets the shadow match it to its request code,
		// so the task screen's onActivityResult runs as on a device.
		Shadows.shadowOf(_view).receiveResult(intent, Shadows.shadowOf(editor).getResultCode(), Shadows.shadowOf(editor).getResultIntent());
	}

	/**
	 * Number and work editors reuse the text editor's save button id, which is why the same helper
	 * serves all three.
	 */
	private static void type(Activity _a, int _nEditId, String _str, int _nSaveId)
	{
		((EditText) _a.findViewById(_nEditId)).setText(_str);
		_a.findViewById(_nSaveId).performClick();
	}

	/** The server's first task, opened as the message list opens it. */
	private TaskView openTask()
	{
		loadFolder("todo");
		Intent intent = new Intent();
		// The position comes from the server's own list entry, so the screen opens the task the
		// assertions below describe.
		intent.putExtra("CurrentMessageSRPos", Integer.parseInt(m_server.folder("todo").get(0).get("srpos")));
		intent.putExtra("Action", globals.eRequestedActions.EXISITING_TASK.ordinal());
		intent.putExtra("INTENT_EXTRA_NAME_FROM_PATH", "todo");
		TaskView view = Robolectric.buildActivity(TaskView.class, intent).setup().get();
		// The task body is filled in after setup returns, so the test polls until it appears
		// before reading any field.
		waitFor("body", () -> text(view, R.id.tvTaskViewBody).contains("Draft the budget for next year."));
		return view;
	}

	@Test
	public void showsTheTaskAndSavesEditsOnTheServer()
	{
		TaskView view = openTask();
		assertEquals("Prepare budget", text(view, R.id.tvTaskViewSubject));
		assertEquals("Not started", text(view, R.id.tvTaskViewStatus));
		assertEquals("4 Hours", text(view, R.id.tvTaskViewTotalWork));
		assertEquals("1 Hour", text(view, R.id.tvTaskViewActualWork));
		assertEquals("Example Ltd", text(view, R.id.fftvTaskViewCompanies));

		edit(view, R.id.rlTaskViewStatus, ChangeCollectionView.class, e -> {
			ListView lv = e.findViewById(R.id.lvChangeCollectionViewValue);
			// Clicks the second entry, position and id 1; the assertion further down shows it is
			// "In Progress".
			lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
			e.findViewById(R.id.bttnChangeCollectionSave).performClick();
		});
		edit(view, R.id.rlTaskViewDone, ChangeNumberView.class, e -> type(e, R.id.etChangeNumberRowValue, "150", R.id.bttnChangeTextSave));
		edit(view, R.id.rlTaskViewTotalWork, ChangeActualWorkView.class, e -> type(e, R.id.etChangeNumberRowValue, "6", R.id.bttnChangeTextSave));
		assertEquals("In Progress", text(view, R.id.tvTaskViewStatus));
		assertEquals("6 Hours", text(view, R.id.tvTaskViewTotalWork));
		// 150 was typed, yet the screen shows 100 %, so the value is capped at 100.
		assertEquals("100 %", text(view, R.id.tvTaskViewDone));

		view.findViewById(R.id.bttnTaskViewSave).performClick();
		// Saving finishes the screen only once the server has answered, hence the wait.
		waitFor("saved", view::isFinishing);
		Map<String, String> task = m_server.folder("todo").get(0);
		TaskRec rec = new TaskRec();
		// The server keeps status and percentage packed in one int under taskRec; TaskRec unpacks
		// it.
		rec.readIntValue(Integer.parseInt(task.get("taskRec")));
		assertEquals(TaskRec.TSK_IN_PROGRESS, rec.status);
		assertEquals(100, rec.percentComplete);
		// The 6 hours typed come back as 360, that is 6 × 60, so the server stores minutes.
		assertEquals("360", task.get("total"));
		assertEquals("Prepare budget", task.get("subject"));
	}

	/** The buttons the task screen shows can be seen: the delete button and the back button have an image. */
	@Test
	public void deleteAndBackButtonsShowAnImage()
	{
		TaskView view = openTask();
		ImageButton delete = view.findViewById(R.id.bttnTaskViewBottomDelete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		assertNotNull(delete.getDrawable());
		// the back button is a transparent overlay on its image
		ImageView back = view.findViewById(R.id.ivTaskViewTopLeftBack);
		assertEquals(View.VISIBLE, back.getVisibility());
		assertNotNull(back.getDrawable());
		assertEquals(View.VISIBLE, view.findViewById(R.id.bttnViewTopLeftOverlay).getVisibility());
		assertNotNull(((ImageView) view.findViewById(R.id.ivTaskViewProgress)).getDrawable());
	}

	@Test
	public void newTaskForAnotherUserIsSentAsRequest()
	{
		// as the new-item menu starts it
		Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
		// Uses a plain activity as the starter; the task screen's intent is then taken from it,
		// exactly as the menu would build it.
		StaticMethodsLocal.startNewMessageActivity(menu, SlidingDrawerManager.eNewMessageTypes.Task, null, null);
		TaskView view = Robolectric.buildActivity(TaskView.class, Shadows.shadowOf(menu).getNextStartedActivity()).setup().get();
		edit(view, R.id.rlTaskViewSubject, ChangeTextView.class, e -> type(e, R.id.etChangeTextRowValue, "Book the venue", R.id.bttnChangeTextSave));
		edit(view, R.id.rlTaskViewFromTo, ChangeTextView.class, e -> type(e, R.id.etChangeTextRowValue, "ben@example.org", R.id.bttnChangeTextSave));
		assertEquals("Book the venue", text(view, R.id.tvTaskViewSubject));

		view.findViewById(R.id.bttnTaskViewSave).performClick();
		waitFor("saved", view::isFinishing);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(view).getResultCode());
		Map<String, String> task = m_server.folder("todo").get(0);
		// Because the task has a recipient, saving sends it as a request and the stored subject
		// gains the "Task Request: " prefix.
		assertEquals("Task Request: Book the venue", task.get("subject"));
		assertEquals("ben@example.org", task.get("to"));
		TaskRec rec = new TaskRec();
		rec.readIntValue(Integer.parseInt(task.get("taskRec")));
		assertTrue(rec.isRequest());
		assertEquals(TaskRec.TSK_CMD_REQUEST, rec.command);
	}

	@Test
	public void taskRecPacksEveryFieldIntoItsBits()
	{
		TaskRec rec = new TaskRec();
		rec.readIntValue(0xFFFFFFE4);
		assertEquals(100, rec.percentComplete);
		assertEquals(15, rec.status);
		assertEquals(15, rec.command);
		assertEquals(0xFFFFFFE4, rec.getIntValue());
		rec = new TaskRec();
		rec.percentComplete = 120;
		rec.status = TaskRec.TSK_DEFERRED;
		rec.declined = 1;
		// The expected value puts the percentage at bit 0, the status at bit 8 and the declined
		// flag at bit 14; 120 comes back as 100, so getIntValue caps the percentage.
		assertEquals(100 | 4 << 8 | 1 << 14, rec.getIntValue());
		assertEquals("Deferred", rec.getStatusString(David.getLangParser()));
	}
}
