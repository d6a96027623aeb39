// Stands in for Huawei HMS's HuaweiApiClient: only its connection callback types are used.
package com.huawei.hms.api;

public abstract class HuaweiApiClient {

    public interface ConnectionCallbacks {
        void onConnected();

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
