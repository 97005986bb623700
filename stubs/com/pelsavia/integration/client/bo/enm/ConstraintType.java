// Stand-in for the integration client library's enum ConstraintType, which can't be had here: only the
// constants and members that this project calls, described as P6 XML writes them.
package com.pelsavia.integration.client.bo.enm;

public enum ConstraintType implements Described
{
    NULL("Null"),
    START_ON("Start On"),
    START_ON_OR_BEFORE("Start On or Before"),
    START_ON_OR_AFTER("Start On or After"),
    FINISH_ON("Finish On"),
    FINISH_ON_OR_BEFORE("Finish On or Before"),
    FINISH_ON_OR_AFTER("Finish On or After"),
    AS_LATE_AS_POSSIBLE("As Late As Possible"),
    MANDATORY_START("Mandatory Start"),
    MANDATORY_FINISH("Mandatory Finish");

    private final String description;

    ConstraintType(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }

    public static ConstraintType getConstraintType(String description)
    {
        return Described.lookup(values(), description, NULL);
    }
}
