package com.evrinia.yueliao.stubs.server;

/** A failed request of the API server replacement: its resultCode and resultMsg. */
final class ApiError extends RuntimeException {
    final int code;

    ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}
