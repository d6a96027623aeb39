/*
 * Shows a profile card for one user id, using a landscape or portrait layout chosen from the
 * orientation at creation. Once the views are bound, it fetches the user through
 * UserInfoUtil.getOtherUserInfo, and initData fills in the name, age, avatar, signature,
 * last-login time, distance and relationship label. The follow button calls cancelAttention or
 * doAddAttention depending on isAttention, and the add-friend button calls AddFriendPresenter.
 * Each successful action fetches the user again so the card shows the new relation. Back presses
 * do not dismiss the card; the close button does.
 */
package com.evrinia.yueliao.module_game;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.request.RequestOptions;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.util.DateUtil;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.photo.GlideUtils;
import com.evrinia.yueliao.module_base.base.util.tools.DisplayUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;
import com.evrinia.yueliao.module_dynamic.DynamicHttpManager;
import com.evrinia.yueliao.module_dynamic.circle.utils.CornerTransform;
import com.evrinia.yueliao.module_im.adapter.AddFriendPresenter;

/**
 * 个人资料弹窗
 */
public class PersonalInfoDialog extends Dialog {

    /**
     * The profile shown; it is used for the fetch, for follow and friend requests, and to detect
     * the user's own profile.
     */
    String userId;
    ImageView pic;
    AppCompatTextView name;
    CheckBox sex;
    AppCompatTextView state;
    AppCompatTextView dis;
    AppCompatTextView time;
    AppCompatTextView info;
    ImageView attention;
    AppCompatTextView addFriend;
    ImageView close;
    LinearLayout llTop;
    View view;

    /**
     * Current follow state, set only through attention(). It decides what a tap on the follow
     * button does; it stays false until the first fetch sets it.
     */
    boolean isAttention = false;
    /**
     * Host for progress dialogs, toasts and the add-friend flow.
     */
    Activity mActivity;

    public PersonalInfoDialog(@NonNull Activity mActivity, String userId) {
        super(mActivity, R.style.dialogNoBg);
        this.userId = userId;
        this.mActivity = mActivity;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 隐藏状态栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is read once, so rotating while the dialog is open keeps the first layout.
        if (ScreenUtils.isLandscape())
            setContentView(R.layout.dialog_personal_info_landscape);
        else
            setContentView(R.layout.dialog_personal_info);
        setCancelable(false);
        pic = (ImageView) findViewById(R.id.pic);
        name = (AppCompatTextView) findViewById(R.id.name);
        sex = (CheckBox) findViewById(R.id.sex);
        state = (AppCompatTextView) findViewById(R.id.state);
        dis = (AppCompatTextView) findViewById(R.id.dis);
        time = (AppCompatTextView) findViewById(R.id.time);
        info = (AppCompatTextView) findViewById(R.id.info);
        attention = (ImageView) findViewById(R.id.attention);
        addFriend = (AppCompatTextView) findViewById(R.id.add_friend);
        llTop = (LinearLayout) findViewById(R.id.ll_top);
        view = findViewById(R.id.view);
        llTop.setClipChildren(true);
        llTop.setClipToPadding(true);
        attention.setOnClickListener(v -> {
            if (isAttention) {
                cancelAttention(userId);
            } else {
                doAddAttention(userId);
            }
        });

        addFriend.setOnClickListener(v -> {

            // On success it hides the button and fetches the user again so the relation label
            // updates.
            new AddFriendPresenter().addFriend(mActivity, 0, userId, false, isSucessed -> {
                if (isSucessed) {
                    addFriend.setVisibility(View.GONE);
                    getUserInfo();
                }
            });
        });
        close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(v -> dismiss());
        // The fetch comes after all views are bound, because initData writes to them.
        getUserInfo();
    }

    public void getUserInfo() {

            // The fetched user goes straight to initData, which requires it to be non-null.
            UserInfoUtil.getOtherUserInfo(userId, user -> {
                initData(user);
            });
        }

    private void initData(User user) {
        name.setText(UserInfoUtil.getNickName(user));
        if (user.getSex() == 0) {
            sex.setChecked(false);
        } else {
            sex.setChecked(true);
        }
        int age = DateUtil.getAge(user.getBirthday());
        sex.setText(String.valueOf(age));
        // 头像
        CornerTransform transformation = new CornerTransform(ModuleBase.getContext(), SizeUtils.dp2px(11));
        transformation.setExceptCorner(false, false, true, true);
        RequestOptions options = new RequestOptions()
                .transform(transformation);
        GlideUtils.loadImage(user.getHeadImgUrl(), pic, options);

        // 心情
        String description = user.getDescription();
        if (TextUtils.isEmpty(description)) {
            // An empty signature is replaced by a placeholder string.
            description = getContext().getString(R.string.signature_describe_empty);
        }
        info.setText(description);
        // Distance from the location helper's current latitude and longitude to the user's
        // location.
        String distanceInfo = DisplayUtil.getDistanceInfo(ModuleBase.getBdLocationHelper().getLatitude(),
                ModuleBase.getBdLocationHelper().getLongitude(), user.getLoc());
        // 时间,距离
        String friendlyTimeDesc = TimeUtil.getFriendlyTimeDesc(getContext(), user.getShowLastLoginTime() * 1000L);

        // On the user's own profile, it shows "自己" and the login time, and hides distance, the
        // separator, follow and add-friend.
        if (UserInfoUtil.isMy(userId)) {

            state.setText("自己");
            dis.setVisibility(View.INVISIBLE);
            view.setVisibility(View.INVISIBLE);
            time.setVisibility(View.VISIBLE);
            time.setText(friendlyTimeDesc);
            attention.setVisibility(View.INVISIBLE);
            addFriend.setVisibility(View.INVISIBLE);
        } else {

            // statusFriend is checked first (3 or 2 gives "好友", 1 gives "单向好友"), then status (1
            // "关注", 2 "相互关注", 5 "粉丝"), otherwise "陌生人". For example, statusFriend 0 with status 2
            // gives "相互关注".
            if (user.getFriends() != null) {
                // 我的关注信息
                if (user.getFriends().getStatusFriend() == 3) { // 正式好友
                    state.setText("好友");
                } else if (user.getFriends().getStatusFriend() == 1) { // 单向好友
                    state.setText("单向好友");
                } else if (user.getFriends().getStatusFriend() == 2) {
                    state.setText("好友");
                } else if (user.getFriends().getStatus() == 1) {
                    state.setText("关注");
                } else if (user.getFriends().getStatus() == 2) {
                    state.setText("相互关注");
                } else if (user.getFriends().getStatus() == 5) {
                    state.setText("粉丝");
                } else {
                    state.setText("陌生人");
                }
            } else {
                state.setText("陌生人");
            }

            if (TextUtils.isEmpty(friendlyTimeDesc)) {
                time.setVisibility(View.INVISIBLE);
            } else {
                time.setVisibility(View.VISIBLE);
                time.setText(friendlyTimeDesc);
            }
            if (TextUtils.isEmpty(distanceInfo)) {
                dis.setVisibility(View.INVISIBLE);
            } else {
                dis.setVisibility(View.VISIBLE);
                dis.setText(distanceInfo);
            }
            // The separator is shown only when both the time and the distance are shown.
            if (TextUtils.isEmpty(distanceInfo) || TextUtils.isEmpty(friendlyTimeDesc)) {
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.VISIBLE);
            }

            attention.setVisibility(View.VISIBLE);

            // Status 1 or 2 counts as already followed.
            if (user.getFriends() != null && (user.getFriends().getStatus() == 1 || user.getFriends().getStatus() == 2)) {

                attention(true);
            } else {
                attention(false);
            }
            // Hides add-friend for statusFriend 3 or 2, the same values labelled "好友".
            if (user.getFriends() != null && (user.getFriends().getStatusFriend() == 3 || user.getFriends().getStatusFriend() == 2)) {
                addFriend.setVisibility(View.GONE);
            } else {
                addFriend.setVisibility(View.VISIBLE);

            }

        }
    }


    /**
     * Shows a progress dialog, then sends the unfollow request. On success it marks the user as
     * not followed and fetches again; a result error shows the server message, and a failed call
     * shows a network-error toast.
     */
    private void cancelAttention(String fansUserId) {
        DialogUtil.showDefaulteMessageProgressDialog(mActivity);

        DynamicHttpManager.getInstance()
                .cancelAttention(fansUserId, "", false)
                .subscribe(result -> {
                    DialogUtil.dismissProgressDialog(mActivity);
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        attention(false);
                        getUserInfo();
                    } else {
                        ToastUtil.showToast(mActivity, result.getResultMsg());
                    }
                }, throwable -> {
                    DialogUtil.dismissProgressDialog(mActivity);
                    ToastUtil.showErrorNet(mActivity);
                });

    }

    /**
     * 关注
     */
    private void doAddAttention(String fansUserId) {
        // Same flow as cancelAttention, but the follow request marks the user as followed on
        // success.
        DialogUtil.showDefaulteMessageProgressDialog(mActivity);
        DynamicHttpManager.getInstance()
                .addAttention(fansUserId)
                .subscribe(
                        result -> {
                            DialogUtil.dismissProgressDialog(mActivity);
                            if (result.getResultCode() == Result.CODE_SUCCESS) {
                                attention(true);
                                getUserInfo();
                            } else {
                                ToastUtil.showToast(mActivity, result.getResultMsg());
                            }
                        }, throwable -> {
                            DialogUtil.dismissProgressDialog(mActivity);
                            ToastUtil.showErrorNet(mActivity);
                        });

    }

    /**
     * Stores the follow state and swaps the icon to match.
     */
    private void attention(boolean isAttention) {
        this.isAttention = isAttention;
        if (isAttention) {
            GlideUtils.loadImage(R.mipmap.ic_game_attention, attention);
        } else {
            GlideUtils.loadImage(R.mipmap.ic_game_no_attention, attention);
        }
    }

    /**
     * Callback form of the add-friend success handling: it hides the button and fetches the user
     * again on the given dialog.
     */
    static class AddFriendRefreshCallback implements AddFriendPresenter.AddFriendCallback {
        final PersonalInfoDialog dialog;

        AddFriendRefreshCallback(PersonalInfoDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void isSucessed(boolean isSucessed) {
            if (isSucessed) {
                dialog.addFriend.setVisibility(View.GONE);
                dialog.getUserInfo();
            }
        }
    }
}
