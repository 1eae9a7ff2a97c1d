package com.rentalix.traction;

import com.rentalix.io.PeekAndSkipReader;

/**
 * The char classes that the scanners switch on.
 */
final class CharType
{
    /** The classes of TractionVisitor.parseText; -1, the end of the input, ends a run as '<' does. */
    static int getType( final int c)
    {
        if (Character.isLetter( c))
            return 1;
        if (Character.isDigit( c))
            return 2;
        switch (c) {
        case ' ': case '\t': case '\r': case '\n': case '\f':
            return 3;
        case '[':   return 4;
        case '{':   return 5;
        case '"':   return 6;
        case '+':
        case '-':   return 7;       // modifiers
        case '<':
        case -1:    return 8;
        case '#':   return 9;
        default:    return 0;
        }
    }

    /**
     * The classes of URL.make: 32 a char that a URL may end with, 64 a char allowed inside but not
     * at the end, 96 a char that ends it.
     */
    static int getUrlType( final int c)
    {
        if (Character.isLetter( c))
            return 1;
        if (Character.isDigit( c))
            return 2;
        if ("/#=-_~+&%$*".indexOf( c) >= 0)
            return 32;
        if (".,:;?!'()@".indexOf( c) >= 0)
            return 64;
        return 96;
    }

    /** The length of the word (chars of type 1 or 2) at ofs. */
    static int getWordLength( final PeekAndSkipReader rdr, final int ofs)
    {
        int len = 0;
        while (getType( rdr.peek( ofs + len)) == 1 || getType( rdr.peek( ofs + len)) == 2)
            ++len;
        return len;
    }
}
