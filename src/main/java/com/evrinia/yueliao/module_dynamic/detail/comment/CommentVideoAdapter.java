/*
 * Renders the comment list of a dynamic's detail page as one section of a vlayout DelegateAdapter.
 * Each CommentBean with a non-empty comment id becomes a comment row, and one without becomes a
 * header row that shows the total comment count. A comment row shows the avatar, name, body, time
 * and a praise control, and nests a second adapter for its replies. Every tap goes to the single
 * CommentClickListener set through setCommentClickListener, with the top-level comment as parent
 * and the reply, or null, as item. A partial rebind with the "parent_great" payload refreshes only
 * the praise control, and deleted comments (status 1) are grayed out and ignore comment and praise
 * taps.
 */
package com.evrinia.yueliao.module_dynamic.detail.comment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.view.define.PraiseView;
import com.evrinia.yueliao.module_base.base.view.define.SpannableFoldTextView;
import com.evrinia.yueliao.module_base.base.view.listview.ScrollViewRecyclerView;
import com.evrinia.yueliao.module_base.funtion.dynamic.CommentBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_dynamic.R;
import com.jakewharton.rxbinding2.view.RxView;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class CommentVideoAdapter extends com.alibaba.android.vlayout.DelegateAdapter.Adapter
{
    Context context;
    List<CommentBean> commentBeans;
    RecyclerView.RecycledViewPool recycledViewPool;
    CommentClickListener commentClickListener;

    /**
     * Shown only by the header row. The setter just stores it, so the caller must rebind or notify
     * for a new count to appear.
     */
    private int totalCommentCount=0;

    public int getTotalCommentCount() {
        return totalCommentCount;
    }

    public void setTotalCommentCount(int totalCommentCount) {
        this.totalCommentCount = totalCommentCount;
    }

    /**
     * The list is kept by reference, so getItemCount and every bind read the caller's current
     * contents.
     */
    public CommentVideoAdapter(Context context, List<CommentBean> commentBeans)
    {
        this.context = context;
        this.commentBeans = commentBeans;
        recycledViewPool = new RecyclerView.RecycledViewPool();
    }

    /**
     * Stacks this section's rows vertically inside the DelegateAdapter.
     */
    public com.alibaba.android.vlayout.LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        // The int parameter named position actually receives the view type from getItemViewType: 0
        // builds a comment row and any other value builds a header row.
        if (position==0)
        {
            // Inflating without a parent drops the XML root's layout params, so full-width,
            // wrap-height VirtualLayoutManager params are set by hand.
            View v = LayoutInflater.from(context).inflate(R.layout.item_dynamic_comment, null);
            v.setLayoutParams(new VirtualLayoutManager.LayoutParams(VirtualLayoutManager.LayoutParams.MATCH_PARENT, VirtualLayoutManager.LayoutParams.WRAP_CONTENT));
            return new CommentVideoAdapter.CommentHolder(v);
        }else {
            // Header row; like the comment row, it needs explicit params because it is inflated
            // without a parent.
            View v = LayoutInflater.from(context).inflate(R.layout.item_dynamic_all_comment_video, null);
            v.setLayoutParams(new VirtualLayoutManager.LayoutParams(VirtualLayoutManager.LayoutParams.MATCH_PARENT, VirtualLayoutManager.LayoutParams.WRAP_CONTENT));
            return new CommentVideoAdapter.DividerHolder(v);
        }

    }

    /**
     * Partial bind path, used when a caller notifies a change with a payload; with no payload it
     * falls through to the full bind.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        if(payloads!=null&&payloads.size()>0){
            if (holder instanceof CommentHolder) {
                // The bean is looked up by adapter position, so the list must not have shifted
                // since the notify call.
                CommentBean commentBean = commentBeans.get(position);
                CommentHolder commentHolder = (CommentHolder) holder;

                // Only the first payload is checked. "child_great" changes nothing in this row,
                // and unknown payloads are just logged.
                if (payloads.get(0).equals("child_great")){

                }else if (payloads.get(0).equals("parent_great")){


                    // A count of 0 shows an empty label instead of "0"; the second argument is
                    // true when the user has not praised.
                    if (commentBean.getPraisesNumber() == 0) {
                        commentHolder.viewGreat.setText("",commentBean.getIsPraise() == 0 );
                    } else {
                        commentHolder.viewGreat.setText( String.valueOf(commentBean.getPraisesNumber()),commentBean.getIsPraise() == 0 );
                    }
                    commentHolder.viewGreat.setVisibility(View.VISIBLE);

                    // isPraise 0 means not praised, so the animation is reset to progress 0.
                    // Otherwise any running animation is cancelled first so it cannot overwrite
                    // the jump to progress 1.
                    if (commentBean.getIsPraise() == 0) {{
                        commentHolder.viewGreat.setProgress(0);
                        commentHolder.viewGreat.setTextAppearance(context, R.style.dynamic_not_praise);
                    }}else{
                        commentHolder.viewGreat.cancelAnimation();
                        commentHolder.viewGreat.setProgress(1);
                        commentHolder.viewGreat.setTextAppearance(context, R.style.dynamic_praise);
                    }

                }


            }

            Log.i("lzs","onBindViewHolder  payloads:"+payloads);
        }else {
            onBindViewHolder(holder,position);

        }
    }

    /**
     * Full bind: fills every view of the row and reattaches all click handlers, since a recycled
     * holder still carries the previous comment's listeners.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Log.i("lzs","CommentAdapter onBindViewHolder");
        if (holder instanceof CommentVideoAdapter.CommentHolder) {
            CommentHolder commentHolder = (CommentHolder) holder;
            CommentBean item = commentBeans.get(position);
            // Null entries are skipped.
            if (item != null) {
                // Avatar and name taps are reported even for deleted comments, with a null reply.
                AvatarHelper.getInstance().displayPersonalAvatar(item.getUserId(),commentHolder.ivAvatar, true);
                commentHolder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (commentClickListener != null)
                            commentClickListener.onAvatarClick(v, item, null);
                    }
                });
                commentHolder.tvName.setText(item.getNickName());
                commentHolder.tvName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (commentClickListener != null)
                            commentClickListener.onAvatarClick(v, item, null);
                    }
                });
                // Status 1 marks a deleted comment: it shows the gray deleted tip, hides praise
                // and gets no praise handler.
                if (item.getStatus() != 1) {
                    commentHolder.tvComment.setText(item.getBody());
                    commentHolder.tvComment.setTextColor(context.getResources().getColor(R.color.color_333333));
                    if (item.getPraisesNumber() == 0) {
                        commentHolder.viewGreat.setText("",item.getIsPraise() == 0 );
                    } else {
                        commentHolder.viewGreat.setText( String.valueOf(item.getPraisesNumber()),item.getIsPraise() == 0 );
                    }
                    commentHolder.viewGreat.setVisibility(View.VISIBLE);

                    if (item.getIsPraise() == 0) {{
                        commentHolder.viewGreat.setProgress(0);
                        commentHolder.viewGreat.setTextAppearance(context, R.style.dynamic_not_praise);
                    }}else{
                        commentHolder.viewGreat.cancelAnimation();
                        commentHolder.viewGreat.setProgress(1);
                        commentHolder.viewGreat.setTextAppearance(context, R.style.dynamic_praise);
                    }

                    // Taps on the praise icon and its separate hit view are merged into one
                    // stream. throttleFirst passes the first tap and drops the rest for one
                    // second; taps at 0, 400 and 1200 ms deliver 0 and 1200. Status is checked
                    // again at tap time because the bean can change after binding.
                    RxView.clicks(commentHolder.viewGreat)
                            .mergeWith(RxView.clicks(commentHolder.viewClickGreat))
                            .throttleFirst(1, TimeUnit.SECONDS)
                            .subscribe(new io.reactivex.functions.Consumer<Object>() {

                                @Override
                                public void accept(@NonNull Object o) throws Exception {
                                    if (commentClickListener != null){
                                        if (item.getStatus() != 1)
                                            commentClickListener.onCommentGreatClick(null, commentHolder.viewGreat, item, null);
                                    }
                                }
                            }, new io.reactivex.functions.Consumer<Throwable>() {
                                // An empty error consumer keeps a stream error from reaching
                                // RxJava's global error handler.
                                @Override
                                public void accept(Throwable throwable) throws Exception {

                                }
                            });
                } else {
                    commentHolder.tvComment.setTextColor(context.getResources().getColor(R.color.color_BDC2C8));
                    commentHolder.viewGreat.setVisibility(View.GONE);
                    commentHolder.tvComment.setText(context.getResources().getString(R.string.tips_for_comment_be_deleted));
                }
                // The long-press area opens the comment on tap; a long press reports a null
                // adapter because the comment is top-level.
                commentHolder.longClickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (commentClickListener != null){
                            if (item.getStatus() != 1)
                                commentClickListener.onCommentClick(v, item, null);
                        }
                    }
                });

                commentHolder.longClickView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (commentClickListener != null){
                            if (item.getStatus() != 1)
                                commentClickListener.onCommentLongClick(null, v, item, null);
                        }
                        // Returning true consumes the long press, so no click also fires when the
                        // finger lifts.
                        return true;
                    }
                });

                commentHolder.tvComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (commentClickListener != null){
                            if (item.getStatus() != 1)
                                commentClickListener.onCommentClick(v, item, null);
                        }
                    }
                });
                commentHolder.tvComment.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (commentClickListener != null){
                            if (item.getStatus() != 1)
                                commentClickListener.onCommentLongClick(null, v, item, null);
                        }
                        return true;
                    }
                });

                // Relative time text, computed from the comment's time by TimeUtil.
                commentHolder.tvTime.setText(TimeUtil.getFriendlyTimeDesc(context, item.getTime()));

                // 加载评论的回复
                ((SimpleItemAnimator) commentHolder.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                // Replies render only when a reply container exists; a new nested adapter is built
                // over getReply() on each bind.
                if (item.getCommentReply() != null) {

                    BaseQuickAdapter<CommentBean, BaseViewHolder> commentBeanBaseQuickAdapter = new
                            BaseQuickAdapter<CommentBean, BaseViewHolder>(R.layout.item_dynamic_comment_child, item.getCommentReply().getReply()) {
                                @Override
                                protected void convert(BaseViewHolder helper, CommentBean childitem) {
                                    // Reply rows report both the parent comment and the tapped
                                    // reply.
                                    AvatarHelper.getInstance().displayPersonalAvatar(childitem.getUserId(), (ImageView)helper.getView(R.id.iv_avatar), true);

                                    helper.getView(R.id.iv_avatar).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (commentClickListener != null)
                                                commentClickListener.onAvatarClick(v, item, childitem);
                                        }
                                    });
                                    helper.getView(R.id.tv_name).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (commentClickListener != null)
                                                commentClickListener.onAvatarClick(v, item, childitem);
                                        }
                                    });
                                    helper.setText(R.id.tv_name, childitem.getNickName());

                                    String fromString = childitem.getBody();
                                    SpannableFoldTextView spannableFoldTextView=  (SpannableFoldTextView)helper.getView(R.id.tv_transmit_comment);

                                    // A reply to someone other than its own author is prefixed
                                    // with "回复" and the target's bold nickname. The nickname and
                                    // body are HTML-encoded so markup characters in them show
                                    // literally. Status 0 shows the body, and any other status
                                    // shows the deleted tip after the name. A reply to oneself
                                    // shows the plain body.
                                    if (!childitem.getToUserId().equals(childitem.getUserId())) {
                                        String toNickname = TextUtils.htmlEncode(String.valueOf(childitem.getToNickname()));
                                        spannableFoldTextView.setText(Html.fromHtml(childitem.getStatus() == 0 ?
                                                "<font color= '#BDC2C8'>回复 </font> <font color= '#303232'> <strong>" + toNickname + "</strong> " + TextUtils.htmlEncode(String.valueOf(fromString)) + "</font>" :
                                                "<font color= '#BDC2C8'>回复 </font> <font color= '#303232'> <strong>" + toNickname + "</strong>" + " </font>" +
                                                        "<font color= '#BDC2C8'>" + context.getResources().getString(R.string.tips_for_comment_be_deleted) + "</font>"));
                                    } else {
                                        spannableFoldTextView.setText(fromString);
                                    }

                                    // Both the reply's root and its text view handle taps, so a
                                    // tap on the text reaches the listener too.
                                    helper.getView(R.id.transmit_root).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (commentClickListener != null){
                                                if (childitem.getStatus() != 1)
                                                    commentClickListener.onCommentClick(v, item, childitem);
                                            }

                                        }
                                    });
                                    // Long press passes the nested adapter so the listener can
                                    // change the reply list in place.
                                    helper.getView(R.id.transmit_root).setOnLongClickListener(new View.OnLongClickListener() {
                                        @Override
                                        public boolean onLongClick(View v) {
                                            if (commentClickListener != null){
                                                if (childitem.getStatus() != 1)
                                                    commentClickListener.onCommentLongClick((BaseQuickAdapter) commentHolder.recyclerView.getAdapter(), v, item, childitem);
                                            }

                                            return true;
                                        }
                                    });

                                    helper.getView(R.id.tv_transmit_comment).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (commentClickListener != null){
                                                if (childitem.getStatus() != 1)
                                                    commentClickListener.onCommentClick(v, item, childitem);
                                            }

                                        }
                                    });
                                    helper.getView(R.id.tv_transmit_comment).setOnLongClickListener(new View.OnLongClickListener() {
                                        @Override
                                        public boolean onLongClick(View v) {
                                            if (commentClickListener != null){
                                                if (childitem.getStatus() != 1){
                                                    commentClickListener.onCommentLongClick((BaseQuickAdapter) commentHolder.recyclerView.getAdapter(), v, item, childitem);
                                                }
                                            }
                                            return true;
                                        }
                                    });
                                    helper.setText(R.id.tv_time, TimeUtil.getFriendlyTimeDesc(context, childitem.getTime()));
                                    PraiseView praiseView = (PraiseView) helper.getView(R.id.view_great);
                                    View viewClickGreat= helper.getView(R.id.view_great_click);


                                    // Reply praise follows the same rules as the parent: hidden
                                    // when deleted, empty label at zero, and throttled merged
                                    // taps.
                                    if (childitem.getStatus() != 1) {
                                        praiseView.setVisibility(View.VISIBLE);
                                        praiseView.setText( childitem.getPraisesNumber() == 0 ? "" : String.valueOf(childitem.getPraisesNumber()),childitem.getIsPraise() == 0 );
                                        if (childitem.getIsPraise() == 0) {{
                                            praiseView.setProgress(0);
                                            praiseView.setTextAppearance(context, R.style.dynamic_not_praise);
                                        }}else{
                                            praiseView.cancelAnimation();
                                            praiseView.setProgress(1);
                                            praiseView.setTextAppearance(context, R.style.dynamic_praise);
                                        }

                                        RxView.clicks(praiseView)
                                                .mergeWith(RxView.clicks(viewClickGreat))
                                                .throttleFirst(1, TimeUnit.SECONDS)
                                                .subscribe(new io.reactivex.functions.Consumer<Object>() {

                                                    @Override
                                                    public void accept(@NonNull Object o) throws Exception {
                                                        if (commentClickListener != null){
                                                            if (childitem.getStatus() != 1)
                                                                commentClickListener.onCommentGreatClick((BaseQuickAdapter) commentHolder.recyclerView.getAdapter(), praiseView, item, childitem);
                                                        }
                                                    }
                                                }, new io.reactivex.functions.Consumer<Throwable>() {
                                                    @Override
                                                    public void accept(Throwable throwable) throws Exception {

                                                    }
                                                });
                                    } else {
                                        praiseView.setVisibility(View.GONE);
                                    }
                                }
                            };
                    // Replaces whatever reply adapter a recycled holder carried.
                    commentHolder.recyclerView.setAdapter(commentBeanBaseQuickAdapter);

                    // 此处需要判断下实际有没有超过3条的回复，如果超过了的话，显示‘查看全部例外多少条回复’
                    if (item.getCommentReply().getReplyCount() > 3) {
                        // The threshold checks getReplyCount, but the label shows getReplyNum.
                        commentHolder.tvMore.setVisibility(View.VISIBLE);
                        commentHolder.tvMore.setText(context.getResources().getString(R.string.view_more_comments, String.valueOf(item.getCommentReply().getReplyNum())));
                        // Tapping the "more" label is reported as an ordinary tap on the parent
                        // comment, with a null reply.
                        commentHolder.tvMore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (commentClickListener != null)
                                    commentClickListener.onCommentClick(v, item, null);
                            }
                        });
                    } else {
                        commentHolder.tvMore.setVisibility(View.GONE);
                    }
                }else{
                    // Clearing the adapter stops a recycled holder from showing the previous
                    // comment's replies.
                    commentHolder.tvMore.setVisibility(View.GONE);
                    commentHolder.recyclerView.setAdapter(null);
                }
            }
        }else if (holder instanceof CommentVideoAdapter.DividerHolder){
            CommentVideoAdapter.DividerHolder dividerHolder=(CommentVideoAdapter.DividerHolder)holder;
            // The header row hides ll_all_comments and shows only the total, formatted by
            // DynamicBean.formatCount.
            dividerHolder.ll_all_comments.setVisibility(View.GONE);
            dividerHolder.tvAllComments.setText(context.getResources().getString(R.string.all_comments, DynamicBean.formatCount(totalCommentCount)));
        }
    }
    /**
     * A null or empty comment id gives type 1 (header); any other id gives type 0 (comment).
     * TextUtils.isEmpty treats null as empty.
     */
    public int getItemViewType(int position) {
        if (TextUtils.isEmpty(commentBeans.get(position).getCommentId())){
            return 1;
        }else{
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return commentBeans == null ? 0 : commentBeans.size();
    }

    /**
     * Caches the comment row's child views once per inflation, so binding avoids repeated
     * findViewById calls.
     */
    class CommentHolder extends RecyclerView.ViewHolder
    {
        public View divider;
        public RoundedImageView ivAvatar;// 头像
        public TextView tvName;// 名字
        public SpannableFoldTextView tvComment;// 内容
        public PraiseView viewGreat;// 点赞
        public TextView tvTime;// 时间
        public ConstraintLayout root;// 整个根布局
        public ScrollViewRecyclerView recyclerView;// 回复列表
        public TextView tvMore;// 查看更多评论
        public View longClickView;// 长按机型回复或者删除
        /**
         * Extra hit area whose taps are merged with viewGreat's.
         */
        public View viewClickGreat;

        public CommentHolder(@NonNull View itemView)
        {
            super(itemView);
            divider = itemView.findViewById(R.id.divider);
            ivAvatar = (RoundedImageView) itemView.findViewById(R.id.iv_avatar);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvComment = (SpannableFoldTextView) itemView.findViewById(R.id.tv_comment);
            viewGreat = (PraiseView) itemView.findViewById(R.id.view_great);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            root = (ConstraintLayout) itemView.findViewById(R.id.root);
            recyclerView = (ScrollViewRecyclerView) itemView.findViewById(R.id.recyclerview);
            tvMore = (TextView) itemView.findViewById(R.id.tv_more);
            longClickView = itemView.findViewById(R.id.long_click_view);
            viewClickGreat = itemView.findViewById(R.id.view_great_click);

        }
    }

    public void setCommentClickListener(CommentClickListener commentClickListener)
    {
        this.commentClickListener = commentClickListener;
    }

    /**
     * parent is always the top-level comment, and item is the reply or null. The adapter argument
     * is the nested reply adapter for reply events and null for top-level ones.
     */
    public interface CommentClickListener {
        void onAvatarClick(View view, CommentBean parent, CommentBean item);

        void onCommentClick(View view, CommentBean parent, CommentBean item);

        void onCommentGreatClick(BaseQuickAdapter adapter, View view, CommentBean parent, CommentBean item);

        void onCommentLongClick(BaseQuickAdapter adapter, View view, CommentBean parent, CommentBean item);

        void onMoreTextClick(View view, CommentBean parent, CommentBean item);
    }

    /**
     * Header row that shows the total comment count.
     */
    class DividerHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_all_comments;
        public TextView tvAllComments;// 全部评论

        public DividerHolder(@NonNull View itemView) {
            super(itemView);
            ll_all_comments = (LinearLayout) itemView.findViewById(R.id.ll_all_comments);
            tvAllComments = (TextView) itemView.findViewById(R.id.tv_all_comments);
        }
    }
}
