/*
 * Outer list adapter: each row is one GameList group, drawn with a nested two-column grid whose
 * GameListAdapter shows that group's games. The click callback given here is passed unchanged to
 * every inner adapter.
 */
package com.sk.weichat.ui.game;

import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sk.weichat.R;

import java.util.List;

public class GameDataListAdapter extends BaseQuickAdapter<GameDataResult.GameList, BaseViewHolder> {

    private GameListAdapter.onClickGameInterface mOnClickGameInterface;

    public GameDataListAdapter(@Nullable List<GameDataResult.GameList> data, GameListAdapter.onClickGameInterface onClickGameInterface) {
        super(R.layout.layout_game_data, data);
        mOnClickGameInterface = onClickGameInterface;
    }

    @Override
    protected void convert(BaseViewHolder helper, GameDataResult.GameList item) {
        RecyclerView gridView = (RecyclerView) helper.getView(R.id.gridview_game_item);
        // A new layout manager and inner adapter are built on each bind, so a recycled row never
        // keeps the previous group's games.
        gridView.setLayoutManager(new GridLayoutManager(mContext,2));
        GameListAdapter adapter=new GameListAdapter(item.getGames(),mOnClickGameInterface);
        gridView.setAdapter(adapter);
    }
}
