/*
 * Gives resources new calendar ids and resolves which calendar id a resource should use. It also
 * converts day names and finish times for the stylesheet. The id counter and the resource-to-id
 * map are shared state: setMaxCalendarObjectId seeds the counter, nextResourceCalendarObjectId
 * increments it and records the result, and getResourceCalendarUid reads that record. For example,
 * seeding 40 and then drawing for resource 7 yields 41, and a later lookup for resource 7 returns
 * 41 whatever calendar id is passed.
 */
package com.pelsavia.xslt.ext.msp.prm2msp;

import com.pelsavia.integration.client.bo.InvalidValueException;
import com.pelsavia.integration.util.DayOfWeekHelper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.xalan.extensions.ExpressionContext;
import org.w3c.dom.Node;

public class CalendarMappings {
  private Logger logger = null;

  /**
   * Keyed by resource object id; a second draw for the same resource replaces its earlier id.
   */
  private final Map<Integer, Integer> calendarUidMap =
    new HashMap<Integer, Integer>();
  /**
   * Holds the last id handed out; it starts at 0, so draws made without seeding begin at 1.
   */
  private int maxCalendarObjectId = 0;

  public CalendarMappings() {
  }

  public CalendarMappings(ExpressionContext context, Logger logger) {
    super();
    this.logger = logger;
  }

  public void setMaxCalendarObjectId(ExpressionContext context,
                                     int prmMaxCalendarObjectId) {
    try {
      maxCalendarObjectId = prmMaxCalendarObjectId;

    } catch (Exception e) {
      maxCalendarObjectId = 0;
    }
  }

  public int nextResourceCalendarObjectId(ExpressionContext context,
                                          int prmResourceObjectId) {
    ++maxCalendarObjectId;
    calendarUidMap.put(prmResourceObjectId, maxCalendarObjectId);
    return maxCalendarObjectId;
  }

  public int getResourceCalendarUid(ExpressionContext context,
                                    int prmResourceObjectId,
                                    int prmResourceCalendarObjectId) {
    // A resource never given an id by nextResourceCalendarObjectId falls back to the calendar id
    // passed in, so resource 8 with calendar 3 gives 3.
    Integer calendarUID = calendarUidMap.get(prmResourceObjectId);

    if (calendarUID != null) {
      return calendarUID.intValue();
    }

    return prmResourceCalendarObjectId;
  }

  /**
   * Returns -1 when the helper rejects the day name, logging at SEVERE, or printing the stack
   * trace when there is no logger.
   */
  public int dayOfWeekToInt(ExpressionContext context, String prmDayOfWeek) {
    try {
      return DayOfWeekHelper.toInt(prmDayOfWeek);
    } catch (InvalidValueException e) {
      if (logger != null) {
        logger.log(Level.SEVERE, e.getMessage());
      } else {
        e.printStackTrace();
      }
    }
    return -1;
  }

  /**
   * Adds a minute to the finish time and returns only its time of day, without a time zone.
   *
   * @param prmFinishNode
   * @return finish time, or an empty string if the node is not a filled Finish element
   */
  private String formatFinishTime(Node prmFinishNode) {
    String adjustedTime = "";
    try {

      // Any other kind of node, or a Finish element with no children, leaves the result as the
      // empty string.
      if (prmFinishNode.getNodeType() == Node.ELEMENT_NODE &&
        prmFinishNode.getNodeName().equalsIgnoreCase("Finish") &&
        prmFinishNode.hasChildNodes()) {
        DatatypeFactory dtFactory = DatatypeFactory.newInstance();

        // A lexically invalid value throws an unchecked exception that is not caught here; only a
        // factory configuration failure is swallowed, which leaves the empty string.
        XMLGregorianCalendar xmlToTime =
          dtFactory.newXMLGregorianCalendar(prmFinishNode.getFirstChild().getNodeValue());

        // Reads the instant back in the JVM's default time zone, so a value with an offset is
        // shifted into local time and a value without one is taken as local already.
        Calendar toTime = Calendar.getInstance();
        toTime.setTime(xmlToTime.toGregorianCalendar().getTime());
        // Adding the minute carries into the hour and the day, so 16:59:00 becomes 17:00:00 and
        // 23:59:00 becomes 00:00:00.
        toTime.add(Calendar.MINUTE, 1);
        int hour = toTime.get(Calendar.HOUR_OF_DAY),
          minutes = toTime.get(Calendar.MINUTE);
        adjustedTime = dtFactory.newXMLGregorianCalendarTime(hour, minutes,
                                                             toTime.get(Calendar.SECOND),
                                                             DatatypeConstants.FIELD_UNDEFINED).toXMLFormat();
      }
    } catch (DatatypeConfigurationException dte) {
    }

    return adjustedTime;
  }

  public String adjustedFinishTime(ExpressionContext context, Node prmFinishNode) {
    return formatFinishTime(prmFinishNode);
  }
}
