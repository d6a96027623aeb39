/*
 * Lets the user choose files from five category tabs and either return their paths to the caller
 * or upload them to a group room. A local broadcast with action Action_Click carries a FileBean,
 * and MyReceiver adds or removes it in the static selectCaches map of path to byte length, then
 * refreshes the size label and the send-button count. On send, select mode returns the map's keys
 * as a string list. Upload mode starts one UploadingHelper upload per entry and, on success,
 * registers the returned URL with the room through BaseHttpManager.uploadGroupFile. A shared
 * counter is compared with uploadCount, and the screen closes with RESULT_OK once they match.
 */
package com.evrinia.yueliao.module_im.chat.file;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.adapter.TabFragmentPagerAdapter;
import com.evrinia.yueliao.module_base.base.bean.FileBean;
import com.evrinia.yueliao.module_base.base.db.helper.InternationalizationHelper;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.file.GetFileSizeUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.define.ScaleTransitionPagerTitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

public class AddMucFileActivity extends BaseActivity {

    /**
     * 点击后发送此广播
     */
    public static final String Action_Click = "AddMucFileActivity_ACTION_CLICK";
    /**
     * 代表选取文件
     */
    public final static String SELECT_FILES = "AddMucFileActivity2_SELECT_FILES";
    /**
     * Tab titles in page order; they must stay in the same order as the fragments added in
     * initView, because tapping title i shows page i.
     */
    private static final String[] CHANNELS = new String[]{"文档", "影音", "相册", "应用", "其他"};
    /**
     * Absolute path to file length in bytes, keyed by path so checking the same file twice keeps
     * one entry. It is static so isAllowToSelect can read it without an instance, and onCreate
     * clears it so each opening starts empty.
     */
    static Map<String, Long> selectCaches = new HashMap<>();
    /**
     * Maps a lowercase extension without its dot to the numeric type id that addFile sends with
     * each group file.
     */
    private static Map<String, Integer> typeIDs = new HashMap();
    /**
     * 为true时只返回选取的文件，否则上传
     */
    private boolean isSelectFile;

    static {
        typeIDs.put("png", 1);
        typeIDs.put("jpg", 1);
        typeIDs.put("jpeg", 1);
        typeIDs.put("mp3", 2);
        typeIDs.put("mp4", 3);
        typeIDs.put("avi", 3);
        typeIDs.put("ppt", 4);
        typeIDs.put("pptx", 4);
        typeIDs.put("xls", 5);
        typeIDs.put("xlsx", 5);
        typeIDs.put("doc", 6);
        typeIDs.put("docx", 6);
        typeIDs.put("docx", 6);
        typeIDs.put("rar", 7);
        typeIDs.put("zip", 7);
        typeIDs.put("txt", 8);
        typeIDs.put("pdf", 10);
        typeIDs.put("apk", 11);
    }

    private List<String> mDataList = Arrays.asList(CHANNELS);
    private Button btnSend;
    private TextView tvSize;
    private String mRoomId;
    //tab页
    private ViewPager mViewPager;
    private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
    private TabFragmentPagerAdapter mExamplePagerAdapter;
    //接收点击广播
    MyReceiver receiver = new MyReceiver();
    /**
     * 共计需要上传的数量
     */
    private int uploadCount = 0;
    /**
     * 标记正在上传第几个文件
     */
    private AtomicInteger index = new AtomicInteger(0);
    /**
     * 上传时加入Loading
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_muc_file2);

        Intent intent = getIntent();
        if (intent != null) {
            mRoomId = intent.getStringExtra("roomId");// 获取当前房间ID
            // When the extra is absent this is false, so the screen uploads to the room instead of
            // returning paths.
            isSelectFile = intent.getBooleanExtra(SELECT_FILES, false);
        }
        initActionBar();
        initView();

        //接收广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(Action_Click);
        // The same receiver instance is unregistered in onDestroy, which keeps registration and
        // removal paired.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, filter);

        selectCaches.clear();
    }

    @Override
    protected void onDestroy() {
        //注销广播
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void initView() {
        loadingDialog = new LoadingDialog(mContext);
        tvSize = (TextView) findViewById(R.id.tv_select_total_size);
        btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks a second send while one is running. It is enabled again in
                // setResultAndFinish or setResultForSelectFiles, or at once when nothing is selected
                // for upload.
                btnSend.setEnabled(false);
                LogUtil.i("unable click");
                if (isSelectFile) { // 选取文件
                    // Copies the keys, so the result list follows HashMap iteration order rather
                    // than the order of selection.
                    ArrayList<String> files = new ArrayList<>(selectCaches.keySet());
                    setResultForSelectFiles(files);
                } else { // 上传
                    if (selectCaches.isEmpty()) {
                        btnSend.setEnabled(true);
                        return;
                    }
                    // 开始批量上传
                    loadingDialog.show();
                    // Every upload starts in this loop without waiting for the previous one, so
                    // callbacks can arrive in any order and progress is tracked by count rather
                    // than by file.
                    uploadCount = selectCaches.size();
                    for (Map.Entry<String, Long> entry : selectCaches.entrySet()) {
                        String key = entry.getKey();
                        upload(new File(key));
                    }
                }
            }
        });

        mFragmentList.add(new MediaFileFragment());
        mFragmentList.add(new MediaVideoAndAudioFragment());
        mFragmentList.add(new MediaImageFragment());
        mFragmentList.add(new MediaApkFragment());
        mFragmentList.add(new MediaOtherFragment());
        mExamplePagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // With five pages, a limit of 4 keeps every page within range of the current one, so no
        // created tab fragment is torn down when switching tabs.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(mExamplePagerAdapter);
        initMagicIndicator();

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    private void initMagicIndicator() {
        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator2);
        magicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
                simplePagerTitleView.setText(mDataList.get(index));
                simplePagerTitleView.setTextSize(20);
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(AddMucFileActivity.this, R.color.text_color_main));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(AddMucFileActivity.this, R.color.text_color_main));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping title i jumps to page i, which is why the title and fragment
                        // orders must match.
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineHeight(UIUtil.dip2px(context, 8));
                indicator.setMode(2);
                indicator.setColors(Color.parseColor("#40c4ff"));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Binds the indicator to the pager so that swiping moves the selected title as well.
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }

    // 初始化actionbar
    private void initActionBar() {
        // The system action bar is hidden; the title text and back button come from views in the
        // layout instead.
        getSupportActionBar().hide();
        ((TextView) findViewById(R.id.tv_title_center)).setText(InternationalizationHelper.getString("JXMyFileVC_SelFile"));
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // 上传文件
    private void upload(File file) {

        // Uploads with the current session's access token and user id; both callbacks pass the
        // local path back, so addFile knows which file the URL belongs to.
        UploadingHelper.upfile(CoreManager.getSelfStatus(mContext).accessToken, CoreManager.requireSelf(ModuleBase.getContext()).getUserId(), file, new UploadingHelper.OnUpFileListener() {
            @Override
            public void onSuccess(String url, String filePath) {
                addFile(new File(filePath), url);
            }

            @Override
            public void onFailure(String msg, String filePath) {
                ToastUtil.showToast(mContext, msg);
                // 标记上传一个结束
                index.getAndIncrement();
                setResultAndFinish();

            }
        });
    }

    @SuppressLint("CheckResult")
    private void addFile(File file, String fileUrl) { // 上传成功后，将文件添加到群文件中，全部结束后返回上一页面
        String type = "";
        try {
            // Takes the text after the last dot, lowercased: "Report.PDF" gives "pdf", which maps
            // to 10. A name with no dot gives lastIndexOf -1, so substring(0) returns the whole
            // name, such as "readme", which is not in typeIDs.
            type = file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length()).toLowerCase();
        } catch (Exception e) {
        }

        AddMucFileActivity activity = this;

        // For an extension missing from typeIDs, get returns null, and String.valueOf on that null
        // Integer sends the text "null" as the type.
        BaseHttpManager.uploadGroupFile(mRoomId, fileUrl, String.valueOf(typeIDs.get(type)), file).subscribe((Object result) -> {

            if (result == null) {
                ToastUtil.showToast(activity.mContext, activity.getString(R.string.data_exception));
            } else {
                // Reads index before it is incremented, so the first completion of a three-file
                // batch shows 1/3.
                ToastUtil.showToast(activity.mContext,InternationalizationHelper.getString("NUMBER")+" "+(index.get()+1)+"/"+uploadCount+" "+InternationalizationHelper.getString("INDIVIDUAL")+""+InternationalizationHelper.getString("UPLOAD_SUCCESSFUL"));
                // 标记上传一个结束
                index.getAndIncrement();
                setResultAndFinish();
            }
        }, throwable -> {
            // A request error is counted as a finished upload, like a failure in upload.
            ToastUtil.showToast(activity.mContext, activity.getString(R.string.net_exception));
            index.getAndIncrement();
            setResultAndFinish();
        });

    }

    // 全部上传结束后返回结果并关闭
    private void setResultAndFinish() {
        // Only the call that brings index up to uploadCount does anything. With three files, the
        // first two calls return at once and the third resets the counters, re-enables the button,
        // dismisses the dialog and finishes.
        if (index.get() == uploadCount) {
            index.set(0);
            uploadCount = 0;

            btnSend.setEnabled(true);
            loadingDialog.dismiss();

            Intent data = new Intent();
            // The caller receives RESULT_OK with an extra "code" set to 200.
            data.putExtra("code", 200);
            setResult(RESULT_OK, data);

            finish();
        }
    }

    private void setResultForSelectFiles(ArrayList<String> files) { // 返回选取的文件并关闭
        // Re-enables the button, which the click handler disabled; the path list goes back under
        // the SELECT_FILES key.
        btnSend.setEnabled(true);
        Intent data = new Intent();


        data.putStringArrayListExtra(SELECT_FILES, files);
        setResult(RESULT_OK, data);

        finish();
    }

    public static boolean isAllowToSelect() {
        // Returns true while fewer than nine paths are held: with 8 selected it returns true so a
        // ninth may be added, and with 9 it returns false.
        if (selectCaches.size() < 9) {
            return true;
        } else {
            return false;
        }
    }

    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores intents with no action or with any action other than Action_Click.
            if (intent.getAction() != null) {
                if (intent.getAction().equals(Action_Click)) {
                    FileBean fileBean = intent.getParcelableExtra("FileBean_Key");
                    String filePath = fileBean.getFile().getAbsolutePath();
                    if (fileBean.isChecked()) {
                        // A checked bean stores its current length; an unchecked bean removes its
                        // path, and removing a path that is absent changes nothing.
                        selectCaches.put(filePath, fileBean.getFile().length());
                    } else {
                        selectCaches.remove(filePath);
                    }

                    Iterator<Map.Entry<String, Long>> it = selectCaches.entrySet().iterator();
                    int i = 0;
                    long size = 0;
                    // Recomputes the total from scratch on each broadcast: files of 1024 and 2048
                    // bytes give size 3072 and i = 2.
                    while (it.hasNext()) {
                        Map.Entry<String, Long> entry = it.next();
                        long val = entry.getValue();
                        size += val;
                        i++;
                    }
                    tvSize.setText("已选择 (" + GetFileSizeUtil.formatFileSize(size) + ")");
                    btnSend.setText("发送 (" + i + ")");
                    // Overwrites the label set just above: an empty selection shows plain "发送",
                    // otherwise the count in parentheses, such as "发送 (2)".
                    btnSend.setText(selectCaches.size() == 0 ? "发送" : "发送"+" (" + i + ")");
                }
            }
        }
    }

}
