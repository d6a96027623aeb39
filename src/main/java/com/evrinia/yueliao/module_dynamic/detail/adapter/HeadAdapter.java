/*
 * Binds the one header item of a dynamic's detail page inside a vlayout DelegateAdapter, picking
 * one of nine layouts by the bean's item type and filling author info, text, counts and media into
 * a single HeadHolder. A full bind runs the shared header steps and then a switch that routes
 * either to the plain media binders or to the repost binders. The repost binders reuse the same
 * binders with an isTransmit flag so they read media from the reposted body. Every tap is reported
 * through OnItemClickListener with a one-second throttle, while grid images, topics, reposted
 * users and seek-bar moves go to their own listeners. Voice playback state is shared across binds
 * through currentVoiceView, flag, the download observer and a 200 ms RxJava timer that drives the
 * progress bar.
 */
package com.evrinia.yueliao.module_dynamic.detail.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrinia.yueliao.module_base.base.db.bean.DownBean;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.thread.download.DownloadManager;
import com.evrinia.yueliao.module_base.base.util.file.XfileUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.photo.FrescoUtil;
import com.evrinia.yueliao.module_base.base.util.photo.GlideUtils;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.view.define.HttpTextView;
import com.evrinia.yueliao.module_base.base.view.define.PraiseView;
import com.evrinia.yueliao.module_base.base.view.define.SpannableFoldTextView;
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
import com.evrinia.yueliao.module_dynamic.adapter.MultiItemAdapter;
import com.evrinia.yueliao.module_dynamic.util.MediaPlayerUtil;
import com.jakewharton.rxbinding2.view.RxView;
import com.makeramen.roundedimageview.RoundedImageView;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * CheckResult is suppressed because addOnClickListener and timer subscribe to RxJava streams, and
 * addOnClickListener discards the Disposable it gets back.
 */
@SuppressLint("CheckResult")
public class HeadAdapter extends com.alibaba.android.vlayout.DelegateAdapter.Adapter {

	/**
	 * Used to inflate layouts, load resources and start image loads; it is also passed to the
	 * nested adapters and to CoreManager to find the logged-in user.
	 */
	Context context;

	/**
	 * Created once per adapter and handed to every grid-image RecyclerView, so cells from one bind
	 * can be reused by the next.
	 */
	RecyclerView.RecycledViewPool recycledViewPool;

	/**
	 * The single item this adapter shows; a null bean makes getItemCount return zero.
	 */
	DynamicBean dynamicBean;

	/**
	 * Compared with the author's id to hide the follow button on the viewer's own posts.
	 */
	String userID;

	/**
	 * Parses the JSON list stored in a repost's body text into TransmitDynamicBean entries.
	 */
	private Gson gson = new Gson();

	private OnItemClickListener listener;

	private MultiItemAdapter.OnTransmitUserClickListner onTransmitUserClickListner;

	private MultiItemAdapter.OnTopicClickListener onTopicClickListener;

	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener;


	/**
	 * Only swaps the bean; nothing is redrawn until the caller notifies the adapter.
	 */
	public void setDynamicBean(DynamicBean dynamicBean) {
		this.dynamicBean = dynamicBean;
	}


	/**
	 * The pool is made here rather than per bind so nested grids share it for the adapter's whole
	 * life.
	 */
	public HeadAdapter(DynamicBean dynamicBean, Context context, String userID) {
		this.dynamicBean = dynamicBean;
		this.context = context;
		this.userID = userID;
		recycledViewPool = new RecyclerView.RecycledViewPool();
	}

	private MultiItemAdapter.OnGirdImageClickListener onGirdImageClickListener;

	/**
	 * The listener is read when a tap happens, so setting it after binding still takes effect.
	 */
	public void setOnGirdImageClickListener(MultiItemAdapter.OnGirdImageClickListener onGirdImageClickListener){
		this.onGirdImageClickListener = onGirdImageClickListener;
	}

	/**
	 * SingleLayoutHelper gives this adapter one full-width slot, which matches getItemCount
	 * returning at most one.
	 */
	@Override
	public com.alibaba.android.vlayout.LayoutHelper onCreateLayoutHelper() {
		SingleLayoutHelper linearLayoutHelper = new SingleLayoutHelper();
		return linearLayoutHelper;
	}

	/**
	 * The layout comes from the bean's item type, not from viewType; with a single item the two
	 * cannot disagree.
	 */
	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = null;
		if (dynamicBean.getItemType() == DynamicBean.type_voice) {
			view = LayoutInflater.from(context).inflate(R.layout.item_dynamic_details_voice, null);
		} else if (dynamicBean.getItemType() == DynamicBean.type_single_image) {
			view = LayoutInflater.from(context).inflate(R.layout.item_dynamic_detail_image_one, null);
		} else if (dynamicBean.getItemType() == DynamicBean.type_grid_image) {
			view = LayoutInflater.from(context).inflate(R.layout.item_dynamic_detail_image_grid, null);
		} else if (dynamicBean.getItemType() == DynamicBean.type_short_video) {
			view = LayoutInflater.from(context).inflate(R.layout.item_dynamic_details_video_header3, null);
		} else if (dynamicBean.getItemType() == DynamicBean.type_transmit_single_image) {
			view = LayoutInflater.from(context).inflate(R.layout.item_detail_transmit_single_image, null);
		} else if (dynamicBean.getItemType() == DynamicBean.type_transmit_grid_image) {
			view = LayoutInflater.from(context).inflate(R.layout.item_detail_transmit_grid_image, null);
		}else if (dynamicBean.getItemType() == DynamicBean.type_transmit_short_video) {
			view = LayoutInflater.from(context).inflate(R.layout.item_detail_transmit_short_video2, null);
		}else if (dynamicBean.getItemType() == DynamicBean.type_transmit_voice) {
			view = LayoutInflater.from(context).inflate(R.layout.item_detail_transmit_voice, null);
		}else if(dynamicBean.getItemType() == DynamicBean.type_transmit_invisible){
			view = LayoutInflater.from(context).inflate(R.layout.item_transmit_details_invisible, null);
		}
		// Inflating with a null parent drops the root's layout params, so match-parent width and
		// wrap-content height are set here in the form VirtualLayoutManager expects.
		view.setLayoutParams(new VirtualLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new HeadHolder(view);
	}


	/**
	 * Any non-empty payload means a partial refresh: only the comment and praise parts are
	 * rebound, leaving images, video and voice views untouched.
	 */
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
		if (payloads != null && payloads.size() > 0) {
			LogUtil.i("局部刷新");
			HeadHolder headHolder = (HeadHolder) holder;
			bindTvComment(headHolder, position);
			bindTvGreat(headHolder, position);
		} else {
			onBindViewHolder(holder, position);
		}
	}


	/**
	 * A full bind first fills the parts every layout shares, then the switch near the end binds
	 * the type-specific media.
	 */
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof HeadHolder) {
			HeadHolder headHolder = (HeadHolder) holder;

		/*
		绑定数据 start
		 */
			PublicMessageBean.Body body = dynamicBean.getBody();

			// The final true argument is passed on to AvatarHelper; addOnClickListener below
			// reports avatar taps with this bind's position.
			AvatarHelper.getInstance().displayPersonalAvatar(dynamicBean.getUserId(), headHolder.ivAvatar, true);

			addOnClickListener(headHolder.ivAvatar, position);

			TextView tvStatus = headHolder.tvStatus;
			// The visibility badge shows only when the author is the logged-in user; its text and
			// icon are both looked up by the bean's visible value.
			if (!TextUtils.isEmpty(dynamicBean.getUserId()) && dynamicBean.getUserId().equals(CoreManager.getSelf(context).getUserId())) {
				tvStatus.setVisibility(View.VISIBLE);
				tvStatus.setText(DynamicBean.VISIABLE_STATUS_TIPS_MAP.get(dynamicBean.getVisible()));
				Drawable drawable = null;
				// Any exception from the icon lookup or resource load leaves drawable null, so the
				// badge keeps its text and gets no icon.
				try {
					drawable = context.getResources().getDrawable(DynamicBean.VISIABLE_STATUS_ICON_MAP.get(dynamicBean.getVisible()));
				} catch (Exception e) {
				}
				if (drawable != null) {
					// setCompoundDrawables draws using the drawable's own bounds, so they are set
					// to its intrinsic size first or nothing would show.
					drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
					tvStatus.setCompoundDrawables(drawable, null, null, null);
				}
			} else {
				tvStatus.setVisibility(View.GONE);
			}

			bindTvComment(headHolder, position);
			bindTvGreat(headHolder, position);
			addOnClickListener(headHolder.ivSend, position);

			headHolder.tvName.setText(dynamicBean.getNickName());

			// A null five-link hides the card; otherwise Glide loads the icon center-cropped and
			// the title is filled before the card is shown.
			LinearLayout ll_five =  headHolder.ll_five;
			RoundedImageView five_image  = headHolder.five_image;
			TextView five_title = headHolder.five_title;
			if (dynamicBean.getFiveLink() == null){
				ll_five.setVisibility(View.GONE);
			}else{
				com.bumptech.glide.Glide.with(context).load(dynamicBean.getFiveLink().getIconUri()).centerCrop().into(five_image);
				five_title.setText(dynamicBean.getFiveLink().getTitle());
				ll_five.setVisibility(View.VISIBLE);
			}

			addOnClickListener(headHolder.tvName, position);

			// The system flag icon is shown only for the author id "10000"; the same id also hides
			// the follow button further down.
			if (TextUtils.equals("10000", dynamicBean.getUserId())) {
				headHolder.imgSystem.setVisibility(View.VISIBLE);
			} else {
				headHolder.imgSystem.setVisibility(View.GONE);
			}

			headHolder.tvTime.setText(TimeUtil.getFriendlyTimeDesc(context, dynamicBean.getTime()));

			// Not every layout has the circle and game rows, so the holder fields may be null and
			// are checked before use.
			if(!TextUtils.isEmpty(dynamicBean.getCircleName())){
				if(headHolder.ll_show_circle!=null){
					headHolder.ll_show_circle.setVisibility(View.VISIBLE);
				}

				if(headHolder.tv_circle!=null){
					headHolder.tv_circle.setText(dynamicBean.getCircleName());
				}
			}else {
				if(headHolder.ll_show_circle!=null){
					headHolder.ll_show_circle.setVisibility(View.GONE);
				}
			}

			if(!TextUtils.isEmpty(dynamicBean.getGameName())){
				if(headHolder.ll_show_game!=null){
					headHolder.ll_show_game.setVisibility(View.VISIBLE);
				}

				if(headHolder.tv_game!=null){
					headHolder.tv_game.setText(dynamicBean.getGameName());
				}
			}else {
				if(headHolder.ll_show_game!=null){
					headHolder.ll_show_game.setVisibility(View.GONE);
				}
			}

			addOnClickListener(headHolder.ll_show_circle, position);
			addOnClickListener(headHolder.ll_show_game, position);

			// The location text is set even when empty, so a hidden view never keeps a previous
			// bind's location.
			if (TextUtils.isEmpty(dynamicBean.getLocation())) {
				headHolder.tvLocation.setVisibility(View.GONE);
			} else {
				headHolder.tvLocation.setVisibility(View.VISIBLE);
			}
			headHolder.tvLocation.setText(dynamicBean.getLocation());

			addOnClickListener(headHolder.tvLocation, position);


			// The follow button is hidden for id "10000" and for the viewer's own posts; for
			// anyone else its label and style follow getIfAttention.
			if (dynamicBean.getUserId().equals("10000") || dynamicBean.getUserId().equals(userID)) {
				headHolder.tvAttention.setVisibility(View.GONE);
			} else {
				headHolder.tvAttention.setVisibility(View.VISIBLE);
				setAttentionStatus(headHolder.tvAttention, dynamicBean.getIfAttention());

				addOnClickListener(headHolder.tvAttention, position);
			}


			// Layouts that contain their own more button get it hidden in the header.
			if (headHolder.ivMore != null) {
				//头部的自带更多键
				headHolder.ivMore.setVisibility(View.GONE);
			}

			// Topics are laid out by Flexbox with direction 0, justify 0 and wrap 1, which in that
			// library mean a row, start alignment and wrapping to new lines.
			if (dynamicBean.getTopicNames() != null && dynamicBean.getTopicNames().size() > 0) {
				RecyclerView recyclerView_topic = headHolder.recyclerView_topic;
				headHolder.recyclerView_topic.setVisibility(View.VISIBLE);
				FlexboxLayoutManager m_layoutManager_topic = new FlexboxLayoutManager(context);
				m_layoutManager_topic = new FlexboxLayoutManager(context);
				m_layoutManager_topic.setFlexDirection(0);
				m_layoutManager_topic.setJustifyContent(0);
				m_layoutManager_topic.setFlexWrap(1);
				recyclerView_topic.setLayoutManager(m_layoutManager_topic);
				recyclerView_topic.setAdapter(getTopicsAdapter(dynamicBean.getTopicNames()));
			} else {
				headHolder.recyclerView_topic.setVisibility(View.GONE);
			}


			// The Lottie collect icon is set straight to its last frame (1) when collected or its
			// first frame (0) otherwise, with no animation on bind.
			if (headHolder.ivCollect != null) {
				if (dynamicBean.getIsCollect() == 1) {
					headHolder.ivCollect.setProgress(1f);
				} else {
					headHolder.ivCollect.setProgress(0f);
				}

				addOnClickListener(headHolder.ivCollect, position);
			}


			// Plain types show the body text with their own media; repost types make the quoted
			// block and its text tappable and bind the reposted media; the invisible repost binds
			// only the quote and a status tip.
			switch (dynamicBean.getItemType()) {
				case DynamicBean.type_voice:
					onBindNormalText(headHolder, body);
					onBindVoiceItem(headHolder, dynamicBean,false);
					break;
				case DynamicBean.type_short_video:
					onBindNormalText(headHolder, body);
					onBindShortVideo(headHolder, dynamicBean);
					break;
				case DynamicBean.type_grid_image:
					onBindNormalText(headHolder, body);
					onBindGridImage(headHolder, dynamicBean,false);
					break;
				case DynamicBean.type_single_image:
					onBindNormalText(headHolder, body);
					onBindSingleImage(headHolder, dynamicBean,false);
					break;
				case DynamicBean.type_transmit_single_image:
					addOnClickListener(headHolder.tvTransmitContent, position);
					addOnClickListener(headHolder.transmitConstraintLayout, position);
					convertTransmitSingleImage(headHolder, dynamicBean);
					break;
				case DynamicBean.type_transmit_grid_image:
					addOnClickListener(headHolder.tvTransmitContent, position);
					addOnClickListener(headHolder.transmitConstraintLayout, position);
					convertTransmitGridImage(headHolder, dynamicBean);
					break;
				case DynamicBean.type_transmit_voice:
					addOnClickListener(headHolder.tvTransmitContent, position);
					addOnClickListener(headHolder.transmitConstraintLayout, position);
					convertTransmitVoiceItem(headHolder, dynamicBean);
					break;
				case DynamicBean.type_transmit_short_video:
					addOnClickListener(headHolder.tvTransmitContent, position);
					addOnClickListener(headHolder.transmitConstraintLayout, position);
					convertTransmitVideoItem(headHolder, dynamicBean);
					break;
				case DynamicBean.type_transmit_invisible:
					convertTransmitInvisible(headHolder, dynamicBean);
					break;
			}
		}
	}

	/**
	 * Empty or null text hides the content view so no old text shows through.
	 */
	private void onBindNormalText(final HeadHolder holder, PublicMessageBean.Body body) {
		if (!TextUtils.isEmpty(body.getText())) {
			holder.tvContent.setVisibility(View.VISIBLE);
			holder.tvContent.setUrlText(body.getText());
		} else {
			holder.tvContent.setVisibility(View.GONE);
		}
	}

	/**
	 * The count text is set only when counts exist; the praised style and progress below are set
	 * whether or not counts exist.
	 */
	private void bindTvGreat(final HeadHolder holder, int position) {
		if (dynamicBean.getCount() != null) {
			holder.viewGreat.setText(dynamicBean.getPraiseCountString(), dynamicBean.getIsPraise() == 0);
		}



		// Running animations are cancelled before jumping to progress 1 (praised) or 0 (not
		// praised) so a rebind shows the static state at once.
		if (dynamicBean.getIsPraise() == 0) {
			holder.viewGreat.cancelAnimation();
			holder.viewGreat.setProgress(0f);
			holder.viewGreat.setTextAppearance(context, R.style.dynamic_not_praise);
		} else {
			holder.viewGreat.cancelAnimation();
			holder.viewGreat.setProgress(1f);
			holder.viewGreat.setTextAppearance(context, R.style.dynamic_praise);
		}
		addOnClickListener(holder.viewGreat, position);


	}

	/**
	 * Null counts clear the text so a recycled view keeps no old number.
	 */
	private void bindTvComment(final HeadHolder holder, int position) {
		if (dynamicBean.getCount() != null) {
			holder.tvComment.setText(dynamicBean.getCommentCountString());
		} else {
			holder.tvComment.setText("");
		}


		// Comments allowed (1) get the normal icon, any other value the alternate one; bounds are
		// set for the same reason as the status badge.
		if (dynamicBean.getIsAllowComment() == 1) {
			Drawable drawable = context.getResources().getDrawable(R.drawable.icon_trend_comment);
			drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
			holder.tvComment.setCompoundDrawables(drawable, null, null, null);
		} else {
			Drawable drawable = context.getResources().getDrawable(R.drawable.icon_trend_comment_1);
			drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
			holder.tvComment.setCompoundDrawables(drawable, null, null, null);

		}

		addOnClickListener(holder.tvComment, position);
	}

	private void setTransmitContent(HeadHolder holder, final PublicMessageBean.Body transmitBody) {
		SpannableFoldTextView tvTransmitContent = holder.tvTransmitContent;
		LinearLayout ll_five_transmit =  holder.ll_five_transmit;
		RoundedImageView five_image_transmit  = holder.five_image_transmit;
		TextView five_title_transmit = holder.five_title_transmit;

		// Icon and title are each set only when non-empty, so a missing one leaves whatever the
		// view held before.
		if (transmitBody.getFiveLinkbody() == null){
			ll_five_transmit.setVisibility(View.GONE);
		}else{
			if (!TextUtils.isEmpty(transmitBody.getFiveLinkbody().getIconUri())){
				com.bumptech.glide.Glide.with(context).load(transmitBody.getFiveLinkbody().getIconUri()).centerCrop().into(five_image_transmit);
			}
			if (!TextUtils.isEmpty(transmitBody.getFiveLinkbody().getTitle())){
				five_title_transmit.setText(transmitBody.getFiveLinkbody().getTitle());
			}
			ll_five_transmit.setVisibility(View.VISIBLE);
		}


		String firstText ;
		try {
			// Any non-zero status drops the original text and keeps just the mention. Example:
			// nick "Ann", status 0, text "hi" gives "@Ann： hi".
			if (transmitBody.getStatus() != 0) {
				firstText = "@" + transmitBody.getUserNickName() + "： ";
			} else {
				firstText = "@" + transmitBody.getUserNickName() + "： " + transmitBody.getText();
			}
			// The clickable span covers only "@nick", from 0 to its length; for "Ann" that is 0 to
			// 4, so the colon and text are not tappable.
			SpannableStringBuilder builder = new SpannableStringBuilder(firstText);
			//配置蓝色字体的点击事件
			builder.setSpan(new ClickableSpan() {
				@Override
				public void onClick(@NonNull View widget) {
					if (onTransmitUserClickListner != null) {
						onTransmitUserClickListner.onClickTransmitUser(transmitBody.getUserNickName(),"",transmitBody.getUserId());
					}
				}

				@Override
				public void updateDrawState(@NonNull TextPaint ds) {
					ds.setColor(context.getResources().getColor(R.color.color_5187AF));
				}
			}, 0, ("@" + transmitBody.getUserNickName()).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

			// LinkMovementMethod is what routes taps to ClickableSpan; without it the mention
			// would not respond. Any exception in this block leaves the previous text in place.
			tvTransmitContent.setText(builder);
			tvTransmitContent.setMovementMethod(LinkMovementMethod.getInstance());
		} catch (Exception e) {
		}


	}

	/**
	 * Used when the original post cannot be shown: status 2 picks the invisible tip, every other
	 * status the deleted tip.
	 */
	private void convertTransmitInvisible(HeadHolder holder, DynamicBean item) {
		if (item.getTransmitBody() == null) {
			return;
		}
		setTransmitContent(holder, item.getTransmitBody());

		// The repost's own body text holds a JSON array of repost steps; Gson returns null for
		// null text, which setContentText turns into empty content.
		List<DynamicBean.TransmitDynamicBean> textJsonbeans = gson.fromJson(item.getBody().getText(), new TypeToken<List<DynamicBean.TransmitDynamicBean>>() {
		}.getType());

		String statusTips = "";
		if (item.getTransmitBody().getStatus() == 2) {
			statusTips = context.getResources().getString(R.string.tips_dynamic_status_invisiable);
		} else {
			statusTips = context.getResources().getString(R.string.tips_dynamic_status_deleted);
		}
		holder.tvStatusTips.setText(statusTips);

		setContentText(holder.tvContent, textJsonbeans);

	}


	/**
	 * Without a reposted body nothing in the repost views is bound; otherwise the quote, the video
	 * preview and the repost chain are filled in that order.
	 */
	private void convertTransmitVideoItem(HeadHolder holder, DynamicBean item){
		if (item.getTransmitBody() == null) {
			return;
		}
		setTransmitContent(holder, item.getTransmitBody());

		onBindTransmitShortVideo(holder,item);

		List<DynamicBean.TransmitDynamicBean> textJsonbeans = gson.fromJson(item.getBody().getText(), new TypeToken<List<DynamicBean.TransmitDynamicBean>>() {
		}.getType());
		setContentText(holder.tvContent,textJsonbeans);
	}


	/**
	 * Same flow as the video case, with the single image read from the reposted body through
	 * isTransmit.
	 */
	private void convertTransmitSingleImage(HeadHolder holder, DynamicBean item) {
		if (item.getTransmitBody() == null) {
			return;
		}
		setTransmitContent(holder, item.getTransmitBody());


		onBindSingleImage(holder, item,true);


		List<DynamicBean.TransmitDynamicBean> textJsonbeans = gson.fromJson(item.getBody().getText(), new TypeToken<List<DynamicBean.TransmitDynamicBean>>() {
		}.getType());

		setContentText(holder.tvContent, textJsonbeans);



	}

	/**
	 * Same flow, with the grid built from the reposted body's images.
	 */
	private void convertTransmitGridImage(HeadHolder holder, DynamicBean item) {
		if (item.getTransmitBody() == null) {
			return;
		}
		setTransmitContent(holder, item.getTransmitBody());

		onBindGridImage(holder, item,true);

		List<DynamicBean.TransmitDynamicBean> textJsonbeans = gson.fromJson(item.getBody().getText(), new TypeToken<List<DynamicBean.TransmitDynamicBean>>() {
		}.getType());

		setContentText(holder.tvContent, textJsonbeans);


	}

	/**
	 * Same flow, with the voice clip taken from the reposted body's audios.
	 */
	private void convertTransmitVoiceItem(HeadHolder holder, DynamicBean item) {
		if (item.getTransmitBody() == null) {
			return;
		}
		setTransmitContent(holder, item.getTransmitBody());

		onBindVoiceItem(holder, item,true);

		List<DynamicBean.TransmitDynamicBean> textJsonbeans = gson.fromJson(item.getBody().getText(), new TypeToken<List<DynamicBean.TransmitDynamicBean>>() {
		}.getType());
		setContentText(holder.tvContent, textJsonbeans);


	}

	private void appendAndSetSpan(SpannableStringBuilder textBuilder, List<DynamicBean.TransmitDynamicBean> list) {
		if (list == null || textBuilder == null) {
			return;
		}
		for (int index = 0; index < list.size(); index++) {
			final DynamicBean.TransmitDynamicBean transmitDynamicBean = list.get(index);
			// Example: entries "nice" and (Bo, "agree") give "nice@Bo：agree", with the span from 4
			// to 7 covering "@Bo".
			if (index == 0) {
				textBuilder.append(transmitDynamicBean.getFromText());
			} else {
				// The start is taken before appending so the span lands on this entry's "@name"
				// and not on earlier text.
				int startPosition = textBuilder.length();
				textBuilder.append("@" + transmitDynamicBean.getFromUserName() + "：" + transmitDynamicBean.getFromText());
				textBuilder.setSpan(new ClickableSpan() {
					@Override
					public void onClick(@NonNull View widget) {
						if (onTransmitUserClickListner != null) {
							onTransmitUserClickListner.onClickTransmitUser(transmitDynamicBean.getFromUserName(),transmitDynamicBean.getFromText(),transmitDynamicBean.getFromUserId());
						}
					}

					@Override
					public void updateDrawState(@NonNull TextPaint ds) {
						ds.setColor(context.getResources().getColor(R.color.color_5187AF));
						ds.setUnderlineText(false);
						ds.clearShadowLayer();
					}
				}, startPosition, startPosition + "@".length() + transmitDynamicBean.getFromUserName().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

			}
		}
	}

	/**
	 * A null or empty list gives an empty builder, so the view is cleared rather than left with
	 * old text.
	 */
	private void setContentText(TextView textView, List<DynamicBean.TransmitDynamicBean> list) {
		SpannableStringBuilder textBuilder = new SpannableStringBuilder();

		appendAndSetSpan(textBuilder, list);

		// The hint is made transparent so an empty repost chain shows nothing instead of the
		// layout's hint.
		textView.setHintTextColor(Color.TRANSPARENT);
		textView.setText(textBuilder);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}


	/**
	 * Sizes the reposted video's preview from the first image's thumbnail once Fresco reports real
	 * dimensions, then sizes the container and sets the control view by isActive.
	 */
	private void onBindTransmitShortVideo(HeadHolder holder, DynamicBean dynamicBean) {

		SimpleDraweeView ivMask = holder.ivMask;
		List<PublicMessageBean.Resource> images = dynamicBean.getTransmitBody().getImages();
		// Read at bind time and copied into the container below, before the async image callback
		// may change the mask size.
		ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) ivMask.getLayoutParams();

		// With no images the mask keeps its layout size and is not made visible here.
		if (images != null && images.size() > 0) {
			ivMask.setVisibility(View.VISIBLE);
			FrescoUtil.loadImageControllerListener(ivMask, images.get(0).getThumbnailUrl(), new BaseControllerListener<ImageInfo>() {
				@Override
				public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
					if (imageInfo == null) {
						return;
					}
					int height = imageInfo.getHeight();
					int imageWidth = imageInfo.getWidth();
					ConstraintLayout.LayoutParams imageParams = (ConstraintLayout.LayoutParams) ivMask.getLayoutParams();
					// The size is recomputed only when both stored height and width differ from
					// the loaded image, and the new values are written back into the resource.
					if (images.get(0).getHeight() != height && images.get(0).getWidth() != imageWidth) {
						images.get(0).setHeight(height);
						images.get(0).setWidth(imageWidth);

						// Portrait thumbnails use MultiItemAdapter's video sizing; wider or square
						// ones fill the screen width minus 32dp.
						if (height > imageWidth) {
							int[] scaleSize = MultiItemAdapter.getVideoScaleSize(ivMask.getContext(), imageWidth, height);
							imageParams.width = scaleSize[0];
							imageParams.height = scaleSize[1];
						} else {
							// Example: a 1080px screen at density 3 gives 1080 - 96 = 984px; a
							// 1280x720 thumbnail gives scale 1.3008 and height 553px.
							int screenWidth = ScreenUtil.getScreenWidth(ivMask.getContext()) - ScreenUtil.dp2px(ivMask.getContext(), 32);
							float scale = imageWidth * 1.0f / screenWidth;
							imageParams.height = (int) (height / scale);
							imageParams.width = screenWidth;
						}

						ivMask.setLayoutParams(imageParams);

					}

				}

				@Override
				public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {

				}

				@Override
				public void onFailure(String id, Throwable throwable) {
					throwable.printStackTrace();
				}
			});

		}

		// Missing videos are only logged; the controller and container keep their previous state.
		List<PublicMessageBean.Resource> videos = dynamicBean.getTransmitBody().getVideos();
		if (videos == null || videos.size() <= 0) {
			LogUtil.e("videos is null or size is zero");
		} else {
			PublicMessageBean.Resource video = videos.get(0);
			//配置控制View
			ShortVideoControlView controllView = holder.controllView;
			// An active video hides the pause button and loading indicator; an inactive one shows
			// the pause button.
			if (dynamicBean.isActive()) {
				controllView.setPauseVisibilty(View.GONE);
				controllView.hideLoading();
			} else {
				controllView.setPauseVisibilty(View.VISIBLE);

			}

			//配置container
			FrameLayout videoContainer = holder.videoContainer;
			// The container copies the mask's width and height as they were at bind time, so the
			// video area matches the preview frame.
			ConstraintLayout.LayoutParams containerParams = (ConstraintLayout.LayoutParams) videoContainer.getLayoutParams();
			containerParams.width = layoutParams.width;
			containerParams.height = layoutParams.height;
			videoContainer.setLayoutParams(containerParams);

			// Active items show the bean's current position over its duration; inactive ones are
			// reset to zero progress.
			if (dynamicBean.isActive()) {
				ShortVideoControlView controlView = holder.controllView;
				controlView.updateProgress(dynamicBean.getDuration(), dynamicBean.getCurrent());
				controlView.setController(new ShortVideoControlView.VideoViewController() {
					@Override
					public void onPauseClick(ImageView ivPause) {

					}

					@Override
					public void onVoiceClick(ImageView iv_open_voice) {

					}
				});
			} else {
				controllView.updateProgress(0, 0);
			}

		}

	}




	/**
	 * Binds the plain short-video header: a tap on the video toggles the control overlay, the
	 * cover is sized from its first image, and seek, pause and sound controls are wired when
	 * videos exist.
	 */
	private void onBindShortVideo(HeadHolder holder, DynamicBean dynamicBean) {
		PublicMessageBean.Body body = dynamicBean.getBody();

		holder.videoContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null tag means the overlay was never toggled, so the first tap always shows
				// it; later taps flip the stored boolean and report the new visibility to the
				// listener.
				Object tag = holder.controlRoot.getTag();
				if (tag == null) {
					holder.controlRoot.setVisibility(View.VISIBLE);
					holder.controlRoot.setTag(true);

					if (listener != null) {
						listener.onVideoControlViewClick(true);
					}

				} else {
					boolean isShow = (boolean) tag;
					if (isShow) {
						holder.controlRoot.setVisibility(View.GONE);
						holder.controlRoot.setTag(false);
					} else {
						holder.controlRoot.setVisibility(View.VISIBLE);
						holder.controlRoot.setTag(true);
					}

					if (listener != null) {
						listener.onVideoControlViewClick(!isShow);
					}
				}
			}
		});


		// The cover is shown even without images; only its picture and size depend on the image
		// list.
		holder.ivCover.setVisibility(View.VISIBLE);
		if (body.getImages() == null || body.getImages().size() <= 0) {
			LogUtil.i("视频首帧为空");
		} else {
			List<PublicMessageBean.Resource> images = body.getImages();
			if (images != null && images.size() > 0) {
				holder.ivCover.setVisibility(View.VISIBLE);
				FrescoUtil.loadImageControllerListener(holder.ivCover, images.get(0).getOriginalUrl(), new BaseControllerListener<ImageInfo>() {
					@Override
					public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
						if (imageInfo == null) {
							return;
						}
						int height = imageInfo.getHeight();
						int imageWidth = imageInfo.getWidth();

						ConstraintLayout.LayoutParams imageParams = (ConstraintLayout.LayoutParams) holder.ivCover.getLayoutParams();
						// Size is recomputed only when both stored video height and width differ
						// from the loaded cover, and the values are saved back onto the bean.
						if (dynamicBean.getVideoHeight() != height && dynamicBean.getVideoWidth() != imageWidth) {
							dynamicBean.setVideoHeight(height);
							dynamicBean.setVideoWidth(imageWidth);

							// getVideoSize makes the cover full screen width with height kept to
							// the image's aspect ratio.
							int screenWidth = ScreenUtil.getScreenWidth(holder.ivAvatar.getContext());
							int[] videoSize = getVideoSize(screenWidth, imageWidth, height);
							imageParams.width = videoSize[0];
							imageParams.height = videoSize[1];
							holder.ivCover.setLayoutParams(imageParams);
						}

					}

					@Override
					public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {

					}

					@Override
					public void onFailure(String id, Throwable throwable) {
						throwable.printStackTrace();
					}
				});
			}
		}

		if (body.getVideos() == null || body.getVideos().size() == 0) {
		} else {
			//拖动控制
			holder.seekBar.setMax(dynamicBean.getDuration());
			// Max and progress come from the bean so a rebind restores the current playback
			// position.
			holder.seekBar.setProgress(dynamicBean.getCurrent());
			// Every seek event is forwarded to the external listener, read at event time, so it
			// can be set after binding.
			holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (onSeekBarChangeListener != null) {
						onSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					if (onSeekBarChangeListener != null) {
						onSeekBarChangeListener.onStartTrackingTouch(seekBar);
					}
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					if (onSeekBarChangeListener != null) {
						onSeekBarChangeListener.onStopTrackingTouch(seekBar);
					}
				}
			});

			// The pause button and the suspended button report the same onVideoPauseClick; the
			// listener decides what to do.
			holder.ivPause.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onVideoPauseClick();
					}
				}
			});

			// Only a shared volume value of exactly 1 shows the open-sound icon; any other value
			// shows the muted icon.
			if (ListVideoUtil.voice_volume == 1) {
				holder.iv_open_voice.setImageResource(R.drawable.icon_voice_open);
			} else {
				holder.iv_open_voice.setImageResource(R.drawable.icon_voice_close);
			}
			holder.iv_open_voice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onVideoVoiceClick(holder.iv_open_voice);
					}
				}
			});
			holder.im_suspended.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onVideoPauseClick();
					}
				}
			});

			LogUtil.i("isActive:" + dynamicBean.isActive());
			// Active items show the pause icon on both buttons and inactive ones the play icon, so
			// the icon shows the action a tap will take.
			if (dynamicBean.isActive()) {
				holder.ivPause.setImageResource(R.drawable.icon_video_pause);
				holder.im_suspended.setImageResource(R.drawable.icon_video_pause);
			} else {
				holder.ivPause.setImageResource(R.drawable.icon_chat_play_large);
				holder.im_suspended.setImageResource(R.drawable.icon_chat_play_large);
			}
		}

	}

	/**
	 * Builds the nested image grid from the body's or reposted body's images, using 2 columns for
	 * two images and 3 otherwise.
	 */
	private void onBindGridImage(HeadHolder holder, DynamicBean dynamicBean, boolean isTransmit) {
		RecyclerView recyclerView = holder.recyclerView;
		List<PublicMessageBean.Resource> images = null;
		if(isTransmit){
			images = dynamicBean.getTransmitBody().getImages();
		}else{
			images = dynamicBean.getBody().getImages();
		}

		List<PublicMessageBean.Resource> adjustImages = new ArrayList<>();
		// Four images get a blank entry at index 2 so that in 3 columns they form a 2x2 block:
		// images 0 and 1, an empty cell, then images 2 and 3.
		if (images.size() == 4) {
			adjustImages.add(images.get(0));
			adjustImages.add(images.get(1));
			PublicMessageBean.Resource res = new PublicMessageBean.Resource();
			res.setOriginalUrl("");
			adjustImages.add(res);
			adjustImages.add(images.get(2));
			adjustImages.add(images.get(3));
		}


		if (images.size() == 2) {
			GridLayoutManager layoutManager2 = new GridLayoutManager(recyclerView.getContext(), 2);
			recyclerView.setLayoutManager(layoutManager2);
		} else {
			GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), 3);
			recyclerView.setLayoutManager(layoutManager);
		}

		// The blank-padded list is used only for exactly four images; every other count shows the
		// images as they are.
		BaseQuickAdapter<PublicMessageBean.Resource, BaseViewHolder> adapter = new BaseQuickAdapter<PublicMessageBean.Resource, BaseViewHolder>(R.layout.item_dynamic_image, images.size() == 4 ? adjustImages : images) {
			@Override
			protected void convert(BaseViewHolder baseViewHolder, final PublicMessageBean.Resource item) {
				// Registers the image view for child clicks so taps reach the
				// OnItemChildClickListener set below.
				baseViewHolder.addOnClickListener(new int[]{R.id.iv_grid_image});
				RoundedImageView view = (RoundedImageView) baseViewHolder.getView(R.id.iv_grid_image);
				if(!TextUtils.isEmpty(item.getOriginalUrl())){
					GlideUtils.loadImage(context, view, item.getOriginalUrl(), R.drawable.default_gray, R.drawable.default_gray);
				}else {
					// An empty URL marks the padding cell; it loads a transparent shape so a
					// recycled cell does not keep a previous picture.
					com.bumptech.glide.Glide.with(mContext).load(Integer.valueOf(R.drawable.shape_corner_8dp_solid_transparent)).into(view);

				}
			}
		};


		adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
			@Override
			public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
				if (view.getId() == R.id.iv_grid_image) {
					if(onGirdImageClickListener!=null){
						// The clicked URL is mapped back to an index in the real images by
						// counting non-empty URLs before its first match.
						String url = ((PublicMessageBean.Resource) baseQuickAdapter.getData().get(position)).getOriginalUrl();
						int imgPosition  = 0;
						// Example with four images: tapping adapter position 3 counts positions 0
						// and 1, skips the blank at 2 and stops at 3, giving index 2. Duplicate
						// URLs resolve to the first match's index.
						for(int i = 0;i<baseQuickAdapter.getData().size();i++){
							if(((PublicMessageBean.Resource) baseQuickAdapter.getData().get(i)).getOriginalUrl().equals(url)){
								break;
							}

							if(!TextUtils.isEmpty(((PublicMessageBean.Resource) baseQuickAdapter.getData().get(i)).getOriginalUrl())){
								imgPosition++;
							}
						}
						onGirdImageClickListener.onImageClick(false,recyclerView,view,dynamicBean,url,imgPosition);
					}
				}
			}
		});
		// The shared pool lets image cells be reused between grids created by different binds.
		recyclerView.setRecycledViewPool(recycledViewPool);
		recyclerView.setAdapter(adapter);
	}


	/**
	 * Shows the first image only when it has a non-empty URL; otherwise the view is hidden.
	 */
	private void onBindSingleImage(HeadHolder holder, DynamicBean dynamicBean,boolean isTransmit) {
		List<PublicMessageBean.Resource> images = null;
		if(isTransmit){
			images = dynamicBean.getTransmitBody().getImages();
		}else{
			images = dynamicBean.getBody().getImages();
		}
		if (images != null && images.size() > 0
				&& !TextUtils.isEmpty(images.get(0).getOriginalUrl())) {
			holder.ivSingleImage.setVisibility(View.VISIBLE);
			//配置了宽高的图片
			if (images.get(0).getHeight() != 0 && images.get(0).getWidth() != 0) {

				// When the resource already has width and height, the view is sized before loading
				// so it has its final size before the image arrives.
				ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.ivSingleImage.getLayoutParams();
				float[] scaleSize = getScaleSize(holder.ivSingleImage.getContext(), images.get(0).getWidth(), images.get(0).getHeight());
				layoutParams.height = (int) scaleSize[1];
				layoutParams.width = (int) scaleSize[0];
				holder.ivSingleImage.setLayoutParams(layoutParams);

			}

			List<PublicMessageBean.Resource> imageList = images;
			// The list is kept in a local so the callback and click listener reach the same
			// resource that gets the measured size.
			FrescoUtil.loadImageControllerListener(holder.ivSingleImage, images.get(0).getOriginalUrl(), new BaseControllerListener<ImageInfo>() {
				@Override
				public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
					if (imageInfo == null) {
						return;
					}
					// Only a resource with both sides zero is measured here; the size is stored on
					// it so later binds take the pre-sized path.
					if (imageList.get(0).getWidth() == 0 && imageList.get(0).getHeight() == 0) {
						int height = imageInfo.getHeight();
						int width = imageInfo.getWidth();
						imageList.get(0).setWidth(width);
						imageList.get(0).setHeight(height);
						float[] size = getScaleSize(context, width, height);
						ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.ivSingleImage.getLayoutParams();
						layoutParams.height = (int) size[1];
						layoutParams.width = (int) size[0];
						holder.ivSingleImage.setLayoutParams(layoutParams);
					}

				}

				@Override
				public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
				}

				@Override
				public void onFailure(String id, Throwable throwable) {
					throwable.printStackTrace();
				}
			});

			// Single-image taps report a null RecyclerView and index 0, since there is only one
			// image.
			holder.ivSingleImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (onGirdImageClickListener != null) {
						onGirdImageClickListener.onImageClick(false, null, view, dynamicBean,imageList.get(0).getOriginalUrl(),0);
					}
				}
			});

		} else {
			holder.ivSingleImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds the first audio clip, sizes the bubble by length, and on tap downloads the file if
	 * needed, then plays or stops it, keeping currentVoiceView pointing at the active bubble.
	 */
	private void onBindVoiceItem(final HeadHolder holder, final DynamicBean dynamicBean,boolean isTransmit) {
		List<PublicMessageBean.Resource> audios  = null;
		if(isTransmit){
			audios = dynamicBean.getTransmitBody().getAudios();
		}else{
			audios = dynamicBean.getBody().getAudios();
		}
		final VoiceView voiceView = holder.voiceView;

		// With no audio the bubble is reset to zero progress and hidden in the else branch.
		if (audios != null && audios.size() > 0) {
			final PublicMessageBean.Resource audio = audios.get(0);
			final List<PublicMessageBean.Resource> finalAudios = audios;
			voiceView.setVisibility(View.VISIBLE);
			// The clip length sets both the progress maximum and the shown time, followed by two
			// apostrophes.
			voiceView.setMaxProgress((int) audio.getLength());
			voiceView.setTime(audio.getLength() + "''");
			// Only the bubble that is current keeps a visible seek bar after a rebind; others hide
			// theirs.
			if (voiceView != currentVoiceView) {
				voiceView.setSeekBarVisibility(View.INVISIBLE);
			} else {
				voiceView.setSeekBarVisibility(View.VISIBLE);
			}
			// The tag marks a VoiceView that already has its seek listener, so rebinding the same
			// view does not add another listener.
			if (voiceView.getTag(R.id.view_voice) == null) {
				voiceView.setTag(R.id.view_voice, Boolean.TRUE);
				voiceView.getSeekBar().addOnProgressChangeListener(new XSeekBar.OnProgressChangeListener() {
					@Override
					public void onProgressChanged(int progress) {
						//更新播放器进度
						VoiceManager.instance().seek(progress);
					}
				});
			}

			final ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) voiceView.getLayoutParams();

			// Clips under 10 are 150dp wide; longer ones grow by 98dp per 60 with no cap. Example:
			// length 30 gives 150 + 49 = 199dp, length 60 gives 248dp.
			if (audio.getLength() < 10) {
				layoutParams.width = ScreenUtil.dp2px(voiceView.getContext(), 150);
			} else {
				int dp = 150 + (int) (audio.getLength() * 1.0f / 60 * 98);
				layoutParams.width = ScreenUtil.dp2px(voiceView.getContext(), dp);
			}

			voiceView.setLayoutParams(layoutParams);

			// Each tap builds a file record from the URL and checks DownloadManager: a file
			// neither downloaded nor downloading starts a download, a downloaded file is played or
			// stopped, and a download in progress makes the tap do nothing.
			voiceView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MucFileBean fileBean = new MucFileBean();
					fileBean.setUrl(finalAudios.get(0).getOriginalUrl());


					String url = audio.getOriginalUrl();
					// The file name is the text after the last slash. Example: "path/clip.MP3"
					// gives name "clip.MP3".
					String fileName = url.substring(audio.getOriginalUrl().lastIndexOf("/") + 1, audio.getOriginalUrl().length());
					// The suffix is taken after the last dot in the whole URL and lower-cased, so
					// "path/clip.MP3" gives "mp3"; with no dot it stays empty.
					int i = audio.getOriginalUrl().lastIndexOf(".");
					String suffix = "";
					if (i > -1) {
						suffix = audio.getOriginalUrl().substring(i + 1).toLowerCase();
					}

					int type = XfileUtil.getFileType(suffix);
					//文件url
					fileBean.setUrl(audio.getOriginalUrl());
					//文件name
					fileBean.setName(fileName);
					//文件大小
					fileBean.setSize(audio.getSize());
					//文件的类型
					fileBean.setType(type);
					//文件位置路径
					File file = new File(DownloadManager.getFileDir() + File.separator + fileName);
					// The local path is the download directory plus the file name, and the same
					// path is later passed to playVoice.
					fileBean.setFilePath(file.getAbsolutePath());

					// The state is read on every tap so a clip downloaded by an earlier tap goes
					// straight to the play branch.
					DownBean downloadState = DownloadManager.instance().getDownloadState(fileBean);
					int state = downloadState.state;
					if (state != DownloadManager.STATE_DOWNLOADED && state != DownloadManager.STATE_DOWNLOADING) {
						//若未开始下载，或者已经下载到某个位置后.点击后重新下载。
						if (voiceDownloadObserver != null) {
							// Only one download observer is kept; the old one is removed before a
							// new one is registered so an earlier download cannot start playback
							// for this tap.
							DownloadManager.instance().deleteObserver(voiceDownloadObserver);
						}
						voiceDownloadObserver = new DownloadManager.DownLoadObserver() {
							@Override
							public void onDownLoadInfoChange(DownBean downBean) {
								// Only the downloaded state triggers action; other progress
								// reports are ignored.
								if (downBean.state == DownloadManager.STATE_DOWNLOADED) {
									if (currentVoiceView == null || currentVoiceView != voiceView || VoiceManager.instance().getState() == VoiceManager.STATE_FINISH) {
										// Playback starts when no bubble is current, another
										// bubble is current, or the player has finished; flag is
										// cleared first so the timer stops updating the old
										// bubble.
										flag = false;
										//释放控制、
										if (currentVoiceView != null) {
											//停止动画
											currentVoiceView.stopAnim();
											currentVoiceView.updateProgress(0);
											VoiceManager.instance().stop();//停止播放
										}

										currentVoiceView = voiceView;

										//下载完成播放
										playVoice(file.getAbsolutePath());
									} else {

										// Reached when this same bubble is current and not
										// finished: playback stops and its progress resets instead
										// of starting again.
										if (currentVoiceView == voiceView) {
											//停止动画
											currentVoiceView.stopAnim();
											currentVoiceView.updateProgress(0);
											VoiceManager.instance().stop();//停止播放
										}
									}

									// The observer removes itself once state 5 has been
									// reported. A later tap that starts another download replaces
									// it.
									DownloadManager.instance().deleteObserver(this);
									if (voiceDownloadObserver == this) {
										voiceDownloadObserver = null;
									}
								}

							}
						};
						// The observer is registered before download starts so it cannot miss the
						// completion report.
						DownloadManager.instance().addObserver(voiceDownloadObserver);

						DownloadManager.instance().download(fileBean);
					} else if (state == DownloadManager.STATE_DOWNLOADED) {
						// Same decision as in the observer, applied at once because the file is
						// already on disk.
						if (currentVoiceView == null || currentVoiceView != voiceView || VoiceManager.instance().getState() == VoiceManager.STATE_FINISH) {
							flag = false;
							//释放控制、
							if (currentVoiceView != null) {
								//停止动画
								currentVoiceView.stopAnim();
								currentVoiceView.updateProgress(0);
								VoiceManager.instance().stop();//停止播放
							}
							currentVoiceView = voiceView;
							playVoice(file.getAbsolutePath());
						} else {
							if (currentVoiceView == voiceView) {
								//停止动画
								currentVoiceView.stopAnim();
								currentVoiceView.updateProgress(0);
								VoiceManager.instance().stop();//停止播放
							}
						}
					}
				}
			});
		} else {
			voiceView.updateProgress(0);
			voiceView.setVisibility(View.GONE);
		}

		// The long click always reports position 0 and returns true, which consumes the press so
		// the click listener does not also fire.
		voiceView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (listener != null) {
					listener.onVoiceViewLongClick(v, 0);
				}
				return true;
			}
		});
	}

	/**
	 * The bubble that is playing or last played; shared across binds and updated by the timer and
	 * the play listener.
	 */
	VoiceView currentVoiceView;

	/**
	 * At most one pending download observer; it clears itself after completion so the next tap
	 * starts fresh.
	 */
	private DownloadManager.DownLoadObserver voiceDownloadObserver;

	/**
	 * 播放语音
	 */
	private void playVoice(String filePath) {

		// An empty path does nothing; otherwise the call starts playback when the player is not
		// playing and pauses it when it is.
		if (TextUtils.isEmpty(filePath)) return;
		// Starting sets flag before timer() so the first tick already updates progress; other
		// media from MediaPlayerUtil is paused before the voice plays.
		if (VoiceManager.instance().getState() != VoiceManager.STATE_PLAY) {
			if (currentVoiceView != null) {
				currentVoiceView.startAnim();
			}
			flag = true;
			timer();
			MediaPlayerUtil.getInstance().pause();
			VoiceManager.instance().play(filePath);
			VoiceManager.instance().addVoicePlayListener(voicePlayListener);
		} else if (VoiceManager.instance().getState() == VoiceManager.STATE_PLAY) {
			// Pausing clears flag so the timer disposes itself on its next tick.
			flag = false;
			VoiceManager.instance().pause();
			currentVoiceView.stopAnim();
		}

	}

	/**
	 * Reacts to player events for currentVoiceView; each end path clears flag so the timer stops.
	 */
	private VoiceManager.VoicePlayListener voicePlayListener = new VoiceManager.VoicePlayListener() {

		@Override
		public void onFinishPlay(String filePath) {

			if (currentVoiceView != null) {
				//停止动画
				currentVoiceView.stopAnim();
				// On finish the seek bar is hidden and progress reset to zero so the bubble
				// returns to its idle look.
				currentVoiceView.setSeekBarVisibility(View.INVISIBLE);
				currentVoiceView.updateProgress(0);
			}

			flag = false;

		}

		@Override
		public void onStopPlay(String filePath) {

			if (currentVoiceView != null) {
				//停止动画
				currentVoiceView.stopAnim();
				// A stop hides the seek bar but keeps the last progress value.
				currentVoiceView.setSeekBarVisibility(View.INVISIBLE);
			}

			flag = false;
		}

		@Override
		public void onErrorPlay() {

			if (currentVoiceView != null) {
				//停止动画
				currentVoiceView.stopAnim();
			}

			// An error only stops the animation; progress and seek bar are left as they were.
			flag = false;

		}

		@Override
		public void onStartPlay() {

			if (currentVoiceView == null) {
				return;
			}
			// The seek bar is shown only when the duration reported by VoiceManager is at least
			// 10000.
			if (VoiceManager.instance().getDuration() < 10000) {
				currentVoiceView.setSeekBarVisibility(View.INVISIBLE);
			} else {
				currentVoiceView.setSeekBarVisibility(View.VISIBLE);
			}

		}
	};

	/**
	 * Gates timer ticks: true while a clip is playing through this adapter.
	 */
	private boolean flag = false;

	/**
	 * 更新播放的语音
	 */
	io.reactivex.disposables.Disposable dispose = null;

	/**
	 * Polls the player five times a second on the main thread, so the view updates below run where
	 * Android requires them.
	 */
	private void timer() {
		// While the subscription runs, later calls reuse it. Ticks only touch VoiceManager and
		// currentVoiceView while flag is true, and every stop, finish and error path clears flag.
		// The first tick that finds flag cleared disposes the subscription.
		if (dispose == null) {
			dispose = Observable.interval(200, TimeUnit.MILLISECONDS)
					.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
					.subscribe(new io.reactivex.functions.Consumer<Long>() {
						//定时器
						@Override
						public void accept(Long aLong) throws Exception {
							if (flag) {
								// Each tick resets the maximum from the player's duration before
								// setting position, so the bar stays right if the duration becomes
								// known after playback starts.
								int currentPosition = VoiceManager.instance().getCurrentPosition();
								final int duration = VoiceManager.instance().getDuration();
								currentVoiceView.setMaxProgress(duration);
								currentVoiceView.updateProgress(currentPosition);
							} else {
								// Clearing the field lets the next timer() call create a fresh
								// subscription.
								dispose.dispose();
								dispose = null;
							}
						}
					}, new io.reactivex.functions.Consumer<Throwable>() {
						@Override
						public void accept(Throwable throwable) throws Exception {
							// On an error the subscription is disposed so no further ticks run.
							dispose.dispose();
						}
					});
		}
	}

	/**
	 * 根据屏幕宽度和视频宽高，可以生成一个对应的层级宽高
	 */
	public static int[] getVideoSize(int screenWidth, int width, int height) {
		int[] params = new int[2];
		// Scales to full screen width and keeps the aspect ratio. Example: screen 1080 with a
		// 720x1280 video gives scale 0.667 and height 1920. Width must be non-zero for the scale.
		float scale = width * 1.0f / screenWidth;
		int calculateHeight = (int) (height / scale);
		params[1] = calculateHeight;
		params[0] = screenWidth;
		return params;
	}

	/**
	 * Taps go through RxView with throttleFirst, so after a tap any further taps in the next
	 * second are dropped; each passing tap reports the view and this bind's position.
	 */
	private void addOnClickListener(final View view, final int position) {
		RxView.clicks(view).throttleFirst(1, TimeUnit.SECONDS).subscribe(new io.reactivex.functions.Consumer<Object>() {
			@Override
			public void accept(Object o) throws Exception {
				if (listener != null) {
					listener.onItemClick(view, position);
				}
			}
		}, new io.reactivex.functions.Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {

			}
		});
	}

	/**
	 * Status 1 or 2 gets the selected label, style and outline background; any other value gets
	 * the normal label and filled background.
	 */
	private void setAttentionStatus(TextView textView, int status) {

		if (status == 1||status==2) {
			//关注状态
			textView.setText("已关注");
			textView.setTextAppearance(textView.getContext(), R.style.text_attention_select);
			textView.setBackgroundResource(R.drawable.shape_corner_26dp_stroke_fcc23c);
		} else {
			textView.setText("关注");
			textView.setTextAppearance(textView.getContext(), R.style.text_attention_nomal);
			textView.setBackgroundResource(R.drawable.shape_corner_26dp_solid_ffd122);

		}
	}

	/**
	 * Returns {width, height} in pixels for a single image, fitted into boxes measured in dp:
	 * 180dp minimum side, 306dp maximum, 226dp standard.
	 */
	private float[] getScaleSize(Context context, float width, float height) {
		float[] size = new float[2];
		int minWith = ScreenUtil.dp2px(context, 180);//最小宽度
		int minHeight = ScreenUtil.dp2px(context, 2 * 90);
		int maxWidthAndHeight = ScreenUtil.dp2px(context, 2 * 153);
		int dp = ScreenUtil.dp2px(context, 2 * 113);
		//比例图片
		if (width > height) {//横向为矩形

			// Landscape narrower than 180dp is widened to 180dp and its height kept in ratio;
			// wider ones get width 226dp and a height from the ratio capped at 306dp.
			if (width < minWith) {//宽
				size[0] = minWith;
				float scale = height * 1.0f / width;
				size[1] = minWith * scale;
			} else {
				float scale = height * 1.0f / width;
				// Very wide images with height/width under 0.3 get a fixed height of 153dp.
				// Example: 1000x500 has ratio 0.5, giving height 153dp and width 226dp.
				if (scale < 0.3) {//如果至在框内，截取中间的0.3的高度
					size[1] = maxWidthAndHeight / 2;
				} else {
					int heightCalculate = (int) (scale * maxWidthAndHeight);
					size[1] = Math.min(heightCalculate, maxWidthAndHeight);
				}

				size[0] = dp;
			}

		} else if (width == height) {
			// Square images get a 226dp square.
			size[0] = dp;
			size[1] = dp;
		} else {
			// Portrait images shorter than 180dp get width 180dp and height scaled by the same
			// factor, capped at 306dp.
			if (height < minHeight) {//长
				size[0] = minHeight;
				size[1] = Math.min(height / (width * 1.0f / minHeight), maxWidthAndHeight);
			} else {
				// Taller ones get height 306dp and width from width/height times 306dp, or 153dp
				// when that ratio is under 0.3. Example: 600x1200 gives width 153dp and height
				// 306dp.
				float scale = width * 1.0f / height;
				if (scale < 0.3) {//如果至在框内，截取中间的0.3的高度
					size[0] = maxWidthAndHeight / 2;
				} else {
					int heightCalculate = (int) (scale * maxWidthAndHeight);
					size[0] = Math.min(heightCalculate, maxWidthAndHeight);
				}
				size[1] = maxWidthAndHeight;
			}
		}
		return size;
	}

	@Override
	public int getItemCount() {
		// One item at most, because this adapter only shows the header of one dynamic.
		return dynamicBean == null ? 0 : 1;
	}

	/**
	 * Read when a mention span is tapped, so it can be set at any time before that.
	 */
	public void setOnTransmitUserClickListner(MultiItemAdapter.OnTransmitUserClickListner onTransmitUserClickListner) {
		this.onTransmitUserClickListner = onTransmitUserClickListner;
	}

	public void setOnTopicClickListener(MultiItemAdapter.OnTopicClickListener onTopicClickListener) {
		this.onTopicClickListener = onTopicClickListener;
	}

	/**
	 * Shows each topic with a "#" prefix; tapping a name passes the original topic string without
	 * the prefix.
	 */
	private BaseQuickAdapter<String, BaseViewHolder> getTopicsAdapter(List<String> topics) {
		BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_dynamic_topic, topics) {
			@Override
			protected void convert(BaseViewHolder baseViewHolder, String item) {
				baseViewHolder.addOnClickListener(new int[]{R.id.tv_name});
				baseViewHolder.setText(R.id.tv_name, "#" + item);
			}
		};
		adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
			@Override
			public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
				// The position indexes the list given here, which is the same list the adapter
				// shows.
				if (view.getId() == R.id.tv_name) {
					if (onTopicClickListener != null) {
						onTopicClickListener.onTopicClick(topics.get(position));
					}
				}
			}
		});

		return adapter;
	}

	/**
	 * One listener receives every throttled header tap, the voice long press and the video control
	 * events.
	 */
	public void setListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Stored so the seek bar wrapper set at bind time can forward to whichever listener is set
	 * later.
	 */
	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
		this.onSeekBarChangeListener = onSeekBarChangeListener;
	}

	/**
	 * Callbacks from the header; onItemClick fires for many different views, so the receiver tells
	 * them apart by view id.
	 */
	public interface OnItemClickListener {
		/**
		 * 点击监听
		 * @param view
		 * @param position
		 */
		void onItemClick(View view, int position);

		void onVoiceViewLongClick(View view, int position);

		void onVideoPauseClick();

		/**
		 * Receives the overlay's new visibility: true when the control overlay has just been
		 * shown.
		 */
		void onVideoControlViewClick(boolean flag);

		void onVideoVoiceClick(ImageView iv_open_voice);
	}

	/**
	 * Holds every view any of the header layouts may contain; fields whose id is absent from the
	 * inflated layout stay null, so binders only touch the fields their type's layout has.
	 */
	class HeadHolder extends RecyclerView.ViewHolder {
		public ImageView ivCollection;
		public RoundedImageView ivAvatar;
		public TextView tvName;
		public ImageView imgSystem;
		public HttpTextView tvContent;
		public TextView tvTime, tvLocation;
		public ImageView ivMore;
		public TextView tvAttention;
		public RecyclerView recyclerView;
		public RecyclerView recyclerView_topic;
		public SimpleDraweeView ivSingleImage;
		public SimpleDraweeView ivCover;
		public TextView tvStatusTips;
		//短视频
		public FrameLayout videoContainer;
		public SeekBar seekBar;
		public View viewShadow;
		public ImageView ivPause, iv_open_voice, im_suspended;
		public ConstraintLayout controlRoot;
		public TextView tvStatus;
		public TextView tvComment;
		public ImageView ivSend;
		public VoiceView voiceView;
		public PraiseView viewGreat;

		public SpannableFoldTextView tvTransmitContent;
		public SimpleDraweeView ivMask;
		public ShortVideoControlView controllView;
		public ConstraintLayout transmitConstraintLayout;
		public LottieAnimationView ivCollect;

		public TextView tv_circle,tv_game;
		public LinearLayout ll_show_circle,ll_show_game;
		public LinearLayout ll_five,ll_five_transmit;
		public RoundedImageView five_image,five_image_transmit;
		public TextView five_title,five_title_transmit;

		/**
		 * All lookups run once at creation; views are found by id whether or not the current
		 * layout has them.
		 */
		public HeadHolder(@NonNull View itemView) {
			super(itemView);
			tv_circle = itemView.findViewById(R.id.tv_circle);
			tv_game = itemView.findViewById(R.id.tv_game);
			ll_show_circle = itemView.findViewById(R.id.ll_show_circle);
			ll_show_game = itemView.findViewById(R.id.ll_show_game);
			recyclerView = itemView.findViewById(R.id.recyclerview);
			recyclerView_topic = itemView.findViewById(R.id.recyclerview_topics);
			ivAvatar = itemView.findViewById(R.id.iv_avatar);
			ivSingleImage = itemView.findViewById(R.id.iv_image);
			tvName = itemView.findViewById(R.id.tv_name);
			ll_five = itemView.findViewById(R.id.ll_five);
			five_image = itemView.findViewById(R.id.five_image);
			five_title = itemView.findViewById(R.id.five_title);
			ll_five_transmit = itemView.findViewById(R.id.ll_five_transmit);
			five_image_transmit = itemView.findViewById(R.id.five_image_transmit);
			five_title_transmit = itemView.findViewById(R.id.five_title_transmit);
			imgSystem = itemView.findViewById(R.id.img_system_flag);
			tvContent = itemView.findViewById(R.id.tv_content);
			tvTime = itemView.findViewById(R.id.tv_time);
			tvLocation = itemView.findViewById(R.id.tv_location);
			ivMore = itemView.findViewById(R.id.iv_more_action);
			tvAttention = itemView.findViewById(R.id.tv_attention);

			ivCover = itemView.findViewById(R.id.iv_cover);

			tvStatusTips = itemView.findViewById(R.id.tv_status_tips);


			videoContainer = itemView.findViewById(R.id.videoview_container);
			seekBar = itemView.findViewById(R.id.seekbar);
			viewShadow = itemView.findViewById(R.id.view_shadow);
			ivPause = itemView.findViewById(R.id.iv_pause);
			controlRoot = itemView.findViewById(R.id.control_root);
			tvComment = itemView.findViewById(R.id.tv_comment);
			ivSend = itemView.findViewById(R.id.tv_send_to_other);
			voiceView = itemView.findViewById(R.id.view_voice);
			viewGreat = itemView.findViewById(R.id.view_great);

			tvTransmitContent = itemView.findViewById(R.id.tv_transmit_content);


			ivMask = itemView.findViewById(R.id.iv_mask);
			controllView = itemView.findViewById(R.id.view_controll);
			tvStatus = itemView.findViewById(R.id.tv_status);

			transmitConstraintLayout = itemView.findViewById(R.id.constraint_transmit);

			ivCollect = itemView.findViewById(R.id.iv_collect);
			iv_open_voice = itemView.findViewById(R.id.iv_open_voice);
			im_suspended = itemView.findViewById(R.id.im_suspended);

		}
	}
}
