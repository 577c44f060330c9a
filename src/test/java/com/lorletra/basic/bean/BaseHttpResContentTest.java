/*
 * Starts one Jetty server for the class. Its servlet wraps each request in a new DemoContent,
 * stores it in last and hands it to the current route. If the route throws, the reply is status
 * 500 with a result-only body. Tests choose the route through call, send a real request with
 * java.net.http and then inspect the response or last. Each newSession client has its own cookie
 * store, so requests through one client share an HttpSession and a new client starts a fresh one.
 * Because route and last are shared statics, calls must run one at a time.
 */
package com.lorletra.basic.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorletra.basic.example.Example;
import com.lorletra.basic.example.Example.DemoContent;
import com.lorletra.basic.util.BSessionUtil;
import com.lorletra.basic.util.HttpResUtil;
import com.lorletra.basic.util.RSAUtil;
import com.lorletra.basic.util.SessionUtil;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

/**
 * BaseHttpResContent, HttpResUtil 的输出, 及 session 工具, 经内嵌 Jetty 的真实请求
 */
class BaseHttpResContentTest {

    /**
     * Work done on one request's DemoContent; it may throw, which the servlet turns into a 500
     * reply.
     */
    interface Route {
        void handle(DemoContent content) throws Exception;
    }

    /**
     * Computes the value that result writes back as the reply text.
     */
    interface Value {
        Object of(DemoContent content) throws Exception;
    }

    static Server server;
    /**
     * Volatile because the test thread writes route and reads last, while Jetty's threads read
     * route and write last.
     */
    static volatile Route route;
    static volatile DemoContent last;

    @BeforeAll
    static void start() throws Exception {
        server = Example.startServer(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response) {
                // Assigned before the route runs, so after a failing route last still holds the
                // content whose message a test reads.
                last = new DemoContent(request, response);
                try {
                    route.handle(last);
                } catch (Exception e) {
                    response.setStatus(500);
                    // A null result makes writeOnlyResult write the text null, which is the body
                    // the RSA test expects from a failed decrypt.
                    last.fillData(500, e.getMessage(), null);
                    HttpResUtil.writeOnlyResult(last);
                }
            }
        });
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    /** 同一 client 共享 cookie, 即同一 session */
    static HttpClient newSession() {
        return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    }

    /**
     * Sets the route before sending and blocks until the reply arrives, so when call returns, last
     * refers to this request. The headers are a flat name, value, name, value list. The builder is
     * given them only when there are some, because its headers method throws on zero arguments.
     */
    static HttpResponse<String> call(HttpClient client, String pathAndQuery, Route r, String... headers) throws Exception {
        route = r;
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(Example.url(server, pathAndQuery)));
        if (headers.length > 0) {
            builder.headers(headers);
        }
        return client.send(builder.build(), HttpResponse.BodyHandlers.ofString());
    }

    static String text(HttpClient client, String pathAndQuery, Route r) throws Exception {
        return call(client, pathAndQuery, r).body();
    }

    /**
     * Runs r first, then writes String.valueOf of the value as the only result with code 200. A
     * null value therefore becomes the text null, as with getFuncDes when nothing was set.
     */
    static Route result(Route r, Value value) {
        return c -> {
            r.handle(c);
            c.fillData(200, "", String.valueOf(value.of(c)));
            HttpResUtil.writeOnlyResult(c);
        };
    }

    static Route result(Value value) {
        return result(c -> { }, value);
    }

    @Test
    void capturesTheRequest() throws Exception {
        HttpClient client = newSession();
        call(client, "/app/list?a=1&b=x", c -> { }, "X-Forwarded-For", "203.0.113.7, 127.0.0.1",
                "Referer", "http://127.0.0.1/from", "User-Agent", "demo-agent");
        String base = Example.url(server, "/app/list");
        assertEquals("/app/list", last.getReqURI());
        assertEquals(base, last.getReqURL());
        assertEquals("?a=1&b=x", last.getReqQuery());
        assertEquals("/app/list?a=1&b=x", last.getReqQueryURI());
        assertEquals(base + "?a=1&b=x", last.getReqQueryURL());
        // Parameters are expected as JSON mapping each name to an array of its values.
        assertEquals("{\"a\":[\"1\"],\"b\":[\"x\"]}", last.getReqParams());
        assertEquals("GET", last.getReqMethod());
        assertEquals("203.0.113.7", last.getUserIp());
        assertEquals("demo-agent", last.getUserAgent());
        assertEquals("http://127.0.0.1/from", last.getReferrer());
        // A session exists even before any login, yet both login flags start false.
        assertNotNull(last.getSessionId());
        assertFalse(last.isLogin());
        assertFalse(last.isWxLogin());

        // 无查询参数, 无代理头
        call(client, "/app/list", c -> { });
        assertEquals("", last.getReqQuery());
        assertEquals("/app/list", last.getReqQueryURI());
        assertEquals("127.0.0.1", last.getUserIp());
        assertNull(last.getReferrer());
    }

    @Test
    void loginStateLivesInTheSession() throws Exception {
        HttpClient client = newSession();
        call(client, "/", c -> {
            c.setUserSession("user-1");
            c.setWxUserSession("wx-1");
        });
        // An empty route on the same client reads back what the previous request stored, showing
        // that the values persist in the session and not on the request.
        call(client, "/", c -> { });
        assertTrue(last.isLogin());
        assertTrue(last.isWxLogin());
        assertEquals("user-1", last.getUserInfo());
        assertEquals("wx-1", last.getWxUserInfo());

        // 另一 session 未登录
        call(newSession(), "/", c -> { });
        assertFalse(last.isLogin());

        // Removing the user login leaves the wx login in place; each is cleared by its own remove
        // call.
        call(client, "/", c -> c.removeUserSession());
        call(client, "/", c -> { });
        assertFalse(last.isLogin());
        assertTrue(last.isWxLogin());
        call(client, "/", c -> c.removeWxUserSession());
        call(client, "/", c -> { });
        assertFalse(last.isWxLogin());
        assertNull(last.getWxUserInfo());
    }

    @Test
    void originalQueryFuncDesAndOrigin() throws Exception {
        HttpClient client = newSession();
        // The first request saves its path and query in the session, and a later request to
        // another path still reads the saved value.
        call(client, "/wx/page?state=9", c -> c.saveOriginalQueryURI());
        assertEquals("/wx/page?state=9", text(client, "/back", result(DemoContent::getOriginalQueryURI)));

        // 功能描述经 request 属性传递给同一请求的其他对象
        assertEquals("列表查询", text(client, "/", result(c -> {
            c.setFuncDes("列表查询");
            // A second DemoContent built over the same request sees the description, so it travels
            // with the request and not the object. The next request starts without it and yields
            // null.
            return new DemoContent(c.getRequest(), c.getResponse()).getFuncDes();
        })));
        assertEquals("null", text(client, "/", result(DemoContent::getFuncDes)));

        // allowOrigin is expected to echo the given origin as Access-Control-Allow-Origin, and
        // allowALLOrigin to send *.
        assertEquals("http://127.0.0.1:9",
                call(client, "/", result(c -> c.allowOrigin("http://127.0.0.1:9"), c -> "")).headers()
                        .firstValue("Access-Control-Allow-Origin").orElse(null));
        assertEquals("*", call(client, "/", result(c -> c.allowALLOrigin(), c -> "")).headers()
                .firstValue("Access-Control-Allow-Origin").orElse(null));
    }

    @Test
    void writesTheResult() throws Exception {
        HttpClient client = newSession();
        HttpResponse<String> res = call(client, "/", c -> {
            c.setUserSession("secret-user");
            c.setFuncDes("hidden");
            c.fillData(201, "done", "value");
            HttpResUtil.writeResult(c);
        });
        assertTrue(res.headers().firstValue("Content-Type").orElse("").startsWith("application/json"));
        // Plain writeResult adds no CORS header. The JSON holds only code, message, result and
        // permission, so the session user and function description stay out of the body.
        // Permission is true because DemoContent always grants it.
        assertTrue(res.headers().firstValue("Access-Control-Allow-Origin").isEmpty());
        JSONObject json = JSON.parseObject(res.body());
        assertEquals(new JSONObject().fluentPut("code", 201).fluentPut("message", "done")
                .fluentPut("result", "value").fluentPut("permission", true), json);

        // writeResult overloads: an origin string sets that origin, true sets *, and false sets no
        // header.
        Route origin = c -> HttpResUtil.writeResult(c, "http://127.0.0.1:9");
        assertEquals("http://127.0.0.1:9", call(client, "/", origin).headers().firstValue("Access-Control-Allow-Origin").get());
        assertEquals("*", call(client, "/", c -> HttpResUtil.writeResult(c, true)).headers()
                .firstValue("Access-Control-Allow-Origin").get());
        assertTrue(call(client, "/", c -> HttpResUtil.writeResult(c, false)).headers()
                .firstValue("Access-Control-Allow-Origin").isEmpty());

        // writeOnlyResult 只输出 result 文本
        res = call(client, "/", c -> {
            c.fillData(200, "ignored", "plain");
            HttpResUtil.writeOnlyResult(c, true);
        });
        assertEquals("plain", res.body());
        assertEquals("*", res.headers().firstValue("Access-Control-Allow-Origin").get());
        // With no fillData call, writeOnlyResult writes the text null.
        assertEquals("null", text(client, "/", HttpResUtil::writeOnlyResult));
    }

    @Test
    void rsaKeyPairPerSession() throws Exception {
        HttpClient client = newSession();
        // saveRsaInSession exposes the public key as the request attribute publicKey by default,
        // or under a name given to the RSAUtil overload.
        String publicKey = text(client, "/", result(c -> c.saveRsaInSession(),
                c -> c.getRequest().getAttribute("publicKey")));
        // 同一 session 再次生成返回同一公钥, 可指定属性名
        assertEquals(publicKey, text(client, "/", result(c -> RSAUtil.saveRsaInSession(c.getRequest(), "pk"),
                c -> c.getRequest().getAttribute("pk"))));
        assertEquals(publicKey, text(client, "/", result(c -> RSAUtil.saveRsaInSession(c.getRequest()),
                c -> c.getRequest().getAttribute("publicKey"))));

        // Encrypted on the client side with the session's public key, then URL-encoded so it
        // arrives intact as a query parameter.
        String secret = URLEncoder.encode(RSAUtil.encrypt("密码123", publicKey), StandardCharsets.UTF_8);
        // Decrypts the same parameter three ways, through the content wrapper, RSAUtil with the
        // content and RSAUtil with the raw request, and all three are expected to give the plain
        // text.
        Route decrypt = result(c -> c.decryptRSAParam(c.getRequest().getParameter("p"))
                + "|" + RSAUtil.decryptWithPrivateKeyInSession(c.getRequest().getParameter("p"), c)
                + "|" + RSAUtil.decryptWithPrivateKeyInSession(c.getRequest().getParameter("p"), c.getRequest()));
        assertEquals("密码123|密码123|密码123", text(client, "/?p=" + secret, decrypt));

        // 其他 session 无秘钥对, 解密抛出异常
        HttpResponse<String> other = call(newSession(), "/?p=" + secret, decrypt);
        assertEquals(500, other.statusCode());
        assertEquals("null", other.body());
        assertEquals("从 Session 中提取 RSA 秘钥对失败!", last.getMessage());
        // A new session also gets a different public key.
        assertNotEquals(publicKey, text(newSession(), "/", result(c -> c.saveRsaInSession(),
                c -> c.getRequest().getAttribute("publicKey"))));
    }

    @Test
    void sessionUtilsByRequestAndByWrapper() throws Exception {
        HttpClient client = newSession();
        // Values set through the wrapper or the request land in the same session for both
        // SessionUtil and BSessionUtil, so reads and removals may use either form.
        call(client, "/", c -> {
            SessionUtil.set(c, "k1", "v1");
            SessionUtil.set(c.getRequest(), "k2", 2);
            BSessionUtil.set(c, "k3", "v3");
            BSessionUtil.set(c.getRequest(), "k4", 4);
        });
        Route read = result(c -> SessionUtil.get(c, "k1") + " " + SessionUtil.get(c.getRequest(), "k2") + " "
                + BSessionUtil.get(c, "k3") + " " + BSessionUtil.get(c.getRequest(), "k4"));
        assertEquals("v1 2 v3 4", text(client, "/", read));
        call(client, "/", c -> {
            SessionUtil.remove(c, "k1");
            SessionUtil.remove(c.getRequest(), "k2");
            BSessionUtil.remove(c, "k3");
            BSessionUtil.remove(c.getRequest(), "k4");
        });
        assertEquals("null null null null", text(client, "/", read));
    }
}
