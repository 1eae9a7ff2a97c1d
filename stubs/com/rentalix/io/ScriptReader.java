/*
 * Small replacement of the maker's reader library: reads the named files one after the other,
 * or standard input once when no file is named.
 */
package com.rentalix.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class ScriptReader extends PeekAndSkipReader
{
    private final String[] files;
    private int iNext;          // the next input to load

    public ScriptReader( final String[] files)
    {
        super( "");
        this.files = files;
    }

    /** Loads the next input whole, position and mark at its start. */
    public void readInput() throws EOFException
    {
        if (iNext >= Math.max( files.length, 1))
            throw new EOFException();
        try {
            text = files.length == 0 ? new String( System.in.readAllBytes())
                                     : Files.readString( Path.of( files[iNext]));
        }
        catch( IOException e) {
            throw new UncheckedIOException( e);
        }
        ++iNext;
        pos = markPos = 0;
    }
}
