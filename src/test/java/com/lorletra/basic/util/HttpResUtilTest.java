/*
 * Starts a plain HTTP server and an HTTPS server on loopback that share one handler. The handler
 * records the method, query, headers and body of each request into statics and answers with the
 * status and reply set by the current test. Requests for /file.jpg instead get FILE with status
 * 200 and are not recorded. HTTPS uses a keystore made by keytool for this run, and the default
 * HttpsURLConnection socket factory is swapped for one trusting it, then restored after all tests.
 * Each test sends through HttpResUtil and checks the captured request or the returned value.
 */
package com.lorletra.basic.util;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

/**
 * HttpResUtil 的外发请求, 目标为本测试在 127.0.0.1 启动的 HTTP 与 HTTPS 服务
 */
class HttpResUtilTest {

    /**
     * Bytes served for /file.jpg and expected unchanged near the end of the multipart upload body.
     */
    static final byte[] FILE = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};

    static HttpServer http;
    static HttpsServer https;
    static SSLSocketFactory defaultFactory;
    /**
     * Volatile because the test thread sets status and reply and reads the captures, while the
     * servers' handler threads do the reverse.
     */
    static volatile int status;
    static volatile String reply;
    static volatile String method;
    static volatile String query;
    static volatile Headers headers;
    static volatile byte[] body;

    static void handle(HttpExchange exchange) throws IOException {
        byte[] out = FILE;
        int code = 200;
        // /file.jpg is skipped so that fetching the file during an upload leaves the capture of
        // the upload request itself intact.
        if (!exchange.getRequestURI().getPath().equals("/file.jpg")) {
            method = exchange.getRequestMethod();
            query = exchange.getRequestURI().getQuery();
            headers = exchange.getRequestHeaders();
            body = exchange.getRequestBody().readAllBytes();
            out = reply.getBytes(UTF_8);
            code = status;
        }
        exchange.sendResponseHeaders(code, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    /** 本次运行以 keytool 生成的秘钥, 仅本次运行信任 */
    static SSLContext sslContext(Path dir) throws Exception {
        Path file = dir.resolve("test.p12");
        char[] password = "changeit".toCharArray();
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "test", "-keyalg", "RSA", "-keysize", "2048", "-validity", "1",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", file.toString(), "-storepass", "changeit").inheritIO().start();
        // A non-zero exit fails setup before the keystore file is loaded.
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store serves as key and trust material, so clients using this context trust
        // this server's certificate.
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }

    @BeforeAll
    static void start(@TempDir Path dir) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", HttpResUtilTest::handle);
        http.start();
        SSLContext context = sslContext(dir);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        https.createContext("/", HttpResUtilTest::handle);
        https.start();
        // The earlier default is saved for stop. Connections created afterwards use the replaced
        // default, which is how HttpResUtil's HTTPS calls get through.
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    @AfterAll
    static void stop() {
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        http.stop(0);
        https.stop(0);
    }

    @BeforeEach
    void reset() {
        // Each test starts from status 200 and a small JSON reply; tests that change the status
        // call reset again midway.
        status = 200;
        reply = "{\"ok\":true}";
    }

    static String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    static String sslUrl(String path) {
        return "https://127.0.0.1:" + https.getAddress().getPort() + path;
    }

    static JSONObject params() {
        // Passing true keeps insertion order, so form and JSON bodies list a before b.
        return new JSONObject(true).fluentPut("a", 1).fluentPut("b", "x");
    }

    static String sent() {
        return new String(body, UTF_8);
    }

    @Test
    void postsFormOrJsonWithHeadersFromTheUrl() {
        assertEquals(Boolean.TRUE, HttpResUtil.sendHttpPostRequest(url("/form"), params()).getBoolean("ok"));
        assertEquals("POST", method);
        // The form encoder is expected to leave a trailing & after the last pair.
        assertEquals("a=1&b=x&", sent());
        assertEquals("application/x-www-form-urlencoded", headers.getFirst("Content-Type"));
        String origin = "http://127.0.0.1:" + http.getAddress().getPort();
        // Referer and Origin are expected to be the target URL's origin, and Host its host and
        // port.
        assertEquals(origin, headers.getFirst("Referer"));
        assertEquals(origin, headers.getFirst("Origin"));
        assertEquals("127.0.0.1:" + http.getAddress().getPort(), headers.getFirst("Host"));
        // 值中的 & = + 空格与中文经 URL 编码
        HttpResUtil.sendHttpPostRequest(url("/form"), new JSONObject().fluentPut("q", "a&b=c+d 中"));
        // Only one field after splitting on & shows that the value's own &, =, + and space were
        // percent-encoded.
        String[] fields = sent().split("&");
        assertEquals(1, fields.length);
        assertEquals("q=a&b=c+d 中", URLDecoder.decode(fields[0], UTF_8));

        JSONObject header = new JSONObject().fluentPut("Content-Type", "application/json;charset=UTF-8")
                .fluentPut("X-Token", "t-1");
        assertNotNull(HttpResUtil.sendHttpPostRequest(url("/json"), params(), header));
        // A JSON Content-Type in the header object switches the body to the JSON text of the
        // parameters.
        assertEquals("{\"a\":1,\"b\":\"x\"}", sent());
        assertEquals("application/json;charset=UTF-8", headers.getFirst("Content-Type"));
        assertEquals("t-1", headers.getFirst("X-Token"));
    }

    @Test
    void postsRawTextAndGets() {
        status = 500;
        reply = "<error/>";
        // A raw-text POST still returns the body on status 500, unlike the JSON-returning calls,
        // which give null on an error status.
        assertEquals("<error/>", HttpResUtil.sendHttpPostRequest(url("/xml"), "<xml>文本</xml>"));
        assertEquals("<xml>文本</xml>", sent());
        // A blank body is expected to be sent as empty.
        HttpResUtil.sendHttpPostRequest(url("/xml"), " ");
        assertEquals("", sent());

        reset();
        assertEquals(Boolean.TRUE, HttpResUtil.sendHttpGetRequest(url("/get?q=1")).getBoolean("ok"));
        assertEquals("GET", method);
        assertEquals("q=1", query);
    }

    @Test
    void errorStatusGivesNullAndIsLogged() {
        status = 500;
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The error log is expected on System.err, so it is captured here and restored in finally.
        System.setErr(new PrintStream(log, true, UTF_8));
        try {
            assertNull(HttpResUtil.sendHttpGetRequest(url("/get")));
            assertNull(HttpResUtil.sendHttpPostRequest(url("/form"), params()));
            assertNull(HttpResUtil.sendSSLGetRequest(sslUrl("/get")));
        } finally {
            System.setErr(err);
        }
        String text = log.toString(UTF_8);
        assertTrue(text.contains("GET请求失败,URL: " + url("/get") + ", Message: 请求返回状态异常,状态码: 500"), text);
        // POST 末尾参数为异常, 输出其堆栈
        assertTrue(text.contains("java.lang.Exception: 请求返回状态异常,状态码: 500"), text);
        // The POST failure is logged with the exception as the last argument, so its stack trace,
        // including HttpResUtil.sendRequest, is expected in the output.
        assertTrue(text.contains("at com.lorletra.basic.util.HttpResUtil.sendRequest"), text);

        reset();
        // Given an http URL, the SSL GET is expected to return null even though the server answers
        // 200.
        assertNull(HttpResUtil.sendSSLGetRequest(url("/get")), "http:// is not https");
    }

    @Test
    void sendsOverHttps() {
        assertEquals(Boolean.TRUE, HttpResUtil.sendSSLPostRequest(sslUrl("/p"), params()).getBoolean("ok"));
        assertEquals("POST", method);
        assertEquals("a=1&b=x&", sent());
        assertNotNull(HttpResUtil.sendSSLPostRequest(sslUrl("/p"), "{\"k\":\"值\"}"));
        assertEquals("{\"k\":\"值\"}", sent());
        assertEquals(Boolean.TRUE, HttpResUtil.sendSSLGetRequest(sslUrl("/g?q=2")).getBoolean("ok"));
        assertEquals("GET", method);
        assertEquals("q=2", query);
    }

    @Test
    void uploadsFieldsThenTheFetchedFile() throws Exception {
        JSONObject params = new JSONObject(true).fluentPut("title", "标题").fluentPut("file", url("/file.jpg"));
        assertEquals(Boolean.TRUE, HttpResUtil.sendHttpFilePostRequest(url("/upload"), params).getBoolean("ok"));
        // The upload is expected to use this fixed boundary. The body is checked byte for byte:
        // each field as its own part in insertion order, then the fetched file as part Filedata,
        // then the closing boundary.
        String boundary = "----MyFormBoundarySMFEtUYQG6r5B920";
        assertEquals("multipart/form-data; boundary=" + boundary, headers.getFirst("Content-Type"));
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=title\r\n\r\n标题\r\n--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=file\r\n\r\n" + url("/file.jpg") + "\r\n--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=Filedata; filename=class_img.jpg\r\n"
                + "Content-Type: image/jpeg\r\n\r\n").getBytes(UTF_8));
        expected.write(FILE);
        expected.write(("\r\n--" + boundary + "--\r\n").getBytes(UTF_8));
        assertArrayEquals(expected.toByteArray(), body);
    }
}
