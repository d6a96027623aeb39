/*
 * Shows a full-screen popup for searching a group room's members, sliding a title bar out of the
 * way while it is open and handing the chosen member to a callback. Construction loads the room's
 * members from the local database, copies any group nickname into their card names, and builds a
 * sort-model list once. Each later edit of the search field refills the adapter's list from that
 * list, filtered by display name and, depending on the search type, by role. showSearchBar slides
 * the parent up by the title's height and then opens the popup. Closing it through cancel, the
 * blank overlay or the popup's own dismiss restores the title and slides the parent back, reusing
 * moveHeight captured in showSearchBar.
 */
package com.evrinia.yueliao.module_im.chat.util;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.RoomMember;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.db.dao.RoomMemberDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.view.define.ClearEditText;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.BaseSortModel;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.SortHelper;
import com.evrinia.yueliao.module_im.adapter.GroupMembersHeadAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchUtils {

    /**
     * SEARCH_INVISIBLE and SEARCH_BANNED both drop members whose role is 1 or 2, SEARCH_MANAGER
     * drops only role 1, and any other value, such as the default -1, applies no role filter.
     */
    public static final int SEARCH_INVISIBLE = 1;
    public static final int SEARCH_BANNED = 2;
    public static final int SEARCH_MANAGER = 3;

    private onItemClickOListener  listener;

    private Activity mActivity;

    private ClearEditText ediSearch;
    private PopupWindow popupWindow;
    private RecyclerView recy_search;
    private LinearLayout ll_empty;
    private GroupMembersHeadAdapter membersHeadAdapter;
    private TextView tvCancle;
    private View alphaView; // 用来接受点击事件的空白区域 覆盖在软件盘上方 避免用户点击打开软键盘
    /**
     * Built once in initData; the text filter only reads it, so it never changes after
     * construction.
     */
    private  List<BaseSortModel<RoomMember>> sortedList = new ArrayList<>();
    private  int searchType =-1;
    /**
     * The adapter is built on this same list instance, so the filter must clear and refill it in
     * place; assigning a new list here would leave the adapter showing the old one.
     */
    private List<BaseSortModel<RoomMember>> mSearchRoomMember =new ArrayList<>();

    private View topTitleView; // alpha View下的Title View
    private View searchView; // 弹出的搜索View
    private View fatherView; // 包含两个view的父view


    /**
     * The title's height, taken when the search bar opens; resetUI starts its slide from minus
     * this value.
     */
    private int moveHeight;
    /**
     * Top of the window's visible frame, used as the popup's y offset when it is shown.
     */
    private int statusBarHeight;
    private String mRoomId;

    /**
     * mRoomId must be set before initData reads it, and initListener must come after initViews,
     * which creates the views it attaches listeners to.
     */
    public SearchUtils(Activity mActivity, View topTitleView, View fatherView,String hintTxt,String mRoomId,onItemClickOListener mListener) {
        this.mActivity = mActivity;
        this.topTitleView = topTitleView;
        this.fatherView = fatherView;
        this.listener = mListener;
        this.mRoomId = mRoomId;
        initData();
        initViews(hintTxt);
        initListener();
    }

    /**
     * Same setup as the other constructor, plus a search type that selects the role filter.
     */
    public SearchUtils(Activity mActivity, View topTitleView, View fatherView,String hintTxt,int mSearchType,String mRoomId,onItemClickOListener mListener) {
        this.mActivity = mActivity;
        this.topTitleView = topTitleView;
        this.fatherView = fatherView;
        this.listener = mListener;
        this.mRoomId = mRoomId;
        this.searchType = mSearchType;
        initData();
        initViews(hintTxt);
        initListener();
    }
    private void initData(){
        List<RoomMember> roomMembers = RoomMemberDao.getInstance().getRoomMember(mRoomId);
        HashMap allShowNameIds = new HashMap<>();
        for (RoomMember member : roomMembers){
            // If the group record found for this member's user id has a non-empty room nickname,
            // it overwrites the member's card name before the list is built.
            Group mGroup = BaseHttpManager.getDBDao(GroupDao.class).getGroup(member.getUserId());
            if (mGroup!=null&&!TextUtils.isEmpty(mGroup.getRoomMyNickName())) {
                member.setCardName(mGroup.getRoomMyNickName());
            }
        }
        // The list is keyed by each member's show name.
        sortedList = SortHelper.toSortedModelList(roomMembers, allShowNameIds,
                RoomMember::getShowName);

    }
    private void initListener() {
        alphaView.setOnClickListener(onClick);
        tvCancle.setOnClickListener(onClick);

        ediSearch.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable arg0) {
                // Cleared before anything else so results from the previous query never linger,
                // even when the new query is empty.
                mSearchRoomMember.clear();
                String str = arg0.toString();
                // An empty query hides both the results and the empty hint, so the screen shows
                // neither.
                if (TextUtils.isEmpty(str)){
                    recy_search.setVisibility(View.GONE);
                    ll_empty.setVisibility(View.GONE);
                    return;
                }
                for (int i = 0; i < sortedList.size(); i++) {
                    // A friend record is looked up for every member on every edit.
                    Friend friend = BaseHttpManager.getDBDao(FriendDao.class)
                            .getFriend(sortedList.get(i).getBean().getUserId());
                    // The name to match is the friend remark if it is non-empty, else the member's
                    // show name, else the friend nickname; a member with none of these is skipped.
                    // With remark "Amy" and show name "A.", the query "Am" matches and "A." does
                    // not.
                    String name = null;
                    if (friend != null && !TextUtils.isEmpty(friend.getRemarkName())) {
                        name = friend.getRemarkName();
                    } else if (!TextUtils.isEmpty(sortedList.get(i).getBean().getShowName())) {
                        name =sortedList.get(i).getBean().getShowName();
                    } else if (friend != null) {
                        name =friend.getNickName();
                    }

                    // A case-sensitive substring test: "li" matches "Ali" but not "Li".
                    if (name != null && name.contains(str)){

                        if (searchType ==SEARCH_INVISIBLE ||searchType ==SEARCH_BANNED){

                            // 排除角色为1和2的群员
                            if (sortedList.get(i).getBean().getRole()!=1
                                    && sortedList.get(i).getBean().getRole()!=2){
                                mSearchRoomMember.add(sortedList.get(i));
                            }

                        }else if(searchType ==SEARCH_MANAGER){
                            // 查询可以设置管理员的群员 排除群主
                            if (sortedList.get(i).getBean().getRole()!=1){
                                mSearchRoomMember.add(sortedList.get(i));
                            }

                        }else {

                            mSearchRoomMember.add(sortedList.get(i));
                        }
                    }
                }
                // Exactly one of the list and the empty hint is visible for a non-empty query.
                if (mSearchRoomMember.size()>0){
                    recy_search.setVisibility(View.VISIBLE);
                    ll_empty.setVisibility(View.GONE);
                }else {
                    recy_search.setVisibility(View.GONE);
                    ll_empty.setVisibility(View.VISIBLE);
                }
                // The list was changed in place, so the adapter has to be told to redraw it.
                membersHeadAdapter.notifyDataSetChanged();
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });

    }

    private void initViews(String hintTxt) {
        searchView = LayoutInflater.from(mActivity).inflate(
                R.layout.item_popup_search, null);
        ediSearch = (ClearEditText) searchView.findViewById(R.id.edi_search);
        ediSearch.setHint(hintTxt);
        ediSearch.setFocusable(true);
        ll_empty = (LinearLayout) searchView.findViewById(R.id.ll_empty);
        recy_search = (RecyclerView) searchView.findViewById(R.id.recy_search);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recy_search.setLayoutManager(layoutManager);
        // Shares mSearchRoomMember, which the filter refills.
        membersHeadAdapter = new GroupMembersHeadAdapter(mSearchRoomMember);
        recy_search.setAdapter(membersHeadAdapter);
        membersHeadAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
               // position indexes the current filtered list. The popup closes before the callback
               // runs, so the layout is restored before the listener acts.
               RoomMember mMember = mSearchRoomMember.get(position).getBean();
               dismissPopupWindow();
                listener.onSearchItemClick(mMember);

            }
        });



        alphaView = searchView.findViewById(R.id.popup_window_v_alpha);
        tvCancle = (TextView) searchView.findViewById(R.id.tvCanale);

        // 设置PopupWindow的View
        popupWindow = new PopupWindow(searchView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置PopupWindow弹出窗体可点击
        popupWindow.setFocusable(true);
        // 设置点击窗体外消失 必须设置一个背景
        popupWindow.setOutsideTouchable(true);

        popupWindow.setTouchable(true);
        // 设置窗体可触摸的 点击窗体外会获得点击事件 否则将点击不到下层页面
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Covers closes that skip dismissPopupWindow, such as back or an outside touch, where the
        // title is still hidden. dismissPopupWindow has already made the title visible by this
        // point, so the check stops a second slide.
        popupWindow.setOnDismissListener(() -> {
            if (topTitleView.getVisibility() != View.VISIBLE) {
                resetUI();
            }
        });

    }


    /**
     * 显示SearchBar
     */
    public void showSearchBar() {
        // Measured on every open, because the visible frame can differ between calls.
        getStatusBarHeight();
        // getHeight is 0 until the title has been laid out, and then nothing moves.
        moveHeight = topTitleView.getHeight();
        // With a 144 px title, the parent slides up 144 px over 300 ms.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -moveHeight);
        animation.setDuration(300);
        fatherView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AppUtil.openKeyboard(mActivity);

                // 重置父view位置
                TranslateAnimation resetAnimation = new TranslateAnimation(0, 0, 0, 0);
                fatherView.setAnimation(resetAnimation);

                // The title is hidden and given negative padding, so the content now sits where
                // the slide ended.
                topTitleView.setVisibility(View.GONE);
                topTitleView.setPadding(0, -moveHeight, 0, 0);
                // The popup's y offset is the status bar height.
                popupWindow.showAtLocation(fatherView, 128, 0, statusBarHeight);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * The overlay and the cancel text both close the popup the same way.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.popup_window_v_alpha) {
                dismissPopupWindow();
            } else if (i == R.id.tvCanale) {
                dismissPopupWindow();
            }

        }
    };

    /**
     * Does nothing when the popup is already closed, so repeated clicks are harmless.
     */
    private void dismissPopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            // 关闭PopupWindow
            if (AppUtil.isSoftShowing(mActivity)) {
                AppUtil.openKeyboard(mActivity);
            }
            // Restoring the title before dismiss makes the dismiss listener skip its own reset.
            resetUI();
            popupWindow.dismiss();
        }
    }

    /**
     * 获取状态栏高度（以像素为单位）
     */
    private void getStatusBarHeight() {
        Rect frame = new Rect();
        // 获取窗口可见区域
        mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible frame is taken as the status bar height.
        statusBarHeight = frame.top;

    }
    /**
     * 重置父view位置 显示topView
     */
    private void resetUI() {
        // Undoes the padding and visibility set when the search bar opened.
        topTitleView.setPadding(0, 0, 0, 0);
        topTitleView.setVisibility(View.VISIBLE);
        // Slides the parent from -moveHeight back to 0, for example from -144 px to 0 over 300 ms.
        TranslateAnimation animationUp = new TranslateAnimation(0, 0, -moveHeight, 0);
        animationUp.setDuration(300);
        fatherView.startAnimation(animationUp);
        animationUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Replaces the finished slide with a zero-offset animation once the parent is back
                // in place.
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 0);
                fatherView.setAnimation(translateAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * Called with the tapped member after the popup has closed.
     */
    public interface onItemClickOListener{
        void onSearchItemClick(RoomMember mMember);
    }

}
