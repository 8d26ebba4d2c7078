package com.Renrivo.android.basis;

public class TDisplayInfo {
	public int value = 0; // kann je nach Typ verschiedene Inhalte haben, bei DIT_TEXTCOLOR die Farbe
	public byte type = 0; // ist bei DIT_NONE =0
	private byte flags = 0;
	
	public static final byte DIT_NONE = 0;
	public static final byte DIT_TEXTCOLOR = 1;


	/**
	 * Packs value into bits 0-23, type into 24-27 and flags into 28-31, so value must fit in 24
	 * bits. Value 0xFF0000 with type 1 gives 0x01FF0000.
	 */
	public int getIntValue() {
		int tmpOut = value;
		tmpOut = tmpOut |((int) type <<24 );
		tmpOut = tmpOut	|((int) flags << 28 );
		return tmpOut;
	}

	/**
	 * Masks each part, so a getIntValue result reads back unchanged.
	 */
	public void readIntValue(int value) {
		this.value = value & 0x00FFFFFF;
		this.type = (byte) ((value >> 24) & 0x0000000F);
		this.flags = (byte) ((value >> 28) & 0x0000000F);
	}
}
