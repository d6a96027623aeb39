/*
 * Binds posts to a feed row showing an avatar, a name, text, an optional circle tag, and praise,
 * comment and share counts. It registers the row's tappable children with the base adapter's
 * child-click handling. Two views from the latest bound row are kept in fields so that setNum and
 * setHide can change them later from outside.
 */
package com.evrinia.yueliao.module_game.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.base.util.SharePreferencesMap;
import com.evrinia.yueliao.module_base.base.webview.HtmlUtils;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_game.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class VideoListAdapter extends BaseQuickAdapter<DynamicBean, BaseViewHolder> {

    private Context context;

    public VideoListAdapter(int layoutResId, Context context) {
        super(layoutResId);
        this.context = context;
    }

    private OnItemSelectListener mSelectListener;


    private int currentPosition;


    public void setOnItemSelectListener(OnItemSelectListener selectListener) {
        mSelectListener = selectListener;
    }


    /**
     * These fields are overwritten on every convert, so they point at the most recently bound row,
     * which need not be the one the caller means. Both stay null until the first bind, so setNum
     * and setHide need at least one row bound first.
     */
    private ImageView    show_circle;
    private TextView     tv_comment_num;

    /**
     * num is shown as plain decimal text, so 12 becomes "12". The next bind of that row overwrites
     * it with getCommentCountString.
     */
    public void  setNum(int num) {
        tv_comment_num.setText(num+"");
    }
    public void setHide() {
        show_circle.setVisibility(View.GONE);
    }
    private boolean mLoading = false;

    @Override
    protected void convert(BaseViewHolder helper, final DynamicBean item) {
        RoundedImageView avatar = helper.getView(R.id.iv_avatar);
        ImageView praiseView = helper.getView(R.id.praiseView);
         show_circle = helper.getView(R.id.show_circle);
         tv_comment_num = helper.getView(R.id.tv_comment_num);
       LinearLayout ll_show_circle=helper.getView(R.id.ll_show_circle);

        AvatarHelper.getInstance().displayPersonalAvatar(item.getUserId(), avatar, true);

        helper.setText(R.id.tv_name, item.getNickName());
        CharSequence contentText = HtmlUtils.transform200SpanString(item.getBody().getText().replaceAll("\n", "\r\n"), true);
        helper.setText(R.id.tv_title, contentText);
        if (TextUtils.isEmpty(item.getCircleName())){
            ll_show_circle.setVisibility(View.GONE);
        }else{
            ll_show_circle.setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_circle,  item.getCircleName());
        }

        // The praise block runs only when the layout has a praiseView; otherwise the praise count
        // keeps whatever the layout gives it.
        if (praiseView != null) {
            if (item.getCount() != null) {
                // Concatenating with the empty string turns the int count into text; a missing
                // count object shows an empty label.
                helper.setText(R.id.tv_praise_num, "" + item.getCount().getPraise());
            } else {
                helper.setText(R.id.tv_praise_num, "");
            }

            // 0 means not praised; any other value shows the red icon.
            if (item.getIsPraise() == 0) {  //未点赞
                praiseView.setBackgroundResource(R.drawable.icon_like);
            } else {  //已点赞
                praiseView.setBackgroundResource(R.drawable.icon_like_red);
            }
        }

        helper.setText(R.id.tv_comment_num, item.getCommentCountString());
        // Shares and forwards are added together, so 3 shares and 2 forwards show "5"; a missing
        // count shows empty.
        helper.setText(R.id.tv_share_num, item.getCount() != null ? "" + (item.getCount().getShare() + item.getCount().getForward()) : "");
        // When the first_circle preference is set, the circle marker is hidden on every row.
        // Otherwise it follows whether the post has a circle name, like the circle row above.
        if(SharePreferencesMap.getFirstCircle(mContext,"first_circle")){
            show_circle.setVisibility(View.GONE);
        }else{
            if(!TextUtils.isEmpty(item.getCircleName())){
                show_circle.setVisibility(View.VISIBLE);
            }else{
                show_circle.setVisibility(View.GONE);
            }
        }
        // These ids are registered with BaseQuickAdapter, so taps on them reach the adapter's
        // item-child click listener together with the row position.
        helper.addOnClickListener(new int[]{R.id.ll_show_circle,R.id.show_circle,R.id.rl_comment, R.id.praiseView,  R.id.rl_send_to_other,R.id.iv_avatar});

    }



    public interface OnItemSelectListener {
        void onItemSelect(int position, DynamicBean bean);
    }
}
