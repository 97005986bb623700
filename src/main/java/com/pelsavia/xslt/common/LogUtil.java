package com.pelsavia.xslt.common;

import com.pelsavia.common.i18n.StringLocalizer;
import com.pelsavia.common.i18n.StringLocalizerFactory;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class used for processing assists.
 *
 */
public class LogUtil {

  /** Platform line feed separator character(s) */
  public static final String lineSeparator = System.getProperty("line.separator");

  /**
   * Generate a string of the supplied size by repeating the supplied character.
   *
   * @param c character to be repeated.
   * @param size number of times the supplied character is to be repeated.
   *
   * @return Repeated character string
   */
  public static String repeat(char c, int size) {
    // A negative size throws NegativeArraySizeException; 0 gives "". repeat(':', 3) is ":::".
    char[] charArray = new char[size];
    Arrays.fill(charArray, c);
    return new String(charArray);
  }

  /**
   * Pad the input string from the right so that the padded string is
   * of the supplied size.
   *
   * @param str Input string.
   * @param c character used to pad the string, if the length of the
   * input string is less than the targeted size.
   * @param size number of times the supplied character is to be repeated to achieve
   * the targeted size.
   *
   * @return Padded string
   */
  public static String padRight(String str, char c, int size) {
    // Never truncates: a string at or over size is returned unchanged. padRight("Date: ", ' ', 10)
    // adds 4 spaces.
    if (str.length() >= size) {
      return str;
    }

    char[] padArray = new char[size - str.length()];
    Arrays.fill(padArray, c);
    return str + new String(padArray);
  }

  /**
   * Log a header of general information about the system (machine and user information)
   * for troubleshooting assists.
   *
   * @param logger XSLT processor logger
   * @param locale Locale used for logging.
   */
  public static void logSystemInfo(Logger logger, Locale locale) {
    // Any failure, such as a host name that cannot be resolved, is printed and ends the header
    // early; the caller never sees it.
    try {
      // A null logger logs nothing.
      if (logger != null) {
        StringLocalizer stringLocalizer = StringLocalizerFactory.getStringLocalizer(locale);
        logger.log(Level.INFO, ""); //$NON-NLS-1$
        logger.log(Level.INFO, ""); //$NON-NLS-1$
        logger.log(Level.INFO, "Example Vendor (http://www.vendor.example)"); //$NON-NLS-1$
        logger.log(Level.INFO, "EXtensible Stylesheet Language (XSL) Transformations (XSLT) Service"); //$NON-NLS-1$
        logger.log(Level.INFO, ""); //$NON-NLS-1$
        logger.log(Level.INFO, ""); //$NON-NLS-1$
        // Captions are localized for the given locale, while the values come straight from system
        // properties and the runtime.
        logger.log(Level.INFO, repeat(':', 20) + " " + stringLocalizer.getLocalString("txt.general") + " " + repeat(':', 20)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        logger.log(Level.INFO, ""); //$NON-NLS-1$
        // Captions are padded to 30 characters so the values line up in one column. The timestamp
        // uses a 24-hour clock.
        logger.log(Level.INFO, padRight(stringLocalizer.getLocalString("txt.date.time") + ": ", ' ', 30) + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        logger.log(Level.INFO, padRight(stringLocalizer.getLocalString("txt.user.name") + ": ", ' ', 30) + System.getProperty("user.name")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        logger.log(Level.INFO, padRight(stringLocalizer.getLocalString("txt.machine.name") + ": ", ' ', 30) + InetAddress.getLocalHost().getHostName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        logger.log(Level.INFO, padRight(stringLocalizer.getLocalString("txt.os") + ": ", ' ', 30) + System.getProperty("os.name")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        logger.log(Level.INFO, padRight(stringLocalizer.getLocalString("txt.os.version") + ": ", ' ', 30) + System.getProperty("os.version")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        logger.log(Level.INFO, padRight(stringLocalizer.getLocalString("txt.java.version") + ": ", ' ', 30) + System.getProperty("java.version")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        logger.log(Level.INFO, padRight(stringLocalizer.getLocalString("txt.working.dir") + ": ", ' ', 30) + System.getProperty("user.dir")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        logger.log(Level.INFO, padRight(stringLocalizer.getLocalString("txt.avail.processors") + ": ", ' ', 30) + Runtime.getRuntime().availableProcessors()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // Integer division truncates: 268435456 bytes shows as 256 MB, and 1.5 MB shows as 1 MB.
        logger.log(Level.INFO, padRight(stringLocalizer.getLocalString("txt.total.memory") + ": ", ' ', 30) + Runtime.getRuntime().totalMemory() / 1024 / 1024 + " MB"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        logger.log(Level.INFO, padRight(stringLocalizer.getLocalString("txt.free.memory") + ": ", ' ', 30) + Runtime.getRuntime().freeMemory() / 1024 / 1024 + " MB"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        logger.log(Level.INFO, ""); //$NON-NLS-1$
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
