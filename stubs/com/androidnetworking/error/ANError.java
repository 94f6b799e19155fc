// Stand-in for Fast-Android-Networking's request error (no registry serves the library).
package com.androidnetworking.error;

import okhttp3.Response;

public class ANError extends Exception {
    /**
     * Fixed at construction here; the library's ANError also has setters for these fields.
     */
    private final int errorCode;
    private final String errorBody;
    private final String errorDetail;
    private final Response response;

    public ANError(int errorCode, String errorBody, String errorDetail, Response response, Throwable cause) {
        super(errorDetail, cause);
        this.errorCode = errorCode;
        this.errorBody = errorBody;
        this.errorDetail = errorDetail;
        this.response = response;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public Response getResponse() {
        return response;
    }
}
