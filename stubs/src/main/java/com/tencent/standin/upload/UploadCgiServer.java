package com.tencent.standin.upload;

import android.util.Base64;

import com.squareup.wire.Wire;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okio.ByteString;
import taltavex.PicUploadReq;
import taltavex.PicUploadRsp;
import taltavex.ShortVideoShareReq;
import taltavex.ShortVideoShareRsp;
import zalmeto.CSHead;

/**
 * Stand-in for the picture-upload and WeChat short-video CGI (POST /cgi-bin/pic_upload and
 * /cgi-bin/share_wx), listening on 127.0.0.1. It reads the multipart parts ProtoHead (base64
 * CSHead), ProtoBody (base64 PicUploadReq / ShortVideoShareReq) and MIME (the file), keeps the
 * file and answers 200 with a base64 PicUploadRsp / ShortVideoShareRsp in the ProtoBody response
 * header. The picture URL points back here (GET /files/...) and serves the kept bytes. A picture
 * whose MD5 or size does not match its request, or a request without file, answers an error
 * result.
 */
public class UploadCgiServer {
    public static final int RESULT_BAD_REQUEST = 1;
    public static final int RESULT_MD5_MISMATCH = 2;

    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private volatile CSHead lastHead;
    private volatile ShortVideoShareReq lastShare;

    public UploadCgiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cgi-bin/pic_upload", ex -> handle(ex, false));
        server.createContext("/cgi-bin/share_wx", ex -> handle(ex, true));
        server.createContext("/files/", this::serve);
        server.start();
    }

    public String getPicUploadUrl() {
        return base() + "/cgi-bin/pic_upload";
    }

    public String getShareWxUrl() {
        return base() + "/cgi-bin/share_wx";
    }

    public CSHead getLastHead() {
        return lastHead;
    }

    public ShortVideoShareReq getLastShare() {
        return lastShare;
    }

    /** The bytes kept for a URL this server gave out, or null. */
    public byte[] getFile(String url) {
        return files.get(url);
    }

    public void stop() {
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] data = files.get(base() + ex.getRequestURI().getPath());
        if (data == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(200, data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    private void handle(HttpExchange ex, boolean share) throws IOException {
        byte[] body = FtnHandlerServer.readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> parts = parseMultipart(body, type);
        Wire wire = new Wire();
        int result = 0;
        String fileUrl = null;
        String picUrl = null;
        try {
            lastHead = wire.parseFrom(decode(parts.get("ProtoHead")), CSHead.class);
            byte[] protoBody = decode(parts.get("ProtoBody"));
            byte[] file = parts.get("MIME");
            if (file == null || file.length == 0) {
                result = RESULT_BAD_REQUEST;
            } else if (share) {
                ShortVideoShareReq req = wire.parseFrom(protoBody, ShortVideoShareReq.class);
                lastShare = req;
                String vid = req.videoid == null ? hex(md5(file)) : req.videoid.utf8();
                fileUrl = keep("video/" + vid + ".mp4", file);
                picUrl = req.pic_url == null ? null : req.pic_url.utf8();
            } else {
                PicUploadReq req = wire.parseFrom(protoBody, PicUploadReq.class);
                String md5 = req.md5 == null ? "" : req.md5.utf8();
                if (!md5.equalsIgnoreCase(hex(md5(file)))
                        || (req.file_size != null && req.file_size != file.length)) {
                    result = RESULT_MD5_MISMATCH;
                } else {
                    String name = req.picname == null ? md5 : req.picname.utf8();
                    fileUrl = keep("pic/" + md5 + "/" + name, file);
                }
            }
        } catch (Exception e) {
            result = RESULT_BAD_REQUEST;
        }
        byte[] rsp;
        if (share) {
            ShortVideoShareRsp.Builder b = new ShortVideoShareRsp.Builder().result(result);
            if (fileUrl != null) b.video_url(ByteString.encodeUtf8(fileUrl));
            if (picUrl != null) b.pic_url(ByteString.encodeUtf8(picUrl));
            if (result != 0) b.errmsg(ByteString.encodeUtf8("error " + result));
            rsp = b.build().toByteArray();
        } else {
            PicUploadRsp.Builder b = new PicUploadRsp.Builder().result(result);
            if (fileUrl != null) b.url(ByteString.encodeUtf8(fileUrl));
            if (result != 0) b.errmsg(ByteString.encodeUtf8("error " + result));
            rsp = b.build().toByteArray();
        }
        ex.getResponseHeaders().add("ProtoBody", Base64.encodeToString(rsp, Base64.NO_WRAP));
        ex.sendResponseHeaders(200, -1);
        ex.close();
    }

    private String keep(String path, byte[] data) {
        String url = base() + "/files/" + path;
        files.put(url, data);
        return url;
    }

    private static byte[] decode(byte[] part) {
        return Base64.decode(new String(part, StandardCharsets.US_ASCII).trim(), Base64.NO_WRAP);
    }

    /**
     * Splits a multipart body on the boundary named in the Content-Type header, tolerating blank
     * lines after a delimiter.
     */
    static Map<String, byte[]> parseMultipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new HashMap<>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        String boundary = contentType.substring(b + 9).split(";")[0].trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.US_ASCII);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            int end = indexOf(body, delim, start);
            if (end < 0) {
                break;
            }
            while (start + 1 < end && body[start] == '\r' && body[start + 1] == '\n') {
                start += 2;
            }
            int sep = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), start);
            if (sep > 0 && sep < end) {
                String headers = new String(body, start, sep - start, StandardCharsets.UTF_8);
                int n = headers.indexOf("name=\"");
                if (n >= 0) {
                    String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                    int dataEnd = end;
                    if (dataEnd - 2 >= sep + 4 && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') {
                        dataEnd -= 2;
                    }
                    byte[] data = new byte[dataEnd - (sep + 4)];
                    System.arraycopy(body, sep + 4, data, 0, data.length);
                    parts.put(name, data);
                }
            }
            pos = end;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] md5(byte[] data) throws Exception {
        return MessageDigest.getInstance("MD5").digest(data);
    }

    private static String hex(byte[] bytes) {
        return FtnHandlerServer.hex(bytes);
    }
}
