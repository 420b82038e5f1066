/*
 * STAND-IN for the Seewo open-platform SDK (com.seewo.open.sdk, open-sdk-java), which no package
 * registry serves. Same package and the API this project uses; it calls no network: DefaultSeewoClient
 * hands each request to SeewoPlatform, the local stand-in of the platform.
 */
package com.seewo.open.sdk;

/** Raw HTTP answer of the platform. */
public class HttpResponse {
    private final int statusCode;
    private final String body;

    public HttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
