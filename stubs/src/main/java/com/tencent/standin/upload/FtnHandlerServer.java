package com.tencent.standin.upload;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the FTN upload handler (POST /ftn_handler) that the video pieces go to, listening
 * on 127.0.0.1. Request: magic, cmd, flag, bodyLength (4 bytes each, big-endian), then keyLen(2)
 * key, sha1Len(2) sha1, fileSize(4), offset(4), dataLength(4), data. It keeps the bytes of each
 * file (by check key, getFiles) and answers magic, retCode, flag, bodyLength, status(1), offset(4): status 0
 * with the next offset it needs, or status 1 once the whole file is held and its SHA-1 matches.
 * A bad header, an offset past what it holds or a SHA-1 that does not match answers retCode != 0.
 */
public class FtnHandlerServer {
    public static final long MAGIC = 0xABCD9876L;
    public static final int RET_BAD_PACKET = -20001;
    public static final int RET_BAD_OFFSET = -20002;
    public static final int RET_SHA1_MISMATCH = -20003;

    private final HttpServer server;
    private final Map<String, ByteArrayOutputStream> files = new ConcurrentHashMap<>();
    private volatile int requestCount;

    public FtnHandlerServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ftn_handler", this::handle);
        server.start();
    }

    public String getIp() {
        return "127.0.0.1";
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public int getRequestCount() {
        return requestCount;
    }

    /** The bytes held for each file, by check key (hex). */
    public Map<String, byte[]> getFiles() {
        Map<String, byte[]> copy = new java.util.HashMap<>();
        for (Map.Entry<String, ByteArrayOutputStream> e : files.entrySet()) {
            synchronized (e.getValue()) {
                copy.put(e.getKey(), e.getValue().toByteArray());
            }
        }
        return copy;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requestCount++;
        byte[] body = readAll(exchange.getRequestBody());
        int retCode = 0;
        int status = 0;
        long next = 0;
        try {
            DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(body));
            long magic = in.readInt() & 0xFFFFFFFFL;
            long cmd = in.readInt() & 0xFFFFFFFFL;
            in.readInt();
            long bodyLength = in.readInt() & 0xFFFFFFFFL;
            if (magic != MAGIC || cmd != 1000 || bodyLength != body.length - 16) {
                throw new IOException("bad header");
            }
            byte[] key = new byte[in.readUnsignedShort()];
            in.readFully(key);
            byte[] sha1 = new byte[in.readUnsignedShort()];
            in.readFully(sha1);
            long fileSize = in.readInt() & 0xFFFFFFFFL;
            long offset = in.readInt() & 0xFFFFFFFFL;
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            String id = hex(key);
            ByteArrayOutputStream held = files.computeIfAbsent(id, k -> new ByteArrayOutputStream());
            synchronized (held) {
                if (offset > held.size()) {
                    retCode = RET_BAD_OFFSET;
                } else {
                    if (offset + data.length > held.size()) {
                        byte[] old = held.toByteArray();
                        held.reset();
                        held.write(old, 0, (int) offset);
                        held.write(data);
                    }
                    next = held.size();
                    if (next >= fileSize) {
                        byte[] digest = MessageDigest.getInstance("SHA-1").digest(held.toByteArray());
                        if (Arrays.equals(digest, sha1)) {
                            status = 1;
                        } else {
                            retCode = RET_SHA1_MISMATCH;
                        }
                    }
                }
            }
        } catch (Exception e) {
            retCode = RET_BAD_PACKET;
        }
        ByteBuffer reply = ByteBuffer.allocate(21);
        reply.putInt((int) MAGIC).putInt(retCode).putInt(0).putInt(5).put((byte) status).putInt((int) next);
        exchange.sendResponseHeaders(200, 21);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.array());
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
