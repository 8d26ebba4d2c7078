package com.Renrivo.android.Calendar;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.basis.ByteOrder;

/**
 * TScheduleReminderOffset Class
 * 0 - 19 Uhrzeit der Erinnerung in Minuten nach Mitternacht
 *  20 - 23!
 *    0 0 0 0 = gemäß DayShowAs = BUSY
 *    0 0 0 1 = gemäß DayShowAs = FREE
 *    0 0 1 0 = gemäß DayShowAs = TENTATIVE
 *    0 0 1 1 = gemäß DayShowAs = OUT_OF_OFFICE
 *  30
 *    1 = Erinnerung war aktiv
 *  31
 *    1 = aktive Erinnerung
 */
public class TScheduleReminderOffset
{
	// Konstante für die Größe der Struktur (in Bytes)
	public static final int STRUCT_SIZE = 8 * 4;
	/**
	 * Bits 20–31 are set here, leaving bits 0–19 for the reminder time in minutes.
	 */
	private static final int	BIT_MASK_LEADING_12_BITS_ON_1 = 0xFFF00000;	// Die ersten 12 Bits sind '1'
	private static final int	BIT_MASK_LAST_20_BITS_ON_1 = 0x000FFFFF;	// Die letzten 20 Bits sind '1'

	public enum eShowAsTypes
	{
		SSA_BUSY,				// gemäß DayShowAs = BUSY
		SSA_FREE,				// gemäß DayShowAs = FREE
		SSA_TENTATIVE,			// gemäß DayShowAs = TENTATIVE
		SSA_OUTOFOFFICE			// gemäß DayShowAs = OUT_OF_OFFICE
	}

	protected TScheduleReminderOffset() { }

	/**
	 * Only bits 20–23 change, and the rest of DW is preserved. Any unlisted value falls through to
	 * BUSY.
	 */
	public static int SetScheduleShowAs(int DW, eShowAsTypes _eShowAs)
	{
		switch (_eShowAs)
		{
			default:
			case SSA_BUSY:			// gemäß DayShowAs = BUSY
				DW = ByteOrder.clearBit(DW, 20);
				DW = ByteOrder.clearBit(DW, 21);
				DW = ByteOrder.clearBit(DW, 22);
				DW = ByteOrder.clearBit(DW, 23);
				break;
			case SSA_FREE:			// gemäß DayShowAs = FREE
				DW = ByteOrder.setBit(DW, 20);
				DW = ByteOrder.clearBit(DW, 21);
				DW = ByteOrder.clearBit(DW, 22);
				DW = ByteOrder.clearBit(DW, 23);
				break;
			case SSA_TENTATIVE:			// gemäß DayShowAs = TENTATIVE
				DW = ByteOrder.clearBit(DW, 20);
				DW = ByteOrder.setBit(DW, 21);
				DW = ByteOrder.clearBit(DW, 22);
				DW = ByteOrder.clearBit(DW, 23);
				break;
			case SSA_OUTOFOFFICE:		// gemäß DayShowAs = OUT_OF_OFFICE
				DW = ByteOrder.setBit(DW, 20);
				DW = ByteOrder.setBit(DW, 21);
				DW = ByteOrder.clearBit(DW, 22);
				DW = ByteOrder.clearBit(DW, 23);
				break;
		}
		return DW;
	}

	public static eShowAsTypes GetScheduleShowAs(int DW)
	{
		eShowAsTypes eShowAs = eShowAsTypes.SSA_BUSY;	// default

		// Codes beyond the four enum entries make values()[n] throw, and BUSY is returned instead.
		int nValue = DW >> 20;
		try {
			// nur die untersten 4 Bits (Bits 20 - 23 des DW) auswerten
			nValue = ByteOrder.setNotBitMask(nValue, 0xFFFFFFF0);
			eShowAs = eShowAsTypes.values()[nValue];
		}catch(Exception e) {
			Logger.e("Ausnahme 087_0001: ", e);
		}

		return (eShowAs);
	}

	/**
	 * Bit 31 is derived from the written time rather than kept. A time of 0 marks the reminder
	 * inactive, while e.g. 480 (08:00) marks it active.
	 */
	public static int setTimeFromMinutes(int DW, int _nTimeInMinutes)
	{
		int nMaskedNewValue;
		int nMaskedOldValue;

		nMaskedNewValue = ByteOrder.setBitMask(_nTimeInMinutes, BIT_MASK_LEADING_12_BITS_ON_1);
		nMaskedOldValue = ByteOrder.setBitMask(DW, BIT_MASK_LAST_20_BITS_ON_1);
		DW = nMaskedNewValue & nMaskedOldValue;
		nMaskedOldValue = ByteOrder.setNotBitMask(DW, BIT_MASK_LEADING_12_BITS_ON_1);
		if(nMaskedOldValue > 0)
		{
			DW = setActive(DW, true);
		}
		else
		{
			DW = setActive(DW, false);
		}

		return DW;
	}

	public static int getTime(int DW)
	{
		return ByteOrder.setNotBitMask(DW, BIT_MASK_LEADING_12_BITS_ON_1);
	}

	public static boolean wasActive(int DW)
	{
		// Bit 30 records that a reminder was active, separately from the current state in bit 31.
		boolean bValue = ByteOrder.testBit(DW, 30);
		return bValue;
	}

	public static int setWasActive(int DW, boolean _fWasActive)
	{
		if(_fWasActive)
		{
			DW = ByteOrder.setBit(DW, 30);
		}
		else
		{
			DW = ByteOrder.clearBit(DW, 30);
		}
		return DW;
	}

	public static boolean isActive(int DW)
	{
		boolean bValue = ByteOrder.testBit(DW, 31);
		return bValue;
	}

	public static int setActive(int DW, boolean _fIsActive)
	{
		if(_fIsActive)
		{
			DW = ByteOrder.setBit(DW, 31);
		}
		else
		{
			DW = ByteOrder.clearBit(DW, 31);
		}

		return DW;
	}
}
