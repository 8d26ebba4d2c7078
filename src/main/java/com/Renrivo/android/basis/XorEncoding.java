package com.Renrivo.android.basis;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class XorEncoding
{

	// Decodiert die gesamten Daten (Schlüssel inkl. abschließendem Nullbyte)
	public static byte[] decode(byte[] encoded)
	{
		byte[] PDAKey = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write("Ixnyf3oYzC3$!enute=r?PTqoc(k)e-t".getBytes());
			baos.write(0);
			PDAKey = baos.toByteArray();
			baos.close();
		} catch (IOException e) {
		}
		// Die involvierten Bytes der uebergebenen codierten Daten werden mit der Bytesequenz
		// PDAKey XOR verknüpft
		for (int i = 0; i < encoded.length; i++)
		{
			encoded[i] ^= PDAKey[i % PDAKey.length];
		}
		return encoded;
	}


	// Decodiert die Daten ab dem angegebenen Offset
	public static byte[] decode(byte[] encoded, int offset)
	{
		byte[] PDAKey = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write("Ixnyf3oYzC3$!enute=r?PTqoc(k)e-t".getBytes());
			baos.write(0);
			PDAKey = baos.toByteArray();
			baos.close();
		} catch (IOException e) {
		}
		// Die involvierten Bytes der uebergebenen codierten Daten werden mit der Bytesequenz
		// PDAKey XOR verknüpft
		for (int i = offset; i < encoded.length; i++)
		{
			encoded[i] ^= PDAKey[(i - offset) % PDAKey.length];
		}
		return encoded;
	}
}
