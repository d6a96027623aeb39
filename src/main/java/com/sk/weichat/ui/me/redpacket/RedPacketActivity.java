/*
 * Shows one red packet before it is opened, and lets the user claim it. A caller launches it
 * through start(), which packs the packet bean and an extra id into the Intent. onCreate reads
 * them back and derives four flags from the bean: status, whether the sender is the current user,
 * whether the packet belongs to a room, and whether it is pinned. Each update method then toggles
 * its own views from those flags. Claiming goes through receiveRedPacket, which posts the new
 * status on EventBus and hands off to a details screen.
 */
package com.sk.weichat.ui.me.redpacket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.githang.statusbar.d;
import com.sk.weichat.R;
import com.sk.weichat.bean.redpacket.EventRedReceivedStatus;
import com.sk.weichat.bean.redpacket.RedpacketDetailBean;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.helper.ProgressDialogUtil;
import com.sk.weichat.ui.WebAgreementActivity;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.me.PersonalCenterActivity;
import com.sk.weichat.ui.tool.WebViewActivity;
import com.sk.weichat.util.ImageLoadHelper;
import com.sk.weichat.util.ScreenUtil;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class RedPacketActivity extends BaseActivity {

    // status text shown for each red packet status
    static Map<Integer, String> statusMessages = new HashMap<>();

    static {
        statusMessages.put(0, "");
        statusMessages.put(2, "红包已抢光");
        statusMessages.put(-1, "红包已过期");
        statusMessages.put(1, "");
        statusMessages.put(4, "红包记录无法查看了");

    }

    RedpacketDetailBean redPacket;
    boolean isSelf;
    boolean inRoom;
    boolean isPinned;
    /**
     * Stays -1 when no bean arrives, so updateRecordButton still sees a definite status.
     */
    int status = -1;
    /**
     * Carried back unchanged in the EventRedReceivedStatus that is posted after a successful
     * claim.
     */
    String extraId;

    TextView unableView;
    TextView unableTipsView;
    SimpleDraweeView avatarView;
    TextView contentView;
    TextView nameView;
    TextView statusView;
    TextView recordView;
    ImageView getButton;

    /**
     * The extra keys written here must match the ones onCreate reads back.
     */
    public static final void start(Context context, RedpacketDetailBean bean, String id) {
        Intent intent = new Intent(context, RedPacketActivity.class);
        intent.putExtra("RedPacketBean", bean);
        intent.putExtra("extraID", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redpacket2);
        Window window = getWindow();
        d.c(window, false);
        ImageView back = findViewById(R.id.iv_back);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) back.getLayoutParams();
        // Moves the back button down by the status bar height so it is not covered by the status
        // bar.
        lp.topMargin += ScreenUtil.getStatusBarHeight(context);
        back.setLayoutParams(lp);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Without an Intent the bean is null and extraId is empty, and only the record button gets
        // updated.
        redPacket = getIntent() != null ? (RedpacketDetailBean) getIntent().getParcelableExtra("RedPacketBean") : null;
        extraId = getIntent() != null ? getIntent().getStringExtra("extraID") : "";
        unableView = findViewById(R.id.tv_unable_view);
        unableTipsView = findViewById(R.id.tv_unable_open_tips);
        avatarView = findViewById(R.id.iv_avatar);
        contentView = findViewById(R.id.tv_content);
        nameView = findViewById(R.id.tv_name);
        statusView = findViewById(R.id.tv_status);
        recordView = findViewById(R.id.tv_record);
        getButton = findViewById(R.id.iv_get);
        // The flags must be set before any update method runs, because every one of them reads
        // these fields instead of the bean.
        if (redPacket != null) {
            status = redPacket.getStatus();
            // The sender id is turned into a String before comparing, so a numeric id of 10
            // matches a self id of "10".
            isSelf = String.valueOf(redPacket.getUserId()).equals(coreManager.getSelf().getUserId());
            inRoom = !TextUtils.isEmpty(redPacket.getRoomId());
            // Type 2 marks the packet as pinned; an empty or null room id means a private packet.
            isPinned = redPacket.getType() == 2;

            updateAvatar();
            updateName();
            updateGetButton();
            updateStatusText();
            updateTips();
            updateGreetings();
            updateMoneyText();
            updateContractText();
        }
        // Runs even with no bean; then isSelf and isPinned are false and status is -1, so the
        // trade-record link is shown.
        updateRecordButton();
    }

    /**
     * Opens the given URL in WebAgreementActivity; only the wallet-contract link calls this.
     */
    private void openUrl(String url) {
        Intent intent = new Intent(context, WebAgreementActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }
    private void updateAvatar() {
        // The avatar opens the sender's personal center and is shown only to some viewers.
        // Examples are a non-sender of a private packet that is open (0) or expired (-1), anyone
        // looking at an open pinned packet, and a non-sender of an ordinary room packet at status
        // 0, 2 or -1.
        if ((!inRoom && !isSelf && status == 0)
                || (!inRoom && !isSelf && status == -1)
                || (isPinned && isSelf && status == 0)
                || (isPinned && !isSelf && status == 0)
                || (!isPinned && inRoom && !isSelf && redPacket.getStatus() == 0)
                || (!isSelf && !isPinned && inRoom && status == 2)
                || (!isSelf && !isPinned && inRoom && status == -1)) {
            avatarView.setVisibility(View.VISIBLE);
            ImageLoadHelper.displayImage(avatarView, AvatarLoader.getAvatarUrl("" + redPacket.getUserId(), true));
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersonalCenterActivity.start(context, "" + redPacket.getUserId());
                }
            });
        } else {
            avatarView.setVisibility(View.GONE);
        }
    }

    private void updateName() {
        // Uses nearly the same cases as the avatar; the one difference is that the room-status-0
        // clause reads the status field rather than the bean.
        if ((!inRoom && !isSelf && status == 0)
                || (!inRoom && !isSelf && status == -1)
                || (isPinned && isSelf && status == 0)
                || (isPinned && !isSelf && status == 0)
                || (!isSelf && !isPinned && inRoom && status == 2)
                || (!isSelf && !isPinned && inRoom && status == -1)
                || (!isSelf && !isPinned && inRoom && status == 0)) {
            // The pin icon is given explicit bounds because setCompoundDrawables draws nothing for
            // a drawable whose bounds were never set.
            if (isPinned) {
                Drawable drawable= getResources().getDrawable(R.mipmap.icon_pin);
                drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
                nameView.setCompoundDrawables(null, null, drawable, null);
            }
            nameView.setText("来自 " + redPacket.getNickname() + " 的红包");
            nameView.setVisibility(View.VISIBLE);
        } else {
            nameView.setVisibility(View.GONE);
        }
    }

    private void updateGreetings() {
        // Here any pinned room packet at status 0 shows its greeting, including one the viewer
        // sent.
        if ((!inRoom && !isSelf && status == 0)
                || (!inRoom && !isSelf && status == -1)
                || (inRoom && isPinned && status == 0)
                || (inRoom && !isPinned && !isSelf && status == 0)
                || (!isSelf && !isPinned && inRoom && status == 2)
                || (!isSelf && !isPinned && inRoom && status == -1)) {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(redPacket.getGreetings());
        } else {
            contentView.setVisibility(View.GONE);
        }
    }

    private void updateMoneyText() {
        // Only the sender of a private packet sees the amount line. Statuses 0, 1 and 2 read as
        // "sent to", followed in the tips view by the recipient's name. Status -1 reads as
        // expired.
        if ((isSelf && !inRoom)) {
            if (status == 0 || status == 1 || status == 2) {
                unableView.setText(redPacket.getMoney() + "元红包已成功发给");
            } else if (redPacket.getStatus() == -1) {
                unableView.setText(redPacket.getMoney() + "元红包已过期");
            }
        }

        // Status 4 replaces the money text for every viewer, so it is checked last.
        if (status == 4){
            unableView.setText("红包记录无法查看了");
        }
    }

    private void updateTips() {
        // For the sender of a private packet at status -1 or 4, the tips view is made visible, but
        // its layout text is left as it is.
        if ((isSelf && !inRoom)) {
            unableTipsView.setVisibility(View.VISIBLE);
            if (status == 0) {
                unableTipsView.setText("\"" + redPacket.getToUserName() + "\"\n有效期24小时");
            } else if (status == 1 || status == 2) {
                unableTipsView.setText("\"" + redPacket.getToUserName() + "\"\n对方已领取");
            }
        } else {
            // INVISIBLE rather than GONE keeps the space the view takes in the layout.
            unableTipsView.setVisibility(View.INVISIBLE);
        }
    }

    private void updateStatusText() {
        // For example, a non-sender of a private packet at status 2 gets the map text for key 2.
        // For an ordinary room packet, only statuses -1 and 2 are written. In all other cases the
        // layout text stays.
        if ((!isSelf && !inRoom && status != 4)
                || (inRoom && !isPinned && status != 4 && !isSelf && (status == -1 || status == 2))) {
            statusView.setText(statusMessages.get(Integer.valueOf(status)));
        }
    }

    private void updateGetButton() {
        // Claiming is offered only at status 0. Any viewer may claim a pinned packet; otherwise
        // only someone who is not the sender may claim.
        if ((!isSelf && !inRoom && status == 0)
                || (isPinned && status == 0)
                || (!isPinned && inRoom && !isSelf && status == 0)) {
            getButton.setVisibility(View.VISIBLE);
            getButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    receiveRedPacket(redPacket.getId());
                }
            });
        } else {
            getButton.setVisibility(View.GONE);
        }
    }

    private void updateRecordButton() {
        // The record link is hidden in exactly the two non-sender status-0 cases where claiming is
        // the only action. A non-sender of an open private packet sees both the get button and the
        // record link.
        if ((isPinned && !isSelf && status == 0)
                || (inRoom && !isPinned && !isSelf && status == 0)) {
            recordView.setVisibility(View.GONE);
        } else {
            recordView.setVisibility(View.VISIBLE);
        }

        // A sender looking at their own open pinned packet gets a details page; every other case
        // falls back to the trade-record web page.
        if (isSelf && isPinned && status == 0) {
            recordView.setText(getString(R.string.view_detail));
            recordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MucRedPacketDetailsActivity.start(context, redPacket);
                }
            });
        } else {
            recordView.setText(getString(R.string.trade_record));
            recordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The time parameter is in whole seconds, so for example 1700000000123 ms
                    // becomes 1700000000.
                    String record_url = coreManager.getConfig().tradeRecordUrl + "?access_token=" +
                            coreManager.getSelfStatus().accessToken + "&time=" + System.currentTimeMillis() / 1000;
                    WebViewActivity.start(context, record_url, false);
                }
            });
        }
    }
    private void updateContractText()
    {
        // The second clause only matters once status is 0, so this reduces to status 0 viewed by a
        // non-sender or inside a room.
        if(status == 0 && (status != 0 || !isSelf || inRoom))
        {
            TextView mTvContract = findViewById(R.id.tv_contract);
            SpannableString spannableString = new SpannableString(getString(R.string.redpacket_contract_of_wallet));
            // The clickable span starts at index 5, so the contract string must have at least five
            // characters. Only the text after them acts as a link.
            spannableString.setSpan(new ClickableSpan()
            {
                @Override
                public void onClick(View widget)
                {
                    openUrl(coreManager.getConfig().walletContractUrl);
                }

                @Override
                public void updateDrawState(TextPaint ds)
                {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.color_FFA889));
                    ds.setUnderlineText(false);    //去除超链接的下划线
                    ds.clearShadowLayer();
                }
            }, 5, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // LinkMovementMethod is what makes the ClickableSpan receive taps, and a highlight
            // colour of 0 stops the tapped text from being tinted.
            mTvContract.setMovementMethod(LinkMovementMethod.getInstance());
            mTvContract.setHighlightColor(0);
            mTvContract.setText(spannableString);
            mTvContract.setVisibility(View.VISIBLE);
        }

    }

    private void receiveRedPacket(String id) {
        // The progress dialog is dismissed on every response and on network errors, so no path
        // leaves it showing.
        ProgressDialogUtil.showProgress(context);
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("id", id);
        com.xuan.xuanhttplibrary.okhttp.HttpUtils.get().url(coreManager.getConfig().redPacketReceiveUrl).params(params).build()
                .execute(new com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback<RedpacketDetailBean>(RedpacketDetailBean.class){
                    @Override
                    @SuppressLint("SetTextI18n")
                    public void onResponse(ObjectResult<RedpacketDetailBean> result) {
                        ProgressDialogUtil.dismissProgress();
                        // Result code 1 is success. The new status is posted before the screen
                        // closes, so listeners holding the same extraId can update their own copy.
                        if (result.getResultCode() == 1) {
                            EventBus.getDefault().post(new EventRedReceivedStatus(extraId, result.getData().getStatus()));
                            // Being the sender is enough to open the room-style details. Otherwise
                            // the packet must be pinned and in a room; for example, a pinned
                            // packet outside a room goes to personal details.
                            if ((isPinned || isSelf) && (inRoom || isSelf)) {
                                MucRedPacketDetailsActivity.start(context, result.getData());
                                finish();
                            } else {
                                PersonalRedPacketDetailsActivity.start(context, result.getData());
                                finish();
                            }
                        } else if (result.getResultCode() == 1040329) {
                            contentView.setVisibility(View.GONE);
                            nameView.setVisibility(View.GONE);
                            statusView.setVisibility(View.GONE);
                            avatarView.setVisibility(View.GONE);
                            getButton.setVisibility(View.GONE);
                            unableView.setVisibility(View.VISIBLE);
                            unableTipsView.setVisibility(View.VISIBLE);
                            unableTipsView.setText(getResources().getString(R.string.tips_recieve_redpacket_exceed));
                            unableView.setText(getResources().getString(R.string.recieve_redpacket_exceed));
                        } else {
                            // Any other result code shows the server's message and leaves the
                            // screen unchanged, so the user can try again.
                            ToastUtil.showToast(context, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showToast(context, getString(R.string.net_exception));
                        ProgressDialogUtil.dismissProgress();
                    }
                });

    }
}
