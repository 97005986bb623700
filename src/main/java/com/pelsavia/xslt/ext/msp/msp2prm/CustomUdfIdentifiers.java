package com.pelsavia.xslt.ext.msp.msp2prm;

/**
 * Identifiers of MS Project fields handled as custom UDF entries.
 * {@link #valueOf(int)} maps a numeric id to its constant, and any
 * other id to UNKNOWN.
 */
enum CustomUdfIdentifiers {
  UNKNOWN,
  TASK_ID,
  PROJECT_TITLE,
  PROJECT_SUBJECT,
  PROJECT_AUTHOR,
  PROJECT_MANAGER,
  PROJECT_COMPANY,
  PROJECT_CATEGORY,
  ASSIGNMENT_NOTES;

  /**
   * Overloads the enum's built-in valueOf(String). Ids 1 to 8 follow declaration order, so for
   * them ordinal() equals the id. Ids of 0, below 0, or 9 and up give UNKNOWN, never null.
   * Example: valueOf(5) returns PROJECT_MANAGER.
   */
  public static CustomUdfIdentifiers valueOf(int id) {
    CustomUdfIdentifiers returnValue = null;

    switch (id) {
      case 1:
        returnValue = TASK_ID;
        break;
      case 2:
        returnValue = PROJECT_TITLE;
        break;
      case 3:
        returnValue = PROJECT_SUBJECT;
        break;
      case 4:
        returnValue = PROJECT_AUTHOR;
        break;
      case 5:
        returnValue = PROJECT_MANAGER;
        break;
      case 6:
        returnValue = PROJECT_COMPANY;
        break;
      case 7:
        returnValue = PROJECT_CATEGORY;
        break;
      case 8:
        returnValue = ASSIGNMENT_NOTES;
        break;
      default:
        returnValue = UNKNOWN;
        break;
    }

    return returnValue;
  }

}
