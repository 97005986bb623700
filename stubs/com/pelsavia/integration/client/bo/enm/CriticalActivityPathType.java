// Stand-in for the integration client library's enum CriticalActivityPathType, which can't be had here: only the
// constants and members that this project calls, described as P6 XML writes them.
package com.pelsavia.integration.client.bo.enm;

public enum CriticalActivityPathType implements Described
{
    CRITICAL_FLOAT("Critical Float");

    private final String description;

    CriticalActivityPathType(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }
}
