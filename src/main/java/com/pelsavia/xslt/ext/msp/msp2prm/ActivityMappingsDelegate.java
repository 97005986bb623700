package com.pelsavia.xslt.ext.msp.msp2prm;

import java.util.logging.Logger;

import org.apache.xalan.extensions.ExpressionContext;

/**
 * This class is a Xalan extension delegate used to create P6 Xml Structures.
 * Each call is forwarded to an ActivityMapper instance.
 */
public class ActivityMappingsDelegate {

    /**
     * Every method below shares this one instance. A value stored through one call, such as
     * storeResume, is visible only to later calls on the same delegate.
     */
    private ActivityMapper activityMappings = null;

    public ActivityMappingsDelegate() {
        activityMappings = new ActivityMapper();
    }

    public ActivityMappingsDelegate(ExpressionContext context, Logger logger) {
        activityMappings = new ActivityMapper(context, logger);
    }

    /**
     * Maps the MSP task flags to a P6 activity type.
     *   
     * @param context Execution Context Scripting Object
     * @param mspUID MSP Task UID
     * @param mspIsMilestone MSP isMilestone Flag
     * @param mspSummary MSP isSummary flag
     * @param mspIgnoreResourceCalendar MSP isIgnoreResourceCalender Flag
     * @param importMilestoneAssignmentsAsExpenses whether milestone assignments are imported as expenses
     * @param mspAssignmentCount # of MSP resource Assignmnets
     * @return P6 ActivityType
     */
    public String getActivityType(ExpressionContext context, int mspUID, int mspIsMilestone, int mspSummary, int mspIgnoreResourceCalendar, int importMilestoneAssignmentsAsExpenses, int mspAssignmentCount) {
        // The assignment count and the milestone-assignments-as-expenses switch are forwarded with
        // the task flags, so the returned type can depend on both.
        return activityMappings.getActivityType(context, mspUID, mspIsMilestone, mspSummary, mspIgnoreResourceCalendar, importMilestoneAssignmentsAsExpenses, mspAssignmentCount);
    }

    /**
     * Maps the MSP task type and effort driven flag to a P6 duration type.
     * 
     * @param context Execution Context Scripting Object
     * @param mspUID MSP Task UID
     * @param mspType MSP Task Type
     * @param mspEffortDriven MSP Effort Driven Flag
     * @return P6 Duration Type
     */
    public String getActivityDurationType(ExpressionContext context, int mspUID, int mspType, int mspEffortDriven) {
        return activityMappings.getDurationType(context, mspUID, mspType, mspEffortDriven);
    }

    /**
     * Maps the MSP constraint type to a P6 constraint type.
     * 
     * @param context Execution Context Scripting Object
     * @param mspConstraintType MSP Constraint Type
     * @return P6 Constraint Type
     */
    public String getConstraintType(ExpressionContext context, int mspConstraintType) {
        return activityMappings.getConstraintType(context, mspConstraintType);
    }

    /**
     * Returns the P6 review status value.
     * 
     * @param context Execution Context Scripting Object
     * @return P6 Review Status String
     */
    public String getReviewStatus(ExpressionContext context) {
        return activityMappings.getReviewStatus(context);
    }

    /**
     * Returns the P6 percent complete type value.
     * 
     * @param context Execution Context Scripting Object
     * @return P6 Percent Complete Type String
     */
    public String getPercentCompleteType(ExpressionContext context) {

        return activityMappings.getPercentCompleteType(context);
    }

    /**
     * The MSP priority is passed on as is. The P6 leveling priority comes back as a string.
     */
    public String getLevelingPriority(ExpressionContext context, int mspPriority) {
        return activityMappings.getLevelingPriority(context, mspPriority);
    }

    /**
     * Status is derived from the actual start and finish strings, and the UID is passed along with
     * them.
     */
    public String getStatus(ExpressionContext context, int mspUID, String mspActualStart, String mspActualFinish) {
        return activityMappings.getActivityStatus(context, mspUID, mspActualStart, mspActualFinish);
    }

    /**
     * Helper Function used to test if an activity is a milestone
     * 
     * @param context Execution Context Scripting Object
     * @param mspTaskUID MSP Task UID
     * @return 1 or 0
     */
    public int isMilestone(ExpressionContext context, int mspTaskUID) {
        return activityMappings.getMilestoneFlag(context, mspTaskUID);
    }

    /**
     * Helper Function used to test if an activity is a fixed duration activity
     * 
     * @param context Execution Context Scripting Object
     * @param mspTaskUID MSP Task UID
     * @return 1 or 0
     */
    public int isFixedDuration(ExpressionContext context, int mspTaskUID) {
        return activityMappings.getFixedDurationFlag(context, mspTaskUID);
    }

    /**
     * Helper Function used to test if an activity is complete
     * 
     * @param context Execution Context Scripting Object
     * @param mspTaskUID MSP Task UID
     * @return 1 or 0
     */
    public int isCompleted(ExpressionContext context, int mspTaskUID) {
        return activityMappings.getCompletedFlag(context, mspTaskUID);
    }

    /**
     * Call this first for a UID, on the same delegate, for getResumeDate to see the stored value.
     */
    public void storeResume(ExpressionContext context, int mspUID, String mspResume, String mspStart) {
        activityMappings.setResumeDate(context, mspUID, mspResume, mspStart);
    }

    public String getResumeDate(ExpressionContext context, int mspUID) {
        return activityMappings.getResumeDate(context, mspUID);
    }
}
