/*
 * Brings the stored archive tree in line with the server. run loads the root and its stored
 * subtree from the database, waits 15 seconds, and fetches the root's children from the server. It
 * then deletes stored children whose from-path the server no longer lists, and walks the server
 * children recursively, inserting new archives and updating existing ones. Items are matched by
 * m_strFromPath, and stored ids are copied onto server items so that saves update rows instead of
 * adding them. stop sets a volatile flag that is checked between steps, and callbackGetTreeItem
 * only logs each reply on the handler's thread.
 */
package com.Renrivo.android.Helpers;

import android.os.Handler;

import com.Renrivo.android.basis.ArchiveTreeItem;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.david.David;
import com.Renrivo.android.eingangsbuch.ArchiveActionGetTreeItem;
import com.Renrivo.android.interfaces.ICallbackArchiveActionGetTreeItem;
import com.Renrivo.android.threads.TaskExecutor;

import java.util.ArrayList;

public class ArchiveTreeComparer implements Runnable,
		ICallbackArchiveActionGetTreeItem {

	private DBOperations m_dbOperations = new DBOperations();
	private Handler m_handler = null;
	private Settings m_settings = null;
	private ArchiveTreeItem m_rootArchiveFromDb = null;
	private ArchiveTreeItem m_rootArchiveFromServer = null;
	/**
	 * Volatile so that a stop() from another thread is seen by the worker loops without locking.
	 */
	private volatile boolean m_fStop = false;
	private ArchiveActionGetTreeItem m_archiveActionGetTreeItem = null;

	public ArchiveTreeComparer(Handler _handler, Settings _settings) {

		Logger.enter();
		m_handler = _handler;
		m_settings = _settings;
	}

	@Override
	public void run() {

		Logger.enter();

		// Reset so the same instance can run again after an earlier stop.
		m_fStop = false;

		m_dbOperations.openDb();

		m_rootArchiveFromDb = m_dbOperations
				.getRootArchiveTreeItem(
						null, m_settings.ID);
		if (m_rootArchiveFromDb == null) {
			Logger.e("RootArchive aus der DB war null!");
			return;
		}

		// A handler already on the root is kept; the comparer's handler is set only when there is
		// none.
		if (m_rootArchiveFromDb.getHandler() == null)
			m_rootArchiveFromDb.setHandler(m_handler);

		m_archiveActionGetTreeItem =
				new ArchiveActionGetTreeItem(m_settings, this);

		m_dbOperations.getFullArchiveItemsTree(m_rootArchiveFromDb);

		if (m_rootArchiveFromDb.getSubArchivesList() == null) {
			Logger.e("RootArchive aus der DB hatte keine Sub-Archives in der DB!");
			return;
		}

		// ~15 Sekunden warten, bevor die restliche Archiv-Liste abgeglichen wird
		try {
			// stop() does not cut this wait short, since the flag is checked only afterwards; an
			// interrupt ends the wait early after being logged.
			Thread.sleep(15000);
		}
		catch (InterruptedException _e) {
			Logger.e("Ausnahme 103_0001: ", _e);
		}

		if (m_fStop)
			return;

		// A fresh root carrying only the stored id is filled by the server request, giving a tree
		// to compare against the stored one.
		m_rootArchiveFromServer = new ArchiveTreeItem();
		m_rootArchiveFromServer.m_lArchiveTreeItemId =
				m_rootArchiveFromDb.m_lArchiveTreeItemId;
		Runnable runable = m_archiveActionGetTreeItem.getRunnable(
				m_rootArchiveFromServer, false);
		// The sub-list is read right after this call, and a null list ends the run before anything
		// is deleted.
		TaskExecutor.executeSynchronous(runable);

		if (m_rootArchiveFromServer.getSubArchivesList() == null) {
			String strLog =
					"Konnte keine Sub-ArchiveTreeItem abholen fuer RootArchiv!";
			Logger.e(strLog);
			return;
		}

		// Verwaiste Archive finden und loeschen!
		for (ArchiveTreeItem atiChildFromDb : m_rootArchiveFromDb
				.getSubArchivesList()) {

			if (m_fStop)
				return;

			ArchiveTreeItem atiChildFromServer = m_rootArchiveFromServer
					.getSubArchiveTreeItemByFromPath(atiChildFromDb.m_strFromPath);

			if (atiChildFromServer == null) {
				String strLog = "Loesche Archiv mit Namen: ";
				strLog += atiChildFromDb.m_strName;
				Logger.d(strLog);
				m_dbOperations.removeArchiveTreeItem(atiChildFromDb.m_lArchiveTreeItemId);
			}
		}

		for (ArchiveTreeItem atiChildFromServer : m_rootArchiveFromServer
				.getSubArchivesList()) {

			getSubArchivesFromServer(atiChildFromServer,
					m_rootArchiveFromDb);
		}

		// Networking is stopped and orphans and duplicates are removed only on this normal path;
		// any early return skips both.
		m_archiveActionGetTreeItem.stopNetworking();

		m_dbOperations.removeOrphanAndDuplicateArchives();

		Logger.d("Sub-ArchiveTreeItem wurden aktualisiert!");
	}

	private void getSubArchivesFromServer(
			ArchiveTreeItem _atiChildFromServer,
			ArchiveTreeItem _atiParentFromDb) {

		Logger.enter();
		if (m_fStop)
			return;

		ArchiveTreeItem atiChildFromDb =
				_atiParentFromDb.getSubArchiveTreeItemByFromPath(_atiChildFromServer.m_strFromPath);

		// No stored archive with the same from-path means a new one, which is saved under the
		// stored parent's id.
		if (atiChildFromDb == null) {
			Logger.d("Neues Sub-Archiv! FromPath: " + _atiChildFromServer.m_strFromPath);
			_atiChildFromServer.m_lParentArchiveTreeItemId =
					_atiParentFromDb.m_lArchiveTreeItemId;
			m_dbOperations.saveArchiveTreeItem(
					_atiChildFromServer, m_settings);
		}
		else {
			// Damit er beim folgenden saveItem weiss, welchen er zu veraendern
			// hat!
			_atiChildFromServer.m_lArchiveTreeItemId =
					atiChildFromDb.m_lArchiveTreeItemId;
			m_dbOperations.saveArchiveTreeItem(
					_atiChildFromServer, m_settings);

			// Hat das Archiv ueberhaupt Sub-Archive?
			if (atiChildFromDb.getSubArchivesList() != null) {
				// ggf. Sub-Archive erneuern
				if (!_atiChildFromServer.m_fHasSubArchives) {
					if (atiChildFromDb.m_fHasSubArchives) {
						// Loesche die Sub-Archive aus der DB
						String strLog =
								"Loesche Sub-ArchiveTreeItem des Archivs: ";
						strLog += atiChildFromDb.m_strName;
						Logger.d(strLog);
						m_dbOperations.removeSubArchiveTreeItems(atiChildFromDb.m_lArchiveTreeItemId);
					}
					atiChildFromDb.m_fHasSubArchives = false;
				}
				else {

					if (m_fStop)
						return;

					Runnable runable =
							m_archiveActionGetTreeItem.getRunnable(
									_atiChildFromServer, false);
					TaskExecutor.executeSynchronous(runable);

					// A failed fetch returns from this level only, and the caller carries on with
					// the remaining siblings.
					if (_atiChildFromServer.getSubArchivesList() == null) {
						String strLog =
								"Konnte keine Sub-ArchiveTreeItem abholen fuer Archiv ";
						strLog += _atiChildFromServer.m_strName;
						Logger.e(strLog);
						return;
					}

					// Verwaiste Archive finden und loeschen!
					ArrayList<ArchiveTreeItem> alSubArchivesFromDb =
							atiChildFromDb.getSubArchivesList();

					for (ArchiveTreeItem atiChild : alSubArchivesFromDb) {

						if (m_fStop)
							return;

						ArchiveTreeItem atiChildFromServer =
								_atiChildFromServer
										.getSubArchiveTreeItemByFromPath(atiChild.m_strFromPath);

						if (atiChildFromServer == null) {
							String strLog = "Loesche Archiv mit Namen: ";
							strLog += atiChild.m_strName;
							Logger.d(strLog);
							m_dbOperations.removeArchiveTreeItem(atiChild.m_lArchiveTreeItemId);
						}
					}

					for (ArchiveTreeItem atiChilFromServer : _atiChildFromServer
							.getSubArchivesList()) {

						// Each call descends one level, pairing every server child with the stored
						// archive just matched as its parent.
						getSubArchivesFromServer(
								atiChilFromServer, atiChildFromDb);
					}
				}
			}
		}
	}

	public void stop() {

		Logger.enter();
		m_fStop = true;
	}

	@Override
	public void callbackGetTreeItem(
			final ArchiveTreeItem _parentArchive,
			final int _nErrorCode,
			final int _nHttpResponseCode) {

		Logger.enter();

		// Posted so that the logging runs on the handler's thread rather than the caller's.
		m_handler.post(new Runnable() {
			@Override
			public void run() {

				// Code -2 is logged as a fetched archive and 13 as an abort; any other code is
				// logged by name from the network error table, together with the HTTP code.
				if (_nErrorCode == -2) {

					Logger.d("Abgeholtes Archiv: " + _parentArchive.m_strName);
				}
				else {

					if (_nErrorCode != 13) {
						String strLog = "Archiv: ";

						strLog += _parentArchive.m_strName;
						strLog += "; _nErrorCode: ";
						strLog +=
								David.getNetworkError()
										.getNetworkErrorCodeName(_nErrorCode);
						strLog += "; _nHttpResponseCode: ";
						strLog += _nHttpResponseCode;

						Logger.e(strLog);
					}
					else {

						String strLog = "ABBRUCH!!!";
						Logger.e(strLog);
					}
				}
			}
		});
	}
}
