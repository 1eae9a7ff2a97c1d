/*
 * Small replacement of the maker's SGML parser library: a start or end tag, written or inferred.
 */
package com.rentalix.jasp.element;

public class Tag
{
    private final Element elm;
    private final String name;          // as written
    private final boolean isEmptyContent;
    private final boolean isOmittedStart;
    private final boolean isOmittedEnd;
    private final String asIs;          // the source text

    public Tag( final Element elm, final String name, final boolean isEmptyContent,
                final boolean isOmittedStart, final boolean isOmittedEnd, final String asIs)
    {
        this.elm = elm;
        this.name = name;
        this.isEmptyContent = isEmptyContent;
        this.isOmittedStart = isOmittedStart;
        this.isOmittedEnd = isOmittedEnd;
        this.asIs = asIs;
    }

    public Element getElement()
    {
        return elm;
    }

    public String getName()
    {
        return name;
    }

    public boolean isEmptyContent()
    {
        return isEmptyContent;
    }

    public boolean isOmittedStart()
    {
        return isOmittedStart;
    }

    public boolean isOmittedEnd()
    {
        return isOmittedEnd;
    }

    public String toStringAsIs()
    {
        return asIs;
    }
}
