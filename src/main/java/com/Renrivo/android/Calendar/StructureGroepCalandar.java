/*
 * Holds a name and a path, both starting as empty strings.
 */
package com.Renrivo.android.Calendar;

public class StructureGroepCalandar
{
    public String strName;
    public String strPath;

    public StructureGroepCalandar()
    {
        strName = "";
        strPath = "";
    }
}
