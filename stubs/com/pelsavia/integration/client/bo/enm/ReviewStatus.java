// Stand-in for the integration client library's enum ReviewStatus, which can't be had here: only the
// constants and members that this project calls, described as P6 XML writes them.
package com.pelsavia.integration.client.bo.enm;

public enum ReviewStatus implements Described
{
    OK("OK");

    private final String description;

    ReviewStatus(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }
}
