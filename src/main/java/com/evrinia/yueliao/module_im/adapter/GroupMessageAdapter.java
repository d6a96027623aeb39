/*
 * Binds group-notification rows in a list. Each MultipleGroupMessageItemBean wraps a GroupMessage,
 * and its state code (10 to 22) picks one setGroup method that fills the title, content text,
 * avatar, handler row, opinion row and status button. convert first stores the row's views in
 * fields and then dispatches, so every setGroup method writes through those fields and must run
 * only inside convert. Avatars come from a local friend or group lookup, with an AvatarHelper
 * display by id as the fallback. The request states 16, 17 and 22 share handlerGroupMsg, which
 * then styles the status button from the message's msgState through showStateBtn.
 */
package com.evrinia.yueliao.module_im.adapter;

import android.app.Activity;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.GroupMessage;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.db.dao.UserHeadImageDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_im.bean.MultipleGroupMessageItemBean;

import java.util.List;

public class GroupMessageAdapter extends BaseMultiItemQuickAdapter<MultipleGroupMessageItemBean, BaseViewHolder> {
    /**
     * Holds the Activity passed to the constructor; it supplies colors in showStateBtn, the
     * current user for state 22 and the context for displayUrlAvatar.
     */
    private Context mContext;

    public GroupMessageAdapter(Activity context, List<MultipleGroupMessageItemBean> data) {
        super(data);
        mContext = context;
        // The three-row and four-row item types use different layouts. Both layouts must contain
        // every id looked up in convert.
        addItemType(MultipleGroupMessageItemBean.ITEM_ROW_THREE, R.layout.row_group_message);
        addItemType(MultipleGroupMessageItemBean.ITEM_ROW_FOUR, R.layout.row_group_message_four);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultipleGroupMessageItemBean item) {
        // Views are fetched again on every bind because the holder may be recycled from another
        // row. The fields then point at this row only until the next convert call.
        avatar_img = helper.getView(R.id.avatar_img);
        nick_name_tv = helper.getView(R.id.nick_name_tv);
        tvContent = helper.getView(R.id.tv_content);
        tvOpinion = helper.getView(R.id.tv_opinion);
        tvHandler = helper.getView(R.id.tv_handler);
        tvStatus = helper.getView(R.id.tv_status);
        // Child clicks are registered for delete, the whole item, the avatar and the status view;
        // the adapter's child-click listener tells them apart by view id.
        helper.addOnClickListener(R.id.delete_tv);
        helper.addOnClickListener(R.id.layout_group_message_item);
        helper.addOnClickListener(R.id.avatar_img);
        helper.addOnClickListener(R.id.tv_status);
        // Runs after the listeners are registered, so the status view starts each bind
        // non-clickable. Only showStateBtn's state 0 makes it clickable again.
        tvStatus.setClickable(false);

        fillGroupMessageState(helper, item.getData());
    }

    private void fillGroupMessageState(BaseViewHolder helper, GroupMessage data) {
        // Only states 10 to 22 have a branch. Any other state writes nothing, so the row keeps the
        // texts and visibility left by whichever item was bound to these views before.
        switch (data.getState()) {
            case 10:
                setGroup10(helper, data);
                break;
            case 11:
                setGroup11(helper, data);
                break;
            case 12:
                setGroup12(helper, data);
                break;
            case 13:
                setGroup13(helper, data);
                break;
            case 14:
                setGroup14(helper, data);
                break;
            case 15:
                setGroup15(helper, data);
                break;
            case 16:
                setGroup16(helper, data);
                break;
            case 17:
                setGroup17(helper, data);
                break;
            case 18:
                setGroup18(helper, data);
                break;
            case 19:
                setGroup19(helper, data);
                break;
            case 20:
                setGroup20(helper, data);
                break;
            case 21:
                setGroup21(helper, data);
                break;
            case 22:
                setGroup22(helper, data);
                break;
        }
    }

    /**
     * These fields hold views of the row currently being bound and are reassigned at the start of
     * each convert. The setGroup helpers read them, so calling a helper outside convert would
     * write into a stale row.
     */
    private TextView nick_name_tv;
    private TextView tvContent;
    private ImageView avatar_img;
    private TextView tvOpinion;
    private TextView tvHandler;
    private TextView tvStatus;

//    群通知（文本拼接）

    /**
     * 将XX设置管理员
     */
    private void setGroup10(BaseViewHolder helper, GroupMessage data) {
        nick_name_tv.setText(AppUtil.handleText(data.getRoomName(), 24));
        String msg = "";
        // When the owner id equals the target user id, the text addresses the reader. Otherwise it
        // names the target: a toUserName of "A" gives "将A设置为管理员".
        if (data.getOwnerId().equals(data.getToUserId())) {
            msg = "已将你设置为管理员";
        } else {
            msg = "将" + data.getToUserName() + "设置为管理员";
        }
        // The group is looked up by the message's userId. If a group is found, roomType 1 uses
        // displayGroupAvatar and any other type uses the private variant; with no local group, the
        // owner's avatar is shown.
        Group room = BaseHttpManager.getDBDao(GroupDao.class).getGroup(data.getUserId());
        if (room != null) {
            if (room.getRoomType() == 1) {
                AvatarHelper.getInstance().displayGroupAvatar(room.getjId(), avatar_img, false);
            } else {
                AvatarHelper.getInstance().displayGroupAvatarPrivate(room.getjId(), avatar_img, false);
            }
        } else {
            AvatarHelper.getInstance().displayAvatar(data.getOwnerId(), data, avatar_img);
        }
        tvContent.setText(msg);
        tvHandler.setVisibility(View.VISIBLE);
        // The handler row is shown even when the handler is missing; Java string concatenation
        // then renders a null handler as "null".
        tvHandler.setText("处理人：" + data.getHandler());
        tvOpinion.setVisibility(View.GONE);
        // INVISIBLE hides the status button but keeps its space in the row. State 13 uses GONE,
        // which removes the space.
        tvStatus.setVisibility(View.INVISIBLE);
    }

    /**
     * 取消XX管理员身份
     */
    private void setGroup11(BaseViewHolder helper, GroupMessage data) {
        nick_name_tv.setText(AppUtil.handleText(data.getRoomName(), 24));
        String msg = "";
        if (data.getOwnerId().equals(data.getToUserId())) {
            msg = "已取消你的管理员身份";
        } else {
            msg = "已取消 " + data.getToUserName() + "的管理员身份";
        }
        // Unlike state 10, there is no roomType check: any group found here uses
        // displayGroupAvatar.
        Group room = BaseHttpManager.getDBDao(GroupDao.class).getGroup(data.getUserId());
        if (room != null) {
            AvatarHelper.getInstance().displayGroupAvatar(room.getjId(), avatar_img, false);
        } else {
            AvatarHelper.getInstance().displayAvatar(data.getOwnerId(), data, avatar_img);
        }
        tvContent.setText(msg);
        tvHandler.setVisibility(View.VISIBLE);
        tvHandler.setText("处理人：" + data.getHandler());
        tvOpinion.setVisibility(View.GONE);
        tvStatus.setVisibility(View.INVISIBLE);
    }

    /**
     * 你退出
     */
    private void setGroup12(BaseViewHolder helper, GroupMessage data) {
        nick_name_tv.setText(AppUtil.handleText(data.getRoomName(), 24));
        String msg = "你退出 " + AppUtil.handleText(data.getRoomName(), 24);
        // The avatar comes from the friend record of the user who left. If there is no such
        // friend, the owner's avatar is used.
        Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(data.getToUserId());
        if (friend != null) {
            AvatarHelper.getInstance().displayPersonalAvatar(friend.getUserId(), avatar_img, false);
        } else {
            AvatarHelper.getInstance().displayAvatar(data.getOwnerId(), data, avatar_img);
        }
        tvContent.setText(msg);
        tvHandler.setVisibility(View.GONE);
        tvOpinion.setVisibility(View.GONE);
        tvStatus.setVisibility(View.INVISIBLE);
    }

    /**
     * 将你移出群
     */
    private void setGroup13(BaseViewHolder helper, GroupMessage data) {
        nick_name_tv.setText(AppUtil.handleText(data.getRoomName(), 24));
        String msg = "已将你移出群";
        tvContent.setText(msg);
        Group room = BaseHttpManager.getDBDao(GroupDao.class).getGroup(data.getUserId());
        if (room != null) {
            AvatarHelper.getInstance().displayGroupAvatar(room.getjId(), avatar_img, false);
        } else {
            AvatarHelper.getInstance().displayAvatar(data.getOwnerId(), data, avatar_img);
        }
        tvHandler.setVisibility(View.VISIBLE);
        tvHandler.setText("处理人：" + data.getHandler());
        tvOpinion.setVisibility(View.GONE);
        tvStatus.setVisibility(View.GONE);
    }

    /**
     * XX退出 XXX
     */
    private void setGroup14(BaseViewHolder helper, GroupMessage data) {
        // The title is the departing user's name rather than the room name.
        nick_name_tv.setText(data.getToUserName());
        String msg = "退出 " + AppUtil.handleText(data.getRoomName(), 24);
        tvContent.setText(msg);
        Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(data.getToUserId());
        if (friend != null) {
            AvatarHelper.getInstance().displayPersonalAvatar(friend.getUserId(), avatar_img, false);
        } else {
            AvatarHelper.getInstance().displayAvatar(data.getOwnerId(), data, avatar_img);
        }
        tvHandler.setVisibility(View.GONE);
        tvOpinion.setVisibility(View.GONE);
        tvStatus.setVisibility(View.INVISIBLE);
    }

    /**
     * 已将XX移出群
     */
    private void setGroup15(BaseViewHolder helper, GroupMessage data) {
        nick_name_tv.setText(AppUtil.handleText(data.getRoomName(), 24));

        String msg = "已将 " + data.getToUserName() + "移出群";
        tvContent.setText(msg);
        Group room = BaseHttpManager.getDBDao(GroupDao.class).getGroup(data.getUserId());
        if (room != null) {
            AvatarHelper.getInstance().displayGroupAvatar(room.getjId(), avatar_img, false);
        } else {
            AvatarHelper.getInstance().displayAvatar(data.getOwnerId(), data, avatar_img);
        }
        tvHandler.setVisibility(View.VISIBLE);
        tvHandler.setText("处理人：" + data.getHandler());
        tvOpinion.setVisibility(View.GONE);
        tvStatus.setVisibility(View.INVISIBLE);
    }

// 群通知状态

    /**
     * XX 邀请 N 位好友加入群 XXX
     */
    private void setGroup16(BaseViewHolder helper, GroupMessage data) {
        nick_name_tv.setText(data.getFromUserName());
        // 对面用户id
        String[] split = data.getToUserId().split(",");
        String msg = data.getFromUserName() + " 邀请 " + split.length + "位好友加入群 " + AppUtil.handleText(data.getRoomName(), 24);
        tvContent.setText(msg);
        Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(data.getFromUserId());
        if (friend != null) {
            AvatarHelper.getInstance().displayPersonalAvatar(friend.getUserId(), avatar_img, false);
        } else {
            AvatarHelper.getInstance().displayAvatar(data.getOwnerId(), data, avatar_img);
        }

        // The invitation's reason, handler and status button are filled by the shared request
        // path.
        handlerGroupMsg(data);
    }


    /**
     * 申请加入群聊
     */

    private void setGroup17(BaseViewHolder helper, GroupMessage data) {
        nick_name_tv.setText(data.getFromUserName());
        // objectId 中带有申请人的头像地址
        JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(data.getObjectId());
        String headImgUrl = jsonObject.getString("headImgUrl");
        String tHeadImgUrl = jsonObject.getString("tHeadImgUrl");
        // Both urls are stored under the applicant's id before the avatar is displayed below.
        UserHeadImageDao.getInstance().saveUserAvatar(data.getFromUserId(), headImgUrl, tHeadImgUrl);
        String msg = "申请加入 " + AppUtil.handleText(data.getRoomName(), 24);
        tvContent.setText(msg);
        Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(data.getFromUserId());
        if (friend != null) {
            AvatarHelper.getInstance().displayPersonalAvatar(friend.getUserId(), avatar_img, false);
        } else {
            // For an applicant who is not a friend, the avatar is displayed by the same id the
            // urls were just saved under.
            AvatarHelper.getInstance().displayUrlAvatar(mContext, data.getFromUserId(), avatar_img, true);
        }
        handlerGroupMsg(data);
    }

    /**
     * 将群转让给你
     */
    private void setGroup18(BaseViewHolder helper, GroupMessage data) {
        nick_name_tv.setText(AppUtil.handleText(data.getRoomName(), 24));
        String msg = "将群转让给你";
        tvContent.setText(msg);
        Group room = BaseHttpManager.getDBDao(GroupDao.class).getGroup(data.getUserId());
        if (room != null) {
            AvatarHelper.getInstance().displayGroupAvatar(room.getjId(), avatar_img, false);
        } else {
            AvatarHelper.getInstance().displayAvatar(data.getOwnerId(), data, avatar_img);
        }
        tvHandler.setVisibility(View.VISIBLE);
        tvHandler.setText("处理人：" + data.getHandler());
        tvOpinion.setVisibility(View.GONE);
        tvStatus.setVisibility(View.INVISIBLE);
    }

    /**
     * 将群转让给XX
     */
    private void setGroup19(BaseViewHolder helper, GroupMessage data) {
        nick_name_tv.setText(AppUtil.handleText(data.getRoomName(), 24));
        String msg = "将群转让给" + data.getToUserName();
        tvContent.setText(msg);
        Group room = BaseHttpManager.getDBDao(GroupDao.class).getGroup(data.getUserId());
        if (room != null) {
            AvatarHelper.getInstance().displayGroupAvatar(room.getjId(), avatar_img, false);
        } else {
            AvatarHelper.getInstance().displayAvatar(data.getOwnerId(), data, avatar_img);
        }
        tvHandler.setVisibility(View.VISIBLE);
        tvHandler.setText("处理人：" + data.getHandler());
        tvOpinion.setVisibility(View.GONE);
        tvStatus.setVisibility(View.INVISIBLE);
    }

    /**
     * 拒绝你的群邀请
     */
    private void setGroup20(BaseViewHolder helper, GroupMessage data) {
        nick_name_tv.setText(AppUtil.handleText(data.getRoomName(), 24));
        String msg = "拒绝你的群邀请";
        tvContent.setText(msg);
        Group room = BaseHttpManager.getDBDao(GroupDao.class).getGroup(data.getUserId());
        if (room != null) {
            AvatarHelper.getInstance().displayGroupAvatar(room.getjId(), avatar_img, false);
        } else {
            // This fallback displays by the message's userId, while most other states fall back to
            // the owner's avatar.
            AvatarHelper.getInstance().displayUrlAvatar(mContext, data.getUserId(), avatar_img, true);
        }
        // Rejection states show the message's opinion field, whereas the request states show its
        // reason through handlerGroupMsg. Both rows are hidden when empty.
        if (TextUtils.isEmpty(data.getOpinion())) {
            tvOpinion.setVisibility(View.GONE);
        } else {
            tvOpinion.setVisibility(View.VISIBLE);
            tvOpinion.setText(data.getOpinion());
        }
        if (TextUtils.isEmpty(data.getHandler())) {
            tvHandler.setVisibility(View.GONE);
        } else {
            tvHandler.setVisibility(View.VISIBLE);
            tvHandler.setText("处理人：" + data.getHandler());

        }
        tvStatus.setVisibility(View.INVISIBLE);
    }

    /**
     * 拒绝让你加入群
     */
    private void setGroup21(BaseViewHolder helper, GroupMessage data) {
        nick_name_tv.setText(AppUtil.handleText(data.getRoomName(), 24));
        String msg = "拒绝让你加入群";
        tvContent.setText(msg);
        Group room = BaseHttpManager.getDBDao(GroupDao.class).getGroup(data.getUserId());
        if (room != null) {
            AvatarHelper.getInstance().displayGroupAvatar(room.getjId(), avatar_img, false);
        } else {
            AvatarHelper.getInstance().displayAvatar(data.getOwnerId(), data, avatar_img);
        }
        if (TextUtils.isEmpty(data.getOpinion())) {
            tvOpinion.setVisibility(View.GONE);
        } else {
            tvOpinion.setVisibility(View.VISIBLE);
            tvOpinion.setText(data.getOpinion());
        }
        if (TextUtils.isEmpty(data.getHandler())) {
            tvHandler.setVisibility(View.GONE);
        } else {
            tvHandler.setVisibility(View.VISIBLE);
            tvHandler.setText("处理人：" + data.getHandler());

        }
        tvStatus.setVisibility(View.INVISIBLE);
    }

    /**
     * 邀请 XX 共 N人入群
     */
    private void setGroup22(BaseViewHolder helper, GroupMessage data) {
        // The title is the current user's nickname, so this row describes the current user as the
        // inviter.
        nick_name_tv.setText(CoreManager.getSelf(mContext).getNickName());
        // 对面用户id
        String[] split = data.getToUserId().split(",");
        // With toUserName "A、B" and toUserId "u1,u2", the text reads "邀请 A、B共 2人进群 ".
        String msg = "邀请 " + data.getToUserName() + "共 " + split.length + "人进群 ";
        tvContent.setText(msg);
        // The friend lookup receives the whole toUserId string, commas included, rather than one
        // of the split ids.
        Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(data.getToUserId());
        if (friend != null) {
            AvatarHelper.getInstance().displayPersonalAvatar(friend.getUserId(), avatar_img, false);
        } else {
            // Without a friend match, the current user's own avatar is displayed.
            AvatarHelper.getInstance().displayAvatar(CoreManager.getSelf(mContext).getUserId(), avatar_img, true);
        }
        handlerGroupMsg(data);
    }

    /**
     * Shared by states 16, 17 and 22. It shows the reason and the handler rows only when they are
     * non-empty, then passes the message to showStateBtn. This is the only path that makes the
     * status button visible.
     */
    private void handlerGroupMsg(GroupMessage data) {
        if (TextUtils.isEmpty(data.getReason())) {
            tvOpinion.setVisibility(View.GONE);
        } else {
            tvOpinion.setVisibility(View.VISIBLE);
            tvOpinion.setText(data.getReason());
        }
        if (TextUtils.isEmpty(data.getHandler())) {
            tvHandler.setVisibility(View.GONE);
        } else {
            tvHandler.setVisibility(View.VISIBLE);
            tvHandler.setText("处理人：" + data.getHandler());
        }
        showStateBtn(data);
    }

    /**
     * Maps msgState to the button's text and style. 0 is pending, and 1 to 5 are settled outcomes.
     */
    private void showStateBtn(GroupMessage data) {
        tvStatus.setVisibility(View.VISIBLE);
        switch (data.getMsgState()) {
            // 0 未处理，
            case 0:
                tvStatus.setText("同意");
                // Only the pending state makes the button clickable, which reverses the reset done
                // in convert, so only pending requests react to a tap on the status view.
                tvStatus.setClickable(true);
                tvStatus.setBackgroundResource(R.drawable.bg_gray_radius26dp);
                tvStatus.setTextColor(mContext.getResources().getColor(R.color.text_color_tip));
                break;
            // 1 已同意
            case 1:
                tvStatus.setText("已同意");
                tvStatus.setTextColor(mContext.getResources().getColor(R.color.text_color_content));
                // Settled states clear padding and use the transparent background. State 0 sets no
                // padding, so it keeps whatever padding the recycled view last had.
                tvStatus.setPadding(0, 0, 0, 0);
                tvStatus.setBackgroundResource(R.drawable.bg_trans_radius26dp);
                break;
            // 2 已拒绝，
            case 2:
                tvStatus.setText("已拒绝");
                tvStatus.setPadding(0, 0, 0, 0);
                tvStatus.setBackgroundResource(R.drawable.bg_trans_radius26dp);
                tvStatus.setTextColor(mContext.getResources().getColor(R.color.text_color_content));

                break;
            // 3 已过期
            case 3:
                tvStatus.setText("已过期");
                tvStatus.setTextColor(mContext.getResources().getColor(R.color.text_color_content));
                tvStatus.setPadding(0, 0, 0, 0);
                tvStatus.setBackgroundResource(R.drawable.bg_trans_radius26dp);
                break;
            // 4 已加入
            case 4:
                tvStatus.setText("已加入");
                tvStatus.setTextColor(mContext.getResources().getColor(R.color.text_color_content));
                tvStatus.setPadding(0, 0, 0, 0);
                tvStatus.setBackgroundResource(R.drawable.bg_trans_radius26dp);
                break;
            // 5 已失效
            case 5:
                tvStatus.setText("已失效");
                tvStatus.setTextColor(mContext.getResources().getColor(R.color.text_color_content));
                tvStatus.setPadding(0, 0, 0, 0);
                tvStatus.setBackgroundResource(R.drawable.bg_trans_radius26dp);
                break;
            // An unknown msgState restyles the button but sets no text, so the view keeps the text
            // from its previous bind.
            default:
                tvStatus.setPadding(0, 0, 0, 0);
                tvStatus.setBackgroundResource(R.drawable.bg_trans_radius26dp);
                tvStatus.setTextColor(mContext.getResources().getColor(R.color.text_color_content));
                break;
        }
    }
}
