package com.rentalix.traction;

/**
 * A markup written inside double quotes: it is cited, not acted upon.
 */
final public class QuotedExpression
{
    final private Signalizable mkup;

    public QuotedExpression( final Signalizable mkup)
    {
        this.mkup = mkup;
    }

    public String toString()
    {
        return "\"" + mkup + "\"";
    }
}
