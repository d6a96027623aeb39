/*
 * Downloads the logged-in user's data in six independent parts (profile, address-book contacts,
 * friend list, attention list, labels and group rooms) and reports to a DownLoadDataContract. Each
 * part has its own status field, which moves from no-result to success or failed when its request,
 * or for friends and attention its background save, finishes. Every such finish calls endDownload.
 * endDownload waits until all six parts have a result, then calls onDownLoadFailed if any part
 * failed and onDownLoadSuccess otherwise. Calling startDownload again retries only the failed
 * parts. Friend saving also reports percentage progress through onProgressBarLoad.
 */
package com.evrinia.yueliao.module_base.base.mvp.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.crash.ReportUtil;
import com.evrinia.yueliao.module_base.base.db.bean.Contact;
import com.evrinia.yueliao.module_base.base.db.bean.Label;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.dao.ContactDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.LabelDao;
import com.evrinia.yueliao.module_base.base.db.dao.UserDao;
import com.evrinia.yueliao.module_base.base.db.interfaces.OnCompleteListener2;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.ChatManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.mvp.contract.DownLoadDataContract;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.thread.AsyncUtils;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;

import io.reactivex.functions.Consumer;

public class DownLoadDataPresenter {

    final DownLoadDataContract mDownLoadDataContract;
    private Context mContext;
    /**
     * Read once, at construction, from CoreManager's current self; it scopes the contact and label
     * writes to that user.
     */
    private String mLoginUserId;
    /**
     * Each status field holds one of these three values; NO_RESULT means the part has not answered
     * yet, and endDownload waits while any part is still in that state.
     */
    private final int STATUS_NO_RESULT = 0;
    private final int STATUS_FAILED = 1;
    private final int STATUS_SUCCESS = 2;
    private int user_info_download_status = STATUS_NO_RESULT;
    private int user_contact_download_status = STATUS_NO_RESULT;
    int user_friend_download_status = STATUS_NO_RESULT;
    int user_attention_download_status = STATUS_NO_RESULT;
    private int user_label_download_status = STATUS_NO_RESULT;
    private int user_room_download_status = STATUS_NO_RESULT;

    public DownLoadDataPresenter(DownLoadDataContract dataContract) {
        // The contract implementation must itself be a Context, or this cast throws
        // ClassCastException; toasts and the async helpers below use it.
        mContext = (Context) dataContract;
        mDownLoadDataContract = dataContract;
        mLoginUserId = CoreManager.requireSelf(ModuleBase.getContext()).getUserId();
    }
    /**
     * 开始下載數據
     */
    public void startDownload() {
        // Sent first on every call, even when every part has already succeeded; in that case no
        // request is made and neither final callback follows.
        mDownLoadDataContract.onDownLoading();
        // Failed parts go back to NO_RESULT so that endDownload waits for their new answer instead
        // of firing on the old failure, while SUCCESS parts are kept and skipped below. Example:
        // after a run in which only labels failed, a retry resets only the label status and sends
        // only downloadUserLabel, and its answer completes the set.
        if (user_info_download_status == STATUS_FAILED) user_info_download_status = STATUS_NO_RESULT;
        if (user_contact_download_status == STATUS_FAILED) user_contact_download_status = STATUS_NO_RESULT;
        if (user_friend_download_status == STATUS_FAILED) user_friend_download_status = STATUS_NO_RESULT;
        if (user_attention_download_status == STATUS_FAILED) user_attention_download_status = STATUS_NO_RESULT;
        if (user_label_download_status == STATUS_FAILED) user_label_download_status = STATUS_NO_RESULT;
        if (user_room_download_status == STATUS_FAILED) user_room_download_status = STATUS_NO_RESULT;
        // Requests are started one after another without waiting, so their results can arrive in
        // any order; each one independently calls endDownload.
        if (user_info_download_status != STATUS_SUCCESS) {
            downloadUserInfo();
        }
        if (user_contact_download_status != STATUS_SUCCESS) {
            downloadUserAddressBook();
        }
        if (user_attention_download_status != STATUS_SUCCESS) {
            downloadUserAttention();
        }
        if (user_label_download_status != STATUS_SUCCESS) {
            downloadUserLabel();
        }
        if (user_room_download_status != STATUS_SUCCESS) {
            downloadRoom();
        }
        if (user_friend_download_status != STATUS_SUCCESS) {
            loadUserFriendList();
        }
    }
    /**
     * 下載结束
     */
    final void endDownload() {
        // Does nothing until all six parts have a result. Example: with five parts at SUCCESS and
        // rooms still NO_RESULT, the first test is false and no callback is sent; when rooms
        // reports, the second test picks the outcome.
        if (user_info_download_status != STATUS_NO_RESULT &&
                user_contact_download_status != STATUS_NO_RESULT &&
                user_friend_download_status != STATUS_NO_RESULT &&
                user_attention_download_status != STATUS_NO_RESULT &&
                user_label_download_status != STATUS_NO_RESULT &&
                user_room_download_status != STATUS_NO_RESULT) {
            // A single failed part is enough to report failure, even if the other five succeeded.
            if (user_contact_download_status == STATUS_FAILED ||
                    user_friend_download_status == STATUS_FAILED
                    || user_attention_download_status == STATUS_FAILED
                    || user_info_download_status == STATUS_FAILED
                    || user_label_download_status == STATUS_FAILED
                    || user_room_download_status == STATUS_FAILED) {
                mDownLoadDataContract.onDownLoadFailed();
            } else {
                mDownLoadDataContract.onDownLoadSuccess();
            }
        }
    }
    /**
     * 下载UserInfo
     */
    @SuppressLint("CheckResult")
    private void downloadUserInfo() {
        BaseHttpManager.loadLoginUserInfo()
                .subscribe(new Consumer<ObjectResult<User>>() {
                    @Override
                    public void accept(ObjectResult<User> result) {
                        boolean isGetUserInfo = false;
                        if (result.getResultCode() == Result.CODE_SUCCESS) {
                            // Copies the offline time from the current self into the downloaded
                            // user, so that value is not replaced by the server copy when the user
                            // is stored.
                            result.getData().setOfflineTime(CoreManager.requireSelf(ModuleBase.getContext()).getOfflineTime());
                            // The QQ binding flag is 1 when the QQ user's nickname is non-empty
                            // and 0 otherwise, and the stored nickname becomes that name or an
                            // empty string; the next lines do the same for the Wx account. Both
                            // getQqUser and getWxUser must be non-null here.
                            result.getData().setIsQQBand(TextUtils.isEmpty(result.getData().getQqUser().getNickname())?0:1);
                            result.getData().setQqNickName(TextUtils.isEmpty(result.getData().getQqUser().getNickname())?"":result.getData().getQqUser().getNickname());
                            result.getData().setIsWXBand(TextUtils.isEmpty(result.getData().getWxUser().getNickname())?0:1);
                            result.getData().setWxNikeName(TextUtils.isEmpty(result.getData().getWxUser().getNickname())?"":result.getData().getWxUser().getNickname());
                            // The part counts as successful only when the server returned
                            // CODE_SUCCESS and UserDao reports the update succeeded; only then is
                            // CoreManager's shared self replaced, so a failed write leaves the
                            // previous self in place.
                            boolean b = UserDao.getInstance().updateByUser(result.getData());
                            if(b)CoreManager.setStaticSelf(result.getData());
                            if (b) {
                                isGetUserInfo = true;
                            }
                        }
                        if (isGetUserInfo) {
                            user_info_download_status = STATUS_SUCCESS;
                        } else {
                            user_info_download_status = STATUS_FAILED;
                        }
                        endDownload();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // A request error shows the network-error toast and fails the part; the
                        // other download handlers react to errors the same way.
                        ToastUtil.showErrorNet(mContext);
                        user_info_download_status = STATUS_FAILED;
                        endDownload();
                    }
                });
    }
    /**
     * 下载用户通讯录
     */
    @SuppressLint("CheckResult")
    private void downloadUserAddressBook() {
        BaseHttpManager.downloadUserAddressBook()
                .subscribe(new Consumer<ArrayResult<Contact>>() {
                    @Override
                    public void accept(ArrayResult<Contact> result) {
                        if (result.getResultCode() == Result.CODE_SUCCESS) {
                            // Success is set as soon as refreshContact returns, with the
                            // downloaded list stored under the login user id.
                            ContactDao.getInstance().refreshContact(mLoginUserId, result.getData());
                            user_contact_download_status = STATUS_SUCCESS;
                        } else {
                            user_contact_download_status = STATUS_FAILED;
                        }
                        endDownload();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        ToastUtil.showErrorNet(mContext);
                        user_contact_download_status = STATUS_FAILED;
                        endDownload();
                    }
                });
    }
    /**
     * 拉取好友列表
     */
    @SuppressLint("CheckResult")
    private void loadUserFriendList() {
        // The friend list and the attention list use the same request, differing only in the last
        // argument (2 here, 1 in downloadUserAttention), and both are stored through
        // FriendDao.addUserList. This part only becomes SUCCESS when the background save
        // completes, not when the response arrives.
        BaseHttpManager.loadUserFriendList(0, 1000, 2)
                .subscribe(new Consumer<ArrayResult<User>>() {
                    @Override
                    public void accept(ArrayResult<User> result) {
                        if (result.getResultCode() == Result.CODE_SUCCESS) {
                            // Saving runs off the UI thread; the error handler reports, then shows
                            // a toast and marks the part failed on the UI thread.
                            AsyncUtils.doAsync(mContext, e -> { // Error
                                ReportUtil.post("保存好友失败，", e);
                                AsyncUtils.runOnUiThread(mContext, ctx -> {
                                    ToastUtil.showToast(ctx, R.string.data_exception);
                                    user_friend_download_status = STATUS_FAILED;
                                    endDownload();
                                });
                            }, context -> FriendDao.getInstance().addUserList(result.getData(), new OnCompleteListener2() {
                                // Starting at -1 makes the first progress callback, even one at 0
                                // percent, always get forwarded.
                                private int lastRate = -1;

                                @Override
                                public void onLoading(int finished, int total) {
                                    // Example: 37 of 200 users saved gives 37f / 200 = 0.185,
                                    // times 100 is 18.5, and the cast truncates that to 18.
                                    int rate = (int) ((float) finished / total * 100);
                                    // Progress is posted to the UI thread only when the whole
                                    // percentage changes, so the view gets at most one update per
                                    // distinct percent however many users are saved.
                                    if (rate != lastRate) {
                                        context.uiThread(ctx -> mDownLoadDataContract.onProgressBarLoad(rate));
                                        lastRate = rate;
                                    }
                                }

                                @Override
                                public void onCompleted() {
                                    // The status change and endDownload run on the UI thread, as
                                    // they do on the save-error path above.
                                    context.uiThread(ctx -> {
                                        user_friend_download_status = STATUS_SUCCESS;
                                        endDownload();
                                    });
                                }
                            }));

                        } else {
                            // A non-success result code fails the part at once, without saving
                            // anything.
                            user_friend_download_status = STATUS_FAILED;
                            endDownload();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        ToastUtil.showErrorNet(mContext);
                        user_friend_download_status = STATUS_FAILED;
                        endDownload();
                    }
                });
    }
    /**
     * 下载 用户关注的好友
     */
    @SuppressLint("CheckResult")
    private void downloadUserAttention() {
        // Saved the same way as the friend list, but onLoading is empty below, so
        // onProgressBarLoad only ever reflects the friend-list save.
        BaseHttpManager.loadUserFriendList(0, 1000, 1)
                .subscribe(new Consumer<ArrayResult<User>>() {
                    @Override
                    public void accept(ArrayResult<User> result) {
                        if (result.getResultCode() == Result.CODE_SUCCESS) {
                            AsyncUtils.doAsync(mContext, e -> { // Error
                                ReportUtil.post("保存关注好友失败，", e);
                                AsyncUtils.runOnUiThread(mContext, ctx -> {
                                    ToastUtil.showToast(ctx, R.string.data_exception);
                                    user_attention_download_status = STATUS_FAILED;
                                    endDownload();
                                });
                            }, context -> FriendDao.getInstance().addUserList(result.getData(), new OnCompleteListener2() {
                                @Override
                                public void onCompleted() {
                                    context.uiThread(ctx -> {
                                        user_attention_download_status = STATUS_SUCCESS;
                                        endDownload();
                                    });
                                }

                                @Override
                                public void onLoading(int i, int i1) {

                                }
                            }));
                        } else {
                            user_attention_download_status = STATUS_FAILED;
                            endDownload();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        ToastUtil.showErrorNet(mContext);
                        user_attention_download_status = STATUS_FAILED;
                        endDownload();
                    }
                });
    }
    /**
     * 下载 用户的标签列表
     */
    @SuppressLint("CheckResult")
    private void downloadUserLabel() {
        BaseHttpManager.loadUserLabelList()
                .subscribe(new Consumer<ArrayResult<Label>>() {
                    @Override
                    public void accept(ArrayResult<Label> result) {
                        if (result.getResultCode() == Result.CODE_SUCCESS) {
                            // Labels are written through LabelDao under the login user id, and
                            // success is set right after that call returns.
                            LabelDao.getInstance().refreshLabel(mLoginUserId, result.getData());
                            user_label_download_status = STATUS_SUCCESS;
                            endDownload();
                        } else {
                            user_label_download_status = STATUS_FAILED;
                            endDownload();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        ToastUtil.showErrorNet(mContext);
                        user_label_download_status = STATUS_FAILED;
                        endDownload();
                    }
                });
    }
    /**
     * 獲取群聊列表
     */
    @SuppressLint("CheckResult")
    private void downloadRoom() {
        // Group rooms come from ChatManager.loadRoomList. The result code is not inspected: any
        // emitted result marks this part successful, and only an error marks it failed.
        ChatManager.getInstance().loadRoomList()
                .subscribe(new Consumer<ArrayResult<MucRoomBean>>() {
                    @Override
                    public void accept(ArrayResult<MucRoomBean> result) {
                        user_room_download_status = STATUS_SUCCESS;
                        endDownload();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        ToastUtil.showErrorNet(mContext);
                        user_room_download_status = STATUS_FAILED;
                        endDownload();
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void loadMembers(String roomId) {
    }

}
