// Stand-in for the integration client library's enum DurationType, which can't be had here: only the
// constants and members that this project calls, described as P6 XML writes them.
package com.pelsavia.integration.client.bo.enm;

public enum DurationType implements Described
{
    FIXED_UNITS_PER_TIME("Fixed Units/Time"),
    FIXED_DURATION_AND_UNITS_PER_TIME("Fixed Duration and Units/Time"),
    FIXED_UNITS("Fixed Units"),
    FIXED_DURATION_AND_UNITS("Fixed Duration and Units");

    private final String description;

    DurationType(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }

    public static DurationType getDurationType(String description)
    {
        return Described.lookup(values(), description, null);
    }
}
