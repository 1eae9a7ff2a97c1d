package com.rentalix.traction;

import com.rentalix.io.PeekAndSkipReader;
import com.rentalix.io.ScriptReader;

import java.io.EOFException;
import java.net.MalformedURLException;
import java.net.URI;

/**
 * A simple model for URLs.
 * This model was designed to detect URLs in traction content, not
 * to check that an URL is valid.
 */
final public class URL implements Signalizable
{
    final private String str;           // the complete URL
    final private boolean impliedHTTP;  // protocol implied by a leading 'www.'

    public URL( String str, boolean impliedHTTP)
    {
       this.str = str;
       this.impliedHTTP = impliedHTTP;
    }

    /**
     * Returns null when the char before is ':' or '/', so no URL starts inside a scheme or a path.
     * On success the reader is skipped past the URL.
     */
    public static URL make( final PeekAndSkipReader rdr, final int lenText)
    {
        // First check if we are in a valid URL context
        if (rdr.peek( lenText - 1) == ':')
            return null;
        if (rdr.peek( lenText - 1) == '/')
            return null;

        // The length includes the ':', for example "mailto:" gives 7. Zero or less means no listed
        // protocol.
        int lenProt = getProtocolLength( rdr, lenText);    // we got something like 'http:'
        int iURLEnd = lenText;
        int iPossibleEnd = lenText;
        boolean bImplied;
        if (lenProt > 0) {
            bImplied = false;
            iURLEnd += lenProt;
        }
        else if (Character.toLowerCase((char) rdr.peek(lenText + 0)) == 'w' 
              && Character.toLowerCase((char) rdr.peek(lenText + 1)) == 'w'
              && Character.toLowerCase((char) rdr.peek(lenText + 2)) == 'w'
              && Character.toLowerCase((char) rdr.peek(lenText + 3)) == '.') {
            bImplied = true;
            iURLEnd += 4;   // implied protocol
            iPossibleEnd = iURLEnd;
        }
        else {
            return null;    // definitively not an URL start
        }

        // Now examine the rest of the URL.
        for (;;) {
            // iURLEnd is post-incremented, so it already points past the examined char when
            // recorded as a possible end.
            switch (CharType.getUrlType( rdr.peek( iURLEnd++))) {
            case 1:
            case 2:
            case 32:            // the URL may end after this char
                iPossibleEnd = iURLEnd;
                continue;
            case 64:            // allowed inside, but not at the end
                continue;
            case 96:            // end at the last possible end
                if ((rdr.peek( iURLEnd) == -1) && (CharType.getUrlType(rdr.peek( iURLEnd - 2)) == 64))
                    iURLEnd = iPossibleEnd - 1;
                iURLEnd = iPossibleEnd;
                break;
            default:
                break;
            }
            // The switch break leaves only the switch, so every case that does not continue
            // returns here.
            if (iURLEnd > lenText) {
                String str = rdr.stringize( lenText, iURLEnd - lenText);
                rdr.skip( iURLEnd);
                return new URL( str, bImplied);
            }
            return null;
        }
    }

    public String toString()
    {
        return str;
    }

    public void signal(final Notifiable notifiee)
    {
        notifiee.notifyURL( this);
    }


    /**
     * Entries must stay lowercase and in ascending order, because getProtocolLength stops at the
     * first entry greater than the input.
     */
    private static final String[] protocols = {
        "about", "castanet", "data", "file", "ftp", "gopher",
        "http", "https", "javascript", "ldap", "ldaps", "mailbox",
        "mailto", "news", "rlogin", "snews", "telnet", "tn3270",
        "view-source", "wais", "wysiwyg"
    };

    /*
     * A method to match a protocol followed by ':' at the position 'ofs' of the reader.
     * The protocols are sorted, so the matching stops at the first greater one.
     * 
     * @param  rdr  the reader to inspect
     * @param  ofs  the position where to start the matching
     * @return the length of the matched protocol with its ':', or zero or less
     */
    private static int getProtocolLength( final PeekAndSkipReader rdr, final int ofs)
    {
        char firstChar = Character.toLowerCase((char) rdr.peek(ofs));
        for (int i = 0; i < protocols.length; ++i) {
            String str = protocols[i];
            // Only the input is lowercased. A first letter below this entry's means no later entry
            // can match.
            int j = firstChar - str.charAt(0);
            if (j < 0)
                return -1;
            // The ':' is checked first at the entry's length. So for "https:" the entry "http" is
            // passed over and "https" matches, giving 6.
            if (j == 0 && rdr.peek( ofs + str.length()) == ':') {
                for (;;) {
                    if (++j == str.length())
                        return j + 1;
                    int k = Character.toLowerCase((char) rdr.peek( ofs + j)) - str.charAt(j);
                    // The input sorts before this entry, so no later entry can match either.
                    if (k < 0)
                        return 0;
                    // The input sorts after this entry, so the next one is tried.
                    if (k > 0)
                        break;
                }
            }
        }
        return 0;
    }

    public boolean isImplied()
    {
        return impliedHTTP;
    }

    public static void main( final String[] arg)
    {
        URL  url  = null;
        boolean isTextPrinted = false;

        ScriptReader rdr = new ScriptReader( arg);
        try  {
            for (;;) {
                rdr.readInput();
                while (rdr.peek() != -1) {
                    url = null;
                    try {
                        // As in the visitor, URL.make is only tried when the char before is not of
                        // type 1 or 2.
                        if (CharType.getType( rdr.peek(-1)) != 1
                         && CharType.getType( rdr.peek(-1)) != 2
                         && (url = make( rdr, 0)) != null) {
                            if (isTextPrinted) {
                                isTextPrinted = false;
                                System.out.println("|");
                            }
                            System.out.print("URL:    ");
                            // Re-parses the match with the JDK, so matches it rejects are reported
                            // by the handler below. An implied URL gets its protocol first.
                            System.out.println(URI.create((url.isImplied() ? "http://" : "") + url).toURL());
                        }
                        else {
                            if (!isTextPrinted) {
                                isTextPrinted = true;
                                System.out.print("Text:   |");
                            }
                            System.out.print((char) rdr.read());
                        }
                    }
                    catch( IllegalArgumentException | MalformedURLException e) {
                        System.out.println(url + " (but malformed for JVM!)");
                    }
                }
                if (isTextPrinted) {
                    isTextPrinted = false;
                    System.out.println("|");
                }
            }
        }
        catch( EOFException eof) { };
    }
}
