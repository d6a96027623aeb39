/*
 * Shows the signed-in user's profile page: avatar, nickname, account, friend/attention/fan/group
 * counts and up to three avatars from the latest game record. Each tap is routed to another
 * screen, either through an Intent or an ARouter path. Views are first filled from the cached self
 * user held by CoreManager. Each resume then refreshes them from the server, or shows a
 * placeholder for a tourist. The scan entry asks for camera permission, opens a scanner and sorts
 * the decoded text into payment, receipt, user, group, web-login or plain-URL handling. Scanned
 * groups go through a local membership check, a server room lookup and a join call.
 */
package com.evrinia.yueliao.module_mine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.example.qrcode.ScannerActivity;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.crash.ReportUtil;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.db.dao.UserDao;
import com.evrinia.yueliao.module_base.base.db.helper.InternationalizationHelper;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.RegexUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.DisplayUtil;
import com.evrinia.yueliao.module_base.base.util.tools.SystemUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.util.tools.UiUtil;
import com.evrinia.yueliao.module_base.base.view.fragment.EasyFragment;
import com.evrinia.yueliao.module_base.base.webview.WebViewActivity;
import com.evrinia.yueliao.module_base.funtion.game.GameFightBean;
import com.evrinia.yueliao.module_base.funtion.group.SearchUserAndRoomBean;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;
import com.evrinia.yueliao.module_mine.code.QRcodeActivity;
import com.evrinia.yueliao.module_mine.contacts.ContactsTabActivity;
import com.evrinia.yueliao.module_mine.feedback.FeedbackActivity;
import com.evrinia.yueliao.module_mine.personal.PersonalCenterActivity;
import com.evrinia.yueliao.module_mine.setting.SettingActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import de.greenrobot.event.EventBus;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Map;

public class MineFragment extends EasyFragment implements View.OnClickListener {
    private TextView setTv, mNickNameTv, mAccountTv;
    private ImageView mAvatarImg;
    private TextView mTvFriendCount;
    private TextView mTvAttentionCount;
    private TextView mTvFansCount;
    private TextView mTvGroupsCount;
    /**
     * Re-read from UserInfoUtil on every createdInit and resumeInit. When true, no server loads
     * run and only the placeholder is shown.
     */
    boolean isTourist;
    private RoundedImageView mImgGameFightUser1, mImgGameFightUser2, mImgGameFightUser3;
    public static final int REQUEST_CIRCLE_BG_CHANGE = 101;
    /**
     * Passed to requestPermissions for the camera and matched again in onRequestPermissionsResult
     * before the scanner is opened.
     */
    public static final int requestCode_camera = 2783;//相机权限

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_me;
    }

    /**
     * Binding happens only when isViewCreated is true, because initView calls findViewById, which
     * needs the inflated fragment_me layout.
     */
    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean isViewCreated) {
        if (isViewCreated) {
            initView();
            createdInit();
        }

    }

    /**
     * Unlike resumeInit, this does not call updateUI. The profile views were just filled from the
     * cached self user by initView, so only the game record is fetched here.
     */
    private void createdInit() {
        isTourist = UserInfoUtil.isTourist();
        if (!isTourist) {
            getNewGameFightRecord();
            hideTourist();
        } else {
            showTourist(ModuleBase.getContext().getString(R.string.no_login_my), R.mipmap.ic_no_login_my);
        }
    }

    /**
     * Runs on every onResume. For a non-tourist it re-shows the cached avatar and nickname,
     * downloads fresh profile data and reloads the game record. Edits made on other screens
     * therefore appear when the user comes back.
     */
    private void resumeInit() {
        isTourist = UserInfoUtil.isTourist();
        if (!isTourist) {
            updateUI();
            getNewGameFightRecord();
            hideTourist();
        } else {
            showTourist(ModuleBase.getContext().getString(R.string.no_login_my), R.mipmap.ic_no_login_my);
        }
    }

    /**
     * When the fragment becomes visible, for example on a pager tab switch, only the account and
     * nickname text are rewritten from the cached self user. Counts and avatar are left as they
     * are.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            mAccountTv.setText("悦玩号：" + CoreManager.requireSelf(ModuleUser.getContext()).getAccount());
            mNickNameTv.setText(CoreManager.requireSelf(ModuleUser.getContext()).getNickName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeInit();
    }

    /**
     * Wires every clickable row to onClick and keeps references to the views that later refreshes
     * write into. All values here come from the cached self user, with no network call. Each count
     * is appended to "" so setText receives a String showing the number itself.
     */
    private void initView() {
        setTv = (TextView) findViewById(R.id.SettingTv);
        setTv.setText(InternationalizationHelper.getString("JXSettingVC_Set"));
        findViewById(R.id.layout_me_info).setOnClickListener(this);
        findViewById(R.id.account_number_tv).setOnClickListener(this);
        findViewById(R.id.img_center_copy).setOnClickListener(this);
        findViewById(R.id.my_collection_tv).setOnClickListener(this);
        findViewById(R.id.layout_game_tip).setOnClickListener(this);
        findViewById(R.id.my_wallet_rl).setOnClickListener(this);
        findViewById(R.id.layout_me_qrcode).setOnClickListener(this);
        findViewById(R.id.layout_scanning).setOnClickListener(this);
        findViewById(R.id.setting_rl).setOnClickListener(this);
        findViewById(R.id.layout_me_friend).setOnClickListener(this);
        findViewById(R.id.layout_me_attention).setOnClickListener(this);
        findViewById(R.id.layout_me_fans).setOnClickListener(this);
        findViewById(R.id.layout_me_groups).setOnClickListener(this);
        findViewById(R.id.rl_sfeedback_app).setOnClickListener(this);
        findViewById(R.id.tv_multi_account).setOnClickListener(this);
        mAvatarImg = (ImageView) findViewById(R.id.avatar_img);
        mNickNameTv = (TextView) findViewById(R.id.nick_name_tv);
        mAccountTv = (TextView) findViewById(R.id.account_number_tv);
        mTvFriendCount = (TextView) findViewById(R.id.tv_me_friend);
        mTvAttentionCount = (TextView) findViewById(R.id.tv_me_attention);
        mTvFansCount = (TextView) findViewById(R.id.tv_me_fans);
        mTvGroupsCount = (TextView) findViewById(R.id.tv_me_groups);
        mAccountTv.setText("悦玩号：" + CoreManager.requireSelf(ModuleUser.getContext()).getAccount());
        AvatarHelper.getInstance().displayPersonalAvatar(
                CoreManager.requireSelf(ModuleUser.getContext()).getUserId(), mAvatarImg, false);
        mNickNameTv.setText(CoreManager.requireSelf(ModuleUser.getContext()).getNickName());
        // Friends, attention, fans and groups counts are written in the same order that
        // downloadUserInfo later rewrites them.
        mTvFriendCount.setText(CoreManager.requireSelf(ModuleUser.getContext()).getFriendsCount() + "");
        mTvAttentionCount.setText(CoreManager.requireSelf(ModuleUser.getContext()).getAttCount() + "");
        mTvFansCount.setText(CoreManager.requireSelf(ModuleUser.getContext()).getFansCount() + "");
        mTvGroupsCount.setText(CoreManager.requireSelf(ModuleUser.getContext()).getRoomCount() + "");
        mImgGameFightUser1 = (RoundedImageView) findViewById(R.id.img_game_fight_user1);
        mImgGameFightUser2 = (RoundedImageView) findViewById(R.id.img_game_fight_user2);
        mImgGameFightUser3 = (RoundedImageView) findViewById(R.id.img_game_fight_user3);

        // The share row label is built by inserting the app name into the share_app format string.
        TextView tvShareApp = (TextView) findViewById(R.id.tv_share_app);
        tvShareApp.setText(getString(R.string.share_app, getString(R.string.app_name)));
        // Sends a plain-text ACTION_SEND through the system chooser. The text is sms_content
        // formatted with the user's account, followed by the configured website. The same string
        // is also used as the chooser title.
        findViewById(R.id.rl_share_app).setOnClickListener((view) -> {
            Intent textIntent = new Intent();
            textIntent.setType("text/plain");
            textIntent.setAction(Intent.ACTION_SEND);
            textIntent.putExtra(Intent.EXTRA_TEXT,
                    getString(R.string.sms_content,
                            CoreManager.requireSelf(ModuleUser.getContext()).getAccount()) + CoreManager.getConfig().website);
            startActivity(Intent.createChooser(textIntent, getString(R.string.sms_content,
                    CoreManager.requireSelf(ModuleUser.getContext()).getAccount()) + CoreManager.getConfig().website));
        });
    }

    /**
     * Dispatches every registered row by view id. The isNormalClick guard runs first, so a rapid
     * second tap is dropped before any screen is opened.
     */
    @Override
    public void onClick(View v) {
        if (!UiUtil.isNormalClick(v)) {
            // 防止连续点击
            return;
        }
        int i = v.getId();
        if (i == R.id.layout_me_info) {
            // When the config's isDynamic flag is 1, the personal center is opened through the
            // dynamic module's ARouter route, which returns no result. Otherwise the local
            // PersonalCenterActivity is started with request code 1, which onActivityResult
            // answers with updateUI.
            if (CoreManager.readConfigBean().getIsDynamic()==1) {
                ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                        .withString("userId", CoreManager.getUserID(getContext()))
                        .withString("KEY_FROM_ADD_TYPE", "6")
                        .withString("KEY_FROM_ADD_NEW_TYPE", "16")
                        .navigation();
            } else {
                Intent intent2 = new Intent(getActivity(), PersonalCenterActivity.class);
                intent2.putExtra("userId", CoreManager.getUserID(getContext()));
                intent2.putExtra("KEY_FROM_ADD_TYPE", "6");
                intent2.putExtra("KEY_FROM_ADD_NEW_TYPE", "16");
                startActivityForResult(intent2, 1);
            }
        } else if (i == R.id.layout_me_friend) {
            // The four contact rows open the same ContactsTabActivity and differ only in
            // tabPosition: 0 friends, 1 attention, 2 fans, 3 groups. The groups tab additionally
            // carries type "my".
            Intent intent1 = new Intent(getActivity(), ContactsTabActivity.class);
            intent1.putExtra("tabPosition", 0);
            startActivity(intent1);
        } else if (i == R.id.layout_me_attention) {
            Intent intent1 = new Intent(getActivity(), ContactsTabActivity.class);
            intent1.putExtra("tabPosition", 1);
            startActivity(intent1);
        } else if (i == R.id.layout_me_fans) {
            Intent intent1 = new Intent(getActivity(), ContactsTabActivity.class);
            intent1.putExtra("tabPosition", 2);
            startActivity(intent1);
        } else if (i == R.id.layout_me_groups) {
            Intent intent1 = new Intent(getActivity(), ContactsTabActivity.class);
            intent1.putExtra("tabPosition", 3);
            intent1.putExtra("type", "my");
            startActivity(intent1);
        } else if (i == R.id.img_center_copy || i == R.id.account_number_tv) {
            SystemUtil.copyText(getActivity().getApplicationContext(),
                    CoreManager.requireSelf(ModuleUser.getContext()).getAccount());
            ToastUtil.showToast(getContext(), "复制成功");
        } else if (i == R.id.my_collection_tv) {
            ARouter.getInstance().build("/im/MyCollectionActivity").navigation();
        } else if (i == R.id.my_wallet_rl) {
            ARouter.getInstance().build("/pay/MyWalletActivity2").navigation();
        } else if (i == R.id.layout_scanning) {
            // If the camera permission is already granted, the scanner opens at once. Otherwise
            // the fragment's own requestPermissions is used, so the answer comes back to this
            // fragment's onRequestPermissionsResult, which opens the scanner there.
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                openScanQRCode();
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        requestCode_camera);
            }
        } else if (i == R.id.layout_game_tip) {
            ARouter.getInstance().build("/game/GameFightHistoryActivity").navigation();
        } else if (i == R.id.layout_me_qrcode) {
            // Shows the user's own QR code: isgroup is false and userid is the self user id.
            Intent intent3 = new Intent(getActivity(),
                    QRcodeActivity.class);
            intent3.putExtra("isgroup", false);
            intent3.putExtra("userid",
                    CoreManager.requireSelf(ModuleUser.getContext()).getUserId());
            startActivity(intent3);
        } else if (i == R.id.rl_sfeedback_app) {
            startActivity(new Intent(getActivity(), FeedbackActivity.class));
        } else if (i == R.id.setting_rl) {
            startActivity(new Intent(getActivity(), SettingActivity.class));
        } else if (i == R.id.tv_multi_account) {
            ARouter.getInstance().build("/login/MultiAccountActivity").navigation();
        }
    }

    /**
     * 打开扫描页面
     */
    public void openScanQRCode() {
        // Sizes the scan frame as 200 by 200 dp with 100 dp of top padding, each converted to
        // pixels by DisplayUtil.dip2px. It also passes true for is_enable_scan_from_pic. Request
        // code 888 is what onActivityResult uses to recognise the scan result.
        Intent intent = new Intent(getActivity(), ScannerActivity.class);
        intent.putExtra("scan_frame_width", DisplayUtil.dip2px(getContext(), 200));
        intent.putExtra("scan_frame_height", DisplayUtil.dip2px(getContext(), 200));
        intent.putExtra("scan_frame_top_padding", DisplayUtil.dip2px(getContext(), 100));
        intent.putExtra("is_enable_scan_from_pic", true);
        startActivityForResult(intent, 888);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the permission dialog is interrupted. The length check
        // keeps index 0 from being read in that case, and the denied toast is shown instead.
        if (requestCode == requestCode_camera && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openScanQRCode();
        } else {
            ToastUtil.showToast(getActivity(), "相机权限被拒绝");
        }
    }

    /**
     * 个人资料界面回退刷新，或处理扫码结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result without extras, or any result that is not RESULT_OK, is ignored. A refresh
        // under request code 1 therefore needs the personal center to finish with RESULT_OK and a
        // data Intent carrying extras.
        if (data == null || data.getExtras() == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 1) {// 个人资料界面回退刷新
            updateUI();
        } else if (requestCode == 888) {// 扫码返回，
            String result = data.getExtras().getString("result_content");
            LogUtil.i("二维码扫描结果：" + result);
            if (TextUtils.isEmpty(result)) {
                return;
            }
            // The scanned text is classified in a fixed order, and the first match wins. Exactly
            // 20 characters that all pass checkDigit count as a payment order, so a 19-digit
            // string falls through to the later checks. Next, text containing both userId and
            // userName is treated as a receipt code. Then comes text containing shikuId, and last
            // any URL.
            if (result.length() == 20 && RegexUtil.checkDigit(result)) {//付款订单
                ARouter.getInstance().build("/pay/PaymentReceiptMoneyActivity")
                        .withString("PAYMENT_ORDER", result)
                        .navigation();
            } else if (result.contains("userId") && result.contains("userName")) {//收款二维码
                ARouter.getInstance().build("/pay/ReceiptPayMoneyActivity")
                        .withString("RECEIPT_ORDER", result)
                        .navigation();
            } else if (result.contains("shikuId")) {
                // The query parameters are parsed into a map. action selects the branch, and
                // shikuId is the target id.
                Map<String, String> map2 = WebViewActivity.URLRequest(result);
                String action = map2.get("action");
                String shikuId = map2.get("shikuId");
                // For a group, shikuId is passed as the jid that getRoomInfo looks up in the local
                // database, and roomid is the server id it queries.
                if (TextUtils.equals(action, "group")) {// 扫描二维码进入大群或者房间的操作——获取房间信息
                    String roomId = map2.get("roomid");
                    getRoomInfo(shikuId, roomId);
                } else if (TextUtils.equals(action, "user")) {// 个人、好友，
                    // For a user, shikuId becomes the userId of the dynamic personal center, with
                    // add-type extras "1" and "3".
                    ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                            .withString("userId", shikuId)
                            .withString("KEY_FROM_ADD_NEW_TYPE", "3")
                            .withString("KEY_FROM_ADD_TYPE", "1")
                            .navigation();
                } else {
                    // 二维码都出现问题，可以上传到服务端让其协助解决问题
                    ReportUtil.post("二维码无法识别，<" + result + ">");
                    ToastUtil.showToast(getActivity(), R.string.unrecognized);
                }
            } else if (!result.contains("shikuId") && HttpUtil.isURL(result)) {// 扫描二维码进入网址的操作——自己页面，网页登录中
                if (result.contains("openLogin")) {
                    Map<String, String> map = WebViewActivity.URLRequest(result);
                    String cId = map.get("cId");
                    // 通知服务器扫码成功
                    scanSuccessToService(cId);
                } else {// 打开网址
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", result);
                    startActivity(intent);
                }
            } else {
                // 二维码都出现问题，可以上传到服务端让其协助解决问题
                ReportUtil.post("二维码无法识别，<" + result + ">");
                ToastUtil.showToast(getActivity(), R.string.unrecognized);
            }
        }
    }

    /*
        扫码二维码登陆
    */
    @SuppressLint("CheckResult")
    public void scanSuccessToService(String cId) {
        UserHttpManager.getInstance().scanSuccessToService(cId)
                .subscribe(
                        result -> {
                            if (result.getResultCode() == Result.CODE_SUCCESS) {
                                userScanLogin(cId, "1");
                            } else {
                                ToastUtil.showToast(getActivity(), result.getResultMsg());
                            }
                        },
                        e -> ToastUtil.showNetError(getActivity())
                );
    }

    @SuppressLint("CheckResult")
    private void userScanLogin(String cId, String status) {
        UserHttpManager.getInstance().userScanLogin(cId, status)
                .subscribe(
                        result -> {
                            if (result.getResultCode() == Result.CODE_SUCCESS) {
                                ToastUtil.showToast(getActivity(), result.getResultMsg());
                            } else {
                                ToastUtil.showToast(getActivity(), result.getResultMsg());
                            }
                        },
                        e -> ToastUtil.showNetError(getActivity())
                );

    }

    @SuppressLint("CheckResult")
    public void getRoomInfo(String roomJid, String roomId) {

        Group group = BaseHttpManager.getDBDao(GroupDao.class).getGroup(roomJid);
        if (group != null && group.getStatus() == 0) {
            // 已经在群组内
            enterMucChat(group.getjId(), group.getRoomMyNickName(), "1", "", "");
        } else {
            // 不在群组，需要判断群状态
            BaseHttpManager.loadRoomMembers(roomId)
                    .subscribe(new Consumer<ObjectResult<MucRoomBean>>() {
                        @Override
                        public void accept(ObjectResult<MucRoomBean> result) throws Exception {
                            if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
                                MucRoomBean mucRoomBean = result.getData();

                                // A room whose userSize is at or above maxUserSize is treated as
                                // full. For example, 500 of 500 members shows the full toast and
                                // stops.
                                if (mucRoomBean.getUserSize() >= mucRoomBean.getMaxUserSize()) {//人数已达上限，不能继续加入
                                    Toast.makeText(getActivity(), "群人数已达上限，不能继续加入", Toast.LENGTH_SHORT).show();
                                } else {
                                    // With isNeedVerify 1, addRoomStatus picks the path: "3" opens
                                    // the apply page with the question from
                                    // getRoomQuestionDTOByMe, "4" opens it with question, answer
                                    // and a room summary, "2" opens it with empty question and
                                    // answer, "1" opens the chat directly, and "0" refuses. Any
                                    // other value does nothing. Without verification, only "0"
                                    // refuses, and every other status joins through joinRoom.
                                    if (mucRoomBean.getIsNeedVerify() == 1) {
                                        if (mucRoomBean.getAddRoomStatus().equals("3")) { // 群主设置的问题
                                            ARouter.getInstance().build("/im/ApplyForAddGroupActivity")
                                                    .withString("RoomId", mucRoomBean.getId())
                                                    .withString("RoomName", mucRoomBean.getName())
                                                    .withString("status", mucRoomBean.getAddRoomStatus())
                                                    .withString("type", "scann")
                                                    .withString("question", mucRoomBean.getRoomQuestionDTOByMe().getQuestion())
                                                    .withBoolean("isGroupChat", true)
                                                    .navigation();

                                        } else if (mucRoomBean.getAddRoomStatus().equals("4")) {
                                            // Status "4" alone receives a RoomsBean copy of the
                                            // room's owner, nickname, description, id, talk time
                                            // and jid, passed as the serializable "room" extra.
                                            SearchUserAndRoomBean.RoomsBean roomsBean = new SearchUserAndRoomBean.RoomsBean();
                                            roomsBean.setUserId(mucRoomBean.getUserId());
                                            roomsBean.setNickname(mucRoomBean.getNickName());
                                            roomsBean.setDesc(mucRoomBean.getDesc());
                                            roomsBean.setId(mucRoomBean.getId());
                                            roomsBean.setTalkTime(mucRoomBean.getTalkTime());
                                            roomsBean.setJid(mucRoomBean.getJid());
                                            ARouter.getInstance().build("/im/ApplyForAddGroupActivity")
                                                    .withString("RoomId", mucRoomBean.getId())
                                                    .withString("RoomName", mucRoomBean.getName())
                                                    .withString("status", mucRoomBean.getAddRoomStatus())
                                                    .withString("type", "scann")
                                                    .withSerializable("room", roomsBean)
                                                    .withString("question", mucRoomBean.getRoomQuestionDTO().getQuestion())
                                                    .withString("answer", mucRoomBean.getRoomQuestionDTO().getAnswer())
                                                    .withBoolean("isGroupChat", true)
                                                    .navigation();
                                        } else if (mucRoomBean.getAddRoomStatus().equals("2")) {
                                            ARouter.getInstance().build("/im/ApplyForAddGroupActivity")
                                                    .withString("RoomId", mucRoomBean.getId())
                                                    .withString("RoomName", mucRoomBean.getName())
                                                    .withString("status", mucRoomBean.getAddRoomStatus())
                                                    .withString("type", "scann")
                                                    .withString("question", "")
                                                    .withString("answer", "")
                                                    .withBoolean("isGroupChat", true)
                                                    .navigation();
                                        } else if (mucRoomBean.getAddRoomStatus().equals("1")) {
                                            ARouter.getInstance().build("/im/MucChatActivity")
                                                    .withString("userId", mucRoomBean.getJid())
                                                    .withString("RoomId", mucRoomBean.getId())
                                                    .withString("nickName", mucRoomBean.getName())
                                                    .withBoolean("isGroupChat", true)
                                                    .navigation();
                                        } else if (mucRoomBean.getAddRoomStatus().equals("0")) {
                                            Toast.makeText(getActivity(), "该群不允许任何人加入", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        if (mucRoomBean.getAddRoomStatus().equals("0")) {
                                            Toast.makeText(getActivity(), "该群不允许任何人加入", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // 加入群组，userId 为自己的userId
                                            joinRoom(mucRoomBean, CoreManager.requireSelf(ModuleBase.getContext()).getUserId());
                                        }
                                    }
                                }

                            } else {
                                ToastUtil.showToast(getActivity(), result.getResultMsg());
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {

                            // A failed room lookup stream shows the generic network toast, and
                            // nothing is opened.
                            ToastUtil.showNetError(getActivity());
                        }
                    });
        }

    }

    /**
     * Maps a join status string onto a screen. "3", "4" and "2" open the apply page, with the
     * question and, for "4" and "2", the answer. "1" opens MucChatActivity, with the jid sent as
     * userId. isEmpty runs before equals, so a null or empty status, like any unlisted value,
     * opens nothing. In the apply routes, RoomId carries the jid passed in.
     */
    final void enterMucChat(String roomJId, String roomName, String status, String question, String answer) {
        if (!TextUtils.isEmpty(status)) {
            if (status.equals("3")) {
                ARouter.getInstance().build("/im/ApplyForAddGroupActivity")
                        .withString("RoomId", roomJId)
                        .withString("RoomName", roomName)
                        .withString("status", status)
                        .withString("type", "scann")
                        .withString("question", question)
                        .withBoolean("isGroupChat", true)
                        .navigation();
            } else if (status.equals("4")) {
                ARouter.getInstance().build("/im/ApplyForAddGroupActivity")
                        .withString("RoomId", roomJId)
                        .withString("RoomName", roomName)
                        .withString("status", status)
                        .withString("type", "scann")
                        .withString("question", question)
                        .withString("answer", answer)
                        .withBoolean("isGroupChat", true)
                        .navigation();
            } else if (status.equals("2")) {
                ARouter.getInstance().build("/im/ApplyForAddGroupActivity")
                        .withString("RoomId", roomJId)
                        .withString("RoomName", roomName)
                        .withString("status", status)
                        .withString("type", "scann")
                        .withString("question", question)
                        .withString("answer", answer)
                        .withBoolean("isGroupChat", true)
                        .navigation();
            } else if (status.equals("1")) {
                ARouter.getInstance().build("/im/MucChatActivity")
                        .withString("userId", roomJId)
                        .withString("nickName", roomName)
                        .withBoolean("isGroupChat", true)
                        .navigation();

            }
        }
    }

    @SuppressLint("CheckResult")
    private void joinRoom(MucRoomBean mucRoomBean, String userId) {
        // The role sent to joinRoom is "1" when the room's owner id equals the given user id, and
        // "2" otherwise.
        String role;
        if (mucRoomBean.getUserId().equals(userId)) {
            role = "1";
        } else {
            role = "2";
        }
        // The doOnSubscribe consumer is empty and has no effect on the stream.
        BaseHttpManager.joinRoom(mucRoomBean.getId(), role)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                    }
                })
                .subscribe(result -> {
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        // After a successful join, EventCreateGroupFriend is posted on the default
                        // EventBus. The chat then opens 500 ms later through enterMucChat with
                        // status "1".
                        EventBus.getDefault().post(new EventMessageObj.EventCreateGroupFriend(mucRoomBean));

                        // A Handler built with no arguments attaches to the looper of the thread
                        // running this callback, so the delayed Runnable runs on that thread.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                enterMucChat(mucRoomBean.getJid(), mucRoomBean.getName(), "1", "", "");
                            }
                        }, 500);

                    } else if (result.getResultCode() == 0) {
                        ToastUtil.showToast(getActivity(), "群人数已达上限，不能继续加入");
                    } else {
                        ToastUtil.showToast(getActivity(), result.getResultMsg());
                    }
                }, e -> ToastUtil.showErrorNet(getActivity()));


    }

    /**
     * The null checks skip views that are not bound yet. After the cached avatar and nickname are
     * shown, downloadUserInfo replaces the values with fresh server data.
     */
    private void updateUI() {
        if (mAvatarImg != null) {
            AvatarHelper.getInstance().displayPersonalAvatar(
                    CoreManager.requireSelf(ModuleUser.getContext()).getUserId(), mAvatarImg, false);
        }
        if (mNickNameTv != null) {
            mNickNameTv.setText(CoreManager.requireSelf(ModuleUser.getContext()).getNickName());
        }
        downloadUserInfo();
    }

    @SuppressLint("CheckResult")
    private void downloadUserInfo() {
        //个人资料
        BaseHttpManager.loadLoginUserInfo()
                .subscribe(result -> {
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        User user = result.getData();
                        // The binding flags come from the linked nicknames. A non-empty QQ
                        // nickname sets isQQBand to 1 and copies the name. An empty one gives 0
                        // and "". WeChat is handled the same way, and an empty or null head image
                        // URL is stored as "".
                        user.setIsQQBand(TextUtils.isEmpty(user.getQqUser().getNickname()) ? 0 : 1);
                        user.setQqNickName(TextUtils.isEmpty(user.getQqUser().getNickname()) ? "" : user.getQqUser().getNickname());
                        user.setIsWXBand(TextUtils.isEmpty(user.getWxUser().getNickname()) ? 0 : 1);
                        user.setWxNikeName(TextUtils.isEmpty(user.getWxUser().getNickname()) ? "" : user.getWxUser().getNickname());
                        user.setHeadImgUrl(TextUtils.isEmpty(user.getHeadImgUrl()) ? "" : user.getHeadImgUrl());

                        // 将个人详细信息存入数据库
                        if (UserDao.getInstance().updateByUser(user)) {
                            CoreManager.setStaticSelf(user);
                            mAccountTv.setText("悦玩号：" + user.getAccount());
                            mNickNameTv.setText(user.getNickName());
                            mTvFriendCount.setText(CoreManager.requireSelf(ModuleUser.getContext()).getFriendsCount() + "");
                            mTvAttentionCount.setText(CoreManager.requireSelf(ModuleUser.getContext()).getAttCount() + "");
                            mTvFansCount.setText(CoreManager.requireSelf(ModuleUser.getContext()).getFansCount() + "");
                            mTvGroupsCount.setText(CoreManager.requireSelf(ModuleUser.getContext()).getRoomCount() + "");
                        }
                    }
                }, e -> {
                });
    }

    /**
     * 获取最新游戏记录，最多显示前3位用户头像
     */
    private void getNewGameFightRecord() {
        BaseHttpManager.getNewGameFightRecord().subscribe(result -> {
            if (result.getResultCode() == Result.CODE_SUCCESS) {
                GameFightBean data = result.getData();
                if (data != null && data.getRecordUsers().size() > 0) {
                    for (int i = 0; i < data.getRecordUsers().size(); i++) {
                        switch (i) {
                            case 0:
                                mImgGameFightUser1.setVisibility(View.VISIBLE);
                                Glide.with(mActivity)
                                        .load(data.getRecordUsers().get(i).getUserHeadPortrait())
                                        .error(R.drawable.img_user_defualt)
                                        .into(mImgGameFightUser1);
                                break;
                            case 1:
                                mImgGameFightUser2.setVisibility(View.VISIBLE);
                                Glide.with(mActivity)
                                        .load(data.getRecordUsers().get(i).getUserHeadPortrait())
                                        .error(R.drawable.img_user_defualt)
                                        .into(mImgGameFightUser2);
                                break;
                            case 2:
                                mImgGameFightUser3.setVisibility(View.VISIBLE);
                                Glide.with(mActivity)
                                        .load(data.getRecordUsers().get(i).getUserHeadPortrait())
                                        .error(R.drawable.img_user_defualt)
                                        .into(mImgGameFightUser3);
                                break;
                            default:
                                break;
                        }
                    }
                }
            } else {
                ToastUtil.showToast(mActivity, result.getResultMsg());
            }
        }, error -> {
        });
    }

    /**
     * Public entry that repeats updateUI: the cached avatar and nickname are shown again, followed
     * by a fresh profile download.
     */
    public void onNewIntentRefresh() {
        updateUI();
    }

}
