// Stands in for Matisse's IncapableCause: why an item cannot be picked (shown to the user).
package com.zhihu.matisse.internal.entity;

public class IncapableCause {

    private final String mMessage;

    public IncapableCause(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
