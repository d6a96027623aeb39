/*
 * Binds stored friend-request and relationship-event messages to list rows, one row layout per
 * message. For each row, convert loads the message, looks up the sender in the local friend table
 * for a remark name, and copies the message's fields into adapter fields. It then calls
 * fillFriendState, which reads those fields to choose the description text, whether the source
 * line shows, and how the action button looks. Because these fields are shared across rows, they
 * hold the values of the row bound most recently, and fillFriendState must run after convert has
 * filled them. getResource turns an add-source code into the label shown on the source line.
 */
package com.evrinia.yueliao.module_im.friend;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.NewFriendMessage;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.helper.InternationalizationHelper;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_im.ModuleIM;

import java.util.List;

/**
 * Every item uses the row_new_friend layout. Taps on the views registered in convert go to the
 * base adapter's child-click listener along with the row position.
 */
public class NewFriendAdapter extends BaseQuickAdapter<NewFriendMessage, BaseViewHolder> {

    /**
     * Holds the same list reference that the constructor passes to the base adapter.
     */
    private List<NewFriendMessage> mNewFriends;
    private NewFriendActionListener mListener;
    /**
     * This field and the ones below it are overwritten by convert for each bound row and then read
     * by fillFriendState. Code outside the adapter that reads the public ones sees the last row
     * bound, not any particular position.
     */
    private String huihua = null;
    private String mLoginUserId;
    private String username = null;
    private String text = null;
    public String voice = null;
    /**
     * Points at the source view of the row being bound, so that fillFriendState writes into that
     * row. tvDesc does the same for the description view.
     */
    public TextView tvSource;
    public String answer1 = "";
    public String answer2 = "";
    public String answer3 = "";
    public String question1 = "";
    public String question2 = "";
    public String question3 = "";
    public int addFriendStatus = 0;
    public int voiceSize = 0;
    /**
     * length is set from the same getter as voiceSize, and oUrl from the same getter as voice.
     */
    public int length;
    public String oUrl;
    public int size;
    public int status;
    public String roomName;
    /**
     * Recipient id taken from getTouserId. State 8 compares it with the logged-in user's id.
     */
    public int userid;
    public TextView tvDesc;


    /**
     * Callback that receives the adapter position of a row to remove.
     */
    public interface NewFriendActionListener{
        void removeNewFriendMsg(int position);
    }

    /**
     * loginUserId is stored as given. data is also passed to the base adapter, which inflates
     * row_new_friend for every item.
     */
    public NewFriendAdapter(String loginUserId, List<NewFriendMessage> data) {
        super(R.layout.row_new_friend, data);
        mNewFriends = data;
        mLoginUserId = loginUserId;
    }

    @Override
    protected void convert(BaseViewHolder helper, NewFriendMessage item) {
        // The base adapter calls this for each row it shows, and recycled views are included.
        // Every view it touches must therefore be set again here, which is why fillFriendState
        // begins by resetting the button and the source line.
        ImageView mIvHeader =  helper.getView(R.id.avatar_img);
        TextView  mTvName =  helper.getView(R.id.nick_name_tv);
        tvDesc =  helper.getView(R.id.des_tv);
        TextView  tvTime =  helper.getView(R.id.tv_call_msg_time);
        LinearLayout layout_source = helper.getView(R.id.layout_source);
        tvSource =  helper.getView(R.id.source_tv);
        TextView handle_tv = helper.getView(R.id.handle_tv);
        AvatarHelper.getInstance().displayPersonalAvatar(item.getUserId(), mIvHeader, false);
        // A non-empty remark name from the local friend record replaces the nickname. If there is
        // no record, or the remark is empty, the row shows getNickName.
        Friend f = BaseHttpManager.getDBDao(FriendDao.class).getFriend(item.getUserId());
        String mRemarkName = "";
        if (f != null) {
            mRemarkName = f.getRemarkName();
        }
        if (TextUtils.isEmpty(mRemarkName)) {
            mTvName.setText(item.getNickName());
        } else {
            mTvName.setText(mRemarkName);
        }
        tvTime.setText(TimeUtil.getFriendlyTimeDesc(mContext, item.getTimeSend()));
        // These three registrations send taps on the delete view, the whole row and the action
        // button to the adapter's child-click listener.
        helper.addOnClickListener(R.id.delete_tv);
        helper.addOnClickListener(R.id.layout_new_friend_item);
        helper.addOnClickListener(R.id.handle_tv);
        // The field assignments that follow must come before fillFriendState, because it reads the
        // fields rather than the item.
        status = item.getState();
        int fromAdd = item.getFromAddTypeNew();
        LogUtil.d("state-----" + status);
        username = item.getNickName();
        huihua = item.getContent();
        text = item.getText();
        voice = item.getVoice();
        voiceSize = item.getVoiceSize();
        length = item.getVoiceSize();
        oUrl = item.getVoice();
        size = item.getSize();
        addFriendStatus = item.getAddFriendStatus();
        question1 = item.getQuestion1();
        question2 = item.getQuestion2();
        question3 = item.getQuestion3();
        answer1 = item.getAnswer1();
        answer2 = item.getAnswer2();
        answer3 = item.getAnswer3();
        roomName = item.getRoomName();
       userid = item.getTouserId();
        Log.d("asfdsdf",userid+"");
        // userId is passed directly, so states 4 and 22 can look up the sender's local friend
        // record.
        fillFriendState(status,layout_source,fromAdd,item.getUserId(),handle_tv);
    }

    /**
     * Sets the description, source line and action button for one row by message state. The status
     * parameter shadows the field of the same name. An unlisted state hides the source line and button.
     */
    private void fillFriendState(int status, LinearLayout layout_source, int fromAdd, String userId, TextView handle_tv) {
        // Everything starts hidden. States that only set a description, and any unlisted state,
        // therefore show no source line or button, even on a recycled row.
        handle_tv.setVisibility(View.GONE);
        layout_source.setVisibility(View.GONE);
        // A recycled row may carry a finished request's grey style; the clickable states use the
        // layout's own.
        handle_tv.setTextColor(ModuleIM.getContext().getResources().getColor(R.color.white));
        handle_tv.setBackgroundResource(R.drawable.bg_btn_primary);
        switch (status) {
            case 3:
                // addFriendStatus decides the description. A value of 2 shows the typed text
                // unless a voice clip is attached, meaning voice is non-empty and voiceSize is not
                // zero, in which case a fixed voice line is shown. A value of 4 joins the answers,
                // and any other value gets a fixed line.
                if (addFriendStatus == 2) {
                    if (voice == null || TextUtils.isEmpty(voice) || voiceSize == 0) {
                        tvDesc.setText(text);
                    } else {
                        tvDesc.setText("【语音】 开启需要验证信息");

                    }
                    handle_tv.setText("已同意");
                }else if (addFriendStatus == 4) {
                    String str = "";
                    // Each later non-empty answer rebuilds the string from answer1 onward. For
                    // answers "a", "", "c", the result is "a" and then "a,,c". For answers "",
                    // "b", "", the result is ",b".
                    if (!TextUtils.isEmpty(answer1)) {
                        str = answer1;
                    }
                    if (!TextUtils.isEmpty(answer2)) {
                        str = answer1 + "," + answer2;
                    }
                    if (!TextUtils.isEmpty(answer3)) {
                        str = answer1 + "," + answer2 + "," + answer3;
                    }
                    tvDesc.setText(str);
                    handle_tv.setText("已同意");
                } else {
                    tvDesc.setText("已添加你为好友");
                    // This GONE is undone by the VISIBLE call a few lines down, so the button
                    // still shows its label.
                    handle_tv.setVisibility(View.GONE);
                    handle_tv.setText("已添加");
                }
                layout_source.setVisibility(View.VISIBLE);
                handle_tv.setVisibility(View.VISIBLE);
                tvSource.setText(getResource(fromAdd));
                // Grey text, a transparent background and setClickable(false) turn the button into
                // a plain status label. The reset at the top of the method restores the clickable
                // style for the next row bound to this view.
                handle_tv.setTextColor(ModuleIM.getContext().getResources().getColor(R.color.color_919298));
                handle_tv.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                handle_tv.setClickable(false);
                break;
            case 4:
                tvDesc.setText("已添加你为好友");
                layout_source.setVisibility(View.VISIBLE);
                tvSource.setText(getResource(fromAdd));
                // If the local friend's statusFriend is 3, the add button is hidden. With no
                // record, or any other value, a clickable add button is offered.
                Friend friend = FriendDao.getInstance().getFriend(userId);
                if (friend != null && friend.getStatusFriend() == 3) {
                    handle_tv.setVisibility(View.GONE);
                } else {
                    handle_tv.setVisibility(View.VISIBLE);
                    handle_tv.setText("添加");
                    handle_tv.setClickable(true);
                }
                break;
            case 6:
                if (addFriendStatus == 2) {
                    if (voice == null || TextUtils.isEmpty(voice) || voiceSize == 0) {
                            tvDesc.setText(text);
                    } else {
                        // If there is a clip but no text, only the voice tag is shown. If both are
                        // present, the text is appended after the tag and its prompt.
                        if (!TextUtils.isEmpty(voice) && TextUtils.isEmpty(text)) {
                            tvDesc.setText("【语音】");
                        } else {
                            tvDesc.setText("【语音】 开启需要验证信息"+text);
                        }
                    }
                } else if (addFriendStatus == 4) {
                    String str = "";
                    if (!TextUtils.isEmpty(answer1)) {
                        str = answer1;
                    }
                    if (!TextUtils.isEmpty(answer2)) {
                        str = answer1 + "," + answer2;
                    }
                    if (!TextUtils.isEmpty(answer3)) {
                        str = answer1 + "," + answer2 + "," + answer3;
                    }
                    tvDesc.setText(str);
                } else {
                    tvDesc.setText("");
                }
                layout_source.setVisibility(View.VISIBLE);
                tvSource.setText(getResource(fromAdd));
                // Like state 4, this keeps the primary style set by the reset and stays clickable,
                // so the child-click listener receives taps on the button.
                handle_tv.setText("同意");
                handle_tv.setVisibility(View.VISIBLE);
                handle_tv.setClickable(true);
                break;
            case 8:
                // userid is compared with the logged-in user's id parsed as an int;
                // Integer.valueOf throws NumberFormatException if that id is not numeric. When the
                // ids match, the row shows the request details with a greyed label. Otherwise a
                // fixed line replaces them and the source line is hidden.
                if (userid==Integer.valueOf(CoreManager.requireSelf(mContext).getUserId())) {
                    if (addFriendStatus == 2) {
                        if (voice == null || TextUtils.isEmpty(voice) || voiceSize == 0) {
                            tvDesc.setText(text);
                        } else {
                            tvDesc.setText("【语音】 开启需要验证信息");
                        }
                    } else if (addFriendStatus == 4) {
                        String str = "";
                        if (!TextUtils.isEmpty(answer1)) {
                            str = answer1;
                        }
                        if (!TextUtils.isEmpty(answer2)) {
                            str = answer1 + "," + answer2;
                        }
                        if (!TextUtils.isEmpty(answer3)) {
                            str = answer1 + "," + answer2 + "," + answer3;
                        }
                        tvDesc.setText(str);
                    }
                    layout_source.setVisibility(View.VISIBLE);
                    tvSource.setText(getResource(fromAdd));
                    handle_tv.setText("已拒绝");
                    handle_tv.setVisibility(View.VISIBLE);
                    handle_tv.setTextColor(ModuleIM.getContext().getResources().getColor(R.color.color_919298));
                    handle_tv.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    handle_tv.setClickable(false);
                }else {
                    tvDesc.setText("已拒绝你的好友申请");
                    layout_source.setVisibility(View.GONE);
                }
                break;
            case 9:
                // States 9 and above only change the description. The button and source line stay
                // hidden by the reset.
                tvDesc.setText("已发送验证消息");
                break;
            case 11:
                // username comes from getNickName, so these lines use the nickname even when the
                // title shows a remark name.
                tvDesc.setText(username + mContext.getString(R.string.attention_me));
                break;
            case 12:
                tvDesc.setText(InternationalizationHelper.getString("JXFriendObject_Passed"));
                break;
            case 13:
                tvDesc.setText(InternationalizationHelper.getString("JXFriendObject_PassGo"));
                break;
            case 14:
            case 15:
                // States 14, 15 and 26 show the message content copied into huihua.
                tvDesc.setText(huihua);
                break;
            case 16:
                tvDesc.setText(InternationalizationHelper.getString("JXAlert_DeleteFirend") + username);
                break;
            case 17:
                tvDesc.setText(username + mContext.getString(R.string.delete_me));
                break;
            case 18:
                tvDesc.setText("你拉黑了" + username);
                break;
            case 19:
                tvDesc.setText(username + "拉黑了你");
                break;
            case 20:
                tvDesc.setText("");
                break;
            case 21:
                tvDesc.setText(username + mContext.getString(R.string.add_me_as_friend));
                break;
            case 22:
                Friend friend2 = FriendDao.getInstance().getFriend(userId);
                // If a local friend record has status 8, the first resource string is used. With
                // no record, or any other status, the second one is used.
                if (friend2 != null && friend2.getStatus() == 8) {
                    tvDesc.setText(mContext.getString(R.string.added_notice_friend) + username);
                } else {
                    tvDesc.setText(ModuleIM.getContext().getString(R.string.added_friend) + username);
                }

                break;
            case 24:
                tvDesc.setText(username + "把你移出黑名单");
                break;
            case 25:
                tvDesc.setText("通过手机联系人加为好友");
                break;
            case 26:
                tvDesc.setText(huihua);
                break;
            case 27:
                tvDesc.setText("你取关了" + username + "，解除好友关系");
                break;
            case 28:
                tvDesc.setText(username + "取关了你，解除好友关系");
                break;
            case 29:
                tvDesc.setText("你把" + username + "移出黑名单");
                break;
            case 30:
                tvDesc.setText(username + "移粉你，解除好友关系");
                break;
            case 31:
                tvDesc.setText("你移除" + username + "粉丝，解除好友关系");
                break;
            case 32:
                // Uses the same description rules as state 8 when the ids match, and likewise ends
                // with a greyed, non-clickable label.
                if (addFriendStatus == 2) {
                    if (voice == null || TextUtils.isEmpty(voice) || voiceSize == 0) {
                        tvDesc.setText(text);
                    } else {
                        tvDesc.setText("【语音】 开启需要验证信息");
                    }
                } else if (addFriendStatus == 4) {
                    String str = "";
                    if (!TextUtils.isEmpty(answer1)) {
                        str = answer1;
                    }
                    if (!TextUtils.isEmpty(answer2)) {
                        str = answer1 + "," + answer2;
                    }
                    if (!TextUtils.isEmpty(answer3)) {
                        str = answer1 + "," + answer2 + "," + answer3;
                    }
                    tvDesc.setText(str);
                }
                layout_source.setVisibility(View.VISIBLE);
                tvSource.setText(getResource(fromAdd));
                handle_tv.setText("已拒绝");
                handle_tv.setVisibility(View.VISIBLE);
                handle_tv.setTextColor(ModuleIM.getContext().getResources().getColor(R.color.color_919298));
                handle_tv.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                handle_tv.setClickable(false);
                break;
            case 10:
                // Builds the description the same way as state 32. Only the fixed label on the
                // greyed button differs.
                if (addFriendStatus == 2) {
                    if (voice == null || TextUtils.isEmpty(voice) || voiceSize == 0) {
                        tvDesc.setText(text);
                    } else {
                        tvDesc.setText("【语音】 开启需要验证信息");
                    }
                } else if (addFriendStatus == 4) {
                    String str = "";
                    if (!TextUtils.isEmpty(answer1)) {
                        str = answer1;
                    }
                    if (!TextUtils.isEmpty(answer2)) {
                        str = answer1 + "," + answer2;
                    }
                    if (!TextUtils.isEmpty(answer3)) {
                        str = answer1 + "," + answer2 + "," + answer3;
                    }
                    tvDesc.setText(str);
                }
                layout_source.setVisibility(View.VISIBLE);
                tvSource.setText(getResource(fromAdd));
                handle_tv.setText("已过期");
                handle_tv.setVisibility(View.VISIBLE);
                handle_tv.setTextColor(ModuleIM.getContext().getResources().getColor(R.color.color_919298));
                handle_tv.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                handle_tv.setClickable(false);
                break;
            default:
                break;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Maps the fromAddTypeNew codes 1 to 15 to fixed source labels. Code 16, zero, negative
     * numbers and any other value get the default label.
     */
    public String getResource(int type) {
        switch (type) {
            case 1:
                return "群";
            case 2:
                return "搜索";
            case 3:
                return "二维码";
            case 4:
                return "名片";
            case 5:
                return "面对面";
            case 6:
                return "游戏";
            case 7:
                return "动态";
            case 8:
                return "推荐";
            case 9:
                return "关注";
            case 10:
                return "粉丝";
            case 11:
                return "对战记录";
            case 12:
                return "我的收藏";
            case 13:
                return "互动通知";
            case 14:
                return "群通知";
            case 15:
                return "关系通知";
            case 16:
            default:
                return "其他";
        }
    }
}
