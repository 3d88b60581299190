/*
 * OkHttp request body that uploads either a whole file or one FileBlock of it. For a block it
 * skips to the block start, reports the block length as the content length and copies exactly that
 * many bytes. For a whole file it sends every byte to the end.
 */
package okhttp3.subsection;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Source;

public class SubsectionRequestBody extends RequestBody {
    private MediaType contentType;
    private File file;
    private FileBlock block;

    public SubsectionRequestBody(MediaType contentType, File file) {
        this.contentType = contentType;
        this.file = file;
    }

    public SubsectionRequestBody(MediaType contentType, FileBlock block) {
        this.contentType = contentType;
        this.file = block.getFile();
        this.block = block;
    }

    private int getSkip() {
        // A single-block file starts at 0, so no skip is needed.
        if (block == null || block.getBlockCount() == 1) return 0;
        return (int) block.getStart();
    }

    @Override
    public long contentLength() {
        if (block != null) return block.getBlockLength();
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            source = OkioUtil.source(file, (int) getSkip());
            // a block only sends its own bytes
            if (block != null) sink.write(source, contentLength());
            else sink.writeAll(source);
        } finally {
            // Runs even when writing fails, so the opened file stream is closed.
            Util.closeQuietly(source);
        }
    }
}
