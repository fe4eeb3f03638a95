package org.renvaren.app.lib.common.codec;

/**
 * Decodes stored bytes in place before they are decompressed.
 */
public class ByteDecoder {
    /**
     * The stored resources are kept plain, so the first length bytes of the buffer are left as
     * they are.
     */
    public static void decode(byte[] buffer, int length) {
    }
}
