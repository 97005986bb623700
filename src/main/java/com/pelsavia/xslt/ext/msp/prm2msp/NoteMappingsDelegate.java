/*
 * Stores names by object id and looks them up again for a stylesheet, forwarding to one
 * ObjectNameRegistry. The only constructor takes a context and a logger, so every instance
 * receives both.
 */
package com.pelsavia.xslt.ext.msp.prm2msp;

import java.util.logging.Logger;

import org.apache.xalan.extensions.ExpressionContext;

public class NoteMappingsDelegate {

  private ObjectNameRegistry noteMappings = null;

  public NoteMappingsDelegate(ExpressionContext context, Logger logger) {
    super();
    noteMappings = new ObjectNameRegistry(context, logger);
  }

  public void addNoteMapping(ExpressionContext context, int prmObjectId, String prmName) {
    noteMappings.putName(context, prmObjectId, prmName);
  }

  public String getNameFromObjectId(ExpressionContext context, int prmObjectId) {
    return noteMappings.lookupName(context, prmObjectId);
  }
}
