/*
 * Renders one header row for a dynamic post inside a vlayout DelegateAdapter: avatar, nickname,
 * time, a status tip and a follow button. The constructor resolves the tip strings once into
 * statusTexts, and onBindViewHolder picks one by the current attentionStatus, which callers set
 * before a rebind. Avatar, name and follow button all report clicks through the same
 * OnItemClickListener with the row position, so a listener tells them apart by the view it
 * receives. Whether the follow button and the flag image show depends on whether the post's user
 * id is "10000" or the current user.
 */
package com.sk.weichat.ui.circle.adapter;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.a.r;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sk.weichat.R;
import com.sk.weichat.bean.DynamicBean;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.util.TimeUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public class DynamicStatusAdapter extends DelegateAdapter.Adapter {

    /**
     * These status codes key statusTexts and are the only values the DynamicStatus annotation
     * allows.
     */
    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_INVISIBLE = -1;
    public static final int STATUS_DELETED = 1;
    public static final int STATUS_DELETED_ALT = 2;

    private Context context;
    private DynamicBean dynamicBean;
    private OnItemClickListener onItemClickListener;

    public int getAttentionStatus() {
        return attentionStatus;
    }

    public void setAttentionStatus(int attentionStatus) {
        this.attentionStatus = attentionStatus;
    }

    /**
     * Selects the status tip text in onBindViewHolder, so a change shows only after the row is
     * bound again.
     */
    @DynamicStatus
    private int attentionStatus;
    private String currentUserId;

    /**
     * Both deleted codes map to the same deleted text, and STATUS_NORMAL maps to an empty string,
     * so a normal post shows a blank tip.
     */
    private Map<Integer, String> statusTexts = new HashMap<>();

    public DynamicStatusAdapter(Context context, String currentUserId, DynamicBean dynamicBean) {
        this.context = context;
        this.currentUserId = currentUserId;
        this.dynamicBean = dynamicBean;
        statusTexts.put(STATUS_INVISIBLE, context.getResources().getString(R.string.tips_dynamic_status_invisiable));
        statusTexts.put(STATUS_DELETED, context.getResources().getString(R.string.tips_dynamic_status_deleted));
        statusTexts.put(STATUS_DELETED_ALT, context.getResources().getString(R.string.tips_dynamic_status_deleted));
        statusTexts.put(STATUS_NORMAL, "");
    }

    public DynamicBean getDynamicBean() {
        return dynamicBean;
    }

    public void setDynamicBean(DynamicBean dynamicBean) {
        this.dynamicBean = dynamicBean;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new r();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflating without a parent drops the root's layout attributes, so vlayout params are set
        // by hand to give the row full width and content height.
        View view = LayoutInflater.from(context).inflate(R.layout.item_dynamic_status, null);
        view.setLayoutParams(new VirtualLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        return new StatusViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof StatusViewHolder) {
            StatusViewHolder vh = (StatusViewHolder) holder;
            // The avatar is loaded by the author's user id, not from an image field on the bean.
            AvatarLoader.getInstance().displayAvatar(dynamicBean.getUserId(), vh.avatarView, true);
            bindItemClick(vh.avatarView, position);
            vh.statusTipsView.setText(statusTexts.get(attentionStatus));
            vh.nameView.setText(dynamicBean.getNickName());
            bindItemClick(vh.nameView, position);
            // The flag shows only when the user id is "10000"; the branch below sets it again with
            // the same result.
            if (TextUtils.equals("10000", dynamicBean.getUserId())) {
                vh.systemFlagView.setVisibility(View.VISIBLE);
            } else {
                vh.systemFlagView.setVisibility(View.GONE);
            }

            vh.timeView.setText(TimeUtils.formatTime(context, dynamicBean.getTime()));

            // 隐藏或者显示关注按钮
            if (dynamicBean.getUserId().equals("10000") || dynamicBean.getUserId().equals(currentUserId)) {
                vh.attentionView.setVisibility(View.GONE);
                vh.systemFlagView.setVisibility(TextUtils.equals("10000", dynamicBean.getUserId()) ? View.VISIBLE : View.GONE);
            } else {
                vh.attentionView.setVisibility(View.VISIBLE);
                updateAttentionButton(vh.attentionView, dynamicBean.getIfAttention());
                bindItemClick(vh.attentionView, position);
                vh.systemFlagView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Values other than 1 and 2 fall to the unfollowed style as well, so an ifAttention of 3 shows
     * "+ 关注".
     */
    private void updateAttentionButton(TextView button, int ifAttention) {
        // 0 未关注 1或2 已关注

        if (ifAttention == 1 || ifAttention == 2) {
            button.setText("已关注");
            button.setTextAppearance(button.getContext(), R.style.text_attention_select);
            button.setBackgroundResource(R.drawable.shape_corner_26dp_stroke_fcc23c);
        } else {
            button.setText("+ 关注");
            button.setTextAppearance(button.getContext(), R.style.text_attention_nomal);
            button.setBackgroundResource(R.drawable.shape_corner_26dp_solid_ffd122);
        }
    }

    /**
     * The click keeps the position from bind time and does nothing when no listener has been set.
     */
    private void bindItemClick(View v, final int pos) {

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, pos);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // This delegate always adds exactly one row, the header for dynamicBean.
        return 1;
    }

    class StatusViewHolder extends RecyclerView.ViewHolder {

        public TextView attentionView;
        public TextView timeView;
        public TextView statusTipsView;
        public TextView nameView;
        public ImageView systemFlagView;
        public RoundedImageView avatarView;

        public StatusViewHolder(@NonNull View itemView) {
            super(itemView);
            attentionView = itemView.findViewById(R.id.tv_attention);
            timeView = itemView.findViewById(R.id.tv_time);
            statusTipsView = itemView.findViewById(R.id.tv_status_tips);
            nameView = itemView.findViewById(R.id.tv_name);
            systemFlagView = itemView.findViewById(R.id.img_system_flag);
            avatarView = itemView.findViewById(R.id.iv_avatar);
        }


    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STATUS_INVISIBLE, STATUS_DELETED, STATUS_NORMAL, STATUS_DELETED_ALT})
    public @interface DynamicStatus {
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

}
