package com.pelsavia.common.util;

import java.io.Reader;
import java.io.StringReader;

import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * HTML utilities to generate string into proper HTML representation and other related utilities.
 * <p>
 * </p>
 */
public class HTMLUtils
{

  /**
   * This is the utility method to generate the text into the plain text format, where all HTML
   * tags and HTML escape characters are stripped off to bring it into the real form.
   *
   * @param sHTMLText HTML text which should be converted.
   * @return raw text of given html text, if plain text is sent then plain text
   *         is returned.
   */
  public static String getRawTextFromHTMLString(String sHTMLText)
  {
    try
    {
      // Check for NULL value.
      if (sHTMLText == null)
      {
        // A null input yields an empty string, not null.
        return "";
      }
      // Check for html tags.
      if (sHTMLText.indexOf("<") < 0  || sHTMLText.indexOf(">") < 0)
      {
        return sHTMLText;
      }
      HTMLEditorKit editorKit = new HTMLEditorKit();
      HTMLDocument htmldoc = new HTMLDocument();
      // Without this property, a meta charset tag in the input makes the Swing parser throw
      // ChangedCharSetException partway through the read.
      htmldoc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
      Reader reader = new StringReader(sHTMLText);
      // HTML reader will read HTML tags and HTML escape characters to create the document of
      // given HTML string.
      editorKit.read(reader, htmldoc, 0);
      // Get the text from HTML document, this will return the text without html tags and
      // with all the escape characters in their Unicode character equivalents of their HTML
      // escape characters.
      String sRawText = htmldoc.getText(0, htmldoc.getLength());

      // Strip leading whitespace, including space characters that trim() does not remove.
      if (sRawText != null)
      {
        sRawText = sRawText.trim();

        // trim() only removes characters up to U+0020, while isSpaceChar also matches Unicode
        // spaces such as the non-breaking space. Trimming again after each removal clears any
        // mixed run.
        while (sRawText.length() > 0 && Character.isSpaceChar(sRawText.charAt(0)))
        {
            sRawText = sRawText.substring(1).trim();
        }

        //Remove Microsft Specific  Office Document Header from htmlsource string
        String microsoftdocHeader = "!?xml:namespace prefix = o ns = \"urn:schemas-microsoft-com:office:office\" />";
        int index = sRawText.indexOf(microsoftdocHeader);
        if ( index > -1)
        {
          sRawText = sRawText.substring(0, index) + sRawText.substring(index + microsoftdocHeader.length());
        }

        //Replace unicode  non breaking space character code with normal blank space
        sRawText = sRawText.replace('\240', ' ');
      }

      return sRawText;
    }
    catch (Exception ex)
    {
      // Any parse failure returns the input unchanged, tags included.
      return sHTMLText;
    }
  }

    public static String escapeHtml(String string)
    {
        return StringEscapeUtils.escapeHtml(string);
    }

    public static String unEscapeHtml(String string)
    {
        return StringEscapeUtils.unescapeHtml(string);
    }
}
