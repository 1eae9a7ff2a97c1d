/*
 * Recognizes "[[word]]" once the caller has seen the "[[", and returns null for anything else,
 * such as a field and value. Being an Item, it is what the start and end item notifications carry
 * for a named item.
 */
package com.rentalix.traction;

import com.rentalix.io.PeekAndSkipReader;

/**
 * "[[word]]": names the item that starts there.
 */
final public class StartItem extends Item implements Signalizable
{
    final private String str;           // the source text

    private StartItem( final String s)
    {
        str = s;
    }

    /** ofs is just past the "[[". */
    public static StartItem make( final PeekAndSkipReader rdr, final int ofs)
    {
        final int len = CharType.getWordLength( rdr, ofs);
        if (len == 0 || rdr.peek( ofs + len) != ']' || rdr.peek( ofs + len + 1) != ']')
            return null;
        // For "[[Task]]" read at ofs 2, len is 4, so the text is 8 chars from position 0 and the
        // reader skips 8.
        final StartItem itm = new StartItem( rdr.stringize( ofs - 2, len + 4));
        rdr.skip( ofs + len + 2);
        return itm;
    }

    public String toString()
    {
        return str;
    }

    public void signal( final Notifiable notifiee)
    {
        notifiee.notifyStartItem( this);
    }
}
