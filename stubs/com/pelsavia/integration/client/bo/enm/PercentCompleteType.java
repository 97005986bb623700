// Stand-in for the integration client library's enum PercentCompleteType, which can't be had here: only the
// constants and members that this project calls, described as P6 XML writes them.
package com.pelsavia.integration.client.bo.enm;

public enum PercentCompleteType implements Described
{
    PHYSICAL("Physical"),
    DURATION("Duration");

    private final String description;

    PercentCompleteType(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }
}
