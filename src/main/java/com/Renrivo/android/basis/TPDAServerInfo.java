/*
 * Reads a two-byte value and a one-byte value from the front of a content array, then moves the
 * rest forward over them.
 */
package com.Renrivo.android.basis;

public class TPDAServerInfo {
	
	public short min_req_vi = 0;
	
	public char communication_okay = 0;
	
	
	public static void cutTPDAServerInfo(byte[] _baContent){
		// Entfernt die ersten drei Bytes (TPDAServerInfo) am Anfang des Inhalts
		System.arraycopy(_baContent, 3, _baContent, 0, _baContent.length-3);
	}
		
	public void extractTPDAServerInfo(byte[] _baContent){
		
		byte[] baVI = new byte[2]; 
		baVI[0] = _baContent[0]; 
		baVI[1] = _baContent[1]; 
		
		min_req_vi = ByteOrder.IntelWORDToShort(baVI); 
		communication_okay = (char) _baContent[2];
		
		// The shift happens in place and the array keeps its length, so its last three bytes stay
		// duplicated.
		System.arraycopy(_baContent, 3, _baContent, 0, _baContent.length-3);
	}
}
