// Stands in for Tencent X5 (TBS) WebResourceError: why a resource failed to load.
package com.tencent.smtt.export.external.interfaces;

public class WebResourceError {
    private final int errorCode;
    private final CharSequence description;

    public WebResourceError(int errorCode, CharSequence description) {
        this.errorCode = errorCode;
        this.description = description;
    }
}
