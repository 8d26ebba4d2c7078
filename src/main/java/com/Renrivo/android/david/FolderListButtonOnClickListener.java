/*
 * Handles taps on a folder row's arrow button, expanding or collapsing that archive's
 * sub-archives. The tapped item comes from the button's tag. A subtree that has never been loaded
 * is requested from the server while a progress animation is shown; a loaded one is toggled, and
 * when it is expanded it is first refreshed from the local database. The host interface supplies
 * the progress display, a counter of server requests and the list refill.
 */
package com.Renrivo.android.david;

import android.text.TextUtils;
import android.view.View;

import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.basis.Archive;
import com.Renrivo.android.basis.ArchiveTreeItem;
import com.Renrivo.android.interfaces.IFolderListButtonOnClickListener;

import java.util.ArrayList;

public class FolderListButtonOnClickListener implements View.OnClickListener
{
	IFolderListButtonOnClickListener m__iFolderListButtonOnClickListener;
	DBOperations m_dbOperations = new DBOperations();

	public FolderListButtonOnClickListener(IFolderListButtonOnClickListener _iFolderListButtonOnClickListener)
	{
		Logger.enter();
		this.m__iFolderListButtonOnClickListener = _iFolderListButtonOnClickListener;
		// The database is opened once here and reused by every click.
		m_dbOperations.openDb();
	}

	public void onClick(View _v)
	{
		Logger.enter();

		ArchiveTreeItem currentArchiveTreeItem = (ArchiveTreeItem)_v.getTag();
		if(David.m_fIsTablet)
		{
			David.m_strCurrentArchivePath = "";
		}

		// On the server path, display is set to true before loading starts, and the list is not
		// refilled here.
		if(currentArchiveTreeItem.hasSubArchives() && !currentArchiveTreeItem.haveSubArchivesBeenLoaded())
		{
			//Have never loaded Subarchives, so load from server
			this.m__iFolderListButtonOnClickListener.showProgressAnimAsync();
			currentArchiveTreeItem.setDisplaySubArchives(true);
			currentArchiveTreeItem.getSubArchivesFromServer();
			this.m__iFolderListButtonOnClickListener.incrementCallsToGetSubArchives();
		}
		else
		{
			if(currentArchiveTreeItem.displaySubArchives())
			{
				//Hide subarchives
				currentArchiveTreeItem.setDisplaySubArchives(false);
			}
			else
			{
				//Show subarchives - archive data and subarchives are refreshed from db
				Archive archiveFromDb = m_dbOperations.getArchive(currentArchiveTreeItem.m_lArchiveId);
				// If the archive is missing from the database, the item keeps its current data but
				// is still expanded below.
				if(archiveFromDb != null)
				{
					// An empty stored name does not overwrite the name already shown.
					if(!TextUtils.isEmpty(archiveFromDb.m_strName))
					{
						currentArchiveTreeItem.m_strName = archiveFromDb.m_strName;
					}
					currentArchiveTreeItem.m_fHasSubArchives = archiveFromDb.m_fHasSubArchives;
					currentArchiveTreeItem.m_nEntryCount = archiveFromDb.m_nEntryCount;
					currentArchiveTreeItem.m_nUnreadCount = archiveFromDb.m_nUnreadCount;
					currentArchiveTreeItem.m_lHighChangeTime = archiveFromDb.m_lHighChangeTime;
					currentArchiveTreeItem.m_lLastUpdate = archiveFromDb.m_lLastUpdate;
					currentArchiveTreeItem.m_tMinSRValues = archiveFromDb.m_tMinSRValues;
					if(currentArchiveTreeItem.m_fHasSubArchives)
					{
						//Get archives
						ArrayList<ArchiveTreeItem> alATIs = m_dbOperations.getSubArchiveTreeItems(currentArchiveTreeItem);

						//Remove all special archives from personal folder
						if(currentArchiveTreeItem.m_fIsPersonalFolder && alATIs != null && alATIs.size() > 0)
						{
							// Iterates backwards so that removing an entry does not shift the
							// indexes still to be visited.
							for(int i = alATIs.size() - 1; i >= 0; i--)
							{
								ArchiveTreeItem ati = alATIs.get(i);
								if(ati.isSpecialArchiveByPath(ati.m_strFromPath))
								{
									alATIs.remove(i);
								}
							}
						}

						currentArchiveTreeItem.setSubArchivesList(alATIs);
					}
					else
					{
						currentArchiveTreeItem.setSubArchivesList(null);
					}

				}
				currentArchiveTreeItem.setDisplaySubArchives(true);
			}
			// The refill runs after both hiding and showing, so the list reflects the toggled
			// state.
			this.m__iFolderListButtonOnClickListener.refillFolderListView();
		}
	}
}
