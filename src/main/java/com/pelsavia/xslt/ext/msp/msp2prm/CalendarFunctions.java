package com.pelsavia.xslt.ext.msp.msp2prm;

import com.pelsavia.integration.client.bo.InvalidValueException;
import com.pelsavia.integration.client.bo.enm.CalendarType;
import com.pelsavia.integration.util.DayOfWeekHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xalan.extensions.ExpressionContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XSLT extension functions for working with MSP calendars
 */
public class CalendarFunctions
{
    /* Logger for writing log files */
    private Logger logger = null;

    /* Stores the calendars defined in this MSP XML file keyed by MSP UID */
    private final Map<Integer, CalendarData> calendars = new HashMap<Integer, CalendarData>();

    /* Maps a task to a calendar. Key is MSP Task UID. Value is MSP Calendar UID */
    private final Map<Integer, Integer> taskCalendars = new HashMap<Integer, Integer>();

    /**
     * Default constructor
     */
    public CalendarFunctions()
    {
    }

    /**
     * Constructor
     * @param context The XSLT context
     * @param logger The owning logger
     */
    public CalendarFunctions(ExpressionContext context,
                             Logger logger)
    {
        // The default constructor leaves the logger null, so every catch block here checks for
        // null and falls back to printing the stack trace.
        this.logger = logger;
    }

    /**
     * Converts a MSP IsBaseCalendar to a P6 calendar type
     * @param context The XSLT context
     * @param mspIsBaseCalendar The MSP IsBaseCalendar
     * @return The P6 calendar type that corresponds to the MSP 'IsBaseCalendar'
     */
    public String getCalendarType(ExpressionContext context,
                                  int mspIsBaseCalendar)
    {
        // MSP IsBaseCalendar 1 maps to a project calendar and 0 maps to a resource calendar. Any
        // other value also falls through to project.
        switch (mspIsBaseCalendar)
        {
            case 0:
                return CalendarType.RESOURCE.getDescription();
            case 1:
                return CalendarType.PROJECT.getDescription();
            default:
                // Default calendar to project
                return CalendarType.PROJECT.getDescription();
        }
    }

    /**
     * Converts a MSP day of week to a name
     * @param context The XSLT context
     * @param mspDayType The MSP day type
     * @return The P6 day of week that corresponds to the MSP WeekDay day type
     */
    public String getDayOfWeekName(ExpressionContext context,
                                   int mspDayType)
    {
        // An out-of-range day type makes DayOfWeekHelper throw InvalidValueException. It is logged
        // here and the caller gets an empty string instead of a failed transform.
        try
        {
            return DayOfWeekHelper.toString(mspDayType);
        }
        catch(InvalidValueException e)
        {
            // Log exception and return an empty name
            if (logger != null)
            {
                logger.log(Level.SEVERE, e.getMessage());
            }
            else
            {
                e.printStackTrace();
            }

            return "";
        }
    }

    /**
     * Converts MSP FromTime to P6 WorkTime Start. MSP
     * allows the user to enter the FromTime and ToTime
     * to the minute while P6 only allows the FromTime
     * and ToTime on the half hour. This function Will
     * alter the FromTime as follows:
     * <p/>
     * if minute is > 30 then it will be set to 30
     * else if < 30 it will be set to 0
     * <p/>
     * This will result in the MSP FromTime range being
     * narrowed and therefore the total time being decreased.
     *
     * @param mspFromTimeNode The MSP FromTime node to adjust
     * @return The adjusted MSP FromTime
     */
    private String adjustFromTime(Node mspFromTimeNode)
    {
        // Stays empty unless the node is an element named FromTime (any case) with text, or if the
        // factory cannot be created.
        String adjustedFromTime = "";
        XMLGregorianCalendar fromTime;

        try
        {
            if ((mspFromTimeNode.getNodeType() == Node.ELEMENT_NODE) &&
                    (mspFromTimeNode.getNodeName().equalsIgnoreCase("FromTime")) &&
                    (mspFromTimeNode.hasChildNodes()))
            {
                DatatypeFactory dtFactory = DatatypeFactory.newInstance();
                // The first child's text is parsed as an XML Schema time, such as 08:45:00.
                fromTime = dtFactory.newXMLGregorianCalendar(mspFromTimeNode.getFirstChild().getNodeValue());

                int minutes = fromTime.getMinute();

                // This moves the start later, never earlier, so the working range only shrinks.
                // For example, 08:45 becomes 08:30, 08:15 becomes 08:00, and 08:30 is kept.
                // Seconds are left as parsed.
                if (minutes > 30)
                {
                    minutes = 30;
                }
                else if (minutes < 30)
                {
                    minutes = 0;
                }

                fromTime.setMinute(minutes);
                adjustedFromTime = fromTime.toXMLFormat();
            }
        }
        catch (DatatypeConfigurationException dtce)
        {
            // Log exception
            if (logger != null)
            {
                logger.log(Level.SEVERE, dtce.getMessage(), dtce);
            }
            else
            {
                dtce.printStackTrace();
            }
        }

        return adjustedFromTime;
    }

    /**
     * Converts a MSP ToTime to a P6 WorkTime Finish. As
     * mentioned in the comments for the adjustFromTime()
     * method, P6 does not allow arbitrary ToTimes like MSP.
     * For the ToTime, the following logic is used:
     * <p/>
     * if minute == 0 then set minute to 59 and also subtract hour by 1
     * if minute <= 30 set minute to 29
     * if minute > 30 set minute to 59
     * <p/>
     * The goal is to set the ToTime to < the MSP total. In other words,
     * MSP 3:00 is P6 2:59. MSP 3:30 is P6 3:29.
     * <p/>
     * This equates to minimal (a few minutes) differences between
     * the MSP and P6 work hours.
     *
     * @param mspToTimeNode The MSP ToTime node to adjust
     * @return The adjusted MSP ToTime
     */
    private String adjustToTime(Node mspToTimeNode)
    {
        // Returns an empty string under the same conditions as adjustFromTime, with the element
        // name ToTime instead of FromTime.
        String adjustedToTime = "";
        XMLGregorianCalendar toTime;

        try
        {
            if ((mspToTimeNode.getNodeType() == Node.ELEMENT_NODE) &&
                    (mspToTimeNode.getNodeName().equalsIgnoreCase("ToTime")) &&
                    (mspToTimeNode.hasChildNodes()))
            {
                DatatypeFactory dtFactory = DatatypeFactory.newInstance();
                toTime = dtFactory.newXMLGregorianCalendar(mspToTimeNode.getFirstChild().getNodeValue());

                int minutes = toTime.getMinute();
                int hours = toTime.getHour();

                // Midnight is kept as 00:00 rather than being wrapped back to 23:59 of the
                // previous day.
                if ((hours == 0) && (minutes == 0))
                {
                    hours = 0;
                    minutes = 0;
                }
                else if (minutes == 0)
                {
                    minutes = 59;

                    if (hours > 0)
                    {
                        --hours;
                    }
                }
                else if (minutes <= 30)
                {
                    minutes = 29;
                }
                else
                {
                    minutes = 59;
                }

                toTime.setMinute(minutes);
                toTime.setHour(hours);
                adjustedToTime = toTime.toXMLFormat();
            }
        }
        catch (DatatypeConfigurationException dtce)
        {
            // Log exception
            if (logger != null)
            {
                logger.log(Level.SEVERE, dtce.getMessage(), dtce);
            }
            else
            {
                dtce.printStackTrace();
            }
        }

        return adjustedToTime;
    }

    /**
     * Returns a MSP FromTime for P6 WorkTime Start
     * @param context The XSLT context
     * @param mspFromTime The MSP FromTime DOM element
     * @return The MSP FromTime
     */
    public String getFromTime(ExpressionContext context,
                              Node mspFromTime)
    {
        return adjustFromTime(mspFromTime);
    }

    /**
     * Returns a MSP ToTime for P6 WorkTime Finish
     * @param context The XSLT context
     * @param mspToTime The MSP ToTime DOM element
     * @return The MSP ToTime
     */
    public String getToTime(ExpressionContext context,
                            Node mspToTime)
    {
        return adjustToTime(mspToTime);
    }

    /**
     * Builds P6 exceptions from a MSP WeekDays calendar element
     * @param context The XSLT context
     * @param calendarUid The MSP calendar to get exceptions for
     * @param weekDays The week days DOM nodes
     * @return DOM nodes tha represent the exceptions from the WeekDays
     */
    public NodeList buildExceptionNodes(ExpressionContext context,
                                        int calendarUid,
                                        NodeList weekDays)
    {
        // Returned empty when weekDays is empty. An exception anywhere below stops processing of
        // the remaining days, but nodes already added are still returned.
        NodeCollection holidayOrExceptionsNodeList = new NodeCollection();

        try
        {
            if (weekDays.getLength() > 0)
            {
                // Default document builder
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // The generated elements belong to this new standalone document, not to the source
                // tree.
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document holidayOrExceptionDoc = db.newDocument();

                DatatypeFactory dtFactory = DatatypeFactory.newInstance();

                Node weekDayNode = null;
                Node weekDayChildNode = null;
                Node dayWorkingNode = null;
                Node timePeriodNode = null;
                Node timePeriodChildNode = null;
                Node fromDateNode = null;
                Node toDateNode = null;
                Node fromTimeNode = null;
                Node toTimeNode = null;
                Node workingTimeChildNode = null;
                Node workingTimeNode = null;
                NodeList weekDayChildNodes = null;
                NodeList workingTimesNodeList = null;
                NodeList timePeriodChildNodes = null;
                NodeList workingTimeChildNodes = null;
                XMLGregorianCalendar fromDate = null;
                XMLGregorianCalendar toDate = null;

                boolean dayWorking = false;

                for (int i = 0; i < weekDays.getLength(); i++)
                {
                    weekDayNode = weekDays.item(i);
                    // Each WeekDay starts afresh, so nothing of the one before is carried over.
                    dayWorking = false;
                    workingTimesNodeList = null;
                    fromDate = null;
                    toDate = null;

                    if (weekDayNode.hasChildNodes())
                    {
                        weekDayChildNodes = weekDayNode.getChildNodes();

                        for (int j = 0; j < weekDayChildNodes.getLength(); j++)
                        {
                            weekDayChildNode = weekDayChildNodes.item(j);

                            if ((weekDayChildNode.getNodeType() == Node.ELEMENT_NODE) &&
                                    (weekDayChildNode.getNodeName().equalsIgnoreCase("DayWorking")))
                            {
                                dayWorkingNode = weekDayChildNode.getFirstChild();

                                if (dayWorkingNode != null)
                                {
                                    // Only the text "1" marks a working day. Any other value,
                                    // including "0", means non-working.
                                    dayWorking = dayWorkingNode.getNodeValue().equalsIgnoreCase("1");
                                }
                            }
                            else if ((weekDayChildNode.getNodeType() == Node.ELEMENT_NODE) &&
                                    (weekDayChildNode.getNodeName().equalsIgnoreCase("WorkingTimes")))
                            {
                                // There may be more than one WorkingTime for each day
                                if (weekDayChildNode.hasChildNodes())
                                {
                                    // The whole child list is kept. Each WorkingTime in it is
                                    // expanded later, once per date in the period.
                                    workingTimesNodeList = weekDayChildNode.getChildNodes();
                                }
                            }
                            else if ((weekDayChildNode.getNodeType() == Node.ELEMENT_NODE) &&
                                    (weekDayChildNode.getNodeName().equalsIgnoreCase("TimePeriod")))
                            {
                                // There may only be one TimePeriod per day
                                timePeriodNode = weekDayChildNode;

                                if (timePeriodNode.hasChildNodes())
                                {
                                    timePeriodChildNodes = timePeriodNode.getChildNodes();

                                    for (int k = 0; k < timePeriodChildNodes.getLength(); k++)
                                    {
                                        timePeriodChildNode = timePeriodChildNodes.item(k);

                                        if (timePeriodChildNode.getNodeType() == Node.ELEMENT_NODE)
                                        {
                                            if (timePeriodChildNode.getNodeName().equalsIgnoreCase("FromDate"))
                                            {
                                                fromDateNode = timePeriodChildNode.getFirstChild();

                                                if (fromDateNode != null)
                                                {
                                                    // FromDate and ToDate are parsed as XML Schema
                                                    // dateTime values.
                                                    fromDate = dtFactory.newXMLGregorianCalendar(fromDateNode.getNodeValue());
                                                }
                                            }
                                            else if (timePeriodChildNode.getNodeName().equalsIgnoreCase("ToDate"))
                                            {
                                                toDateNode = timePeriodChildNode.getFirstChild();

                                                if (toDateNode != null)
                                                {
                                                    toDate = dtFactory.newXMLGregorianCalendar(toDateNode.getNodeValue());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Without a TimePeriod the WeekDay names no dates.
                        if ((fromDate == null) || (toDate == null))
                        {
                            continue;
                        }

                        // Walk each day from FromDate up to ToDate
                        Calendar exceptionDateRange = Calendar.getInstance();
                        // The walk uses the JVM default time zone, because Calendar.getInstance()
                        // is used.
                        exceptionDateRange.setTime(fromDate.toGregorianCalendar().getTime());

                        // TimePeriod indicates at least one holiday or exception
                        do
                        {
                            Node holidayOrExceptionNode = holidayOrExceptionDoc.createElement("HolidayOrException");
                            holidayOrExceptionsNodeList.addNode(holidayOrExceptionNode);

                            // The date built below is also the key passed to setException.
                            // isWorkingTime rebuilds its keys with the same fields (midnight,
                            // undefined zone) so that map lookups match. MONTH gets +1 because
                            // Calendar months start at 0.
                            Node dateNode = holidayOrExceptionDoc.createElement("Date");
                            // Leave the zone undefined so no TZ portion (ie, -0400) appears in the date
                            XMLGregorianCalendar holidayOrExceptionDate = dtFactory.newXMLGregorianCalendar(
                                    exceptionDateRange.get(Calendar.YEAR),
                                    exceptionDateRange.get(Calendar.MONTH) + 1,
                                    exceptionDateRange.get(Calendar.DATE),
                                    0,
                                    0,
                                    0,
                                    0,
                                    DatatypeConstants.FIELD_UNDEFINED);

                            dateNode.setTextContent(holidayOrExceptionDate.toXMLFormat());

                            holidayOrExceptionNode.appendChild(dateNode);

                            // There may be more than one WorkTime associated with an Exception
                            Element workTimeElement = null;

                            // A working day with WorkingTimes gets one WorkTime per WorkingTime
                            // child. A non-working day always gets a nil WorkTime, even if
                            // WorkingTimes are present.
                            if (dayWorking && (workingTimesNodeList != null))
                            {
                                for (int w = 0; w < workingTimesNodeList.getLength(); w++)
                                {
                                    workingTimeNode = workingTimesNodeList.item(w);

                                    // Whitespace text nodes between WorkingTime elements have no
                                    // children, so they are skipped here.
                                    if (workingTimeNode.hasChildNodes())
                                    {
                                        workTimeElement = holidayOrExceptionDoc.createElement("WorkTime");

                                        workingTimeChildNodes = workingTimeNode.getChildNodes();

                                        String fromTime = null;
                                        String toTime = null;

                                        for (int k = 0; k < workingTimeChildNodes.getLength(); k++)
                                        {
                                            workingTimeChildNode = workingTimeChildNodes.item(k);

                                            if (workingTimeChildNode.getNodeType() == Node.ELEMENT_NODE)
                                            {
                                                if (workingTimeChildNode.getNodeName().equalsIgnoreCase("FromTime"))
                                                {
                                                    fromTimeNode = workingTimeChildNode.getFirstChild();

                                                    if (fromTimeNode != null)
                                                    {
                                                        // The element itself is passed, not its text node,
                                                        // because adjustFromTime checks the element name.
                                                        fromTime = adjustFromTime(workingTimeChildNode);

                                                        // Create Start in WorkTime
                                                        Node startNode = holidayOrExceptionDoc.createElement("Start");
                                                        startNode.setTextContent(fromTime);
                                                        workTimeElement.appendChild(startNode);
                                                    }
                                                }
                                                else if (workingTimeChildNode.getNodeName().equalsIgnoreCase("ToTime"))
                                                {
                                                    toTimeNode = workingTimeChildNode.getFirstChild();

                                                    if (toTimeNode != null)
                                                    {
                                                        toTime = adjustToTime(workingTimeChildNode);

                                                        // Create Finish in WorkTime
                                                        Node finishNode = holidayOrExceptionDoc.createElement("Finish");
                                                        finishNode.setTextContent(toTime);
                                                        workTimeElement.appendChild(finishNode);
                                                    }
                                                }
                                            }
                                        }

                                        holidayOrExceptionNode.appendChild(workTimeElement);

                                        // This is called once per WorkingTime, so each call adds
                                        // one more TimeRange to the same date's schedule.
                                        setException(calendarUid, holidayOrExceptionDate, dayWorking, fromTime, toTime);
                                    }
                                }
                            }
                            else
                            {
                                // No WorkingTimes so create a "blank" WorkTime
                                workTimeElement = holidayOrExceptionDoc.createElement("WorkTime");
                                // Set as a plain attribute name. No namespace is attached here.
                                workTimeElement.setAttribute("xsi:nil", "true");
                                holidayOrExceptionNode.appendChild(workTimeElement);

                                // Recording the day as an exception ensures isWorkingTime finds it
                                // before falling back to the weekday schedule.
                                setException(calendarUid, holidayOrExceptionDate, dayWorking, null, null);
                            }

                            // Add a day to the "temp" date and continue
                            exceptionDateRange.add(Calendar.DATE, 1);
                        } while (exceptionDateRange.before(toDate.toGregorianCalendar()));
                    }
                }
            }
        }
        catch(Exception e)
        {
            if (logger != null)
            {
                logger.log(Level.SEVERE, e.getMessage());
            }
            else
            {
                e.printStackTrace();
            }
        }

        return holidayOrExceptionsNodeList;
    }

    /**
     * Get the calendar registered with the specified UID
     * @param calendarUID The UID of the MSP calendar
     * @return The MSP calendar
     */
    private CalendarData getCalendar(int calendarUID)
    {
        // Unknown UIDs are created and registered on first use, so this never returns null. A new
        // calendar has all seven days working with no time ranges.
        CalendarData mspCalendar = calendars.get(calendarUID);

        if (mspCalendar == null)
        {
            mspCalendar = new CalendarData();
            calendars.put(calendarUID, mspCalendar);
        }

        return mspCalendar;
    }

    /**
     * Create a new calendar and register it under the specified UID
     * @param context The XSLT context
     * @param calendarUID The UID of the MSP calendar
     */
    public void createCalendar(ExpressionContext context,
                               int calendarUID)
    {
        // Replaces any calendar already under this UID, discarding its weekdays and exceptions.
        calendars.put(calendarUID, new CalendarData());
    }

    /**
     * Add a work day to the specified calendar
     * @param context The XSLT context
     * @param calendarUID The UID of the MSP calendar
     * @param dayOfWeek The work day is for this day of the week
     * @param isWorking If 1, the work day is a working day. Otherwise the
     *                  work day is a non-working day.
     * @param fromTime Describes the beginning of the time range for the work day
     * @param toTime Describes the end of the time range for the work day
     */
    public void setWeekDay(ExpressionContext context,
                           int calendarUID,
                           int dayOfWeek,
                           int isWorking,
                           String fromTime,
                           String toTime)
    {
        CalendarData mspCalendar = getCalendar(calendarUID);

        // dayOfWeek must be 1 to 7 in Calendar.DAY_OF_WEEK order (1 is Sunday). Any other value
        // throws ArrayIndexOutOfBoundsException.
        DaySchedule mspWeekDay = mspCalendar.weekDays[dayOfWeek-1];

        mspWeekDay.working = isWorking == 1;

        if(mspWeekDay.working && fromTime != null && toTime != null)
        {
            // Repeated calls for the same day add ranges. The working flag is taken from the last
            // call.
            mspWeekDay.timeRanges.add(new TimeRange(fromTime, toTime));
        }
    }

    /**
     * Add an exception to the specified calendar
     * @param calendarUID The UID of the MSP calendar
     * @param mspDate The date of the exception
     * @param isWorking If true, this exception is a exceptional working day. If false, this
     *                  exception is an exceptional non-working day (holiday).
     * @param fromTime Describes the beginning of the time range for the work day
     * @param toTime Describes the end of the time range for the work day
     */
    private void setException(int calendarUID,
                              XMLGregorianCalendar mspDate,
                              boolean isWorking,
                              String fromTime,
                              String toTime)
    {
        CalendarData mspCalendar = getCalendar(calendarUID);

        // The key is compared by XMLGregorianCalendar equality, so dates must carry the same
        // fields as the keys built in isWorkingTime.
        DaySchedule mspException = mspCalendar.exceptions.get(mspDate);
        if(mspException == null)
        {
            mspException = new DaySchedule();
            mspCalendar.exceptions.put(mspDate, mspException);
        }

        // The last call wins for the working flag, while time ranges accumulate.
        mspException.working = isWorking;

        if(isWorking && fromTime != null && toTime != null)
        {
            mspException.timeRanges.add(new TimeRange(fromTime, toTime));
        }
    }

    /**
     * Tie a calendar to the specified task
     * @param context The XSLT context
     * @param taskUID The UID of the task to assign the MSP calendar to
     * @param calendarUID The UID of the MSP calendar to assign
     */
    public void assignTaskCalendar(ExpressionContext context,
                                   int taskUID,
                                   int calendarUID)
    {
        // A later assignment for the same task replaces the earlier one.
        taskCalendars.put(taskUID, calendarUID);
    }

    /**
     * Get the calendar assigned to the specified task
     * @param context The XSLT context
     * @param taskUID The UID of the MSP task to get the assigned calendar for
     * @return The UID of the MSP calendar assigned to the specified task
     */
    public int getTaskCalendar(ExpressionContext context,
                               int taskUID)
    {
        Integer calendarUID = taskCalendars.get(taskUID);

        if(calendarUID == null)
        {
            /* No calendar assigned, fall back to calendar UID 1 */
            return 1;
        }

        return calendarUID;
    }

    /**
     * Does the specified calendar have working time on the specified date?
     *
     * @param calendarUID The UID of the MSP calendar
     * @param dateTime The date and time to look up on the calendar
     * @return Return true if the time falls within working time for the specified day.
     * Return false otherwise.
     */
    public boolean isWorkingTime(int calendarUID,
                                 XMLGregorianCalendar dateTime)
    {
        // Stays true if anything below throws, so a failed lookup reports working time.
        boolean returnVal = true;

        CalendarData mspCalendar = getCalendar(calendarUID);

        try
        {
            DatatypeFactory dtFactory = DatatypeFactory.newInstance();

            // Time and zone are stripped so the value equals the exception keys created in
            // buildExceptionNodes.
            XMLGregorianCalendar date = dtFactory.newXMLGregorianCalendar(
                    dateTime.getYear(),
                    dateTime.getMonth(),
                    dateTime.getDay(),
                    0,
                    0,
                    0,
                    0,
                    DatatypeConstants.FIELD_UNDEFINED);

            // With the zone undefined, the conversion uses the default time zone to find the
            // weekday.
            GregorianCalendar clndr = date.toGregorianCalendar();

            // See if this date exists in the exceptions
            DaySchedule mspWeekDay = mspCalendar.exceptions.get(date);
            if(mspWeekDay == null)
            {
                // DAY_OF_WEEK is 1 to 7, which matches weekDays index 0 to 6.
                int dow = clndr.get(Calendar.DAY_OF_WEEK);
                mspWeekDay = mspCalendar.weekDays[dow-1];
            }

            // If we cant determine the schedule, assume its a full day
            if(mspWeekDay == null)
            {
                return true;
            }

            if(mspWeekDay.working)
            {
                // Compare the time value only
                dateTime = dtFactory.newXMLGregorianCalendar(
                        DatatypeConstants.FIELD_UNDEFINED,
                        DatatypeConstants.FIELD_UNDEFINED, 
                        DatatypeConstants.FIELD_UNDEFINED, 
                        dateTime.getHour(),
                        dateTime.getMinute(),
                        dateTime.getSecond(),
                        0,
                        DatatypeConstants.FIELD_UNDEFINED);
                
                // Check if midnight. As the daily calendar does not store midnight
                // as part of the working day, assume the day is valid.
                if(dateTime.getHour() == 0 && dateTime.getMinute() == 0 && dateTime.getSecond() == 0)
                {
                    return true;
                }

                Iterator<TimeRange> trIter = mspWeekDay.timeRanges.iterator();
                while(trIter.hasNext())
                {
                    TimeRange timeRange = trIter.next();

                    // Start is inclusive and finish is exclusive. For example, with 08:00 to
                    // 16:59, both 08:00 and 16:58 count but 16:59 does not. An INDETERMINATE
                    // result (2) fails both tests, so that range is skipped.
                    if(
                       (dateTime.compare(timeRange.start) == DatatypeConstants.EQUAL ||
                        dateTime.compare(timeRange.start) == DatatypeConstants.GREATER) && //equal or later than
                       dateTime.compare(timeRange.finish) == DatatypeConstants.LESSER    //earlier than
                      )
                    {
                        return true;
                    }
                }

                // A working day with no ranges reports false for every time except midnight.
                return false;
            }
            else
            {
                return false;
            }
        }
        catch(Exception e)
        {
            if (logger != null)
            {
                logger.log(Level.SEVERE, e.getMessage());
            }
            else
            {
                e.printStackTrace();
            }
        }

        return returnVal;
    }

    /**
     * NodeList backed by a list, so DOM nodes from a private document can be handed back to the
     * XSLT processor.
     */
    public static class NodeCollection implements NodeList
    {
        private final List<Node> nodes = new ArrayList<Node>();

        public void addNode(Node n)
        {
            nodes.add(n);
        }

        @Override
        public int getLength()
        {
            return nodes.size();
        }

        @Override
        public Node item(int index)
        {
            return nodes.get(index);
        }
    }

    /**
     * A MSP calendar
     */
    public static class CalendarData
    {
        /* Days of the week. array index + 1 = Java Calendar.DAY_OF_WEEK value */
        DaySchedule[] weekDays = new DaySchedule[7];

        /* Exceptional working and non-working days keyed by date */
        Map<XMLGregorianCalendar, DaySchedule> exceptions;

        /**
         * Every weekday starts as working with no time ranges until setWeekDay fills it in.
         */
        public CalendarData()
        {
            for(int i=0; i < weekDays.length; i++){
                weekDays[i] = new DaySchedule();
            }
            exceptions = new HashMap<XMLGregorianCalendar, DaySchedule>();
        }
    }

    public static class DaySchedule
    {
        boolean working = true;
        /**
         * TimeRange keeps identity equality, so adding the same times twice stores two entries.
         */
        Set<TimeRange> timeRanges = new HashSet<TimeRange>();
    }

    public static class TimeRange
    {
        XMLGregorianCalendar start;
        XMLGregorianCalendar finish;

        public TimeRange(String mspFromTime, String mspToTime)
        {
            // A string that fails to parse is only reported to standard error. The range object is
            // still created.
            try
            {
                DatatypeFactory dtFactory = DatatypeFactory.newInstance();
                start = dtFactory.newXMLGregorianCalendar(mspFromTime);
                finish = dtFactory.newXMLGregorianCalendar(mspToTime);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
