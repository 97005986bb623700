// Stand-in for the integration client library's enum RateType, which can't be had here: only the
// constants and members that this project calls, described as P6 XML writes them.
package com.pelsavia.integration.client.bo.enm;

public enum RateType implements Described
{
    COSTPERQTY("Price / Unit"),
    COSTPERQTY2("Price / Unit 2"),
    COSTPERQTY3("Price / Unit 3"),
    COSTPERQTY4("Price / Unit 4"),
    COSTPERQTY5("Price / Unit 5");

    private final String description;

    RateType(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }

    public static RateType getRateType(String description)
    {
        return Described.lookup(values(), description, null);
    }
}
