/*
 * STAND-IN for the Seewo open-platform SDK (com.seewo.open.sdk, open-sdk-java), which no package
 * registry serves. Same package and the API this project uses; it calls no network: DefaultSeewoClient
 * hands each request to SeewoPlatform, the local stand-in of the platform.
 */
package com.seewo.open.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** Base of an API result: status, body text and the platform's message. */
public class OpenApiResult {
    private final int statusCode;
    private final String body;
    private final String message;

    public OpenApiResult(HttpResponse response) {
        this.statusCode = response.getStatusCode();
        this.body = response.getBody();
        String text = null;
        try {
            JSONObject json = JSON.parseObject(body);
            text = json == null ? null : json.getString("message");
        } catch (RuntimeException e) {
            text = body;
        }
        this.message = text;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }

    public String getMessage() {
        return message;
    }
}
