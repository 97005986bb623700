package com.pelsavia.xslt.ext.msp.msp2prm;

import com.pelsavia.integration.client.bo.enm.RateSource;
import com.pelsavia.integration.client.bo.enm.RateType;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xalan.extensions.ExpressionContext;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds PRM Spread elements from MSP TimephasedData elements.
 */
public class TimephasedSpreadBuilder 
{
    //
    // Members
    //
    private Logger logger = null;
    /**
     * Owner document of every element this builder creates. The returned nodes belong to it, so a
     * different document would have to import or adopt them.
     */
    private Document document = null;
    /**
     * Shared across calls. It turns each TimephasedData Value into hours.
     */
    private final UnitConverter valueConverter = new UnitConverter();
    
    //
    // Constructors
    //
    public TimephasedSpreadBuilder() 
    {
        super();
        createDocument();
    }

    /**
     * Constructs this object.
     */
    public TimephasedSpreadBuilder(ExpressionContext context, Logger logger) 
    {
        super();
        this.logger = logger;
        createDocument();
    }

    //
    // Methods
    //
    private void createDocument() 
    {
        // A failure is logged, or printed when no logger was given, and is not rethrown, so
        // document stays null.
        try 
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();        
            document = db.newDocument();
        }
        catch (Exception e) 
        {
            if (null != logger)
            {
                logger.log(Level.SEVERE, e.getMessage());
            }
            else
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Parses the specified MSP time-phased type code.
     * @param type       The time-phased type code to be parsed.
     * @return           The parsed type code; -1 if the code is null or
     *                   blank.
     */
    private int parseType(String type)
    {
        // -1 is the "absent" sentinel that buildSpread checks before using an entry.
        if (null == type)
        {
            return -1;
        }

        if (type.trim().length() == 0)
        {
            return -1;
        }
        
        // Non-numeric text throws NumberFormatException, and buildSpread does not catch it.
        return Integer.parseInt(type);
    }

    /**
     * Parses the specified MSP time-phased unit code.
     * @param unit       The time-phased unit code to be parsed.
     * @return           The parsed unit code; -1 if the code is null or
     *                   blank.
     */
    private int parseUnit(String unit) 
    {
        if (null == unit) 
        {
            return -1;
        }

        // Trimming lets padded codes such as " 2 " parse, because parseInt rejects surrounding
        // spaces.
        unit = unit.trim();
        if (unit.length() == 0) 
        {
            return -1;
        }
        return Integer.parseInt(unit);
    }

    /**
     * Builds the Spread element from MSP TimephasedData elements.
     * @param context                   The context.
     * @param mspTimephasedDataNodeList The MSP TimephasedData elements from 
     *                                  which the PRM Spread element is to
     *                                  be built.
     * @param calMapDel                 The calendar mappings delegate.
     * @param mspTaskUID                The MSP task unique identifier of the
     *                                  task whose assignments are under
     *                                  consideration.
     * @param mspStart                  The MSP start date of the task.
     * @param mspFinish                 The MSP finish date of the task.
     * @return                          A Spread element. If there are no 
     *                                  timephased data nodes provided, or
     *                                  none adds units, then null is returned.
     * @throws DatatypeConfigurationException An error has occurred.
     */
    public Node buildSpread(ExpressionContext context, NodeList mspTimephasedDataNodeList, CalendarMappingsDelegate calMapDel, int mspTaskUID, String mspStart, String mspFinish) throws DatatypeConfigurationException
    {
       
        //
        // If no time-phased data, then exit.
        //
        if (0 == mspTimephasedDataNodeList.getLength())
        {
            return null;
        }
        
        //
        // Determine the task's calendar.
        //
        int mspCalendarUID = calMapDel.getMspTaskCalendarUID(context, mspTaskUID);

        //
        // Initialize border conditions.
        //
        Node prmSpreadNode = document.createElement("Spread");
        
        // These are kept in variables because the loop widens them. Afterwards they are reused for
        // each Period's own dates.
        Node startDateNode = null;
        Node endDateNode = null;
        
        //
        // Create spread's start date element and initialize it based on the MSP
        // task's start date.
        //
        startDateNode = document.createElement("StartDate");
        // This is only the initial bound. Any accepted entry that starts earlier or finishes later
        // replaces this text with its own Start or Finish string.
        startDateNode.setTextContent(mspStart);
        prmSpreadNode.appendChild(startDateNode);

        //
        // Create spread's finish date element and initialize it based on the
        // MSP task's finish date.
        //
        endDateNode = document.createElement("EndDate");
        endDateNode.setTextContent(mspFinish);
        prmSpreadNode.appendChild(endDateNode);
        
        //
        // Create spread's period type element and set it to day.
        //
        Node periodTypeNode = document.createElement("PeriodType");
        // Every Period written below spans exactly one day, from midnight to the next midnight,
        // matching this period type.
        periodTypeNode.setTextContent("Day");
        prmSpreadNode.appendChild(periodTypeNode);
        
        //
        // Instantiate planned and remaining units maps to collect totals
        // per date.
        //
        Map<String,Double> plannedUnitsMap = new HashMap<String,Double>();
        // Keys are date-only strings from toXMLFormat, so entries on the same day with different
        // times add into one total.
        Map<String,Double> remainingUnitsMap = new HashMap<String,Double>();

        // Points at whichever map the entry's type selects. It stays null when the entry adds no
        // units.
        Map<String,Double> currentUnitsMap = null;
        
        //
        // Initialize end points of time-phased data.
        //
        XMLGregorianCalendar minDate = null;
        XMLGregorianCalendar maxDate = null;
        XMLGregorianCalendar currentDate = null;
        
        //
        // Create one day duration to adjust periods with.
        //
        Duration durationDay = null;
        try {
            // One day. It is used to step through days and to make the upper bound exclusive.
            durationDay = DatatypeFactory.newInstance().newDuration("P0Y0M1D");
        } catch (Exception e) {
            if (null != logger)
            {
                logger.log(Level.SEVERE, e.getMessage());
            }
            else
            {
                e.printStackTrace();
            }
        }
        
        //
        // Create a Gregorian calendar instance factory.
        //        
        DatatypeFactory dtFactory = DatatypeFactory.newInstance();
        
        //
        // Create a Gregorian calendar instances to track the finite ends of the
        // flat assignment spread.
        //
        XMLGregorianCalendar mspStartDate = dtFactory.newXMLGregorianCalendar(mspStart);
        // Text that is not valid xsd dateTime throws IllegalArgumentException here, and the same
        // holds for each entry's Start and Finish below.
        XMLGregorianCalendar mspFinishDate = dtFactory.newXMLGregorianCalendar(mspFinish);
        
        //
        // For each time-phased data node, determine the four values mandatory 
        // for each time-phased data element and any planned or remaining units
        // values. Accumulate planned units and remaining units across the span
        // of the time-phased data. As we can receive the units values in
        // arbitrary order, be sure to keep track of bounds of the time period.
        //
        for (int i = 0; i < mspTimephasedDataNodeList.getLength(); i++)
        {        
            Node mspTimephasedDataNode = mspTimephasedDataNodeList.item(i);
                            
            //
            // Ignore unnamed or empty TimephasedData nodes.
            //
            if (mspTimephasedDataNode.getNodeName().equalsIgnoreCase("TimephasedData") && mspTimephasedDataNode.hasChildNodes())
            {
                //
                // Declare optional values.
                //
                int type = -1;
                String start = null;
                String finish = null;
                int unit = -1;
                String value = null;
                
                //
                // Search for known children of the TimephasedData node.
                //
                for (int j1 = 0; j1 < mspTimephasedDataNode.getChildNodes().getLength(); j1++)
                {
                    // Child names are matched ignoring case. A repeated child overwrites the
                    // earlier value, and unrecognised children are ignored.
                    Node mspChildTimephasedDataNode = mspTimephasedDataNode.getChildNodes().item(j1);
                    
                    //
                    // Retrieve type.
                    //
                    if (mspChildTimephasedDataNode.getNodeName().equalsIgnoreCase("Type"))
                    {
                        type = parseType(mspChildTimephasedDataNode.getFirstChild().getNodeValue());
                    }
                    
                    //
                    // Retrieve start date/time.
                    //
                    else if (mspChildTimephasedDataNode.getNodeName().equalsIgnoreCase("Start"))
                    {
                        start = mspChildTimephasedDataNode.getFirstChild().getNodeValue();
                    }
                    
                    //
                    // Retrieve finish date/time.
                    //
                    else if (mspChildTimephasedDataNode.getNodeName().equalsIgnoreCase("Finish"))
                    {
                        finish = mspChildTimephasedDataNode.getFirstChild().getNodeValue();
                    }
                    
                    //
                    // Retrieve unit duration.
                    //
                    else if (mspChildTimephasedDataNode.getNodeName().equalsIgnoreCase("Unit"))
                    {
                        unit = parseUnit(mspChildTimephasedDataNode.getFirstChild().getNodeValue());
                    }

                    //
                    // Retrieve expended value.
                    //
                    else if (mspChildTimephasedDataNode.getNodeName().equalsIgnoreCase("Value"))
                    {
                    	value = mspChildTimephasedDataNode.getFirstChild().getNodeValue();
                    }
                }
                
                //
                // If one of the mandatory elements is missing, then skip the
                // element.
                //
                if ((-1 == type) || (null == start) || (null == finish) || (-1 == unit))
                {
                    // Value is not required. An entry without it still counts, with 0 hours.
                    continue;
                }
                
                //
                // Create Gregorian calendar instances to manipulate the 
                // current date and timephased data extrema date and timephase
                // data start and finish.
                //
                XMLGregorianCalendar startDate = dtFactory.newXMLGregorianCalendar(start);
                XMLGregorianCalendar finishDate = dtFactory.newXMLGregorianCalendar(finish);
                
                //
                // Adjust the spread's start date to be the earlier value.
                //
                if (startDate.compare(mspStartDate) == DatatypeConstants.LESSER)
                {
                    // Bounds widen before the type and unit checks, so entries that add no units
                    // still stretch the spread's StartDate and EndDate. An INDETERMINATE compare
                    // result leaves the bound unchanged.
                    mspStartDate = startDate;
                    // The entry's own Start text is copied verbatim, so the element keeps that
                    // entry's time and format.
                    startDateNode.setTextContent(start);
                }
                
                //
                // Adjust the spread's finish date to be the later value.
                //
                if (finishDate.compare(mspFinishDate) == DatatypeConstants.GREATER)
                {
                    mspFinishDate = finishDate;
                    endDateNode.setTextContent(finish);
                }

                // Stays 0 when Value is absent, so the day still gets a map entry and later a
                // Period with 0 units.
                double hours = 0.0;
                
                //
                // If the value is not null, then parse the value and use it
                // as the hours for the time period.
                //
                if (null != value)
                {
                    //
                    // Fetch element's value and deal with it.
                    //
                    hours = valueConverter.parseDurationHours(context,
                    		                                  value);
                }
                
                //
                // Use appropriate holder of planned / remaining units.
                //
                currentUnitsMap = null;
                // Only type 1 (remaining) and type 4 (planned) are collected. Any other type
                // leaves currentUnitsMap null and the entry adds nothing.
                switch (type)
                {
                    case 1:
                        currentUnitsMap = remainingUnitsMap;
                        break;

                    case 4:
                        currentUnitsMap = plannedUnitsMap;
                        break;
                        
                    default:
                        break;
                }
                    
                //
                // If one of the supported type values has been found, then
                // process the units.
                //
                if (null != currentUnitsMap)
                {
                    // Units 0, 1 and 2 are booked to a single day, and any other unit is dropped.
                    // The entry's Finish matters here only for unit 2.
                    switch (unit)
                    {
                        case 0:
                        case 1:
                        case 2:
                            //
                            // Initialize the current date to the start of the day
                            // of the start date/time value of the time-phased data
                            // element's interval.
                            //
                            currentDate = dtFactory.newXMLGregorianCalendarDate(startDate.getYear(), startDate.getMonth(), startDate.getDay(), DatatypeConstants.FIELD_UNDEFINED);

                            //
                            // For unit 2 with a value on a non-working start day,
                            // move the value to the day of the finish date.
                            //
                            if (2 == unit && null != value && !calMapDel.isWorking(mspCalendarUID, startDate))
                            {
                                // Units 0 and 1, and unit 2 with no Value or with a working start
                                // day, stay on the start day. The working check uses the task
                                // calendar from getMspTaskCalendarUID.
                                currentDate = dtFactory.newXMLGregorianCalendarDate(finishDate.getYear(), finishDate.getMonth(), finishDate.getDay(), DatatypeConstants.FIELD_UNDEFINED);
                            }
                        
                            //
                            // Fetch current value for date, if it exists.
                            //
                            Double currentValue = currentUnitsMap.get(currentDate.toXMLFormat());
                            
                            //
                            // Update the sum value of the units for the date.
                            //
                            if (null == currentValue)
                            {
                                //
                                // As no value currently in the map, add it.
                                //
                                currentValue = hours;
                            }
                            else
                            {
                                //
                                // As a value currently in the map, add and replace.
                                //
                            	currentValue += hours;
                            }
                        	// Example: two entries on the same day with 3.5 and 4.5 hours leave
                        	// 8.0 under that day's key.
                        	currentUnitsMap.put(currentDate.toXMLFormat(), currentValue);
                        
                            //
                            // If no min date yet then set it to curr date.
                            //
                            if (minDate == null)
                            {
                                // Cloning keeps minDate and maxDate from being one object. If they
                                // shared it and only one day were booked, pushing maxDate out
                                // below would also move the loop start a day later, and no Period
                                // would be written.
                                minDate = (XMLGregorianCalendar)currentDate.clone();
                            
                            }
                            
                            //
                            // Else if min date has been set, then set it to the
                            // current date if the current date is sooner than
                            // the min date.
                            //
                            else if (currentDate.compare(minDate) == DatatypeConstants.LESSER)
                            {
                            
                                minDate = (XMLGregorianCalendar)currentDate.clone();
                            }
                            
                            //
                            // If no max date yet then set it to curr date.
                            //
                            if (maxDate == null)
                            {
                                maxDate = (XMLGregorianCalendar)currentDate.clone();
                            }
                            //
                            // Else if max date has been set, then set it to the
                            // current date if the current date is later than the
                            // max date.
                            //
                            else if (currentDate.compare(maxDate) == DatatypeConstants.GREATER)
                            {
                            
                                maxDate = (XMLGregorianCalendar)currentDate.clone();
                            }
                            break;

                        default:
                            //
                            // Ignore the time-phased data element.
                            //
                            break;
                    }
                }
            }
        }
        
        //
        // No entry added units, so there is no spread, as with no time-phased data.
        //
        if (null == minDate)
        {
            return null;
        }

        //
        // Start adding Period elements at the min date.
        //
        currentDate = minDate;

        //
        // The max date should be pushed out by one day.
        //
        maxDate.add(durationDay);
        
        // maxDate sits one day past the last booked day, so the range is half-open. With both
        // extrema on day D the loop runs once, for D. Every branch advances currentDate by a day,
        // so the loop ends. currentDate is minDate itself, so minDate moves with it.
        while (currentDate.compare(maxDate) == DatatypeConstants.LESSER)
        {
        
            //
            // Retrieve planned and remaining values for the day, if they exist.
            //
            Double plannedUnits = plannedUnitsMap.get(currentDate.toXMLFormat());
            Double remainingUnits = remainingUnitsMap.get(currentDate.toXMLFormat());
            
            //
            // If either planned or remaining units are available add in units.
            //
            if ((plannedUnits != null) || (remainingUnits != null))
            {
                // Days with no units in either map get no Period, so gaps are left out rather than
                // written as zero.
                Node periodNode = document.createElement("Period");

                //
                // Add start date of the day.
                //
                startDateNode = document.createElement("StartDate");
                // toXMLFormat of a date-only value has no time part, so midnight is appended to
                // form a full dateTime.
                startDateNode.setTextContent(currentDate.toXMLFormat()+"T00:00:00");
                periodNode.appendChild(startDateNode);
            
                //
                // Add end date of the day, which is the start of the next day.
                //
                endDateNode = document.createElement("EndDate");
                // This step is also the loop's advance. The else branch does the same for empty
                // days.
                currentDate.add(durationDay);
                endDateNode.setTextContent(currentDate.toXMLFormat()+"T00:00:00");
                periodNode.appendChild(endDateNode);

                //
                // If planned units have been found, then add the planned
                // units value to the period.
                //
                if (null != plannedUnits)
                {
                    Node plannedUnitsNode = document.createElement("PlannedUnits");
                    // Double.toString writes whole hours with a fraction, for example 8.0.
                    plannedUnitsNode.setTextContent(plannedUnits.toString());
                    periodNode.appendChild(plannedUnitsNode);
                }

                //
                // If remaining units have been found, then add the remaining
                // units value to the period.
                //
                if (null != remainingUnits)
                {
                    Node remainingUnitsNode = document.createElement("RemainingUnits");
                    remainingUnitsNode.setTextContent(remainingUnits.toString());
                    periodNode.appendChild(remainingUnitsNode);
                }
                
                //
                // Add period to spread.
                //
                prmSpreadNode.appendChild(periodNode);
            }
            
            //
            // Else no units, so skip to the next day.
            //
            else 
            {
                currentDate.add(durationDay);
            }
        }
        
        // Periods follow StartDate, EndDate and PeriodType in ascending day order.
        return prmSpreadNode;
    }
    
    /**
     * Returns the rate source for a resource rate.
     * @param context The expression context.
     * @return The description of RateSource.RESOURCE.
     */
    public String getResourceRateSource(ExpressionContext context)
    {
        return RateSource.RESOURCE.getDescription();
    }

    /**
     * Converts an MSP rate table code to a rate type.
     * @param context       The expression context.
     * @param mspCostRateTable The MSP rate table code.
     * @return              The rate table code's corresponding rate type 
     *                      description.
     */
    public String getRateTypeDescription(ExpressionContext context, int mspCostRateTable)
    {
        // Codes 0 to 4 select COSTPERQTY to COSTPERQTY5. Any other code falls back to COSTPERQTY,
        // the same as code 0.
        switch (mspCostRateTable)
        {
            case 0: 
                return RateType.COSTPERQTY.getDescription();
            case 1: 
                return RateType.COSTPERQTY2.getDescription();
            case 2: 
                return RateType.COSTPERQTY3.getDescription();
            case 3: 
                return RateType.COSTPERQTY4.getDescription();
            case 4: 
                return RateType.COSTPERQTY5.getDescription();
            default:
                return RateType.COSTPERQTY.getDescription();
        }
    }
    	
}
