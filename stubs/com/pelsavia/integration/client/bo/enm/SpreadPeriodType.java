// Stand-in for the integration client library's enum SpreadPeriodType, which can't be had here: only the
// constants and members that this project calls, described as P6 XML writes them.
package com.pelsavia.integration.client.bo.enm;

public enum SpreadPeriodType implements Described
{
    HOUR("Hour"),
    DAY("Day"),
    WEEK("Week"),
    MONTH("Month"),
    YEAR("Year");

    private final String description;

    SpreadPeriodType(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }
}
