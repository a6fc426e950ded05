// Stand-in for the QT network library's engine (com.tencent.qt.base.net.NetworkEngine), which is
// not in the tree: a small TCP client with two links (0 = service proxy, 1 = auth). Frames are
// [int length][int kind][int command][int subcmd][int seq][int channelType][body]; replies are
// matched to requests by seq. Link 0 opens after onLogin + connect with the verify (ST) request,
// then sends hellos on a timer; link 1 opens on its first request. Requests wait for their link,
// time out on the main looper, and get onTimeout at once when their link fails or closes.
// Callbacks run on the main looper. Bodies are not encrypted.
package com.tencent.qt.base.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.qt.alg.network.NetworkFlowListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pending requests, link sockets and ready flags change only on the main looper: public calls that
 * touch a link hand their work to runOnMain, and io threads only connect, write frames and read
 * them before posting results back. submit records each request by seq in pending with a
 * main-looper timeout. It writes the request at once when its link is ready, or when it is one of
 * link 0's own verify or hello requests; otherwise it queues the request in waiting and opens the
 * link. A request gets at most one callback, because dispatch, the Pending timeout and failAll
 * each first remove it from pending. On link 0, a good verify reply makes the link ready and
 * starts hellos. A bad hello reply or a hello timeout closes the link and, while logged in,
 * reopens it.
 */
public class NetworkEngine {
    private static final String TAG = "NetworkEngine";
    public static final int KIND_REQUEST = 0;
    public static final int KIND_REPLY = 1;
    public static final int KIND_BROADCAST = 2;
    public static final int KIND_CHANNEL_BROADCAST = 3;
    private static final int DEFAULT_HELLO_MS = 30000;
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private static NetworkEngine sEngine;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService io = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "NetworkEngine");
            t.setDaemon(true);
            return t;
        }
    });
    private final AtomicInteger seqGen = new AtomicInteger();
    private final Link[] links = {new Link(0), new Link(1)};
    private final Map<Integer, Pending> pending = new HashMap<Integer, Pending>();
    private final List<BroadcastHandler> broadcastHandlers = new CopyOnWriteArrayList<BroadcastHandler>();
    private HelloHelper helloHelper;
    private VerifyHelper verifyHelper;
    private NetworkFlowListener flow;
    private volatile boolean loggedIn;
    private final Runnable helloTask = new Runnable() {
        @Override
        public void run() {
            sendHello();
        }
    };

    public static synchronized boolean init(Context context, Object config, int clientType, int version) {
        shareEngine();
        return true;
    }

    public static synchronized NetworkEngine shareEngine() {
        if (sEngine == null) {
            sEngine = new NetworkEngine();
        }
        return sEngine;
    }

    public static void enableLogging(boolean enable, int level) {
    }

    public static void traceLogging(PLog.TraceMode mode, PLog.StoreMode store, String dir) {
    }

    /** An open link to a host that is no longer listed is closed; the next request reconnects. */
    public void setHosts(int link, final String[] ips, final int[] ports) {
        final Link l = links[link];
        l.ips = ips;
        l.ports = ports;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Socket s = l.socket;
                if (s != null && !listed(s, ips, ports)) {
                    closeLink(l);
                }
            }
        });
    }

    private static boolean listed(Socket s, String[] ips, int[] ports) {
        for (int i = 0; ips != null && i < ips.length; i++) {
            if (s.getPort() == ports[i] && s.getInetAddress().getHostAddress().equals(ips[i])) {
                return true;
            }
        }
        return false;
    }

    public void setDefultkey(long uin, byte[] key) {
    }

    public void setHelloHelper(HelloHelper helper) {
        helloHelper = helper;
    }

    public void setVerifyHelper(VerifyHelper helper) {
        verifyHelper = helper;
    }

    public void addBroadcastHandler(BroadcastHandler handler) {
        broadcastHandlers.add(handler);
    }

    public void setFlowController(NetworkFlowListener listener) {
        flow = listener;
    }

    public void onLogin(long uin, byte[] defaultKey, byte[] qtKey) {
        loggedIn = true;
    }

    public void onLogout() {
        loggedIn = false;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                closeLink(links[0]);
            }
        });
    }

    /** Opens link 0 (after onLogin); requests sent on it wait until the verify step passes. */
    public void connect() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (loggedIn) {
                    open(links[0]);
                }
            }
        });
    }

    public int sendRequest(int command, int subcmd, byte[] body, MessageHandler handler, int timeout) {
        return sendRequest(0, command, subcmd, body, null, null, handler, timeout);
    }

    /** Returns the request's seq, or -1 when the link has no hosts or link 0 is logged out. */
    public int sendRequest(int link, int command, int subcmd, byte[] body, byte[] reserve, byte[] extra,
                           MessageHandler handler, int timeout) {
        final Link l = links[link];
        if (l.ips == null || l.ips.length == 0 || (link == 0 && !loggedIn)) {
            return -1;
        }
        final Request request = Request.createEncryptRequest(command, subcmd, body, reserve, extra);
        request.seq = seqGen.incrementAndGet();
        final Pending p = new Pending(l, request, handler, timeout);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                submit(p);
            }
        });
        return request.seq;
    }

    // ---- main looper ----

    private void submit(final Pending p) {
        pending.put(p.request.seq, p);
        main.postDelayed(p, p.timeout > 0 ? p.timeout : 20000);
        if (p.link.ready || (p.link.type == 0 && p.internal)) {
            write(p.link, p.request);
        } else {
            p.link.waiting.add(p);
            open(p.link);
        }
    }

    private void open(final Link l) {
        if (l.socket != null || l.connecting) {
            return;
        }
        l.connecting = true;
        final String[] ips = l.ips;
        final int[] ports = l.ports;
        io.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; ips != null && i < ips.length; i++) {
                    Socket s = new Socket();
                    try {
                        s.connect(new InetSocketAddress(ips[i], ports[i]), CONNECT_TIMEOUT_MS);
                        if (flow != null) flow.onConnectionSuccess(l.type, ips[i], ports[i], 0, true);
                        postConnected(l, s);
                        return;
                    } catch (IOException e) {
                        closeQuietly(s);
                        if (flow != null) flow.onConnectionFail(l.type, ips[i], ports[i], -1, i > 0);
                    }
                }
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        l.connecting = false;
                        failAll(l);
                    }
                });
            }
        });
    }

    private void postConnected(final Link l, final Socket s) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                l.connecting = false;
                if (l.type == 0 && !loggedIn) {
                    closeQuietly(s);
                    failAll(l);
                    return;
                }
                try {
                    l.out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
                    l.socket = s;
                    startReader(l, s);
                } catch (IOException e) {
                    closeQuietly(s);
                    failAll(l);
                    return;
                }
                if (l.type == 0 && verifyHelper != null) {
                    sendInternal(l, verifyHelper.getSTRequest(true), new InternalHandler() {
                        @Override
                        void onReply(Message m) {
                            if (verifyHelper.onSTReponse(m) == 0 && l.socket != null) {
                                setReady(l);
                                sendHello();
                            } else {
                                closeLink(l);
                            }
                        }

                        @Override
                        public void onTimeout(Request request) {
                            if (l.socket != null) closeLink(l);
                        }
                    });
                } else {
                    setReady(l);
                }
            }
        });
    }

    private void setReady(Link l) {
        l.ready = true;
        List<Pending> waiting = new ArrayList<Pending>(l.waiting);
        l.waiting.clear();
        for (Pending p : waiting) {
            write(l, p.request);
        }
    }

    private void sendHello() {
        main.removeCallbacks(helloTask);
        final Link l = links[0];
        if (!l.ready || helloHelper == null) {
            return;
        }
        sendInternal(l, helloHelper.getHello(), new InternalHandler() {
            @Override
            void onReply(Message m) {
                if (helloHelper.isHelloOK(m)) {
                    int ms = helloHelper.getHelloInterval();
                    main.postDelayed(helloTask, ms > 0 ? ms : DEFAULT_HELLO_MS);
                } else {
                    reconnect(l);
                }
            }

            @Override
            public void onTimeout(Request request) {
                reconnect(l);
            }
        });
    }

    private void reconnect(Link l) {
        closeLink(l);
        if (loggedIn) {
            open(l);
        }
    }

    private void sendInternal(Link l, Request r, InternalHandler handler) {
        r.seq = seqGen.incrementAndGet();
        Pending p = new Pending(l, r, handler, 20000);
        p.internal = true;
        submit(p);
    }

    private void write(final Link l, final Request r) {
        final DataOutputStream out = l.out;
        final Socket s = l.socket;
        if (out == null) {
            return;
        }
        io.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (out) {
                        writeFrame(out, KIND_REQUEST, r.command, r.subcmd, r.seq, 0, r.body);
                    }
                    if (flow != null) flow.onPacketSended(l.type, r.command, r.subcmd, r.seq, length(r.body));
                } catch (IOException e) {
                    postLost(l, s);
                }
            }
        });
    }

    private void startReader(final Link l, final Socket s) throws IOException {
        final DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
        io.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final int[] head = new int[5];
                        final byte[] body = readFrame(in, head);
                        if (flow != null) flow.onPacketReceived(l.type, head[1], head[2], 0, head[3], length(body));
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                dispatch(l, head, body);
                            }
                        });
                    }
                } catch (IOException e) {
                    postLost(l, s);
                }
            }
        });
    }

    private void dispatch(Link l, int[] head, byte[] body) {
        Message m = head[0] == KIND_CHANNEL_BROADCAST ? new ChannelBroadcast() : new Message();
        m.command = head[1];
        m.subcmd = head[2];
        m.seq = head[3];
        m.payload = body;
        if (m instanceof ChannelBroadcast) {
            ((ChannelBroadcast) m).channelType = head[4];
        }
        if (head[0] == KIND_REPLY) {
            Pending p = pending.remove(m.seq);
            if (p != null) {
                main.removeCallbacks(p);
                p.handler.onMessage(p.request, m);
            }
            return;
        }
        for (BroadcastHandler h : broadcastHandlers) {
            if (h.match(m.command, m.subcmd, m.seq)) {
                h.onBroadcast(m);
            }
        }
    }

    private void postLost(final Link l, final Socket s) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (l.socket == s) {
                    Log.w(TAG, "link " + l.type + " lost");
                    closeLink(l);
                }
            }
        });
    }

    private void closeLink(Link l) {
        if (l.type == 0) {
            main.removeCallbacks(helloTask);
        }
        closeQuietly(l.socket);
        l.socket = null;
        l.out = null;
        l.ready = false;
        failAll(l);
    }

    /** Every request still open on the link gets onTimeout now. */
    private void failAll(Link l) {
        l.waiting.clear();
        List<Pending> failed = new ArrayList<Pending>();
        for (Iterator<Pending> it = pending.values().iterator(); it.hasNext(); ) {
            Pending p = it.next();
            if (p.link == l) {
                it.remove();
                failed.add(p);
            }
        }
        for (Pending p : failed) {
            main.removeCallbacks(p);
            if (flow != null) flow.onRequestFail(l.type, null, 0, p.request.command, p.request.subcmd, p.request.seq, -1, false);
            p.handler.onTimeout(p.request);
        }
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            main.post(r);
        }
    }

    // ---- frames (shared with the protocol server stand-in) ----

    public static void writeFrame(DataOutputStream out, int kind, int command, int subcmd, int seq, int channelType,
                                  byte[] body) throws IOException {
        int len = length(body);
        out.writeInt(20 + len);
        out.writeInt(kind);
        out.writeInt(command);
        out.writeInt(subcmd);
        out.writeInt(seq);
        out.writeInt(channelType);
        if (len > 0) out.write(body);
        out.flush();
    }

    /** Fills head with kind, command, subcmd, seq, channelType and returns the body. */
    public static byte[] readFrame(DataInputStream in, int[] head) throws IOException {
        int len = in.readInt();
        if (len < 20 || len > (8 << 20)) {
            throw new IOException("bad frame length " + len);
        }
        for (int i = 0; i < 5; i++) {
            head[i] = in.readInt();
        }
        byte[] body = new byte[len - 20];
        in.readFully(body);
        return body;
    }

    private static int length(byte[] b) {
        return b == null ? 0 : b.length;
    }

    private static void closeQuietly(Socket s) {
        try {
            if (s != null) s.close();
        } catch (IOException ignored) {
        }
    }

    private static class Link {
        final int type;
        String[] ips;
        int[] ports;
        Socket socket;
        DataOutputStream out;
        boolean connecting;
        boolean ready;
        final List<Pending> waiting = new ArrayList<Pending>();

        Link(int type) {
            this.type = type;
        }
    }

    private class Pending implements Runnable {
        final Link link;
        final Request request;
        final MessageHandler handler;
        final int timeout;
        boolean internal;

        Pending(Link link, Request request, MessageHandler handler, int timeout) {
            this.link = link;
            this.request = request;
            this.handler = handler;
            this.timeout = timeout;
        }

        @Override
        public void run() {
            if (pending.remove(request.seq) == this) {
                link.waiting.remove(this);
                handler.onTimeout(request);
            }
        }
    }

    private abstract static class InternalHandler implements MessageHandler {
        abstract void onReply(Message m);

        @Override
        public void onMessage(Request request, Message message) {
            onReply(message);
        }

        @Override
        public void onTimeout(Request request) {
        }

        @Override
        public boolean match(int command, int subcmd, int seq) {
            return false;
        }
    }
}
