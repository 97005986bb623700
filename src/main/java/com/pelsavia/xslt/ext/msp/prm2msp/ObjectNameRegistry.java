/*
 * Remembers names by Primavera object ID so later XSLT calls can look them up; storing a repeated
 * ID overwrites the earlier name.
 */
package com.pelsavia.xslt.ext.msp.prm2msp;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.xalan.extensions.ExpressionContext;

public class ObjectNameRegistry {
    private final Map<Integer, String> names = new HashMap<>();

    public ObjectNameRegistry(ExpressionContext context, Logger logger) {
        super();
    }

    public void putName(ExpressionContext context, int prmObjectId, String prmName) {
        this.names.put(prmObjectId, prmName);
    }

    public String lookupName(ExpressionContext context, int prmObjectId) {
        // Returns null for an ID never stored.
        return this.names.get(prmObjectId);
    }
}
