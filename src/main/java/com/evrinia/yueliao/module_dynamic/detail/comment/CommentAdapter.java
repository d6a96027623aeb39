/*
 * Renders a post's comment section as one vlayout linear run of rows from a shared list of
 * CommentBean entries. The divider entry shows totalCommentCount. Each comment row shows avatar,
 * name, body or a deleted tip, a like control, time, and a nested list of replies built by a
 * BaseQuickAdapter on every full bind. Every tap, long press and like on a comment or a reply goes
 * to one CommentClickListener as a parent bean plus an optional child bean. Status 1 swaps the
 * text for the tips_for_comment_be_deleted string and blocks comment and like callbacks. A
 * "parent_great" payload refreshes only a row's like control.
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
import android.widget.TextView;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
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

import io.reactivex.functions.Consumer;

/**
 * Every entry in commentBeans becomes one row. An entry whose commentId is null or empty (the head
 * entry) is drawn as the "all comments" divider row. Any other entry is drawn as a comment row.
 */
public class CommentAdapter extends DelegateAdapter.Adapter {
    /**
     * Package-private. commentBeans is the caller's list held by reference, so edits the caller
     * makes appear once the caller notifies the adapter.
     */
    Context context;
    List<CommentBean> commentBeans;
    RecyclerView.RecycledViewPool recycledViewPool;
    CommentClickListener commentClickListener;

    /**
     * Read only when binding the divider row. Setting it does not rebind, so the header shows a
     * new count only after a notify.
     */
    private int totalCommentCount = 0;

    public int getTotalCommentCount() {
        return totalCommentCount;
    }

    public void setTotalCommentCount(int totalCommentCount) {
        this.totalCommentCount = totalCommentCount;
    }

    /**
     * Keeps the list reference as given; a null list shows no rows.
     */
    public CommentAdapter(Context context, List<CommentBean> commentBeans) {
        this.context = context;
        this.commentBeans = commentBeans;

        recycledViewPool = new RecyclerView.RecycledViewPool();
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // One vertical run inside the vlayout page, one row per list entry.
        return new LinearLayoutHelper();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType 1 comes from getItemViewType for entries with a commentId. Every other type
        // gets the divider layout.
        if (viewType == 1) {
            // Same as the divider branch: with a null parent, the vlayout params have to be set by
            // hand.
            View view = LayoutInflater.from(context).inflate(R.layout.item_dynamic_comment, null);
            view.setLayoutParams(new VirtualLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new CommentHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_dynamic_all_comment, null);
            view.setLayoutParams(new VirtualLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new DividerHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // A non-empty payload list means a partial update. Only the first payload is examined, and
        // the rest of the row stays as last bound. An empty list falls through to the full bind.
        if (payloads != null && payloads.size() > 0) {
            if (holder instanceof CommentHolder) {
                CommentBean item = commentBeans.get(position);
                CommentHolder commentHolder = (CommentHolder) holder;
                // child_great leaves the parent row untouched.
                if (payloads.get(0).equals("child_great")) {

                } else if (payloads.get(0).equals("parent_great")) {
                    // parent_great re-renders only the top-level like control from the bean; e.g.
                    // 12 likes with isPraise 1 gives text "12", progress 1.0 and the
                    // dynamic_praise style.
                    if (item.getPraisesNumber() == 0) {
                        commentHolder.viewGreat.setText("", item.getIsPraise() == 0 ? true : false);
                    } else {
                        commentHolder.viewGreat.setText(String.valueOf(item.getPraisesNumber()), item.getIsPraise() == 0 ? true : false);
                    }
                    commentHolder.viewGreat.setVisibility(View.VISIBLE);
                    if (item.getIsPraise() == 0) {
                        commentHolder.viewGreat.setProgress(0.0f);
                        commentHolder.viewGreat.setTextAppearance(context, R.style.dynamic_not_praise);
                    } else {
                        commentHolder.viewGreat.cancelAnimation();
                        commentHolder.viewGreat.setProgress(1.0f);
                        commentHolder.viewGreat.setTextAppearance(context, R.style.dynamic_praise);
                    }


                }
            }
            Log.i("dyn_log", "onBindViewHolder  payloads:" + payloads);
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Log.i("dyn_log", "CommentAdapter onBindViewHolder");
        if (holder instanceof CommentHolder) {
            CommentHolder commentHolder = (CommentHolder) holder;
            final CommentBean item = commentBeans.get(position);
            // A null entry returns before any view or listener is set.
            if (item == null) return;
            AvatarHelper.getInstance().displayPersonalAvatar(item.getUserId(), commentHolder.ivAvatar, true);
            // Avatar and name taps both report onAvatarClick with a null child, and unlike the
            // other handlers they fire whatever the comment's status.
            commentHolder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (commentClickListener != null) {
                        commentClickListener.onAvatarClick(view, item, null);
                    }
                }
            });
            commentHolder.tvName.setText(item.getNickName());
            commentHolder.tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (commentClickListener != null) {
                        commentClickListener.onAvatarClick(view, item, null);
                    }
                }
            });
            // Status 1 swaps the body for the tips_for_comment_be_deleted text in the grey color
            // and, further down, hides the like control. Every other status shows the body in the
            // dark color.
            if (item.getStatus() != 1) {
                commentHolder.tvComment.setText(item.getBody());
            } else {
                commentHolder.tvComment.setText(context.getResources().getString(R.string.tips_for_comment_be_deleted));
            }
            if (item.getStatus() != 1) {
                commentHolder.tvComment.setTextColor(context.getResources().getColor(R.color.color_333333));
            } else {
                commentHolder.tvComment.setTextColor(context.getResources().getColor(R.color.color_BDC2C8));
            }
            if (item.getStatus() != 1) {
                // Zero likes shows no number. The second argument is true exactly when isPraise is
                // 0.
                if (item.getPraisesNumber() == 0) {
                    commentHolder.viewGreat.setText("", item.getIsPraise() == 0 ? true : false);
                } else {
                    commentHolder.viewGreat.setText(String.valueOf(item.getPraisesNumber()), item.getIsPraise() == 0 ? true : false);
                }
                commentHolder.viewGreat.setVisibility(View.VISIBLE);
                // Not praised gives progress 0.0 and the not-praise style. Praised cancels the
                // view's animation and sets progress 1.0 with the praise style.
                if (item.getIsPraise() == 0) {
                    commentHolder.viewGreat.setProgress(0.0f);
                    commentHolder.viewGreat.setTextAppearance(context, R.style.dynamic_not_praise);
                } else {
                    commentHolder.viewGreat.cancelAnimation();
                    commentHolder.viewGreat.setProgress(1.0f);
                    commentHolder.viewGreat.setTextAppearance(context, R.style.dynamic_praise);
                }
                // Taps on viewGreat and viewClickGreat are merged and throttled. The first tap
                // opens a one-second window in which later taps are dropped, e.g. taps at 0 ms,
                // 400 ms and 1200 ms deliver the first and third. Status is checked again at tap
                // time because the bean can change after binding.
                RxView.clicks(commentHolder.viewGreat).mergeWith(RxView.clicks(commentHolder.viewClickGreat)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                if (commentClickListener != null && item.getStatus() != 1) {
                                    commentClickListener.onCommentGreatClick(null, commentHolder.viewGreat, item, null);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {

                            }
                        });
            } else {
                commentHolder.viewGreat.setVisibility(View.GONE);
            }
            // Tapping this area opens the comment through onCommentClick with a null child, and
            // both handlers skip status 1.
            commentHolder.longClickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commentClickListener != null && item.getStatus() != 1) {
                        commentClickListener.onCommentClick(v, item, null);
                    }
                }
            });
            // Returning true consumes the long press, so no click fires after it. The adapter
            // argument is null for top-level comments.
            commentHolder.longClickView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (commentClickListener != null && item.getStatus() != 1) {
                        commentClickListener.onCommentLongClick(null, view, item, null);
                    }
                    return true;
                }
            });
            // The comment text repeats the click and long-press behaviour of longClickView,
            // reporting the text view itself.
            commentHolder.tvComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commentClickListener != null && item.getStatus() != 1) {
                        commentClickListener.onCommentClick(v, item, null);
                    }
                }
            });
            commentHolder.tvComment.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (commentClickListener != null && item.getStatus() != 1) {
                        commentClickListener.onCommentLongClick(null, view, item, null);
                    }
                    return true;
                }
            });

            commentHolder.tvTime.setText(TimeUtil.getFriendlyTimeDesc(context, item.getTime()));

            // The cast requires the nested list's item animator to be an SimpleItemAnimator. Any other animator
            // type throws ClassCastException during binding.
            SimpleItemAnimator animator = (SimpleItemAnimator) commentHolder.recyclerView.getItemAnimator();
            // With change animations off, a change notification on this nested list updates rows
            // in place instead of cross-fading them.
            animator.setSupportsChangeAnimations(false);
            // A comment with no reply holder takes the else branch, which clears the nested list.
            if (item.getCommentReply() != null) {
                // A new BaseQuickAdapter is built over the bean's reply list on every full bind.
                // Reply callbacks pass the top-level item as parent and the reply as childitem.
                commentHolder.recyclerView.setAdapter(new BaseQuickAdapter<CommentBean, BaseViewHolder>(R.layout.item_dynamic_comment_child, item.getCommentReply().getReply()) {
                    @Override
                    protected void convert(BaseViewHolder helper, CommentBean childitem) {
                        AvatarHelper.getInstance().displayPersonalAvatar(childitem.getUserId(), (ImageView) helper.getView(R.id.iv_avatar), true);
                        helper.getView(R.id.iv_avatar).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (commentClickListener != null) {
                                    commentClickListener.onAvatarClick(view, item, childitem);
                                }
                            }
                        });
                        helper.getView(R.id.tv_name).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (commentClickListener != null) {
                                    commentClickListener.onAvatarClick(view, item, childitem);
                                }
                            }
                        });
                        helper.setText(R.id.tv_name, childitem.getNickName());
                        String commentStr = childitem.getBody();
                        SpannableFoldTextView view = helper.getView(R.id.tv_transmit_comment);
                        // A reply aimed at someone other than its author renders as "回复" plus the
                        // bold escaped target nickname and the escaped body. A status other than 0
                        // puts the deleted tip in place of the body.
                        if (!childitem.getToUserId().equals(childitem.getUserId())) {
                            if (childitem.getStatus() == 0) {
                                view.setText(Html.fromHtml("<font color= '#BDC2C8'>回复 </font> <font color= '#303232'> <strong>" +
                                        escapeHtml(childitem.getToNickname()) + "</strong> " + escapeHtml(commentStr) + "</font>"));
                            } else {
                                view.setText(Html.fromHtml("<font color= '#BDC2C8'>回复 </font> <font color= '#303232'> " +
                                        "<strong>" + escapeHtml(childitem.getToNickname()) + "</strong> " +
                                        "</font><font color= '#BDC2C8'>" + context.getResources().getString(R.string.tips_for_comment_be_deleted) + "</font>"));
                            }
                        } else {
                            // A reply to oneself is set as plain text with no HTML, so it needs no
                            // escaping.
                            view.setText(commentStr);
                        }
                        // A reply tap opens the parent thread with the reply as child. Long
                        // presses also pass the adapter held by recyclerView at the moment of the
                        // press.
                        helper.getView(R.id.transmit_root).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (commentClickListener != null && childitem.getStatus() != 1) {
                                    commentClickListener.onCommentClick(v, item, childitem);
                                }
                            }
                        });
                        helper.getView(R.id.transmit_root).setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                if (commentClickListener != null && childitem.getStatus() != 1) {
                                    commentClickListener.onCommentLongClick((BaseQuickAdapter) commentHolder.recyclerView.getAdapter(), view, item, childitem);
                                }
                                return true;
                            }
                        });
                        helper.getView(R.id.tv_transmit_comment).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (commentClickListener != null && childitem.getStatus() != 1) {
                                    commentClickListener.onCommentClick(v, item, childitem);
                                }
                            }
                        });
                        helper.getView(R.id.tv_transmit_comment).setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                if (commentClickListener != null && childitem.getStatus() != 1) {
                                    commentClickListener.onCommentLongClick((BaseQuickAdapter) commentHolder.recyclerView.getAdapter(), view, item, childitem);
                                }
                                return true;
                            }
                        });
                        helper.setText(R.id.tv_time, TimeUtil.getFriendlyTimeDesc(context, childitem.getTime()));
                        PraiseView viewGreat = helper.getView(R.id.view_great);
                        View viewClickedGreat = helper.getView(R.id.view_great_click);
                        // Mirrors the parent like control: status 1 hides it, and any other status
                        // shows the count and praise state.
                        if (childitem.getStatus() != 1) {
                            viewGreat.setVisibility(View.VISIBLE);
                            // e.g. 0 likes gives "" and 5 gives "5".
                            viewGreat.setText(childitem.getPraisesNumber() == 0 ? "" : String.valueOf(childitem.getPraisesNumber()), childitem.getIsPraise() == 0 ? true : false);
                            if (childitem.getIsPraise() == 0) {
                                viewGreat.setProgress(0.0f);
                                viewGreat.setTextAppearance(context, R.style.dynamic_not_praise);
                            } else {
                                viewGreat.cancelAnimation();
                                viewGreat.setProgress(1.0f);
                                viewGreat.setTextAppearance(context, R.style.dynamic_praise);
                            }
                            // Same one-second throttle as the parent like. Each reply reports its
                            // own viewGreat and the nested adapter, so the listener knows which
                            // reply row to update.
                            RxView.clicks(viewGreat).mergeWith(RxView.clicks(viewClickedGreat)).throttleFirst(1, TimeUnit.SECONDS)
                                    .subscribe(new Consumer<Object>() {
                                        @Override
                                        public void accept(Object o) throws Exception {
                                            if (commentClickListener != null && childitem.getStatus() != 1) {
                                                commentClickListener.onCommentGreatClick((BaseQuickAdapter) commentHolder.recyclerView.getAdapter(), viewGreat, item, childitem);
                                            }
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {

                                        }
                                    });
                        } else {
                            viewGreat.setVisibility(View.GONE);

                        }
                    }
                });
                // The "more" link appears when getReplyCount exceeds 3 (4 shows it, 3 hides it),
                // while its text uses getReplyNum. Tapping it calls onCommentClick with a null
                // child.
                if (item.getCommentReply().getReplyCount() > 3) {
                    commentHolder.tvMore.setVisibility(View.VISIBLE);
                    commentHolder.tvMore.setText(context.getResources().getString(R.string.view_more_comments, String.valueOf(item.getCommentReply().getReplyNum())));
                    commentHolder.tvMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (commentClickListener != null) {
                                commentClickListener.onCommentClick(v, item, null);
                            }
                        }
                    });
                } else {
                    commentHolder.tvMore.setVisibility(View.GONE);
                }
            } else {
                commentHolder.tvMore.setVisibility(View.GONE);
                // Clearing the adapter keeps a recycled holder from showing the previous comment's
                // replies.
                commentHolder.recyclerView.setAdapter(null);
            }
        } else if (holder instanceof DividerHolder) {
            ((DividerHolder) holder).tvAllComments.setText(context.getResources().getString(R.string.all_comments, DynamicBean.formatCount(totalCommentCount)));
        }
    }

    /**
     * String.valueOf turns null into the text "null" before encoding. htmlEncode escapes markup
     * characters, e.g. "a<b" becomes "a&lt;b", so names and bodies appear as text inside the
     * Html.fromHtml markup.
     */
    private static String escapeHtml(String text) {
        return TextUtils.htmlEncode(String.valueOf(text));
    }

    @Override
    public int getItemViewType(int position) {
        // A null or empty commentId gives type 0, the divider row; a comment gives type 1. This
        // assumes the list and the entry at position are both non-null.
        return TextUtils.isEmpty(commentBeans.get(position).getCommentId()) ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return commentBeans == null ? 0 : commentBeans.size();
    }

    /**
     * Views are looked up once per holder. recyclerView hosts the replies, and longClickView and
     * viewClickGreat are extra touch targets for the comment and its like.
     */
    class CommentHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout root;
        public View divider;
        public RoundedImageView ivAvatar;
        public TextView tvName;
        public PraiseView viewGreat;
        public ScrollViewRecyclerView recyclerView;
        public TextView tvMore;
        public TextView tvTime;
        public SpannableFoldTextView tvComment;
        public View longClickView;
        public View viewClickGreat;

        public CommentHolder(@NonNull View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.divider);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            tvComment = itemView.findViewById(R.id.tv_comment);
            viewGreat = itemView.findViewById(R.id.view_great);
            tvTime = itemView.findViewById(R.id.tv_time);
            root = itemView.findViewById(R.id.root);
            recyclerView = itemView.findViewById(R.id.recyclerview);
            tvMore = itemView.findViewById(R.id.tv_more);
            longClickView = itemView.findViewById(R.id.long_click_view);
            viewClickGreat = itemView.findViewById(R.id.view_great_click);
        }
    }

    /**
     * Holds only the all-comments label.
     */
    class DividerHolder extends RecyclerView.ViewHolder {
        public TextView tvAllComments;

        public DividerHolder(@NonNull View itemView) {
            super(itemView);
            tvAllComments = itemView.findViewById(R.id.tv_all_comments);
        }
    }

    /**
     * Every handler reads this field at tap time, so setting it after binding still takes effect,
     * and null makes taps do nothing.
     */
    public void setCommentClickListener(CommentClickListener commentClickListener) {
        this.commentClickListener = commentClickListener;
    }

    /**
     * commentParent is the top-level comment, and commentChild is the reply, or null for top-level
     * taps. baseQuickAdapter is non-null only for reply long presses and reply likes.
     */
    public interface CommentClickListener {
        void onAvatarClick(View view, CommentBean commentParent, CommentBean commentChild);

        void onCommentClick(View view, CommentBean commentParent, CommentBean commentChild);

        void onCommentLongClick(BaseQuickAdapter baseQuickAdapter, View view, CommentBean commentParent, CommentBean commentChild);

        void onCommentGreatClick(BaseQuickAdapter baseQuickAdapter, View view, CommentBean commentParent, CommentBean commentChild);

        void onMoreTextClick(View view, CommentBean commentParent, CommentBean commentChild);
    }
}
