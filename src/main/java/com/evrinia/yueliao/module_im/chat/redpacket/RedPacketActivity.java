/*
 * Shows one red packet and lets the user open it. onCreate reads the packet from the launching
 * intent and works out the status, owner, group and random flags, which a chain of set* methods
 * then use to pick which views are visible and what they say. Tapping the open button calls
 * openRedPacket, which plays the button's frame animation while the request runs and posts the
 * returned status on EventBus with the caller's extraID. It then either re-runs the same set*
 * chain on the new status or animates the layout into a personal or group result scene. The group
 * scene builds a receiver list whose rows, and a second setMoreAction call, come from getDetails.
 */
package com.evrinia.yueliao.module_im.chat.redpacket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.manager.PayManager;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.webview.WebAgreementActivity;
import com.evrinia.yueliao.module_base.base.webview.WebViewActivity;
import com.evrinia.yueliao.module_base.funtion.redpacket.RedpacketDetailBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.makeramen.roundedimageview.RoundedImageView;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RedPacketActivity extends BaseActivity {
    TextView tvStatus;
    TextView tvContent;

    /**
     * Like tvMoney below, assigned only in setMucRedpacketDetails, where it points at the group
     * header's view rather than the activity layout.
     */
    TextView tvYuan;
    TextView tvUnAbleView;
    TextView tvUnableOpenTips;

    TextView tvContract;
    TextView tvMoney;
    TextView tvName;
    TextView tvRecord;

    ImageView ivOpen;
    RoundedImageView ivAvatar;
    ConstraintLayout constraintLayoutRoot;

    RedpacketDetailBean redPacketBean;
    /**
     * True when the bean's type is 2; together with isGroup, isOwner and status it decides most
     * visibility branches below.
     */
    boolean isRandom;
    /**
     * Stays -1 when the intent carries no bean, and onCreate still passes it to setMoreAction, so
     * the record button shows with the trade-record action.
     */
    int status = -1;
    boolean isOwner;
    boolean isGroup;
    /**
     * Shared by every instance; openRedPacket rewrites entries 2 and -1 only in mucStatusMap.
     */
    static Map<Integer, String> statusMap = new HashMap<>();
    /**
     * Instance field initializers run after the static block has filled statusMap, so each copy
     * starts with all five labels.
     */
    Map<Integer, String> mucStatusMap = new HashMap<>(statusMap);

    static {
        // Statuses 0 and 1 map to empty text, so setStatus blanks tvStatus for them rather than
        // leaving the layout's text.
        statusMap.put(0, "");
        statusMap.put(2, "红包已抢光");
        statusMap.put(-1, "红包已过期");
        statusMap.put(1, "");
        statusMap.put(4, "红包记录无法查看了");
    }

    /**
     * extraID is not used to build this screen; openRedPacket only echoes it back in the EventBus
     * event it posts after a successful open.
     */
    public static final void startRedPacketActivity(Context context, RedpacketDetailBean redPacketBean, String extraID) {
        Intent intent = new Intent(context, RedPacketActivity.class);
        intent.putExtra("RedPacketBean", redPacketBean);
        intent.putExtra("extraID", extraID);
        context.startActivity(intent);
    }

    /**
     * Reads the frame animation from ivOpen's background each time and starts it only if it is not
     * already running.
     */
    private void startAnimation() {
        animationDrawable = (AnimationDrawable) ivOpen.getBackground();
        if (animationDrawable != null && !animationDrawable.isRunning())
            animationDrawable.start();
    }

    /**
     * Resets to the first frame before stopping, so the button looks as it did before the tap; it
     * does nothing if startAnimation never ran.
     */
    private void stopAnimation() {
        if (animationDrawable != null) {
            animationDrawable.selectDrawable(0);
            animationDrawable.stop();
        }
    }

    String extraID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redpacket_scene1);

        com.githang.statusbar.StatusBarCompat.setLightStatusBar(getWindow(), false);

        // Adds the status bar height to the back button's existing top margin so that the button
        // is pushed down by that height.
        ImageView ivBack = findViewById(R.id.iv_back);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) ivBack.getLayoutParams();
        layoutParams.topMargin += ScreenUtil.getStatusHeight(mContext);
        ivBack.setLayoutParams(layoutParams);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Without a bean every set* call below is skipped, and only setMoreAction runs.
        redPacketBean = getIntent() != null ? (RedpacketDetailBean) getIntent().getParcelableExtra("RedPacketBean") : null;
        extraID = getIntent() != null ? getIntent().getStringExtra("extraID") : "";

        tvUnAbleView = findViewById(R.id.tv_unable_view);
        tvUnableOpenTips = findViewById(R.id.tv_unable_open_tips);

        ivAvatar = findViewById(R.id.iv_avatar);
        tvContent = findViewById(R.id.tv_content);
        tvName = findViewById(R.id.tv_name);
        tvStatus = findViewById(R.id.tv_status);
        tvRecord = findViewById(R.id.tv_record);
        ivOpen = findViewById(R.id.iv_get);

        constraintLayoutRoot = findViewById(R.id.constraint_set_root);

        if (redPacketBean != null) {
            // The status and the three flags must be set before the set* chain, because each of
            // those methods reads them.
            status = redPacketBean.getStatus();

            // The packet's user id is turned into a string so it can be compared with the
            // logged-in user's id string.
            isOwner = String.valueOf(redPacketBean.getUserId()).equals(CoreManager.requireSelf(ModuleBase.getContext()).getUserId());
            isGroup = !TextUtils.isEmpty(redPacketBean.getRoomId());
            isRandom = redPacketBean.getType() == 2;

            setAvatar();
            setFromUserName();
            setGetButton();
            setStatus();
            setTips();
            setContent();
            setUnAbleReason();

            // Fills tvContract with a random text; openRedPacket later replaces it with
            // tips_redpacket or hides it.
            setContract(RedpacketUtil.randomShowContext(this));
        }
        //判断显示底部按钮
        setMoreAction(status);


    }

    /**
     * 点击拆开后出现的Scene
     * 单聊：点击拆开后显示
     * 群聊：点击拆开后显示
     */
    private void applyPersonalDetails(RedpacketDetailBean redPacketBean) {
        // beginDelayedTransition must come before applyTo so that the switch to the scene2
        // constraints is animated instead of jumping.
        TransitionManager.beginDelayedTransition(constraintLayoutRoot);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(mContext, R.layout.activity_redpacket_scene2);
        tvName.setText(redPacketBean.getNickname() + " 的红包");
        constraintSet.applyTo(constraintLayoutRoot);

        // The 500 ms delay lets the transition run before the money, the text styles and the
        // avatar change.
        ivAvatar.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Looked up in the activity layout here; the tvMoney field instead points at the
                // group header's view.
                TextView tvMoney = findViewById(R.id.tv_money);
                tvMoney.setText(numberFormat.format(redPacketBean.getReceiveMoney()));
                tvName.setTextColor(getResources().getColor(R.color.text_color_tip));
                tvName.setTextAppearance(mContext, R.style.text_bold);
                tvContent.setTextColor(getResources().getColor(R.color.color_FF919298));

                AvatarHelper.getInstance().displayPersonalAvatar2(String.valueOf(redPacketBean.getUserId()), ivAvatar, true);
            }
        }, 500);
    }

    /**
     * Switches to the scene3 constraints, then builds the receiver list 500 ms later from the
     * packet the server just returned.
     */
    private void applyMucDetails(RedpacketDetailBean redPacketBean) {
        TransitionManager.beginDelayedTransition(constraintLayoutRoot);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(mContext, R.layout.activity_redpacket_scene3);
        constraintSet.applyTo(constraintLayoutRoot);
        ivAvatar.postDelayed(new Runnable() {
            @Override
            public void run() {
                setMucRedpacketDetails(redPacketBean);
            }
        }, 500);
    }

    private void goToWeb(String url) {
        Intent intent = new Intent(mContext, WebAgreementActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Status 4 always hides the avatar. Otherwise it is shown only for the listed combinations;
     * e.g. the owner of a non-random single-chat packet at status 1 matches no clause, so it is
     * GONE.
     */
    private void setAvatar() {
        if (status == 4) {
            ivAvatar.setVisibility(View.GONE);
            return;
        }
        if ((!isGroup && !isOwner && status == 0) ||
                (!isGroup && !isOwner && status == -1) ||
                (isRandom && isOwner && status == 0) ||
                (isRandom && !isOwner && status == 0) ||
                (!isRandom && isGroup && !isOwner && redPacketBean.getStatus() == 0) ||
                (!isOwner && !isRandom && isGroup && status == 2) ||
                (!isOwner && !isRandom && isGroup && status == -1)
        ) {
            ivAvatar.setVisibility(View.VISIBLE);
            // Finds the same view as the ivAvatar field under a local name; the click listener
            // reads the redPacketBean field at tap time.
            RoundedImageView ivAvatar = findViewById(R.id.iv_avatar);
            AvatarHelper.getInstance().displayPersonalAvatar2(String.valueOf(redPacketBean.getUserId()), ivAvatar, true);
            ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                            .withString("KEY_FROM_ADD_TYPE", "6")
                            .withString("KEY_FROM_ADD_NEW_TYPE", "16")
                            .withString("userId", "" + redPacketBean.getUserId())
                            .navigation();
                }
            });
        } else {
            ivAvatar.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the setAvatar combinations, except that the non-random group clause tests the status
     * field instead of the bean's status. The name line reads "来自 <nickname> 的红包".
     */
    private void setFromUserName() {
        if (status == 4) {
            tvName.setVisibility(View.GONE);
            findViewById(R.id.iv_pin).setVisibility(View.GONE);
        } else if ((!isGroup && !isOwner && status == 0)
                || (!isGroup && !isOwner && status == -1)
                || (isRandom && isOwner && status == 0)
                || (isRandom && !isOwner && status == 0)
                || (!isOwner && !isRandom && isGroup && status == 2)
                || (!isOwner && !isRandom && isGroup && status == -1)
                || (!isOwner && !isRandom && isGroup && status == 0)
        ) {
            // INVISIBLE keeps the pin's space so the name stays in place for non-random packets.
            if (isRandom && status != 4) {
                findViewById(R.id.iv_pin).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.iv_pin).setVisibility(View.INVISIBLE);
            }
            tvName.setText("来自 " + redPacketBean.getNickname() + " 的红包");
            tvName.setVisibility(View.VISIBLE);
        } else {
            tvName.setVisibility(View.GONE);
            findViewById(R.id.iv_pin).setVisibility(View.GONE);
        }
    }

    /**
     * In the random group case the greeting shows at status 0 whether or not the viewer is the
     * owner.
     */
    private void setContent() {
        if ((!isGroup && !isOwner && status == 0)
                || (!isGroup && !isOwner && status == -1)
                || (isGroup && isRandom && status == 0)
                || (isGroup && !isRandom && !isOwner && status == 0)
                || (!isOwner && !isRandom && isGroup && status == 2)
                || (!isOwner && !isRandom && isGroup && status == -1)//群不随机已过期

        ) {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(redPacketBean.getGreetings());
        } else {
            tvContent.setVisibility(View.GONE);
        }
    }

    /**
     * Owner of a single-chat packet: money 5 gives "5.00元红包已成功发给", and setTips supplies the
     * recipient's name on the next line. Status 4 then overrides this text for any viewer.
     */
    private void setUnAbleReason() {
        if (isOwner && !isGroup) {
            if ((status == 0 || status == 1 || status == 2)) {
                tvUnAbleView.setText(numberFormat.format(redPacketBean.getMoney()) + "元红包已成功发给");
            } else if (redPacketBean.getStatus() == -1) {
                tvUnAbleView.setText(numberFormat.format(redPacketBean.getMoney()) + "元红包已过期");
            }
        }
        if (status == 4) {
            tvUnAbleView.setText("红包记录无法查看了");
        }
    }

    /**
     * Shown only to the owner of a single-chat packet. Status 0 gives the quoted recipient name, a
     * newline and "有效期24小时", while statuses 1 and 2 end with "对方已领取". Any other status keeps the
     * layout's text.
     */
    private void setTips() {
        if (isOwner && !isGroup) {
            tvUnableOpenTips.setVisibility(View.VISIBLE);
            if (status == 0) {
                tvUnableOpenTips.setText("\"" + redPacketBean.getToUserName() + "\"" + "\n" + "有效期24小时");
            } else if (status == 1 || status == 2) {
                tvUnableOpenTips.setText("\"" + redPacketBean.getToUserName() + "\"" + "\n" + "对方已领取");
            }
        } else {
            tvUnableOpenTips.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads the static statusMap, so this screen shows the full labels such as "红包已抢光". Viewers
     * that match no clause keep the layout's text.
     */
    private void setStatus() {
        if ((!isOwner && !isGroup && status != 4)
                || (isGroup && !isRandom && status != 4 && !isOwner && (status == -1 || status == 2))) {
            tvStatus.setText(statusMap.get(status));
        }
    }

    /**
     * The random clause has no owner test, so the sender of a random packet at status 0 can also
     * open it.
     */
    private void setGetButton() {
        if ((!isOwner && !isGroup && status == 0) // 单聊 可拆
                || (isRandom && status == 0)//群随机可抢
                || (!isRandom && isGroup && !isOwner && status == 0)) {//群不随机可领
            ivOpen.setVisibility(View.VISIBLE);
            ivOpen.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("CheckResult")
                @Override
                public void onClick(View v) {
                    // Disabled so repeated taps send no extra requests; both subscribe callbacks
                    // in openRedPacket enable it again.
                    ivOpen.setEnabled(false);
                    openRedPacket(redPacketBean.getId());
                }
            });
        } else {
            ivOpen.setVisibility(View.GONE);
        }
    }

    /**
     * The parameter hides the status field, because getDetails passes the freshly fetched status
     * without storing it.
     */
    private void setMoreAction(int status) {
        // 未领取时不显示按钮
        if ((isRandom && !isOwner && status == 0) ||
                (isGroup && !isRandom && !isOwner && status == 0)) {
            tvRecord.setVisibility(View.GONE);
        } else {
            tvRecord.setVisibility(View.VISIBLE);
        }
        // 自己发的随机红包 显示查看详情
        if (isOwner && isRandom && status == 0) {
            tvRecord.setText(getString(R.string.view_detail));
            tvRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MucRedPacketDetailsActivity.startRedPacketDetailsActivity(mContext, redPacketBean);
                }
            });
        } else {
            tvRecord.setText(getString(R.string.trade_record));
            tvRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the trade-record address from the configured base, the user's access
                    // token and the current time in whole seconds (milliseconds divided by 1000).
                    String url = CoreManager.getConfig().TRADE_RECORDE + "?access_token=" + CoreManager
                            .getSelfStatus(mContext).accessToken + "&time=" + System.currentTimeMillis() / 1000;
                    WebViewActivity.start(mContext, url, false);
                }
            });
        }
    }

    private void setContract(String str) {
        // The field is assigned here only, and onCreate calls this whenever a bean exists, which
        // the open button also requires. So openRedPacket can hide tvContract later.
        tvContract = findViewById(R.id.tv_contract);
        tvContract.setText(str);
        tvContract.setVisibility(View.VISIBLE);
    }


    /**
     * Null until the first startAnimation, which is why stopAnimation checks it.
     */
    AnimationDrawable animationDrawable;


    @SuppressLint("CheckResult")
    private void openRedPacket(String redpackId) {

        // doOnSubscribe starts the animation when the request is subscribed; each callback stops
        // it and enables the button again.
        PayManager.getInstance()
                .openRedPacket(redpackId)
                .doOnSubscribe(beforeNext -> {
                    startAnimation();
                })
                .subscribe(result -> {
                    ivOpen.setEnabled(true);
                    stopAnimation();

                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        // The event is posted before any view changes, carrying the new status and
                        // the extraID the caller passed in.
                        EventBus.getDefault().post(new EventMessageObj.EventRedReceivedStatus(extraID, result.getData().getStatus()));
                        status = result.getData().getStatus();

                        // Status 4, or a non-random group packet opened by someone else with any
                        // status but 1, stays on this screen and re-runs the set* chain. E.g. a
                        // returned 2 gives "红包已抢光" in setStatus and a GONE open button in
                        // setGetButton.
                        if (status == 4 || (isGroup && !isOwner && status != 1 && !isRandom)) {
                            setAvatar();
                            setFromUserName();
                            setGetButton();
                            setStatus();
                            setTips();
                            setContent();
                            setUnAbleReason();
                            tvContract.setVisibility(View.GONE);
                            setMoreAction(status);
                            return;
                        }

                        setContract(getResources().getString(R.string.tips_redpacket));

                        // A non-random group packet reaches this point only with status 1 and
                        // takes the personal scene. A random group packet opened by a non-owner
                        // fails both clauses (random, and a group) and goes to the group scene.
                        if ((!isRandom && !isOwner) || (!isGroup && !isOwner)) {
                            applyPersonalDetails(result.getData());
                        } else {
                            // These shorter labels go into this screen's own copy of statusMap, so
                            // later instances keep the full wording.
                            mucStatusMap.put(2, "已抢光");
                            mucStatusMap.put(-1, "已过期");
                            applyMucDetails(result.getData());
                        }
                    } else if (result.getResultCode() == 1040329) {
                        tvContent.setVisibility(View.GONE);
                        tvName.setVisibility(View.GONE);
                        tvStatus.setVisibility(View.GONE);
                        ivAvatar.setVisibility(View.GONE);
                        ivOpen.setVisibility(View.GONE);
                        findViewById(R.id.iv_pin).setVisibility(View.GONE);
                        findViewById(R.id.tv_contract).setVisibility(View.GONE);

                        tvUnAbleView.setVisibility(View.VISIBLE);
                        tvUnableOpenTips.setVisibility(View.VISIBLE);
                        tvUnableOpenTips.setText(getResources().getString(R.string.tips_recieve_redpacket_exceed));
                        tvUnAbleView.setText(getResources().getString(R.string.recieve_redpacket_exceed));
                    } else {
                        // Any other code shows the server's message and leaves the layout
                        // unchanged.
                        ToastUtil.showToast(mContext, result.getResultMsg());
                    }
                }, e -> {
                    ivOpen.setEnabled(true);
                    ToastUtil.showToast(mContext, getString(R.string.net_exception));
                    stopAnimation();
                });
    }

    /**
     * The adapter is given receiveListBeans itself, so getDetails must refill that same list
     * rather than assign a new one.
     */
    BaseQuickAdapter<RedpacketDetailBean.ReceiveListBean, BaseViewHolder> adapter;
    List<RedpacketDetailBean.ReceiveListBean> receiveListBeans = new ArrayList<>();

    /**
     * Formats amounts with two decimals: 3 becomes "3.00" and 1.5 becomes "1.50".
     */
    NumberFormat numberFormat = new DecimalFormat("0.00");

    /**
     * The adapter and header are built and attached before getDetails runs, so its callback always
     * finds a non-null adapter to refresh.
     */
    private void setMucRedpacketDetails(RedpacketDetailBean redPacketBean) {
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        adapter =
                new BaseQuickAdapter<RedpacketDetailBean.ReceiveListBean, BaseViewHolder>(R.layout.item_red_packet_details_reciever, receiveListBeans) {
                    @SuppressLint("SimpleDateFormat")
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                    @Override
                    protected void convert(BaseViewHolder helper, RedpacketDetailBean.ReceiveListBean item) {
                        helper.addOnClickListener(R.id.iv_avatar);
                        RoundedImageView ivAvatar = helper.getView(R.id.iv_avatar);
                        AvatarHelper.getInstance().displayPersonalAvatar2(String.valueOf(item.getUserId()), ivAvatar, true);
                        helper.setText(R.id.tv_name, item.getNickname());
                        // receiveTime is in seconds; multiplying by 1000L does the math in long,
                        // so large second counts do not overflow int when turned into
                        // milliseconds.
                        helper.setText(R.id.tv_time, sdf.format(new Date(item.getReceiveTime() * 1000L)));
                        helper.setText(R.id.tv_money, item.getReceiveMoney() + " 元");
                        // Both branches set the colour and the badge visibility because rows are
                        // recycled; otherwise a reused row could keep another row's red amount.
                        if (item.getIsMost() == 0) {
                            helper.setTextColor(R.id.tv_money, getResources().getColor(R.color.text_color_main));
                            helper.getView(R.id.tv_best).setVisibility(View.INVISIBLE);
                        } else {
                            helper.getView(R.id.tv_best).setVisibility(View.VISIBLE);
                            helper.setTextColor(R.id.tv_money, getResources().getColor(R.color.color_ff2626));
                        }
                    }
                };

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes receiveListBeans, the list shared with the adapter.
                if (view.getId() == R.id.iv_avatar) {
                    ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                            .withString("KEY_FROM_ADD_TYPE", "6")
                            .withString("KEY_FROM_ADD_NEW_TYPE", "16")
                            .withString("userId", "" + receiveListBeans.get(position).getUserId())
                            .navigation();
                }
            }
        });

        View header = LayoutInflater.from(mContext).inflate(R.layout.layout_header_redpacket, null);

        // The sender's avatar stays in the activity layout, not in the inflated header.
        RoundedImageView ivAvatar = findViewById(R.id.iv_avatar);
        AvatarHelper.getInstance().displayPersonalAvatar2(String.valueOf(redPacketBean.getUserId()), ivAvatar, true);
        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                        .withString("KEY_FROM_ADD_TYPE", "6")
                        .withString("KEY_FROM_ADD_NEW_TYPE", "16")
                        .withString("userId", "" + redPacketBean.getUserId())
                        .navigation();
            }
        });
        TextView tvName = header.findViewById(R.id.tv_name);
        tvName.setText(redPacketBean.getNickname() + " 的红包");
        if (isRandom) {
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_pin);
            // setCompoundDrawables uses the drawable's bounds as given, so they must be set to the
            // intrinsic size first or the pin would not show.
            drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
            tvName.setCompoundDrawables(null, null, drawable, null);
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tvName.getLayoutParams();
            layoutParams.leftMargin = 0;
            tvName.setLayoutParams(layoutParams);
        }

        TextView tvContent = header.findViewById(R.id.tv_content);
        tvContent.setText(redPacketBean.getGreetings());
        tvMoney = header.findViewById(R.id.tv_money);
        tvYuan = header.findViewById(R.id.tv_yuan);
        setMoney(redPacketBean);

        TextView tvStatus = header.findViewById(R.id.tv_status);
        // Reads this screen's mucStatusMap, which openRedPacket has just given the shorter labels
        // "已抢光" and "已过期".
        tvStatus.setText(mucStatusMap.get(redPacketBean.getStatus()));


        TextView tvDesc = header.findViewById(R.id.tv_desc);
        // When every packet is taken, e.g. count 5, receiveCount 5 and a 90-second gap, the text
        // reads "已领取5个，1分钟被抢光".
        if (redPacketBean.getCount() == redPacketBean.getReceiveCount()) {
            tvDesc.setText("已领取" + redPacketBean.getReceiveCount() + "个，" +
                    caculateTime(redPacketBean.getSendTime(), redPacketBean.getEndTime()) + "被抢光");
        } else {
            tvDesc.setText("已领取" + redPacketBean.getReceiveCount() + "个");
        }

        TextView tvTotal = header.findViewById(R.id.tv_total);
        // Only the sender sees the total amount; others see the count alone.
        if (CoreManager.requireSelf(ModuleBase.getContext()).getUserId().equals(String.valueOf(redPacketBean.getUserId()))) {
            tvTotal.setText("共" + redPacketBean.getCount() + "个，总金额" + redPacketBean.getMoney() + "元");
        } else {
            tvTotal.setText("共" + redPacketBean.getCount() + "个");
        }
        adapter.addHeaderView(header);

        recyclerView.setAdapter(adapter);

        getDetails(redPacketBean.getId());
    }

    /**
     * Treats the gap as seconds and truncates to one unit: 45 gives "45秒", 3599 gives "59分钟" and
     * 7300 gives "2小时" (121 minutes divided by 60).
     */
    private String caculateTime(long sendTime, long endTime) {
        // 秒 分 小时
        long l = (endTime - sendTime);
        long min = l / 60;
        if (min == 0)
            return l + "秒";
        long h = min / 60;

        if (h == 0)
            return min + "分钟";

        return h + "小时";
    }

    /**
     * For a random packet at status 1 the viewer's received money is shown, unless the viewer is
     * the owner in a single chat. Owner cases listed in the second test hide the money with GONE.
     * The third branch shows the views without setting any text. INVISIBLE keeps the header's
     * spacing.
     */
    private void setMoney(RedpacketDetailBean redPacketBean) {
        if ((isRandom && isGroup && isOwner && redPacketBean.getStatus() == 1) ||
                (isRandom && !isOwner && redPacketBean.getStatus() == 1)
        ) {
            tvMoney.setVisibility(View.VISIBLE);
            tvYuan.setVisibility(View.VISIBLE);
            tvMoney.setText(numberFormat.format(redPacketBean.getReceiveMoney()));
        } else
            //只看个数不看钱
            if (
                    (!isRandom && isGroup && isOwner && redPacketBean.getStatus() == 1) ||
                            (!isRandom && isGroup && isOwner && redPacketBean.getStatus() == 0) ||
                            (isRandom && isOwner && redPacketBean.getStatus() == 0)
            ) {
                tvYuan.setVisibility(View.GONE);
                tvMoney.setVisibility(View.GONE);
            } else
                if (isRandom && isOwner && redPacketBean.getStatus() != 2
                        && redPacketBean.getStatus() != -1) {
                    tvMoney.setVisibility(View.VISIBLE);
                    tvYuan.setVisibility(View.VISIBLE);
                } else {
                    tvYuan.setVisibility(View.INVISIBLE);
                    tvMoney.setVisibility(View.INVISIBLE);
                }
    }

    @SuppressLint("CheckResult")
    public void getDetails(String redpackId) {
        PayManager.getInstance()
                .getRedPacketInfo(redpackId)
                .subscribe(result -> {
                    if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
                        receiveListBeans.clear();
                        receiveListBeans.addAll(result.getData().getReceiveList());
                        adapter.notifyDataSetChanged();
                        //判断显示底部按钮
                        setMoreAction(result.getData().getStatus());
                    }
                }, e -> {
                    ToastUtil.showToast(mContext, getString(R.string.net_exception));
                });
    }
}
