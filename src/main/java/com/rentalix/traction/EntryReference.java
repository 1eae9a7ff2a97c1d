package com.rentalix.traction;

import com.rentalix.io.PeekAndSkipReader;

/**
 * A reference to an entry by its id, letters then digits ("Sales12"), or to that entry's
 * attachment ("@Sales12").
 */
final public class EntryReference implements Signalizable
{
    final private String str;           // the source text

    private EntryReference( final String s)
    {
        str = s;
    }

    /** ofs is on the first letter of the entry id. */
    public static EntryReference make( final PeekAndSkipReader rdr, final int ofs)
    {
        return make( rdr, ofs, ofs);
    }

    /** ofs is on the '@' before the entry id. */
    public static EntryReference makeAttach( final PeekAndSkipReader rdr, final int ofs)
    {
        return rdr.peek( ofs) == '@' ? make( rdr, ofs, ofs + 1) : null;
    }

    /** The entry id at ofsId has no letter or digit after it. */
    private static EntryReference make( final PeekAndSkipReader rdr, final int ofs, final int ofsId)
    {
        int end = ofsId;
        while (CharType.getType( rdr.peek( end)) == 1)
            ++end;
        final int endLetters = end;
        while (CharType.getType( rdr.peek( end)) == 2)
            ++end;
        if (endLetters == ofsId || end == endLetters || CharType.getType( rdr.peek( end)) == 1)
            return null;
        final EntryReference ref = new EntryReference( rdr.stringize( ofs, end - ofs));
        rdr.skip( end);
        return ref;
    }

    public String toString()
    {
        return str;
    }

    public void signal( final Notifiable notifiee)
    {
        notifiee.notifyEntryReference( this);
    }
}
