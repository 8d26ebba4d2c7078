/*
 * Builds and sends an outgoing message request on a background thread, for new messages, new
 * documents, forwards and replies. A public entry point first checks that no send is running. It
 * stores the message (and, for a forward or reply, the original) in fields, picks a message type
 * and starts a thread on run. run opens a connection, has one of the create methods assemble a
 * multipart body of tagged binary fields followed by a text part, and sends it together with the
 * message's attachments. It reports the outcome as a code pair through the callback, while
 * stopNetworking sets a flag that run checks between steps and, after a short delay, aborts the
 * connection.
 */
package com.Renrivo.android.eingangsbuch;

import android.text.TextUtils;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.SendHelper;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.basis.Attachment;
import com.Renrivo.android.basis.ByteOrder;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.MyHttpConnection;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.basis.TPdaReqInfo;
import com.Renrivo.android.david.David;
import com.Renrivo.android.interfaces.ICallbackMsgActionPutMsg;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.security.cert.CertificateException;

/**
 * 
 * Klasse für das senden neuer Nachrichten.
 * Anlegen eines neuen Dokumnete in "Neue" 
 */
public class MsgActionPutMsg implements Runnable
{
	/**
	 * Selects which builder run uses: sendMessage sets MessageTypeNew, forwardMail MessageTypeForw
	 * and replyMessage MessageTypeRepl; run sends every type it does not test first through the
	 * reply builder.
	 */
	public enum eMessageTypes {MessageTypeNew, MessageTypeForw, MessageTypeRepl, MessageTypeNewDoc};
   
	/**
	 * A fresh thread is created for each accepted send and runs this object's run method.
	 */
	private Thread m_networkingThread;
	private Settings m_settings;
	private MyHttpConnection m_httpCon;
	/**
	 * True from the moment a send is accepted until run's finally block; while set, every new
	 * send, forward or reply is rejected with code -1.
	 */
	private boolean m_fRunning;
	/**
	 * Set by stopNetworking and, for doctype 3, by createForwReplMessage; run polls it through
	 * isStop and its finally block clears it.
	 */
	private boolean m_fStop;
	private Message m_currentMessage = null;
	/**
	 * The original message of a forward or reply; the header builders read its subject, sender,
	 * recipients and paths, and run marks it forwarded or replied on success.
	 */
	private Message m_forwReplMessage = null;
	/**
	 * Parallel to m_naForwardMessagesSRPos: entry i of both arrays describes the same referenced
	 * message, and setMailParameter uses them only when both are non-null, non-empty and equal in
	 * length.
	 */
	private String[] m_straForwardMessagesUNCFileNames = null;
	private int[] m_naForwardMessagesSRPos = null;
	private eMessageTypes m_eMessageType = eMessageTypes.MessageTypeNew;
	private ICallbackMsgActionPutMsg m_callback;

	/**
	 * Only stores the settings and callback; no connection exists until run creates one for a
	 * send.
	 */
	public MsgActionPutMsg(Settings _settings, ICallbackMsgActionPutMsg _callback)
	{
		Logger.enter(Logger.eLogLevel.VERBOSE);
		
		m_settings = _settings;
		m_httpCon = null;
		m_fRunning = false;
		m_fStop = false;
		m_callback = _callback;
	}
	
	/*
     *  Eine Nachricht senden		
     */
	public void sendMessage(Message _messageToSend)
	{
		// Null arrays mean no messages are attached by reference, so setMailParameter skips that
		// block.
		sendMessage(_messageToSend, null, null);
	}
		  
	/*!
	 * \brief Nachricht senden
	 * \param _messageToSend zu sendene Nachricht
	 * \param _straForwardMessagesUNCFileNames String-Array mit den Pfadangaben aller weiterzuleitenden nachrichten-Container.
	 * \param _naForwardMessagesSRPos int-Array mit den SRPoss aller weiterzuleitenden Nachrichten.
	 */
	public void sendMessage(Message _messageToSend, String[] _straForwardMessagesUNCFileNames, int[] _naForwardMessagesSRPos)
	{
		Logger.enter();
		
		// A request that arrives while a send is still running is rejected with -1 rather than
		// queued, and the running send is left untouched.
		if(m_fRunning)
		{
			m_callback.callbackPutMessage(-1,-1);
		}
		else
		{
			if(_messageToSend == null)
			{
				Logger.e("_messageToSend war null!");
				// Code 13 is also what isStop reports, so for the callback a null message looks
				// the same as a cancelled send.
				m_callback.callbackPutMessage(13 , -1);
			}
			else
			{
				m_straForwardMessagesUNCFileNames = _straForwardMessagesUNCFileNames;
				m_naForwardMessagesSRPos = _naForwardMessagesSRPos;
				m_currentMessage = _messageToSend;
				// The type is reset on every call because the field keeps its value from an
				// earlier forward or reply.
				m_eMessageType = eMessageTypes.MessageTypeNew;
				m_fRunning = true;
				m_fStop = false;
				m_networkingThread = new Thread(this);
				m_networkingThread.start();
			}
		}
	}
	   

   /**
    * Forwards _forwardMessage, the original, with _message as the new message; both must be
    * non-null or code 13 is reported and no thread starts.
    */
   public void forwardMail(Message _message, Message _forwardMessage)
   {
		   Logger.enter();
		   if(m_fRunning)
		   {
			   m_callback.callbackPutMessage(-1,-1);
		   }
		   else
		   {
			   if(_message == null){ 
				   Logger.e("_message war null!");
				   m_callback.callbackPutMessage(13, -1);
			   }
			   else if(_forwardMessage == null){
				   Logger.e("_forwardMessage war null!");
				   m_callback.callbackPutMessage(13 , -1);
			   }
			   else 
			   {
				   m_currentMessage = _message;
				   m_forwReplMessage = _forwardMessage;
				   m_eMessageType = eMessageTypes.MessageTypeForw;
				   // The new message takes over the original's HTML flag, so its body and the
				   // quoted header built later share one format.
				   m_currentMessage.isHTML=m_forwReplMessage.isHTML;
				   m_fRunning = true;
				   m_fStop = false;
				   m_networkingThread = new Thread(this);
				   m_networkingThread.start();
			   }
		   }
		   
   }
	   
   /**
    * Replies to _replyMessage with _message as the answer; the checks and the thread start mirror
    * forwardMail, only the type differs.
    */
   public void replyMessage(Message _message, Message _replyMessage)
   {
		   Logger.enter();
		   if(m_fRunning)
		   {
			   m_callback.callbackPutMessage(-1, -1);
		   }
		   else{
			   if(_message == null){ 
				   Logger.e("_message war null!");
				   m_callback.callbackPutMessage(13, -1);
			   }
			   else if(_replyMessage == null){
				   Logger.e("_replyMessage war null!");
				   m_callback.callbackPutMessage(13, -1);
			   }
			   else
			   {
				   m_currentMessage = _message;
				   m_forwReplMessage = _replyMessage;
				   m_eMessageType = eMessageTypes.MessageTypeRepl;
				   m_currentMessage.isHTML=m_forwReplMessage.isHTML;
				   m_fRunning = true;
				   m_fStop = false;
				   m_networkingThread = new Thread(this);
				   m_networkingThread.start();
			   }
		   }
   }

   /**
    * Runs on the worker thread and delivers exactly one result through the callback unless an
    * error escapes the catch clauses. The first value is a result code and the second the HTTP
    * status, or -1 when no status was read.
    */
   @Override
   public void run()
   {
	   byte[] baOut;
	   Logger.enter();
	   // Set by the caller and again here. The finally block clears it together with m_fStop, so a new
	   // send is accepted only after this run ends.
	   m_fRunning = true;
	   try
	   {	 
		   // A new connection is built from the settings for every send and closed again in the
		   // finally block.
		   m_httpCon = MyHttpConnection.getNewMyHttpConnection(m_settings);
	       m_httpCon.setRequestProperty("Content-Type", "multipart/form-data; boundary=---4875627379264D61726B7573");

	       if(m_eMessageType == MsgActionPutMsg.eMessageTypes.MessageTypeNew)
	       {
		        baOut = createNewMessageContent();
	       }
	       else if(m_eMessageType == MsgActionPutMsg.eMessageTypes.MessageTypeForw)
	       {		    	  	   
		        baOut = createForwReplMessage(true);
	       }
	       else if(m_eMessageType == MsgActionPutMsg.eMessageTypes.MessageTypeNewDoc)
	       {
	    	    baOut = createDocMessageContent();
	       }	      
	       else
	       {
		        // Reached by MessageTypeRepl, which builds a reply rather than a forward.
		        baOut = createForwReplMessage(false);
	       }

	       // The stop flag is checked after the body is built and before anything goes over the
	       // network; for doctype 3 createForwReplMessage has set it itself, so such a forward or
	       // reply ends here with code 13.
	       if(isStop()){return;}
	       // Attachments are passed separately from the body; setMailParameter and setForReplMail
	       // leave out the closing boundary when attachmentList is non-null.
	       m_httpCon.sendReceiveContent(baOut, m_currentMessage.attachmentList);

	       if(isStop()){return;}

	       // Only status 200 counts as success; the original is marked forwarded or replied before
	       // the callback receives -2 and the status.
	       if(m_httpCon.getResponseCode() == 200)
	       {
		        switch (m_eMessageType)
		        {
		        	case MessageTypeForw:  m_forwReplMessage.tMinSRValues.setForwarded(true); break;
		            case MessageTypeRepl:  m_forwReplMessage.tMinSRValues.setReplied(true); break;
		            default: break;
		        }

		        m_callback.callbackPutMessage(-2, m_httpCon.getResponseCode());
	       }
	       else
	       { 
		        // Any other status is reported as code 4, with the status as the second value.
		        m_callback.callbackPutMessage(4, m_httpCon.getResponseCode());
	       }
	   }
	   catch(OutOfMemoryError _me)
	   {
	       // In every catch clause a pending stop takes precedence: isStop reports 13 and the
	       // clause's own code is not sent. Otherwise each failure kind has its own code: 2 for
	       // out of memory, 6 for certificates, 31 for a missing file, 7 or 1 for I/O, 3 for
	       // security and 0 for anything else.
	       if(isStop()){return;}
	       Logger.e("Ausnahme 061_0001: ",_me);
	       m_callback.callbackPutMessage(2, -1);
	   }
	   catch(CertificateException _ce)
	   {
		   if(isStop()){return;}
	       Logger.e("Ausnahme 061_0002-1: ", _ce);
	       m_callback.callbackPutMessage(6, -1);
	   }
	   catch(FileNotFoundException _e)
	   {
		       if(isStop()){return;}
		       Logger.e("Ausnahme 061_0002-5: ", _e);
		       m_callback.callbackPutMessage(31, -1);
	   }
	   catch(IOException _ioe)
	   {
		      if(isStop()){return;}
		      Logger.e("Ausnahme 061_0002-2: ", _ioe);	      
		      // isSpecialIOException separates the failures logged as a failed connection (code 7)
		      // from other I/O errors (code 1).
		      if(StaticMethods.isSpecialIOException(_ioe))
		      {
			      Logger.d("Verbindung ist fehlgeschlagen. Grund: " + _ioe.getMessage());
			      m_callback.callbackPutMessage(7, -1);
		      }
		      else
		      {
		    	  m_callback.callbackPutMessage(1, -1);
		      }
	   }
	   catch(SecurityException _se)
	   {  
	        if(isStop()){return;}
	        Logger.e("Ausnahme 061_0003: ", _se);		
	        m_callback.callbackPutMessage(3, -1);
	   }
	   catch(Exception _e)
	   {  
	        if(isStop()){return;}
	        Logger.e("Ausnahme 061_0004: ", _e, true);
	        m_callback.callbackPutMessage(0, -1);
	   }
	   finally
	   {
			// The finally block also runs after the early returns, so on every path the connection
			// is closed and both flags are cleared, which makes the object ready for the next
			// send.
			if(m_httpCon != null){
				m_httpCon.close();
			}		   
	        m_fRunning = false;
	        m_fStop = false;
	   }
   }

   /**
    * Returns true when a stop was requested and, as a side effect, reports code 13; every caller
    * returns right afterwards, so a cancelled run ends with this code instead of another.
    */
   private boolean isStop()
   {
	   boolean result = false;
	   if(m_fStop)
       { 
	       m_callback.callbackPutMessage(13,-1);
	       result = true;
       }
	   return result;      
   }

  /*
   *  Die Netzwerkaktion abbrechen
   */
  public void stopNetworking()
  {
	  Logger.enter();
	  // The flag alone takes effect only at run's next check; the timer gives run 100 ms and then
	  // aborts a transfer that is still in progress.
	  m_fStop = true;
	  Timer threadTimer = new Timer();
	  threadTimer.schedule(new ThreadTimer(threadTimer), 100);
  }
   
  /**
   * One-shot task that cancels its own Timer once it has run, so the timer's thread does not stay
   * alive after the stop.
   */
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
			// All three conditions are checked again when the task fires, because run may have
			// finished and cleared the flags during the delay.
			if(m_fStop && m_fRunning && m_httpCon != null){
				m_httpCon.stopImmediately();
			}					
			m_timer.cancel();
		}

  }

  /*
   *  Erzeuge einen neuen Nachrichteninhalt
   */
   private byte[] createNewMessageContent() throws IOException
   {
	   Logger.enter();
	   // New messages are always sent as HTML, whatever the caller set; setTaskParameter and
	   // setMailParameter read this flag.
	   m_currentMessage.isHTML = true;
	   ByteArrayOutputStream baos = new ByteArrayOutputStream();
	   
	   // Body layout: a command part, the request info block, a type header, then the
	   // doctype-specific fields and the text part.
	   StaticMethodsLocal.writeMultiPartCommandPartToOutputStream(baos, "command");
	   
	   baos.write(TPdaReqInfo.getNewRequestInfo().getTPdaReqInfo());

       // Doctype 15 gets a single header value, while every other doctype gets two tagged values
       // followed by its doctype byte.
       if(m_currentMessage.tMinSRValues.getDoctype() == 15)
       {
    	   baos.write(ByteOrder.IntegerToIntelDWORD(android.R.id.copy));
       }
       else
       {
    	   baos.write(ByteOrder.IntegerToIntelDWORD(16777226));
           baos.write(ByteOrder.IntegerToIntelDWORD(872415240));
           // ByteArrayOutputStream.write(int) keeps only the low eight bits, so the doctype goes
           // out as one byte.
           baos.write(m_currentMessage.tMinSRValues.getDoctype());
       }

       // An unhandled doctype is only logged, and the buffer then ends after the header, with no
       // text part and no closing boundary.
       switch (m_currentMessage.tMinSRValues.getDoctype())
       {
           case 0:  setFaxParameter(baos); break;
           case 2:  setMailParameter(baos); break;
           case 3:  setTmailParameter(baos); break;
           case 7:  setSmsParameter(baos); break;
           case 15:  setTaskParameter(baos);break;
           default: Logger.e("Unbehandelter DocType: " + (int) m_currentMessage.tMinSRValues.getDoctype()); break;
       }
      
       
       byte[] ba = baos.toByteArray();
       baos.close();
       return ba;
   }
   
   
   
  /*
   *  Erzeuge einen neue Dokumnet für "Neue" 
   */
   private byte[] createDocMessageContent() throws IOException
   {
	   Logger.enter();
	   // Same layout as createNewMessageContent, including the forced HTML flag and the special
	   // header for doctype 15.
	   m_currentMessage.isHTML = true;
	   ByteArrayOutputStream baos = new ByteArrayOutputStream();
	   
	   StaticMethodsLocal.writeMultiPartCommandPartToOutputStream(baos, "command");	   
	   baos.write(TPdaReqInfo.getNewRequestInfo().getTPdaReqInfo());
      
	   if(m_currentMessage.tMinSRValues.getDoctype() == 15)
       {
    	   baos.write(ByteOrder.IntegerToIntelDWORD(android.R.id.copy));
       }
       else
       {
    	   baos.write(ByteOrder.IntegerToIntelDWORD(16777226));
           baos.write(ByteOrder.IntegerToIntelDWORD(872415240));
           baos.write(m_currentMessage.tMinSRValues.getDoctype());
       }

       switch (m_currentMessage.tMinSRValues.getDoctype())
       {
           case 0:  setFaxParameter(baos); break;
           // The one difference from createNewMessageContent: doctype 5 is also built by
           // setMailParameter.
           case 2: 
           case 5:   setMailParameter(baos); break;
           case 3:  setTmailParameter(baos); break;
           case 7:  setSmsParameter(baos); break;
           case 15:  setTaskParameter(baos);break;
           default: Logger.e("Unbehandelter DocType: " + (int) m_currentMessage.tMinSRValues.getDoctype()); break;
       }
      
       
       byte[] ba = baos.toByteArray();
       baos.close();
       return ba;
   }
   
   
   
  /*
   *  Die Parameter für T-Mail setzen
   */
   private void setTmailParameter(ByteArrayOutputStream _baos) throws IOException
   {
	   Logger.enter();
	   
	   // Each field is a tag written through IntegerToIntelDWORD followed by its value; string
	   // values end with a 0 byte, and flag values are a single byte.
	   _baos.write(ByteOrder.IntegerToIntelDWORD(872415239));
	   _baos.write((byte)0);

       _baos.write(ByteOrder.IntegerToIntelDWORD(872415253));
       _baos.write((byte)0);

       if (!TextUtils.isEmpty(m_currentMessage.from))
       {
    	   _baos.write(ByteOrder.IntegerToIntelDWORD(1140850719));
    	   // from is written with getBytes() in the platform's default charset, whereas the other
    	   // strings go through getWindowsEncodedString.
    	   _baos.write(m_currentMessage.from.getBytes());
    	   _baos.write((byte)0);
       }

       _baos.write(ByteOrder.IntegerToIntelDWORD(1140850705));
       _baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.GetStrMember(Message.eStrMembers.STRM_TO)));
       _baos.write((byte)0);

       _baos.write(ByteOrder.IntegerToIntelDWORD(1140850706));
       _baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.GetStrMember(Message.eStrMembers.STRM_CC_AW)));
       _baos.write((byte)0);

       _baos.write(ByteOrder.IntegerToIntelDWORD(1140850707));
       _baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.GetStrMember(Message.eStrMembers.STRM_BCC_AW)));
       _baos.write((byte)0);

       _baos.write(ByteOrder.IntegerToIntelDWORD(1140850708));
       _baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.GetStrMember(Message.eStrMembers.STRM_SUBJECT)));
       _baos.write((byte)0);

       // The CR LF pair closes the tagged fields; the multipart text part and the closing boundary
       // follow.
       _baos.write((byte)0x0d);
       _baos.write((byte)0x0a);

       StaticMethodsLocal.writeMultiPartMailPartToOutputStream(_baos, m_currentMessage.message);

       StaticMethodsLocal.writeMultiPartBoundaryEndToOutputStream(_baos);
   }

   /*
    *   Die Parameter für SMS setzen
    */
   private void setSmsParameter(ByteArrayOutputStream _baos) throws IOException
   {
	   Logger.enter();
	   _baos.write(ByteOrder.IntegerToIntelDWORD(1140850705));
       // All recipients share one field: to, then cc and bcc, each added with a leading comma only
       // when non-empty. For example, to "111", cc "222" and an empty bcc give "111,222" followed
       // by the 0 terminator.
       if(m_currentMessage.to != null)
       {
    	   _baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.to));
       }

       if(!TextUtils.isEmpty(m_currentMessage.cc))
       {
    	   _baos.write((",").getBytes());
    	   _baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.cc));
       }

       if(!TextUtils.isEmpty(m_currentMessage.bcc))
       {
    	   _baos.write((",").getBytes());
    	   _baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.bcc));
       }

       _baos.write((byte)0);

       // The sender field comes from the settings' phone number rather than the message's from,
       // and is left out when that number is empty.
       if(!TextUtils.isEmpty(m_settings.phoneNumber))
       {
    	   _baos.write(ByteOrder.IntegerToIntelDWORD(1140850719));
    	   _baos.write(StaticMethods.getWindowsEncodedString(m_settings.phoneNumber));
    	   _baos.write((byte)0);
      }

       _baos.write((byte)0x0d);
       _baos.write((byte)0x0a);

       StaticMethodsLocal.writeMultiPartMailPartToOutputStream(_baos, m_currentMessage.message);

       StaticMethodsLocal.writeMultiPartBoundaryEndToOutputStream(_baos);
   }

   /*
    *   Die Parameter für FAX setzen
    */
   private void setFaxParameter(ByteArrayOutputStream _baos) throws IOException
   {
	   Logger.enter();
	   // Recipients are joined as in setSmsParameter; unlike the SMS fields, a fax also carries
	   // from and subject.
	   _baos.write(ByteOrder.IntegerToIntelDWORD(1140850705));
       if(m_currentMessage.to != null)
       {
    	   _baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.to));
       }

       if(!TextUtils.isEmpty(m_currentMessage.cc))
       {
    	   _baos.write((",").getBytes());
    	   _baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.cc));
       }

       if(!TextUtils.isEmpty(m_currentMessage.bcc))
       {
    	   _baos.write((",").getBytes());
    	   _baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.bcc));
       }

       _baos.write((byte)0);

       if(!TextUtils.isEmpty(m_currentMessage.from))
       {
    	   _baos.write(ByteOrder.IntegerToIntelDWORD(1140850719));
    	   _baos.write(m_currentMessage.from.getBytes());
    	   _baos.write((byte)0);
       }

       _baos.write(ByteOrder.IntegerToIntelDWORD(1140850708));
       _baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.GetStrMember(Message.eStrMembers.STRM_SUBJECT)));
       _baos.write((byte)0);

       _baos.write((byte)0x0d);
       _baos.write((byte)0x0a);
       StaticMethodsLocal.writeMultiPartMailPartToOutputStream(_baos, m_currentMessage.message);
       StaticMethodsLocal.writeMultiPartBoundaryEndToOutputStream(_baos);
   }
    
    
    /*
     *   Die Parameter für TASK setzen
     */
    private void setTaskParameter(ByteArrayOutputStream _baos) throws IOException
    {
  	   Logger.enter();  	   
  	   // taskRec.command is set before anything is written: 0 for a task that already has a
  	   // position (SRPos >= 0), 5 for a new task with a recipient, and 7 for a new task without
  	   // one. The command 5 case also sets request, keepUpdatedCopy and the status icon.
  	   if(m_currentMessage.tMinSRValues.SRPos >= 0)
  	   {
  		   m_currentMessage.taskRec.command = 0;
  	   }
  	   else
  	   {
	  	   if(!TextUtils.isEmpty(m_currentMessage.to))
	  	   {
	  		   m_currentMessage.taskRec.command = 5;
	  		   m_currentMessage.taskRec.request = 1;// true
	  		   m_currentMessage.taskRec.keepUpdatedCopy = 1;// true
	  		   m_currentMessage.statusIconResourceValue = 1;
	  	   }
	  	   else
	  	   {
	  		   m_currentMessage.taskRec.command = 7;
	  	   }
  	   }
  	   
  	 if(m_currentMessage.tMinSRValues != null)
 	 {
	  	 // Only an existing task sends its path and position, so the server can refer to the
	  	 // stored task.
	  	 if(m_currentMessage.tMinSRValues.SRPos >= 0)
	  	 {
	  		   _baos.write(ByteOrder.IntegerToIntelDWORD(1140850689));
	  		   _baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.fromPath));
	  		   _baos.write((byte)0);
	  		   _baos.write(ByteOrder.IntegerToIntelDWORD(335544323));
	  		   _baos.write(ByteOrder.IntegerToIntelDWORD(m_currentMessage.tMinSRValues.SRPos));
	  	 }
 	 }

	   _baos.write(ByteOrder.IntegerToIntelDWORD(872415290));
	   _baos.write((byte) 0x01);
	  
	   _baos.write(ByteOrder.IntegerToIntelDWORD(872415239));
	   // Both callers, createNewMessageContent and createDocMessageContent, set isHTML to true
	   // first, so this branch writes 0x01.
	   if(m_currentMessage.isHTML)
	   {
		   _baos.write((byte) 0x01);
	   }
	   else
	   {
		   _baos.write((byte) 0x00);
	   }
	  
	   _baos.write(ByteOrder.IntegerToIntelDWORD(872415240));
	   _baos.write(m_currentMessage.tMinSRValues.getDoctype());
	  
	   _baos.write(ByteOrder.IntegerToIntelDWORD(872415253));
	   // The priority is written through write(int) as a single byte.
	   _baos.write(m_currentMessage.getPriority());
	  
	   _baos.write(ByteOrder.IntegerToIntelDWORD(335544371));
	   _baos.write(ByteOrder.IntegerToIntelDWORD(m_currentMessage.taskTotalWork));

	   _baos.write(ByteOrder.IntegerToIntelDWORD(335544372));
	   _baos.write(ByteOrder.IntegerToIntelDWORD(m_currentMessage.taskActualWork));

	   _baos.write(ByteOrder.IntegerToIntelDWORD(335544373));
	   _baos.write(ByteOrder.IntegerToIntelDWORD(m_currentMessage.taskDateCompleted));
	  
	   _baos.write(ByteOrder.IntegerToIntelDWORD(1140850731));
	   _baos.write(StaticMethods.getWindowsEncodedString("windows-1252"));
	   _baos.write((byte) 0x00);

	   if(m_currentMessage.to != null)
	   {
		   _baos.write(ByteOrder.IntegerToIntelDWORD(1140850705));
		   _baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.to));
		   _baos.write((byte) 0x00);
	   }	

	   // The subject is normalized to empty here, so the prefix below and the encoded subject
	   // field never work on null.
	   if (m_currentMessage.subject == null)
		   m_currentMessage.subject = "";
	   
	   
	  
	   // Uses the same condition as the command 5 branch: a new task with a recipient gets the
	   // second TASK_TITLE entry as a prefix, so "Report" becomes that entry plus ": Report". The
	   // message's own subject field is changed.
	   if( ( m_currentMessage.tMinSRValues.SRPos < 0 ) && (m_currentMessage.taskRec.command == 5) )
       {
		   String[] straNames = David.getLangParser().getTextArray("TASK_TITLE");
		   m_currentMessage.subject = straNames[1] + ": " + m_currentMessage.subject;
       }
	  
	   _baos.write(ByteOrder.IntegerToIntelDWORD(1140850708));
	   if (m_currentMessage.subject != null)
		   _baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.subject));
	   _baos.write((byte) 0x00);	  
	  
	   if (m_currentMessage.taskCompanies != null)
	   {
		   _baos.write(ByteOrder.IntegerToIntelDWORD(1140850742));
		   _baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.taskCompanies));
		   _baos.write((byte) 0x00);
	   }
	  
	   if(!TextUtils.isEmpty(m_currentMessage.taskResouces))
	   {
		   _baos.write(ByteOrder.IntegerToIntelDWORD(1140850743));
		   _baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.taskResouces));
		   _baos.write((byte) 0x00);
	   }

	   _baos.write(ByteOrder.IntegerToIntelDWORD(335544370));
	   // The task record, with the command chosen at the top, is sent as one integer produced by
	   // getIntValue.
	   _baos.write(ByteOrder.IntegerToIntelDWORD(m_currentMessage.taskRec.getIntValue()));

	   _baos.write(ByteOrder.IntegerToIntelDWORD(335544355));
	   _baos.write(ByteOrder.IntegerToIntelDWORD(m_currentMessage.archiveProtocolPrinter));

	   _baos.write(ByteOrder.IntegerToIntelDWORD(335544356));
	   // stopTime is cast to int before it is encoded.
	   _baos.write(ByteOrder.IntegerToIntelDWORD((int)m_currentMessage.stopTime));
	  

	   // A reminder is sent only when positive, and as 60 less than the stored value: 600 goes out
	   // as 540.
	   if(m_currentMessage.taskReminderTime > 0)
	   {
		   _baos.write(ByteOrder.IntegerToIntelDWORD(335544361));   
		   _baos.write(ByteOrder.IntegerToIntelDWORD(m_currentMessage.taskReminderTime - 60));
	   }
	  

	   _baos.write((byte)0x0d);
	   _baos.write((byte)0x0a);

   
   	    String strMessage = m_currentMessage.message;
   	    if(null == strMessage)strMessage ="";
   	    // Line breaks become <br>: "a\r\nb\rc" turns into "a<br>\r\nbc", because CR LF is first
   	    // folded to LF and a lone CR is then removed rather than turned into a break. The text is
   	    // then wrapped in an HTML page and passed through insertHtmlChars.
   	    if(m_currentMessage.isHTML){
					strMessage = strMessage.replace(
							"\r\n", "\n").replace("\r", "").replace(
							"\n", "<br>\r\n");
					strMessage = "<HTML>\r\n<BODY>\r\n<FONT face=\"Tahoma, Arial\" size=2>"
							+ strMessage
							+ "</FONT><DIV>&nbsp;</DIV></BODY></HTML>";
				strMessage = StaticMethods.insertHtmlChars(strMessage);				
			}
  	    
	   StaticMethodsLocal.writeMultiPartMailPartToOutputStream(_baos, strMessage);
	   StaticMethodsLocal.writeMultiPartBoundaryEndToOutputStream(_baos);
   }
   
   
   /*
    *   Die Parameter für MAIL setzen
    */
   private void setMailParameter(ByteArrayOutputStream _baos) throws IOException
   {
	   Logger.enter();
	   _baos.write(ByteOrder.IntegerToIntelDWORD(872415239));
	   // useTemplate is sent only for HTML mail and only when non-zero; write(int) sends its low
	   // byte.
	   if (m_currentMessage.isHTML) {
		   _baos.write((byte) 0x01);
		   if (m_settings.useTemplate != 0) {
			   _baos.write(ByteOrder.IntegerToIntelDWORD(872415288));
			   _baos.write(m_settings.useTemplate);
		   }
	   }
	   else {
		   _baos.write((byte) 0x00);
	   }
	  
	   
	   
	   _baos.write(ByteOrder.IntegerToIntelDWORD(1140850731));
	   _baos.write(StaticMethods.getWindowsEncodedString("windows-1252"));
	   _baos.write( (byte) 0x00);

	   _baos.write(ByteOrder.IntegerToIntelDWORD(872415253));
	   _baos.write(m_currentMessage.getPriority());

	   _baos.write(ByteOrder.IntegerToIntelDWORD(1140850705));
	   _baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.GetStrMember(Message.eStrMembers.STRM_TO)));
	   _baos.write((byte) 0x00);

	   _baos.write(ByteOrder.IntegerToIntelDWORD(1140850706));
	   _baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.GetStrMember(Message.eStrMembers.STRM_CC_AW)));
	   _baos.write((byte) 0x00);

	   _baos.write(ByteOrder.IntegerToIntelDWORD(1140850707));
	   _baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.GetStrMember(Message.eStrMembers.STRM_BCC_AW)));
	   _baos.write((byte) 0x00);

	   if(!TextUtils.isEmpty(m_currentMessage.from))
	   {
		   _baos.write(ByteOrder.IntegerToIntelDWORD(1140850719));
		   _baos.write(m_currentMessage.from.getBytes());
		   _baos.write((byte)0);
	   }

	   // Messages attached by reference go in a length-prefixed block holding each SRPos followed
	   // by its UNC name, then -1 as an end marker; two entries give pos0, name0, pos1, name1, -1.
	   // The block is built in its own buffer because its byte length has to be written before it.
	   if ((m_straForwardMessagesUNCFileNames != null ) 
			   && (m_naForwardMessagesSRPos != null) 
			   && (m_naForwardMessagesSRPos.length > 0) 
			   && (m_straForwardMessagesUNCFileNames.length == m_naForwardMessagesSRPos.length))
	   {
		   ByteArrayOutputStream baosTmp = new ByteArrayOutputStream();

		   for(int i=0;i<m_naForwardMessagesSRPos.length;i++)
		   {
			   SendHelper.AddRequestCommand(baosTmp, m_naForwardMessagesSRPos[i]);
			   SendHelper.AddRequestCommand(baosTmp, m_straForwardMessagesUNCFileNames[i]);
		   }
		   SendHelper.AddRequestCommand(baosTmp, -1);

		   byte[] baTmp = baosTmp.toByteArray();
		   baosTmp.close();

		   SendHelper.AddRequestCommand(_baos, 1677721672);
		   SendHelper.AddRequestCommand(_baos, baTmp.length);
		   _baos.write(baTmp);		  
	   }

	   _baos.write(ByteOrder.IntegerToIntelDWORD(1140850708));
	   if (m_currentMessage.subject != null)
		   _baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.subject));
	   _baos.write((byte) 0x00);


	   _baos.write((byte) 0x0d);
	   _baos.write((byte) 0x0a);
	
	   String strMessage = "";	   

	   if(m_currentMessage.isHTML) 
	   {
		   strMessage += "<HTML>\r\n<BODY>\r\n";
	   }



	   if(m_currentMessage.message != null)
	   {
		   // The body text comes from getHTMLText whether or not isHTML is set; only the
		   // surrounding HTML tags and the photo depend on the flag.
		   strMessage += m_currentMessage.getHTMLText();
	   }
  		
	   // Only the first attachment taken by the camera or picked from the albums is used, and only
	   // when attachmentCount is positive.
	   Attachment photoMailAttachment = null;
	   if (m_currentMessage.attachmentCount > 0 && m_currentMessage.attachmentList != null) {
		   
		   for (Attachment attachment : m_currentMessage.attachmentList) {
			   if (attachment.m_fIsCameraSnapshot || attachment.m_fIsFromAlben) {
				   photoMailAttachment = attachment;
				   break;
			   }
		   }
	   }
	   
	   if (m_currentMessage.isHTML) {
		   if (photoMailAttachment != null ) {
			   // An img tag pointing at the attachment's content id is appended unless the text
			   // already contains that id, so the photo is not embedded twice.
			   if (strMessage.indexOf(photoMailAttachment.m_strCameraSnapshotCid) < 0) {
				   strMessage += "<P><img src=\"cid:" + photoMailAttachment.m_strCameraSnapshotCid + "\">";		   
			   }
		   }
		   strMessage += "<br>";
		   strMessage += "\r\n</BODY>\r\n</HTML>\r\n";
		   strMessage = StaticMethods.insertHtmlChars(strMessage);
	   }
	   
	   StaticMethodsLocal.writeMultiPartMailPartToOutputStream(_baos, strMessage);
	   // With attachments the closing boundary is left out here; the attachment list goes to
	   // sendReceiveContent together with this buffer.
	   if(m_currentMessage.attachmentList == null)
	   {
		   StaticMethodsLocal.writeMultiPartBoundaryEndToOutputStream(_baos);
	   }
   }
   
   /*
    * Weiterleiten oder antworten.
    * @param _fForward    False bei antworten 
    */
   private byte[] createForwReplMessage(boolean _fForward) throws IOException
   {
	   Logger.enter();
	   // Stays null when there is no current message.
	   byte[] ba = null;
	   if(m_currentMessage != null)
	   {
		   ByteArrayOutputStream baos = new ByteArrayOutputStream();
     
		   StaticMethodsLocal.writeMultiPartCommandPartToOutputStream(baos, "command");
		   
		   baos.write(TPdaReqInfo.getNewRequestInfo().getTPdaReqInfo());

		   //Aktion
		   baos.write(ByteOrder.IntegerToIntelDWORD(android.R.style.Theme_Dialog));  

		   // A forward writes 7 and a reply writes 15, and the two flags that follow are set
		   // opposite to each other: FALSE then TRUE for a forward, TRUE then FALSE for a reply.
		   baos.write(ByteOrder.IntegerToIntelDWORD(872415248));
		   if(_fForward)  baos.write(7);
		   else baos.write(15);   //Antworten

		   baos.write(ByteOrder.IntegerToIntelDWORD(872415241));
		   if(_fForward)baos.write( (byte) 0x00);  //FALSE
		   else baos.write((byte) 0x01);    //TRUE

		   baos.write(ByteOrder.IntegerToIntelDWORD(872415242));
		   if(!_fForward)baos.write( (byte) 0x0);  //FALSE
		   else baos.write((byte) 0x1);    //TRUE

		   // The next flag is written only for a forward whose original has attachments.
		   if(m_forwReplMessage.attachmentCount > 0 && _fForward)
		   {
			   baos.write(ByteOrder.IntegerToIntelDWORD(872415243));
			   baos.write((byte) 0x01);    //TRUE
		   }

		   // A shortcut sends its realPath in two fields; otherwise one field joins fromPath and
		   // realPath with a backslash, for example fromPath "A" and realPath "B" give "A\B".
		   if (m_forwReplMessage.tMinSRValues.isShortCut())
		   {
			   baos.write(ByteOrder.IntegerToIntelDWORD(1140850717));
			   baos.write(StaticMethods.getWindowsEncodedString(m_forwReplMessage.realPath));
			   baos.write((byte) 0x00);

			   baos.write(ByteOrder.IntegerToIntelDWORD(1140850689));
			   baos.write(StaticMethods.getWindowsEncodedString(m_forwReplMessage.realPath));
			   baos.write((byte) 0x00);
		   }
		   else
		   {
			   baos.write(ByteOrder.IntegerToIntelDWORD(1140850689));
			   baos.write(StaticMethods.getWindowsEncodedString(m_forwReplMessage.fromPath));
			   baos.write("\\".getBytes());
			   baos.write(StaticMethods.getWindowsEncodedString(m_forwReplMessage.realPath));
			   baos.write((byte) 0x00);
		   }

		   baos.write(ByteOrder.IntegerToIntelDWORD(335544323));
		   if(m_forwReplMessage.tMinSRValues != null)baos.write(ByteOrder.IntegerToIntelDWORD(m_forwReplMessage.tMinSRValues.SRPos));

		   // Both the new doctype and the original's doctype are sent, each as one byte; the
		   // switch below picks the builder by the new one.
		   baos.write(ByteOrder.IntegerToIntelDWORD(872415240));
		   baos.write(m_currentMessage.tMinSRValues.getDoctype());
		   System.out.println("Doctype Neu:"+(int) m_currentMessage.tMinSRValues.getDoctype());
		   baos.write(ByteOrder.IntegerToIntelDWORD(872415262));
		   baos.write(m_forwReplMessage.tMinSRValues.getDoctype());
		   System.out.println("Doctype Alt:"+(int) m_forwReplMessage.tMinSRValues.getDoctype());
		   switch (m_currentMessage.tMinSRValues.getDoctype())
		   {
		   case 0       : setForReplFax(baos); break;
		   case 2       : setForReplMail(baos); break;
		   // For doctype 3 the builder writes nothing and m_fStop is set, so run's next isStop
		   // check reports code 13 and no request is sent.
		   case 3       : setForReplTmail(baos); m_fStop = true;
		   break;
		   case 7       : setForReplSms(baos); break;
		   // Any other doctype is only printed, and the buffer then ends after the header fields.
		   default: System.out.println("DocType unbekannt:" + (int) m_currentMessage.tMinSRValues.getDoctype()); break;
		   }
      
       
		   ba = baos.toByteArray();
		   baos.close();
	   }
	   return ba;
   }

   
   private void setForReplMail(ByteArrayOutputStream _baos) throws IOException
   {
	   Logger.enter();
	   // The sender field is written only for a non-empty from, in the platform's default charset.
	   if(!TextUtils.isEmpty(m_currentMessage.from))
	   {
		   _baos.write(ByteOrder.IntegerToIntelDWORD(1140850719));
		   _baos.write(m_currentMessage.from.getBytes());
		   _baos.write((byte) 0x00);
	   }

	   _baos.write(ByteOrder.IntegerToIntelDWORD(872415239));
       		  
       if(!m_currentMessage.isHTML){
           _baos.write((byte) 0x00);           
       }
       else{
           _baos.write((byte) 0x01);
           if (m_settings.useTemplate != 0) {
			   _baos.write(ByteOrder.IntegerToIntelDWORD(872415288));
			   _baos.write(m_settings.useTemplate);
           }
       }
       

       _baos.write(ByteOrder.IntegerToIntelDWORD(1140850731));
       _baos.write(StaticMethods.getWindowsEncodedString("windows-1252"));
       _baos.write((byte) 0x00);

       _baos.write(ByteOrder.IntegerToIntelDWORD(872415253));
       _baos.write(m_currentMessage.getPriority());

       
       _baos.write(ByteOrder.IntegerToIntelDWORD(1140850705));
       _baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.GetStrMember(Message.eStrMembers.STRM_TO)));
       _baos.write((byte) 0x00);

       _baos.write(ByteOrder.IntegerToIntelDWORD(1140850706));
       _baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.GetStrMember(Message.eStrMembers.STRM_CC_AW)));
       _baos.write((byte) 0x00);

       _baos.write(ByteOrder.IntegerToIntelDWORD(1140850707));
       _baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.GetStrMember(Message.eStrMembers.STRM_BCC_AW)));
       _baos.write((byte) 0x00);
         
      // When the original's doctype is 4, an extra field carries the name "call-from-" plus the
      // original's sender plus ".wav".
      if(m_forwReplMessage.tMinSRValues.getDoctype() == 4)
      {
    		_baos.write(ByteOrder.IntegerToIntelDWORD(1140850716));
    	    _baos.write("call-from-".getBytes());
    	    _baos.write(StaticMethods.getWindowsEncodedString(m_forwReplMessage.GetStrMember(Message.eStrMembers.STRM_FROM)));
    	    _baos.write(".wav".getBytes());
    		_baos.write((byte) 0x00);
      }

       _baos.write(ByteOrder.IntegerToIntelDWORD(1140850708));
       _baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.GetStrMember(Message.eStrMembers.STRM_SUBJECT)));
       _baos.write((byte) 0x00);

       // After the CR LF, a refwhdr part with the original's header is written before the new
       // text; because forcePlainText is false here, it is HTML when the original was HTML.
       _baos.write((byte) 0x0d);
       _baos.write((byte) 0x0a);
       
       //Weitergereichte nachricht
       StaticMethodsLocal.writeMultiPartTextToOutputStream(_baos,"refwhdr",createForReplHeader(false));
           
       String strMessage = "";
       
       if(m_currentMessage.isHTML)
       {
           strMessage += "<HTML>\r\n<BODY>\r\n<FONT face=\"Tahoma, Arial\" size=2>";
       }

       if(m_currentMessage.message != null)
       {
    	   // HTML bodies get the same line break conversion as task bodies; plain bodies are used
    	   // as they are.
    	   if(m_currentMessage.isHTML){
					strMessage += m_currentMessage.message.replace(
							"\r\n", "\n").replace("\r", "").replace(
							"\n", "<br>\r\n");
				} else {
					strMessage += m_currentMessage.message;
				}
       }
        
       if(m_currentMessage.isHTML)
       {
       		strMessage += "<br>";
       		strMessage += "</FONT></BODY></HTML>";
       		strMessage = StaticMethods.insertHtmlChars(strMessage);
       }
       
	   StaticMethodsLocal.writeMultiPartMailPartToOutputStream(_baos, strMessage);	

	   // As in setMailParameter, with attachments the closing boundary is left to the code that
	   // sends attachmentList.
	   if(m_currentMessage.attachmentList == null)
	   {
		   StaticMethodsLocal.writeMultiPartBoundaryEndToOutputStream(_baos);
	   }
   }
   
   
   private void setForReplFax(ByteArrayOutputStream _baos) throws IOException
   {
	   Logger.enter();
	   // The sender comes first here, before the joined recipient field, which is built as in
	   // setFaxParameter.
	   if(!TextUtils.isEmpty(m_currentMessage.from))
	   {
		   _baos.write(ByteOrder.IntegerToIntelDWORD(1140850719));
		   _baos.write(m_currentMessage.from.getBytes());
		   _baos.write((byte) 0x00);
	   }

       _baos.write(ByteOrder.IntegerToIntelDWORD(1140850705));
       if(m_currentMessage.to != null)
       {
    	   _baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.to));
       }

       if(!TextUtils.isEmpty(m_currentMessage.cc))
       {
    	   _baos.write((",").getBytes());
    	   _baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.cc));
       }

       if(!TextUtils.isEmpty(m_currentMessage.bcc))
       {
    	   _baos.write((",").getBytes());
    	   _baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.bcc));
       }

       _baos.write((byte)0);


       _baos.write(ByteOrder.IntegerToIntelDWORD(1140850708));
       _baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.GetStrMember(Message.eStrMembers.STRM_SUBJECT)));
       _baos.write((byte)0);

       _baos.write((byte)0x0d);
       _baos.write((byte)0x0a);

       // The quoted header is added only when the original is not itself doctype 0, and always as
       // plain text.
       if (m_forwReplMessage.tMinSRValues.getDoctype() != 0)
       {
           //Weitergereichte nachricht
           StaticMethodsLocal.writeMultiPartTextToOutputStream(_baos,"refwhdr",createForReplHeader(true));
       }

       // The message text goes in unchanged, without HTML conversion.
       StaticMethodsLocal.writeMultiPartMailPartToOutputStream(_baos, m_currentMessage.message);
       StaticMethodsLocal.writeMultiPartBoundaryEndToOutputStream(_baos);
   }

   private void setForReplSms(ByteArrayOutputStream _baos) throws IOException
   {
	   Logger.enter();
	   _baos.write(ByteOrder.IntegerToIntelDWORD(1140850705));

	   if(m_currentMessage.to != null)
	   {
		   _baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.to));
	   }

	   if(!TextUtils.isEmpty( m_currentMessage.cc ))
	   {
		   _baos.write(",".getBytes()); 
		   _baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.cc));
	   }

	   if(!TextUtils.isEmpty(m_currentMessage.bcc))
	   {
		   _baos.write( (",").getBytes() ); 
		   _baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.bcc));
	   }

	   _baos.write((byte) 0);

	   // Unlike setSmsParameter, a non-null but empty phone number still writes the sender field
	   // with an empty value.
	   if( m_settings.phoneNumber != null)
	   {
		   _baos.write(ByteOrder.IntegerToIntelDWORD(1140850719));     
		   _baos.write(StaticMethods.getWindowsEncodedString(m_settings.phoneNumber)); 
		   _baos.write((byte) 0);
	   }

	   _baos.write((byte) 0x0D);
	   _baos.write((byte) 0x0A);

	   if (m_forwReplMessage.tMinSRValues.getDoctype() != 0)
	   {
		   //Weitergereichte nachricht
		   StaticMethodsLocal.writeMultiPartTextToOutputStream(_baos,"refwhdr",createForReplHeader(true));
	   }

	   StaticMethodsLocal.writeMultiPartMailPartToOutputStream(_baos, m_currentMessage.message);
	   StaticMethodsLocal.writeMultiPartBoundaryEndToOutputStream(_baos);
   }

   //TODO TMAIL
   private void setForReplTmail(ByteArrayOutputStream _baos) throws IOException
   {
	   // Writes no bytes; createForwReplMessage sets m_fStop after calling it, so nothing is sent
	   // for this doctype.
	   Logger.enter();
	   Logger.toImplement();
   }

   
   //if true plaintext
   private byte[] createForReplHeader(boolean _fForcePlainText) throws IOException
   {
	   Logger.enter();
	   // The header is HTML only when the original is HTML and plain text is not forced; the fax
	   // and SMS builders always force plain text.
	   boolean fIsHtml =(m_forwReplMessage.isHTML && !_fForcePlainText);
	   ByteArrayOutputStream baos = new ByteArrayOutputStream();
	   try {

				String sHeader = null;

				if (fIsHtml) {
					sHeader = "<TABLE id=tobit_repfor style=\"BORDER-RIGHT: #e0e0e0 1px solid; BORDER-TOP: #e0e0e0 1px solid; FONT: 10pt Arial; BORDER-LEFT: #e0e0e0 1px solid; COLOR: black; BORDER-BOTTOM: 0px\" cellSpacing=0 cols=3 cellPadding=0 width=\"99%\" border=0><TBODY><TR borderColor=#dfdfdf borderColorLight=#dfdfdf bgColor=#dfdfdf><TD style=\"PADDING-LEFT: 4px; PADDING-BOTTOM: 1px; PADDING-TOP: 1px; BORDER-BOTTOM: #ffffff 1px solid\" colSpan=2 height=22><DIV style=\"FONT: bold 9pt Arial\">##ORIG_MSG##&nbsp;<STRONG><FONT color=#808080>processed by ##PROGRAM##</FONT></STRONG></DIV></TD><TD style=\"BORDER-BOTTOM: #ffffff 1px solid\" align=right><DIV style=\"FONT: 8pt Arial\"><DIV style=\"FONT: 8pt Arial\">&nbsp;</DIV></DIV></TD></TR></TBODY></TABLE><TABLE id=tobit_repfor2 style=\"BORDER-RIGHT: #e0e0e0 1px solid; BORDER-TOP: 0px; FONT: 8pt Tahoma; BORDER-LEFT: #e0e0e0 1px solid; COLOR: black; BORDER-BOTTOM: #e0e0e0 1px solid\" cellSpacing=0 cols=2 cellPadding=0 width=\"99%\" border=0><TBODY><TR style=\"PADDING-BOTTOM: 2px\"><TD style=\"PADDING-LEFT: 6px; BORDER-BOTTOM: #ffffff 1px solid\" width=68 bgColor=#efefef height=18><DIV style=\"FONT: 8pt Tahoma\">##DESC_SUBJECT##:&nbsp;</DIV></TD><TD style=\"PADDING-LEFT: 4px; BORDER-BOTTOM: #efefef 1px solid\" bgColor=#ffffff><DIV style=\"FONT: 8pt Tahoma\">##SUBJECT## (##DATE##)</DIV></TD></TR><TR style=\"PADDING-BOTTOM: 2px\"><TD style=\"PADDING-LEFT: 6px; BORDER-BOTTOM: #ffffff 1px solid\" width=68 bgColor=#efefef height=18><DIV style=\"FONT: 8pt Tahoma\">##DESC_FROM##:&nbsp;&nbsp;&nbsp;&nbsp;</DIV></TD><TD style=\"PADDING-LEFT: 4px; BORDER-BOTTOM: #efefef 1px solid\" bgColor=#ffffff><DIV style=\"FONT: 8pt Tahoma\"><A href=\"mailto:##MAILFROM##\">##FROM##</A></DIV></TD></TR><TR style=\"PADDING-BOTTOM: 0px\"><TD style=\"PADDING-LEFT: 6px\" width=68 bgColor=#efefef height=17><DIV style=\"FONT: 8pt Tahoma\">##DESC_TO##:&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</DIV></TD><TD style=\"PADDING-LEFT: 4px\" bgColor=#ffffff><DIV style=\"FONT: 8pt Tahoma\"><A href=\"mailto:##MAILTO##\">##TO##</A>&nbsp;##OTHERS##</DIV></TD></TBODY></TABLE>";
				} else {
					sHeader = "-------- ##ORIG_MSG## --------\r\n##DESC_SUBJECT##: ##SUBJECT## (##DATE##)\r\n##DESC_FROM##:    ##FROM##\r\n##DESC_TO##:      ##TO##\r\n\r\n";
				}

				// The placeholders are filled first with fixed labels and then with the original's
				// values.
				sHeader = sHeader.replace("##PROGRAM##", "david\u00ae");
				sHeader = sHeader.replace("##ORIG_MSG##", "Original Message");
				sHeader = sHeader.replace("##DESC_SUBJECT##", "Subject");
				sHeader = sHeader.replace("##DESC_TO##", "To");
				sHeader = sHeader.replace("##DESC_FROM##", "From");

				sHeader = sHeader.replace(
						"##SUBJECT##", m_forwReplMessage.GetStrMember(Message.eStrMembers.STRM_SUBJECT));
				sHeader = sHeader.replace(
						"##MAILFROM##", m_forwReplMessage.GetStrMember(Message.eStrMembers.STRM_FROM));
				
				// The display name is preferred for ##FROM##, with the address as fallback, while
				// ##MAILFROM## always gets the address.
				String sTmp = m_forwReplMessage.GetStrMember(Message.eStrMembers.STRM_DISPLAY_FROM);
				
				if(TextUtils.isEmpty(sTmp))
					sTmp= m_forwReplMessage.GetStrMember(Message.eStrMembers.STRM_FROM);
					
				sHeader = sHeader.replace(
						"##FROM##", sTmp);

				String[][] arTo = m_forwReplMessage.propertyTo;
				String[][] arCc = m_forwReplMessage.propertyCC;

				// Counts recipients beyond the first To entry: 3 To and 2 Cc entries give 2 + 2 =
				// 4, shown as "(and 4 other)". An empty To array contributes -1, and any total of
				// 0 or less leaves ##OTHERS## empty.
				int iOthers = (arTo == null ? 0 : arTo.length - 1)
				+ (arCc == null ? 0 : arCc.length);

				String strMailTo = m_forwReplMessage.GetStrMember(Message.eStrMembers.STRM_TO);
				// Index 0 of the first entry always goes into the mailto link; the visible ##TO##
				// text uses index 1 when it is non-empty and index 0 otherwise.
				if (arTo != null && arTo.length > 0) {
					if (TextUtils.isEmpty(arTo[0][1])) {
						sTmp = (arTo[0][0]);
						strMailTo = arTo[0][0];
					} else {
						sTmp = (arTo[0][1]);
						strMailTo = arTo[0][0];
					}
				} else {
					// Without To entries, the To string member fills both the link and the visible
					// text.
					sTmp = strMailTo;
				}
				sHeader = sHeader.replace("##MAILTO##", strMailTo);
				sHeader = sHeader.replace("##TO##", sTmp);

				if (iOthers > 0) {
					sTmp = "(and " + iOthers + " other)";
					sHeader = sHeader.replace("##OTHERS##", sTmp);
				} else {
					sHeader = sHeader.replace("##OTHERS##", "");
				}

				sHeader = sHeader.replace("##DATE##", m_forwReplMessage.tMinSRValues.getFullStatusTime(true));

				// insertHtmlChars is applied to the plain text header as well as the HTML one
				// before it is encoded.
				baos.write(StaticMethods.getWindowsEncodedString(StaticMethods.insertHtmlChars(sHeader)));
			}
	   		catch(IOException _ioe){
	   			// An I/O error is only logged; the bytes written so far, possibly none, are
	   			// returned.
	   			Logger.e("Ausnahme 061_0006: ", _ioe,true);
	   		}
	   byte[] ba = baos.toByteArray();
	   baos.close();
	   return ba;
   }

}
