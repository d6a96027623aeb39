/*
 * Shows a full-screen overlay that collects one comment for a dynamic post and submits it. After a
 * short delay it opens the soft keyboard, and KeyboardHeightProvider then reports the keyboard
 * height. The input bar is shown and placed above the keyboard when the height is positive; when
 * the keyboard closes, the bar is hidden and the screen finishes. The send button builds a
 * CommentBean and passes it to CommentPresenter.addComment. On success the activity returns the
 * comment and the post to its caller, posts an EventBus event chosen by the launch type, and
 * finishes.
 */
package com.evrinia.yueliao.module_dynamic.detail.comment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.mvp.BaseMVPActivity;
import com.evrinia.yueliao.module_base.base.util.keyboard.KeyBoardUtil;
import com.evrinia.yueliao.module_base.base.util.keyboard.KeyboardHeightObserver;
import com.evrinia.yueliao.module_base.base.util.keyboard.KeyboardHeightProvider;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.funtion.dynamic.CommentBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CommentInputActivity extends BaseMVPActivity<
        CommentContract.ICommentView, CommentPresenter> implements KeyboardHeightObserver, CommentContract.ICommentView {
    /**
     * Created in onCreate, started once the edit field's queued runnable runs, and closed in
     * onDestroy.
     */
    KeyboardHeightProvider keyboardHeightProvider;
    DynamicBean dynamicBean;
    ConstraintLayout inputView;
    EditText edtComment;
    ImageView ivSend;

    /**
     * Picks which EventBus event is posted after a successful comment. It is null when the
     * activity is launched through the Activity overload, because that overload puts no "type"
     * extra.
     */
    private String type;

    /**
     * Starts the screen without a type, so a successful comment only returns its result and posts
     * no event.
     */
    public static final void startCommentInputActivityForResult(Activity activity, DynamicBean dynamicBean, int requestCode) {
        Intent intent = new Intent(activity, CommentInputActivity.class);
        intent.putExtra("DynamicBean", dynamicBean);
        activity.startActivityForResult(intent, requestCode);

    }

    /**
     * The type must be "0", "1" or "2" for onCommentSuccess to post an event; any other value
     * posts nothing.
     */
    public static final void startCommentInputActivityForResult(Fragment fragment, DynamicBean dynamicBean, int requestCode,String type) {
        Intent intent = new Intent(fragment.getActivity(), CommentInputActivity.class);
        intent.putExtra("DynamicBean", dynamicBean);
        intent.putExtra("type", type);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.pop_fade_in_anim, R.anim.anim_not_change);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_comment_input);
        dynamicBean = getIntent().getParcelableExtra("DynamicBean");
        type = getIntent().getStringExtra("type");
        ConstraintLayout container = findViewById(R.id.container);
        inputView = findViewById(R.id.input_view);
        ivSend = findViewById(R.id.iv_send);
        // Stays disabled until the field holds non-blank text, as tracked in afterTextChanged.
        ivSend.setEnabled(false);
        RoundedImageView ivAvatar = findViewById(R.id.iv_avatar);
        AvatarHelper.getInstance().displayPersonalAvatar(CoreManager.getUserID(mContext), ivAvatar, true);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        edtComment = findViewById(R.id.edt_comment);
        edtComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Warns before an edit would push the text past 500 characters. For example, a
                // length of 498 with 5 characters incoming gives 503, so the toast shows. The text
                // itself is cut back in afterTextChanged.
                if (s.length() == 500 || (s.length() + after) > 500) {
                    ToastUtil.showToast(mContext, getResources().getString(R.string.tip_comment_limit));
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String content = editable.toString();
                if (TextUtils.isEmpty(content.trim())) {
                    ivSend.setImageResource(R.drawable.icon_chat_send_normal);
                    ivSend.setEnabled(false);
                } else {
                    ivSend.setEnabled(true);
                    ivSend.setImageResource(R.drawable.icon_chat_send);
                }
                // setText calls this watcher again, but the new length is exactly 500, so the
                // branch does not run a second time. setSelection(500) puts the cursor back at the
                // end.
                if (editable.length() > 500)//限制输入字数
                {
                    edtComment.setText(content.substring(0, 500));
                    edtComment.setSelection(500);
                }
            }
        });
        // Kept hidden until the first positive keyboard height arrives. This also stops the
        // zero-height report before the keyboard opens from finishing the screen.
        inputView.setVisibility(View.GONE);
        keyboardHeightProvider = new KeyboardHeightProvider(CommentInputActivity.this);
        keyboardHeightProvider.setKeyboardHeightObserver(CommentInputActivity.this);
        // Queued on the view so the provider starts only after onCreate has returned.
        edtComment.post(new Runnable() {
            @Override
            public void run() {
                keyboardHeightProvider.start();
            }
        });
        // The keyboard is toggled after 100 ms, and focus is requested once it opens.
        edtComment.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyBoardUtil.switchKeyBoard(CommentInputActivity.this);
                edtComment.requestFocus();
            }
        }, 100);
        ivSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guest users are sent to log in and nothing is posted. The comment is submitted
                // only when AppUtil.isFastClick() returns true.
                if (UserInfoUtil.isTouristJumpLogin(CommentInputActivity.this)) {
                    return;
                }
                if (!AppUtil.isFastClick()) {
                    return;
                }
                showProgressDialog("加载中");
                // A null reply target makes this a top-level comment. The body is trimmed, and text
                // of only spaces leaves the button disabled.
                mPresenter.addComment(dynamicBean.getMessageId(),
                        null, setupComment(edtComment.getText().toString().trim()));
            }
        });

        // This listener runs alongside the keyboard provider and pads the content view by the
        // keyboard height.
        View decor = getWindow().getDecorView();
        View content = findViewById(Window.ID_ANDROID_CONTENT);
        decor.getViewTreeObserver()
                .addOnGlobalLayoutListener(getGlobalLayoutListener(decor, content));
    }

    private ViewTreeObserver.OnGlobalLayoutListener getGlobalLayoutListener(final View decor, final View content) {
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                /*根据窗口可见区域和可见高度来判断当前键盘的打开和关闭状态*/
                Rect rect = new Rect();
                decor.getWindowVisibleDisplayFrame(rect);

                int screenHeight = decor.getContext().getResources().getDisplayMetrics().heightPixels;

                // Estimates the keyboard height as the screen height minus the bottom of the
                // visible frame. For example, 1920 − 1200 = 720 px of padding. Padding is changed
                // only when it differs, which avoids extra layout passes.
                int keyboardHeight = screenHeight - rect.bottom;//得到键盘高度（大约）

                if (keyboardHeight != 0) {
                    if (content.getPaddingBottom() != keyboardHeight) {
                        /*进入这个分支，说明键盘是显示状态*/
                        content.setPadding(0, 0, 0, keyboardHeight);
                    }
                } else {
                    if (content.getPaddingBottom() != 0) {
                        /*进入这个分支，说明键盘是隐藏状态*/
                        content.setPadding(0, 0, 0, 0);
                    }
                }
            }
        };
    }

    /**
     * Builds the outgoing comment from the body text, the current time in milliseconds and the
     * logged-in user's ID. The server-side ID is not set here.
     */
    private CommentBean setupComment(String content) {
        CommentBean commentBean = new CommentBean();
        commentBean.setBody(content);
        commentBean.setTime(System.currentTimeMillis());
        commentBean.setUserId(CoreManager.getUserID(mContext));
        return commentBean;
    }

    /**
     * Plays the fade-out animation to match the fade-in set in onCreate. This applies to every
     * exit: an outside tap, the keyboard closing, or a successful post.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_not_change, R.anim.pop_fade_out_anim);
    }

    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        if (height > 0) {
            //键盘出现,设置输入框位于软键盘上面
            Log.e("lzs", "弹出");
            Rect rectangle = new Rect();
            inputView.getGlobalVisibleRect(rectangle);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) inputView.getLayoutParams();
            // The margin is the keyboard height minus the gap between the bar's bottom and the
            // screen's bottom. For example, with a height of 700 and a bar bottom at 1900 on a
            // 1920 px screen, the margin is 700 − 20 = 680.
            params.bottomMargin = height - (getResources().getDisplayMetrics().heightPixels - rectangle.bottom);
            inputView.setLayoutParams(params);
            inputView.setVisibility(View.VISIBLE);
        } else {
            Log.e("lzs", "收起");
            //键盘收起,关闭底部弹窗
            if (inputView.getVisibility() == View.VISIBLE) {
                inputView.setVisibility(View.GONE);
                finish();
            }

        }
    }

    @Override
    protected void onDestroy() {
        keyboardHeightProvider.close();
        super.onDestroy();
    }

    @Override
    public CommentPresenter createPresenter() {
        return new CommentPresenter();
    }

    @Override
    public void showProgress(String tip) {
        showProgressDialog(tip);
    }

    @Override
    public void hideProgress() {
        dismissProgressDialog();
    }

    /**
     * Only the add-comment callbacks have behaviour in this screen. The list, reply and delete
     * callbacks have empty bodies.
     */
    @Override
    public void onCommentListSuccess(List<CommentBean> beans) {

    }

    @Override
    public void onCommentListFailed(String msg) {

    }

    @Override
    public void onCommentListError() {

    }

    @Override
    public void onCommentReplyListSuccess(List<CommentBean> beans) {

    }

    @Override
    public void onCommentReplyListFailed(String msg) {

    }

    @Override
    public void onCommentReplyListError() {

    }

    /**
     * Returns the posted comment under "Comment_Parcelable_Key", together with the post, through
     * RESULT_OK. The post's message ID is then broadcast in an event whose class is chosen by
     * type: "0", "1" or "2".
     */
    @Override
    public void onCommentSuccess(CommentBean commentBean) {
        dismissProgressDialog();
        ToastUtil.showToast(mContext, getResources().getString(R.string.tips_comment_success));
        Intent intent = new Intent();
        intent.putExtra("Comment_Parcelable_Key", commentBean);
        intent.putExtra("DynamicBean", dynamicBean);
        setResult(Activity.RESULT_OK, intent);
        if(type!=null) {
            if (type.equals("0")) {
                EventBus.getDefault().post(new EventMessageObj.EventUpdateCommentConn(true, dynamicBean.getMessageId()));
            } else if (type.equals("1")) {
                EventBus.getDefault().post(new EventMessageObj.EventUpdateComment(true, dynamicBean.getMessageId()));
            } else if(type.equals("2")){//圈子
                EventBus.getDefault().post(new EventMessageObj.EventUpdateCommentCircle(true, dynamicBean.getMessageId()));
            }
        }
        finish();
    }

    @Override
    public void onCommentFailed(String msg) {
        dismissProgressDialog();
        ToastUtil.showToast(mContext, msg);
    }

    @Override
    public void onCommentError() {
        dismissProgressDialog();
        ToastUtil.showErrorNet(mContext);
    }

    @Override
    public void onReplyCommentSuccess(CommentBean parent, CommentBean reply) {

    }

    @Override
    public void onReplyCommentFailed(String msg) {

    }

    @Override
    public void onReplyCommentError() {

    }

    @Override
    public void onDeleteCommentSuccess(CommentBean commentBean) {

    }

    @Override
    public void onDeleteCommentFailed(String msg) {

    }

    @Override
    public void onDeleteCommentError() {

    }


}
