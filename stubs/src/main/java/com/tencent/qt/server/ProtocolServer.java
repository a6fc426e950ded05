// Stand-in for the QT protocol servers (ticket server, service proxy and the business servers
// behind it), which are not in the tree: a plain TCP server on 127.0.0.1 that speaks the frames of
// the NetworkEngine stand-in, decodes each request with the project's Wire messages and answers
// from what the request and its own tables hold. Auth hands out a session (uuid, QT openid, token,
// and the QT key TEA-encrypted with MD5(MD5(access token))) and points the client at this server;
// login checks that session; hello gives the next interval; common config answers from its config
// table; reports are kept in a list; apply-upload points at the upload host set with
// setUploadHost; the SDK feature request answers from its feature table.
package com.tencent.qt.server;

import com.qq.qt.profilesvr_pclive_protos.MobileLuPinSdkGetUserInfoByUuidReq;
import com.qq.qt.profilesvr_pclive_protos.MobileLuPinSdkGetUserInfoByUuidRsp;
import com.qq.qt.profilesvr_pclive_protos.MobileLuPinSdkReportReq;
import com.qq.qt.profilesvr_pclive_protos.MobileLuPinSdkReportRsp;
import com.qq.qt.profilesvr_pclive_protos.ServiceCmd;
import com.qt.qq.SYRecordConf.GetSdkFeatureReq;
import com.qt.qq.SYRecordConf.GetSdkFeatureRsp;
import com.qt.qq.SYRecordConf.syrecordconf_cmd_types;
import com.qt.qq.SYRecordConf.syrecordconf_subcmd_types;
import com.qt.qq.clicfgsvr.CommonDataKeyValue;
import com.qt.qq.clicfgsvr.GetCommonDataReq;
import com.qt.qq.clicfgsvr.GetCommonDataRsp;
import com.qt.qq.clicfgsvr.clicfgsvr_cmd_types;
import com.qt.qq.clicfgsvr.clicfgsvr_subcmd_types;
import com.qt.qq.herotimesvr.ApplyUploadVideoReq;
import com.qt.qq.herotimesvr.ApplyUploadVideoRsp;
import com.qt.qq.herotimesvr.SetVideoTimelineReq;
import com.qt.qq.herotimesvr.SetVideoTimelineRsp;
import com.qt.qq.herotimesvr.herotimesvr_cmd_types;
import com.qt.qq.herotimesvr.herotimesvr_subcmd_types;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;
import com.tencent.mgcproto.serviceproxy.HelloRsp;
import com.tencent.mgcproto.serviceproxy.QTLoginReq;
import com.tencent.mgcproto.serviceproxy.QTLoginRsp;
import com.tencent.mgcproto.serviceproxy.QTLogoutRsp;
import com.tencent.mgcproto.serviceproxy.serviceproxy_cmd_types;
import com.tencent.mgcproto.serviceproxy.serviceproxy_subcmd;
import com.tencent.qqgamemi.pbware.core.Md5Util;
import com.tencent.qqgamemi.pbware.pb.ByteUtil;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.protocol.pb.AuthTokenErrCode;
import com.tencent.qt.protocol.pb.AuthTokenWithOpenidReq;
import com.tencent.qt.protocol.pb.AuthTokenWithOpenidResp;
import com.tencent.qt.protocol.pb.ServiceSubCmd;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okio.ByteString;

public class ProtocolServer {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int CMD_TICKETSVR = com.tencent.qt.protocol.pb.ServiceCmd.CMD_TICKETSVR.getValue();

    private final Wire wire = new Wire();
    private ServerSocket serverSocket;
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<Socket>());
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    private final Map<String, String> configs = new ConcurrentHashMap<String, String>();
    private final Map<String, int[]> features = new ConcurrentHashMap<String, int[]>();
    /** Every request received, as "command/subcmd". */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /** The reports received. */
    public final List<MobileLuPinSdkReportReq> reports = Collections.synchronizedList(new ArrayList<MobileLuPinSdkReportReq>());
    /** The video timelines received. */
    public final List<SetVideoTimelineReq> timelines = Collections.synchronizedList(new ArrayList<SetVideoTimelineReq>());
    private volatile String uploadIp = "127.0.0.1";
    private volatile int uploadPort;
    private volatile int helloIntervalMs = 30000;
    private volatile boolean replying = true;

    private static class Session {
        String uuid;
        String qtOpenid;
        byte[] qtToken;
    }

    public ProtocolServer start() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "ProtocolServer");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void setUploadHost(String ip, int port) {
        uploadIp = ip;
        uploadPort = port;
    }

    public void setHelloInterval(int ms) {
        helloIntervalMs = ms;
    }

    public void putConfig(String key, String json) {
        configs.put(key, json);
    }

    public void putSdkFeature(String pkgName, int videoBusId, int sdkFeature) {
        features.put(pkgName, new int[]{videoBusId, sdkFeature});
    }

    /** When false, requests are read and recorded but not answered. */
    public void setReplying(boolean replying) {
        this.replying = replying;
    }

    /** Drops every open client connection; the server keeps listening. */
    public void dropClients() {
        synchronized (clients) {
            for (Socket s : clients) {
                closeQuietly(s);
            }
            clients.clear();
        }
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        dropClients();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket s = serverSocket.accept();
                clients.add(s);
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(s);
                    }
                }, "ProtocolServer-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            int[] head = new int[5];
            while (true) {
                byte[] body = NetworkEngine.readFrame(in, head);
                received.add(head[1] + "/" + head[2]);
                Message reply = handle(head[1], head[2], body);
                if (reply != null && replying) {
                    NetworkEngine.writeFrame(out, NetworkEngine.KIND_REPLY, head[1], head[2], head[3], 0, reply.toByteArray());
                }
            }
        } catch (IOException e) {
            closeQuietly(s);
            clients.remove(s);
        }
    }

    /** Returns the reply, or null for a request this server does not know. */
    Message handle(int cmd, int sub, byte[] body) throws IOException {
        if (cmd == CMD_TICKETSVR && sub == ServiceSubCmd.SUBCMD_AUTH_TOKEN_WITH_OPENID.getValue()) {
            return auth(wire.parseFrom(body, AuthTokenWithOpenidReq.class));
        }
        if (cmd == serviceproxy_cmd_types.CMD_SERVICEPROXY.getValue()) {
            if (sub == serviceproxy_subcmd.SUBCMD_SERVICEPROXY_QTLOGIN.getValue()) {
                QTLoginReq req = wire.parseFrom(body, QTLoginReq.class);
                Session session = sessions.get(req.uuid.utf8());
                boolean ok = session != null && session.qtToken != null
                        && ByteString.of(session.qtToken).equals(req.qt_token);
                return new QTLoginRsp.Builder().result(ok ? 0 : 2).errMsg(ok ? "" : "ticket expired").build();
            }
            if (sub == serviceproxy_subcmd.SUBCMD_SERVICEPROXY_HELLO.getValue()) {
                return new HelloRsp.Builder().result(0).close_tcp(0).hello_time(helloIntervalMs).build();
            }
            if (sub == serviceproxy_subcmd.SUBCMD_SERVICEPROXY_QTLOGOUT.getValue()) {
                return new QTLogoutRsp.Builder().result(0).errMsg("").build();
            }
        }
        if (cmd == clicfgsvr_cmd_types.CMD_CLICFGSVR.getValue()
                && sub == clicfgsvr_subcmd_types.SUBCMD_GET_GLOBAL_CONFIG.getValue()) {
            GetCommonDataReq req = wire.parseFrom(body, GetCommonDataReq.class);
            List<CommonDataKeyValue> items = new ArrayList<CommonDataKeyValue>();
            for (String key : Wire.get(req.data_keys, GetCommonDataReq.DEFAULT_DATA_KEYS)) {
                String value = key == null ? null : configs.get(key);
                if (value != null) {
                    items.add(new CommonDataKeyValue.Builder().key(key).value(ByteString.encodeUtf8(value)).build());
                }
            }
            return new GetCommonDataRsp.Builder().result(0).data_items(items)
                    .current_time((int) (System.currentTimeMillis() / 1000)).build();
        }
        if (cmd == ServiceCmd.CMD_PROFILESVR_PCLIVE.getValue()) {
            if (sub == ServiceSubCmd_REPORT) {
                MobileLuPinSdkReportReq req = wire.parseFrom(body, MobileLuPinSdkReportReq.class);
                boolean ok = req.uuid != null && sessions.containsKey(req.uuid) && req.action != null;
                if (ok) {
                    reports.add(req);
                }
                return new MobileLuPinSdkReportRsp.Builder().result(ok ? 0 : 1)
                        .action(req.action).sub_action(req.sub_action).build();
            }
            if (sub == com.qq.qt.profilesvr_pclive_protos.ServiceSubCmd.SUBCMD_MOBILE_LUPIN_GET_USER_INFO_BY_UUID.getValue()) {
                MobileLuPinSdkGetUserInfoByUuidReq req = wire.parseFrom(body, MobileLuPinSdkGetUserInfoByUuidReq.class);
                Session session = req.uuid == null ? null : sessions.get(req.uuid.utf8());
                MobileLuPinSdkGetUserInfoByUuidRsp.Builder b = new MobileLuPinSdkGetUserInfoByUuidRsp.Builder()
                        .uuid(req.uuid);
                if (session != null) {
                    b.nick(ByteString.encodeUtf8("user " + session.qtOpenid))
                            .headpic_url(ByteString.encodeUtf8("http://127.0.0.1/head/" + session.qtOpenid));
                }
                return b.build();
            }
        }
        if (cmd == herotimesvr_cmd_types.CMD_HEROTIMESVR.getValue()) {
            if (sub == herotimesvr_subcmd_types.SUBCMD_APPLY_UPLOAD_VIDEO.getValue()) {
                return applyUpload(wire.parseFrom(body, ApplyUploadVideoReq.class));
            }
            if (sub == herotimesvr_subcmd_types.SUBCMD_SET_VIDEOTIMELINE.getValue()) {
                SetVideoTimelineReq req = wire.parseFrom(body, SetVideoTimelineReq.class);
                timelines.add(req);
                boolean ok = req.uuid != null && sessions.containsKey(req.uuid.utf8()) && req.video_info != null;
                return new SetVideoTimelineRsp.Builder().result(ok ? 0 : 1).area_id(req.area_id).user_uin(req.user_uin).build();
            }
        }
        if (cmd == syrecordconf_cmd_types.CMD_SYRECORDCONF.getValue()
                && sub == syrecordconf_subcmd_types.SUBCMD_GET_SDK_FEATURE.getValue()) {
            GetSdkFeatureReq req = wire.parseFrom(body, GetSdkFeatureReq.class);
            int[] f = req.pkg_name == null ? null : features.get(req.pkg_name.utf8());
            GetSdkFeatureRsp.Builder b = new GetSdkFeatureRsp.Builder().result(f == null ? 1 : 0);
            if (f != null) {
                b.video_bus_id(f[0]).sdk_feature(f[1]);
            }
            return b.build();
        }
        return null;
    }

    private static final int ServiceSubCmd_REPORT =
            com.qq.qt.profilesvr_pclive_protos.ServiceSubCmd.SUBCMD_MOBILE_LUPIN_REPORT.getValue();

    private Message auth(AuthTokenWithOpenidReq req) {
        String openid = req.openid == null ? "" : req.openid.utf8();
        String token = req.access_token == null ? "" : req.access_token.utf8();
        if (openid.isEmpty() || token.isEmpty()) {
            return new AuthTokenWithOpenidResp.Builder().result(AuthTokenErrCode.AuthTokenErrCode_QQAuthFail.getValue())
                    .errmsg(ByteString.encodeUtf8("missing openid or access token")).build();
        }
        Session session = new Session();
        session.uuid = "uuid-" + Md5Util.md5Hex(openid.getBytes(UTF8)).substring(0, 16);
        session.qtOpenid = "qt-" + openid;
        session.qtToken = Md5Util.md5(("token:" + token).getBytes(UTF8));
        byte[] qtKey = Md5Util.md5(("key:" + token).getBytes(UTF8));
        String passKey = Md5Util.md5Hex(Md5Util.md5Hex(token.getBytes(UTF8)).getBytes(UTF8));
        byte[] qtAuth = new ByteUtil().encrypt(qtKey, passKey.getBytes(UTF8));
        sessions.put(session.uuid, session);
        byte[] ip = serverSocket.getInetAddress().getAddress();
        int ipLowFirst = (ip[0] & 0xFF) | (ip[1] & 0xFF) << 8 | (ip[2] & 0xFF) << 16 | (ip[3] & 0xFF) << 24;
        return new AuthTokenWithOpenidResp.Builder()
                .result(AuthTokenErrCode.AuthTokenErrCode_Success.getValue())
                .qt_uuid(session.uuid)
                .qt_openid(session.qtOpenid)
                .iplist(Collections.singletonList(ipLowFirst))
                .portlist(Collections.singletonList(getPort()))
                .qt_auth(ByteString.of(qtAuth))
                .qt_token(ByteString.of(session.qtToken))
                .expires(7200)
                .qt_access_token(ByteString.encodeUtf8(token))
                .build();
    }

    private Message applyUpload(ApplyUploadVideoReq req) {
        long size = Wire.get(req.filesize, ApplyUploadVideoReq.DEFAULT_FILESIZE);
        if (req.file_uuid == null || req.filesha == null || size <= 0) {
            return new ApplyUploadVideoRsp.Builder().result(1).error_msg("bad file info").build();
        }
        String key = Md5Util.md5Hex((req.file_uuid + ":" + req.filesha + ":" + size).getBytes(UTF8));
        return new ApplyUploadVideoRsp.Builder().result(0).error_msg("").exists(0)
                .svr_ip(uploadIp).svr_port(uploadPort).upload_key(key).build();
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
