package com.welsabex.http;

import com.welsabex.support.HttpResponse;

/**
 * The outcome of an API response by its code. Known codes map to the shared instances below, so
 * callers compare them with ==; any other code gives a new instance with the server's message.
 */
public class ResponseStatus {
    public static final int CODE_SUCCESS = 0, CODE_FAILED = -1, CODE_INVALID_SIGNATURE = 1001,
            CODE_MAINTAIN = 1002, CODE_USER_ALREADY_PAID = 1003, CODE_USER_ALREADY_CAN_CHANGE_DEVICE = 1004;

    public static final ResponseStatus SUCCESS = new ResponseStatus(CODE_SUCCESS, "");
    public static final ResponseStatus FAILED = new ResponseStatus(CODE_FAILED, "The request failed");
    public static final ResponseStatus INVALID_SIGNATURE = new ResponseStatus(CODE_INVALID_SIGNATURE,
            "The request's signature is invalid");
    public static final ResponseStatus MAINTAIN = new ResponseStatus(CODE_MAINTAIN,
            "The server is under maintenance");
    public static final ResponseStatus USER_ALREADY_PAID = new ResponseStatus(CODE_USER_ALREADY_PAID,
            "This user has already paid");
    public static final ResponseStatus USER_ALREADY_CAN_CHANGE_DEVICE = new ResponseStatus(
            CODE_USER_ALREADY_CAN_CHANGE_DEVICE, "This user can already change device");

    private final int code;
    private final String message;

    private ResponseStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static ResponseStatus from(HttpResponse<?> response) {
        if (response == null) {
            return FAILED;
        }
        for (ResponseStatus known : new ResponseStatus[]{SUCCESS, FAILED, INVALID_SIGNATURE, MAINTAIN,
                USER_ALREADY_PAID, USER_ALREADY_CAN_CHANGE_DEVICE}) {
            if (known.code == response.code) {
                return known;
            }
        }
        return new ResponseStatus(response.code, response.message);
    }

    public static boolean isSuccess(ResponseStatus response) {
        return response != null && response.isSuccess();
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
