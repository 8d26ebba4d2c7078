/*
 * Builds and strips the 20-byte header that precedes a payload: size, internal version, PDARIO_
 * option bits, original and packed sizes and a reserved word. Instances come only from
 * getNewRequestInfo, are serialised by getTPdaReqInfo and filled from a response by
 * extractTpdaReqInfo, which also returns the bytes after the header. The static createTpdaReqInfo
 * and cutTpdaReqInfo do the same work without an instance. Every integer goes through the
 * ByteOrder Intel-word helpers.
 */
package com.Renrivo.android.basis;

import com.Renrivo.android.Helpers.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class TPdaReqInfo
{
	public static final int PDARIO_COMPRESSEDDATA = 1;
	public static final int PDARIO_ISHTMLBODY     = 2;
	public static final int PDARIO_BLOCKWISESEND = 4;
	public static final int PDARIO_KEEPALIVE     = 8;
	public static final int PDARIO_ISMIDP20      = 16;
	
	public short  cbSize;       /* size of the structure                     */
	public short  VIntern;      /* Internal version to be backward compatible*/
	                            /*   for inquires etc, which do not support  */
	                            /*   OO interfaces                           */
	public int Options;         /* PDARIO_xxx option flags                   */
	public int Originalsize;    /* size of the unpacked data                 */
	public int PackedSize;      /* size of the packed data, 0 means not      */
	                            /*   packed                                  */
	public int Reserved;        /* reserved internal value                   */
	
	/**
	 * Two 2-byte shorts plus four 4-byte ints: 2×2 + 4×4 = 20.
	 */
	public static final short STRUCT_SIZE=20;
	
	/**
	 * Private, so instances come from getNewRequestInfo; cbSize starts at STRUCT_SIZE.
	 */
	private TPdaReqInfo(short VIntern, int Options, int Originalsize, int PackedSize, int Reserved)
	{
		this.cbSize = TPdaReqInfo.STRUCT_SIZE;
		this.VIntern = VIntern;
		this.Options = Options;
		this.Originalsize = Originalsize;
		this.PackedSize = PackedSize;
		this.Reserved = Reserved;
	}
	
	/**
	 * Writes the fields in declaration order through the ByteOrder converters; an IOException
	 * gives an empty array rather than a partial header.
	 */
	public byte[] getTPdaReqInfo(){
		
		ByteArrayOutputStream baos;
		byte[] 			ba;
		
		try
		{
			baos = new ByteArrayOutputStream();
			
			baos.write(ByteOrder.ShortToIntelWORD(this.cbSize));
			baos.write(ByteOrder.ShortToIntelWORD(this.VIntern));
			baos.write(ByteOrder.IntegerToIntelDWORD(this.Options));
			baos.write(ByteOrder.IntegerToIntelDWORD(this.Originalsize));
			baos.write(ByteOrder.IntegerToIntelDWORD(this.PackedSize));
			baos.write(ByteOrder.IntegerToIntelDWORD(this.Reserved));
			
			ba = baos.toByteArray();
				
			baos.close();		
			
		}
		catch (IOException _e)
		{
			Logger.e("Ausnahme 005_0002: ", _e);

			ba = new byte[0];
		}

		
		return ba;
	}
	
	/**
	 * Erstellt einen TPdaReqInfo Struct im Intel-Byteformat.
	 * @return ua[0..n]
	 */
	public static byte[] createTpdaReqInfo(short VIntern, int Options, int Originalsize, int PackedSize, int Reserved){
		Logger.enter();
		ByteArrayOutputStream baos;
		byte[] 			ba;
		
		try
		{
			baos = new ByteArrayOutputStream();
			// The size word is fixed at 20, equal to STRUCT_SIZE, whatever the arguments are.
			short nDefaultReqInfoSize = 20;
			
			baos.write( ByteOrder.ShortToIntelWORD(nDefaultReqInfoSize) );
			baos.write(ByteOrder.ShortToIntelWORD(VIntern));
			baos.write(ByteOrder.IntegerToIntelDWORD(Options));
			baos.write(ByteOrder.IntegerToIntelDWORD(Originalsize));
			baos.write(ByteOrder.IntegerToIntelDWORD(PackedSize));
			baos.write(ByteOrder.IntegerToIntelDWORD(Reserved));
			
			
			ba = baos.toByteArray();
				
			baos.close();		
			
		}
		catch (IOException _e)
		{
			Logger.e("Ausnahme 005_0003: ", _e);

			ba = new byte[0];
		}

		
		return ba;
	}
	
	/**
	 * Kuerzt einen TPdaReqInfo Struct vom Anfang
	 * @return ua[n..length]
	 */
	public byte[] extractTpdaReqInfo(byte[] _baResponse){
		Logger.enter();
		ByteArrayOutputStream baosMinusReqInfo;
		ByteArrayInputStream bais;
		DataInputStream dis;
		byte[] 			ba;
		
		try
		{
			baosMinusReqInfo = new ByteArrayOutputStream();
			bais = new ByteArrayInputStream(_baResponse);
			dis = new DataInputStream(bais);

			// With at least 20 bytes the whole header is parsed into this object, and the parsed
			// cbSize rather than STRUCT_SIZE decides where the payload starts; for example, cbSize
			// 20 in a 50-byte response returns the last 30 bytes.
			if(_baResponse.length >= TPdaReqInfo.STRUCT_SIZE){
				
				this.cbSize = ByteOrder.IntelWORDToShort(dis.readShort());
								
				this.VIntern = ByteOrder.IntelWORDToShort(dis.readShort());
				this.Options = ByteOrder.IntelDWORDToInteger(dis.readInt());
				this.Originalsize = ByteOrder.IntelDWORDToInteger(dis.readInt());
				this.PackedSize = ByteOrder.IntelDWORDToInteger(dis.readInt());
				this.Reserved = ByteOrder.IntelDWORDToInteger(dis.readInt());
				
				
				dis.close();
				bais.close();
				// A size below zero or beyond the array would make the copy fail, so it is raised
				// as an IOException and the method returns an empty array.
				if (cbSize < 0 || cbSize > _baResponse.length)
				{
					throw new IOException("invalid structure size " + cbSize);
				}
				baosMinusReqInfo.write(_baResponse, cbSize, _baResponse.length-cbSize);
				
				ba = baosMinusReqInfo.toByteArray();
			}else{
				// Shorter input reads only the size word and leaves the fields unchanged; under
				// two bytes readShort throws EOFException, which also ends in an empty array.
				short nSize = ByteOrder.IntelWORDToShort(dis.readShort());
				if (nSize < 0 || nSize > _baResponse.length)
				{
					throw new IOException("invalid structure size " + nSize);
				}
				baosMinusReqInfo.write(_baResponse, nSize, _baResponse.length-nSize);
				
				ba = baosMinusReqInfo.toByteArray();
			}				
			baosMinusReqInfo.close();
		}
		catch (IOException _e)
		{
			Logger.e("Ausnahme 005_0004: ", _e);

			ba = new byte[0];
		}

		
		return ba;
	}
	
	/**
	 * Skips the header using only its leading size word and stores no fields; any out-of-range
	 * size or an array under two bytes lands in the catch and returns an empty array.
	 */
	public static byte[] cutTpdaReqInfo(byte[] _baContent){
		ByteArrayOutputStream baos;
		byte[] 	ba;
		
		try
		{	
			baos = new ByteArrayOutputStream();
			
			byte[] baSize = new byte[2]; 
			baSize[0] = _baContent[0]; 
			baSize[1] = _baContent[1];

			short cbSize;
			cbSize = ByteOrder.IntelWORDToShort(baSize);
			
			baos.write(_baContent, cbSize, _baContent.length-cbSize);
			
			ba = baos.toByteArray();
			
			baos.close();
			
		}
		catch (Exception _e)
		{
			Logger.e("Ausnahme 005_0005: ", _e);

			ba = new byte[0];
		}

		return ba;
	}	

	/**
	 * Tests the PDARIO_COMPRESSEDDATA bit (1).
	 */
	public boolean isPacketData(){
		return ByteOrder.testBitMask(this.Options, 1);
	}
	
	/**
	 * Setting uses the PDARIO_KEEPALIVE mask but clearing passes bit index 3 to clearBit, so
	 * changing that constant means changing both branches.
	 */
	public void setKeepAlive(boolean _fKeepAlive){
		// Bit 3 entspricht PDARIO_KEEPALIVE
		if(_fKeepAlive)		this.Options = ByteOrder.setBitMask(this.Options, TPdaReqInfo.PDARIO_KEEPALIVE);
		else				this.Options = ByteOrder.clearBit(this.Options, 3);
	}
	
	public boolean isKeepAlive(){
		return ByteOrder.testBitMask(this.Options, TPdaReqInfo.PDARIO_KEEPALIVE);
	}
	
	public static TPdaReqInfo getNewRequestInfo(){
		return getNewRequestInfo(false);
	}

	/**
	 * Creates a header with internal version 804 and zero sizes; Options is PDARIO_ISMIDP20 (16),
	 * or 8 + 16 = 24 when PDARIO_KEEPALIVE is added for _fKeepAlive.
	 */
	public static TPdaReqInfo getNewRequestInfo(boolean _fKeepAlive){
		final short technicalVersion = 804;
		if(_fKeepAlive)		
			return new TPdaReqInfo(technicalVersion, PDARIO_KEEPALIVE + TPdaReqInfo.PDARIO_ISMIDP20, 0, 0, 0);
		else			
			return new TPdaReqInfo(technicalVersion, TPdaReqInfo.PDARIO_ISMIDP20, 0, 0, 0);
	}
}
