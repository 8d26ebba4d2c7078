package com.Renrivo.android.basis;

/**
 * Dreht die Repraesentation auf Byteebene von Double Word und Word um (z.B. 0x12345678 in 0x78563412), um zwischen
 * high byte first und low byte first (Intel) zu wandeln.
 * 
 */
public class ByteOrder
{

	/**
	 * Wandelt einen int in ein Intel-DWORD (low byte first).
	 * 
	 * @param no
	 *            Der Wert
	 * @return Die 4 Bytes, niederwertigstes zuerst
	 */
	public static byte[] IntegerToIntelDWORD(int no)
	{
		// Example: 0x12345678 gives the bytes 0x78, 0x56, 0x34, 0x12.
		byte temp;
		byte[] noByteArray =
		{
		64, 32, 16, 8 };
		noByteArray[0] = (byte) (no >>> 24);
		noByteArray[1] = (byte) (no >>> 16);
		noByteArray[2] = (byte) (no >>> 8);
		noByteArray[3] = (byte) no;
		noByteArray[0] = (byte) (noByteArray[0] & 0xff);
		noByteArray[1] = (byte) (noByteArray[1] & 0xff);
		noByteArray[2] = (byte) (noByteArray[2] & 0xff);
		noByteArray[3] = (byte) (noByteArray[3] & 0xff);
		temp = noByteArray[0];
		noByteArray[0] = noByteArray[3];
		noByteArray[3] = temp;
		temp = noByteArray[1];
		noByteArray[1] = noByteArray[2];
		noByteArray[2] = temp;
		return noByteArray;
	}// ECNAME IntegerToIntelDWORD

	/**
	 * Wandelt einen short in ein Intel-WORD (low byte first).
	 * 
	 * @param no
	 *            Der Wert
	 * @return Die 2 Bytes, niederwertigstes zuerst
	 */
	public static byte[] ShortToIntelWORD(short no)
	{
		// Example: 0x1234 gives 0x34, 0x12. The short is sign-extended before the shift, but the
		// cast keeps only the low 8 bits, so negative values convert the same way.
		byte temp;
		byte[] noByteArray =
		{
		64, 32 };
		noByteArray[0] = (byte) (no >>> 8);
		noByteArray[1] = (byte) no;
		noByteArray[0] = (byte) (noByteArray[0] & 0xff);
		noByteArray[1] = (byte) (noByteArray[1] & 0xff);
		temp = noByteArray[0];
		noByteArray[0] = noByteArray[1];
		noByteArray[1] = temp;
		return noByteArray;
	}// ECNAME ShortToIntelWORD

	/**
	 * Wandelt ein Intel-QWORD (low byte first) in einen long.
	 * 
	 * @param qword
	 *            Die 8 Bytes, niederwertigstes zuerst
	 * @return Der Wert
	 */
	public static long IntelQWORDToLong(byte[] qword)
	{
		// Reads only indices 0 to 7, so the array needs at least 8 bytes. Each byte is
		// sign-extended when widened, and the mask after each shift removes those extra bits. A
		// 0x80 at index 0 therefore stays 0x80 instead of becoming -128.
		long temp = (((long) qword[7]) << 56) & 0xffffffffffffffffL | (((long) qword[6]) << 48) & 0xffffffffffffffL | (((long) qword[5]) << 40) & 0xffffffffffffL | (((long) qword[4]) << 32) & 0xffffffffffL | (((long) qword[3]) << 24) & 0xffffffffL
				| (((long) qword[2]) << 16) & 0xffffffL | (((long) qword[1]) << 8) & 0xffffL | (((long) qword[0])) & 0xffL;
		return temp;
	}// ECNAME IntelQWORDToLong

	/**
	 * Dreht die Byte-Reihenfolge eines long um.
	 * 
	 * @param no
	 *            Der Wert
	 * @return Der Wert mit umgekehrter Byte-Reihenfolge
	 */
	public static long IntelQWORDToLong(long no)
	{
		// Reverses the bytes of the long: 0x0102030405060708 becomes 0x0807060504030201.
		byte[] qword =
		{
		(byte) (no >>> 56), (byte) (no >>> 48), (byte) (no >>> 40), (byte) (no >>> 32), (byte) (no >>> 24), (byte) (no >>> 16), (byte) (no >>> 8),
		(byte) (no) };
		qword[0] = (byte) (qword[0] & 0xff);
		qword[1] = (byte) (qword[1] & 0xff);
		qword[2] = (byte) (qword[2] & 0xff);
		qword[3] = (byte) (qword[3] & 0xff);
		qword[4] = (byte) (qword[4] & 0xff);
		qword[5] = (byte) (qword[5] & 0xff);
		qword[6] = (byte) (qword[6] & 0xff);
		qword[7] = (byte) (qword[7] & 0xff);
		long temp = (((long) qword[7]) << 56) & 0xffffffffffffffffL | (((long) qword[6]) << 48) & 0xffffffffffffffL | (((long) qword[5]) << 40) & 0xffffffffffffL | (((long) qword[4]) << 32) & 0xffffffffffL | (((long) qword[3]) << 24) & 0xffffffffL
				| (((long) qword[2]) << 16) & 0xffffffL | (((long) qword[1]) << 8) & 0xffffL | (((long) qword[0])) & 0xffL;
		return temp;
	}// ECNAME IntelQWORDToLong

	/**
	 * Wandelt ein Intel-DWORD (low byte first) in einen int.
	 * 
	 * @param dword
	 *            Die 4 Bytes, niederwertigstes zuerst
	 * @return Der Wert
	 */
	public static int IntelDWORDToInteger(byte[] dword)
	{
		// Needs at least 4 bytes. The masks cut off the sign extension of each widened byte, so
		// {0xFF, 0, 0, 0} gives 255, not -1.
		int temp = (((int) dword[3]) << 24) & 0xffffffff | (((int) dword[2]) << 16) & 0xffffff | (((int) dword[1]) << 8) & 0xffff | (((int) dword[0])) & 0xff;
		return temp;
	}// ECNAME IntelDWORDToInteger

	/**
	 * Dreht die Byte-Reihenfolge eines int um.
	 * 
	 * @param no
	 *            Der Wert
	 * @return Der Wert mit umgekehrter Byte-Reihenfolge
	 */
	public static int IntelDWORDToInteger(int no)
	{
		byte[] dword =
		{
		64, 32, 16, 8 };
		// Reverses the bytes: 0x12345678 becomes 0x78563412.
		dword[0] = (byte) (no >>> 24);
		dword[1] = (byte) (no >>> 16);
		dword[2] = (byte) (no >>> 8);
		dword[3] = (byte) no;
		dword[0] = (byte) (dword[0] & 0xff);
		dword[1] = (byte) (dword[1] & 0xff);
		dword[2] = (byte) (dword[2] & 0xff);
		dword[3] = (byte) (dword[3] & 0xff);
		int temp = (((int) dword[3]) << 24) & 0xffffffff | (((int) dword[2]) << 16) & 0xffffff | (((int) dword[1]) << 8) & 0xffff | (((int) dword[0])) & 0xff;
		return temp;
	}// ECNAME IntelDWORDToInteger

	/**
	 * Wandelt ein Intel-WORD (low byte first) in einen short.
	 * 
	 * @param word
	 *            Die 2 Bytes, niederwertigstes zuerst
	 * @return Der Wert
	 */
	public static short IntelWORDToShort(byte[] word)
	{
		// {0x34, 0x12} gives 0x1234. The & 0xff keeps a negative low byte from filling the high
		// byte with ones.
		short temp = (short) (((short) (word[1]) << 8) & 0xffff | (short) (word[0]) & 0xff);
		return temp;
	}// ECNAME IntelWORDToShort

	/**
	 * Dreht die Byte-Reihenfolge eines short um.
	 * 
	 * @param no
	 *            Der Wert
	 * @return Der Wert mit umgekehrter Byte-Reihenfolge
	 */
	public static short IntelWORDToShort(short no)
	{
		byte[] word =
		{
		64, 32 };
		// Reverses the bytes: 0x1234 becomes 0x3412.
		word[0] = (byte) (no >>> 8);
		word[1] = (byte) no;
		word[0] = (byte) (word[0] & 0xff);
		word[1] = (byte) (word[1] & 0xff);
		short temp = (short) (((short) (word[1]) << 8) & 0xffff | (short) (word[0]) & 0xff);
		return temp;
	}// ECNAME IntelWORDToShort

	//**********************  INT  ******************************************************************************************************//

	/**
	 * Retruns a value with a bit set.
	 * 
	 * @param n
	 *            Original value
	 * @param pos
	 *            Zero-based bit to set
	 * @return
	 */
	static public int setBit(int n, int pos)
	{
		// Java uses only the low 5 bits of the shift distance, so pos 32 acts like pos 0.
		return (1 << pos | n);
	}// ECNAME setBit

	/**
	 * Returns a value with a bit cleared.
	 * 
	 * setBit(0,1) = 2 "0000 0000" is bitwise ORed with "0000 0010" gives "0000 0010"
	 * 
	 * clearBit(2,1) = 0 "0000 0010" is bitwise ANDed with "1111 1101" gives "0000 0000"
	 * 
	 * @param n
	 *            Original value
	 * @param pos
	 *            Zero-based bit to clear
	 * @return
	 */
	static public int clearBit(int n, int pos)
	{
		return (~(1 << pos) & n);
	}// ECNAME clearBit

	/**
	 * Returns a value with a bit flipped.
	 * 
	 * flipBit(1,1) = 3 pattern is "0000 0001" bit 1 is flipped to "1" giving "0000 0011"
	 * 
	 * flipBit(2, 1) = 0 pattern is "0000 0010" bit 1 is flipped to "0" giving "0000 0000"
	 * 
	 * @param n
	 *            Original value
	 * @param pos
	 *            Zero-based bit to flip
	 * @return
	 */
	static public int flipBit(int n, int pos)
	{
		return (1 << pos ^ n);
	}// ECNAME flipBit

	/**
	 * Does a "logical and" and compares to zero to determine if bit at pos is set.
	 * 
	 * @param n
	 *            Original value
	 * @param pos
	 *            Zero-based bit to test
	 * @return true / false
	 */
	static public boolean testBit(int n, int pos)
	{
		return ((1 << pos & n) != 0);
	}// ECNAME testBit

	/**
	 * Tests if a bitmask is set. It only returns true if all bits are set, not if at least one is set!
	 * @param _nValue Der Wert
	 * @param _nBitMask Die Maske
	 * @return true, wenn alle Bits der Maske im Wert gesetzt sind, sonst false. Ist immer true, wenn die Maske 0 ist.
	 */
	public static boolean testBitMask(int _nValue,int _nBitMask)
	{
		return ((_nValue & _nBitMask) == _nBitMask);
	}
	
	/**
	 * set a bitmask
	 * 
	 * @param s
	 *            Original value
	 * @param value
	 *            mask to set
	 * @return
	 */
	static public int setBitMask(int s, int value)
	{
		return (s | value);
	}// ECNAME setBitMask

	/**
	 * set a not bitmask
	 * 
	 * @param s
	 *            Original value
	 * @param value
	 *            mask to clear
	 * @return
	 */
	static public int setNotBitMask(int s, int value)
	{
		return (s & ~value);
	}// ECNAME setNotBitMask

	//**********************  SHORT  ******************************************************************************************************//
	/**
	 * Retruns a value with a bit set.
	 * 
	 * @param n
	 *            Original value
	 * @param pos
	 *            Zero-based bit to set
	 * @return
	 */
	static public short setBit(short n, int pos)
	{
		// For pos 16 to 31 the set bit lies outside the short, and the cast drops it, so n comes
		// back unchanged.
		return (short) (1 << pos | n);
	}// ECNAME setBit

	/**
	 * Returns a value with a bit cleared.
	 * 
	 * setBit(0,1) = 2 "0000 0000" is bitwise ORed with "0000 0010" gives "0000 0010"
	 * 
	 * clearBit(2,1) = 0 "0000 0010" is bitwise ANDed with "1111 1101" gives "0000 0000"
	 * 
	 * @param n
	 *            Original value
	 * @param pos
	 *            Zero-based bit to clear
	 * @return
	 */
	static public short clearBit(short n, int pos)
	{
		return (short) (~(1 << pos) & n);
	}// ECNAME clearBit

	/**
	 * Returns a value with a bit flipped.
	 * 
	 * flipBit(1,1) = 3 pattern is "0000 0001" bit 1 is flipped to "1" giving "0000 0011"
	 * 
	 * flipBit(2, 1) = 0 pattern is "0000 0010" bit 1 is flipped to "0" giving "0000 0000"
	 * 
	 * @param n
	 *            Original value
	 * @param pos
	 *            Zero-based bit to flip
	 * @return
	 */
	static public short flipBit(short n, int pos)
	{
		return (short) (1 << pos ^ n);
	}// ECNAME flipBit

	/**
	 * Does a "logical and" and compares to zero to determine if bit at pos is set.
	 * 
	 * @param n
	 *            Original value
	 * @param pos
	 *            Zero-based bit to test
	 * @return true / false
	 */
	static public boolean testBit(short n, int pos)
	{
		return ((1 << pos & n) != 0);
	}// ECNAME testBit

	/**
	 * Tests if a bitmask is set. It only returns true if all bits are set, not if at least one is set!
	 * @param _nValue Der Wert
	 * @param _nBitMask Die Maske
	 * @return true, wenn alle Bits der Maske im Wert gesetzt sind, sonst false. Ist immer true, wenn die Maske 0 ist.
	 */
	public static boolean testBitMask(short _nValue,int _nBitMask)
	{
		// The short is sign-extended first, so for a negative value mask bits above 15 count as
		// set: testBitMask((short) -1, 0x10000) is true.
		return ((_nValue & _nBitMask) == _nBitMask);
	}
	
	/**
	 * set a bitmask
	 * 
	 * @param s
	 *            Original value
	 * @param value
	 *            mask to set
	 * @return
	 */
	static public short setBitMask(short s, int value)
	{
		return (short) (s | value);
	}// ECNAME setBitMask

	/**
	 * set a not bitmask
	 * 
	 * @param s
	 *            Original value
	 * @param value
	 *            mask to clear
	 * @return
	 */
	static public short setNotBitMask(short s, int value)
	{
		return (short) (~value & s);
	}// ECNAME setNotBitMask

	/**
	 * Vertauscht die Rot- und Blaufarben der Farbe vom Typ int
	 * 
	 * @param color
	 *            Die int-Farbe bei der die Farben getauscht werden sollen
	 * @return Die Farbe mit vertauschte Rot- und Blaufarbe
	 */
	public static int changeColorOrder(int color)
	{
		//Inits
		byte[] colorArray =
		{
		64, 32, 16, 8 };

		colorArray[0] = (byte) (color >>> 24);
		colorArray[1] = (byte) (color >>> 16);
		colorArray[2] = (byte) (color >>> 8);
		colorArray[3] = (byte) color;
		colorArray[0] = (byte) (colorArray[0] & 0xff);
		colorArray[1] = (byte) (colorArray[1] & 0xff);
		colorArray[2] = (byte) (colorArray[2] & 0xff);
		colorArray[3] = (byte) (colorArray[3] & 0xff);

		// The input is read as 0xAARRGGBB. Alpha stays, and red and blue swap, so 0xFF112233 gives
		// 0xFF332211. Each mask strips the sign extension of the widened byte it follows.
		int colorTemp = (((int) (colorArray[0])) << 24) //Alpha Value
				& 0xffffffff | (((int) (colorArray[3])) << 16) //Red Value
				& 0xffffff | (((int) (colorArray[2])) << 8) //Green Value
				& 0xffff | (((int) (colorArray[1]))) & 0xff;//Blue Value

		return colorTemp;
	}

}// ECNAME ByteOrder
