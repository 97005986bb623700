// Stand-in for the integration client library's enum UDFDataType, which can't be had here: only the
// constants and members that this project calls, described as P6 XML writes them.
package com.pelsavia.integration.client.bo.enm;

public enum UDFDataType implements Described
{
    NULL(""),
    TEXT("Text"),
    START_DATE("Start Date"),
    FINISH_DATE("Finish Date"),
    COST("Cost"),
    DOUBLE("Double"),
    INTEGER("Integer");

    private final String description;

    UDFDataType(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }

    public static UDFDataType getUDFDataType(String description)
    {
        return Described.lookup(values(), description, NULL);
    }
}
