/*
 * Tests the scanning of whole entries. scan runs TractionParser.parse on a string, with a Printer
 * that knows only the user "bob" and with LI and TR itemized, and joins the printed lines with
 * '|'. The expected strings show where items open and close around list items and table rows, how
 * each markup is reported, and which parser messages come out.
 */
package com.rentalix.traction;

import static org.junit.Assert.assertEquals;

import com.rentalix.io.PeekAndSkipReader;
import com.rentalix.jasp.Parser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Vector;
import org.junit.Test;

public class TractionParserTest
{
    /**
     * JUnit makes a new instance for each test, so this collects only the current test's parser
     * messages, in the order they were written.
     */
    private final StringWriter messages = new StringWriter();

    /** The printed notifications of the entry, one line each, between '|'. */
    private String scan( final String entry)
    {
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        TractionParser.parse( new PeekAndSkipReader( entry), new TractionParser.Printer( new PrintStream( buf, true), List.of( "bob")),
                              new Vector<>( List.of( "LI", "TR")), new PrintWriter( messages));
        // Each println ends with the line separator, so every notification, the last one included,
        // is followed by '|'.
        return buf.toString().replace( System.lineSeparator(), "|");
    }

    @Test
    public void items()
    {
        // A blank line between two texts ends the first undefined item and starts another, with
        // the whitespace reported between them.
        assertEquals( "StartEntry|StartItem (undefined)|Text a|EndItem (undefined)|WhiteSpaces \\n\\n|"
                    + "StartItem (undefined)|Text b|EndItem (undefined)|EndEntry|", scan( "a\n\nb"));
        // The LI closes the named item and forms one of its own.
        assertEquals( "StartEntry|StartItem [[Task]]|Text  x|Text <ul>|EndItem [[Task]]|StartItem (undefined)|Text <li>|Text y|"
                    + "Text </li>|EndItem (undefined)|StartItem (undefined)|Text </ul>|EndItem (undefined)|EndEntry|",
                      scan( "[[Task]] x<ul><li>y</li></ul>"));
        // Right after the item start, the LI that follows is kept in the named item.
        assertEquals( "StartEntry|StartItem [[Task]]|Text \\n|Text <ul>|Text <li>|Text y|Text </li>|EndItem [[Task]]|"
                    + "StartItem (undefined)|Text </ul>|EndItem (undefined)|EndEntry|", scan( "[[Task]]\n<ul><li>y</li></ul>"));
        // The end of the LI closes its item, so the rapid selector after it lands in a new
        // undefined item.
        assertEquals( "StartEntry|StartItem (undefined)|Text <ul>|EndItem (undefined)|StartItem (undefined)|Text <li>|Text a|"
                    + "Text </li>|EndItem (undefined)|StartItem (undefined)|RapidSelector [[state:done]]|Text </ul>|"
                    + "EndItem (undefined)|EndEntry|", scan( "<ul><li>a</li>[[state:done]]</ul>"));
        // A visitor that scans a second entry opens a new item in it.
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Driving the visitor by hand, with no itemized elements, shows that one visitor can be
        // reused when startEntry and endEntry bracket each parse.
        final TractionVisitor visitor = new TractionVisitor( new TractionParser.Printer( new PrintStream( buf, true), List.of()),
                                                             new Vector<>(), new PrintWriter( messages));
        for (final String entry : List.of( "a", "b")) {
            visitor.startEntry();
            // A new Parser for each entry, as parse also makes, starts with no open elements.
            new Parser( visitor, new PrintWriter( messages)).parse( new PeekAndSkipReader( entry));
            visitor.endEntry();
        }
        assertEquals( "StartEntry|StartItem (undefined)|Text a|EndItem (undefined)|EndEntry|"
                    + "StartEntry|StartItem (undefined)|Text b|EndItem (undefined)|EndEntry|", buf.toString().replace( System.lineSeparator(), "|"));
    }

    @Test
    public void markup()
    {
        // The same text is a URL outside an A element but stays plain text inside one.
        assertEquals( "StartEntry|StartItem (undefined)|URL http://a.org/x|Text  |Text <a href=\"x\">|Text http://b.org|"
                    + "Text </a>|EndItem (undefined)|EndEntry|", scan( "http://a.org/x <a href=\"x\">http://b.org</a>"));
        // Sales12 becomes a reference both with and without '@'. A mention needs a known user:
        // "@bob" is one, while "@eve" stays text.
        assertEquals( "StartEntry|StartItem (undefined)|Text see |EntryReference Sales12|Text , |EntryReference @Sales12|"
                    + "Text  |Mention @bob|Text  @eve|EndItem (undefined)|EndEntry|", scan( "see Sales12, @Sales12 @bob @eve"));
        // The '-' before "#old" belongs to its tag. Whitespace between tags comes as WhiteSpaces,
        // while the space before "x" stays in its Text.
        assertEquals( "StartEntry|StartItem (undefined)|CategoryTag #tag|WhiteSpaces  |CategoryTag {two words}|Text  x|"
                    + "WhiteSpaces  |CategoryTag -#old|EndItem (undefined)|EndEntry|", scan( "#tag {two words} x -#old"));
        // Markups inside double quotes are printed with their quotes as quoted expressions, and
        // the item start there is not acted upon.
        assertEquals( "StartEntry|StartItem (undefined)|Text say |QuotedExpression \"{quoted}\"|Text  |"
                    + "QuotedExpression \"[[Item]]\"|EndItem (undefined)|EndEntry|", scan( "say \"{quoted}\" \"[[Item]]\""));
    }

    @Test
    public void tags()
    {
        // Inferred tags print as "<!--generated-->" plus the tag. The second LI implies </LI>, the
        // end of UL ends the open LI, and a TR directly in TABLE implies TBODY. The whitespace
        // directly in UL comes as WhiteSpaces.
        assertEquals( "StartEntry|StartItem (undefined)|Text <ul>|WhiteSpaces \\n|EndItem (undefined)|StartItem (undefined)|"
                    + "Text <li>|Text a|Text <!--generated--></LI>|EndItem (undefined)|StartItem (undefined)|Text <li>|"
                    + "StartImage <img src=\"p.png\">|Text <!--generated--></LI>|EndItem (undefined)|StartItem (undefined)|"
                    + "Text </ul>|Text <table>|Text <!--generated--><TBODY>|EndItem (undefined)|StartItem (undefined)|"
                    + "Text <tr>|Text c|Text <!--generated--></TR>|EndItem (undefined)|StartItem (undefined)|"
                    + "Text <!--generated--></TBODY>|Text </table>|EndItem (undefined)|EndEntry|",
                      scan( "<ul>\n<li>a<li><img src=\"p.png\"></ul><table><tr>c</table>"));
    }

    @Test
    public void strayMarkupIsReported()
    {
        // A '<' not followed by a letter, '/' or '!' is skipped, and an end tag of an element that
        // is not open is dropped; the text around both stays.
        assertEquals( "StartEntry|StartItem (undefined)|Text x |Text  y |Text  z|EndItem (undefined)|EndEntry|",
                      scan( "x < y </b> z"));
        // The two messages come in the order of the input.
        assertEquals( "Stray '<' skipped|End tag </b> of no open element dropped|",
                      messages.toString().replace( System.lineSeparator(), "|"));
    }
}
