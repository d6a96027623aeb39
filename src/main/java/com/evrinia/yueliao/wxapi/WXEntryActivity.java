/*
 * Receives callbacks from the WeChat SDK and turns them into one of three account actions: WeChat
 * login, binding a WeChat account to the current user, or a withdrawal to WeChat. onCreate and
 * onNewIntent pass each incoming intent to the SDK, which calls back into onResp. The state string
 * of a successful authorization picks the action. Binding and code upload run as RxJava requests
 * that show a progress dialog while subscribed and close the activity when they end. A successful
 * upload opens a pay-password dialog whose input signs and sends the withdrawal, while share
 * results and failed authorizations simply close the screen.
 */
package com.evrinia.yueliao.wxapi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.evrinia.yueliao.R;
import com.evrinia.yueliao.module_base.base.bean.WXUploadResult;
import com.evrinia.yueliao.module_base.base.db.dao.UserDao;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.manager.PayManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.decode.Md5Util;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.pay.password.PayPasswordVerifyDialog;
import com.evrinia.yueliao.module_base.funtion.pay.transfer.activity.QuXianActivity;
import com.evrinia.yueliao.module_login.LoginHttpManager;
import com.evrinia.yueliao.module_login.ModuleLogin;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.math.BigDecimal;
import java.util.Objects;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {


    /**
     * SDK handle created in onCreate and reused by onNewIntent, so every delivery is routed to
     * this activity's onResp.
     */
    private IWXAPI api;

    private int mOldLoginStatus;

    // 微信返回结果 - 登录
    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    // 微信返回结果 - 分享
    private static final int RETURN_MSG_TYPE_SHARE = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vx_result);

        // The third argument turns off signature checking for this handle; handleIntent then
        // decodes the launching intent and calls back into this class.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.handleIntent(getIntent(), this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent consistent with the response being handled
        // when the activity is reused rather than recreated.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Type 1 is the authorization reply and the only one carrying a code; every other type,
        // share replies included, is only logged and closes the screen.
        if (baseResp.getType() == RETURN_MSG_TYPE_LOGIN) {
            SendAuth.Resp auth = ((SendAuth.Resp) baseResp);
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    finish();
                    break;
                // The state echoed back from the authorization request selects the action;
                // Objects.equals tolerates a null state, which falls through to the withdrawal
                // upload like any other unmatched value.
                case BaseResp.ErrCode.ERR_OK:
                    if (Objects.equals(auth.state, "login")) {//登录
                        // The login branch does not call finish here, unlike the other two
                        // branches whose callbacks close the screen.
                        LoginHttpManager.getInstance(this).loginByWX(auth.code);
                    } else if (Objects.equals(auth.state, "band")) {
                        bandVXAccount(auth.code);
                    } else {
                        uploadVXCodeToService(auth.code);
                    }
                    break;
                default:
                    finish();
                    break;
            }


        } else {
            LogUtil.i("WXShare==========resp.errCode:" + baseResp.errCode);
            finish();

        }

    }

    /**
     * Binds the WeChat account behind the code to the logged-in user, then mirrors the result
     * locally.
     */
    @SuppressLint("CheckResult")
    private void bandVXAccount(String code) {
        LogUtil.e("bandAccount");
        WXEntryActivity acitivity = this;
        // The progress dialog appears in doOnSubscribe, so both consumers must dismiss it before
        // finishing.
        PayManager.getInstance().bandThirdAccount("2", code, null)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        DialogUtil.showDefaulteMessageProgressDialog(acitivity);
                    }
                })
                .subscribe(new Consumer<ObjectResult<WXUploadResult>>() {
                    @Override
                    public void accept(ObjectResult<WXUploadResult> result) {
                        DialogUtil.dismissProgressDialog(acitivity.getSupportFragmentManager());
                        if (Result.checkSuccess(acitivity.getApplicationContext(), result)) {
                            // The bound flag and nickname are written both to the in-memory self
                            // user and to the UserDao row for the same user id, keeping the two in
                            // step.
                            CoreManager.requireSelf(ModuleLogin.getContext()).setIsWXBand(1);
                            CoreManager.requireSelf(ModuleLogin.getContext()).setWxNikeName(result.getData().getNickname());
                            UserDao.getInstance().updateisWXBand(CoreManager.requireSelf(ModuleLogin.getContext()).getUserId(), 1);
                            UserDao.getInstance().updateWXNikeName(CoreManager.requireSelf(ModuleLogin.getContext()).getUserId(), result.getData().getNickname());
                            ToastUtil.showToast(mContext,"绑定微信成功");
                        }
                        // Finishing happens whether or not the server reported success; only a
                        // success changes the stored flags.
                        acitivity.finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        DialogUtil.dismissProgressDialog(acitivity.getSupportFragmentManager());
                        ToastUtil.showErrorData(acitivity);
                        acitivity.finish();
                    }
                });

    }


    /**
     * Sends the authorization code to the server to obtain the openid that the withdrawal
     * signature needs.
     */
    @SuppressLint("CheckResult")
    private void uploadVXCodeToService(String code) {
        WXEntryActivity activity = this;
        PayManager.getInstance().uploadVXCodeToService(code)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        DialogUtil.showDefaulteMessageProgressDialog(activity);
                    }
                })
                .subscribe(new Consumer<ObjectResult<WXUploadResult>>() {
                    @Override
                    public void accept(ObjectResult<WXUploadResult> result) {
                        DialogUtil.dismissProgressDialog(activity.getSupportFragmentManager());
                        // Success needs both the success code and a payload; a success code with
                        // null data is treated as a failure.
                        if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
                            activity.transfer(result.getData().getOpenid());
                        } else {
                            Toast.makeText(activity, "绑定服务器失败", Toast.LENGTH_SHORT).show();
                            activity.finish();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Request errors close the screen silently, unlike the binding flow, which
                        // shows an error toast.
                        DialogUtil.dismissProgressDialog(activity.getSupportFragmentManager());
                        activity.finish();
                    }
                });

    }

    /**
     * Asks for the pay password and, once it is entered, submits a withdrawal of
     * QuXianActivity.amount signed with the given openid.
     */
    private void transfer(String vxOpenid) {

        PayPasswordVerifyDialog payPasswordVerifyDialog = new PayPasswordVerifyDialog(this);
        payPasswordVerifyDialog.setAction(getString(R.string.withdraw));
        // The static amount is parsed as an integer count of hundredths and shown with two
        // decimals: an amount of "1050" gives BigDecimal 10.50 and the label "10.50". It must hold
        // a plain integer string, or parsing throws before the dialog shows.
        payPasswordVerifyDialog.setMoney(BigDecimal.valueOf(Integer.valueOf(QuXianActivity.amount), 2).toPlainString());
        payPasswordVerifyDialog.setOnInputFinishListener(new PayPasswordVerifyDialog.OnInputFinishListener() {
            @Override
            public void onInputFinish(String password) {
                WXEntryActivity activity = WXEntryActivity.this;
                String userId = CoreManager.getSelf(mContext).getUserId();
                String time = String.valueOf(TimeUtil.sk_time_current_time());
                // The signature nests hashes as MD5(openid + userId + MD5(accessToken + amount +
                // time) + MD5(password)); the same amount and time strings are sent alongside, so
                // the time computed here must be the one passed to withDrawVX.
                String sign = Md5Util.toMD5(vxOpenid + userId + Md5Util.toMD5(CoreManager.getSelfStatus(mContext).accessToken + QuXianActivity.amount + time) + Md5Util.toMD5(password));
                PayManager.getInstance().withDrawVX(QuXianActivity.amount, time, sign)
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                DialogUtil.showDefaulteMessageProgressDialog(activity);
                            }
                        })
                        .subscribe(new Consumer<ObjectResult<WXUploadResult>>() {
                            @Override
                            public void accept(ObjectResult<WXUploadResult> result) throws Exception {
                                DialogUtil.dismissProgressDialog(activity.getSupportFragmentManager());
                                if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
                                    ToastUtil.showToast(activity,R.string.tip_withdraw_success);
                                } else {
                                    // On a server-side failure the server's own message is shown
                                    // instead of a fixed text.
                                    ToastUtil.showToast(activity,result.getResultMsg());
                                }
                                activity.finish();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) throws Exception {
                                DialogUtil.dismissProgressDialog(activity.getSupportFragmentManager());
                                activity.finish();
                                ToastUtil.showErrorData(activity);
                            }
                        });
            }
        });
        // Dismissing the dialog finishes the activity, so closing it without entering a password
        // ends the flow.
        payPasswordVerifyDialog.setOnDismissListener(dialog -> WXEntryActivity.this.finish());
        payPasswordVerifyDialog.show();
    }
}
