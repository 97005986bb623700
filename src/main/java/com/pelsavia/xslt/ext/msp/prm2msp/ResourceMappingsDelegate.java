/*
 * Forwards resource-type and material queries to one MaterialIdCollector kept for the delegate's
 * lifetime.
 */
package com.pelsavia.xslt.ext.msp.prm2msp;

import java.util.logging.Logger;

import org.apache.xalan.extensions.ExpressionContext;

public class ResourceMappingsDelegate {
  private MaterialIdCollector resourceMappings = null;

  public ResourceMappingsDelegate() {
    super();
    resourceMappings = new MaterialIdCollector();
  }

  public ResourceMappingsDelegate(ExpressionContext context, Logger logger) {
    super();
    resourceMappings = new MaterialIdCollector(context, logger);
  }

  /**
   * Passes the object id along with the type to registerMaterial; isMaterial queries the same
   * collector by that object id.
   */
  public int getResourceType(ExpressionContext context, int prmObjectId, String prmResourceType) {
    return resourceMappings.registerMaterial(context, prmObjectId, prmResourceType);
  }

  public int isMaterial(ExpressionContext context, int prmResourceObjectId) {
    return resourceMappings.isMaterial(context, prmResourceObjectId);
  }
}
