/*
 * Lets the user pick a phone country calling code from a list and returns the chosen number to the
 * caller. With an empty search box the adapter shows the full list loaded from LocalizedStrings,
 * with copies of some entries put at the top as hot rows whose English name is "0". Typed text
 * swaps in search results instead. The side bar and the scroll listener both depend on each row's
 * first English letter. Touching a letter jumps the list there, and scrolling moves the side bar's
 * selection and flashes a letter hint that fades out. Tapping a row ends the activity with
 * RESULT_CODE and a MOBILE_PREFIX extra.
 */
package com.sk.weichat.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import com.sk.weichat.R;
import com.sk.weichat.bean.Prefix;
import com.sk.weichat.db.LocalizedStrings;
import com.sk.weichat.sortlist.SideBar;
import com.sk.weichat.sortlist.SortHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.view.ClearEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 选择手机号前缀
 */
public class SelectPrefixActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public static final int REQUEST_CODE = 11123;
    /**
     * Result code that returnResult sets next to the MOBILE_PREFIX extra.
     */
    public static final int RESULT_CODE = 110;

    private ListView listView;
    private PrefixAdapter adapter;
    private SideBar sideBar;
    private TextView letterHint;
    private List<Prefix> prefixes;
    /**
     * First visible position seen by the previous onScroll call; comparing it with the current one
     * gives the scroll direction.
     */
    private int lastFirstVisibleItem;
    private ClearEditText searchEdit;
    private TextView searchTitle;
    private LinearLayout rightLayout;
    private TextView searchNoneText;
    /**
     * Rows from the last non-empty search, handed to the adapter in place of the full list.
     */
    private List<Prefix> searchResults;
    /**
     * Hot-zone label in the side panel: white on a purple circle while the list is at the hot
     * rows, plain black once a lettered section is reached.
     */
    private TextView hotSideText;

    /**
     * Message 0 fades the letter hint out over 1000 ms and keeps it hidden. showLetterHint removes
     * any pending 0 before posting a new one, so only the latest hint starts a fade.
     */
    private Handler hideHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                AlphaAnimation animation = new AlphaAnimation(1.0F,
                        0.0F);
                animation.setDuration(1000);
                animation.setFillAfter(true);
                letterHint.startAnimation(animation);
                letterHint.setVisibility(View.GONE);
            }
            super.handleMessage(msg);
        }

    };

    public SelectPrefixActivity(){
        noLoginRequired();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_act_selectaddr);
        initViews();
    }

    private void initViews() {
        getSupportActionBar().hide();
        findViewById(R.id.tv_cancel_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchEdit = (ClearEditText) findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterList();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        listView = (ListView) findViewById(R.id.lv_addr);
        // The adapter starts on this list; the filterList call below reloads it and puts the hot
        // rows in front.
        prefixes = LocalizedStrings.getAllPrefixes();
        adapter = new PrefixAdapter(prefixes);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        sideBar = (SideBar) findViewById(R.id.sidebar_phone);
        letterHint = (TextView) findViewById(R.id.text_dialog_phone);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                // Returns -1 when no row's upper-cased English name starts with the letter, and
                // then the list does not move. Hot rows start with "0", so a letter never lands on
                // them.
                int position = adapter.getPositionForLetter(letter.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                    hotSideText.setBackgroundResource(0);
                    hotSideText.setTextColor(getResources().getColor(R.color.my_black));
                    showLetterHint(letter);
                }
            }
        });
        rightLayout = (LinearLayout) findViewById(R.id.linear_act_right);
        searchTitle = (TextView) findViewById(R.id.tv_search_title);
        searchNoneText = (TextView) findViewById(R.id.tv_search_none);

        hotSideText = findViewById(R.id.tv_hot_side);
        findViewById(R.id.ll_hot_zone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hot rows start at index 0 because addHotZone inserts them at the head.
                listView.setSelection(0);
                hotSideText.setTextColor(getResources().getColor(R.color.white));
                hotSideText.setBackgroundResource(R.drawable.bg_circle_purple);
            }
        });
        // Must come after rightLayout, searchTitle, searchNoneText, sideBar and hotSideText are
        // looked up, because filterList uses all of them. With the box still empty it builds the
        // full list with hot rows and gives the side bar its letters.
        filterList();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Skips the update once the last row is on screen. For example, 10 visible rows
                // starting at 90 of 100 total gives 100, so nothing changes.
                if (visibleItemCount + firstVisibleItem != totalItemCount) {
                    String letter = adapter.getFirstLetter(firstVisibleItem);
                    if (!TextUtils.isEmpty(letter)) {
                        // "0" marks a hot row. Hot rows light up the hot label (else branch);
                        // lettered rows clear it and select their letter.
                        if (!letter.equals("0")) {
                            hotSideText.setBackgroundResource(0);
                            hotSideText.setTextColor(getResources().getColor(R.color.my_black));
                            if (letter != null && !letter.equals("")) {
                                sideBar.setSelectedLetter(letter);

                                // The hint is shown only when a section boundary crosses the top.
                                // For example, rows 4 "A" and 5 "B": the first visible row moving
                                // from 4 to 5 compares B with A (row 4), they differ, so B
                                // flashes. Scrolling back checks the row below instead.
                                if (firstVisibleItem != 0) {
                                    String letter1 = adapter.getFirstLetter(firstVisibleItem - 1);
                                    String letter2 = adapter.getFirstLetter(firstVisibleItem + 1);

                                    if (lastFirstVisibleItem < firstVisibleItem) {// 上滚
                                        if (!letter.equals(letter1)) {
                                            showLetterHint(letter);
                                        }
                                    } else if (lastFirstVisibleItem > firstVisibleItem) {// 下滚
                                        if (!letter.equals(letter2)) {
                                            showLetterHint(letter);
                                        }
                                    }
                                }
                            }
                        } else {
                            sideBar.setSelectedLetter(letter);
                            hotSideText.setTextColor(getResources().getColor(R.color.white));
                            hotSideText.setBackgroundResource(R.drawable.bg_circle_purple);
                        }
                    }
                }
                // Updated on every call, including skipped ones, so direction is always judged
                // against the latest position.
                lastFirstVisibleItem = firstVisibleItem;
            }
        });
    }

    /**
     * The fade is posted 100 ms later, so quick repeated calls keep pushing it back and the hint
     * stays up while the letters keep changing.
     */
    private void showLetterHint(String letter) {
        letterHint.setText(letter);
        letterHint.setVisibility(View.VISIBLE);
        hideHandler.removeMessages(0);
        hideHandler.sendEmptyMessageDelayed(0, 100);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes whatever list the adapter holds now: search results or the full
        // list with hot rows.
        Prefix prefix = (Prefix) adapter.getItem(position);
        returnResult(prefix.getPrefix());
    }

    /**
     * Holds the list currently shown; setData swaps it and redraws, so each letter lookup runs on
     * the visible rows.
     */
    private class PrefixAdapter extends BaseAdapter {

        private List<Prefix> prefixes;

        public PrefixAdapter(List<Prefix> prefixes) {
            this.prefixes = prefixes;
        }

        /**
         * Linear scan that returns the first row whose English name starts with the letter.
         */
        public int getPositionForLetter(int letter) {
            if (prefixes != null && prefixes.size() > 0) {
                for (int i = 0; i < prefixes.size(); i++) {
                    char letter1 = prefixes.get(i).getEnName().toUpperCase().charAt(0);
                    if (letter1 == letter) {
                        return i;
                    }
                }
            }
            return -1;
        }

        /**
         * Gives the first character of the English name ("0" for hot rows), or null for an empty
         * list or a blank name.
         */
        public String getFirstLetter(int position) {
            if (prefixes != null && prefixes.size() > 0) {
                if (position <= prefixes.size()) {
                    String prefix = prefixes.get(position).getEnName();
                    if (!TextUtils.isEmpty(prefix)) {
                        return prefix.substring(0, 1);
                    }
                }
            }
            return null;
        }

        public void setData(List<Prefix> prefixes) {
            this.prefixes = prefixes;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return prefixes == null ? 0 : prefixes.size();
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
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.a_item_resume_fnid, null);
                holder.categoryText = (TextView) convertView.findViewById(R.id.tv_category_title);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_title_fnid_name);
                holder.codeText = convertView.findViewById(R.id.tv_area_code);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (Locale.getDefault().getLanguage().equals("en") && !"0".equals(prefixes.get(position).getEnName())) {
                holder.nameText.setText(prefixes.get(position).getEnName());
            } else {
                // Hot rows (first letter "0") show only the country name. Other rows append the
                // English name in parentheses when it is present. In the English locale the
                // English name alone is shown, except on the hot rows.
                if (!TextUtils.isEmpty(prefixes.get(position).getEnName()) && getFirstLetter(position).equals("0")) {
                    holder.nameText.setText(prefixes.get(position).getCountry());
                } else if (!TextUtils.isEmpty(prefixes.get(position).getEnName())) {
                    holder.nameText.setText(prefixes.get(position).getCountry() + "(" + prefixes.get(position).getEnName() + ")");
                } else {
                    holder.nameText.setText(prefixes.get(position).getCountry());
                }
            }
            // The code column always shows the number with a leading "+", for example prefix 44
            // shows as +44.
            holder.codeText.setText("+" + prefixes.get(position).getPrefix());
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.codeText.getLayoutParams();
            // Rows with an English name get a right margin of 58 and may show a section header.
            // Row 0 as a hot row gets "热门", and any row whose letter differs from the row above
            // gets that letter. For example, the first "B" row after the "A" rows shows "B". Later
            // hot rows share "0" with the row above, so they show no header.
            if (!TextUtils.isEmpty(prefixes.get(position).getEnName())) {
                layoutParams.rightMargin = 58;
                holder.codeText.setLayoutParams(layoutParams);
                if (position == 0 && getFirstLetter(position).equals("0")) {
                    holder.categoryText.setVisibility(View.VISIBLE);
                    holder.categoryText.setText("热门");
                } else if (position > 0 && !getFirstLetter(position).equals(getFirstLetter(position - 1))) {
                    holder.categoryText.setVisibility(View.VISIBLE);
                    holder.categoryText.setText(getFirstLetter(position));
                } else {
                    holder.categoryText.setVisibility(View.GONE);
                }
            } else {
                holder.categoryText.setVisibility(View.GONE);
                layoutParams.rightMargin = 14;
                holder.codeText.setLayoutParams(layoutParams);
            }
            return convertView;
        }

        private class ViewHolder {
            TextView categoryText;
            TextView nameText;
            TextView codeText;
        }
    }

    /**
     * Uses the trimmed search text. Non-empty text hides the side panel and shows the results, or
     * a not-found message with the text. Empty text reloads the full list with hot rows. Either
     * way, SortHelper fills a map from the English names of the rows now shown, and that map is
     * handed to the side bar.
     */
    private void filterList() {
        String filterStr = searchEdit.getText().toString().trim();
        HashMap<String, Integer> stringIntegerHashMap = new HashMap<>();
        if (!TextUtils.isEmpty(filterStr)) {
            rightLayout.setVisibility(View.GONE);
            searchResults = LocalizedStrings.searchPrefixes(filterStr);

            adapter.setData(searchResults);

            SortHelper.fillExistMap(searchResults, stringIntegerHashMap, Prefix::getEnName);
            if (searchResults != null && searchResults.size() > 0) {
                searchTitle.setVisibility(View.VISIBLE);
                searchNoneText.setVisibility(View.GONE);
            } else {
                searchTitle.setVisibility(View.GONE);
                searchNoneText.setVisibility(View.VISIBLE);
                searchNoneText.setText("找不到“" + filterStr + "”相关国家/地区");
            }
        } else {
            rightLayout.setVisibility(View.VISIBLE);
            searchTitle.setVisibility(View.GONE);
            searchNoneText.setVisibility(View.GONE);
            // addHotZone inserts into this list in place, so the load must come before it and
            // setData must come after it.
            prefixes = LocalizedStrings.getAllPrefixes();
            addHotZone();
            adapter.setData(prefixes);
            SortHelper.fillExistMap(prefixes, stringIntegerHashMap, Prefix::getEnName);
        }
        sideBar.setExistMap(stringIntegerHashMap);
    }

    // 把热门地区复制到列表头部，英文名置为"0"作为热门标记
    private void addHotZone() {
        // Each index is read from the freshly loaded list before any insertion and must be within
        // its size. The copy keeps the country and prefix and sets the English name to "0". Since
        // each copy is inserted at index 0, the order reverses: the entry from index 38 ends at
        // row 0 and the one from 71 at row 11.
        List<Prefix> resList = new ArrayList<>();
        int[] indexs = new int[]{71, 65, 201, 10, 171, 102, 189, 97, 114, 85, 206, 38};
        for (int i = 0; i < indexs.length; i++) {
            Prefix prefix = new Prefix();
            prefix.setCountry(prefixes.get(indexs[i]).getCountry());
            prefix.setPrefix(prefixes.get(indexs[i]).getPrefix());
            prefix.setEnName("0");
            resList.add(prefix);
        }
        for (int i = 0; i < resList.size(); i++) {
            prefixes.add(0, resList.get(i));
        }
    }

    /**
     * Hands the numeric prefix back under MOBILE_PREFIX with RESULT_CODE and closes the screen.
     */
    private void returnResult(int prefix) {
        Intent result = new Intent();
        result.putExtra("MOBILE_PREFIX", prefix);
        setResult(RESULT_CODE, result);
        finish();
    }
}
