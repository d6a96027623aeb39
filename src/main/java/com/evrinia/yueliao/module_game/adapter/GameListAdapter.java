/*
 * Binds each game to a card with a rounded, colored background, a cover image and a name. Taps on
 * the image or the name go to one callback, along with the row's progress view, its position and
 * the game.
 */
package com.evrinia.yueliao.module_game.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.base.util.photo.GlideUtils;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_base.funtion.game.GameBean;
import com.evrinia.yueliao.module_base.funtion.game.GameLoadProgressView;
import com.evrinia.yueliao.module_game.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class GameListAdapter extends BaseQuickAdapter<GameBean, BaseViewHolder> {

    private onClickGameInterface mOnClickGameInterface;

    public GameListAdapter(@Nullable List<GameBean> data, onClickGameInterface onClickGameInterface) {
        super(R.layout.layout_game_item, data);
        mOnClickGameInterface = onClickGameInterface;
    }

    @Override
    protected void convert(BaseViewHolder helper, GameBean item) {
        ConstraintLayout constraintLayout = helper.getView(R.id.container);
        GradientDrawable gradientDrawable = new GradientDrawable();
        // 20 dp is converted to pixels for the current screen before it is used as the corner
        // radius.
        gradientDrawable.setCornerRadius(ScreenUtil.dp2px(mContext, 20));

        String coverColor = item.getCoverColor();
        // An empty or null color falls back to light grey #F5F5F5.
        if (TextUtils.isEmpty(coverColor)) {
            coverColor = "#F5F5F5";
        }
        // Color.parseColor throws on text it cannot read, for example "blue2" or "#12". The catch
        // turns that into the same grey, so a bad color value does not stop the row from binding.
        try {
            gradientDrawable.setColor(Color.parseColor(coverColor));
        } catch (Exception e) {
            gradientDrawable.setColor(Color.parseColor("#F5F5F5"));
        }
        constraintLayout.setBackground(gradientDrawable);

        RoundedImageView imageView = helper.getView(R.id.iv_game);
        GlideUtils.loadImage(mContext, imageView, item.getGameSurfacePlotUrl(), R.mipmap.img_game_de, R.mipmap.img_game_de);
        GameLoadProgressView gameLoadProgressView = helper.getView(R.id.gameLoadProgressView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time with getAdapterPosition, so it reflects moves
                // made after binding; it is NO_POSITION (-1) if the row is being removed.
                mOnClickGameInterface.onClick(gameLoadProgressView, helper.getAdapterPosition(), item);
            }
        });
        TextView textView = helper.getView(R.id.tv_game_name);
        textView.setText(item.getGameName());
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same callback and arguments as the image tap, so both controls act
                // the same way.
                mOnClickGameInterface.onClick(gameLoadProgressView, helper.getAdapterPosition(), item);
            }
        });
    }


    /**
     * Passed through GameDataListAdapter to every nested grid it builds.
     */
    public interface onClickGameInterface {
        void onClick(GameLoadProgressView gameLoadProgressView, int position, GameBean bean);
    }
}
