package com.pelsavia.xslt.ext.msp.msp2prm;

import com.pelsavia.integration.client.bo.enm.UDFSubjectArea;

import java.util.logging.Logger;

import org.apache.xalan.extensions.ExpressionContext;
import org.w3c.dom.Node;

/**
 * This class is a Xalan extension delegate used to create P6 Xml Structures.
 * Each call is forwarded to a UdfXmlBuilder instance.
 */
public class UDFMappingsDelegate {

    /**
     * This one builder holds the registered field ids for resources, tasks and assignments, and
     * the object ids it hands out.
     */
    private UdfXmlBuilder udfMappings = null;

    public UDFMappingsDelegate() {
        udfMappings = new UdfXmlBuilder();
    }

    public UDFMappingsDelegate(ExpressionContext context, Logger logger) {
        udfMappings = new UdfXmlBuilder(context, logger);

    }

    /**
     * The count returned is the builder's last object id, not the size of a list.
     */
    public int getUDFTypeNodeCount() {

        return udfMappings.getLastObjectId();
    }

    public void addResourceTextFieldId(ExpressionContext context, int mspFieldId) {
        udfMappings.registerResourceTextField(context, mspFieldId);
    }

    public void addResourceNumberFieldId(ExpressionContext context, int mspFieldId) {
        udfMappings.registerResourceNumberField(context, mspFieldId);
    }

    /**
     * Flag fields have the text data type, so flag values are handled as text.
     */
    public void addResourceFlagFieldId(ExpressionContext context, int mspFieldId) {
        udfMappings.registerResourceFlagField(context, mspFieldId);
    }

    public void addResourceStartFieldId(ExpressionContext context, int mspFieldId) {
        udfMappings.registerResourceStartField(context, mspFieldId);
    }

    /**
     * Finish fields have their own finish-date type, while plain date fields share the start-date
     * type.
     */
    public void addResourceFinishFieldId(ExpressionContext context, int mspFieldId) {
        udfMappings.registerResourceFinishField(context, mspFieldId);
    }

    public void addResourceCostFieldId(ExpressionContext context, int mspFieldId) {
        udfMappings.registerResourceCostField(context, mspFieldId);
    }

    public void addResourceDateFieldId(ExpressionContext context, int mspFieldId) {
        udfMappings.registerResourceDateField(context, mspFieldId);
    }

    /**
     * Duration fields share the double type with number fields.
     */
    public void addResourceDurationFieldId(ExpressionContext context, int mspFieldId) {
        udfMappings.registerResourceDurationField(context, mspFieldId);
    }

    public void addTaskTextFieldId(ExpressionContext context, int mspFieldId) {
        udfMappings.registerActivityTextField(context, mspFieldId);
    }

    public void addTaskNumberFieldId(ExpressionContext context, int mspFieldId) {

        udfMappings.registerActivityNumberField(context, mspFieldId);
    }

    public void addTaskFlagFieldId(ExpressionContext context, int mspFieldId) {

        // As for resources, task flags are registered as flags of the text type.
        udfMappings.registerActivityFlagField(context, mspFieldId);
    }

    public void addTaskStartFieldId(ExpressionContext context, int mspFieldId) {

        udfMappings.registerActivityStartField(context, mspFieldId);
    }

    public void addTaskFinishFieldId(ExpressionContext context, int mspFieldId) {

        udfMappings.registerActivityFinishField(context, mspFieldId);
    }

    public void addTaskCostFieldId(ExpressionContext context, int mspFieldId) {

        udfMappings.registerActivityCostField(context, mspFieldId);
    }

    public void addTaskDateFieldId(ExpressionContext context, int mspFieldId) {

        // Task date fields use the start-date type, as task start fields do.
        udfMappings.registerActivityDateField(context, mspFieldId);
    }

    public void addTaskDurationFieldId(ExpressionContext context, int mspFieldId) {

        udfMappings.registerActivityDurationField(context, mspFieldId);
    }

    public void addAssignmentTextFieldId(ExpressionContext context, int mspFieldId) {

        udfMappings.registerAssignmentTextField(context, mspFieldId);
    }

    public void addAssignmentNumberFieldId(ExpressionContext context, int mspFieldId) {

        udfMappings.registerAssignmentNumberField(context, mspFieldId);
    }

    public void addAssignmentFlagFieldId(ExpressionContext context, int mspFieldId) {

        // Assignment flags are also of the text type.
        udfMappings.registerAssignmentFlagField(context, mspFieldId);
    }

    public void addAssignmentStartFieldId(ExpressionContext context, int mspFieldId) {

        udfMappings.registerAssignmentStartField(context, mspFieldId);
    }

    public void addAssignmentFinishFieldId(ExpressionContext context, int mspFieldId) {

        udfMappings.registerAssignmentFinishField(context, mspFieldId);
    }

    public void addAssignmentCostFieldId(ExpressionContext context, int mspFieldId) {

        udfMappings.registerAssignmentCostField(context, mspFieldId);
    }

    public void addAssignmentDateFieldId(ExpressionContext context, int mspFieldId) {

        udfMappings.registerAssignmentDateField(context, mspFieldId);
    }

    public void addAssignmentDurationFieldId(ExpressionContext context, int mspFieldId) {

        // Assignment durations have the double type, as assignment numbers do.
        udfMappings.registerAssignmentDurationField(context, mspFieldId);
    }

    /**
     * 
     * @param context        - Transaction Scoped Xalan Context Object
     * @param mspFieldId     - MSP Field Identifier
     * @param mspValue       - MSP Field Value
     * @param wbsFlag        - WBS flag
     * @param exchangeRate   - Exchange rate applied to cost values
     * @return               - UDF Node
     */
    public Node getUDFNode(ExpressionContext context, int mspFieldId, String mspValue, int wbsFlag, double exchangeRate) {

        // wbsFlag is an int here, while getUDFSubjectAreaForMspFieldId takes a boolean. The
        // exchange rate is forwarded for cost values.
        return udfMappings.buildUdfNode(context, Integer.valueOf(mspFieldId), mspValue, wbsFlag, exchangeRate);

    }

    /**
     * Helper method that determines which P6 SubjectArea to return based upon the
     * MSP source Field Identifier 
     * 
     * @param mspFieldId MSP Field Identifier
     * @param isWbs whether the field belongs to a WBS
     * @return P6 UDF Subject Area
     */
    public UDFSubjectArea getUDFSubjectAreaForMspFieldId(int mspFieldId, boolean isWbs) {
        // No context is used. The subject area depends only on the field id and the WBS switch.
        return udfMappings.getSubjectArea(Integer.valueOf(mspFieldId), isWbs);
    }

    public Node getUDFTypeNode(ExpressionContext context, int mspFieldId, String udfTitle, int wbsFlag) {
        return udfMappings.buildUdfTypeNode(context, Integer.valueOf(mspFieldId), udfTitle, wbsFlag);
    }
}
