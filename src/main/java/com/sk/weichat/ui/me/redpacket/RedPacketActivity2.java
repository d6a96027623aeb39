/*
 * Shows one red packet on a full-screen card and lets the user open it. onCreate reads the packet
 * detail and an extra id from the intent and derives three flags: whether it is from a room,
 * whether it is pinned, and whether the current user sent it. A set of update methods then shows
 * or hides each view based on those flags and the numeric status. The open button posts to the
 * server and then either re-renders the card in place, animates to an opened scene, or animates to
 * a result scene whose receiver list is fetched separately.
 */
package com.sk.weichat.ui.me.redpacket;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.transition.TransitionValues;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sk.weichat.R;
import com.sk.weichat.bean.redpacket.EventRedReceivedStatus;
import com.sk.weichat.bean.redpacket.RedpacketDetailBean;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.ui.WebAgreementActivity;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.ui.me.PersonalCenterActivity;
import com.sk.weichat.ui.tool.WebViewActivity;
import com.sk.weichat.util.FrescoUtil;
import com.sk.weichat.util.ScreenUtil;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class RedPacketActivity2 extends BaseActivity {
    /**
     * Status-to-text table shared by every instance; updateStatusText reads it directly. Statuses
     * 0 and 1 map to empty strings, so the status line shows blank text for them.
     */
    static Map<Integer, String> statusTexts = new HashMap<>();
    /**
     * Built from statusTexts when each instance is created, because the static block has already
     * run by then. Only the result-scene header reads it.
     */
    Map<Integer, String> resultStatusTexts = new HashMap<>(statusTexts);

    static {
        statusTexts.put(0, "");
        statusTexts.put(2, "红包已抢光");
        statusTexts.put(-1, "红包已过期");
        statusTexts.put(1, "");
        statusTexts.put(4, "红包记录无法查看了");
    }

    /**
     * True when the detail carries a non-empty room id. Set once in onCreate and never changed
     * afterwards.
     */
    boolean fromRoom;

    /**
     * True when the detail's type is 2.
     */
    boolean isPinned;

    RedpacketDetailBean redPacketDetail;

    String extraId;

    ConstraintLayout rootLayout;

    TextView contentView;

    TextView nameView;

    TextView statusView;

    SimpleDraweeView avatarView;

    TextView moneyView;

    TextView yuanView;

    TextView recordView;

    ImageView getButton;

    BaseQuickAdapter<RedpacketDetailBean.ReceiveListBean, BaseViewHolder> receiveAdapter;
    List<RedpacketDetailBean.ReceiveListBean> receiveList = new ArrayList<>();
    /**
     * True when the sender's user id, turned into a string, equals the logged-in user's id.
     */
    boolean isSender;

    TextView unableView;
    TextView unableTipsView;

    TextView contractView;
    /**
     * Stays -1 if the intent has no detail. After a successful open request it is replaced by the
     * status the server returns, so later updates use the new value.
     */
    int status = -1;

    /**
     * Always gives two decimals: 5 becomes "5.00" and 0.1 becomes "0.10".
     */
    NumberFormat moneyFormat = new DecimalFormat("0.00");


    /**
     * The extra keys must match the ones onCreate reads. extraId is not used for display; it is
     * only sent back in the EventRedReceivedStatus that is posted after a successful open.
     */
    public final static void start(Context ctx, RedpacketDetailBean detail, String extraId) {
        Intent intent = new Intent(ctx, RedPacketActivity2.class);
        intent.putExtra("RedPacketBean", detail);
        intent.putExtra("extraID", extraId);
        ctx.startActivity(intent);
    }

    /**
     * Set by startAnimation and reset by stopAnimation, so both act on the same drawable across
     * the network round trip.
     */
    AnimationDrawable animationDrawable;

    /**
     * Uses the open button's background as a frame animation. The cast assumes the background is
     * an AnimationDrawable; a null background simply skips the animation. Checking isRunning
     * avoids restarting an animation that is already playing.
     */
    private void startAnimation() {
        animationDrawable = (AnimationDrawable) getButton.getBackground();
        if (null == animationDrawable) {
            return;
        }
        if (!animationDrawable.isRunning()) {
            animationDrawable.start();
        }
    }

    /**
     * Selecting frame 0 before stopping leaves the button on its first frame rather than on
     * whichever frame was showing.
     */
    private void stopAnimation() {
        if (null != animationDrawable) {
            animationDrawable.selectDrawable(0);
            animationDrawable.stop();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redpacket_scene1);
        com.githang.statusbar.d.c(getWindow(), false);
        ImageView back = findViewById(R.id.iv_back);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) back.getLayoutParams();
        // Adds the status bar height to whatever top margin the layout already gives the back
        // button.
        params.topMargin += ScreenUtil.getStatusBarHeight(context);
        back.setLayoutParams(params);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // If the detail is null, every update method except updateRecordLink is skipped.
        redPacketDetail = getIntent() == null ? null : (RedpacketDetailBean) getIntent().getParcelableExtra("RedPacketBean");
        extraId = getIntent() == null ? "" : getIntent().getStringExtra("extraID");

        unableView = findViewById(R.id.tv_unable_view);
        unableTipsView = findViewById(R.id.tv_unable_open_tips);
        avatarView = ((SimpleDraweeView) findViewById(R.id.iv_avatar));
        contentView = ((TextView) findViewById(R.id.tv_content));
        nameView = ((TextView) findViewById(R.id.tv_name));
        statusView = ((TextView) findViewById(R.id.tv_status));
        recordView = findViewById(R.id.tv_record);
        getButton = (ImageView) findViewById(R.id.iv_get);
        rootLayout = ((ConstraintLayout) findViewById(R.id.constraint_set_root));
        // The flags and status must be set before the update calls, because each update method
        // reads them.
        if (redPacketDetail != null) {
            status = redPacketDetail.getStatus();
            isSender = String.valueOf(redPacketDetail.getUserId()).equals(coreManager.getSelf().getUserId());
            fromRoom = !TextUtils.isEmpty(redPacketDetail.getRoomId());
            isPinned = redPacketDetail.getType() == 2;
            updateAvatar();
            updateNameAndPin();
            updateOpenButton();
            updateStatusText();
            updateValidityTip();
            updateGreeting();
            updateAmountTip();
            updateContract();
        }
        // Runs even when there is no detail. With status at -1 the record link is visible and
        // opens the trade record page.
        updateRecordLink(this.status);
    }

    /**
     * Swaps the card to the constraints of the second scene layout. beginDelayedTransition must be
     * called before applyTo so the constraint change animates. The money text and colour changes
     * are posted 500 ms later, after the move.
     */
    private void showOpenedScene(RedpacketDetailBean detail) {
        Transition transition = new Transition() {
            @Override
            public void captureStartValues(@NonNull TransitionValues transitionValues) {

            }

            @Override
            public void captureEndValues(@NonNull TransitionValues transitionValues) {

            }

            @Override
            public Animator createAnimator(@NonNull ViewGroup sceneRoot, @Nullable TransitionValues startValues, @Nullable TransitionValues endValues) {
                return super.createAnimator(sceneRoot, startValues, endValues);
            }
        };
        TransitionManager.beginDelayedTransition(rootLayout);
        ConstraintSet set = new ConstraintSet();
        set.clone(this.context, R.layout.activity_redpacket_scene2);

        nameView.setText(detail.getNickname() + " 的红包");
        set.applyTo(this.rootLayout);
        avatarView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This local lookup shadows the moneyView field, which setupReceiveList binds only
                // later.
                TextView moneyView = findViewById(R.id.tv_money);
                moneyView.setText(moneyFormat.format(detail.getReceiveMoney()));
                nameView.setTextColor(getResources().getColor(R.color.text_color_tip));
                nameView.setTextAppearance(RedPacketActivity2.this.context, R.style.text_bold);
                contentView.setTextColor(getResources().getColor(R.color.color_FF919298));
            }
        }, 500);
    }

    /**
     * Same pattern as showOpenedScene but using the third scene layout. The receiver list is built
     * 500 ms later so it appears after the layout change.
     */
    private void showResultScene(RedpacketDetailBean detail) {
        TransitionManager.beginDelayedTransition(rootLayout);
        ConstraintSet set = new ConstraintSet();
        set.clone(this.context, R.layout.activity_redpacket_scene3);
        set.applyTo(this.rootLayout);
        avatarView.postDelayed(new Runnable() {
            @Override
            public void run() {
                setupReceiveList(detail);
            }
        }, 500);
    }

    /**
     * Opens the given url in WebAgreementActivity. It is reached only from the wallet contract
     * link.
     */
    private void openAgreement(String url) {
        Intent intent = new Intent(this.context, WebAgreementActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Status 4 always hides the avatar. Otherwise the avatar appears only in the listed cases. For
     * example, a one-to-one packet that is not yours with status 0 shows it, while your own
     * one-to-one packet with status 0 hides it. Tapping the avatar opens the sender's personal
     * center.
     */
    private void updateAvatar() {
        if (status == 4) {
            this.avatarView.setVisibility(View.GONE);
        } else if ((!fromRoom && !isSender && status == 0) ||
                (!fromRoom && !isSender && status == -1) ||
                (isPinned && isSender && status == 0) ||
                (isPinned && !isSender && status == 0) ||
                (!isPinned && fromRoom && !isSender && redPacketDetail.getStatus() == 0) ||
                (!isSender && !isPinned && fromRoom && status == 2) ||
                (!isSender && !isPinned && fromRoom && status == -1)
        ) {
            this.avatarView.setVisibility(View.VISIBLE);
            FrescoUtil.displayImage(avatarView,
                    AvatarLoader.getAvatarUrl("" + redPacketDetail.getUserId(), false));

            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersonalCenterActivity.start(RedPacketActivity2.this.context, "" + redPacketDetail.getUserId());
                }
            });
        } else {
            this.avatarView.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same case list as updateAvatar. Inside it, the pin icon is VISIBLE for pinned
     * packets and INVISIBLE otherwise, so its space is kept. Outside it, both the name and the pin
     * are GONE.
     */
    private void updateNameAndPin() {
        if (status == 4) {
            nameView.setVisibility(View.GONE);
            findViewById(R.id.iv_pin).setVisibility(View.GONE);
            return;
        }
        if ((!fromRoom && !isSender && status == 0) ||
                (!fromRoom && !isSender && status == -1) ||
                (isPinned && isSender && status == 0) ||
                (isPinned && !isSender && status == 0) ||
                (!isSender && !isPinned && fromRoom && status == 2) ||
                (!isSender && !isPinned && fromRoom && status == -1) ||
                (!isSender && !isPinned && fromRoom && status == 0)
        ) {
            if (isPinned && status != 4) {
                findViewById(R.id.iv_pin).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.iv_pin).setVisibility(View.INVISIBLE);
            }
            nameView.setText("来自 " + redPacketDetail.getNickname() + " 的红包");
            nameView.setVisibility(View.VISIBLE);
        } else {
            nameView.setVisibility(View.GONE);
            findViewById(R.id.iv_pin).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the greeting text when one of these cases holds. Any pinned packet in a room with
     * status 0 shows it, whoever sent it.
     */
    private void updateGreeting() {
        if (
                (!fromRoom && !isSender && status == 0) ||
                        (!fromRoom && !isSender && status == -1) ||
                        (fromRoom && isPinned && status == 0) ||
                        (fromRoom && !isPinned && !isSender && status == 0) ||
                        (!isSender && !isPinned && fromRoom && status == 2) ||
                        (!isSender && !isPinned && fromRoom && status == -1)
        ) {
            this.contentView.setVisibility(View.VISIBLE);
            this.contentView.setText(redPacketDetail.getGreetings());
        } else {
            contentView.setVisibility(View.GONE);
        }
    }

    /**
     * Only your own one-to-one packet gets an amount sentence here. Status 4 is checked last so
     * its text wins. Other cases leave unableView's text as the layout set it.
     */
    private void updateAmountTip() {
        if (isSender && !fromRoom) {
            if (status == 0 || status == 1 || status == 2) {
                unableView.setText(redPacketDetail.getMoney() + "元红包已成功发给");
            } else if (redPacketDetail.getStatus() == -1) {
                unableView.setText(redPacketDetail.getMoney() + "元红包已过期");
            }
        }

        if (status == 4) {
            unableView.setText("红包记录无法查看了");
        }
    }

    /**
     * For your own one-to-one packet this line names the recipient. Status 0 adds the validity
     * note and statuses 1 or 2 add the received note. Other statuses keep the view visible with
     * the layout's text. For everyone else it is INVISIBLE, keeping its space.
     */
    private void updateValidityTip() {
        if (isSender && !fromRoom) {
            unableTipsView.setVisibility(View.VISIBLE);
            if (status == 0) {
                unableTipsView.setText("\"" + redPacketDetail.getToUserName() + "\"\n有效期24小时");
            } else if (status == 1 || status == 2) {
                String tip = "\"" + redPacketDetail.getToUserName() + "\"\n" + "对方已领取";
                unableTipsView.setText(tip);
            }
        } else {
            unableTipsView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Takes the text from statusTexts. For example, a one-to-one receiver with status 2 gets the
     * entry for 2, and with status 0 gets the empty string. In rooms only non-pinned receivers
     * with status -1 or 2 get text. Any other case leaves the view unchanged.
     */
    private void updateStatusText() {
        if ((!isSender && !fromRoom && status != 4)
                || (fromRoom && (!isPinned) && status != 4
                && (!isSender) && (status == -1 || status == 2))
        ) {
            String text = statusTexts.get(status);
            statusView.setText(text);
        }
    }

    /**
     * Shown only with status 0: to a one-to-one receiver, on any pinned packet (including to its
     * sender), or to a receiver of a non-pinned room packet. Disabling on click blocks repeat
     * taps; both grab callbacks re-enable the button.
     */
    private void updateOpenButton() {
        if ((!isSender && !fromRoom && status == 0) ||
                (isPinned && status == 0) ||
                (!isPinned && fromRoom && !isSender && status == 0)

        ) {
            this.getButton.setVisibility(View.VISIBLE);
            this.getButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getButton.setEnabled(false);
                    grabRedPacket(redPacketDetail.getId());
                }
            });
        } else {
            this.getButton.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the status as a parameter. onCreate and the open-request handler pass the current
     * field, and loadReceiveList passes the server's status. Receivers of pinned or room packets
     * with status 0 do not see the link. A pinned sender with status 0 gets the details screen;
     * every other case opens the trade record web page.
     */
    private void updateRecordLink(int status) {
        if ((isPinned && (!isSender) && status == 0) ||
                (fromRoom && !isPinned && !isSender && status == 0)
        ) {
            this.recordView.setVisibility(View.GONE);
        } else {
            this.recordView.setVisibility(View.VISIBLE);
        }

        if (isSender && isPinned && status == 0) {
            recordView.setText(getString(R.string.view_detail));
            recordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MucRedPacketDetailsActivity.start(context, redPacketDetail);
                }
            });
        } else {
            recordView.setText(getString(R.string.trade_record));
            recordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The time parameter is Unix time in seconds, because the milliseconds are
                    // divided by 1000.
                    String url = coreManager.getConfig().tradeRecordUrl + "?access_token="
                            + coreManager.getSelfStatus().accessToken + "&time=" + System.currentTimeMillis() / 1000;
                    WebViewActivity.start(context, url, false);
                }
            });
        }
    }

    /**
     * Acts only when status is 0. It is the only place that assigns contractView. The whole string
     * becomes one clickable span that opens the wallet agreement.
     */
    private void updateContract() {
        if (status == 0) {
            if (status == 0 && isSender && !fromRoom) { // 自己发的单聊红包不显示
                return;
            }
            this.contractView = ((TextView) findViewById(R.id.tv_contract));
            SpannableString linkTestStr = new SpannableString(getString(R.string.redpacket_contract_of_wallet));
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    openAgreement(coreManager.getConfig().walletAgreementUrl);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.color_FFA889));
                    ds.setUnderlineText(false);
                    ds.clearShadowLayer();
                }
            };
            linkTestStr.setSpan(clickableSpan, 0, linkTestStr.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // Without LinkMovementMethod the ClickableSpan would not receive taps.
            contractView.setMovementMethod(LinkMovementMethod.getInstance());
            // 去掉背景颜色
            contractView.setHighlightColor(Color.TRANSPARENT);
            contractView.setText(linkTestStr);
            contractView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the button animation, then posts the token and packet id to the open url. The
     * callback stops the animation and re-enables the button whatever the outcome.
     */
    private void grabRedPacket(String id) {
        startAnimation();
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("id", id);
        HttpUtils.post()
                .url(coreManager.getConfig().openRedPacketUrl)
                .params(params)
                .build()
                .execute(new BaseCallback<RedpacketDetailBean>(RedpacketDetailBean.class) {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(ObjectResult<RedpacketDetailBean> result) {
                        getButton.setEnabled(true);
                        stopAnimation();
                        if (result.getResultCode() == 1) {
                            // The event carries the extraId from the intent together with the new
                            // status, and is posted before the local status changes.
                            EventBus.getDefault().post(new EventRedReceivedStatus(extraId, result.getData().getStatus()));
                            status = result.getData().getStatus();
                            // Re-renders in place when status is 4, or for a receiver of a
                            // non-pinned room packet whenever the new status is not 1. For
                            // example, such a receiver getting 2 has the card redrawn, the
                            // contract hidden and the record link refreshed.
                            if (status == 4 ||
                                    (fromRoom && !isSender && status != 1 && !isPinned)
                            ) {
                                updateAvatar();
                                updateNameAndPin();
                                updateOpenButton();
                                updateStatusText();
                                updateValidityTip();
                                updateGreeting();
                                updateAmountTip();
                                updateContract();
                                // updateContract only ever shows this view, so it is hidden
                                // explicitly afterwards.
                                contractView.setVisibility(View.GONE);
                                updateRecordLink(status);
                                return;
                            }

                            // Pinned packets in a room and any packet you sent go to the result
                            // scene. Everything else, such as a one-to-one receiver or a
                            // non-pinned room receiver who got status 1, goes to the opened scene.
                            if ((isPinned || isSender) && (fromRoom || isSender)) {
                                // These shorter texts go into this screen's own copy of
                                // statusTexts, so later instances keep the full wording.
                                resultStatusTexts.put(2, "已抢光");
                                resultStatusTexts.put(-1, "已过期");
                                showResultScene(result.getData());
                            } else {
                                showOpenedScene(result.getData());
                            }
                        } else if (result.getResultCode() == 1040329) {
                            contentView.setVisibility(View.GONE);
                            nameView.setVisibility(View.GONE);
                            statusView.setVisibility(View.GONE);
                            avatarView.setVisibility(View.GONE);
                            getButton.setVisibility(View.GONE);
                            findViewById(R.id.iv_pin).setVisibility(View.GONE);
                            findViewById(R.id.tv_contract).setVisibility(View.GONE);

                            unableView.setVisibility(View.VISIBLE);
                            unableTipsView.setVisibility(View.VISIBLE);
                            unableTipsView.setText(getResources().getString(R.string.tips_recieve_redpacket_exceed));
                            unableView.setText(getResources().getString(R.string.recieve_redpacket_exceed));
                        } else {
                            // Any other result code just shows the server message; status and
                            // views stay as they were.
                            ToastUtil.showToast(context, result.getResultMsg());
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        getButton.setEnabled(true);
                        ToastUtil.showToast(context, getString(R.string.net_exception));
                        stopAnimation();
                    }

                });


    }

    /**
     * Builds the receiver list with its header for the result scene. The adapter is bound to
     * receiveList, which stays empty until loadReceiveList fills it. The header shows the sender,
     * greeting, money, status and counts taken from the passed detail.
     */
    private void setupReceiveList(RedpacketDetailBean detail) {
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        this.receiveAdapter = new BaseQuickAdapter<RedpacketDetailBean.ReceiveListBean, BaseViewHolder>(
                R.layout.item_red_packet_details_reciever, receiveList) {
            // Rows interpret receive time as seconds and multiply by 1000 for Date. A receive time
            // of 60 becomes Date(60000).
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            @Override
            protected void convert(BaseViewHolder baseViewHolder, RedpacketDetailBean.ReceiveListBean item) {
                // Registering the avatar as a child-click target is what makes onItemChildClick
                // fire for it.
                baseViewHolder.addOnClickListener(new int[]{R.id.iv_avatar});
                FrescoUtil.displayImage((SimpleDraweeView) baseViewHolder.getView(R.id.iv_avatar),
                        AvatarLoader.getAvatarUrl("" + item.getUserId(), false));
                baseViewHolder.setText(R.id.tv_name, item.getNickname());
                baseViewHolder.setText(R.id.tv_time, sdf.format(new Date(item.getReceiveTime() * 1000L)));
                baseViewHolder.setText(R.id.tv_money, item.getReceiveMoney() + " 元");
                // An isMost of 0 gives the normal colour and an INVISIBLE best tag. Any other
                // value shows the tag and the highlight colour.
                if (item.getIsMost() == 0) {
                    baseViewHolder.setTextColor(R.id.tv_money, getResources().getColor(R.color.text_color_main));
                    baseViewHolder.getView(R.id.tv_best).setVisibility(View.INVISIBLE);
                } else {
                    baseViewHolder.getView(R.id.tv_best).setVisibility(View.VISIBLE);
                    baseViewHolder.setTextColor(R.id.tv_money, getResources().getColor(R.color.color_ff2626));
                }
            }
        };
        receiveAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.iv_avatar:
                        PersonalCenterActivity.start(context, receiveList.get(position).getUserId() + "");
                        break;
                }
            }
        });

        View headerView = LayoutInflater.from(this.context).inflate(R.layout.layout_header_redpacket, null);
        SimpleDraweeView avatarView = headerView.findViewById(R.id.iv_avatar);
        FrescoUtil.displayImage(avatarView, AvatarLoader.getAvatarUrl("" + detail.getUserId(), true));

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalCenterActivity.start(context, "" + detail.getUserId());
            }
        });

        TextView nameView = headerView.findViewById(R.id.tv_name);
        nameView.setText(detail.getNickname() + " 的红包");
        // setCompoundDrawables draws only with bounds already set, so the icon gets its intrinsic
        // size first. Without the pin, the name's left margin is cleared.
        if (isPinned) {
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_pin);
            drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
            nameView.setCompoundDrawables(null, null, drawable, null);
        } else {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) nameView.getLayoutParams();
            params.leftMargin = 0;
            nameView.setLayoutParams(params);
        }


        ((TextView) headerView.findViewById(R.id.tv_content)).setText(detail.getGreetings());
        // Rebinding these fields to the header views makes updateMoneyViews act on the header. The
        // header's status text then comes from resultStatusTexts rather than statusTexts.
        moneyView = headerView.findViewById(R.id.tv_money);
        yuanView = headerView.findViewById(R.id.tv_yuan);
        updateMoneyViews(detail);
        ((TextView) headerView.findViewById(R.id.tv_status)).setText(resultStatusTexts.get(detail.getStatus()));
        //已领取
        TextView descView = headerView.findViewById(R.id.tv_desc);
        // When every share is taken, the description adds how long that took, using
        // formatDuration.
        if (detail.getCount() == detail.getReceiveCount()) { // 红包被拆完
            descView.setText("已领取" + detail.getReceiveCount() + "个，" + formatDuration(detail.getSendTime(), detail.getEndTime()) + "被抢光");
        } else {
            descView.setText("已领取" + detail.getReceiveCount() + "个");
        }

        TextView totalView = headerView.findViewById(R.id.tv_total);
        // The total amount is shown only when you are the sender.
        if (coreManager.getSelf().getUserId().equals(String.valueOf(detail.getUserId()))) {
            totalView.setText("共" + detail.getCount() + "个，总金额" + detail.getMoney() + "元");
        } else {
            totalView.setText("共" + detail.getCount() + "个");
        }
        // The header is added before the adapter is attached, then the list fetch starts.
        receiveAdapter.addHeaderView(headerView);

        recyclerView.setAdapter(receiveAdapter);
        loadReceiveList(detail.getId());
    }

    /**
     * Divides twice by 60 and returns the first non-zero level with its unit. For example, a gap
     * of 30 gives 30/60 = 0, so it returns "30" with the first unit. A gap of 3600 gives 60, then
     * 60/60 = 1, so it returns "1" with the last unit.
     */
    private String formatDuration(long sendTime, long endTime) {
        long duration = endTime - sendTime;
        long seconds = duration / 60;
        if (seconds == 0) {
            return (duration) + "秒";
        }
        long minutes = seconds / 60;
        if (minutes == 0) {
            return seconds + "分钟";
        }
        return minutes + "小时";
    }

    /**
     * A pinned packet with status 1, for a receiver or a room sender, shows the formatted received
     * money. The second group hides both views. A pinned sender whose status is not 2 or -1 shows
     * the views with the layout's text. Everything else is INVISIBLE, keeping its space.
     */
    private void updateMoneyViews(RedpacketDetailBean detail) {
        if ((isPinned && fromRoom && (isSender) && detail.getStatus() == 1) ||
                ((isPinned) && (!isSender) && detail.getStatus() == 1)
        ) { //显示金额
            this.moneyView.setVisibility(View.VISIBLE);
            this.yuanView.setVisibility(View.VISIBLE);
            this.moneyView.setText(moneyFormat.format(detail.getReceiveMoney()));
        } else if ((!isPinned && fromRoom && (isSender) && detail.getStatus() == 1)
                || (!isPinned && fromRoom && (isSender) && detail.getStatus() == 0)
                || (isPinned && (isSender) && detail.getStatus() == 0)
        ) {
            this.yuanView.setVisibility(View.GONE);
            this.moneyView.setVisibility(View.GONE);
        } else if (isPinned && (isSender) && (detail.getStatus() != 2 && detail.getStatus() != -1)) {
            this.moneyView.setVisibility(View.VISIBLE);
            this.yuanView.setVisibility(View.VISIBLE);
        } else {
            this.yuanView.setVisibility(View.INVISIBLE);
            this.moneyView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Fetches the packet detail and replaces receiveList in place, so the adapter, which holds the
     * same list, sees the rows after the notify call. The record link is then refreshed with the
     * server's status. A non-success code changes nothing and shows no message.
     */
    public void loadReceiveList(String id) {//加载红包信息ID
        String accessToken = CoreManager.requireSelfStatus(context).accessToken;
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("id", id);
        HttpUtils.get()
                .url(CoreManager.requireConfig(context).redPacketDetailUrl)
                .params(params)
                .build()
                .execute(new BaseCallback<RedpacketDetailBean>(RedpacketDetailBean.class) {
                    @Override
                    public void onResponse(ObjectResult<RedpacketDetailBean> result) {
                        if (result.getResultCode() == 1 && result.getData() != null) {
                            receiveList.clear();
                            receiveList.addAll(result.getData().getReceiveList());
                            receiveAdapter.notifyDataSetChanged();
                            updateRecordLink(result.getData().getStatus());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showToast(context, getString(R.string.net_exception));
                    }
                });


    }


}
