/*
 * Shows nearby people through two fragments, a grid and a map, switched by tabs in a HeaderView
 * that is inserted at the top of the content layout. A search button in the title bar opens
 * NearSeachDialog with searchListener. The first three options restart this same activity with no
 * "sex" extra, with "1", or with "0", and finish the current instance. The fourth option only
 * closes the dialog.
 */
package com.sk.weichat.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.db.LocalizedStrings;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.nearby.NearbyGridFragment;
import com.sk.weichat.ui.nearby.NearbyMapFragment;
import com.sk.weichat.util.FragmentSwitcher;
import com.sk.weichat.view.HeaderView;
import com.sk.weichat.view.NearSeachDialog;

public class NearPersonActivity extends BaseActivity {
    private HeaderView headerView;
    private NearSeachDialog searchDialog;
    private NearbyMapFragment mapFragment;
    private NearbyGridFragment gridFragment;
    private FragmentSwitcher fragmentSwitcher;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardcast);

        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText(LocalizedStrings.get("JXNearVC_NearPer"));
        ImageView search = (ImageView) findViewById(R.id.iv_title_right);
        search.setImageResource(R.drawable.search_near);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 弹出附近的人筛选对话框
                searchDialog = new NearSeachDialog(NearPersonActivity.this, searchListener);
                searchDialog.show();
            }
        });

        headerView = new HeaderView(this);
        headerView.getTitleView().setText(LocalizedStrings.get("JXNearVC_NearPer"));
        headerView.getSubTitleView().setText(LocalizedStrings.get("MAP"));
        ((LinearLayout) findViewById(R.id.ll_content)).addView(headerView.getRootView(), 0);
        gridFragment = new NearbyGridFragment();
        mapFragment = new NearbyMapFragment();
        fragmentSwitcher = new FragmentSwitcher(this, R.id.fl_fragments);
        // The fragments are added grid first, then map. Tab indexes from the header are passed
        // unchanged to fragmentSwitcher.select.
        fragmentSwitcher.addFragments(gridFragment, mapFragment);
        headerView.setOnTabChangeListener(i -> this.switchTab(i));
        // The screen opens on tab index 1 rather than 0.
        headerView.setCurrentTab(1);
    }

    private void switchTab(int index) {
        fragmentSwitcher.select(index);
    }

    // 搜索表上的监听器
    NearSeachDialog.MenuListener searchListener = new NearSeachDialog.MenuListener() {

        @Override
        public void onFirstOption() {
            // 附近所有人
            Intent nearIntent = new Intent(NearPersonActivity.this, NearPersonActivity.class);
            startActivity(nearIntent);
            finish();
        }

        @Override
        public void onSecondOption() {
            Intent nearIntent = new Intent(NearPersonActivity.this, NearPersonActivity.class);
            nearIntent.putExtra("sex", "1");
            startActivity(nearIntent);
            finish();

        }

        @Override
        public void onThirdOption() {
            Intent nearIntent = new Intent(NearPersonActivity.this, NearPersonActivity.class);
            nearIntent.putExtra("sex", "0");
            startActivity(nearIntent);
            finish();

        }

        @Override
        public void onFourthOption() {
            // This dismisses the dialog most recently stored in searchDialog, which is the one
            // that invoked the listener.
            searchDialog.dismiss();
        }

    };

}
