/*
 * Reads the device's phone contacts, asks the server which of those numbers belong to app users,
 * and shows them in two lists: a header list of contacts whose isFriend is 2, and a main,
 * letter-sorted list of the rest with invite buttons. onCreate checks READ_CONTACTS; when it is
 * held, getContacts fills mSortContactList and mAddSortContactList, which the two adapters share
 * as their data. Without it, a panel leads to the app's settings, and onActivityResult or
 * onPermissionsGranted reload afterwards. A letter side bar and scroll tracking move the list and
 * flash a letter overlay through mHandler. The title button toggles a batch mode where checked
 * rows are invited with one SMS.
 */
package com.evrinia.yueliao.module_mine.contacts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.camera_lib.util.LogUtil;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.util.ListUtil;
import com.evrinia.yueliao.module_base.base.util.peimisson.PermissionUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.contact.ContactsUtil;
import com.evrinia.yueliao.module_base.funtion.contact.bean.ContactsBean;
import com.evrinia.yueliao.module_base.funtion.contact.bean.NewContactsBean;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.BaseSortModel;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.SideBar;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.SortHelper;
import com.evrinia.yueliao.module_mine.ModuleUser;
import com.evrinia.yueliao.module_mine.UserHttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NewContactsActivity extends BaseActivity implements PermissionUtil.OnRequestPermissionsResultCallbacks {

    /**
     * Request code passed when opening the app settings screen and matched in onActivityResult to
     * recheck the permission.
     */
    private static final int REQUEST_CONTACTS_CODE = 1022;
    private LinearLayout linearNoPermission;
    private Button btnOpenPermission;
    private SideBar mSideBar;
    private RecyclerView mListView;
    private TextView mTextDialog;
    /**
     * Backing list of contactsAdapter, holding the sorted contacts whose isFriend is not 2; the
     * adapter keeps this same instance, so it is cleared and refilled rather than reassigned.
     */
    private List<BaseSortModel<NewContactsBean>> mSortContactList = new ArrayList<>();
    /**
     * Backing list of hadAddContactsAdapter in the header, holding the sorted contacts whose
     * isFriend equals 2.
     */
    private List<BaseSortModel<NewContactsBean>> mAddSortContactList = new ArrayList<>();
    private ContactsAdapter contactsAdapter;
    private RecyclerView recy_had_add;
    private HadAddContactsAdapter hadAddContactsAdapter;
    private LinearLayout ll_contacts_head;
    private LinearLayoutManager manager;
    /**
     * Batch invite mode flag; the adapter reads it on every bind to show either a checkbox or an
     * invite button, and row clicks toggle selection only while it is true.
     */
    private boolean isInvitedMod;
    private TextView tvTitleRight;
    private LinearLayout linearShare;
    private TextView tvConfirm;
    private TextView tvNoContacts;

    /**
     * Device contacts keyed by phone number; getContacts uses the keys as the query and the map to
     * match server results back to local names.
     */
    private Map<String, ContactsBean> phoneContacts;
    /**
     * Data index (first visible adapter position minus one for the header) from the previous
     * scroll callback, compared with the new one to tell scroll direction.
     */
    private int lvScrollPosition;
    /**
     * Message 0 fades out and hides the letter overlay; showTextDialog removes and reposts it, so
     * the overlay hides 100 ms after the last letter shown.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Fades from fully opaque to transparent over 1000 ms; fillAfter keeps the
                // transparent end state.
                AlphaAnimation animation = new AlphaAnimation(1F, 0F);
                animation.setDuration(1000);
                animation.setFillAfter(true);
                mTextDialog.startAnimation(animation);
                mTextDialog.setVisibility(View.GONE);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_contacts);
        initView();
        // Without READ_CONTACTS the settings panel shows and the list is hidden; loading then
        // waits for onPermissionsGranted or the return from settings.
        if (!PermissionUtil.checkSelfPermissions(this, Manifest.permission.READ_CONTACTS)) {
            linearNoPermission.setVisibility(View.VISIBLE);
            showEmpty();
        } else {
            linearNoPermission.setVisibility(View.GONE);
            getContacts();
        }
    }

    private void initView() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.phone_contact));
        tvTitleRight = (TextView) findViewById(R.id.tv_title_right);
        tvTitleRight.setTextColor(getResources().getColor(R.color.deep_purple));
        tvTitleRight.setText("批量邀请");
        linearNoPermission = (LinearLayout) findViewById(R.id.linear_no_permission);
        btnOpenPermission = (Button) findViewById(R.id.btn_set_permission);
        btnOpenPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this app's system settings page under REQUEST_CONTACTS_CODE so
                // onActivityResult can check the permission again on return.
                PermissionUtil.startApplicationDetailsSettings(NewContactsActivity.this, REQUEST_CONTACTS_CODE);
            }
        });
        tvNoContacts = (TextView) findViewById(R.id.tv_no_contacts);
        tvConfirm = (TextView) findViewById(R.id.tv_invite_confirm);
        mSideBar = (SideBar) findViewById(R.id.sidebar);
        mTextDialog = (TextView) findViewById(R.id.text_dialog);
        mSideBar.setTextView(mTextDialog);
        // 设置右侧[a-z]快速索引右侧的位置的触摸监听
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Finds the first data index whose letter matches the touched letter; -1 means no
                // contact under it, so the list does not move and no overlay shows.
                int firstUpperPositionByFirstStr = ListUtil.getSortContactssPositionForSection(mSortContactList, s.charAt(0));
                if (firstUpperPositionByFirstStr != -1) {
                    // Adds one to skip the header view: data index 4 sits at adapter position 5,
                    // scrolled to the top with no offset.
                    manager.scrollToPositionWithOffset(firstUpperPositionByFirstStr + 1, 0);
                    showTextDialog(s);
                }
            }
        });

        contactsAdapter = new ContactsAdapter(mSortContactList);
        mListView = (RecyclerView) findViewById(R.id.pull_refresh_list);
        manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(manager);
        // The header holds the already-added list; attaching it shifts every data row down by one
        // adapter position, which the rest of the class compensates for.
        View headView = LayoutInflater.from(this).inflate(R.layout.layout_recy, mListView, false);
        contactsAdapter.addHeaderView(headView);
        contactsAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Selection toggles only in batch mode; the full refresh rebinds every checkbox
                // from its bean's checked flag.
                if (view.getId() == R.id.ll_root) {
                    if (isInvitedMod) {
                        mSortContactList.get(position).getBean().setChecked(!mSortContactList.get(position).getBean().isChecked());
                        contactsAdapter.notifyDataSetChanged();
                    }

                }
            }
        });

        ll_contacts_head = (LinearLayout) headView.findViewById(R.id.ll_contacts_head);
        TextView tvTitle = (TextView) headView.findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.GONE);
        recy_had_add = (RecyclerView) headView.findViewById(R.id.recy_had_add);
        hadAddContactsAdapter = new HadAddContactsAdapter(mAddSortContactList);
        LinearLayoutManager headManager = new LinearLayoutManager(this);
        headManager.setOrientation(LinearLayoutManager.VERTICAL);
        recy_had_add.setLayoutManager(headManager);
        recy_had_add.setNestedScrollingEnabled(true);
        hadAddContactsAdapter.setHasStableIds(true);
        recy_had_add.setAdapter(hadAddContactsAdapter);
        ((SimpleItemAnimator) recy_had_add.getItemAnimator()).setSupportsChangeAnimations(false);
        hadAddContactsAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Looks up the tapped contact's local friend record; an avatar tap opens the
                // profile by the contact's user id, any other tap opens a chat using the friend
                // record's user id.
                NewContactsBean newContactsBean = mAddSortContactList.get(position).getBean();
                Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(newContactsBean.getUserId());
                if (view.getId() == R.id.avatar_img) {
                    ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                            .withString("userId", newContactsBean.getUserId())
                            .withString("KEY_FROM_ADD_NEW_TYPE", "16")
                            .withString("KEY_FROM_ADD_TYPE", "6").navigation();
                } else {
                    ARouter.getInstance().build("/im/ChatActivity")
                            .withString("userId", friend.getUserId())
                            .withString("KEY_FROM_ADD_TYPE", "6")
                            .withString("KEY_FROM_ADD_NEW_TYPE", "16").navigation();
                }
            }
        });

        mListView.setAdapter(contactsAdapter);
        ((SimpleItemAnimator) mListView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The title button flips batch mode on and off; its label switches between the batch
        // invite text and cancel.
        tvTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isControlBatchStatus(true);
            }
        });
        initEvent();
    }

    private void initEvent() {
        // 邀请分享
        ((TextView) findViewById(R.id.tv_share_app)).setText(getString(R.string.share_app, getString(R.string.app_name)));
        linearShare = (LinearLayout) findViewById(R.id.linear_invited_share);
        // Shares a plain-text message built from sms_content with the app name, followed by the
        // website from the core config, through the system chooser.
        linearShare.setOnClickListener((view) -> {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sms_content, getString(R.string.app_name)) + CoreManager.getConfig().website);
            startActivity(Intent.createChooser(intent, getString(R.string.sms_content, getString(R.string.app_name)) + CoreManager.getConfig().website));
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins every checked number with a trailing semicolon, e.g. two checked contacts
                // give "a;b;", which becomes the smsto recipient list; if nothing is checked the
                // string stays empty and a toast asks for a selection.
                if (mSortContactList != null && mSortContactList.size() > 0) {
                    String telephoneGroup = "";
                    for (int i = 0; i < mSortContactList.size(); i++) {
                        if (mSortContactList.get(i).getBean().isChecked()) {
                            telephoneGroup += mSortContactList.get(i).getBean().getTelephone() + ";";
                        }
                    }
                    if (!TextUtils.isEmpty(telephoneGroup)) {
                        sendSms(telephoneGroup);
                    } else {
                        ToastUtil.showToast(mContext, "请选择需要邀请的联系人");
                    }

                }
            }
        });
        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // getChildCount counts the attached child views and stands in for the visible row
                // count when testing whether the list's end has been reached.
                int lastVisibleItemPosition = manager.getChildCount();
                int totalItemCount = manager.getItemCount();
                int firstVisibleItemPosition = manager.findFirstVisibleItemPosition();
                // Runs only once the top row is past adapter position 1 and the end is not yet
                // visible; first is the letter at the top row's data index, and the other two are
                // its neighbours at one index less and one more.
                if (firstVisibleItemPosition > 1) {
                    if (lastVisibleItemPosition + firstVisibleItemPosition < totalItemCount) {
                        String first = ListUtil.getFirstContactsStr(mSortContactList, firstVisibleItemPosition - 1);
                        // Keeps the side bar's highlighted letter in step with the row at the top.
                        mSideBar.searchByFirstStr(first);
                        String firstNext = ListUtil.getFirstContactsStr(mSortContactList, firstVisibleItemPosition - 2);
                        String firstPre = ListUtil.getFirstContactsStr(mSortContactList, firstVisibleItemPosition);
                        // Scrolling down, the overlay shows only when the top letter differs from
                        // the row before it, meaning a new section just reached the top; scrolling
                        // up, when it differs from the row after it.
                        if (lvScrollPosition < firstVisibleItemPosition - 1) {// 列表向下滚动
                            if (!first.equals(firstNext)) {
                                showTextDialog(first);
                            }
                        } else if (lvScrollPosition > firstVisibleItemPosition - 1) {// 列表向上滚动
                            // 当前字母索引的前一个索引不相等时更新
                            if (!first.equals(firstPre)) {
                                showTextDialog(first);
                            }
                        }
                    }
                }
                // Stored on every callback, including those skipped by the guards above, so the
                // next comparison is against the latest position.
                lvScrollPosition = firstVisibleItemPosition - 1;
            }
        });
    }

    /**
     * Hides the list, side bar and batch button together; tvNoContacts is left to the callers.
     */
    private void showEmpty() {
        mListView.setVisibility(View.GONE);
        mSideBar.setVisibility(View.GONE);
        tvTitleRight.setVisibility(View.GONE);
    }

    private void showContent() {
        mListView.setVisibility(View.VISIBLE);
        mSideBar.setVisibility(View.VISIBLE);
        tvTitleRight.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the letter at once and restarts the 100 ms hide timer, so rapid letter changes keep
     * the overlay up until they stop.
     */
    private void showTextDialog(String text) {
        mTextDialog.setText(text);
        mTextDialog.setVisibility(View.VISIBLE);
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 100);
    }

    @SuppressLint("CheckResult")
    private void getContacts() {
        // The map is keyed by phone number; a null or empty map skips the server call and shows
        // the no-contacts text.
        phoneContacts = ContactsUtil.getPhoneContacts(this);
        if (phoneContacts != null && phoneContacts.size() > 0) {
            final StringBuffer buffer = new StringBuffer();
            Set<Map.Entry<String, ContactsBean>> entries = phoneContacts.entrySet();
            Iterator<Map.Entry<String, ContactsBean>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                String e = iterator.next().getKey();
                buffer.append(e + ",");
            }
            // Drops the trailing comma: keys "111" and "222" build "111,222," and send "111,222";
            // the map is non-empty here, so the buffer always has at least one character.
            final String phones = buffer.substring(0, buffer.length() - 1);
            // The progress dialog shows on subscribe and is dismissed in both the result and the
            // error branch.
            UserHttpManager.getInstance().verifyContacts(phones)
                    .doOnSubscribe(disposable -> showDefaultMessageProgressDialog())
                    .subscribe(resultData -> {
                                dismissProgressDialog();
                                if (resultData == null) {
                                    ToastUtil.showToast(mContext, "数据获取错误");
                                    return;
                                }
                                // An empty result shows the server's message and the empty state,
                                // without touching the lists from any earlier load.
                                if (resultData.getData() == null || resultData.getData().length <= 0) {
                                    ToastUtil.showToast(mContext, resultData.getResultMsg());
                                    tvNoContacts.setVisibility(View.VISIBLE);
                                    tvTitleRight.setVisibility(View.GONE);
                                    showEmpty();
                                    return;
                                }
                                showContent();
                                tvNoContacts.setVisibility(View.GONE);
                                tvTitleRight.setVisibility(View.VISIBLE);
                                NewContactsBean[] newContactsBeans = resultData.getData();
                                List<NewContactsBean> notInateList = new ArrayList<>();
                                // The signed-in user's own number, used to keep the user out of
                                // both lists.
                                String telephone = CoreManager.requireSelf(ModuleUser.getContext()).getPhone();
                                for (int i = 0; i < newContactsBeans.length; i++) {
                                    LogUtil.e("123456" + newContactsBeans[i].getNickName());
                                    // Server entries are matched back by telephone and dropped
                                    // when no local contact has that number; entries with isFriend
                                    // other than 2 take the local contact name as their nickname,
                                    // while isFriend 2 keeps the server nickname.
                                    ContactsBean contactsBean = phoneContacts.get(newContactsBeans[i].getTelephone());
                                    if (contactsBean != null) {
                                        if (newContactsBeans[i].getIsFriend() != 2) {
                                            newContactsBeans[i].setNickName(contactsBean.getName());
                                        }
                                        if (!contactsBean.getTelephone().equals(telephone)) {
                                            notInateList.add(newContactsBeans[i]);
                                        }
                                    }
                                }
                                // Cleared in place, not replaced, because both adapters hold these
                                // exact list instances.
                                if (mSortContactList.size() > 0) {
                                    mSortContactList.clear();
                                }
                                if (mAddSortContactList.size() > 0) {
                                    mAddSortContactList.clear();
                                }
                                HashMap<String, List<String>> existMap = new HashMap<>();
                                // Sorts by nickname into models carrying a first letter and fills
                                // existMap, which the side bar uses to know which letters have
                                // entries.
                                List<BaseSortModel<NewContactsBean>> baseSortModels = SortHelper.toSortedModelList(notInateList, existMap, NewContactsBean::getNickName);
                                mSideBar.setExistMap(existMap);
                                // The split keeps the sorted order inside each list, which the
                                // section headers and side bar lookups depend on.
                                for (int i = 0; i < baseSortModels.size(); i++) {
                                    if (baseSortModels.get(i).getBean().getIsFriend() != 2) {
                                        mSortContactList.add(baseSortModels.get(i));
                                    } else {
                                        mAddSortContactList.add(baseSortModels.get(i));
                                    }
                                }
                                contactsAdapter.notifyDataSetChanged();
                                if (mAddSortContactList.size() > 0) {
                                    ll_contacts_head.setVisibility(View.VISIBLE);
                                    hadAddContactsAdapter.notifyDataSetChanged();
                                } else {
                                    ll_contacts_head.setVisibility(View.GONE);
                                }
                                // Highlights the first letter of the main list; with no invitable
                                // contacts the batch button is hidden, since batch mode would have
                                // nothing to select.
                                if (mSortContactList != null && mSortContactList.size() > 0) {
                                    mSideBar.searchByFirstStr(mSortContactList.get(0).getFirstLetter());
                                } else {
                                    tvTitleRight.setVisibility(View.GONE);
                                }
                            },
                            e -> {
                                dismissProgressDialog();
                                ToastUtil.showNetError(mContext);
                            });

        } else {
            tvNoContacts.setVisibility(View.VISIBLE);
            tvTitleRight.setVisibility(View.GONE);
        }
    }

    /**
     * With edit true, toggles batch mode: on hides the header and shows the confirm button, off
     * restores the header only if added contacts exist; either way the refresh rebinds rows for
     * the current mode, and false only refreshes.
     */
    private void isControlBatchStatus(boolean edit) {
        if (edit) {
            isInvitedMod = !isInvitedMod;
            if (isInvitedMod) {
                tvTitleRight.setText(getString(R.string.cancel));
                tvConfirm.setVisibility(View.VISIBLE);
                ll_contacts_head.setVisibility(View.GONE);
            } else {
                tvTitleRight.setText("批量邀请");
                tvConfirm.setVisibility(View.GONE);
                ll_contacts_head.setVisibility(mAddSortContactList.size() > 0 ? View.VISIBLE : View.GONE);
            }
        }
        if (contactsAdapter != null) {
            contactsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to PermissionUtil, which reports back through onPermissionsGranted or
        // onPermissionsDenied on this activity.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms, boolean isAllGranted) {
        linearNoPermission.setVisibility(View.GONE);
        // Hides the panel now and loads the contacts 100 ms later, posted on the panel view's
        // message queue.
        linearNoPermission.postDelayed(new Runnable() {
            @Override
            public void run() {
                getContacts();
            }
        }, 100);
    }

    /**
     * A denial changes nothing, so the no-permission panel stays visible.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean isAllDeniedAndNeverAsk) {
    }

    private void sendSms(String phone) {
        // Accepts one number or a semicolon-joined list as the smsto recipients; the body is
        // sms_content formatted with the current user's account, followed by the website.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        intent.putExtra("sms_body", getString(R.string.sms_content, CoreManager.requireSelf(ModuleUser.getContext()).getAccount()) + CoreManager.getConfig().website);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Returning from the app settings screen: reload if the permission was granted there
        if (requestCode == REQUEST_CONTACTS_CODE && PermissionUtil.checkSelfPermissions(this, Manifest.permission.READ_CONTACTS)) {
            linearNoPermission.setVisibility(View.GONE);
            getContacts();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Main list adapter; as a SectionIndexer it uses the character code of each row's first letter
     * as the section index.
     */
    private class ContactsAdapter extends BaseQuickAdapter implements SectionIndexer {
        List<BaseSortModel<NewContactsBean>> contactList;

        public ContactsAdapter(List<BaseSortModel<NewContactsBean>> contactList) {
            super(R.layout.item_new_contacts, contactList);
            this.contactList = contactList;
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            bindItem(helper, (BaseSortModel<NewContactsBean>) item);
        }

        protected void bindItem(BaseViewHolder holder, BaseSortModel<NewContactsBean> item) {
            holder.addOnClickListener(R.id.ll_root);
            // the list has a header view, so the data index is one less than the adapter position
            int realPosition = holder.getAdapterPosition() - 1;
            TextView tvCatalog = (TextView) holder.getView(R.id.catagory_title);
            CheckBox checkBox = (CheckBox) holder.getView(R.id.check_box);
            TextView tvName = (TextView) holder.getView(R.id.contact_name_tv);
            TextView tvButton = (TextView) holder.getView(R.id.tv_contacts_button);
            LinearLayout ll_item_bottom = (LinearLayout) holder.getView(R.id.linear_contacts_item_bottom);
            // Shows the letter header only on the first row of its section: for letters A, A, B,
            // row 2 finds B first at 2 and shows it, while row 1 finds A at 0 and hides it.
            int catagory = getSectionForPosition(realPosition);
            // 检测是否需要显示索引
            if (realPosition == getPositionForSection(catagory)) {
                tvCatalog.setVisibility(View.VISIBLE);
                tvCatalog.setText(contactList.get(realPosition).getFirstLetter());
            } else {
                tvCatalog.setVisibility(View.GONE);
            }
            NewContactsBean contactsBean = item.getBean();
            if (contactList.size() > 0) {
                // The bottom block appears only under the last row, and only in batch mode.
                if (realPosition == contactList.size() - 1) {
                    if (isInvitedMod) {
                        ll_item_bottom.setVisibility(View.VISIBLE);
                    } else {
                        ll_item_bottom.setVisibility(View.GONE);
                    }
                } else {
                    ll_item_bottom.setVisibility(View.GONE);
                }
            } else {
                ll_item_bottom.setVisibility(View.GONE);
            }
            // A null bean leaves the name, checkbox and button as the recycled view last had them.
            if (contactsBean != null) {
                tvName.setText(contactsBean.getNickName());
                bindInviteState(contactsBean, tvButton, checkBox);
            }
        }

        private void bindInviteState(NewContactsBean contactsBean, TextView tvButton, CheckBox checkBox) {
            if (isInvitedMod) {
                checkBox.setVisibility(View.VISIBLE);
                // The new listener is set before setChecked, so restoring this bean's state on a
                // recycled view writes the same value back to this bean instead of reaching the
                // previous bean's listener.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        contactsBean.setChecked(isChecked);
                    }
                });
                LogUtil.i("checkBox:" + contactsBean.isChecked());
                checkBox.setChecked(contactsBean.isChecked());
                tvButton.setVisibility(View.GONE);
            } else {
                checkBox.setVisibility(View.GONE);
                tvButton.setVisibility(View.VISIBLE);
                tvButton.setText("邀请");
                tvButton.setTextColor(Color.WHITE);
                tvButton.setBackgroundResource(R.drawable.bg_round_green);
                // Padding is given in pixels: 24 on the left and right, 10 on the top and bottom.
                tvButton.setPadding(24, 10, 24, 10);
                bindInviteButton(tvButton, true, contactsBean);
            }
        }

        /**
         * 绑定邀请按钮
         */
        private void bindInviteButton(TextView tvInvite, boolean isShow, NewContactsBean contactsBean) {
            tvInvite.setEnabled(true);
            if (isShow) {
                tvInvite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendSms(contactsBean.getTelephone());
                    }
                });
            } else {
                tvInvite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            for (int i = 0; i < contactList.size(); i++) {
                String l = contactList.get(i).getFirstLetter();
                char firstChar = l.toUpperCase().charAt(0);
                if (firstChar == sectionIndex) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Returns the character code of the row's first letter, e.g. 65 for "A"; the position
            // must be a valid data index.
            return contactList.get(position).getFirstLetter().charAt(0);
        }

        @Override
        public Object[] getSections() {
            // No section array is provided; lookups go through the two position methods instead.
            return null;
        }

        public String getFirstLetterAt(int position) {
            // Returns an empty string when the list is null or empty; otherwise the position must
            // be in range.
            String firstLetter = "";
            if (contactList != null && contactList.size() > 0) {
                firstLetter = contactList.get(position).getFirstLetter();
            }
            return firstLetter;
        }

    }
}
