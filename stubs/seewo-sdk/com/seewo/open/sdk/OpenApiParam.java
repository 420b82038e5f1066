/*
 * STAND-IN for the Seewo open-platform SDK (com.seewo.open.sdk, open-sdk-java), which no package
 * registry serves. Same package and the API this project uses; it calls no network: DefaultSeewoClient
 * hands each request to SeewoPlatform, the local stand-in of the platform.
 */
package com.seewo.open.sdk;

/** Base of a request's business model (the Param classes). */
public abstract class OpenApiParam {
}
