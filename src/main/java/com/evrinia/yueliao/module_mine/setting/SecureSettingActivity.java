/*
 * Offers three device-lock actions, each handled by another screen: setting a code, changing it
 * and turning the lock off. Only turning the lock off reports back. Its result is matched by
 * request code, and the stored code is cleared through DeviceLockHelper when the lock screen
 * returns RESULT_OK.
 */
package com.evrinia.yueliao.module_mine.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.other.lock.DeviceLockHelper;
import com.evrinia.yueliao.module_base.funtion.other.lock.ResetDeviceLockActivity;
import com.evrinia.yueliao.module_base.funtion.other.lock.SetDeviceLockActivity;
import com.evrinia.yueliao.module_base.funtion.other.lock.UnLockDeviceLockActivity;

/**
 * 设备锁: sets a device lock code, changes it (old code or SMS first), or turns the lock off after
 * the current code has been entered.
 */
public class SecureSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Only identifies the close-lock result in onActivityResult.
     */
    private static final int REQUEST_CODE_CLOSE_LOCK = 7625;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secure_setting);
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.device_lock);
        findViewById(R.id.layout_device_lock_set).setOnClickListener(this);
        findViewById(R.id.layout_device_lock_change).setOnClickListener(this);
        findViewById(R.id.layout_device_lock_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_title_left) {
            finish();
        } else if (id == R.id.layout_device_lock_set) {
            // Setting and changing start their screens without waiting for a result, so nothing
            // here reacts when they finish.
            SetDeviceLockActivity.start(this);
        } else if (id == R.id.layout_device_lock_change) {
            startActivity(new Intent(this, ResetDeviceLockActivity.class));
        } else if (id == R.id.layout_device_lock_close) {
            // Started for a result under REQUEST_CODE_CLOSE_LOCK, which is the only request
            // onActivityResult acts on.
            UnLockDeviceLockActivity.start(this, REQUEST_CODE_CLOSE_LOCK, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The lock is cleared only after the current code was entered on the lock screen.
        if (requestCode == REQUEST_CODE_CLOSE_LOCK && resultCode == RESULT_OK) {
            // Reached only for the close-lock request with RESULT_OK. A cancelled unlock or any
            // other result leaves the stored code in place.
            DeviceLockHelper.clearPassword();
            ToastUtil.showToast(mContext, R.string.device_lock_closed);
        }
    }
}
