/*
 * Translates source task fields into enum descriptions for an XSLT transform run by Xalan, which
 * calls each public method as an extension function. Most methods are plain lookups, but
 * getActivityType, getDurationType and getActivityStatus also record task UIDs in instance sets,
 * and setResumeDate stores a date per UID. The flag getters and getResumeDate only read that
 * state, so for a given UID they return 1 or a date only after the recording call for that UID has
 * run on the same instance.
 */
package com.pelsavia.xslt.ext.msp.msp2prm;

import com.pelsavia.integration.client.bo.enm.ActivityStatus;
import com.pelsavia.integration.client.bo.enm.ActivityType;
import com.pelsavia.integration.client.bo.enm.ConstraintType;
import com.pelsavia.integration.client.bo.enm.DurationType;
import com.pelsavia.integration.client.bo.enm.LevelingPriority;
import com.pelsavia.integration.client.bo.enm.PercentCompleteType;
import com.pelsavia.integration.client.bo.enm.ReviewStatus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.apache.xalan.extensions.ExpressionContext;

public class ActivityMapper
{
	/**
	 * UIDs typed as milestones by getActivityType; read by getMilestoneFlag.
	 */
	private final Set<Integer> milestoneUids = new HashSet<Integer>();

	/**
	 * UIDs whose source type is 1, recorded by getDurationType and read by getFixedDurationFlag.
	 */
	private final Set<Integer> fixedDurationUids = new HashSet<Integer>();

	/**
	 * UIDs that have both an actual start and an actual finish, recorded by getActivityStatus.
	 */
	private final Set<Integer> completedUids = new HashSet<Integer>();

	/**
	 * Resume date per UID, overwritten when setResumeDate runs again for the same UID.
	 */
	private final Map<Integer, String> resumeDates = new HashMap<Integer, String>();

	public ActivityMapper()
	{
		super();
	}

	/**
	 * Both arguments are ignored.
	 */
	public ActivityMapper(ExpressionContext context, Logger logger)
	{
		super();
	}

	/**
	 * Summary is tested first, so a summary task that is also flagged as a milestone becomes WBS
	 * Summary and is not recorded. A milestone is recorded and returned as one when it has no
	 * assignments or when the import-as-expenses switch is 1. A milestone with assignments and any
	 * other switch value falls back to the calendar rule used for regular tasks and is not
	 * recorded.
	 */
	public String getActivityType(ExpressionContext context, int mspUID, int mspIsMilestone, int mspSummary,
			int mspIgnoreResourceCalendar, int importMilestoneAssignmentsAsExpenses, int mspAssignmentCount)
	{
		// -- split into 3 cases, milestones (0 duration), summary and regular activities ---
		if (mspSummary == 1)
		{
			return ActivityType.WBS_SUMMARY.getDescription();
		}

		// -- check if the task is a mile stone --
		if (mspIsMilestone == 1)
		{
			if (mspAssignmentCount == 0)
			{
				milestoneUids.add(mspUID);
				return ActivityType.MILESTONE.getDescription();
			}
			else if (importMilestoneAssignmentsAsExpenses == 1)
			{
				milestoneUids.add(mspUID);
				return ActivityType.MILESTONE.getDescription();
			}
			else
			{
				// -- switch on calendar --
				switch (mspIgnoreResourceCalendar)
				{
				case 0:
					return ActivityType.RESOURCE_DEPENDENT.getDescription();

				default:
					return ActivityType.TASK_DEPENDENT.getDescription();
				}

			}
		}

		// -- this is a regular activity, return based on 'Ignore Resource Calendar' ---
		switch (mspIgnoreResourceCalendar)
		{
		// Only an ignore-calendar value of 0 gives Resource Dependent; any other value, including
		// negatives, gives Task Dependent.
		case 0:
			return ActivityType.RESOURCE_DEPENDENT.getDescription();

		default:
			return ActivityType.TASK_DEPENDENT.getDescription();
		}
	}

	/**
	 * Only type 1 records the UID, and it picks between the two fixed-duration variants by the
	 * effort-driven flag. Unrecognized types return the same description as non-effort-driven type
	 * 1 but leave the UID unrecorded, so getFixedDurationFlag reports 0 for them.
	 */
	public String getDurationType(ExpressionContext context, int mspUID, int mspType, int mspEffortDriven)
	{
		switch (mspType)
		{
		case 0:
			return DurationType.FIXED_UNITS_PER_TIME.getDescription();

		case 1:
			this.fixedDurationUids.add(mspUID);
			if (mspEffortDriven == 1)
			{
				return DurationType.FIXED_DURATION_AND_UNITS.getDescription();
			}
			else
			{
				return DurationType.FIXED_DURATION_AND_UNITS_PER_TIME.getDescription();
			}

		case 2:
			return DurationType.FIXED_UNITS.getDescription();

		default:
			return DurationType.FIXED_DURATION_AND_UNITS_PER_TIME.getDescription();
		}
	}

	public String getConstraintType(ExpressionContext context, int mspConstraintType)
	{
		/*-
		msp constraint types - 0 - as soon as possible
		                       1 - as late as possible
		                       2 - must start on
		                       3 - must finish on
		                       4 - start not earlier than
		                       5 - start not later than
		                       6 - finish not early than
		                       7 - finish not later than
		                       8 - date range (ignored for now)

		<xs:enumeration value="As Late As Possible"/>
        <xs:enumeration value="Finish On or After"/>
        <xs:enumeration value="Finish On or Before"/>
        <xs:enumeration value="Mandatory Finish"/>
        <xs:enumeration value="Mandatory Start"/>
        <xs:enumeration value="Start On or After"/>
        <xs:enumeration value="Start On or Before"/>
        <xs:enumeration value="Null"/>
		 */
		switch (mspConstraintType)
		{
		// Code 0, and any code without a case of its own such as 8, maps to the Null constraint.
		case 0:
			return ConstraintType.NULL.getDescription();

		case 1:
			return ConstraintType.AS_LATE_AS_POSSIBLE.getDescription();

		case 2:
			return ConstraintType.MANDATORY_START.getDescription();

		case 3:
			return ConstraintType.MANDATORY_FINISH.getDescription();

		case 4:
			return ConstraintType.START_ON_OR_AFTER.getDescription();

		case 5:
			return ConstraintType.START_ON_OR_BEFORE.getDescription();

		case 6:
			return ConstraintType.FINISH_ON_OR_AFTER.getDescription();

		case 7:
			return ConstraintType.FINISH_ON_OR_BEFORE.getDescription();

		default:
			return ConstraintType.NULL.getDescription();
		}
	}

	public String getReviewStatus(ExpressionContext context)
	{
		return ReviewStatus.OK.getDescription();
	}

	public String getPercentCompleteType(ExpressionContext context)
	{
		return PercentCompleteType.PHYSICAL.getDescription();
	}

	/**
	 * Sorts the priority into bands of 200 from 300 upward: e.g. 750 falls in 700 to 899 and gives
	 * High. Values above 1000 still give Top and negatives give Lowest. The branches cover every
	 * int, so the Normal starting value is always replaced.
	 */
	public String getLevelingPriority(ExpressionContext context, int mspPriority)
	{
		String result = LevelingPriority.NORMAL.getDescription();

		/*
		 * <Priority>1</Priority> 0 to 1000
		 */
		if (mspPriority >= 900)
		{
			result = LevelingPriority.TOP.getDescription();
		}
		else if (mspPriority >= 700 && mspPriority < 900)
		{
			result = LevelingPriority.HIGH.getDescription();
		}
		else if (mspPriority >= 500 && mspPriority < 700)
		{
			result = LevelingPriority.NORMAL.getDescription();
		}
		else if (mspPriority >= 300 && mspPriority < 500)
		{
			result = LevelingPriority.LOW.getDescription();
		}
		else if (mspPriority < 300)
		{
			result = LevelingPriority.LOWEST.getDescription();
		}

		// -- all done --
		return result;
	}

	/**
	 * Empty strings count as missing. A finish without a start matches no branch and keeps the Not
	 * Started default, and only the completed case records the UID.
	 */
	public String getActivityStatus(ExpressionContext context, int mspUID, String mspActualStart, String mspActualFinish)
	{
		boolean hasActualStart = (mspActualStart != null && mspActualStart.length() > 0);
		boolean hasActualFinish = (mspActualFinish != null && mspActualFinish.length() > 0);

		String result = ActivityStatus.NOT_STARTED.getDescription();

		// -- fill in the activity status ---
		if (!hasActualStart && !hasActualFinish)
		{
			// -- not started ---
			result = ActivityStatus.NOT_STARTED.getDescription();
		}
		else if (hasActualStart && !hasActualFinish)
		{
			// -- in progress ---
			result = ActivityStatus.IN_PROGRESS.getDescription();
		}
		else if (hasActualStart && hasActualFinish)
		{
			// -- completed ---
			result = ActivityStatus.COMPLETED.getDescription();
			this.completedUids.add(mspUID);
		}

		// -- all done --
		return result;
	}

	public int getMilestoneFlag(ExpressionContext context, int mspTaskUID)
	{
		if (this.milestoneUids.contains(mspTaskUID))
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}

	public int getFixedDurationFlag(ExpressionContext context, int mspTaskUID)
	{
		if (this.fixedDurationUids.contains(mspTaskUID))
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}

	public int getCompletedFlag(ExpressionContext context, int mspTaskUID)
	{
		if (this.completedUids.contains(mspTaskUID))
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}

	/**
	 * When the resume value is null or empty, the start value is stored instead, and that value
	 * may itself be null or empty.
	 */
	public void setResumeDate(ExpressionContext context, int mspUID, String mspResume, String mspStart)
	{
		// -- determine if we have a resume date ---
		boolean hasResume = (mspResume != null && mspResume.length() > 0);

		// -- place into hash map ---
		if (hasResume)
		{
			this.resumeDates.put(mspUID, mspResume);
		}
		else
		{
			this.resumeDates.put(mspUID, mspStart);
		}
	}

	/**
	 * Returns null for a UID never passed to setResumeDate, after printing that UID to standard
	 * output.
	 */
	public String getResumeDate(ExpressionContext context, int mspUID)
	{
		String resumeDate = this.resumeDates.get(mspUID);
		if (null == resumeDate)
		{
			System.out.println("huh? - " + mspUID);
		}

		return resumeDate;
	}

}
