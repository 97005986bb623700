/*
 * Maps MSP resource values for a Xalan stylesheet through one ResourceTypeMapper created with the
 * delegate. Resource UIDs are boxed with Integer.valueOf before they are forwarded, and all three
 * methods share that mapper.
 */
package com.pelsavia.xslt.ext.msp.msp2prm;

import java.util.logging.Logger;

import org.apache.xalan.extensions.ExpressionContext;

/**
 * This class is a Xalan extension delegate used to create P6 Xml Structures.
 * Each call is forwarded to a ResourceTypeMapper instance.
 */
public class ResourceMappingsDelegate {

    private ResourceTypeMapper resourceMappings = null;

    public ResourceMappingsDelegate() {
        resourceMappings = new ResourceTypeMapper();
    }

    public ResourceMappingsDelegate(ExpressionContext context, Logger logger) {
        resourceMappings = new ResourceTypeMapper(context, logger);
    }

    /**
     * Returns the mapper's isLabor result for the resource type, so overtime is reported as
     * allowed exactly when that check is true.
     */
    public boolean getIsOvertimeAllowed(ExpressionContext context, int resourceType) {
        return resourceMappings.isLabor(context, resourceType);
    }

    public int isMaterialResource(ExpressionContext context, int mspResourceUID) {
        return resourceMappings.getMaterialFlag(context, Integer.valueOf(mspResourceUID));
    }

    public String getResourceType(ExpressionContext context, int mspUID, int resourceType) {
        return resourceMappings.registerResourceType(context, Integer.valueOf(mspUID), resourceType);
    }
}
