/*
 * Menu button that draws its MenuItem's icon and keeps the item, so FloatView can read its type on
 * click; setSize must be called to give it both its LinearLayout params and its image.
 */
package com.evrinia.yueliao.module_game.floatview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;

/**
 * 悬浮窗展开菜单中的按钮
 */

public class MenuItemView extends ImageView{
    private MenuItem mMenuItem;
    private Context mContext;

    public MenuItem getMenuItem() {
        return mMenuItem;
    }

    public MenuItemView(Context context, MenuItem menuItem) {
        super(context);
        mContext = context;
        mMenuItem = menuItem;
    }

    public void setSize(int width, int height) {
        // Width and height are in dp and converted to pixels, while the padding of 10 on each side
        // is in raw pixels; cropToPadding keeps the icon inside that padding.
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                ScreenUtil.dp2px(mContext,width),
                ScreenUtil.dp2px(mContext,height));
        layout.gravity = Gravity.CENTER;
        this.setVisibility(View.VISIBLE);
        setLayoutParams(layout);
        setCropToPadding(true);
        setPadding(10,10,10,10);
        this.setImageResource(mMenuItem.getIcon());
    }
}
