package com.pelsavia.xslt.common;

/**
 * Condition operator.
 *
 */
public enum ConditionOperator {

  /**
   * Defines <i>equal to</i> ("=") as condition operator.
   */
  EQUAL_TO {
    // The symbol is what Condition.toString prints between name and value, e.g. [Type=Task].
    @Override
    public String toString() {
      return "="; //$NON-NLS-1$
    }
  },

  /**
   * Defines <i>not equal to</i> ("&lt;&gt;") as condition operator.
   */
  NOT_EQUAL_TO {
    @Override
    public String toString() {
      return "<>"; //$NON-NLS-1$
    }
  };
}
