/*
 * Bottom-sheet dialog fragment that shows one parent comment with its paged replies, lets the user
 * reply, praise, copy, delete or report them, and hands the updated parent back when it closes.
 * newInstance stores the parent and message id in arguments, onCreate seeds moreCommentBeanList
 * with the parent at index 0, and onCreateDialog builds the sheet, input box, list and load-more
 * hook around that shared list. Requests go through a DetailPresenter attached in onCreate and
 * detached in onDetach, and its callbacks update the list, the reply count and the title. Row
 * events from ReplyAdapter pick a target comment, kept in the input's tag for sending or in
 * commentBeanForDelete for the popup actions. The close button, back key, dialog dismissal and
 * deletion of the parent all hide the sheet, and the sheet callback then rebuilds the parent's
 * reply preview, notifies the OnDismissListener and dismisses.
 */
package com.evrinia.yueliao.module_dynamic.detail.comment;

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

import com.alibaba.android.arouter.launcher.ARouter;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.keyboard.KeyBoardUtil;
import com.evrinia.yueliao.module_base.base.util.keyboard.KeyboardHeightObserver;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_base.base.util.tools.SystemUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.define.PraiseView;
import com.evrinia.yueliao.module_base.funtion.dynamic.CommentBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;
import com.evrinia.yueliao.module_dynamic.R;
import com.evrinia.yueliao.module_dynamic.bean.ScopeBean;
import com.evrinia.yueliao.module_dynamic.detail.contract.DetailContract;
import com.evrinia.yueliao.module_dynamic.detail.presenter.DetailPresenter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MoreCommentFragment extends BottomSheetDialogFragment implements View.OnClickListener,
        KeyboardHeightObserver, ReplyAdapter.CommentClickListener, DetailContract.IDynamicDetailView {


    /**
     * Receives the parent comment when the sheet closes, with its reply preview already replaced
     * by up to three entries from the local list and its reply count set to replyCount.
     */
    public interface OnDismissListener{
        public void onDismiss(CommentBean bean);
    }

    private static final String TAG = "MoreCommentBottomSheetDialogFragment";

    /**
     * Popup content view, inflated once in setupPupowindow and reused for every long-press; its
     * tag holds the comment TextView that is currently highlighted.
     */
    private View popuCopyOrDeleteView;

    /**
     * Taken from the sheet container in onCreateDialog, so every lifecycle method and listener
     * that touches it relies on onCreateDialog having run first.
     */
    private BottomSheetBehavior mBehavior;


    /**
     * 表示数据页码
     */
    private int page = 0;

    /**
     * 评论加载数
     */
    private int pageSize = 15;


    private DetailPresenter detailPresenter;

    /**
     * Parent comment of the thread; it is always element 0 of moreCommentBeanList and is the
     * object handed back through OnDismissListener.
     */
    private CommentBean parentCommentBean;

    private String messageId;

    /**
     * Rows for the adapter: index 0 is the parent, replies follow, new own replies go in at index
     * 1 and loaded pages are appended at the end.
     */
    private LinkedList<CommentBean> moreCommentBeanList = new LinkedList<>();

    /**
     * Starts from the parent's reply number, goes up on each successful reply and down on each
     * deleted reply, and is written back to the parent on close.
     */
    private int replyCount = 0;



    /**
     * Factory that packs the parent comment and message id into arguments, which onCreate reads
     * back under the same two keys.
     */
    public static final MoreCommentFragment newInstance(CommentBean parentCommentBean , String messageId){
        Bundle  bundle = new Bundle();
        bundle.putParcelable("parentComment",parentCommentBean);
        bundle.putString("messageId",messageId);
        MoreCommentFragment moreCommentFragment = new MoreCommentFragment();
        moreCommentFragment.setArguments(bundle);
        return  moreCommentFragment;
    }



    /**
     * Opens the sheet fully each time the fragment starts, rather than leaving it at the peek
     * height set in onCreateDialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Reads the parent from arguments only while none is held, marks it dark, takes its reply
     * count and puts it at the head of the list; the presenter is created and attached here so it
     * exists before onCreateView sends the first request.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(parentCommentBean == null){
            parentCommentBean = getArguments().getParcelable("parentComment");
            parentCommentBean.setDark(true);
            replyCount = parentCommentBean.getCommentReply().getReplyNum();
            moreCommentBeanList.add(parentCommentBean);
        }
        messageId = getArguments().getString("messageId");
        detailPresenter = new DetailPresenter();
        detailPresenter.attach(this);
    }


    /**
     * Builds the dialog by hand: inflates the sheet layout, wires the input, close button, list
     * and load-more footer, and installs the dismiss, back-key and sheet-state handlers that make
     * every close path go through STATE_HIDDEN.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BottomSheetDialog dialog = new BottomSheetDialog(getActivity(),R.style.bottomDialogNoBg);
        View view = View.inflate(getContext(), R.layout.bottom_sheet_more_comment,null);
        // Minimum height is 90% of the screen, so on a 2000 px screen the content is at least 1800
        // px tall, above the 1600 px peek height set below.
        view.setMinimumHeight((int) (ScreenUtil.getScreenHeight(getActivity())*0.9));
        ImageView ivAvatar = (ImageView)view.findViewById(R.id.iv_avatar);
        AvatarHelper.getInstance().displayPersonalAvatar(CoreManager.getUserID(getActivity()), ivAvatar, true);
        edtComment = (EditText) view.findViewById(R.id.edt_comment);
        edtComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Send is enabled only while text is present; typing or pasting past 500 characters
            // shows a tip and cuts the text to its first 500. Example: pasting to 520 characters
            // leaves 500 with the cursor at the end, and the setText re-entry sees length 500 and
            // stops.
            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                if (TextUtils.isEmpty(content)) {
                    ivSend.setImageResource(R.drawable.icon_chat_send_normal);
                    ivSend.setEnabled(false);
                }else {
                    ivSend.setEnabled(true);
                    ivSend.setImageResource(R.drawable.icon_chat_send);
                }
                if (s.length() > 500) {
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.tip_comment_limit));
                    edtComment.setText(content.substring(0, 500));
                    edtComment.setSelection(500);
                }
            }
        });
        // Looked up after the watcher is registered, which works because the watcher only runs on
        // later edits, by which time ivSend is set.
        ivSend = (ImageView) view.findViewById(R.id.iv_send);
        ivSend.setOnClickListener(MoreCommentFragment.this);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard first and moves the sheet to hidden 200 ms later, so the
                // close goes through the same state callback as the other paths.
                if (dialog != null){
                    KeyBoardUtil.hideKeyBoard(getActivity(), edtComment);
                    edtComment.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        }
                    },200);
                }
            }
        });
        // The input bar stays hidden until a row is tapped; onCommentClick is what makes it
        // visible.
        layoutCommentInput = (ConstraintLayout) view.findViewById(R.id.input_view);
        layoutCommentInput.setVisibility(View.GONE);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        // Title shows the reply count taken from the parent in onCreate; later reply and delete
        // callbacks rewrite it from replyCount.
        tvTitle.setText(replyCount+"条回复");

        RecyclerView recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Adapter shares moreCommentBeanList itself, so the inserts, removals and appends done
        // elsewhere only need the matching notify call.
        replyAdapter = new ReplyAdapter(getActivity(), moreCommentBeanList,parentCommentBean);
        replyAdapter.setCommentClickListener(this);
        recyclerview.setAdapter(replyAdapter);
        recyclerview.setNestedScrollingEnabled(false);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        // Each load-more request sends the id of the current last row as the cursor along with
        // page and pageSize; replies come back in onCommentReplyListSuccess.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                if(moreCommentBeanList.size() > 0) {
                    detailPresenter.getCommentReplyList(messageId,
                            parentCommentBean.getCommentId(), moreCommentBeanList.get(moreCommentBeanList.size()-1).getCommentId(), page, pageSize);
                }
            }
        });

        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Dismissal by tap-outside or cancel is routed into the hidden state, so the sheet
        // callback still writes back the preview and calls the listener.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        //点击返回键，关闭dialog
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            // Back key is consumed (returns true) and turned into a hide, so the dialog is not
            // cancelled directly and the close still passes through the sheet callback.
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK){
                    mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    return  true;
                }
                return false;
            }
        });


        // Must run after setContentView: only then is the inflated view inside the design
        // library's sheet container, whose behavior this reads.
        mBehavior = BottomSheetBehavior.from((View) view.getParent());
        mBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View view, int i) {
                Log.i("lzs", "onStateChanged :" + i);
                // HIDDEN counts as closing, and so does SETTLING once the dialog is gone: a tap
                // outside dismisses the dialog first, and a sheet no longer on screen never
                // finishes settling. A sheet that settles back open while shown stays open. Every
                // close path (close button, dialog dismiss, back key, parent deleted) ends here by
                // hiding the sheet, so this is the one place the result is handed back.
                if (i == BottomSheetBehavior.STATE_HIDDEN || i == BottomSheetBehavior.STATE_SETTLING && !dialog.isShowing()) {
                    // The preview list is cleared and refilled before the callback, so the
                    // receiver sees the parent with at most three current replies and the updated
                    // count.
                    if (onDismissListener != null) {
                        if (parentCommentBean.getCommentReply().getReply() != null) {
                            parentCommentBean.getCommentReply().getReply().clear();
                        }
                        parentCommentBean.getCommentReply().setReply(obtainThreeComment());
                        parentCommentBean.getCommentReply().setReplyNum(replyCount);
                        onDismissListener.onDismiss(parentCommentBean);
                    }
                    // dismiss() is only called while the fragment is still attached to a fragment
                    // manager, which keeps a second hidden or settling event after dismissal from
                    // calling it again.
                    if(getFragmentManager() != null){
                        dismiss();
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {

            }
        });
        // Peek height is 80% of the screen, e.g. 1600 px on a 2000 px screen; onStart then expands
        // past it.
        mBehavior.setPeekHeight((int)(ScreenUtil.getScreenHeight(getActivity()) * 0.8));

        return dialog;
    }



    /**
     * Turns showsDialog off around the base call so the base class skips its dialog steps, then
     * performs them here: content view only if a view exists, owner activity, and restore of saved
     * dialog state. Since onCreateView returns the base Fragment result (no view), the content set
     * in onCreateDialog normally stays in place.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        if (getShowsDialog()) {
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
        setShowsDialog(true);
        View parent = getView();
        if (parent != null) {
            if (parent.getParent() != null) {
                throw new IllegalStateException(
                        "DialogFragment can not be attached to a container view");
            }
            getDialog().setContentView(parent);
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            getDialog().setOwnerActivity(activity);
        }
        if (savedInstanceState != null) {
            Bundle dialogState = savedInstanceState
                    .getBundle(SAVED_DIALOG_STATE_TAG);
            if (dialogState != null) {
                getDialog().onRestoreInstanceState(dialogState);
            }
        }
    }


    /**
     * Same key under which DialogFragment saves its dialog state, so the restore above finds what
     * the base class stored.
     */
    private static final String SAVED_DIALOG_STATE_TAG = "android:savedDialogState";

    /**
     * Sends the first page request with an empty cursor; page++ asks for page 0 and leaves page at
     * 1 for later load-more requests.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        detailPresenter.getCommentReplyList(messageId,
                parentCommentBean.getCommentId(),"", page++, pageSize);

        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.i("lzs","onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Detaches the presenter before the base detach, pairing with the attach in onCreate so later
     * responses do not reach this fragment.
     */
    @Override
    public void onDetach() {
        detailPresenter.detach();
        super.onDetach();
    }

    private EditText edtComment;
    private TextView  tvTitle;
    private ImageView ivSend;
    private SmartRefreshLayout refreshLayout;
    /**
     * 底部输入框
     */
    private ConstraintLayout layoutCommentInput;
    /**
     * 适配器
     */
    private ReplyAdapter replyAdapter;

    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {

    }


    /**
     * After a reply succeeds the input is reset, its tag cleared (so the next send targets the
     * parent), the keyboard hidden, and the new reply placed at index 1, directly under the
     * parent. Example: with 12 replies the title moves to 13 and the new row shows first.
     */
    @Override
    public void onReplyCommentSuccess(CommentBean replyCommentBean, CommentBean commentBean) {
        ivSend.setEnabled(true);
        edtComment.setText("");
        edtComment.setHint("写评论...");
        edtComment.clearFocus();
        edtComment.setTag(null);
        ToastUtil.showToast(getActivity(), getResources().getString(R.string.tips_comment_success));
        KeyBoardUtil.hideKeyBoard(getActivity(), edtComment);
        try {
            replyCount++;
            tvTitle.setText(replyCount+"条回复");
            moreCommentBeanList.add(1,commentBean);
            replyAdapter.notifyItemInserted(1);
        }catch (Exception e){

        }

    }



    /**
     * Re-enables send, which onClick disabled while the reply request was running.
     */
    @Override
    public void onReplyCommentFailed(String message) {
        ivSend.setEnabled(true);
    }


    @Override
    public void onReplyCommentError() {
        ivSend.setEnabled(true);
        ToastUtil.showNetError(getActivity());
    }

    @Override
    public void onCommentSuccess(CommentBean commentBean) {

    }

    @Override
    public void onCommentFailed(String message) {

    }

    @Override
    public void onCommentError() {

    }


    @Override
    public void onCommentListSuccess(List<CommentBean> commentBeans) {

    }

    @Override
    public void onCommentListFailed(String message) {

    }

    @Override
    public void onCommentListError() {

    }

    /**
     * A page shorter than pageSize (15) ends paging: with 9 rows the footer shows no more data and
     * stops following the list; with a full 15 rows loading stays open. Rows are appended after
     * the existing ones.
     */
    @Override
    public void onCommentReplyListSuccess(List<CommentBean> replyCommentBeans) {
        if (replyCommentBeans.size() < pageSize) {
            refreshLayout.finishLoadMoreWithNoMoreData();
            refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
        } else {
            refreshLayout.finishLoadMore();
        }
        moreCommentBeanList.addAll(replyCommentBeans);
        replyAdapter.notifyDataSetChanged();
    }

    /**
     * On failure or error the footer only stops its loading state; the list and cursor stay as
     * they were, so the next pull asks again from the same last row.
     */
    @Override
    public void onCommentReplyListFailed(String message) {
        refreshLayout.finishLoadMore();
    }

    @Override
    public void onCommentReplyListError() {
        refreshLayout.finishLoadMore();
    }


    /**
     * Comment picked by the last long-press; copy, delete and report in onClick all act on it.
     */
    private CommentBean commentBeanForDelete;



    /**
     * Posts a delete event for other screens, then compares by reference: deleting the parent
     * hides the sheet, which closes through the state callback; deleting a reply removes its row
     * and lowers the count by one.
     */
    @Override
    public void onDeleteCommentSuccess(CommentBean commentBean) {
        ToastUtil.showToast(getActivity(), getResources().getString(R.string.delete_success));
        EventMessageObj.EventDeleteComment eventDeleteComment = new EventMessageObj.EventDeleteComment();
        eventDeleteComment.commentBean = commentBean;
        EventBus.getDefault().post(eventDeleteComment);
        if(commentBean == parentCommentBean){
            mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }else{
            int position = deleteComment(commentBean);
            if(position >=0){
                replyAdapter.notifyItemRemoved(position);
            }
            replyCount--;
            tvTitle.setText(replyCount+"条回复");
        }
    }

    /**
     * Removes the first row that is the same object as the given comment and returns its index, or
     * -1 if none is; it also removes entries with the same id from the parent's reply preview so
     * the closing write-back starts consistent.
     */
    private int deleteComment(CommentBean commentBean) {

        int position = -1;
        for(int i=0;i<moreCommentBeanList.size();i++){
            if(moreCommentBeanList.get(i) == commentBean){
                position = i;

                moreCommentBeanList.remove(i);
                break;
            }
        }

        List<CommentBean> comments = parentCommentBean.getCommentReply().getReply();
        if(comments != null) {
            for (int i = 0; i < comments.size(); i++) {
                if (comments.get(i).getCommentId().equals(commentBean.getCommentId())) {
                    Log.i("lzs", "删除外部的parentComment");
                    comments.remove(i);
                }
            }
        }else{
            Log.e("lzs", "deleteComment comments is null");
        }
        return position;
    }

    @Override
    public void onDeleteCommentFailed(String message) {

    }

    @Override
    public void onDeleteCommentError() {

    }

    @Override
    public void onCollectDynamicSuccess(DynamicBean dynamicBean) {

    }

    @Override
    public void onCollectDynamicFailed(String message) {

    }

    @Override
    public void onCollectDynamicError() {

    }

    @Override
    public void onDeleteCollectDynamicSuccess(DynamicBean dynamicBean) {

    }

    @Override
    public void onDeleteCollectDynamicFailed(String message) {

    }

    @Override
    public void onDeleteCollectDynamicError() {

    }

    @Override
    public void onDeleteDynamicSuccess() {

    }

    @Override
    public void onDeleteDynamicFailed(String message) {

    }

    @Override
    public void onDeleteDynamicError() {

    }

    @Override
    public void onPraiseDynamicSuccess() {

    }

    @Override
    public void onPraiseDynamicFailed(String message) {

    }

    @Override
    public void onPraiseDynamicError() {
        ToastUtil.showNetError(getActivity());
    }

    /**
     * Flips the praise state held on the comment: from 0 it becomes 1, the tapped view animates
     * and shows the count plus one; otherwise it becomes 0, the count drops by one but not below
     * zero (1 becomes 0, 0 stays 0), and the list redraws. Nothing changes if no praise view has
     * been tapped.
     */
    @Override
    public void onPraiseCommentSuccess(CommentBean commentBean) {
        if(ivGreat != null) {
            if (commentBean.getIsPraise() == 0) {
                ivGreat.playAnimation();
                commentBean.setIsPraise(1);
                commentBean.setPraisesNumber(commentBean.getPraisesNumber() + 1);
                ivGreat.setText(String.valueOf(commentBean.getPraisesNumber()), true);
            } else {
                commentBean.setIsPraise(0);
                commentBean.setPraisesNumber(commentBean.getPraisesNumber() >= 1 ? commentBean.getPraisesNumber() - 1 : 0);
                replyAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPraiseCommentFailed(String message) {
    }

    @Override
    public void onPraiseCommentError() {
    }

    @Override
    public void onGetDynamicDetailsSuccess(DynamicBean dynamicBean) {

    }

    @Override
    public void onGetDynamicDetailsFailed(String message) {

    }

    @Override
    public void onGetDynamicDetailsError() {

    }

    @Override
    public void onGetDynamicBeDeleted(DynamicBean dynamicBean, String toastContent) {

    }

    @Override
    public void onGetDynamicIllegal(DynamicBean dynamicBean) {

    }

    @Override
    public void onGetDynamicScopeSuccess(DynamicBean dynamicBean, boolean canComment) {

    }

    @Override
    public void onGetDynamicScopeFailed(String message) {

    }

    @Override
    public void onGetDynamicScopeError() {

    }

    @Override
    public void onEditDynamicScopeSuccess(ScopeBean scopeBean) {

    }

    @Override
    public void onEditDynamicScopeFailed(String message) {

    }

    @Override
    public void onEditDynamicScopeError() {

    }

    @Override
    public void showProgress(String txt) {

    }

    @Override
    public void hideProgress() {

    }




    /**
     * Praise view from the last praise tap, used by onPraiseCommentSuccess to animate and show the
     * new count.
     */
    private PraiseView ivGreat;
    /**
     * Any row tap shows the input bar; taps on the row or its text also open the keyboard and
     * store the reply target in the input's tag. A null commentBean means the parent row itself
     * was tapped.
     */
    @Override
    public void onCommentClick(View v,CommentBean parentCommentBean,CommentBean commentBean) {
        layoutCommentInput.setVisibility(View.VISIBLE);
        if(v.getId() == R.id.root || v.getId() == R.id.tv_comment) {
            KeyBoardUtil.showKeyBoard(getActivity(), edtComment);
            if(commentBean == null) {
                edtComment.setTag(parentCommentBean);
                edtComment.setHint("回复 "+parentCommentBean.getNickName());
            }else{
                edtComment.setTag(commentBean);
                edtComment.setHint("回复 "+commentBean.getNickName());
            }
        }

    }

    private PopupWindow copyPopupWindow;
    private TextView tvCopy;
    private TextView tvDelete;

    /**
     * For a long-press on a row or its text, finds the text view, highlights it, remembers the
     * target comment and shows the copy/delete/report popup. With NO_GRAVITY the popup goes at
     * screen coordinates 60 dp right of and 50 dp above the text's top-left corner; refreshLayout
     * only supplies the window to attach to.
     */
    @Override
    public void onCommentLongClick(View v, CommentBean parentCommentBean, CommentBean commentBean) {
        if(v.getId() == R.id.root || v.getId() == R.id.tv_comment) {
            TextView tvComment;
            if(v.getId() == R.id.root){
                tvComment = (TextView)v.findViewById(R.id.tv_comment);
            }else{
                tvComment = (TextView)v;
            }
            tvComment.setSelected(true);
            int[] offsets = new int[2];
            tvComment.getLocationOnScreen(offsets);
            if (commentBean == null) {
                commentBeanForDelete = parentCommentBean;
                setupPupowindow(parentCommentBean,tvComment);
                copyPopupWindow.showAtLocation(refreshLayout, Gravity.NO_GRAVITY, offsets[0] + ScreenUtil.dp2px(getActivity(), 60), offsets[1] - ScreenUtil.dp2px(getActivity(), 50));

            } else {
                commentBeanForDelete = commentBean;
                setupPupowindow(commentBean,tvComment);
                copyPopupWindow.showAtLocation(refreshLayout, Gravity.NO_GRAVITY, offsets[0] + ScreenUtil.dp2px(getActivity(), 60), offsets[1] - ScreenUtil.dp2px(getActivity(), 50));
            }

        }

    }


    /**
     * Visitors are sent to login and nothing else happens; otherwise the tapped view is kept for
     * the success callback and the presenter toggles praise on the reply, or on the parent when
     * commentBean is null.
     */
    @Override
    public void onCommentGreatClick(View v, CommentBean parentCommentBean,CommentBean commentBean) {

        if (UserInfoUtil.isTouristJumpLogin(getActivity())) {
            return;
        }
        ivGreat = (PraiseView)v;

        if(commentBean == null) {
            detailPresenter.praiseOrCancelComment(parentCommentBean);
        }else{
            detailPresenter.praiseOrCancelComment(commentBean);
        }

    }



    /**
     * Opens the profile page of the reply's author, or of the parent's author when commentBean is
     * null; the extra string values are passed through unchanged.
     */
    @Override
    public void onAvatarClick(View v, CommentBean parentCommentBean,CommentBean commentBean) {
        if(commentBean != null) {
            ARouter.getInstance().build(
                    "/dynamic/PersonalCenterActivityWithDy").
                    withString("userId", commentBean.getUserId()).
                    withString("KEY_FROM_ADD_TYPE", "6").
                    withString("KEY_FROM_ADD_NEW_TYPE", "16").navigation();
        }
        else{
            ARouter.getInstance().build(
                    "/dynamic/PersonalCenterActivityWithDy").
                    withString("userId", parentCommentBean.getUserId()).
                    withString("KEY_FROM_ADD_TYPE", "6").
                    withString("KEY_FROM_ADD_NEW_TYPE", "16").
                    navigation();
        }
    }

    @Override
    public void onSpeakPhoneClick(boolean isPlaying, boolean isRender) {

    }

    /**
     * Reuses one popup view and window across long-presses, stores the highlighted text view in
     * the view's tag and rebinds the three actions to this fragment. Own comments show delete and
     * hide report; others get report, with delete INVISIBLE and disabled so it keeps its space but
     * cannot be pressed. Dismissing the popup clears the highlight.
     */
    private void setupPupowindow(CommentBean commentBean,TextView tvComment) {
        if(popuCopyOrDeleteView == null) {
            popuCopyOrDeleteView = LayoutInflater.from(getActivity()).inflate(R.layout.popu_copy_or_delete, null);
        }
        popuCopyOrDeleteView.setTag(tvComment);
        if(copyPopupWindow == null) {
            // Fixed popup size of 120 by 37 dp, converted to pixels for the current screen
            // density.
            copyPopupWindow = new PopupWindow(ScreenUtil.dp2px(getActivity(), 120), ScreenUtil.dp2px(getActivity(), 37));
        }
        tvCopy = (TextView) popuCopyOrDeleteView.findViewById(R.id.tv_copy);
        tvDelete = (TextView) popuCopyOrDeleteView.findViewById(R.id.tv_delete);
        tvReport = (TextView) popuCopyOrDeleteView.findViewById(R.id.tv_report);
        tvCopy.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvReport.setOnClickListener(this);
        if(commentBean.getUserId().equals(CoreManager.getUserID(getActivity()))){
            tvDelete.setVisibility(View.VISIBLE);
            tvDelete.setEnabled(true);
            tvReport.setVisibility(View.GONE);
        }else{
            tvDelete.setVisibility(View.INVISIBLE);
            tvDelete.setEnabled(false);
            tvReport.setVisibility(View.VISIBLE);
        }
        copyPopupWindow.setContentView(popuCopyOrDeleteView);
        copyPopupWindow.setTouchable(true);
        copyPopupWindow.setOutsideTouchable(true);
        copyPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                TextView tvComment = (TextView)popuCopyOrDeleteView.getTag();
                if(tvComment != null){
                    tvComment.setSelected(false);
                }
            }
        });
    }


    private  TextView tvReport;
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Sending disables the button until a reply callback re-enables it. A tagged target is
        // passed to the presenter as both arguments; without a tag the reply goes to the parent,
        // unless the parent's status is 1, in which case a tip is shown and the input cleared
        // instead.
        if(id == R.id.iv_send){
            Object object = edtComment.getTag();
                if(object != null) {
                    v.setEnabled(false);
                    if (object instanceof CommentBean) {
                        CommentBean commentBeanForReplay = (CommentBean)object;
                        detailPresenter.replayComment(messageId, commentBeanForReplay, commentBeanForReplay, setupComment());
                    }
                }else{
                    if (parentCommentBean.getStatus() == 1) {
                        ToastUtil.showToast(getActivity(), getResources().getString(R.string.tips_for_comment_be_deleted));
                    edtComment.setText("");
                    edtComment.clearFocus();
                    KeyBoardUtil.hideKeyBoard(getActivity(), edtComment);
                } else {
                    detailPresenter.replayComment(messageId, parentCommentBean, parentCommentBean, setupComment());
                }
            }

        }else if(id == R.id.tv_copy){
            try {
                SystemUtil.copyText(getActivity(),commentBeanForDelete.getBody());
                ToastUtil.showToast(getActivity(), "复制成功");
                copyPopupWindow.dismiss();
            }catch (Exception e){

            }
        }else if(id == R.id.tv_delete){
            if(commentBeanForDelete != null) {
                detailPresenter.deleteComment(messageId, commentBeanForDelete);
            }else{
                Log.e("lzs", "删除失败");
            }
            copyPopupWindow.dismiss();
        } else if( id == R.id.tv_report){
            // Opens the report page with the author id and comment id of the long-pressed comment;
            // the other extra values are passed through unchanged.
            ARouter.getInstance().build("/user/ReportWebActivity").
                    withString("toUserId", commentBeanForDelete.getUserId()).
                    withString("msgCommentId", commentBeanForDelete.getCommentId()).
                    withString("reportType", "506").
                    withInt("pageType", 2).
                    navigation();
            copyPopupWindow.dismiss();
        }
    }



    /**
     * Builds the outgoing reply locally from the signed-in user's nickname and id, the input text
     * and the current time in milliseconds.
     */
    private CommentBean setupComment() {
        CommentBean commentBean = new CommentBean();
        commentBean.setNickName(CoreManager.getSelf(getActivity()).getNickName());
        commentBean.setBody(edtComment.getText().toString());
        commentBean.setTime(System.currentTimeMillis());
        commentBean.setUserId(CoreManager.getUserID(getActivity()));
        return commentBean;// 获取评论信息
    }



    private OnDismissListener onDismissListener;

    public OnDismissListener getOnDismissListener() {
        return onDismissListener;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        Log.e("lzs","onDismiss");
        super.onDismiss(dialog);

    }


    /**
     * Takes up to the first three replies after the parent at index 0. Example: size 2 gives row
     * 1, size 3 gives rows 1 and 2, size 5 gives rows 1 to 3; size 1 (parent only) gives an empty
     * list.
     */
    private List<CommentBean> obtainThreeComment() {
        List<CommentBean> commentBeans = new ArrayList<>();
        int size = moreCommentBeanList.size();
        if(size == 2){
            commentBeans.add(moreCommentBeanList.get(1));
        }
        if(size == 3){
            commentBeans.add(moreCommentBeanList.get(1));
            commentBeans.add(moreCommentBeanList.get(2));
        }
        if(size >= 4){
            commentBeans.add(moreCommentBeanList.get(1));
            commentBeans.add(moreCommentBeanList.get(2));
            commentBeans.add(moreCommentBeanList.get(3));
        }
        return  commentBeans;
    }

    /**
     * Removes any fragment already registered under the shared tag and commits that removal at
     * once, so the new sheet is shown as the only fragment under that tag.
     */
    public static final void show(MoreCommentFragment moreCommentFragment,FragmentManager fragmentManager){
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            Fragment fragment = fragmentManager.findFragmentByTag("MoreCommentBottomSheetDialogFragment");
            if (fragment != null) {
                Log.i("lzs", "移除");
                ft.remove(fragment);
                ft.commitNowAllowingStateLoss();
            }
            moreCommentFragment.show(fragmentManager, "MoreCommentBottomSheetDialogFragment");
        }catch (Exception e){

        }
    }


    @Override
    public void  onHiddenChanged(boolean hidden) {
        Log.e("lzs","onHiddenChanged:"+hidden);
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        Log.e("lzs","onDestroy");
        super.onDestroy();
    }
}
