/*
 * Binds a user's saved items into a multi-type RecyclerView list, picking a layout per item type
 * and filling it from a CollectionEveryBean. Saved messages (image, video, document, voice, text,
 * link, game link) read the bean's flat fields. Saved dynamics read its DynamicBean, and forwarded
 * dynamics also get a tappable "@name" header for the source post and a chain of forwarder lines
 * parsed from JSON in the outer body text. Dynamic voice clips download through DownloadManager
 * and play through VoiceManager, and the adapter keeps one current VoiceView, a shared flag and an
 * RxJava interval that together drive its progress. Image taps in nested grids and taps on
 * forwarded user names go to listeners set from outside.
 */
package com.evrinia.yueliao.module_im.chat.collect;

import android.content.Context;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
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
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrinia.yueliao.module_base.base.db.bean.DownBean;
import com.evrinia.yueliao.module_base.base.db.bean.MessageExtra;
import com.evrinia.yueliao.module_base.base.db.dao.MessageExtraDao;
import com.evrinia.yueliao.module_base.base.thread.download.DownloadManager;
import com.evrinia.yueliao.module_base.base.util.file.GetFileSizeUtil;
import com.evrinia.yueliao.module_base.base.util.file.XfileUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.photo.FrescoUtil;
import com.evrinia.yueliao.module_base.base.util.photo.GlideUtils;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_base.base.util.tools.StringUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.view.define.HttpTextView;
import com.evrinia.yueliao.module_base.base.view.define.SpannableFoldTextView;
import com.evrinia.yueliao.module_base.base.view.listview.ItemClickListener;
import com.evrinia.yueliao.module_base.base.webview.HtmlUtils;
import com.evrinia.yueliao.module_base.funtion.audio.voice.VoiceAnimView;
import com.evrinia.yueliao.module_base.funtion.audio.voice.VoiceManager;
import com.evrinia.yueliao.module_base.funtion.audio.voice.VoicePlayer;
import com.evrinia.yueliao.module_base.funtion.audio.voice.VoiceView;
import com.evrinia.yueliao.module_base.funtion.audio.voice.XSeekBar;
import com.evrinia.yueliao.module_base.funtion.collection.CollectionEveryBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.PublicMessageBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.ShortVideoControlView;
import com.evrinia.yueliao.module_base.funtion.group.MucFileBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_base.funtion.video.utils.MediaPlayerUtil;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.chat.chatHolder.ImageViewHolder;
import com.evrinia.yueliao.module_im.chat.chatHolder.VideoViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CollectionAdapter extends BaseMultiItemQuickAdapter<CollectionEveryBean, BaseViewHolder> {

    /**
     * Widths in dp for dynamic voice bubbles, turned into pixels with ScreenUtil.dp2px in
     * convertDynamicVoiceItem. Clips under 10 seconds get voice_min_width. Longer clips grow from
     * it by their length as a fraction of 60 seconds, times the 98 dp gap between the two
     * constants.
     */
    public static final int voice_max_width = 218;
    public static final int voice_min_width = 120;
    /**
     * One Gson instance, reused to parse the forwarder chain of every forwarded dynamic on each
     * bind.
     */
    private Gson gson = new Gson();
    /**
     * Set to true when playVoice starts a clip. The timer pushes progress only while it is set.
     * The finish, stop, error and pause paths clear it, and the click paths clear it just before
     * playVoice sets it again.
     */
    private boolean flag = false;
    /**
     * Handle of the progress interval. Null means no interval is running, so the next timer() call
     * starts a new one.
     */
    io.reactivex.disposables.Disposable dispose = null;
    /**
     * The VoiceView of the dynamic clip started most recently. Playback callbacks and timer ticks
     * update only this view, and click handlers compare against it to choose between stopping and
     * playing.
     */
    private VoiceView currentVoiceView;
    /**
     * The one pending download observer for a dynamic voice click. A later click that needs a
     * download removes this observer before it registers its own.
     */
    private DownloadManager.DownLoadObserver voiceDownloadObserver;

    private   OnGirdImageClickListener onGirdImageClickListener;

    /**
     * Registers one layout per item type. These numbers and the DynamicBean constants must match
     * the cases in convert, because the base adapter inflates by the item's type and convert
     * dispatches on the same value. Types 1 to 7 map to saved-message layouts and the rest to
     * saved or forwarded dynamics.
     */
    public CollectionAdapter(List<CollectionEveryBean> data) {
        super(data);
        addItemType(1, R.layout.item_collection_img);
        addItemType(3, R.layout.item_collection_document);
        addItemType(5, R.layout.item_collection_text);
        addItemType(2, R.layout.item_collection_video);
        addItemType(4, R.layout.item_collection_voice);
        addItemType(6, R.layout.item_collection_link);
        addItemType(7, R.layout.item_collection_game_link);

        addItemType(DynamicBean.type_single_image, R.layout.item_collection_dynamic_single_image);
        addItemType(DynamicBean.type_grid_image, R.layout.item_collection_dynamic_grid_image);
        addItemType(DynamicBean.type_short_video, R.layout.item_collection_dynamic_video);
        addItemType(DynamicBean.type_voice, R.layout.item_collection_dynamic_voice);
        addItemType(DynamicBean.type_invisible, R.layout.item_collection_dynamic_invisible);

        addItemType(DynamicBean.type_transmit_single_image, R.layout.item_collection_dynamic_transmit_single_image);
        addItemType(DynamicBean.type_transmit_grid_image, R.layout.item_collection_dynamic_transmit_grid_image);
        addItemType(DynamicBean.type_transmit_short_video, R.layout.item_collection_dynamic_transmit_video);
        addItemType(DynamicBean.type_transmit_voice, R.layout.item_collection_dynamic_transmit_voice);
        addItemType(DynamicBean.type_transmit_invisible, R.layout.item_collection_dynamic_transmit_invisible);

    }

    /**
     * Added to VoiceManager on every play, and resets the shared current view. On finish it also
     * rewinds progress to 0, on stop it only stops the animation and hides the seek bar, and on
     * error it only stops the animation. Each path clears flag, so the timer disposes itself on
     * its next tick.
     */
    private VoiceManager.VoicePlayListener voicePlayListener = new VoiceManager.VoicePlayListener() {
        @Override
        public void onFinishPlay(String path) {
            if (currentVoiceView != null) {
                currentVoiceView.stopAnim();
                currentVoiceView.setSeekBarVisibility(View.INVISIBLE);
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
            if (currentVoiceView == null) {
                return;
            }
            // Short clips keep the seek bar hidden. The bar shows only when VoiceManager reports a
            // duration of 10000 or more.
            if (VoiceManager.instance().getDuration() < 10000) {
                currentVoiceView.setSeekBarVisibility(View.INVISIBLE);
            } else {
                currentVoiceView.setSeekBarVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * One view pool shared by every nested grid RecyclerView, so image cells dropped by one row's
     * grid can be reused by another row's grid.
     */
    private RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();

    /**
     * Binds the parts that all layouts share: check box, avatar, name, time, delete button and,
     * for dynamics, the body text. It then hands off to the per-type binder chosen by the view
     * type.
     */
    @Override
    protected void convert(BaseViewHolder helper, CollectionEveryBean item) {

        // One id list serves every layout. Taps on these children go to the adapter's child click
        // listener, not to the item click.
        helper.addOnClickListener(new int[]{R.id.iv_check, R.id.tv_delete, R.id.iv_avatar, R.id.tv_name
                , R.id.iv_image, R.id.tv_bg, R.id.iv_doc_type_icon, R.id.tv_doc_name, R.id.tv_doc_size, R.id.iv_video
                , R.id.iv_game, R.id.tv_game_name, R.id.tv_desc
                , R.id.constraint_transmit, R.id.tv_transmit_content, R.id.iv_single_image
                , R.id.iv_transmit_mask, R.id.iv_mask,R.id.container
                ,R.id.tv_content});
        // The check image follows isChecked on every bind. Its visibility is set separately from
        // isEdit below, so the image is already correct whenever edit mode shows it.
        if(item.isChecked){
            helper.setImageResource(R.id.iv_check,R.mipmap.icon_checked);
        }else{
            helper.setImageResource(R.id.iv_check,R.mipmap.icon_checkedbox_normal);
        }

        ImageView ivCheck = helper.getView(R.id.iv_check);
        RoundedImageView ivAvatar = helper.getView(R.id.iv_avatar);

        // A dynamic takes name and avatar from the post author; any other item takes them from its
        // sender fields.
        if (item.getDynamic() != null) {
            helper.setText(R.id.tv_name, item.getDynamic().getNickName());

            AvatarHelper.getInstance().displayUrlAvatar(mContext, item.getDynamic().getUserId() + "", ivAvatar, true);
            // An invisible dynamic shows only a status tip. Content text is bound only
            // for the other dynamic types.
            if (item.getDynamic().getItemType() == DynamicBean.type_invisible) {
                convertInvibleItem(helper, item);
            }else{
                SpannableFoldTextView tvContent = helper.getView(R.id.tv_content);
                // Collapses the fold view, which a recycled row may have left expanded for another
                // item.
                tvContent.setExpand(false);
                // The body must be non-null here. Newlines are widened to "\r\n" before the span
                // transform.
                CharSequence transformString = TextUtils.isEmpty(item.getDynamic().getBody().getText()) ? "" : HtmlUtils.transform200SpanString(item.getDynamic().getBody().getText().replaceAll("\n", "\r\n"), true);
                if(TextUtils.isEmpty(item.getDynamic().getBody().getText())){
                    tvContent.setVisibility(View.GONE);
                }else{
                    tvContent.setVisibility(View.VISIBLE);
                    tvContent.setText(transformString);
                }


            }
        } else {
            helper.setText(R.id.tv_name, item.getFromNickName());
            AvatarHelper.getInstance().displayUrlAvatar(mContext, item.getFromUserId() + "", ivAvatar, true);
        }

        // getCreateTime holds seconds. Multiplying by the long literal 1000L yields milliseconds
        // in long arithmetic before formatting; for example, 90 becomes 90000.
        long createTime = item.getCreateTime() * 1000L;
        String format = TimeUtil.getFriendlyTimeDesc(mContext, createTime);
        helper.setText(R.id.tv_time, format);


        // The check box shows only in edit mode, and the delete button only when deleteAble. Both
        // are per-item flags read on each bind.
        if (item.isEdit) {
            ivCheck.setVisibility(View.VISIBLE);
        } else {
            ivCheck.setVisibility(View.GONE);
        }

        TextView btnDelete = helper.getView(R.id.tv_delete);
        if (item.deleteAble) {
            btnDelete.setVisibility(View.VISIBLE);
        } else {
            btnDelete.setVisibility(View.GONE);
        }



        // Dispatches on the view type, not on the dynamic's own type, so the type registered in
        // the constructor picks the binder. The plain invisible type has no case here; it is bound
        // above through the dynamic's item type. The forwarded invisible case passes only the
        // dynamic.
        switch (helper.getItemViewType()) {
            case 1:
                convertImageItem(helper, item);

                break;

            case 3:

                convertFileItem(helper, item);
                break;

            case 2:

                convertVideoItem(helper, item);
                break;

            case 4:

                convertVoiceItem(helper, item);
                break;

            case 5:

                convertTextItem(helper, item);
                break;

            case 6:

                convertLinkItem(helper, item);
                break;
            case 7:
                convertGameLinkItem(helper, item);
                break;
            case DynamicBean.type_single_image:
                convertDynamicSingleImageItem(helper, item, false);
                break;

            case DynamicBean.type_grid_image:
                convertDynamicGridImageItem(helper, item, false);
                break;

            case DynamicBean.type_short_video:
                convertDynamicVideoItem(helper, item, false);
                break;

            case DynamicBean.type_voice:
                convertDynamicVoiceItem(helper, item, false);
                break;
            case DynamicBean.type_transmit_single_image:
                convertDynamicTransmitSingleImageItem(helper, item);
                break;

            case DynamicBean.type_transmit_grid_image:
                convertDynamicTransmitGridImageItem(helper, item);
                break;

            case DynamicBean.type_transmit_short_video:
                convertDynamicTransmitVideoItem(helper, item);
                break;
            case DynamicBean.type_transmit_voice:
                convertDynamicTransmitVoiceItem(helper, item);
                break;
            case DynamicBean.type_transmit_invisible:
                convertTransmitInvisible(helper, item.getDynamic());
                break;
        }
    }

    /**
     * 不可见的动态
     */
    private void convertInvibleItem(BaseViewHolder helper, CollectionEveryBean item) {
        // States 3 and 4 show the deleted tip, and every other state shows the not-visible tip.
        // The forwarded variant in convertTransmitInvisible reads a different field and treats
        // status 2 as the not-visible case.
        String tips ;
        if(item.getDynamic().getState()==3||item.getDynamic().getState()==4){
            tips = mContext.getResources().getString(R.string.tips_dynamic_status_deleted);
        }else{
            tips = mContext.getResources().getString(R.string.tips_dynamic_status_invisiable);
        }
        helper.setText(R.id.tv_status_tips,tips);

    }

    /**
     * 动态 单张图片
     */
    private void convertDynamicSingleImageItem(BaseViewHolder helper, CollectionEveryBean item,boolean  isTransmit) {
        // Shared by the plain and forwarded single-image layouts. isTransmit picks the forwarded
        // post's body, and only the first image is shown.
        if (item.getDynamic() == null) {
            LogUtil.e("收藏的动态为空");
            return;
        }
        final PublicMessageBean.Body body ;
        if(isTransmit){
            body = item.getDynamic().getTransmitBody();
        }else{
            body = item.getDynamic().getBody();
        }


        final SimpleDraweeView ivSingleImage = helper.getView(R.id.iv_single_image);

        ivSingleImage.setVisibility(View.VISIBLE);

        if (item.getDynamic() != null && body != null && body.getImages() != null && body.getImages().size() > 0) {


            // With no stored size, Fresco loads the image first and the view is sized from the
            // decoded image. With a stored size, the view is sized up front and then loaded. Both
            // paths scale through ImageViewHolder.getImageScaleSize and write the result onto the
            // first image resource, not the body, so a body whose size is zero takes the
            // load-first path on every bind.
            if (body.getWidth() == 0 || body.getHeight() == 0) {
                FrescoUtil.loadImage(ivSingleImage, body.getImages().get(0).getThumbnailUrl(),new BaseControllerListener<ImageInfo>(){
                    @Override
                    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                        super.onFinalImageSet(id, imageInfo, anim);

                        if (imageInfo == null) {
                            return;
                        }
                        int height = imageInfo.getHeight();
                        int width = imageInfo.getWidth();

                        float[] imageScaleSize = ImageViewHolder.getImageScaleSize(ivSingleImage.getContext(), width, height);

                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) ivSingleImage.getLayoutParams();
                        layoutParams.height = (int) imageScaleSize[1];
                        layoutParams.width = (int) imageScaleSize[0];
                        body.getImages().get(0).setHeight(layoutParams.height);
                        body.getImages().get(0).setWidth(layoutParams.width);
                        ivSingleImage.setLayoutParams(layoutParams);

                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        LogUtil.e(" loadImage1 error  msg:"+throwable.getMessage());
                    }
                });
            }else{
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) ivSingleImage.getLayoutParams();

                float[] imageScaleSize = ImageViewHolder.getImageScaleSize(ivSingleImage.getContext(), body.getWidth(), body.getHeight());

                layoutParams.height = (int) imageScaleSize[1];
                layoutParams.width = (int) imageScaleSize[0];
                body.getImages().get(0).setHeight(layoutParams.height);
                body.getImages().get(0).setWidth(layoutParams.width);
                ivSingleImage.setLayoutParams(layoutParams);

                FrescoUtil.loadImage(ivSingleImage,body.getImages().get(0).getThumbnailUrl());

            }

        } else {
            ivSingleImage.setVisibility(View.GONE);
        }
    }


    /**
     * 动态语音
     */
    private void convertDynamicVoiceItem(BaseViewHolder helper, CollectionEveryBean item,boolean isTransmit) {
        LogUtil.i("convertDynamicVoiceItem");

        // Long clicks on the voice view go to the adapter's child long-click listener. The dynamic
        // and the chosen body must be non-null; only the forwarded caller checks this first.
        helper.addOnLongClickListener(R.id.view_voice);
        final PublicMessageBean.Body body ;
        if(isTransmit){
            body = item.getDynamic().getTransmitBody();
        }else{
            body = item.getDynamic().getBody();
        }
        final List<PublicMessageBean.Resource> audios = body.getAudios();

        final VoiceView voiceView = helper.getView(R.id.view_voice);

        if (audios != null && audios.size() > 0) {
            final PublicMessageBean.Resource audio = audios.get(0);
            voiceView.setVisibility(View.VISIBLE);
            voiceView.setMaxProgress((int) audio.getLength());
            voiceView.setTime(audio.getLength() + "''");

            // A recycled view that is not the current one hides its seek bar. The current one
            // shows the bar again only while VoiceManager reports state 2, the same state in which
            // playVoice pauses instead of playing.
            if (voiceView != currentVoiceView) {
                voiceView.setSeekBarVisibility(View.INVISIBLE);
            } else {
                if (VoiceManager.instance().getState() == 2) {
                    voiceView.setSeekBarVisibility(View.VISIBLE);
                }
            }

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) voiceView.getLayoutParams();
            //语音不够10秒的，长度为120dp。超出部分，每秒增加。增加的长度 = （最大在调度 - 最小长度）/ 60 增长的时间 = （时间 * 增加的长度 / 最大时间）
            if (audio.getLength() < 10) {
                layoutParams.width = ScreenUtil.dp2px(voiceView.getContext(), voice_min_width);
            } else {
                // Example: a 30-second clip gives 120 + (30 / 60) × 98 = 169 dp, which is then
                // converted to pixels.
                int d = (int) (voice_min_width + (audio.getLength() * 1.0f / 60.0f) * (voice_max_width - voice_min_width));
                layoutParams.width = ScreenUtil.dp2px(voiceView.getContext(), d);
            }
            voiceView.setLayoutParams(layoutParams);
            // The tag marks a view that already has its seek listener, so rebinding a recycled
            // view never adds a second one. Dragging seeks whatever VoiceManager is playing at the
            // time.
            if (voiceView.getTag(R.id.view_voice) == null) {
                voiceView.setTag(R.id.view_voice, Boolean.TRUE);
                voiceView.getSeekBar().addOnProgressChangeListener(new XSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(int progress) {
                        VoiceManager.instance().seek(progress);
                    }
                });
            }

            voiceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a file record for the clip. The name is the URL's last path segment,
                    // and the lowercased text after the last dot picks the file type; a URL ending
                    // "/a/clip.AMR" gives the name "clip.AMR" and the postfix "amr". The local
                    // path is the download directory plus that name.
                    final MucFileBean fileBean = new MucFileBean();
                    fileBean.setUrl(audios.get(0).getOriginalUrl());
                    String name =
                            audio.getOriginalUrl().substring(audio.getOriginalUrl().lastIndexOf("/") + 1, audio.getOriginalUrl().length());

                    int index = audio.getOriginalUrl().lastIndexOf(".");
                    String postfix = "";
                    if (index > -1) {
                        postfix = audio.getOriginalUrl().substring(index + 1).toLowerCase();
                    }

                    int fileType = XfileUtil.getFileType(postfix);

                    fileBean.setUrl(audio.getOriginalUrl());
                    fileBean.setName(name);
                    fileBean.setSize(audio.getSize());
                    fileBean.setType(fileType);

                    DownloadManager.instance();
                    String filePath = DownloadManager.getFileDir() + File.separator + name;
                    final File file = new File(filePath);

                    fileBean.setFilePath(file.getAbsolutePath());
                    int downloadState = DownloadManager.instance().getDownloadState(fileBean).state;
                    // A state of 5 is treated as already downloaded, so playback toggles at once.
                    // A state of 1 does nothing at all. Any other state starts a download, and
                    // playback begins once the observer sees this file in state 5.
                    if (downloadState != 5 && downloadState != 1) {
                        // Only one voice observer is kept. Removing the previous one means an
                        // earlier click whose download finishes later can no longer start
                        // playback.
                        if (voiceDownloadObserver != null) {
                            DownloadManager.instance().deleteObserver(voiceDownloadObserver);
                        }
                        voiceDownloadObserver = new DownloadManager.DownLoadObserver() {
                            @Override
                            public void onDownLoadInfoChange(DownBean downBean) {
                                // The event's state is checked together with the state of this
                                // clip's own file, so a finished download of some other file does
                                // not start this clip.
                                if (downBean.state == 5 && DownloadManager.instance().getDownloadState(fileBean).state == 5) {
                                    // Tapping the current clip while VoiceManager is not in state
                                    // 4 stops it and rewinds it. Otherwise any current clip is
                                    // stopped, this view becomes current, and it plays. The
                                    // already-downloaded branch below applies the same rule.
                                    if (currentVoiceView != null && currentVoiceView == voiceView && VoiceManager.instance().getState() != 4) {

                                        if (currentVoiceView == voiceView) {
                                            currentVoiceView.stopAnim();
                                            currentVoiceView.updateProgress(0);
                                            VoiceManager.instance().stop();//如果正好播放的也是当前语音，停止播放
                                        }
                                    } else {
                                        flag = false;
                                        if (currentVoiceView != null) {//有播放，先停止当前播放
                                            currentVoiceView.stopAnim();
                                            currentVoiceView.updateProgress(0);
                                            VoiceManager.instance().stop();//停止播放
                                        }
                                        currentVoiceView = voiceView;
                                        playVoice(file.getAbsolutePath());
                                    }

                                    // The observer is one-shot. It detaches itself as soon as it
                                    // sees state 5. A later click that starts another download
                                    // replaces it.
                                    DownloadManager.instance().deleteObserver(this);
                                    if (voiceDownloadObserver == this) {
                                        voiceDownloadObserver = null;
                                    }
                                }
                            }
                        };
                        DownloadManager.instance().addObserver(voiceDownloadObserver);
                        DownloadManager.instance().download(fileBean);
                    } else if (downloadState == 5) {
                        if (currentVoiceView != null && currentVoiceView == voiceView && VoiceManager.instance().getState() != 4) {

                            if (currentVoiceView == voiceView) {
                                currentVoiceView.stopAnim();
                                currentVoiceView.updateProgress(0);
                                VoiceManager.instance().stop();//停止播放

                            }
                        } else {
                            flag = false;
                            if (currentVoiceView != null) {//有播放，先停止当前播放
                                currentVoiceView.stopAnim();
                                currentVoiceView.updateProgress(0);
                                VoiceManager.instance().stop();//停止播放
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
     * 动态 视频
     */
    private void convertDynamicVideoItem(BaseViewHolder helper, CollectionEveryBean item,boolean isTransmit) {
        // Shared by the plain and forwarded video layouts, which use different mask ids. The first
        // image of the chosen body is the cover, and the body must be non-null.
        final PublicMessageBean.Body body ;
        if(isTransmit){
            body = item.getDynamic().getTransmitBody();
        }else{
            body = item.getDynamic().getBody();
        }

        List<PublicMessageBean.Resource> images = body.getImages();
        SimpleDraweeView ivMask = helper.getView(isTransmit?R.id.iv_transmit_mask:R.id.iv_mask);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) ivMask.getLayoutParams();

        if (images != null && images.size() > 0) {
            ivMask.setVisibility(View.VISIBLE);

            // Unknown size: the cover loads first and the view is sized from the decoded image.
            // That size is stored on the body, so the next bind of this item takes the sized
            // branch.
            if (body.getHeight() == 0 || body.getWidth() == 0) {
                LogUtil.i("视频宽高为0");

                FrescoUtil.loadImageControllerListener(ivMask, images.get(0).getThumbnailUrl(), new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                        if (imageInfo == null) {
                            return;
                        }
                        int height = imageInfo.getHeight();
                        int width = imageInfo.getWidth();

                        ConstraintLayout.LayoutParams videoLayoutParms = (ConstraintLayout.LayoutParams) ivMask.getLayoutParams();

                        if (body.getHeight() != height && body.getWidth() != width) {

                            body.setHeight(height);
                            body.setWidth(width);
                            // Portrait covers are scaled by VideoViewHolder.getVideoScaleSize.
                            // Landscape and square covers fill the screen width minus 32 dp and
                            // keep their aspect ratio.
                            if (height > width) {
                                float[] imageScaleSize = VideoViewHolder.getVideoScaleSize(ivMask.getContext(), width, height);

                                videoLayoutParms.width = (int) imageScaleSize[0];
                                videoLayoutParms.height = (int) imageScaleSize[1];

                            } else {
                                int expectWidth = ScreenUtil.getScreenWidth(ivMask.getContext()) - ScreenUtil.dp2px(ivMask.getContext(), 32);
                                videoLayoutParms.height = (int) (height / (width * 1.0f / expectWidth));
                                videoLayoutParms.width = expectWidth;
                            }
                            ivMask.setLayoutParams(videoLayoutParms);
                        }
                    }
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                    }
                });
            } else {
                LogUtil.i("视频宽高不为0");
                int height = body.getHeight();
                int width = body.getWidth();
                float videoScaleSize[] = new float[2];
                if (height > width) {
                    videoScaleSize = VideoViewHolder.getVideoScaleSize(ivMask.getContext(), width, height);
                } else {
                    // Example: a 1280 by 720 cover with an expected width of 1000 px gives a
                    // height of 720 / (1280 / 1000) = 562 px.
                    int expectWidth = ScreenUtil.getScreenWidth(ivMask.getContext()) - ScreenUtil.dp2px(ivMask.getContext(), 32);
                    videoScaleSize[1] = (int) (height / (width * 1.0f / expectWidth));
                    videoScaleSize[0] = expectWidth;
                }

                // Params are reassigned only when the size changed, so rebinding an item of the
                // same size asks for no new layout.
                if (videoScaleSize[1] != layoutParams.height || videoScaleSize[0] != layoutParams.width) {
                    layoutParams.height = (int) videoScaleSize[1];
                    layoutParams.width = (int) videoScaleSize[0];

                    ivMask.setLayoutParams(layoutParams);
                }
                // The original image is fetched into Fresco's bitmap cache ahead of time, while
                // the view shows the thumbnail.
                FrescoUtil.prefetchToBitmapCache(images.get(0).getOriginalUrl());
                FrescoUtil.loadImage(ivMask, images.get(0).getThumbnailUrl());
            }
        } else {
            ivMask.setVisibility(View.GONE);
        }

        // The control overlay starts in state 0 with voice, time and progress hidden. Its pause
        // button forwards to a click on the mask, so the mask's click handling also serves the
        // overlay.
        ShortVideoControlView viewControll = helper.getView(R.id.view_controll);
        viewControll.setState(0);
        viewControll.setVoiceVisibility(View.INVISIBLE);
        viewControll.setTimeVisibility(View.INVISIBLE);
        viewControll.setProgressVisibility(View.INVISIBLE);
        viewControll.setController(new ShortVideoControlView.VideoViewController() {
            @Override
            public void onPauseClick(ImageView iv) {
                ivMask.performClick();
            }
            @Override
            public void onVoiceClick(ImageView iv) {
            }
        });

        // The video container copies the mask's params as they stand at this point. In the unsized
        // branch that is the size from before the asynchronous resize.
        FrameLayout flVideoContainer = helper.getView(R.id.videoview_container);
        ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) flVideoContainer.getLayoutParams();
        layoutParams2.width = layoutParams.width;
        layoutParams2.height = layoutParams.height;
        flVideoContainer.setLayoutParams(layoutParams2);


    }


    /**
     * Shared by the plain and forwarded grid layouts. The chosen images list must be non-null,
     * since its size is read without a check.
     */
    private  void convertDynamicGridImageItem(BaseViewHolder helper, CollectionEveryBean item,boolean isTransmit) {


        final List<PublicMessageBean.Resource> images ;

        if(isTransmit){
            images = item.getDynamic().getTransmitBody().getImages();
        }else{
            images = item.getDynamic().getBody().getImages();
        }
        RecyclerView recyclerview = helper.getView(R.id.recyclerview);


        //9宫格的情况下，public 需要添加一个空id 作为占位完成排版
        List<PublicMessageBean.Resource> data = new ArrayList<>();

        // Four images are laid out two by two inside a three-column grid by inserting an empty
        // placeholder after the second one: the cells read img0, img1, blank, then img2, img3. Any
        // other count is used as it is.
        if (images.size() == 4) {//九宫格4个图片的排版为两行两列，而显示的是三行三列
            data.add(images.get(0));
            data.add(images.get(1));
            PublicMessageBean.Resource resource = new PublicMessageBean.Resource();
            resource.setOriginalUrl("");
            data.add(resource);
            data.add(images.get(2));
            data.add(images.get(3));
        }
        GridLayoutManager gridLayoutManager;
        // Two images use two columns. Every other count, including one and four, uses three.
        if (images.size() == 2) {
            gridLayoutManager = new GridLayoutManager(recyclerview.getContext(), 2);
        } else {
            gridLayoutManager = new GridLayoutManager(recyclerview.getContext(), 3);
        }
        gridLayoutManager.setInitialPrefetchItemCount(9);
        recyclerview.setLayoutManager(gridLayoutManager);
        ((SimpleItemAnimator) recyclerview.getItemAnimator()).setSupportsChangeAnimations(false);


        recyclerview.setRecycledViewPool(recycledViewPool);

        // With four images the nested adapter gets the padded list, so its positions differ from
        // the dynamic's image positions; MyGridViewAdapter maps a tap back to the real index.
        MyGridViewAdapter myGridViewAdapter = new MyGridViewAdapter(item.getDynamic(),images.size() == 4 ? data : images, recyclerview.getContext(), onGirdImageClickListener,recyclerview);
        recyclerview.setAdapter(myGridViewAdapter);

        // The tag holds the touch listener added on the previous bind. Removing it first stops a
        // recycled RecyclerView from collecting one more listener on each bind.
        Object oldTouchListener = recyclerview.getTag(R.id.recyclerview);
        if (oldTouchListener instanceof RecyclerView.OnItemTouchListener) {
            recyclerview.removeOnItemTouchListener((RecyclerView.OnItemTouchListener) oldTouchListener);
        }
        ItemClickListener itemClickListener = new ItemClickListener(mContext, new ItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }

            @Override
            public void onRecyclerViewClick() {
                Log.i("dev", "onRecyclerViewClick:");
                // A tap on the grid outside any cell reports the whole dynamic with a null view,
                // an empty thumbnail and position 0. onGirdImageClickListener must be set by this
                // time.
                onGirdImageClickListener.onImageClick(false,recyclerview,null,item.getDynamic(),"",0);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        recyclerview.addOnItemTouchListener(itemClickListener);
        recyclerview.setTag(R.id.recyclerview, itemClickListener);
    }

    /**
     * Toggles playback of a local file. If VoiceManager is not in state 2, it starts the
     * animation, sets flag, makes sure the timer runs, pauses MediaPlayerUtil and plays. In state
     * 2 it pauses instead. Callers set currentVoiceView before calling, which the pause branch
     * relies on. An empty path does nothing.
     */
    private void playVoice(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (VoiceManager.instance().getState() != 2) {
            if (currentVoiceView != null) {
                currentVoiceView.startAnim();
            }
            flag = true;
            timer();
            //执行播放器
            MediaPlayerUtil.getInstance().pause();
            VoiceManager.instance().play(path);
            VoiceManager.instance().addVoicePlayListener(voicePlayListener);
        } else if (VoiceManager.instance().getState() == 2) {
            flag = false;
            VoiceManager.instance().pause();
            currentVoiceView.stopAnim();
        }

    }

    /**
     * While the timer runs, later calls reuse it. Every 200 ms it pushes the position and duration
     * into currentVoiceView, but only while flag is true. The first tick that finds flag cleared
     * disposes it.
     */
    private void timer() {
        if (dispose == null) {
            dispose = Observable.interval(200L, TimeUnit.MILLISECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    if (flag) {
                        int currentPosition = VoiceManager.instance().getCurrentPosition();
                        int duration = VoiceManager.instance().getDuration();
                        currentVoiceView.setMaxProgress(duration);
                        currentVoiceView.updateProgress(currentPosition);

                    } else {
                        dispose.dispose();
                        dispose = null;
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
     * Forwarded voice. The header shows the source post's author and text, the clip comes from the
     * forwarded body, and tv_content shows the forwarder chain. The outer body text must be a JSON
     * array of TransmitDynamicBean; Gson throws on anything else, and nothing here catches it.
     */
    private void convertDynamicTransmitVoiceItem(BaseViewHolder helper, CollectionEveryBean item) {
        if (item.getDynamic() == null || item.getDynamic().getTransmitBody() == null) {
            return;
        }
        PublicMessageBean.Body body = item.getDynamic().getTransmitBody();
        setTransmitContent(helper, body);
        convertDynamicVoiceItem(helper, item,true);
        List<DynamicBean.TransmitDynamicBean> tranponints = gson.fromJson(item.getDynamic().getBody().getText(), new TypeToken<List<DynamicBean.TransmitDynamicBean>>(){}.getType());

        TextView tvContent = helper.getView(R.id.tv_content);

        setContentText(tvContent,tranponints);

    }

    /**
     * Same steps as the forwarded voice binder, with the shared video binder reading the forwarded
     * body and using the transmit mask id.
     */
    private void convertDynamicTransmitVideoItem(BaseViewHolder helper, CollectionEveryBean item) {
        if (item.getDynamic() == null || item.getDynamic().getTransmitBody() == null) {
            return;
        }
        PublicMessageBean.Body body = item.getDynamic().getTransmitBody();

        setTransmitContent(helper, body);
        convertDynamicVideoItem(helper, item,true);
        List<DynamicBean.TransmitDynamicBean> tranponints = gson.fromJson(item.getDynamic().getBody().getText(), new TypeToken<List<DynamicBean.TransmitDynamicBean>>(){}.getType());
        TextView tvContent = helper.getView(R.id.tv_content);

        setContentText(tvContent,tranponints);

    }

    /**
     * Same steps as the forwarded voice binder. The grid binder takes the forwarded body's images,
     * so its list size drives the column count.
     */
    private void convertDynamicTransmitGridImageItem(BaseViewHolder helper, CollectionEveryBean item) {
        if (item.getDynamic() == null || item.getDynamic().getTransmitBody() == null) {
            return;
        }

        PublicMessageBean.Body body = item.getDynamic().getTransmitBody();

        setTransmitContent(helper, body);

        convertDynamicGridImageItem(helper, item,true);
        List<DynamicBean.TransmitDynamicBean> tranponints = gson.fromJson(item.getDynamic().getBody().getText(),  new TypeToken<List<DynamicBean.TransmitDynamicBean>>(){}.getType());
        TextView tvContent = helper.getView(R.id.tv_content);

        setContentText(tvContent,tranponints);
    }

    /**
     * Same steps as the forwarded voice binder. The single-image binder reads the forwarded body's
     * first image and its stored size.
     */
    private void convertDynamicTransmitSingleImageItem(BaseViewHolder helper, CollectionEveryBean item) {
        if (item.getDynamic() == null || item.getDynamic().getTransmitBody() == null) {
            return;
        }

        PublicMessageBean.Body body = item.getDynamic().getTransmitBody();
        setTransmitContent(helper, body);
        convertDynamicSingleImageItem(helper, item,true);
        List<DynamicBean.TransmitDynamicBean> tranponints = gson.fromJson(item.getDynamic().getBody().getText(),  new TypeToken<List<DynamicBean.TransmitDynamicBean>>(){}.getType());
        TextView tvContent = helper.getView(R.id.tv_content);

        setContentText(tvContent,tranponints);

    }

    /**
     * 游戏链接数据
     */
    private void convertGameLinkItem(BaseViewHolder helper, CollectionEveryBean item) {
        // Game link. The collect content is JSON parsed into CollectionContent for image, title
        // and description, with the same placeholder used while loading and on error. A parse
        // exception or a null result leaves the three views untouched.
        RoundedImageView ivGame = helper.getView(R.id.iv_game);
        TextView tvGameName = helper.getView(R.id.tv_game_name);
        TextView tvContent = helper.getView(R.id.tv_desc);
        try {
            String collectContent = item.getCollectContent();

            CollectionEveryBean.CollectionContent collectionContent = new Gson().fromJson(collectContent, CollectionEveryBean.CollectionContent.class);

            if (collectionContent != null) {

                GlideUtils.loadImage(ivGame, ivGame, collectionContent.img, R.mipmap.img_game_none, R.mipmap.img_game_none);

                tvGameName.setText(collectionContent.title);
                tvContent.setText(collectionContent.desc);

            }

        } catch (Exception e) {
            //解析错误
        }

    }

    /**
     * 文字数据
     */
    private void convertTextItem(BaseViewHolder helper, CollectionEveryBean item) {
        // The text goes through StringUtil.replaceSpecialChar, then each \n is widened to \r\n
        // before the span transform, the same widening used for dynamic bodies. getMsg must be
        // non-null.
        String content = item.getMsg();
        HttpTextView tvContent = helper.getView(R.id.tv_content);
        String result = StringUtil.replaceSpecialChar(content);
        result = result.replaceAll("\n", "\r\n");
        CharSequence charSequence = HtmlUtils.transform200SpanString(result, true);
        tvContent.setUrlText(charSequence);
        tvContent.setToUserId(item.getUserId());
    }

    /**
     * 链接数据
     */
    private void convertLinkItem(BaseViewHolder helper, CollectionEveryBean item) {

        // The raw URL is set first, with the link icon at its start and 12 dp of padding. If the
        // collect content parses, setUrlText replaces the text with the content's url; otherwise
        // the raw URL stays.
        HttpTextView tvLink = helper.getView(R.id.tv_link);
        Drawable linkDrawable = mContext.getResources().getDrawable(R.mipmap.img_link);

        tvLink.setText(item.getUrl());
        linkDrawable.setBounds(0, 0, linkDrawable.getIntrinsicWidth(), linkDrawable.getIntrinsicHeight());
        tvLink.setCompoundDrawables(linkDrawable, null, null, null);
        tvLink.setCompoundDrawablePadding(ScreenUtil.dp2px(mContext, 12));

        try {
            String collectContent = item.getCollectContent();

            CollectionEveryBean.CollectionContent collectionContent = new Gson().fromJson(collectContent, CollectionEveryBean.CollectionContent.class);

            if (collectionContent != null) {
                tvLink.setUrlText(collectionContent.url);
            }

        } catch (Exception e) {
            //解析错误
        }
    }

    /*
        语音解析，将收藏数据转换为语音BEAN
     */
    private void convertVoiceItem(BaseViewHolder helper, final CollectionEveryBean item) {

        // Saved voice messages play through VoiceAnimView and VoicePlayer, not the VoiceManager
        // path used by dynamics, so they never touch currentVoiceView, flag or the timer. fillData
        // takes a PublicMessageBean, so a body of type 3 with one audio resource is assembled from
        // the item's flat fields.
        VoiceAnimView view = helper.getView(R.id.view_voice);
        PublicMessageBean chatMessage = new PublicMessageBean();
        chatMessage.setMessageId(item.getEmojiId());

        PublicMessageBean.Body body = new PublicMessageBean.Body();
        body.setType(3);
        List<PublicMessageBean.Resource> audios = new ArrayList<>();
        PublicMessageBean.Resource resource = new PublicMessageBean.Resource();
        resource.setLength(item.getFileLength());
        resource.setSize(item.getFileSize());
        resource.setOriginalUrl(item.getUrl());

        audios.add(resource);
        body.setAudios(audios);
        chatMessage.setBody(body);

        view.fillData(chatMessage);

        view.setSeekBarBackground(true);
        view.setLeftAnimRes(R.drawable.voice_play);
        view.resetAnim();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoicePlayer.instance().playVoice(view);
            }
        });
    }

    /**
     * Rounds to the nearest pixel. For example, 33 dp at density 1.5 gives 49.5 + 0.5 = 50 px.
     */
    public int dp2px(float dp) {
        float density = mContext.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * 视频显示
     */
    private void convertVideoItem(BaseViewHolder helper, CollectionEveryBean item) {

        // Saved video. When location_x and location_y are both non-empty they carry the width and
        // height and must be numeric. Otherwise a 100 dp square is scaled. The cover comes from
        // the item's thumbnail URL.
        float videoWidth = dp2px(100);
        float videoHeight = dp2px(100);
        if (!TextUtils.isEmpty(item.getLocation_x()) && !TextUtils.isEmpty(item.getLocation_y())) {
            videoWidth = Float.parseFloat(item.getLocation_x());
            videoHeight = Float.parseFloat(item.getLocation_y());
        }
        float[] imageScaleSize = VideoViewHolder.getVideoScaleSize(mContext, videoWidth, videoHeight);

        ImageView imageView = helper.getView(R.id.iv_video);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();

        layoutParams.width = (int) imageScaleSize[0];
        layoutParams.height = (int) imageScaleSize[1];

        imageView.setLayoutParams(layoutParams);

        GlideUtils.loadImage(mContext, imageView, item.gettUrl(), R.drawable.default_gray, R.drawable.default_gray);
    }

    /*

        文档

     */
    private void convertFileItem(BaseViewHolder helper, CollectionEveryBean item) {
        // The suffix is the text after the last dot. A name with no dot yields the whole name, and
        // a null name leaves the suffix empty through the caught exception. For "docs/report.PNG"
        // the suffix is "PNG", which matches case-insensitively, so the file URL itself is loaded
        // as the icon.
        String fileName = item.getFileName();
        String suffix = "";
        try {
            suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        }catch (Exception e){

        }
        if (suffix.equalsIgnoreCase("jpg")||suffix.equalsIgnoreCase("jpeg")||suffix.equalsIgnoreCase("png")) {
            ImageView imageView = helper.getView(R.id.iv_doc_type_icon);
            GlideUtils.loadImage(mContext, imageView, item.getUrl(), R.mipmap.default_error, R.mipmap.default_error);
        } else {
            ImageView imageView = helper.getView(R.id.iv_doc_type_icon);
            AvatarHelper.getInstance().fillFileView(suffix, imageView);
        }

        // Shows only the last path segment, so "docs/report.PNG" becomes "report.PNG". With a null
        // name the caught exception leaves fileName null.
        try {
            fileName = item.getFileName().substring(item.getFileName().lastIndexOf("/") + 1);
        } catch (Exception e) {

        }

        helper.setText(R.id.tv_doc_name, fileName);
        String fileSize = GetFileSizeUtil.formatFileSize(item.getFileSize());
        helper.setText(R.id.tv_doc_size, fileSize);
    }

    /*
    图片item
     */
    private void convertImageItem(BaseViewHolder helper, final CollectionEveryBean item) {
        // Sized like the saved video item, from location_x and location_y or a 100 dp square, but
        // scaled through ImageViewHolder.getImageScaleSize.
        float width = dp2px(100);
        float height = dp2px(100);
        if (!TextUtils.isEmpty(item.getLocation_x()) && !TextUtils.isEmpty(item.getLocation_y())) {
            width = Float.parseFloat(item.getLocation_x());
            height = Float.parseFloat(item.getLocation_y());
        }
        float[] imageScaleSize = ImageViewHolder.getImageScaleSize(mContext, width, height);

        final SimpleDraweeView imageView = helper.getView(R.id.iv_image);

        // A MessageExtra stored for this message id supplies a thumbnail URL; without one, the
        // full image URL is loaded. Both requests are sized to the scaled box, and the decoded
        // width and height are written back to the item.
        MessageExtra messageExtra = MessageExtraDao.getInstance().queryByPacketId(item.getMsgId());
        if (messageExtra != null) {
            //显示小图
            LogUtil.i("显示小缩略图;"+messageExtra.gettUrl());
            FrescoUtil.loadImage(imageView, messageExtra.gettUrl(), (int) imageScaleSize[0], (int) imageScaleSize[1], new FrescoUtil.ProgressResponseBody.ProgressListener() {
                @Override
                public void update(long bytesRead, long contentLength, boolean done) {

                }
            }, new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                    super.onFinalImageSet(id, imageInfo, anim);

                    item.setWidth(imageInfo.getWidth());
                    item.setHeight(imageInfo.getHeight());
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    super.onFailure(id, throwable);
                    LogUtil.e(" loadImage1 error  msg:"+throwable.getMessage());
                }
            });
        } else {
            //没有小图的话，就显示大图
            LogUtil.i("没有小的缩略图，显示原图;"+item.getUrl());
            FrescoUtil.loadImage(imageView, item.getUrl(), (int) imageScaleSize[0], (int) imageScaleSize[1], new FrescoUtil.ProgressResponseBody.ProgressListener() {
                @Override
                public void update(long bytesRead, long contentLength, boolean done) {

                }
            }, new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                    super.onFinalImageSet(id, imageInfo, anim);
                    item.setWidth(imageInfo.getWidth());
                    item.setHeight(imageInfo.getHeight());
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    super.onFailure(id, throwable);
                    LogUtil.i(" loadImage2 error  msg:"+throwable.getMessage());
                }
            });

        }

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();

        layoutParams.width = (int) imageScaleSize[0];
        layoutParams.height = (int) imageScaleSize[1];

        imageView.setLayoutParams(layoutParams);
    }

    /**
     * Nested adapter for one dynamic's image grid. data may hold the empty placeholder added by
     * convertDynamicGridImageItem, and taps report a position counted over real images only.
     */
    public class MyGridViewAdapter extends RecyclerView.Adapter<MyGridViewAdapter.GridViewHolder> {

        Context context;
        List<PublicMessageBean.Resource> data;
        OnGirdImageClickListener onGirdImageClickListener;
        RecyclerView recyclerView;
        DynamicBean dynamicBean;

        public List<PublicMessageBean.Resource> getData() {
            return data;
        }

        public MyGridViewAdapter(DynamicBean dynamicBean,List<PublicMessageBean.Resource> data, Context context, OnGirdImageClickListener onGirdImageClickListener,RecyclerView recyclerView) {
            this.data = data;
            this.recyclerView = recyclerView;
            this.context = context;
            this.onGirdImageClickListener = onGirdImageClickListener;
            this.dynamicBean = dynamicBean;
        }

        @NonNull
        @Override
        public GridViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
            // Inflated without a parent, so the layout params of the XML root are not applied to
            // the cell.
            View inflate = LayoutInflater.from(context).inflate(R.layout.item_collection_dynamic_grid_image_item, null);
            GridViewHolder holder = new GridViewHolder(inflate);
            return holder;
        }


        @Override
        public void onBindViewHolder(@NonNull GridViewHolder gridViewHolder, final int i) {

            // A cell with a thumbnail loads it into the view. A second Glide request decodes the
            // bitmap only to record its width and height on the resource. A cell with an empty
            // thumbnail, as the placeholder may have, shows a transparent rounded shape.
            if (!TextUtils.isEmpty(data.get(i).getThumbnailUrl())) {
                GlideUtils.loadImage(mContext,gridViewHolder.ivRoundRect,data.get(i).getThumbnailUrl(),R.drawable.default_gray,R.drawable.default_gray);
                com.bumptech.glide.Glide.with(mContext).asBitmap().load(data.get(i).getThumbnailUrl()).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {

                        data.get(i).setWidth(resource.getWidth());
                        data.get(i).setHeight(resource.getHeight());

                    }
                });
            }else{
                com.bumptech.glide.Glide.with(mContext).load(R.drawable.shape_corner_8dp_solid_transparent).centerCrop().into(gridViewHolder.ivRoundRect);
            }
            gridViewHolder.ivRoundRect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing when no listener was passed in at bind time.
                    if (onGirdImageClickListener != null) {

                        String image = data.get(i).getOriginalUrl();

                        // realPosition counts the non-empty original URLs before the first
                        // resource whose URL equals the tapped one. In the four-image layout,
                        // tapping index 3 (img2) counts img0 and img1, skips the blank and gives
                        // 2, its index among the real images. isGameLink is true when the
                        // dynamic's own body type is 7.
                        int realPosition = 0;

                        for (int j = 0; j < data.size(); j++) {
                            PublicMessageBean.Resource resource = data.get(j);

                            if (resource.getOriginalUrl().equals(image)) {
                                break;
                            }

                            if (!TextUtils.isEmpty(resource.getOriginalUrl())) {//设置了一个对象为空的
                                realPosition += 1;
                            }
                        }
                        onGirdImageClickListener.onImageClick(dynamicBean.getBody().getType()==7,recyclerView,gridViewHolder.ivRoundRect,dynamicBean,data.get(i).getThumbnailUrl(),realPosition);

                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return data == null ? 0 : data.size();
        }

        class GridViewHolder extends RecyclerView.ViewHolder {

            public RoundedImageView ivRoundRect;

            public GridViewHolder(@NonNull View itemView) {
                super(itemView);
                ivRoundRect = itemView.findViewById(R.id.iv_image);
            }
        }

    }



    /**
     * A forwarded post that can no longer be shown. tv_content gets the forwarder chain, and the
     * tip reads "not visible" for a forwarded-body status of 2 and "deleted" for every other
     * status.
     */
    private void convertTransmitInvisible(BaseViewHolder helper,DynamicBean dynamicBean){

        if(dynamicBean.getTransmitBody()==null){
            return;
        }
        List<DynamicBean.TransmitDynamicBean> tranponints = gson.fromJson(dynamicBean.getBody().getText(), new TypeToken<List<DynamicBean.TransmitDynamicBean>>(){}.getType());
        TextView tvContent = helper.getView(R.id.tv_content);

        setContentText(tvContent,tranponints);
        String tips ;
        if(dynamicBean.getTransmitBody().getStatus()==2){
            tips = mContext.getResources().getString(R.string.tips_dynamic_status_invisiable);
        }else{
            tips = mContext.getResources().getString(R.string.tips_dynamic_status_deleted);
        }
        helper.setText(R.id.tv_status_tips,tips);

    }

    /**
     * Each MyGridViewAdapter captures the listener current at bind time, so set it before grids
     * are bound. The empty-area tap in convertDynamicGridImageItem reads this field at click time
     * without a null check.
     */
    public void setOnGirdImageClickListener(OnGirdImageClickListener onGirdImageClickListener) {
        this.onGirdImageClickListener = onGirdImageClickListener;
    }

    /**
     * Receives image taps from nested grids. A cell tap passes the cell's view, its thumbnail and
     * its index among real images. A tap on empty grid area passes a null view, an empty thumbnail
     * and 0.
     */
    public  interface OnGirdImageClickListener{

        /**
         *
         * @param thumbnail 缩略图地址
         * @param realPosition 如果item type为9宫格图片，需要计算具体的点击位置
         */

        void onImageClick(boolean isGameLink,RecyclerView recyclerView, View view, DynamicBean dynamicBean, String thumbnail,int realPosition);

    }

    /**
     * Builds the forwarder chain into a new builder, replacing the previous text.
     * LinkMovementMethod makes the ClickableSpans respond to taps, and the transparent hint color
     * keeps any hint from showing.
     */
    private void setContentText(TextView tvContent, List<DynamicBean.TransmitDynamicBean> transponitList) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        appendAndSetSpan(spannableStringBuilder, transponitList);
        tvContent.setHintTextColor(Color.TRANSPARENT);
        tvContent.setText(spannableStringBuilder);
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

    }

    private void appendAndSetSpan(SpannableStringBuilder spannableStringBuilder, List<DynamicBean.TransmitDynamicBean> transponitModels) {

        if (transponitModels == null || spannableStringBuilder == null) {
            return;
        }
        for (int i = 0; i < transponitModels.size(); i++) {
            DynamicBean.TransmitDynamicBean transponitModel = transponitModels.get(i);
            if (i == 0) {
                spannableStringBuilder.append(transponitModel.getFromText());
            } else {

                int start = spannableStringBuilder.length();

                spannableStringBuilder.append("@" + transponitModel.getFromUserName() + " ：" + transponitModel.getFromText());
                spannableStringBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {

                        ds.setColor(mContext.getResources().getColor(R.color.color_5187AF));
                        ds.setUnderlineText(false); // 去掉下划线
                        ds.clearShadowLayer();
                    }

                    @Override
                    public void onClick(@NonNull View widget) {
                        Log.i("dev","onClick1");
                        if (onTransmitUserClickListner != null) {
                            onTransmitUserClickListner.onClickTransmitUser(transponitModel.getFromUserName(),transponitModel.getFromText(),transponitModel.getFromUserId());
                        }
                    }
                }, start, start + 1+ transponitModel.getFromUserName().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
    }




    private void setTransmitContent(BaseViewHolder helper, PublicMessageBean.Body body) {

        SpannableFoldTextView tvContent = helper.getView(R.id.tv_transmit_content);
        tvContent.setExpand(false);

        try {
            String contentPrefix ;
            if(body.getStatus()!=0){
                contentPrefix = "@"+body.getUserNickName()+"： ";
            }else{
                contentPrefix = "@"+body.getUserNickName()+"： ";
                contentPrefix += body.getText();
            }


            final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(contentPrefix);

            ClickableSpan span = new ClickableSpan() {
                @Override
                public void updateDrawState(@android.support.annotation.NonNull TextPaint ds) {

                    ds.setColor(mContext.getResources().getColor(R.color.color_5187AF));
                }

                @Override
                public void onClick(@android.support.annotation.NonNull View widget) {

                    if (onTransmitUserClickListner != null) {
                        onTransmitUserClickListner.onClickTransmitUser(body.getUserNickName(),"", body.getUserId());
                    }
                }
            };
            spannableStringBuilder.setSpan(span, 0, ("@" + body.getUserNickName()).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            tvContent.setText(spannableStringBuilder);
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        }catch (Exception e){

        }

    }

    /**
     * Receives taps on forwarder names in the chain and on the author name in the forwarded
     * header. The header passes an empty text.
     */
    private  OnTransmitUserClickListner onTransmitUserClickListner;

    public void setOnTransmitUserClickListner(OnTransmitUserClickListner onTransmitUserClickListner) {
        this.onTransmitUserClickListner = onTransmitUserClickListner;
    }

    public   interface  OnTransmitUserClickListner{

        void onClickTransmitUser(String fromUserName,String fromText,String fromUserId);
    }


}
