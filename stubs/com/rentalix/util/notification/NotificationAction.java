package com.rentalix.util.notification;

/**
 * Small replacement of the maker's notification library: what a visitor asks its parser to do
 * next.
 */
public interface NotificationAction
{
}
