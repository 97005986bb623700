/*
 * Checks three StrUtil helpers by their results: splitting text into pieces no longer than a
 * limit, reading a character stream to its end, and search-and-replace with an empty or a
 * one-character search string.
 */
package com.pelsavia.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.FilterReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Locale;

import org.junit.Test;

public class StrUtilTest
{
    @Test
    public void splitsTextWithoutSeparatorAtTheLimit()
    {
        // With no separator in the text, the pieces are cut at the limit: eight characters at a
        // limit of three give pieces of 3, 3 and 2.
        assertArrayEquals(new String[] { "abc", "def", "gh" }, StrUtil.splitNumberofCharaters("abcdefgh", " ", 3));
        assertArrayEquals(new String[] { "aa", "bb cc" }, StrUtil.splitNumberofCharaters("aa bb cc", " ", 5));
    }

    @Test
    public void readsTheWholeStreamThroughPartialReads()
    {
        // A reader that, like one over a network stream, hands out at most three characters a read.
        FilterReader reader = new FilterReader(new StringReader("partial reads"))
        {
            @Override
            public int read(char[] buffer, int offset, int length) throws IOException
            {
                // Capping each read at three characters makes characterStreamToString call read
                // again until the stream ends, because a single call returns only "par".
                return super.read(buffer, offset, Math.min(length, 3));
            }
        };
        assertEquals("partial reads", StrUtil.characterStreamToString(reader));
    }

    /**
     * If searchAndReplace never returns for an empty search string, the timeout fails the test
     * instead of letting it hang.
     */
    @Test(timeout = 5000)
    public void replacesNothingForAnEmptySearchString()
    {
        assertEquals("Don't", StrUtil.searchAndReplace("Don't", "", "''", Locale.ROOT, false, true));
        assertEquals("Don''t", StrUtil.searchAndReplace("Don't", "'", "''", Locale.ROOT, false, true));
    }
}
