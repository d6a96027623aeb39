/*
 * Inflates the praise layout into itself and passes calls on to its two children: play, cancel,
 * progress and duration go to the Lottie animation, while setText and setTextAppearance style the
 * label.
 */
package com.evrinia.yueliao.module_base.base.view.define;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.evrinia.yueliao.module_base.R;

/**
 * 动态点赞按钮
 */
public class PraiseView extends RelativeLayout {


    private TextView textView;
    private LottieAnimationView animationView;


    private Context context;

    public PraiseView(Context context) {
        this(context, null);
    }

    public PraiseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PraiseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Kept so setText can apply its text styles later.
        this.context = context;
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {

        // Attaching to this view makes the layout's views its children, which the findViewById
        // calls below depend on.
        LayoutInflater.from(context).inflate(R.layout.layout_dynamic_praise, this, true);
        animationView = (LottieAnimationView) findViewById(R.id.iv_great);
        textView = (TextView) findViewById(R.id.tv_great);
    }

    public void playAnimation() {
        animationView.playAnimation();
    }

    public void cancelAnimation() {
        animationView.cancelAnimation();
    }

    /**
     * Lottie progress runs from 0 to 1 and shows that frame without playing.
     */
    public void setProgress(float progress) {
        animationView.setProgress(progress);
    }

    public void setText(String s, boolean isPraise) {
        textView.setText(s);
        // The praise state picks one of two styles, applied after the text is set.
        if (isPraise) {
            textView.setTextAppearance(context, R.style.dynamic_praise);
        } else {
            textView.setTextAppearance(context, R.style.dynamic_not_praise);
        }
    }

    public void setTextAppearance(Context context, int id) {
        textView.setTextAppearance(context, id);
    }

    /**
     * Length of the loaded animation in milliseconds.
     */
    public long getDuration() {
        return animationView.getDuration();
    }

}
