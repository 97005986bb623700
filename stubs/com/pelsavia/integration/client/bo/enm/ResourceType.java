// Stand-in for the integration client library's enum ResourceType, which can't be had here: only the
// constants and members that this project calls, described as P6 XML writes them.
package com.pelsavia.integration.client.bo.enm;

public enum ResourceType implements Described
{
    LABOR("Labor"),
    MATERIAL("Material");

    private final String description;

    ResourceType(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }

    public static ResourceType getResourceType(String description)
    {
        return Described.lookup(values(), description, null);
    }
}
