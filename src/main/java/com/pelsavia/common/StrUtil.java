package com.pelsavia.common;

import com.pelsavia.common.util.IOCloserUtils;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * String utility class.
 */
public class StrUtil
{
  /**
   * Replace occurrence(s) of a substring with another substring.
   * <p>
   * @param strIn the String in
   * @param strSearch the search String to look for
   * @param strReplaceWith the search String to replace with
   * @param loc the locale to use.
   * @param bIgnoreCase ignore case if true
   * @param bAll   replace all substrings if true; replace only first otherwise
   * @return a new string with the replacements made; original string is returned
   *         if no matches found.
   */
  public static String searchAndReplace(
      String strIn,
      String strSearch,
      String strReplaceWith,
      Locale loc,
      boolean bIgnoreCase,
      boolean bAll)
  {
    // j marks the start of the part of strIn not yet copied. Matches are found in sSource, which
    // may be lowercased, but text is copied from strIn, so unmatched text keeps its case. For
    // example, "Abc abc" with "ABC" replaced by "x", ignoring case, gives "x x".
    int j = 0;
    String sFind;
    String sSource;

    if( bIgnoreCase )
    {
      sFind = strSearch.toLowerCase(loc);
      sSource = strIn.toLowerCase(loc);
    }
    else
    {
      sFind = strSearch;
      sSource = strIn;
    }

    int i = sSource.indexOf(sFind, j);

    // If the search string not found, or empty, return the original string.
    if( i < 0 || sFind.length() == 0 )
    {
      return strIn;
    }

    // At this point, at least one occurrence of the search string
    // was found.  Take the most efficient construction approach
    StringBuilder buf = new StringBuilder();
    char[] orig = strIn.toCharArray();
    int iFindLen = sFind.length();
    do
    {
      // Append prefix and the replacement string
      buf.append(orig, j, i - j);  // prefix
      buf.append(strReplaceWith);

      // Look for next search string
      j = i + iFindLen;
      i = sSource.indexOf(sFind, j);
    }
    while( i != -1 && bAll );

    // Concatenate the final portion
    buf.append(orig, j, strIn.length() - j);

    return buf.toString();
  }

  /**
   * Find the index of the first character in str that matches any character in searchChars.
   * If not found, return -1.
   *
   * @param strIn The String to search
   * @param searchChars The characters to match
   * @param loc the locale to use.
   * @param bIgnoreCase ignore case if true
   * @return The index in str or -1 if not found.
  **/
  public static int findFirstOf(
      String strIn,
      String searchChars,
      Locale loc,
      boolean bIgnoreCase)
  {
    if( bIgnoreCase )
    {
      strIn = strIn.toLowerCase(loc);
      searchChars = searchChars.toLowerCase(loc);
    }

    int length = strIn.length();

    for( int i=0; i < length; i++)
    {
      if( searchChars.indexOf(strIn.charAt(i)) >= 0 )
      {
        return i;
      }
    }

    return -1;
  }

  /**
   * Find the index of the last character in str that matches any character in searchChars.
   * If not found, return -1.
   *
   * @param strIn The String to search
   * @param searchChars The characters to match
   * @param loc the locale to use.
   * @param bIgnoreCase ignore case if true
   * @return The index in str or -1 if not found.
  **/
  public static int findLastOf(
      String strIn,
      String searchChars,
      Locale loc,
      boolean bIgnoreCase)
  {
    if( bIgnoreCase )
    {
      strIn = strIn.toLowerCase(loc);
      searchChars = searchChars.toLowerCase(loc);
    }

    int length = strIn.length();

    for( int i=length-1; i >= 0; i--)
    {
      if( searchChars.indexOf(strIn.charAt(i)) >= 0 )
      {
        return i;
      }
    }

    return -1;
  }

  /**
   * Turn a string into a string that emulates what it would look like in encoded
   * in an SQL statement.  This avoids encoding the string by other means,
   * e.g. PreparedStatements.
   * <p>
   * @param origStr the original string
   * @return the same string with all single quote character escaped for SQL string syntax
   */
  public static String escapeSqlString(String origStr)
  {
    if( origStr.indexOf('\'') < 0 )
    {
      return origStr; // If no single quotes in origStr, return original.
    }
    StringBuilder buf = new StringBuilder(origStr);
    // Walking backwards means each inserted quote sits at or after i and is never visited again.
    // For example, "O'Brien" becomes "O''Brien", and no enclosing quotes are added.
    for( int i = buf.length()-1; i >= 0 ; i-- )
    {
      if( buf.charAt(i) == '\'' )
      {
        buf.insert(i, '\''); // Escape the single quote inside the string.
      }
    }
    return buf.toString();
  }

  /**
   * Remove all whitespace characters from a String.
   * <p>
   * @param s the string to remove all whitespace characters from
   * @return string with the same characters minus whitespace
   */
  public static String removeWhitespace(String s)
  {
    // Only space, tab, CR and LF are removed; other whitespace such as form feed stays, unlike
    // skipWhitespace, which uses Character.isWhitespace.
    StringTokenizer st = new StringTokenizer(s, " \t\r\n");
    StringBuilder sb = new StringBuilder();
    while( st.hasMoreElements() )
    {
      sb.append(st.nextElement());
    }
    return sb.toString();
  }

  /**
   * Skip over whitespace in a string from the given index and return the
   * next index of a non-whitespace character.  If a non-whitespace character
   * is found, then this method returns the index of a non-whitespace character.
   * If a non-whitespace character is not found, then this method returns -1.
   * <p>
   * @param str the string to check for whitespace
   * @param index the index of the start of the string
   * @return the index of a non-whitespace character; -1 if only whitespace
   *         characters are found until the end of the String
   */
  public static int skipWhitespace(String str, int index)
  {
    // An index at or past the end returns -1 without reading any character.
    int length = str.length();

    while( index < length )
    {
      if( !Character.isWhitespace(str.charAt(index)) )
      {
        break;
      }
      index++;
    }
    if( index >= length )
    {
      return -1;
    }
    return index;
  }

  /**
   * Skip over non-whitespace characters in a string from the given index and
   * return the next index of a whitespace character.  If a whitespace character
   * is found, then this method returns the index of a whitespace character.
   * If a whitespace character is not found, then this method returns -1.
   * <p>
   * @param str the string to check for non-whitespace
   * @param index the index of the start of the string
   * @return the index of a whitespace character; -1 if only non-whitespace
   *         characters are found until the end of the String
   */
  public static int skipNonWhitespace(String str, int index)
  {
    int length = str.length();
    while( index < length )
    {
      if( Character.isWhitespace(str.charAt(index)) )
      {
        break;
      }
      index++;
    }
    if( index >= length )
    {
      return -1;
    }
    return index;
  }

  /**
   * Check whether a word exists in a longer text.
   * <p>
   * @param text the string with words separated by whitespace
   * @param word the word to search for
   * @return true if the word is found; false otherwise
   */
  public static boolean hasWordInText(String text, String word)
  {
    // The default delimiters are space, tab, newline, CR and form feed. The comparison is exact
    // and case-sensitive, so punctuation stays part of a token: "end." does not match "end".
    StringTokenizer tokenizer = new StringTokenizer(text);
    while( tokenizer.hasMoreElements() )
    {
      String token = tokenizer.nextToken();
      if( token.compareTo(word) == 0 )
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Create a delimited string (e.g. CSV, Tab Delimited File) using the objects in the collection.
   * <p>
   * @param col the collection of objects.
   * @param separatorStr the string to use to separate values.
   * @return a delimited string (e.g. CSV, Tab Delimited File) using the objects in the collection.
   */
  public static String collectionToString(Collection<?> col, String separatorStr)
  {
    if( col == null || col.isEmpty())
    {
      return "";
    }
    StringBuilder sb = new StringBuilder(100);
    // The separator starts empty, so it appears only between values, never before the first. A
    // null element throws NullPointerException.
    String separator = "";
    Iterator<?> it = col.iterator();
    while( it.hasNext() )
    {
      sb.append(separator);
      sb.append(it.next().toString());
      separator = separatorStr;
    }
    return sb.toString();
  }

  /**
   * Create a CSV string using the objects in the collection.
   * <p>
   * @param col the collection to convert.
   * @return a CSV string using the objects in the collection.
   */
  public static String collectionToCSV(Collection<?> col)
  {
    return collectionToString(col, ",");
  }

  /**
   * Convert the csv string into a list of strings.
   * <p>
   * @param csv the csv string to convert.
   * @return the string list of items from the CSV string.
   */
  public static List<String> csvToList(String csv)
  {
    List<String> list = new ArrayList<String>();
    if( csv == null )
    {
      return list;
    }

    // StringTokenizer skips empty fields, so "a,,b" gives [a, b]. There is no quote handling, and
    // spaces around values are kept.
    StringTokenizer st = new StringTokenizer(csv, ",");
    while( st.hasMoreTokens() == true )
    {
      list.add(st.nextToken());
    }
    return list;
  }

  /**
   * Extract as string out of a character stream and return
   * the full text and also close the stream.
   * <p>
   * @param reader the character stream to extract the string from
   * @return the string extracted from the character stream or null string
   *         in case of error or null stream.
   */
  public static String characterStreamToString(Reader reader)
  {
    if( reader == null )
    {
      return null;
    }

    int len = 0;
    int iBufferSize = 4096;
    char[] chars = new char[iBufferSize];

    StringBuilder buf = new StringBuilder();
    try
    {
      while( (len = reader.read(chars)) != -1 )
      {
        buf.append(chars, 0, len);
      }
      reader.close();
    }
    catch( IOException e )
    {
      IOCloserUtils.close(reader);
      return null;
    }

    return buf.toString();
  }

    /**
     * Utility method to split string in to chunks with given maximum number of
     * characters. It will search for the separator specified (backwards) from
     * maximum number of characters and breaks it there by exclusing the
     * separator.
     * <p>
     * </p>
     * 
     * @param givenText
     * @param separator
     * @param maxCharLength
     * 
     * @return the array of strings from the breaking of original string.
     */
    public static String[] splitNumberofCharaters(String givenText, String separator, int maxCharLength)
    {
        List<String> charChunks = new ArrayList<String>();
        final int originalLength = givenText.length();
        int numberOfProcessedCharacters = 0;
        int lastSeparator = 0;
        int startIndex = 0;
        String finalChars;
        String setofChars; // The chunk in this iteration
        while (numberOfProcessedCharacters < originalLength)
        {
            // Each chunk is at most maxCharLength characters. If text remains after the window,
            // the chunk is cut at the last separator and that separator is dropped. For example,
            // "aa bb cc" with " " and 5 gives "aa" and then "bb cc".
            setofChars = StringUtils.left(givenText, maxCharLength);
            finalChars = setofChars;
            if (setofChars.length() + numberOfProcessedCharacters < originalLength)// taking care of
                                                                       // non-breaking case for
                                                                       // last chunk.
            {
                lastSeparator = setofChars.lastIndexOf(separator);
                finalChars = (lastSeparator != -1) ? setofChars.substring(0, lastSeparator) : setofChars; // if no separator for substring take complete string.
                startIndex = (lastSeparator != -1) ? lastSeparator + 1 : setofChars.length();
                givenText = givenText.substring(startIndex);
            }
            charChunks.add(finalChars);
            // The processed count includes one character for the dropped separator, if any. In the
            // example it goes 0, then 3, then 9, which is at least 8 and ends the loop.
            numberOfProcessedCharacters = numberOfProcessedCharacters + finalChars.length() + ((lastSeparator != -1) ? 1 : 0);// +1 to take separator into account.
        }
        return charChunks.toArray(new String[charChunks.size()]);
    }

  /**
   * Return the String representations of the indicated Objects,
   * each escaped for SQL and enclosed in single quotes.
   * <p>
   * @param values the original values (ordered)
   * @return the Objects as escaped String values
   */
  public static Object[] encodeSQL(Object[] values)
  {
    // The check uses the array's runtime type, so an Object[] that merely holds Strings is
    // returned unchanged. For a String[], "O'Brien" becomes "'O''Brien'".
    if( values instanceof String[] )
    {
      String[] sqlValues = new String[values.length];
      for( int i = 0; i < values.length; ++ i )
      {
        sqlValues[i] = "'" + StringEscapeUtils.escapeSql((String)values[i]) + "'";
      }
      return sqlValues;
    }
    else
    {
      return values;
    }
  }

  /**
   * Escape a string for use as a parseable pattern in a regular expression
   * rather than trying to use it literally. E.g. abc{2}[A-Z] -> abc\{2\}\[A\-Z\]
   * <p>
   * @param input the string to escape
   * @return the escaped string
   */
  public static String regexEscape(String input)
  {
    int len = input.length();
    StringBuilder escape = new StringBuilder(len*2);
    for( int i=0; i<len; ++i )
    {
      // Escape all non-alphanumeric characters
      char c = input.charAt(i);
      // Every character that is not a letter or digit gets a backslash, including spaces and
      // underscores; len*2 is the capacity for the case where all characters are escaped.
      if( !Character.isLetter(c) && !Character.isDigit(c) )
      {
        escape.append('\\').append(c);
      }
      else
      {
        escape.append(c);
      }
    }
    return escape.toString();
  }

  /**
   * Return the string for the equivalent byte octets
   * @param data binary data in octets
   * @return the representative string
   */
  public static String byteOctetsToString(byte[] data)
  {
    StringBuilder sb = new StringBuilder(data.length*2);
    for( byte octet : data )
    {
      // Masking after the shift removes sign extension from negative bytes, so 0xFF gives "FF".
      // Output is two uppercase hex digits per byte, high nibble first: {0x0A, 0x3C} gives "0A3C".
      byte hi = (byte)((octet >> 4) & 0x0F), lo = (byte)(octet & 0x0F);
      if( hi >= 10 )
      {
        sb.append((char)('A'+(hi-10)));
      }
      else
      {
        sb.append((char)('0'+hi));
      }
      if( lo >= 10 )
      {
        sb.append((char)('A'+(lo-10)));
      }
      else
      {
        sb.append((char)('0'+lo));
      }
    }
    return sb.toString();
  }
}
