/*
 * Small replacement of the maker's reader library: a text held in memory, read with a position
 * and a mark.
 */
package com.rentalix.io;

public class PeekAndSkipReader
{
    protected String text;
    protected int pos;          // the next char to read
    protected int markPos;      // where stringize(len) starts

    public PeekAndSkipReader( final String s)
    {
        text = s;
    }

    public int peek()
    {
        return peek( 0);
    }

    /** The char at position + ofs, or -1 before the start or past the end. */
    public int peek( final int ofs)
    {
        final int i = pos + ofs;
        return (i < 0 || i >= text.length()) ? -1 : text.charAt( i);
    }

    public int read()
    {
        final int c = peek();
        if (c != -1)
            ++pos;
        return c;
    }

    public void skip()
    {
        skip( 1);
    }

    public void skip( final int n)
    {
        pos += n;
    }

    /** The whole text is in memory, so the limit means nothing. */
    public void mark( final int readAheadLimit)
    {
        markPos = pos;
    }

    public String stringize( final int len)
    {
        return text.substring( markPos, markPos + len);
    }

    public String stringize( final int ofs, final int len)
    {
        return text.substring( pos + ofs, pos + ofs + len);
    }
}
