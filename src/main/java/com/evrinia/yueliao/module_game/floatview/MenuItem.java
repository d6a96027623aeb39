/*
 * Holds one menu entry's kind, the click listener to forward to, and an icon drawable chosen from
 * that kind. MenuItemView reads the icon to draw the button, and FloatView reads the kind to route
 * clicks.
 */
package com.evrinia.yueliao.module_game.floatview;

import android.view.View;

import com.evrinia.yueliao.module_game.R;

/**
 * 创建一个MenuItem 具体的View 赋值步骤交给MenuItemView完成
 */

public class MenuItem {

    private TYPE type;
    private int icon;
    /**
     * 悬浮框中的 图片尺寸
     */
    private int diameter = 50;
    private View.OnClickListener onClickListener;
    public enum TYPE{


        MORE(),

        BACK();
    TYPE() {
        }
    }

    /**
     * The icon is fixed here from the type: MORE gets the more drawable and BACK gets the back
     * drawable.
     */
    public MenuItem(TYPE type, View.OnClickListener onClickListener) {
        this.type = type;
        this.onClickListener = onClickListener;
    //给每个菜单项添加图标
    switch (type){
        case MORE:
            icon = R.drawable.float_more;
        break;
        case BACK:
            icon = R.drawable.float_back;
        break;
        default:
            break;
    }
}


    public TYPE getType() {
        return type;
    }

    public int getIcon() {
        return icon;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
