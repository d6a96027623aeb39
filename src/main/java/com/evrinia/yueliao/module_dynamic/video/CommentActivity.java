/*
 * Shows the comments of one post in a full-window sheet and lets the user page through them, post
 * comments or replies, like them, copy, delete or report them, and open commenters' profiles.
 * onCreate reads the post and its comment count from the intent, initView wires the views, and
 * getCommentList fills commentBeanList, which CommentVideoAdapter renders inside a vlayout
 * DelegateAdapter. Row taps come back through the CommentClickListener methods, which store the
 * target comment in fields such as beComment, commentForDelete, praiseView and childAdapter, and
 * the edit box's tag. The network callbacks read those fields later, so a callback acts on
 * whatever comment was chosen last. After each add or delete, three counters are kept in step: the
 * post's Count, the adapter total and the header text. An EventBus event chosen by comment_type is
 * then posted.
 */
package com.evrinia.yueliao.module_dynamic.video;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.callback.ListCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.keyboard.KeyBoardUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_base.base.util.tools.SystemUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.define.PraiseView;
import com.evrinia.yueliao.module_base.funtion.dynamic.CommentBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.PublicMessageBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;
import com.evrinia.yueliao.module_dynamic.ModuleDynamic;
import com.evrinia.yueliao.module_dynamic.R;
import com.evrinia.yueliao.module_dynamic.detail.comment.CommentVideoAdapter;
import com.evrinia.yueliao.module_dynamic.detail.comment.MoreCommentFragment;
import com.evrinia.yueliao.module_dynamic.detail.comment.NoCommentAdapter;
import com.evrinia.yueliao.module_dynamic.util.SoftHideKeyBoardUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Implements CommentVideoAdapter.CommentClickListener, so every click, long press, like and avatar
 * tap on a comment row or nested reply is handled here and not in the adapter.
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener, CommentVideoAdapter.CommentClickListener {

    /**
     * Shares commentBeanList with this activity, so the indexes passed to notifyItemChanged and
     * notifyItemRemoved are positions in that list.
     */
    private CommentVideoAdapter commentAdapter;
    /**
     * Each page response is appended here, and the list is cleared when a page 0 response arrives.
     * Newly posted top-level comments are added here and then re-sorted by CommentBean's natural
     * order.
     */
    private List<CommentBean> commentBeanList = new ArrayList<>();
    /**
     * The ordered sub-adapters handed to delegateAdapter: at most noCommentAdapter followed by
     * commentAdapter. It is cleared on a page 0 response and rebuilt in that order.
     */
    private LinkedList<DelegateAdapter.Adapter> adapterList = new LinkedList<>();
    /**
     * Raised before each load-more request and lowered again if that request fails, so a retry
     * asks for the same page.
     */
    private int pageIndex_comment = 0;
    /**
     * A server page shorter than this is taken to mean there are no more pages.
     */
    private int pageSize = 10;
    //隐藏评论
    private LinearLayout ll_hide_comment;
    private TextView tv_comment_num;
    private SmartRefreshLayout refresh_layout;
    private RecyclerView recyclerView;
    private NoCommentAdapter noCommentAdapter; //暂无评论

    /**
     * The like view last tapped, set in onCommentGreatClick. The praise callback updates this
     * view, so with two quick taps the result of the first request lands on the second view.
     */
    private PraiseView praiseView;
    /**
     * The nested reply adapter when the liked or long-pressed item is a reply, or null for a
     * top-level comment. After an unlike, it decides which adapter gets the row refresh.
     */
    BaseQuickAdapter childAdapter;
    private AppCompatEditText edtComment;
    private ImageView ivSend;

    private PopupWindow copyPopupWindow;//评论长按复制/删除自定义弹窗
    private View popuCopyOrDeleteView;//评论长按复制/删除布局
    TextView tvCopy;  //复制
    TextView tvDelete; //删除
    TextView tvReport; //举报
    /**
     * The comment that the copy, delete and report actions in the popup act on. It is set on each
     * long press.
     */
    private CommentBean commentForDelete;
    /**
     * The post whose comments are shown; its messageId goes into every request.
     */
    private DynamicBean dynamicBean;
    private ConstraintLayout input_view;
    /**
     * The comment count as text from the intent. It is parsed with Integer.parseInt on every add
     * and delete, so it must hold digits. For example, "12" becomes "13" after a post.
     */
    private String comment_num;
    private VirtualLayoutManager layoutManager;
    private DelegateAdapter delegateAdapter;
    /**
     * Chooses which update event is posted: "0" posts Conn, "1" posts Square, "2" posts Circle,
     * and any other value posts nothing. It is dereferenced with equals after every add and
     * delete.
     */
    private String comment_type;
    /**
     * The comment being answered, either a parent or a reply. Its user becomes toUserId in the
     * request, and it is cleared after each successful send.
     */
    private CommentBean beComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_full);

        // 设置全屏
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dynamicBean = getIntent() != null ? getIntent().getParcelableExtra("DynamicBean") : null;
        comment_num = getIntent().getStringExtra("comment_num");
        comment_type = getIntent().getStringExtra("comment_type");

        getWindow();
        SoftHideKeyBoardUtil.assistActivity(CommentActivity.this);
        initView();

        getCommentList(dynamicBean, "", pageIndex_comment, pageSize);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //点击返回键，取消弹窗事件
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void finish() {
        // overridePendingTransition is called right after super.finish so the sheet leaves with
        // the bottom_out animation.
        super.finish();
        overridePendingTransition(R.anim.bottom_out, R.anim.bottom_silent);
    }

    /**
     * Builds the view tree and wires the listeners. The DelegateAdapter starts with no
     * sub-adapters; getCommentList and setNoCommentViewVisibility fill it through adapterList.
     */
    private void initView() {
        ll_hide_comment = findViewById(R.id.ll_hide_comment);
        ll_hide_comment.setOnClickListener(this);

        input_view = findViewById(R.id.input_view);

        tv_comment_num = findViewById(R.id.tv_comment_num);
        // Uses the count as received, so "12" shows "12条评论". Later updates rewrite this text.
        tv_comment_num.setText(comment_num + "条评论");
        commentAdapter = new CommentVideoAdapter(this, commentBeanList);
        commentAdapter.setCommentClickListener(this);

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        layoutManager = new VirtualLayoutManager(this);
        // With change animations off, notifyItemChanged on a comment row, such as a like count
        // change, redraws in place instead of cross-fading.
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(layoutManager);
        // setAdapter
        delegateAdapter = new DelegateAdapter(layoutManager, false);
        recyclerView.setAdapter(delegateAdapter);

        ImageView iv_avatar = findViewById(R.id.iv_avatar);
        // The avatar next to the input box is always the signed-in user's own.
        AvatarHelper.getInstance().displayPersonalAvatar(CoreManager.getUserID(this), iv_avatar, true);

        edtComment = (AppCompatEditText) findViewById(R.id.edt_comment);
        ivSend = findViewById(R.id.iv_send);

        // A tourist is sent to login and nothing is sent, and a second tap within the fast-click
        // window is ignored. The edit box's tag decides the path: a CommentBean tag, set in
        // onCommentClick, means a reply under that parent, and no tag means a new top-level
        // comment.
        ivSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfoUtil.isTouristJumpLogin(CommentActivity.this)) {
                    return;
                }
                if (!AppUtil.isFastClick()) {
                    return;
                }

                // Both outcomes of replayComment dismiss this dialog.
                showProgressDialog("");

                Object tag = edtComment.getTag();
                if (tag != null) {
                    // Only the reply path disables the button here; replayComment re-enables it on
                    // success, failure and error.
                    v.setEnabled(false);
                    if (tag instanceof CommentBean) {
                        CommentBean parentComment = (CommentBean) tag;
                        replayComment(dynamicBean.getMessageId(), parentComment, beComment, setupComment());
                    }
                } else {
                    addComment(dynamicBean.getMessageId(), null, setupComment());
                }
            }
        });

        // Keeps the send button's state and icon in step with the text, and caps the body at 500
        // characters.
        edtComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                final String content = editable.toString();
                if (TextUtils.isEmpty(content)) {
                    ivSend.setImageResource(R.drawable.icon_chat_send_normal);
                    ivSend.setEnabled(false);
                } else {
                    ivSend.setEnabled(true);
                    ivSend.setImageResource(R.drawable.icon_chat_send);
                }
                // Pasting 600 characters keeps the first 500 and puts the cursor at the end. The
                // setText call runs this watcher again with length 500, so it stops there.
                if (editable.length() > 500) {
                    ToastUtil.showToast(CommentActivity.this, getResources().getString(R.string.tip_comment_limit));
                    edtComment.setText(content.substring(0, 500));
                    edtComment.setSelection(500);
                }
            }
        });
        refresh_layout = (com.scwang.smartrefresh.layout.SmartRefreshLayout) findViewById(R.id.refreshLayout);

        // Pull-to-refresh is off; the layout is used only for load-more at the bottom.
        refresh_layout.setEnableRefresh(false);
        refresh_layout.setEnableLoadMore(true);//是否启用上拉加载功能

        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The next page is keyed by the incremented page index and by the last loaded
                // comment's id. With an empty list, no request is made.
                if (commentBeanList.size() > 0) {
                    pageIndex_comment++;
                    getCommentList(dynamicBean, commentBeanList.get(commentBeanList.size() - 1).getCommentId(), pageIndex_comment, pageSize);
                }
            }
        });
    }

    /**
     * Builds the local copy of the comment being sent from the signed-in user's nickname and id,
     * the box text and the current time in milliseconds. The server id is added only after a
     * successful response.
     */
    private CommentBean setupComment() {
        CommentBean newComment = new CommentBean();
        newComment.setNickName(CoreManager.getSelf(this).getNickName());
        newComment.setBody(edtComment.getText().toString());
        newComment.setTime(System.currentTimeMillis());
        newComment.setUserId(CoreManager.getUserID(this));
        return newComment;
    }

    /**
     * Sends both new comments and replies; a null parent means a top-level comment. Replying to
     * reply C2 under parent P1, whose replyId is empty, sends commentId=C2, replyId=P1 and
     * toUserId=C2's user. Replying to P1 itself sends no commentId, replyId=P1 and toUserId=P1's
     * user.
     */
    private void replayComment(String messageId, @Nullable CommentBean parentCommentBean,
                               @Nullable CommentBean beComment, CommentBean newCommentBean) {
        if (UserInfoUtil.isTouristJumpLogin(this)) {
            return;
        }
        LogUtil.i("开始网络请求：replayComment()");
        Map<String, String> params = new HashMap<>();
        params.put("access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);
        params.put("messageId", messageId);
        // commentId is added only when the target differs from the parent, that is, when the
        // target is a nested reply.
        if ((beComment != null) && (!beComment.getCommentId().equals(parentCommentBean.getCommentId()))) {
            params.put("commentId", beComment.getCommentId());
        }
        if (parentCommentBean != null && beComment != null) {
            // A parent that already carries a replyId passes that id on, so the reply is filed
            // under it; otherwise the parent's own commentId is used.
            params.put("replyId", TextUtils.isEmpty(parentCommentBean.getReplyId()) ? parentCommentBean.getCommentId() : parentCommentBean.getReplyId());
            params.put("toUserId", beComment.getUserId());
            // The target's id and nickname are also copied onto the local bean, so the new row can
            // show whom it answers without a reload.
            newCommentBean.setToUserId(beComment.getUserId());
            newCommentBean.setToNickname(beComment.getNickName());
            params.put("toNickname", beComment.getNickName());
        }
        params.put("body", newCommentBean.getBody());

        HttpUtil.get().url(CoreManager.getConfig().MSG_COMMENT_ADD)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        // On a failed result code the text stays in the box and the button is
                        // re-enabled, so the user can send again.
                        if (result.getResultCode() != Result.CODE_SUCCESS) {
                            ivSend.setEnabled(true);
                            dismissProgressDialog();
                            return;
                        }
                        // The response data is the new comment's id; later delete and like
                        // requests use it.
                        newCommentBean.setCommentId(result.getData());
                        // A null parent goes to commentSuccess, which adds the comment to the
                        // top-level list; otherwise replyCommentSuccess adds it inside the
                        // parent's reply list.
                        if (parentCommentBean == null) {
                            commentSuccess(newCommentBean);
                        } else {
                            replyCommentSuccess(parentCommentBean, newCommentBean);
                        }
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(okhttp3.Call call, Exception e) {
                        dismissProgressDialog();
                        ivSend.setEnabled(true);
                    }
                });
    }

    /**
     * Passes null parent and target, so replayComment takes the top-level path. The second
     * argument is not passed on.
     */
    public void addComment(String messageId, @Nullable CommentBean commentBean, CommentBean newCommentBean) {
        replayComment(messageId, null, null, newCommentBean);
    }

    /**
     * Runs after a top-level comment is accepted. It hides the empty view, raises the post count,
     * the adapter total and the header by one, resets the input, inserts and sorts the comment,
     * and posts the update event.
     */
    public void commentSuccess(CommentBean newCommentBean) {
        //就隐藏没有评论的list
        setNoCommentViewVisibility(false);
        int curListSize = commentBeanList.size();
        PublicMessageBean.Count count = dynamicBean.getCount();
        if (count != null) {
            count.setComment(count.getComment() + 1);
        }
        commentAdapter.setTotalCommentCount(commentAdapter.getTotalCommentCount() + 1);

        ivSend.setEnabled(true);
        ToastUtil.showToast(CommentActivity.this, getResources().getString(R.string.tips_comment_success));

        // beComment is reset so the next send carries no stale reply target. The tag is not
        // touched because it was already null on this path.
        beComment = null;
        edtComment.setText("");
        edtComment.setHint("写评论...");
        edtComment.clearFocus();
        KeyBoardUtil.hideKeyBoard(CommentActivity.this, edtComment);
        commentBeanList.add(newCommentBean);
        // The new comment's position follows CommentBean's compareTo, so the whole list is
        // refreshed instead of a single inserted row.
        Collections.sort(commentBeanList);
        commentAdapter.notifyDataSetChanged();

        comment_num = (Integer.parseInt(comment_num) + 1) + "";
        tv_comment_num.setText(comment_num + "条评论");
        if (comment_type.equals("0")) {
            // The final true marks an addition; deleteComment posts the same events with false.
            EventBus.getDefault().post(new EventMessageObj.EventUpdateCommentListConn(true, dynamicBean.getMessageId(), true));
        } else if (comment_type.equals("1")) {
            EventBus.getDefault().post(new EventMessageObj.EventUpdateCommentListSquare(true,  dynamicBean.getMessageId(), true));
        } else if (comment_type.equals("2")) {
            EventBus.getDefault().post(new EventMessageObj.EventUpdateCommentListCircle(true, dynamicBean.getMessageId(), true));
        }
    }

    /**
     * Runs after a reply is accepted. Unlike the top-level path, it also clears the edit box's tag
     * so the next send is a top-level comment again.
     */
    public void replyCommentSuccess(CommentBean commentBean, CommentBean newCommentBean) {

        ivSend.setEnabled(true);
        beComment = null;
        edtComment.setTag(null);
        edtComment.setText("");
        edtComment.setHint("写评论...");
        edtComment.clearFocus();
        ToastUtil.showToast(CommentActivity.this, getResources().getString(R.string.tips_comment_success));
        KeyBoardUtil.hideKeyBoard(CommentActivity.this, edtComment);

        CommentBean.CommentReplyBean commentReplyBean = commentBean.getCommentReply();
        try {
            // A parent with no replies yet gets an empty reply holder before the new reply is
            // added.
            if (commentReplyBean == null) {
                commentBean.setCommentReply(new CommentBean.CommentReplyBean());
            }

            commentBean.getCommentReply().getReply().add(newCommentBean);
            // Re-sorting places the new reply by CommentBean's order before any trimming.
            Collections.sort(commentBean.getCommentReply().getReply());

            // Keeps the inline list from growing once the parent already counts three or more
            // replies. For example, with replyNum 3 and three shown, adding makes four, sorting
            // reorders them, and removing the last leaves three while replyNum becomes 4.
            if (commentBean.getCommentReply().getReplyNum() >= 3) {
                commentBean.getCommentReply().getReply().remove(commentBean.getCommentReply().getReply().size() - 1);
            }

            commentBean.getCommentReply().setReplyNum(commentBean.getCommentReply().getReplyNum() + 1);
            // replyCount mirrors replyNum after each new reply, just as getCommentList sets it on
            // load.
            commentBean.getCommentReply().setReplyCount(commentBean.getCommentReply().getReplyNum());

            int parentIndex = commentBeanList.indexOf(commentBean);
            commentAdapter.setTotalCommentCount(commentAdapter.getTotalCommentCount() + 1);
            // Row 0 is refreshed together with the total count change, and the parent's row is
            // refreshed to show the new reply.
            commentAdapter.notifyItemChanged(0);
            commentAdapter.notifyItemChanged(parentIndex);
        } catch (Exception e) {
        }
        PublicMessageBean.Count count = dynamicBean.getCount();
        if (count != null) {
            count.setComment(count.getComment() + 1);
        }
        comment_num = (Integer.parseInt(comment_num) + 1) + "";
        tv_comment_num.setText(comment_num + "条评论");
        if (comment_type.equals("0")) {
            EventBus.getDefault().post(new EventMessageObj.EventUpdateCommentListConn(true, dynamicBean.getMessageId(), true));
        } else if (comment_type.equals("1")) {
            EventBus.getDefault().post(new EventMessageObj.EventUpdateCommentListSquare(true, dynamicBean.getMessageId(), true));
        } else if (comment_type.equals("2")) {
            EventBus.getDefault().post(new EventMessageObj.EventUpdateCommentListCircle(true, dynamicBean.getMessageId(), true));
        }
    }

    /**
     * 加载没有评论view
     *
     * @param tip
     */
    private void initNoCmmentAdapter(String tip) {
        if (noCommentAdapter == null) {
            noCommentAdapter = new NoCommentAdapter(this, tip);
        }
    }

    /**
     * Showing sets the empty view to one item and adds its adapter to the chain on first use.
     * Hiding only sets its size to 0 and leaves it registered. Showing needs noCommentAdapter to
     * exist, which getCommentList ensures before calling with true.
     */
    private void setNoCommentViewVisibility(boolean visibility) {
        if (visibility) {
            noCommentAdapter.setSize(1);
            if (!adapterList.contains(noCommentAdapter)) {
                adapterList.add(noCommentAdapter);
                delegateAdapter.setAdapters(adapterList);
                delegateAdapter.notifyDataSetChanged();
            } else {
                noCommentAdapter.notifyDataSetChanged();
            }
        } else {
            if (noCommentAdapter != null && adapterList.contains(noCommentAdapter)) {
                noCommentAdapter.setSize(0);
                noCommentAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 获取动态评论列表
     *
     * @param dynamicBean
     * @param pageIndex_comment
     * @param pageSize
     */
    private void getCommentList(final DynamicBean dynamicBean, String commentId, int pageIndex_comment, int pageSize) {
        LogUtil.i("开始网络请求：getCommentList()");
        Map<String, String> params = new HashMap<>();
        params.put("access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);
        params.put("pageIndex", String.valueOf(pageIndex_comment));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("messageId", dynamicBean.getMessageId());
        HttpUtil.get().url(CoreManager.getConfig().MSG_COMMENT_LIST)
                .params(params)
                .build()
                .execute(new ListCallback<CommentBean>(CommentBean.class) {
                    @Override
                    public void onResponse(ArrayResult<CommentBean> result) {
                        if (result.getResultCode() == Result.CODE_SUCCESS) {
                            List<CommentBean> list = result.getData();
                            // The size is taken before filtering, so removed deleted items do not
                            // end paging early. For example, 10 returned with 2 dropped still
                            // counts as a full page.
                            int serverSize = list.size();
                            Iterator<CommentBean> iterator = list.iterator();
                            //数据拆解
                            while (iterator.hasNext()) {
                                CommentBean commentBean = iterator.next();
                                try {
                                    // A local remark name, if any, replaces the commenter's and
                                    // the target's nickname. A lookup error is logged and the
                                    // server names are kept.
                                    String showName = FriendDao.getInstance().getRemarkName(commentBean.getUserId());
                                    if (!TextUtils.isEmpty(showName)) {
                                        commentBean.setNickName(showName);
                                    }
                                    String toNickname = FriendDao.getInstance().getRemarkName(commentBean.getToUserId());
                                    if (!TextUtils.isEmpty(toNickname)) {
                                        commentBean.setToNickname(toNickname);
                                    }
                                } catch (Exception e) {
                                    Log.e("lzs", "getCommentList  getRemarkName error");
                                }

                                // Status 1 is treated as deleted. A deleted comment with no
                                // replies is dropped from the page.
                                if (commentBean.getStatus() == 1 && commentBean.getCommentReply().getReplyNum() == 0) {  //当前内条已删除，且没有评论
                                    iterator.remove();
                                } else if (commentBean.getCommentReply().getReplyNum() > 0) {
                                    List<CommentBean> childList = commentBean.getCommentReply().getReply();
                                    // replyCount is set from the server's replyNum before deleted
                                    // replies are filtered out of the inline list.
                                    commentBean.getCommentReply().setReplyCount(commentBean.getCommentReply().getReplyNum());
                                    boolean hasReply = false;
                                    Iterator<CommentBean> childIterator = childList.iterator();
                                    while (childIterator.hasNext()) {
                                        CommentBean bean = childIterator.next();
                                        try {
                                            String showChildName = FriendDao.getInstance().getRemarkName(bean.getUserId());
                                            if (!TextUtils.isEmpty(showChildName)) {
                                                bean.setNickName(showChildName);
                                            }
                                            String toName = FriendDao.getInstance().getRemarkName(bean.getToUserId());
                                            if (!TextUtils.isEmpty(toName)) {
                                                bean.setToNickname(toName);
                                            }
                                        } catch (Exception e) {
                                            Log.e("lzs", "getCommentList  getRemarkName error");
                                        }

                                        // Deleted replies are removed from the inline list;
                                        // hasReply records whether at least one visible reply
                                        // remains.
                                        if (bean.getStatus() == 1) {
                                            childIterator.remove();
                                        } else {
                                            hasReply = true;
                                        }
                                    }
                                    // When every returned reply is marked deleted and the parent
                                    // is deleted too, the parent is dropped from the page as well.
                                    if (!hasReply && commentBean.getStatus() == 1) {
                                        iterator.remove();
                                    }
                                }
                            }

                            // A page 0 response replaces all content, so both the data list and
                            // the adapter chain are rebuilt from scratch.
                            if (CommentActivity.this.pageIndex_comment == 0) {
                                if (commentBeanList != null && commentBeanList.size() > 0) {
                                    commentBeanList.clear();
                                }
                                if (adapterList != null && adapterList.size() > 0) {
                                    adapterList.clear();
                                }
                            }

                            // When commenting is closed (isAllowComment not 1), the empty view
                            // carries the tip_no_comment text; otherwise it gets an empty tip.
                            if (dynamicBean.getIsAllowComment() != 1) { //如果关闭了评论
                                initNoCmmentAdapter(getResources().getString(R.string.tip_no_comment));
                            } else {
                                initNoCmmentAdapter("");
                            }
                            if (CommentActivity.this.pageIndex_comment == 0) {
                                int curCount = list.size();
                            }
                            // The empty view is shown only when the first page is empty after
                            // filtering; any later page hides it.
                            if (CommentActivity.this.pageIndex_comment == 0 && list.size() == 0) {
                                setNoCommentViewVisibility(true);
                            } else {
                                setNoCommentViewVisibility(false);
                            }

                            // A short first page, such as 4 of 10, turns load-more off entirely. A
                            // short later page marks no-more-data and hides the footer.
                            if (serverSize < pageSize) {//已经加载全部数据时调用
                                if (CommentActivity.this.pageIndex_comment > 0) {
                                    //没有更多数据时，隐藏尾巴View
                                    refresh_layout.finishLoadMoreWithNoMoreData();
                                    refresh_layout.setEnableFooterFollowWhenNoMoreData(false);
                                } else {
                                    refresh_layout.setEnableLoadMore(false);
                                }
                            } else {
                                refresh_layout.finishLoadMore();
                            }

                            // commentAdapter is added after any empty-view adapter, so the empty
                            // view sits above the comment rows in the DelegateAdapter.
                            commentBeanList.addAll(list);
                            if (!adapterList.contains(commentAdapter)) {
                                adapterList.add(commentAdapter);
                                delegateAdapter.setAdapters(adapterList);
                                delegateAdapter.notifyDataSetChanged();
                            } else {
                                commentAdapter.notifyDataSetChanged();
                            }
                        }
                        // Ends the load-more spinner for every response, including one with a
                        // failed result code.
                        refresh_layout.finishLoadMore();

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Undoes the increment made in onLoadMore so the next load-more asks for
                        // the same page again.
                        if (CommentActivity.this.pageIndex_comment > 0) {
                            CommentActivity.this.pageIndex_comment--;
                        }
                        refresh_layout.finishLoadMore();
                    }
                });
    }

    //评论的显示以及输入
    private void showMoreCommentBottomSheetDialog(final CommentBean commentBean) {
        KeyBoardUtil.hideKeyBoard(this, edtComment);
        edtComment.postDelayed(new Runnable() {
            private MoreCommentFragment moreCommentFragment;

            @Override
            public void run() {
                moreCommentFragment = MoreCommentFragment.newInstance(commentBean, dynamicBean.getMessageId());
                moreCommentFragment.setOnDismissListener(new MoreCommentFragment.OnDismissListener() {
                    @Override
                    public void onDismiss(CommentBean commentBean) {
                        // When the sheet closes, it hands back a comment whose row is then
                        // refreshed. indexOf returns -1 if that comment is not in the top-level
                        // list.
                        int parentIndex = commentBeanList.indexOf(commentBean);
                        commentAdapter.notifyItemChanged(parentIndex);
                    }
                });
                MoreCommentFragment.show(moreCommentFragment, getSupportFragmentManager());
            }
        }, 200);
    }

    /**
     * The popup view and window are built once at 120 by 37 dp and reused for every long press.
     * The view's tag holds the highlighted text view so the dismiss listener can clear its
     * highlight.
     */
    private void setupPupowindow(CommentBean mItem, TextView viewToAnchor) {
        commentForDelete = mItem;
        if (popuCopyOrDeleteView == null) {
            popuCopyOrDeleteView = LayoutInflater.from(this).inflate(R.layout.popu_copy_or_delete, null);
        }
        popuCopyOrDeleteView.setTag(viewToAnchor);
        if (copyPopupWindow == null) {
            copyPopupWindow = new PopupWindow(ScreenUtil.dp2px(CommentActivity.this, 120),
                    ScreenUtil.dp2px(CommentActivity.this, 37)
            );
        }

        tvCopy = (TextView) popuCopyOrDeleteView.findViewById(R.id.tv_copy);
        tvDelete = (TextView) popuCopyOrDeleteView.findViewById(R.id.tv_delete);
        tvReport = (TextView) popuCopyOrDeleteView.findViewById(R.id.tv_report);
        tvCopy.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvReport.setOnClickListener(this);
        // Your own comment shows delete and hides report. Another user's comment shows report, and
        // delete is made invisible and disabled but keeps its space in the layout.
        if (mItem.getUserId().equals(CoreManager.getUserID(this))) { //判断是否是自己，是就可以删除
            tvDelete.setVisibility(View.VISIBLE);
            tvDelete.setEnabled(true);
            tvReport.setVisibility(View.GONE);
        } else {
            tvDelete.setVisibility(View.INVISIBLE);
            tvDelete.setEnabled(false);
            tvReport.setVisibility(View.VISIBLE);
        }
        copyPopupWindow.setContentView(popuCopyOrDeleteView);
        copyPopupWindow.setTouchable(true);
        copyPopupWindow.setOutsideTouchable(true);//要为popuWindow设置一个背景才有效。（setBackgroundDrawable(ColorDrawable(0)),点击外围关闭弹窗不然就不能消失
        copyPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //隐藏弹窗的时候，底部条目的状态恢复
                TextView view = (TextView) popuCopyOrDeleteView.getTag();
                if (view != null) {
                    view.setSelected(false);
                }
            }
        });
    }

    /**
     * 点赞或取消赞评论
     *
     * @param commentBean
     **/
    public void praiseOrCancelComment(CommentBean commentBean) {
        if (commentBean == null) {
            Toast.makeText(this, getResources().getString(R.string.fail_praise), Toast.LENGTH_SHORT).show();
            return;
        }
        LogUtil.i("开始网络请求：praiseOrCancelComment()");

        Map<String, String> params = new HashMap<>();
        params.put("access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);
        params.put("commentId", commentBean.getCommentId());
        final String postUrl;
        if (commentBean.getIsPraise() == 0) {
            postUrl = CoreManager.requireConfig(ModuleBase.getContext()).MSG_PRAISE_COMMENT_ADD;
        } else {
            postUrl = CoreManager.requireConfig(ModuleBase.getContext()).MSG_PRAISE_COMMENT_DELETE;
        }

        HttpUtil.get().url(postUrl).
                params(params).
                build().
                execute(new BaseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        // Without a stored praiseView, a successful response changes nothing
                        // locally.
                        if (result.getResultCode() == Result.CODE_SUCCESS && praiseView != null) {
                            if (commentBean.getIsPraise() == 0) {
                                commentBean.setIsPraise(1);
                                commentBean.setPraisesNumber(commentBean.getPraisesNumber() + 1);
                                praiseView.setText(String.valueOf(commentBean.getPraisesNumber()), true);
                                praiseView.playAnimation();
                                long duration = praiseView.getDuration();
                                // The like view is re-enabled only after its animation has run for
                                // getDuration milliseconds.
                                praiseView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        praiseView.setEnabled(true);
                                    }
                                }, duration);
                            } else {
                                praiseView.setEnabled(true);
                                commentBean.setIsPraise(0);
                                // The like count never goes below zero, so 0 stays 0 after an
                                // unlike.
                                commentBean.setPraisesNumber(commentBean.getPraisesNumber() >= 1 ? commentBean.getPraisesNumber() - 1 : 0);

                                // A reply is refreshed in its nested adapter. A top-level comment
                                // gets a partial refresh with the "parent_great" payload on its
                                // row.
                                if (childAdapter != null) {
                                    int indexOf = childAdapter.getData().indexOf(commentBean);
                                    childAdapter.notifyItemChanged(indexOf);
                                } else {
                                    int parentIndex = commentBeanList.indexOf(commentBean);
                                    commentAdapter.notifyItemChanged(parentIndex, "parent_great");  //局刷新item，防止界面丢失
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(CommentActivity.this, getResources().getString(R.string.fail_praise), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * @param messageId
     * @param commentBean 删除评论
     */
    private void deleteComment(String messageId, CommentBean commentBean) {
        LogUtil.i("开始网络请求：deleteComment()");

        Map<String, String> params = new HashMap<>();
        params.put("access_token", CoreManager.getSelfStatus(ModuleDynamic.getContext()).accessToken);
        params.put("messageId", messageId);
        params.put("commentId", commentBean.getCommentId());
        HttpUtil.get().url(CoreManager.getConfig().MSG_COMMENT_DELETE)
                .params(params)
                .build()
                .execute(new BaseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        //表示已经删除无回复或者本身有回复标签变化
                        dismissProgressDialog();
                        if (result.getResultCode() != Result.CODE_SUCCESS) {
                            return;
                        }
                        commentAdapter.setTotalCommentCount(commentAdapter.getTotalCommentCount() - 1);
                        if (commentBeanList.size() > 0) {
                            commentAdapter.notifyItemChanged(0);
                        }

                        deleteCommentRefresh(commentBean);
                        setNoCommentViewVisibility(commentBeanList.size() == 0);
                        comment_num = (Integer.parseInt(comment_num) - 1) + "";
                        PublicMessageBean.Count count = dynamicBean.getCount();
                        if (count != null) {
                            count.setComment(count.getComment() - 1);
                            // The header is rewritten from the post's Count, not from comment_num.
                            tv_comment_num.setText(count.getComment() + "条评论");
                            // A parent with replies is only marked deleted, not removed, so a
                            // single remaining row with a count of zero is removed here.
                            if (commentBeanList.size() == 1 && count.getComment() == 0) {  //删除的是最后一条
                                commentBeanList.remove(0);
                                commentAdapter.notifyDataSetChanged();
                            }
                            if (comment_type.equals("0")) {
                                EventBus.getDefault().post(new EventMessageObj.EventUpdateCommentListConn(true, messageId, false));
                            } else if (comment_type.equals("1")) {
                                EventBus.getDefault().post(new EventMessageObj.EventUpdateCommentListSquare(true, messageId, false));
                            } else if (comment_type.equals("2")) {
                                EventBus.getDefault().post(new EventMessageObj.EventUpdateCommentListCircle(true, messageId, false));
                            }
                        }
                        ToastUtil.showToast(CommentActivity.this, CommentActivity.this.getResources().getString(R.string.delete_success));
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });
    }

    /**
     * Searches the top-level list first and stops at the first match. A matched parent is marked
     * deleted: it stays as a row if it has replies, or is removed otherwise. Any other row has its
     * inline replies searched, and a matching reply is removed with the parent's replyNum lowered.
     */
    private void deleteCommentRefresh(CommentBean commentBean) {
        for (int i = 0; i < commentBeanList.size(); i++) {
            if (commentBean.getCommentId().equals(commentBeanList.get(i).getCommentId())) {
                commentBean.setStatus(1);
                CommentBean.CommentReplyBean commentReplyBean = commentBean.getCommentReply();
                if (commentReplyBean != null && commentReplyBean.getReplyNum() > 0) {
                    commentAdapter.notifyItemChanged(i);
                } else {
                    commentBeanList.remove(i);
                    commentAdapter.notifyItemRemoved(i);
                }
                return;
            } else { //有可能删除的是第一层评论下的回复
                CommentBean.CommentReplyBean commentReplyBean = commentBeanList.get(i).getCommentReply();
                if (commentReplyBean != null) {
                    List<CommentBean> childCommentList = null;
                    if (commentReplyBean != null) {
                        childCommentList = commentReplyBean.getReply();
                    }
                    if (childCommentList != null) {
                        for (int j = 0; j < childCommentList.size(); j++) {
                            if (commentBean.getCommentId().equals(childCommentList.get(j).getCommentId())) {
                                //当前评论的评论数量改变
                                commentReplyBean.setReplyNum(commentReplyBean.getReplyNum() > 1 ? commentReplyBean.getReplyNum() - 1 : 0);
                                //评论总条数减少 , 除X条评论改变刷新
                                commentAdapter.notifyItemChanged(0);
                                commentBean.setStatus(1);
                                childCommentList.remove(j);
                                commentAdapter.notifyItemChanged(i);
                                return;
                            }
                        }
                        // Logs the reply count and list size of each parent whose inline list did
                        // not contain the comment.
                        Log.i("lzs", "commentReplyBean count:" + commentReplyBean.getReplyNum() + "   size:" + commentReplyBean.getReply().size());
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_hide_comment) {
            finish();
        }
        if (v.getId() == R.id.tv_copy) {//复制
            try {
                // Copies the comment body. Any exception from the copy is dropped and the popup
                // stays open.
                SystemUtil.copyText(this, commentForDelete.getBody());
                ToastUtil.showToast(CommentActivity.this, "复制成功");
                copyPopupWindow.dismiss();
            } catch (Exception e) {
            }
        } else if (v.getId() == R.id.tv_delete) { //删除
            deleteComment(dynamicBean.getMessageId(), commentForDelete);
            copyPopupWindow.dismiss();//隐藏弹窗
        } else if (v.getId() == R.id.tv_report) { //举报
            // A tourist is sent to login and the popup closes without reporting.
            if (UserInfoUtil.isTouristJumpLogin(CommentActivity.this)) {
                copyPopupWindow.dismiss();//隐藏弹窗
                return;
            }
            try {
                // Opens the report page with the comment's user id and comment id.
                ARouter.getInstance().build("/user/ReportWebActivity")
                        .withString("toUserId", commentForDelete.getUserId())
                        .withString("msgCommentId", commentForDelete.getCommentId())
                        .withString("reportType", "506")
                        .withInt("pageType", 2)
                        .navigation();
                copyPopupWindow.dismiss();//隐藏弹窗
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onCommentClick(View view, CommentBean parent, CommentBean child) {
        if (UserInfoUtil.isTouristJumpLogin(CommentActivity.this)) {
            return;
        }
        if (view.getId() == R.id.long_click_view || view.getId() == R.id.tv_comment || view.getId() == R.id.transmit_root || view.getId() == R.id.tv_transmit_comment) {
            KeyBoardUtil.showKeyBoard(CommentActivity.this, edtComment);
            if (child == null) {
                beComment = parent;
                edtComment.setTag(parent);
            } else {
                edtComment.setTag(parent);
                beComment = child;
            }
            if (beComment != null) {
                edtComment.setHint("回复" + " " + beComment.getNickName());
            }
        }
        // The more link opens the full reply sheet for the parent comment.
        if (view.getId() == R.id.tv_more) {
            showMoreCommentBottomSheetDialog(parent);
        }
    }

    @Override
    public void onCommentLongClick(BaseQuickAdapter adapter, View transmit_root, CommentBean parent, CommentBean child) {
        if (transmit_root.getId() == R.id.transmit_root || transmit_root.getId() == R.id.tv_transmit_comment || transmit_root.getId() == R.id.tv_comment || transmit_root.getId() == R.id.long_click_view) {
            TextView commentTextView;
            if (transmit_root.getId() == R.id.long_click_view) {
                ViewGroup parentView = (ViewGroup) transmit_root.getParent();
                commentTextView = parentView.findViewById(R.id.tv_comment);
            } else if (transmit_root.getId() == R.id.transmit_root) {
                commentTextView = transmit_root.findViewById(R.id.tv_transmit_comment);
            } else {
                commentTextView = (TextView) transmit_root;
            }
            if (commentTextView == null) {
                Log.e("lzs", "找不到长按 textview ");
                return;
            }
            // The highlight stays until the popup closes, when its dismiss listener clears it.
            commentTextView.setSelected(true);
            int []point = new int[2];
            commentTextView.getLocationOnScreen(point);

            if (child == null) {
                childAdapter = null;
                commentForDelete = parent;
                setupPupowindow(parent, commentTextView);
                // The popup is placed 60 dp to the right of and 50 dp above the text view's
                // top-left corner on screen.
                copyPopupWindow.showAtLocation(refresh_layout, Gravity.NO_GRAVITY, point[0] + ScreenUtil.dp2px(CommentActivity.this, 60), point[1]-ScreenUtil.dp2px(CommentActivity.this, 50));
            } else {
                // The nested adapter is remembered only for a reply, so an unlike of a top-level
                // comment is refreshed through commentAdapter.
                childAdapter = adapter;
                commentForDelete = child;
                setupPupowindow(child, commentTextView);
                copyPopupWindow.showAtLocation(refresh_layout, Gravity.NO_GRAVITY, point[0] + ScreenUtil.dp2px(CommentActivity.this, 60), point[1]-ScreenUtil.dp2px(CommentActivity.this, 50));
            }
        }
    }

    @Override
    public void onCommentGreatClick(BaseQuickAdapter adapter, View praiseView, CommentBean parent, CommentBean child) {
        if (UserInfoUtil.isTouristJumpLogin(CommentActivity.this)) {
            return;
        }
        this.praiseView = (PraiseView) praiseView;
        if (child == null) {
            childAdapter = null;
            praiseOrCancelComment(parent);
        } else {
            childAdapter = adapter;
            praiseOrCancelComment(child);
        }
    }

    @Override
    public void onAvatarClick(View view, CommentBean parent, CommentBean child) {
        if (child != null) {
            ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                    .withString("userId", child.getUserId())
                    .withString("KEY_FROM_ADD_TYPE", "6")
                    .withString("KEY_FROM_ADD_NEW_TYPE", "16")
                    .navigation();
        } else {
            ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                    .withString("userId", parent.getUserId())
                    .withString("KEY_FROM_ADD_TYPE", "6")
                    .withString("KEY_FROM_ADD_NEW_TYPE", "16")
                    .navigation();
        }
    }

    @Override
    public void onMoreTextClick(View view, CommentBean parent, CommentBean child) {
        if (child != null) {
            child.setViewAllText(true);
        } else if (parent != null) {
            parent.setViewAllText(true);
        }
        int parentIndex = commentBeanList.indexOf(parent);
        commentAdapter.notifyItemChanged(parentIndex);
    }

    @Override
    public void showProgressDialog(String message) {
        DialogUtil.showDefaulteMessageProgressDialog(this, message);
    }

    @Override
    public void dismissProgressDialog() {
        DialogUtil.dismissProgressDialog(this);
    }
}
