/*
 * Checks that XsltStringLocalizer accepts a null variant and still resolves the English progress
 * title.
 */
package com.pelsavia.xslt.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XsltStringLocalizerTest
{
    @Test
    public void takesANullVariant()
    {
        assertEquals("Progress", new XsltStringLocalizer("en", "US", null).getLocalString("txt.gui.progress"));
    }
}
