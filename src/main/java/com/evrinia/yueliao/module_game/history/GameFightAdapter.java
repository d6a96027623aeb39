/*
 * Binds each fight record to a row showing the game name, the formatted fight time and the
 * opponent. The opponent is the first entry in recordUsers that UserInfoUtil does not report as
 * the signed-in user. If no such entry exists, the name and avatar are reset to blank and the
 * default image.
 */
package com.evrinia.yueliao.module_game.history;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.base.util.photo.GlideUtils;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.funtion.game.GameFightBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;
import com.evrinia.yueliao.module_game.R;

import java.util.List;

/**
 * One fight record per row: the game, when it was played, and the opponent's avatar and name.
 */
public class GameFightAdapter extends BaseQuickAdapter<GameFightBean, BaseViewHolder> {

    public GameFightAdapter(@Nullable List<GameFightBean> data) {
        super(R.layout.item_game_fight, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GameFightBean item) {
        helper.setText(R.id.tv_game_name, item.getGameName());
        // fightDatetime is in milliseconds.
        helper.setText(R.id.tv_fight_time, TimeUtil.f_long_2_str(item.getFightDatetime()));

        // Both players are in recordUsers; the row shows the one who is not the signed-in user.
        GameFightBean.RecordUser opponent = null;
        // A null recordUsers list, or one where every entry is the signed-in user, leaves opponent
        // null and takes the else branch.
        if (item.getRecordUsers() != null) {
            for (GameFightBean.RecordUser user : item.getRecordUsers()) {
                if (!UserInfoUtil.isMy(user.getUserId())) {
                    opponent = user;
                    // Stops at the first match, so with more than two players only the first other
                    // player is shown.
                    break;
                }
            }
        }
        ImageView avatar = helper.getView(R.id.iv_opponent_avatar);
        // The default avatar is passed to GlideUtils in both image slots.
        if (opponent != null) {
            helper.setText(R.id.tv_opponent_name, opponent.getUserNickName());
            GlideUtils.loadImage(mContext, avatar, opponent.getUserHeadPortrait(), R.drawable.img_user_defualt, R.drawable.img_user_defualt);
        } else {
            // Resetting both views matters because rows are recycled and would otherwise keep the
            // previous record's opponent.
            helper.setText(R.id.tv_opponent_name, "");
            avatar.setImageResource(R.drawable.img_user_defualt);
        }
    }
}
