/*
 * STAND-IN for the Seewo open-platform SDK (com.seewo.open.sdk, open-sdk-java), which no package
 * registry serves. Same package and the API this project uses; it calls no network: DefaultSeewoClient
 * hands each request to SeewoPlatform, the local stand-in of the platform.
 */
package com.seewo.open.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.seewo.open.sdk.auth.Account;

/** Client: sends the request's business model as JSON to the (stand-in) platform and builds the result. */
public class DefaultSeewoClient implements SeewoClient {
    private final Account account;

    public DefaultSeewoClient(Account account) {
        this.account = account;
    }

    @Override
    public <R extends OpenApiResult> R invoke(OpenApiRequest<?, R> request) {
        JSONObject param = JSON.parseObject(JSON.toJSONString(request.getBizModel()));
        String body = SeewoPlatform.answer(request.getPath(), param == null ? new JSONObject() : param);
        try {
            return request.getResponseClass().getConstructor(HttpResponse.class).newInstance(new HttpResponse(200, body));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + request.getResponseClass().getName(), e);
        }
    }

    public Account getAccount() {
        return account;
    }
}
