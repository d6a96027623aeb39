/*
 * Runs a game matchmaking screen with three panels: idle (state 1), searching with an
 * elapsed-seconds clock (state 2) and matched, which shows the opponent (state 3). Each match
 * request carries the current time as sendTime. The server's answer arrives later as an EventBus
 * event whose JSON payload must carry the same sendTime, which ties the event to the latest
 * request. On a match the opponent card is filled, and two seconds later the game web page is
 * opened through the router with a room URL; two seconds after that the screen returns to idle.
 * Auto-matching, from the launch intent or a new intent, sends a request at once and hides the
 * back button.
 */
package com.evrinia.yueliao.module_game;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.config.MatchingInfoBean;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.DateUtil;
import com.evrinia.yueliao.module_base.base.util.RxUtils;
import com.evrinia.yueliao.module_base.base.util.photo.GlideUtils;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.game.GameBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.makeramen.roundedimageview.RoundedImageView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * 匹配页面
 */
@Route(path = "/game/MatchingActivity")
public class MatchingActivity extends BaseActivity implements View.OnClickListener {

    Button fastMatching;
    Button conditionsMatching;
    Button cancel;
    TextView expectTime;
    TextView time;
    TextView name;
    ImageView pic;
    /**
     * Timestamp of the latest match request. Match events carrying any other value are dropped, so
     * an answer to an earlier request cannot complete the current one.
     */
    long sendTime;
    /**
     * Subscription of the seconds clock. cancelClockTime disposes it on leaving the searching
     * state and on destroy.
     */
    Disposable mDisposable;
    ImageView backIv;

    @Autowired(name = "url")
    public String mUrl; // 游戏url
    @Autowired(name = "gameId")
    public String mGameId; // 游戏id
    @Autowired(name = "gameImgUrl")
    public String mGameImgUrl; // 游戏图片
    @Autowired(name = "gameName")
    public String mGameName;    // 游戏名字
    /**
     * When true, matching starts without a tap and the back button is hidden.
     */
    @Autowired(name = "isAutoMatching")
    public boolean isAutoMatching;

    RoundedImageView myHeadIv;
    TextView myName;
    CheckBox mySex;

    RoundedImageView rivalHeadIv;
    TextView rivalName;
    CheckBox rivalSex;
    LinearLayout llStart;
    LinearLayout llRunning;
    LinearLayout llEnd;
    /**
     * 1 = idle, 2 = searching, 3 = matched. It is written only through show().
     */
    int state = 1;

    /**
     * Set once a match event is handled, so later events and late success responses are ignored.
     * startBattleMatching clears it.
     */
    boolean isSuccess = false;
    private GameBean game;

    public int getState() {
        return state;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matching);
        // Not displayed here; it is only passed on to the game page by joinGame.
        game = (GameBean) getIntent().getSerializableExtra("game");

        // Adapts resources by height using 1080 px, converted to dp, as the design height. This
        // runs before views are looked up.
        com.blankj.utilcode.util.AdaptScreenUtils.adaptHeight(getResources(), SizeUtils.px2dp(1080));
        // Must be registered before any request so the match event reaches EventGameMatchingInfo;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        fastMatching = (Button) findViewById(R.id.fast_matching);
        fastMatching.setOnClickListener(this);
        conditionsMatching = (Button) findViewById(R.id.conditions_matching);
        conditionsMatching.setOnClickListener(this);
        cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        expectTime = (TextView) findViewById(R.id.expect_time);
        time = (TextView) findViewById(R.id.time);
        name = (TextView) findViewById(R.id.name);
        pic = (ImageView) findViewById(R.id.pic);

        myHeadIv = (RoundedImageView) findViewById(R.id.my_head_iv);
        myName = (TextView) findViewById(R.id.my_name);
        mySex = (CheckBox) findViewById(R.id.my_sex);

        rivalHeadIv = (RoundedImageView) findViewById(R.id.rival_head_iv);
        rivalName = (TextView) findViewById(R.id.rival_name);
        rivalSex = (CheckBox) findViewById(R.id.rival_sex);

        llStart = (LinearLayout) findViewById(R.id.ll_start);
        llRunning = (LinearLayout) findViewById(R.id.ll_running);
        llEnd = (LinearLayout) findViewById(R.id.ll_end);

        backIv = (ImageView) findViewById(R.id.back_iv);
        backIv.setOnClickListener(this);

        // Needs backIv and the rival views found above, because show() touches them.
        show(state);
        initData(null);

        // Runs after show(1), which makes backIv visible, so the auto branch can hide it again.
        if (isAutoMatching) {
            backIv.setVisibility(View.GONE);
            startBattleMatching();
        } else {
            backIv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new extras. Only isAutoMatching and
        // game are re-read; mGameId, mUrl and the other strings keep their earlier values.
        setIntent(intent);
        isAutoMatching = getIntent().getBooleanExtra("isAutoMatching",false);
        game = (GameBean) getIntent().getSerializableExtra("game");
        if (isAutoMatching) {
            backIv.setVisibility(View.GONE);
            startBattleMatching();
        } else {
            backIv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelClockTime();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Fills the own-user card from CoreManager.getSelf and the game title and image from the
     * routed fields. The card is skipped when no self user exists.
     */
    private void initData(User user) {
        User self = CoreManager.getSelf(this);
        if (self != null) {
            myName.setText(TextUtils.isEmpty(self.getNickName()) ? "" : self.getNickName());
            // Sex 0 leaves the box unchecked and any other value checks it. The checkbox text
            // shows the age computed from the birthday.
            if (self.getSex() == 0) {
                mySex.setChecked(false);
            } else {
                mySex.setChecked(true);
            }
            int age = DateUtil.getAge(self.getBirthday());
            mySex.setText(String.valueOf(age));
            // 头像
            GlideUtils.loadImage(self.getHeadImgUrl(), myHeadIv);
        }
        GlideUtils.loadImage(mGameImgUrl, pic);
        name.setText(TextUtils.isEmpty(mGameName) ? "" : mGameName);
    }

    /**
     * Opens the game web page through the router. It passes the game fields, the opponent id as
     * toUserId, isCompeteGame as the string "1", and a flag marking the jump as coming from this
     * screen.
     */
    private void joinGame(String url, String toUserId) {
        ARouter.getInstance().build("/game/GameWebActivity")
                .withString("url", url)
                .withString("gameName", mGameName)
                .withString("gameId", mGameId)
                .withString("gameImgUrl", mGameImgUrl)
                .withString("isCompeteGame", "1")
                .withString("toUserId", toUserId)
                .withSerializable("game",game)
                .withBoolean("isMatchingActivityJump", true)
                .navigation();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventGameMatchingInfo(EventMessageObj.EventGameMatchingInfo eventGameMatchingInfo) {


        // The chat message's objectId field holds the match result as JSON, which is parsed into
        // MatchingInfoBean.
        MatchingInfoBean info = GsonUtils.fromJson(eventGameMatchingInfo.getChatMessage().getObjectId(), MatchingInfoBean.class);
        // Drops events for other requests. For example, if requests went out with sendTime 1000
        // and then 2000, an event carrying 1000 is ignored.
        if (info == null || sendTime != info.getSendTime()) {
            return;
        }
        int status = info.getStatus();
        // After the first handled match, further events are ignored until startBattleMatching
        // clears isSuccess.
        if (isSuccess) {
            return;
        }
        if (info != null) {
            isSuccess = true;
            show(3);
            // Prefers the name UserInfoUtil derives from the local friend record. It falls back to
            // the payload nickname when that name is empty.
            String nickName = UserInfoUtil.getNickName(FriendDao.getInstance().getFriend("" + info.getUserId()));
            rivalName.setText(TextUtils.isEmpty(nickName) ? info.getNickname() : nickName);
            if (info.getSex() == 0) {
                rivalSex.setChecked(false);
            } else {
                rivalSex.setChecked(true);
            }
            int age = DateUtil.getAge(info.getBirthday());
            rivalSex.setText(String.valueOf(age));
            GlideUtils.loadImage(info.getHeadImgUrl(), rivalHeadIv);
            // Waits 2000 ms so the opponent card stays visible. It then stops if the activity was
            // finished in the meantime.
            RxUtils.timer(2000, () -> {
                if (!com.blankj.utilcode.util.ActivityUtils.isActivityAlive(MatchingActivity.this)) {
                    return;
                }
                // Builds the game URL plus ?roomId=…, and adds &robotId=<userId> when isNpc is 1.
                // For example, room 42 with NPC user 7 gives "…?roomId=42&robotId=7".
                mUrl = BaseHttpManager.getGameUrl(mGameId) + "?roomId=" + info.getRoomId();
                if (info.getIsNpc() == 1) {
                    mUrl = mUrl + "&" + "robotId=" + info.getUserId();
                }
                LogUtils.i(new Object[]{"mUrl:" + mUrl});

                joinGame(mUrl, info.getUserId() + "");
                // Returns to idle 2 s after navigating, so the screen is reset when the user comes
                // back.
                RxUtils.timer(2000, () -> show(1));
            });

        }

    }

    /**
     * 显示状态
     *
     * @param state
     */
    private void show(int state) {
        // Stores the state, then sets visibility for the three panels, the back button and the
        // rival labels. Any value other than 1 or 2 shows the matched panel.
        this.state = state;
        // 开始匹配
        if (state == 1) {
            llStart.setVisibility(View.VISIBLE);
            llRunning.setVisibility(View.GONE);
            llEnd.setVisibility(View.GONE);
            backIv.setVisibility(View.VISIBLE);
            rivalName.setVisibility(View.GONE);
            rivalSex.setVisibility(View.GONE);
            // Resets the rival avatar to the placeholder image.
            GlideUtils.loadImage(R.mipmap.ic_game_doubt, rivalHeadIv);
            // Stops any running clock when the screen returns to idle.
            cancelClockTime();
            // 匹配中
        } else if (state == 2) {
            llStart.setVisibility(View.GONE);
            llRunning.setVisibility(View.VISIBLE);
            llEnd.setVisibility(View.GONE);
            backIv.setVisibility(View.GONE);
            rivalName.setVisibility(View.GONE);
            rivalSex.setVisibility(View.GONE);
            GlideUtils.loadImage(R.mipmap.ic_game_doubt, rivalHeadIv);
            // Shows 00:00 right away, because the first clock tick only arrives after one second.
            time.setText(timeFormatting(0));

            // 结束匹配
        } else {
            llStart.setVisibility(View.GONE);
            llRunning.setVisibility(View.GONE);
            llEnd.setVisibility(View.VISIBLE);
            backIv.setVisibility(View.GONE);
            rivalName.setVisibility(View.VISIBLE);
            rivalSex.setVisibility(View.VISIBLE);
            // Stops the clock once a match is shown.
            cancelClockTime();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fast_matching) {

            startBattleMatching();
        } else if (v.getId() == R.id.conditions_matching) {

        } else if (v.getId() == R.id.back_iv) {
            finish();
        } else if (v.getId() == R.id.cancel) {
            cancelBattleMatching();

        }
    }

    /**
     * Sends a request, disables cancel until the clock reaches 5 s, and clears isSuccess so the
     * next match event is handled.
     */
    public void startBattleMatching() {
        battleMatching();
        cancel.setEnabled(false);
        isSuccess = false;
    }

    // 发起对战匹配
    public void battleMatching() {
        // A fresh timestamp for each request; it is sent to the server and later compared in
        // EventGameMatchingInfo.
        sendTime = TimeUtil.sk_time_current_time();
        BaseHttpManager.battleMatching(mGameId, sendTime).subscribe(res -> {
                    if (res.getResultCode() == Result.CODE_SUCCESS) {
                        // Switches to searching only if no match has been shown yet, so a late
                        // success response cannot hide the opponent card.
                        if (!isSuccess) {
                            show(2);
                            clockTime();
                        }
                    } else {
                        // Shows the server message, or a generic server-error string when it is
                        // empty.
                        if (!TextUtils.isEmpty(res.getResultMsg())) {
                            ToastUtil.showToast(mContext, res.getResultMsg());
                        } else {
                            ToastUtil.showToast(mContext, com.evrinia.yueliao.module_base.R.string.tip_server_error);
                        }
                    }
                }, throwable -> {
                    Toast.makeText(mContext, "匹配失败", Toast.LENGTH_SHORT).show();
                }
        );
    }

    // 取消对战匹配
    public void cancelBattleMatching() {
        // The progress dialog opens on subscribe and is dismissed in both callbacks. The screen
        // finishes whether cancelling succeeded or failed.
        BaseHttpManager.cancelBattleMatching(mGameId).doOnSubscribe(disposable -> {
            showDefaultMessageProgressDialog();
        }).subscribe(res -> {
                    dismissProgressDialog();
                    if (res.getResultCode() == Result.CODE_SUCCESS) {
                        show(1);
                    }
                    finish();
                },
                throwable -> {
                    dismissProgressDialog();
                    finish();
                }
        );
    }

    /**
     * Does nothing before the first clock start, when mDisposable is still null.
     */
    private void cancelClockTime() {
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    /**
     * Cancels any previous clock so only one runs at a time. It then ticks every second on the
     * main thread, bound to the activity lifecycle.
     */
    public void clockTime() {
        cancelClockTime();
        Observable
                .interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())  // 最后在主线程中执行
                .compose(bindToLifecycle()).subscribe(new Observer<Long>() {

            @Override
            public void onSubscribe(@NonNull Disposable disposable) {
                mDisposable = disposable;
            }

            @Override
            public void onNext(@NonNull Long value) {
                updateCountdown(value);
            }

            @Override
            public void onError(@NonNull Throwable e) {
            }

            @Override
            public void onComplete() {
            }

            // interval emits 0 at the first second, so the shown value is count+1: the first tick
            // shows 00:01, and the fifth tick (counts 5) enables cancel.
            public void updateCountdown(@NonNull Long count) {
                Long counts = count;
                counts += 1;
                if (counts == (long) 5) {
                    cancel.setEnabled(true);
                }
                time.setText(timeFormatting(counts));
            }

        });
    }

    /**
     * Formats seconds as mm:ss. For example, 75 becomes Date(75000) in UTC, which gives "01:15".
     * Hours are not shown, so 3661 gives "01:01".
     */
    public String timeFormatting(long time) {
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        // Works on a clone so that setting the time zone changes only this copy and not the
        // instance returned by TimeUtils.
        format = (SimpleDateFormat) TimeUtils.getSafeDateFormat("mm:ss").clone();
        // UTC keeps the local offset from shifting the elapsed minutes.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return TimeUtils.date2String(new Date(time * 1000), format);
    }
}
