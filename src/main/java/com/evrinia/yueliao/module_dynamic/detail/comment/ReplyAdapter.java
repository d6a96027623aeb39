/*
 * Renders the replies under one parent comment as a vlayout DelegateAdapter section laid out as a
 * single vertical list. Each row inflates the shared comment item layout and fills in avatar,
 * nickname, body, friendly time and praise state from one CommentBean. Taps on the avatar, name,
 * body, row and praise area go to the one CommentClickListener given through
 * setCommentClickListener, always with a null parentBean. The parent comment passed to the
 * constructor is read only to decide whether a reply body gets a "回复 nickname" prefix.
 * totalCommentCount is only stored and returned for callers; binding never reads it.
 */
package com.evrinia.yueliao.module_dynamic.detail.comment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.view.define.PraiseView;
import com.evrinia.yueliao.module_base.base.view.define.SpannableFoldTextView;
import com.evrinia.yueliao.module_base.base.view.listview.ScrollViewRecyclerView;
import com.evrinia.yueliao.module_base.funtion.dynamic.CommentBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_dynamic.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class ReplyAdapter extends DelegateAdapter.Adapter {
    Context context;
    CommentBean parentCommentBean;
    /**
     * Held by reference, not copied. getItemCount treats null as empty, but onBindViewHolder
     * indexes it by position, so the list must not shrink between a size report and a bind.
     */
    List<CommentBean> commentBeans;
    /**
     * May stay null; every handler checks it before calling, so taps before
     * setCommentClickListener do nothing.
     */
    CommentClickListener commentClickListener;
    private int totalCommentCount = 0;


    public int getTotalCommentCount() {
        return totalCommentCount;
    }

    public void setTotalCommentCount(int totalCommentCount) {
        this.totalCommentCount = totalCommentCount;
    }

    public ReplyAdapter(Context context, List<CommentBean> commentBeans, CommentBean parent) {
        this.context = context;
        this.commentBeans = commentBeans;
        parentCommentBean = parent;
    }


    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflating with a null root drops the layout params from the item XML, so the next step
        // sets VirtualLayoutManager params: full width and wrap-content height, which vlayout
        // needs to measure the row.
        View view = LayoutInflater.from(context).inflate(R.layout.item_dynamic_comment, null);

        view.setLayoutParams(new VirtualLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        return new CommentHolder(view);


    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {


        // onCreateViewHolder only ever creates CommentHolder, so this check only guards the cast.
        if (holder instanceof CommentHolder) {

            final CommentHolder commentHolder = (CommentHolder) holder;


            final CommentBean currentBean = commentBeans.get(position);


            // A null entry returns early, so a recycled holder keeps the text and listeners of the
            // row it showed before.
            if (currentBean == null) {
                return;
            }

            // Rows flagged dark get the highlighted background; the other branch resets to white
            // so recycled rows lose the highlight.
            if (currentBean.isDark()) {
                commentHolder.root.setBackgroundColor(context.getResources().getColor(R.color.pickerview_bg_topbar));
            } else {
                commentHolder.root.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
            //头像加载
            AvatarHelper.getInstance().displayPersonalAvatar(currentBean.getUserId(),
                    commentHolder.ivAvatar, true);

            commentHolder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commentClickListener != null) {
                        commentClickListener.onAvatarClick(v, currentBean, null);
                    }
                }
            });

            commentHolder.tvName.setText(currentBean.getNickName());


            commentHolder.tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commentClickListener != null) {
                        commentClickListener.onAvatarClick(v, currentBean, null);
                    }
                }
            });
            String comentContent = currentBean.getBody();
            // These resets run on every bind because a recycled holder may still carry the grey
            // text and hidden praise view of a deleted reply.
            commentHolder.tvComment.setTextSize(14);
            commentHolder.viewGreat.setVisibility(View.VISIBLE);
            commentHolder.tvComment.setTextColor(context.getResources().getColor(R.color.color_333333));
            // Position 0 and replies addressed to the parent comment's author show the bare body;
            // any other reply that is not deleted gets a "回复 nickname" prefix. For positions
            // after 0, getToUserId() and parentCommentBean must be non-null.
            if (position == 0 || currentBean.getToUserId().equals(parentCommentBean.getUserId())) {

                // Status 1 marks a deleted reply: grey placeholder text in place of the body, and
                // the praise view is hidden.
                if (currentBean.getStatus() == 1) {
                    commentHolder.tvComment.setTextColor(context.getResources().getColor(R.color.color_BDC2C8));
                    commentHolder.viewGreat.setVisibility(View.GONE);
                    commentHolder.tvComment.setText(context.getResources().getString(R.string.tips_for_comment_be_deleted));
                } else {
                    commentHolder.tvComment.setText(comentContent);
                }


            } else if (currentBean.getStatus() == 1) {
                commentHolder.tvComment.setTextColor(context.getResources().getColor(R.color.color_BDC2C8));
                commentHolder.viewGreat.setVisibility(View.GONE);
                commentHolder.tvComment.setText(context.getResources().getString(R.string.tips_for_comment_be_deleted));
            } else {
                // 用户输入的昵称和内容需转义后再拼入 HTML
                comentContent = "<font color= '#BDC2C8'>回复 </font> <font color= '#303232'> <strong>" +
                        TextUtils.htmlEncode(String.valueOf(currentBean.getToNickname())) + "</strong> " +
                        TextUtils.htmlEncode(String.valueOf(comentContent)) + "</font>";
                // Html.fromHtml turns the markup into styled text: a grey "回复" label, then the
                // bold target nickname and the body in dark text. For example, a nickname "A&B" is
                // encoded as "A&amp;B" and shows as "A&B". A null nickname becomes the literal
                // text "null" through String.valueOf.
                commentHolder.tvComment.setText(Html.fromHtml(comentContent));
            }


            // Row and body taps both go to onCommentClick, and long presses go to
            // onCommentLongClick.
            commentHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (commentClickListener != null) {
                        commentClickListener.onCommentClick(v, currentBean, null);
                    }
                }
            });

            commentHolder.root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (commentClickListener != null) {
                        commentClickListener.onCommentLongClick(v, currentBean, null);

                    }
                    // Returning true consumes the long press, so the same gesture does not also
                    // fire the click handler.
                    return true;
                }
            });

            commentHolder.tvComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (commentClickListener != null) {
                        commentClickListener.onCommentClick(v, currentBean, null);
                    }
                }
            });

            commentHolder.tvComment.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (commentClickListener != null) {
                        commentClickListener.onCommentLongClick(v, currentBean, null);
                    }
                    return true;
                }
            });


            // getTime() is turned into a friendly relative description by TimeUtil.
            commentHolder.tvTime.setText(TimeUtil.getFriendlyTimeDesc(context, currentBean.getTime()));


            // A count of 0 shows an empty label instead of "0". The second argument is true when
            // the current user has not praised, that is, when isPraise is 0.
            if (currentBean.getPraisesNumber() == 0) {
                commentHolder.viewGreat.setText("", currentBean.getIsPraise() == 0);

            } else {
                commentHolder.viewGreat.setText(String.valueOf(currentBean.getPraisesNumber()), currentBean.getIsPraise() == 0);
            }


            // Not-praised rows are set to progress 0 with the not-praised style. Praised rows
            // cancel any running animation first, then are set to progress 1 with the praised
            // style, so a recycled view ends in the state that matches the bean.
            if (currentBean.getIsPraise() == 0) {
                commentHolder.viewGreat.setProgress(0);
                commentHolder.viewGreat.setTextAppearance(context, R.style.dynamic_not_praise);
            } else {
                commentHolder.viewGreat.cancelAnimation();
                commentHolder.viewGreat.setProgress(1);
                commentHolder.viewGreat.setTextAppearance(context, R.style.dynamic_praise);
            }

            commentHolder.viewGreat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commentClickListener != null) {
                        commentClickListener.onCommentGreatClick(v, currentBean, null);
                    }
                }
            });

            // viewGreateClick is a separate tap target. It passes viewGreat, not itself, so the
            // listener receives the same view as a direct tap on the praise view.
            commentHolder.viewGreateClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commentClickListener != null) {
                        commentClickListener.onCommentGreatClick(commentHolder.viewGreat, currentBean, null);
                    }
                }
            });


        }
    }


    @Override
    public int getItemCount() {
        // A null list reports zero rows, so an adapter built with no data binds nothing.
        return commentBeans == null ? 0 : commentBeans.size();
    }

    /**
     * Caches the child views of item_dynamic_comment when the holder is created. Binding only uses
     * avatar, name, body, praise, praise tap area, time and root; the other fields are looked up
     * but never set here.
     */
    class CommentHolder extends RecyclerView.ViewHolder {

        public RoundedImageView ivAvatar;
        public TextView tvName;
        public SpannableFoldTextView tvComment;
        public PraiseView viewGreat;
        public TextView tvMore;
        public TextView tvTime;
        public ConstraintLayout root;
        public ScrollViewRecyclerView recyclerView;
        public TextView tvAllComments;
        public View divider;
        public View viewGreateClick;


        public CommentHolder(@NonNull View view) {
            super(view);
            tvAllComments = view.findViewById(R.id.tv_all_comments);
            divider = view.findViewById(R.id.divider);
            ivAvatar = view.findViewById(R.id.iv_avatar);
            tvName = view.findViewById(R.id.tv_name);
            tvComment = view.findViewById(R.id.tv_comment);
            viewGreat = view.findViewById(R.id.view_great);
            tvMore = view.findViewById(R.id.tv_more);
            tvTime = view.findViewById(R.id.tv_time);
            root = view.findViewById(R.id.root);
            recyclerView = view.findViewById(R.id.recyclerview);
            viewGreateClick = view.findViewById(R.id.view_great_click);
        }
    }

    /**
     * Can be called at any time. Handlers read the field when the tap happens, so a listener set
     * after binding still receives taps.
     */
    public void setCommentClickListener(CommentClickListener commentClickListener) {
        this.commentClickListener = commentClickListener;
    }

    /**
     * Each callback gets the tapped view and the reply bean. This adapter always passes null for
     * parentBean.
     */
    public interface CommentClickListener {


        public void onAvatarClick(View view, CommentBean commmentBean, CommentBean parentBean);

        public void onCommentClick(View view, CommentBean commmentBean, CommentBean parentBean);

        public void onCommentLongClick(View view, CommentBean commmentBean, CommentBean parentBean);

        public void onCommentGreatClick(View view, CommentBean commmentBean, CommentBean parentBean);

    }

}
