/*
 * Okio Source that keeps a file with an offset and a size, and its own Timeout. Its read throws
 * IllegalArgumentException unless the file is set and is an existing regular file, the timeout is
 * set and byteCount is not negative; when every check passes it returns 0 and adds nothing to the
 * sink. close does nothing.
 */
package okhttp3.subsection;

import java.io.File;
import java.io.IOException;

import okio.Buffer;
import okio.Source;
import okio.Timeout;

public class AccessFileSource implements Source {
    final static int SIZE = 1024 * 8;
    private final byte[] data = new byte[SIZE];
    private File mFile;
    private Timeout timeout;
    private int mOffset;
    private int mSize;

    public AccessFileSource(File file, int offset, int size) {
        mOffset = offset;
        mFile = file;
        mSize = size;
        timeout = new Timeout();
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        if (mFile == null)
            throw new IllegalArgumentException("file == null");
        if (!mFile.exists())
            throw new IllegalArgumentException("file not exists");
        if (!mFile.isFile())
            throw new IllegalArgumentException("file is folder");
        if (timeout == null)
            throw new IllegalArgumentException("timeout == null");
        if (byteCount < 0) throw new IllegalArgumentException("byteCount < 0: " + byteCount);

        return 0;
    }

    @Override
    public Timeout timeout() {
        return timeout;
    }

    @Override
    public void close() throws IOException {

    }
}
