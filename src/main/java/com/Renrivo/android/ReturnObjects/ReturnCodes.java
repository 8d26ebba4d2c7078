package com.Renrivo.android.ReturnObjects;

/**
 * Klasse, welche alle Fehlercodes zentral verwaltet
 * 
 */
public class ReturnCodes
{
	//important: the last three digits of the return codes must be 0
	public static final int	RETURN_CODES_OFFSET				=	1000;                             											
	
	//special return values
	public static final int	OK								=	0;					//no error
	/**
	 * 666 * 1000 = 666000, which keeps the low three digits free like every other base code.
	 */
	public static final int	UNKNOWN_ERR						=	666*RETURN_CODES_OFFSET;			//error is unknown

	//error base codes 1-9
	public static final int	NULL_POINTER_EXCEPTION			=	(1*RETURN_CODES_OFFSET);       		//NullPointerException
	/**
	 * Every base code is a multiple of RETURN_CODES_OFFSET. The low three digits can carry a
	 * detail value that base() strips again.
	 */
	public static final int	EMPTY_FILE  					=	(2*RETURN_CODES_OFFSET);       		//file is empty or doesn't exist
	public static final int	CONVERSION_EXCEPTION			=	(3*RETURN_CODES_OFFSET);       		//could not convert value
	public static final int	NULL_VALUE						=	(4*RETURN_CODES_OFFSET);       		//a needed value is null or empty
	public static final int	STOP_APPLICATION				=	(5*RETURN_CODES_OFFSET);       		//application was stopped
	public static final int	VALUE_NOT_ALLOWED				=	(6*RETURN_CODES_OFFSET);       		//a value has an illegal value
	public static final int	ILLEGAL_ARGUMENT				=	(7*RETURN_CODES_OFFSET);       		//illegal argument in method call  		

	//XML error base codes 11 - 19
	public static final int	XML_COULD_NOT_PARSE				= 	(11*RETURN_CODES_OFFSET);      		//XML document could not be parsed				
	/**
	 * Groups use separate decades of the base number (1-9, 11-19, 21-29, ...). A new code belongs
	 * in the free slots of its group.
	 */
	public static final int	XML_TAG_NOT_FOUND				= 	(12*RETURN_CODES_OFFSET);      		//expected XML tag was not found

	//Network error base codes 21 - 29
	public static final int	NET_NO_INTERNET_CONNECTION		=	(21*RETURN_CODES_OFFSET);       	//there's no internet connection
	public static final int	NET_NOT_AN_HTTP_CONNECTION		=	(22*RETURN_CODES_OFFSET);       	//url is not a HTTP-url
	public static final int	NET_COULD_NOT_CONNECT			=	(23*RETURN_CODES_OFFSET);       	//could not establish connection
	public static final int	NET_FILE_NOT_FOUND_404			=	(24*RETURN_CODES_OFFSET);       	//404 error
	public static final int	NET_CLIENT_PROTOCOL_EX			=	(25*RETURN_CODES_OFFSET);       	//client protocol error
	
	//data base (SQLite) error base codes 31 - 39
	public static final int	DB_SQL_EXCEPTION				=	(31*RETURN_CODES_OFFSET);       	//an unspecified SQL exception has occurred
	public static final int	DB_NOT_OPEN						=	(32*RETURN_CODES_OFFSET);       	//the database is not open for further queries
	public static final int	DB_ACCESS						=	(33*RETURN_CODES_OFFSET);      		//database access error
	public static final int	DB_NO_SUCH_VALUE				=	(34*RETURN_CODES_OFFSET);			//requested value does not exist in DB.

	//file I/O error base codes 41-49
	public static final int	IO_EXCEPTION					= 	(41*RETURN_CODES_OFFSET);			//I/O error occurred
	public static final int	IO_SDCARD_NO_WRITE				= 	(42*RETURN_CODES_OFFSET);			//SD card can not be written
	public static final int	IO_SDCARD_NO_READ				= 	(43*RETURN_CODES_OFFSET);			//SD card cannot be read

	/**
	 * bases the return code
	 * @param _nReturnCode code that is to be based
	 * @return returns the return code as its own base code.
	 * for example return code <code>6003243</code> is treated as <code>6003000</code>.
	 */
	public static int base(int _nReturnCode)
	{
		// Integer division drops the low three digits. For example, 24404 / 1000 = 24 and 24 *
		// 1000 = 24000 (NET_FILE_NOT_FOUND_404). Negative input truncates toward zero, so -1500
		// becomes -1000.
		return (_nReturnCode / RETURN_CODES_OFFSET) * RETURN_CODES_OFFSET;
	}
}
