package com.pelsavia.xslt.ext.msp.msp2prm;

import java.util.logging.Logger;

import org.apache.xalan.extensions.ExpressionContext;
import org.w3c.dom.NodeList;

/**
 * This class is a Xalan extension delegate used to create P6 Xml Structures.
 * Each call is forwarded to a RelationshipExporter instance.
 */
public class RelationshipMappingsDelegate {

    /**
     * Relationships build up in this exporter. getRelationshipNodeList returns everything added to
     * this instance.
     */
    private RelationshipExporter relationshipMappings = null;

    public RelationshipMappingsDelegate() {
        relationshipMappings = new RelationshipExporter();
    }

    public RelationshipMappingsDelegate(ExpressionContext context, Logger logger) {
        relationshipMappings = new RelationshipExporter(context, logger);
    }

    /**
     * Adds an MSP task predecessor link as a P6 Activity Relationship.
     * 
     * @param context - MSP XSLT Execution Context Object
     * @param projectObjectId - The resulting P6 Project object Id
     * @param mspPredUID - MSP Task Predecessor UID
     * @param mspSuccUID - MSP Task Successor UID
     * @param mspType - MSP relationship type 
     * @param mspLag - MSP Relationship Lag
     */
    public void addRelationship(ExpressionContext context, int projectObjectId, int mspPredUID, int mspSuccUID, int mspType, int mspLag) {
        // Type and lag are forwarded in MSP form. Any conversion is left to the exporter.
        relationshipMappings.addRelationship(context, projectObjectId, mspPredUID, mspSuccUID, mspType, mspLag);
    }

    public NodeList getRelationshipNodeList(ExpressionContext context) {
        return relationshipMappings.getRelationships(context);
    }
}
