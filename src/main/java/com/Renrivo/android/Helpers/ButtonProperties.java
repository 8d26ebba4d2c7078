package com.Renrivo.android.Helpers;

public class ButtonProperties {
	private String m_strButtonName = "";
	private String[] m_straDropDownFields = null;
	private boolean m_fIsDropDownButton = false;
	private int m_nButtonIndex = -1;
	private boolean m_fIsActive = false;

	@SuppressWarnings("unused")
	private ButtonProperties() {

	}

	public ButtonProperties(int _nButtonIndex) {

		m_nButtonIndex = _nButtonIndex;
	}

	public void clear() {

		m_strButtonName = "";
		m_straDropDownFields = null;
		m_fIsDropDownButton = false;
		m_fIsActive = false;
	}

	/**
	 * Format "Name*F1*F2": the text before the first '*' is the name, and the rest is split on
	 * '*'. "Send*A*B" gives "Send" and [A, B], and "Send*" gives [""]. An empty string leaves the
	 * button inactive.
	 */
	public void set(String _strFieldContent) {

		clear();
		if (_strFieldContent.length() > 0) {
			m_fIsActive = true;
			if (_strFieldContent.contains("*")) { // Dies ist ein Button mit
													// Drop-Down-Menu
				m_fIsDropDownButton = true;
				// Den Button-Namen entnehmen!
				m_strButtonName =
						_strFieldContent.substring(0, _strFieldContent.indexOf('*'));
				// Die Drop-Down-Menu-Felder!
				m_straDropDownFields =
						_strFieldContent.substring(_strFieldContent.indexOf('*') + 1)
								.split("\\*"); // Der Trenner wird als Regex
												// interpretiert!!!

			}
			else { // Nein, nix Drop-Down-Button, also schiebe ich den true-Teil
					// des Strings einfach in den Button-Namen
				m_fIsDropDownButton = false;
				m_strButtonName = _strFieldContent;
			}
		}
	}

	public boolean isDropDownButton() {

		return m_fIsDropDownButton;
	}

	public String getButtonName() {

		return m_strButtonName;
	}

	public String[] getDropDownFields() {

		// Buttons without a drop-down always return null, even after a later clear().
		return m_fIsDropDownButton ? m_straDropDownFields : null;
	}

	public int getButtonIndex() {

		return m_nButtonIndex;
	}

	public boolean isActive() {

		return m_fIsActive;
	}
}
