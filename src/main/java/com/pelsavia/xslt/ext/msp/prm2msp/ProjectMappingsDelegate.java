/*
 * Gives a stylesheet the project's default task type by forwarding the duration-type string to one
 * DurationTypeConverter and returning its integer code unchanged.
 */
package com.pelsavia.xslt.ext.msp.prm2msp;

import java.util.logging.Logger;

import org.apache.xalan.extensions.ExpressionContext;

public class ProjectMappingsDelegate {
  private DurationTypeConverter projectMappings = null;

  public ProjectMappingsDelegate() {
    super();
    projectMappings = new DurationTypeConverter();
  }

  public ProjectMappingsDelegate(ExpressionContext context, Logger logger) {
    super();
    projectMappings = new DurationTypeConverter(context, logger);
  }

  public int getDefaultTaskType(ExpressionContext context, String prmDurationType) {
    return projectMappings.toDurationCode(context, prmDurationType);
  }


}
