/*
 * Defines byte result codes for connection, update and CardDAV outcomes, and turns a code plus an
 * HTTP status into a localized title and message pair. Both texts are taken by index from two
 * arrays that the language parser supplies when the object is built, so the title array must reach
 * index 13 and the text array index 17. getNetworkErrorCodeName maps some of the codes back to
 * their constant names for logs.
 */
package com.Renrivo.android.basis;

import com.Renrivo.android.david.David;

/**
 * In this class several Constants are defined for usage in the InfoCenterPocket.
 * Also this class is responsible for creating fitting Error-Messages depending on the 
 * errorCode the network-connection returned. Said Error-Message's contents depend on 
 * the set language.
 * 
 */
public class NetworkError {

    /**
     * The switch and getNetworkErrorCodeName compare these against int arguments; a byte -1 widens
     * to int -1, so the negative codes match.
     */
    public final static byte CONNECTION_EXCEPTION_THREAD_IN_USE = -1;
    public final static byte CONNECTION_OK = -2;
    public final static byte CONNECTION_EXCEPTION_ERROR = 0;
    public final static byte CONNECTION_EXCEPTION_NETWORK_ERROR = 1;
    public final static byte CONNECTION_EXCEPTION_MEMORY_ERROR = 2;
    public final static byte CONNECTION_EXCEPTION_SECURITY_ERROR = 3;
    public final static byte CONNECTION_REQUEST_ERROR = 4;
    public final static byte CONNECTION_TIMEOUT_ERROR = 5;
    public final static byte CONNECTION_EXCEPTION_CERTIFICATE = 6;
    public final static byte CONNECTION_EXCEPTION_NO_CONNECTION_POSSIBLE = 7;
    public final static byte CONNECTION_EXCEPTION_TIMEOUT = 8;
    public final static byte UPDATE_ERROR = 10;
    public final static byte NO_UPDATE = 11;
    public final static byte UPDATE = 12;
    public final static byte ABBRUCH = 13;
    public final static byte FORCE_UPDATE = 14;
    public final static byte CARDDAV_NOT_ACTIVIATED = 16;
    public final static byte CARDDAV_ALL_IN_SYNC = 17;
    public final static byte CARRDAV_ACCESS_PHONEBOOK_ERROR = 18;
    public final static byte CARDDAV_DB_OPERATIONS_ERROR = 19;
    public final static byte ADDRESS_DOES_NOT_EXIST = 20;
    public final static byte CONNECTION_EXCEPTION_NO_CONNECTION_POSSIBLE_CONTENT = 21;
    public final static byte CONNECTION_EXCEPTION_NO_CONNECTION_POSSIBLE_ATTACHMENTLIST = 22;
    public final static byte CONNECTION_EXCEPTION_FILE_NOT_FOUND = 31;

    private String errorTitle[];
    private String errorText[];

    /**
     * Texts are loaded only here, so a language change after construction needs a new instance.
     */
    public NetworkError(){
        setLanguage();
    }
    
    /**
     * Sets the errorTitle and errorText depending on in which language
     * the application is set to. 
     */
    private void setLanguage(){
        // setzt je nach eingestellter Sprache die Ausgabetexte
        errorTitle = David.getLangParser().getTextArray( "ERROR_TITLE");
        errorText = David.getLangParser().getTextArray( "ERROR_TEXT");
    }
    
    /**
     * Passing no settings makes server-related messages fill in host and port from a new Settings.
     */
    public String[] getNetworkErrorMessage(int error, int httpResponseCode){
    	
    	return getNetworkErrorMessage( error, httpResponseCode, null);
    }

    /**
     * this method converts a errorCode and a httpResponseCode into a String[2] containing
     * a fitting errorTitle in the first position and a fitting errorMessage in the second 
     * position 
     * @param error errorCode
     * @param httpResponseCode should be 0 if http wasn't the reason for the error
     * @param _settings optional parameter
     * @return String[2] containing errorTile and errorMessage
     */
    public String[] getNetworkErrorMessage(int error, int httpResponseCode, Settings _settings){
        // Every branch fills both slots: index 0 is the title and index 1 the text.
        String temp[] = new String[2];
        
          switch(error){
          // Shares title 13 with the file-not-found case but uses its own text.
          case CONNECTION_EXCEPTION_THREAD_IN_USE:{
              temp[0] =	errorTitle[13];
              temp[1] = errorText[13];
              break;
          }
          case CONNECTION_REQUEST_ERROR:{getRequestErrorMessage( httpResponseCode, temp);
              break;
          }
          case CONNECTION_EXCEPTION_ERROR:{
              Settings settings;
              if(null == _settings){
            	  settings = new Settings();
              }
              else{
            	  settings = _settings;
              }
              temp[0] = errorTitle[4];
              temp[1] = errorText[12];
              String strServerName = settings.serverIp + ":" + settings.port;
              temp[1] = temp[1].replace( "XXXXXX", strServerName);
              break;
          }
          case CONNECTION_EXCEPTION_NETWORK_ERROR:{
              temp[0] = errorTitle[5];
              temp[1] = errorText[5];
              break;
          }
          case CONNECTION_EXCEPTION_MEMORY_ERROR:{
              temp[0] = errorTitle[7];
              temp[1] = errorText[7];
              break;
          }
          case CONNECTION_EXCEPTION_SECURITY_ERROR:{
              temp[0] = errorTitle[6];
              temp[1] = errorText[6];
              break;
          }
          case CONNECTION_EXCEPTION_CERTIFICATE:{
              temp[0] = errorTitle[9];
              temp[1] = errorText[9];
              break;
          }
          // Same text and substitution as the generic error above, but with title 12.
          case CONNECTION_EXCEPTION_NO_CONNECTION_POSSIBLE:{
              Settings settings;
              if(null == _settings){
            	  settings = new Settings();
              }
              else{
            	  settings = _settings;
              }
              temp[0] = errorTitle[12];
              temp[1] = errorText[12];
              String strServer = settings.serverIp + ":" + settings.port;
              temp[1] = temp[1].replace( "XXXXXX", strServer);
              break;
          }
          // The content and attachment-list variants share title 12 and use fixed texts 14 and 15,
          // with no server name inserted.
          case CONNECTION_EXCEPTION_NO_CONNECTION_POSSIBLE_CONTENT:{
              temp[0] = errorTitle[12];
              temp[1] = errorText[14];
              break;
          }
          case CONNECTION_EXCEPTION_NO_CONNECTION_POSSIBLE_ATTACHMENTLIST:{
              temp[0] = errorTitle[12];
              temp[1] = errorText[15];
              break;
          }
          case ABBRUCH:{
              temp[0] = errorTitle[8];
              temp[1] = errorText[8];
              break;
          }
          case CONNECTION_EXCEPTION_FILE_NOT_FOUND:{
              temp[0] = errorTitle[13];
              temp[1] = errorText[17];
              break;
          }
        // Codes without a case, such as timeouts, update or CardDAV results, land here. Status 0
        // gives the generic text 16, and any other status appends the number, so 500 yields
        // errorText[3] + "500".
        default:{
            if( 0 == httpResponseCode){
                temp[0] = errorTitle[3];
                temp[1] = errorText[16];
            }
            else{
                temp[0] = errorTitle[3];
                temp[1] = errorText[3] + httpResponseCode;
            }
            break;
            }
        }

        return temp;
    }

    /**
     * Fills the caller's array from the HTTP status: 401, 404 and 508 have their own entries, 0
     * means no HTTP cause, and other statuses get text 3 with the number appended.
     */
    private void getRequestErrorMessage(int httpResponseCode, String temp[]){

        switch(httpResponseCode){
        case 0:{
            temp[0] = errorTitle[3];
            temp[1] = errorText[16];
        	break;
        }
        case 401:{
            temp[0] = errorTitle[0];
            temp[1] = errorText[0];
            break;
        }
        case 404:{
            temp[0] = errorTitle[1];
            temp[1] = errorText[1];
            break;
        }
        case 508:{
            temp[0] = errorTitle[11];
            temp[1] = errorText[11];
            break;
        }
        default:{
            temp[0] = errorTitle[3];
            temp[1] = errorText[3] + httpResponseCode;
            break;
        }
        }
    }
    
    /**
     * Codes without a branch here, such as CONNECTION_EXCEPTION_TIMEOUT (8), the CardDAV codes, 20
     * to 22 and 31, return the unknown-code text.
     */
    public String getNetworkErrorCodeName( int _nErrorCode){

    	return
    		_nErrorCode == CONNECTION_OK ? "CONNECTION_OK" :
    		_nErrorCode == CONNECTION_EXCEPTION_THREAD_IN_USE ? "CONNECTION_EXCEPTION_THREAD_IN_USE" :
    		_nErrorCode == CONNECTION_EXCEPTION_ERROR ? "CONNECTION_EXCEPTION_ERROR" :
    		_nErrorCode == CONNECTION_EXCEPTION_NETWORK_ERROR ? "CONNECTION_EXCEPTION_NETWORK_ERROR" :
    		_nErrorCode == CONNECTION_EXCEPTION_MEMORY_ERROR ? "CONNECTION_EXCEPTION_MEMORY_ERROR" :
    		_nErrorCode == CONNECTION_EXCEPTION_SECURITY_ERROR ? "CONNECTION_EXCEPTION_SECURITY_ERROR" :
    		_nErrorCode == CONNECTION_REQUEST_ERROR ? "CONNECTION_REQUEST_ERROR" :
    		_nErrorCode == CONNECTION_TIMEOUT_ERROR ? "CONNECTION_TIMEOUT_ERROR" :
    		_nErrorCode == CONNECTION_EXCEPTION_CERTIFICATE ? "CONNECTION_EXCEPTION_CERTIFICATE" :
    		_nErrorCode == CONNECTION_EXCEPTION_NO_CONNECTION_POSSIBLE ? "CONNECTION_EXCEPTION_NO_CONNECTION_POSSIBLE" :
    		_nErrorCode == UPDATE_ERROR ? "UPDATE_ERROR" :
    		_nErrorCode == NO_UPDATE ? "NO_UPDATE" :
    		_nErrorCode == UPDATE ? "UPDATE" :
    		_nErrorCode == ABBRUCH ? "ABBRUCH" :
    		_nErrorCode == FORCE_UPDATE ? "FORCE_UPDATE" :
    		"UNKNOWN ERROR CODE!!!"
    		;
    }

}
