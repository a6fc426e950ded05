package com.tencent.qqgamemi.pbware.transport;

import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.IOException;

/**
 * <pre>
 * Protocol buffers parser
 * </pre>
 */
public class WireParser {

    /**
     * Parse /src/, which is now a byte array, into a protobuf message with given /type/
     * 
     * @param src raw data now in byte array
     * @param type the class of wanted protobuf message
     * @return a protobuf message whose class is <code>type</code>
     * @throws IOException if parsing failed
     */
    public static <M extends Message> M parseMessage(byte[] src, Class<M> type) throws IOException {
        if ((src == null) || (type == null)) {
            return null;
        }

        return getWire().parseFrom(src, type);
    }
    
    public static Wire getWire() {
        return WireHolder.getInstance();
    }

}
