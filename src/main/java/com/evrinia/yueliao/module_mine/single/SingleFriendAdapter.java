/*
 * Binds each User to a friend row, using the per-row flags the activity sets: show_check shows the
 * checkbox area, show_remove shows the remove button, and check picks the checkbox image. The
 * remove button is registered as a child-click view, so its taps reach the activity's child-click
 * listener. A tap on the row body either reports the row to the OnItemSelectListener, when
 * checkboxes are shown, or opens the user's profile through ARouter.
 */
package com.evrinia.yueliao.module_mine.single;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.util.DateUtil;
import com.evrinia.yueliao.module_base.base.util.tools.DisplayUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.view.define.CircleImageView;
import com.evrinia.yueliao.module_mine.R;

import java.util.Date;

public class SingleFriendAdapter extends BaseQuickAdapter<User, BaseViewHolder> {

    /**
     * These view fields are reassigned on every convert call, so they point only at the row
     * currently being bound.
     */
    private CircleImageView user_image ;
    private TextView tv_name ;
    private LinearLayout ll_bg ;
    private ImageView im_sex ;
    private LinearLayout ll_choose_item ;
    private LinearLayout ll_remove ;
    private Context context ;
    /**
     * Layout position of the last row tapped in selection mode.
     */
    private int currentPosition;
    private OnItemSelectListener mSelectListener;

    public void setOnItemSelectListener(OnItemSelectListener mSelectListener) {
        this.mSelectListener = mSelectListener;
    }

    public SingleFriendAdapter(int layoutResId, Context context) {
        super(layoutResId);
        this.context = context ;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final User item) {

        tv_name = helper.getView(R.id.tv_name);
        ll_bg = helper.getView(R.id.ll_bg);
        im_sex = helper.getView(R.id.im_sex);
        ll_choose_item = helper.getView(R.id.ll_choose_item);
        ll_remove = helper.getView(R.id.ll_remove);
        // The remark name is shown when it is non-empty; otherwise the nickname is used.
        tv_name.setText(!TextUtils.isEmpty(item.getFriends().getRemarkName()) ? item.getFriends().getRemarkName() : item.getNickName());
        user_image = helper.getView(R.id.user_image) ;
        // Birthday is in seconds and is scaled to milliseconds for Date; the computed age is shown
        // as text.
        helper.setText(R.id.tv_age, "" + DateUtil.getAge(new Date(item.getBirthday() * 1000L)));
        // Sex 0 takes the girl border and icon; any other value takes the boy ones.
        if (item.getSex() == 0){
            ll_bg.setBackground(context.getResources().getDrawable(R.drawable.bg_border_selected_girl));
            im_sex.setBackground(context.getResources().getDrawable(R.drawable.info_icon_girl_active));
        }else {
            ll_bg.setBackground(context.getResources().getDrawable(R.drawable.bg_border_selected_boy));
            im_sex.setBackground(context.getResources().getDrawable(R.drawable.info_icon_boy_active));
        }
        if (item.isShow_check()){
            ll_choose_item.setVisibility(View.VISIBLE);
        }else {
            ll_choose_item.setVisibility(View.GONE);
        }
        if (item.isCheck()){
            helper.setBackgroundColor(R.id.iv_check, R.drawable.cricle_check);
        }else {
            helper.setBackgroundColor(R.id.iv_check, R.drawable.cricle_check_no);
        }
        if (item.isShow_remove()){
            ll_remove.setVisibility(View.VISIBLE);
        }else {
            ll_remove.setVisibility(View.GONE);
        }
        //地址距离
        String distance = DisplayUtil.getDistanceInfo(ModuleBase.getBdLocationHelper().getLatitude(),
                ModuleBase.getBdLocationHelper().getLongitude(), item.getLoc());
        // The distance label is hidden when no distance string comes back; otherwise it is shown
        // with a " ·" suffix.
        if (!TextUtils.isEmpty(distance)) {
            helper.setGone(R.id.tv_distance, false) ;
            helper.setText(R.id.tv_distance, distance + " ·");
        } else {
            helper.setGone(R.id.tv_distance, true) ;
        }
        //时间
        long time = item.getShowLastLoginTime() * 1000L;
        helper.setText(R.id.tv_time, TimeUtil.getFriendlyTimeDesc(context, time));
        ImageView im_check = helper.getView(R.id.iv_check);
        // The checkbox background follows the row's check flag, using the group_checked or
        // group_check_no drawable.
        if (item.isCheck()){
            im_check.setBackground(context.getResources().getDrawable(R.drawable.group_checked));
        }else {
            im_check.setBackground(context.getResources().getDrawable(R.drawable.group_check_no));
        }
        Glide.with(context).load(item.getHeadImgUrl()).error(R.drawable.pic_error).into(user_image);
        // Registers the remove button as a child-click view, so its taps go to the adapter's
        // OnItemChildClickListener.
        helper.addOnClickListener(new int[]{R.id.ll_remove});
        RelativeLayout rl_details = helper.getView(R.id.rl_details);
        rl_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In selection mode the tap goes to mSelectListener, which must be set before
                // then; otherwise it navigates to the profile route with the user id and two fixed
                // origin strings.
                if (item.isShow_check()){
                    currentPosition = helper.getLayoutPosition();
                    mSelectListener.onItemSelect(currentPosition, item);
                }else {
                    ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                            .withString("userId", item.getUserId())
                            .withString("KEY_FROM_ADD_NEW_TYPE", "16")
                            .withString("KEY_FROM_ADD_TYPE", "6")
                            .navigation();
                }
            }
        });
    }

    /**
     * Lets the hosting screen receive row taps made while checkboxes are shown, along with the
     * row's position and User.
     */
    public interface OnItemSelectListener {

        void onItemSelect(int position, User item);

    }
}
