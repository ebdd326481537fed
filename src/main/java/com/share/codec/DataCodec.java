/*
 * Compresses byte arrays to the gzip format in memory and expands them back, so decode(encode(x))
 * gives the same bytes as x. Neither method touches files or streams that the caller owns.
 */
package com.share.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Packs data for upload: encode gzips the bytes, decode restores them.
 */
public class DataCodec {

    public static byte[] encode(byte[] data) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gz = new GZIPOutputStream(out);
            gz.write(data);
            // close must come before toByteArray because it finishes the deflate stream and writes
            // the gzip trailer; without it the output is cut short.
            gz.close();
            return out.toByteArray();
        } catch (IOException e) {
            // Writing to memory does not fail.
            throw new RuntimeException(e);
        }
    }

    /**
     * Throws IOException when the input is not gzip data or is cut short.
     */
    public static byte[] decode(byte[] data) throws IOException {
        GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // read returns -1 at the end of the data, which ends the loop.
        while ((n = gz.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        gz.close();
        return out.toByteArray();
    }
}
