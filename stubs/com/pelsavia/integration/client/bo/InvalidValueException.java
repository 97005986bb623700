// Stand-in for the integration client library's InvalidValueException, which can't be had here:
// the checked exception that DayOfWeekHelper throws for a value out of its range.
package com.pelsavia.integration.client.bo;

public class InvalidValueException extends Exception
{
    public InvalidValueException(String message)
    {
        super(message);
    }
}
