// Stands in for Tencent X5 (TBS) WebResourceResponse: the HTTP response of a resource.
package com.tencent.smtt.export.external.interfaces;

public class WebResourceResponse {
    private final int statusCode;

    public WebResourceResponse(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
