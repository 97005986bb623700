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
        // Only this method boxes the id before forwarding. The other add methods pass the int
        // directly.
        udfMappings.registerResourceTextFieldA(context, Integer.valueOf(mspFieldId));
    }

    public void addResourceNumberFieldId(ExpressionContext context, int mspFieldId) {
        udfMappings.registerResourceDoubleFieldA(context, mspFieldId);
    }

    /**
     * Flag fields use the text B slot, so flag values are handled as text.
     */
    public void addResourceFlagFieldId(ExpressionContext context, int mspFieldId) {
        udfMappings.registerResourceTextFieldB(context, mspFieldId);
    }

    public void addResourceStartFieldId(ExpressionContext context, int mspFieldId) {
        udfMappings.registerResourceStartDateFieldA(context, mspFieldId);
    }

    /**
     * Finish fields have their own finish-date slot, while plain date fields share the start-date
     * type in slot B.
     */
    public void addResourceFinishFieldId(ExpressionContext context, int mspFieldId) {
        udfMappings.registerResourceFinishDateFieldA(context, mspFieldId);
    }

    public void addResourceCostFieldId(ExpressionContext context, int mspFieldId) {
        udfMappings.registerResourceCostFieldA(context, mspFieldId);
    }

    public void addResourceDateFieldId(ExpressionContext context, int mspFieldId) {
        udfMappings.registerResourceStartDateFieldB(context, mspFieldId);
    }

    /**
     * Duration fields share the double type with number fields, in slot B.
     */
    public void addResourceDurationFieldId(ExpressionContext context, int mspFieldId) {
        udfMappings.registerResourceDoubleFieldB(context, mspFieldId);
    }

    public void addTaskTextFieldId(ExpressionContext context, int mspFieldId) {
        udfMappings.registerActivityTextFieldA(context, mspFieldId);
    }

    public void addTaskNumberFieldId(ExpressionContext context, int mspFieldId) {

        udfMappings.registerActivityDoubleFieldA(context, mspFieldId);
    }

    public void addTaskFlagFieldId(ExpressionContext context, int mspFieldId) {

        // As for resources, task flags go into the text B slot.
        udfMappings.registerActivityTextFieldB(context, mspFieldId);
    }

    public void addTaskStartFieldId(ExpressionContext context, int mspFieldId) {

        udfMappings.registerActivityStartDateFieldA(context, mspFieldId);
    }

    public void addTaskFinishFieldId(ExpressionContext context, int mspFieldId) {

        udfMappings.registerActivityFinishDateFieldA(context, mspFieldId);
    }

    public void addTaskCostFieldId(ExpressionContext context, int mspFieldId) {

        udfMappings.registerActivityCostFieldA(context, mspFieldId);
    }

    public void addTaskDateFieldId(ExpressionContext context, int mspFieldId) {

        // Task date fields use the start-date B slot, apart from task start fields in slot A.
        udfMappings.registerActivityStartDateFieldB(context, mspFieldId);
    }

    public void addTaskDurationFieldId(ExpressionContext context, int mspFieldId) {

        udfMappings.registerActivityDoubleFieldB(context, mspFieldId);
    }

    public void addAssignmentTextFieldId(ExpressionContext context, int mspFieldId) {

        udfMappings.registerAssignmentTextFieldA(context, mspFieldId);
    }

    public void addAssignmentNumberFieldId(ExpressionContext context, int mspFieldId) {

        udfMappings.registerAssignmentDoubleFieldA(context, mspFieldId);
    }

    public void addAssignmentFlagFieldId(ExpressionContext context, int mspFieldId) {

        // Assignment flags are also registered as text, in slot B.
        udfMappings.registerAssignmentTextFieldB(context, mspFieldId);
    }

    public void addAssignmentStartFieldId(ExpressionContext context, int mspFieldId) {

        udfMappings.registerAssignmentStartDateFieldA(context, mspFieldId);
    }

    public void addAssignmentFinishFieldId(ExpressionContext context, int mspFieldId) {

        udfMappings.registerAssignmentFinishDateFieldA(context, mspFieldId);
    }

    public void addAssignmentCostFieldId(ExpressionContext context, int mspFieldId) {

        udfMappings.registerAssignmentCostFieldA(context, mspFieldId);
    }

    public void addAssignmentDateFieldId(ExpressionContext context, int mspFieldId) {

        udfMappings.registerAssignmentStartDateFieldB(context, mspFieldId);
    }

    public void addAssignmentDurationFieldId(ExpressionContext context, int mspFieldId) {

        // Assignment durations are registered as double, slot B, beside assignment numbers in slot
        // A.
        udfMappings.registerAssignmentDoubleFieldB(context, mspFieldId);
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
