// Stand-in for the integration client library's enum EarnedValueComputeType, which can't be had here: only the
// constants and members that this project calls, described as P6 XML writes them.
package com.pelsavia.integration.client.bo.enm;

public enum EarnedValueComputeType implements Described
{
    ACTIVITY_PERCENT_COMPLETE("Activity Percent Complete");

    private final String description;

    EarnedValueComputeType(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }
}
