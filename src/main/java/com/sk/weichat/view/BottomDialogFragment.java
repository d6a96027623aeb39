/*
 * Shows a dialog at the bottom of the screen that lists chat games from YuewanSDK as swipeable
 * pages of grids with a dot indicator, and shares a chosen game with the friend passed in the
 * arguments. onCreate reads that friend, and onCreateView builds the pager and indicator before
 * requesting the game list. The response fills the pages and dots. Tapping a game downloads its
 * resources with progress on the tile, then requests a room id from the game's API. It then builds
 * a chat message that points at the local game with that room, sends it when allowed, posts it on
 * EventBus and closes the dialog.
 */
package com.sk.weichat.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.sk.thridsdk.network.api.model.result.ApiResult;
import com.sk.thridsdk.slidepager.GridPageAdapter;
import com.sk.thridsdk.slidepager.ViewPagerAdapter;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.adapter.ChatMessageEvent;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.helper.ChatMessageBuilder;
import com.sk.weichat.ui.game.Game;
import com.sk.weichat.ui.webview.GameResourceLoader;
import com.sk.weichat.util.DensityUtils;
import com.sk.weichat.util.LogUtils;
import com.sk.weichat.util.ShareContentUtils;
import com.sk.weichat.util.TimeUtils;
import com.sk.weichat.util.ToastUtils;
import com.sk.weichat.xmpp2.message.MessageManager;
import com.sk.weichat.yuewansdk.db.dao.ChatMessageDao;
import com.sk.weichat.yuewansdk.manager.YuewanSDK;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BottomDialogFragment extends LeakDialogFragment {
    //设置适配器
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    /**
     * pageSize and columnCount give two rows of four tiles per page; item clicks use pageSize to
     * map a grid position back into games.
     */
    private int pageSize = 8;// 一页显示的个数
    private int columnCount = 4;
    /**
     * Pages are appended here on each load and handed to pagerAdapter as a whole.
     */
    private List<GridView> gridViews = new ArrayList<GridView>();// 总的分页数
    //设置小圆点指示
    private LinearLayout indicatorLayout;
    private ImageView[] indicatorImages;// 指示器数组
    /**
     * Full game list across all pages; item clicks index into it.
     */
    private List<Game> games;

    /**
     * Receiver of the shared game message, read from the friend argument; sendGameMessage
     * dereferences it, so it must be present.
     */
    private Friend friend;


    public static BottomDialogFragment newInstance(Bundle bundle) {
        final BottomDialogFragment newFragment = new BottomDialogFragment();
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Builds a title-less dialog with a transparent background, pinned to the bottom and
        // spanning the width; its 150 dp height is later replaced in pixels by setDialogHeight.
        Dialog dialog = new Dialog(getActivity(),R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        //获得窗口参数
        WindowManager.LayoutParams  lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;//宽度
        //设置高度
        lp.height = DensityUtils.dp2px(MyApplication.getContext(),150);
        //将属性设置给窗口
        window.setAttributes(lp);

        dialog.onWindowAttributesChanged(lp);

        return dialog;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (null != args) {
            friend = (Friend) args.getSerializable("friend");
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Views are set up before loadGames because onGamesLoaded fills the indicatorLayout and
        // pagerAdapter created here.
        View v = inflater.inflate(R.layout.a_dialog_bottom_game, null);

        initViews(v);

        loadGames();

        return v;
    }

    private void initViews(View v) {
        viewPager = (ViewPager) v.findViewById(R.id.view_pager);
        pagerAdapter = new ViewPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Keeps the dots in step with the visible page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        indicatorLayout = (LinearLayout) v.findViewById(R.id.layout_viewpager_indicator);

        v.findViewById(R.id.tv_bottom_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }

        });

    }


    @SuppressLint("CheckResult")
    private void loadGames() {
        // A fresh list is created before the request so onGamesLoaded always has a list to clear
        // and fill.
        games = new ArrayList<>();
        YuewanSDK.loadChatGameList()
                .b(this::onGamesLoaded, BottomDialogFragment::logError);
    }

    private void onGamesLoaded(ApiResult results) throws Exception {
        // The response can arrive after the dialog has gone away; later steps need both the
        // activity and the dialog window, so it returns early. A result code other than 1 is
        // ignored.
        if (getActivity() == null || getDialog() == null)
            return;
        if (results.getCode() != 1)
            return;

        games.clear();
        List<Game> list = results.getData();

        games.addAll(list);

        // Ceiling division: 10 games at 8 per page gives 10 % 8 = 2, so 10 / 8 + 1 = 2 pages; 16
        // games give exactly 2; an empty list gives 0 pages and no dots.
        int pageCount;
        if (games.size() % pageSize == 0) {
            pageCount = games.size() / pageSize;
        } else {
            pageCount = games.size() / pageSize + 1;
        }

        // More than 4 games fill more than one row of four, so the dialog is given 650 px instead
        // of 500 px.
        if (list.size() > 4)
            setDialogHeight(650);
        else
            setDialogHeight(500);

        for (int i = 0; i < pageCount; i++) {
            final GridView gv = new GridView(getContext());
            GridPageAdapter gridPageAdapter = new GridPageAdapter(games, i);
            gv.setNumColumns(columnCount);
            gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gv.setAdapter(gridPageAdapter);

            // Captured per page so a click can turn a grid position into a list index: position 2
            // on page 1 is games.get(1 * 8 + 2) = games.get(10). The progress view is looked up
            // inside the tapped tile.
            final int pageIndex = i;
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    GameLoadProgressView progressView = view.findViewById(R.id.gameLoadProgressView);
                    openGame(progressView, games.get(pageIndex * pageSize + position));
                }
            });
            gridViews.add(gv);
        }
        indicatorImages = new ImageView[pageCount];

        // Old dots are removed first so a repeated load does not duplicate them; each new dot gets
        // 5 dp of right padding.
        indicatorLayout.removeAllViews();

        // 生成底部小圆点
        for (int i = 0; i < indicatorImages.length; i++) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_cycle_viewpager_indicator, null);
            indicatorImages[i] = v.findViewById(R.id.image_indicator);
            v.setPadding(0, 0, DensityUtils.dp2px(getActivity(),5),0);

            indicatorLayout.addView(v);
        }
        // Highlights the first dot, matching the pager's starting page.
        updateIndicator(0);

        pagerAdapter.setViews(gridViews);

    }

    private static void logError(Throwable t) throws Exception {
        LogUtils.info("BottomDialogFragment", t.getMessage());
    }

    /**
     * Gives the selected index the focus shape and every other dot the normal shape; an index past
     * the array highlights nothing.
     */
    private void updateIndicator(int position) {
        // 小圆点
        for (int i = 0; i < indicatorImages.length; i++) {
            if (position == i) {
                indicatorImages[i].setBackgroundResource(R.drawable.shape_point_focuse);
            } else {
                indicatorImages[i].setBackgroundResource(R.drawable.shape_point_nomal);
            }
        }
    }

    /**
     * Loads the game's resources by id and cover URL. onStart, onProgress and onSuccess drive the
     * tile's progress view, and onComplete moves on to the room request. Each callback tolerates a
     * missing progress view.
     */
    private void openGame(GameLoadProgressView progressView, Game game) {
        GameResourceLoader.getInstance(getContext()).load(game.getGameId(), game.getGameSurfacePlotUrl(),
                new GameResourceLoader.GameLoadCallback() {
                    @Override
                    public void onStart() {
                        if (progressView != null)
                            progressView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(String localUrl) {
                        if (progressView != null)
                            progressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {
                        // 发送房间号
                        requestRoomId(game);
                    }

                    @Override
                    public void onError(Throwable error) {
                        if (progressView != null) {
                            progressView.setVisibility(View.GONE);
                            ToastUtils.showToast(MyApplication.getContext(), MyApplication.getContext().getString(R.string.tips_game_fail));
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                        if (progressView != null)
                            progressView.setProgress(progress);

                    }
                });
    }

    @SuppressLint("CheckResult")
    private void requestRoomId(Game game) {
        // The room endpoint is the game's API base with /roomId appended.
        String url = game.getGameApiUrl() + "/roomId";
        LogUtils.info("BottomDialogFragment", url);
        YuewanSDK.loadGameRoom(url)
                .b(roomResult -> onRoomIdLoaded(game, roomResult), BottomDialogFragment::onRoomError);
    }

    /**
     * Parses the raw response text; resultCode 1 carries roomId, and any other code only shows a
     * toast.
     */
    private void onRoomIdLoaded(Game game, String roomResult) throws Exception {
        JSONObject obj = JSONObject.parseObject(roomResult);
        if (obj.getIntValue("resultCode") == 1)
            sendGameMessage(game, obj.getString("roomId"));
        else
            ToastUtils.showToast(MyApplication.getContext(), "数据异常");
    }

    private static void onRoomError(Throwable error) throws Exception {
        ToastUtils.showToast(MyApplication.getContext(), MyApplication.getContext().getString(R.string.tips_game_room_fail));

        LogUtils.info("BottomDialogFragment", error.getMessage());
    }


    /**
     * Points the message at the locally stored game with the room passed as the state query: local
     * URL L and room R give L?state=R. The packet id is a random UUID with its dashes removed,
     * which leaves 32 hex characters.
     */
    private void sendGameMessage(Game game, String roomId) {
        GameResourceLoader loader = GameResourceLoader.getInstance(MyApplication.getContext());
        String localGameUrl = loader.getLocalUrl(game.getGameId());
        String url = localGameUrl + "?state=" + roomId;

        ChatMessage chatMessage = new ChatMessage();

        String content = ShareContentUtils.buildShareContent(game.getGameName(), game.getGameIntroduce(), url,
                game.getGameSurfacePlotUrl(), game.getGameId());

        chatMessage.setType(11000);
        chatMessage.setContent(content);
        chatMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        chatMessage.setTimeSend(TimeUtils.getCurrentTime());
        // The message returned by ChatMessageBuilder replaces the local one, and it is what gets
        // checked, stored, sent and posted below.
        chatMessage = ChatMessageBuilder.buildMessage(chatMessage, friend);


        // Storage and sending happen only when canSend allows it, but the event is posted and the
        // dialog is closed in either case.
        if (ChatMessageBuilder.canSend(friend.getUserId(), chatMessage)) {
            ChatMessageDao.getInstance().saveNewSingleChatMessage(chatMessage.getToUserId(), chatMessage);
            MessageManager.getInstance().sendMessage(chatMessage);
        }
        EventBus.getDefault().post(new ChatMessageEvent(chatMessage));

        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        LogUtils.info("BottomDialogFragment", "onDismiss");
    }

    @Override
    public void onStart() {
        super.onStart();

        // Sets the height back to 500 px every time the fragment starts, including after a return
        // from the background.
        setDialogHeight(500);
    }

    /**
     * The width comes from the display metrics, so the dialog spans the screen. The height is in
     * raw pixels because setLayout takes pixels, unlike the dp value in onCreateDialog. The
     * activity and the dialog must both be present.
     */
    private void setDialogHeight(int height){
        DisplayMetrics dm = new DisplayMetrics();
        //设置dialog的宽为屏幕的宽
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        getDialog().getWindow().setLayout(width,height);

    }

    @Override
    public void onPause() {
        super.onPause();

        LogUtils.info("BottomDialogFragment", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();

        LogUtils.info("BottomDialogFragment", "onStop");
    }
}
