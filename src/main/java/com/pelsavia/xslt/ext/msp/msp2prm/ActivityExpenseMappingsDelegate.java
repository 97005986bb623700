package com.pelsavia.xslt.ext.msp.msp2prm;

import java.util.logging.Logger;

import org.apache.xalan.extensions.ExpressionContext;
import org.w3c.dom.NodeList;

/**
 * This class is a Xalan extension delegate used to create P6 Xml Structures.
 * Each call is forwarded to an ActivityExpenseBuilder instance.
 */
public class ActivityExpenseMappingsDelegate {

    /**
     * Expenses added through this delegate build up in this one instance, and the two getters
     * below read them back from it.
     */
    private ActivityExpenseBuilder activityExpenseMappings = null;

    public ActivityExpenseMappingsDelegate() {
        activityExpenseMappings = new ActivityExpenseBuilder();
    }

    /**
     * The context and logger are passed straight to the wrapped mappings.
     */
    public ActivityExpenseMappingsDelegate(ExpressionContext context, Logger logger) {
        activityExpenseMappings = new ActivityExpenseBuilder(context, logger);
    }

    /**
     * Adds a P6 ActivityExpense entry built from an MSP fixed cost.
     * 
     * @param context Execution Context Scripting Object
     * @param projectObjectId Project Object Id the expense will belong to
     * @param mspUID MSP UID
     * @param mspName MSP Name
     * @param mspActualStart MSP Actual Start Date
     * @param mspPercentComplete MSP Percent Complete
     * @param mspFixedCost MSP Fixed Cost
     * @param mspFixedCostAccrual MSP Fixed Cost Accrual
     */
    public void addActivityExpense(ExpressionContext context, int projectObjectId, int mspUID, String mspName, String mspActualStart, int mspPercentComplete, double mspFixedCost, int mspFixedCostAccrual) {
        // All arguments are forwarded unchanged. Cost and accrual are not converted in this
        // method.
        activityExpenseMappings.addExpense(context, projectObjectId, mspUID, mspName, mspActualStart, mspPercentComplete, mspFixedCost, mspFixedCostAccrual);
    }

    /**
     * Returns the count kept by the wrapped mappings rather than measuring a node list.
     */
    public int getActivityExpenseNodeListLength(ExpressionContext context) {
        return activityExpenseMappings.getExpenseCount(context);
    }

    public NodeList getActivityExpenseNodeList(ExpressionContext context) {
        return activityExpenseMappings.getExpenseNodes(context);
    }
}
