/*
 * Receives size bytes of buf from offset; the capture thread sends little-endian 16-bit PCM.
 */
package com.obtetia.voip;

public interface AudioSink {
    void write(byte[] buf, int offset, int size);
}
