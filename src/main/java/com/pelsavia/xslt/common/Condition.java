/*
 * Holds one test on an element's value: a stored value, an operator that compares it with a
 * candidate string ignoring case, and a bracketed text form used in paths.
 */
package com.pelsavia.xslt.common;

public class Condition  {

  private String name = null;
  private String value = null;
  private ConditionOperator operator = ConditionOperator.EQUAL_TO;

  public Condition(String name, String value, ConditionOperator operator) {
    this.name = name;
    this.value = value;
    this.operator = operator;
  }

  public String getElementName() {
    return this.name;
  }

  /**
   * EQUAL_TO with value "Open" matches "open" but not "closed"; NOT_EQUAL_TO gives the inverse,
   * and a null candidate is false for EQUAL_TO and true for NOT_EQUAL_TO.
   */
  public boolean matches(String candidate) {
    boolean result = false;

    switch(this.operator) {
      case EQUAL_TO:
        result = this.value.equalsIgnoreCase(candidate);
        break;
      case NOT_EQUAL_TO:
        result = !this.value.equalsIgnoreCase(candidate);
        break;
    }

    return result;
  }

  @Override
  public String toString() {
    // Yields text such as [status=open] or [status<>open].
    return "[" + this.name + this.operator.toString() + this.value + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }
}
