package com.pelsavia.common.i18n;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * StringLocalizer specification. The obtained object is used to perform
 * translation of strings based on locale settings used.
 * <p>
 * </p>
 */
public interface StringLocalizer
{
  /**
   * Get the locale associated with this string localizer.
   * Useful for passing to message formatter.
   * <p>
   * </p>
   * @return the locale of this object's scope
   */
  public Locale getLocale();

  /**
   * Get the localized string for the given key in accordance with the client locale.
   * If translation is not available, it will retrieve the default locale string.
   * 
   * @param key
   * @return the locale string, based on key
   */
  public String getLocalString(String key);

  /**
   * Get the localized string for the given key in accordance with the client locale and
   * format the message using messge formatting arguments.
   * 
   * @param key
   * @return the locale string, based on key and arguments
   */
  public String getFormattedLocalString(String key, Object... arguments);

  /**
   * Get the localized string designed for usage in JavaScript for the
   * given key in accordance with the client locale. If translation is not
   * available, it will retrieve the default locale string.
   * 
   * @param key
   * @return the locale string, based on key
   */
  public String getJSLocalString(String key);

  /**
   * Get the localized string designed for usage in JavaScript for the
   * given key in accordance with the client locale and format the message
   * using messge formatting arguments.
   * 
   * @param key
   * @return the locale string, based on key and arguments
   */
  public String getJSFormattedLocalString(String key, Object[] arguments);

  /**
   * Get the resource bundle associated with this string localizer.
   * <p>
   * </p>
   * @return the resource bundle of this object's scope
   */
  public ResourceBundle getResourceBundle();
}
