/*
 * Converts a Primavera duration type name into a numeric code for the MSPDI output, called from
 * XSLT through Xalan with the expression context; it keeps no state.
 */
package com.pelsavia.xslt.ext.msp.prm2msp;

import com.pelsavia.integration.client.bo.enm.DurationType;

import java.util.logging.Logger;

import org.apache.xalan.extensions.ExpressionContext;

public class DurationTypeConverter {

    public DurationTypeConverter() {
        super();
    }

    public DurationTypeConverter(ExpressionContext context, Logger logger) {
        super();
    }

    public int toDurationCode(ExpressionContext context, String prmDurationType) {
        DurationType durationType = DurationType.getDurationType(prmDurationType);

        if (durationType == DurationType.FIXED_UNITS_PER_TIME) {
            return 0;
        }
        else if (durationType == DurationType.FIXED_DURATION_AND_UNITS) {
            return 1;
        }
        else if (durationType == DurationType.FIXED_UNITS) {
            return 2;
        }

        // Any other or unrecognized type falls back to 0, the same code as FIXED_UNITS_PER_TIME.
        return 0;
    }
}
