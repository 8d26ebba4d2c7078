package com.Renrivo.android.Helpers;

/**
 * <p>
 * Diese Klasse wird fuer allgemeine Protokollaufgaben verwendet
 * </p>
 */
public class Logger
{
	// flags, if logging in debug, verbose, info, warning or error is enabled
	public static final boolean	_DEBUG						= false;
	public static final boolean	_DEBUG_IS_INTERNAL_VERSION	= false;
	public static final boolean	_DEBUG_IS_RELEASE_VERSION	= true;
	/**
	 * With _DEBUG and _DEBUG_IS_INTERNAL_VERSION both false, every per-level flag is false. All
	 * output methods below have empty bodies, but argument expressions such as string
	 * concatenation at call sites are still evaluated.
	 */
	public static final boolean	_DEBUG_LOG_V				= _DEBUG || _DEBUG_IS_INTERNAL_VERSION;
	public static final boolean	_DEBUG_LOG_D				= _DEBUG || _DEBUG_IS_INTERNAL_VERSION;
	public static final boolean	_DEBUG_LOG_I				= _DEBUG || _DEBUG_IS_INTERNAL_VERSION;
	public static final boolean	_DEBUG_LOG_W				= _DEBUG || _DEBUG_IS_INTERNAL_VERSION;
	public static final boolean	_DEBUG_LOG_E				= _DEBUG || _DEBUG_IS_INTERNAL_VERSION;

	/**
	 * enumeration for different log levels
	 */
	public static enum eLogLevel{
		/**
		 * Declaration order is not severity order (VERBOSE comes after DEBUG, WARNING before
		 * INFO), so ordinals must not be compared as levels.
		 */
		DEBUG, VERBOSE, WARNING, INFO, ERROR;
	}

	/*
	 * receives a message for the logger; produces no output
	 * 
	 * @param _eDebugLevel the level of the message
	 * 
	 * @param _strTag
	 * 
	 * @param _strMessage
	 */
	private static void logIt(
		eLogLevel _eDebugLevel,
		String _strTag,
		String _strMessage)
	{
	}

	/**
	 * Returns the simple class name from a given full class name.<br>
	 * For "package.path.ClassName$SubClassName" the part after "$" is returned;
	 * if that part starts with a digit (anonymous class), the name of the
	 * enclosing class is returned instead.
	 * 
	 * @param _strFullClassName
	 *          the full class name
	 * @return the simple class name
	 */
	public static String extractClassName(String _strFullClassName)
	{
		// Example: "a.b.Outer$Inner" gives "Inner", and "a.b.Outer$1" gives "Outer". A null
		// argument throws NullPointerException.
		String strClassName = _strFullClassName;
		String strClassPath = "";

		// The split happens at the first "$", so "a.b.Outer$Inner$1" gives "Inner$1", which does
		// not start with a digit.
		if (_strFullClassName.contains("$"))
		{
			strClassName = _strFullClassName.substring(_strFullClassName.indexOf("$") + 1);
			strClassPath = _strFullClassName.substring(0, _strFullClassName.indexOf("$"));
		}
		else if (_strFullClassName.contains("."))
		{
			strClassName = _strFullClassName.substring(_strFullClassName.lastIndexOf(".") + 1);
			strClassPath = _strFullClassName.substring(0, _strFullClassName.indexOf("."));
		}
		
		// if strClassName starts with numbers, the elements are shifted
		if (strClassName.length() > 0 && strClassName.getBytes()[0] >= 48 && strClassName.getBytes()[0] <= 57)
		{
			// For a "$" name, the path ends with the enclosing class, so the recursion returns
			// that class's simple name.
			strClassName = extractClassName(strClassPath);
		}

		return strClassName;
	}

	/**
	 * Enter a method (logging disabled, no output)
	 */
	public static void enter()
	{
	}

	/**
	 * Enter a method with the given log level (logging disabled, no output)
	 */
	public static void enter(eLogLevel _eLogLevel)
	{
		eLogLevel _eLogLevel_Verbose = eLogLevel.VERBOSE;
		eLogLevel _eLogLevel_Debug = eLogLevel.DEBUG;
		eLogLevel _eLogLevel_Info = eLogLevel.INFO;
		eLogLevel _eLogLevel_Warning = eLogLevel.WARNING;
		eLogLevel _eLogLevel_Error = eLogLevel.ERROR;
	}

	/**
	 * enter a method with given name (logging disabled, no output)
	 * 
	 * @param _strMethodName
	 *          string to be logged
	 */
	public static void enter(String _strMethodName)
	{
	}

	/**
	 * logging on debug level (disabled, no output)
	 * 
	 * @param _strMessage
	 *          string to be logged
	 */
	public static void d(String _strMessage)
	{
	}

	/**
	 * logging on debug level (disabled, no output)
	 * 
	 * @param _strTag
	 *          Logging class-name
	 * @param _strMessage
	 *          message that will be logged
	 */
	public static void d(String _strTag, String _strMessage)
	{
	}

	/**
	 * logging on info level (disabled, no output)
	 * 
	 * @param _strMessage
	 *          string to be logged
	 */
	public static void i(String _strMessage)
	{
	}

	/**
	 * logging on info level (disabled, no output)
	 * 
	 * @param _strTag
	 *          Logging class-name
	 * @param _strMessage
	 *          message that will be logged
	 */
	public static void i(String _strTag, String _strMessage)
	{
	}

	/**
	 * logging on verbose level (disabled, no output)
	 * 
	 * @param _strMessage
	 *          string to be logged
	 */
	public static void v(String _strMessage)
	{
	}

	/**
	 * logging on verbose level (disabled, no output)
	 * 
	 * @param _strTag
	 *          Logging class-name
	 * @param _strMessage
	 *          message that will be logged
	 */
	public static void v(String _strTag, String _strMessage)
	{
	}

	/**
	 * logging on warning level (disabled, no output)
	 * 
	 * @param _strMessage
	 *          string to be logged
	 */
	public static void w(String _strMessage)
	{
	}

	/**
	 * logging on warning level (disabled, no output)
	 * 
	 * @param _strTag
	 *          Logging class-name
	 * @param _strMessage
	 *          message that will be logged
	 */
	public static void w(String _strTag, String _strMessage)
	{
	}

	/**
	 * logging on error level (disabled, no output)
	 * 
	 * @param _strMessage
	 *          string to be logged
	 */
	public static void e(String _strMessage)
	{
		
	}

	/**
	 * logging on error level with an exception (disabled, no output)
	 * 
	 * @param _strMessage
	 *          string to be logged
	 * @param _e
	 *          exception to be logged
	 */
	public static void e(String _strMessage, Exception _e)
	{
	}

	/**
	 * logging on error level with an exception (disabled, no output)
	 * 
	 * @param _strMessage
	 *          string to be logged
	 * @param _e
	 *          exception to be logged
	 * @param _fLogCause
	 *          true: log also exception's cause
	 */
	public static void e(String _strMessage, Exception _e, boolean _fLogCause)
	{
	}

	/**
	 * logging on error level with an OutOfMemoryError (disabled, no output)
	 * 
	 * @param _strMessage
	 *          string to be logged
	 * @param _me
	 *          error to be logged
	 */
	public static void e(String _strMessage, OutOfMemoryError _me)
	{
	}

	/**
	 * logging on error level with an OutOfMemoryError (disabled, no output)
	 * 
	 * @param _strMessage
	 *          string to be logged
	 * @param _me
	 *          error to be logged
	 * @param _fLogCause
	 *          true: log also exception's cause
	 */
	public static void e(String _strMessage, OutOfMemoryError _me, boolean _fLogCause)
	{
	}

	/**
	 * logging on error level (disabled, no output)
	 * 
	 * @param _strTag
	 *          Logging class-name
	 * @param _strMessage
	 *          message that will be logged
	 */
	public static void e(String _strTag, String _strMessage)
	{
	}

	/**
	 * marks something as to be implemented (no output)
	 */
	public static void toImplement()
	{
	}

	/**
	 * marks something as to be implemented (no output)
	 * 
	 * @param _strMessage
	 *          - message to be displayed
	 */
	public static void toImplement(String _strMessage)
	{
	}
}
