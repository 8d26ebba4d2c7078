/*
 * Keeps option flags as bits of one byte: each setter ORs in its bit, each query tests it, and
 * setOptionsNone clears them all, so setOptionsNoViewed plus setOptionsMsgDbOnly gives 5.
 */
package com.Renrivo.android.Helpers;

public class ClemoOptions {

	private byte m_bOptions = 0;

	public ClemoOptions() {
		m_bOptions = 0;
	}

	public ClemoOptions(ClemoOptions _origClemoOptions) {
		m_bOptions = _origClemoOptions.getOptions();
	}

	public void setOptionsNone() {
		m_bOptions = 0;
	}

	public void setOptionsNoViewed() {
		m_bOptions |= 1;
	}

	public void setOptionsNoTrackinfo() {
		m_bOptions |= 2;
	}

	public void setOptionsRssFeed() {
		m_bOptions |= 8;
	}

	/**
	 * This option is bit 4 and the RSS option is bit 8, so the setters are not listed in bit
	 * order.
	 */
	public void setOptionsMsgDbOnly() {
		m_bOptions |= 4;
	}

	public boolean isOptionNoViewed() {

		return (m_bOptions & 1) == 1;
	}

	public boolean isOptionNoTrackinfo() {

		return (m_bOptions & 2) == 2;
	}

	public boolean isOptionTrackinfo() {

		// True whenever bit 2 is clear, including when no option is set at all.
		return !isOptionNoTrackinfo();
	}

	public boolean isOptionRssFeed() {

		return (m_bOptions & 8) == 8;
	}

	public boolean isOptionMsgDbOnly() {

		return (m_bOptions & 4) == 4;
	}

	public boolean isNoOptionSet() {

		return m_bOptions == 0;
	}

	public byte getOptions() {
		return m_bOptions;
	}

}
