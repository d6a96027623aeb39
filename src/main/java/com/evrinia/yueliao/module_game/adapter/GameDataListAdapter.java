/*
 * Binds a list of game groups, where each row holds its own two-column grid of games. The click
 * interface passed in here goes unchanged to every nested GameListAdapter, so all grids report
 * taps to the same receiver.
 */
package com.evrinia.yueliao.module_game.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.funtion.game.GameDataResult;
import com.evrinia.yueliao.module_game.R;

import java.util.List;

public class GameDataListAdapter extends BaseQuickAdapter<GameDataResult.GameList, BaseViewHolder> {

    private GameListAdapter.onClickGameInterface mOnClickGameInterface;

    public GameDataListAdapter(@Nullable List<GameDataResult.GameList> data, GameListAdapter.onClickGameInterface onClickGameInterface) {
        super(R.layout.layout_game_data, data);
        mOnClickGameInterface = onClickGameInterface;
    }

    @Override
    protected void convert(BaseViewHolder helper, GameDataResult.GameList item) {
        RecyclerView gridView = helper.getView(R.id.gridview_game_item);
        // A new layout manager and adapter are created on every bind, so a recycled row never
        // keeps the previous group's games.
        gridView.setLayoutManager(new GridLayoutManager(mContext, 2));
        gridView.setAdapter(new GameListAdapter(item.getGames(), mOnClickGameInterface));
    }
}
