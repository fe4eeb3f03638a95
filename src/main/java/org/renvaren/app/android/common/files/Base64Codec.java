/*
 * Implements the encode and decode hooks of BaseCodec with Android's Base64 class, using the same
 * default flags in both directions so that encoded output decodes back.
 */
package org.renvaren.app.android.common.files;

import android.util.Base64;

import org.renvaren.app.lib.common.util.BaseCodec;

public class Base64Codec extends BaseCodec {

    public Base64Codec(String code) {
        super(code);
    }

    private int flags = Base64.DEFAULT;

    @Override
    protected String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, flags);
    }

    @Override
    protected byte[] decode(String code) {
        return Base64.decode(code, flags);
    }
}
