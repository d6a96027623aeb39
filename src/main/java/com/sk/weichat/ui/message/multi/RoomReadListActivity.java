/*
 * Lists the members who have read one group message, showing each one's avatar, name and time, and
 * opens that user's profile on tap. initView reads packetId and roomId from the intent and the
 * current user id, all of which loadMessages needs, so it must run first. loadMessages(page)
 * queries ChatMessageDao and hands the rows to update. inflateViewHolder and bindMessage build
 * each row from the messages field.
 */
package com.sk.weichat.ui.message.multi;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.db.dao.ChatMessageDao;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.ui.base.BaseListActivity;
import com.sk.weichat.ui.me.PersonalCenterActivity;
import com.sk.weichat.util.TimeUtil;
import com.sk.weichat.view.HeadView;

import java.util.List;

public class RoomReadListActivity extends BaseListActivity {
    private String currentUserId;
    private String roomId;
    String packetId;
    /**
     * Replaced on every loadMessages call; bindMessage reads rows from it by position.
     */
    private List<ChatMessage> messages;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return inflateViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMessage((MessageViewHolder) holder, position);
    }

    @Override
    public void initView() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.read_list);

        packetId = getIntent().getStringExtra("packetId");
        roomId = getIntent().getStringExtra("roomId");
        currentUserId = coreManager.getSelf().getUserId();
    }

    @Override
    public void loadMessages(int page) {
        // Read records are filtered by the current user, the room and the message's packet id, one
        // page at a time.
        messages = ChatMessageDao.getInstance().getRoomReadList(currentUserId, roomId, packetId, page);
        update(messages);
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {
        public HeadView avatarView;
        public TextView nameView;
        public TextView timeView;

        public MessageViewHolder(View itemView) {
            super(itemView);
            // 几个没用的布局要去掉
            itemView.findViewById(R.id.num_tv).setVisibility(View.GONE);
            itemView.findViewById(R.id.not_push_iv).setVisibility(View.GONE);
            itemView.findViewById(R.id.replay_iv).setVisibility(View.GONE);

            avatarView = (HeadView) itemView.findViewById(R.id.avatar_imgS);
            nameView = (TextView) itemView.findViewById(R.id.nick_name_tv);
            timeView = (TextView) itemView.findViewById(R.id.time_tv);
            avatarView.setVisibility(View.VISIBLE);
        }
    }

    public MessageViewHolder inflateViewHolder(final ViewGroup parent) {
        // Reuses the recent-chat row layout; the holder's constructor hides the views this list
        // does not use.
        View view = mInflater.inflate(R.layout.row_nearly_message, parent, false);
        return new MessageViewHolder(view);
    }

    public void bindMessage(final MessageViewHolder holder, int position) {
        final ChatMessage message = messages.get(position);
        AvatarLoader.getInstance().displayAvatar(message.getFromUserId(), holder.avatarView);
        holder.nameView.setText(message.getFromUserName());
        // The time shown is the send time stored on each read record.
        holder.timeView.setText(TimeUtil.getFriendlyTime(holder.itemView.getContext(), message.getTimeSend()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap opens the profile of the user who sent that read record, i.e. the reader
                // listed in this row.
                Intent intent = new Intent(mContext, PersonalCenterActivity.class);
                intent.putExtra("userId", message.getFromUserId());
                startActivity(intent);
            }
        });
    }
}
