/*
 * Translates scheduling terms into the short codes of the ProjectScheduleTaskType,
 * TaskConstraintType and TaskRelationshipType enums, and builds WBS paths and sequence ids. Each
 * method takes a Xalan ExpressionContext first and ignores it. Inputs that match no known term
 * fall back to a default code rather than failing. addWbsMetaData fills a list that getWBS later
 * walks, and initPrefix fixes the zero padding that later getSequence calls use, so both must run
 * first.
 */
package com.pelsavia.xslt.ext.uncefact.prm2uncefact;

import com.pelsavia.integration.client.bo.enm.ActivityType;
import com.pelsavia.integration.client.bo.enm.ConstraintType;
import com.pelsavia.integration.client.bo.enm.RelationshipType;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.apache.xalan.extensions.ExpressionContext;

public class ActivityMappings
{

	/**
	 * WBS nodes in insertion order, filled by addWbsMetaData and searched linearly by getWBS.
	 */
	private final List<WbsMetaData> wbsEntries = new ArrayList<WbsMetaData> ();
	/**
	 * Only the length of this string matters: getSequence pads to one more digit than it holds.
	 */
	private String prefix = "";
	/**
	 * Starts at 0, so the first id carries the number 1.
	 */
	private int sequenceCounter = 0;
	public ActivityMappings ()
	{

	}

	public ActivityMappings (ExpressionContext exprContext, Logger logger)
	{

	}

	public String getActivityType (ExpressionContext context, String value)
	{
		// A null value throws NullPointerException here, and matching ignores case.
		value = value.trim ();
		if (value.equalsIgnoreCase (ActivityType.TASK_DEPENDENT.getDescription ()))
		{
			return ProjectScheduleTaskType.AC.toString ();
		}
		else if (value.equalsIgnoreCase (ActivityType.RESOURCE_DEPENDENT.getDescription ()))
		{
			return ProjectScheduleTaskType.AC.toString ();
		}
		else if (value.equalsIgnoreCase (ActivityType.LEVEL_OF_EFFORT.getDescription ()))
		{
			// Only level of effort maps to HAM, and only the two milestone kinds map to MS. Every
			// other input, including unknown text, gives AC.
			return ProjectScheduleTaskType.HAM.toString ();
		}
		else if (value.equalsIgnoreCase (ActivityType.MILESTONE.getDescription ()))
		{
			return ProjectScheduleTaskType.MS.toString ();
		}
		else if (value.equalsIgnoreCase (ActivityType.FINISH_MILESTONE.getDescription ()))
		{
			return ProjectScheduleTaskType.MS.toString ();
		}
		else if (value.equalsIgnoreCase (ActivityType.WBS_SUMMARY.getDescription ()))
		{
			return ProjectScheduleTaskType.AC.toString ();
		}
		else
		{
			return ProjectScheduleTaskType.AC.toString ();
		}
	}

	public String getRelationshipType (ExpressionContext context, String value)
	{
		// Null or blank input returns F2S without a lookup, as does any type the lookup does not
		// resolve to one of the four cases.
		if (value != null && !(value.trim ().length () == 0))
		{
			RelationshipType relationshipType = RelationshipType.getRelationshipType (value);

			if (relationshipType == RelationshipType.FINISH_TO_START)
			{
				return TaskRelationshipType.F2S.name ();
			}
			else if (relationshipType == RelationshipType.FINISH_TO_FINISH)
			{
				return TaskRelationshipType.F2F.name ();
			}
			else if (relationshipType == RelationshipType.START_TO_START)
			{
				return TaskRelationshipType.S2S.name ();
			}
			else if (relationshipType == RelationshipType.START_TO_FINISH)
			{
				return TaskRelationshipType.S2F.name ();
			}
			else
			{
				return TaskRelationshipType.F2S.name ();
			}
		}
		else
		{
			return TaskRelationshipType.F2S.name ();
		}
	}

	public String getConstraintType (ExpressionContext context, String value)
	{
		// Null throws NullPointerException, and unmatched text falls back to SNLT, the same code
		// as start on or before.
		value = value.trim ();
		if (value.equalsIgnoreCase (ConstraintType.START_ON_OR_BEFORE.getDescription ()))
		{
			return TaskConstraintType.SNLT.toString ();
		}
		if (value.equalsIgnoreCase (ConstraintType.START_ON_OR_AFTER.getDescription ()))
		{
			return TaskConstraintType.SNET.toString ();
		}
		if (value.equalsIgnoreCase (ConstraintType.FINISH_ON_OR_BEFORE.getDescription ()))
		{
			return TaskConstraintType.FNLT.toString ();
		}
		else if (value.equalsIgnoreCase (ConstraintType.FINISH_ON_OR_AFTER.getDescription ()))
		{
			return TaskConstraintType.FNET.toString ();
		}
		else if (value.equalsIgnoreCase (ConstraintType.MANDATORY_START.getDescription ()))
		{
			return TaskConstraintType.MSON.toString ();
		}
		else if (value.equalsIgnoreCase (ConstraintType.MANDATORY_FINISH.getDescription ()))
		{
			return TaskConstraintType.MFON.toString ();
		}
		else
		{
			return TaskConstraintType.SNLT.toString ();
		}
	}
	
	/**
	 * Walks from the given node up through its parents, prepending each code with a dot. With
	 * entries (1, parent -1, "A") and (2, parent 1, "B"), getWBS(2) gives "B", then "A.B", then
	 * stops at -1. It returns null if the first id is unknown. The first entry matching an id
	 * wins.
	 */
	public String getWBS(ExpressionContext context, int wbsObjectId)
	{
		String returnValue = null;
		int intWBSObjectId = wbsObjectId;
		boolean isFound = false;
		while (intWBSObjectId != -1)
		{
			isFound = false;
			for (WbsMetaData wbsMetaData : wbsEntries)
			{
				if (wbsMetaData.objectId == intWBSObjectId)
				{
					if (returnValue == null)
					{
						returnValue = wbsMetaData.code;
					}
					else
					{
						returnValue = wbsMetaData.code + '.' + returnValue;
					}
					intWBSObjectId = wbsMetaData.parentObjectId;
					isFound = true;
					break;
				}
			}
			// The walk also ends at a parent id that was never registered, so the chain must reach
			// -1 or an unknown id for the loop to end.
			if (isFound == false)
			{
				intWBSObjectId = -1;
			}
		}
		return returnValue;
	}
	
	public void addWbsMetaData(ExpressionContext context,int prmObjectId,int prmParentObjectId,int prmSequenceNumber,String code,String name)
  	{
		// Entries are never removed or deduplicated, and each call grows the list getWBS scans.
		wbsEntries.add(new WbsMetaData(prmObjectId, prmParentObjectId, code, name));
  	}
	
	public String getSequence(ExpressionContext context)
	{
		sequenceCounter++;
		// The count is padded with zeros to one digit more than the prefix holds. After
		// initPrefix(150) the sequence runs "TR001" to "TR009", then "TR010" to "TR150".
		return "TR" + StringUtils.leftPad(sequenceCounter + "", prefix.length() + 1, '0');
	}

	public void initPrefix(ExpressionContext context,int activityCount) {
		// Counts below 10 leave the prefix empty, so padding width is 1 and ids read "TR1" to
		// "TR9".
		if (activityCount == 0)
			return;
		if (activityCount < 10)
			return;
		String scount = activityCount + "";
		int appendZeros = scount.length() - 1;
		// Appends to the current prefix, so each further call widens the padding again.
		for (int i = 1; i <= appendZeros;i++) {
			prefix = prefix + "0";
		}
	}
	/**
	 * Rounds the rate to the nearest long; NaN yields 0.
	 * @param prmRate
	 * @return
	 */
	public long roundOff(ExpressionContext context,double prmRate) {
    if (Double.isNaN(prmRate))	 
        return 0;
    
    // Math.round rounds halves upward, so 2.5 gives 3 and -2.5 gives -2. Values past the long
    // range clamp to Long.MAX_VALUE or Long.MIN_VALUE.
    return Math.round(prmRate);
	}
  /**
   * One WBS node, linked to its parent by id, where -1 marks the top.
   */
  private static class WbsMetaData
  {
	 int objectId = -1;
	 int parentObjectId = -1;
	 String code = "";
	 String name = "";
	 WbsMetaData(int prmObjectId,int prmParentObjectId,String prmCode,String prmName)
	 {
		 objectId = prmObjectId;
		 parentObjectId = prmParentObjectId;
		 code = prmCode;
		 name = prmName;
	 }
  }
}
