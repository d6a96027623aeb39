/*
 * Binds social feed posts (DynamicBean) into a RecyclerView, picking a row layout from each post's
 * item type. convert first fills the parts every row shares: avatar, name, time with a pinned
 * icon, circle and game tags, text, location, topic chips, own-post visibility status, praise,
 * comment and collect. It then dispatches to a binder for single image, image grid, voice or
 * video. The forwarded variants draw the original post through setTransmitContent and call the
 * same binder with isTransmit set, so it reads getTransmitBody. They then replace tv_content with
 * a forwarding chain parsed as JSON from the post text. Voice playback is shared by all rows
 * through currentVoiceView, flag and one RxJava ticker, and onPause stops playback and ends the
 * ticker.
 */
package com.evrinia.yueliao.module_dynamic.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.request.target.SimpleTarget;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrinia.yueliao.module_base.base.db.bean.DownBean;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.thread.download.DownloadManager;
import com.evrinia.yueliao.module_base.base.util.file.XfileUtil;
import com.evrinia.yueliao.module_base.base.util.photo.GlideUtils;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.view.define.PraiseView;
import com.evrinia.yueliao.module_base.base.view.define.SpannableFoldTextView;
import com.evrinia.yueliao.module_base.base.view.listview.ItemClickListener;
import com.evrinia.yueliao.module_base.base.webview.HtmlUtils;
import com.evrinia.yueliao.module_base.funtion.audio.voice.ListVideoUtil;
import com.evrinia.yueliao.module_base.funtion.audio.voice.VoiceManager;
import com.evrinia.yueliao.module_base.funtion.audio.voice.VoiceView;
import com.evrinia.yueliao.module_base.funtion.audio.voice.XSeekBar;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.PublicMessageBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.ShortVideoControlView;
import com.evrinia.yueliao.module_base.funtion.group.MucFileBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_dynamic.R;
import com.evrinia.yueliao.module_dynamic.detail.WebActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Rows are built by BaseMultiItemQuickAdapter from the type-to-layout pairs registered in the
 * constructors; mContext, used throughout, is the adapter's context supplied by that base class.
 */
public class MultiItemAdapter extends com.chad.library.adapter.base.BaseMultiItemQuickAdapter<DynamicBean, BaseViewHolder> {
    private ImageView ivMask;
    private ImageView iv_mask_longitudinal;
    /**
     * Stays empty unless the three-argument constructor supplies a value.
     */
    private String show_circle_type = "";

    /**
     * These four limits are in dp and go through dp2px before use; the minimums are the thresholds
     * below which getScaleSize enlarges an image, and the maximums cap image and video box sizes.
     */
    public final static int IMAGE_X_MIN_SIZE = 180;
    public final static int IMAGE_Y_MIN_SIZE = 180;
    public final static int IMAGE_X_MAX_SIZE = 226;
    public final static int IMAGE_Y_MAX_SIZE = 306;

    public final static int video_max_height = 306;// 最大高度
    public final static int video_max_width = 226;// 最大宽度

    /**
     * Voice bubble width bounds in dp, interpolated linearly by clip length over 0 to 60, so a
     * length of 30 gives 150 + 0.5 × 98 = 199 dp; lengths above 60 go past the upper bound, for
     * example 90 gives 297 dp.
     */
    public final static int voice_min_width = 150;
    public final static int voice_max_width = 248;

    /**
     * Shared list video player: voice playback pauses it, the video control view reads its volume
     * for the mute icon, and the voice button toggles silent play on it.
     */
    ListVideoUtil listVideoUtil;
    private OnTopicClickListener onTopicClickListener;
    private OnGirdImageClickListener onGirdImageClickListener;

    /**
     * The VoiceView that owns the current voice playback; every playback UI update (animation,
     * seek bar, progress) goes to this one view, and click handlers compare against it to decide
     * between stop and switch.
     */
    private VoiceView currentVoiceView;
    /**
     * isType records whether the synchronously sized video is portrait and chooses which layout
     * params the control view gets; isTypeSlongitudinal plays the same role for sizes found later
     * in the bitmap callback.
     */
    private boolean isType = true;
    private boolean isTypeSlongitudinal = true;
    /**
     * Same list reference that was handed to the base adapter.
     */
    List<DynamicBean> data;

    /**
     * Parses the forwarding chain, which forwarded posts keep as a JSON array in their own body
     * text.
     */
    Gson gson = new Gson();

    /**
     * Registered each time playVoice starts a clip; it resets whichever view is currentVoiceView
     * when the event arrives, and every callback except onStartPlay clears flag so the 300 ms
     * ticker stops writing progress.
     */
    private VoiceManager.VoicePlayListener voicePlayListener = new VoiceManager.VoicePlayListener() {
        @Override
        public void onFinishPlay(String path) {
            if (currentVoiceView != null) {
                currentVoiceView.stopAnim();
                currentVoiceView.setSeekBarVisibility(View.INVISIBLE);
                // Only a finished clip rewinds the progress to zero; onStopPlay leaves the bar
                // where it stopped.
                currentVoiceView.updateProgress(0);
            }
            flag = false;
        }

        @Override
        public void onStopPlay(String path) {
            if (currentVoiceView != null) {
                currentVoiceView.stopAnim();
                currentVoiceView.setSeekBarVisibility(View.INVISIBLE);
            }
            flag = false;
        }

        @Override
        public void onErrorPlay() {
            if (currentVoiceView != null) {
                currentVoiceView.stopAnim();
            }
            flag = false;
        }

        @Override
        public void onStartPlay() {
            if (currentVoiceView == null)
                return;
            // The seek bar is shown only for clips whose VoiceManager duration reaches 10000;
            // convertVoiceItem and the ticker apply the same split, with convertVoiceItem
            // comparing the resource length against 10.
            if (VoiceManager.instance().getDuration() < 10000) {
                currentVoiceView.setSeekBarVisibility(View.INVISIBLE);
            } else {
                currentVoiceView.setSeekBarVisibility(View.VISIBLE);
            }
        }
    };


    /**
     * Registers one layout per item type; the three-argument constructor does the same and also
     * stores show_circle_type.
     */
    public MultiItemAdapter(List<DynamicBean> data, ListVideoUtil listVideoUtil) {
        super(data);
        this.listVideoUtil = listVideoUtil;
        this.data = data;
        // type_system_notice and type_invisible get a layout here but have no case in convert's
        // switch, so their rows receive only the shared header and footer binding.
        addItemType(DynamicBean.type_system_notice, R.layout.item_dynamic_squre_system_notice);
        addItemType(DynamicBean.type_single_image, R.layout.item_dynamic_image_one);
        addItemType(DynamicBean.type_grid_image, R.layout.item_dynamic_image_grid);
        addItemType(DynamicBean.type_voice, R.layout.item_dynamic_voice);
        addItemType(DynamicBean.type_short_video, R.layout.item_dynamic_video3);
        addItemType(DynamicBean.type_invisible, R.layout.item_dynamic_invisible);

        addItemType(DynamicBean.type_transmit_single_image, R.layout.item_transmit_single_image);
        addItemType(DynamicBean.type_transmit_grid_image, R.layout.item_transmit_grid_image);
        addItemType(DynamicBean.type_transmit_voice, R.layout.item_transmit_voice);
        addItemType(DynamicBean.type_transmit_short_video, R.layout.item_transmit_short_video2);
        addItemType(DynamicBean.type_transmit_invisible, R.layout.item_transmit_invisible);
        // One pool shared by every image grid in every row, so cell views from one post's grid are
        // reused by the next post's grid.
        recycledViewPool = new RecyclerView.RecycledViewPool();
    }

    public MultiItemAdapter(List<DynamicBean> data, ListVideoUtil listVideoUtil, String show_circle_type) {
        super(data);
        this.listVideoUtil = listVideoUtil;
        this.data = data;
        this.show_circle_type = show_circle_type;
        addItemType(DynamicBean.type_system_notice, R.layout.item_dynamic_squre_system_notice);
        addItemType(DynamicBean.type_single_image, R.layout.item_dynamic_image_one);
        addItemType(DynamicBean.type_grid_image, R.layout.item_dynamic_image_grid);
        addItemType(DynamicBean.type_voice, R.layout.item_dynamic_voice);
        addItemType(DynamicBean.type_short_video, R.layout.item_dynamic_video3);
        addItemType(DynamicBean.type_invisible, R.layout.item_dynamic_invisible);

        addItemType(DynamicBean.type_transmit_single_image, R.layout.item_transmit_single_image);
        addItemType(DynamicBean.type_transmit_grid_image, R.layout.item_transmit_grid_image);
        addItemType(DynamicBean.type_transmit_voice, R.layout.item_transmit_voice);
        addItemType(DynamicBean.type_transmit_short_video, R.layout.item_transmit_short_video2);
        addItemType(DynamicBean.type_transmit_invisible, R.layout.item_transmit_invisible);
        recycledViewPool = new RecyclerView.RecycledViewPool();
    }

    OnTransmitUserClickListner onTransmitUserClickListner;

    /**
     * Listener for taps on a forwarder's or original author's name inside forwarded text spans.
     */
    public OnTransmitUserClickListner getOnTransmitUserClickListner() {
        return onTransmitUserClickListner;
    }

    public void setOnTransmitUserClickListner(OnTransmitUserClickListner onTransmitUserClickListner) {
        this.onTransmitUserClickListner = onTransmitUserClickListner;
    }

    /**
     * Binds one row; views missing from a row's layout come back null from getView, which is why
     * most sections check before use.
     */
    @Override
    protected void convert(BaseViewHolder helper, DynamicBean item) {
        // Taps on these child ids go to the adapter's item-child click listener set by the owning
        // screen; registration happens before the early return so type -1 rows still report
        // clicks.
        helper.addOnClickListener(R.id.iv_collect, R.id.container, R.id.recyclerview, R.id.tv_location, R.id.ll_show_circle, R.id.recyclerview_topics
                , R.id.iv_avatar, R.id.tv_name, R.id.tv_content, R.id.tv_send_to_other, R.id.tv_comment, R.id.praiseView, R.id.iv_more_action, R.id.tv_confirm, R.id.constraint_transmit, R.id.tv_transmit_content
        ,R.id.ll_show_game);
        // Items of type -1 stop here with no content bound.
        if (item.getItemType() == -1) {
            return;
        }

        RoundedImageView ivAvatar = helper.getView(R.id.iv_avatar);
        PublicMessageBean.Body body = item.getBody();
        // The avatar is looked up by user id, not by a URL carried in the post.
        AvatarHelper.getInstance().displayPersonalAvatar(item.getUserId(), ivAvatar, true);
        helper.setText(R.id.tv_name, item.getNickName());
        ImageView system_flag = helper.getView(R.id.img_system_flag);
        ImageView more_action = helper.getView(R.id.iv_more_action);

        LinearLayout ll_five = helper.getView(R.id.ll_five);
        RoundedImageView iv_five = helper.getView(R.id.five_image);
        TextView tv_five_title = helper.getView(R.id.five_title);
        // The five-link card shows an icon and title when present; otherwise it is hidden so a
        // recycled row does not keep the previous post's card.
        if (item.getFiveLink() == null) {
            ll_five.setVisibility(View.GONE);
        } else {
            com.bumptech.glide.Glide.with(mContext).load(item.getFiveLink().getIconUri()).centerCrop().into(iv_five);
            tv_five_title.setText(item.getFiveLink().getTitle());
            ll_five.setVisibility(View.VISIBLE);
        }
        // The link is read from the item when tapped, not captured at bind time; the card is GONE
        // whenever the link is null, so it cannot be tapped then.
        ll_five.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("url",item.getFiveLink().getUri());
                intent.putExtra("title",item.getFiveLink().getTitle());
                mContext.startActivity(intent);
            }
        });

        // 系统账号发布的动态
        if (TextUtils.equals("10000", item.getUserId())) {
            // For the account id matched above, the system badge shows and the more-actions menu
            // is hidden.
            system_flag.setVisibility(View.VISIBLE);
            more_action.setVisibility(View.GONE);
        } else {
            if (system_flag != null) {
                system_flag.setVisibility(View.GONE);
            }
            if (more_action != null) {
                more_action.setVisibility(View.VISIBLE);
            }
        }

        TextView tv_time = helper.getView(R.id.tv_time);

        // Time text is formatted relative to now with the row's own context.
        helper.setText(R.id.tv_time, TimeUtil.getFriendlyTimeDesc(helper.itemView.getContext(), item.getTime()));


        // Circle tag is hidden when the circle name is empty and filled otherwise.
        LinearLayout ll_show_circle = helper.getView(R.id.ll_show_circle);
        TextView tv_circle = helper.getView(R.id.tv_circle);
        if (TextUtils.isEmpty(item.getCircleName())) {
            if (ll_show_circle != null) {
                ll_show_circle.setVisibility(View.GONE);
            }
        } else {
            if (ll_show_circle != null) {
                ll_show_circle.setVisibility(View.VISIBLE);
            }
            if (tv_circle != null) {
                tv_circle.setText(item.getCircleName());
            }

        }

        // Same show-or-hide rule as the circle tag, driven by the game name.
        LinearLayout ll_show_game = helper.getView(R.id.ll_show_game);
        TextView tv_game = helper.getView(R.id.tv_game);
        if (TextUtils.isEmpty(item.getGameName())) {
            if (ll_show_game != null) {
                ll_show_game.setVisibility(View.GONE);
            }
        } else {
            if (ll_show_game != null) {
                ll_show_game.setVisibility(View.VISIBLE);
            }
            if (tv_game != null) {
                tv_game.setText(item.getGameName());
            }

        }

        // The pinned icon appears only when stick is 1 and the expiry, compared with
        // System.currentTimeMillis, is still in the future; every other case clears the drawable
        // so a recycled row loses an earlier post's icon.
        if (item.getStick() == 1) {
            if (item.getStickExpTime() < System.currentTimeMillis()) {
                tv_time.setCompoundDrawables(null, null, null, null);
            } else {
                //  置顶并没有到期

                Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_overheard);
                // setCompoundDrawables draws a drawable with its current bounds, so bounds must be
                // set to the intrinsic size first or the icon would not appear.
                drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
                tv_time.setCompoundDrawables(drawable, null, null, null);
            }
        } else {
            tv_time.setCompoundDrawables(null, null, null, null);
        }
        SpannableFoldTextView spannableFoldTextView = helper.getView(R.id.tv_content);
        if (spannableFoldTextView != null) {
            // Collapses any fold state left from the post this recycled view last showed.
            spannableFoldTextView.setExpand(false);
            // Line breaks become \r\n before HtmlUtils builds the span string; empty text skips
            // the conversion and hides the view below.
            CharSequence content = TextUtils.isEmpty(body.getText()) ? "" : HtmlUtils.transform200SpanString(body.getText().replaceAll("\n","\r\n"), true);
            if (TextUtils.isEmpty(body.getText())) {
                spannableFoldTextView.setVisibility(View.GONE);
            } else {
                spannableFoldTextView.setVisibility(View.VISIBLE);
                spannableFoldTextView.setText(content);
            }
        }


        // Location row is shown only when the post carries a location string.
        if (helper.getView(R.id.tv_location) != null) {
            if (TextUtils.isEmpty(item.getLocation())) {
                helper.getView(R.id.tv_location).setVisibility(View.GONE);
            } else {
                helper.getView(R.id.tv_location).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_location, item.getLocation());
            }
        }

        // Topic chips get a new flexbox manager and adapter on every bind, laid out left to right
        // and wrapping onto new lines; with no topics the list is hidden.
        RecyclerView recyclerview_topics = helper.getView(R.id.recyclerview_topics);
        if (recyclerview_topics != null) {
            if (item.getTopicNames() != null && item.getTopicNames().size() > 0) {
                recyclerview_topics.setVisibility(View.VISIBLE);
                FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(recyclerview_topics.getContext());
                FlexboxLayoutManager manager = new FlexboxLayoutManager(recyclerview_topics.getContext());
                manager.setFlexDirection(FlexDirection.ROW);
                manager.setJustifyContent(JustifyContent.FLEX_START);
                manager.setFlexWrap(FlexWrap.WRAP);

                recyclerview_topics.setLayoutManager(manager);
                recyclerview_topics.setAdapter(getTopicsAdapter(item.getTopicNames()));
            } else {
                recyclerview_topics.setVisibility(View.GONE);
            }
        }

        // Visibility status is shown only on the signed-in user's own posts, with tip text and
        // icon both looked up by the post's visible value.
        TextView tv_status = helper.getView(R.id.tv_status);
        if (tv_status != null) {
            if (!TextUtils.isEmpty(item.getUserId()) && item.getUserId().equals(CoreManager.getSelf(mContext).getUserId())) {
                tv_status.setVisibility(View.VISIBLE);
                tv_status.setText(DynamicBean.VISIABLE_STATUS_TIPS_MAP.get(item.getVisible()));
                Drawable drawable = null;
                // Any exception from the icon lookup or resource load is swallowed, leaving
                // drawable null so no icon is applied.
                try {
                    drawable = mContext.getResources().getDrawable(DynamicBean.VISIABLE_STATUS_ICON_MAP.get(item.getVisible()));
                } catch (Exception e) {

                }

                if (drawable != null) {
                    drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
                    tv_status.setCompoundDrawables(drawable, null, null, null);
                }
            } else {
                tv_status.setVisibility(View.GONE);
            }
        }

        // The second setText argument is true when the post is not yet praised; a null count shows
        // empty text.
        PraiseView praiseView = helper.getView(R.id.praiseView);
        if (praiseView != null) {
            if (item.getCount() != null) {
                praiseView.setText(item.getPraiseCountString(), item.getIsPraise() == 0);
            } else {
                praiseView.setText("", item.getIsPraise() == 0);
            }


            // Progress 0 or 1 and the matching text style mark the not-praised and praised states.
            if (item.getIsPraise() == 0) {
                praiseView.setProgress(0);
                praiseView.setTextAppearance(mContext, R.style.dynamic_not_praise);
            } else {
                praiseView.setProgress(1);
                praiseView.setTextAppearance(mContext, R.style.dynamic_praise);
            }
        }

        TextView tv_comment = helper.getView(R.id.tv_comment);
        if (tv_comment != null) {
            // A different comment icon is used when isAllowComment is anything but 1.
            if (item.getIsAllowComment() == 1) {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_trend_comment);
                drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
                tv_comment.setCompoundDrawables(drawable, null, null, null);
            } else {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_trend_comment_1);
                drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
                tv_comment.setCompoundDrawables(drawable, null, null, null);
            }

            if (tv_comment != null) {
                tv_comment.setText(item.getCommentCountString());
            }
        }

        LottieAnimationView mCollectBtn = helper.getView(R.id.iv_collect);

        if (mCollectBtn != null) {
            // Collect state is shown by jumping the Lottie animation to its end (1) or start (0).
            if (item.getIsCollect() == 1) {
                mCollectBtn.setProgress(1);
            } else {
                mCollectBtn.setProgress(0);
            }
        }

        // Dispatch uses the holder's view type; types with no case here keep only the shared
        // binding done above.
        switch (helper.getItemViewType()) {

            case DynamicBean.type_single_image:
                convertSingleImage(helper, item, false);
                break;
            case DynamicBean.type_grid_image:
                convertGridImage(helper, item, false);
                break;
            case DynamicBean.type_voice:
                convertVoiceItem(helper, item, false);
                break;
            case DynamicBean.type_short_video:
                convertVideoItem(helper, item, false);
                break;
            case DynamicBean.type_transmit_single_image:
                convertTransmitSingleImage(helper, item);
                break;
            case DynamicBean.type_transmit_grid_image:
                convertTransmitGridImage(helper, item);
                break;
            case DynamicBean.type_transmit_voice:
                convertTransmitVoiceItem(helper, item);
                break;
            case DynamicBean.type_transmit_short_video:
                convertTransmitVideoItem(helper, item);
                break;
            case DynamicBean.type_transmit_invisible:
                convertTransmitInvisible(helper, item);
                break;


        }







    }

    /**
     * 新类型视频
     */
    private void convertVideoItem(BaseViewHolder helper, DynamicBean bean, boolean isTransmit) {
        // Video rows size a cover image from the body's stored width and height when both are
        // known, otherwise from the thumbnail bitmap once loaded, then size the player container
        // and control overlay to match.
        PublicMessageBean.Body body;
        if (isTransmit) {
            body = bean.getTransmitBody();
        } else {
            body = bean.getBody();
        }


        // Only the first image, the video thumbnail, is used as the cover.
        List<PublicMessageBean.Resource> images = body.getImages();
        final ImageView ivMask = helper.getView(R.id.iv_mask);
        final ImageView iv_mask_longitudinal = helper.getView(R.id.iv_mask_longitudinal);

        // These params are read before any change and reused after the branch to size the
        // container and control view.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivMask.getLayoutParams();
        RelativeLayout.LayoutParams lp_rl = (RelativeLayout.LayoutParams) iv_mask_longitudinal.getLayoutParams();
        // Reset so a portrait value from an earlier row cannot carry over when this post has no
        // stored size.
        isType = false;
        if (images != null && images.size() > 0) {
            ivMask.setVisibility(View.VISIBLE);
            // With stored dimensions, sizing is done now. Example for portrait 720×1280 at density
            // 3: getVideoScaleSize gives 516×918 for the cover, and the blurred backdrop spans the
            // screen width at 918 px.
            if (body.getHeight() != 0 && body.getWidth() != 0) {
                int height = body.getHeight();
                int width = body.getWidth();
                int[] videoScaleSize = new int[2];
                if (height > width) {
                    videoScaleSize = getVideoScaleSize(ivMask.getContext(), width, height);
                    // isType is a field shared by every row. It is reset on each bind and only set
                    // here when the body carries a portrait size, and the control view layout below
                    // reads it.
                    isType = true;
                    lp_rl.height = videoScaleSize[1];
                    lp_rl.width = ScreenUtil.getScreenWidth(ivMask.getContext());
                    iv_mask_longitudinal.setLayoutParams(lp_rl);
                } else {
                    // Landscape, and also square since the test above is strictly height > width:
                    // width fills the screen less 32 dp and height keeps the ratio. At 1080 px
                    // width and density 3, maxWidth is 984; a 1920×1080 video gives rate ≈ 1.951
                    // and vHeight ≈ 553.
                    isType = false;
                    int screenWidth = ScreenUtil.getScreenWidth(ivMask.getContext());
                    int maxWidth = screenWidth - ScreenUtil.dp2px(ivMask.getContext(), 32);
                    float rate = width * 1.0f / maxWidth;
                    int vHeight = (int) (height / rate);
                    videoScaleSize[0] = maxWidth;
                    videoScaleSize[1] = vHeight;
                }

                // Params are applied only when the size changed, avoiding a new layout pass when a
                // row is rebound at the same size.
                if (videoScaleSize[1] != layoutParams.height || videoScaleSize[0] != layoutParams.width) {
                    layoutParams.height = videoScaleSize[1];
                    layoutParams.width = videoScaleSize[0];
                    ivMask.setLayoutParams(layoutParams);
                }
                // The same thumbnail is loaded blurred into the full-width backdrop and sharp into
                // the cover; the backdrop is visible only for portrait videos.
                GlideUtils.loadImageFuzzy(mContext, iv_mask_longitudinal, images.get(0).getThumbnailUrl(),
                        0, 0);
                GlideUtils.loadImage(mContext, ivMask, images.get(0).getThumbnailUrl(), 0, 0);
                if (isType) {
                    iv_mask_longitudinal.setVisibility(View.VISIBLE);
                } else {
                    iv_mask_longitudinal.setVisibility(View.GONE);
                }

            } else {
                // Without stored dimensions the thumbnail is fetched as a bitmap, its size decides
                // the layout, and the size is written back into the body so later binds of this
                // post take the synchronous path.
                final PublicMessageBean.Body finalbody = body;
                com.bumptech.glide.Glide.with(ivMask)
                        .asBitmap()
                        .load(images.get(0).getThumbnailUrl())
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {

                                if (resource == null) {
                                    return;
                                }
                                int height = resource.getHeight();
                                int width = resource.getWidth();

                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivMask.getLayoutParams();
                                // Stored sizes are replaced only when both width and height differ
                                // from the bitmap's.
                                if (finalbody.getHeight() != height && finalbody.getWidth() != width) {
                                    finalbody.setHeight(height);
                                    finalbody.setWidth(width);
                                    if (height > width) {
                                        int[] videoScaleSize = getVideoScaleSize(ivMask.getContext(), width, height);
                                        lp_rl.height = videoScaleSize[1];
                                        lp_rl.width = ScreenUtil.getScreenWidth(ivMask.getContext());
                                        iv_mask_longitudinal.setLayoutParams(lp_rl);
                                        isTypeSlongitudinal = true;
                                    } else {
                                        int screenWidth = ScreenUtil.getScreenWidth(ivMask.getContext());
                                        int maxWidth = screenWidth - ScreenUtil.dp2px(ivMask.getContext(), 32);
                                        float rate = width * 1.0f / maxWidth;
                                        int vHeight = (int) (height / rate);
                                        layoutParams.height = vHeight;
                                        layoutParams.width = maxWidth;
                                        isTypeSlongitudinal = false;
                                    }
                                    ivMask.setLayoutParams(layoutParams);
                                }
                                GlideUtils.loadImageFuzzy(mContext, iv_mask_longitudinal, images.get(0).getThumbnailUrl(),
                                        0, 0);
                                GlideUtils.loadImage(mContext, ivMask, images.get(0).getThumbnailUrl(), 0, 0);
                                // When the stored size already matched, visibility follows
                                // whatever isTypeSlongitudinal last held, since it is shared by
                                // every row.
                                if (isTypeSlongitudinal) {
                                    iv_mask_longitudinal.setVisibility(View.VISIBLE);
                                } else {
                                    iv_mask_longitudinal.setVisibility(View.GONE);
                                }
                            }
                        });
            }

        }


        // Runs right after the branch above; in the bitmap path the callback has not run yet, so
        // the container copies ivMask's params as they stand at bind time.
        FrameLayout videoview_container = helper.getView(R.id.videoview_container);
        RelativeLayout.LayoutParams container_lp = (RelativeLayout.LayoutParams) videoview_container.getLayoutParams();
        container_lp.width = layoutParams.width;
        container_lp.height = layoutParams.height;
        videoview_container.setLayoutParams(container_lp);

        // Portrait videos give the control view the backdrop's full-width params; landscape ones
        // give it the cover's params.
        List<PublicMessageBean.Resource> videos = body.getVideos();
        if (videos != null && videos.size() > 0) {
            ShortVideoControlView controlView = helper.getView(R.id.view_controll);
            if (isType) {
                controlView.setLayoutParams(lp_rl);
            } else {
                controlView.setLayoutParams(layoutParams);
            }
            // The mute icon follows the shared player's volume, with 0 meaning muted.
            controlView.setVoiceIconState(listVideoUtil.getVolume() == 0);
            // Only the active (playing) row shows live progress; its position comes from
            // ListVideoUtil.progressMap keyed by message id, falling back to the bean's own
            // current position.
            if (bean.isActive()) {
                controlView.setProgressVisibility(View.VISIBLE);
                controlView.setPauseVisibilty(View.GONE);
                controlView.hideLoading();
                Integer progress = ListVideoUtil.progressMap.get(bean.getMessageId());
                if (progress != null) {
                    controlView.updateProgress(bean.getDuration(), progress);
                } else {
                    controlView.updateProgress(bean.getDuration(), bean.getCurrent());
                }

                // The controller is installed only while this row is active.
                controlView.setController(new ShortVideoControlView.VideoViewController() {

                    /**
                     * 声音控制按钮点击
                     */
                    @Override
                    public void onVoiceClick(ImageView img) {
                        if (listVideoUtil != null) {
                            listVideoUtil.toggleSlientPlay();
                        }
                        // The icon is refreshed after the toggle so it reflects the player's new
                        // volume.
                        controlView.setVoiceIconState(listVideoUtil.getVolume() == 0);
                    }

                    @Override
                    public void onPauseClick(ImageView img) {

                        // Pressing pause-overlay hides the button, resumes the shared player and
                        // brings back the progress bar.
                        img.setVisibility(View.GONE);
                        listVideoUtil.onResume();
                        controlView.setProgressVisibility(View.VISIBLE);
                    }
                });
            } else {
                // Inactive rows show a zeroed, hidden progress bar and a visible pause button.
                controlView.setProgressVisibility(View.GONE);
                controlView.updateProgress(0, 0);
                controlView.setPauseVisibilty(View.VISIBLE);
            }
        } else {
            Log.e("dev", "videos is null or size is zero");
        }

    }

    /**
     * 计算竖屏视频适配屏幕的尺寸，横屏视频返回 {0, 0}
     *
     * @param videoWidth  视频真实宽度
     * @param videoHeight 视频真实高度
     */

    public static final int[] getVideoScaleSize(Context context, int videoWidth, int videoHeight) {
        // Only portrait or square input is scaled: height is fixed at IMAGE_Y_MAX_SIZE in px and
        // width keeps the ratio; landscape input gets {0, 0}. Example at density 2 for 1080×1920:
        // maxH = 612, width = 1080 × 612 / 1920 = 344, result {344, 612}.
        int[] scaleSize = new int[2];
        if (videoWidth <= videoHeight) {
            // 竖屏
            int maxH = dp2px(context, IMAGE_Y_MAX_SIZE);//最大的高度
            int maxW = dp2px(context, IMAGE_X_MAX_SIZE);//最大的宽度
            int w = (int) (videoWidth * (maxH * 1.0f / videoHeight));
            scaleSize[0] = w;//保持原视频比例
            scaleSize[1] = maxH;
        }
        return scaleSize;
    }

    /**
     * Rounds half up: 306 dp at density 2.625 is 803.25, plus 0.5, truncated to 803 px.
     */
    public static int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


    private void convertVoiceItem(BaseViewHolder helper, DynamicBean bean, boolean isTransmit) {
        // Long presses on the voice bubble go to the adapter's item-child long-click listener.
        helper.addOnLongClickListener(R.id.view_voice);
        PublicMessageBean.Body body;
        if (isTransmit) {
            body = bean.getTransmitBody();
        } else {
            body = bean.getBody();
        }

        List<PublicMessageBean.Resource> audios = body.getAudios();
        VoiceView voiceView = helper.getView(R.id.view_voice);

        voiceView.setVisibility(View.VISIBLE);
        if (audios != null && audios.size() > 0) {
            PublicMessageBean.Resource audio = audios.get(0);
            // The initial max progress is the resource length; once playback runs, the ticker
            // replaces it with VoiceManager's duration.
            voiceView.setMaxProgress((int) audio.getLength());
            voiceView.setTime(audio.getLength() + "''");

            // Rows that do not own playback hide the seek bar; the owning row, while playing,
            // shows it only for lengths of 10 or more.
            if (voiceView != currentVoiceView) {
                voiceView.setSeekBarVisibility(View.INVISIBLE);
            } else {
                if (VoiceManager.instance().getState() == VoiceManager.STATE_PLAY) {
                    if (audio.getLength() < 10) {
                        voiceView.setSeekBarVisibility(View.INVISIBLE);
                    } else {
                        voiceView.setSeekBarVisibility(View.VISIBLE);
                    }
                }
            }
            // The tag marks a VoiceView that already has a seek listener, so recycled views do not
            // collect one listener per bind; the listener seeks whatever clip VoiceManager is
            // playing.
            if (voiceView.getTag(R.id.view_voice) == null) {
                voiceView.setTag(R.id.view_voice, Boolean.TRUE);
                voiceView.getSeekBar().addOnProgressChangeListener(new XSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(int progress) {
                        VoiceManager.instance().seek(progress);
                    }
                });
            }
            /*修改VoiceView的长度，根据音频的大小变化*/
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) voiceView.getLayoutParams();
            // Bubble width depends on clip length: below 10 it is the minimum, otherwise
            // interpolated as explained at voice_min_width.
            if (audio.getLength() < 10) {
                layoutParams.width = ScreenUtil.dp2px(voiceView.getContext(), voice_min_width);
            } else {
                int width = voice_min_width + (int) (audio.getLength() * 1.0f / 60 * (voice_max_width - voice_min_width));
                layoutParams.width = ScreenUtil.dp2px(voiceView.getContext(), width);
            }

            voiceView.setLayoutParams(layoutParams);


            // A tap maps the audio URL to a local file: the name is the text after the last slash
            // and the type comes from the lowercased text after the last dot, so a URL ending in
            // voice.AMR gives name voice.AMR and suffix amr; no dot gives an empty suffix.
            voiceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MucFileBean fileBean = new MucFileBean();
                    fileBean.setUrl(audios.get(0).getOriginalUrl());
                    String name = audio.getOriginalUrl().substring(audio.getOriginalUrl().lastIndexOf("/") + 1, audio.getOriginalUrl().length());
                    int sufStart = audio.getOriginalUrl().lastIndexOf(".");
                    String suffix = sufStart > -1 ? audio.getOriginalUrl().substring(sufStart + 1).toLowerCase() : "";
                    int type = XfileUtil.getFileType(suffix);
                    fileBean.setUrl(audio.getOriginalUrl());
                    fileBean.setName(name);
                    fileBean.setSize(audio.getSize());
                    fileBean.setType(type);
                    String fileDir = DownloadManager.instance().getFileDir();
                    String fileName = fileDir + File.separator + name;
                    File file = new File(fileName);
                    fileBean.setFilePath(file.getAbsolutePath());
                    // Download state chooses the action: start a download that plays on
                    // completion, or toggle playback of the existing file; while a download is
                    // already running the tap does nothing.
                    int state = DownloadManager.instance().getDownloadState(fileBean).state;

                    if (state != DownloadManager.STATE_DOWNLOADED && state != DownloadManager.STATE_DOWNLOADING) {
                        //下载文件
                        DownloadManager.DownLoadObserver downloadObserver = new DownloadManager.DownLoadObserver() {
                            @Override
                            public void onDownLoadInfoChange(DownBean downBean) {


                                //下载完成后播放
                                if (downBean.state == DownloadManager.STATE_DOWNLOADED) {

                                    // Tapping the view that is currently playing, with the player
                                    // not finished, stops it; any other case stops the previous
                                    // view and plays this one.
                                    if (currentVoiceView != null && currentVoiceView == voiceView
                                            && VoiceManager.instance().getState() != VoiceManager.STATE_FINISH) {
                                        //再次点击自己，则停止播放
                                        if (currentVoiceView == voiceView) {
                                            currentVoiceView.stopAnim();
                                            currentVoiceView.updateProgress(0);
                                            VoiceManager.instance().stop();

                                        }

                                    } else {
                                        //如果有其他的语音在播放，则停止和复位它
                                        flag = false;
                                        if (currentVoiceView != null) {
                                            currentVoiceView.stopAnim();
                                            currentVoiceView.updateProgress(0);

                                            VoiceManager.instance().stop();

                                        }
                                        currentVoiceView = voiceView;
                                        //开始播放
                                        playVoice(file.getAbsolutePath());
                                    }
                                    DownloadManager.instance().deleteObserver(this);


                                }
                            }
                        };
                        DownloadManager.instance().addObserver(downloadObserver);
                        DownloadManager.instance().download(fileBean);

                    } else if (state == DownloadManager.STATE_DOWNLOADED) {

                        // Same toggle as the download callback, except stopping here also hides
                        // the seek bar.
                        if (currentVoiceView != null && currentVoiceView == voiceView && VoiceManager.instance().getState() != VoiceManager.STATE_FINISH) {
                            if (currentVoiceView == voiceView) {
                                currentVoiceView.stopAnim();
                                currentVoiceView.updateProgress(0);
                                currentVoiceView.setSeekBarVisibility(View.GONE);
                                VoiceManager.instance().stop();
                            }

                        } else {
                            flag = false;
                            if (currentVoiceView != null) {
                                currentVoiceView.stopAnim();
                                currentVoiceView.updateProgress(0);
                                VoiceManager.instance().stop();

                            }
                            currentVoiceView = voiceView;
                            playVoice(file.getAbsolutePath());
                        }

                    }
                }
            });

        } else {
            voiceView.setVisibility(View.GONE);
        }
    }

    /**
     * True while the ticker should push position into currentVoiceView; playVoice sets it when
     * starting, and stop, finish, error, pause and switching clear it.
     */
    private boolean flag = false;

    /**
     * Starts the clip when the player is not playing: animation, flag and ticker first, then the
     * video player is paused so both are not heard together, then playback and the listener. If
     * the player is already playing, this call pauses it instead.
     */
    private void playVoice(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        int state = VoiceManager.instance().getState();

        //播放器未播放，则开始播放
        if (state != VoiceManager.STATE_PLAY) {

            if (currentVoiceView != null) {
                currentVoiceView.startAnim();
            }
            flag = true;
            timer();
            listVideoUtil.onPause();
            VoiceManager.instance().play(path);

            VoiceManager.instance().addVoicePlayListener(voicePlayListener);

        } else if (state == VoiceManager.STATE_PLAY) {
            flag = false;
            VoiceManager.instance().pause();
            currentVoiceView.stopAnim();
        }
    }

    /**
     * One ticker subscription for the whole adapter, created lazily by timer() and released and
     * nulled in onPause.
     */
    io.reactivex.disposables.Disposable dispose = null;

    /**
     * Ticks every 300 ms on the main thread and updates only while flag is true, so it keeps
     * running idle between clips; it reads currentVoiceView without a null check. An error
     * disposes the subscription.
     */
    private void timer() {
        if (dispose == null) {
            dispose = Observable.interval(300, TimeUnit.MILLISECONDS)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer<Long>() {
                        @Override
                        public void accept(Long t) throws Exception {
                            if (flag) {
                                int currentPosition = VoiceManager.instance().getCurrentPosition();
                                int duration = VoiceManager.instance().getDuration();
                                currentVoiceView.setMaxProgress(duration);
                                if (VoiceManager.instance().getDuration() < 10000) {
                                    currentVoiceView.setSeekBarVisibility(View.INVISIBLE);
                                } else {
                                    currentVoiceView.setSeekBarVisibility(View.VISIBLE);
                                }
                                currentVoiceView.updateProgress(currentPosition);
                            }
                        }
                    }, new io.reactivex.functions.Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            dispose.dispose();
                        }
                    });
        }
    }

    /**
     * Assigned in both constructors and handed to every grid's RecyclerView in convertGridImage.
     */
    RecyclerView.RecycledViewPool recycledViewPool;


    /**
     * 新类型的图片集
     */
    private void convertGridImage(BaseViewHolder helper, DynamicBean item, final boolean isTransmit) {
        // Images come from the forwarded body when isTransmit is set; the grid gets a new manager,
        // adapter and touch listener on each bind but shares the adapter-wide view pool.
        List<PublicMessageBean.Resource> images;
        if (isTransmit) {
            images = item.getTransmitBody().getImages();
        } else {
            images = item.getBody().getImages();
        }
        final RecyclerView recyclerView = helper.getView(R.id.recyclerview_grid);
        GridLayoutManager manager;
        List<PublicMessageBean.Resource> temp = new ArrayList<>();

        /**
         * 图片数量为4的时候，显示为田，其实是9宫格样式
         */
        if (images.size() == 4) {
            // With images A, B, C, D the list becomes A, B, blank, C, D across 3 columns, so the
            // rows read A B and C D. The blank has no thumbnail set and an empty original URL, so
            // its cell draws a transparent shape and is skipped when click positions are counted.
            temp.add(images.get(0));
            temp.add(images.get(1));
            PublicMessageBean.Resource resource = new PublicMessageBean.Resource();
            resource.setOriginalUrl(""); //隐藏占位view
            temp.add(resource);
            temp.add(images.get(2));
            temp.add(images.get(3));
        }

        // Two images use 2 columns; every other count, including the padded four, uses 3.
        if (images.size() == 2) {
            manager = new GridLayoutManager(recyclerView.getContext(), 2, GridLayoutManager.VERTICAL, false);
        } else {
            manager = new GridLayoutManager(recyclerView.getContext(), 3, GridLayoutManager.VERTICAL, false);
        }

        // Prefetching 9 covers the largest grid of three full rows.
        manager.setInitialPrefetchItemCount(9);
        recyclerView.setLayoutManager(manager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setRecycledViewPool(recycledViewPool);
        // The padded list replaces the original only for exactly four images; this is also why a
        // tap's position must skip the blank cell.
        MyGridViewAdapter adapter = new MyGridViewAdapter(item, images.size() == 4 ? temp : images, recyclerView.getContext(), onGirdImageClickListener, recyclerView);
        recyclerView.setAdapter(adapter);

        // Item clicks and long clicks are ignored here; the RecyclerView-level callback reports
        // the tap with a null image view, an empty url and position 0.
        ItemClickListener itemClickListener = new ItemClickListener(mContext, new ItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onRecyclerViewClick() {
                onGirdImageClickListener.onImageClick(isTransmit, recyclerView, null, item, "", 0);

            }
        });
        recyclerView.addOnItemTouchListener(itemClickListener);
        // Each bind adds another touch listener and attach-state listener. Both are removed when a
        // grid child detaches, so listeners from earlier binds of a recycled row are dropped once
        // their cells go.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                recyclerView.removeOnItemTouchListener(itemClickListener);
                recyclerView.removeOnChildAttachStateChangeListener(this);


            }
        });

    }

    /**
     * Single images are sized from stored dimensions when known, then loaded as a bitmap whose
     * real size corrects the layout and is saved back into the image resource.
     */
    private void convertSingleImage(BaseViewHolder helper, DynamicBean item, boolean isTransmit) {
        final PublicMessageBean.Body body;
        if (isTransmit) {
            body = item.getTransmitBody();
        } else {
            body = item.getBody();
        }

        final ImageView ivImage = helper.getView(R.id.iv_image);
        // The tag lets the async callback see whether this ImageView has since been rebound to a
        // different post's body.
        ivImage.setTag(R.id.iv_image, body);
        if (body.getImages() != null && body.getImages().size() > 0 && !TextUtils.isEmpty(body.getImages().get(0).getThumbnailUrl())) {
            ivImage.setVisibility(View.VISIBLE);
            // Known width and height size the view now, so the row does not jump when the bitmap
            // arrives.
            if ((body.getImages().get(0).getHeight() != 0 && body.getImages().get(0).getWidth() != 0)) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) ivImage.getLayoutParams();
                float[] scaleSize = getScaleSize(ivImage.getContext(),
                        body.getImages().get(0).getWidth(),
                        body.getImages().get(0).getHeight());
                layoutParams.height = (int) scaleSize[1];
                layoutParams.width = (int) scaleSize[0];
                ivImage.setLayoutParams(layoutParams);
            }
            com.bumptech.glide.Glide.with(ivImage)
                    .asBitmap()
                    .load(body.getImages().get(0).getThumbnailUrl())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {

                            // A recycled view now showing another post fails the tag check and is
                            // left alone.
                            if (resource == null || ivImage.getTag(R.id.iv_image) != body) {
                                return;
                            }
                            int height = resource.getHeight();
                            int width = resource.getWidth();
                            // The stored size is replaced only when both dimensions differ; the
                            // scaled size is then recomputed from the bitmap.
                            if (body.getImages().get(0).getHeight() != height && body.getImages().get(0).getWidth() != width) {
                                body.getImages().get(0).setHeight(height);
                                body.getImages().get(0).setWidth(width);
                                float[] scaleSize = getScaleSize(ivImage.getContext(), width, height);
                                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) ivImage.getLayoutParams();
                                layoutParams.height = (int) scaleSize[1];
                                layoutParams.width = (int) scaleSize[0];
                                ivImage.setLayoutParams(layoutParams);
                            }
                            // The decoded bitmap is used only for its size; the picture itself is
                            // set through GlideUtils.
                            GlideUtils.loadImage(mContext, ivImage, body.getImages().get(0).getThumbnailUrl(), 0, 0);
                        }
                    });


        } else {
            ivImage.setVisibility(View.GONE);
        }
        // The click reads the first image at tap time and passes this binder's isTransmit flag
        // with position 0.
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onGirdImageClickListener != null) {
                    onGirdImageClickListener.onImageClick(isTransmit, null, ivImage, item, body.getImages().get(0).getThumbnailUrl(), 0);
                }
            }
        });


    }

    /**
     * Shows a forwarded post whose original is hidden or deleted: setTransmitContent draws the
     * author with no original text unless status is 0, the chain replaces tv_content, and status 2
     * selects the invisible tip while any other value selects the deleted tip.
     */
    private void convertTransmitInvisible(BaseViewHolder helper, DynamicBean item) {
        if (item.getTransmitBody() == null) return;
        PublicMessageBean.Body body = item.getTransmitBody();
        setTransmitContent(helper, body);
        // For forwarded posts the forwarder's own text is a JSON array of chain entries; Gson
        // returns null for empty input, and appendAndSetSpan then adds nothing, leaving tv_content
        // empty.
        String contentString = item.getBody().getText();
        final List<DynamicBean.TransmitDynamicBean> transmitTransmits = gson.fromJson(contentString, new TypeToken<List<DynamicBean.TransmitDynamicBean>>() {
        }.getType());
        setContentText(helper.getView(R.id.tv_content), transmitTransmits);
        String tipText;
        int status = item.getTransmitBody().getStatus();
        if (item.getTransmitBody().getStatus() == 2) {
            tipText = mContext.getResources().getString(R.string.tips_dynamic_status_invisiable);
        } else {
            tipText = mContext.getResources().getString(R.string.tips_dynamic_status_deleted);
        }
        helper.setText(R.id.tv_status_tips, tipText);

    }

    /**
     * Order matters: the original header is set, the video binder runs on the forwarded body, and
     * the chain overwrites the raw JSON that convert's shared step put into tv_content.
     */
    private void convertTransmitVideoItem(BaseViewHolder helper, DynamicBean item) {
        if (item.getTransmitBody() == null) return;
        PublicMessageBean.Body body = item.getTransmitBody();
        setTransmitContent(helper, body);
        convertVideoItem(helper, item, true);
        String contentString = item.getBody().getText();
        final List<DynamicBean.TransmitDynamicBean> transmitTransmits = gson.fromJson(contentString, new TypeToken<List<DynamicBean.TransmitDynamicBean>>() {
        }.getType());
        setContentText(helper.getView(R.id.tv_content), transmitTransmits);

    }

    /**
     * 转发的语音
     */
    private void convertTransmitVoiceItem(BaseViewHolder helper, DynamicBean item) {
        // Same sequence as the forwarded video, with the voice binder reading the forwarded body's
        // audio.
        if (item.getTransmitBody() == null) return;
        PublicMessageBean.Body body = item.getTransmitBody();
        setTransmitContent(helper, body);
        convertVoiceItem(helper, item, true);
        String contentString = item.getBody().getText();
        final List<DynamicBean.TransmitDynamicBean> transmitTransmits = gson.fromJson(contentString, new TypeToken<List<DynamicBean.TransmitDynamicBean>>() {
        }.getType());
        setContentText(helper.getView(R.id.tv_content), transmitTransmits);
    }

    /**
     * 转发的图片集
     */
    private void convertTransmitGridImage(BaseViewHolder helper, DynamicBean item) {
        // Same sequence as the other forwarded types, with the grid binder reading images from the
        // forwarded body.
        if (item.getTransmitBody() == null) return;
        PublicMessageBean.Body body = item.getTransmitBody();
        setTransmitContent(helper, body);
        convertGridImage(helper, item, true);
        String contentString = item.getBody().getText();
        final List<DynamicBean.TransmitDynamicBean> transmitTransmits = gson.fromJson(contentString, new TypeToken<List<DynamicBean.TransmitDynamicBean>>() {
        }.getType());

        setContentText(helper.getView(R.id.tv_content), transmitTransmits);
    }

    /**
     * 转发的单张图
     */
    private void convertTransmitSingleImage(BaseViewHolder helper, DynamicBean item) {
        // Same sequence as the other forwarded types, with the single-image binder reading the
        // forwarded body.
        if (item.getTransmitBody() == null) return;
        PublicMessageBean.Body body = item.getTransmitBody();
        setTransmitContent(helper, body);
        convertSingleImage(helper, item, true);
        String contentString = item.getBody().getText();
        final List<DynamicBean.TransmitDynamicBean> transmitTransmits = gson.fromJson(contentString, new TypeToken<List<DynamicBean.TransmitDynamicBean>>() {
        }.getType());

        setContentText(helper.getView(R.id.tv_content), transmitTransmits);
    }

    /**
     * LinkMovementMethod is what lets the ClickableSpans built by appendAndSetSpan receive taps;
     * the hint is made transparent so no hint text shows behind an empty result.
     */
    private void setContentText(TextView contentTv, List<DynamicBean.TransmitDynamicBean> transmitTransmits) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        appendAndSetSpan(builder, transmitTransmits);
        contentTv.setHintTextColor(Color.TRANSPARENT);
        contentTv.setText(builder);
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void appendAndSetSpan(SpannableStringBuilder builder, List<DynamicBean.TransmitDynamicBean> transmitTransmits) {
        if (transmitTransmits == null || builder == null) {
            return;
        }
        for (int i = 0; i < transmitTransmits.size(); i++) {
            final DynamicBean.TransmitDynamicBean transmitDynamicBean = transmitTransmits.get(i);
            if (i == 0) {
                String source = transmitDynamicBean.getFromText();
                builder.append(source);
            } else {
                int startPos = builder.length();
                String source = "@" + transmitDynamicBean.getFromUserName() + " ：" + transmitDynamicBean.getFromText();
                builder.append(source);
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        Log.i("dev", "onClick1");
                        if (onTransmitUserClickListner != null) {
                            onTransmitUserClickListner.onClickTransmitUser(transmitDynamicBean.getFromUserName(), transmitDynamicBean.getFromText(), transmitDynamicBean.getFromUserId());
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        TextPaint paint = ds;
                        // Link color is set here and the underline and shadow removed, so names
                        // render as plain colored text.
                        paint.setColor(mContext.getResources().getColor(R.color.color_5187AF));
                        paint.setUnderlineText(false);
                        paint.clearShadowLayer();

                    }
                }, startPos, startPos + 1 + transmitDynamicBean.getFromUserName().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
    }

    private void setTransmitContent(BaseViewHolder helper, final PublicMessageBean.Body transmitBody) {

        SpannableFoldTextView tvTransmitContent = helper.getView(R.id.tv_transmit_content);

        //处理5Link
        LinearLayout ll_five = helper.getView(R.id.ll_five_transmit);
        RoundedImageView iv_five = helper.getView(R.id.five_image_transmit);
        TextView tv_five_title = helper.getView(R.id.five_title_transmit);

        if (transmitBody.getFiveLinkbody() == null) {
            ll_five.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(transmitBody.getFiveLinkbody().getIconUri())) {
                com.bumptech.glide.Glide.with(mContext).load(transmitBody.getFiveLinkbody().getIconUri()).centerCrop().into(iv_five);
            }
            if (!TextUtils.isEmpty(transmitBody.getFiveLinkbody().getTitle())) {
                tv_five_title.setText(transmitBody.getFiveLinkbody().getTitle());
            }
            ll_five.setVisibility(View.VISIBLE);
        }
        // Resets the fold state left from whatever post this recycled view showed before.
        tvTransmitContent.setExpand(false);
        try {
            String str;
            if (transmitBody.getStatus() == 0) {
                str = "@" + transmitBody.getUserNickName() + "： " + transmitBody.getText();

            } else {
                str = "@" + transmitBody.getUserNickName() + "： ";
            }
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (onTransmitUserClickListner != null) {
                        onTransmitUserClickListner.onClickTransmitUser(transmitBody.getUserNickName(), "", transmitBody.getUserId());
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    TextPaint paint = ds;
                    paint.setColor(mContext.getResources().getColor(R.color.color_5187AF));
                }
            };

            spannableStringBuilder.setSpan(clickableSpan, 0, transmitBody.getUserNickName().length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            tvTransmitContent.setText(spannableStringBuilder);
            tvTransmitContent.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            tvTransmitContent.setText("");
        }
    }

    /**
     * 计算适配的屏幕尺寸
     *
     * @param videoWidth  真实宽度
     * @param videoHeight 真实高度
     */

    private float[] getScaleSize(Context context, float videoWidth, float videoHeight) {
        // Fits an image box between the dp bounds in px. At density 2 (min 360, maxW 452, maxH
        // 612): 1200×400 gives 452×204; 2000×400 has ratio 0.2 and gives 452×306; 300×200 gives
        // 452×301; a square gives 452×452.
        float[] scaleSize = new float[2];
        int minW = ScreenUtil.dp2px(context, IMAGE_X_MIN_SIZE);// 宽度不足180的按180请求
        int minH = ScreenUtil.dp2px(context, IMAGE_Y_MIN_SIZE);//高度不足180的按180请求

        int maxW = ScreenUtil.dp2px(context, IMAGE_X_MAX_SIZE);// 最大宽度为226
        int maxH = ScreenUtil.dp2px(context, IMAGE_Y_MAX_SIZE);//最大高度为306
        if (videoWidth > videoHeight) {
            //横图
            if (videoWidth < minW) {
                //宽度不足最小宽度的图片按最大宽度计算
                scaleSize[0] = maxW;//请求最大的宽度
                float v = videoHeight * 1.0f / videoWidth;
                scaleSize[1] = scaleSize[0] * v;//保持原视频比例
            } else {
                float r = videoHeight * 1.0f / videoWidth;
                // 通过宽高比算高度
                if (r < 0.3) {
                    // Very wide images (height under 0.3 of width) get half the maximum height;
                    // integer division gives 612 / 2 = 306 at density 2.
                    scaleSize[1] = maxH / 2;
                } else {
                    scaleSize[1] = (int) (r * maxH) > maxH ? maxH : (int) (r * maxH);
                }
                scaleSize[0] = maxW;
            }
        } else if (videoWidth == videoHeight) {
            // Squares use the maximum width for both sides.
            scaleSize[1] = maxW;
            scaleSize[0] = maxW;
        } else {
            if (videoHeight < minH) {
                //高度不足最小高度的图片按最小尺寸计算
                scaleSize[0] = minH;
                // Short portrait images get a fixed width and height by ratio, capped at maxH:
                // 100×150 at density 2 gives width 360, rate 0.278, height 540.
                float rate = videoWidth * 1.0f / scaleSize[0];
                scaleSize[1] = Math.min(videoHeight / rate, maxH);//保持原视频比例
            } else {
                // Taller portrait images take full maximum height and width by ratio: 600×1200 at
                // density 2 gives 306×612; below ratio 0.3 the width is fixed at half of maxH.
                float v = videoWidth * 1.0f / videoHeight;
                // 通过宽高比算宽度
                if (v < 0.3) {
                    scaleSize[0] = maxH / 2;
                } else {
                    scaleSize[0] = (int) (v * maxH) > maxH ? maxH : (int) (v * maxH);
                }
                scaleSize[1] = maxH;
            }
        }
        return scaleSize;
    }


    /**
     * Each topic is shown with a leading "#"; tapping the name passes the topic at that position
     * to onTopicClickListener, when one is set.
     */
    private BaseQuickAdapter<String, BaseViewHolder> getTopicsAdapter(final List<String> topics) {
        BaseQuickAdapter<String, BaseViewHolder> topicsAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_dynamic_topic, topics) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                helper.addOnClickListener(new int[]{R.id.tv_name});
                helper.setText(R.id.tv_name, "#" + item);
            }
        };

        topicsAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.tv_name) {
                    if (onTopicClickListener != null) {
                        onTopicClickListener.onTopicClick(topics.get(position));
                    }
                }
            }
        });

        return topicsAdapter;
    }

    /**
     * Called by the host when pausing: a playing clip is stopped and its view reset, and the
     * ticker is disposed and nulled so the next playVoice creates a fresh one. The video player is
     * not touched here.
     */
    public void onPause() {
        int state = VoiceManager.instance().getState();
        if (state == VoiceManager.STATE_PLAY) {
            if (currentVoiceView != null) {
                currentVoiceView.stopAnim();
                currentVoiceView.updateProgress(0);
                currentVoiceView.setSeekBarVisibility(View.INVISIBLE);
            }
            VoiceManager.instance().stop();
        }
        if (dispose != null) {
            dispose.dispose();
            dispose = null;
        }
    }

    public interface OnVideoItemVoiceBtnClick {
        void onVoiceBtnClick(DynamicBean bean);
    }

    public interface OnTopicClickListener {
        void onTopicClick(String topic);
    }

    public void setOnTopicClickListener(OnTopicClickListener onTopicClickListener) {
        this.onTopicClickListener = onTopicClickListener;
    }

    /**
     * url is the tapped image's thumbnail (empty for a tap on the grid background) and pos its
     * index among the real images; recyclerView and imageView are null when the tap came from the
     * other kind of view.
     */
    public interface OnGirdImageClickListener {
        void onImageClick(boolean isTransmit, RecyclerView recyclerView, View imageView, DynamicBean dynamicBean, String url, int pos);
    }

    public interface OnTransmitUserClickListner {
        void onClickTransmitUser(String fromUserName, String fromText, String fromUserId);
    }

    public void setOnGirdImageClickListener(OnGirdImageClickListener onGirdImageClickListener) {
        this.onGirdImageClickListener = onGirdImageClickListener;
    }


    /**
     * Inner class so image loads can use the outer adapter's mContext; data may include the blank
     * placeholder added by convertGridImage for four images.
     */
    public class MyGridViewAdapter extends RecyclerView.Adapter<MyGridViewAdapter.GridViewHolder> {
        List<PublicMessageBean.Resource> data;
        RecyclerView recyclerView;

        public List<PublicMessageBean.Resource> getData() {
            return data;
        }

        Context context;
        OnGirdImageClickListener onGirdImageClickListener;
        DynamicBean dynamicBean;

        public MyGridViewAdapter(DynamicBean dynamicBean, List<PublicMessageBean.Resource> data, Context context, OnGirdImageClickListener onGirdImageClickListener, RecyclerView recyclerView) {
            this.data = data;
            this.recyclerView = recyclerView;
            this.context = context;
            this.onGirdImageClickListener = onGirdImageClickListener;
            this.dynamicBean = dynamicBean;
        }

        @NonNull
        @Override
        public GridViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_dynamic_image, null);
            return new GridViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final GridViewHolder gridViewHolder, final int position) {

            // Cells with no thumbnail, such as the placeholder, load a transparent rounded shape,
            // which also replaces any image left from the cell's previous use.
            if (!TextUtils.isEmpty(data.get(position).getThumbnailUrl())) {
                com.bumptech.glide.Glide.with(mContext).load(data.get(position).getThumbnailUrl()).centerCrop().into(gridViewHolder.ivRoundRect);
            } else {
                com.bumptech.glide.Glide.with(mContext).load(R.drawable.shape_corner_8dp_solid_transparent).centerCrop().into(gridViewHolder.ivRoundRect);
            }

            gridViewHolder.ivRoundRect.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (onGirdImageClickListener != null) {
                        // pos counts entries with a non-empty original URL before the tapped one,
                        // so the blank cell is skipped: tapping C in A, B, blank, C, D yields 2,
                        // C's index in the original four.
                        String cacheFilePath1 = data.get(position).getOriginalUrl();
                        int pos = 0;
                        for (int i = 0; i < data.size(); i++) {
                            PublicMessageBean.Resource resource = data.get(i);
                            if (resource.getOriginalUrl().equals(cacheFilePath1)) {
                                break;
                            }
                            if (!TextUtils.isEmpty(resource.getOriginalUrl()))
                                pos++;
                        }
                        // The transmit flag passed here comes from the body's type value, not from
                        // convertGridImage's isTransmit parameter.
                        onGirdImageClickListener.onImageClick(dynamicBean.getBody().getType() == 7, recyclerView, gridViewHolder.ivRoundRect, dynamicBean, data.get(position).getThumbnailUrl(), pos);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty.
            return data == null ? 0 : data.size();
        }

        class GridViewHolder extends RecyclerView.ViewHolder {
            public RoundedImageView ivRoundRect;

            public GridViewHolder(@NonNull View itemView) {
                super(itemView);
                // The rounded image view is the only child the grid cell binds.
                ivRoundRect = itemView.findViewById(R.id.iv_grid_image);
            }
        }

    }

}
