package com.pelsavia.common.i18n;

import com.pelsavia.xslt.common.XsltStringLocalizer;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Factory for creating StringLocalizer objects
 * <p>
 */
public final class StringLocalizerFactory
{
  /**
   * When set, this class must have a public constructor taking a Locale; when null,
   * XsltStringLocalizer is used.
   */
  private static Class<? extends StringLocalizer> localizerImpl;

  // HashMap holding the actual StringLocalizers
  private static Map<Locale, StringLocalizer> localizerCache =
      Collections.synchronizedMap(new HashMap<Locale, StringLocalizer>());

  // Private constructor does nothing, prevents instantaion.
  private StringLocalizerFactory()
  {
  }

  /**
   * Set the string localizer implementation to be used.
   * <p>
   * </p>
   * @param className
   */
  public static synchronized void setStringLocalizerImpl(Class<? extends StringLocalizer> className)
  {
    localizerImpl = className;
  }

  /**
   * Get the string localizer for the given locale, creating and caching
   * it if necessary.
   * <p>
   * </p>
   *
   * @param locale
   * @return the string localizer for the locale
   */
  public static synchronized StringLocalizer getStringLocalizer(Locale locale)
  {
    // first check for cached localizer
    StringLocalizer localizer = localizerCache.get(locale);

    // A cached localizer is returned even if setStringLocalizerImpl has since changed the class;
    // clearCache must be called for that locale to pick up the new implementation.
    if( localizer != null )
    {
      return localizer;
    }

    // Not found?
    try
    {
      // See whether there is a specific localizer implementation set
      // with this JVM and use it on this locale.
      if( localizerImpl != null )
      {
        Constructor<? extends StringLocalizer> constructor = localizerImpl.getConstructor(Locale.class);
        localizer = constructor.newInstance(locale);
      }
    }
    catch( Throwable e )
    {
    }

    // If the localizer could still not be derived, create a default localizer for this locale.
    if( localizer == null  )
    {
      localizer = new XsltStringLocalizer(locale);
    }

    // Place the string localizer in the cache
    localizerCache.put(locale, localizer);

    return localizer;
  }

  /**
   * Get the string localizer for the locale built from the given
   * language, country and variant.
   * <p>
   * </p>
   * @param language
   * @param country
   * @param variant
   * @return the string localizer for the locale
   */
  public static synchronized StringLocalizer getStringLocalizer(String language, String country,
      String variant)
  {
    Locale locale = new Locale(language, country, variant);
    return getStringLocalizer(locale);
  }

  /**
   * Clear the internally cached StringLocalizer associated with
   * this locale.
   * <p>
   * </p>
   * @param locale target locale for clearing the StringLocalizer
   */
  public static synchronized void clearCache(Locale locale)
  {
    localizerCache.remove(locale);
  }

}
