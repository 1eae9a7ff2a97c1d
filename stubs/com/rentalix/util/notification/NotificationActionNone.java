package com.rentalix.util.notification;

/**
 * Small replacement of the maker's notification library: the action that asks the parser to
 * carry on.
 */
final public class NotificationActionNone implements NotificationAction
{
    public static final NotificationActionNone itself = new NotificationActionNone();

    private NotificationActionNone()
    {
    }
}
