/*
 * Small replacement of the maker's notification library: what a visitor asks its parser to do
 * next.
 */
package com.rentalix.util.notification;

public interface NotificationAction
{
}
