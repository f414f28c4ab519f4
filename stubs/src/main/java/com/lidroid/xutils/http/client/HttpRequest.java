// Stand-in for xUtils 2: holds the HTTP method type the app passes to XutilHttpClient.
package com.lidroid.xutils.http.client;

public final class HttpRequest {

    public enum HttpMethod {
        POST
    }
}
