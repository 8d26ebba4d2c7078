package com.Renrivo.android.Helpers;

import android.text.format.Time;

/**
 * A daily time window packed into an int: byte 0 is the start hour, byte 1 the start minute, byte
 * 2 the stop hour, byte 3 the stop minute. For example, 08:30–17:45 is 8 | 30<<8 | 17<<16 | 45<<24
 * = 0x2D111E08.
 */
public class StartEndTime
{
	private byte m_bStartHour = 0;
	private byte m_bStartMinute = 0;
	private byte m_bStopHour = 0;
	private byte m_bStopMinute = 0;
	private boolean m_fHasTimeframe = false;
	
	public StartEndTime()
	{
	}
	
	public StartEndTime(int _nTimeFrame)
	{
		this.fillFromIntValue(_nTimeFrame);
	}
	
	/**
	 * Returns 0 whenever the flag is off, even if the fields still hold values.
	 */
	public int getIntValue()
	{
		int tmpOut = 0;
		
		if(m_fHasTimeframe == true)
		{
			tmpOut |= m_bStartHour;
			tmpOut |= (m_bStartMinute << 8);
			tmpOut |= (m_bStopHour << 16);
			tmpOut |= (m_bStopMinute << 24);
		}
		
		return tmpOut;
	}
	
	public boolean fillFromIntValue(int _nTimeFrame)
	{
		// No range check. Whatever the four bytes hold is taken.
		m_bStartHour = (byte)(_nTimeFrame & 0xFF);
		m_bStartMinute = (byte)((_nTimeFrame >> 8) & 0xFF);
		m_bStopHour = (byte)((_nTimeFrame >> 16) & 0xFF);
		m_bStopMinute = (byte)((_nTimeFrame >> 24) & 0xFF);
		
		//		Modifiziert mich selbst...
		return this.setHasTimeframeFlag();
	}
	
	public boolean setHasTimeframeFlag()
	{
		// All four fields at zero counts as no window, so a 00:00–00:00 window cannot be stored.
		if(m_bStartHour == 0 && m_bStartMinute == 0 && m_bStopHour == 0 && m_bStopMinute == 0)
		{
			m_fHasTimeframe = false;
		}else
		{
			m_fHasTimeframe = true;
		}
		
		return m_fHasTimeframe;
	}
	
	public boolean setStartTime(byte _bStartHour, byte _bStartMinute)
	{
		boolean fResult = false;
		
		Logger.enter();
		
		// Out-of-range input leaves everything unchanged and returns false. On success the return
		// value is the window flag, which is false if all four fields end up zero.
		if(_bStartHour < 0 || _bStartHour > 23)
		{
			//		Wtf? Das passt nicht...
			Logger.e("Die Startstunde war < 0 oder > 23!");
		}else
		{
			//		Scheinbar gute Stunde, Check die Minute
			if(_bStartMinute < 0 || _bStartMinute > 59)
			{
				//		Wtf? Das passt nicht...
				Logger.e("Die Startminute war < 0 oder > 59!");
			}else
			{
				//		Alles OK, also Werte eintragen
				m_bStartHour = _bStartHour;
				m_bStartMinute = _bStartMinute;
				
				//		Jetzt muss ich noch das HasTimeframe-Flag entsprechend setzen
				fResult = this.setHasTimeframeFlag();
			}
		}
		
		return fResult;
	}
	
	/**
	 * Same rules as setStartTime, applied to the stop fields.
	 */
	public boolean setStopTime(byte _bStopHour, byte _bStopMinute)
	{
		boolean fResult = false;
		
		Logger.enter();
		
		if(_bStopHour < 0 || _bStopHour > 23)
		{
			//		Wtf? Das passt nicht...
			Logger.e("Die Stopstunde war < 0 oder > 23!");
		}else
		{
			//		Scheinbar gute Stunde, Check die Minute
			if(_bStopMinute < 0 || _bStopMinute > 59)
			{
				//		Wtf? Das passt nicht...
				Logger.e("Die Stopminute war < 0 oder > 59!");
			}else
			{
				//		Alles OK, also Werte eintragen
				m_bStopHour = _bStopHour;
				m_bStopMinute = _bStopMinute;
				
				//		Jetzt muss ich noch das HasTimeframe-Flag entsprechend setzen
				fResult = this.setHasTimeframeFlag();
			}
		}
		
		return fResult;
	}
	
	//		Getter
	
	public byte getStartHour()
	{
		// The getters report 0 while the flag is off, whatever the fields hold.
		if(m_fHasTimeframe == false)
		{
			return 0;
		}
		
		return m_bStartHour;
	}

	public byte getStartMinute()
	{
		if(m_fHasTimeframe == false)
		{
			return 0;
		}
		
		return m_bStartMinute;
	}

	public byte getStopHour()
	{
		if(m_fHasTimeframe == false)
		{
			return 0;
		}
		
		return m_bStopHour;
	}

	public byte getStopMinute()
	{
		if(m_fHasTimeframe == false)
		{
			return 0;
		}
		
		return m_bStopMinute;
	}

	/**
	 * Liefert 0, wenn A ==B;
	 * Liefert 1, wenn A < B;
	 * Liefert -1, wenn A > B
	 */
	private int compareStartTime(byte _bStartHour, byte _bStartMinute)
	{
		// Times compare as hour*100+minute, so 17:45 becomes 1745. Ordering holds because minutes
		// stay below 100.
		int nA = (m_bStartHour * 100) + m_bStartMinute;
		int nB = (_bStartHour * 100) + _bStartMinute;
		
		if(nB > nA)
		{
			//		B > A
			return 1;
		}else if(nB < nA)
		{
			//		B < A
			return -1;
		}else
		{
			//		B == A
			return 0;
		}
	}
	
	/**
	 * Liefert 0, wenn A ==B;
	 * Liefert 1, wenn A < B;
	 * Liefert -1, wenn A > B
	 */
	private int compareStopTime(byte _bStopHour, byte _bStopMinute)
	{
		// Returns 1 if the argument is later than the stored stop time.
		int nA = (m_bStopHour * 100) + m_bStopMinute;
		int nB = (_bStopHour * 100) + _bStopMinute;
		
		if(nA < nB)
		{
			//		A < B
			return 1;
		}else if(nA > nB)
		{
			//		A > B
			return -1;
		}else
		{
			//		A == B
			return 0;
		}
	}
	
	/**
	 * With no window, every time counts as inside. Normal window: start<=t<=stop inclusive,
	 * start<t<stop exclusive. Flipped window, e.g. 22:00–06:00: inclusive accepts t>=22:00 or
	 * t<=06:00, and exclusive accepts t>22:00 or t<06:00.
	 */
	public boolean isWithinTimeFrame(byte _bHour, byte _bMinute, boolean _fIncludeBorderTimes)
	{
		boolean fWithinTimeFrame = true;
		
		if(this.hasTimeframe() == true)
		{
			if(this.isFlipped() == true)
			{
				if(_fIncludeBorderTimes == true)
				{
					//		Grenzzeiten eingrenzen
					if(this.compareStartTime(_bHour, _bMinute) < 0 && this.compareStopTime(_bHour, _bMinute) > 0)
					{
						//		Ergebnis sagt, die geforderte Zeit liegt ausserhalb des Flipped Frames
						fWithinTimeFrame = false;
					}else
					{
						fWithinTimeFrame = true;
					}
				}else
				{
					//		Grenzzeiten nicht eingrenzen
					if(this.compareStartTime(_bHour, _bMinute) <= 0 && this.compareStopTime(_bHour, _bMinute) >= 0)
					{
						//		Ergebnis sagt, die geforderte Zeit liegt ausserhalb des Flipped Frames
						fWithinTimeFrame = false;
					}else
					{
						fWithinTimeFrame = true;
					}
				}
			}else
			{
				if(_fIncludeBorderTimes == true)
				{
					//		Grenzzeiten eingrenzen
					if(this.compareStartTime(_bHour, _bMinute) < 0 || this.compareStopTime(_bHour, _bMinute) > 0)
					{
						//		Ergebnis sagt, die geforderte Zeit liegt ausserhalb des Frames
						fWithinTimeFrame = false;
					}else
					{
						fWithinTimeFrame = true;
					}
				}else
				{
					//		Grenzzeiten nicht eingrenzen
					if(this.compareStartTime(_bHour, _bMinute) <= 0 || this.compareStopTime(_bHour, _bMinute) >= 0)
					{
						//		Ergebnis sagt, die geforderte Zeit liegt ausserhalb des Frames
						fWithinTimeFrame = false;
					}else
					{
						fWithinTimeFrame = true;
					}
				}
			}
		}
		
		return fWithinTimeFrame;
	}
	
	public boolean isCurrentTimeWithinTimeFrame(boolean _fIncludeBorderTimes)
	{
		boolean fWithinTimeFrame = true;
		if(this.hasTimeframe() == false)
		{
			fWithinTimeFrame = true;
		}else
		{
			Time currentTime = new Time();
			currentTime.setToNow();
			// Uses the current local hour and minute.
			fWithinTimeFrame = this.isWithinTimeFrame((byte)currentTime.hour, (byte)currentTime.minute, _fIncludeBorderTimes);
		}
		
		return fWithinTimeFrame;
	}

	/**
	 * @return Liefert ob ein Zeitrahmen gesetzt ist...
	 */
	public boolean hasTimeframe() {
		return m_fHasTimeframe;
	}
	
	/**
	 * Löscht den aktuellen Zeitrahmen!
	 */
	public void removeTimeframe()
	{
		// Clears all four fields and the flag.
		this.fillFromIntValue(0);
	}
	
	/**
	 * Gives "00:00" without a window. Otherwise it is zero-padded, e.g. 8 and 5 become "08:05".
	 */
	public String getStartTime()
	{
		//		Vorgabewert ohne Zeitrahmen
		String strTime = "00:00";
		
		if(m_fHasTimeframe == true)
		{
			strTime = String.format("%02d:%02d", m_bStartHour, m_bStartMinute);
		}
		
		return strTime;
	}
	
	public String getStopTime()
	{
		//		Vorgabewert ohne Zeitrahmen
		String strTime = "00:00";
		
		if(m_fHasTimeframe == true)
		{
			strTime = String.format("%02d:%02d", m_bStopHour, m_bStopMinute);
		}
		
		return strTime;
	}
	
	/**
	 * Liefert 'true', wenn die StartTime nach der StopTime liegt, der Zeitrahmen also über Mitternacht geht.
	 */
	private boolean isFlipped()
	{
		// True only if the stop time is earlier than the start time. Equal times are not flipped.
		return (this.compareStartTime(m_bStopHour, m_bStopMinute) < 0);
	}
	
	public void setHasNoTimeframe()
	{
		// Only the flag is cleared and the fields keep their values. Any later successful setter
		// recomputes the flag from them and can restore the old window.
		m_fHasTimeframe = false;
	}
}
