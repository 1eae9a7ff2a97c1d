/*
 * Checks URL on its own. main is run on a temporary file with standard output captured, and make
 * is called at offset 0 on readers holding single candidates with various schemes.
 */
package com.rentalix.traction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.rentalix.io.PeekAndSkipReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import org.junit.Test;

public class URLTest
{
    @Test
    public void mainPrintsTextAndURLs() throws Exception
    {
        final File file = File.createTempFile( "notes", ".txt");
        file.deleteOnExit();
        Files.writeString( file.toPath(), "See http://example.com/a/b, then www.test.org. Or javascript:alert a:http://x.org b/www.y.org");
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        final PrintStream out = System.out;
        // main prints to System.out, so the stream is swapped here and restored in finally even
        // when main throws.
        System.setOut( new PrintStream( buf, true));
        try {
            URL.main( new String[] { file.getPath() });
        }
        finally {
            System.setOut( out);
        }
        assertEquals( String.join( System.lineSeparator(),
                "Text:   |See |",
                "URL:    http://example.com/a/b",
                "Text:   |, then |",
                "URL:    http://www.test.org",
                "Text:   |. Or |",
                "URL:    javascript:alert (but malformed for JVM!)",
                "Text:   | a:http://x.org b/www.y.org|", ""), buf.toString());
    }

    @Test
    public void protocols()
    {
        assertEquals( "https://a.org", URL.make( new PeekAndSkipReader( "https://a.org"), 0).toString());
        // The scheme is matched without regard to case.
        assertEquals( "HTTP://a.org", URL.make( new PeekAndSkipReader( "HTTP://a.org"), 0).toString());
        assertEquals( "mailto:me@a.org", URL.make( new PeekAndSkipReader( "mailto:me@a.org"), 0).toString());
        // A scheme that make does not accept, such as "mail", gives null.
        assertNull( URL.make( new PeekAndSkipReader( "mail:me@a.org"), 0));
        assertNull( URL.make( new PeekAndSkipReader( "zzz:a"), 0));
    }
}
