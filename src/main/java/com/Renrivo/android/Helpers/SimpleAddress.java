/*
 * Plain holder for a name, address and phone type, initially -1.
 */
package com.Renrivo.android.Helpers;

public class SimpleAddress
{
	public String Name;
	public String Address;
	public int PhoneType;
	
	public SimpleAddress()
	{
		Name=null;
		Address=null;
		PhoneType=-1;
	}
}
