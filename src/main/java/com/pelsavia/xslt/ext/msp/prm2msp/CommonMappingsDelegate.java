/*
 * Gives a stylesheet GUID, cost, rate, duration, text-cleaning and UID functions. Each call is
 * forwarded, arguments unchanged, to a single PrmMspFunctions created in the constructor. Every
 * call through one delegate reaches that same instance, so the register and lookup UID calls for
 * activities and resources work on shared state only within one delegate.
 */
package com.pelsavia.xslt.ext.msp.prm2msp;

import java.util.logging.Logger;

import org.apache.xalan.extensions.ExpressionContext;

public class CommonMappingsDelegate {
  private PrmMspFunctions commonMappings = null;

  public CommonMappingsDelegate() {
    super();
    commonMappings = new PrmMspFunctions();
  }

  /**
   * Passes the context and logger to the wrapped functions; the no-argument constructor creates
   * them without either.
   */
  public CommonMappingsDelegate(ExpressionContext context, Logger logger) {
    commonMappings = new PrmMspFunctions(context, logger);
  }

  public String generateGUID(ExpressionContext context) {
    return commonMappings.generateGuid(context);
  }

  /**
   * The cost comes back as an int while getRate returns a double; this layer converts neither
   * value.
   */
  public int getCost(ExpressionContext context, double prmCost, double exchangeRate) {
    return commonMappings.convertCost(context, prmCost, exchangeRate);
  }

  public double getRate(ExpressionContext context, double prmRate, double exchangeRate) {
    return commonMappings.convertRate(context, prmRate, exchangeRate);
  }

  public String getDuration(ExpressionContext context, double prmDuration) {
    return commonMappings.formatDuration(context, prmDuration);
  }

  public String getRawTextFromHtmlString(ExpressionContext context, String htmlText) {
    return commonMappings.stripHtml(context, htmlText);
  }

  public String replaceInvalidCharacters(ExpressionContext context,
                                         String text, int removeAmpersand) {
    return commonMappings.sanitizeText(context, text, removeAmpersand);
  }

  public int getNextUID(ExpressionContext context) {
    return commonMappings.nextUid(context);
  }

  /**
   * The next-UID methods for tasks and resources go to the register calls, and the plain getters
   * go to the matching lookups by the same object id on the same instance.
   */
  public int getNextTaskUID(ExpressionContext context, int prmActivityObjectId) {
    return commonMappings.registerActivityUid(context, prmActivityObjectId);
  }

  public int getNextResourceUID(ExpressionContext context, int prmResourceObjectId) {
    return commonMappings.registerResourceUid(context, prmResourceObjectId);
  }

  public int getTaskUID(ExpressionContext context, int prmActivityObjectId) {
    return commonMappings.getActivityUid(context, prmActivityObjectId);
  }

  public int getResourceUID(ExpressionContext context, int prmResourceObjectId) {
    return commonMappings.getResourceUid(context, prmResourceObjectId);
  }
}
