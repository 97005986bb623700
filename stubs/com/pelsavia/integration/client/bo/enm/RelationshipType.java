// Stand-in for the integration client library's enum RelationshipType, which can't be had here: only the
// constants and members that this project calls, described as P6 XML writes them.
package com.pelsavia.integration.client.bo.enm;

public enum RelationshipType implements Described
{
    FINISH_TO_START("Finish to Start"),
    FINISH_TO_FINISH("Finish to Finish"),
    START_TO_START("Start to Start"),
    START_TO_FINISH("Start to Finish");

    private final String description;

    RelationshipType(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }

    public static RelationshipType getRelationshipType(String description)
    {
        return Described.lookup(values(), description, null);
    }
}
