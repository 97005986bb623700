/*
 * Wraps a failure in an exception with its own message and an optional original throwable, whose
 * trace is printed after this exception's own trace and appended to its stack frames.
 * removeOriginalException swaps that throwable for a captured text of its trace; calls on nested
 * PrimaveraExceptions and on the entries of a BatchException's list pass that removal down the
 * chain.
 */
package com.pelsavia;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

/**
 * Base exception class that enables the stack trace of an original exception to be included.
 * <p>
 */
public class PrimaveraException extends Exception implements Serializable
{
  /**
   * Set only by the two-argument constructor, and cleared by removeOriginalException once its
   * trace is saved as text.
   */
  private Throwable originalException = null;
  /**
   * Holds the printed trace of a removed original exception, so the printStackTrace methods can
   * still show it.
   */
  private String originalText = null;

  public PrimaveraException(String strMessage, Throwable thE)
  {
    super(strMessage);
    originalException = thE;
  }

  public PrimaveraException(String strMessage)
  {
    super(strMessage);
  }

  public void printStackTrace()
  {
    super.printStackTrace(System.err);
    // The live throwable is checked first, so the saved text is printed only after the throwable
    // has been removed.
    if( originalException != null )
    {
      System.err.println("Original Exception:");
      originalException.printStackTrace(System.err);
    }
    else if( originalText != null )
    {
      System.err.println("Original Exception:");
      System.err.print(originalText);
    }
  }

  public void printStackTrace(PrintStream s)
  {
    super.printStackTrace(s);
    if( originalException != null )
    {
      s.println("Original Exception:");
      originalException.printStackTrace(s);
    }
    else if( originalText != null )
    {
      s.println("Original Exception:");
      s.print(originalText);
    }
  }

  public void printStackTrace(PrintWriter s)
  {
    super.printStackTrace(s);
    if( originalException != null )
    {
      s.println("Original Exception:");
      originalException.printStackTrace(s);
    }
    else if( originalText != null )
    {
      s.println("Original Exception:");
      s.print(originalText);
    }
  }

  public StackTraceElement[] getStackTrace()
  {
    StackTraceElement[] ste = super.getStackTrace();
    if( originalException == null )
    {
      return ste;
    }
    // For example, 3 own frames and 5 original frames give 8 elements, with the original frames at
    // indexes 3 to 7.
    StackTraceElement[] origSte = originalException.getStackTrace();
    StackTraceElement[] newSte = new StackTraceElement[ste.length + origSte.length];
    System.arraycopy(ste, 0, newSte, 0, ste.length);
    System.arraycopy(origSte, 0, newSte, ste.length, origSte.length);
    return newSte;
  }

  public boolean isSQLExceptionThrown()
  {
    if( originalException != null && originalException instanceof SQLException )
    {
      return true;
    }
    return false;
  }

  public Throwable getOriginalException()
  {
    return originalException;
  }

  /**
   * Does nothing when there is no original exception, and a nested PrimaveraException is handled
   * by its own call, so only the innermost non-Primavera throwable is turned into text.
   */
  public void removeOriginalException()
  {
    if( originalException == null )
    {
      return;
    }

    // For a BatchException only its listed ServerExceptions are processed here, and this object's
    // own original exception stays set.
    if( this instanceof BatchException )
    {
      removeBatchOriginalExceptions((BatchException)this);
    }
    else if( originalException instanceof BatchException )
    {
      removeBatchOriginalExceptions((BatchException)originalException);
    }
    else if( originalException instanceof PrimaveraException )
    {
      ((PrimaveraException)originalException).removeOriginalException();
    }
    else
    {
      // Isolate the original exception from the client.
      StringWriter sw = new StringWriter();
      originalException.printStackTrace(new PrintWriter(sw));
      originalText = sw.toString();
      // Clearing the reference after saving the text makes later traces use originalText and makes
      // getStackTrace return only this exception's frames.
      originalException = null;
    }
  }

  private void removeBatchOriginalExceptions(BatchException ex)
  {
    List<ServerException> exceptions = ex.getExceptionList();
    Iterator<ServerException> iterator = exceptions.iterator();
    while( iterator.hasNext() )
    {
      ServerException exception = iterator.next();
      exception.removeOriginalException();
    }
  }
}
