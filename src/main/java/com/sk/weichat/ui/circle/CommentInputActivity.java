/*
 * Comment entry screen for one DynamicBean, opened for a result through either start overload. The
 * soft keyboard controls how long it stays: the input bar appears when CommentPresenter reports a
 * positive keyboard height, and the activity finishes when the keyboard closes. Send builds a
 * Comment from the trimmed text and passes it to DynamicCommentPresenter. onCommentSuccess returns
 * the comment and the bean with RESULT_OK; a failure or error enables the button again and shows a
 * toast. Most CircleDynamicsView callbacks are left empty here.
 */
package com.sk.weichat.ui.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jakewharton.rxbinding2.a.o;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sk.weichat.R;
import com.sk.weichat.bean.DynamicBean;
import com.sk.weichat.bean.circle.Comment;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.ui.base.BaseMVPActivity;
import com.sk.weichat.ui.base.LoginUserHelper;
import com.sk.weichat.ui.circle.contract.CircleDynamicsContract.CircleDynamicsView;
import com.sk.weichat.ui.circle.presenter.DynamicCommentPresenter;
import com.sk.weichat.util.ToastUtils;
import com.sk.weichat.util.keyboard.CommentPresenter;
import com.sk.weichat.util.keyboard.CommentView;
import com.sk.weichat.util.keyboard.KeyboardUtils;
import com.sk.weichat.view.MyLinearLayout;

import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 评论输入框
 */
public class CommentInputActivity extends BaseMVPActivity<CircleDynamicsView, DynamicCommentPresenter> implements CircleDynamicsView, CommentView {

    EditText commentEdit;
    ConstraintLayout inputLayout;
    ImageView sendButton;
    DynamicBean dynamicBean;
    CommentPresenter commentPresenter;

    @Override
    public DynamicCommentPresenter createPresenter() {
        return newPresenter();
    }

    /**
     * Both overloads put the bean under the "DynamicBean" key that onCreate reads, and both start
     * for a result, so the caller receives what onCommentSuccess sets.
     */
    public static final void start(Activity activity, DynamicBean dynamicBean, int requestCode) {
        Intent intent = new Intent(activity, CommentInputActivity.class);
        intent.putExtra("DynamicBean", dynamicBean);
        activity.startActivityForResult(intent, requestCode);
    }

    public static final void start(Fragment fragment, DynamicBean dynamicBean, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), CommentInputActivity.class);
        intent.putExtra("DynamicBean", dynamicBean);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.pop_fade_in_anim, R.anim.anim_not_change);
        setContentView(R.layout.activity_comment_input);

        // Null if the caller gave no extra; the send handler later calls getMessageId on it.
        dynamicBean = getIntent().getParcelableExtra("DynamicBean");

        MyLinearLayout layout = findViewById(R.id.container);
        inputLayout = findViewById(R.id.input_view);
        sendButton = findViewById(R.id.iv_send);
        // Disabled until the text watcher sees non-empty text.
        sendButton.setEnabled(false);

        {
            RoundedImageView avatarImg = findViewById(R.id.iv_avatar);
            AvatarLoader.getInstance().displayAvatar(LoginUserHelper.getUserId(context), avatarImg, true);
        }

        // Tapping the surrounding container closes the screen.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commentEdit = findViewById(R.id.edt_comment);
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String body = s.toString();
                // Empty text greys out the icon and disables sending, and any other text enables
                // it. Text made only of spaces counts as non-empty at this point.
                if (TextUtils.isEmpty(body)) {
                    sendButton.setImageResource(R.drawable.icon_chat_send_normal);
                    sendButton.setEnabled(false);
                } else {
                    sendButton.setEnabled(true);
                    sendButton.setImageResource(R.drawable.icon_chat_send);
                }
                // Limits input to 500 characters: pasting 520 keeps the first 500 and puts the
                // cursor at the end. The setText calls this watcher again with length 500, which
                // fails the check, so it does not loop.
                if (s.length() > 500) {
                    ToastUtils.show(context, getResources().getString(R.string.tip_comment_limit));
                    commentEdit.setText(body.substring(0, 500));
                    commentEdit.setSelection(500);
                }
            }
        });
        // Hidden until onKeyboardHeightChanged reports an open keyboard.
        inputLayout.setVisibility(View.GONE);

        commentPresenter = new CommentPresenter(this);
        commentPresenter.setKeyboardListener(this);
        // commentPresenter.start is posted to the edit text's queue so it runs after the view is
        // attached; the keyboard is then requested 100 ms later.
        commentEdit.post(new Runnable() {
            @Override
            public void run() {
                commentPresenter.start();
            }
        });

        commentEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showSoftInput(CommentInputActivity.this);
                commentEdit.requestFocus();
            }
        }, 100);

        // The first Consumer disables the button before the request, and only onCommentSuccess,
        // onCommentFailed or onCommentError enable it again. The second Consumer ignores its
        // argument.
        o.d(sendButton)
                .m(2, TimeUnit.SECONDS)
                .b(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        sendButton.setEnabled(false);
                        // Passes the message id of the bean this screen was opened for, null as
                        // the second argument, and the trimmed text.
                        presenter.addComment(dynamicBean.getMessageId(), null, buildComment(commentEdit.getText().toString().trim()));
                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {

                    }
                });
    }

    /**
     * The comment holds the given body, the current time in epoch milliseconds and the logged-in
     * user's id.
     */
    private Comment buildComment(String body) {
        Comment comment = new Comment();
        comment.setBody(body);
        comment.setTime(System.currentTimeMillis());
        comment.setUserId(LoginUserHelper.getUserId(context));
        return comment;
    }

    @Override
    public void finish() {
        // Every exit goes through here, including the keyboard callback and the success handler,
        // so each one plays the fade-out that pairs with the fade-in set in onCreate.
        super.finish();
        overridePendingTransition(R.anim.anim_not_change, R.anim.pop_fade_out_anim);
    }

    @Override
    public void onKeyboardHeightChanged(int h, int screenHeight) {
        // h > 0 means the keyboard is open. Because of the visibility check, a zero height
        // reported before the keyboard first opens does not close the screen; only closing a
        // keyboard that had shown the bar finishes it.
        if (h > 0) {
            Log.e("lzs", "弹出");
            inputLayout.setVisibility(View.VISIBLE);
        } else {
            Log.e("lzs", "收起");
            if (inputLayout.getVisibility() == View.VISIBLE) {
                inputLayout.setVisibility(View.GONE);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the keyboard presenter started in onCreate before the base teardown runs.
        commentPresenter.close();
        super.onDestroy();
    }

    public DynamicCommentPresenter newPresenter() {
        return new DynamicCommentPresenter();
    }

    @Override
    public void showLoading(String msg) {
        showProgressDialog(msg);
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    @Override
    public void onDeleteFailed(String s) {

    }

    @Override
    public void onPraiseSuccess(String token) {

    }

    @Override
    public void onPraiseFailed(String body) {

    }


    @Override
    public void onCancelPraiseSuccess(String token) {

    }

    @Override
    public void onCancelPraiseFailed() {

    }

    @Override
    public void onDeleteSuccess() {

    }

    @Override
    public void onDeleteError() {

    }

    @Override
    public void onCommentsLoaded(List<Comment> list) {

    }

    @Override
    public void onMoreCommentsLoaded(List<Comment> list) {

    }

    @Override
    public void onReplySuccess(Comment comment, Comment cachedComment) {

    }

    @Override
    public void onCommentSuccess(Comment comment) {
        // Enables sending again, then returns the new comment under "Comment_Parcelable_Key"
        // together with the bean this screen was opened with.
        sendButton.setEnabled(true);
        ToastUtils.show(context, getResources().getString(R.string.tips_comment_success));
        Intent intent = new Intent();
        intent.putExtra("Comment_Parcelable_Key", comment);
        intent.putExtra("DynamicBean", dynamicBean);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCommentDeleted(Comment comment) {

    }

    @Override
    public void onCommentFailed(String cause) {
        // Both failure paths enable the send button so the user can retry; onCommentFailed shows
        // the given cause, while onCommentError shows a generic error toast.
        sendButton.setEnabled(true);
        ToastUtils.show(context, cause);
    }

    @Override
    public void onPraiseError() {

    }

    @Override
    public void onCommentError() {
        sendButton.setEnabled(true);
        ToastUtils.showError(context);
    }

}
