/*
 * Forwards each call unchanged to a single ActivityMappings built in the constructor. The WBS
 * list, prefix and sequence counter therefore persist across all calls made on one delegate.
 */
package com.pelsavia.xslt.ext.uncefact.prm2uncefact;

import java.util.logging.Logger;

import org.apache.xalan.extensions.ExpressionContext;

public class ActivityMappingsDelegate
{
	/**
	 * Holds all mapping state, and a new delegate starts with an empty WBS list and a counter at
	 * zero.
	 */
	private ActivityMappings mappings = null;
	
	public ActivityMappingsDelegate()
	{
		mappings = new ActivityMappings();
	}
	public ActivityMappingsDelegate(ExpressionContext exprContext, Logger logger)
	{
		mappings = new ActivityMappings(exprContext, logger);
	}
	
	public String getActivityType(ExpressionContext context, String value)
	{
		return mappings.getActivityType(context,value);
	}
	public long roundOff(ExpressionContext context,double cost) {
		return mappings.roundOff(context,cost);
	}
	public String getSequence(ExpressionContext context) {
		return mappings.getSequence(context);
	}
	
	/**
	 * Must be called before getSequence for the padding to apply to the ids.
	 */
	public void initPrefix(ExpressionContext context,int activityCount) {
		mappings.initPrefix(context,activityCount);
	}
	
	public String getConstraintType(ExpressionContext context, String value)
	{
		return mappings.getConstraintType(context,value);
	}
	
	public String getRelationshipType(ExpressionContext context, String value)
	{
		return mappings.getRelationshipType(context,value);
	}
	public String getWBS(ExpressionContext context, int value)
	{
		return mappings.getWBS(context, value);
	}
	/**
	 * addWbsMetaData calls must precede the getWBS calls that look up those ids.
	 */
	public void addWbsMetaData(ExpressionContext context,int prmObjectId,int prmParentObjectId,int prmSequenceNumber,String code,String name)
  	{
		mappings.addWbsMetaData(context, prmObjectId, prmParentObjectId, prmSequenceNumber, code, name);
  	}
}
