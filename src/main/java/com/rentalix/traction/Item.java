package com.rentalix.traction;

/**
 * An item of the content: one that a StartItem names, or the undefined one.
 */
public class Item
{
    /** The item opened where no item is named. */
    public static final Item itselfUndefined = new Item();
}
