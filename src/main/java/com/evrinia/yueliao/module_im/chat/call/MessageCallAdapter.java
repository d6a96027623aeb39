package com.evrinia.yueliao.module_im.chat.call;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.Session;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.util.DateUtil;
import com.evrinia.yueliao.module_base.base.util.tools.DisplayUtil;
import com.evrinia.yueliao.module_base.base.util.tools.StringUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.webview.HtmlUtils;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageCallAdapter extends BaseQuickAdapter<Session, BaseViewHolder> {

    private final List<User> mUserList;

    public MessageCallAdapter(List<Session> data, ArrayList<User> userList) {
        super(R.layout.item_message_call_list, data);
        mUserList = userList;
    }

    @Override
    protected void convert(BaseViewHolder helper, Session helloCall) {
        int position = helper.getLayoutPosition();
        Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(helloCall.getSessionId());
        ChatMessage mLastMessage = BaseHttpManager.getDBDao(ChatMessageDao.class).getSingleMessage(helloCall.getLastMessageId());
        helper.addOnClickListener(R.id.layout_call_list_item);
        helper.addOnClickListener(R.id.img_call_avatar);
        helper.setText(R.id.tv_call_nickname, TextUtils.isEmpty(friend.getRemarkName()) ? friend.getNickName() : friend.getRemarkName());

        RoundedImageView imgAvatar = (RoundedImageView) helper.getView(R.id.img_call_avatar);
        TextView tvContent = (TextView) helper.getView(R.id.tv_call_content);
        TextView tvTime = (TextView) helper.getView(R.id.tv_call_time);
        TextView tvNumTip = (TextView) helper.getView(R.id.tv_call_num);
        CheckBox tvAge = (CheckBox) helper.getView(R.id.checkbox_call_sex);
        TextView tvAnonymity = (TextView) helper.getView(R.id.tv_call_anonymity);

        String distanceInfo = DisplayUtil.getDistanceInfo(ModuleBase.getBdLocationHelper().getLatitude(),
                ModuleBase.getBdLocationHelper().getLongitude(), mUserList.get(position).getLoc());
        long showTime = mUserList.get(position).getShowLastLoginTime() * 1000L;

        tvAnonymity.setVisibility(View.VISIBLE);
        if (mUserList.get(position).getSettings() == null) {
            tvAnonymity.setVisibility(View.INVISIBLE);
        } else if (mUserList.get(position).getSettings().getShowLastLoginTime() == 1
                && mUserList.get(position).getSettings().getAllowQueryLoc() == 1) {
            // 显示最近登录时间和显示距离都开启
            if (TextUtils.isEmpty(distanceInfo)) {
                tvAnonymity.setText(TimeUtil.getFriendlyTimeDesc(helper.itemView.getContext(), showTime));
            } else {
                // 距离 · 最近登录时间
                tvAnonymity.setText(distanceInfo + " · "
                        + TimeUtil.getFriendlyTimeDesc(helper.itemView.getContext(), showTime));
            }
        } else if (mUserList.get(position).getSettings().getShowLastLoginTime() == 1) {
            // 只显示最近登录时间
            tvAnonymity.setText(TimeUtil.getFriendlyTimeDesc(helper.itemView.getContext(), showTime));
        } else if (mUserList.get(position).getSettings().getAllowQueryLoc() == 1) {
            // 只显示距离
            if (TextUtils.isEmpty(distanceInfo)) {
                tvAnonymity.setVisibility(View.INVISIBLE);
            } else {
                tvAnonymity.setText(distanceInfo);
            }
        } else {
            // 两个都关闭 隐身
            tvAnonymity.setText("隐身");
        }

        if (mUserList.get(position).getSex() == 0) {
            tvAge.setChecked(false);
        } else {
            tvAge.setChecked(true);
        }
        tvAge.setText(String.valueOf(DateUtil.getAge(new Date(mUserList.get(position).getBirthday() * 1000L))));
        // 头像
        AvatarHelper.getInstance().displayPersonalAvatar(helloCall.getSessionId(), imgAvatar, false);
        // 时间
        tvTime.setText(TimeUtil.getFriendlyTimeDesc(helper.itemView.getContext(), helloCall.getSendTime()));
        if (helloCall.getUnReadCount() < 1) {
            tvNumTip.setText("");
            tvNumTip.setVisibility(View.INVISIBLE);
        } else if (helloCall.getUnReadCount() > 99) {
            tvNumTip.setText("99+");
            tvNumTip.setVisibility(View.VISIBLE);
        } else {
            tvNumTip.setText(String.valueOf(helloCall.getUnReadCount()));
            tvNumTip.setVisibility(View.VISIBLE);
        }
        if (mLastMessage == null) {
            return;
        }
        if (mLastMessage.getType() == 1) {
            CharSequence transform = HtmlUtils.transform200SpanString(StringUtil.replaceSpecialChar(helloCall.getContent()).replaceAll("\n", "\r\n"), true);
            CharSequence charSequence = transform;
            if (transform.toString().contains("&8824")) {
                charSequence = transform.toString().replaceFirst("&8824", "");
            }
            tvContent.setText(HtmlUtils.addSmileysToMessage(charSequence.toString(), false), TextView.BufferType.SPANNABLE);
        } else {
            tvContent.setText(HtmlUtils.addSmileysToMessage(ChatMessage.getSimpleContent(helper.itemView.getContext(), mLastMessage, helloCall.getContent()), false));
        }
    }
}
