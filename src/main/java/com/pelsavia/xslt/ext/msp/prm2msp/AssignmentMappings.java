/*
 * Converts period-type strings, resource curve ids and rate-type strings into the integer codes a
 * stylesheet writes. Each method stands alone, and no state is shared beyond the optional logger.
 * An unsupported period type gives -1, an unknown curve id gives 8, and a blank or unknown rate
 * type gives 0.
 */
package com.pelsavia.xslt.ext.msp.prm2msp;

import com.pelsavia.integration.client.bo.enm.RateType;
import com.pelsavia.integration.client.bo.enm.SpreadPeriodType;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.xalan.extensions.ExpressionContext;

public class AssignmentMappings {
  /**
   * Stays null with the no-argument constructor; failures then print a stack trace instead of
   * being logged.
   */
  private Logger logger = null;

  public AssignmentMappings() {
  }

  public AssignmentMappings(ExpressionContext context, Logger logger) {
    super();
    this.logger = logger;
  }

  /**
   * Compares the input case-insensitively with each spread period type's description in turn, so
   * "day" matches DAY and gives 2. A value matching none reaches the throw below and ends as -1. A
   * null string fails at the first comparison and also ends as -1.
   */
  public int periodTypeToDataUnit(ExpressionContext context, String prmPeriodType) {
    try {
      if (prmPeriodType.equalsIgnoreCase(SpreadPeriodType.HOUR.getDescription())) {
        return 1;
      }
      if (prmPeriodType.equalsIgnoreCase(SpreadPeriodType.DAY.getDescription())) {
        return 2;
      }
      if (prmPeriodType.equalsIgnoreCase(SpreadPeriodType.WEEK.getDescription())) {
        return 3;
      }
      if (prmPeriodType.equalsIgnoreCase(SpreadPeriodType.MONTH.getDescription())) {
        return 5;
      }
      if (prmPeriodType.equalsIgnoreCase(SpreadPeriodType.YEAR.getDescription())) {
        return 8;
      }
      throw new Exception(getClass().toString() +
              " : Spread Period Type not supported: " +
              prmPeriodType);
    } catch (Exception e) {
      if (logger != null) {
        logger.log(Level.WARNING, e.getMessage());
      } else {
        e.printStackTrace();
      }
    }
    return -1;
  }

  public int curveToContourType(ExpressionContext context, int prmResourceCurveObjectId) {

    // An assignment without a curve arrives as 0: Xalan turns the NaN of a missing value into int 0.
    if (prmResourceCurveObjectId == 0) {
      return 0;
    }
    // Ids 9 through 21 each have a fixed code: 11 gives 6, 19 gives 1, and 13 gives 0 like a
    // missing curve. Every other id falls to the default of 8.
    switch (prmResourceCurveObjectId) {
      case 9:
        return 8;
      case 10:
        return 8;
      case 11:
        return 6;
      case 12:
        return 8;
      case 13:
        return 0;
      case 14:
        return 5;
      case 15:
        return 8;
      case 16:
        return 7;
      case 17:
        return 8;
      case 18:
        return 2;
      case 19:
        return 1;
      case 20:
        return 3;
      case 21:
        return 4;
      default:
        return 8;
    }

  }

  /**
   * Blank or whitespace-only input gives 0 before any lookup. Otherwise the five cost-per-quantity
   * rate types map to 0 through 4 in order, so COSTPERQTY3 gives 2, and any other lookup result
   * also gives 0.
   */
  public int rateTypeToIndex(ExpressionContext context, String prmRateType) {
    if (prmRateType == null || prmRateType.trim().length() == 0) {
      return 0;
    } else {
      RateType rateType = RateType.getRateType(prmRateType);
      if (rateType == RateType.COSTPERQTY) {
        return 0;
      } else if (rateType == RateType.COSTPERQTY2) {
        return 1;
      } else if (rateType == RateType.COSTPERQTY3) {
        return 2;
      } else if (rateType == RateType.COSTPERQTY4) {
        return 3;
      } else if (rateType == RateType.COSTPERQTY5) {
        return 4;
      }
    }
    return 0;
  }

}
