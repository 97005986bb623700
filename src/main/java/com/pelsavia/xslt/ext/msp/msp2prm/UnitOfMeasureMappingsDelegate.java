/*
 * Gives a Xalan stylesheet unit-of-measure data built from MSP material labels by forwarding each
 * call to one MaterialLabelRegistry created with the delegate. buildUnitOfMeasureNodeList passes
 * the label nodes to parseMaterialLabels, and the object-id lookup, the node list and the count
 * all come from that same registry.
 */
package com.pelsavia.xslt.ext.msp.msp2prm;

import java.util.logging.Logger;

import org.apache.xalan.extensions.ExpressionContext;
import org.w3c.dom.NodeList;

public class UnitOfMeasureMappingsDelegate {

    private MaterialLabelRegistry unitOfMeasureMappings = null;

    public UnitOfMeasureMappingsDelegate() {
        unitOfMeasureMappings = new MaterialLabelRegistry();
    }

    public UnitOfMeasureMappingsDelegate(ExpressionContext context, Logger logger) {
        unitOfMeasureMappings = new MaterialLabelRegistry(context, logger);
    }

    /**
     * Forwards the label text as given; any lookup of its object id happens in the registry.
     */
    public int getUnitOfMeasureObjectIdForMaterialLabel(ExpressionContext context, String materialLabel) {
        return unitOfMeasureMappings.getObjectId(context, materialLabel);
    }

    public NodeList getUnitOfMeasureNodeList(ExpressionContext context) {
        return unitOfMeasureMappings.getUnitNodes(context);
    }

    public int getUnitOfMeasureNodeListLength(ExpressionContext context) {
        return unitOfMeasureMappings.getUnitCount(context);
    }

    public void buildUnitOfMeasureNodeList(ExpressionContext context, NodeList mspMaterialLabelNodeList) {
        unitOfMeasureMappings.parseMaterialLabels(context, mspMaterialLabelNodeList);
    }
}
