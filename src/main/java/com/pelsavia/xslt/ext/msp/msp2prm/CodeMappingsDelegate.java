package com.pelsavia.xslt.ext.msp.msp2prm;

import java.util.logging.Logger;

import org.apache.xalan.extensions.ExpressionContext;

/**
 * This class is a Xalan extension delegate used to create P6 Xml Structures.
 * Each call is forwarded to a FieldRegistry instance.
 */
public class CodeMappingsDelegate {

    /**
     * Resource and task sides are stored crosswise. Resource outline ids go into the registry's
     * task fields, and task outline ids go into its resource fields. Each add method pairs with
     * the getters below that read the same side, so change them together.
     */
    private FieldRegistry codeMappings = null;

    public CodeMappingsDelegate() {
        codeMappings = new FieldRegistry();
    }

    public CodeMappingsDelegate(ExpressionContext context, Logger logger) {
        codeMappings = new FieldRegistry(context, logger);
    }

    public void addResourceOutlineCodeFieldId(ExpressionContext context, int mspFieldId) {
        codeMappings.addTaskField(context, mspFieldId);
    }

    public void addTaskOutlineCodeFieldId(ExpressionContext context, int mspFieldId) {
        codeMappings.addResourceField(context, mspFieldId);
    }

    /**
     * This method adds an outline code lookup entry.
     * 
     * @param context Transaction Scoped Xalan context Object
     * @param mspFieldId MSP OutlineCode Field Id
     * @param fieldName MSP OutlineCode Field Name
     * @param alias MSP OutlineCode Field Alias
     * @param guid MSP OutlineCode Field Guid
     */
    public void addOutlineCodeLookUp(ExpressionContext context, int mspFieldId, String fieldName, String alias, String guid) {

        codeMappings.registerField(context, mspFieldId, fieldName, alias, guid);

    }

    /**
     * Names come from registerField, so addOutlineCodeLookUp must have run for this field id
     * first.
     */
    public String getOutlineCodeFieldName(ExpressionContext context, int mspFieldId) {
        return codeMappings.getFieldName(context, mspFieldId);
    }

    public String getResourceOutlineCodeGuidFromFieldId(ExpressionContext context, int mspFieldId) {
        return codeMappings.getTaskFieldGuid(context, mspFieldId);
    }

    public int getResourceOutlineCodeFieldIdFromGuid(ExpressionContext context, String guid) {
        return codeMappings.getTaskFieldId(context, guid);
    }

    public String getTaskOutlineCodeGuidFromFieldId(ExpressionContext context, int mspFieldId) {
        return codeMappings.getResourceFieldGuid(context, mspFieldId);
    }

    public int getTaskOutlineCodeFieldIdFromGuid(ExpressionContext context, String guid) {
        return codeMappings.getResourceFieldId(context, guid);
    }

}
