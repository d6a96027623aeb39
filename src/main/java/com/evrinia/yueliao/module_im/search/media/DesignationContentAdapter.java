/*
 * Binds search results for one conversation's file, link, red packet and transfer messages into
 * rows that show an avatar, a name, a send time and a summary block. onBindViewHolder first picks
 * the display name from the local group or friend tables. It then chooses one of three fill
 * methods by message type. Each fill method sets the summary icon and its two text lines, and
 * installs the click listener on the summary block. Clicks open an image preview, a file details
 * screen, a web view, or the chat screen for the conversation in mSearchObject.
 */
package com.evrinia.yueliao.module_im.search.media;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.Session;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.db.dao.SessionDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.util.file.XfileUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.view.define.CircleImageView;
import com.evrinia.yueliao.module_base.base.webview.WebViewActivity;
import com.evrinia.yueliao.module_base.funtion.group.MucFileBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.chat.file.MucFileDetailsActivity;
import com.evrinia.yueliao.module_im.chat.groupchat.MucChatActivity;
import com.evrinia.yueliao.module_im.chat.singlechat.ChatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DesignationContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Never null after the constructor, and each position in this list is an adapter position.
     */
    private List<ChatMessage> mChatMessageSource;
    private Context mContext;
    /**
     * Session id that is looked up whenever a red packet or transfer row is clicked.
     */
    private String mSearchObject;

    public DesignationContentAdapter(Context context, List<ChatMessage> chatMessageSource, String searchObject) {
        this.mChatMessageSource = chatMessageSource;
        // A null list is replaced by an empty one, so getItemCount returns 0 instead of throwing.
        if(this.mChatMessageSource == null) {
            this.mChatMessageSource = new ArrayList<>();
        }
        this.mContext = context;
        this.mSearchObject = searchObject;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DesignationContentHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.row_designation, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DesignationContentHolder destHolder = (DesignationContentHolder) holder;
        ChatMessage chatMessage = mChatMessageSource.get(position);
        // The sender name is the fallback. It is replaced only when the local record exists and
        // holds a non-empty override.
        String name = chatMessage.getFromUserName();

        if(chatMessage.isGroup()){
            // For group messages, fromUserId is used as the group key, and the group's
            // getRoomMyNickName value takes precedence when set.
            Group group = BaseHttpManager.getDBDao(GroupDao.class).getGroup(chatMessage.getFromUserId());
            if(group != null && !TextUtils.isEmpty(group.getRoomMyNickName())){
                name = group.getRoomMyNickName();
            }
        }else {
            // For single chats, the friend's remark name replaces the sender name when it is set.
            Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(chatMessage.getFromUserId());
            if (friend != null && !TextUtils.isEmpty(friend.getRemarkName())) {
                name = friend.getRemarkName();
            }
        }

        AvatarHelper.getInstance().displayPersonalAvatar(chatMessage.getFromUserId(), destHolder.mAvatarIv, true);
        if(chatMessage.getType() == 29){
            // Transfers (29) show the name formatted into the start_transfer string rather than on
            // its own.
            destHolder.mNameTv.setText(mContext.getString(R.string.start_transfer,name));
        }else {
            destHolder.mNameTv.setText(name);
        }

        destHolder.mDateTv.setText(TimeUtil.getFriendlyTimeDesc(mContext, chatMessage.getTimeSend()));

        // 9: file, 82/87: link, 28/29: red packet / transfer
        if(chatMessage.getType() == 9) {
            // Visibility is set on every bind because holders are recycled. A row last bound as a
            // type 82 link would otherwise keep its bottom line hidden.
            destHolder.mAbstractBottomTv.setVisibility(View.VISIBLE);
            fillFileData(chatMessage,
                    destHolder.mAbstractLl,
                    destHolder.mAbstractLeftIv,
                    destHolder.mAbstractTopTv,
                    destHolder.mAbstractBottomTv);

        }else if(chatMessage.getType() == 82 || chatMessage.getType() == 87) {
            // The bottom line is hidden for type 82 and shown for type 87 before they are filled.
            destHolder.mAbstractBottomTv.setVisibility(chatMessage.getType() == 87 ? View.VISIBLE : View.GONE);
            fillLinkData(chatMessage,
                    destHolder.mAbstractLl,
                    destHolder.mAbstractLeftIv,
                    destHolder.mAbstractTopTv,
                    destHolder.mAbstractBottomTv);

        }else if(chatMessage.getType() == 28 ||
                chatMessage.getType() == 29) {
            // Shown again for the same recycling reason. For red packets the fill method then sets
            // the line to empty text.
            destHolder.mAbstractBottomTv.setVisibility(View.VISIBLE);
            fillRedTransferData(chatMessage,
                    destHolder.mAbstractLl,
                    destHolder.mAbstractLeftIv,
                    destHolder.mAbstractTopTv,
                    destHolder.mAbstractBottomTv);
        }

    }

    @Override
    public int getItemCount() {
        return mChatMessageSource.size();
    }

    /**
     * Looks up the row's child views once per inflated row, so binding reuses them.
     */
    class DesignationContentHolder extends RecyclerView.ViewHolder {
        // 头像
        private CircleImageView mAvatarIv;
        // 昵称
        private TextView mNameTv;
        // 时间
        private TextView mDateTv;
        // 摘要容器
        private RelativeLayout mAbstractLl;
        // 摘要左图标
        private ImageView mAbstractLeftIv;
        // 摘要头部
        private TextView mAbstractTopTv;
        // 摘要尾部
        private TextView mAbstractBottomTv;

        public DesignationContentHolder(@NonNull View itemView) {
            super(itemView);

            mAvatarIv = (CircleImageView) itemView.findViewById(R.id.avatar_iv);
            mNameTv = (TextView) itemView.findViewById(R.id.name_tv);
            mDateTv = (TextView) itemView.findViewById(R.id.date_tv);
            mAbstractLl = (RelativeLayout) itemView.findViewById(R.id.abstract_ll);
            mAbstractLeftIv = (ImageView) itemView.findViewById(R.id.abstract_left_iv);
            mAbstractTopTv = (TextView) itemView.findViewById(R.id.abstract_top_tv);
            mAbstractBottomTv = (TextView) itemView.findViewById(R.id.abstract_bottom_tv);
        }
    }

    /**
     * Shows a thumbnail or a type icon, the file name and the formatted size. On click it previews
     * images or opens the file details screen.
     */
    private void fillFileData(final ChatMessage chatMessage,
                              RelativeLayout parentView,
                              ImageView leftIv,
                              TextView topTv,
                              TextView bottomTv) {

        // The local file path is preferred for deriving the name and extension. The content is the
        // fallback, and it is also what gets loaded and opened below.
        final String fileUrl = TextUtils.isEmpty(chatMessage.getFilePath()) ? chatMessage.getContent() : chatMessage.getFilePath();
        // Both pieces are lowercased. For example, "/data/Report.PDF" gives type "pdf" and name
        // "report.pdf". With no dot, lastIndexOf returns -1, so the type is the whole string. With
        // no slash, the name is the whole string.
        final String fileType = fileUrl.substring(fileUrl.lastIndexOf(".") + 1).toLowerCase();
        final String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1).toLowerCase();

        if (fileType.equalsIgnoreCase("png") ||
                fileType.equalsIgnoreCase("jpg") ||
                fileType.equalsIgnoreCase("jpeg")) {

            RequestOptions requestOptions = new RequestOptions();
            requestOptions.error(R.drawable.image_download_fail_icon);
            requestOptions.dontAnimate();
            requestOptions.centerCrop();
            // The thumbnail loads from the content even when a local path supplied the name. A
            // failed load shows image_download_fail_icon.
            Glide.with(mContext).load(chatMessage.getContent())
                    .apply(requestOptions).into(leftIv);
        } else {
            // Every extension that is not png, jpg or jpeg gets an icon chosen from the extension,
            // and that includes gif.
            AvatarHelper.getInstance().fillFileView(fileType, leftIv);
        }
        // Keeps the name to one line, because a recycled holder may still carry the two-line limit
        // set for type 82 links.
        topTv.setSingleLine();
        topTv.setText(fileName);
        bottomTv.setText(XfileUtil.fromatSize(chatMessage.getFileSize()));

        parentView.setOnClickListener(view -> {

            // Unlike the thumbnail check, this one includes gif, so gif files open in the image
            // preview rather than the file details screen.
            if ("png".equalsIgnoreCase(fileType) ||
                    "jpg".equalsIgnoreCase(fileType) ||
                    "jpeg".equalsIgnoreCase(fileType) ||
                    "gif".equalsIgnoreCase(fileType)) {
                ImagePreviewActivity.startImagePreviewActivity(mContext, chatMessage.getContent());

            } else {

                // The details screen receives a bean built from the message alone. The file name
                // fills both name and nickname, and the content becomes its URL.
                MucFileBean mucFileBean = new MucFileBean();
                mucFileBean.setName(fileName);
                mucFileBean.setNickname(fileName);
                mucFileBean.setUrl(chatMessage.getContent());
                mucFileBean.setSize(chatMessage.getFileSize());
                mucFileBean.setState(0);
                // XfileUtil.getFileType maps the lowercased extension to the bean's type value.
                mucFileBean.setType(XfileUtil.getFileType(fileType));

                Intent intent = new Intent(mContext, MucFileDetailsActivity.class);
                intent.putExtra("data", mucFileBean);
                mContext.startActivity(intent);
            }


        });

    }

    /**
     * Type 82 reads title, img and url from the content JSON. Type 87 reads its fields from the
     * objectId JSON. Any missing key makes getString throw, which leaves the row partly filled and
     * without a click listener.
     */
    private void fillLinkData(ChatMessage chatMessage,
                              RelativeLayout parentView,
                              ImageView leftIv,
                              TextView topTv,
                              TextView bottomTv) {

        if(chatMessage.getType() == 82) {
            // Only the type 82 branch sets a white background and a two-line title limit.
            parentView.setBackground(mContext.getResources().getDrawable(R.color.white));
            topTv.setMaxLines(2);
            try {
                JSONObject json = new JSONObject(chatMessage.getContent());

                final String title = json.getString("title");//标题
                final String img = json.getString("img");//图片
                final String url = json.getString("url");//网址

                RequestOptions requestOptions = new RequestOptions();
                // If the thumbnail fails to load, the generic link image is shown.
                requestOptions.error(R.mipmap.img_link);
                requestOptions.dontAnimate();
                requestOptions.centerCrop();
                Glide.with(mContext).load(img)
                        .apply(requestOptions).into(leftIv);
                topTv.setText(title);
                parentView.setOnClickListener(view -> {
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("toUserId", chatMessage.getToUserId());
                    intent.putExtra("url", url);
                    mContext.startActivity(intent);
                });

            } catch (Exception e) {
                // Clearing is needed because holders are recycled. A listener from an earlier bind
                // would otherwise open that older row's target.
                parentView.setOnClickListener(null);
                e.printStackTrace();
            }
            return;
        }

        try {
            JSONObject json = new JSONObject(chatMessage.getObjectId());
            // The value is discarded, but getString still throws when appName is absent, so this
            // key is required like the others.
            json.getString("appName");//app名称
            final String appIcon = json.getString("appIcon");//icon
            final String title = json.getString("title");//标题
            final String subTitle = json.getString("subTitle");//desc
            final String imageUrl = json.getString("imageUrl");//图片
            final String url = json.getString("url");//网址
            final String downloadUrl = json.getString("downloadUrl");//下载地址

            // The image is chosen in this order: imageUrl if set, else appIcon, else the bundled
            // link image. For example, appIcon "a.png" with an empty imageUrl shows a.png.
            if(TextUtils.isEmpty(appIcon) && TextUtils.isEmpty(imageUrl)){
                leftIv.setImageResource(R.mipmap.img_link);
            }else if(TextUtils.isEmpty(imageUrl)){
                AvatarHelper.getInstance().displayUrl(appIcon, leftIv);
            }else {
                AvatarHelper.getInstance().displayUrl(imageUrl, leftIv);
            }
            topTv.setText(title);
            bottomTv.setText(subTitle);
            // This web view launch also passes downloadUrl, which the type 82 branch does not
            // pass.
            parentView.setOnClickListener(view -> {
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("toUserId", chatMessage.getToUserId());
                intent.putExtra("download_url", downloadUrl);
                mContext.startActivity(intent);
            });
        } catch (JSONException e) {
            // Cleared for the same recycling reason as in the type 82 branch.
            parentView.setOnClickListener(null);
            e.printStackTrace();
        }


    }

    /**
     * A red packet (28) shows its content on the top line. A transfer (29) shows the content with
     * a "￥ " prefix and shows getFilePath on the bottom line. For 28 the bottom line is
     * cleared.
     */
    private void fillRedTransferData(ChatMessage chatMessage,
                                     RelativeLayout parentView,
                                     ImageView leftIv,
                                     TextView topTv,
                                     TextView bottomTv) {

        if (chatMessage.getType() == 28) {

            leftIv.setImageResource(R.drawable.ic_chat_hongbao);
            topTv.setText(chatMessage.getContent());
            bottomTv.setText("");

        } else {

            leftIv.setImageResource(R.drawable.ic_tip_transfer_money);
            topTv.setText("￥ " + chatMessage.getContent());
            bottomTv.setText(chatMessage.getFilePath());
        }

        // The target comes from mSearchObject, not from the message, so every red packet or
        // transfer row in this adapter opens the same conversation.
        parentView.setOnClickListener(view -> {
            Session session = BaseHttpManager.getDBDao(SessionDao.class).getSession(mSearchObject);
            // If no session row exists for mSearchObject, the click does nothing.
            if (session != null) {
                Intent intent = new Intent();
                // Session type 0 opens the single chat screen, and any other value opens the group
                // chat screen. Both are keyed by the session id.
                if (session.getSessionType() == 0) {//跳转到该用户聊天详情
                    intent.setClass(mContext, ChatActivity.class);
                    intent.putExtra("userId", session.getSessionId());
                } else {
                    intent.setClass(mContext, MucChatActivity.class);
                    intent.putExtra("userId", session.getSessionId());
                }
                // These extras carry the search flag plus the clicked message's send time and
                // packetId.
                intent.putExtra("isserch", true);
                intent.putExtra("jilu_id", chatMessage.getTimeSend());
                intent.putExtra("packetId", chatMessage.getPacketId());
                mContext.startActivity(intent);


            }
        });

    }
}
