/*
 * Small replacement of the maker's notification library: the action that asks the parser to
 * carry on.
 */
package com.rentalix.util.notification;

final public class NotificationActionNone implements NotificationAction
{
    public static final NotificationActionNone itself = new NotificationActionNone();

    private NotificationActionNone()
    {
    }
}
