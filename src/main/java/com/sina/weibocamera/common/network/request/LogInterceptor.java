package com.sina.weibocamera.common.network.request;

import b.a.c.e;
import b.aa;
import b.ab;
import b.ac;
import b.ad;
import b.s;
import b.u;
import b.v;

import c.c_2;

import com.sina.weibocamera.common.utils.Logger;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.concurrent.TimeUnit;

public class LogInterceptor implements u {
    public enum Level {
        NONE,
        BASIC,
        ALL
    }

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private volatile Level level = Level.BASIC;

    public LogInterceptor setLevel(Level level) {
        this.level = level;
        return this;
    }

    private boolean isPlaintext(c_2 buffer) {
        try {
            c_2 prefix = new c_2();
            long byteCount = buffer.b() < 64 ? buffer.b() : 64;
            buffer.a(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.f()) {
                    break;
                }
                int codePoint = prefix.r();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false;
        }
    }

    private void logAllResponse(ac response) throws IOException {
        s headers = response.f();
        for (int i = 0, count = headers.a(); i < count; i++) {
            Logger.d(ApiHelper.TAG, headers.a(i) + ": " + headers.b(i));
        }

        if (!e.b(response)) {
            Logger.d(ApiHelper.TAG, "<-- END HTTP");
        } else if (isEncoded(response.f())) {
            Logger.d(ApiHelper.TAG, "<-- END HTTP (encoded body omitted)");
        } else {
            ad responseBody = response.g();
            if (responseBody != null) {
                c.e source = responseBody.source();
                source.b(Long.MAX_VALUE); // Buffer the entire body.
                c_2 buffer = source.c();

                Charset charset = UTF8;
                v contentType = responseBody.contentType();
                if (contentType != null) {
                    try {
                        charset = contentType.a(UTF8);
                    } catch (UnsupportedCharsetException e) {
                        Logger.d(ApiHelper.TAG, "Couldn't decode the response body; charset is likely malformed.");
                        Logger.d(ApiHelper.TAG, "<-- END HTTP");

                        return;
                    }
                }

                if (!isPlaintext(buffer)) {
                    Logger.d(ApiHelper.TAG, "<-- END HTTP (binary " + buffer.b() + "-byte body omitted)");

                    return;
                }

                if (responseBody.contentLength() != 0) {
                    Logger.i(ApiHelper.TAG, buffer.u().a(charset));
                }

                Logger.d(ApiHelper.TAG, "<-- END HTTP (" + buffer.b() + "-byte body)");
            }
        }
    }

    private void logAllRequest(aa request) throws IOException {
        ab requestBody = request.d();
        boolean hasRequestBody = requestBody != null;

        if (hasRequestBody) {
            if (requestBody.b() != null) {
                Logger.d(ApiHelper.TAG, "Content-Type: " + requestBody.b());
            }
            if (requestBody.c() != -1) {
                Logger.d(ApiHelper.TAG, "Content-Length: " + requestBody.c());
            }
        }

        s headers = request.c();
        for (int i = 0, count = headers.a(); i < count; i++) {
            String name = headers.a(i);
            if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                Logger.d(ApiHelper.TAG, name + ": " + headers.b(i));
            }
        }

        if (!hasRequestBody) {
            Logger.d(ApiHelper.TAG, "--> END " + request.b());
        } else if (isEncoded(request.c())) {
            Logger.d(ApiHelper.TAG, "--> END " + request.b() + " (encoded body omitted)");
        } else {
            c_2 buffer = new c_2();
            requestBody.a(buffer);

            Charset charset = UTF8;
            v contentType = requestBody.b();
            if (contentType != null) {
                charset = contentType.a(UTF8);
            }
            if (isPlaintext(buffer)) {
                Logger.i(ApiHelper.TAG, buffer.a(charset));
                Logger.d(ApiHelper.TAG, "--> END " + request.b()
                        + " (" + requestBody.c() + "-byte body)");
            } else {
                Logger.d(ApiHelper.TAG, "--> END " + request.b() + " (binary "
                        + requestBody.c() + "-byte body omitted)");
            }
        }
    }

    private boolean isEncoded(s headers) {
        String contentEncoding = headers.a("Content-Encoding");
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }

    @Override
    public ac intercept(a_2 chain) throws IOException {
        aa request = chain.a();

        if (level == Level.NONE) {
            return chain.a(request);
        }

        Logger.i(ApiHelper.TAG, "--> " + request.b() + ' ' + request.a());

        boolean logAllRequest = level == Level.ALL;
        if (logAllRequest) {
            logAllRequest(request);
        }

        long startNs = System.nanoTime();
        ac response;
        try {
            response = chain.a(request);
        } catch (Exception e) {
            Logger.d(ApiHelper.TAG, "<-- HTTP FAILED: " + e.getMessage());
            throw e;
        }

        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        Logger.w(ApiHelper.TAG, "<-- " + response.b() + ' ' + response.d() + ' '
                + response.a().a() + " (" + tookMs + "ms)");

        if (logAllRequest) {
            logAllResponse(response);
        }

        return response;
    }
}
