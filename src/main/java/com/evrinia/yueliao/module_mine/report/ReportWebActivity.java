/*
 * Shows a report form as a web page and bridges that page to native screens. onCreate builds the
 * form URL from the report type, the target ids and the login token, then loads it. The page calls
 * back through the object exposed as "Android" to pick photos, open the details screen or close
 * itself. Picked photos are uploaded on a background task, and the resulting image JSON is handed
 * back to the page's getImg function. When the page closes with a blacklist request, a blacklist
 * message is sent and its packet id kept, so the IM send-state callbacks can finish the local
 * blacklist update.
 */
package com.evrinia.yueliao.module_mine.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.evrinia.yueliao.module_base.LoginHelper;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.bean.UploadFileResult;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.NewFriendMessage;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.helper.InternationalizationHelper;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.request.RequestParams;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.thread.upload.UploadService;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.photo.GlideEngine;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.message.IMListenerManager;
import com.evrinia.yueliao.module_base.funtion.user.NewFriendListener;
import com.evrinia.yueliao.module_base.funtion.user.utils.FriendUtil;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.Matisse;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Route(path = "/user/ReportWebActivity")
public class ReportWebActivity extends BaseActivity implements NewFriendListener {
    /**
     * Packet id of the blacklist message sent from close(); send-state callbacks compare against
     * it to tell that message apart from any other friend message.
     */
    private String mAddblackid;
    private String mLoginUserId;
    private WebViewProgressBar progressBar;
    private Handler handler;
    /**
     * Hides the progress bar; it is posted with a 200 ms delay once a page reaches 100 percent, so
     * the full bar stays visible briefly.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            progressBar.setVisibility(View.GONE);
        }
    };
    /**
     * Only set for report type 505 and sent as the roomId query parameter.
     */
    public String roomId;

    private TextView tvTitle;
    private ProgressWebView webView;
    @Autowired
    public String webUrl;//=网页地址
    @Autowired
    public String reportType;//=举报类型
    @Autowired
    public String msgCommentId;//=动态的一条评论id
    @Autowired
    public String msgId;//=动态的id
    @Autowired
    public String toUserId;//=用户id
    @Autowired
    public int pageType;//界面
    /**
     * Local friend record of toUserId. It is loaded for types 501 and 502, or lazily in close(),
     * and is updated when the user is blacklisted.
     */
    private Friend mFriend;
    private ArrayList<String> mPhotoList;//一次获取到的图片paths
    /**
     * JSON of the uploaded images, written by UploadTask and passed to the page's getImg call.
     */
    private String mImageData;
    // For NEW
    public static final int REQUEST_SELECT_FILE = 100;
    /**
     * Lollipop-and-later file chooser callback, answered in onActivityResult for
     * REQUEST_SELECT_FILE and then cleared so it receives exactly one value.
     */
    public ValueCallback<Uri[]> uploadMessage;

    // For OLD
    private ValueCallback<Uri> mUploadMessage;
    private final static int FILECHOOSER_RESULTCODE = 2;

    /**
     * Request code for the Matisse picker started by openImg; onActivityResult uploads the chosen
     * paths.
     */
    private static final int REQUEST_CODE_PICK_PHOTO = 2;//从相册获取
    /**
     * Request code for SubmitReportActivity; a RESULT_OK reply shows the success toast and closes
     * this screen.
     */
    private static final int REQUEST_CODE_REPORT_DETAILS = 10000;//举报页面


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_web);
        // The layout supplies its own title bar, whose left icon finishes the activity.
        getSupportActionBar().hide();//隐藏
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initView must run first, because initData writes to tvTitle and loads into webView, and
        // both are looked up there.
        initView();
        initData();
    }

    private void initView() {
        mLoginUserId = CoreManager.requireSelf(ModuleBase.getContext()).getUserId();
        // Registers for friend-message send states, so onNewFriendSendStateChange hears whether
        // the blacklist message succeeded.
        IMListenerManager.getInstance().addNewFriendListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_title_center);
        webView = (ProgressWebView) findViewById(R.id.webview);
        progressBar = new WebViewProgressBar(this);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        progressBar.setVisibility(View.GONE);
        // Adding the bar as a child of the WebView draws it over the page content;
        // myWebChromeClient drives its visibility and value.
        webView.addView(progressBar);
        handler = new Handler();
        mPhotoList = new ArrayList<>();
        webView.setFocusable(true);//web可获得焦点
        webView.setFocusableInTouchMode(true);
        // Makes the webAppInterface methods callable from page script as Android.close,
        // Android.reportDetails and Android.openImg.
        webView.addJavascriptInterface(new webAppInterface(), "Android");

        webView.setWebChromeClient(new myWebChromeClient());
    }


    @Override
    public void onNewFriendSendStateChange(String toUserId, NewFriendMessage message, int success) {
        // 1 means sent and 2 means failed; any other state is ignored.
        if (success == 1) {
            msgSendSuccess(message, message.getPacketId());
        } else if (success == 2) {
            msgSendFailed(message.getPacketId());
        }
    }

    private void msgSendSuccess(NewFriendMessage message, String packetId) {
        // Acts only for the blacklist message this screen sent, not for other friend messages
        // passing through the shared listener.
        if (mAddblackid != null && mAddblackid.equals(packetId)) {
            // 黑名单
            mFriend.setStatus(-1);
            // Persists the -1 blacklist status to the database, after close() has already set it
            // on the in-memory friend.
            BaseHttpManager.getDBDao(FriendDao.class).updateFriendStatus(message.getUserId(), mFriend.getStatus());
            FriendUtil.addBlacklistExtraOperation(message.getOwnerId(), message.getUserId());
            EventBus.getDefault().post(new EventMessageObj.EventNotifyNewFriend(mLoginUserId, message,true));
            AppBroadcast.broadcastUpdateUi(mContext);
        }
    }

    public void msgSendFailed(String packetId) {
        dismissProgressDialog();
        // Called on the receiver packetId, so a null mAddblackid simply fails the match and no
        // toast is shown.
        if (packetId.equals(mAddblackid)) {
            Toast.makeText(this, R.string.tip_put_black_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        reportType = getIntent().getStringExtra("reportType");
        pageType = getIntent().getIntExtra("pageType", 0);

        // Every report carries the token, the report type and the app version code; the switch
        // below adds the ids for the chosen type.
        RequestParams params = new RequestParams();
        params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
        params.put("reportType", reportType);
        params.put("versionCode", String.valueOf(AppUtil.getLocalVersionCode(mContext)));

        switch (reportType) {
            case "501"://个人
                toUserId = getIntent().getStringExtra("toUserId");
                mFriend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(toUserId);
                params.put("toUserId", toUserId);
                break;
            case "502"://房间
                toUserId = getIntent().getStringExtra("toUserId");
                mFriend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(toUserId);
                params.put("toUserId", toUserId);
                break;
            case "503"://动态
                msgId = getIntent().getStringExtra("msgId");
                toUserId = getIntent().getStringExtra("toUserId");
                params.put("msgId", msgId);
                params.put("toUserId", toUserId);
                break;
            case "504"://网页
                try {
                    // Only webUrl is URL-encoded here. The other values are appended to the query
                    // string as they are.
                    webUrl = URLEncoder.encode(getIntent().getStringExtra("webUrl") , "utf-8");
                    params.put("webUrl", webUrl);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case "505"://语音房
                roomId = getIntent().getStringExtra("roomId");
                params.put("roomId", roomId);
                break;
            case "506"://动态评论
                toUserId = getIntent().getStringExtra("toUserId");
                msgCommentId = getIntent().getStringExtra("msgCommentId");
                params.put("msgCommentId", msgCommentId);
                params.put("toUserId", toUserId);
                // A comment report gets a fixed title; onReceivedTitle keeps it in place when the
                // page title arrives.
                tvTitle.setText("评论举报");
                break;
            default:
                break;
        }
        //循环添加所有参数
        StringBuilder mUrl = new StringBuilder(CoreManager.getConfig().REPORT);
        mUrl.append("?");
        for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
            // Each pair ends with "&". For example, with reportType 501 the query reads
            // "?access_token=…&reportType=501&versionCode=…&toUserId=…&", in the map's iteration
            // order.
            mUrl.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        //加载webview
        String url = null;
        // The trailing "&" is cut off and the fragment picks the page section, e.g. pageType 2
        // gives "…&toUserId=42#ID-Page2".
        if (pageType == 1) url = mUrl.substring(0, mUrl.length() - 1) + "#ID-Page1";
        else if (pageType == 2) url = mUrl.substring(0, mUrl.length() - 1) + "#ID-Page2";
        else if (pageType == 3) url = mUrl.substring(0, mUrl.length() - 1) + "#ID-Page3";
        webView.loadUrl(url);
    }

    @SuppressLint("CheckResult")
    public void getOtherUserInfo(String userId) {
        // Refreshes the relationship with the reported user from the server after a blacklist. The
        // UI broadcast is sent only when the update reports a change and the user type is not 2.
        BaseHttpManager.getOtherUserInfo(userId)
                .subscribe((ObjectResult<User> result) -> {
                    if (com.evrinia.yueliao.module_base.base.okhttp.result.Result.checkSuccess(mContext, result)) {
                        User otherUserInfo = result.getData();
                        if (otherUserInfo.getUserType() != 2 && FriendUtil.updateFriendRelationship(mLoginUserId, otherUserInfo)) {
                            AppBroadcast.broadcastUpdateUi(mContext);
                        }
                    }
                },e -> {
                    ToastUtil.showNetError(mContext);
                });
    }


    /**
     * Uploads mPhotoList and reports the outcome as a code: 1 means the token is invalid, 2 means
     * the response was empty, 3 means failure or a partial upload, and 4 means success.
     */
    private class UploadTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogUtil.showDefaulteMessageProgressDialog(ReportWebActivity.this);
        }
        @Override
        protected Integer doInBackground(Void... params) {
            // An expired token skips the upload; onPostExecute then opens the code login screen.
            if (!LoginHelper.isTokenValidation())return 1;
            // 提交图片
            Map<String, String> textParams = new HashMap<>();
            textParams.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
            textParams.put("userId", "" + mLoginUserId);
            textParams.put("validTime", "-1");
            UploadService mUploadService = new UploadService();
            String lResult = mUploadService.uploadFile(CoreManager.getConfig().UPLOAD_URL,
                    textParams, mPhotoList);
            if (TextUtils.isEmpty(lResult)) return 2;
            UploadFileResult mUploadFileResult = JSON.parseObject(lResult, UploadFileResult.class);
            if (com.evrinia.yueliao.module_base.base.volley.Result.defaultParser(ReportWebActivity.this, mUploadFileResult, true)) {
                // Any file left unuploaded fails the whole batch, e.g. 2 of 3 uploaded returns 3.
                if (mUploadFileResult.getSuccess() != mUploadFileResult.getTotal())return 3;
                if (mUploadFileResult.getData() != null){
                    UploadFileResult.Data upload = mUploadFileResult.getData();
                    if (upload.getImages() != null && upload.getImages().size() > 0) {
                        mImageData = JSON.toJSONString(upload.getImages(),
                                UploadFileResult.sImagesFilter, new SerializerFeature[0]);
                        return 4;
                    }
                }
            }
            // Reached when parsing fails or the response carries no images.
            return 3;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            dismissProgressDialog();
            if (1 == integer) {
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/login/LoginByCodeActivity").navigation();
            } else if (2 == integer) {
                ToastUtil.showToast(ReportWebActivity.this, InternationalizationHelper.getString("JXAlert_NotHaveFile"));
            } else if (3 == integer) {
                ToastUtil.showToast(ReportWebActivity.this, R.string.upload_failed);
            } else {
                //selectedCount 已有图片的数量 imgData图片的path
                webView.loadUrl("javascript:getImg('" + mImageData + "','" + mPhotoList.size() + "','success')");
            }
        }
    }

    //监听title
    public class myWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Once loading completes, the bar is filled and then hidden after 200 ms through
            // runnable.
            if (newProgress == 100) {
                progressBar.setProgress(100);
                handler.postDelayed(runnable, 200);
            } else {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
            }
            // Keeps a sliver of the bar visible early on, e.g. progress 3 is shown as 10. The
            // clamped value is also what the superclass receives.
            if (newProgress < 10)
                newProgress = 10;
            progressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Post (503) and comment (506) reports keep fixed titles. Other types take the page
            // title, unless that title is empty.
            if (reportType.equals("503")) {
                tvTitle.setText("动态举报");
            } else if (reportType.equals("506")) {
                tvTitle.setText("评论举报");
            } else if (!TextUtils.isEmpty(title)) {
                tvTitle.setText(title);
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }
    }

    /**
     * js与java交互
     */
    public class webAppInterface {
        /**
         * 关闭webview
         * @param data     ="success" 成功
         * @param data_2   提示文字
         * @param data_3   =1 拉黑该联系人
         */
        @JavascriptInterface
        public void close(String data, String data_2, int data_3) {
            // Does nothing unless the page reports "success". On success it shows data_2,
            // optionally blacklists the user, and finishes.
            if (data.equals("success")) {
                ToastUtil.showToast(ReportWebActivity.this, data_2);
                // For types that did not load the friend in initData, for example 503 or 506, it
                // is looked up now by toUserId.
                if (mFriend == null && toUserId != null) {
                    mFriend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(toUserId);
                }
                // Blacklisting needs a local friend record; without one, the screen just closes.
                if (data_3 == 1 && mFriend != null) {
                    // 发送一个加入黑名单的消息
                    NewFriendMessage message = NewFriendMessage.createWillSendMessage(CoreManager.requireSelf(ModuleBase.getContext()),
                            507, null, mFriend);
                    EventBus.getDefault().post(new EventMessageObj.EventSendNewFriend(message));
                    // Saved so msgSendSuccess and msgSendFailed can recognise this message's send
                    // result.
                    mAddblackid = message.getPacketId();

                    mFriend.setStatus(-1);
                    mFriend.setIsBeBlack(1);
                    // The friend is marked blacklisted locally right away, before the send result
                    // arrives.
                    FriendDao.getInstance().createOrUpdateFriend(mFriend);

                    getOtherUserInfo(toUserId);
                }
                finish();
            }
        }

        /**
         * @param data 举报详情页面传递过来的字符串
         */
        @JavascriptInterface
        public void reportDetails(String data) {
            LogUtil.i("androidData:" + data);
            // The page's JSON string is forwarded to SubmitReportActivity under the extra key
            // "JsBcakData". A RESULT_OK reply ends this screen.
            startActivityForResult(new Intent(mContext, SubmitReportActivity.class).putExtra("JsBcakData", data),
                    REQUEST_CODE_REPORT_DETAILS);
        }

        /**
         *  imgUrl=上传地址imgData=已有图片pathselectedCount=已有图片的数量
         * @param imgUrl
         * @param imgData
         * @param selectedCount
         */
        @JavascriptInterface
        public void openImg(String imgUrl, String imgData, String selectedCount) {
            // The picker caps the total at nine images, e.g. selectedCount "3" allows six more.
            // selectedCount must parse as an integer.
            Matisse.from(ReportWebActivity.this)
                    .choose(MimeType.ofImage())
                    .countable(true)
                    .maxSelectable(9 - Integer.parseInt(selectedCount))
                    .originalEnable(true)
                    .maxOriginalSize(1024)
                    .capture(false)
                    .theme(R.style.Matisse_Dracula)
                    .captureStrategy(new com.zhihu.matisse.internal.entity.CaptureStrategy(true, "com.evrinia.yueliao.provider"))
                    .imageEngine(new GlideEngine())
                    .forResult(REQUEST_CODE_PICK_PHOTO);
        }
    }

    @Override
    public boolean onNewFriend(NewFriendMessage message) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PICK_PHOTO:
                    if (data != null) {
                        List<String> lPathList = Matisse.obtainPathResult(data);
                        // Old paths are dropped, so each upload sends only the latest pick. The
                        // page gets mPhotoList.size() as the new count.
                        if (mPhotoList.size() > 0)
                            mPhotoList.clear();
                        mPhotoList.addAll(lPathList);
                        new UploadTask().execute();
                    } else {
                        ToastUtil.showToast(this, R.string.c_photo_album_failed);
                    }
                    break;
                case REQUEST_CODE_REPORT_DETAILS:
                    ToastUtil.showToast(mContext, mContext.getString(R.string.report_success));
                    finish();
                    break;
            }
        }
        // File chooser replies are handled apart from the switch and whatever the result code. On
        // Lollipop and later, the parsed Uris (or null) go to uploadMessage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == REQUEST_SELECT_FILE) {
                if (uploadMessage == null)
                    return;
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                uploadMessage = null;
            }
        } else if (requestCode == REQUEST_CODE_PICK_PHOTO) {
            if (null == mUploadMessage)
                return;
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else {
            Toast.makeText(getBaseContext(), "Failed to Upload Image", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Starts a report of a post, or of a comment when msgId is empty. For example, msgId "" gives
     * type 506, while msgId "88" gives type 503. The form opens on section #ID-Page2.
     */
    public static final void startReportActivityForDynamic(Context ctx, String userId, String msgId, String msgCommentId) {
        Intent intent = new Intent(ctx, ReportWebActivity.class);
        intent.putExtra("toUserId", userId);
        intent.putExtra("msgId", msgId);
        intent.putExtra("reportType", TextUtils.isEmpty(msgId) ? "506" : "503");
        intent.putExtra("msgCommentId", msgCommentId);
        intent.putExtra("pageType", 2);//2第2个界面
        ctx.startActivity(intent);
    }
}
