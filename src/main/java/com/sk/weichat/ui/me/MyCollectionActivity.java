/*
 * Hosts a CollectionFragment with item deletion enabled and adds an edit-and-delete flow around
 * it. The title-right button toggles edit mode and slides in a bottom sheet holding the delete
 * button, and confirming the delete removes every checked item. The activity is the fragment's
 * Listener: onSelectionChanged enables the edit button only while the fragment has items.
 * isEditing is shared by the title button and the sheet callback, so that closing the sheet in
 * either way also leaves edit mode.
 */
package com.sk.weichat.ui.me;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.audio_x.AudioPlayerManager;
import com.sk.weichat.bean.collection.CollectionEvery;
import com.sk.weichat.db.LocalizedStrings;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.DensityUtil;
import com.sk.weichat.view.SelectionFrame;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.List;

public class MyCollectionActivity extends BaseActivity implements CollectionFragment.Listener {
    FrameLayout contentLayout;
    CollectionFragment collectionFragment;
    TextView titleRightText;
    BottomSheetBehavior bottomSheet;
    /**
     * Toggled by the title-right button and reset to false when the sheet callback reports an
     * offset of -1.
     */
    private boolean isEditing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        initTitleBar();
        initBottomSheet();
        initDeleteAction();
        collectionFragment = new CollectionFragment();
        collectionFragment.setListener(this);
        Bundle b = new Bundle();
        // Tells the fragment its items may be deleted, which this activity's edit flow relies on.
        b.putBoolean("isItemDeleteAble", true);
        collectionFragment.setArguments(b);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, collectionFragment).commit();
    }

    private void initDeleteAction() {
        contentLayout = findViewById(R.id.fl_content);
        findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirm(new SelectionFrame.OnSelectionActionListener() {
                    @Override
                    public void onConfirm() {
                        // Every item gets its isEdit flag cleared, whether or not it is deleted,
                        // and only items with isChecked set are passed to deleteCollection. The
                        // sheet is then given STATE_HIDDEN and the fragment reloads its data.
                        List<CollectionEvery> list = collectionFragment.getCollections();
                        for (int i = 0; i < list.size(); i++) {
                            CollectionEvery o = list.get(i);
                            o.isEdit = false;
                            if (o.isChecked) {
                                collectionFragment.deleteCollection(o);
                            }
                        }
                        bottomSheet.b(BottomSheetBehavior.STATE_HIDDEN);
                        collectionFragment.refreshData();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
    }

    private void showDeleteConfirm(SelectionFrame.OnSelectionActionListener listener) {
        SelectionFrame selectionFrame = new SelectionFrame(mContext);
        selectionFrame.setContent(null, mContext.getString(R.string.delete_prompt), listener);
        selectionFrame.show();
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });
        titleRightText = findViewById(R.id.tv_title_right);
        // The button stays disabled until the fragment reports through onSelectionChanged that it
        // has items.
        titleRightText.setEnabled(false);
        titleRightText.setTextColor(getResources().getColor(R.color.deep_purple));
        titleRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no collections there is nothing to edit, so the tap is ignored and
                // isEditing does not change.
                if (collectionFragment.getCollections().size() == 0) return;
                isEditing = !isEditing;
                collectionFragment.setEditMode(isEditing);
                if (isEditing) {
                    // Entering edit mode relabels the button to cancel and expands the delete
                    // sheet; leaving it hides the sheet.
                    titleRightText.setText("取消");
                    bottomSheet.b(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    titleRightText.setText("编辑");
                    bottomSheet.b(BottomSheetBehavior.STATE_HIDDEN);
                }
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText(LocalizedStrings.get("JX_MyCollection"));
    }

    private void exitPage() {
        AudioPlayerManager.getInstance().stop();
        JCVideoPlayer.v();
        finish();
    }

    @Override
    public void onBackPressed() {
        exitPage();
        super.onBackPressed();
    }

    private void initBottomSheet() {
        // The sheet behaviour is attached to the delete button itself, so the button is hidden and
        // shown as the sheet.
        bottomSheet = BottomSheetBehavior.b(findViewById(R.id.tv_delete));
        bottomSheet.b(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheet.a(new BottomSheetBehavior.a_2() {
            @Override
            public void a(@NonNull View view, float offset) {
                // The content's bottom margin is D × (1 + offset), where D is 60dp converted to
                // pixels. An offset of 0 gives D, -1 gives 0, and 0.5 gives 1.5D, so the list
                // makes room as the sheet moves. contentLayout is assigned in initDeleteAction,
                // which runs after this registration but before any callback can fire.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();
                float defalt = DensityUtil.dip2px(mContext, 60.0F);
                layoutParams.bottomMargin = (int) (defalt + defalt * offset);
                contentLayout.setLayoutParams(layoutParams);
                // A NaN offset would produce a meaningless margin, so the margin is reset to the
                // plain 60dp.
                if (Float.isNaN(offset)) {
                    layoutParams.bottomMargin = DensityUtil.dip2px(mContext, 60.0F);
                    contentLayout.setLayoutParams(layoutParams);
                } else if (offset == -1f) {
                    isEditing = false;
                    titleRightText.setText("编辑");
                    collectionFragment.setEditMode(isEditing);
                }
            }

            @Override
            public void a(@NonNull View view, int stat) {

            }
        });
    }

    @Override
    public void onSelectionChanged() {
        // The edit button is only offered while the list is non-empty. Otherwise its text is
        // cleared and it is disabled.
        if (collectionFragment.getCollections().size() > 0) {
            titleRightText.setText("编辑");
            titleRightText.setEnabled(true);
        } else {
            titleRightText.setText("");
            titleRightText.setEnabled(false);
        }
        // Any change in the list sends STATE_HIDDEN to the delete sheet.
        if (bottomSheet != null)
            bottomSheet.b(BottomSheetBehavior.STATE_HIDDEN);
    }

    @Override
    public void onLoadFinished() {
    }
}
