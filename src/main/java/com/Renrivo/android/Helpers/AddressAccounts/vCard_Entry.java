package com.Renrivo.android.Helpers.AddressAccounts;

/**
 * Klasse fuer eine vCard mit den zugehoerigen Informationen des eTags und Filenames
 */
public class vCard_Entry
{
    /**Der eTag der vCard. Dieser wird vom Server vergeben und ist nach Änderungen nicht mehr der gleiche*/
    private String m_strEtag;
    /**Der Dateiname der vCard*/
    private String m_strFileName;

    /** Der Defaultkonstrukutor. Die Prop. muessen mit Einzelsettern gesetzt werden! */
    public vCard_Entry()
    {}

    /**
     * Konstruktor
     * @param _strEtag
     * @param _strFileName
     */
    public vCard_Entry(String _strEtag, String _strFileName)
    {
        super();

        m_strEtag = _strEtag;
        m_strFileName = _strFileName;
    }

    /**
     * Neither the setters nor the constructor check their values. With the default constructor,
     * both fields stay null until they are set.
     */
    public void setEtag(String _strEtag)
    {
        m_strEtag = _strEtag;
    }

    public void setFileName(String _strFileName)
    {
        m_strFileName = _strFileName;
    }

    public String getETag()
    {
        return m_strEtag;
    }

    public String getFileName()
    {
        return m_strFileName;
    }
}
