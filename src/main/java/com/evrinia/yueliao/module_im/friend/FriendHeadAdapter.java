/*
 * Binds each User to a row showing nickname, avatar, a sex checkbox labelled with the age and a
 * status line. convert runs once per row and registers layout_call_item as a child click target,
 * so taps reach the adapter's item child click listener. The status line combines the distance
 * from the current location with the last login time, each shown only when the user's settings
 * flag for it is 1.
 */
package com.evrinia.yueliao.module_im.friend;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.util.DateUtil;
import com.evrinia.yueliao.module_base.base.util.tools.DisplayUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.Date;
import java.util.List;

public class FriendHeadAdapter extends BaseQuickAdapter<User, BaseViewHolder> {

    public FriendHeadAdapter(int layoutResId, @Nullable List<User> data) {
        super(layoutResId, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, User item) {
        helper.addOnClickListener(R.id.layout_call_item);
        helper.setText(R.id.tv_call_nickname,item.getNickName());
        RoundedImageView img_call_avatar= helper.getView(R.id.img_call_avatar);
        CheckBox checkbox_call_sex=helper.getView(R.id.checkbox_call_sex);
        TextView tv_call_anonymity=helper.getView(R.id.tv_call_anonymity);
        // Computed once per row from the device's latitude and longitude and the user's loc; an
        // empty result means no distance is shown.
        String distanceInfo = DisplayUtil.getDistanceInfo(ModuleBase.getBdLocationHelper().getLatitude(), ModuleBase.getBdLocationHelper().getLongitude(), item.getLoc());
        if(item.getSettings()==null){
            tv_call_anonymity.setVisibility(View.INVISIBLE);
        }else{
            // Rows are recycled, so visibility is reset here after an earlier bind may have hidden
            // the view.
            tv_call_anonymity.setVisibility(View.VISIBLE);
            // Both flags 1: time alone if the distance is empty, distance alone if the time text
            // is empty, otherwise "distance · time".
            if (item.getSettings().getShowLastLoginTime()==1  && item.getSettings().getAllowQueryLoc()==1) {
                if (TextUtils.isEmpty(distanceInfo)) {
                    // Seconds times 1000L gives milliseconds as a long, so a value like
                    // 1,700,000,000 cannot overflow int.
                    tv_call_anonymity.setText(TimeUtil.getFriendlyTimeDesc(helper.itemView.getContext(), item.getShowLastLoginTime() * 1000L));
                } else {
                    if (TextUtils.isEmpty(TimeUtil.getFriendlyTimeDesc(helper.itemView.getContext(), item.getShowLastLoginTime() * 1000L))) {
                        tv_call_anonymity.setText(distanceInfo);
                    } else {
                        tv_call_anonymity.setText(distanceInfo + " · " + TimeUtil.getFriendlyTimeDesc(helper.itemView.getContext(), item.getShowLastLoginTime() * 1000L));
                    }
                }
            } else if (item.getSettings().getShowLastLoginTime()==1) {
                tv_call_anonymity.setText(TimeUtil.getFriendlyTimeDesc(helper.itemView.getContext(), item.getShowLastLoginTime() * 1000L));
            } else if (item.getSettings().getAllowQueryLoc()==1) {
                if (TextUtils.isEmpty(distanceInfo)) {
                    tv_call_anonymity.setVisibility(View.INVISIBLE);
                } else {
                    tv_call_anonymity.setText(distanceInfo);
                }
            } else {
                // Neither flag is 1, so the fixed text 隐身 is shown.
                tv_call_anonymity.setText("隐身");
            }
        }
        // Any non-zero sex ticks the checkbox; only 0 leaves it unticked.
        if(item.getSex()==0){
            checkbox_call_sex.setChecked(false);
        }else{
            checkbox_call_sex.setChecked(true);
        }
        // The empty-string prefix turns the age into text; setText given a bare int would treat it
        // as a string resource id. The birthday is in seconds and becomes milliseconds through
        // 1000L.
        checkbox_call_sex.setText(""+DateUtil.getAge(new Date(item.getBirthday()*1000L)));
        AvatarHelper.getInstance().displayPersonalAvatar(item.getUserId(),img_call_avatar, false);

    }


}
