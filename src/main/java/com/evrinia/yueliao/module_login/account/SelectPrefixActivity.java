/*
 * Lets the user pick a country or region dialing prefix and returns it to the calling screen. The
 * list comes from InternationalizationHelper, and search() rebuilds it on every text change: a
 * non-empty query shows helper search results, while an empty query reloads the full list and puts
 * a block of "hot" entries in front of it. Hot entries carry the English name "0", and the
 * adapter, the scroll listener and the side bar all use that marker to tell them apart from
 * lettered entries. The side bar, the hot-zone button and scrolling keep the letter highlight and
 * the floating letter dialog in step with the list. A tap on a row ends the screen with the chosen
 * prefix.
 */
package com.evrinia.yueliao.module_login.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.helper.InternationalizationHelper;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.define.ClearEditText;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.SideBar;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.SortHelper;
import com.evrinia.yueliao.module_base.funtion.user.bean.PrefixBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SelectPrefixActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public static final int REQUEST_MOBILE_PREFIX_LOGIN = 11123;
    /**
     * Result code that sendResult sets, alongside the integer extra "MOBILE_PREFIX".
     */
    public static final int RESULT_MOBILE_PREFIX_SUCCESS = 110;
    private ClearEditText searchEdt;
    private ListView mLv;
    /**
     * Full list shown when the search box is empty; search() reloads it and prepends the hot
     * entries each time the query becomes empty.
     */
    private List<PrefixBean> prefixBeanList;
    private PrefixAdapter prefixAdapter;
    private SideBar mSideBar;
    private TextView mTextDialog;
    private List<PrefixBean> searchResult;
    private LinearLayout linearRight;
    private TextView tvSearchTitle;
    private TextView tvSearchNone;
    /**
     * First visible row seen by the previous onScroll call; comparing it with the current first
     * row gives the scroll direction.
     */
    private int lvScrollPosition;
    private TextView tvHotSide;

    /**
     * 设置一个更新ui的handler
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is posted only by showTextDialog; it fades the letter dialog out over one
            // second and then hides it.
            if (msg.what == 0) {
                AlphaAnimation ap = new AlphaAnimation(1f, 0f);
                ap.setDuration(1000);
                ap.setFillAfter(true);
                mTextDialog.startAnimation(ap);
                mTextDialog.setVisibility(View.GONE);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_act_selectaddr);
        initView();
    }

    private void initView() {
        getSupportActionBar().hide();

        findViewById(R.id.tv_cancel_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchEdt = (ClearEditText) findViewById(R.id.search_edit);
        searchEdt.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                search();
            }

            public void afterTextChanged(Editable s) {

            }
        });

        mLv = (ListView) findViewById(R.id.lv_addr);
        // This list has no hot entries yet; the search() call at the end of initView replaces it
        // with one that does.
        prefixBeanList = InternationalizationHelper.getPrefixList();
        prefixAdapter = new PrefixAdapter(prefixBeanList);
        mLv.setAdapter(prefixAdapter);
        mLv.setOnItemClickListener(this);


        mSideBar = (SideBar) findViewById(R.id.sidebar_phone);
        mTextDialog = (TextView) findViewById(R.id.text_dialog_phone);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = prefixAdapter.getPositionForLetter(s.charAt(0));
                // Returns -1 when no entry's English name starts with the touched letter, so such
                // letters do not move the list; hot entries, named "0", never match a letter.
                if (position != -1) {
                    mLv.setSelection(position);
                    // Leaving the hot zone through the side bar clears the purple badge from the
                    // hot label.
                    tvHotSide.setBackgroundResource(0);
                    tvHotSide.setTextColor(getResources().getColor(R.color.my_black));
                    showTextDialog(s);
                }

            }
        });

        linearRight = (LinearLayout) findViewById(R.id.linear_act_right);
        tvSearchTitle = (TextView) findViewById(R.id.tv_search_title);
        tvSearchNone = (TextView) findViewById(R.id.tv_search_none);
        tvHotSide = (TextView) findViewById(R.id.tv_hot_side);

        // Tapping the hot zone jumps to row 0, where the hot entries sit when the query is empty,
        // and highlights the hot label.
        findViewById(R.id.ll_hot_zone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //滑到第一条
                mLv.setSelection(0);
                tvHotSide.setTextColor(getResources().getColor(R.color.white));
                tvHotSide.setBackgroundResource(R.drawable.bg_circle_purple);
            }
        });
        // Runs once with an empty query, so the first screen already holds the hot entries and the
        // side bar already knows which letters exist.
        search();

        mLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Nothing is updated when the last row is fully in view, so rows near the bottom
                // cannot change the side bar highlight.
                if (visibleItemCount + firstVisibleItem != totalItemCount) {
                    String firstLetter = prefixAdapter.getFirstLetter(firstVisibleItem);
                    if (!TextUtils.isEmpty(firstLetter)) {
                        // A first letter of "0" means a hot entry is at the top; the else branch
                        // highlights the hot label instead of a letter.
                        if (!firstLetter.equals("0")) {
                            tvHotSide.setBackgroundResource(0);
                            tvHotSide.setTextColor(getResources().getColor(R.color.my_black));

                            if (firstLetter != null && !firstLetter.equals("")) {
                                mSideBar.searchByFirstStr(firstLetter);

                                if (firstVisibleItem != 0) {
                                    String preFirstChar = prefixAdapter.getFirstLetter(firstVisibleItem - 1);
                                    String nextFirstChar = prefixAdapter.getFirstLetter(firstVisibleItem + 1);

                                    // When scrolling down, the letter is shown only if the top row
                                    // starts a new section (its letter differs from the row
                                    // above). When scrolling up, it is shown only if the top row
                                    // differs from the row below. Example: after rows A, A, B, the
                                    // dialog shows "B" once as row 2 reaches the top going down.
                                    if (lvScrollPosition < firstVisibleItem) {
                                        if (!firstLetter.equals(preFirstChar)) {
                                            showTextDialog(firstLetter);
                                        }
                                    } else if (lvScrollPosition > firstVisibleItem) {
                                        if (!firstLetter.equals(nextFirstChar)) {
                                            showTextDialog(firstLetter);
                                        }
                                    }
                                }
                            }
                        } else {
                            mSideBar.searchByFirstStr(firstLetter);
                            tvHotSide.setTextColor(getResources().getColor(R.color.white));
                            tvHotSide.setBackgroundResource(R.drawable.bg_circle_purple);
                        }
                    }
                }
                // Recorded on every call, including skipped ones, so the next direction check
                // compares with the latest position.
                lvScrollPosition = firstVisibleItem;
            }
        });
    }

    /**
     * 显示弹出框
     */
    private void showTextDialog(String s) {
        mTextDialog.setText(s);
        mTextDialog.setVisibility(View.VISIBLE);
        // Dropping any pending fade restarts the 100 ms delay, so the dialog stays visible while
        // the letter keeps changing quickly.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 100);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's current list may be search results or the full list, so the item is read
        // from the adapter and not from prefixBeanList.
        PrefixBean item = (PrefixBean) prefixAdapter.getItem(position);
        sendResult(item.getPrefix());
    }

    private class PrefixAdapter extends BaseAdapter {

        private List<PrefixBean> prefixes;

        public PrefixAdapter(List<PrefixBean> prefixes) {
            this.prefixes = prefixes;
        }

        /**
         * 获取首字母第一次出现的位置，没有则返回-1
         */
        public int getPositionForLetter(int firstLetter) {
            // Linear scan from the top that compares the upper-cased first character of each
            // English name with the character code passed in; the first match wins.
            if (prefixes != null && prefixes.size() > 0) {
                for (int i = 0; i < prefixes.size(); i++) {
                    if (prefixes.get(i).getEnName().toUpperCase().charAt(0) == firstLetter) {
                        return i;
                    }
                }
            }
            return -1;
        }

        /**
         * 获取listview中指定位置上的item的首字母
         */
        public String getFirstLetter(int firstVisibleItem) {
            // Returns the first character of the English name as it is stored, without
            // upper-casing it, or null when the list is empty or the name is empty.
            if (prefixes != null && prefixes.size() > 0
                    && firstVisibleItem <= prefixes.size()) {
                String letter = prefixes.get(firstVisibleItem).getEnName();
                if (!TextUtils.isEmpty(letter)) {
                    String firstChar = letter.substring(0, 1);
                    return firstChar;
                }
            }
            return null;
        }

        /**
         * Holds the given list by reference and redraws the rows.
         */
        public void setData(List<PrefixBean> results) {
            this.prefixes = results;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return (prefixes == null) ? 0 : prefixes.size();

        }

        @Override
        public Object getItem(int position) {
            return prefixes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            if (convertView == null) {
                holder = new ItemViewHolder();
                convertView = View.inflate(mContext, R.layout.a_item_resume_fnid, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_category_title);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_title_fnid_name);
                holder.codeView = (TextView) convertView.findViewById(R.id.tv_area_code);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            // Name text: the English name in an English locale (hot entries excepted); the country
            // alone for hot entries; otherwise "country(English name)"; and the country alone when
            // there is no English name.
            if (Locale.getDefault().getLanguage().equals("en") && !"0".equals(prefixes.get(position).getEnName())) {
                holder.nameView.setText(prefixes.get(position).getEnName());
            } else if (!TextUtils.isEmpty(prefixes.get(position).getEnName()) &&
                    getFirstLetter(position).equals("0")) {
                holder.nameView.setText(prefixes.get(position).getCountry());
            } else if (!TextUtils.isEmpty(prefixes.get(position).getEnName())) {
                holder.nameView.setText(prefixes.get(position).getCountry() + "(" + prefixes.get(position).getEnName() + ")");
            } else {
                holder.nameView.setText(prefixes.get(position).getCountry());
            }

            holder.codeView.setText("+" + prefixes.get(position).getPrefix());

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.codeView.getLayoutParams();
            // Rows with an English name get a 58 px right margin and may carry a section header;
            // rows without one get 14 px and never show a header.
            if (!TextUtils.isEmpty(prefixes.get(position).getEnName())) {
                layoutParams.rightMargin = 58;
                holder.codeView.setLayoutParams(layoutParams);

                // The "热门" header appears only on row 0 and only when that row is a hot entry, so
                // the hot block gets a single header.
                if (position == 0 && getFirstLetter(position).equals("0")) {
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.titleView.setText("热门");
                } else if (position > 0 && !getFirstLetter(position).equals(getFirstLetter(position - 1))) {
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.titleView.setText(getFirstLetter(position));
                } else {
                    holder.titleView.setVisibility(View.GONE);
                }
            } else {
                holder.titleView.setVisibility(View.GONE);
                layoutParams.rightMargin = 14;
                holder.codeView.setLayoutParams(layoutParams);

            }
            return convertView;
        }

        private class ItemViewHolder {
            TextView titleView;
            TextView nameView, codeView;
        }
    }


    /**
     * A non-empty query hides the right-hand side bar panel and shows either the result title or a
     * "not found" line naming the query. An empty query shows the panel again and reloads the full
     * list with hot entries. In both branches, fristLetters goes to SortHelper with the English
     * name as key and is then passed to the side bar.
     */
    private void search() {

        String searchStr = searchEdt.getText().toString().trim();
        HashMap<String, Integer> fristLetters = new HashMap<>();
        //查找
        if (!TextUtils.isEmpty(searchStr)) {
            linearRight.setVisibility(View.GONE);
            searchResult = InternationalizationHelper.getSearchPrefix(searchStr);
            prefixAdapter.setData(searchResult);
            SortHelper.toSortedModelList(searchResult, fristLetters, PrefixBean::getEnName);
            if (searchResult != null && searchResult.size() > 0) {
                tvSearchTitle.setVisibility(View.VISIBLE);
                tvSearchNone.setVisibility(View.GONE);
            } else {
                tvSearchTitle.setVisibility(View.GONE);
                tvSearchNone.setVisibility(View.VISIBLE);
                tvSearchNone.setText("找不到“" + searchStr + "”相关国家/地区");
            }

        } else {
            linearRight.setVisibility(View.VISIBLE);
            tvSearchTitle.setVisibility(View.GONE);
            tvSearchNone.setVisibility(View.GONE);
            prefixBeanList = InternationalizationHelper.getPrefixList();
            getHotArea();
            prefixAdapter.setData(prefixBeanList);
            SortHelper.toSortedModelList(prefixBeanList, fristLetters, PrefixBean::getEnName);
        }

        mSideBar.setExistMap(fristLetters);
    }

    /**
     * Copies the country and prefix of the entries at the fixed positions below into new beans
     * marked with the English name "0". These positions refer to the freshly loaded list, so the
     * copying has to happen before anything is inserted.
     */
    private void getHotArea() {
        List<PrefixBean> list = new ArrayList<>();
        // 71 65 201 10 171 102 189 97 114 85 206 38
        int[] index = new int[]{71, 65, 201, 10, 171, 102, 189, 97, 114, 85, 206, 38};
        for (int i = 0; i < index.length; i++) {
            PrefixBean prefixBean = new PrefixBean();
            prefixBean.setCountry(prefixBeanList.get(index[i]).getCountry());
            prefixBean.setPrefix(prefixBeanList.get(index[i]).getPrefix());
            prefixBean.setEnName("0");
            list.add(prefixBean);
        }
        for (int j = 0; j < list.size(); j++) {
            // Each insert goes to index 0, so the hot block ends up in reverse array order: the
            // copy of entry 38 comes first and the copy of entry 71 comes last.
            prefixBeanList.add(0, list.get(j));
        }
    }

    /**
     * Hands the integer prefix back under "MOBILE_PREFIX" with RESULT_MOBILE_PREFIX_SUCCESS and
     * closes the screen.
     */
    private void sendResult(int prefix) {
        Intent intent = new Intent();
        intent.putExtra("MOBILE_PREFIX", prefix);
        setResult(RESULT_MOBILE_PREFIX_SUCCESS, intent);
        finish();
    }
}
