/*
 * Fetches the direct sub-archives of one ArchiveTreeItem from the server on a background thread
 * and reports the outcome through an optional callback. getSubArchivesFromServer, or getRunnable
 * for an external executor, stores the parent and the save flag. run then builds a binary request
 * around the parent's path, sends it over a MyHttpConnection and unpacks the reply, and
 * parseContent turns each record into a child item, saves it to the database and attaches it to
 * the parent. m_fRunning, m_fStop and m_httpCon are shared between the caller's thread, the worker
 * thread and the stop timer. Codes passed to the callback are -2 for success, -1 for busy, 13 for
 * stopped and other values per failure type.
 */
package com.Renrivo.android.eingangsbuch;

import android.text.TextUtils;

import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.SendHelper;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.ReturnObjects.ROError;
import com.Renrivo.android.basis.ArchiveTreeItem;
import com.Renrivo.android.basis.MyHttpConnection;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.basis.TMinSRValues;
import com.Renrivo.android.basis.TPdaReqInfo;
import com.Renrivo.android.basis.XorEncoding;
import com.Renrivo.android.gzip.Gzip;
import com.Renrivo.android.interfaces.ICallbackArchiveActionGetTreeItem;
import com.Renrivo.android.interfaces.IStopNetworking;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.security.cert.CertificateException;

public class ArchiveActionGetTreeItem implements Runnable, IStopNetworking
{
	private ArchiveTreeItem m_parentArchive = null;
	private DBOperations m_dbOperations = new DBOperations();
	/**
	 * When false, parsed children are attached to the parent without being written to the
	 * database.
	 */
	private boolean m_fSaveToDb = true;
	/**
	 * With keep-alive set, the connection is reused across runs and is not closed after a
	 * successful reply.
	 */
	private boolean m_fKeepAlive = false;
	private Settings m_settings;
	private MyHttpConnection m_httpCon;
	/**
	 * Set by getSubArchivesFromServer and by run, and cleared in run's finally block and by
	 * closeConnection; a second request while it is true is rejected with code -1.
	 */
	public boolean m_fRunning;
	/**
	 * Raised by stopNetworking and checked after the reply and after parsing; cleared when the run
	 * ends or the connection is closed.
	 */
	public boolean m_fStop;
	private Thread m_networking;

	private ICallbackArchiveActionGetTreeItem m_callback;

	public ArchiveActionGetTreeItem(Settings _settings)
	{
		this(_settings, null);
	}

	public ArchiveActionGetTreeItem(Settings _settings, ICallbackArchiveActionGetTreeItem _callback)
	{
		Logger.enter(Logger.eLogLevel.VERBOSE);
		m_settings = _settings;
		m_httpCon = null;
		m_fRunning = false;
		m_fStop = false;
		m_callback = _callback;
	}

	public void getSubArchivesFromServer(ArchiveTreeItem _parentArchive)
	{
		getSubArchivesFromServer(_parentArchive, true);
	}

	public void getSubArchivesFromServer(ArchiveTreeItem _parentArchive, boolean _fSaveToDb)
	{
		Logger.enter();
		// Busy case: the callback fires at once on the caller's thread with a null archive and -1
		// for both codes, and the current run continues unchanged.
		if (m_fRunning)
		{
			localCallback(null, -1, -1);
		}
		else
		{
			m_fSaveToDb = _fSaveToDb;
			m_parentArchive = _parentArchive;
			// Set here as well as in run, so a second call made right away sees the busy state
			// before the new thread has started.
			m_fRunning = true;
			m_networking = new Thread(this);
			m_networking.start();
		}
	}

	@Override
	public void run()
	{
		Logger.enter();

		byte[] baContent;

		m_fRunning = true;

		try
		{
			// A connection closed by stopNetworking or finishUp is replaced here; with keep-alive,
			// an open one from an earlier run is reused.
			if ((m_httpCon == null) || m_httpCon.isStopped())
			{
				m_httpCon = MyHttpConnection.getNewMyHttpConnection(m_settings);
				if (m_fKeepAlive)
					m_httpCon.setKeepAlive(true);
			}


			ByteArrayOutputStream baos = createRequest();

			if (m_fKeepAlive)
				baContent = m_httpCon.sendReceiveAfterConnect(baos.toByteArray());
			else
				baContent = m_httpCon.sendReceiveContent(baos.toByteArray());
			baos.close();

			Logger.d("ResponseCode:" + m_httpCon.getResponseCode());
			if (m_httpCon.getResponseCode() == 200)
			{
				// A stop requested during the network call ends the run here after reporting code
				// 13, without parsing.
				if (isStop())
					return;
				if (!m_fKeepAlive)
					closeConnection();
				// The reply is unpacked in reverse order: strip the TPdaReqInfo header, XOR-decode
				// the payload, then gunzip it to Originalsize only when the header marks it as
				// packed.
				TPdaReqInfo tPdaReqInfoStruct = TPdaReqInfo.getNewRequestInfo();
				baContent = tPdaReqInfoStruct.extractTpdaReqInfo(baContent);
				baContent = XorEncoding.decode(baContent);
				if (tPdaReqInfoStruct.isPacketData())
				{
					baContent = Gzip.deCompress(baContent,
							tPdaReqInfoStruct.Originalsize);
				}
				parseContent(baContent);
				// A stop raised while parsing still reports 13, even though the parsed children
				// were already saved and attached.
				if (m_fStop)
				{
					finishUp(13, -1, null);
					return;
				}
				else
					finishUp(-2, 200, null);
			}
			else
				finishUp(4, m_httpCon.getResponseCode(), null);
		}
		catch (OutOfMemoryError me)
		{
			// Each handler checks the stop flag first, so a failure caused by stopNetworking
			// closing the socket is reported as 13 and not as an error.
			if (isStop())
				return;
			Logger.e("Ausnahme 053_0001: ",me);
			// Codes by failure type: 2 out of memory, 6 certificate, 7 special IO, 1 other IO, 3
			// security, 0 anything else, and 4 for a non-200 HTTP status.
			finishUp(2, -1, null);
		}
		catch (CertificateException ce)
		{
			if (isStop())
				return;
			Logger.e("Ausnahme 053_0002: ", ce);
			finishUp(6, -1, ce);
		}
		catch (IOException ioe)
		{
			if (isStop())
				return;
			Logger.e("Ausnahme 053_0003: ", ioe);
			if(StaticMethods.isSpecialIOException(ioe))
			{
				Logger.d("Verbindung ist fehlgeschlagen. Grund: "+ioe.getMessage());
				finishUp(7, -1, ioe);
			}
			else
			{
				finishUp(1, -1, ioe);
			}
		}
		catch (SecurityException se)
		{
			if (isStop())
				return;
			Logger.e("Ausnahme 053_0004: ", se);
			finishUp(3, -1, se);

		}
		catch (Exception e)
		{
			if (isStop())
				return;
			Logger.e("Ausnahme 053_0005: ", e, true);
			finishUp(0, -1, e);
		}
		finally
		{
			// Runs on every exit, including the early returns after a stop; keep-alive connections
			// stay open for the next run.
			if (m_httpCon != null && !m_fKeepAlive)
				m_httpCon.close();
			m_fRunning = false;
			m_fStop = false;
		}
	}

	/**
	 * Reports the stop through finishUp as code 13 when the flag is set, so the caller only needs
	 * to return when this gives true.
	 */
	private boolean isStop()
	{
		boolean fIsStop = false;
		if (m_fStop)
		{
			finishUp(13, -1, null);
			fIsStop = true;
		}
		return fIsStop;
	}

	private void localCallback(ArchiveTreeItem _parentArchive, int _nErrorCode, int _nHttpResponseCode)
	{
		if (m_callback != null)
			m_callback.callbackGetTreeItem(_parentArchive, _nErrorCode, _nHttpResponseCode);
	}

	/**
	 * Reads records one after another until the buffer is used up. Each record holds name,
	 * streaming IP and path as null-terminated strings, one flag byte for sub-archives, two 4-byte
	 * counts (entries, then unread), a TMinSRValues block whose length extractTMinSRValues
	 * returns, and a 4-byte display type.
	 */
	private void parseContent(byte[] _baContent)
	{
		Logger.enter();

		int nNewLevel;

		m_dbOperations.openDb();
		nNewLevel = m_parentArchive.m_nLevel + 1;
		int last = 0;

		while (last < _baContent.length) {
			ArchiveTreeItem newArchive = new ArchiveTreeItem(m_parentArchive);
			newArchive.m_nLevel = nNewLevel;

			int nEndPos = StaticMethods.findNextNullInByteArray(_baContent, last);
			newArchive.m_strName = StaticMethods.getNextStringValue(_baContent, last, nEndPos);
			last = nEndPos + 1;

			nEndPos = StaticMethods.findNextNullInByteArray(_baContent, last);
			newArchive.m_strStreamingIP = StaticMethods.getNextStringValue(_baContent, last, nEndPos);
			last = nEndPos + 1;

			nEndPos = StaticMethods.findNextNullInByteArray(_baContent, last);
			String strPath = StaticMethods.getNextStringValue(_baContent, last, nEndPos);
			last = nEndPos + 1;

			// Paths are stored in lowercase. A path starting with a backslash is kept as it is;
			// otherwise it is joined to the parent's path. An empty parent gives the child path
			// alone, a parent of exactly two backslashes gets the child appended directly, and any
			// other parent gets a separating backslash, e.g. parent \\srv and child inbox become
			// \\srv\inbox.
			if(!TextUtils.isEmpty(strPath))
				strPath = strPath.toLowerCase();
			if(strPath.startsWith("\\"))
			{
				newArchive.m_strFromPath = strPath;
			}
			else if(null != m_parentArchive.m_strFromPath)
			{
				if(0 == m_parentArchive.m_strFromPath.length())
					newArchive.m_strFromPath = strPath;
				else if(m_parentArchive.m_strFromPath.equalsIgnoreCase("\\\\"))
					newArchive.m_strFromPath = m_parentArchive.m_strFromPath + strPath;
				else
					newArchive.m_strFromPath = m_parentArchive.m_strFromPath + "\\" + strPath;
			}
			else
				Logger.e("m_parentArchive.m_strRealPath war null!!!");

			// last moves past the flag byte here; any non-zero value means the child has
			// sub-archives.
			if (_baContent[last++] == 0)
				newArchive.m_fHasSubArchives = false;
			else
				newArchive.m_fHasSubArchives = true;

			newArchive.m_nEntryCount = StaticMethods.getNextIntValue(_baContent, last);
			last += 4;
			newArchive.m_nUnreadCount = StaticMethods.getNextIntValue(_baContent, last);
			last += 4;

			newArchive.m_tMinSRValues = new TMinSRValues();
			last += newArchive.m_tMinSRValues.extractTMinSRValues(_baContent, last);

			newArchive.m_nDisplayAs = StaticMethods.getNextIntValue(_baContent, last);
			last += 4;

			ArchiveTreeItem.setSpecialArchiveType(newArchive);


			ROError ro_err = null;
			// Without saving, ro_err stays null, so the child is still attached to the parent.
			if (m_fSaveToDb)
			{
				ro_err = m_dbOperations.saveArchiveTreeItem(newArchive, m_settings);
			}

			// A child whose save fails is logged and left out of the parent's list.
			if (ro_err != null)
			{
				Logger.e(ro_err.getFullMessage());
			}
			else
			{
				m_parentArchive.addSubArchive(newArchive);
			}
		}
		m_parentArchive.sortSubArchivesByName();
	}

	/**
	 * Prepares the same state as getSubArchivesFromServer but starts no thread and leaves
	 * m_fRunning alone; the caller runs the returned object, and run sets the flag itself.
	 */
	public Runnable getRunnable(ArchiveTreeItem _parentArchive, boolean _fSaveToDb)
	{
		Logger.enter();
		m_fSaveToDb = _fSaveToDb;
		m_parentArchive = _parentArchive;
		return this;
	}

	/**
	 * The TPdaReqInfo header goes first, then a fixed sequence of commands. Only one command
	 * carries a value, the parent's m_strFromPath, and one short-typed command has no parameter.
	 * The caller closes the returned stream.
	 */
	private ByteArrayOutputStream createRequest() throws IOException
	{
		Logger.enter();

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// this header is mandatory (must be like that)
		baos.write(TPdaReqInfo.getNewRequestInfo(true).getTPdaReqInfo());

		SendHelper.AddRequestCommand(baos, 16777217);

		//FromPath mit dem command schicken
		SendHelper.AddRequestCommand(baos, 1140850689, m_parentArchive.m_strFromPath);

		SendHelper.AddRequestCommand(baos, 603979778);

		// Command mit keinerlei Parameter alle "Extensions"
		SendHelper.AddRequestCommand(baos, (short) 0);

		SendHelper.AddRequestCommand(baos, 1109032964);

		SendHelper.AddRequestCommand(baos, 1109196800);

		SendHelper.AddRequestCommand(baos, 1108803584);

		SendHelper.AddRequestCommand(baos, 839122944);

		SendHelper.AddRequestCommand(baos, 1914437632);

		SendHelper.AddRequestCommand(baos, 1377304576);

		SendHelper.AddRequestCommand(baos, 303759983);

		return baos;
	}

	/**
	 * Sets the stop flag at once, and after 100 ms a ThreadTimer closes the connection, which ends
	 * a blocked send or receive in run. The anonymous subclass then cancels its Timer so that
	 * timer thread ends.
	 */
	@Override
	public void stopNetworking()
	{
		Logger.enter();
		m_fStop = true;
		final Timer threadTimer = new Timer();
		threadTimer.schedule(new ThreadTimer()
		{
			@Override
			public void run()
			{
				super.run();
				threadTimer.cancel();
			}
		}, 100);
	}

	// finisch all activities
	private void finishUp(int _nErrorCode, int _nHttpResponseCode, Exception _e)
	{
		// Failures and stops close the connection, which also clears the running and stop flags;
		// success only clears m_fRunning, so a keep-alive connection survives. Every outcome then
		// reaches the callback with the parent archive.
		if (_nErrorCode != -2)
		{
			closeConnection();
			if (_nErrorCode != 13)
				Logger.e("Ausnahme 053_0006: ", _e, true);
		}
		else
			m_fRunning = false;

		localCallback(m_parentArchive, _nErrorCode, _nHttpResponseCode);
	}

	/**
	 * Setting m_httpCon to null makes run create a new connection next time; both flags are reset
	 * too.
	 */
	private void closeConnection()
	{
		Logger.enter();
		if (m_httpCon != null)
			m_httpCon.close();
		m_httpCon = null;
		m_fRunning = false;
		m_fStop = false;
	}

	/**
	 * With no active run it does the full reset. During a run it only closes the connection, so
	 * that run's own handlers and finally block do the cleanup. The local copy keeps the null
	 * check and the close on the same object.
	 */
	private class ThreadTimer extends TimerTask
	{
		@Override
		public void run() {
			MyHttpConnection httpCon = m_httpCon;
			if (!m_fRunning)
				closeConnection();
			else if (httpCon != null)
				httpCon.close();
		}
	}

	@Override
	public boolean isRunning()
	{
		Logger.enter();
		return m_fRunning;
	}

	/**
	 * Only affects connections created or reused after this call, so it belongs before the run
	 * starts.
	 */
	public void setKeepAlive()
	{
		Logger.enter();
		m_fKeepAlive = true;
	}
}
