/*
 * STAND-IN for the Seewo open-platform SDK (com.seewo.open.sdk, open-sdk-java), which no package
 * registry serves. Same package and the API this project uses; it calls no network: DefaultSeewoClient
 * hands each request to SeewoPlatform, the local stand-in of the platform.
 */
package com.seewo.open.sdk;

/** One API request: business model, server, path and method; subclasses name the result class. */
public abstract class OpenApiRequest<P extends OpenApiParam, R extends OpenApiResult> {
    private P bizModel;
    private String serverUrl;
    private String path;
    private String httpMethod;

    public P getBizModel() {
        return bizModel;
    }

    public void setBizModel(P bizModel) {
        this.bizModel = bizModel;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public abstract Class<R> getResponseClass();

    public abstract Class<?> getDomainClass();
}
