/*
 * Shows a search screen over the message history of one chat, either a single chat with a friend
 * or a group, chosen by the "userId" and "isGroupChat" extras. onCreate reads the chat's display
 * name from the local friend or group table and closes the screen when no row exists, so the setup
 * calls run only once mFriendName is set. Each edit of the search field queries the message table
 * by content and refills mSearchChatMessageList, the list that SearchAdapter also holds, which
 * draws the sender, the time and the content of each hit. Tapping a hit opens the matching chat
 * screen with that message's send time and packet id, and the category buttons open media or typed
 * searches scoped to the same session.
 */
package com.evrinia.yueliao.module_im.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.adapter.CommonAdapter;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.holder.CommonViewHolder;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.tools.StringUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.EditBaseActivity;
import com.evrinia.yueliao.module_base.base.view.define.ClearEditText;
import com.evrinia.yueliao.module_base.base.webview.HtmlUtils;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_im.search.media.SearchDesignationActivity;
import com.evrinia.yueliao.module_im.search.media.SearchImageVideoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索聊天记录
 */
public class SearchChatHistoryActivity extends EditBaseActivity implements View.OnClickListener {

    /**
     * Id of the friend or group being searched, read from the "userId" extra and passed on as the
     * query scope and to every screen opened from here.
     */
    private String mSessionId;
    /**
     * Decides the group or friend lookup in onCreate, the title string, which chat screen a hit
     * opens and how senders are named in the list.
     */
    private boolean isGroupChat;
    private Friend mFriend;
    private Group mGroup;
    /**
     * Title and sender label for the other side: the group's room name, or the friend's remark
     * name, falling back to the nickname when the remark is empty.
     */
    private String mFriendName;
    /**
     * Compared with each message's sender id so the adapter can show the logged-in user's own name
     * and avatar for that user's messages.
     */
    private String mLoginUserId;
    private ListView mSearchListView;
    private SearchAdapter mSearchAdapter;
    /**
     * Backing list for SearchAdapter and the same instance the adapter holds, so it is cleared and
     * refilled in place and never reassigned after initView.
     */
    private List<ChatMessage> mSearchChatMessageList;

    /**
     * The adapter also reads its current text to highlight the search term in plain message rows.
     */
    private ClearEditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_chat_history);
        // The logged-in user's id is read before any view is built because the adapter needs it to
        // tell the user's own messages apart.
        mLoginUserId = CoreManager.requireSelf(com.evrinia.yueliao.module_base.ModuleBase.getContext()).getUserId();
        isGroupChat = getIntent().getBooleanExtra("isGroupChat", false);
        mSessionId = getIntent().getStringExtra("userId");
        if (isGroupChat) {
            // 群组
            mGroup = BaseHttpManager.getDBDao(GroupDao.class).getGroup(mSessionId);
            // 添加判空处理
            if (mGroup == null) {
                // Without a local group row there is no name for the title, so an error toast is
                // shown and the screen closes; the return keeps view setup from running on a
                // finishing activity.
                ToastUtil.showErrorData(this);
                finish();
                return;
            }
            mFriendName = mGroup.getRoomName();
        } else {
            // 好友
            mFriend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(mSessionId);
            // 添加判空处理
            if (mFriend == null) {
                ToastUtil.showErrorData(this);
                finish();
                return;
            }
            // Example: a friend with an empty remark and nickname "Sam" is titled "Sam", while a
            // remark of "Coach" wins over any nickname.
            mFriendName = TextUtils.isEmpty(mFriend.getRemarkName()) ? mFriend.getNickName() : mFriend.getRemarkName();
        }
        // These three calls must follow the name lookup, since the title and the adapter both read
        // mFriendName.
        initActionBar();
        initView();
        initEvent();
    }

    /**
     * Replaces the stock action bar with the layout's own title row. The left icon closes the
     * screen, and the centre text puts mFriendName into a group or a friend placeholder string.
     */
    private void initActionBar() {
        // 隐藏ActionBar
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleCenter = (TextView) findViewById(R.id.tv_title_center);
        if (isGroupChat) {
            titleCenter.setText(getString(R.string.find_room_chat_history_place_holder, mFriendName));
        } else {
            titleCenter.setText(getString(R.string.find_friend_chat_history_place_holder, mFriendName));
        }
    }

    /**
     * Wires the result list and the search field. The adapter is given mSearchChatMessageList
     * itself, so later changes only need notifyDataSetChanged.
     */
    private void initView() {
        mSearchChatMessageList = new ArrayList<ChatMessage>();
        mEditText = (ClearEditText) findViewById(R.id.search_edit);
        mSearchListView = (ListView) findViewById(R.id.chat_history_lv);
        mSearchAdapter = new SearchAdapter(this, mSearchChatMessageList);
        mSearchListView.setAdapter(mSearchAdapter);
        mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 可根据是单聊还是群聊来判断，进入单聊就用单聊的类，群聊就用群聊的类，有区分开就行了。
                ChatMessage message = mSearchChatMessageList.get(position);
                if (message != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(findViewById(R.id.main_content).getWindowToken(), 0); // 强制隐藏键盘
                    }
                    // Both branches send the same extras, "isserch" set to true plus the hit's
                    // send time under "jilu_id" and its packet id; only the target chat screen
                    // differs.
                    if (isGroupChat) {
                        // 群聊
                        Intent chatIntent = new Intent(SearchChatHistoryActivity.this, com.evrinia.yueliao.module_im.chat.groupchat.MucChatActivity.class);
                        chatIntent.putExtra("userId", mSessionId);
                        chatIntent.putExtra("isserch", true);
                        chatIntent.putExtra("jilu_id", message.getTimeSend());
                        chatIntent.putExtra("packetId", message.getPacketId());
                        startActivity(chatIntent);
                    } else {
                        // 单聊
                        Intent chatIntent = new Intent(SearchChatHistoryActivity.this, com.evrinia.yueliao.module_im.chat.singlechat.ChatActivity.class);
                        chatIntent.putExtra("userId", mSessionId);
                        chatIntent.putExtra("isserch", true);
                        chatIntent.putExtra("jilu_id", message.getTimeSend());
                        chatIntent.putExtra("packetId", message.getPacketId());
                        startActivity(chatIntent);
                    }
                }
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Results are cleared first on every edit, so an emptied field leaves no old hits
                // on screen.
                mSearchChatMessageList.clear();
                String text = s.toString();
                // A non-empty term swaps the category panel s_ll for the result frame s_fl and
                // loads the messages of this session whose content matches the text.
                if (!TextUtils.isEmpty(text)) {
                    findViewById(R.id.s_fl).setVisibility(View.VISIBLE);
                    findViewById(R.id.s_ll).setVisibility(View.GONE);
                    List<ChatMessage> list = ChatMessageDao.getInstance().queryChatMessageByContent(mSessionId, text, false);
                    mSearchChatMessageList.addAll(list);
                } else {
                    findViewById(R.id.s_fl).setVisibility(View.GONE);
                    findViewById(R.id.s_ll).setVisibility(View.VISIBLE);
                }
                mSearchAdapter.notifyDataSetChanged();

                // The empty view shows only when a typed term found nothing; the check below hides
                // it again for an empty field, where the list is always empty after the clear.
                if (mSearchChatMessageList.size() > 0) {
                    findViewById(R.id.empty).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.empty).setVisibility(View.VISIBLE);
                }

                if (TextUtils.isEmpty(text)) {
                    findViewById(R.id.empty).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The image and video buttons open SearchImageVideoActivity with their type constant, and the
     * other four buttons share this activity's onClick; each passes mSessionId as
     * "search_objectId".
     */
    private void initEvent() {
        findViewById(R.id.s_image_tv).setOnClickListener(view -> {
            Intent intent = new Intent(SearchChatHistoryActivity.this, SearchImageVideoActivity.class);
            intent.putExtra("search_type", SearchImageVideoActivity.TYPE_IMAGE);
            intent.putExtra("search_objectId", mSessionId);
            startActivity(intent);
        });
        findViewById(R.id.s_video_tv).setOnClickListener(view -> {
            Intent intent = new Intent(SearchChatHistoryActivity.this, SearchImageVideoActivity.class);
            intent.putExtra("search_type", SearchImageVideoActivity.TYPE_VIDEO);
            intent.putExtra("search_objectId", mSessionId);
            startActivity(intent);
        });
        findViewById(R.id.s_file_tv).setOnClickListener(this);
        findViewById(R.id.s_link_tv).setOnClickListener(this);
        findViewById(R.id.s_pay_tv).setOnClickListener(this);
        findViewById(R.id.s_music_tv).setOnClickListener(this);
    }

    /**
     * Builds one SearchDesignationActivity intent and sets "search_type" from the clicked button's
     * id, with file, link and pay each mapped to their TYPE constant, then scopes it to the
     * current session.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, SearchDesignationActivity.class);
        int id = v.getId();
        if (id == R.id.s_file_tv) {
            intent.putExtra("search_type", SearchDesignationActivity.TYPE_FILE);
        } else if (id == R.id.s_link_tv) {
            intent.putExtra("search_type", SearchDesignationActivity.TYPE_LINK);
        } else if (id == R.id.s_pay_tv) {
            intent.putExtra("search_type", SearchDesignationActivity.TYPE_PAY);
        }
        intent.putExtra("search_objectId", mSessionId);
        startActivity(intent);
    }

    /**
     * Inner class so that rows can read the activity's mLoginUserId, isGroupChat, mFriendName and
     * the live search text; its data is the activity's result list.
     */
    class SearchAdapter extends CommonAdapter<ChatMessage> {

        public SearchAdapter(Context context, List<ChatMessage> datas) {
            super(context, datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommonViewHolder holder = CommonViewHolder.get(mContext, convertView, parent, R.layout.row_search_chat_history, position);
            ImageView avatarImg = (ImageView) holder.getView(R.id.avatar_img);
            TextView nickNameText = (TextView) holder.getView(R.id.nick_name_tv);
            TextView timeText = (TextView) holder.getView(R.id.time_tv);
            TextView contentText = (TextView) holder.getView(R.id.content_tv);
            ChatMessage message = data.get(position);
            if (message != null) {
                // Messages from the logged-in user show the user's own nickname and avatar. All
                // others show the sender's avatar, and mFriendName in a single chat or the
                // sender's name from the message in a group.
                if (message.getFromUserId().equals(mLoginUserId)) { // 自己
                    nickNameText.setText(CoreManager.requireSelf(com.evrinia.yueliao.module_base.ModuleBase.getContext()).getNickName());
                    AvatarHelper.getInstance().displayPersonalAvatar(mLoginUserId, avatarImg, false);
                } else {
                    nickNameText.setText(isGroupChat ? message.getFromUserName() : mFriendName);
                    AvatarHelper.getInstance().displayPersonalAvatar(message.getFromUserId(), avatarImg, false);
                }
                // The send time is turned into a relative description, with the activity as the
                // context.
                timeText.setText(TimeUtil.getFriendlyTimeDesc(SearchChatHistoryActivity.this, message.getTimeSend()));

                // Content is drawn one of two ways. When HtmlUtils reports smiley markup, special
                // characters are replaced, newlines become CRLF and the text is turned into a span
                // string. Otherwise the current search text is highlighted in deep purple within
                // the raw body.
                String body = message.getContent();
                if (HtmlUtils.isMesageToSmilis(body)) {
                    body = StringUtil.replaceSpecialChar(message.getContent());
                    body = body.replaceAll("\n", "\r\n");
                    CharSequence str = HtmlUtils.transform200SpanString(body, true);
                    // The marker check runs on the plain string, so when the marker is found the
                    // span result is replaced by plain text without its spans.
                    if (str.toString().contains("&8824")) {
                        str = str.toString().replaceFirst("&8824", "");
                    }
                    contentText.setText(str);
                } else {
                    // Reading mEditText here means rows highlight the term now in the field, which
                    // is the term of the last query because every edit queries again.
                    CharSequence s = StringUtil.matcherSearchTitle(getResources().getColor(R.color.deep_purple), body, mEditText.getText().toString());
                    contentText.setText(s);
                }
            }
            return holder.getConvertView();
        }
    }
}
