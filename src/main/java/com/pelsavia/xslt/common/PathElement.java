package com.pelsavia.xslt.common;

/**
 * Class representing an XML path element.  The path element
 * contains an element name and possibly conditions to restrict
 * itself.
 *
 */
public class PathElement {

  private String name;
  private Condition condition = null;

  public PathElement(String name) {
    this.name = name;
  }

  public String getName() {
    return this.name;
  }

  public void setCondition(Condition condition) {
    this.condition = condition;
  }

  public boolean hasCondition() {
    return this.condition != null;
  }

  public Condition getCondition() {
    return this.condition;
  }

  /**
   * Call only when hasCondition is true; otherwise the condition is null and this throws.
   */
  public String getConditionText() {
    return this.condition.toString();
  }
}
