package com.pelsavia.xslt.common;

import com.pelsavia.common.StrUtil;
import com.pelsavia.common.i18n.StringLocalizer;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Implementation of {@link StringLocalizer} interface that uses resource
 * bundles from the com.pelsavia.xslt.common.resources package.
 *
 */
public class XsltStringLocalizer implements StringLocalizer {

  /**
   * Bundle base name under com.pelsavia.xslt.common.resources; only setLanguage reads it.
   */
  String prefix = "strings"; //$NON-NLS-1$

  String language = "en"; //$NON-NLS-1$

  String country = ""; //$NON-NLS-1$

  ResourceBundle resourceBundle = null;

  /**
   * Creates a new {@link XsltStringLocalizer} instance using the given locale.
   */
  public XsltStringLocalizer(Locale locale) {
    setLanguage(locale.getLanguage(),locale.getCountry(),locale.getVariant());
  }

  /**
   * Creates a new {@link XsltStringLocalizer} instance using the given locale elements.
   *
   * @param lang The two letter ISO language code
   * @param country The two letter ISO country code
   * @param variant Optional variant code, may be null or empty string
   */
  public XsltStringLocalizer(String lang, String country, String variant) {
    setLanguage(lang,country,variant);
  }

  /**
   * Sets the base name of the resource bundle used for lookups. The
   * default value is "strings". Takes effect on the next call to
   * {@link #setLanguage(String, String, String)}.
   *
   * @param prefix The resource bundle base name, without a leading dot
   */
  public void setPrefix(String prefix) {
    // A null prefix is ignored. The constructors have already loaded a bundle, so a new prefix
    // takes effect only after another setLanguage call.
    if(prefix != null) {
      this.prefix = prefix;
    }
  }

  /**
   * Sets the language to use for the resource bundle.
   * @see ResourceBundle
   *
   * @param lang The 2 letter ISO language code
   * @param country The 2 letter ISO country code
   * @param variant Optional variant, may be null or empty string
   */
  public final void setLanguage(String lang, String country, String variant) {
    // Kept final because the constructors call it, so no subclass override can run on a half-built
    // object.
    this.language = lang;
    this.country = country;
    this.resourceBundle = null;
    // getBundle falls back to less specific locales and then the default locale; if nothing is
    // found the bundle stays null.
    try {
      this.resourceBundle = ResourceBundle.getBundle("com.pelsavia.xslt.common.resources." + this.prefix, new Locale(lang,country,variant == null ? "" : variant)); //$NON-NLS-1$
    } catch (MissingResourceException e) {
      // No bundle; lookups return the supplied defaults.
    }
  }

  public String getLocalString(String lookupKey, String strDefault) {
    String sValue = null;
    // Without a bundle every lookup returns the default as given, even when it is null.
    if (resourceBundle == null) {
      return strDefault;
    }
    try {
      sValue = resourceBundle.getString(lookupKey);
    } catch (MissingResourceException e) {
      // A missing key is printed to stderr, and the lookup then falls back below.
      e.printStackTrace();
    }
    if (sValue == null) {
      sValue = strDefault;
      if (sValue == null) {
        // Return the resource key if there is no resource definition.
        sValue = lookupKey;
      }
    }
    return sValue;
  }

  @Override
  public String getFormattedLocalString(String lookupKey, Object... sValues) {
    String pattern = getLocalString(lookupKey);
    // An empty or missing pattern formats to "" whatever arguments are passed.
    if (pattern == null || pattern.length() == 0) {
      return "";
    }
    // Each single quote is doubled so MessageFormat prints apostrophes literally: "Don't {0}"
    // gives "Don't x" and keeps the quote. As a result, quotes in a pattern cannot escape braces.
    pattern = StrUtil.searchAndReplace(pattern, "'", "''", Locale.getDefault(), false, true); //$NON-NLS-1$ //$NON-NLS-2$
    return MessageFormat.format(pattern, sValues);
  }

  public String getJSFormattedLocalString(String key, Object... arguments) {
    throw new UnsupportedOperationException("");
  }

  public String getJSLocalString(String key) {
    throw new UnsupportedOperationException("");
  }

  @Override
  public String getLocalString(String key) {
    // The empty default makes a missing key yield "" rather than the key itself.
    return this.getLocalString(key, "");
  }

  public Locale getLocale() {
    throw new UnsupportedOperationException("");
  }

  public ResourceBundle getResourceBundle() {
    throw new UnsupportedOperationException("");
  }

}
