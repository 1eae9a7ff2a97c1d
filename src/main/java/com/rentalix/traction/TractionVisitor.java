package com.rentalix.traction;

import com.rentalix.io.PeekAndSkipReader;
import com.rentalix.jasp.NotificationVisitor;
import com.rentalix.jasp.element.Element;
import com.rentalix.jasp.element.Tag;
import com.rentalix.util.notification.NotificationAction;
import com.rentalix.util.notification.NotificationActionNone;

import java.io.PrintWriter;
import java.util.Vector;

/**
 * Turns parser notifications into Notifiable calls, grouping content into items, and scans text
 * runs with a character-type state machine.
 */
final public class TractionVisitor extends NotificationVisitor
{
    private final Notifiable notifiee;
    private int levelItemized;		// Nesting depth inside an itemized element
    private boolean isItemSpecified;	// Item was already identified
    private Item    itmLast;	        // Last item received
    private final Vector<String> itemizedElements;

    // Definition of the automaton states
    private byte state;

    // For processing the text string via charType classification (see CharType.class)
    private int lenText;       // Chars of pending text in the peek buffer
    private int lenSpaceStart; // Offset of the whitespaces in the pending text
    private int iAtagCount;    // Nested A tags


    /**
     * The state survives between notifyText calls, so a text run split by tags carries on where it
     * stopped. startEntry resets it to ST_BLINES.
     */
    private static final byte
      ST_OTHERS   = 0,
      ST_ALNUM    = 1,
      ST_QUOTE    = 2,
      ST_BLINES   = 3,
      ST_ITEM     = 4,
      ST_WSPACE   = 5,
      ST_MOD      = 6,
      ST_QMOD     = 7,        	// like MOD, but after a quote
      ST_WMOD     = 8,		// like MOD, but after whitespaces
      ST_RS       = 9;

    TractionVisitor( final Notifiable notifiee, final Vector<String> itemizedElements, final PrintWriter msgWriter)
    {
        this.itemizedElements = itemizedElements; 
        this.notifiee         = notifiee;
        state = ST_BLINES;
    }


    void startEntry()
    {
        state = ST_BLINES;
        notifiee.notifyStartEntry();
    }

    void endEntry()
    {
        // An item still open is closed before the entry ends, and cleared for the next entry.
        if (itmLast != null)
	    notifiee.notifyEndItem(itmLast);
	itmLast = null;
	notifiee.notifyEndEntry();
    }

    public NotificationAction notifyStartTag( final Tag tag)
    {
	final String name = tag.getElement().getName();
	// Counts open A elements so URL detection stays off inside links.
	if (name.equals ("A") && !tag.isEmptyContent())
            ++iAtagCount;

	// Track the nesting inside itemized elements: entering one ends
	// the last item, unless an item was already specified.
	if (!tag.isEmptyContent()) {    // start tag of non empty elm
	    if (levelItemized > 0) {
	        ++levelItemized;
	    }
	    else if (itemizedElements.contains(name)) {
	        levelItemized = 1;
		// When the text before already identified an item, that item stays open across the
		// itemized element.
		if (!isItemSpecified) {
	            if (itmLast != null) {
	                notifiee.notifyEndItem(itmLast);
	                itmLast = null;
		    }
		}
	    }
	}

        // Signal the tag and save the state
        state = ST_OTHERS;
	if (!tag.isOmittedStart()) {
	    if (name.equalsIgnoreCase( "IMG"))	 // start tag of <img> element: needs a signal
		sendImage (tag);
	    else
	        sendText( tag.toStringAsIs());
	}
	else {	// signal tag omissions as comments for the PreProcessor
	    sendText( "<!--generated--><" + tag.getName() + ">");
	}
	return NotificationActionNone.itself;
    }

   public NotificationAction notifyEndTag( final Tag tag)
   {
        if (!tag.isOmittedEnd())
            sendText( "</" + tag.getName() + ">");
	else    // signal tag omissions as comments for the PreProcessor
            sendText( "<!--generated--></" + tag.getName() + ">");

	// The count never drops below zero, even on an unmatched end tag.
	if (iAtagCount > 0 && tag.getElement().getName().equals ("A")) {
            --iAtagCount;
	}
	// Only the outermost itemized element ends the item when it closes; nested ones just unwind
	// the depth.
	if (levelItemized > 0 && --levelItemized == 0) {
	    notifiee.notifyEndItem( itmLast);
	    itmLast = null;
	}
        return NotificationActionNone.itself;
    }

   public NotificationAction notifyText( final PeekAndSkipReader rdr)
   {
        parseText( rdr);
        return NotificationActionNone.itself;
   }


   public NotificationAction notifyWhiteSpace( final String text, final byte inWhat,  final Element elm)
   {
      notifiee.notifyWhiteSpaces( text);
      return NotificationActionNone.itself;
   }

    private final void sendText( final String s)
    {
        if (itmLast == null) {
	    // Whitespace-only text in whitespace state with no open item is dropped rather than
	    // opening an undefined item.
	    if (state == ST_WSPACE && s != null && s.trim().isEmpty())
	        return;
	    // Text outside any item opens an undefined one, so text is always sent within an item.
	    notifiee.notifyStartItem( Item.itselfUndefined);
	    itmLast = Item.itselfUndefined;
	} 
        notifiee.notifyText( s);
    }


    private final void sendImage( final Tag img)
    {
        if (itmLast == null) {
	    notifiee.notifyStartItem( Item.itselfUndefined);
	    itmLast = Item.itselfUndefined;
	} 
        notifiee.notifyStartImage( img);
    }


    private final void processMarkup( final Signalizable mkup, final PeekAndSkipReader rdr)
    {
        // Special case: inside quoted text. Drop the opening double quote
        // before sending the expression
        if ((state == ST_QUOTE) && (rdr.peek() == '"')) {
	    // The opening quote is the last pending char. It is left out of the text sent before and
	    // then skipped, so the expression stands in for the quoted form.
	    if (--lenText > 0)
		sendText( rdr.stringize( lenText));
	    rdr.skip();
            notifiee.notifyQuotedExpression( new QuotedExpression( mkup));
        }
        else {  // atomic markup > extract
	    if (lenText > 0)
		sendText( rdr.stringize( lenText));
            mkup.signal( notifiee);
	}
        rdr.mark( -1);
	lenText = 0;
    }


    private final void processItem( final StartItem itm, final PeekAndSkipReader rdr)
    {
        // Special case: inside quoted text. Drop the opening double quote
        // before sending the expression
        if ((state == ST_QUOTE) && (rdr.peek() == '"')) {
	    if (--lenText > 0)
		sendText( rdr.stringize( lenText));
	    rdr.skip();
            notifiee.notifyQuotedExpression( new QuotedExpression( itm));
        }
        else {  // send the preceding text, then start the item
	    if (lenText > 0) {
	        String s = rdr.stringize(lenText);
		// After blank lines, the text before the whitespace joins the current item. The item is
		// then closed, and the whitespace goes out with no item open.
		if (state == ST_BLINES) {
		    if (lenSpaceStart > 0)
	                sendText( s.substring( 0, lenSpaceStart));
	            if (itmLast != null)
	                notifiee.notifyEndItem( itmLast);
		    notifiee.notifyWhiteSpaces( s.substring( lenSpaceStart));
		    itmLast = null;
		}
		else sendText( s);
	    }
	    if (itmLast != null)
	        notifiee.notifyEndItem( itmLast);
	    itm.signal( notifiee);
	    itmLast = itm;
        }
        rdr.mark( -1);
	lenText = 0;
    }

    private final void processWhiteSpaces( final PeekAndSkipReader rdr)
    {
        String s = rdr.stringize(lenText);
	// Send the leading text before the whitespaces
	if (lenSpaceStart > 0)
            sendText( s.substring( 0, lenSpaceStart));

	// Send the whitespaces stored in buffer
	notifiee.notifyWhiteSpaces( s.substring( lenSpaceStart));
	lenText = 0;
    }

    private void processBlankLines( final PeekAndSkipReader rdr)
    {
	if (lenText > 0) {
	    String s = rdr.stringize(lenText);
	    if (lenSpaceStart > 0)
	        sendText( s.substring( 0, lenSpaceStart));
	    if (itmLast != null)
	        notifiee.notifyEndItem( itmLast);
	    notifiee.notifyWhiteSpaces( s.substring( lenSpaceStart));
	}
	else if (itmLast != null) 
	    notifiee.notifyEndItem( itmLast);

	// Each blank-line break closes the last item and opens a new undefined one.
	notifiee.notifyStartItem( Item.itselfUndefined);
	itmLast = Item.itselfUndefined;
	rdr.mark( -1);
	lenText = 0;
    }

    /**
     * Scans the whitespace run at lenText, leaving lenText on the first char after it and
     * lenSpaceStart at its start. Returns the count of line ends after the first one, where a
     * different CR/LF char resets the pairing: "\n\n" gives 1, "\r\n" gives 0, "\r\n\r\n" gives 1,
     * " \n" gives 0, and spaces alone give -1.
     */
    private int countBlankLines( final PeekAndSkipReader rdr)
    {
	// Scan the whitespaces starting at lenText, counting the repeated line ends.
	int iCount;
	int charBefore = rdr.peek(lenText);
	lenSpaceStart = lenText;
	if (charBefore == '\r' || charBefore == '\n') {
	    iCount = 0;
	}
	else {
	    charBefore = 0;
	    iCount = -1;
	}

	int charCurrent;
	while( CharType.getType (charCurrent = rdr.peek(++lenText)) == 3) {
	    if (charBefore > 0) {
		if (charCurrent == charBefore)
		    ++iCount;
		else 
		    charBefore = 0;
	    }
	    else if (charCurrent == '\r' || charCurrent == '\n') {
		charBefore = charCurrent;
		++iCount;
	    }
        }
	return iCount;
    }

  // ---------  F S A  ---------
    private void parseText( final PeekAndSkipReader rdr)
    {
        int countLine;

	lenText = 0;
        rdr.mark( -1);

	boolean wspaceAfterRapidSelector = false;
	loop:
	for (;;) {
	    switch (CharType.getType (rdr.peek(lenText))) {
	    case 1:
		// Markup is only tried where a run starts, because ST_ALNUM just extends the pending text.
		switch (state) {
		case ST_ALNUM: // more alnums
		    lenText++;
		    continue loop;

		case ST_BLINES:    // Start of the content (after initial whitespaces)
		    rdr.skip( lenText);
		    processBlankLines( rdr);
		    break;

		default:	 // other states can be ignored
		    break;
		}
		// Outside of A elements, look for an URL; otherwise for an entry reference
		{
		    Signalizable mk = null;
		    // Inside an A element URL.make is not called at all. Entry references are tried either
		    // way.
		    if ((iAtagCount == 0 && (mk = URL.make( rdr, lenText)) != null)
		     || (         (mk = EntryReference.make( rdr, lenText)) != null))
			processMarkup(mk, rdr);
		    else
			++lenText;
		}
		state = ST_ALNUM;
		continue loop;

	    case 2:
		switch (state) {
		case ST_ALNUM:  // more alnums
		    lenText++;
		    continue loop;

		case ST_BLINES:    // Start of the content (after initial whitespaces)
		    rdr.skip( lenText);
		    processBlankLines( rdr);
		    break;

		default:	// other states can be ignored
		    break;
		}
		++lenText;
		state = ST_ALNUM;
		continue loop;

	    case 3:     // whitespaces
		countLine = countBlankLines(rdr);
		// Once in blank lines, one more line end keeps that state: "\n" alone counts 0 here, plus
		// 1.
		if (state == ST_BLINES)
		    ++countLine;

		// Inside itemized elements whitespace never separates items.
		if (levelItemized > 0) {
		    state = ST_OTHERS; 
		}
		else if (countLine > 0) {
		    state = ST_BLINES;
		}
		else {
		    // Whitespace right after an item start or a selector still leaves that item specified
		    // when the run ends (see case 8).
		    wspaceAfterRapidSelector = state == ST_ITEM || state == ST_RS;
		    state = ST_WSPACE; 
		}
		continue loop;

	    case 4:
		// followed by '[': start of an item or a rapid selector
		if (rdr.peek( lenText + 1) == '[') {
		    {
		    StartItem itm;
		    // An item start is tried before a rapid selector, both just past the two-char opener.
		    if ((itm = StartItem.make( rdr, lenText + 2)) != null) {
			processItem( itm, rdr);
			state = ST_ITEM;
			continue loop;
		    }
		    }
		    {
		    RapidSelector sel;
		    if ((sel = RapidSelector.make( rdr, lenText + 2)) != null) {
			switch (state) {
			case ST_WSPACE:  processWhiteSpaces( rdr);  break;
			case ST_BLINES:  processBlankLines( rdr);   break;
			default:  break;
			}
			// A rapid selector needs an open item, so an undefined one is opened if none is.
			if ( itmLast == null) {
			    notifiee.notifyStartItem( Item.itselfUndefined);
			    itmLast = Item.itselfUndefined;
			}
			processMarkup(sel, rdr);
			state = ST_RS;
			continue loop;
		    }
		    }
		}
		if (state == ST_BLINES) {
		    rdr.skip( lenText);
		    processBlankLines( rdr);
		}
		++lenText;
		state = ST_OTHERS;
		continue loop;

	    case 5:
		break;	// possible category tag, see below

	    case 6:	   // found a quote
		if (state == ST_BLINES) {
		    rdr.skip( lenText);
		    processBlankLines( rdr);
		}
		++lenText;
		state = ST_QUOTE;
		continue loop;

	    case 7:
		switch (state) {
		case ST_QUOTE:
		    ++lenText;
		    state = ST_QMOD;
		    continue loop;
		case ST_BLINES:
		    rdr.skip( lenText);
		    processBlankLines( rdr);
		    ++lenText;
		    state = ST_MOD;
		    continue loop;
		case ST_WSPACE:    
		    ++lenText;
		    state = ST_WMOD;
		    continue loop;
		default:
		    ++lenText;
		    state = ST_MOD;
		    continue loop;
		}

	    case 8:
		if (lenText > 0) {
	            final String s = rdr.stringize(lenText);
		    // Trailing blank lines close the current item. So does whitespace that is all the
		    // pending text while no item is open. Either way the whitespace goes out with no item
		    // open.
		    if (state == ST_BLINES || (state == ST_WSPACE && itmLast == null && lenSpaceStart == 0)) {
			if (lenSpaceStart > 0)
	                    sendText( s.substring( 0, lenSpaceStart));
			if (itmLast != null)
			    notifiee.notifyEndItem( itmLast);
	                notifiee.notifyWhiteSpaces( s.substring( lenSpaceStart));
			itmLast = null;
			isItemSpecified = false;
		    }
		    else {
			// Records whether the run ended just after an item start or a selector. If so, the
			// next itemized element does not close that item (see notifyStartTag).
			isItemSpecified = (state == ST_WSPACE && wspaceAfterRapidSelector);
			sendText( s);
		    }
		}
	        else
	            isItemSpecified = (state == ST_ITEM || state == ST_RS);
	        state = ST_OTHERS;
		// This char type ends the scan of the run.
		break loop;

	    case 9:
		switch (state) {
		case ST_QMOD:
		case ST_ALNUM:
		    ++lenText;
		    state = ST_OTHERS;
		    continue loop;

		case ST_BLINES:
		case ST_WSPACE:
		case ST_WMOD:
		    break;	// possible category tag, see below
		default:
		    ++lenText;    // mark the text and
		    state = ST_OTHERS;
		    continue loop;
		}
		break;

	    default:
		switch (state) {
		case ST_ALNUM:    // more alnums
		    lenText++;
		    state = ST_OTHERS;
		    continue loop;

		case ST_BLINES:
		    rdr.skip( lenText);
		    processBlankLines( rdr);
		    break;

		default:		// other states can be ignored
		    break;
		}

		// At '@' a mention is tried first, then an attachment reference.
		if (rdr.peek( lenText) == '@') {
                    final Mention mention = Mention.make( rdr, lenText, notifiee);
                    if (mention != null) {
                        processMarkup( mention, rdr); // a mention was found
                        state = ST_ALNUM;
                        continue loop;
		    }

                    final EntryReference ref = EntryReference.makeAttach( rdr, lenText);
                    if (ref != null) {
                        processMarkup( ref, rdr); // an attachment reference was found
                        state = ST_ALNUM;
                        continue loop;
		    }
                }
		++lenText;    
		state = ST_OTHERS;
		continue loop;
	    }

	    // Category markup
	    switch (state) {
	    // After these states the char is plain text, not a category tag.
	    case ST_ALNUM:
	    case ST_QMOD:
		++lenText;
		state = ST_OTHERS;
		continue loop;

	    default:
		break;
	    }
	    final CategoryTag cat = CategoryTag.make( rdr, lenText);
	    if (cat != null) {
		switch (state) {
		case ST_BLINES:
		    processBlankLines( rdr);
		    break;

		case ST_WSPACE:    
		    processWhiteSpaces( rdr);
		    break;

		case ST_MOD:
		    // Leaves the modifier char out of the text flushed ahead of the tag.
		    --lenText;
		    break;

		case ST_WMOD:
		    --lenText;
		    processWhiteSpaces( rdr);
		    break;

		default:
		    break;
		}
		processMarkup( cat, rdr);	// a Category tag was found
		state = ST_RS;
		continue loop;
	    }
	    if (state == ST_BLINES) {
		rdr.skip( lenText);
		processBlankLines( rdr);
	    }
	    ++lenText;
	    state = ST_OTHERS;
	}	// end of for for traction scanning
    }
}
