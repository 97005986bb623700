package com.pelsavia.xslt.ext.msp.prm2msp;

import com.pelsavia.common.util.HTMLUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.apache.xalan.extensions.ExpressionContext;

/**
 * Utility functions for the Primavera to MSPDI SDK XSLT transformation engine.
 *
 * Provides basic unit conversions, text cleanup, and a mechanism for
 * generating and mapping various UID's.
 *
 * Not thread safe.
 *
 */
public class PrmMspFunctions {
    /**
     * Static and shared by every instance; convertCost scales by it, so a cost of 1.5 at exchange
     * rate 2.0 becomes 300.
     */
    private static int costMultiplier = 100;
    /**
     * One counter feeds nextUid and every register and get method, so UIDs handed out by one
     * instance are distinct across activities and resources.
     */
    private int uidCounter = 0;
    /**
     * Static, so all instances share it; only the two-argument constructor clears it, and the
     * no-argument constructor leaves it intact.
     */
    private static Map<Integer, Integer> activityUids = new HashMap<>();
    private Map<Integer, Integer> resourceUids = new HashMap<>();

    public PrmMspFunctions() {
        super();
    }

    public PrmMspFunctions(ExpressionContext context, Logger logger) {
        // Clearing here also discards activity UIDs registered through any other instance.
        activityUids.clear();
    }

    // Public methods
    /**
     * Generate a random GUID
     *
     * @param context
     * @return
     */
    public String generateGuid(ExpressionContext context) {
        return UUID.randomUUID().toString();
    }

    /**
     * Convert a Primavera cost value to an MSPDI cost value.
     *
     * The cost is multiplied by 100 and the exchange rate and rounded
     * to an integer.
     *
     * @param prmCost Primavera cost value
     * @param exchangeRate exchange rate
     *
     * @return
     */
    public int convertCost(ExpressionContext context,
                           double prmCost,
                           double exchangeRate) {
        if (Double.isNaN(prmCost) ||
            Double.isNaN(exchangeRate)) {
            return 0;
        }

        // Rounded to the nearest cent, so 1.15 at rate 1.0 gives 115; the cast saturates beyond
        // the int range, so infinity gives Integer.MAX_VALUE.
        return (int) Math.floor(prmCost * costMultiplier * exchangeRate + 0.5);
    }

    /**
     * Convert a Primavera rate value to an MSPDI rate value
     * by applying the exchange rate.
     *
     * @param prmRate
     * @param exchangeRate
     * @return
     */
    public double convertRate(ExpressionContext context,
                              double prmRate,
                              double exchangeRate) {
        if (Double.isNaN(prmRate) ||
            Double.isNaN(exchangeRate)) {
            return 0.0;
        }

        return prmRate * exchangeRate;
    }

    /**
     * Convert a Primavera "decimal" hour duration value to an
     * MSPDI duration string of the form PT{hours}H{minutes}M0S.
     *
     * The fractional part of the hours is rounded to whole minutes.
     *
     * @param prmDuration
     * @return
     */
    public String formatDuration(ExpressionContext context, double prmDuration) {
        if (Double.isNaN(prmDuration)) {
            return "PT0H0M0S";
        }

        // Rounded to whole minutes first, so 7.75 gives PT7H45M0S and 7.9999 gives PT8H0M0S.
        long minutes = Math.round(prmDuration * 60);

        return "PT" + Math.floorDiv(minutes, 60) + "H" + Math.floorMod(minutes, 60) + "M0S";
    }

    /**
     * Remove all html tags from a string.
     *
     * @param htmlText
     * @return
     */
    public String stripHtml(ExpressionContext context, String htmlText) {
        return HTMLUtils.getRawTextFromHTMLString(htmlText);
    }

    /**
     * Replace [] with ()
     * Replace , with a space
     * Replace & with a space if requested
     *
     * @param text
     * @return
     */
    public String sanitizeText(ExpressionContext context, String text, int removeAmpersand) {
        String result = text;

        // A null text comes back as null.
        if (result != null) {
            result = result.replace('[', '(');
            result = result.replace(']', ')');
            result = result.replace(',', ' ');

            // Only exactly 1 enables this; any other value keeps ampersands.
            if (removeAmpersand == 1) {
                result = result.replace('&', ' ');
            }
        }

        return result;
    }

    /**
     * Increment the UID counter and return its new value.
     *
     * @param context
     * @return
     */
    public int nextUid(ExpressionContext context) {
        return ++uidCounter;
    }

    /**
     * Generate an Activity UID and return it's value.
     * At the same time, register the activity object ID with the generated UID
     * so all other template processes can reference it.
     *
     * @return Activity UID
     */
    public int registerActivityUid(ExpressionContext context, int prmActivityObjectId) {
        // The counter advances even when the object ID is already mapped. The first UID stored for
        // an ID is kept, so getActivityUid returns that one, not this return value.
        ++uidCounter;

        if (!activityUids.containsKey(prmActivityObjectId)) {
            activityUids.put(prmActivityObjectId, uidCounter);
        }

        return uidCounter;
    }

    /**
     * Generate a Resource UID and return it's value.
     * At the same time, register the resource object ID with the generated UID
     * so all other template processes can reference it.
     *
     * @return Resource UID
     */
    public int registerResourceUid(ExpressionContext context, int prmResourceObjectId) {
        ++uidCounter;
        // Unlike activities, a repeated registration replaces the earlier UID.
        resourceUids.put(prmResourceObjectId, uidCounter);

        return uidCounter;
    }

    /**
     * Lookup the corresponding UID from the internal Map built when activities
     * are processed.
     *
     * If no UID is registered yet, a new one is generated and registered.
     *
     * @param context
     * @param prmActivityObjectId
     * @return
     */
    public int getActivityUid(ExpressionContext context, int prmActivityObjectId) {
        // A lookup before registerActivityUid fixes the UID, and the later registration keeps it
        // because it only stores absent IDs.
        Integer taskUID = activityUids.get(prmActivityObjectId);

        if (taskUID != null) {
            return taskUID;
        }
        else {
            ++uidCounter;
            activityUids.put(prmActivityObjectId, uidCounter);

            return uidCounter;
        }
    }

    /**
     * Uses the same lazy allocation as getActivityUid and draws from the shared counter.
     */
    public int getResourceUid(ExpressionContext context, int prmResourceObjectId) {
        Integer resourceUID = resourceUids.get(prmResourceObjectId);

        if (resourceUID != null) {
            return resourceUID;
        }
        else {
            ++uidCounter;
            resourceUids.put(prmResourceObjectId, uidCounter);

            return uidCounter;
        }

    }

    // utility methods
    /**
     * Return the Activity UID map
     *
     * @return
     */
    public static Map<Integer, Integer> getActivityUids() {
        // Returns the live static map itself, so callers see, and can change, the registrations of
        // every instance.
        return activityUids;
    }
}
