/*
 * Recognizes "[[field:value]]" once the caller has seen the "[[", where both parts are runs of
 * letters and digits. Otherwise it returns null and leaves the reader where it was.
 */
package com.rentalix.traction;

import com.rentalix.io.PeekAndSkipReader;

/**
 * "[[field:value]]": the value selected in a field for the current item.
 */
final public class RapidSelector implements Signalizable
{
    final private String str;           // the source text

    private RapidSelector( final String s)
    {
        str = s;
    }

    /** ofs is just past the "[[". */
    public static RapidSelector make( final PeekAndSkipReader rdr, final int ofs)
    {
        final int lenField = CharType.getWordLength( rdr, ofs);
        if (lenField == 0 || rdr.peek( ofs + lenField) != ':')
            return null;
        final int ofsValue = ofs + lenField + 1;
        final int end = ofsValue + CharType.getWordLength( rdr, ofsValue);
        if (end == ofsValue || rdr.peek( end) != ']' || rdr.peek( end + 1) != ']')
            return null;
        // The text reaches back to the "[[" and on past both ']'. For "[[state:done]]" read at ofs
        // 2, end is 12, so the text starts at ofs - 2 = 0 with length 14, and the reader skips 14.
        final RapidSelector sel = new RapidSelector( rdr.stringize( ofs - 2, end + 4 - ofs));
        rdr.skip( end + 2);
        return sel;
    }

    public String toString()
    {
        return str;
    }

    public void signal( final Notifiable notifiee)
    {
        notifiee.notifyRapidSelector( this);
    }
}
