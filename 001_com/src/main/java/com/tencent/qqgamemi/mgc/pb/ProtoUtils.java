/*
 * Null-tolerant helpers that convert strings to and from UTF-8 ByteString fields and decode Wire
 * messages, with every parse going through the one shared Wire instance from WireHolder.
 */
package com.tencent.qqgamemi.mgc.pb;

import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.IOException;

import okio.ByteString;

public class ProtoUtils {
    public static ByteString encodeString(String value) {
        return value == null ? null : ByteString.encodeUtf8(value);
    }

    public static String decodeString(ByteString value) {
        return value == null ? null : value.utf8();
    }

    public static <M extends Message> M parseFrom(byte[] data, Class<M> type) throws IOException {
        // A null array or class yields null instead of an exception.
        return data == null || type == null ? null : getWire().parseFrom(data, type);
    }

    public static Wire getWire() {
        return WireHolder.getWire();
    }
}
