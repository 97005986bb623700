// Stand-in for the integration client library's enum LevelingPriority, which can't be had here: only the
// constants and members that this project calls, described as P6 XML writes them.
package com.pelsavia.integration.client.bo.enm;

public enum LevelingPriority implements Described
{
    TOP("Top"),
    HIGH("High"),
    NORMAL("Normal"),
    LOW("Low"),
    LOWEST("Lowest");

    private final String description;

    LevelingPriority(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }

    public static LevelingPriority getLevelingPriority(String description)
    {
        return Described.lookup(values(), description, null);
    }
}
