/*
 * Grid adapter that binds one Game per cell with layout_game_item: a rounded background tinted
 * with the game's cover color, the cover image, and the name. Tapping either the image or the name
 * sends the cell's progress view, its current position and the game to the callback given at
 * construction. This lets the caller run a load indicator inside the tapped cell.
 */
package com.sk.weichat.ui.game;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sk.weichat.R;
import com.sk.weichat.util.ImageLoadUtils;
import com.sk.weichat.util.DensityUtils;
import com.sk.weichat.view.GameLoadProgressView;

import java.util.List;

public class GameListAdapter extends BaseQuickAdapter<Game, BaseViewHolder> {

    private onClickGameInterface mOnClickGameInterface;

    public GameListAdapter(@Nullable List<Game> data, onClickGameInterface onClickGameInterface) {
        super(R.layout.layout_game_item, data);
        mOnClickGameInterface = onClickGameInterface;
    }

    @Override
    protected void convert(BaseViewHolder helper, Game item) {
        ConstraintLayout constraintLayout = (ConstraintLayout) helper.getView(R.id.container);
        GradientDrawable drawable = new GradientDrawable();
        // A 20dp corner radius, converted to pixels for the screen density.
        drawable.setCornerRadius(DensityUtils.dp2px(mContext, 20f));
        String coverColor=item.getCoverColor();
        // An empty or null color falls back to light gray. A non-empty value that parseColor
        // rejects, such as "#12", is caught and gets the same gray.
        if (TextUtils.isEmpty(coverColor)){
            coverColor="#F5F5F5";
        }
        try {
            drawable.setColor(Color.parseColor(coverColor));
        }catch (Exception e){
            drawable.setColor(Color.parseColor("#F5F5F5"));
        }
        constraintLayout.setBackground(drawable);
        RoundedImageView imageView = (RoundedImageView) helper.getView(R.id.iv_game);
        // The same placeholder image is used while loading and on failure.
        ImageLoadUtils.loadImage(mContext, imageView, item.getGameSurfacePlotUrl(), R.mipmap.img_game_de, R.mipmap.img_game_de);
        GameLoadProgressView progress = (GameLoadProgressView) helper.getView(R.id.gameLoadProgressView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not at bind time, so it follows later
                // inserts or removals. It can be RecyclerView.NO_POSITION (-1) while the row is
                // being removed.
                mOnClickGameInterface.onClick(progress, helper.getAdapterPosition(), item);
            }
        });
        TextView gameName = (TextView) helper.getView(R.id.tv_game_name);
        gameName.setText(item.getGameName());
        gameName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClickGameInterface.onClick(progress, helper.getAdapterPosition(), item);
            }
        });
    }


    /**
     * The progress view belongs to the tapped cell, so the caller can show loading progress in
     * place.
     */
    public interface onClickGameInterface {
        void onClick(GameLoadProgressView progress, int position, Game item);
    }
}
