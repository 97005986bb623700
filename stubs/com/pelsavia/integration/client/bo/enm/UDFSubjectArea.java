// Stand-in for the integration client library's enum UDFSubjectArea, which can't be had here: only the
// constants and members that this project calls, described as P6 XML writes them.
package com.pelsavia.integration.client.bo.enm;

public enum UDFSubjectArea implements Described
{
    NULL(""),
    PROJECT("Project"),
    WBS("WBS"),
    ACTIVITY("Activity"),
    RESOURCE("Resource"),
    RESOURCE_ASSIGNMENT("Resource Assignment");

    private final String description;

    UDFSubjectArea(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }

    public static UDFSubjectArea getUDFSubjectArea(String description)
    {
        return Described.lookup(values(), description, NULL);
    }
}
