/*
 * OkHttp interceptor that writes each request and its response to LogUtil2 under ApiHelper.TAG,
 * with the detail set by the volatile level. At NONE, intercept passes the request through
 * untouched. At BASIC it logs the method and URL, then the status, final URL and elapsed time. At
 * ALL it also calls logAllRequest before proceeding and logAllResponse after. Both helpers log
 * headers and then a body only when it is not content-encoded and isPlaintext accepts its first
 * bytes, so binary payloads are reported by size alone.
 */
package com.sina.weibocamera.common.network.request;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;

import com.sina.weibocamera.common.util.LogUtil2;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.concurrent.TimeUnit;

public class LogInterceptor implements Interceptor {
    public enum Level {
        NONE,
        BASIC,
        ALL
    }

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Volatile so that a level set from another thread applies to the next intercept call; the
     * default BASIC logs only the request and status lines.
     */
    private volatile Level level = Level.BASIC;

    public LogInterceptor setLevel(Level level) {
        this.level = level;
        return this;
    }

    /**
     * Samples at most 64 bytes and at most 16 code points. Any control character other than
     * whitespace, such as a NUL, marks the body as binary, while text like {"a":1} followed by a
     * newline passes. A multi-byte character cut off by the 64-byte limit raises EOFException,
     * which also counts as binary.
     */
    private boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false;
        }
    }

    private void logAllResponse(Response response) throws IOException {
        Headers headers = response.headers();
        for (int i = 0, count = headers.size(); i < count; i++) {
            LogUtil2.logDebug(ApiHelper.TAG, headers.name(i) + ": " + headers.value(i));
        }

        if (!HttpHeaders.hasBody(response)) {
            LogUtil2.logDebug(ApiHelper.TAG, "<-- END HTTP");
        } else if (isEncoded(response.headers())) {
            LogUtil2.logDebug(ApiHelper.TAG, "<-- END HTTP (encoded body omitted)");
        } else {
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                BufferedSource source = responseBody.source();
                source.request(Long.MAX_VALUE); // Buffer the entire body.
                Buffer buffer = source.buffer();

                Charset charset = UTF8;
                MediaType contentType = responseBody.contentType();
                if (contentType != null) {
                    try {
                        charset = contentType.charset(UTF8);
                    } catch (UnsupportedCharsetException e) {
                        LogUtil2.logDebug(ApiHelper.TAG, "Couldn't decode the response body; charset is likely malformed.");
                        LogUtil2.logDebug(ApiHelper.TAG, "<-- END HTTP");

                        return;
                    }
                }

                if (!isPlaintext(buffer)) {
                    LogUtil2.logDebug(ApiHelper.TAG, "<-- END HTTP (binary " + buffer.size() + "-byte body omitted)");

                    return;
                }

                if (responseBody.contentLength() != 0) {
                    // Reading from a clone leaves the buffered body intact for whatever consumes
                    // the response. A length of -1 (unknown) is still logged; only a declared
                    // empty body is skipped.
                    LogUtil2.logInfo(ApiHelper.TAG, buffer.clone().readString(charset));
                }

                LogUtil2.logDebug(ApiHelper.TAG, "<-- END HTTP (" + buffer.size() + "-byte body)");
            }
        }
    }

    private void logAllRequest(Request request) throws IOException {
        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;

        // The body's own type and length are logged first because at this point in the chain they
        // may not yet be present as headers; the loop below skips those two names so they are not
        // printed twice.
        if (hasRequestBody) {
            if (requestBody.contentType() != null) {
                LogUtil2.logDebug(ApiHelper.TAG, "Content-Type: " + requestBody.contentType());
            }
            if (requestBody.contentLength() != -1) {
                LogUtil2.logDebug(ApiHelper.TAG, "Content-Length: " + requestBody.contentLength());
            }
        }

        Headers headers = request.headers();
        for (int i = 0, count = headers.size(); i < count; i++) {
            String name = headers.name(i);
            if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                LogUtil2.logDebug(ApiHelper.TAG, name + ": " + headers.value(i));
            }
        }

        if (!hasRequestBody) {
            LogUtil2.logDebug(ApiHelper.TAG, "--> END " + request.method());
        } else if (isEncoded(request.headers())) {
            LogUtil2.logDebug(ApiHelper.TAG, "--> END " + request.method() + " (encoded body omitted)");
        } else {
            // The body is written into a separate buffer, so the request passed on is unchanged,
            // and reading that buffer as text consumes only the copy.
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);

            Charset charset = UTF8;
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                charset = contentType.charset(UTF8);
            }
            if (isPlaintext(buffer)) {
                LogUtil2.logInfo(ApiHelper.TAG, buffer.readString(charset));
                LogUtil2.logDebug(ApiHelper.TAG, "--> END " + request.method()
                        + " (" + requestBody.contentLength() + "-byte body)");
            } else {
                LogUtil2.logDebug(ApiHelper.TAG, "--> END " + request.method() + " (binary "
                        + requestBody.contentLength() + "-byte body omitted)");
            }
        }
    }

    private boolean isEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        if (level == Level.NONE) {
            return chain.proceed(request);
        }

        LogUtil2.logInfo(ApiHelper.TAG, "--> " + request.method() + ' ' + request.url());

        boolean logAllRequest = level == Level.ALL;
        if (logAllRequest) {
            logAllRequest(request);
        }

        // Timing spans only chain.proceed, which returns once the response headers arrive, so body
        // reading, including logAllResponse's buffering, is not counted.
        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            LogUtil2.logDebug(ApiHelper.TAG, "<-- HTTP FAILED: " + e.getMessage());
            throw e;
        }

        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        // response.request() is the final request, so after redirects this URL can differ from the
        // one logged on the way out.
        LogUtil2.logWarning(ApiHelper.TAG, "<-- " + response.code() + ' ' + response.message() + ' '
                + response.request().url() + " (" + tookMs + "ms)");

        if (logAllRequest) {
            logAllResponse(response);
        }

        return response;
    }
}
