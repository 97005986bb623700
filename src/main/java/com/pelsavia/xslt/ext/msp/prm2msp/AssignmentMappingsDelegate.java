/*
 * Exposes the assignment conversions under the names a stylesheet calls. Each call is forwarded,
 * arguments unchanged, to one AssignmentMappings held for the delegate's lifetime.
 */
package com.pelsavia.xslt.ext.msp.prm2msp;

import java.util.logging.Logger;

import org.apache.xalan.extensions.ExpressionContext;

public class AssignmentMappingsDelegate {
  private AssignmentMappings assignmentMappings = null;

  public AssignmentMappingsDelegate() {
    super();
    assignmentMappings = new AssignmentMappings();
  }

  /**
   * Hands the context and logger to the wrapped mapper, so warnings about unsupported period types
   * reach this logger; the no-argument constructor gives it no logger.
   */
  public AssignmentMappingsDelegate(ExpressionContext context, Logger logger) {
    super();
    assignmentMappings = new AssignmentMappings(context, logger);
  }

  public int getTimephaedDataUnitFromPeriodType(ExpressionContext context, String prmPeriodType) {
    return assignmentMappings.periodTypeToDataUnit(context, prmPeriodType);
  }

  public int getWorkContour(ExpressionContext context, int prmResourceCurveObjectId) {
    return assignmentMappings.curveToContourType(context, prmResourceCurveObjectId);
  }

  public int getCostRateTable(ExpressionContext context, String prmRateType) {
    return assignmentMappings.rateTypeToIndex(context, prmRateType);
  }
}
