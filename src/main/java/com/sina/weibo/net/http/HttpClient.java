/*
 * Runs one HTTP exchange over HttpURLConnection and records its traffic and outcome in an
 * HttpResult. execute reads the HttpRequest fields and appends query parameters with appendParams.
 * It then opens the connection through openConnection, sets headers and writes a POST body, either
 * raw or as multipart via writeMultipart. Next it reads status, headers and body, unzipping gzip
 * and decoding text by the Content-Type charset. estimateRequestSize and
 * estimateResponseHeaderSize supply approximate byte counts. An optional HttpListener is wrapped
 * in MainThreadListener so its callbacks are posted to the Android main thread.
 */
package com.sina.weibo.net.http;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.http.entity.ContentBody;
import com.sina.weibo.http.entity.MultipartForm;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * 所有的网络请求都会在此类封装，此类可以看做是一个HTTP协议的封装
 * 
 */
public class HttpClient {
    /**
     * get请求的参数拼接
     * 
     * @param url
     */
    private String appendParams(String url, Bundle params) {

        if (params != null && !params.isEmpty()) {
            URI rawUri = URI.create(url);
            Uri.Builder builder = new Uri.Builder();
            // 链接scheme
            builder.scheme(rawUri.getScheme());
            // 链接authority
            builder.encodedAuthority(rawUri.getRawAuthority());
            // 链接path
            builder.encodedPath(rawUri.getRawPath());
            // 链接请求的参数
            builder.encodedQuery(rawUri.getRawQuery());
            // 链接参数框架，不常用
            builder.encodedFragment(rawUri.getRawFragment());
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (value != null) {
                    builder.appendQueryParameter(key, String.valueOf(value));
                }
            }
            url = builder.build().toString();
        }

        return url;
    }

    /**
     * 计算http request的http头尺寸和body尺寸的总和
     * 
     * @param requestUrl
     * @param requestType
     * @param requestHeader
     * @param bodyLength
     * @return long
     */
    long estimateRequestSize(URL requestUrl, HttpMethod requestType,
                             Map<String, String> requestHeader, long bodyLength) {
        // Character counts stand in for bytes. Example: GET with path "/a", no query, one header
        // Accept: x and a 5-byte body. The request line "GET /a HTTP/1.1\n" counts 16, the header
        // line "Accept: x\n" counts 10, and the body adds 5, for a total of 31.
        long size = 0;
        // create a String builder and count our bytes as we go along
        try {
            if (requestUrl != null) {
                // this is our way of measuring meaningful length
                StringBuilder sb = new StringBuilder();
                // write the request methods and the path
                String path = requestUrl.getPath() == null ? "" : requestUrl.getPath();
                String query = requestUrl.getQuery() == null ? "" : requestUrl.getQuery();
                sb.append(requestType.getValue()).append(" ").append(path).append(query).append(" ")
                        .append("HTTP/1.1").append("\n");
                size = sb.length();
            }
            if (requestHeader != null) {
                // get all our headers
                Set<Entry<String, String>> headers = requestHeader.entrySet();
                // this is our way of measuring meaningful length
                StringBuilder sb = new StringBuilder();
                if (null != headers) {
                    for (Entry<String, String> header : headers) {
                        // we need to reconstruct the header
                        String name = header.getKey() == null ? "" : header.getKey();
                        String value = header.getValue() == null ? "" : header.getValue();

                        sb.append(name).append(": ").append(value).append("\n");
                    }
                }
                size += sb.length();
            }
        } catch (Exception e) {
            // Any failure keeps whatever size was counted up to that point, and the body length is
            // still added below.
            e.printStackTrace();
        }
        // add the body portion
        size += bodyLength;
        return size;
    }

    long estimateResponseHeaderSize(
                                    Map<String, List<String>> headerFields) {
        // Counts one "name: value\n" line per header key. Only the first value of a multi-valued
        // header is used, and a null key (HttpURLConnection's status-line entry) counts as an
        // empty name. Example: Content-Type mapped to [text/html] adds 24. A null map or any
        // failure gives 0.
        try {
            if (headerFields != null) {
                Set<Entry<String, List<String>>> headers = headerFields.entrySet();
                // this is our way of measuring meaningful length
                StringBuilder sb = new StringBuilder();
                if (null != headers) {
                    for (Entry<String, List<String>> header : headers) {
                        // we need to reconstruct the header
                        String key = (header.getKey() == null ? "" : header.getKey());
                        String val = "";
                        if (header.getValue() != null && header.getValue().size() > 0) {
                            // 这里只取第一个进行计算
                            val = (header.getValue().get(0) == null ? "" : header
                                    .getValue().get(0));
                        }
                        sb.append(key).append(": ").append(val).append("\n");
                    }
                }
                return sb.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    long writeMultipart(DataOutputStream out, MultipartForm multipart, String BOUNDARY)
                                                                                               throws Exception {

        // Each entry becomes one form-data part, written in the order getEntries iterates. A part
        // consists of a boundary line, Content-Disposition with the name and optional filename,
        // Content-Type with optional charset, Content-Transfer-Encoding, a blank line, the part's
        // stream bytes and a closing CRLF. The returned size counts only the bytes copied from
        // part streams, not boundary or header text.
        long size = 0;
        Set<Entry<String, ContentBody>> entrySet = multipart.getEntries();
        int datalength = 0;
        InputStream is = null;
        for (Entry<String, ContentBody> entry : entrySet) {
            String partName = entry.getKey();
            ContentBody partBody = entry.getValue();

            // 添加边界
            out.writeBytes("--" + BOUNDARY + "\r\n");
            // 添加Content-Disposition
            out.writeBytes("Content-Disposition: form-data");
            out.writeBytes("; name=\"" + partName + "\"");
            String fileName = partBody.getFileName();
            if (!TextUtils.isEmpty(fileName)) {
                out.writeBytes("; filename=\"" + fileName + "\"");
            }
            out.writeBytes("\r\n");
            // 添加content type
            out.writeBytes("Content-Type: " + partBody.getMimeType());
            // 添加charset
            String charset = partBody.getCharset();
            if (!TextUtils.isEmpty(charset)) {
                out.writeBytes(";charset=\"" + charset + "\"");
            }
            out.writeBytes("\r\n");
            // 添加transfer encoding
            out.writeBytes("Content-Transfer-Encoding: " + partBody.getTransferEncoding());
            out.writeBytes("\r\n");
            // 添加body
            out.writeBytes("\r\n");
            // 读取流
            is = partBody.getInputStream();
            try {
                byte[] buffer = new byte[16384];
                while ((datalength = is.read(buffer)) != -1) {
                    out.write(buffer, 0, datalength);
                    out.flush();
                    size += datalength;
                }
            } finally {
                // Each part's stream is closed even when copying fails, and the failure then
                // propagates to execute.
                is.close();
            }
            // 一轮循环结束后，添加回车符
            out.writeBytes("\r\n");
        }
        // 添加尾部
        out.writeBytes("--" + BOUNDARY + "--" + "\r\n");
        out.flush();
        return size;
    }

    public HttpResult execute(HttpRequest params) {
        // Same as execute with no listener, so no callbacks are posted.
        return execute(params, null);
    }

    public HttpResult execute(HttpRequest param, HttpListener l) {
        // param
        HttpResult result = new HttpResult();
        boolean isReturnString = param.returnString;
        boolean isReturnBytes = param.returnBytes;
        boolean isStreamResponse = param.streamResponse;
        boolean followRedirects = param.followRedirects;
        String url = param.url;
        Map<String, String> headers = param.headers;
        Bundle getParams = param.getParams;
        HttpRequest.Holder<?> bodyHolder = param.body;
        HttpMethod method = param.method;
        Proxy proxy = param.proxy;

        // Callbacks are posted to the main thread, so they run after the moment they are issued;
        // onFinish may run after this method has already returned.
        HttpListener listener = l;
        if (listener != null) {
            listener = new MainThreadListener(listener);
        }
        HttpURLConnection con = null;
        try {
            String requestURL = url;
            // 拼接参数
            if (getParams != null && getParams.size() > 0) {
                // Query parameters are merged before the URL object is built, so result.requestUrl
                // records the final URL.
                requestURL = appendParams(requestURL, getParams);
            }
            result.requestGetParams = getParams;
            // 构造URL
            url = requestURL;
            // requestTime is taken before the connection opens, so the span from requestTime to
            // responseTime covers connecting and sending.
            result.requestTime = System.currentTimeMillis();
            result.requestMethod = method.getValue();
            result.requestUrl = url;
            URL u = new URL(url);

            if (listener != null) {
                listener.onStart();
            }


            con = openConnection(u, proxy, method.getValue(), followRedirects);

            // 设置header
            if (headers != null && headers.size() > 0) {
                // Headers are set before the body stream is opened or the response is read,
                // because HttpURLConnection rejects new request properties once connected.
                for (Entry<String, String> h : headers.entrySet()) {
                    con.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            result.requestHeaders = con.getRequestProperties();

            // 计算POST请求数据
            if (HttpMethod.POST.equals(method) && bodyHolder != null) {
                // A body is sent only for POST with a non-null holder; a GET ignores any body.
                con.setDoOutput(true);
                con.setUseCaches(false);
                DataOutputStream out;
                long bodyLength = 0;
                Object bodyObject = bodyHolder.getValue();

                // An InputStream body is copied as-is in 16 KB chunks and then closed; bodyLength
                // is the number of bytes copied.
                if (bodyObject instanceof InputStream) {
                    InputStream is = (InputStream) bodyObject;
                    int datalength;
                    byte[] buffer = new byte[16384];
                    try {
                        out = new DataOutputStream(con.getOutputStream());
                        while ((datalength = is.read(buffer)) != -1) {
                            out.write(buffer, 0, datalength);
                            out.flush();
                            bodyLength += datalength;
                        }
                    } finally {
                        is.close();
                    }
                } else if (bodyObject instanceof MultipartForm) {
                    MultipartForm multipartForm = (MultipartForm) bodyObject;
                    // The boundary is built from the current time, and the Content-Type header
                    // carrying it is set before getOutputStream connects.
                    final String BOUNDARY = "------------" + System.currentTimeMillis();
                    con.setRequestProperty("Content-Type", "multipart/form-data;boundary="
                            + BOUNDARY);
                    out = new DataOutputStream(con.getOutputStream());
                    bodyLength = writeMultipart(out, multipartForm, BOUNDARY);
                } else {
                    // 不支持的类型
                    out = null;
                }
                // 关闭数据流
                out.close();
                // requestPostLength stays 0 for any request that sent no body.
                result.requestPostLength = bodyLength;
            }
            // The estimate uses the caller's header map, so the multipart Content-Type set
            // directly on the connection is not counted.
            result.requestTotalLength = estimateRequestSize(u, method, headers,
                    result.requestPostLength);
            // 记录responseCode
            result.responseStatusCode = con.getResponseCode();
            result.responseTime = System.currentTimeMillis();
            result.responseHeaders = con.getHeaderFields();
            // getContentLength is -1 when the server sends no length, so totalLength can start one
            // below the header size. Both values are replaced by the bytes actually read whenever
            // the body is consumed below.
            final int contentLength = con.getContentLength();
            long responseHeaderSize = estimateResponseHeaderSize(result.responseHeaders);
            result.responseContentLength = contentLength;
            result.totalLength = contentLength + responseHeaderSize;
            // For error statuses HttpURLConnection.getInputStream throws, so no body is read and
            // the exception is recorded instead.
            InputStream is = con.getInputStream();
            // 如果是gzip压缩的数据流，针对数据流进行解压处理
            if (result.responseHeaders != null) {
                // Only the first Content-Encoding value is checked. Any value containing "gzip",
                // case-insensitively, wraps the stream in GZIPInputStream so later reads return
                // decompressed bytes.
                List<String> cencodings = result.responseHeaders.get("Content-Encoding");
                if (cencodings != null && cencodings.size() > 0) {
                    String cencoding = cencodings.get(0);

                    if (cencoding != null && cencoding.toLowerCase().indexOf("gzip") > -1) {
                        is = new GZIPInputStream(is);
                    }
                }
            }
            // In stream mode the open stream is handed over unread, nothing is counted, and the
            // finally block leaves the connection up; the caller reads and closes it.
            if (isStreamResponse) {
                result.responseStream = is;
            } else if (is != null) {
                String charset = "UTF-8";
                boolean needText = false;
                if (result.responseHeaders != null) {
                    List<String> contentTypes = result.responseHeaders.get("Content-Type");
                    if (contentTypes != null && contentTypes.size() > 0) {
                        // 解析ContentType 的value 取出编码
                        try {
                            // Example: "application/json; charset=utf-8" is lowercased, "charset="
                            // is found at index 18, charset becomes "utf-8" and needText is true.
                            // "image/png" has no charset and no text, json or xml, so charset
                            // stays UTF-8 and needText stays false.
                            String colType = contentTypes.get(0).toLowerCase();
                            int internalIndex = colType.indexOf("charset=");
                            if (internalIndex != -1) {
                                internalIndex = internalIndex + "charset=".length();
                                charset = colType.substring(internalIndex, colType.length())
                                        .trim();
                            }
                            // 判断是否是text xml json 等内容类型，需要转成文本内容
                            if (colType.contains("charset=") || colType.contains("text")
                                    || colType.contains("json") || colType.contains("xml")) {
                                needText = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            needText = false;
                            charset = "UTF-8";
                        }
                    } else {
                        // 默认值，可以根据实际的情况进行修改
                        needText = false;
                        charset = "UTF-8";
                    }
                } else {
                    // 默认值，可以根据实际的情况进行修改
                    needText = false;
                    charset = "UTF-8";
                }

                // The body is read only when text or bytes are wanted or a listener needs
                // progress; otherwise the stream is left unread before disconnect.
                boolean needBytes = needText || isReturnString || isReturnBytes;
                boolean hasListener = listener != null;
                if (needBytes || hasListener) {
                    int datalength;
                    byte[] buffer = new byte[16384];
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int byteArraySize = 0;
                    while ((datalength = is.read(buffer)) != -1) {
                        if (needBytes) {
                            baos.write(buffer, 0, datalength);
                        }
                        if (hasListener) {
                            // Each progress call gets a copy of just the bytes read in that round,
                            // with offset 0, because the buffer is reused while the callback runs
                            // later on the main thread. contentLength is the header value, or -1
                            // if unknown.
                            listener.onProgress(Arrays.copyOf(buffer, datalength), 0, datalength,
                                    contentLength);
                        }
                        byteArraySize += datalength;
                    }
                    // After a full read these hold the real body size; with gzip this is the
                    // decompressed size, not the bytes on the wire.
                    result.responseContentLength = byteArraySize;
                    result.totalLength = byteArraySize + responseHeaderSize;
                    if (isReturnBytes) {
                        result.responseBytes = baos.toByteArray();
                    }
                    if (needText || isReturnString) {
                        byte[] data = baos.toByteArray();
                        // An unknown charset name makes this constructor throw, which lands in the
                        // catch below with the result partly filled.
                        result.responseStr = new String(data, charset);
                    }

                    // 关闭io
                    baos.close();
                }
            }

            // finishTime is set only when every step has succeeded; after a failure it stays 0.
            result.finishTime = System.currentTimeMillis();

        } catch (Exception e) {
            // Exceptions and OutOfMemoryError are stored rather than thrown, so callers check
            // result.exception; any other Throwable propagates once finally has run.
            result.exception = e;
        } catch (OutOfMemoryError e) {
            result.exception = e;
        } catch (Throwable e) {
            throw e;
        } finally {
            // The connection is disconnected unless a stream was handed to the caller; a stream
            // request that failed before getting its stream is still disconnected.
            if (con != null && (!isStreamResponse || result.responseStream == null)) {
                con.disconnect();
            }
            // onFinish is issued on success and failure alike, with the same result object this
            // method returns.
            if (listener != null) {
                listener.onFinish(result);
            }
        }

        return result;
    }

    public static HttpURLConnection openConnection(URL url,
                                                   Proxy proxy, String method, boolean followRedirects)
                                                                                                       throws Exception {
        // A non-null proxy routes the connection through it. The method is set before anything is
        // written. Connect timeout is 30 s and read timeout 60 s. Any failure, including the cast
        // for a URL whose connection is not HTTP, propagates to the caller.
        HttpURLConnection con;

        // 打开链接

        if (proxy != null) {
            con = (HttpURLConnection) url.openConnection(proxy);
        } else {
            con = (HttpURLConnection) url.openConnection();
        }

        if ("https".equalsIgnoreCase(url.getProtocol())) {
            HttpsURLConnection httpsCon = (HttpsURLConnection) con;
        }
        // 设置请求method需要在doOut前
        con.setRequestMethod(method);
        con.setDoInput(true);
        con.setConnectTimeout(30 * 1000);
        con.setReadTimeout(60 * 1000);
        con.setInstanceFollowRedirects(followRedirects);
        return con;
    }

    /**
     * Forwards each callback to the wrapped listener by posting it to a Handler on the main
     * Looper, so listener code runs on the main thread, asynchronously and in posting order.
     */
    static class MainThreadListener implements HttpListener {

        private static final Handler handler = new Handler(Looper.getMainLooper());

        HttpListener listener;

        public MainThreadListener(HttpListener l) {
            this.listener = l;
        }

        @Override
        public void onStart() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onStart();
                    }
                }
            });
        }

        @Override
        public void onProgress(byte[] data, int offset, int count, int contentLength) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onProgress(data, offset, count, contentLength);
                    }
                }
            });
        }

        @Override
        public void onFinish(HttpResult result) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFinish(result);
                    }
                }
            });
        }

    }

}
