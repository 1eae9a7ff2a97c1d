package com.rentalix.traction;

import com.rentalix.io.PeekAndSkipReader;
import com.rentalix.io.ScriptReader;
import com.rentalix.jasp.Parser;
import com.rentalix.jasp.element.Tag;

import java.io.EOFException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.List;
import java.util.Vector;

/**
 * The start of the scanning of an entry: a TractionVisitor driven by the SGML parser.
 */
final public class TractionParser
{
    /** Scans one entry, reporting it to notifiee; parser messages go to msgWriter. */
    public static void parse( final PeekAndSkipReader rdr, final Notifiable notifiee,
                              final Vector<String> itemizedElements, final PrintWriter msgWriter)
    {
        final TractionVisitor visitor = new TractionVisitor( notifiee, itemizedElements, msgWriter);
        visitor.startEntry();
        new Parser( visitor, msgWriter).parse( rdr);
        visitor.endEntry();
    }

    /**
     * Prints each notification on a line: its name, then its argument's text with CR, LF and tab
     * shown as \r, \n and \t.
     */
    static final class Printer implements Notifiable
    {
        private final PrintStream out;
        private final List<String> users;

        Printer( final PrintStream out, final List<String> users)
        {
            this.out = out;
            this.users = users;
        }

        private void print( final String name, final Object arg)
        {
            out.println( name + " " + String.valueOf( arg).replace( "\r", "\\r").replace( "\n", "\\n").replace( "\t", "\\t"));
        }

        // The undefined item is told apart from a named one, which prints as its markup.
        private static Object toText( final Item itm)
        {
            return itm == Item.itselfUndefined ? "(undefined)" : itm;
        }

        public void notifyStartEntry()  { out.println( "StartEntry"); }
        public void notifyEndEntry()    { out.println( "EndEntry"); }
        public void notifyStartItem( final Item itm)        { print( "StartItem", toText( itm)); }
        public void notifyEndItem( final Item itm)          { print( "EndItem", toText( itm)); }
        public void notifyText( final String text)          { print( "Text", text); }
        public void notifyWhiteSpaces( final String text)   { print( "WhiteSpaces", text); }
        public void notifyStartImage( final Tag img)        { print( "StartImage", img.toStringAsIs()); }
        public void notifyURL( final URL url)               { print( "URL", url); }
        public void notifyEntryReference( final EntryReference ref) { print( "EntryReference", ref); }
        public void notifyMention( final Mention mention)   { print( "Mention", mention); }
        public void notifyCategoryTag( final CategoryTag cat)       { print( "CategoryTag", cat); }
        public void notifyRapidSelector( final RapidSelector sel)   { print( "RapidSelector", sel); }
        public void notifyQuotedExpression( final QuotedExpression expr) { print( "QuotedExpression", expr); }

        public boolean isKnownUser( final String name)
        {
            return users.contains( name);
        }
    }

    /**
     * Scans each named file, or standard input, as one entry and prints its notifications. The
     * known users come from the property "users", names separated by commas.
     */
    public static void main( final String[] arg)
    {
        final Vector<String> itemizedElements = new Vector<>( List.of( "LI", "TR"));
        final Printer printer = new Printer( System.out, List.of( System.getProperty( "users", "").split( ",")));
        final PrintWriter msgWriter = new PrintWriter( System.err, true);

        ScriptReader rdr = new ScriptReader( arg);
        try {
            for (;;) {
                rdr.readInput();
                parse( rdr, printer, itemizedElements, msgWriter);
            }
        }
        catch( EOFException eof) { };
    }
}
