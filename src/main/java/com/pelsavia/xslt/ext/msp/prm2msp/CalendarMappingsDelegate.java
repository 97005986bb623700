/*
 * Exposes calendar id assignment and the day-name and finish-time conversions to a stylesheet.
 * Each call is forwarded to one CalendarMappings, whose id counter and resource map therefore last
 * as long as this delegate. setResourceCalendarObjectId should run before
 * getNextResourceCalendarObjectId, and getResourceCalendarUID sees only ids drawn through this
 * same delegate.
 */
package com.pelsavia.xslt.ext.msp.prm2msp;

import java.util.logging.Logger;

import org.apache.xalan.extensions.ExpressionContext;
import org.w3c.dom.Node;

public class CalendarMappingsDelegate {

  private CalendarMappings calendarMappings = null;

  public CalendarMappingsDelegate() {
    super();
    calendarMappings = new CalendarMappings();
  }

  public CalendarMappingsDelegate(ExpressionContext context, Logger logger) {
    super();
    calendarMappings = new CalendarMappings(context, logger);
  }

  /**
   * Seeds the highest calendar id already in use; the next draw returns one more than this value.
   */
  public void setResourceCalendarObjectId(ExpressionContext context, int prmMaxCalendarObjectId) {
    calendarMappings.setMaxCalendarObjectId(context, prmMaxCalendarObjectId);
  }

  public int getNextResourceCalendarObjectId(ExpressionContext context, int prmResourceObjectId) {
    return calendarMappings.nextResourceCalendarObjectId(context, prmResourceObjectId);
  }

  public int getResourceCalendarUID(ExpressionContext context, int prmResourceObjectId,
                                    int prmResourceCalendarObjectId) {
    return calendarMappings.getResourceCalendarUid(context, prmResourceObjectId,
                                                   prmResourceCalendarObjectId);
  }

  public int getDayType(ExpressionContext context, String prmDayOfWeek) {
    return calendarMappings.dayOfWeekToInt(context, prmDayOfWeek);
  }

  public String getAdjustedToTime(ExpressionContext context, Node prmFinishNode) {
    return calendarMappings.adjustedFinishTime(context, prmFinishNode);
  }
}
