package com.Renrivo.android;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;

import com.Renrivo.android.david.FragmentLayout;
import com.Renrivo.android.david.LayoutChooserView;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends StandinTestCase
{
	@Test
	public void tabletStartLogsInAndLoadsTheFolderTree()
	{
		new com.Renrivo.android.Helpers.Preferences(David.m_theApplicationContext).setPreference("PREF_IS_TABLET_LAYOUT", true);
		LayoutChooserView chooser = Robolectric.buildActivity(LayoutChooserView.class).setup().get();
		Intent next = Shadows.shadowOf(chooser).getNextStartedActivity();
		assertEquals(FragmentLayout.class.getName(), next.getComponent().getClassName());
		ActivityController<FragmentLayout> c = Robolectric.buildActivity(FragmentLayout.class, next).setup();
		waitFor("login", () -> David.m_eServerVersionOkStatus == David.eServerVersionOkStati.YES);
		System.out.println("OK logged in");
		FragmentLayout a = c.get();
		ListView folders = a.findViewById(R.id.lvFolderList);
		waitFor("folders", () -> folders.getAdapter().getCount() > 0);
		System.out.println("folders " + folders.getAdapter().getCount());
		PullToRefreshListView list = a.findViewById(R.id.lvMessageList);
		waitFor("inbox", () -> list.getRefreshableView().getAdapter() != null && list.getRefreshableView().getAdapter().getCount() > 1);
		System.out.println("inbox " + list.getRefreshableView().getAdapter().getCount());
		assertTrue(com.Renrivo.android.Helpers.StaticMethods.hasNetworkConnection(a));
		Intent started;
		while ((started = Shadows.shadowOf(a).getNextStartedActivity()) != null) System.out.println("started " + started);
	}
}
