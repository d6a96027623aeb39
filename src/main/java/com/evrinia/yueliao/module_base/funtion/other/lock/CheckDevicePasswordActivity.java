/*
 * Screen for checking the device unlock password; it only runs the base setup and shows its
 * layout, with no input handling here.
 */
package com.evrinia.yueliao.module_base.funtion.other.lock;

import android.os.Bundle;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;

/**
 * 验证设备解锁密码的Activity
 */
public class CheckDevicePasswordActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_device_password);

    }
}
