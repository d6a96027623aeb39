/*
 * Shows another user's profile for friend identification and lets the viewer add that user as a
 * friend. onCreate hides the system action bar and wires the layout's own title bar. init then
 * binds views from the autowired fields and Intent extras, starts the profile fetch, and greys out
 * the add button up front when isAdd is set. Tapping the add area calls addFriend, which sends the
 * request with the Intent's sendTime. Depending on the result code, it updates the local Friend
 * and NewFriend records, posts an EventBus event and finishes with RESULT_OK.
 */
package com.evrinia.yueliao.module_mine.personal.identify;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.NewFriendMessage;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.NewFriendDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.util.DateUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_mine.R;
import com.makeramen.roundedimageview.RoundedImageView;

import de.greenrobot.event.EventBus;

import java.util.Date;

@Route(path = "/user/AddFriendIdentifyActivity")
public class AddFriendIdentifyActivity extends BaseActivity {

    /**
     * Target user's id, used for the profile fetch, the local friend lookup, the chat route and
     * the add request.
     */
    @Autowired(name = "userId")
    public String userid;
    @Autowired( name = "source")
    public String source;
    @Autowired( name = "roomname")
    public String roomname;
    @Autowired( name = "title")
    public String title;
    /**
     * When true, the add button starts in its already-added state and cannot be tapped.
     */
    @Autowired( name = "isAdd")
    public boolean isAdd;
    /**
     * Passed to the add request as a decimal string, so 2 becomes "2".
     */
    @Autowired( name = "fromAddTypeNew")
    public int fromAddTypeNew;
    private User user;
    private RoundedImageView mIvHead;
    private TextView tv_name;
    private CheckBox cb_sex;
    private TextView tv_title,tv_room_name,tv_source,tv_repeat, tv_add_tip;
    private String roomId;
    private RelativeLayout layout_add;
    private ImageView iv_add_ic;
    private Long sendTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend_identify);
        initActionBar();
        init();
    }

    private void initActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        TextView tvTitle = findViewById(R.id.tv_title_center);
        tvTitle.setText(getResources().getString(R.string.add_friend_identify));
    }

    private void init() {
        roomId = getIntent().getStringExtra("roomId");
        // Falls back to 0 when the Intent has no "sendTime" extra, and that value goes unchanged
        // into the add request.
        sendTime = getIntent().getLongExtra("sendTime", 0);
        mIvHead = findViewById(R.id.img_call_avatar);
        tv_name =  findViewById(R.id.tv_call_nickname);
        cb_sex = findViewById(R.id.checkbox_call_sex);

        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(title);

        tv_source =  findViewById(R.id.tv_source);
        // String concatenation turns a missing source extra into the text "null: ".
        tv_source.setText(source+": ");

        tv_room_name =  findViewById(R.id.tv_room_name);
        tv_room_name.setText(roomname);
        tv_room_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tv_repeat =  findViewById(R.id.tv_repeat);
        tv_repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the chat route with the same user id under the "userId" key.
                ARouter.getInstance().build("/im/ChatActivity").withString("userId", userid).navigation();
            }
        });

        layout_add = findViewById(R.id.layout_center_msg_send);
        layout_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request type is the fixed string "6"; only fromAddType and the user id come
                // from the autowired fields.
                addFriend("6", String.valueOf((fromAddTypeNew)), userid);
            }
        });
        iv_add_ic  = findViewById(R.id.img_msg_send);
        tv_add_tip = findViewById(R.id.tv_add_tip);

        // Runs asynchronously, so the avatar, name and sex views stay at their layout defaults
        // until the response arrives.
        getOtherUserInfo();

        if(isAdd){
            changeAddButtonStatus();
        }

    }


    @SuppressLint("CheckResult")
    public void getOtherUserInfo() {
        BaseHttpManager.getOtherUserInfo(userid).subscribe(result -> {
            // Only a response that Result.checkSuccess accepts updates the views; a stream error
            // goes to the second lambda and shows a network-error toast instead.
            if (Result.checkSuccess(mContext, result)) {
                user = result.getData();

                if (user == null) {
                    return;
                }

                AvatarHelper.getInstance().displayUrl(user.getHeadImgUrl(), mIvHead, R.drawable.img_user_defualt);

                //设置备注
                Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(userid);
                // A non-empty local remark name takes priority over the server nickname.
                String remarkName = friend.getRemarkName();
                if( !TextUtils.isEmpty(remarkName) ){
                    tv_name.setText(remarkName);
                } else {
                    tv_name.setText(user.getNickName());
                }


                // Sex 0 leaves the checkbox unchecked, and any other value checks it.
                if( user.getSex()==0){
                    cb_sex.setChecked(false);
                }else {
                    cb_sex.setChecked(true);
                }
                // Birthday is in seconds and is scaled to milliseconds for Date, e.g. 1000 becomes
                // 1000000; the computed age becomes the checkbox label.
                cb_sex.setText(DateUtil.getAge(new Date(user.getBirthday()*1000L))+"");
            }
        }, e -> {
            ToastUtil.showNetError(this.mContext);
        });
    }



    /**
     * Sends the add-friend request and updates the local friend state from the result.
     *
     * @param type
     *            request type
     * @param fromAddType
     *            how the friend was found
     * @param friendId
     *            id of the user being added
     */
    @SuppressLint("CheckResult")
    public void addFriend(String type, String fromAddType, String friendId) {
        // This Friend record is read before the request, and the same object is later changed and
        // saved in the result branches.
        Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(friendId);
        // doOnSubscribe shows the progress dialog, and both the result lambda and the error lambda
        // dismiss it.
        BaseHttpManager.addFriend(friendId, type, "", "", fromAddType, "",1, 1 ,sendTime).doOnSubscribe(disposable -> {
            showDefaultMessageProgressDialog();
        }).subscribe(result -> {
            dismissProgressDialog();
            // The success code and 104341 run the same steps: toast, EventBus new-friend event
            // built with 513, status 3 in both tables, the added-state button, then RESULT_OK and
            // finish.
            if (result.getResultCode() == Result.CODE_SUCCESS) {
                ToastUtil.showToast(mContext, "添加好友成功");
                NewFriendMessage message = NewFriendMessage.createWillSendMessage(CoreManager.requireSelf(ModuleBase.getContext()), 513, null, friend);
                EventBus.getDefault().post(new EventMessageObj.EventSendNewFriend(message));

                //添加成功后数据库进行更新（改为已添加）
                friend.setStatusFriend(3);
                FriendDao.getInstance().createOrUpdateFriend(friend);
                NewFriendDao.getInstance().changeNewFriendState(friendId, 3);
                changeAddButtonStatus();


                this.setResult(RESULT_OK);

                finish();
            } else if(result.getResultCode() == 104342){
                ToastUtil.showToast(mContext, "添加好友失败已过期");
                //刷新好友状态
                friend.setStatusFriend(10);
                FriendDao.getInstance().createOrUpdateFriend(friend);
                NewFriendDao.getInstance().changeNewFriendState(friendId, 10);

                this.setResult(RESULT_OK);

                finish();
            } else if(result.getResultCode() == 104341){
                ToastUtil.showToast(mContext, "添加好友成功");
                NewFriendMessage message = NewFriendMessage
                        .createWillSendMessage(CoreManager.requireSelf(ModuleBase.getContext()), 513, null, friend);
                EventBus.getDefault().post(new EventMessageObj.EventSendNewFriend(message));

                //添加成功后数据库进行更新（改为已添加）
                friend.setStatusFriend(3);
                FriendDao.getInstance().createOrUpdateFriend(friend);
                NewFriendDao.getInstance().changeNewFriendState(friendId, 3);
                changeAddButtonStatus();


                this.setResult(RESULT_OK);

                finish();
            } else {
                // Any other code keeps the activity open and shows the server message, or the
                // generic server-error string when that message is empty.
                if (!TextUtils.isEmpty(result.getResultMsg())) {
                    ToastUtil.showToast(mContext, result.getResultMsg());
                } else {
                    ToastUtil.showToast(mContext, R.string.tip_server_error);
                }
            }
        }, e -> {
            // On a stream error the activity stays open and no local records change.
            dismissProgressDialog();
            Toast.makeText(mContext, "添加好友失败", Toast.LENGTH_SHORT).show();
        });
    }


    /**
     * Puts the add area in its added state: transparent background, clicks disabled, icon hidden,
     * and the tip text and colour switched to the added label.
     */
    private void changeAddButtonStatus(){
        layout_add.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        layout_add.setClickable(false);
        iv_add_ic.setVisibility(View.GONE);
        tv_add_tip.setText("已加为好友");
        tv_add_tip.setTextColor(getResources().getColor(R.color.color_BDC2C8));
    }
}
