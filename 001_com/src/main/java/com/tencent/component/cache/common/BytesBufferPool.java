package com.tencent.component.cache.common;

/**
 * Byte buffers as the image requests (component.image.request) read cached image data into.
 */
public class BytesBufferPool {

    /** data[offset, offset + length) holds the bytes read. */
    public static class BytesBuffer {
        public byte[] data;
        public int offset;
        public int length;

        public BytesBuffer(byte[] data) {
            this.data = data;
        }
    }
}
