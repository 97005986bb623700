package com.pelsavia.xslt.ext.msp.msp2prm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.w3c.dom.NodeList;

public class ResourceCurveProviderTest
{
    /** The no-argument constructor, as an extension call cu:new() makes it. */
    @Test
    public void defaultConstructorGivesTheCurves()
    {
        NodeList curves = new CurveMappingsDelegate().getCurveNodeList(null);
        assertEquals(12, curves.getLength());
    }
}
