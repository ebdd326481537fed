/*
 * Performs one blocking HttpURLConnection exchange and turns its outcome into a Yodo1SDKResponse.
 * A caller builds it with the URL, setPostParams and setup; NetRequestBase then calls execute on a
 * worker thread and uses getListener to deliver the result. execute encodes the params as a query
 * string, a URL-encoded form or a multipart body, and reads the answer from the input stream or
 * the error stream. It then classifies the body as JSON or plain text to set the error code,
 * message and success.
 */
package com.drateno.network.http;

import com.drateno.sdk.ResponseProcessor;
import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.util.Yodo1Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One HTTP request: a URL, its form params, the request type, the processor for the answer and
 * the listener. NetRequestBase.sendRequest runs it on a background thread (execute) and hands the
 * result to the listener on the main thread.
 *
 * Params go (unless sent as GET) as an application/x-www-form-urlencoded POST body (UTF-8). When any value is a
 * byte[], the body is multipart/form-data instead and each byte[] value is a part of type
 * application/octet-stream with its bytes unchanged. Null values are left out; other values are
 * sent as String.valueOf(value).
 *
 * Server answers: a JSON object body is the response (getResponse()), and its "error_code" (int,
 * 0 or absent = no error) and "error_msg" (string) fields become getErrorCode() and getMessage();
 * the request succeeded when the HTTP status is 2xx and error_code is 0, for example
 * {"error_code":0,"enabled":"on"} or {"error_code":150105,"error_msg":"0"}. Any other body is
 * kept whole as getMessage() (e.g. "access_token=T&expires_in=3600") and succeeds on a 2xx
 * status. An HTTP error without an error_code gives the HTTP status as the error code. When the
 * server can't be reached or the connection breaks, the error code is 10101.
 */
public class HttpRequest {

    /**
     * The error code for connection and I/O failures; it is kept apart from any HTTP status.
     */
    public static final int ERROR_CONNECTION = 10101;

    /**
     * Milliseconds allowed to establish the connection.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    /**
     * Milliseconds allowed to wait on each read, so the whole exchange can take longer than this.
     */
    private static final int READ_TIMEOUT = 30000;

    private String url;
    /**
     * Starts empty. setPostParams replaces it, and null is allowed and sends no params. The map's
     * iteration order is the order in which the params are encoded.
     */
    private Map<String, ?> postParams = new LinkedHashMap<String, Object>();
    private int requestType;
    private ResponseProcessor processor;
    private Yodo1RequestListener listener;

    public HttpRequest(String url) {
        this.url = url;
    }

    public void setPostParams(Map<String, ?> params) {
        // Keeps the caller's map itself, so changes made to it before execute are sent.
        this.postParams = params;
    }

    public void setup(int requestType, ResponseProcessor processor, Yodo1RequestListener listener) {
        this.requestType = requestType;
        this.processor = processor;
        this.listener = listener;
    }

    public Yodo1RequestListener getListener() {
        return listener;
    }

    /**
     * Sends the request and waits for the answer. Call it off the main thread. With get, the
     * params go in the URL's query string instead of a POST body.
     */
    public Yodo1SDKResponse execute(boolean get) {
        // Starts as a failure; every path below sets the error code and success explicitly.
        Yodo1SDKResponse res = new Yodo1SDKResponse(requestType, false);
        res.setDataParse(processor);

        HttpURLConnection conn = null;
        int status;
        String body;
        try {
            if (get) {
                String query = new String(formBody(), "UTF-8");
                // Joins the query with "&" when the URL already has one. For example, url
                // "h/a?x=1" with params {y:2} becomes "h/a?x=1&y=2", and empty params leave the
                // URL unchanged.
                String fullUrl = query.length() == 0 ? url : url + (url.indexOf('?') < 0 ? "?" : "&") + query;
                conn = (HttpURLConnection) new URL(fullUrl).openConnection();
                conn.setConnectTimeout(CONNECT_TIMEOUT);
                conn.setReadTimeout(READ_TIMEOUT);
                conn.setUseCaches(false);
            } else {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(CONNECT_TIMEOUT);
                conn.setReadTimeout(READ_TIMEOUT);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setUseCaches(false);

                byte[] content;
                if (hasBytes()) {
                    // The same boundary goes into the Content-Type header and into multipartBody,
                    // which is how the server splits the parts.
                    String boundary = "----drateno" + System.currentTimeMillis();
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    content = multipartBody(boundary);
                } else {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                    content = formBody();
                }
                // Fixed-length streaming sends Content-Length up front instead of letting
                // HttpURLConnection buffer the body again.
                conn.setFixedLengthStreamingMode(content.length);
                OutputStream out = conn.getOutputStream();
                out.write(content);
                out.close();
            }

            status = conn.getResponseCode();
            // For 4xx and 5xx the body comes from the error stream, since getInputStream throws
            // for those statuses; the error stream can be null, which gives an empty body.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            body = in == null ? "" : readAll(in);
        } catch (IOException e) {
            Yodo1Logger.warn("HttpRequest", "request failed, url = " + url + ", " + e);
            res.setErrorCode(ERROR_CONNECTION);
            res.setMessage(e.toString());
            return res;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        // For example, 204 counts as OK and 304 does not.
        boolean httpOk = status >= 200 && status < 300;
        JSONObject json = null;
        String trimmed = body.trim();
        // Only bodies starting with '{' are parsed; a JSON array or a malformed object falls to
        // the plain-text branch.
        if (trimmed.startsWith("{")) {
            try {
                json = new JSONObject(trimmed);
            } catch (JSONException e) {
                json = null;
            }
        }

        if (json != null) {
            int errorCode = json.optInt("error_code", 0);
            // For example, HTTP 500 with {"error_msg":"x"} gives error code 500, while HTTP 500
            // with {"error_code":7} keeps 7.
            if (errorCode == 0 && !httpOk) {
                errorCode = status;
            }
            res.setResponse(json);
            res.setErrorCode(errorCode);
            res.setMessage(json.optString("error_msg", ""));
            // Success depends only on errorCode, which is never 0 for a non-2xx status, so a
            // success always implies 2xx; a 2xx answer with a nonzero error_code still fails.
            res.setSuccess(errorCode == 0);
        } else {
            res.setMessage(body);
            // For example, a plain-text body with status 200 succeeds with code 0, while an HTML
            // page with status 404 fails with code 404 and is kept as the message.
            res.setErrorCode(httpOk ? 0 : status);
            res.setSuccess(httpOk);
        }
        return res;
    }

    /**
     * A single byte[] value switches the whole POST body from URL-encoded to multipart.
     */
    private boolean hasBytes() {
        if (postParams == null) {
            return false;
        }
        for (Object value : postParams.values()) {
            if (value instanceof byte[]) {
                return true;
            }
        }
        return false;
    }

    /**
     * For example, {"a b":"1&2","c":null} encodes as "a+b=1%262", since URLEncoder turns spaces
     * into '+'. When every value is null, the result is empty bytes.
     */
    private byte[] formBody() throws IOException {
        StringBuilder sb = new StringBuilder();
        if (postParams != null) {
            for (Map.Entry<String, ?> entry : postParams.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                sb.append('=');
                sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        return sb.toString().getBytes("UTF-8");
    }

    private byte[] multipartBody(String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // postParams can't be null here, because hasBytes returned true before this is called.
        for (Map.Entry<String, ?> entry : postParams.entrySet()) {
            Object value = entry.getValue();
            if (value == null) {
                continue;
            }
            out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
            if (value instanceof byte[]) {
                // The key doubles as the file name of a binary part.
                out.write(("Content-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"; filename=\"" + entry.getKey() + "\"\r\n").getBytes("UTF-8"));
                out.write("Content-Type: application/octet-stream\r\n\r\n".getBytes("UTF-8"));
                out.write((byte[]) value);
            } else {
                out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n")
                        .getBytes("UTF-8"));
                out.write("Content-Type: text/plain; charset=utf-8\r\n\r\n".getBytes("UTF-8"));
                out.write(String.valueOf(value).getBytes("UTF-8"));
            }
            // Each part ends with CRLF before the next boundary line, and the closing boundary
            // below adds a trailing "--".
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Loops until read reports the end of the stream with -1.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        // Closes the stream here, so callers don't have to.
        in.close();
        // Decodes as UTF-8 whatever charset the response declares.
        return out.toString("UTF-8");
    }
}
