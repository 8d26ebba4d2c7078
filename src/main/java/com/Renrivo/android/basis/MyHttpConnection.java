/*
 * Wraps an HttpConnectionPost delegate that performs the actual exchange. Request headers are
 * gathered here as "name:value\r\n" strings, and on each send they are copied into the delegate,
 * which runs the request with this instance's Settings. The static factories build a POST
 * connection preloaded with User-Agent, Basic Authorization, Accept, Cache-Control and
 * Content-Type. stopImmediately and close both go through stopNetworking, which ends the transfer
 * and sets a stop flag that stays set. Private helpers read a status line, headers and a
 * Content-Length body from an input stream, build a request head, and write attachments as
 * multipart data, adding byte counts to the settings.
 */
package com.Renrivo.android.basis;

import android.text.TextUtils;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.david.David;
import com.Renrivo.android.eingangsbuch.HttpConnectionPost;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * this Class represents a HttpConnection for InfoCenterPocket-Android-App 
 *
 */
public class MyHttpConnection{

	final TrustManager[] m_trustManager = new TrustManager[] { new MyX509TrustManager() };
	/**
	 * Every send method copies the stored properties into this delegate and returns its result,
	 * and getResponseCode reads its status from it.
	 */
	private HttpConnectionPost m_httpConnection;
        /**
         * Socket that stopNetworking shuts down when one is set; it is set back to null there.
         */
        private Socket m_scon = null;
        private SSLSocketFactory m_SSLSocketFactory= null;
        private InputStream m_is = null;
        private OutputStream m_os = null;
        /**
         * Header lines in wire form "name:value\r\n", with no space after the colon. The list is
         * null until the first setRequestProperty call and keeps insertion order, with existing
         * names replaced in place.
         */
        private ArrayList<String> m_strvRequestProperty = null;
        private String m_strRequestMethod = "";
        /**
         * Set by parseStartLine and -1 until then; getResponseCode reports the delegate's code,
         * not this field.
         */
        private int m_nResponseCode = -1;
        private Settings m_settings = null;
        private String m_strRequestString = null;
        private boolean m_fKeepAlive = false;
        private boolean m_fStop = false;
        /**
         * -1 means no Content-Length header was parsed; parseContent refuses negative values and
         * returns null.
         */
        private int m_nContentLength = -1;
        SSLContext m_SSLContext = null;

        public MyHttpConnection( Settings _settings, boolean _fUseGlobalSettings){
        	super();
        	m_httpConnection = null;

            Logger.enter( Logger.eLogLevel.VERBOSE);
            
            m_nResponseCode = -1;
            // When the flag is set, the passed settings are ignored and the app-wide settings are
            // used for every send.
            if(true == _fUseGlobalSettings){
            	m_settings = StaticMethodsLocal.getGlobalSettings();
            }
            else{
            	m_settings = _settings;
            }
            m_fStop = false;
            m_httpConnection = new HttpConnectionPost();
        }
        
        public MyHttpConnection(Settings _settings){
        	this( _settings, true);
        	// Replaces the new delegate made by the chained constructor with the instance from
        	// getInstance, so connections built this way share that delegate. Settings always come
        	// from the global ones here because true is passed.
        	m_httpConnection = HttpConnectionPost.getInstance();
        } 
        
        public void setKeepAlive( boolean _bKeepAlive){
        	Logger.enter();

        	m_fKeepAlive = _bKeepAlive;
        }
        
        public int getResponseCode(){
        	Logger.enter( Logger.eLogLevel.VERBOSE);
        	
        	return m_httpConnection.getResponseCode();
        }
        
        /**
         * this method stops the network connection immediately 
         */
        public void stopImmediately(){
        	Logger.enter();

        	stopNetworking();
        }
        
        public void close(){
        	Logger.enter();

            stopNetworking();
        }
        
        
        public void setRequestMethod( String _strReqMethod){
        	Logger.enter( Logger.eLogLevel.VERBOSE);
        	
        	// Exact, case-sensitive match: "get" or " POST" falls to the else branch and becomes
        	// POST. A null argument makes compareTo throw a NullPointerException.
        	if(	0 == "POST".compareTo( _strReqMethod) ||
        		0 == "GET".compareTo( _strReqMethod) ||
        		0 == "HEAD".compareTo( _strReqMethod))
        	{
        		m_strRequestMethod = _strReqMethod;
        	}
        	else{
        		Logger.w( "Uebergebene RequestMethod war \"" + _strReqMethod + "\". Setze auf Standardwert POST!");
        		m_strRequestMethod = "POST";
        	}
        }
        
        public void setRequestProperty( String name, String value){
        	Logger.enter( Logger.eLogLevel.VERBOSE);
        	// Authorization values are masked in the log so credentials are not written out.
        	Logger.v( "--- setRequestProperty ---", "\"" + name + "\": \"" + ("Authorization".equalsIgnoreCase( name) ? "***" : value) + "\"");
           	
        	boolean fSet = false;
        	if(null != m_strvRequestProperty){
            	for(int i=0; i<m_strvRequestProperty.size(); i++){
            		// The lookup includes the colon, so "Content" does not match an existing
            		// "Content-Type" entry. Matching is case-sensitive, so "accept" and "Accept"
            		// become two separate lines.
            		if(true == m_strvRequestProperty.get( i).startsWith( name + ":")){
            			m_strvRequestProperty.set( i, name + ":" + value + "\r\n");
            			fSet = true;
            			break;
            		}
            	}
            	if(false == fSet){
            		m_strvRequestProperty.add( name + ":" + value + "\r\n");            		
            	}
        	}
        	else{
        		// The first property creates the list. The send methods iterate it without a null
        		// check, so at least one property must be set before sending; the factory methods
        		// set five.
        		m_strvRequestProperty = new ArrayList<String>();
        		m_strvRequestProperty.add( name + ":" + value + "\r\n");
        	}
        }
        
        public void setRequestString( String _strStartLine){
        	Logger.enter( Logger.eLogLevel.VERBOSE);
        	
        	// Replaces the default "/pda.htm" path in the start line that writeHttpHeader builds.
        	m_strRequestString = new String( _strStartLine);
        }
        
        /**
         * sends Content to the server and returns the answer 
         * @param _baContent data to be send
         * @return response of server
         */
        public byte[] sendReceiveContent( byte[] _baContent) throws IOException, Exception{

            return sendReceiveContent( _baContent, true, null);
        }
        
        /**
         * sends Content and Attachments to the server and returns the Answer
         * @param _baContent data to be send
         * @param _aAttachments the Attachment-objects which should be sent to the server
         * @return response of server
         */
        public byte[] sendReceiveContent( byte[] _baContent, Attachment[] _aAttachments) throws IOException, Exception, FileNotFoundException{

            return sendReceiveContent( _baContent, true, _aAttachments);
        }
        
        public byte[] sendReceiveContent( byte[] _baContent, boolean _fSendUserArchive, Attachment[] _attachmentList) throws IOException, Exception, FileNotFoundException{
        	String[] straProperty;
        	
        	// Each entry loses its trailing "\r\n" (its last two characters) and splits at the
        	// first colon only, so values containing colons stay whole. For example,
        	// "Authorization:Basic abc\r\n" gives "Authorization" and "Basic abc". This runs on
        	// every call and sets the same names on the delegate again.
        	for ( String strProperty : m_strvRequestProperty) {
        		straProperty = strProperty.substring( 0, strProperty.length() - 2).split(":", 2);
        		this.m_httpConnection.setRequestProperty(straProperty[0], straProperty[1]);
        	}
            // The delegate makes the request with this instance's settings, which are the global
            // ones unless the constructor flag was false.
            return m_httpConnection.sendReceiveContent(_baContent, _fSendUserArchive, _attachmentList, m_settings);
        }
        
        /**
         * Reads the status line byte by byte, and returns 0 on EOF before a complete line. The
         * code sits between the first and second space: "HTTP/1.1 200 OK" gives a start of 9 and
         * an end of 12, so 200.
         */
        private int parseStartLine() throws IOException{
            int cRead = 0 ;
            int nStartIndex, nEndIndex;
            int nReceivedByte = 0;
            StringBuffer strbStartLine = new StringBuffer();
            
            Logger.enter( Logger.eLogLevel.VERBOSE);

            while( true){
            	cRead = m_is.read();
                if( 0 > cRead){
                    return 0;
                }
                // Counts only bytes from the outer read; the LF taken by the inner check is added
                // as the + 1 below.
                nReceivedByte++;
                if( '\r' != cRead && '\n' != cRead){
                    strbStartLine.append( (char) cRead);
                    continue;
                }
                try{
                    // After a CR or LF the next byte must be LF; otherwise that byte is dropped
                    // and reading goes on with the buffer unchanged.
                    if( '\n' != m_is.read()){
                        continue;
                    }
                    String temp = strbStartLine.toString();
                    nStartIndex = temp.indexOf(' ') + 1;
                    nEndIndex = temp.indexOf(' ', nStartIndex);
                    Logger.v("StartLine: " + strbStartLine);
                    m_nResponseCode = Integer.parseInt(temp.substring(nStartIndex, nEndIndex));
                    // + 1 (1 Byte newline)
                    m_settings.receivedByte += nReceivedByte + 1;
                    return m_nResponseCode;
                }
                catch( Exception _e){
                    // A malformed line is only logged. The loop keeps reading into the same
                    // buffer, so the next line boundary parses the joined text.
                    Logger.e("Ausnahme 003_0002: ", _e);
                }
            }
        }
        
        /**
         * Reads header lines up to an empty line and hands each non-empty line to parseHeaderLine.
         * cNewLine records that the last thing read was a line break, so a second break with no
         * text between them ends the header.
         */
        private void parseHeader() throws IOException{
            char cNewLine = 0;
            int cRead = 0 ;
            int nReceivedByte = 0;
            StringBuffer buf = new StringBuffer();
            
            Logger.enter();
            
            while(true){
            	cRead = m_is.read();
                // On EOF the method returns without adding to settings.receivedByte.
                if( -1 == cRead){
                	// EOF
                    return;
                }
                nReceivedByte++;
                if( '\r' == cRead || '\n' == cRead){
                    if( '\n' == m_is.read()){
                        if( '\n' == cNewLine) {
                        	// doppelter LF -> beendet den Header
                            break;
                        }
                        cNewLine = '\n';
                        String line = buf.toString();
                        parseHeaderLine( line);
                        Logger.v("headerLine", buf.toString());
                        // delete clamps its end to the current length, so passing the capacity
                        // clears the whole buffer.
                        buf.delete(0, buf.capacity());
                    }
                }
                else{
                    cNewLine = 0;
                    buf.append( (char)cRead);
                }
            }
            // + 1 (1 Byte newline)
            m_settings.receivedByte += nReceivedByte + 1;
        }
        
        private void parseHeaderLine(String line) {
        	int pos;
        	
            Logger.enter( Logger.eLogLevel.VERBOSE);

            // The prefix match is case-insensitive, so "content-length: 42" sets 42. The field is
            // reset to 0 first, so a blank or non-numeric value leaves 0 rather than -1.
            if(line.toLowerCase().startsWith("Content-Length:".toLowerCase())){
            	m_nContentLength = 0;
            	pos = line.indexOf( ':');
                try{
                    String strContentLength = line.substring(pos + 1).trim();
                    if( 0< strContentLength.length()){
                    	m_nContentLength = Integer.parseInt(strContentLength);
                    }
                }
                catch(Exception _e) {
                    Logger.e("Ausnahme 003_0003: ", _e);
                }
            }
        }

        /**
         * Reads exactly m_nContentLength bytes in 1024-byte chunks; for 2500 the reads are 1024,
         * 1024 and 452. The stop flag is checked between chunks, so a stop leaves the tail of the
         * array zero-filled and it is still returned. A length of 0 returns an empty array.
         */
        private byte[] parseContent() throws IOException{
            byte [] ba = null;
            DataInputStream dis = null;
            
            Logger.enter( Logger.eLogLevel.VERBOSE);

            if( 0 > m_nContentLength){
            	Logger.e( "m_nContentLength war: " + m_nContentLength);
            }
            else{
            	int nStepSize = 1024;
            	ba = new byte[m_nContentLength];
                try{
                	dis = new DataInputStream(m_is);
                	for( int nCount = 0; nCount < m_nContentLength && false == m_fStop; nCount+=nStepSize){
                		if( nCount + nStepSize < m_nContentLength){
                			dis.readFully( ba, nCount, nStepSize);
                		}
                		else{
                			dis.readFully( ba, nCount, m_nContentLength-nCount);
                		}
                	}
                }
                catch( EOFException e){
                	// A stream that ends early surfaces as an IOException with a fixed message;
                	// other failures keep their own message.
                	throw new IOException("AW: parseContent failed");
                }
                catch( Exception _e){
                	throw new IOException( "AW: " + _e.getMessage());
                }
            }

            return ba;
        }

        /**
         * Builds the request head: start line, Host, the stored properties, then the empty line.
         * With POST, user archive "abc" and no request string the start line is "POST /abc/pda.htm
         * HTTP/1.1"; with no archive it is "POST /pda.htm HTTP/1.1".
         */
        private byte[] writeHttpHeader(boolean _fSendUserArchive) throws IOException{
            int nReceivedByte = 0;
            StringBuffer buf = new StringBuffer();
            byte[] baResult;
			String strUserArchive;
            
            Logger.enter( Logger.eLogLevel.VERBOSE);

            if( true == _fSendUserArchive && false == TextUtils.isEmpty( m_settings.getUserArchive())){
            	strUserArchive = " /" + m_settings.getUserArchive();
            }
            else{
            	strUserArchive = " ";
            }
        	// Both branches build the same start line, so the ssl setting does not change the
        	// output.
        	if(true == m_settings.ssl){
            	if( null == m_strRequestString){
                    buf.append( m_strRequestMethod + strUserArchive + "/pda.htm" + " HTTP/1.1" + "\r\n");
            	}
            	else{
                    buf.append( m_strRequestMethod + strUserArchive + m_strRequestString + " HTTP/1.1" + "\r\n");
            	}
            }
            else{
            	if( null == m_strRequestString){
                    buf.append( m_strRequestMethod + strUserArchive + "/pda.htm" + " HTTP/1.1" + "\r\n");
            	}
            	else{
                    buf.append( m_strRequestMethod + strUserArchive + m_strRequestString + " HTTP/1.1" + "\r\n");
            	}
            }
            buf.append("Host: " + m_settings.serverIp + ":" + m_settings.port + "\r\n");
            
            if ( null != m_strvRequestProperty){
            	for( int i=0;i<m_strvRequestProperty.size(); i++)
            	{
            		buf.append( m_strvRequestProperty.get( i));
            	}
            }
            buf.append( "\r\n");
            // settings.sendByte grows by the character count of the header text, measured before
            // encoding.
            nReceivedByte += buf.length();
            m_settings.sendByte += nReceivedByte;
            Logger.v(buf.toString());
            baResult = StaticMethods.getWindowsEncodedString(buf.toString());
            return baResult;

        }
        
        public static MyHttpConnection getNewMyHttpConnection( Settings _settings){

        	// Uses a fixed server-version string that appears only in the User-Agent value.
        	return getNewMyHttpConnection( _settings, String.valueOf( 804));
        }

        public static MyHttpConnection getNewMyHttpConnection( Settings _settings, String _strServerVersion){
            
        	return getNewMyHttpConnection(_settings, _strServerVersion, true);
        }
        
        /**
         * Builds a POST connection with five default headers. The credentials come from the passed
         * _settings even when _fUseGlobalSettings makes the connection send with the global
         * settings.
         */
        public static MyHttpConnection getNewMyHttpConnection( Settings _settings, String _strServerVersion, boolean _fUseGlobalSettings){
        	MyHttpConnection m_httpCon = new MyHttpConnection( _settings, _fUseGlobalSettings);
        	m_httpCon.setRequestMethod( "POST");
        	m_httpCon.setRequestProperty( "User-Agent", "InfoCenter Pocket 1.10a (" + _strServerVersion + ")");
        	// The header value is "Basic " followed by what Base64.encode returns for the user
        	// name and password.
        	m_httpCon.setRequestProperty( "Authorization", "Basic " + Base64.encode( _settings.userName, _settings.password));
        	m_httpCon.setRequestProperty( "Accept", "*/*");
        	m_httpCon.setRequestProperty( "Cache-Control", "max-age=0");
        	m_httpCon.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");
        	
            return m_httpCon;
        }
        
    	/**
    	 * Input shutdown, output shutdown and close each have their own try, so a failure in one
    	 * does not skip the others. m_fStop is set false only in the constructor, so a stopped
    	 * instance stays stopped. Both parseContent and attachment writing check this flag.
    	 * Closing the delegate's connection ends a running transfer.
    	 */
    	public void stopNetworking(){
        	Logger.enter();
 
        	try{
        		if( null!= m_scon){
        			m_scon.shutdownInput();
        		}
			}
			catch( Exception e){
				Logger.w("Could not shutdown InputStream!");
			}
			try{
        		if( null!= m_scon){
        			m_scon.shutdownOutput();
        		}
			}
			catch( Exception e){
				Logger.w("Could not shutdown OutputStream!");
			}
			try{
        		if( null != m_scon){
        			m_scon.close();
        		}
			}
			catch( Exception e){
				Logger.w("Could not shutdown OutputStream!");
			}
			// Runs even when no socket was set, so every stop or close also closes the delegate's
			// connection.
			m_httpConnection.closeConnection();
			
        	// Clearing the references makes a second call skip the socket steps, while the stop
        	// flag keeps isStopped true.
        	m_os = null;
        	m_is = null;
        	m_scon = null;
        	m_fStop = true;
        }
        
        public byte[]  sendReceiveAfterConnect(byte[] _baContent) throws IOException, Exception{ 

        	// Sends with this instance's settings and with the user archive enabled.
        	return sendReceiveAfterConnect(_baContent, true, m_settings);
        }
        
        public byte[] sendReceiveAfterConnect(byte[] _baContent, boolean _bWithArchive, Settings _settings) throws IOException, Exception{
        	String[] straProperty;
        	
        	for ( String strProperty : m_strvRequestProperty) {
        		straProperty = strProperty.substring( 0, strProperty.length() - 2).split(":", 2);
        		this.m_httpConnection.setRequestProperty(straProperty[0], straProperty[1]);
        	}
        	
        	// Unlike sendReceiveContent, the settings here come from the caller and no attachments
        	// are passed.
        	return m_httpConnection.sendReceiveAfterConnect( _baContent, _bWithArchive, _settings);
        }
        
        /**
         * Writes each attachment as one multipart part. Each file is read fully into memory
         * through the content resolver from its Uri before writing, so each attachment costs its
         * full size in heap. The stop flag is checked before each attachment, so stopping leaves
         * the remaining ones unsent.
         */
        private void writeAttachmentsToOutputStream(OutputStream _out, Attachment[] _attachmentList) throws IOException{
            
            Logger.enter();
        	if(null != _attachmentList && 0 < _attachmentList.length){
                for(Attachment attachment : _attachmentList){
                	if(true == m_fStop){
                		break;
                	}
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    InputStream is = David.m_theApplicationContext.getContentResolver().openInputStream( attachment.getUri());
                    byte[] ba = StaticMethods.getBytesFromInputStream( is);
                    // Camera snapshots and album items pass their content id in the place where
                    // other files pass their local file type.
                    if(true == attachment.m_fIsCameraSnapshot || true == attachment.m_fIsFromAlben){
                        StaticMethodsLocal.writeMultiPartDataToOutputStream(baos, attachment.m_strCameraSnapshotCid, attachment.m_strLocalPath, ba);
                    }
                    else{
                        StaticMethodsLocal.writeMultiPartDataToOutputStream(baos, attachment.getLocalFileType(), attachment.m_strLocalPath, ba);
                    }
                    _out.write(baos.toByteArray());
                    baos.close();
                }
            }
        }

        /**
         * Becomes true after stopImmediately, close or stopNetworking, and is never reset on this
         * instance.
         */
        public boolean isStopped(){

        	return m_fStop;
        }
        
}
