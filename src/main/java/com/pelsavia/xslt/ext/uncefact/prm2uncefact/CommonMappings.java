/*
 * String helpers for weekday codes and date-time text.
 */
package com.pelsavia.xslt.ext.uncefact.prm2uncefact;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

import org.apache.xalan.extensions.ExpressionContext;

public class CommonMappings
{

	public CommonMappings ()
	{

	}

	public CommonMappings (ExpressionContext exprContext, Logger logger)
	{

	}

	public String getWorkDayCode (ExpressionContext context, String value)
	{
		// " monday " becomes "MON". Null throws NullPointerException, and input shorter than three
		// characters after trimming throws StringIndexOutOfBoundsException.
		value = value.trim ();
		return value.substring (0, 3).toUpperCase ();
	}
	
	public String truncateTime(ExpressionContext context,String value)
	{	
		// Keeps the text before the first "T". Without a "T", indexOf returns -1 and substring
		// throws StringIndexOutOfBoundsException.
		int i = value.indexOf("T");
		return value.substring (0,i);
	}
	public String getCurrentDate (ExpressionContext context)
	{	
		Date date = new Date ();
		// Formats today in the JVM default time zone and always appends a midnight time part.
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd");
		return sdf.format (date) + "T00:00:00";
	}

}
