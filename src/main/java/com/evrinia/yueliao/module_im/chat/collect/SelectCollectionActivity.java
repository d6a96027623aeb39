/*
 * Lets the user pick saved collection items and hands them back to the calling screen. onCreate
 * puts a CollectionFragment in selection mode, and the fragment's load callback decides whether
 * the send button and the view with id view appear. Pressing send asks for confirmation.
 * confirmClick then filters the checked items and either returns them through setResult under
 * SelectCollectionKey or shows a toast saying why nothing was sent. sendable switches the send
 * button between its enabled and disabled look, and voice and video playback stop whenever the
 * activity pauses.
 */
package com.evrinia.yueliao.module_im.chat.collect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.helper.InternationalizationHelper;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.dialog.SelectionFrameDialog;
import com.evrinia.yueliao.module_base.funtion.audio.voice.VoicePlayer;
import com.evrinia.yueliao.module_base.funtion.collection.CollectionEveryBean;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class SelectCollectionActivity extends BaseActivity {
    /**
     * Extra key under which the chosen items are put in the result intent; the caller reads the
     * list back with the same key.
     */
    public static final String SelectCollectionKey = "SelectCollectionKey";//跳转key
    CollectionFragment mCollectionFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_collection);
        initActionBar();
        mCollectionFragment = new CollectionFragment();
        // Selection mode and the isItemEditAble argument are set here, before the transaction
        // below attaches the fragment.
        mCollectionFragment.setSelectAble(true);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isItemEditAble",true);
        mCollectionFragment.setArguments(bundle);
        mCollectionFragment.setListener(new CollectionFragment.LoadListener() {
            @Override
            public void onLoadFinish() {
                // With no items there is nothing to send, so the button and its companion view are
                // hidden. Otherwise they are shown in the grey, disabled state until
                // sendable(true) is called.
                if (mCollectionFragment.getData().size() == 0) {
                    findViewById(R.id.tv_send).setVisibility(View.GONE);
                    findViewById(R.id.view).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.tv_send).setVisibility(View.VISIBLE);
                    findViewById(R.id.view).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_send).setBackgroundResource(R.drawable.shape_corner_26_solid_gray_bdc2c8);
                    findViewById(R.id.tv_send).setEnabled(false);
                }
            }

            @Override
            public void onLoading() {

            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, mCollectionFragment).commit();
        findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectionFrameDialog dialog = new SelectionFrameDialog(mContext);
                dialog.setSomething(null, mContext.getString(R.string.tip_confirm_send), new SelectionFrameDialog.OnSelectionFrameClickListener() {
                    @Override
                    public void confirmClick() {
                        // These flags are fields, so they are reset on every confirmation;
                        // otherwise a result from an earlier attempt would carry over.
                        isDelete =false;
                        isCollection =false;
                        Intent intent = new Intent();
                        List<CollectionEveryBean> data = mCollectionFragment.getData();
                        List<CollectionEveryBean> list = new ArrayList<>();
                        for (int i = 0; i < data.size(); i++) {
                            if (data.get(i).isChecked){
                                // A checked item whose dynamic has state 3 or 4 is flagged and
                                // skipped. One whose visible value is 2 is flagged and skipped
                                // too, and every other checked item is kept.
                                if (data.get(i).getDynamic().getState() == 3||data.get(i).getDynamic().getState() == 4){
                                    isDelete = true;
                                }else if (data.get(i).getDynamic().getVisible() == 2){
                                    isCollection = true;
                                }else {
                                    // The oUrl and mUrl of each kept item are overwritten with its
                                    // tUrl before it is returned.
                                    data.get(i).setoUrl(data.get(i).gettUrl());
                                    data.get(i).setmUrl(data.get(i).gettUrl());
                                    list.add(data.get(i));
                                }
                            }
                        }
                        // Skipped items are dropped silently when at least one item is kept:
                        // checking one state-3 item and one ordinary item returns a list of one
                        // item and shows no toast.
                        if (list.size() > 0) {
                            // The cast holds because list was created as an ArrayList above.
                            intent.putParcelableArrayListExtra(SelectCollectionKey, (ArrayList<? extends Parcelable>) list);
                            setResult(RESULT_OK, intent);
                            finish();
                        }else {
                            // Only reached when nothing was kept. The deleted-state toast wins
                            // when both kinds were checked; if nothing was checked at all, no
                            // toast appears and the activity stays open.
                            if (isDelete){
                                Toast.makeText(SelectCollectionActivity.this,getResources().getString(R.string.tips_for_share_dynamic_has_bean_delete),Toast.LENGTH_SHORT).show();
                            }else if (isCollection){
                                Toast.makeText(SelectCollectionActivity.this,getResources().getString(R.string.tips_for_share_dynamic_invisible),Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void cancelClick() {

                    }
                });
                dialog.show();
            }
        });
    }

    private boolean isCollection;
    private boolean isDelete;

    private void initActionBar() {
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title_center = (TextView) findViewById(R.id.tv_title_center);
        tv_title_center.setText(InternationalizationHelper.getString("JX_Collection"));
    }

    @Override
    protected void onPause() {
        // Playback is stopped before super.onPause so no voice or video keeps playing after the
        // screen is left.
        stopVoiceOrVideo();
        super.onPause();
    }

    private void stopVoiceOrVideo() {
        VoicePlayer.instance().stop();
        JCVideoPlayer.releaseAllVideos();
    }

    /**
     * Background and enabled state change together, so the button's look always matches whether it
     * accepts clicks.
     */
    protected void sendable(boolean en) {
        if (en) {
            findViewById(R.id.tv_send).setBackgroundResource(R.drawable.shape_corner_26dp_solid_primary);
            findViewById(R.id.tv_send).setEnabled(true);
        } else {
            findViewById(R.id.tv_send).setBackgroundResource(R.drawable.shape_corner_26_solid_gray_bdc2c8);
            findViewById(R.id.tv_send).setEnabled(false);
        }
    }
}
