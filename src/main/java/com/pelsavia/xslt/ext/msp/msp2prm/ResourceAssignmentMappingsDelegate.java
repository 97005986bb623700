package com.pelsavia.xslt.ext.msp.msp2prm;

import java.util.logging.Logger;

import javax.xml.datatype.DatatypeConfigurationException;

import org.apache.xalan.extensions.ExpressionContext;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is a Xalan extension delegate used to create P6 Xml Structures.
 * Each call is forwarded to a TimephasedSpreadBuilder instance.
 */
public class ResourceAssignmentMappingsDelegate {

    private TimephasedSpreadBuilder resourceAssignmentMappings = null;

    public ResourceAssignmentMappingsDelegate() {
        resourceAssignmentMappings = new TimephasedSpreadBuilder();
    }

    public ResourceAssignmentMappingsDelegate(ExpressionContext context, Logger logger) {
        resourceAssignmentMappings = new TimephasedSpreadBuilder(context, logger);
    }

    /**
     * calMapObj is forwarded as is, so the spread sees the calendars registered on that delegate
     * instance. A DatatypeConfigurationException from the builder reaches the caller unchanged.
     */
    public Node getSpreadDataFromTimephasedData(ExpressionContext context, NodeList mspTimephasedDataNodeList, CalendarMappingsDelegate calMapObj, int mspTaskUID, String mspStart, String mspFinish)
            throws DatatypeConfigurationException {

        // the spread is built without the expression context
        return resourceAssignmentMappings.buildSpread(null, mspTimephasedDataNodeList, calMapObj, mspTaskUID, mspStart, mspFinish);
    }

    public String getRateSource(ExpressionContext context) {
        return resourceAssignmentMappings.getResourceRateSource(context);
    }

    /**
     * The MSP cost rate table selects the rate type description.
     */
    public String getRateType(ExpressionContext context, int mspCostRateTable) {
        return resourceAssignmentMappings.getRateTypeDescription(context, mspCostRateTable);
    }
}
