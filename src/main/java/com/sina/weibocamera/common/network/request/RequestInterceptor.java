package com.sina.weibocamera.common.network.request;

import android.text.TextUtils;

import b.aa;
import b.ac;
import b.q_2;
import b.t;
import b.u;
import b.w;

import java.io.IOException;
import java.util.Map;

public class RequestInterceptor implements u {


    private aa performGet(aa request) {
        HttpParam param = new HttpParam();
        param.fill();
        t url = request.a();
        int querySize = url.m();
        for (int i = 0; i < querySize; i++) {
            if(!TextUtils.isEmpty(url.b(i))){
                param.put(url.a(i), url.b(i));
            }
        }
        param.signature();

        t.a_2 urlBuilder = request.a().p();
        for (Map.Entry<String, String> entry : param.entrySet()) {
            String key = entry.getKey();
            if(!TextUtils.isEmpty(key)) {
                urlBuilder.f(key);
                urlBuilder.g(key);
                urlBuilder.a(key, entry.getValue());
            }
        }

        aa.a_2 builder = request.e()
                .a(urlBuilder.c());

        return builder.a();
    }

    private aa performPost(aa request, q_2 oldBody) {
        HttpParam param = new HttpParam();
        param.fill();

        q_2.a_2 bodyBuilder = new q_2.a_2();

        int querySize = oldBody.a();
        for (int i = 0; i < querySize; i++) {
            param.put(oldBody.b(i), oldBody.d(i));
        }
        param.signature();

        for (Map.Entry<String, String> entry : param.entrySet()) {
            bodyBuilder.a(entry.getKey(), entry.getValue());
        }

        aa.a_2 builder = request.e()
                .a(bodyBuilder.a());

        return builder.a();
    }

    private aa performMultipart(aa request, w oldBody) {
        HttpParam param = new HttpParam();
        param.fill();

        w.a_2 bodyBuilder = new w.a_2()
                .a(w.e);

        for (w.b_2 part : oldBody.a()) {

            if(part.a() instanceof q_2){
                q_2 formBody = (q_2)part.a();
                int querySize = formBody.a();
                for (int i = 0; i < querySize; i++) {
                    param.put(formBody.b(i), formBody.d(i));
                }
            }else {
                bodyBuilder.a(part);
            }

        }

        param.signature();

        for (Map.Entry<String, String> entry : param.entrySet()) {
            bodyBuilder.a(entry.getKey(), entry.getValue());
        }

        aa.a_2 builder = request.e()
                .a(bodyBuilder.a());

        return builder.a();
    }

    @Override
    public ac intercept(a_2 chain) throws IOException {
        aa request = chain.a();
        // 只修改自有后台服务请求
        if (ApiHelper.isSelfHost(request.a().f())) {
            request = performGet(request);
        }

        return chain.a(request);
    }
}
