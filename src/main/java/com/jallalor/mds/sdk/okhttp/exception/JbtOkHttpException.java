/*
 * Checked exception for HTTP-layer failures; the constructors pass message and cause straight to
 * Exception.
 */
package com.jallalor.mds.sdk.okhttp.exception;

/**
 * Failure of a request or download in the HTTP layer.
 */
public class JbtOkHttpException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Builds a new instance on every call, so each one carries the stack trace of its own caller.
     */
    public static JbtOkHttpException UNZIP_FAILED() {
        return new JbtOkHttpException("unzip file failed!");
    }

    public JbtOkHttpException(String message) {
        super(message);
    }

    public JbtOkHttpException(String message, Throwable cause) {
        super(message, cause);
    }

    public JbtOkHttpException(Throwable cause) {
        super(cause);
    }
}
