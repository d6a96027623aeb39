/*
 * Logs the Huawei API client's connection callbacks: success, suspension and failure with its
 * error code. The context given to the constructor is kept for the suspension callback, which
 * casts it to MainActivity.
 */
package com.evrinia.yueliao.push;

import android.content.Context;

import com.evrinia.yueliao.MainActivity;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;

public class HuaweiClient implements HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener {
    private Context mContext;
    private HuaweiApiClient mClient;

    public HuaweiClient(Context context) {
        mContext = context;
    }

    @Override
    public void onConnected() {
        LogUtil.i("HuaweiApiClient 连接成功");
    }

    @Override
    public void onConnectionSuspended(int error) {
        // Constructing this with any Context other than a MainActivity makes this cast throw
        // ClassCastException when a suspension is reported.
        MainActivity activity = (MainActivity) mContext;
        if (activity.isDestroyed()) {
            activity.isFinishing();
        }
        LogUtil.i("HuaweiApiClient 连接断开");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LogUtil.i("HuaweiApiClient连接失败，错误码：" + connectionResult.getErrorCode());
    }

}
