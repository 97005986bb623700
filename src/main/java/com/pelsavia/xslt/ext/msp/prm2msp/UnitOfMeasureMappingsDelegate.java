/*
 * Loads unit-of-measure nodes and returns material labels by unit id, forwarding both calls to one
 * UomMapper.
 */
package com.pelsavia.xslt.ext.msp.prm2msp;

import java.util.logging.Logger;

import org.apache.xalan.extensions.ExpressionContext;
import org.w3c.dom.NodeList;

public class UnitOfMeasureMappingsDelegate {
  private UomMapper unitOfMeasureMappings = null;

  public UnitOfMeasureMappingsDelegate() {
    super();
    unitOfMeasureMappings = new UomMapper();
  }

  public UnitOfMeasureMappingsDelegate(ExpressionContext context, Logger logger) {
    super();
    unitOfMeasureMappings = new UomMapper(context, logger);
  }

  public String getMaterialLabelFromUomObjectId(ExpressionContext context, int uomId) {
    return unitOfMeasureMappings.getUomLabel(context, uomId);
  }

  /**
   * Goes to the same mapper that getMaterialLabelFromUomObjectId reads, so load the list before
   * asking for labels.
   */
  public void storeUnitsOfMeasure(ExpressionContext context, NodeList uomList) {
    unitOfMeasureMappings.loadUnits(context, uomList);
  }
}
