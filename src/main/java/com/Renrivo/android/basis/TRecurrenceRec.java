package com.Renrivo.android.basis;

import android.os.Parcel;
import android.os.Parcelable;

import com.Renrivo.android.Helpers.IntegerContainerClass;
import com.Renrivo.android.Helpers.Logger;

public class TRecurrenceRec implements Parcelable
{
	/**
	 * Android uses this creator to rebuild records from a Parcel.
	 */
	public static final Parcelable.Creator<TRecurrenceRec> CREATOR = new Parcelable.Creator<TRecurrenceRec>()
	{
		public TRecurrenceRec createFromParcel(Parcel pc) { return new TRecurrenceRec(pc); }
		public TRecurrenceRec[] newArray(int size) { return new TRecurrenceRec[size]; }
	};

	public enum eRecurrenceTypes  { NEVER, DAILY, WEEKLY, MONTHLY, YEARLY, EVERYMINUTE, ONCE };
	/**
		Hier wird unterschieden ob wir es mit der ersten Art für (täglich,wöchentlich ,monatlich,jährlich) sind oder mit der zweiten Art
		<br> Bsp tägliche 1.Art: 'An allen Werktagen (Mo-Fr) jeden Tag'
		<br> Bsp tägliche 2.Art: 'An einem Werktag nur alle 3 Tage'
		<br> Bsp wöchentliche 1.Art: 'Alle: 17 Wochen Di.,Mi. und Do.'
		<br> Bsp wöchentliche 2.Art: 'Am: Dienstag ... der Woche'
		<br> Bsp monatliche 1.Art:'Am 15. alle 6 Monate'
		<br> Bsp monatliche 2.Art:'Am dritten Donnerstag alle 17 Monate'
		<br> Bsp jährliche 1.Art:'Am 7. Juli'
		<br> Bsp jährliche 2.Art:'August am zweiten Mittwoch'
	 */
	public enum eRecurrenceSubTypes  { FIRST, SECOND };

	public static final int TYPE_DAY = 1;
	public static final int TYPE_WEEK = 2;
	public static final int TYPE_MONTH = 3;
	public static final int TYPE_YEAR = 4;

	/** 0 ist 1. Tag der Woche <b> 0=So</b>*/
	public static final int wd_first = 0;
	/** 0 ist 1. Tag der Woche <b>0=So</b>*/
	public static final int wd_sun   = 0;
	/** 0 ist 1. Tag der Woche <b>1=Mo</b>*/
	public static final int wd_mon   = 1;
	/** 0 ist 1. Tag der Woche <b>2=Di</b>*/
	public static final int wd_tue   = 2;
	/** 0 ist 1. Tag der Woche <b>3=Mi</b>*/
	public static final int wd_wed   = 3;
	/** 0 ist 1. Tag der Woche <b>4=Do</b>*/
	public static final int wd_thu   = 4;
	/** 0 ist 1. Tag der Woche <b>5=Fr</b>*/
	public static final int wd_fri   = 5;
	/** 0 ist 1. Tag der Woche <b>6=Sa</b>*/
	public static final int wd_sat   = 6;
	/** 7 Tage in der Woche*/
	public static final int wd_cnt   = 7;

	/** @see wd_sun*/
	public static final int WD_SUN = 0;
	/** @see wd_sat*/
	public static final int WD_SAT = 6;

	/** wdb_sun = 1*bit0:<b>So</b>*/
	public static final int wdb_sun = 1;
	/** wdb_mon = 1*bit1:<b>Mo</b>*/
	public static final int wdb_mon = (wdb_sun << 1);
	/** wdb_tue = 1*bit2:<b>Di</b>*/
	public static final int wdb_tue = (wdb_mon << 1);
	/** wdb_wed = 1*bit3:<b>Mi</b>*/
	public static final int wdb_wed = (wdb_tue << 1);
	/** wdb_thu = 1*bit4:<b>Do</b>*/
	public static final int wdb_thu = (wdb_wed << 1);
	/** wdb_fri = 1*bit5:<b>Fr</b>*/
	public static final int wdb_fri = (wdb_thu << 1);
	/** wdb_sat = 1*bit6:<b>Sa</b>*/
	public static final int wdb_sat = (wdb_fri << 1);

	/** 0x3E unsigned => 1*bit1 + 1*bit2 + 1*bit3 + 1*bit4 + 1*bit5 = Mo,Di,Mi,Do,Fr*/
	public static final int wdb_weekdays = (wdb_mon + wdb_tue + wdb_wed + wdb_thu + wdb_fri);
	/** 0x41 unsigned => 1*bit0 + 1*bit6 = So,Sa*/
	public static final int wdb_weekenddays = (wdb_sun + wdb_sat);

	public IntegerContainerClass byte1 = new IntegerContainerClass();
	public IntegerContainerClass byte2 = new IntegerContainerClass();
	public IntegerContainerClass byte3 = new IntegerContainerClass();
	public int Endformat; /*-Bit0/1 <b>Bit0: Option 1: bei n-mal</b> <b>Bit1 : Option 2: bis zum</b>*/
	public int calculated;
	
	public eRecurrenceSubTypes SubType = eRecurrenceSubTypes.FIRST;
	/**#0000#*/
	public int NEW;
	/**#00?#*/
	public eRecurrenceTypes Type;
	
	public IntegerContainerClass daily_evday;
	/**#00A?#*/
	public IntegerContainerClass daily_weekdays;
	
	/**#00B1#*/
	public IntegerContainerClass weekly_evweek;
	/**#00B2#*/
	public IntegerContainerClass weekly_weekdays;
	
	/**#00C1#*/
	public IntegerContainerClass monthly0_mday;
	/**#00C2#*/
	public IntegerContainerClass monthly0_evmonth;
	
	/**#00D1#*/
	public IntegerContainerClass monthly1_the;
	/**#00D#*/
	public IntegerContainerClass monthly1_wday;
	/**#00D3#*/
	public IntegerContainerClass monthly1_evmonth;
	
	/**#00E1#*/
	public IntegerContainerClass yearly0_month;
	/**#00E2#*/
	public IntegerContainerClass yearly0_mday;
	
	/**#00F1#*/
	public IntegerContainerClass yearly1_the;
	/**#00F2#*/
	public IntegerContainerClass yearly1_wday;
	/**#00F3#*/
	public IntegerContainerClass yearly1_month;

	
	public TRecurrenceRec()
	{
		byte1.intValue = 0; byte2.intValue = 0; byte3.intValue = 0;
		Endformat = 0;
		calculated = 0;
		SubType = eRecurrenceSubTypes.FIRST;
		NEW = 0;
		Type = eRecurrenceTypes.NEVER;
		
		// Every named field below is an alias of byte1, byte2 or byte3, so writing one overwrites
		// every other name on the same container. Which name is meaningful depends on Type and
		// SubType.
		daily_evday = byte1;
		daily_weekdays = byte2;
		
		weekly_evweek = byte1;
		weekly_weekdays = byte2;
		
		monthly0_mday = byte1;
		monthly0_evmonth = byte2;
		
		monthly1_the = byte1;
		monthly1_wday = byte2;
		monthly1_evmonth = byte3;
		
		yearly0_month = byte1;
		yearly0_mday = byte2;

		yearly1_the = byte1;
		yearly1_wday = byte2;
		yearly1_month = byte3;
		
	}

	public TRecurrenceRec(Parcel pcIn)
	{
		// this() must run first so the alias fields point at byte1 to byte3 before readIntValue
		// writes through them.
		this();
		readFromParcel(pcIn);
	}

	public TRecurrenceRec(TRecurrenceRec _oldRecurrenceRec)
	{
		// this() gives the copy its own containers, and only the values are copied, so later
		// changes to one record do not reach the other.
		this();
		byte1.intValue = _oldRecurrenceRec.byte1.intValue;
		byte2.intValue = _oldRecurrenceRec.byte2.intValue;
		byte3.intValue = _oldRecurrenceRec.byte3.intValue;
		Endformat = _oldRecurrenceRec.Endformat;
		calculated = _oldRecurrenceRec.calculated;
		SubType = _oldRecurrenceRec.SubType;
		NEW = _oldRecurrenceRec.NEW;
		Type = _oldRecurrenceRec.Type;
	}

	/**
	 * Only the stored fields are compared, because the alias fields share their containers.
	 */
	public boolean compareTRecurrenceRec(TRecurrenceRec  _recToCompare )
	{
		return (byte1.intValue == _recToCompare.byte1.intValue &&
				byte2.intValue == _recToCompare.byte2.intValue &&
				byte3.intValue == _recToCompare.byte3.intValue &&
				Endformat == _recToCompare.Endformat &&
				calculated == _recToCompare.calculated &&
				SubType == _recToCompare.SubType &&
				NEW == _recToCompare.NEW &&
				Type == _recToCompare.Type);
	}

	/**
	 * Packs the record into one int: byte1 in bits 0-7, byte2 in 8-15, byte3 in 16-23, Endformat
	 * in 24-25, calculated in 26, SubType in 27, NEW in 28 and Type in 29-31. No field is masked
	 * here, so each must already fit its width. Example: WEEKLY, NEW=1, byte1=2 and byte2=11 give
	 * 0x50000B02.
	 */
	public int getIntValue()
	{
		int tmpOut = byte1.intValue ;
		tmpOut |= byte2.intValue << 8;
		tmpOut |= byte3.intValue << 16;
		tmpOut |= Endformat << 24 ;  //Bit 24,25
		tmpOut |= calculated << 26 ; //Bit 26
		tmpOut |= SubType.ordinal() << 27 ; //Bit 27
		tmpOut |= NEW << 28; //Bit 28
		// A Type ordinal of 4 or higher sets bit 31, so YEARLY, EVERYMINUTE and ONCE produce a
		// negative int.
		tmpOut |= Type.ordinal() << 29 ; //Bit 29,30,31

		return tmpOut;
	}

	/**
	 * Inverse of getIntValue. The mask after each arithmetic shift keeps the sign bits of a
	 * negative input out of the fields.
	 */
	public void readIntValue(int _nValue)
	{
		byte1.intValue = _nValue & 0xFF;
		byte2.intValue = (_nValue >> 8)  & 0xFF;
		byte3.intValue = (_nValue >> 16) & 0xFF;
		Endformat =      (_nValue >> 24) & 0x3;
		calculated =     (_nValue >> 26) & 0x1;
		SubType =        eRecurrenceSubTypes.values()[(_nValue >> 27) & 0x1];
		NEW =            (_nValue >> 28) & 0x1;
		Type =           eRecurrenceTypes.values()[(_nValue >> 29) & 7];
	}

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel pcDest, int nFlags)
	{
		// The whole record travels as the single int from getIntValue.
		pcDest.writeInt(getIntValue());
	}

	private void readFromParcel(Parcel pcSource)
	{
		readIntValue(pcSource.readInt());
	}

	public void setNever()
	{
		Logger.enter();
		
		readIntValue(0);
		
		NEW = 1;
	}

	/** setDaily */
	public void setDaily(int _nEvDays)
	{
		Logger.enter();
		
		SubType = eRecurrenceSubTypes.FIRST;
		daily_evday.intValue = _nEvDays;
		daily_weekdays.intValue = 0;
		// Clearing byte3 keeps a value left by a three-field type out of the packed int and out of
		// comparisons.
		byte3.intValue = 0;

		NEW = 1;
		calculated = 0;
		Type = eRecurrenceTypes.DAILY;
	}// setDaily

	/** setDaily */
	public void setDaily()
	{
		Logger.enter();

		SubType = eRecurrenceSubTypes.SECOND;
		// 62 equals wdb_weekdays, the Monday to Friday bits.
		daily_evday.intValue = 62;
		daily_weekdays.intValue = 0;
		byte3.intValue = 0;
		
		NEW = 1;
		calculated = 0;
		Type = eRecurrenceTypes.DAILY;
	}// setDaily

	/** setWeekly */
	public void setWeekly(int _nWeekInterval, boolean[] _afCheckedWeekDays)
	{
		Logger.enter();

		SubType = eRecurrenceSubTypes.FIRST;
		
		if(_afCheckedWeekDays == null)
		{
			
			Logger.e("Das boolean[] darf nicht null sein!");
			return;
		}
		if(_afCheckedWeekDays.length != 7)
		{
			Logger.e("Eine Woche hat 7 Tage, darum muss das boolean[] auch 7 gross sein und nicht " + _afCheckedWeekDays.length);
			return;
		}
		
		weekly_evweek.intValue = _nWeekInterval;
		weekly_weekdays.intValue = 0;
		byte3.intValue = 0;
		// The array index runs Monday (0) to Sunday (6), while the wdb_ bits start at Sunday.
		// Example: Monday, Wednesday and Sunday checked give 2 | 8 | 1 = 11.
		for(int i = 0; i < wd_cnt; i++)
		{
			if(_afCheckedWeekDays[i] == true)
			{
				switch(i)
				{
					case 0:
						weekly_weekdays.intValue |= wdb_mon;
						break;
					case 1:
						weekly_weekdays.intValue |= wdb_tue;
						break;
					case 2:
						weekly_weekdays.intValue |= wdb_wed;
						break;
					case 3:
						weekly_weekdays.intValue |= wdb_thu;
						break;
					case 4:
						weekly_weekdays.intValue |= wdb_fri;
						break;
					case 5:
						weekly_weekdays.intValue |= wdb_sat;
						break;
					case 6:
						weekly_weekdays.intValue |= wdb_sun;
						break;
				}// switch				
			}//if
		}//for
		
		NEW = 1;
		calculated = 0;
		Type = eRecurrenceTypes.WEEKLY;
	}// setWeekly

	public boolean[] getWeekDays()
	{
		Logger.enter();
		
		boolean[] afReturn = new boolean[wd_cnt];
		
		// Uses the same Monday-first order that setWeekly takes, so the result can be passed
		// straight back.
		afReturn[0] = (weekly_weekdays.intValue & wdb_mon) != 0;
		afReturn[1] = (weekly_weekdays.intValue & wdb_tue) != 0;
		afReturn[2] = (weekly_weekdays.intValue & wdb_wed) != 0;
		afReturn[3] = (weekly_weekdays.intValue & wdb_thu) != 0;
		afReturn[4] = (weekly_weekdays.intValue & wdb_fri) != 0;
		afReturn[5] = (weekly_weekdays.intValue & wdb_sat) != 0;
		afReturn[6] = (weekly_weekdays.intValue & wdb_sun) != 0;
		
		return afReturn;
	}// getWeekDays

	/** setMonthly */
	public void setMonthly(int _monthly0_mday, int _monthly0_evmonth)
	{
		Logger.enter();

		SubType = eRecurrenceSubTypes.FIRST;
		
		monthly0_mday.intValue = _monthly0_mday;
		monthly0_evmonth.intValue = _monthly0_evmonth;
		byte3.intValue = 0;
		
		NEW = 1;
		calculated = 0;
		Type = eRecurrenceTypes.MONTHLY;
	}// setMonthly
	
	/** setMonthly */
	public void setMonthly(int _monthly1_the,int _monthly1_wday, int _monthly1_evmonth)
	{
		Logger.enter();

		// All three bytes are used here, so none is cleared.
		SubType = eRecurrenceSubTypes.SECOND;

		monthly1_the.intValue = _monthly1_the;
		monthly1_wday.intValue = _monthly1_wday;
		monthly1_evmonth.intValue = _monthly1_evmonth;

		NEW = 1;
		calculated = 0;
		Type = eRecurrenceTypes.MONTHLY;
		
	}// setMonthly

	/** setYearly */
	public void setYearly(int _yearly0_mday, int _yearly0_month)
	{
		Logger.enter();

		SubType = eRecurrenceSubTypes.FIRST;
		yearly0_mday.intValue = _yearly0_mday;
		yearly0_month.intValue = _yearly0_month;
		byte3.intValue = 0;
		
		
		NEW = 1;
		calculated = 0;
		Type = eRecurrenceTypes.YEARLY;
	}// setYearly

	/** setYearly */
	public void setYearly(int _yearly1_the, int _yearly1_wday, int _yearly1_month)
	{
		Logger.enter();

		SubType = eRecurrenceSubTypes.SECOND;
		
		yearly1_the.intValue = _yearly1_the;
		yearly1_wday.intValue = _yearly1_wday;
		yearly1_month.intValue = _yearly1_month;
		
		NEW = 1;
		calculated = 0;
		Type = eRecurrenceTypes.YEARLY;
	}// setYearly

	public eRecurrenceTypes getType()
	{
		return this.Type;
	}

	/** Montag = 0, Sonntag = 6 */
	public static int switchWeekStartFromSundayToMonday(int _nWeekDay)
	{
		// Maps Sunday-first numbering to Monday-first numbering: 0 (Sunday) becomes 6 and 3
		// becomes 2. The input is expected in 0..6.
		return _nWeekDay == 0 ? 6 : _nWeekDay - 1;
	}

	/** Sonntag = 0, Samstag = 6 */
	public static int switchWeekStartFromMondayToSunday(int _nWeekDay)
	{
		// Inverse of the method above: 6 (Sunday) becomes 0 and 2 becomes 3.
		return _nWeekDay == 6 ? 0 : _nWeekDay + 1;
	}

	/** @return <b>FALSE</b> Oder <b>TRUE</b>*/
	public boolean isRecurring()
	{
		// Only NEVER counts as not recurring, so ONCE and EVERYMINUTE count as recurring.
		return Type != eRecurrenceTypes.NEVER;		
	}
}// TRecurrenceRec
