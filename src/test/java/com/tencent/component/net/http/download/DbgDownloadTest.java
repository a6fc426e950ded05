package com.tencent.component.net.http.download;

import com.sun.net.httpserver.HttpServer;
import com.tencent.component.net.http.AsyncHttpResult;
import com.tencent.component.net.http.HttpFuture;
import com.tencent.component.utils.thread.ThreadPool;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class DbgDownloadTest {
    @Test
    public void dbg() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> { byte[] b = "hello".getBytes(); exchange.sendResponseHeaders(200, b.length); exchange.getResponseBody().write(b); exchange.close(); });
        server.start();
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "x/y.bin");
        Downloader d = new Downloader(RuntimeEnvironment.getApplication());
        HttpFuture fu = d.download("http://127.0.0.1:" + server.getAddress().getPort() + "/a", f.getPath(), ThreadPool.Priority.HIGH, null);
        AsyncHttpResult r = fu.get();
        System.out.println("DBG ok=" + r.getStatus().isSucceed() + " ex=" + r.getStatus().getFailException() + " reason=" + r.getStatus().getFailReason() + " len=" + f.length());
        if (r.getStatus().getFailException() != null) r.getStatus().getFailException().printStackTrace(System.out);
        server.stop(0);
    }
}
