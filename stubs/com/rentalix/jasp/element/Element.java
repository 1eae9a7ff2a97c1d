/*
 * Small replacement of the maker's SGML parser library: an element type.
 */
package com.rentalix.jasp.element;

public class Element
{
    private final String name;

    public Element( final String name)
    {
        this.name = name;
    }

    /** The name in upper case. */
    public String getName()
    {
        return name;
    }
}
