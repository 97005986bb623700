package com.pelsavia.xslt.ext.msp.msp2prm;

import java.util.logging.Logger;

import org.apache.xalan.extensions.ExpressionContext;
import org.w3c.dom.NodeList;

/**
 * This class is a Xalan extension delegate used to create P6 Xml Structures.
 * Each call is forwarded to a ResourceCurveProvider instance.
 */
public class CurveMappingsDelegate {

  private ResourceCurveProvider curveMappings = null;

  public CurveMappingsDelegate() {
    curveMappings = new ResourceCurveProvider();
  }

  public CurveMappingsDelegate(ExpressionContext context, Logger logger) {
    curveMappings = new ResourceCurveProvider(context, logger);
  }
  
  /**
   * Returns the provider's curve nodes. The context is only passed through.
   */
  public NodeList getCurveNodeList(ExpressionContext context) {
    return curveMappings.getCurveNodes(context);
  }
}
