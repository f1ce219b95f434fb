/*
 * Holds a response body next to a Status that carries only the numeric code; both are fixed at
 * construction.
 */
package com.dralatec.traceback.internal;

/**
 * A response's body and status.
 */
public final class HttpResponse {

    private final String body;
    private final Status status;

    public HttpResponse(String body, int code, String message) {
        this.body = body;
        this.status = new Status(code);
    }

    public String getBody() {
        return body;
    }

    public Status getStatus() {
        return status;
    }

    public static final class Status {

        private final int code;

        /**
         * Package-private, so only code in this package creates a Status.
         */
        Status(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
