/*
 * Small replacement of the maker's SGML parser library: what the Parser notifies.
 */
package com.rentalix.jasp;

import com.rentalix.io.PeekAndSkipReader;
import com.rentalix.jasp.element.Element;
import com.rentalix.jasp.element.Tag;
import com.rentalix.util.notification.NotificationAction;

public abstract class NotificationVisitor
{
    public abstract NotificationAction notifyStartTag( Tag tag);

    public abstract NotificationAction notifyEndTag( Tag tag);

    /** The reader stands on the first char of a text run. */
    public abstract NotificationAction notifyText( PeekAndSkipReader rdr);

    /** Whitespace where the element only holds other elements. */
    public abstract NotificationAction notifyWhiteSpace( String text, byte inWhat, Element elm);
}
