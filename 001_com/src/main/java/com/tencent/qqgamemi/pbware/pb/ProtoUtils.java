package com.tencent.qqgamemi.pbware.pb;

import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.IOException;

import okio.ByteString;

/**
 * This class is a encoder and decoder for protobuf data.
 */
public class ProtoUtils {
    /**
     * Encode native ordinary string to ByteString in Wire protocol
     */
    public static ByteString encodeString(String value) {
        if (value == null) {
            return null;
        }

        return ByteString.encodeUtf8(value);
    }

    /**
     * Decode ByteString to native ordinary string
     */
    public static String decodeString(ByteString value) {
        if (value == null) {
            return null;
        }

        return value.utf8();
    }

    public static <M extends Message> M parseFrom(byte[] pbdata,  Class<M> pbClass) throws IOException {
        if (pbdata == null || pbClass == null) {
            return null;
        }

        return getWire().parseFrom(pbdata, pbClass);
    }

    public static Wire getWire() {
        return WireHolder.getWire();
    }
}
