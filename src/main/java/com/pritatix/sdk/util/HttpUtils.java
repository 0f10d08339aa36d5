/*
 * Makes blocking HTTP calls through one private path. The public methods build the URL or form
 * body, and send runs request and turns any exception into the failure value the caller chose.
 * async runs send on a new thread and posts the result to the main looper. request sets the
 * timeouts, writes an optional UTF-8 body with a form content type, and accepts only 2xx statuses.
 * httpGetFile bypasses request, uses a caller-given timeout and writes the body to disk.
 */
package com.pritatix.sdk.util;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.pritatix.sdk.callback.Callable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * HTTP 请求（HttpURLConnection）。
 * 网络失败（连接失败、超时、非 2xx 应答）时：get、post(url, Map) 与各 asyncPost 的结果为 NET_ERROR_MSG；
 * post(url, String)、asyncGet、httpPostJson、httpGetFile 的结果为 null。
 * 异步回调在主线程执行。
 */
public class HttpUtils {

    public static final String NET_ERROR_MSG = "您当前网络不佳，请稍后再试";

    /**
     * Milliseconds: 3 s to connect and 10 s for each blocking read; the read limit is per read,
     * not a total for the call.
     */
    private static final int CONNECT_TIMEOUT = 3000;

    private static final int READ_TIMEOUT = 10000;

    private static final String FORM = "application/x-www-form-urlencoded; charset=UTF-8";

    /**
     * 发送请求并返回应答正文；失败时抛出异常。
     */
    private static String request(String url, String method, String body, Map<String, String> headers)
            throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod(method);
            // Content-Type is set before the caller's headers, so a header of the same name in
            // headers replaces it.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", FORM);
            }
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // The body is written only after every property is set, because request properties
            // cannot change once the output stream has opened the connection.
            if (body != null) {
                OutputStream os = conn.getOutputStream();
                os.write(body.getBytes(StandardCharsets.UTF_8));
                os.close();
            }
            // getResponseCode completes the exchange. Any status outside 200 to 299, such as 404
            // or an unfollowed 3xx, throws here, so send returns its failure value; a 404 on get
            // gives NET_ERROR_MSG.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new Exception("http " + code + " " + url);
            }
            return new String(readAll(conn.getInputStream()), StandardCharsets.UTF_8);
        } finally {
            // disconnect runs in finally so the connection is released even when writing, the
            // status check or reading throws.
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream is) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // Copies 8 KiB at a time until read returns -1 at the end of the stream.
        while ((n = is.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        is.close();
        return out.toByteArray();
    }

    private static String formBody(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        // Pairs follow the map's iteration order, and only values are URL-encoded. For example,
        // {q="a b&c"} gives "q=a+b%26c".
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            // Null values are dropped, not sent as empty; {a=1, b=null} gives "a=1".
            if (entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            try {
                sb.append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            } catch (Exception e) {
                sb.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return sb.toString();
    }

    private static String send(String url, String method, String body, Map<String, String> headers,
                               String failResult) {
        try {
            return request(url, method, body, headers);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, method + " " + url + " failed: " + e);
            // failResult lets each public method choose between NET_ERROR_MSG and null on failure.
            return failResult;
        }
    }

    private static void async(final Callable<String> callback, final String url, final String method,
                              final String body, final Map<String, String> headers, final String failResult) {
        // Starts one new thread per call, with no pool.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = send(url, method, body, headers, failResult);
                // A null callback discards the result. Otherwise the result is posted to the main
                // looper, so the callback may touch the UI.
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.call(result);
                        }
                    });
                }
            }
        }).start();
    }

    private static String withQuery(String url, String params) {
        if (PreCheck.isAnyBlank(params)) {
            return url;
        }
        // Example: url "x?a=1" with params "b=2" gives "x?a=1&b=2", and url "x" gives "x?b=2".
        return url + (url.contains("?") ? "&" : "?") + params;
    }

    public static String get(String url, String params) {
        // Blocks the calling thread. On the Android main thread the network call throws
        // NetworkOnMainThreadException, which send catches and turns into NET_ERROR_MSG.
        return send(withQuery(url, params), "GET", null, null, NET_ERROR_MSG);
    }

    public static String post(String url, String body) {
        // Sends a body string the caller has already built, labelled as a form; failure gives
        // null, unlike the Map overload.
        return send(url, "POST", body, null, null);
    }

    public static String post(String url, Map<String, ?> params) {
        return send(url, "POST", formBody(params), null, NET_ERROR_MSG);
    }

    public static void asyncGet(String url, String params, Callable<String> callback) {
        async(callback, withQuery(url, params), "GET", null, null, null);
    }

    public static void asyncPost(String url, String body, Callable<String> callback) {
        async(callback, url, "POST", body, null, NET_ERROR_MSG);
    }

    public static void asyncPost(String url, String body, Map<String, String> headers, Callable<String> callback) {
        async(callback, url, "POST", body, headers, NET_ERROR_MSG);
    }

    public static void asyncPost(String url, Map<String, ?> params, Callable<String> callback) {
        async(callback, url, "POST", formBody(params), null, NET_ERROR_MSG);
    }

    /**
     * POST 表单并用 Gson 解析应答；失败或无法解析时为 null。
     */
    public static <T> T httpPostJson(Class<T> clazz, String url, String body) {
        // The null failure value makes a network failure and an unparsable reply both come back as
        // null.
        String result = send(url, "POST", body, null, null);
        if (result == null) {
            return null;
        }
        try {
            // A new Gson per call; an empty reply body also makes fromJson return null.
            return new Gson().fromJson(result, clazz);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "httpPostJson parse error: " + e.getMessage());
            return null;
        }
    }

    /**
     * 下载 url 到 savePath。
     *
     * @return 保存的文件；失败时为 null
     */
    public static Object httpGetFile(String savePath, String url, int timeout) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
                // Only 200 counts as success here; every other status returns null without
                // touching the file.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                // The whole body is buffered in memory first, so the file is created only after
                // the download has finished.
                byte[] data = readAll(conn.getInputStream());
                File file = new File(savePath);
                if (file.getParentFile() != null && !file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                // An existing file at savePath is overwritten.
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(data);
                fos.close();
                // The return type is Object, but on success the value is this File.
                return file;
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "download " + url + " failed: " + e);
            return null;
        }
    }
}
