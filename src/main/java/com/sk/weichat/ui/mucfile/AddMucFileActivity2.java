/*
 * Lets the user pick files across five tabbed pages and then either returns their paths to the
 * caller or uploads each one and registers it with a room. Page fragments report check and uncheck
 * events as local broadcasts with ACTION_CLICK. SelectionReceiver folds these into the static
 * selectedFiles map, keyed by absolute path, and updates the size total and the send button. In
 * upload mode, pressing send starts one FileUploader upload per selected file, and each success
 * posts the file's metadata to the room file endpoint. Every finished file, whether it succeeded
 * or not, bumps uploadedCount, and checkUploadComplete finishes the activity once that count
 * equals the selection size.
 */
package com.sk.weichat.ui.mucfile;

import android.app.Activity;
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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.a.o;
import com.sk.weichat.R;
import com.sk.weichat.adapter.TabFragmentPagerAdapter;
import com.sk.weichat.db.LocalizedStrings;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.mucfile.bean.FileBean;
import com.sk.weichat.util.FileSizeFormatter;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.LoadingDialog;
import com.sk.weichat.view.ScaleTransitionPagerTitleView;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.ObjectCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import okhttp3.Call;

/**
 * Started with a "roomId" extra for upload mode, or with EXTRA_SELECT_FILES set true to only pick
 * files. Either way the result is RESULT_OK, carrying the path list under EXTRA_SELECT_FILES or an
 * int extra "code" of 200.
 */
public class AddMucFileActivity2 extends BaseActivity {
    public static final String EXTRA_SELECT_FILES = "AddMucFileActivity2_SELECT_FILES";
    /**
     * Tab labels are in the same order as the fragments added in initViews, so index 0 here names
     * the first page.
     */
    private static final String[] TAB_TITLES = new String[]{"文档", "影音", "相册", "应用", "其他"};
    public static final String ACTION_CLICK = "AddMucFileActivity_ACTION_CLICK";
    /**
     * Static so canSelectMore can read it without an instance. It outlives the activity, which is
     * why onCreate clears it. Values are file lengths in bytes, captured at selection time.
     */
    static Map<String, Long> selectedFiles = new HashMap<>();
    private List<String> tabTitles = Arrays.asList(TAB_TITLES);
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ViewPager viewPager;
    private TabFragmentPagerAdapter pagerAdapter;
    SelectionReceiver selectionReceiver = new SelectionReceiver();

    private String roomId;
    private boolean selectOnly;

    private TextView totalSizeText;
    private TextView sendButton;

    private LoadingDialog loadingDialog;

    // file extension -> file type code sent to the server
    private static Map<String, Integer> extensionTypes = new HashMap<>();
    /**
     * Counts files whose upload path has ended, in any outcome. It is compared against
     * selectedFiles.size() to detect the last one.
     */
    private AtomicInteger uploadedCount = new AtomicInteger(0);

    static {
        // Several extensions share a code: for example, both "zip" and "rar" yield 7.
        extensionTypes.put("png", 1);
        extensionTypes.put("jpg", 1);
        extensionTypes.put("jpeg", 1);
        extensionTypes.put("mp3", 2);
        extensionTypes.put("mp4", 3);
        extensionTypes.put("avi", 3);
        extensionTypes.put("ppt", 4);
        extensionTypes.put("pptx", 4);
        extensionTypes.put("xls", 5);
        extensionTypes.put("xlsx", 5);
        extensionTypes.put("doc", 6);
        extensionTypes.put("docx", 6);
        extensionTypes.put("docx", 6);
        extensionTypes.put("rar", 7);
        extensionTypes.put("zip", 7);
        extensionTypes.put("txt", 8);
        extensionTypes.put("pdf", 10);
        extensionTypes.put("apk", 11);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_muc_file2);
        Intent intent = getIntent();
        // Without an intent both fields keep their defaults, which means upload mode with a null
        // roomId.
        if (intent != null) {
            roomId = intent.getStringExtra("roomId");
            selectOnly = intent.getBooleanExtra(EXTRA_SELECT_FILES, false);
        }
        initTitleBar();
        initViews();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CLICK);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(selectionReceiver, filter);
        // The static map may still hold paths from an earlier instance, so it is emptied for each
        // new screen.
        selectedFiles.clear();
    }

    @Override
    protected void onDestroy() {
        // Unregistering pairs with the registration in onCreate. The static map is not cleared
        // here, so its contents remain until the next onCreate.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(selectionReceiver);
        super.onDestroy();
    }

    private void initViews() {
        loadingDialog = new LoadingDialog(mContext);
        totalSizeText = findViewById(R.id.tv_select_total_size);
        sendButton = findViewById(R.id.tv_send);
        // Stays disabled until the receiver records at least one selection.
        sendButton.setEnabled(false);
        o.d(sendButton).
                m(10, TimeUnit.SECONDS).
                b(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The first consumer runs for each click event the chain delivers. In
                        // select-only mode the map's keys are returned directly; otherwise the
                        // dialog stays up until checkUploadComplete dismisses it.
                        if (selectOnly) {
                            ArrayList<String> paths = new ArrayList<>(selectedFiles.keySet());
                            returnSelectedFiles(paths);
                        } else {
                            loadingDialog.showDialog();
                            // Uploads are started together rather than one after another.
                            // Completions may arrive in any order, so progress is tracked by the
                            // shared counter rather than by position.
                            for (Iterator<Entry<String, Long>> it = selectedFiles.entrySet().iterator(); it.hasNext(); ) {
                                Entry<String, Long> file = it.next();
                                String path = file.getKey();
                                uploadFile(new File(path));
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // errors from the click stream are ignored
                    }
                });

        fragments.add(new MediaFileFragment2());
        fragments.add(new MediaVideoAndAudioFragment2());
        fragments.add(new MediaImageFragment2());
        fragments.add(new MediaApkFragment2());
        fragments.add(new MediaOtherFragment2());

        pagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 4 keeps all five pages alive at once, so a page's check state is not lost
        // when the user swipes away from it.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
        initMagicIndicator();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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

    /**
     * Only the map size matters here; the button's text is set separately by the receiver.
     */
    private void updateSendButton() {
        if (selectedFiles.size() == 0) {
            sendButton.setEnabled(false);
        } else {
            sendButton.setEnabled(true);
        }
    }

    private void initMagicIndicator() {
        MagicIndicator magicIndicator = findViewById(R.id.magic_indicator2);
        magicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineHeight(UIUtil.dip2px(context, 8));
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setColors(Color.parseColor("#40c4ff"));
                return indicator;
            }

            @Override
            public int getCount() {
                return tabTitles == null ? 0 : tabTitles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                simplePagerTitleView.setText(tabTitles.get(index));
                simplePagerTitleView.setTextSize(20);
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(AddMucFileActivity2.this, R.color.text_color_main));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(AddMucFileActivity2.this, R.color.text_color_main));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }
        });

        magicIndicator.setNavigator(commonNavigator);
        // Binding makes the indicator follow pager swipes, while the title click listeners move
        // the pager in the other direction.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        TextView title = findViewById(R.id.tv_title_center);
        title.setText(LocalizedStrings.get("JXMyFileVC_SelFile"));
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void uploadFile(final File file) {
        // Uses the current session's token and user id. On success the work continues in
        // sendFileInfo, which does its own counting. On failure the file is counted here, so one
        // failed upload still lets the batch finish.
        FileUploader.upload(
                coreManager.getAuth().accessToken,
                coreManager.getSelf().getUserId(), file,
                new FileUploader.UploadCallback() {
                    @Override
                    public void onSuccess(String urlString, String filePath) {
                        sendFileInfo(new File(filePath), urlString);
                    }

                    @Override
                    public void onFailure(String message, String filePath) {
                        ToastUtil.show(mContext, message);
                        uploadedCount.getAndIncrement();
                        checkUploadComplete();
                    }
                });
    }

    private void sendFileInfo(final File file, String url) {
        String ext = "";
        try {
            // The extension is the text after the last dot, lower-cased: "Report.PDF" gives "pdf".
            // With no dot, lastIndexOf returns -1, so the whole name is taken: "README" gives
            // "readme".
            ext = file.getName().substring(file.getName().lastIndexOf(".") + 1,
                    file.getName().length()).toLowerCase();
        } catch (Exception e) {
        }
        Map<String, String> map = new HashMap<>();
        map.put("userId", coreManager.getSelf().getUserId());
        map.put("access_token", coreManager.getAuth().accessToken);
        map.put("roomId", roomId);
        // Size is read from the file on disk at this moment, not from the length stored in
        // selectedFiles.
        map.put("size", file.length() + "");
        map.put("url", url);
        map.put("type", String.valueOf(extensionTypes.get(ext)) + "");
        map.put("name", file.getName());
        HttpUtils.request().url(coreManager.getConfig().mucFileUploadUrl).params(map)
                .build().execute(new ObjectCallback<Void>(Void.class) {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                // A null result is counted as finished, just like a success, so the batch can
                // still reach completion.
                if (result == null) {
                    ToastUtil.show(mContext, getString(R.string.data_exception));
                    uploadedCount.getAndIncrement();
                    checkUploadComplete();
                } else {
                    // Shows progress before incrementing, hence the +1. With three files and none
                    // done yet, the first response shows 1/3.
                    ToastUtil.show(mContext, LocalizedStrings.get("NUMBER") + " " + (uploadedCount.get() + 1) + '/' + selectedFiles.size() + " " + LocalizedStrings.get("INDIVIDUAL") + LocalizedStrings.get("UPLOAD_SUCCESSFUL"));
                    uploadedCount.getAndIncrement();
                    checkUploadComplete();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.show(mContext, getString(R.string.net_exception));
                uploadedCount.getAndIncrement();
                checkUploadComplete();
            }
        });
    }

    private void checkUploadComplete() {
        // Failures from uploadFile and every outcome from sendFileInfo all funnel here. Example:
        // with 3 files where one upload fails, the count reaches 3 after the other two responses,
        // and the activity closes with code 200 even though only two files were registered.
        if (uploadedCount.get() == selectedFiles.size()) {
            loadingDialog.dismissDialog();

            Intent intent = new Intent();
            intent.putExtra("code", 200);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Paths come from the map's key set, so their order follows HashMap iteration rather than the
     * order in which they were picked.
     */
    private void returnSelectedFiles(ArrayList<String> files) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra(EXTRA_SELECT_FILES, files);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Caps the selection at nine by returning true only while fewer than nine paths are held. The
     * receiver itself does not check this, so the limit holds only where callers consult it first.
     */
    public static boolean canSelectMore() {
        return selectedFiles.size() < 9;
    }

    /**
     * Receives one FileBean for each toggle broadcast by the pages.
     */
    class SelectionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores any broadcast whose action is not ACTION_CLICK.
            if (intent.getAction() == null || !intent.getAction().equals(ACTION_CLICK)) {
                return;
            }
            FileBean bean = intent.getParcelableExtra("FileBean_Key");
            String path = bean.getFile().getAbsolutePath();

            // Keying by path means checking the same file again overwrites its entry instead of
            // adding a second one. Unchecking a path that is not in the map changes nothing.
            if (bean.isChecked()) {
                selectedFiles.put(path, bean.getFile().length());
            } else {
                selectedFiles.remove(path);
            }
            // Recomputes the totals from the whole map on every event rather than adjusting them,
            // so count always equals the map size. Example: files of 1024 and 2048 bytes give
            // totalSize 3072 and a count of 2 on the button.
            long totalSize = 0;
            int count = 0;
            for (Iterator<Entry<String, Long>> it = selectedFiles.entrySet().iterator(); it.hasNext(); ) {
                Entry<String, Long> file = it.next();
                count++;
                totalSize += file.getValue();
            }


            totalSizeText.setText("已选择 (" + FileSizeFormatter.format(totalSize) + ")");
            // With an empty map the button shows its plain label without a count.
            sendButton.setText(selectedFiles.size() == 0 ? "发送" : "发送 (" + count + ')');
            updateSendButton();

        }
    }
}
