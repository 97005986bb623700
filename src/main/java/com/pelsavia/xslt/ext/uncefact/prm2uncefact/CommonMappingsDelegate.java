/*
 * Passes each of its three methods straight through to one stateless CommonMappings it creates.
 */
package com.pelsavia.xslt.ext.uncefact.prm2uncefact;

import java.util.logging.Logger;

import org.apache.xalan.extensions.ExpressionContext;

public class CommonMappingsDelegate
{
	private CommonMappings mappings = null;

	public CommonMappingsDelegate ()
	{
		mappings = new CommonMappings ();
	}

	public CommonMappingsDelegate (ExpressionContext exprContext, Logger logger)
	{
		// The arguments go on to CommonMappings, whose shown constructor does nothing with them.
		mappings = new CommonMappings (exprContext, logger);
	}

	public String getWorkDayCode (ExpressionContext context, String value)
	{
		return mappings.getWorkDayCode (context, value);
	}
	public String truncateTime(ExpressionContext context,String value)
	{
		return mappings.truncateTime(context, value);
	}
	public String getCurrentDate (ExpressionContext context)
	{
		return mappings.getCurrentDate (context);
	}
	

}
