/*
 * Shows a two-button popup centred above an anchor view and dims the host activity while it is
 * open. The constructor only stores the context, anchor and listeners. show() measures, places and
 * shows the content, wires both buttons and the dismiss listener, and then notifies the position
 * listener. Each button forwards to the video listener and dismisses the popup, and each dismissal
 * restores full opacity through setBackgroundAlpha.
 */
package com.evrinia.yueliao.module_base.base.view.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.evrinia.yueliao.module_base.R;

public class PublicPopWindow {
    private PopupWindow popupWindow;
    private Context mContext;
    private View view;
    public OnPositionListener onPositionListener;
    public OnOpenVideoListener onOpenVideoListener;

    /**
     * The context must be an Activity, because show() and every handler cast it to one to change
     * the window alpha. Either listener may be null.
     */
    public PublicPopWindow(Context context, View v, OnPositionListener mOnPositionListener,OnOpenVideoListener mOnOpenVideoListener) {
        mContext = context;
        view = v;
        onPositionListener = mOnPositionListener;
        onOpenVideoListener = mOnOpenVideoListener;
    }

    public void show() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.public_pop_window, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        //测量弹窗内容的宽高
        contentView.measure(0, 0);
        popupWindow.setFocusable(true);
        //点其他的区域pop消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.pop_add);
        popupWindow.setOutsideTouchable(true);//点其他的区域pop消失
        //获取宽高
        int popupWidth = contentView.getMeasuredWidth();
        int popupHeight = contentView.getMeasuredHeight();
        int[] location = new int[2];
        //获取位置的参数
        view.getLocationOnScreen(location);
        // The dimming is applied before the popup appears. A value of 0.5 makes the whole activity
        // window half transparent and adds FLAG_DIM_BEHIND.
        setBackgroundAlpha((Activity) mContext, 0.5f);
        Log.i("popwindow", "show: location[1]= "+location[1]+"popupHeight = "+popupHeight);
        // x centres the popup on the anchor's centre. For example, anchor at x=100 with width 200
        // and popup width 160 gives x=120. y is the anchor top minus the popup height minus 70 px.
        // For example, top 900 and popup height 120 gives y=710.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0]+view.getWidth()/2 - popupWidth / 2, location[1]-popupHeight -70);
        ImageView iv_video = contentView.findViewById(R.id.public_video);
        ImageView iv_dy = contentView.findViewById(R.id.public_dy);

        iv_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onOpenVideoListener != null){

                    onOpenVideoListener.openVideo();
                }
                // Dismissing also fires the dismiss listener set below, which reports to
                // onPositionListener and resets the alpha as well.
                popupWindow.dismiss();
                setBackgroundAlpha((Activity) mContext, 1f);
            }
        });

        iv_dy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onOpenVideoListener != null){

                    onOpenVideoListener.openDy();
                }
                popupWindow.dismiss();
                setBackgroundAlpha((Activity) mContext, 1f);
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (onPositionListener != null) {
                    onPositionListener.dismiss();
                }
                setBackgroundAlpha((Activity) mContext, 1f);
            }
        });
        // show() is reported only after the popup is on screen and its listeners are attached.
        if (onPositionListener != null) {
            onPositionListener.show();
        }
    }

    public interface OnPositionListener {
        void show();

        void dismiss();
    }

    public interface OnOpenVideoListener {
        void openVideo();

        void openDy();
    }

    /**
     * Only an alpha of exactly 1f clears FLAG_DIM_BEHIND, so a value such as 0.99f keeps the dim.
     * The changed attributes take effect only once they are passed back through setAttributes.
     */
    public void setBackgroundAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        if (bgAlpha == 1f) {
            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        context.getWindow().setAttributes(lp);
    }

}
