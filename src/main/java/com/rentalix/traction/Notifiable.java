package com.rentalix.traction;

import com.rentalix.jasp.element.Tag;

/**
 * What the scanning of an entry reports to. A caller of the library hands in its own.
 */
public interface Notifiable
{
    void notifyStartEntry();
    void notifyEndEntry();
    void notifyStartItem( Item itm);
    void notifyEndItem( Item itm);
    void notifyText( String text);
    void notifyWhiteSpaces( String text);
    void notifyStartImage( Tag img);
    void notifyURL( URL url);
    void notifyEntryReference( EntryReference ref);
    void notifyMention( Mention mention);
    void notifyCategoryTag( CategoryTag cat);
    void notifyRapidSelector( RapidSelector sel);
    void notifyQuotedExpression( QuotedExpression expr);

    /** Whether a "@name" mentions a user. */
    boolean isKnownUser( String name);
}
