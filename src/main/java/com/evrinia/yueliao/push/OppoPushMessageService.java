/*
 * Registers the device with the HeyTap (OPPO) push SDK, uploads the resulting registration id to
 * the server, and serves as the SDK's message service. init first checks device support, then
 * registers. Its onRegister callback hands the id to putRegId along with the current access token,
 * and putRegId uploads only when that token is non-null. The three message handlers pass each
 * message straight to the SDK base class.
 */
package com.evrinia.yueliao.push;

import android.annotation.SuppressLint;
import android.content.Context;

import com.heytap.mcssdk.PushService;
import com.heytap.mcssdk.PushManager;
import com.heytap.mcssdk.callback.PushAdapter;
import com.heytap.mcssdk.mode.AppMessage;
import com.heytap.mcssdk.mode.CommandMessage;
import com.heytap.mcssdk.mode.SptDataMessage;
import com.evrinia.yueliao.YLApplication;
import com.evrinia.yueliao.module_base.base.crash.ReportUtil;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;


public class OppoPushMessageService extends PushService {
    private static final String TAG = "OppoPushMessageService";

    public static void init(final Context ctx) {

        // Unsupported devices skip registration entirely, so onRegister and putRegId never run
        // there.
        if (!PushManager.isSupportPush(ctx)) {
            return;
        }
        PushManager.getInstance().register(ctx, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET", new PushAdapter() {
            @Override
            public void onRegister(int i, String s) {

                // The access token is read when the callback fires, not when init is called.
                putRegId(CoreManager.requireSelfStatus(ctx).accessToken, s);
            }
        });
    }

    @SuppressLint("CheckResult")
    public static void putRegId(String accessToken, String regId) {
        // The token is masked as *** in the log, so only whether it is null can be seen.
        LogUtil.d("putRegId() called with: accessToken = [" + (accessToken == null ? "null" : "***") + "], regId = [" + regId + "]" +
                "userId=" + CoreManager.getSelf(YLApplication.getContext()).getUserId());
        // The token is only checked here, not sent with the upload; a null one means the upload is
        // skipped and reported instead.
        if (accessToken == null) {
            ReportUtil.post("access token is null");
            return;
        }
        BaseHttpManager.uploadOppoPushRegId(regId).subscribe(result -> {
            LogUtil.i("上传oppo regId，onResponse: status = " + result.getResultCode());
        }, e -> {
            ReportUtil.post("上传oppo regId失败，", e);
        });
    }

    @Override
    public void processMessage(Context context, CommandMessage mcsMessage) {
        super.processMessage(context, mcsMessage);

    }

    @Override
    public void processMessage(Context context, AppMessage appMessage) {
        super.processMessage(context, appMessage);
    }

    @Override
    public void processMessage(Context context, SptDataMessage spMessage) {
        super.processMessage(context.getApplicationContext(), spMessage);

    }
}
