/*
 * Opens a file or stream as an Okio Source after skipping a given number of bytes from its start;
 * closing the returned Source closes the underlying stream.
 */
package okhttp3.subsection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import okio.Okio;
import okio.Source;

public class OkioUtil {
    public static Source source(File file, int skip) throws FileNotFoundException, IOException {
        if (file == null) throw new IllegalArgumentException("file == null");
        return source(new FileInputStream(file), skip);
    }

    public static Source source(InputStream in, int skip) throws IOException {
        if (skip != 0) in.skip(skip);
        return Okio.source(in);
    }
}
