// Stand-in for Fast Android Networking's com.androidnetworking.error.ANError: a failed request.
// errorDetail is "connectionError" (no answer), "responseFromServerError" (HTTP status >= 400,
// errorCode and errorBody from the answer) or "parseError" (the body is not the JSON asked for).
package com.androidnetworking.error;

public class ANError extends Exception {
    private final int errorCode;
    private final String errorBody;
    private final String errorDetail;

    public ANError(String errorDetail, int errorCode, String errorBody, Throwable cause) {
        super(cause != null ? cause.toString() : errorDetail + " " + errorCode, cause);
        this.errorDetail = errorDetail;
        this.errorCode = errorCode;
        this.errorBody = errorBody;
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
}
