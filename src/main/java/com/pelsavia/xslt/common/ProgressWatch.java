package com.pelsavia.xslt.common;

import java.io.File;
import java.util.Observable;
import java.util.TreeMap;

import org.apache.xalan.extensions.ExpressionContext;

/**
 * Holds progress indication information.
 *
 */
public class ProgressWatch extends Observable {

  /**
   * Keyed by "<from>  -->  <to>"; as a TreeMap it lists mappings in key order in the summary.
   * These totals feed only the summary; the detailed bar uses detailedTotal.
   */
  private final TreeMap<String, Integer> detailTotals = new TreeMap<String, Integer>();

  private File sourceXmlFile;
  private File targetXmlFile;
  /**
   * Stays 0 until resetStartTime is called.
   */
  private long startTime;

  /**
   * True if detailed totals not known; false otherwise
   */
  private boolean indeterminate;

  /**
   * Sets the start time of the current extraction.
   */
  public void resetStartTime() {
    this.startTime = System.currentTimeMillis();
  }

  /**
   * Sets the source XML file.
   *
   * @param xmlFile source XML file.
   */
  public void setSourceXmlFile(File xmlFile) {
    this.sourceXmlFile = xmlFile;
    // Observable notifies only after setChanged, so every setter sets the flag first; observers
    // run on the calling thread before the setter returns.
    this.setChanged();
    this.notifyObservers();
  }

  /**
   * Sets the target XML file.
   *
   * @param xmlFile Target XML file.
   */
  public void setTargetXmlFile(File xmlFile) {
    this.targetXmlFile = xmlFile;
    this.setChanged();
    this.notifyObservers();
  }

  /**
   * Returns the source XML file.
   *
   * @return source XML file
   */
  public File getSourceXmlFile() {
    return this.sourceXmlFile;
  }

  /**
   * Returns the target XML file.
   *
   * @return Target XML file
   */
  public File getTargetXmlFile() {
    return this.targetXmlFile;
  }

  /**
   * Returns the start time of the current extraction.
   *
   * @return Start time of the current extraction.
   */
  public long getStartTime() {
    return this.startTime;
  }

  /**
   * Overall total number of entities (types) that the export will process (e.g.,
   * "Report" element).
   */
  public int overallTotal;

  /**
   * Overall index of the current entity (type) processed (e.g., "5"th "Report"
   * processed).
   */
  public int overallIndex;

  /**
   * Name of the current entity detail (e.g., "TaskActivity").
   */
  public String currentDetail;

  /**
   * Total number of the particular entity detail that will be processed
   * (e.g., "900" "Activities" to be processed).
   */
  public int detailedTotal;

  /**
   * Index of the current entity detail(e.g., current processing "Activity" is the
   * "650"th element of total "900").
   */
  public int detailedIndex;

  /**
   * (Called from XSLT) Sets the overall total.
   *
   * @param context current expression context.
   * @param totalCount total count of the entity type to be processed.
   */
  public void setOverallTotal(ExpressionContext context, final int totalCount) {
    // Xalan supplies the ExpressionContext argument, so a stylesheet passes only the count. A new
    // total restarts the overall index at 0.
    this.overallTotal = totalCount;
    this.overallIndex = 0;
    this.setChanged();
    this.notifyObservers();
  }

  /**
   * (Called from XSLT) Increments the overall index.
   *
   * @param context current expression context.
   */
  public void incrementOverall(ExpressionContext context) {
    this.overallIndex++;
    this.setChanged();
    this.notifyObservers();
  }

  /**
   * (Called from XSLT) Sets the detailed index to indeterminate state.
   *
   * @param context Current expression context.
   * @param indeterminate 1 if the detailed total is not known; any other value otherwise.
   */
  public void setIndeterminate(ExpressionContext context, int indeterminate) {
    // Only exactly 1 means indeterminate; 0, 2 or -1 all clear it.
    this.indeterminate = (indeterminate == 1);
    this.setChanged();
    this.notifyObservers();
  }

  /**
   * Returns whether the detailed total is unknown.
   *
   * @return True or false.
   */
  public boolean getIsIndeterminate() {
    return this.indeterminate;
  }

  /**
   * (Called from XSLT) Sets the detailed processing label.
   *
   * @param context Current expression context.
   * @param detailedLabel Detailed processing label.
   */
  public void setDetailedLabel(ExpressionContext context, final String detailedLabel) {
    this.currentDetail = detailedLabel;
    this.setChanged();
    this.notifyObservers();
  }

  /**
   * (Called from XSLT) Sets the detailed total for the particular
   * detail entity (e.g., "900" "TaskActivity" during export).
   *
   * @param context Current expression context.
   * @param fromObject Name of the source detail entity.
   * @param toObject Name of the target detail entity.
   * @param totalCount Total number of detail entity (e.g., "TaskActivity").
   */
  public void setDetailedTotal(ExpressionContext context, final String fromObject, final String toObject, final int totalCount) {
    // From "A" and to "B" this builds the key "<A>  -->  <B>".
    String objectName = "<" + fromObject + ">  -->  <" + toObject + ">"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    // Only a newly seen mapping resets the detailed progress and notifies observers;
    // a negative total marks the detailed progress as indeterminate.
    if (this.detailTotals.containsKey(objectName) == false) {
      this.detailTotals.put(objectName, totalCount);
      this.currentDetail = fromObject;
      this.detailedTotal = totalCount;
      this.detailedIndex = 0;
      this.indeterminate = (totalCount < 0);
      this.setChanged();
      this.notifyObservers();
    }
    else {
      // A repeated mapping only replaces its stored total; the displayed detail, total and index
      // stay as they are.
      this.detailTotals.put(objectName, totalCount);
    }
  }

  /**
   * Adjusts the total for the particular detail entity
   * (e.g., "min 15" "ResourceAssignment"s of "Activity" id="<i>ABC</i>" to be processed).
   *
   * @param context current expression context.
   * @param fromObject name of the source detail entity.
   * @param toObject name of the target detail entity.
   * @param adjustment amount added to the current total.
   */
  public void adjustDetailedTotal(ExpressionContext context, final String fromObject, final String toObject, final int adjustment) {
    String objectName = "<" + fromObject + ">  -->  <" + toObject + ">"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    // An unseen mapping starts from 0, so adjusting it by 15 stores 15.
    int currentTotal = 0;
    if (this.detailTotals.containsKey(objectName) == true) {
      currentTotal = this.detailTotals.get(objectName).intValue();
    }

    // Changes only the summary total; detailedTotal is untouched and observers are not notified.
    this.detailTotals.put(objectName, currentTotal + adjustment);
  }

  /**
   * Increments the processed count of the particular detail entity.
   *
   * @param context current expression context.
   */
  public void incrementDetail(ExpressionContext context) {
    this.detailedIndex++;
    this.setChanged();
    this.notifyObservers();
  }

  /**
   * Returns the detailed total information as a formatted string.
   *
   * @return Detailed total information formatted string
   */
  public String getDetailedTotalsAsString() {
    StringBuilder sb = new StringBuilder();

    for (String objectName : this.detailTotals.keySet()) {
      // Keys carry two spaces on each side of the arrow, so this finds the second space: "<A>  -->
      // <B>" splits into "<A> " and " -->  <B>", which puts the arrow at the start of the second
      // column.
      int sep = objectName.indexOf(" --> "); //$NON-NLS-1$

      String fromElement = objectName.substring(0, sep);
      String toElement = objectName.substring(sep + 1);
      // Each column is padded to 40 characters; longer names are kept whole.
      sb.append(LogUtil.padRight(fromElement, ' ', 40));
      sb.append(LogUtil.padRight(toElement, ' ', 40));
      sb.append(" : "); //$NON-NLS-1$
      sb.append(this.detailTotals.get(objectName).toString());
      sb.append(LogUtil.lineSeparator);
    }

    return sb.toString();
  }
}
