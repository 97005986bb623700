/*
 * Answers project-level lookups for a Xalan stylesheet by forwarding each call, with its arguments
 * unchanged, to one EnumDescriptions instance created with the delegate. Most getters pass only
 * the context, and a few also pass MSP values for that instance to map.
 */
package com.pelsavia.xslt.ext.msp.msp2prm;

import java.util.logging.Logger;

import org.apache.xalan.extensions.ExpressionContext;

/**
 * This class is a Xalan extension delegate used to create P6 Xml Structures.
 * Each call is forwarded to an EnumDescriptions instance.
 */
public class ProjectMappingsDelegate {

    /**
     * Set once by a constructor and shared by every method.
     */
    private EnumDescriptions projectMappings = null;

    public ProjectMappingsDelegate() {
        projectMappings = new EnumDescriptions();
    }

    public ProjectMappingsDelegate(ExpressionContext context, Logger logger) {
        projectMappings = new EnumDescriptions(context, logger);
    }

    public String getActivityDefaultActivityType(ExpressionContext context) {
        return projectMappings.getDefaultActivityType(context);
    }

    public String getActivityDefaultDurationType(ExpressionContext context, int mspDefaultTaskType) {
        return projectMappings.getDurationType(context, mspDefaultTaskType);
    }

    public String getActivityDefaultPercentCompleteType(ExpressionContext context) {
        return projectMappings.getPercentCompleteType(context);
    }

    public String getAssignmentDefaultRateType(ExpressionContext context) {
        return projectMappings.getRateType(context);
    }

    /**
     * Both the slack limit and the minutes-per-day figure go to scaleCriticalSlackLimit, which
     * produces the int float limit; this method converts nothing itself.
     */
    public int getCriticalActivityFloatLimit(ExpressionContext context, int criticalSlackLimit, int minutesPerDay) {

        return projectMappings.scaleCriticalSlackLimit(context, criticalSlackLimit, minutesPerDay);

    }

    public String getCriticalActivityPathType(ExpressionContext context) {
        return projectMappings.getCriticalActivityPathType(context);
    }

    /**
     * Both dates are passed on, and which one becomes the data date is decided by the
     * EnumDescriptions instance, not here.
     */
    public String getDataDate(ExpressionContext context, String statusDate, String startDate) {
       return projectMappings.getDataDate(context, statusDate, startDate);
    }
    
    /**
     * The MSP work format is mapped through getWorkUnitType, so price time units follow the
     * work-unit mapping.
     */
    public String getDefaultPriceTimeUnits(ExpressionContext context, int workFormat) {
        return projectMappings.getWorkUnitType(context, workFormat);
    }

    public String getEarnedValueComputeType(ExpressionContext context) {
        return projectMappings.getEarnedValueComputeType(context);
    }

    public String getEarnedValueETCComputeType(ExpressionContext context) {
        return projectMappings.getEarnedValueEtcComputeType(context);
    }

    public String getStatus(ExpressionContext context) {
        return projectMappings.getProjectStatus(context);
    }
}
