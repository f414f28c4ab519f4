// Stand-in for xUtils 2: the error an HTTP request failed with (see XutilHttpClient).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
