/*
 * Stand-in for the maker's SGML parser, which knows the whole HTML DTD: a plain tag scanner
 * that notifies a visitor of tags, text and whitespace, and infers only the omitted tags below.
 * Comments and other declarations are dropped.
 */
package com.rentalix.jasp;

import com.rentalix.io.PeekAndSkipReader;
import com.rentalix.jasp.element.Element;
import com.rentalix.jasp.element.Tag;

import java.io.PrintWriter;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

public class Parser
{
    // Elements with no content: no end tag is notified.
    private static final List<String> emptyElements =
        List.of( "AREA", "BASE", "BR", "COL", "HR", "IMG", "INPUT", "LINK", "META", "PARAM");
    // Elements whose start tag first ends an innermost open one of the same name.
    private static final List<String> repeatedElements = List.of( "LI", "P", "TR", "TD", "TH", "DT", "DD");
    // Elements that hold only elements, so whitespace in them is no text.
    private static final List<String> elementContent = List.of( "DL", "OL", "TABLE", "TBODY", "TR", "UL");
    private static final byte IN_ELEMENT_CONTENT = 1;

    private final NotificationVisitor visitor;
    private final PrintWriter msgWriter;
    private final Deque<Element> openElements = new ArrayDeque<>();     // innermost first

    public Parser( final NotificationVisitor visitor, final PrintWriter msgWriter)
    {
        this.visitor = visitor;
        this.msgWriter = msgWriter;
    }

    public void parse( final PeekAndSkipReader rdr)
    {
        int c;
        while ((c = rdr.peek()) != -1) {
            if (c != '<') {
                parseText( rdr);
                continue;
            }
            final int len = getMarkupLength( rdr);
            if (len == 0) {
                msgWriter.println( "Stray '<' skipped");
                rdr.skip();
                continue;
            }
            final String s = rdr.stringize( 0, len);
            rdr.skip( len);
            if (s.charAt( 1) == '/')
                parseEndTag( getName( s, 2));
            else if (s.charAt( 1) != '!')
                parseStartTag( getName( s, 1), s);
        }
        // All open elements end with the input.
        while (!openElements.isEmpty())
            notifyEnd( null);
        msgWriter.flush();
    }

    /** The length of the tag or declaration at the position, or 0 when the '<' opens none. */
    private static int getMarkupLength( final PeekAndSkipReader rdr)
    {
        int ofs = 1;
        int c;
        if (rdr.peek( 1) == '!') {
            // A comment ends at "-->", any other declaration at the next '>'.
            final boolean isComment = rdr.peek( 2) == '-' && rdr.peek( 3) == '-';
            while ((c = rdr.peek( ++ofs)) != -1) {
                if (c == '>' && (!isComment || (ofs >= 6 && rdr.peek( ofs - 1) == '-' && rdr.peek( ofs - 2) == '-')))
                    return ofs + 1;
            }
            return 0;
        }
        if (rdr.peek( ofs) == '/')
            ++ofs;
        if (!Character.isLetter( rdr.peek( ofs)))
            return 0;
        int quote = 0;      // the quote of an attribute value, which may hold '>'
        for (; (c = rdr.peek( ofs)) != -1; ++ofs) {
            if (quote != 0) {
                if (c == quote)
                    quote = 0;
            }
            else if (c == '"' || c == '\'')
                quote = c;
            else if (c == '>')
                return ofs + 1;
        }
        return 0;
    }

    private static String getName( final String s, final int ofs)
    {
        int end = ofs;
        while (end < s.length() && Character.isLetterOrDigit( s.charAt( end)))
            ++end;
        return s.substring( ofs, end);
    }

    private boolean isInnermost( final String name)
    {
        return !openElements.isEmpty() && openElements.peek().getName().equals( name);
    }

    private void parseStartTag( final String name, final String asIs)
    {
        final String upper = name.toUpperCase();
        if (repeatedElements.contains( upper) && isInnermost( upper))
            notifyEnd( null);
        if (upper.equals( "TR") && isInnermost( "TABLE"))
            notifyStart( "TBODY", null);
        notifyStart( name, asIs);
    }

    private void parseEndTag( final String name)
    {
        final String upper = name.toUpperCase();
        if (openElements.stream().noneMatch( elm -> elm.getName().equals( upper))) {
            msgWriter.println( "End tag </" + name + "> of no open element dropped");
            return;
        }
        // Elements still open inside it end first.
        while (!isInnermost( upper))
            notifyEnd( null);
        notifyEnd( name);
    }

    private void parseText( final PeekAndSkipReader rdr)
    {
        int len = 0;
        boolean isBlank = true;
        for (int c; (c = rdr.peek( len)) != -1 && c != '<'; ++len)
            isBlank &= Character.isWhitespace( c);
        final Element elm = openElements.peek();
        if (isBlank && elm != null && elementContent.contains( elm.getName())) {
            visitor.notifyWhiteSpace( rdr.stringize( 0, len), IN_ELEMENT_CONTENT, elm);
            rdr.skip( len);
            return;
        }
        visitor.notifyText( rdr);
        // Skip what the visitor left unread of the run.
        while (rdr.peek() != -1 && rdr.peek() != '<')
            rdr.skip();
    }

    /** A null asIs means an inferred start tag. */
    private void notifyStart( final String name, final String asIs)
    {
        final Element elm = new Element( name.toUpperCase());
        final boolean isEmpty = emptyElements.contains( elm.getName());
        visitor.notifyStartTag( new Tag( elm, name, isEmpty, asIs == null, false, asIs));
        if (!isEmpty)
            openElements.push( elm);
    }

    /** Ends the innermost open element; a null name means an inferred end tag. */
    private void notifyEnd( final String name)
    {
        final Element elm = openElements.pop();
        visitor.notifyEndTag( new Tag( elm, name == null ? elm.getName() : name, false, false, name == null, null));
    }
}
