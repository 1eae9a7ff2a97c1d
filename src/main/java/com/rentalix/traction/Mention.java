/*
 * Recognizes "@name" when name is a run of letters and digits that the Notifiable accepts as a
 * user, and keeps the text together with its '@'. On any failure it returns null without moving
 * the reader.
 */
package com.rentalix.traction;

import com.rentalix.io.PeekAndSkipReader;

/**
 * "@name": a mention of a user that the Notifiable knows.
 */
final public class Mention implements Signalizable
{
    final private String str;           // the source text

    private Mention( final String s)
    {
        str = s;
    }

    /** ofs is on the '@'. */
    public static Mention make( final PeekAndSkipReader rdr, final int ofs, final Notifiable notifiee)
    {
        final int len = CharType.getWordLength( rdr, ofs + 1);
        if (rdr.peek( ofs) != '@' || len == 0 || !notifiee.isKnownUser( rdr.stringize( ofs + 1, len)))
            return null;
        final Mention mention = new Mention( rdr.stringize( ofs, len + 1));
        // For "@bob" at ofs 0, len is 3, so the reader moves 4 chars, just past the name.
        rdr.skip( ofs + len + 1);
        return mention;
    }

    public String toString()
    {
        return str;
    }

    public void signal( final Notifiable notifiee)
    {
        notifiee.notifyMention( this);
    }
}
