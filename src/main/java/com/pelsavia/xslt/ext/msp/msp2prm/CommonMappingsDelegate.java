package com.pelsavia.xslt.ext.msp.msp2prm;

import java.util.logging.Logger;

import org.apache.xalan.extensions.ExpressionContext;

/**
 * This class is a Xalan extension delegate used to create P6 Xml Structures.
 * Each call is forwarded to a UnitConverter instance.
 */
public class CommonMappingsDelegate {

    /**
     * Each method passes its arguments straight to this converter. No conversion happens in the
     * delegate itself.
     */
    private UnitConverter commonMappings = null;

    public CommonMappingsDelegate() {
        commonMappings = new UnitConverter();
    }

    public CommonMappingsDelegate(ExpressionContext context, Logger logger) {
        commonMappings = new UnitConverter(context, logger);
    }

    /**
     * Converts an MSP duration string to hours.
     * 
     * @param context    - Configuration context scripting object.
     * @param mspDuration  - MS PM elementDuration String
     * @return            - Floating point representation of the elementDuration in hours
     */
    public double getDurationHours(ExpressionContext context, String mspDuration) {
        // The converter alone parses the MSP duration text.
        return commonMappings.parseDurationHours(context, mspDuration);
    }

    /**
     * Convert minutes to hours.
     * 
     * @param context    - Configuration context scripting object.
     * @param mspMinutes  - Number of minutes
     * @return            - P6 representation of hours
     */
    public int getHoursFromMinutes(ExpressionContext context, int mspMinutes) {
        // Returns the converter's tenthMinutesToHours result as an int, with no further scaling here.
        return commonMappings.tenthMinutesToHours(context, mspMinutes);
    }

    /**
     * Convert an MSP cost to P6.
     * 
     * @param context        - Configuration context scripting object.
     * @param mspCost        - MSP cost as a floating point
     * @param exchangeRate   - Exchange rate applied to the cost
     * @return               - Floating point representation of the cost in P6 format
     */
    public double getCost(ExpressionContext context, double mspCost, double exchangeRate) {
        // The exchange rate is applied inside convertCost. This method returns the value without
        // rounding it.
        return commonMappings.convertCost(context, mspCost, exchangeRate);
    }
}
