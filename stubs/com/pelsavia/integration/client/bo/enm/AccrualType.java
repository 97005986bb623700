// Stand-in for the integration client library's enum AccrualType, which can't be had here: only the
// constants and members that this project calls, described as P6 XML writes them.
package com.pelsavia.integration.client.bo.enm;

public enum AccrualType implements Described
{
    START_OF_ACTIVITY("Start of Activity"),
    END_OF_ACTIVITY("End of Activity"),
    UNIFORM_OVER_ACTIVITY("Uniform Over Activity");

    private final String description;

    AccrualType(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }

    public static AccrualType getAccrualType(String description)
    {
        return Described.lookup(values(), description, null);
    }
}
