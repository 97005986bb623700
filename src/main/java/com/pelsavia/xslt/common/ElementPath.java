package com.pelsavia.xslt.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Class representing an XML path.  The path is comprised
 * of a list of the path names and possibly any
 * conditions.
 *
 */
public class ElementPath {

  private List<PathElement> elements = new ArrayList<PathElement>();

  public void addElement(PathElement ignoredElement) {
    this.elements.add(ignoredElement);
  }

  public List<PathElement> getElements() {
    return this.elements;
  }

  /**
   * index is the last element included, or -1 for all. For a, b[Type=Task], c with index 1 and
   * conditions on, the result is "a/b[Type=Task]".
   */
  public String buildPath(int index, boolean conditions) {
    int localIndex = 0;
    // An empty list leaves no '/' to remove, so the final deleteCharAt throws.
    StringBuilder path = new StringBuilder();

    for(PathElement element : this.elements) {
      if((index != -1) && (localIndex > index)) {
        break;
      }
      if((conditions) && (element.hasCondition())) {
        path.append(element.getName());
        path.append(element.getConditionText());
        path.append('/');
      } else {
        path.append(element.getName());
        path.append('/');
      }
      localIndex++;
    }
    // Remove the last '/'
    path.deleteCharAt(path.length() - 1);

    return path.toString();
  }
}
