package com.Renrivo.android.basis;

/**
 * Kodiert Benutzername und Kennwort als "benutzername:kennwort" in Base64 und dekodiert solche Strings wieder. Die
 * Codierung erhöht den Speicherplatzbedarf um ca. 1/3: aus je 3 Bytes werden 4 Zeichen zu je 6 Bit, fehlende Bytes
 * am Ende werden mit '=' aufgefüllt.
 *
 */
public class Base64
{
	/**
	 * Die Liste der erlaubten Zeichen
	 */
	private static final byte base64Alphabet[] =
	{
	'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q',
	'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h',
	'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y',
	'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/', 
	};

	/**
	 * Umkehrtabelle fuer alle 256 Zeichenwerte, damit man ein Zeichen ohne Umrechnung in seinen Wert wandeln kann
	 */
	private static final byte base64RevCharMap[] = new byte[256];

	/**
	 * Fuellt die Umkehrtabelle mit den erlaubten Zeichen
	 */
	static
	{
		char base64CharMap[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
		// A byte index is enough because the alphabet has 64 entries. Every other character keeps
		// the value 0, the same as 'A'.
		for (byte i = 0; i < base64CharMap.length; i++)
		{
			base64RevCharMap[base64CharMap[i]] = i;
		}
	}

	/**
	 * Kodiert Benutzername und Kennwort als "benutzername:kennwort" in Base64.
	 * 
	 * @param userName
	 *            Benutzername
	 * @param password
	 *            Kennwort
	 * @return Der kodierte String oder null, wenn einer der Parameter null ist.
	 */
	public static String encode(String userName, String password)
	{
		String strIN;
		if ((userName != null) && (password != null))
		{
			strIN = new String(userName + ":" + password);
			// getBytes() uses the platform default charset, and decode() turns the bytes back with
			// the same default.
			byte input[] = strIN.getBytes();
			// This leaves room for one extra group, and outputCount limits the result: 3 input
			// bytes reserve 8 bytes but use 4.
			byte output[] = new byte[(input.length / 3 + 1) * 4];
			int outputCount = 0;
			for (int i = 0; i < input.length; i += 3)
			{
				int remain = input.length - i;
				if (remain > 2)
				{
					// Three bytes form a 24-bit group that is split into four 6-bit indices: "a:b"
					// (0x61 0x3A 0x62) gives "YTpi".
					int byteGroup = ((input[i] & 0xff) << 16) | ((input[i + 1] & 0xff) << 8) | (input[i + 2] & 0xff);
					output[outputCount++] = base64Alphabet[(byteGroup & 0xFC0000) >> 18]; // 6
					output[outputCount++] = base64Alphabet[(byteGroup & 0x03F000) >> 12]; // 6
					output[outputCount++] = base64Alphabet[(byteGroup & 0x000FC0) >> 6]; // 6
					output[outputCount++] = base64Alphabet[(byteGroup & 0x00003F)]; // 6
				}
				else
				if (remain == 2) // plus =
				{
					int byteGroup = ((input[i] & 0xff) << 16) | ((input[i + 1] & 0xff) << 8);
					output[outputCount++] = base64Alphabet[(byteGroup & 0xFC0000) >> 18]; // 6
					output[outputCount++] = base64Alphabet[(byteGroup & 0x03F000) >> 12]; // 6
					output[outputCount++] = base64Alphabet[(byteGroup & 0x000FC0) >> 6]; // 6
					output[outputCount++] = (byte) '=';
				}
				else
				if (remain < 2) // plus ==
				{
					// The masks take only bits 23 to 12, so the sign extension of a byte above
					// 0x7F never reaches the indices. ":" alone gives "Og==".
					int byteGroup = input[i] << 16;
					output[outputCount++] = base64Alphabet[(byteGroup & 0xFC0000) >> 18]; // 6
					output[outputCount++] = base64Alphabet[(byteGroup & 0x03F000) >> 12]; // 6
					output[outputCount++] = (byte) '=';
					output[outputCount++] = (byte) '=';
				}
			}
			return new String(output, 0, outputCount);
		}
		else
			return null;
	}

	/**
	 * Bringt einen Base64-kodierten String wieder in den ursprünglichen Zustand.
	 * 
	 * @param encodedText
	 *            Der kodierte String, bei decodeUserNamePassword ist es username:password kodiert
	 * @return Der dekodierte String oder null, wenn encodedText null ist.
	 */
	public static String decode(String encodedText)
	{
		char input[];
		String strOut;
		if (encodedText == null)
		{
			strOut = null;
		}
		else
		{
			input = encodedText.trim().toCharArray();
			int ii = 0, io = 0, shift = 0;
			byte output[] = new byte[input.length / 4 * 3];
			while (ii < input.length && input[ii + 1] != '=')
			{
				// shift cycles through 0, 2 and 4. Each output byte joins the low bits of one
				// character with the high bits of the next, so "YTpi" decodes back to "a:b".
				output[io++] = (byte) ((base64RevCharMap[input[ii++]] << shift + 2) | (base64RevCharMap[input[ii]] >>> (4 - shift)));
				shift = (shift + 2) % 6;
				// Nach jeweils 3 Bytes ist die 4er-Gruppe verbraucht, das letzte Zeichen wird uebersprungen
				if (shift == 0)
				{
					ii++;
				}
			}
			strOut = new String(output, 0, io);
		}
		return strOut;
	}

	/**
	 * Löst das kodierte Paar wieder in Benutzername und Kennwort auf.
	 * 
	 * @param encodedText
	 *            Der kodierte String, der dekodiert Benutzername:Kennwort ergibt
	 * @return Ein Array mit Benutzername und Kennwort, jeweils "" wenn nicht ermittelbar
	 */
	public static String[] decodeUserNamePassword(String encodedText)
	{
		String[] fItems = new String[2];
		String strDecoded;
		int ncolonInd;

		fItems[0] = "";
		fItems[1] = "";

		strDecoded = decode(encodedText);
		if (strDecoded != null)
		{
			ncolonInd = strDecoded.indexOf(":");
			// The split happens at the first colon, so the password may contain colons: "u:p:x"
			// gives u and p:x. A colon at position 0 leaves both entries empty.
			if (ncolonInd > 0)
			{
				try
				{
					fItems[0] = strDecoded.substring(0, ncolonInd);
					fItems[1] = strDecoded.substring(ncolonInd + 1, strDecoded.length());
				}
				catch (Exception _ex)
				{
				}
			}
		}
		return fItems;
	}
}
