package com.sina.weibocamera.common.network.request;

import android.text.TextUtils;

import b.aa;
import b.ac;
import b.t;
import b.u;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

public class SignatureInterceptor implements u {

    @Override
    public ac intercept(u.a_2 chain) throws IOException {
        aa origin = chain.a();
        // Only URLs accepted by isApiUrl are signed; all others go out unchanged.
        aa request = ApiConfig.isApiUrl(origin.a().f()) ? signRequest(origin) : origin;
        return chain.a(request);
    }

    private aa signRequest(aa origin) {
        HttpParam param = new HttpParam();
        param.fill();

        t urlQuery = origin.a();
        int querySize = urlQuery.m();

        for (int i = 0; i < querySize; i++) {
            // Entries with an empty b(i) are skipped. Values put after fill() replace filled
            // values under the same key.
            if (!TextUtils.isEmpty(urlQuery.b(i))) {
                param.put(urlQuery.a(i), urlQuery.b(i));
            }
        }

        param.signature();
        t.a_2 builder = origin.a().p();
        Set<Map.Entry<String, String>> paramSet = param.entrySet();
        // Every non-empty key in param, including those signature() added, is written back into
        // the URL builder.
        for (Map.Entry<String, String> entry : paramSet) {
            String key = entry.getKey();
            if (!TextUtils.isEmpty(key)) {
                builder.f(key);
                builder.g(key);
                builder.a(key, entry.getValue());
            }
        }
        return origin.e().url(builder.c()).build();
    }
}
