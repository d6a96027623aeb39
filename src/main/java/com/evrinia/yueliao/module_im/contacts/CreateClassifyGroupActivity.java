/*
 * Screen that lets the user pick a square group avatar (from the gallery or the camera, then
 * cropped to 300x300) and type a name of at most 24 units, then creates a group chat on the
 * server. A successful create stores the new room id and jid in fields, writes two per-room flags,
 * uploads the avatar, saves a local Group row and a creation message, joins the room and opens the
 * group chat. The photo flow shares mNewPhotoUri and mCurrentFile across the capture, gallery and
 * crop results, and the create button's enabled state is recalculated by the text watcher, the
 * crop result and the member load. RoomId and RoomJid must be assigned by the create callback
 * before uploadRoomAvatar runs, because that method reads the fields and not its arguments.
 */
package com.evrinia.yueliao.module_im.contacts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.GroupCategroy;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.db.dao.UserHeadImageDao;
import com.evrinia.yueliao.module_base.base.db.helper.InternationalizationHelper;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.utils.GsonUtil;
import com.evrinia.yueliao.module_base.base.util.filter.MaxTextTwoLengthFilter;
import com.evrinia.yueliao.module_base.base.util.peimisson.PermissionUtil;
import com.evrinia.yueliao.module_base.base.util.photo.CameraUtil;
import com.evrinia.yueliao.module_base.base.util.photo.MatisseUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.EditBaseActivity;
import com.evrinia.yueliao.module_base.base.view.dialog.SelectPhotoBottomDialog;
import com.evrinia.yueliao.module_base.base.view.dialog.TipDialog;
import com.evrinia.yueliao.module_base.funtion.group.MucgroupUpdateUtil;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_im.chat.groupchat.MucChatActivity;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.makeramen.roundedimageview.RoundedImageView;
import com.suke.widget.SwitchButton;
import com.zhihu.matisse.MimeType;

import de.greenrobot.event.EventBus;


import java.io.File;
import java.util.List;

/**
 * Serves as the click listener for the avatar and the create button, and as the callback target
 * for PermissionUtil's camera permission results.
 */
public class CreateClassifyGroupActivity extends EditBaseActivity implements View.OnClickListener, PermissionUtil.OnRequestPermissionsResultCallbacks {

    /**
     * Request code passed to the app settings screen after a camera denial; onActivityResult
     * re-checks the permission for this code and starts capture if it is now granted.
     */
    private static final int REQUEST_CAMERA_CODE = 1001;
    /**
     * Request code for camera capture; its result starts a crop of the captured image.
     */
    private static final int REQUEST_CODE_CAPTURE_CROP_PHOTO = 0x1;
    /**
     * Request code for the crop; its result shows the cropped avatar and decides the button state.
     */
    private static final int REQUEST_CODE_CROP_PHOTO = 0x3;
    /**
     * First points at the capture output, then is replaced by the crop target; the crop branch of
     * onActivityResult reads it, so it must hold the crop target when the crop returns.
     */
    private Uri mNewPhotoUri;
    /**
     * Cropped avatar file, assigned before each crop starts and again when it returns; the text
     * watcher checks it to enable the button and the create callback passes it to
     * uploadRoomAvatar.
     */
    private File mCurrentFile;

    private String mLoginUserId; // 用户id
    private RoundedImageView mAvatarImg;
    private EditText mEditInputName;
    private TextView mTvInputLength;
    private SwitchButton sbOpenGroup;
    private Button btnOpenGroup;  //开通群聊
    /**
     * Read from the "groupClassify" extra; when it is null the create button does nothing, and its
     * menu name becomes the room type when classify is non-empty.
     */
    private GroupCategroy groupCategroy;
    private SelectPhotoBottomDialog mSelectPhotoBottomDialog;
    /**
     * Only tested for emptiness, to choose which createGroupChat overload runs.
     */
    private String classify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_classify_group);
        getSupportActionBar().hide();
        // 获取当前的用户id
        mLoginUserId = CoreManager.requireSelf(ModuleBase.getContext()).getUserId();
        // A missing extra leaves this null, which turns the create button into a no-op.
        groupCategroy = (GroupCategroy) getIntent().getSerializableExtra("groupClassify");
        classify = getIntent().getStringExtra("classify");

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        initView();
    }

    /**
     * Wires the title back arrow to finish, finds the views, installs the name watcher and length
     * filter, then calls loadMembers to prefill the avatar and name.
     */
    private void initView() {
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView tvText = (TextView) findViewById(R.id.tv_title_center);
        tvText.setText(getString(R.string.create_classify));
        mAvatarImg = (RoundedImageView) findViewById(R.id.avatar_img);    //头像
        mAvatarImg.setBackground(getResources().getDrawable(R.drawable.choose_img));  //设置选择图片背景，毛边
        tvGroupHeadTips = (TextView) findViewById(R.id.tv_group_head_tips);  //选择头像
        mEditInputName = (EditText) findViewById(R.id.edit_input_name); //群聊名称
        // Shows the unit count from AppUtil.judgeTextLength over 24, kept current by
        // MyTextWatcher.
        mTvInputLength = (TextView) findViewById(R.id.tv_input_length);// 字数/24
        sbOpenGroup = (SwitchButton) findViewById(R.id.sb_open_group); //是否设置为外部群聊
        btnOpenGroup = (Button) findViewById(R.id.btn_open_group);

        mEditInputName.addTextChangedListener(new MyTextWatcher());
        // 设置群聊名称的最大长度
        mEditInputName.setFilters(new InputFilter[]{new MaxTextTwoLengthFilter(24)});
        mAvatarImg.setOnClickListener(this);
        btnOpenGroup.setOnClickListener(this);
        // At this point RoomId and RoomJid still hold their initial values, since only a
        // successful create assigns them.
        loadMembers();
    }

    @Override
    public void onClick(View view) {
        if (view == mAvatarImg) {
            // A new dialog is built on each avatar tap; the callbacks dismiss it through the
            // field, so they always act on the instance shown last.
            mSelectPhotoBottomDialog = new SelectPhotoBottomDialog(this, new SelectPhotoBottomDialog.OnBottomDialogClickListener() {
                @Override
                public void onClickPhoto() {
                    // The gallery result comes back to the onActivityResult branch that calls
                    // Matisse.obtainResult.
                    MatisseUtil.getInstance().selectSinglePhoto(CreateClassifyGroupActivity.this, MimeType.ofImage());
                    mSelectPhotoBottomDialog.dismiss();
                }

                @Override
                public void onClickcamera() {
                    // With permission already held, capture starts at once; otherwise the request
                    // uses code 1, and onPermissionsGranted starts capture when every permission
                    // is granted.
                    if (PermissionUtil.checkSelfPermissions(CreateClassifyGroupActivity.this, Manifest.permission.CAMERA) ) {
                        takePhoto();
                    }else{
                        PermissionUtil.requestPermissions(CreateClassifyGroupActivity.this, 1, Manifest.permission.CAMERA);
                    }
                    mSelectPhotoBottomDialog.dismiss();
                }

                @Override
                public void onClickCancle() {
                    mSelectPhotoBottomDialog.dismiss();
                }
            });
            mSelectPhotoBottomDialog.show();
        } else if (view == btnOpenGroup) {
            // An empty name stops here with a toast, before any other check.
            if (TextUtils.isEmpty(mEditInputName.getText().toString())) {
                Toast.makeText(CreateClassifyGroupActivity.this, "请输入群聊名称", Toast.LENGTH_SHORT).show();
                return;
            }
            // Creation proceeds only when AppUtil.isFastClick returns true and a category was
            // passed in; otherwise the tap is ignored without feedback.
            if (AppUtil.isFastClick()) {
                if (groupCategroy != null) {
                    //如果用不到分类，classify ==""
                    if(TextUtils.isEmpty(classify)) {
                        createGroupChat(mEditInputName.getText().toString(), "", 0,
                                0, 0, 1, 1, 1);
                    }else{
                        createGroupChat(mEditInputName.getText().toString(), "", 0,
                                0, 0, 1, 1, 1,groupCategroy.getMenuName());
                    }
                }
            }
        }
    }


    /**
     * Sends the create request with a room type, showing a progress dialog from subscription until
     * a result or error arrives. On success it records the room and starts the avatar upload and
     * the local setup; a failed result shows the server message, or a generic server error if that
     * is empty, and a stream error shows a network toast.
     */
    @SuppressLint("CheckResult")
    private void createGroupChat(String roomName, String roomDesc, int isPassword,
                                 int isNeedVerify, int memberCount, int isCanInvent, int showRead, int isCallHelper,String roomTypeStr) {
        BaseHttpManager.createGroupChat(roomName, roomDesc, isPassword, isNeedVerify, memberCount, isCanInvent, showRead,roomTypeStr)
                .doOnSubscribe(disposable -> showDefaultMessageProgressDialog())
                .subscribe(result -> {
                    dismissProgressDialog();
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        String roomJid = result.getData().getJid();
                        // These fields must be set before uploadRoomAvatar, which sends RoomId and
                        // saves the avatar under RoomJid.
                        RoomId = result.getData().getId();
                        RoomJid = roomJid;
                        // 本地存储群设置
                        SPUtils.putBoolean(CreateClassifyGroupActivity.this, "is_show_read" + roomJid, showRead ==
                                1 ? true : false);
                        SPUtils.putBoolean(CreateClassifyGroupActivity.this, "is_send_card" + roomJid, showRead == 1
                                ? true : false);
                        // The avatar upload and createRoomSuccess both start their own requests
                        // from this one callback, and each of them can call finish.
                        uploadRoomAvatar(mCurrentFile, result.getData().getId(), roomJid, roomName, roomDesc,
                                isCallHelper);
                        createRoomSuccess(result.getData().getId(), roomJid, roomName, roomDesc, isCallHelper,roomTypeStr);
                    } else {
                        if (!TextUtils.isEmpty(result.getResultMsg())) {
                            ToastUtil.showToast(CreateClassifyGroupActivity.this, result.getResultMsg());
                        } else {
                            ToastUtil.showToast(CreateClassifyGroupActivity.this, R.string.tip_server_error);
                        }
                    }
                }, e -> {
                    dismissProgressDialog();
                    ToastUtil.showErrorNet(CreateClassifyGroupActivity.this);
                });
    }

    /**
     * Same flow as the overload above but without a room type; the local Group row is saved with
     * an empty type string.
     */
    @SuppressLint("CheckResult")
    private void createGroupChat(String roomName, String roomDesc, int isPassword,
                                 int isNeedVerify, int memberCount, int isCanInvent, int showRead, int isCallHelper) {
        BaseHttpManager.createGroupChat(roomName, roomDesc, isPassword, isNeedVerify, memberCount, isCanInvent, showRead)
                .doOnSubscribe(disposable -> showDefaultMessageProgressDialog())
                .subscribe(result -> {
                    dismissProgressDialog();
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        String roomJid = result.getData().getJid();
                        RoomId = result.getData().getId();
                        RoomJid = roomJid;
                        // 本地存储群设置
                        SPUtils.putBoolean(CreateClassifyGroupActivity.this, "is_show_read" + roomJid, showRead ==
                                1 ? true : false);
                        SPUtils.putBoolean(CreateClassifyGroupActivity.this, "is_send_card" + roomJid, showRead == 1
                                ? true : false);
                        uploadRoomAvatar(mCurrentFile, result.getData().getId(), roomJid, roomName, roomDesc,
                                isCallHelper);
                        createRoomSuccess(result.getData().getId(), roomJid, roomName, roomDesc, isCallHelper,"");
                    } else {
                        if (!TextUtils.isEmpty(result.getResultMsg())) {
                            ToastUtil.showToast(CreateClassifyGroupActivity.this, result.getResultMsg());
                        } else {
                            ToastUtil.showToast(CreateClassifyGroupActivity.this, R.string.tip_server_error);
                        }
                    }
                }, e -> {
                    dismissProgressDialog();
                    ToastUtil.showErrorNet(CreateClassifyGroupActivity.this);
                });
    }

    /**
     * Saves the room locally and broadcasts a UI refresh, stores a creation message for the room
     * and broadcasts the message list, then joins the room on the server. A successful join sets
     * RESULT_OK, posts a group status event, opens MucChatActivity for the jid and finishes; a
     * failed join only shows a network toast.
     */
    private void createRoomSuccess(String mucRoomId, final String roomJId, final String roomName, String describe,
                                   final int memberCount,String roomTypeStr) {
        // 更新本地的会话
        Group mucRoom = new Group();
        mucRoom.setjId(roomJId);
        mucRoom.setRoomId(mucRoomId);
        mucRoom.setRoomName(roomName);
        mucRoom.setDescribe(describe);
        // Both callers pass their isCallHelper value of 1 into memberCount, so the stored count is
        // 1 + 1 = 2.
        mucRoom.setGroupMemberNum(memberCount+1); // 创建者默认加进群里面
        mucRoom.setStatus(0);
        mucRoom.setRoomTypeStr(roomTypeStr);
        // Saved before the broadcast so that receivers reading GroupDao can find the new room.
        BaseHttpManager.getDBDao(GroupDao.class).createOrUpdateFriend(mucRoom);
        MucgroupUpdateUtil.broadcastUpdateUi(CreateClassifyGroupActivity.this);

        //创建一个群聊成功的消息
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType(10);
        chatMessage.setFromUserId(mLoginUserId);
        chatMessage.setFromUserName(CoreManager.requireSelf(ModuleBase.getContext()).getNickName());
        chatMessage.setToUserId(roomJId);
        chatMessage.setContent(InternationalizationHelper.getString("NEW_FRIEND_CHAT"));
        chatMessage.setPacketId(CoreManager.requireSelf(ModuleBase.getContext()).getNickName());
        chatMessage.setTimeSend(TimeUtil.sk_time_current_time());
        chatMessage.setGroup(true);
        // The message list is told to refresh only when the DAO reports the message was saved.
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(roomJId, chatMessage)) {
            AppBroadcast.broadcastMsgUiUpdate(CreateClassifyGroupActivity.this);
        }
        // The join request carries the name currently in the edit field.
        BaseHttpManager.agreeInviteRoom(mucRoomId, mEditInputName.getText().toString(), null, null)
                .doOnSubscribe(disposable -> showDefaultMessageProgressDialog())
                .subscribe(result -> {
                    dismissProgressDialog();
                    setResult(RESULT_OK);
                    EventBus.getDefault().post(new EventMessageObj.EventGroupStatus(111111, 0));
                    Intent intent = new Intent(CreateClassifyGroupActivity.this, MucChatActivity.class);
                    intent.putExtra("userId", roomJId);
                    intent.putExtra("nickName", roomName);
                    intent.putExtra("isGroupChat", true);
                    intent.putExtra("group_join_notice", "");
                    startActivity(intent);
                    finish();
                }, e -> {
                    dismissProgressDialog();
                    ToastUtil.showErrorNet(CreateClassifyGroupActivity.this);
                });
    }


    /**
     * Keeps the counter and the create button in step with the name field. An empty name always
     * greys out and disables the button; a non-empty name enables it only when a cropped file
     * exists or the loaded room already has oGroupHeads, and otherwise leaves its state unchanged.
     */
    private class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (s.length() == 0) {
                mTvInputLength.setText("0/24");
                btnOpenGroup.setEnabled(false);
                btnOpenGroup.setBackgroundResource(R.drawable.bg_border_btn_gray);
            } else {
                // E.g. a judgeTextLength result of 6 shows "6/24".
                mTvInputLength.setText(AppUtil.judgeTextLength(s.toString()) + "/24");
                if (mCurrentFile != null || (mucRoomBean != null && !TextUtils.isEmpty(mucRoomBean.getoGroupHeads()))) {
                    btnOpenGroup.setEnabled(true);
                    btnOpenGroup.setBackgroundResource(R.drawable.bg_border_btn_blue);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @SuppressLint("CheckResult")
    private void loadMembers() {
        BaseHttpManager.loadRoomMembers(RoomId)
                .subscribe(result -> {
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        if (result.getData() != null) {
                            mucRoomBean = result.getData();
                            if (TextUtils.isEmpty(UserHeadImageDao.getInstance().gettUserAvatar(RoomJid))) {
                                mAvatarImg.setImageResource(R.mipmap.bg_def_open_group);
                                //没有头像默认不能点击开通按钮
                                btnOpenGroup.setEnabled(false);
                                btnOpenGroup.setBackgroundResource(R.drawable.bg_border_btn_gray);
                            } else {
                                tvGroupHeadTips.setVisibility(View.GONE);
                                AvatarHelper.getInstance().displayGroupAvatar(RoomJid, mAvatarImg, false);
                                if (!TextUtils.isEmpty(mucRoomBean.getRemark())) {
                                    btnOpenGroup.setEnabled(true);
                                    btnOpenGroup.setBackgroundResource(R.drawable.bg_border_btn_blue);
                                    mEditInputName.setText(mucRoomBean.getRemark());
                                    // setText fires MyTextWatcher, which refreshes the counter;
                                    // the selection puts the cursor after the prefilled remark.
                                    mEditInputName.setSelection(mucRoomBean.getRemark().length());
                                }
                            }
                        }
                    }
                }, e -> {
                    // Button and avatar stay as they were when the load fails.
                    ToastUtil.showNetError(mContext);
                });
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // 拍照
        mNewPhotoUri = CameraUtil.getOutputMediaFileUri(this, 1);
        CameraUtil.captureImage(this, mNewPhotoUri, REQUEST_CODE_CAPTURE_CROP_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CAPTURE_CROP_PHOTO) {
            if (resultCode == RESULT_OK) {
                if (mNewPhotoUri != null) {
                    // The capture file is kept as the crop source and a separate target Uri is
                    // allocated, so the crop writes a new file that mCurrentFile points to.
                    Uri sourceUri = mNewPhotoUri;
                    mNewPhotoUri = CameraUtil.getOutputMediaFileUri(this, 1);
                    // 图片所保存的地址,形参targetUri
                    mCurrentFile = new File(mNewPhotoUri.getPath());
                    // Crop uses a 1:1 aspect ratio and a 300x300 output.
                    CameraUtil.cropImage(this, sourceUri, mNewPhotoUri, REQUEST_CODE_CROP_PHOTO, 1, 1, 300, 300);
                } else {
                    ToastUtil.showToast(this, R.string.c_photo_album_failed);// "打开相册失败"
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                List<Uri> mSelected = com.zhihu.matisse.Matisse.obtainResult(data);
                // A null or empty selection shows the album failure toast; only the first selected
                // Uri is used.
                if (mSelected != null && mSelected.size() > 0) {
                    // 图片路径 同样视频地址也是这个 根据requestCode
                    Uri uri = mSelected.get(0);
                    mNewPhotoUri = CameraUtil.getOutputMediaFileUri(this, 1);// 裁剪后的保存路径
                    mCurrentFile = new File(mNewPhotoUri.getPath());
                    CameraUtil.cropImage(this, uri, mNewPhotoUri, REQUEST_CODE_CROP_PHOTO, 1, 1, 300, 300);
                } else {
                    ToastUtil.showToast(this, R.string.c_photo_album_failed);
                }
            }
        } else if (requestCode == REQUEST_CODE_CROP_PHOTO) {
            if (resultCode == RESULT_OK) {
                // 显示裁剪后的头像
                if (mNewPhotoUri != null) {
                    // Re-pointed at the crop target; the button is enabled only when that file
                    // exists and the name is non-empty, otherwise it is disabled.
                    mCurrentFile  = new File(mNewPhotoUri.getPath());
                    tvGroupHeadTips.setVisibility(View.GONE);
                    AvatarHelper.getInstance().displayUrl(mNewPhotoUri.toString(), mAvatarImg);
                    //如果头像，群聊名称都有数据，才开通按钮
                    if (mCurrentFile.exists() && !TextUtils.isEmpty(mEditInputName.getText().toString())) {
                        btnOpenGroup.setEnabled(true);
                        btnOpenGroup.setBackgroundResource(R.drawable.bg_border_btn_blue);
                    } else {
                        btnOpenGroup.setEnabled(false);
                        btnOpenGroup.setBackgroundResource(R.drawable.bg_border_btn_gray);
                    }
                } else {
                    ToastUtil.showToast(this, R.string.c_crop_failed);// "裁剪失败"
                }
            }
        } else if (requestCode == REQUEST_CAMERA_CODE) {
            if (PermissionUtil.checkSelfPermissions(this, Manifest.permission.CAMERA)) {
                takePhoto();
            }
        }
    }


    /**
     * RoomId and RoomJid stay unset until a create succeeds; mucRoomBean is set only by
     * loadMembers.
     */
    private String RoomId;
    private String RoomJid;
    private MucRoomBean mucRoomBean;
    /**
     * Hidden once an avatar is displayed, by the crop result or by loadMembers.
     */
    private TextView tvGroupHeadTips;

    @SuppressLint("CheckResult")
    private void uploadRoomAvatar(File file, String roomId, final String jid,
                                  final String roomName, String describe, final int memberCount) {
        // With && binding tighter than ||, the upload runs when the room bean has oGroupHeads, or
        // the file is null, or the file exists.
        if (mucRoomBean != null && !TextUtils.isEmpty(mucRoomBean.getoGroupHeads()) || file == null || file.exists()) {
            BaseHttpManager.uploadRoomHead(RoomId, mEditInputName.getText().toString(),
                    (sbOpenGroup.isChecked() ? "0" : "1"), mucRoomBean, file) //是否设置为外部群聊 0是，1否
                    .doOnSubscribe(disposable -> showDefaultMessageProgressDialog())
                    .subscribe(result -> {
                        dismissProgressDialog();
                        // Fields are read from result.toString through GsonUtil by key rather than
                        // from typed getters.
                        int resultCode = GsonUtil.GsonToInt(result.toString(), "resultCode");
                        if (resultCode == 1) {
                            Object data = GsonUtil.GsonToData(result.toString(), "data");
                            String oGroupHeads = GsonUtil.GsonToString(data.toString(), "oGroupHeads");
                            String tGroupHeads = GsonUtil.GsonToString(data.toString(), "tGroupHeads");
                            UserHeadImageDao.getInstance().saveUserAvatar(RoomJid, oGroupHeads, tGroupHeads);
                            AvatarHelper.updateAvatar(RoomJid);
                            AppBroadcast.broadcastMsgSetOpenGroupSuccess(getApplicationContext(), RoomJid,
                                    mEditInputName.getText().toString(), sbOpenGroup.isChecked());
                            // A checked switch posts status 0 with the create_success toast; an
                            // unchecked switch posts status 1 with the submitted toast.
                            if (sbOpenGroup.isChecked()) {
                                EventBus.getDefault().post(new EventMessageObj.EventGroupStatus(111111, 0));
                                ToastUtil.showToast(mContext, getString(R.string.create_success));
                            } else {
                                EventBus.getDefault().post(new EventMessageObj.EventGroupStatus(111111, 1));
                                ToastUtil.showToast(mContext, "提交成功");
                            }
                            EventBus.getDefault().post(new EventMessageObj.EventUpdateGroup(true));
                            finish();
                        } else {
                            ToastUtil.showToast(mContext, GsonUtil.GsonToString(result.toString(), "resultMsg"));
                        }
                    }, e -> {
                        dismissProgressDialog();
                        ToastUtil.showToast(mContext, R.string.tips_set_outward_group_err);
                    });
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms, boolean isAllGranted) {
         if(isAllGranted ){
             takePhoto();
         }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean isAllNeverAsk) {
        if (PermissionUtil.deniedRequestPermissionsAgain(this,
                perms.toArray(new String[perms.size()]))) {
            TipDialog tipDialog = new TipDialog(this);
            tipDialog.setmConfirmOnClickListener(getString(R.string.tip_reject_permission_place_holder,
                    getString(R.string.permission_photo)),
                    new TipDialog.ConfirmOnClickListener() {
                        @Override
                        public void confirm() {
                            PermissionUtil.startApplicationDetailsSettings(CreateClassifyGroupActivity.this, REQUEST_CAMERA_CODE);
                        }
                    });
            tipDialog.show();
        } else {
            // 拒绝权限并且未勾选不再提醒
            ToastUtil.showToast(this, getString(R.string.tip_permission_reboot_place_holder,
                    getString(R.string.permission_photo)));
        }
    }
}
