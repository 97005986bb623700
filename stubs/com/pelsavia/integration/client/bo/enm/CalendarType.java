// Stand-in for the integration client library's enum CalendarType, which can't be had here: only the
// constants and members that this project calls, described as P6 XML writes them.
package com.pelsavia.integration.client.bo.enm;

public enum CalendarType implements Described
{
    PROJECT("Project"),
    RESOURCE("Resource");

    private final String description;

    CalendarType(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }
}
