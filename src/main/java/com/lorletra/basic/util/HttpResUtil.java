/*
 * Covers two jobs: writing a result back to a servlet response, and making outbound HTTP calls.
 * writeResult serializes the whole BaseHttpResContent as JSON with a JSON content type, while
 * writeOnlyResult writes only its result as text; both can add a CORS origin header. The POST and
 * GET methods create a fresh Apache HttpClient per call, share sendRequest to enforce status 200
 * and parse JSON, and close the client in finally. The SSL methods use HttpsURLConnection instead.
 * Most methods log failures and return null rather than throwing.
 */
package com.lorletra.basic.util;

import cn.hutool.core.util.URLUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorletra.basic.bean.BaseHttpResContent;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import jakarta.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * http请求工具
 */
public class HttpResUtil {

    // -------------------------------------- 返回结果 ---------------------------------------

    /**
     * 返回http请求的字符串数据 不允许跨域访问
     */
    public static <T> void writeResult(BaseHttpResContent<T> bHttpResContent) {
        // The null binds to the String overload, because a boolean parameter cannot take null, so
        // no origin header is set.
        writeResult(bHttpResContent, null);
    }

    /**
     * @param ifAllowALLOrigin 是否允许全局跨域访问 ture为允许 false为限制
     */
    public static <T> void writeResult(BaseHttpResContent<T> bHttpResContent, boolean ifAllowALLOrigin) {
        // true sends the all-origins value; false becomes null, which skips the header.
        writeResult(bHttpResContent, ifAllowALLOrigin ? ConstUtil.ALLOW_ALL_ORIGIN : null);
    }

    /**
     * 返回http请求的字符串数据
     */
    public static <T> void writeResult(BaseHttpResContent<T> bHttpResContent, String allowOrigin) {
        try {
            HttpServletResponse response = bHttpResContent.getResponse();
            if (StringUtils.isNotBlank(allowOrigin)) {
                response.setHeader(ConstUtil.ALLOW_ORIGIN, allowOrigin);
            }
            response.setContentType(ConstUtil.CONTENT_TYPE_APPLICATION_JSON);
            response.setCharacterEncoding(ConstUtil.DEFAULT_ENCODE);
            // The whole wrapper object is serialized, not just its result field.
            String retStr = JSON.toJSONString(bHttpResContent); // 返回对象转字符串
            PrintWriter pw = response.getWriter();
            pw.write(retStr);
            pw.close();
            pw.flush();
        } catch (Exception e) {
            // Any failure, including getWriter, is only logged with its message; the caller gets
            // no signal and the response may be partly written.
            LogUtil.error("返回数据异常: {}", e.getMessage());
        }
    }

    /**
     * 返回http请求的字符串数据 不允许跨域访问
     */
    public static void writeOnlyResult(BaseHttpResContent hrc) {
        writeOnlyResult(hrc, null);
    }

    /**
     * @param ifAllowALLOrigin 是否允许全局跨域访问 ture为允许 false为限制
     */
    public static void writeOnlyResult(BaseHttpResContent hrc, boolean ifAllowALLOrigin) {
        writeOnlyResult(hrc, ifAllowALLOrigin ? ConstUtil.ALLOW_ALL_ORIGIN : null);
    }

    /**
     * @param allowOrigin 源网址
     */
    public static void writeOnlyResult(BaseHttpResContent hrc, String allowOrigin) {
        try {
            HttpServletResponse response = hrc.getResponse();
            if (StringUtils.isNotBlank(allowOrigin)) {
                response.setHeader(ConstUtil.ALLOW_ORIGIN, allowOrigin);
            }
            // Unlike writeResult, no content type is set, so the container's default applies.
            response.setCharacterEncoding(ConstUtil.DEFAULT_ENCODE);
            // String.valueOf writes a null result as the text "null" rather than failing.
            String retStr = String.valueOf(hrc.getResult()); // 返回结果
            PrintWriter pw = response.getWriter();
            pw.write(retStr);
            pw.close();
            pw.flush();
        } catch (Exception e) {
            LogUtil.error("返回数据异常: {}", e.getMessage());
        }
    }

    // ---------------------------------- HttpPost ----------------------------------------

    /**
     * 请求设置
     *
     * @return 请求配置
     */
    private static RequestConfig getRequestConfig() {
        // All three timeouts are 60000 ms: socket read, connect, and waiting for a connection from
        // the manager.
        return RequestConfig.custom()
                .setSocketTimeout(60000)
                .setConnectTimeout(60000)
                .setConnectionRequestTimeout(60000)
                .build();
    }

    /**
     * post请求
     *
     * @param url    请求路径
     * @param params 请求参数 JSONObject对象
     * @return JSONObject对象
     */
    public static JSONObject sendHttpPostRequest(String url, JSONObject params) {
        // A null header map leaves only the default headers and a form-encoded body.
        return sendHttpPostRequest(url, params, null);
    }

    /**
     * post请求
     *
     * @param url    请求路径
     * @param params 请求参数 JSONObject对象
     * @param header 请求头
     * @return JSONObject对象
     */
    public static JSONObject sendHttpPostRequest(String url, JSONObject params, JSONObject header) {
        JSONObject retObj = null;
        CloseableHttpClient httpClient = null;
        try {
            httpClient = HttpClients.createDefault();
            HttpPost httpPost = new HttpPost(url);
            // The default content type is set first so a caller header named Content-Type or
            // ContentType can replace it in the loop below.
            httpPost.setHeader("Content-type", ConstUtil.CONTENT_TYPE_DEFAULT);
            httpPost.setHeader(ConstUtil.USER_AGENT, ConstUtil.DEFAULT_USER_AGENT);
            // Referer and Origin both carry the target URL's own origin, and Host its host.
            httpPost.setHeader("Referer", BasicUtil.getUrlOrigin(url));
            httpPost.setHeader("Origin", BasicUtil.getUrlOrigin(url));
            httpPost.setHeader("Host", BasicUtil.getUrlHost(url));

            // The body starts form-encoded and is switched to JSON only when the caller's content
            // type contains the JSON type.
            String paramsStr = getParamStr(params);
            if (header != null && !header.isEmpty()) {
                for (String key : header.keySet()) {
                    // setHeader replaces any earlier header of the same name, so caller headers
                    // override the defaults above, including Host and Referer.
                    httpPost.setHeader(key, header.getString(key));

                    // Content-Type值优先
                    if ("ContentType".equalsIgnoreCase(key) || "Content-Type".equalsIgnoreCase(key)) {
                        httpPost.setHeader("Content-type", header.getString(key));
                        // The caller's value is lowercased before the contains check; on a match,
                        // params are serialized as a JSON object instead of the a=1&b=2& form.
                        if (header.getString(key).toLowerCase().contains(ConstUtil.CONTENT_TYPE_APPLICATION_JSON)) {
                            paramsStr = JSON.toJSONString(params);
                        }
                    }
                }
            }
            httpPost.setConfig(getRequestConfig());

            StringEntity entity = new StringEntity(paramsStr, ConstUtil.DEFAULT_ENCODE);
            httpPost.setEntity(entity);

            // sendRequest throws on any status other than 200, which lands in the catch below and
            // yields null.
            retObj = sendRequest(httpClient, httpPost);
        } catch (Exception e) {
            LogUtil.error("POST请求失败,URL: {}, Message: {}", url, e.getMessage(), e);
            // Returning from the catch still runs finally, so the client is closed on both paths.
            return retObj;
        } finally {
            //关闭httpClient
            closeHttpClient(httpClient);
        }
        return retObj;
    }

    /**
     * Shared by the form POST and by sendSSLPostRequest with a JSONObject.
     */
    private static String getParamStr(JSONObject params) {
        StringBuilder sb = new StringBuilder();
        if (params != null && !params.isEmpty()) {
            for (String k : params.keySet()) {
                // Names and values are URL-encoded as UTF-8 and a trailing & is kept: {a:1, b:2}
                // gives a=1&b=2&, in the JSONObject's key order. A null value is written as null,
                // and null or empty params give an empty body.
                sb.append(String.format("%s=%s&", URLUtil.encodeAll(k), URLUtil.encodeAll(params.getString(k))));
            }
        }
        return sb.toString();
    }

    /**
     * post请求
     *
     * @param url       请求url
     * @param xmlString 参数xml字符串
     * @return 返回xml字符串
     */
    public static String sendHttpPostRequest(String url, String xmlString) {
        String retStr = null;
        CloseableHttpClient httpClient = null;
        try {
            httpClient = HttpClients.createDefault();
            HttpPost httpPost = new HttpPost(url);
            httpPost.setConfig(getRequestConfig());
            // A null or blank body is sent as an empty entity.
            StringEntity entity = new StringEntity(StringUtils.isBlank(xmlString) ? "" : xmlString, ConstUtil.DEFAULT_ENCODE);
            httpPost.setEntity(entity);

            // Unlike sendRequest there is no status check: the body of any status comes back as
            // text, e.g. a 500 error page is returned as the string.
            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();

            // A response without an entity leaves the result null.
            if (httpEntity != null) {
                retStr = EntityUtils.toString(httpEntity, ConstUtil.DEFAULT_ENCODE);
            }
        } catch (Exception e) {
            LogUtil.error("POST请求失败,URL: {}, Message: {}", url, e.getMessage());
            return retStr;
        } finally {
            //关闭httpClient
            closeHttpClient(httpClient);
        }
        return retStr;
    }

    // ---------------------------------- HttpGet ----------------------------------------

    /**
     * get请求
     * 直接url拼接参数 XXX.XXX?xx=xx&yy=yy
     *
     * @param url 请求路径
     * @return JSONObject对象
     */
    public static JSONObject sendHttpGetRequest(String url) {
        JSONObject retObj = null;
        CloseableHttpClient httpClient = null;
        try {
            // Any query string must already be in the url; nothing is appended or encoded here.
            httpClient = HttpClients.createDefault();
            HttpGet httpGet = new HttpGet(url);
            httpGet.setConfig(getRequestConfig());

            retObj = sendRequest(httpClient, httpGet);
        } catch (Exception e) {
            LogUtil.error("GET请求失败,URL: {}, Message: {}", url, e.getMessage());
            return retObj;
        } finally {
            //关闭httpClient
            closeHttpClient(httpClient);
        }
        return retObj;
    }

    // ---------------------------------- send ----------------------------------------

    /**
     * 发送请求
     *
     * @param chc 发送对象
     * @param hur 方法类型
     * @return 响应内容转换的JSONObject对象
     * @throws Exception 状态码不为200时抛出
     */
    private static JSONObject sendRequest(CloseableHttpClient chc, HttpUriRequest hur) throws Exception {
        // Releasing the response is left to the caller's closeHttpClient in its finally block.
        CloseableHttpResponse response = chc.execute(hur);
        int statusCode = response.getStatusLine().getStatusCode();
        // Only 200 counts as success; 201 or 204 also throw.
        if (statusCode != HttpStatus.SC_OK) {
            throw new Exception("请求返回状态异常,状态码: " + statusCode);
        }
        // A body that is not valid JSON makes parsing throw, which the callers catch and turn into
        // null.
        return JSONObject.parseObject(EntityUtils.toString(response.getEntity(), ConstUtil.DEFAULT_ENCODE));
    }

    /**
     * 关闭httpClient对象
     */
    private static void closeHttpClient(CloseableHttpClient chc) {
        // The null check covers a failure before the client was assigned.
        if (chc != null) {
            try {
                chc.close();
            } catch (IOException e) {
                // A close failure is only logged, so it cannot replace the method's return value
                // or exception.
                LogUtil.error("httpClient对象关闭异常: {}", e.getMessage());
            }
        }
    }

    // ---------------------------------- sendSSLRequest ----------------------------------------

    /**
     * 发送ssl post请求
     *
     * @param url    请求路径
     * @param params 请求参数
     */
    public static JSONObject sendSSLPostRequest(String url, JSONObject params) {
        // The form-encoded string is written as the body; no Content-Type is set here, so the
        // connection's own default applies.
        return sendSSLRequest(url, getParamStr(params), ConstUtil.POST);
    }

    /**
     * 发送ssl post请求
     *
     * @param url        请求路径
     * @param jsonString 参数Json字符串
     */
    public static JSONObject sendSSLPostRequest(String url, String jsonString) {
        // The string is sent as is, without a JSON content type header.
        return sendSSLRequest(url, jsonString, ConstUtil.POST);
    }

    /**
     * 发送ssl get请求
     *
     * @param url 请求路径
     */
    public static JSONObject sendSSLGetRequest(String url) {
        // Null params mean no body is written.
        return sendSSLRequest(url, null, ConstUtil.GET);
    }

    /**
     * 发送 https 请求
     *
     * @param url        请求路径
     * @param params     请求参数
     * @param methodType 请求类型
     * @return 返回结果
     */
    private static JSONObject sendSSLRequest(String url, String params, String methodType) {
        JSONObject retJson = null;
        HttpsURLConnection httpsURLConnection = null;
        try {
            URL u = new URL(url);
            // An http URL yields a plain connection, so this cast throws; the catch then returns
            // null.
            httpsURLConnection = (HttpsURLConnection) u.openConnection();

            // 设置连接的超时时间
            httpsURLConnection.setConnectTimeout(60000);
            // 设置从主机读取数据超时
            httpsURLConnection.setReadTimeout(60000);
            // 设置允许输出
            httpsURLConnection.setDoOutput(true);

            httpsURLConnection.setDoInput(true);
            // 设置不使用缓存
            httpsURLConnection.setUseCaches(false);
            // 设置请求方式,可以是GET和POST
            httpsURLConnection.setRequestMethod(methodType);

            // GET connects explicitly; for POST the connection opens when getOutputStream is
            // called below.
            if (methodType.equals(ConstUtil.GET)) {
                // 建立连接
                httpsURLConnection.connect();
            }

            if (StringUtils.isNotBlank(params)) {
                OutputStream outputStream = httpsURLConnection.getOutputStream();
                // 注意编码格式
                outputStream.write(params.getBytes(ConstUtil.DEFAULT_ENCODE));
                // Closing the stream completes the body before the response is read.
                outputStream.close();
            }

            // getInputStream throws for status 400 and above, so error responses end as a logged
            // exception and null. The connection is closed either way.
            String retStr = IOUtils.toString(httpsURLConnection.getInputStream(), ConstUtil.DEFAULT_ENCODE);
            retJson = JSONObject.parseObject(retStr);
        } catch (Exception e) {
            LogUtil.error("发送请求异常: {}", e.getMessage());
        } finally {
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
        }
        return retJson;
    }

    // ---------------------------------- 弃用 ----------------------------------------
    private static final String BOUNDARY = "----MyFormBoundarySMFEtUYQG6r5B920";

    /**
     * Builds a multipart/form-data body by hand: one text part per parameter with a non-blank key,
     * then one image part whose bytes are downloaded from the URL stored under the FILE key.
     */
    @Deprecated
    public static JSONObject sendHttpFilePostRequest(String urlStr, JSONObject params) throws Exception {

        String retStr = null;
        HttpURLConnection hc = null;

        try {
            URL url = new URL(urlStr);
            hc = (HttpURLConnection) url.openConnection();
            hc.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            hc.setRequestProperty("Charsert", ConstUtil.DEFAULT_ENCODE);
            hc.setDoOutput(true);
            hc.setDoInput(true);
            hc.setUseCaches(false);
            hc.setRequestMethod(ConstUtil.POST);
            OutputStream dout = hc.getOutputStream();
            // The buffer starts with CRLF because it follows the first "--" + BOUNDARY line
            // written below; each part ends with the next delimiter, so parts chain.
            StringBuffer resSB = new StringBuffer("\r\n");
            String endBoundary = "\r\n--" + BOUNDARY + "--\r\n";


            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String key = entry.getKey();
                // A null value throws NullPointerException here, which the catch logs.
                String value = entry.getValue().toString();
                if (StringUtils.isNotBlank(key)) {
                    // The FILE entry is sent as a text part too, since the loop covers every key.
                    resSB.append(String.format("Content-Disposition: form-data; name=%s\r\n\r\n%s\r\n--%s\r\n", key, value, BOUNDARY));
                }
            }

            String boundaryMessage = resSB.toString();
            dout.write(("--" + BOUNDARY + boundaryMessage).getBytes(ConstUtil.DEFAULT_ENCODE));
            resSB = new StringBuffer();
            // The image part always uses the same field name, file name and JPEG type, whatever
            // the downloaded content is.
            resSB.append("Content-Disposition: form-data; name=Filedata; filename=class_img.jpg\r\n" +
                    "Content-Type: image/jpeg\r\n" + "\r\n");

            dout.write(resSB.toString().getBytes(ConstUtil.DEFAULT_ENCODE));
            URL fileUrl = new URL(params.getString(ConstUtil.FILE));
            DataInputStream in = new DataInputStream(fileUrl.openConnection().getInputStream());
            // The whole file is read into memory before it is written.
            dout.write(IOUtils.toByteArray(in));
            in.close();
            // The delimiter ending in "--" closes the multipart body.
            dout.write(endBoundary.getBytes(ConstUtil.DEFAULT_ENCODE));
            dout.close();
            retStr = IOUtils.toString(hc.getInputStream(), ConstUtil.DEFAULT_ENCODE);
        } catch (Exception e) {
            LogUtil.error("发送请求失败: {}", e.getMessage());
        } finally {
            try {
                hc.disconnect();
            } catch (Exception e) {
                LogUtil.error("对象关闭异常: {}", e.getMessage());
            }
        }

        // Parsing sits outside the try, so a malformed body throws to the caller here, unlike the
        // other methods.
        return JSONObject.parseObject(retStr);
    }
}
