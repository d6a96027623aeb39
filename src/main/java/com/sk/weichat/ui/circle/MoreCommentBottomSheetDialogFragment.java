/*
 * Shows one comment and its replies in a bottom sheet dialog, where the user can load more
 * replies, reply to the comment or to a reply, praise, copy, report or delete entries. The
 * comments list holds the parent at index 0 and its replies after it. CommentReplyAdapter draws
 * that list, and this fragment is registered as its OnCommentActionListener; those callbacks call
 * CirclePresenter, whose CircleView results change the list, replyCount and the title. The input's
 * tag holds the comment being answered, and replyTarget holds the comment whose popup menu is
 * open. When the sheet reports the hidden state, the parent's preview replies and count are
 * rewritten and passed to the CommentChangeListener, and then the fragment dismisses itself.
 */
package com.sk.weichat.ui.circle;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.sk.weichat.R;
import com.sk.weichat.bean.DynamicBean;
import com.sk.weichat.bean.DynamicScopeBean;
import com.sk.weichat.bean.EventDeleteComment;
import com.sk.weichat.bean.circle.Comment;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.ui.base.LoginUserHelper;
import com.sk.weichat.ui.circle.adapter.CommentReplyAdapter;
import com.sk.weichat.ui.circle.contract.CircleContract;
import com.sk.weichat.ui.circle.presenter.CirclePresenter;
import com.sk.weichat.ui.me.PersonalCenterActivity;
import com.sk.weichat.ui.me.report.ReportWebActivity;
import com.sk.weichat.util.AppUtils;
import com.sk.weichat.util.ClipboardUtils;
import com.sk.weichat.util.DensityUtils;
import com.sk.weichat.util.ScreenUtils;
import com.sk.weichat.util.ToastUtils;
import com.sk.weichat.util.keyboard.KeyboardStateListener;
import com.sk.weichat.util.keyboard.SoftKeyboardUtils;
import com.sk.weichat.view.DynamicPraiseView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * As CircleView it receives the presenter's results, as OnCommentActionListener it receives taps
 * from the adapter, and as View.OnClickListener it handles the send button and the three popup
 * buttons.
 */
public class MoreCommentBottomSheetDialogFragment extends BottomSheetDialogFragment
        implements View.OnClickListener, CircleContract.CircleView, CommentReplyAdapter.OnCommentActionListener, KeyboardStateListener {

    @SuppressWarnings("unused")
    private static final String TAG = "MoreCommentBottomSheetDialogFragment";

    /**
     * Matches the key under which DialogFragment saves the dialog's state, so onActivityCreated
     * can find it in the saved Bundle.
     */
    private static final String SAVED_DIALOG_STATE_KEY = "android:savedDialogState";

    /**
     * Set in onCreateDialog from the sheet container. onStart, the close button, the back key, the
     * dismiss listener and parent deletion all pass states to it, so it must be set before any of
     * those run.
     */
    private BottomSheetBehavior behavior;

    /**
     * parentComment sits at index 0 of comments with its replies after it. That is why a sent
     * reply is inserted at 1 and why the preview starts at 1.
     */
    private Comment parentComment;
    private LinkedList<Comment> comments;
    private CommentReplyAdapter commentAdapter;
    private SmartRefreshLayout refreshLayout;
    private CirclePresenter presenter;
    /**
     * Always 0 and passed on every load. Later pages are chosen by the id of the last listed
     * comment instead.
     */
    private final int pageOffset = 0;
    /**
     * Sent as the page size, and compared with each page's size in onCommentsLoaded to pick which
     * refreshLayout calls follow.
     */
    private int pageSize = 15;
    private String messageId;

    private EditText commentInput;
    private ImageView sendButton;
    private TextView titleView;

    /**
     * Packs the parent comment and the message id into the arguments, which onCreate reads back; a
     * sheet built any other way has no parent to show.
     */
    public static final MoreCommentBottomSheetDialogFragment newInstance(Comment comment, String messageId) {
        Bundle args = new Bundle();
        args.putParcelable("parentComment", comment);
        args.putString("messageId", messageId);

        MoreCommentBottomSheetDialogFragment fragment = new MoreCommentBottomSheetDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The list and count exist before onCreate fills them, so the adapter set up in onCreateDialog
     * always gets a list.
     */
    public MoreCommentBottomSheetDialogFragment() {
        this.comments = new LinkedList<>();
        this.replyCount = 0;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs each time the fragment starts, so STATE_EXPANDED is passed again after returning
        // from another screen.
        behavior.b(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the first onCreate on this instance reads the parent, so running it again cannot
        // add the parent to the list twice.
        if (this.parentComment == null) {
            this.parentComment = getArguments().getParcelable("parentComment");
            parentComment.setDark(true);
            // The title count starts from the parent's own reply number. Sending a reply adds 1,
            // deleting one subtracts 1, and the result is written back to the parent when the
            // sheet hides.
            replyCount = parentComment.getCommentReply().getReplyNum();
            comments.add(parentComment);
        }
        this.messageId = getArguments().getString("messageId");
        // The presenter is attached here and detached in onDetach, so its results reach this
        // fragment only while it is attached.
        presenter = new CirclePresenter();
        presenter.attachView(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BottomSheetDialog dialog = new BottomSheetDialog(getActivity(), R.style.CommentBottomSheetStyle);
        View view = View.inflate(getContext(), R.layout.bottom_sheet_more_comment, null);

        View container = view.findViewById(R.id.view_container);
        double percent = 0.9;
        // The content is made at least 90% of the screen tall; for example, a 2000 px screen gives
        // a minimum of 1800 px.
        view.setMinimumHeight((int) (ScreenUtils.getScreenHeight(getActivity()) * percent));

        ImageView commentAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
        AvatarLoader.getInstance().displayAvatar(LoginUserHelper.getUserId(getActivity()), commentAvatar, true);

        commentInput = (EditText) view.findViewById(R.id.edt_comment);
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                if (TextUtils.isEmpty(content)) {
                    sendButton.setImageResource(R.drawable.icon_chat_send_normal);
                    sendButton.setEnabled(false);
                } else {
                    sendButton.setEnabled(true);
                    sendButton.setImageResource(R.drawable.icon_chat_send);
                }

                // Input is capped at 500 characters. Pasting up to 501 shows the limit toast,
                // keeps the first 500, and puts the cursor at 500. The setText call fires this
                // watcher once more, but with 500 characters it passes the check.
                if (s.length() > 500) {
                    ToastUtils.showToast(getActivity(), getResources().getString(R.string.tip_comment_limit));
                    commentInput.setText(content.substring(0, 500));
                    commentInput.setSelection(500);
                }
            }
        });
        sendButton = (ImageView) view.findViewById(R.id.iv_send);
        sendButton.setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    SoftKeyboardUtils.hideKeyboard(getActivity(), commentInput);
                    // The keyboard is asked to close first, and STATE_HIDDEN is passed 200 ms
                    // later.
                    commentInput.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            behavior.b(BottomSheetBehavior.STATE_HIDDEN);
                        }
                    }, 200);
                }
            }
        });

        inputView = (ConstraintLayout) view.findViewById(R.id.input_view);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        // For example, a parent with 7 replies shows "7条回复".
        titleView.setText(replyCount + "条回复");

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter gets the comments list, and every change to that list below is followed by a
        // notify call.
        commentAdapter = new CommentReplyAdapter(getActivity(), comments, parentComment);
        commentAdapter.setOnCommentActionListener(this);
        recyclerView.setAdapter(commentAdapter);
        // Nested scrolling is turned off for the list.
        recyclerView.setNestedScrollingEnabled(false);

        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.a(new com.scwang.smartrefresh.layout.b.b_2() {
            @Override
            public void a(@NonNull j refreshLayout) {
                // Asks for the page after the last listed comment. If only the parent is listed,
                // the parent's own id is sent as the last id.
                if (comments.size() > 0) {
                    presenter.loadCommentReplies(messageId, parentComment.getCommentId(), comments.get(comments.size() - 1).getCommentId(), pageOffset, pageSize);
                }
            }
        });

        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // Any dismissal, such as a tap outside, also passes STATE_HIDDEN to the behavior.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                Log.i("CommentSheet", "dialog onDismiss");
                behavior.b(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed here (returning true), so the dialog is not cancelled directly.
                // It is routed through STATE_HIDDEN like the close button. Other keys return false
                // and get their default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    behavior.b(BottomSheetBehavior.STATE_HIDDEN);
                    return true;
                }
                return false;
            }
        });

        // BottomSheetDialog wraps the content in its own sheet container, so the view has a parent
        // only after setContentView above. from() reads the behavior from that parent, which is
        // why this line must come after it.
        behavior = BottomSheetBehavior.from((View) view.getParent());
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                Log.i("CommentSheet", "onStateChanged :" + newState);
                // && binds tighter than ||, so this reads as HIDDEN, or SETTLING while the dialog
                // is no longer showing. For example, SETTLING with the dialog still up takes no
                // action.
                if (newState == BottomSheetBehavior.STATE_HIDDEN || newState == BottomSheetBehavior.STATE_SETTLING && !dialog.isShowing()) {
                    if (commentChangeListener != null) {
                        parentComment.getCommentReply().getReply().clear();
                        parentComment.getCommentReply().setReply(getPreviewReplies());
                        parentComment.getCommentReply().setReplyNum(replyCount);
                        // Before listeners see the parent, its preview list is replaced by at most
                        // the first three replies shown here and its count by replyCount. This
                        // runs for STATE_HIDDEN, and for STATE_SETTLING only once the dialog is
                        // gone (a tap outside dismisses it first, and a sheet no longer on screen
                        // never finishes settling), so a sheet that settles back open stays open.
                        commentChangeListener.onCommentChanged(parentComment);
                    }
                    // getFragmentManager() is null once the fragment is no longer attached, and
                    // dismiss() needs it, so a repeat hidden notification after removal skips
                    // dismiss.
                    if (getFragmentManager() != null) {
                        dismiss();
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        int maxHeight = ScreenUtils.getScreenHeight((Context) getActivity());
        // 80% of the screen height goes to the behavior; for example, 1600 px on a 2000 px screen.
        behavior.a((int) (maxHeight * 0.8));
        return dialog;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // DialogFragment.onActivityCreated does its dialog setup only while showsDialog is true,
        // so showsDialog is switched off around the super call and back on afterwards. The steps
        // below redo the content view, owner activity and saved dialog state here.
        if (getShowsDialog()) {
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
        setShowsDialog(true);

        // getView() holds what onCreateView returned. That method passes on the base result, and
        // when it is null, the content set in onCreateDialog stays.
        final View view = getView();
        if (view != null) {
            // A view already inside a container cannot also become the dialog's content.
            if (view.getParent() != null) {
                throw new IllegalStateException("DialogFragment can not be attached to a container view");
            }
            getDialog().setContentView(view);
        }
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            getDialog().setOwnerActivity(activity);
        }

        if (savedInstanceState != null) {
            final Bundle dialogState = savedInstanceState
                    .getBundle(SAVED_DIALOG_STATE_KEY);
            if (dialogState != null) {
                getDialog().onRestoreInstanceState(dialogState);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each time the view is created, the first page is requested with an empty last id, so it
        // starts from the top of the reply list.
        presenter.loadCommentReplies(messageId, parentComment.getCommentId(), "", pageOffset, pageSize);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private ConstraintLayout inputView;

    @Override
    public void onResume() {
        super.onResume();
        Log.i("CommentSheet", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("CommentSheet", "onPause");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i("CommentSheet", "onAttach");
    }

    @Override
    public void onDetach() {
        Log.i("CommentSheet", "onDetach");
        // After this the presenter's results no longer reach this fragment.
        presenter.detachView();
        super.onDetach();
    }

    @Override
    public void onCommentSent(Comment comment, Comment reply) {
        // Re-enables the button that onClick disabled when the send began.
        sendButton.setEnabled(true);
        commentInput.setHint("写评论...");
        commentInput.setText("");
        // Clearing the tag makes the next send go to the parent again, not to the last comment
        // tapped.
        commentInput.setTag(null);
        commentInput.clearFocus();

        ToastUtils.showToast(getActivity(), getResources().getString(R.string.tips_comment_success));
        SoftKeyboardUtils.hideKeyboard(getActivity(), commentInput);

        try {
            // For example, 7 becomes 8 and the title reads "8条回复". The new reply goes to index 1,
            // directly under the parent at 0.
            replyCount++;
            titleView.setText(replyCount + "条回复");
            comments.add(1, reply);
            commentAdapter.notifyItemInserted(1);
        } catch (Exception e) {

        }
    }

    @Override
    public void onSendFailedWithMessage(String error) {
        // Re-enables the send button after a failed send so the user can retry, with no toast,
        // unlike onSendFailed.
        sendButton.setEnabled(true);
    }

    @Override
    public void onSendFailed() {
        sendButton.setEnabled(true);
        ToastUtils.showErrorToast(getActivity());
    }

    @Override
    public void onCommentsLoaded(List<Comment> result) {
        // With pageSize 15, a page of 10 takes the first branch and a full page of 15 takes the
        // else branch. Either way the page is appended below what is already listed.
        if (result.size() < pageSize) {
            refreshLayout.f();
            refreshLayout.n(true);
        } else {
            refreshLayout.d();
        }
        comments.addAll(result);
        commentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCommentsLoadFailed(String error) {
        refreshLayout.d();
    }

    @Override
    public void onCommentDeleted(Comment deleted) {
        ToastUtils.showToast(getActivity(), getResources().getString(R.string.delete_success));
        // Other EventBus subscribers are told which comment was deleted, whatever its position.
        EventDeleteComment giveUpMessage = new EventDeleteComment();
        giveUpMessage.comment = deleted;
        EventBus.getDefault().post(giveUpMessage);
        // Compared by identity, so only the exact parent object closes the sheet, by passing
        // STATE_HIDDEN as the close button does.
        if (deleted == parentComment) {
            behavior.b(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            // A position of -1 means the comment was not in the list, so no removal is notified.
            int position = removeComment(deleted);
            if (position >= 0) {
                commentAdapter.notifyItemRemoved(position);
            }
            replyCount--;
            titleView.setText(replyCount + "条回复");
        }
    }

    /**
     * 删除一个评论
     */
    private int removeComment(Comment comment) {
        // Finds the comment by identity and removes its first occurrence, returning that index or
        // -1. It then removes entries with the same comment id from the parent's preview list, so
        // that list no longer shows the deleted reply.
        int rectify = -1;
        for (int index = 0; index < comments.size(); index++) {
            if (comments.get(index) == comment) {
                rectify = index;
                comments.remove(index);
                break;
            }
        }

        List<Comment> details = parentComment.getCommentReply().getReply();
        if (details != null) {
            for (int i = 0; i < details.size(); i++) {
                if (details.get(i).getCommentId().equals(comment.getCommentId())) {
                    Log.i("CommentSheet", "删除外部的parentComment");
                    details.remove(i);
                }
            }
        } else {
            Log.e("CommentSheet", "deleteComment comments is null");
        }

        return rectify;
    }

    @Override
    public void onDeleteFailed() {
        ToastUtils.showErrorToast(getActivity());
    }

    /**
     * The praise view last tapped, set in onPraiseClick and read when the praise result arrives.
     */
    private DynamicPraiseView praiseView;

    @Override
    public void onCommentPraised(Comment result) {
        if (praiseView != null) {
            // For example, if the comment is not yet praised and has 3 praises, the animation
            // plays, the mark becomes 1 and the view shows 4. Otherwise the mark becomes 0, the
            // count drops by 1 (never below 0), and the whole list is redrawn.
            if (result.getIsPraise() == 0) {
                praiseView.playPraiseAnimation();
                result.setIsPraise(1);
                result.setPraisesNumber(result.getPraisesNumber() + 1);
                praiseView.setText(String.valueOf(result.getPraisesNumber()), true);
            } else {
                result.setIsPraise(0);
                result.setPraisesNumber(result.getPraisesNumber() >= 1 ? result.getPraisesNumber() - 1 : 0);
                commentAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onReplyClick(View container, Comment parentComment, Comment replyComment) {
        // Only taps on the row root or the comment text start a reply.
        if ((container.getId() == R.id.root || container.getId() == R.id.tv_comment)) {
            SoftKeyboardUtils.showKeyboard(getActivity(), commentInput);
            // The target is stored in the input's tag, where the send click reads it; a null reply
            // means the parent itself is answered.
            if (replyComment == null) {
                commentInput.setTag(parentComment);
                commentInput.setHint("回复 " + parentComment.getNickName());
            } else {
                commentInput.setTag(replyComment);
                commentInput.setHint("回复 " + replyComment.getNickName());
            }
        }
    }

    /**
     * 弹出popwindow
     *
     * @param container     点击的视图
     * @param parentComment 父评论
     * @param replyComment  回复的评论
     */
    @Override
    public void onShowCommentMenu(View container, Comment parentComment, Comment replyComment) {
        if ((container.getId() == R.id.root || container.getId() == R.id.tv_comment)) {
            TextView v = null;
            // A tap on the root is resolved to its comment text, so the highlight and the menu
            // position always refer to that TextView.
            if (container.getId() == R.id.root) {
                v = (TextView) container.findViewById(R.id.tv_comment);
            } else {
                v = (TextView) container;
            }
            v.setSelected(true);
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            // showPopupMenu must run before showAtLocation, because it creates popupWindow on the
            // first use.
            if (replyComment == null) {
                replyTarget = parentComment;
                showPopupMenu(parentComment, v);
                // The popup's top-left is placed relative to the text's top-left on screen. For
                // example, text at (100, 800) puts it at (100 + dp2px(60), 800 − dp2px(50)).
                popupWindow.showAtLocation(refreshLayout, Gravity.NO_GRAVITY, location[0] + DensityUtils.dp2px(getActivity(), 60), location[1] - DensityUtils.dp2px(getActivity(), 50));
            } else {
                replyTarget = replyComment;
                showPopupMenu(replyComment, v);
                popupWindow.showAtLocation(refreshLayout, Gravity.NO_GRAVITY, location[0] + DensityUtils.dp2px(getActivity(), 60), location[1] - DensityUtils.dp2px(getActivity(), 50));
            }
        }
    }

    @Override
    public void onPraiseClick(View v, Comment parentComment, Comment replyComment) {
        // Kept so that onCommentPraised can update this exact view once the result comes back.
        praiseView = (DynamicPraiseView) v;
        if (replyComment == null) {
            presenter.praiseComment(parentComment);
        } else {
            presenter.praiseComment(replyComment);
        }
    }

    /**
     * 打开评论发布者的个人主页
     */
    @Override
    public void onUserClick(View container, Comment parent, Comment comment) {
        if (comment != null) {
            PersonalCenterActivity.start(getActivity(), comment.getUserId());
        } else {
            PersonalCenterActivity.start(getActivity(), parent.getUserId());
        }
    }

    /**
     * Created once in showPopupMenu and reused for every later menu.
     */
    private PopupWindow popupWindow;

    private TextView copyButton;
    private TextView deleteButton;
    private TextView reportButton;

    private View popupView;
    /**
     * The comment the open menu acts on, read by the copy, delete and report clicks in onClick.
     */
    private Comment replyTarget;

    private void showPopupMenu(Comment replyTarget, TextView relativeView) {
        // The popup layout is inflated once and reused. Its tag is changed to the highlighted text
        // on each call so the dismiss listener can clear that highlight.
        if (popupView == null) {
            popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popu_copy_or_delete, null);
        }
        popupView.setTag(relativeView);

        if (popupWindow == null) {
            popupWindow = new PopupWindow(
                    DensityUtils.dp2px(getActivity(), 120),
                    DensityUtils.dp2px(getActivity(), 37)
            );
        }

        copyButton = (TextView) popupView.findViewById(R.id.tv_copy);
        deleteButton = (TextView) popupView.findViewById(R.id.tv_delete);
        reportButton = (TextView) popupView.findViewById(R.id.tv_report);

        copyButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);

        // For the user's own comment, delete is shown and report is hidden. For anyone else's,
        // delete is made invisible and disabled, keeping its space, and report is shown.
        if (replyTarget.getUserId().equals(LoginUserHelper.getUserId(getActivity()))) {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setEnabled(true);
            reportButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.INVISIBLE);
            deleteButton.setEnabled(false);
            reportButton.setVisibility(View.VISIBLE);
        }

        popupWindow.setContentView(popupView);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                TextView relativeView = (TextView) popupView.getTag();
                if (relativeView != null) {
                    relativeView.setSelected(false);
                }
            }
        });
    }

    /**
     * Called with the updated parent when the sheet reaches the hidden state; it may be null, in
     * which case that step is skipped.
     */
    private CommentChangeListener commentChangeListener;

    @Override
    public void onClick(View v) {
        // Returns early when AppUtils.canClick() is false, so that click is ignored.
        if (!AppUtils.canClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.iv_send:
                Object tag = commentInput.getTag();
                // The button stays disabled until onCommentSent, onSendFailed or
                // onSendFailedWithMessage enables it again.
                v.setEnabled(false);
                if (tag != null) {
                    if (tag instanceof Comment) {
                        Comment replyComment = (Comment) tag;
                        presenter.replyComment(messageId, parentComment, replyComment, buildReplyComment());
                    }
                } else {
                    // When the parent's status is 1, the tips_for_comment_be_deleted toast is
                    // shown and nothing is sent.
                    if (parentComment.getStatus() == 1) {
                        ToastUtils.showToast(getActivity(), getResources().getString(R.string.tips_for_comment_be_deleted));
                        // Emptying the input fires the TextWatcher, which keeps the send button
                        // disabled and shows the normal icon.
                        commentInput.setText("");
                        commentInput.clearFocus();
                        SoftKeyboardUtils.hideKeyboard(getActivity(), commentInput);
                    } else {
                        presenter.replyComment(messageId, parentComment, parentComment, buildReplyComment());
                    }
                }
                break;
            case R.id.tv_copy:
                try {
                    ClipboardUtils.copyText(getActivity(), replyTarget.getBody());
                    ToastUtils.showToast(getActivity(), "复制成功");
                    popupWindow.dismiss();
                } catch (Exception e) {

                }
                break;
            case R.id.tv_delete:
                // The menu is dismissed whether or not a delete was requested.
                if (replyTarget != null) {
                    presenter.deleteComment(messageId, replyTarget);
                } else {
                    Log.e("CommentSheet", "删除失败");
                }
                popupWindow.dismiss();
                break;
            case R.id.tv_report:
                // The report page gets the target's user id, an empty string and the target's
                // comment id.
                ReportWebActivity.start(getActivity(), replyTarget.getUserId(), "", replyTarget.getCommentId());
                popupWindow.dismiss();
                break;
        }
    }

    /**
     * Builds the reply from the current user's nickname and id, the input text and the current
     * time in milliseconds.
     */
    private Comment buildReplyComment() {
        Comment comment = new Comment();
        comment.setNickName(LoginUserHelper.getUser(getActivity()).getNickName());
        comment.setBody(commentInput.getText().toString());
        comment.setTime(System.currentTimeMillis());
        comment.setUserId(LoginUserHelper.getUserId(getActivity()));
        return comment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Log.i("CommentSheet", "onDismiss");
        super.onDismiss(dialog);
    }

    public static final void showFragment(MoreCommentBottomSheetDialogFragment fragment, FragmentManager fragmentManager) {
        String fragmentTAG = "MoreCommentBottomSheetDialogFragment";
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Any sheet already added under the fixed tag is removed with
            // commitNowAllowingStateLoss, which runs at once, before the new one is shown under
            // the same tag. This leaves at most one such sheet in this manager.
            Fragment preFragment = fragmentManager.findFragmentByTag(fragmentTAG);
            if (preFragment != null) {
                Log.i("CommentSheet", "移除");
                transaction.remove(preFragment);
                transaction.commitNowAllowingStateLoss();
                fragment.show(fragmentManager, fragmentTAG);
            } else {
                fragment.show(fragmentManager, fragmentTAG);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.i("CommentSheet", "onHiddenChanged:" + hidden);
        super.onHiddenChanged(hidden);
    }

    /**
     * The count shown in the title, kept separate from the list size because the list holds only
     * the replies loaded so far.
     */
    private int replyCount;

    @Override
    public void onDestroy() {
        Log.e("CommentSheet", "onDestroy");
        super.onDestroy();
    }

    /**
     * Receives the parent with its preview replies and reply count already rewritten from this
     * sheet.
     */
    public interface CommentChangeListener {
        void onCommentChanged(Comment parentComment);
    }

    public CommentChangeListener getCommentChangeListener() {
        return commentChangeListener;
    }

    public void setCommentChangeListener(CommentChangeListener commentChangeListener) {
        this.commentChangeListener = commentChangeListener;
    }


    /**
     * The CircleView callbacks from here on have empty bodies, so their results do not change this
     * sheet.
     */
    @Override
    public void onScopeLoaded(DynamicScopeBean data) {

    }

    @Override
    public void onErrorCodes(int errorNo, int errorCo) {

    }

    @Override
    public void onLoadError() {

    }

    @Override
    public void onCommentFailed(String object) {

    }

    @Override
    public void onCommentError() {

    }

    @Override
    public void onDeleteFailedWithMessage(String str) {

    }

    @Override
    public void onCollectError() {

    }

    @Override
    public void onReportError() {

    }

    @Override
    public void onCommentListReceived(List<Comment> dat) {

    }

    @Override
    public void onPraiseFailed(String s) {

    }

    @Override
    public void onPraiseError() {

    }

    @Override
    public void onCollectFailed(String object) {

    }

    @Override
    public void onScopeLoadFailed(String str) {

    }

    @Override
    public void onScopeLoadError() {

    }

    @Override
    public void onDynamicDeleteFailed(String error) {

    }

    @Override
    public void onDynamicDeleteError() {

    }

    @Override
    public void onCommentListLoadFailed(String error) {

    }

    @Override
    public void onReportFailed(String error) {

    }

    @Override
    public void onNoMoreData() {

    }

    @Override
    public void onEmptyData() {

    }

    @Override
    public void onDynamicLoaded(DynamicBean dynamicBean) {

    }

    @Override
    public void onDynamicUpdated(DynamicBean dynamicBean) {

    }

    @Override
    public void onUpdateFailed(String error) {

    }

    @Override
    public void onRefreshFinished() {

    }

    @Override
    public void onDynamicDeleted(DynamicBean dynamicBean) {

    }

    @Override
    public void onPublishFailed(String str) {

    }

    @Override
    public void onLoadMoreFinished() {

    }

    @Override
    public void onDynamicCollected(DynamicBean dynamicBean) {

    }

    @Override
    public void onCommentReceived(Comment object) {

    }

    @Override
    public void onUpdateError() {

    }

    @Override
    public void onDynamicPraised(DynamicBean dynamicBean, boolean isPraise) {

    }

    @Override
    public void onUploadFailed(String error) {

    }

    @Override
    public void onPraiseResult(boolean isPraised, boolean isSuccess) {

    }

    @Override
    public void onPublishError() {

    }

    @Override
    public void onUploadError() {

    }

    @Override
    public void onDynamicCommented(DynamicBean dynamicBean, String contentId) {

    }

    @Override
    public void onLoadFailed(String error) {

    }

    // 取出前三条回复，作为父评论下的预览
    private List<Comment> getPreviewReplies() {
        // Index 0 is the parent, so the preview starts at 1. For example, size 1 (parent only)
        // gives an empty list, size 3 gives indices 1 and 2, and size 10 gives indices 1 to 3.
        List<Comment> previewContents = new ArrayList<>();
        int size = comments.size();
        switch (size) {
            case 2:
                previewContents.add(comments.get(1));
                break;
            case 3:
                previewContents.add(comments.get(1));
                previewContents.add(comments.get(2));
                break;
            default:
                if (size >= 4) {
                    previewContents.add(comments.get(1));
                    previewContents.add(comments.get(2));
                    previewContents.add(comments.get(3));
                }
                break;
        }
        return previewContents;
    }
}
