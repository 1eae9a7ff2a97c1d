package com.rentalix.traction;

/**
 * A markup found in the content, which signals itself to a Notifiable.
 */
public interface Signalizable
{
    void signal( Notifiable notifiee);
}
