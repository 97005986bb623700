/*
 * Exposes task conversions, task id sequencing and WBS metadata to a stylesheet. The conversions
 * cover accrual, link, constraint, duration type, priority, milestone and the resource-calendar
 * flag. Each call is forwarded unchanged to one PrmToMspFunctions kept for the delegate's
 * lifetime, so the id and WBS calls all work on that one instance.
 */
package com.pelsavia.xslt.ext.msp.prm2msp;

import java.util.logging.Logger;

import org.apache.xalan.extensions.ExpressionContext;
import org.w3c.dom.NodeList;

public class TaskMappingsDelegate {
  private PrmToMspFunctions taskMappings = null;

  public TaskMappingsDelegate() {
    super();
    taskMappings = new PrmToMspFunctions();
  }

  public TaskMappingsDelegate(ExpressionContext context, Logger logger) {
    super();
    taskMappings = new PrmToMspFunctions(context, logger);
  }

  /**
   * Receives the accrual types from the stylesheet as a whole node list rather than as a single
   * string.
   */
  public int getAccrual(ExpressionContext context, NodeList prmAccrualTypes) {
    return taskMappings.mapAccrualType(context, prmAccrualTypes);
  }

  public int getLinkType(ExpressionContext context, String prmType) {
    return taskMappings.mapRelationshipType(context, prmType);
  }

  /**
   * The resource-calendar flag comes from isTaskDependentType applied to the activity type string.
   */
  public int getIgnoreResourceCalendar(ExpressionContext context, String prmType) {
    return taskMappings.isTaskDependentType(context, prmType);
  }

  public int getIsMilestone(ExpressionContext context, String prmType) {
    return taskMappings.isMilestoneType(context, prmType);
  }

  public int getConstraintType(ExpressionContext context, String prmConstraintType) {
    return taskMappings.mapConstraintType(context, prmConstraintType);
  }

  public int getType(ExpressionContext context, String prmDurationType) {
    return taskMappings.mapDurationType(context, prmDurationType);
  }

  public int getPriority(ExpressionContext context, String prmLevelingPriority) {
    return taskMappings.mapLevelingPriority(context, prmLevelingPriority);
  }

  public int getNextID(ExpressionContext context) {
    return taskMappings.nextSequence(context);
  }

  /**
   * Goes to setMaxUid on the same instance that getNextID draws from.
   */
  public void setMaxActivityObjectId(ExpressionContext context, int max) {
    taskMappings.setMaxUid(context, max);
  }

  public String getWBS(ExpressionContext context, int wbsObjectId) {
    return taskMappings.getWbsCode(context, wbsObjectId);
  }

  /**
   * Passes the parent id and sequence number along with the code and name;
   * getOrderedWbsMetaDataNodeList and getWBS read the same instance.
   */
  public void addWbsMetaData(ExpressionContext context, int prmObjectId, int prmParentObjectId,
                             int prmSequenceNumber, String code, String name) {
    taskMappings.addWbsNode(context, prmObjectId, prmParentObjectId, prmSequenceNumber, code, name);
  }

  public NodeList getOrderedWbsMetaDataNodeList(ExpressionContext context) {
    return taskMappings.getOrderedWbs(context);
  }
}
