package com.pelsavia.common.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams, readers and writers at the end of a workflow without letting a failure to close
 * hide the outcome of the work.
 */
public final class IOCloserUtils
{
  private IOCloserUtils()
  {
  }

  /**
   * Closes the given stream; null is ignored and a failure to close is swallowed.
   */
  public static void close(Closeable closeable)
  {
    if (closeable == null)
    {
      return;
    }
    try
    {
      closeable.close();
    }
    catch (IOException e)
    {
      // Nothing is left to do with a stream that cannot be closed.
    }
  }
}
