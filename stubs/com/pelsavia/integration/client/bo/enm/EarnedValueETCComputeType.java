// Stand-in for the integration client library's enum EarnedValueETCComputeType, which can't be had here: only the
// constants and members that this project calls, described as P6 XML writes them.
package com.pelsavia.integration.client.bo.enm;

public enum EarnedValueETCComputeType implements Described
{
    REMAINING_COST_FOR_ACTIVITY("Remaining Cost for Activity");

    private final String description;

    EarnedValueETCComputeType(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }
}
