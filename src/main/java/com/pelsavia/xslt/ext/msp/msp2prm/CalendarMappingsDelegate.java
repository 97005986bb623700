package com.pelsavia.xslt.ext.msp.msp2prm;

import java.util.logging.Logger;

import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.xalan.extensions.ExpressionContext;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is a Xalan extension delegate used to create P6 Xml Structures.
 * Each call is forwarded to a CalendarFunctions instance.
 */
public class CalendarMappingsDelegate {

    /**
     * Calendars, week days and task-to-calendar links are all kept in this one instance.
     * ResourceAssignmentMappingsDelegate receives this delegate as calMapObj.
     */
    private CalendarFunctions calendarMappings = null;

    public CalendarMappingsDelegate() {
        calendarMappings = new CalendarFunctions();
    }

    public CalendarMappingsDelegate(ExpressionContext context, Logger logger) {
        calendarMappings = new CalendarFunctions(context, logger);
    }

    public String getCalendarType(ExpressionContext context, int mspIsBaseCalendar) {
        return calendarMappings.getCalendarType(context, mspIsBaseCalendar);
    }

    public String getDayOfWeek(ExpressionContext context, int mspDayType) {
        // Takes an MSP day type and returns the P6 day-of-week name.
        return calendarMappings.getDayOfWeekName(context, mspDayType);

    }

    public String getAdjustedStartTime(ExpressionContext context, Node mspFromTimeNode) {
        return calendarMappings.getFromTime(context, mspFromTimeNode);
    }

    public String getAdjustedFinishTime(ExpressionContext context, Node mspToTimeNode) {
        return calendarMappings.getToTime(context, mspToTimeNode);
    }

    /**
     * The exception nodes are built from the week-day nodes given with the calendar UID.
     */
    public NodeList getHolidayOrExeptionNodeList(ExpressionContext context, int mspCalendarUID, NodeList mspWeekDayNodes) {
        return calendarMappings.buildExceptionNodes(context, mspCalendarUID, mspWeekDayNodes);

    }

    /**
     * Creates the entry for mspCalendarUID. Its week days are added separately through
     * addWeekDayToMspCalendarMap.
     */
    public void addMspCalendarToMap(ExpressionContext context, int mspCalendarUID) {
        calendarMappings.createCalendar(context, mspCalendarUID);
    }

    /**
     * Adds a week day entry to the specified MSP calendar.
     * 
     * @param context Execution Context Object
     * @param mspCalendarUID MSP Calendar UID
     * @param dayOfWeek MSP Day of the Week
     * @param isWorking whether the day is a working day
     * @param fromTime MSP start time for the day
     * @param toTime  MSP end time for the day
     */
    public void addWeekDayToMspCalendarMap(ExpressionContext context, int mspCalendarUID, int dayOfWeek, int isWorking, String fromTime, String toTime) {
        calendarMappings.setWeekDay(context, mspCalendarUID, dayOfWeek, isWorking, fromTime, toTime);
    }

    public void addTaskCalendarMapping(ExpressionContext context, int mspTaskUID, int mspCalendarUID) {
        calendarMappings.assignTaskCalendar(context, mspTaskUID, mspCalendarUID);
    }

    /**
     * @param context Execution Context Object
     * @param mspTaskUID MSP Task UID
     * @return MSP Calendar UID of the task
     */
    public int getMspTaskCalendarUID(ExpressionContext context, int mspTaskUID) {
        return calendarMappings.getTaskCalendar(context, mspTaskUID);
    }

    /**
     * Unlike the other methods, this takes no ExpressionContext, so Java code can call it directly
     * without a transform context.
     */
    public boolean isWorking(int mspCalendarUID, XMLGregorianCalendar calendarDateTime) {
        return calendarMappings.isWorkingTime(mspCalendarUID, calendarDateTime);
    }
}
