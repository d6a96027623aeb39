/*
 * Fetches the app's server configuration over HTTP and decides whether startup may continue. Any
 * failed or unusable response falls back to the configuration saved by CoreManager, and then to
 * CoreManager's default. setConfig then checks the Android disable setting. The ConfigListener is
 * called only when a configuration exists and this version is not blocked; a blocked version shows
 * a dialog that ends the process instead.
 */
package com.evrinia.yueliao.module_base.base.config;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.crash.ReportUtil;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.tools.DeviceInfoUtil;
import com.evrinia.yueliao.module_base.base.util.tools.SystemUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.dialog.TipDialog;

import java.util.HashMap;

import okhttp3.Call;

/**
 * 获取服务端配置帮助类
 */
public class ConfigUtil {

    /**
     * Invoked at most once per loadConfig, and never when no configuration is available or the
     * version is blocked.
     */
    public interface ConfigListener {
        void onCompleted();
    }

    private final Activity mActivity;
    
    public ConfigUtil(Activity activity) {
        mActivity = activity;
    }

    public void loadConfig(String url, final ConfigListener configListener) {
        HashMap<String, String> params = new HashMap<>();
        // The URL is recorded as crash-report user data before the request, so a failure during
        // loading can be traced to the endpoint used.
        ReportUtil.putUserData("configUrl", url);
        HttpUtil.get().url(url)
                .params(params)
                .build()
                .execute(new BaseCallback<ConfigBean>(ConfigBean.class) {

                    @Override
                    public void onResponse(ObjectResult<ConfigBean> result) {
                        ConfigBean config = null;
                        // Success needs a non-null result, non-null data and the success code;
                        // anything else reads the saved configuration instead.
                        if (result != null && result.getData() != null && result.getResultCode() == Result.CODE_SUCCESS) {
                            ToastUtil.showToast(mActivity, "获取网络配置成功，使用服务端返回的配置并更新本地配置");
                            LogUtil.d("获取网络配置成功，使用服务端返回的配置并更新本地配置");
                            config = result.getData();

                            // An empty address leaves the previously stored "cluster_area" value
                            // in place rather than clearing it.
                            if (!TextUtils.isEmpty(config.getAddress())){
                                SPUtils.putString(mActivity, "cluster_area", config.getAddress());
                            }

                            CoreManager.saveConfigBean(config);
                        } else {
                            LogUtil.i("获取网络配置失败，使用已经保存了的配置");
                            config = CoreManager.readConfigBean();
                        }
                        // Both branches converge here, and the saved configuration read in the
                        // failure branch may still be null.
                        setConfig(config, configListener);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LogUtil.e("获取网络配置失败，使用已经保存了的配置");
                        // A network error takes the same fallback path as an unsuccessful
                        // response.
                        ConfigBean config = CoreManager.readConfigBean();
                        setConfig(config, configListener);
                    }
                });
    }

    /**
     * 设置服务端配置
     *
     * @param config 服务端或本地保存的配置，为空时使用默认配置
     * @param configListener 配置可用且版本未被禁用时回调
     */
    private void setConfig(ConfigBean config, ConfigListener configListener) {
        if (config == null) {
            config = CoreManager.getDefaultConfig(mActivity);
            // If the default is also missing, a tip is shown and the listener is never called, so
            // the caller's flow stops here.
            if (config == null) {
                DialogUtil.tip(mActivity, mActivity.getString(R.string.tip_get_config_failed));
                return;
            }
            // The default is saved so that later failed loads find a stored configuration.
            CoreManager.saveConfigBean(config);
        }
        // 判断当前版本是否过期
        if (TextUtils.isEmpty(config.getAndroidDisable())
                || !blockVersion(config.getAndroidDisable(), config.getAndroidAppUrl())) {
            configListener.onCompleted();
        }
    }

    /**
     * 禁封版本
     *
     * @param androidDisable 被禁用的版本
     * @param appUrl 新版本下载地址
     * @return true表示版本过期
     */
    private boolean blockVersion(String androidDisable, final String appUrl) {
        // Only an installed version name that SystemUtil.compare ranks above the disabled one
        // passes; equal or lower versions are blocked.
        if (SystemUtil.compare(DeviceInfoUtil.getVersionName(mActivity), androidDisable) > 0) {
            return false;
        }
        TipDialog tipDialog = new TipDialog(mActivity);
        tipDialog.setTip(mActivity.getString(R.string.tip_version_disabled));
        // Dismissing the dialog tries to open the download URL, then finishes the activity and
        // exits even if the launch threw.
        tipDialog.setOnDismissListener(dialogInterface -> {
            // 打开浏览器下载最新版本
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(appUrl));
                mActivity.startActivity(intent);
            } catch (Exception ignored) {
            }
            mActivity.finish();
            System.exit(0);
        });
        tipDialog.show();
        // Returning true stops setConfig from calling the listener while the dialog is shown.
        return true;
    }
}
