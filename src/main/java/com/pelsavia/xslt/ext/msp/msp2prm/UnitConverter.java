package com.pelsavia.xslt.ext.msp.msp2prm;

import java.util.logging.Logger;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;

import org.apache.xalan.extensions.ExpressionContext;

public class UnitConverter
{
    /* Scale factor used by MSP when converting costs. This is the value that MSP multiplies the cost by
       and then stores in the MSPDI file. */
    private static int costScale = 100;

    /* References for helping with conversion math */
    private static int minutesPerHour = 60;
    private static int secondsPerMinute = 60;

    /**
     * Default converter constructor
     */
    public UnitConverter()
    {
    }

    /**
     * Converter constructor
     */
    public UnitConverter(ExpressionContext context,
                         Logger logger)
    {
    }

    /**
     * Parses a MSP PT#H#M#S "duration" and converts the "time" portion of the duration
     * to a number of hours
     * @param context The XSLT context
     * @param mspDuration The PT#H#M#S duration to convert to hours
     * @return The number of hours the string represents
     */
    public double parseDurationHours(ExpressionContext context,
                                     String mspDuration)
    {
        double durationInHours = 0;

        try
        {
            // Null or empty input yields 0.
            if ((mspDuration != null) && (mspDuration.length() > 0))
            {
                // Extract the "time" part of the duration
                DatatypeFactory dtFactory = DatatypeFactory.newInstance();
                Duration duration = dtFactory.newDuration(mspDuration);

                // Only the hour, minute and second fields are read, so days, months and years are
                // ignored. For example, PT8H30M0S gives 8.5 and PT1H0M36S gives 1.01.
                durationInHours = duration.getHours();
                durationInHours += (double) duration.getMinutes() / minutesPerHour;
                durationInHours += (double) duration.getSeconds() / secondsPerMinute / minutesPerHour;
            }
        }
        catch (Exception e1)
        {
            // Perhaps its not a duration but could be an existing hour value
            try
            {
                // Accepts a plain number such as "8.5". Text that is neither a duration nor a
                // number yields 0.
                durationInHours = Double.parseDouble(mspDuration);
            }
            catch (NumberFormatException nfe)
            {
                durationInHours = 0.0;
            }
        }
        
        return durationInHours;
    }

    /**
     * Divides the MSP value, in tenths of a minute, by ten times the minutes per hour
     * @param context The XSLT context
     * @param minutes The MSP value in tenths of a minute to convert
     * @return The converted value in whole hours
     */
    public int tenthMinutesToHours(ExpressionContext context,
                                   int minutes)
    {
        // Integer division truncates, so 1500 gives 1500 / 600 = 2.
        return minutes / (minutesPerHour * 10);
    }

    /**
     * Converts a MSP cost to a cost in the MSP projects currency
     * @param context The XSLT context
     * @param mspCost The MSP cost to convert
     * @param exchangeRate The exchange rate to apply
     * @return The equivalent cost in the MSP projects currency
     */
    public double convertCost(ExpressionContext context,
                              double mspCost,
                              double exchangeRate)
    {
        // Removes MSP's scale before applying the rate. For example, 12345 at rate 1 gives 123.45.
        return (mspCost / costScale) * exchangeRate;
    }
}
