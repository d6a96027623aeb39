/*
 * Shows a search screen with one keyword box and a search button, and hands the typed text to
 * PublicNumberListActivity.start, which runs the search on its own screen. The built-in action bar
 * is hidden in favour of the layout's own title bar, whose back icon finishes the activity.
 */
package com.sk.weichat.ui.nearby;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ThemeHelper;

/**
 * 搜索公众号
 */
public class PublicNumberSearchActivity extends BaseActivity {
    private EditText keywordEdit;
    private Button searchButton;

    /**
     * Starts the screen with no extras, so nothing is passed in to prefill the keyword box.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, PublicNumberSearchActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_number_search);
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = findViewById(R.id.tv_title_center);
        title.setText(R.string.search_public_number);
        initViews();
    }

    private void initViews() {
        keywordEdit = findViewById(R.id.keyword_edit);
        // Focus goes to the keyword box as soon as the views are bound, so the user can type
        // straight away.
        keywordEdit.requestFocus();

        searchButton = findViewById(R.id.search_btn);
        searchButton.setBackgroundColor(ThemeHelper.of(this).getPrimaryColor());
        searchButton.setOnClickListener(this::onSearchClick);
    }

    private void onSearchClick(View view) {
        // The text is passed exactly as typed, with no trimming and no empty check, so an empty
        // box still opens the list screen.
        String keyword = keywordEdit.getText().toString();
        PublicNumberListActivity.start(mContext, keyword);
    }
}
