/*
 * Writes servlet responses and calls remote HTTP endpoints. The writeResult and writeOnlyResult
 * overloads all reach a String allowOrigin variant, which sets the CORS header when the value is
 * non-blank. writeResult writes the whole BaseHttpResContent as JSON, while writeOnlyResult writes
 * only the String form of its result. Outbound calls use Apache HttpClient with a new client and
 * 60-second timeouts per call, or HttpsURLConnection for the SSL variants. Failures in those calls
 * are logged and returned as null rather than thrown.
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
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class BHttpResUtil {
    
    /**
     * Fixed multipart boundary that separates parts in sendHttpFilePostRequest; it must not occur
     * inside any field value or the file bytes.
     */
    private final static String BOUNDARY = "----MyFormBoundarySMFEtUYQG6r5B920";
    
    public static <T> void writeResult(BaseHttpResContent<T> bHttpResContent) {
        // Passing null skips the CORS header, because the String overload sets it only for
        // non-blank values.
        writeResult(bHttpResContent, null);
    }
    
    public static <T> void writeResult(BaseHttpResContent<T> bHttpResContent, boolean ifAllowALLOrigin) {
        writeResult(bHttpResContent, ifAllowALLOrigin ? BConstUtil.ALLOW_ALL_ORIGIN : null);
    }
    
    /**
     * @param allowOrigin     Access-Control-Allow-Origin 的Value 
     *                        可自定义为: BConstUtil.ALLOW_ALL_ORIGIN
     */
    public static <T> void writeResult(BaseHttpResContent<T> bHttpResContent, String allowOrigin) {
        try {
            HttpServletResponse response = bHttpResContent.getResponse();
            
            if (StringUtils.isNotBlank(allowOrigin)){
                response.setHeader(BConstUtil.ALLOW_ORIGIN, allowOrigin);
            }
            // The content type and charset are set before getWriter, so the writer encodes with
            // UTF-8.
            response.setContentType(BConstUtil.CONTENT_TYPE_APPLICATION_JSON);
            response.setCharacterEncoding(BConstUtil.DEFAULT_ENCODE);
            
            // Serializes the whole wrapper rather than just its result, so every property fastjson
            // reads from BaseHttpResContent ends up in the body.
            String retStr = JSON.toJSONString(bHttpResContent);
            PrintWriter pw = response.getWriter();

            pw.write(retStr);
            pw.close();
            pw.flush();
        } catch (Exception e) {
            // Errors are only logged, so the caller gets no signal and the response may be partly
            // written.
            BLogUtil.error("返回数据异常: {}", e.getMessage());
        }
    }
    
    public static void writeOnlyResult(BaseHttpResContent hrc) {
        writeOnlyResult(hrc, null);
    }
    
    public static void writeOnlyResult(BaseHttpResContent hrc, boolean ifAllowALLOrigin) {
        writeOnlyResult(hrc, ifAllowALLOrigin ? BConstUtil.ALLOW_ALL_ORIGIN : null);
    }
    
    public static void writeOnlyResult(BaseHttpResContent hrc, String allowOrigin) {
        try {
            HttpServletResponse response = hrc.getResponse();
            
            if (StringUtils.isNotBlank(allowOrigin)){
                response.setHeader(BConstUtil.ALLOW_ORIGIN, allowOrigin);
            }
            // Only the charset is set here, with no content type. A null result is written as the
            // text null by String.valueOf.
            response.setCharacterEncoding(BConstUtil.DEFAULT_ENCODE);
            
            String retStr = String.valueOf(hrc.getResult());
            PrintWriter pw = response.getWriter();

            pw.write(retStr);
            pw.close();
            pw.flush();
        } catch (Exception e) {
            BLogUtil.error("返回数据异常: {}", e.getMessage());
        }
    }
    
    private static RequestConfig getRequestConfig() {
        // The same limit, in milliseconds, applies to connecting, reading and leasing a
        // connection.
        return RequestConfig.custom().setSocketTimeout(60000)
                                     .setConnectTimeout(60000)
                                     .setConnectionRequestTimeout(60000)
                                     .build();
    }
    
    public static JSONObject sendHttpPostRequest(String url, JSONObject params){
        JSONObject retObj = null;
        CloseableHttpClient httpClient = null;
        try {
            // A new client is created for each call and closed in finally, so no connection is
            // reused between calls.
            httpClient = HttpClients.createDefault();
            HttpPost httpPost = new HttpPost(url);
            httpPost.setConfig(getRequestConfig());
            
            // The body is the form-urlencoded UTF-8 string from getParamStr, including its
            // trailing &.
            StringEntity entity = new StringEntity(getParamStr(params), ContentType.create(BConstUtil.CONTENT_TYPE_DEFAULT, BConstUtil.DEFAULT_ENCODE));
            httpPost.setEntity(entity);
            
            // A status other than 200 throws inside sendRequest, reaches the catch and leaves the
            // return value null.
            retObj = sendRequest(httpClient, httpPost);
        } catch (Exception e) {
            BLogUtil.error("POST请求失败,URL: {}, Message: {}", url, e.getMessage(), e);
        } finally {
            closeHttpClient(httpClient);
        }
        
        return retObj;
    }
    
    /**
     * Gives {"a":1,"b":"x"} as "a=1&b=x&", in the JSONObject's key order, names and values
     * URL-encoded as UTF-8. Null params give "".
     */
    private static String getParamStr(JSONObject params) {
        StringBuilder sb = new StringBuilder();
        
        if (params != null) {
            for (String k : params.keySet()) {
                sb.append(String.format("%s=%s&", URLUtil.encodeAll(k), URLUtil.encodeAll(params.getString(k))));
            }
        }
        return sb.toString();
    }
    
    public static String sendHttpPostRequest(String url, String xmlString) {
        String retStr = null;
        CloseableHttpClient httpClient = null;
        
        try {
            httpClient = HttpClients.createDefault();
            HttpPost httpPost = new HttpPost(url);
            httpPost.setConfig(getRequestConfig());
            
            // A null or blank input sends an empty body. This constructor marks the entity as
            // text/plain with the UTF-8 charset.
            StringEntity entity = new StringEntity(StringUtils.isBlank(xmlString) ? "" : xmlString, BConstUtil.DEFAULT_ENCODE);
            httpPost.setEntity(entity);
            
            // Unlike sendRequest, this path does not check the status code, so an error page's
            // body is returned as well.
            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            
            if (httpEntity != null) {
                retStr = EntityUtils.toString(httpEntity, BConstUtil.DEFAULT_ENCODE);
            }
        } catch (Exception e) {
            BLogUtil.error("POST请求失败,URL: {}, Message: {}", url, e.getMessage());
        } finally {
            closeHttpClient(httpClient);
        }
        
        return retStr;
    }
    
    public static JSONObject sendHttpGetRequest(String url){
        JSONObject retObj = null;
        CloseableHttpClient httpClient = null;

        try {
            httpClient = HttpClients.createDefault();
            // Any query string must already be in url and already encoded.
            HttpGet httpGet = new HttpGet(url);
            httpGet.setConfig(getRequestConfig());
            
            retObj = sendRequest(httpClient, httpGet);
        } catch (Exception e) {
            BLogUtil.error("GET请求失败,URL: {}, Message: {}", url, e.getMessage());
        } finally {
            closeHttpClient(httpClient);
        }
        
        return retObj;
    }
    
    private static JSONObject sendRequest(CloseableHttpClient chc, HttpUriRequest hur) throws Exception {
        CloseableHttpResponse response = chc.execute(hur);
        int statusCode = response.getStatusLine().getStatusCode();
        
        // Only exactly 200 passes, so 201 or 204 are treated as failures too.
        if(statusCode != HttpStatus.SC_OK) {
            throw new Exception("请求返回状态异常,状态码: " + statusCode);
        }

        // A body that is not a JSON object makes parseObject throw, which the callers also turn
        // into null.
        return JSONObject.parseObject(EntityUtils.toString(response.getEntity(), BConstUtil.DEFAULT_ENCODE));
    }
    
    private static void closeHttpClient(CloseableHttpClient chc) {
        // Accepts null so it can run in finally even when createDefault itself failed.
        if (chc != null) {
            try {
                chc.close();
            } catch (IOException e) {
                BLogUtil.error("httpClient对象关闭异常: {}", e.getMessage());
            }
        }
    }
    
    public static JSONObject sendSSLPostRequest(String url, JSONObject params) {
        // Sends the same form-encoded string as the HttpClient POST, but no Content-Type header is
        // set on this path.
        return sendSSLRequest(url, getParamStr(params), BConstUtil.POST);
    }
    
    public static JSONObject sendSSLPostRequest(String url, String jsonString) {
        // The JSON text is written as raw UTF-8 bytes.
        return sendSSLRequest(url, jsonString, BConstUtil.POST);
    }
    
    public static JSONObject sendSSLGetRequest(String url) {
        return sendSSLRequest(url, null, BConstUtil.GET);
    }
    
    private static JSONObject sendSSLRequest(String url, String params, String methodType) {
        JSONObject retJson = null;
        HttpsURLConnection httpsURLConnection = null;
        try {
            // The cast needs an https URL. An http URL yields a plain HttpURLConnection, and the
            // ClassCastException is caught, logged and returned as null.
            httpsURLConnection = (HttpsURLConnection) new URL(url).openConnection();
            httpsURLConnection.setConnectTimeout(60000);
            httpsURLConnection.setReadTimeout(60000);

            httpsURLConnection.setDoOutput(true);
            httpsURLConnection.setDoInput(true);
            httpsURLConnection.setUseCaches(false);

            httpsURLConnection.setRequestMethod(methodType);
            
            // sendSSLGetRequest passes null params, so a GET connects here and never opens the
            // output stream.
            if (methodType.equals(BConstUtil.GET)) {
                httpsURLConnection.connect();
            }
            
            // Blank params write nothing, so a POST with blank params sends no body.
            if(StringUtils.isNotBlank(params)) {
                OutputStream outputStream = httpsURLConnection.getOutputStream();
                outputStream.write(params.getBytes(BConstUtil.DEFAULT_ENCODE));
                outputStream.close();    
            }
            
            // getInputStream throws on 4xx/5xx statuses, so error responses reach the catch and
            // return null. The connection is closed either way.
            String retStr = IOUtils.toString(httpsURLConnection.getInputStream(), BConstUtil.DEFAULT_ENCODE);
            retJson = JSONObject.parseObject(retStr);
        } catch (Exception e) {
            BLogUtil.error("发送请求异常: {}", e.getMessage());
        } finally {
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
        }
        
        return retJson;
    }

    @Deprecated
    public static JSONObject sendHttpFilePostRequest(String urlStr, JSONObject params) throws Exception{
        HttpURLConnection hc = null;
        String retStr = null;

        try {
            URL url = new URL(urlStr);
            hc = (HttpURLConnection) url.openConnection();
            
            hc.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            hc.setRequestProperty("Charsert", BConstUtil.DEFAULT_ENCODE);
            hc.setDoOutput(true);
            hc.setDoInput(true);
            hc.setUseCaches(false);
            hc.setRequestMethod(BConstUtil.POST);

            // multipart body: form fields first, then the file fetched from params' "file" URL
            OutputStream dout = hc.getOutputStream();
            // The body starts with --BOUNDARY and a CRLF. Each field appends its part followed by
            // the next boundary line, so the file part comes right after the last separator.
            StringBuffer resSB = new StringBuffer("\r\n");
            String endBoundary = "\r\n--" + BOUNDARY + "--\r\n";
            
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String key = entry.getKey();
                // The file entry is sent as an ordinary text field too, since every entry with a
                // non-blank key is included.
                String value = entry.getValue().toString();
                
                if (StringUtils.isNotBlank(key)) {
                    resSB.append(String.format("Content-Disposition: form-data; name=%s\r\n\r\n%s\r\n--%s\r\n", key, value, BOUNDARY));
                }
            }
            String boundaryMessage = resSB.toString();
            dout.write(("--" + BOUNDARY + boundaryMessage).getBytes(BConstUtil.DEFAULT_ENCODE));
            
            resSB = new StringBuffer();
            resSB.append("Content-Disposition: form-data; name=Filedata; filename=class_img.jpg\r\n" +
            		     "Content-Type: image/jpeg\r\n" +
            		     "\r\n");
            dout.write(resSB.toString().getBytes(BConstUtil.DEFAULT_ENCODE));
            
            // The whole file is read into memory before it is written.
            URL fileUrl = new URL(params.getString(BConstUtil.FILE));
            DataInputStream in = new DataInputStream(fileUrl.openConnection().getInputStream());
            dout.write(IOUtils.toByteArray(in));
            in.close();
            
            // The closing --BOUNDARY-- line ends the multipart body.
            dout.write(endBoundary.getBytes(BConstUtil.DEFAULT_ENCODE));
            dout.close();
            
            // The response is read only after dout is closed, which completes the request.
            retStr = IOUtils.toString(hc.getInputStream(), BConstUtil.DEFAULT_ENCODE);
        } catch (Exception e) {
            BLogUtil.error("发送请求失败: {}", e.getMessage());
        } finally {
            try {
                hc.disconnect();
            } catch (Exception e1) {
                BLogUtil.error("对象关闭异常: {}", e1.getMessage());
            }
        }
        
        return JSONObject.parseObject(retStr);
    }
}
