/*
 * Shows a single header row for one post in a vlayout page: the poster's avatar, nickname,
 * friendly time, a status tip and a follow button. The constructor fills a map from each status
 * constant to its tip text. onBindViewHolder reads the status and dynamicBean fields each time it
 * runs, so setStatus and setDynamicBean take effect only on the next bind. Taps on the avatar, the
 * name and the follow button all go through addOnClickListener to one OnItemClickListener, which
 * receives the tapped view and the row position.
 */
package com.evrinia.yueliao.module_dynamic.detail.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_dynamic.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public class StatusAdapter extends DelegateAdapter.Adapter {
    private DynamicBean dynamicBean;
    private OnItemClickListener listener;
    private String userID;
    private int status;

    /**
     * Keys are the four status constants, and it is read on every bind. A status outside those
     * keys yields null from get.
     */
    private Map<Integer, String> status_tpis_map = new HashMap<>();

    /**
     * These are the values held in status and used as map keys. STATUS_VISIABL is 0, the int
     * default, so a new adapter starts with the empty tip.
     */
    public static final int STATUS_INVISIABL = -1, STATUS_DELETED = 1, STATUS_ILLEGAL = 2, STATUS_VISIABL = 0;

    public int getStatus() {
        return status;
    }

    /**
     * Only stores the value and does not notify, so the caller must trigger a rebind before the
     * shown tip changes.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    private Context context;

    public StatusAdapter(Context context, String userID, DynamicBean dynamicBean) {
        this.context = context;
        this.userID = userID;
        this.dynamicBean = dynamicBean;
        // Tip strings are resolved once, here. STATUS_ILLEGAL is given the same string resource as
        // STATUS_DELETED.
        status_tpis_map.put(STATUS_INVISIABL, context.getResources().getString(R.string.tips_dynamic_status_invisiable));
        status_tpis_map.put(STATUS_DELETED, context.getResources().getString(R.string.tips_dynamic_status_deleted));
        status_tpis_map.put(STATUS_ILLEGAL, context.getResources().getString(R.string.tips_dynamic_status_deleted));
        // The visible state maps to an empty string, which clears the tip text on bind.
        status_tpis_map.put(STATUS_VISIABL, "");
    }

    public DynamicBean getDynamicBean() {
        return dynamicBean;
    }

    public void setDynamicBean(DynamicBean dynamicBean) {
        this.dynamicBean = dynamicBean;
    }

    /**
     * Source-retained annotation with no elements, so nothing of it remains at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DynamicStatus {
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // SingleLayoutHelper lays out one item, matching getItemCount.
        return new SingleLayoutHelper();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the root's layout params, so full-width vlayout
        // params are set right after.
        View view = LayoutInflater.from(context).inflate(R.layout.item_dynamic_status, null);
        view.setLayoutParams(new VirtualLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new DynamicStatusHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DynamicStatusHolder) {
            DynamicStatusHolder statusHolder = (DynamicStatusHolder) holder;
            AvatarHelper.getInstance().displayPersonalAvatar(dynamicBean.getUserId(), statusHolder.ivAvatar, true);
            addOnClickListener(statusHolder.ivAvatar, position);
            // Shows the tip for the current status, e.g. STATUS_DELETED (1) gives the
            // tips_dynamic_status_deleted text.
            statusHolder.tvStatusTips.setText(status_tpis_map.get(status));
            statusHolder.tvName.setText(dynamicBean.getNickName());
            addOnClickListener(statusHolder.tvName, position);
            // imgSystem is set here from the "10000" ID, and the branch below sets it again with
            // the same outcome, so the later writes decide.
            if (!TextUtils.equals("10000", dynamicBean.getUserId())) {
                statusHolder.imgSystem.setVisibility(View.GONE);
            } else {
                statusHolder.imgSystem.setVisibility(View.VISIBLE);
            }
            statusHolder.tvTime.setText(TimeUtil.getFriendlyTimeDesc(context, dynamicBean.getTime()));
            // The "10000" poster or the viewer themself (userID) gets no follow button; e.g.
            // viewing one's own post hides it. Assumes getUserId() is non-null, since equals is
            // called on it.
            if (dynamicBean.getUserId().equals("10000") || dynamicBean.getUserId().equals(userID)) {
                statusHolder.tvAttention.setVisibility(View.GONE);
                statusHolder.imgSystem.setVisibility(dynamicBean.getUserId().equals("10000") ? View.VISIBLE : View.GONE);
            } else {
                statusHolder.tvAttention.setVisibility(View.VISIBLE);
                // Only other users' posts bind the follow state and its click.
                setAttentionStatus(statusHolder.tvAttention, dynamicBean.getIfAttention());
                addOnClickListener(statusHolder.tvAttention, position);
                statusHolder.imgSystem.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Values 1 and 2 both render the "已关注" style; any other value, including 0, renders "+ 关注"
     * with the other style and background.
     */
    private void setAttentionStatus(TextView view, int isAttention) {
        if (isAttention == 1 || isAttention == 2) {
            view.setText("已关注");
            view.setTextAppearance(view.getContext(), R.style.text_attention_select);
            view.setBackgroundResource(R.drawable.shape_corner_26dp_stroke_fcc23c);
        } else {
            view.setText("+ 关注");
            view.setTextAppearance(view.getContext(), R.style.text_attention_nomal);
            view.setBackgroundResource(R.drawable.shape_corner_26dp_solid_ffd122);
        }
    }

    /**
     * The listener field is read at click time, not at bind time, so a listener set after binding
     * still receives taps, and a null listener makes taps do nothing. The position reported is the
     * one passed at bind.
     */
    private void addOnClickListener(View view, int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Always one row, the post header, whatever the status.
        return 1;
    }

    class DynamicStatusHolder extends RecyclerView.ViewHolder {
        public TextView tvAttention;
        public TextView tvTime;
        public TextView tvStatusTips;
        public TextView tvName;
        public ImageView imgSystem;
        public RoundedImageView ivAvatar;

        public DynamicStatusHolder(@NonNull View itemView) {
            super(itemView);

            tvAttention = itemView.findViewById(R.id.tv_attention);

            tvTime = itemView.findViewById(R.id.tv_time);

            tvStatusTips = itemView.findViewById(R.id.tv_status_tips);

            tvName = itemView.findViewById(R.id.tv_name);

            imgSystem = itemView.findViewById(R.id.img_system_flag);

            ivAvatar = itemView.findViewById(R.id.iv_avatar);
        }
    }

    /**
     * Receives the tapped view (avatar, name or follow button), so one callback can tell the three
     * apart by view.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
