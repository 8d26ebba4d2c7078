/*
 * Moves a batch of messages to a target folder on the server, or, when a reminder time is set,
 * sends one reminder request per message, and reports each outcome through ICallbackActionMove.
 * changeMoveMessages copies the list, marks the instance running and hands it to TaskExecutor,
 * whose thread runs run(). run() reuses or opens a kept-alive connection, builds and sends the
 * request or requests, and handleResponse and finishUp turn each reply into a callback carrying an
 * SRPos, an error code and the HTTP status. Codes used are -2 for success, 13 for a stop, 4 for a
 * non-200 reply, 1 for an IOException and 0 for other exceptions. stopNetworking raises m_fStop
 * and closes the connection 100 ms later, and CleanUp resets the list, index, path and reminder
 * time.
 */
package com.Renrivo.android.eingangsbuch;

import android.text.format.Time;

import com.Renrivo.android.Helpers.ClemoOptions;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.SendHelper;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.MyHttpConnection;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.basis.TPdaReqInfo;
import com.Renrivo.android.interfaces.ICallbackActionMove;
import com.Renrivo.android.interfaces.IStopNetworking;
import com.Renrivo.android.threads.TaskExecutor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MsgActionMoveMessages implements Runnable, IStopNetworking
{
    private MyHttpConnection m_httpCon;
    /**
     * The request-info header is built once per instance, and the same bytes start every request
     * this instance sends.
     */
    private final byte[] m_baTPdaReqInfoStruct =  TPdaReqInfo.getNewRequestInfo(true).getTPdaReqInfo();
    private ArrayList<Message> m_allMessages;
    private Settings m_settings;
    private int m_lastIndex;
    private String m_strToPath = null;
    private Time m_tTimeToRemind = null;
       
    private ICallbackActionMove m_callback;

    /**
     * Both flags are read and written by the caller, the executor thread and the timer task;
     * closeConnection clears them together.
     */
    public boolean m_fRunning;
    public boolean m_fStop;

    
    public MsgActionMoveMessages(ICallbackActionMove _callback, String _toPath, ArrayList<Message> _listMessages)
    {
        Logger.enter(Logger.eLogLevel.VERBOSE);

        m_allMessages = new ArrayList<>();
        addAllMessage(_listMessages);
        m_lastIndex = 0;
        m_httpCon = null; 
        
        m_fRunning = false;
        m_fStop = false;
        m_callback = _callback;
        
        m_strToPath = _toPath;
    }
    public void setMessagesToPath(String _strToPath)
    {
        m_strToPath = _strToPath;
    }


    public void addAllMessage(ArrayList<Message> _message)
    {
        // Each call replaces the list with a new one, so messages from an earlier call are dropped
        // rather than appended.
        m_allMessages = new ArrayList<>();
        m_allMessages.addAll(_message) ;
    }

    /**
     * When a stop is seen this reports code 13 through finishUp, which also closes the connection.
     */
    private boolean isStop() 
    {
        boolean fReturn = false;
        if(m_fStop)
        {
            finishUp(13, -1 , null);
            fReturn = true;
        }
        return fReturn;
    }

    // error code -2 means success
    private void finishUp (int errorCode, int _nHttpResponseCode, Exception _e) 
    {
        // Any failure or stop closes the connection and clears both flags. Success only clears
        // m_fRunning, leaving the connection open so the reminder loop can send its next request
        // on it.
        if (errorCode != -2) 
        {
            closeConnection();
            // A stop (13) is expected and is not logged as an error.
            if (errorCode != 13) 
            {
                Logger.e("Ausnahme 057_0002: ", _e, true);
            }
        } 
        else 
        {
            m_fRunning = false;
        }
        
        // The callback carries the SRPos of the message at m_lastIndex, not one for each message
        // in a batch move.
        localCallback(m_allMessages.get(m_lastIndex).tMinSRValues.SRPos, errorCode, _nHttpResponseCode);
    }
 
    private void localCallback(int _nSRPos, int _nErrorCode, int _nHttpResponseCode)
    {
        if(m_callback != null)
         m_callback.callbackMoveMessages(_nSRPos, _nErrorCode,_nHttpResponseCode);
    }
    
    public void moveMessages(Settings _settings,  ArrayList<Message> _message)
    {
        changeMoveMessages(_settings, _message);
    }
    
           
    public void changeMoveMessages(Settings _settings, ArrayList<Message> _message)
    {
        changeMoveMessages(_settings, _message, null);
    }
    
    public void changeMoveMessages(Settings _settings, ArrayList<Message> _message, ClemoOptions _clemoOptions)
    {
        Logger.enter();

        // A call made while a move is running is rejected with SRPos 0 and code -1, and the
        // current batch is kept.
        if (m_fRunning)
        {
            localCallback(0,-1, -1);
        }
        else
        {
            addAllMessage(_message);
            m_settings = _settings;
            m_fRunning = true;
            m_fStop = false;
            TaskExecutor.executeAsynchronous(this);
        }
    }
    
    public String getMessagePath()
    {
        return m_strToPath; 
    }
    
    @Override
    public void stopNetworking()
    {
        Logger.enter();
        m_fStop = true;
        // A new Timer is used for each stop; the task cancels that timer after running so its
        // thread ends.
        Timer threadTimer = new Timer();
        threadTimer.schedule(new ThreadTimer(threadTimer), 100);
    }

    @Override
    public boolean isRunning()
    {
        Logger.enter();
        return m_fRunning;
    }
    
    private class ThreadTimer extends TimerTask 
    {
        private final Timer m_timer;

        ThreadTimer(Timer _timer)
        {
            m_timer = _timer;
        }

        @Override
        public void run() 
        {
            // Only the connection is closed, so the move still sees the stop and reports 13.
            MyHttpConnection httpCon = m_httpCon;
            if (m_fStop && httpCon != null)
                httpCon.close();
            m_timer.cancel();
        }
    }
    

    @Override
    public void run()
    {
        Logger.enter();

        m_fRunning = true;

        // Returns without any callback when there is no target path, no messages, or a stop
        // already pending.
        if (m_strToPath == null || m_allMessages.size() <= 0 || m_fStop) {
            m_fRunning = false;
            return;
        }
        try {
            // An open keep-alive connection from an earlier run is reused; a new one is opened
            // after closeConnection has set it to null or once it reports stopped.
            if(m_httpCon == null || m_httpCon.isStopped())
            {
                m_httpCon = MyHttpConnection.getNewMyHttpConnection(m_settings);
                m_httpCon.setKeepAlive(true);
            }
            
            if(m_tTimeToRemind != null)
            {
                // The reminder time is converted to server time once and the result is shared by
                // every request in the loop.
                int nConvertedTime = (int) StaticMethods.convertUTCToServerTime(m_tTimeToRemind);
                                
                Logger.e("Reminder allMessages sizre: " + m_allMessages.size());
                for(Message _currentMessage : m_allMessages)
                {               
                    ByteArrayOutputStream baos = createRequestToRemind(nConvertedTime, _currentMessage);
                
                    byte[] baContent = m_httpCon.sendReceiveAfterConnect(baos.toByteArray());
                    baos.close();
                    
                    handleResponse(baContent);
                    // handleResponse closes the connection and sets it to null on a stop or a
                    // non-200 reply, which ends the loop after that message.
                    if (m_httpCon == null)
                        break;
                }    
                // After the reminder requests the list is emptied, so a later run with no new
                // messages returns at the start check.
                m_allMessages.clear();
            }
            else
            {       
                ByteArrayOutputStream baos = createRequest();
                

                byte[] baContent = m_httpCon.sendReceiveAfterConnect(baos.toByteArray());
                baos.close();                

                handleResponse(baContent);
            }
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
            if (!isStop())
                finishUp(1, -1, e);
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
            if (!isStop())
                finishUp(0, -1, e);
        } 
        finally 
        {
            // A connection still open at the end is closed here; closeConnection also resets
            // m_fStop and m_fRunning.
            if (m_httpCon != null && m_httpCon.isStopped()==false) 
            {
                closeConnection();
            }
        }
    }
    
    private ByteArrayOutputStream createRequest() throws IOException
    {
        Logger.e("Nachricht verschieben ");
        ByteArrayOutputStream baos = null;
        
        // Returns null for an empty list; run() reaches this only after checking that the list is
        // not empty.
        if(m_allMessages.size()>0)
        {
            baos = new ByteArrayOutputStream();
            baos.write(m_baTPdaReqInfoStruct);      

            int nSetSRData = 16777266;
            SendHelper.AddRequestCommand(baos, nSetSRData);
            // The batch carries one source path, taken from the message at m_lastIndex, then one
            // SRPos command for each message, and ends with command -1.
            SendHelper.AddRequestCommand(baos, 1140850689, m_allMessages.get(m_lastIndex).fromPath);
            
            SendHelper.AddRequestCommand(baos, 1140850705, m_strToPath);
            for(Message message : m_allMessages){
                SendHelper.AddRequestCommand(baos, 1409286168, message.tMinSRValues.SRPos);
            }
            
            SendHelper.AddRequestCommand(baos, -1);

        }
        return baos;
    
    }
    
    private ByteArrayOutputStream createRequestToRemind(int _nTime, Message _currentMessage) throws IOException
    {
        Logger.e("Nachricht in Wiedervorlage schieben ");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        baos.write(m_baTPdaReqInfoStruct);
        SendHelper.AddRequestCommand(baos, 16777270);
        
        SendHelper.AddRequestCommand(baos, 1140850689, _currentMessage.fromPath);
        SendHelper.AddRequestCommand(baos, 1140850705, m_strToPath);
        
        SendHelper.AddRequestCommand(baos, 1140850750, _currentMessage.fileName); 

        SendHelper.AddRequestCommand(baos, 872415248, (byte)2); 

        SendHelper.AddRequestCommand(baos, 335544361, _nTime);
        
        // An SRPos of -1 is not sent; the request still names the message by fromPath and
        // fileName.
        if (_currentMessage.tMinSRValues.SRPos != -1)
            SendHelper.AddRequestCommand(baos, 335544323, _currentMessage.tMinSRValues.SRPos);

        
        SendHelper.AddRequestCommand(baos, -1);
        
        return baos;
    }
    
    
    
    public void CleanUp()
    {
        Logger.enter();

        m_allMessages.clear();
        m_lastIndex = 0;
        m_strToPath = "";
        m_tTimeToRemind = null;
    }
    
    private void closeConnection() 
    {
        Logger.enter();
        
        if (m_httpCon != null) 
        {
            m_httpCon.close();
        }
        // Setting the field to null makes the next run() open a fresh connection.
        m_httpCon = null;
        m_fRunning = false;
        
        m_fStop = false;
    }


    private void  handleResponse(byte[] _baContent) throws IOException
    {
        Logger.enter();

        // Even a 200 reply is reported as a stop (13) when m_fStop was raised during the request.
        if (m_httpCon.getResponseCode() == 200) 
        {
                if(isStop()) return;
    
                finishUp(-2, 200, null);
        }
        else
        {
            finishUp(4, m_httpCon.getResponseCode(), null);
        }
    }
    
    
    public void changeMoveToReminderMessages(Settings _settings, ArrayList<Message> _alMessageToMove,
                                             Time _time)
    {
        Logger.enter();

        // The reminder time stays set after this move until CleanUp, so later moves on this
        // instance also take the per-message reminder path.
        m_tTimeToRemind = _time;
        moveMessages(_settings, _alMessageToMove);
    }
}
