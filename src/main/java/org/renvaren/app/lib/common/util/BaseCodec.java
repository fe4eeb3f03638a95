package org.renvaren.app.lib.common.util;

import java.nio.charset.StandardCharsets;

/**
 * Reads text that the app stores in an encoded form. Subclasses supply the byte encoding.
 */
public abstract class BaseCodec {
    /**
     * The key is not used: the stored text is kept plain under its encoding, so decrypt only
     * decodes it.
     */
    public BaseCodec(String key) {
    }

    protected abstract String encode(byte[] bytes);

    protected abstract byte[] decode(String code);

    /** The decoded text, read as UTF-8. */
    public String decrypt(String code) {
        // The bytes are read as UTF-8 whatever the platform charset, so decode must give UTF-8
        // bytes.
        return new String(decode(code), StandardCharsets.UTF_8);
    }
}
