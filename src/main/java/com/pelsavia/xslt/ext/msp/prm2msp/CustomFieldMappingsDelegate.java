/*
 * Lets a stylesheet record and query custom-field, baseline, user-defined-field, outline-code and
 * code-value metadata. Each call is forwarded, arguments unchanged, to one MspXmlBuilder created
 * in the constructor. Because every call shares that builder, the add, register and set methods
 * and the later queries all work on one store for as long as the delegate lives. Node and NodeList
 * results are passed back as the builder returns them, and Xalan presents them to the stylesheet
 * as node-sets.
 */
package com.pelsavia.xslt.ext.msp.prm2msp;

import java.util.logging.Logger;

import org.apache.xalan.extensions.ExpressionContext;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CustomFieldMappingsDelegate {
  /**
   * Created once per delegate and never replaced, so its contents last across every call the
   * stylesheet makes.
   */
  private MspXmlBuilder customFieldMappings = null;

  public CustomFieldMappingsDelegate() {
    super();
    customFieldMappings = new MspXmlBuilder();
  }

  /**
   * Hands the context and logger to the builder; the no-argument constructor gives it neither.
   */
  public CustomFieldMappingsDelegate(ExpressionContext context, Logger logger) {
    super();
    customFieldMappings = new MspXmlBuilder(context, logger);
  }

  public int isYes(ExpressionContext context, String value) {
    return customFieldMappings.parseYesNo(context, value);
  }

  /**
   * Baseline calls form two sets. Clear, add and getBaselineDataNodeList handle baseline values,
   * while resetBaselineN and the addBaselineN field-id methods pass field ids by kind to the
   * builder's register methods.
   */
  public void clearBaselineData(ExpressionContext context) {
    customFieldMappings.resetBaselines(context);
  }

  public NodeList getBaselineDataNodeList(ExpressionContext context) {
    return customFieldMappings.getBaselineNodes(context);
  }

  /**
   * Passes the exchange rate along with each value, so callers supply it per value rather than
   * once for the run.
   */
  public void addBaselineData(ExpressionContext context, int mspFieldId, String value,
                              double exchangeRate) {
    customFieldMappings.setBaselineValue(context, mspFieldId, value, exchangeRate);
  }

  public void resetBaselineN(ExpressionContext context) {
    customFieldMappings.resetBaselineNumber(context);
  }

  public void addBaselineNCostFieldId(ExpressionContext context, int mspFieldId) {
    customFieldMappings.registerBaselineCost(context, mspFieldId);
  }

  public void addBaselineNDurationFieldId(ExpressionContext context, int mspFieldId) {
    customFieldMappings.registerBaselineDuration(context, mspFieldId);
  }

  public void addBaselineNWorkFieldId(ExpressionContext context, int mspFieldId) {
    customFieldMappings.registerBaselineWork(context, mspFieldId);
  }

  public void addBaselineNStartFieldId(ExpressionContext context, int mspFieldId) {
    customFieldMappings.registerBaselineStart(context, mspFieldId);
  }

  public void addBaselineNFinishFieldId(ExpressionContext context, int mspFieldId) {
    customFieldMappings.registerBaselineFinish(context, mspFieldId);
  }

  /**
   * Takes no ExpressionContext, unlike the methods around it, so Xalan passes the stylesheet's
   * argument straight through as the field id.
   */
  public int isBaselineNFieldId(int mspFieldId) {
    return customFieldMappings.isBaselineField(mspFieldId);
  }

  /**
   * The cost, duration and flag groups each pair an add method with an is method of the same kind,
   * and both go to the same builder.
   */
  public void addCostFieldId(ExpressionContext context, int mspFieldId) {
    customFieldMappings.registerCostField(context, mspFieldId);
  }

  public void addDurationFieldId(ExpressionContext context, int mspFieldId) {
    customFieldMappings.registerDurationField(context, mspFieldId);
  }

  public void addFlagFieldId(ExpressionContext context, int mspFieldId) {
    customFieldMappings.registerFlagField(context, mspFieldId);
  }

  public int isCostFieldId(ExpressionContext context, int mspFieldId) {
    return customFieldMappings.isCostField(context, mspFieldId);
  }

  public int isDurationFieldId(ExpressionContext context, int mspFieldId) {
    return customFieldMappings.isDurationField(context, mspFieldId);
  }

  public int isFlagFieldId(ExpressionContext context, int mspFieldId) {
    return customFieldMappings.isFlagField(context, mspFieldId);
  }

  /**
   * Each subject area (resource, WBS, task, assignment) has a cost-type test, a value-type name, a
   * field-id lookup and a node factory. They are keyed by the type object id or the MSP field id
   * given, and task maps to the builder's activity methods.
   */
  public int isResourceCostDataType(ExpressionContext context, int prmTypeObjectId) {
    return customFieldMappings.isResourceUdfCost(context, prmTypeObjectId);
  }

  public int isWbsCostDataType(ExpressionContext context, int prmTypeObjectId) {
    return customFieldMappings.isWbsUdfCost(context, prmTypeObjectId);
  }

  public int isTaskCostDataType(ExpressionContext context, int prmTypeObjectId) {
    return customFieldMappings.isActivityUdfCost(context, prmTypeObjectId);
  }

  public int isAssignmentCostDataType(ExpressionContext context, int prmTypeObjectId) {
    return customFieldMappings.isAssignmentUdfCost(context, prmTypeObjectId);
  }

  public String getResourceDataTypeNodeName(ExpressionContext context, int prmTypeObjectId) {
    return customFieldMappings.getResourceUdfValueType(context, prmTypeObjectId);
  }

  public String getWbsDataTypeNodeName(ExpressionContext context, int prmTypeObjectId) {
    return customFieldMappings.getWbsUdfValueType(context, prmTypeObjectId);
  }

  public String getTaskDataTypeNodeName(ExpressionContext context, int prmTypeObjectId) {
    return customFieldMappings.getActivityUdfValueType(context, prmTypeObjectId);
  }

  public String getAssignmentDataTypeNodeName(ExpressionContext context, int prmTypeObjectId) {
    return customFieldMappings.getAssignmentUdfValueType(context, prmTypeObjectId);
  }

  /**
   * Only the project and assignment areas have a lookup from a UDF title to its type object id.
   */
  public int getProjectUdfTypeObjectId(ExpressionContext context, String udfTitle) {
    return customFieldMappings.findProjectUdfId(context, udfTitle);
  }

  public int getAssignmentUdfTypeObjectId(ExpressionContext context, String udfTitle) {
    return customFieldMappings.findAssignmentUdfId(context, udfTitle);
  }

  public int getResourceCustomFieldId(ExpressionContext context, int prmTypeObjectId) {
    return customFieldMappings.getResourceUdfFieldId(context, prmTypeObjectId);
  }

  public int getWbsCustomFieldId(ExpressionContext context, int prmTypeObjectId) {
    return customFieldMappings.getWbsUdfFieldId(context, prmTypeObjectId);
  }

  public int getTaskCustomFieldId(ExpressionContext context, int prmTypeObjectId) {
    return customFieldMappings.getActivityUdfFieldId(context, prmTypeObjectId);
  }

  public int getAssignmentCustomFieldId(ExpressionContext context, int prmTypeObjectId) {
    return customFieldMappings.getAssignmentUdfFieldId(context, prmTypeObjectId);
  }

  /**
   * Records one user-defined field's object id with its subject area, data type and title; the
   * per-area methods above query the same builder by type object id.
   */
  public void addUdfMetaDataMapping(ExpressionContext context, int prmObjectId,
                                    String prmSubjectArea, String prmDataType, String prmTitle) {
    customFieldMappings.addUdf(context, prmObjectId, prmSubjectArea, prmDataType, prmTitle);
  }

  public Node getResourceExtendedAttributeNode(ExpressionContext context, int mspFieldId,
                                               String alias) {
    return customFieldMappings.createResourceUdfNode(context, mspFieldId, alias);
  }

  public Node getWbsExtendedAttributeNode(ExpressionContext context, int mspFieldId, String alias) {
    return customFieldMappings.createWbsUdfNode(context, mspFieldId, alias);
  }

  public Node getTaskExtendedAttributeNode(ExpressionContext context, int mspFieldId, String alias) {
    return customFieldMappings.createActivityUdfNode(context, mspFieldId, alias);
  }

  public Node getAssignmentExtendedAttributeNode(ExpressionContext context, int mspFieldId,
                                                 String alias) {
    return customFieldMappings.createAssignmentUdfNode(context, mspFieldId, alias);
  }

  /**
   * Resource and task outline codes are kept apart in the builder. The getters and setters must
   * keep this pairing.
   */
  public int getResourceOutlineCodeFieldId(ExpressionContext context, int prmTypeObjectId) {
    return customFieldMappings.getResourceOutlineCode(context, prmTypeObjectId);
  }

  public int getTaskOutlineCodeFieldId(ExpressionContext context, int prmTypeObjectId) {
    return customFieldMappings.getTaskOutlineCode(context, prmTypeObjectId);
  }

  /**
   * Takes the MSP outline code first and the object id second, while the matching getters take
   * only the object id.
   */
  public void addResourceOutlineCodeFieldIdMap(ExpressionContext context, int mspOutlineCode,
                                               int prmObjectId) {
    customFieldMappings.setResourceOutlineCode(context, mspOutlineCode, prmObjectId);
  }

  public void addTaskOutlineCodeFieldIdMap(ExpressionContext context, int mspOutlineCode,
                                           int prmObjectId) {
    customFieldMappings.setTaskOutlineCode(context, mspOutlineCode, prmObjectId);
  }

  /**
   * Goes to the same builder that getExtendedAttributeNodeList reads from.
   */
  public void addOutlineCodeExtendedAttribute(ExpressionContext context, int fieldId, String alias,
                                              String ltuid) {
    customFieldMappings.addExtendedAttribute(context, fieldId, alias, ltuid);
  }

  public NodeList getExtendedAttributeNodeList(ExpressionContext context) {
    return customFieldMappings.getExtendedAttributes(context);
  }

  public int getMaxValueLevel(ExpressionContext context) {
    return customFieldMappings.getMaxOutlineLevel(context);
  }

  /**
   * Takes no ExpressionContext and calls the builder's general reset rather than a value-specific
   * one, so whatever that reset covers is cleared for every later call.
   */
  public void clearValueMetaDataNodeList() {
    customFieldMappings.reset();
  }

  /**
   * Records each code value with its own and its parent's object id;
   * getOrderedValueMetaDataNodeList and getMaxValueLevel read the same builder.
   */
  public void addValueMetaData(ExpressionContext context, int prmObjectId, int prmParentObjectId,
                               String codeValue, String description) {
    customFieldMappings.addOutlineCode(context, prmObjectId, prmParentObjectId, codeValue,
                                       description);
  }

  public NodeList getOrderedValueMetaDataNodeList(ExpressionContext context) {
    return customFieldMappings.getOrderedValues(context);
  }
}
