package com.sk.weichat.ui.nearby;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.EasyFragment;
import com.sk.weichat.ui.base.EditBaseActivity;
import com.sk.weichat.util.FragmentSwitcher;

import de.greenrobot.event.EventBus;

/**
 * 搜索
 */
public class UserListGatherActivity extends EditBaseActivity {
    public EditText searchEditText;
    private TextView finishSearchText;
    public LinearLayout searchEmptyLayout;
    /*搜索提示语*/
    public LinearLayout searchTipLayout;
    private TextView searchResultText;
    private ImageView clearIcon;
    private FragmentSwitcher fragmentSwitcher;
    private SearchUserFragment searchUserFragment;
    private String initialSearchKeyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_list_gather);
        getSupportActionBar().n();

        fragmentSwitcher = new FragmentSwitcher(this, R.id.fl_fragments);
        searchUserFragment = new SearchUserFragment();
        fragmentSwitcher.setFragments(new EasyFragment[]{searchUserFragment});
        fragmentSwitcher.showFragment(0);

        initViews();
    }

    private void initViews() {
        searchEditText = findViewById(R.id.et_search_user);
        finishSearchText = findViewById(R.id.tv_finish_search_user);
        searchResultText = findViewById(R.id.tv_search_text);
        searchEmptyLayout = findViewById(R.id.ll_layout_search_empty);
        searchTipLayout = findViewById(R.id.linear_search_tip);
        clearIcon = findViewById(R.id.iv_clear_user);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the old results and the empty-state view, so results never stay
                // on screen for text that has changed.
                searchEmptyLayout.setVisibility(View.GONE);
                searchUserFragment.resetList();
                if (s == null || s.length() == 0) {
                    // INVISIBLE rather than GONE, so the icon keeps its space in the layout.
                    clearIcon.setVisibility(View.INVISIBLE);
                    searchTipLayout.setVisibility(View.GONE);
                } else {
                    clearIcon.setVisibility(View.VISIBLE);
                    searchTipLayout.setVisibility(View.VISIBLE);
                    // The typed keyword sits inside a font tag, so Html.fromHtml shows it in the
                    // highlight color.
                    String stringBuilder = "\u7f51\u7edc\u67e5\u627e\u201c<font color='#8d76fe'>" + s
                            + "</font>\u201d\u76f8\u5173\u7684\u4eba";
                    searchResultText.setText(Html.fromHtml(stringBuilder));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action starts a query. Returning false lets other
                // actions run their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchUserFragment.setSearchFilter(searchEditText.getText().toString(), 0, 0, 200, 0);
                    searchUserFragment.loadUsers(true, true);
                    searchTipLayout.setVisibility(View.GONE);
                    return true;
                }
                return false;
            }
        });
        searchTipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchUserFragment.setSearchFilter(searchEditText.getText().toString().trim(), 0, 0, 200, 0);
                searchUserFragment.loadUsers(true, true);
                searchTipLayout.setVisibility(View.GONE);
            }
        });
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through onTextChanged with empty text, which hides this icon and
                // the tip.
                searchEditText.setText("");
            }
        });
        finishSearchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "cancle" is posted to EventBus before finishing, so subscribers hear about it
                // while this activity still exists.
                EventBus.getDefault().post("cancle");
                finish();
            }
        });
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Runs the initial search 50 ms after setup instead of right away. If the "search_user"
        // extra is missing or empty, nothing is searched and the field stays blank.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initialSearchKeyword = getIntent().getStringExtra("search_user");
                if (!TextUtils.isEmpty(initialSearchKeyword)) {
                    // This must come before loadUsers. setText fires onTextChanged, which calls
                    // resetList, so setting the text after loading would clear the new results.
                    searchEditText.setText(initialSearchKeyword);
                    searchEditText.setSelection(initialSearchKeyword.length());
                    searchUserFragment.setSearchFilter(initialSearchKeyword, 0, 0, 200, 0);
                    searchUserFragment.loadUsers(true, true);
                    // Hidden last because the setText above made the tip visible again.
                    searchTipLayout.setVisibility(View.GONE);
                }
            }
        }, 50);
    }
}
