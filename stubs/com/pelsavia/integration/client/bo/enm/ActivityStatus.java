// Stand-in for the integration client library's enum ActivityStatus, which can't be had here: only the
// constants and members that this project calls, described as P6 XML writes them.
package com.pelsavia.integration.client.bo.enm;

public enum ActivityStatus implements Described
{
    NOT_STARTED("Not Started"),
    IN_PROGRESS("In Progress"),
    COMPLETED("Completed");

    private final String description;

    ActivityStatus(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }
}
