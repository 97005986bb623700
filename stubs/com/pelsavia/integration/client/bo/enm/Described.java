// Stand-in helper for the integration client library's enums, which can't be had here: each enum
// of this package carries the text that P6 XML writes for it, and its static lookup finds the
// constant by that text.
package com.pelsavia.integration.client.bo.enm;

interface Described
{
    String getDescription();

    /**
     * The constant whose description equals the P6 XML text, else the fallback (an enum's NULL
     * constant, or null where the enum has none) for blank or unknown text.
     */
    static <E extends Described> E lookup(E[] values, String text, E fallback)
    {
        for (E value : values)
        {
            if (value.getDescription().equals(text))
            {
                return value;
            }
        }
        return fallback;
    }
}
