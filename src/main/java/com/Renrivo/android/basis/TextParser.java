package com.Renrivo.android.basis;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.david.David;

import java.util.Hashtable;

public class TextParser
{
	/** TextParser */
	public TextParser()
	{
		Logger.enter();

		// Sprache auslesen, anhand der Sprache die entsprechende Klasse, danach Hashtable auslesen
		try
		{
			// Any exception while reading the setting falls back to German.
			m_strLanguage = David.m_settings.language;
		}
		catch (Exception e)
		{
			Logger.e("Ausnahme 004_0001: ", e);
			m_strLanguage = "ger"; // default
		}

		// Only "eng", in any letter case, selects English; every other language gets the German
		// texts.
		if (m_strLanguage.equalsIgnoreCase("eng"))
		{
			Texts_eng text = new Texts_eng();
			ht = text.getHt();
		}
		else
		{
			Texts_ger text = new Texts_ger();
			ht = text.getHt();
		}
	}// TextParser


	public String getLanguage()
	{
		return m_strLanguage;
	}

	/** getTextArray */
	public String[] getTextArray(String name)
	{
		Logger.enter();

		if (ht.containsKey(name))
		{
			return ht.get(name);
		}
		else
		{
			return getTextArray2(name);
		}
	}// getTextArray

	/** getText */
	public String getText(String name)
	{
		Logger.enter();

		if (ht.containsKey(name))
		{
			// Only the first element of the stored array is returned.
			return ht.get(name)[0];
		}
		else
		{
			return getText2(name);
		}
	}// getText

	// parser2 nur, falls etwas nicht in diesem TextParser enthalten ist, was doch benötigt wird... 
	public String[] getTextArray2(String name)
	{
		Logger.enter();

		// A missing name yields a one-element array holding an empty string, never null.
		return new String[] { "" };
	}// getTextArray2

	// parser2 nur, falls etwas nicht in diesem TextParser enthalten ist, was doch benötigt wird... 
	public String getText2(String name)
	{
		Logger.enter();

		// A missing single text yields one space, never null.
		return " ";
	}// getText2

	private String m_strLanguage = "";
	private Hashtable<String, String[]> ht;

}// TextParser
