package com.Renrivo.android.gzip;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Unpacks reply data that the TPdaReqInfo marks as packed (PDARIO_COMPRESSEDDATA). Data that
 * starts with the gzip magic bytes 1F 8B is read as gzip, anything else as a zlib stream.
 */
public class Gzip
{
	/**
	 * @param _baPacked packed data, already without the TPdaReqInfo and XOR-decoded
	 * @param _nOriginalSize size of the unpacked data (TPdaReqInfo.Originalsize), only logged
	 * @return the unpacked data, or null if it could not be unpacked
	 */
	public static byte[] deCompress(byte[] _baPacked, int _nOriginalSize)
	{
		Logger.enter();
		
		try
		{
			InputStream is = new ByteArrayInputStream(_baPacked);
			if (_baPacked.length > 1 && _baPacked[0] == (byte)0x1F && _baPacked[1] == (byte)0x8B)
				is = new GZIPInputStream(is);
			else
				is = new InflaterInputStream(is);
			byte[] baResult;
			try
			{
				baResult = StaticMethods.getBytesFromInputStream(is);
			}
			finally
			{
				is.close();
			}
			if (baResult.length != _nOriginalSize)
				Logger.w("Unpacked " + baResult.length + " bytes, expected " + _nOriginalSize);
			return baResult;
		}
		catch (Exception _e)
		{
			Logger.e("Could not unpack the data: ", _e);
			return null;
		}
	}

	/**
	 * The data comes without the TPdaReqInfo already, so _sCbSize (its size) is not needed.
	 */
	public static byte[] deCompress(byte[] _baPacked, short _sCbSize, int _nOriginalSize)
	{
		Logger.enter();
		return deCompress(_baPacked, _nOriginalSize);
	}
}
