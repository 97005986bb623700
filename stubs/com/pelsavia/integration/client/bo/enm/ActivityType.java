// Stand-in for the integration client library's enum ActivityType, which can't be had here: only the
// constants and members that this project calls, described as P6 XML writes them.
package com.pelsavia.integration.client.bo.enm;

public enum ActivityType implements Described
{
    TASK_DEPENDENT("Task Dependent"),
    RESOURCE_DEPENDENT("Resource Dependent"),
    LEVEL_OF_EFFORT("Level of Effort"),
    MILESTONE("Start Milestone"),
    FINISH_MILESTONE("Finish Milestone"),
    WBS_SUMMARY("WBS Summary");

    private final String description;

    ActivityType(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }

    public static ActivityType getActivityType(String description)
    {
        return Described.lookup(values(), description, null);
    }
}
