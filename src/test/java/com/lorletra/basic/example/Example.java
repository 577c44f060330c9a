/*
 * Starts an embedded Jetty server on a free loopback port with session support, serving one
 * servlet for all paths. url builds addresses from the port actually bound. main serves a greeting
 * as JSON through HttpResUtil, fetches it once with a GET, prints the result and stops the server
 * in finally. DemoContent is a concrete BaseHttpResContent that exposes its login state and grants
 * permission.
 */
package com.lorletra.basic.example;

import com.lorletra.basic.bean.BaseHttpResContent;
import com.lorletra.basic.util.HttpResUtil;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import java.net.InetSocketAddress;

/**
 * @description: 示例, 内嵌 Jetty (127.0.0.1) 提供一个 servlet, 以 HttpResUtil 调用它并打印返回的 JSON
 */
public class Example {

    /**
     * 调用方的响应对象
     */
    public static class DemoContent extends BaseHttpResContent<String> {

        public DemoContent(HttpServletRequest request, HttpServletResponse response) {
            super(request, response);
        }

        /**
         * Always true, which is why the JSON written by writeResult carries permission true.
         */
        public Boolean isPermission() {
            return true;
        }

        public Object getUserInfo() {
            return userInfo;
        }

        public Object getWxUserInfo() {
            return wxUserInfo;
        }

        public Boolean isLogin() {
            return isLogin;
        }

        public Boolean isWxLogin() {
            return isWxLogin;
        }
    }

    /**
     * 在 127.0.0.1 的空闲端口启动 servlet, 带 session 支持
     */
    public static Server startServer(HttpServlet servlet) throws Exception {
        // Port 0 asks the system for any free port, and url later reads the bound port back.
        Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
        // SESSIONS turns on HttpSession support, which the login, RSA and session tests depend on.
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.addServlet(new ServletHolder(servlet), "/*");
        server.setHandler(context);
        server.start();
        return server;
    }

    /**
     * 服务地址, 如 http://127.0.0.1:8080/path
     */
    public static String url(Server server, String path) {
        // The cast relies on the server having been built by startServer, whose address
        // constructor gives Jetty a single ServerConnector.
        return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + path;
    }

    public static void main(String[] args) throws Exception {
        Server server = startServer(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response) {
                DemoContent content = new DemoContent(request, response);
                content.fillData(200, "ok", "hello " + content.getUserIp() + ", you asked " + content.getReqQueryURI());
                HttpResUtil.writeResult(content);
            }
        });
        try {
            // The stop in finally still runs when the request throws, so the JVM is not kept alive
            // by the server.
            System.out.println(HttpResUtil.sendHttpGetRequest(url(server, "/demo?name=lorletra")));
        } finally {
            server.stop();
        }
    }
}
