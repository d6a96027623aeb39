/*
 * Binds User rows for the search lists: it highlights the keyword in the nickname, builds a status
 * line from each user's privacy settings, and shows sex, age and avatar. The follow button is
 * hidden when the friend status is 2 or 3. The keyword is set through setNotifyDataSetChanged,
 * which rebinds all rows. Taps on the row and on the follow button reach the adapter's child-click
 * listener.
 */
package com.evrinia.yueliao.module_im.search.user;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.util.DateUtil;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.DisplayUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;

import java.util.Date;
import java.util.List;

public class SearchFriendAdapter extends BaseQuickAdapter<User, BaseViewHolder> {

    /**
     * Null until setNotifyDataSetChanged is first called; it is passed to the highlighter on every
     * bind.
     */
    public String keyword;

    public SearchFriendAdapter(List<User> data) {
        super(R.layout.item_search_friend, data);
    }

    /**
     * Stores the keyword and then redraws every row, so the highlight always matches the latest
     * query.
     */
    public void setNotifyDataSetChanged(String keyword) {
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, User item) {
        // Registers both ids so the child-click listener gets row and button taps apart by view
        // id.
        helper.addOnClickListener(R.id.layout_search_friend_item).addOnClickListener(R.id.layout_search_attention_btn);
        TextView tvSearchNickname = (TextView) helper.getView(R.id.tv_search_nickname);
        ImageView imgSearchAvatar = (ImageView) helper.getView(R.id.img_search_avatar);
        CheckBox checkboxSearchSex = (CheckBox) helper.getView(R.id.checkbox_search_sex);
        TextView tvSearchAnonymity = (TextView) helper.getView(R.id.tv_search_anonymity);
        RelativeLayout layoutSearchAttentionBtn = (RelativeLayout) helper.getView(R.id.layout_search_attention_btn);
        TextView tvSearchAttention = (TextView) helper.getView(R.id.tv_search_attention);
        ImageView imgSearchAttention = (ImageView) helper.getView(R.id.img_search_attention);

        CharSequence nickName = AppUtil.TextColorkeywordByBule(mContext, item.getNickName(), keyword);
        // Falls back to the plain nickname when highlighting returns null.
        tvSearchNickname.setText(nickName == null ? item.getNickName() : nickName);

        //计算距离
        String distance = "";
        // Distance from the current location to the user's stored location. An empty result is
        // treated below as "no distance".
        distance = DisplayUtil.getDistanceInfo(ModuleBase.getBdLocationHelper().getLatitude(),
                ModuleBase.getBdLocationHelper().getLongitude(), item.getLoc());
        // recycled rows may have been hidden before
        tvSearchAnonymity.setVisibility(View.VISIBLE);
        // Null settings leave the line hidden but still taking up space.
        if (item.getSettings() == null) {
            tvSearchAnonymity.setVisibility(View.INVISIBLE);
        } else if (item.getSettings().getShowLastLoginTime() == 1 && item.getSettings().getAllowQueryLoc() == 1) {
            if (TextUtils.isEmpty(distance)) {
                tvSearchAnonymity.setText(TimeUtil.getFriendlyTimeDesc(helper.itemView.getContext(),
                        item.getShowLastLoginTime() * 1000l));
            } else {
                tvSearchAnonymity.setText(distance + " · " + TimeUtil.getFriendlyTimeDesc(helper.itemView.getContext(),
                        item.getShowLastLoginTime() * 1000l));
            }
        } else if (item.getSettings().getShowLastLoginTime() == 1) {
            tvSearchAnonymity.setText(TimeUtil.getFriendlyTimeDesc(helper.itemView.getContext(),
                    item.getShowLastLoginTime() * 1000l));
        } else if (item.getSettings().getAllowQueryLoc() == 1) {
            if (TextUtils.isEmpty(distance)) {
                tvSearchAnonymity.setVisibility(View.INVISIBLE);
            } else {
                tvSearchAnonymity.setText(distance);
            }
        } else {
            // Neither time nor location may be shown, so a fixed label is displayed.
            tvSearchAnonymity.setText("隐身");
        }

        // Sex 0 leaves the box unchecked and any other value checks it.
        if(item.getSex()==0){
            checkboxSearchSex.setChecked(false);
        }else {
            checkboxSearchSex.setChecked(true);
        }
        // Birthday is in seconds and becomes milliseconds for Date before the age is worked out;
        // the empty string turns the age into text.
        checkboxSearchSex.setText("" + DateUtil.getAge(new Date(item.getBirthday() * 1000l)));
        AvatarHelper.getInstance().displayUrlAvatar(mContext, item.getUserId(), imgSearchAvatar, true);
        // Status 2 or 3 hides the follow button. Both branches set the background and visibility,
        // so a recycled row never keeps the state of a previous user.
        if(item.getFriends()!=null && (item.getFriends().getStatusFriend()==3 || item.getFriends().getStatusFriend()==2)){
            layoutSearchAttentionBtn.setBackgroundResource(R.drawable.bg_border_btn_yellow);
            layoutSearchAttentionBtn.setVisibility(View.GONE);
        }else {
            layoutSearchAttentionBtn.setBackgroundResource(R.drawable.bg_btn_msg_attention);
            layoutSearchAttentionBtn.setVisibility(View.VISIBLE);
        }
    }
}
