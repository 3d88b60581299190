// Stand-in for the Biscuit image compressor's result (com.seek.biscuit, not served on Maven Central).
package com.seek.biscuit;

public class CompressResult {
    /** Path of the compressed picture (or of the original when it was under the threshold). */
    public final String path;

    public CompressResult(String path) {
        this.path = path;
    }
}
