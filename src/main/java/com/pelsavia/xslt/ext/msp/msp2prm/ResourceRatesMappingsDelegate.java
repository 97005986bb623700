package com.pelsavia.xslt.ext.msp.msp2prm;

import java.util.logging.Logger;

import org.apache.xalan.extensions.ExpressionContext;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is a Xalan extension delegate used to create P6 Xml Structures.
 * Each call is forwarded to a ResourceRateBuilder instance.
 */
public class ResourceRatesMappingsDelegate {

    /**
     * Max units and rates are collected per resource UID in this builder. getResourceRatesNodeList
     * turns them into ResourceRate nodes.
     */
    private ResourceRateBuilder resourceRatesMappings = null;

    public ResourceRatesMappingsDelegate() {
        resourceRatesMappings = new ResourceRateBuilder();
    }

    public ResourceRatesMappingsDelegate(ExpressionContext context, Logger logger) {
        resourceRatesMappings = new ResourceRateBuilder(context, logger);
    }

    /**
     * Max units are stored apart from the rates. Add them before the node list is built.
     */
    public void addResourceMaxUnits(ExpressionContext context, int mspResourceUID, double mspMaxUnits) {
        resourceRatesMappings.setMaxUnits(context, mspResourceUID, mspMaxUnits);
    }

    /**
     * Adds an MSP rate node for the resource.
     * 
     * @param context Transaction Scoped Xalan Context Object
     * @param mspResourceUID MSP Resource UID
     * @param mspRatesFrom MSP Rates From date
     * @param mspRateNode MSP Rate Node
     */
    public void addResourceRate(ExpressionContext context, int mspResourceUID, String mspRatesFrom, Node mspRateNode) {

        resourceRatesMappings.addRateNode(context, mspResourceUID, mspRatesFrom, mspRateNode);

    }

    /**
     * Adds a simple Standard Rate for the resource.
     * 
     * @param context Transaction Scoped Xalan Context Object
     * @param mspResourceUID MSP Resource UID
     * @param mspStandardRate MSP Standard Rate
     */
    public void addDefaultResourceRate(ExpressionContext context, int mspResourceUID, double mspStandardRate) {
        // Adds a single standard rate for the UID without a rate node.
        resourceRatesMappings.addResourceRate(context, mspResourceUID, mspStandardRate);
    }

    /**
     * Builds the node list of ResourceRate Elements from the collected rates.
     * 
     * @param context Transaction Scoped Xalan Context Object
     * @return          Node list of resource rate nodes
     */
    public NodeList getResourceRatesNodeList(ExpressionContext context) {
        return resourceRatesMappings.buildResourceRates(context);
    }

    /**
     * Unlike the other methods, this takes no context. It returns the builder's rate count, so it
     * reflects only what the builder holds at the time of the call.
     */
    public int getResourceRatesNodeListLength() {
        return resourceRatesMappings.getRateCount();
    }
}
