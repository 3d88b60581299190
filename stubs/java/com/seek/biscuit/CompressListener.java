// Stand-in for the Biscuit image compressor's listener (com.seek.biscuit, not served on Maven Central).
package com.seek.biscuit;

public interface CompressListener {
    void onSuccess(CompressResult result);

    /** Called with the original picture's path when it could not be compressed. */
    void onError(String originalPath);
}
