package com.rentalix.traction;

import com.rentalix.io.PeekAndSkipReader;

/**
 * "#word" or "{some text}": a category of the entry. A modifier just before, '+' to add the
 * category or '-' to remove it, belongs to the tag.
 */
final public class CategoryTag implements Signalizable
{
    final private String str;           // the source text

    private CategoryTag( final String s)
    {
        str = s;
    }

    /** ofs is on the '#' or the '{'. */
    public static CategoryTag make( final PeekAndSkipReader rdr, final int ofs)
    {
        int end = ofs + 1;              // past the tag
        if (rdr.peek( ofs) == '#') {
            end += CharType.getWordLength( rdr, end);
            if (end == ofs + 1)
                return null;
        }
        else {
            // The text is not blank and holds no brace, '<' or line end.
            for (int c; (c = rdr.peek( end)) != '}'; ++end) {
                if (c == -1 || c == '{' || c == '<' || c == '\r' || c == '\n')
                    return null;
            }
            if (rdr.stringize( ofs + 1, end - ofs - 1).isBlank())
                return null;
            ++end;
        }
        final int start = (rdr.peek( ofs - 1) == '+' || rdr.peek( ofs - 1) == '-') ? ofs - 1 : ofs;
        final CategoryTag cat = new CategoryTag( rdr.stringize( start, end - start));
        rdr.skip( end);
        return cat;
    }

    public String toString()
    {
        return str;
    }

    public void signal( final Notifiable notifiee)
    {
        notifiee.notifyCategoryTag( this);
    }
}
