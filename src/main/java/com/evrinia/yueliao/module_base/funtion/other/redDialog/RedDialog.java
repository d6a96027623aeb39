/*
 * Shows a red-packet dialog built from a RedDialogBean. onCreate inflates the layout, looks up the
 * views, fills the avatar, name and message from the bean, and wires the open and close buttons.
 * Tapping open creates a RedPacketAnimator over the open button with a list of frame images and
 * notifies the RedDialogListener. The non-null animator field doubles as the flag that blocks
 * repeated opens. Closing, and every stop of the dialog through onStop, goes through
 * stopOpenAnimation, which stops the animator and clears the field.
 */
package com.evrinia.yueliao.module_base.funtion.other.redDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.funtion.redpacket.RedDialogBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;

public class RedDialog extends Dialog {

    /**
     * Supplies the sender's name, id and greeting read by bindData, so it must be non-null by the
     * time onCreate runs.
     */
    private RedDialogBean bean;
    private Context context;
    private RedDialogListener listener;

    private RelativeLayout rootLayout;
    private ImageView avatarView, openButton, closeButton;
    private TextView nameView, msgView;
    private RedPacketAnimator animator;
    /**
     * Frame images handed to RedPacketAnimator in this order; some ids repeat, so the sequence has
     * 13 entries drawn from 11 images.
     */
    private int[] frameResIds = new int[]{R.mipmap.icon_open_red_packet1, R.mipmap.icon_open_red_packet2, R.mipmap.icon_open_red_packet3,
            R.mipmap.icon_open_red_packet4, R.mipmap.icon_open_red_packet5, R.mipmap.icon_open_red_packet6,
            R.mipmap.icon_open_red_packet7, R.mipmap.icon_open_red_packet7, R.mipmap.icon_open_red_packet8,
            R.mipmap.icon_open_red_packet9, R.mipmap.icon_open_red_packet4, R.mipmap.icon_open_red_packet10,
            R.mipmap.icon_open_red_packet11};

    public RedDialog(Context context, RedDialogBean bean, RedDialogListener listener) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.bean = bean;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_red_packet);
        // 初始化界面上的View控件、属性值，以及绑定监听器
        initViews();
        // bindData and bindListeners use the view fields set by initViews just above, so that call
        // has to come first.
        bindData();
        bindListeners();
        Window window = getWindow();
        assert (window != null);
        WindowManager.LayoutParams params = window.getAttributes();
        window.setAttributes(params);
        //设置窗口在手机屏幕的位置
        window.setGravity(Gravity.CENTER);
    }

    private void initViews() {
        rootLayout = findViewById(R.id.rl_red);
        avatarView = findViewById(R.id.iv_avatar);
        nameView = findViewById(R.id.tv_name);
        msgView = findViewById(R.id.tv_msg);
        openButton = findViewById(R.id.iv_open);
        closeButton = findViewById(R.id.iv_close);
    }

    private void bindData() {
        AvatarHelper.getInstance().displayAvatar(bean.getUserName(), bean.getUserId(), avatarView, true);
        // The name line formats the red_someone string with the sender's name, resolved through
        // the module-wide context rather than the dialog's own.
        nameView.setText(ModuleBase.getContext().getString(R.string.red_someone, bean.getUserName()));
        msgView.setText(bean.getWords());
        final Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_red);
        // setAnimation is used rather than startAnimation: an animation freshly loaded by
        // AnimationUtils has no start time yet, so it begins on the root layout's first drawn
        // frame.
        rootLayout.setAnimation(animation);
    }

    private void bindListeners() {
        openButton.setOnClickListener(this::onOpenClick);
        closeButton.setOnClickListener(this::onCloseClick);
    }

    private void onOpenClick(View v) {
        // 防止疯狂点击，创建一个正在播放的动画
        if (animator != null) {
            return;
        }

        // Reached only while animator is null, so clickRed fires once per open until
        // stopOpenAnimation clears the field again.
        startOpenAnimation();

        if (this.listener != null) {
            this.listener.clickRed();
        }
    }

    private void onCloseClick(View v) {
        // onStop also stops the animation, but the second call does nothing because
        // stopOpenAnimation has already nulled the field.
        stopOpenAnimation();
        dismiss();
    }

    @Override
    protected void onStop() {
        // Runs on every dismissal, including back key and outside touch.
        stopOpenAnimation();
        super.onStop();
    }

    public interface RedDialogListener {
        void clickRed();
    }

    /**
     * 从闭合状态到打开状态的动画
     */
    private void startOpenAnimation() {
        // The frame list, 125 and true are passed straight to RedPacketAnimator; the reference is
        // kept so the click guard and stopOpenAnimation can see it.
        animator = new RedPacketAnimator(openButton, frameResIds, 125, true);
        animator.setAnimationListener(new RedPacketAnimator.RedPacketAnimationListener() {
            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onAnimationRepeat() {

            }

            @Override
            public void onAnimationPause() {

            }

            @Override
            public void onAnimationStop() {
                // Resets the button to the first, closed frame so a stopped animation does not
                // leave it on an intermediate image.
                openButton.setBackgroundResource(R.mipmap.icon_open_red_packet1);
            }
        });
    }

    /**
     * 停止正在播放的动画
     */
    private void stopOpenAnimation() {
        // The null check lets this run from both the close button and onStop, in either order and
        // any number of times.
        if (animator != null) {
            animator.stop();
            animator = null;
        }
    }
}
