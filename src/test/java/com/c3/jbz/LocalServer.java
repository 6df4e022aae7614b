package com.c3.jbz;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.rules.ExternalResource;
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * A local HTTPS server that the app's named hosts reach through the JVM's standard proxy and
 * trust-store settings, with no change to the app's URLs. Use it as a rule; replies are queued by
 * path, so requests that the app makes on its own (the update check at start) take their own.
 */
public class LocalServer extends ExternalResource {
    public final MockWebServer web = new MockWebServer();
    private static final char[] PASSWORD = "localserver".toCharArray();
    private final Map<String, Queue<MockResponse>> replies = new ConcurrentHashMap<>();

    /** Queues a reply for the next request to this path (query left out); other paths get 404. */
    public void reply(String path, MockResponse response) {
        replies.computeIfAbsent(path, k -> new ConcurrentLinkedQueue<>()).add(response);
    }

    @Override
    protected void before() {
        try {
            web.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate()).build().sslSocketFactory(), true);
            web.setDispatcher(new Dispatcher() {
                /** Read after a CONNECT: the tunnel then turns to TLS. */
                @Override
                public MockResponse peek() {
                    return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
                }

                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    // each new connection first asks the proxy for a tunnel
                    if ("CONNECT".equals(request.getMethod())) {
                        return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END).clearHeaders();
                    }
                    Queue<MockResponse> queue = replies.get(request.getRequestUrl().encodedPath());
                    MockResponse response = queue == null ? null : queue.poll();
                    return response != null ? response : new MockResponse().setResponseCode(404);
                }
            });
            web.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("https.proxyHost", web.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(web.getPort()));
    }

    @Override
    protected void after() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        try {
            web.shutdown();
        } catch (java.io.IOException ignored) {
        }
    }

    /** The next request to this path, waiting up to ten seconds; null if none came. */
    public RecordedRequest takeRequest(String path) throws InterruptedException {
        RecordedRequest request;
        do {
            request = web.takeRequest(10, java.util.concurrent.TimeUnit.SECONDS);
        } while (request != null && ("CONNECT".equals(request.getMethod()) || !path.equals(request.getRequestUrl().encodedPath())));
        return request;
    }

    /**
     * One certificate for the whole JVM, kept in the trust store file that javax.net.ssl.trustStore
     * names, so that every class loader (Robolectric's too) trusts the same one.
     */
    private static synchronized HeldCertificate certificate() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        String path = System.getProperty("javax.net.ssl.trustStore");
        if (path != null) {
            try (FileInputStream in = new FileInputStream(path)) {
                store.load(in, PASSWORD);
            }
            Certificate cert = store.getCertificate("local");
            return new HeldCertificate(new KeyPair(cert.getPublicKey(), (PrivateKey) store.getKey("local", PASSWORD)), (X509Certificate) cert);
        }
        HeldCertificate.Builder builder = new HeldCertificate.Builder();
        for (String host : new String[]{"api.example", "api.253.com", "img.example", "m.mall.example", "wx.mall.example"}) {
            builder.addSubjectAlternativeName(host);
        }
        HeldCertificate held = builder.build();
        store.load(null, null);
        store.setKeyEntry("local", held.keyPair().getPrivate(), PASSWORD, new Certificate[]{held.certificate()});
        File file = File.createTempFile("local-trust", ".p12");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            store.store(out, PASSWORD);
        }
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        return held;
    }

    /** Surefire runs this before any test, so the app's first TLS client already trusts the server. */
    public static class Trust extends RunListener {
        @Override
        public void testRunStarted(Description description) throws Exception {
            certificate();
        }
    }
}
