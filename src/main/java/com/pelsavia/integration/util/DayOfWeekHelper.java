/*
 * Converts between English day names and the numbers 1 to 7 in both directions, throwing
 * InvalidValueException when a name or number has no match.
 */
package com.pelsavia.integration.util;

import com.pelsavia.integration.client.bo.InvalidValueException;

public final class DayOfWeekHelper
{
  // Indexed so that Sunday maps to 1 and Saturday to 7
  private static String[] DAY_NAMES =
  { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };

  public static int toInt(String dayOfWeek) throws InvalidValueException
  {
    for (int i = 0; i < 7; i++)
    {
      // Matching ignores case, so "MONDAY" returns 2; a null name matches nothing and reaches the
      // exception.
      if (DAY_NAMES[i].equalsIgnoreCase(dayOfWeek))
        return i + 1;
    }

    throw new InvalidValueException(dayOfWeek + " is not a valid DayOfWeek string value.");
  }

  public static String toString(int dayOfWeek) throws InvalidValueException
  {
    if ((dayOfWeek < 1) || (dayOfWeek > 7))
      throw new InvalidValueException(dayOfWeek + " is out of valid DayOfWeek range.");

    // Shifts the 1-based day to a 0-based index, so 7 reads index 6, "Saturday".
    return DAY_NAMES[(dayOfWeek - 1)];
  }
}
