// Stand-in for the integration client library's enum UnitType, which can't be had here: only the
// constants and members that this project calls, described as P6 XML writes them.
package com.pelsavia.integration.client.bo.enm;

public enum UnitType implements Described
{
    DAY("Day"),
    WEEK("Week");

    private final String description;

    UnitType(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }
}
