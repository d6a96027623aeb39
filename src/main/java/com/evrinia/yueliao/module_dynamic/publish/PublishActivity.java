/*
 * Composes and publishes a feed post: text plus up to nine images, one recorded voice clip or one
 * short video, with optional topics, location, visibility scope, mentioned friends, a circle and a
 * game. It can also forward an existing post. The int field type records which media kind is
 * attached, and it decides which pickers may open. The title bar's publish button is enabled or
 * disabled as text and media come and go. A publish tap with media runs UploadTask first, which
 * uploads the files and stores the returned JSON in mImageData, mRecordData or mVideoData, and on
 * success calls sendDynamic; text-only posts call sendDynamic directly and forwards call
 * forwardDynamic. Results from pickers, camera screens and the settings screen come back through
 * onActivityResult, the PermissionUtil callbacks and EventBus handlers, which are registered in
 * onCreate and unregistered in onDestroy.
 */
package com.evrinia.yueliao.module_dynamic.publish;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.gson.Gson;
import com.evrinia.yueliao.module_base.LoginHelper;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.bean.UploadFileResult;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.VideoFile;
import com.evrinia.yueliao.module_base.base.db.dao.VideoFileDao;
import com.evrinia.yueliao.module_base.base.db.helper.InternationalizationHelper;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.thread.upload.UploadCacheUtils;
import com.evrinia.yueliao.module_base.base.thread.upload.UploadService;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.filter.MaxTextTwoLengthFilter;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.media.MediaFileUtil;
import com.evrinia.yueliao.module_base.base.util.peimisson.PermissionUtil;
import com.evrinia.yueliao.module_base.base.util.photo.BitmapUtil;
import com.evrinia.yueliao.module_base.base.util.photo.CameraUtil;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.EditBaseActivity;
import com.evrinia.yueliao.module_base.base.view.activity.MultiImagePreviewActivity;
import com.evrinia.yueliao.module_base.base.view.define.ChatLinearLayout;
import com.evrinia.yueliao.module_base.base.view.define.DefineGridView;
import com.evrinia.yueliao.module_base.base.view.define.MsgEditText;
import com.evrinia.yueliao.module_base.base.view.dialog.SelectionFrameDialog;
import com.evrinia.yueliao.module_base.base.view.dialog.TipDialog;
import com.evrinia.yueliao.module_base.funtion.audio.VoicePlayer;
import com.evrinia.yueliao.module_base.funtion.audio.record.RecordManager;
import com.evrinia.yueliao.module_base.funtion.audio.record.RecordStateListener;
import com.evrinia.yueliao.module_base.funtion.audio.voice.VoiceAnimView;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.ForwardDynamicTextBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.PublicMessageBean;
import com.evrinia.yueliao.module_base.funtion.game.GameItem;
import com.evrinia.yueliao.module_base.funtion.message.CallChatUtil;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_base.funtion.video.utils.ThumbnailUtil;
import com.evrinia.yueliao.module_base.funtion.video.view.EasyCameraActivity;
import com.evrinia.yueliao.module_base.funtion.video.view.VideoRecorderActivity;
import com.evrinia.yueliao.module_dynamic.DynamicHttpManager;
import com.evrinia.yueliao.module_dynamic.adapter.SelectSubjectItemAdapter;
import com.evrinia.yueliao.module_dynamic.adapter.SelectSubjectItemDynamicAdapter;
import com.evrinia.yueliao.module_dynamic.adapter.ShowAllGameAdapter;
import com.evrinia.yueliao.module_dynamic.bean.ImageBean;
import com.evrinia.yueliao.module_dynamic.bean.ScopeBean;
import com.evrinia.yueliao.module_dynamic.bean.SubjectItemBean;
import com.evrinia.yueliao.module_dynamic.circle.AllCircleActivity;
import com.evrinia.yueliao.module_dynamic.circle.adapter.ShowAllCircleAdapter;
import com.evrinia.yueliao.module_dynamic.circle.entity.AllCircle;
import com.evrinia.yueliao.module_dynamic.publish.location.LoactionBean;
import com.evrinia.yueliao.module_dynamic.publish.location.LocationListActivity;
import com.evrinia.yueliao.module_dynamic.topic.TopicCircletBean;
import com.evrinia.yueliao.module_dynamic.util.VideoUtil;
import com.evrinia.yueliao.module_dynamic.view.SeeCircleActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.Matisse;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import fm.jiecao.jcvideoplayer_lib.JVCideoPlayerStandardSecond;


import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import top.zibin.luban.Luban;

/**
 * Reachable through ARouter under this path, and also started by the static
 * shareDynamicStartActivityForResult helpers at the end of the class, which put it into forward
 * mode.
 */
@Route(path = "/dynamic/PublishActivity")
public class PublishActivity extends EditBaseActivity implements View.OnClickListener, PermissionUtil.OnRequestPermissionsResultCallbacks {

    /**
     * openPhoto uses REQUEST_CODE_PICK_PHOTO for both its image and its video picker, while
     * chooseVideo uses REQUEST_CODE_PICK_VIDEO. onActivityResult therefore checks the first
     * returned path's file type only for the photo code.
     */
    private static final int REQUEST_CODE_PICK_VIDEO = 0x003; // 选择视频
    private static final int REQUEST_CODE_PICK_PHOTO = 0x002; // 选择图片
    private static final int REQUEST_CODE_SELECT_TYPE = 4; // 可见范围
    private static final int DYNAMIC_ALT_INTENT = 0x005; // @好友
    private static final int DYNAMIC_ALT_CIRCLE = 6;

    /**
     * Request codes for the app settings screen, opened after a runtime permission is denied. They
     * differ from the runtime request codes 1 (microphone) and 2 (camera) passed to
     * PermissionUtil, and onActivityResult checks the permission again when they return.
     */
    private static final int REQUEST_MICROPHONE_CODE = 1005;// 麦克风
    private static final int REQUEST_CAMERA_VIDEO = 1009;// 音视频

    /**
     * Request code for LocationListActivity; the chosen place comes back in the "LoactionResult"
     * extra.
     */
    public static final int DYNAMIC_LOCATION_INTENT = 0; //当前位置
    public static final int DYNAMIC_SEARCH_LOCATION_INTENT = 1; //搜索位置

    /**
     * Value of the "flag" extra, sent as a string with every publish or forward request. After a
     * successful forward, 4 returns the created post to the caller as the activity result and 6
     * posts it on EventBus.
     */
    private int flag;

    /**
     * Circle passed in when publishing from inside a circle. When present, initView preselects it
     * and initDate marks it checked in the loaded circle list.
     */
    private TopicCircletBean circle_bean;

    /**
     * Adapter for the image grid; it reads mPhotoList directly and also updates type and the
     * publish button while rendering.
     */
    private GridViewAdapter mAdapter;

    /**
     * Local paths of the attached images in grid order. Deleting a cell removes by position, and
     * sendDynamic reads image sizes by the same index. The pickers and camera entry refuse to go
     * past nine.
     */
    private ArrayList<String> mPhotoList;

    private RoundedImageView mImgDynamic;
    private ImageView mImgVideosmallPlay;

    // 转发动态的界面元素
    private RelativeLayout mLayoutForwardDynamic;
    private TextView mTvDynamicContent;

    /**
     * Main post text. A TextWatcher caps it at 150 characters and drives the publish button; in
     * forward mode it also holds the forward chain as user spans.
     */
    private MsgEditText mEditText;
    private ChatLinearLayout cl_public;//键盘盒子
    private View mViewLocationLine;

    private ImageView mImgVisibleStatus;
    private ImageView mImgPic;
    private ImageView mImgSubject;
    private ImageView mImgVoice;
    private ImageView mImgCamera;
    private ImageView mImgAlt;
    private ImageView image_circle;
    private ImageView choose_video;
    private ImageView image_small_progress;
    private TextView mTvVisibleStatus;
    private TextView circle_name;
    private ImageView tv_delete_game;
    private LinearLayout ll_show_circle;
    private LinearLayout ll_show_game;
    private TextView mTvAltNumble;
    EditText mEtitAddSubject;//添加话题输入框
    private ImageView mImgClearText;
    private TextView mTvCancel;
    private TextView mTvCreateSubject;
    private TextView mTvSubjectClose;
    private TextView mTvSubjectAdd;
    private DefineGridView mGridView;
    private RelativeLayout cricle_all_view;
    private LinearLayout mLayoutCreateSubject;
    /**
     * Thumbnail bitmap of the chosen video. UploadTask saves it to imageSavePsth and uploads it
     * with the video as its cover; it is set to null when the video is removed.
     */
    private Bitmap mThumbBmp;
    /**
     * Post being forwarded, read from the "dynamicData" extra only when isForward is set.
     */
    private DynamicBean mDynamicData;
    private ImageView tv_delete_circle;
    private JVCideoPlayerStandardSecond iv_choose_video;
    private TextView tv_choose_video_time;
    private ImageView image_choose_video_del;

    private RecyclerView mRecyclerSelectSubject;
    private LinearLayout mLayoutDefaultSubject;
    private RecyclerView mRecyclerDefaultSubject;
    private RecyclerView mRrecyHadAddSubject;
    private RecyclerView mRrecyHadAddCircle;
    private SubjectButtomDialog bottomSheetDialog;
    private SubjectButtomDialog bottomSheetDialogSmall;
    private LinearLayout mLayoutSelectSubject;
    private RecyclerView show_cricle;
    private TextView close_pop;
    private TextView confirm;
    private TextView reload_tv;
    private LinearLayout ll_choose_circle;
    private LinearLayout offnet_layout;
    private TextView tv_title;

    //语音
    private LinearLayout mLocationLayout;
    private RelativeLayout mRelatChatWarpView, mLayoutDynamicVoice;
    private VoiceAnimView mChatVoice;

    // 标题栏
    private TextView tv_title_left;
    private ImageView mImgTitleLeft;
    private TextView mTvTitleRight;

    // 可见性
    private LinearLayout mLayoutVisibleStatus;

    //位置
    private ImageView mImgLocationClose;
    private TextView mTvLocationwhere;

    private ImageView iv_clear_text;
    private ImageView mImgVoiceDel;
    /**
     * mBtnVoice is a single button whose meaning changes with isRecording, isRecorded and
     * isPlaying: start recording, stop recording, then play or stop the preview.
     */
    private Button mBtnVoice, mBtnRecordDel, mBtnRecordSure;//开关，删除，上传
    private TextView mTvVoiceTip;

    //视频
    private RelativeLayout mLayoutVideo,rt_choose_video;
    private JVCideoPlayerStandardSecond mPlayVideo;
    private ImageView mImgVideoDel;
    private TextView mTvVideoTime;
    private TextView game_name1;

    private RecyclerView recycler_small_progress;
    private ShowAllGameAdapter allGameAdapter;
    private ShowAllCircleAdapter allCircleAdapter;
    private SelectSubjectItemAdapter mSelectSubjectItemAdapter;
    private SelectSubjectItemDynamicAdapter mSelectSubjectItemDynamicAdapter;
    private SubjectItemAdapter mSubjectDefaultItemAdapter;
    private TextView tv_subject_close;
    private TextView tv_subject_add;
    private EditText etit_add_subject;
    private LinearLayout show_no_game;
    /**
     * True for forward mode. It hides the media entry points in initForwardView and makes the
     * publish tap rebuild the chain and call forwardDynamic instead of uploading.
     */
    private boolean isForward;
    /**
     * Set once a recording has been stopped, by a tap or by reaching the time limit. From then on
     * mBtnVoice plays the clip instead of recording.
     */
    private boolean isRecorded;
    /**
     * Set by changeRecorded when the recorder reports it started; deleteVoice and the error
     * callbacks clear it.
     */
    private boolean isRecording;// 是否录制音频中
    /**
     * Mirrors whether mVoicePlayer is playing the preview; ChangePlayVoice keeps it in step with
     * the button icon.
     */
    private boolean isPlaying;// 是否播放音频中
    private Handler mHandler = new Handler();
    /**
     * Seconds still allowed, recomputed on every recording tick as mMaxRecordTime minus the
     * elapsed time. At zero or below, the recording is stopped automatically.
     */
    private int mLastRecordTime; // 剩余的最大可录制时长
    /**
     * Upper limit in seconds. changeRecorded(false) replaces it with the time left, and
     * deleteVoice restores it to 60.
     */
    private int mMaxRecordTime = 60; // 最大可录制时长
    /**
     * Length of the latest recording in seconds, as last reported by onRecordTimeChange. It is the
     * playback progress maximum and is sent as the uploaded audio's length.
     */
    private int RecordTime; // 音频时长

    /**
     * Names of the chosen topics. This one list backs both the bottom sheet's selected row and the
     * row on the main page, so each change notifies both adapters. The click handlers keep it to
     * five entries.
     */
    private List<String> mSubjectSelect = new ArrayList<>();
    /**
     * Topics loaded from the server for the bottom sheet. Each item's select flag is set while its
     * name is in mSubjectSelect.
     */
    private List<SubjectItemBean> mSubjectDefault = new ArrayList<>();

    /**
     * User ids returned by the contact picker for mentions. The list is also handed back to that
     * picker as "alt_userid" when it opens again, and it is replaced as a whole on each result.
     */
    private List<String> mAltFriendList = new ArrayList<>();
    private List<Integer> mAltFriendListInteger = new ArrayList<>();

    private CircularProgressBar mCprogressVoice;

    private RecordManager mRecordManager;
    private VoicePlayer mVoicePlayer;

    private InputMethodManager mInputManager;// 软键盘管理类
    /**
     * Chosen location, or null when none; the close icon next to the location text sets it back to
     * null.
     */
    private LoactionBean.LoactionResult mLoactionResult = null;

    /**
     * Visibility scope returned by SeeCircleActivity. It is null until the user picks one and is
     * passed unchanged to the publish requests.
     */
    private ScopeBean mScopeBean;
    private CheckBox mCbBan;
    private TranslateAnimation animation;
    /**
     * JSON strings built by UploadTask from the upload response: audio list, video list and image
     * list. sendDynamic adds image sizes to mImageData before sending; all stay null for a
     * text-only post.
     */
    private String mRecordData, mVideoData, mImageData;
    /**
     * Path of the finished recording, set in onRecordFinish only when the file exists. deleteVoice
     * deletes the file and empties the path.
     */
    private String mVoiceFinalPath;

    /**
     * Forward mode uses 7, set in initForwardView. Values 2, 3 and 4 make the publish tap run
     * UploadTask, and the picker buttons refuse combinations based on this value.
     */
    private int type = 1;//判断是发文字/ 图片/音频/视频  1 2 3 4
    private View popupView;
    private View popupView_small;

    private PopupWindow popupWindow;
    private PopupWindow popupWindow_small;

    /**
     * Forward chain parsed from the body of a post that is itself a forward. Each entry's user id
     * matches one span placed in mEditText.
     */
    List<ForwardDynamicTextBean> mForwardTexts = new ArrayList<>();
    /**
     * Chain rebuilt from the edited text on each publish tap in forward mode and sent with the
     * forward request.
     */
    private List<ForwardDynamicTextBean> mForwardData = new ArrayList<>();
    /**
     * Path of the attached video, empty or null when none. ShowVideoChoose clears it again when a
     * video longer than 60 seconds is rejected.
     */
    private String mVideoFilePath;
    private boolean showCricle = false;
    private List<AllCircle> showAllCircles = new ArrayList<>();//圈子列表
    /**
     * Paging values shared by the circle request and the game request: page 1, 20 items.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    private String topicName;
    /**
     * When it equals "top", a successful publish posts EventUpdateCircleDetails with circle_bean's
     * name.
     */
    private String source;//从圈子详情中发布动态添加圈子
    /**
     * File that UploadTask writes the video cover to. sendDynamic decodes it for width and height
     * when no photos are attached.
     */
    private String imageSavePsth;
    /**
     * Scratch objects reused by sendDynamic while it copies each uploaded image entry and adds its
     * width and height.
     */
    private JSONArray imageBeanes = new JSONArray();
    private JSONObject object;
    private ImageBean imageBean;
    private Bitmap bitmap;
    private int bit_width, bit_height;
    /**
     * Selected circle, sent with the post. Set by circle_bean, by the circle popup and cleared to
     * empty strings by the remove icon.
     */
    private String circleName,circleCode;
    /**
     * A null or missing public_type takes the same branch as any value other than "1" throughout
     * this class.
     */
    private String public_type;//发布类型 1:文字/图片  其他:文字/视频

    /**
     * Games from the latest search. The same list object is handed to allGameAdapter, so adapter
     * positions index it directly.
     */
    private List<GameItem> mGameDatas = new ArrayList<>();
    private String mLookPeople;

    /**
     * Game picked in the game popup. It is shown on the page only after the popup's confirm, and
     * it is sent with the post.
     */
    private String game_id, game_name;

    // 转发
    private Boolean share;

    /**
     * Set by the paste callback so the length-limit toast can say that pasted text was cut; it is
     * reset when that toast shows.
     */
    private boolean isClickPaste;
    private RoundedImageView mImgAvatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All extras are read before any view setup, because initView and initForwardView branch
        // on circle_bean, isForward and public_type.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_dynamic);
        getSupportActionBar().hide();

        mInputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        mPhotoList = new ArrayList<>();
        mAdapter = new GridViewAdapter();
        // Forwards
        flag = getIntent().getIntExtra("flag", 0);
        // 圈内
        circle_bean = (TopicCircletBean) getIntent().getSerializableExtra("circle");
        isForward = getIntent().getBooleanExtra("isForward", false);
        // Only forwards carry dynamicData, and the code that reads mDynamicData is reached only in
        // forward mode.
        if (isForward) {
            mDynamicData = getIntent().getParcelableExtra("dynamicData");
        }
        //话题页面跳转
        topicName = getIntent().getStringExtra("topicName");
        source = getIntent().getStringExtra("source");
        share = getIntent().getBooleanExtra("share", false);
        public_type = getIntent().getStringExtra("public_type");
        EventBus.getDefault().register(this);

        // Order matters here. initForwardView hides views found in initView, initSubjectView
        // attaches adapters to the topic row found in initView, and loadDefaultSubject notifies
        // adapters created in initSubjectView.
        initView();
        initForwardView();
        initSubjectView();
        initDate();
        loadDefaultSubject(false);


    }


    @Override
    protected void onStart() {
        super.onStart();


    }

    /**
     * Finds the main page views, wires their listeners, and sets the starting layout from
     * public_type and circle_bean.
     */
    private void initView() {
        cl_public = findViewById(R.id.cl_public);
        mImgTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
        mImgAvatar = (RoundedImageView) findViewById(R.id.avatar_img);
        AvatarHelper.getInstance().displayPersonalAvatar(CoreManager.getSelf(mContext).getUserId(), mImgAvatar, false);
        mTvTitleRight = (TextView) findViewById(R.id.btn_title_right);
        tv_title_left = (TextView) findViewById(R.id.tv_title_left);
        mImgTitleLeft.setOnClickListener(this);
        mTvTitleRight.setOnClickListener(this);

        mEditText = (MsgEditText) findViewById(R.id.edit_text);
        mEditText.setOnClickListener(this);
        // The paste callback only marks the next length-limit toast as caused by a paste.
        mEditText.setOnPasteCallBack(new MsgEditText.OnPasteCallBack() {
            @Override
            public void onPaste() {
                isClickPaste = true;
            }
        });

        //限制文本输入
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text disables publish only for a text-only post. With media attached, the
                // button keeps the state the media set.
                if (s.length() == 0) {
                    if (type == 1) {
                        mTvTitleRight.setTextColor(getResources().getColor(R.color.color_8C8C8C));
                        mTvTitleRight.setEnabled(false);
                    }
                } else {
                    // With text present, image mode always enables publish. Video mode also needs
                    // mVideoFilePath, so text alone cannot be published there.
                    if (!TextUtils.isEmpty(public_type) && public_type.equals("1")) {
                        mTvTitleRight.setTextColor(getResources().getColor(R.color.blue));
                        mTvTitleRight.setEnabled(true);
                    } else {
                        if (TextUtils.isEmpty(mVideoFilePath)) {
                            mTvTitleRight.setTextColor(getResources().getColor(R.color.color_8C8C8C));
                            mTvTitleRight.setEnabled(false);
                        } else {
                            mTvTitleRight.setTextColor(getResources().getColor(R.color.blue));
                            mTvTitleRight.setEnabled(true);
                        }
                    }
                }
                // Writing back the first 150 characters runs this watcher again; it then sees
                // exactly 150 and leaves the text alone. Example: pasting 100 characters into 120
                // gives 220, which is cut to 150 with the cursor at the end.
                if (s.length() > 150) {
                    mEditText.setText(s.subSequence(0, 150));
                    mEditText.setSelection(150);
                    if (isClickPaste) {
                        isClickPaste = false;
                        Toast.makeText(PublishActivity.this, "内容超出最大限制,已为你截取", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PublishActivity.this, "输入内容不能超出最大限制", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 语音
        mRelatChatWarpView = (RelativeLayout) findViewById(R.id.chat_warp_view);
        mChatVoice = (VoiceAnimView) findViewById(R.id.chat_voice);
        mImgVoiceDel = (ImageView) findViewById(R.id.image_voice_del);

        // 图片
        mGridView = (DefineGridView) findViewById(R.id.grid_view);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // View type 1 is the trailing add tile, which opens the picker. Any other cell
                // opens a preview of all photos starting at the tapped one, with selection changes
                // turned off.
                if (mAdapter.getItemViewType(position) == 1) {
                    openPhoto();
                } else {
                    Intent intent = new Intent(PublishActivity.this, MultiImagePreviewActivity.class);
                    intent.putExtra("images", mPhotoList);
                    intent.putExtra("position", position);
                    intent.putExtra("change_selected", false);
                    startActivity(intent);
                }
            }
        });
        mImgPic = (ImageView) findViewById(R.id.image_pic);
        mImgPic.setOnClickListener(this);

        // 对部分人可见
        mCbBan = (CheckBox) findViewById(R.id.cb_ban);
        mLayoutVisibleStatus = (LinearLayout) findViewById(R.id.ll_visible_status);
        mImgVisibleStatus = (ImageView) findViewById(R.id.image_visible_status);
        mTvVisibleStatus = (TextView) findViewById(R.id.tv_visible_status);
        mLayoutVisibleStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the scope editor with the current scope; the choice returns under
                // REQUEST_CODE_SELECT_TYPE.
                SeeCircleActivity.startEditDynamicScopeActivityForResult(PublishActivity.this, REQUEST_CODE_SELECT_TYPE, mScopeBean);
            }
        });

        // 话题标签
        mRrecyHadAddSubject = (RecyclerView) findViewById(R.id.recy_had_add_subject);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRrecyHadAddSubject.setLayoutManager(linearLayoutManager);

        // 话题
        mImgSubject = (ImageView) findViewById(R.id.image_subject);
        mImgSubject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The voice panel is closed first. Passing true makes loadDefaultSubject open the
                // bottom sheet only after the topic list arrives.
                changeChatVoiceView(false);
                loadDefaultSubject(true);
            }
        });

        // 位置
        mLocationLayout = (LinearLayout) findViewById(R.id.ll_location);
        mTvLocationwhere = (TextView) findViewById(R.id.tv_locationwhere);
        mViewLocationLine = findViewById(R.id.view_location_line);
        mImgLocationClose = (ImageView) findViewById(R.id.image_location_close);
        mTvLocationwhere.setText("");
        mLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismissProgressDialog();
                // The place picker's result returns under DYNAMIC_LOCATION_INTENT and fills
                // mLoactionResult.
                startActivityForResult(new Intent(PublishActivity.this, LocationListActivity.class), DYNAMIC_LOCATION_INTENT);
            }
        });
        mImgLocationClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the location resets the text and its color and hides the separator and
                // close icon. Nulling mLoactionResult keeps the place out of the request.
                mTvLocationwhere.setText("");
                mTvLocationwhere.setTextColor(getResources().getColor(R.color.color_8C8C8C));
                mViewLocationLine.setVisibility(View.GONE);
                mImgLocationClose.setVisibility(View.GONE);
                mLoactionResult = null;
            }
        });

        //voice
        mImgVoice = (ImageView) findViewById(R.id.image_voice);

        mLayoutDynamicVoice = (RelativeLayout) findViewById(R.id.dynamic_voice_view);
        mBtnVoice = (Button) findViewById(R.id.btn_Voice);
        mCprogressVoice = (CircularProgressBar) findViewById(R.id.cprogress_voice);
        mBtnRecordDel = (Button) findViewById(R.id.btn_record_del);
        mBtnRecordSure = (Button) findViewById(R.id.btn_record_sure);
        mTvVoiceTip = (TextView) findViewById(R.id.tv_voice_tip);
        mImgVoiceDel.setOnClickListener(this);
        mImgVoice.setOnClickListener(this);
        mBtnVoice.setOnClickListener(this);
        mBtnRecordDel.setOnClickListener(this);
        mBtnRecordSure.setOnClickListener(this);

        // The recorder comes from getInstance and gets this screen's listener; every recording
        // event arrives in recordStateListener.
        mRecordManager = RecordManager.getInstance();
        // 设置音频录制回调
        mRecordManager.setVoiceVolumeListener(recordStateListener);

        //camera
        mImgCamera = (ImageView) findViewById(R.id.image_camera);
        mImgCamera.setOnClickListener(this);

        //视频
        mLayoutVideo = (RelativeLayout) findViewById(R.id.rt_video);
        mPlayVideo = (JVCideoPlayerStandardSecond) findViewById(R.id.iv_video);
        mImgVideoDel = (ImageView) findViewById(R.id.image_video_del);
        mTvVideoTime = (TextView) findViewById(R.id.tv_video_time);
        mImgVideoDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the video clears its path and its uploaded JSON and returns to type 1.
                // The grid comes back only in image mode.
                mVideoFilePath = "";
                mVideoData = null;
                mImageData = null;
                if (!TextUtils.isEmpty(public_type) && public_type.equals("1")) {
                    mGridView.setVisibility(View.VISIBLE);
                } else {
                    mGridView.setVisibility(View.GONE);
                }
                mLayoutVideo.setVisibility(View.GONE);
                type = 1;
                // Publish is disabled only when the text is also empty.
                if (TextUtils.isEmpty(mEditText.getText().toString())) {
                    mTvTitleRight.setTextColor(getResources().getColor(R.color.color_8C8C8C));
                    mTvTitleRight.setEnabled(false);
                }
                //删除掉的时候，设置成null,重新上传视频的时候需要
                mThumbBmp = null;
            }
        });

        // at
        mImgAlt = (ImageView) findViewById(R.id.image_alt);
        mTvAltNumble = (TextView) findViewById(R.id.tv_alt_numble);
        mImgAlt.setOnClickListener(this);

        // 圈子
        image_circle = (ImageView) findViewById(R.id.image_circle);
        image_circle.setOnClickListener(this);

        // 游戏
        image_small_progress = findViewById(R.id.image_small_progress);
        image_small_progress.setOnClickListener(this);
        circle_name = findViewById(R.id.circle_name);
        ll_show_circle = findViewById(R.id.ll_show_circle);
        tv_delete_circle = findViewById(R.id.tv_delete_circle);
        tv_delete_circle.setOnClickListener(this);
        ll_show_game = findViewById(R.id.ll_show_game);
        game_name1 = findViewById(R.id.game_name);
        tv_delete_game = findViewById(R.id.tv_delete_game);
        tv_delete_game.setOnClickListener(this);

        // 选择视频
        choose_video = findViewById(R.id.choose_video);
        choose_video.setOnClickListener(this);
        rt_choose_video = findViewById(R.id.rt_choose_video);
        iv_choose_video = findViewById(R.id.iv_choose_video);
        tv_choose_video_time = findViewById(R.id.tv_choose_video_time);
        image_choose_video_del = findViewById(R.id.image_choose_video_del);
        image_choose_video_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing a picked video shows the video entry button again and returns to type
                // 1.
                mVideoFilePath = "";
                // 隐藏图片和已选视频，显示选择视频入口
                mGridView.setVisibility(View.GONE);
                rt_choose_video.setVisibility(View.GONE);
                choose_video.setVisibility(View.VISIBLE);
                type = 1;
                if (!TextUtils.isEmpty(public_type) && public_type.equals("1")) {
                    if (TextUtils.isEmpty(mEditText.getText().toString())) {
                        mTvTitleRight.setTextColor(getResources().getColor(R.color.color_8C8C8C));
                        mTvTitleRight.setEnabled(false);
                    }
                } else {
                    //当输入内容和选择视频为空时
                    if (TextUtils.isEmpty(mEditText.getText().toString()) || TextUtils.isEmpty(mVideoFilePath)) {
                        mTvTitleRight.setTextColor(getResources().getColor(R.color.color_8C8C8C));
                        mTvTitleRight.setEnabled(false);
                    }
                }
                //删除掉的时候，设置成null,重新上传视频的时候需要
                mThumbBmp = null;
            }
        });


        // Starting layout: image mode shows the grid and voice button, and every other mode shows
        // the video entry button instead.
        if (!TextUtils.isEmpty(public_type) && public_type.equals("1")) {
            mGridView.setVisibility(View.VISIBLE);
            mLayoutVideo.setVisibility(View.GONE);
            choose_video.setVisibility(View.GONE);
            tv_title_left.setText("");
            mImgVoice.setVisibility(View.VISIBLE);
        } else {
            mGridView.setVisibility(View.GONE);
            mLayoutVideo.setVisibility(View.GONE);
            choose_video.setVisibility(View.VISIBLE);
            tv_title_left.setText("");
            mImgVoice.setVisibility(View.GONE);
        }
        // A circle passed in is preselected, so it is sent with the post unless the user removes
        // it.
        if (circle_bean != null) {
            circle_name.setText(circle_bean.getCircleName());
            ll_show_circle.setVisibility(View.VISIBLE);
            circleName = circle_bean.getCircleName();
            circleCode = circle_bean.getId();
        }
    }

    /**
     * 初始化转发的视图部分
     */
    private void initForwardView() {
        mLayoutForwardDynamic = (RelativeLayout) findViewById(R.id.layout_forward_dynamic);
        mTvDynamicContent = (TextView) findViewById(R.id.tv_dynamic_content);
        mImgDynamic = (RoundedImageView) findViewById(R.id.img_dynamic);
        mImgVideosmallPlay = (ImageView) findViewById(R.id.img_videosmall_play);
        // Forward mode hides every media entry point and shows a preview of the forwarded post. It
        // enables publish at once and sets type to 7, so the publish tap calls forwardDynamic
        // without an upload.
        if (isForward) {
            mLayoutForwardDynamic.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
            mImgVoice.setVisibility(View.GONE);
            mImgPic.setVisibility(View.GONE);
            mImgCamera.setVisibility(View.GONE);
            // Body type 7 marks a post that is itself a forward. Other types preview the post's
            // own body, chosen by its item type.
            if (mDynamicData.getBody().getType() != 7) {
                if (!TextUtils.isEmpty(mDynamicData.getBody().getText())) {
                    mTvDynamicContent.setVisibility(View.VISIBLE);
                    mTvDynamicContent.setText(Html.fromHtml("" + mDynamicData.getNickName() + "" + mDynamicData.getBody().getText()));
                } else {
                    mTvDynamicContent.setVisibility(View.GONE);
                }

                // Image and video posts show the first image's thumbnail, and voice posts show a
                // fixed icon. Only the single-image case checks that a thumbnail exists and hides
                // the preview otherwise.
                switch (mDynamicData.getItemType()) {
                    case DynamicBean.type_single_image:
                        if (mDynamicData.getBody().getImages() != null && mDynamicData.getBody().getImages().size() > 0 &&
                                !TextUtils.isEmpty(mDynamicData.getBody().getImages().get(0).getThumbnailUrl())) {
                            AvatarHelper.getInstance().displayUrl(mDynamicData.getBody().getImages().get(0).getThumbnailUrl(), mImgDynamic);
                        } else {
                            mImgDynamic.setVisibility(View.GONE);
                        }
                        mImgVideosmallPlay.setVisibility(View.GONE);
                        break;
                    case DynamicBean.type_grid_image:
                        AvatarHelper.getInstance().displayUrl(mDynamicData.getBody().getImages().get(0).getThumbnailUrl(), mImgDynamic);
                        mImgVideosmallPlay.setVisibility(View.GONE);
                        break;
                    case DynamicBean.type_voice:
                        Glide.with(mContext).load(R.mipmap.icon_share_voice).into(mImgDynamic);
                        mImgVideosmallPlay.setVisibility(View.GONE);
                        break;
                    case DynamicBean.type_short_video:
                        AvatarHelper.getInstance().displayUrl(mDynamicData.getBody().getImages().get(0).getThumbnailUrl(), mImgDynamic);
                        mImgVideosmallPlay.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                //对话转发
                mForwardTexts = JSONArray.parseArray(mDynamicData.getBody().getText(), ForwardDynamicTextBean.class);
                for (int i = 0; i < mForwardTexts.size(); i++) {
                    if (i == 0) {
                        //第一次
                        mEditText.getText().append("//");
                    }
                    String mShowText = mForwardTexts.get(i).getFromUserName() + "";
                    mEditText.addForwardSpan(mShowText, mForwardTexts.get(i).getFromUserId());
                    mEditText.getText().append(mForwardTexts.get(i).getFromText() + "");
                }
                // The cursor goes to the start so anything typed lands before the chain.
                mEditText.setSelection(0);

                // The preview shows the forwarded post's inner body with its author's nickname.
                if (mDynamicData.getTransmitBody() != null && !TextUtils.isEmpty(mDynamicData.getTransmitBody().getText())) {
                    mTvDynamicContent.setVisibility(View.VISIBLE);
                    mTvDynamicContent.setText(Html.fromHtml("" + mDynamicData.getTransmitBody().getUserNickName() + "" + mDynamicData.getTransmitBody().getText()));
                } else {
                    mTvDynamicContent.setVisibility(View.GONE);
                }

                // A missing inner body maps to 0, which matches no case, so the preview image is
                // left as laid out. Cases 1 to 4 follow the same numbering as type: text or single
                // image, image set, voice, video.
                switch (mDynamicData.getTransmitBody() == null ? 0 : mDynamicData.getTransmitBody().getType()) {
                    case 1:
                        if (mDynamicData.getTransmitBody().getImages() != null && mDynamicData.getTransmitBody().getImages().size() > 0 &&
                                !TextUtils.isEmpty(mDynamicData.getTransmitBody().getImages().get(0).getThumbnailUrl())) {
                            AvatarHelper.getInstance().displayUrl(
                                    mDynamicData.getTransmitBody().getImages().get(0).getThumbnailUrl(), mImgDynamic);
                        } else {
                            mImgDynamic.setVisibility(View.GONE);
                        }
                        mImgVideosmallPlay.setVisibility(View.GONE);
                        break;
                    case 2:
                        // 图集
                        AvatarHelper.getInstance().displayUrl(
                                mDynamicData.getTransmitBody().getImages().get(0).getThumbnailUrl(), mImgDynamic);
                        mImgVideosmallPlay.setVisibility(View.GONE);
                        break;
                    case 3:
                        Glide.with(mContext).load(R.mipmap.icon_share_voice).into(mImgDynamic);
                        mImgVideosmallPlay.setVisibility(View.GONE);
                        break;
                    case 4:
                        // 视频
                        AvatarHelper.getInstance().displayUrl(
                                mDynamicData.getTransmitBody().getImages().get(0).getThumbnailUrl(), mImgDynamic);
                        mImgVideosmallPlay.setVisibility(View.VISIBLE);
                        break;
                }
            }

            mTvTitleRight.setTextColor(getResources().getColor(R.color.blue));
            mTvTitleRight.setEnabled(true);

            type = 7;// 转发是7
        } else {
            mLayoutForwardDynamic.setVisibility(View.GONE);

            // Outside forward mode the grid and voice button follow public_type, while the picture
            // and camera buttons are always shown.
            if (!TextUtils.isEmpty(public_type) && public_type.equals("1")) {
                mGridView.setVisibility(View.VISIBLE);
            } else {
                mGridView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(public_type) && public_type.equals("1")) {
                mImgVoice.setVisibility(View.VISIBLE);
            } else {
                mImgVoice.setVisibility(View.GONE);
            }
            mImgPic.setVisibility(View.VISIBLE);
            mImgCamera.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Coming back with the voice panel open hides the keyboard after a short delay, so it is
        // not left up over the panel.
        if (isVoiceShow()) {
            HideKeyboard();
        }
        dismissProgressDialog();
    }

    /**
     * 延迟隐藏键盘
     */
    private void HideKeyboard() {
        // The Timer runs the task on its own thread after 100 ms; the timer itself is not kept.
        Timer timer = new Timer(); //设置定时器
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100); //設置延遲的時間
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 停止录音
        if (mRecordManager.isRunning()) {
            deleteVoice();
        }
        // 停止播放
        if (isPlaying) {
            mVoicePlayer.stop();
            ChangePlayVoice(false);
        }
    }

    /**
     * Builds the topic bottom sheet: the selected and default lists, the create row for new names,
     * and the dialog's show and close behaviour.
     */
    private void initSubjectView() {
        //初始化話题view
        View bottomsheet = View.inflate(this, R.layout.layout_subject_buttom_dialog, null);
        mTvSubjectClose = (TextView) bottomsheet.findViewById(R.id.tv_subject_close);
        mTvSubjectAdd = (TextView) bottomsheet.findViewById(R.id.tv_subject_add);
        mEtitAddSubject = (EditText) bottomsheet.findViewById(R.id.etit_add_subject);
        // Limits what can be typed as a new topic name, with 24 passed to MaxTextTwoLengthFilter.
        mEtitAddSubject.setFilters(new InputFilter[]{new MaxTextTwoLengthFilter(24)});
        mImgClearText = (ImageView) bottomsheet.findViewById(R.id.iv_clear_text);
        mTvCancel = (TextView) bottomsheet.findViewById(R.id.tv_cancel);
        mLayoutCreateSubject = (LinearLayout) bottomsheet.findViewById(R.id.ll_create_subject);
        mTvCreateSubject = (TextView) bottomsheet.findViewById(R.id.tv_create_subject);
        mLayoutSelectSubject = (LinearLayout) bottomsheet.findViewById(R.id.ll_select_subject);
        mRecyclerSelectSubject = (RecyclerView) bottomsheet.findViewById(R.id.recycler_select_subject);
        mLayoutDefaultSubject = (LinearLayout) bottomsheet.findViewById(R.id.ll_default_subject);
        mRecyclerDefaultSubject = (RecyclerView) bottomsheet.findViewById(R.id.recycler_default_subject);

        // The sheet's selected list and the main page row both lay out mSubjectSelect as wrapping
        // rows that start at the left.
        FlexboxLayoutManager selectFlexboxLayoutManager = new FlexboxLayoutManager(this);
        selectFlexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        selectFlexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        selectFlexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        mRecyclerSelectSubject.setLayoutManager((selectFlexboxLayoutManager));
        mSelectSubjectItemAdapter = new SelectSubjectItemAdapter(mSubjectSelect);
        mRecyclerSelectSubject.setAdapter(mSelectSubjectItemAdapter);

        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        mRrecyHadAddSubject.setLayoutManager((flexboxLayoutManager));
        mSelectSubjectItemDynamicAdapter = new SelectSubjectItemDynamicAdapter(mSubjectSelect);
        mRrecyHadAddSubject.setAdapter(mSelectSubjectItemDynamicAdapter);

        //动态页面的适配器监听
        mSelectSubjectItemDynamicAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                // Removing a topic from the main page row: the matching default topic loses its
                // select flag, the name is dropped by position, and both rows and the sheet's add
                // button are refreshed.
                for (int j = 0; j < mSubjectDefault.size(); j++) {
                    if (mSubjectDefault.get(j).getTopicName().equals(mSubjectSelect.get(position))) {
                        mSubjectDefault.get(j).setSelect(false);
                        mSelectSubjectItemDynamicAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                mSubjectSelect.remove(position);
                mSelectSubjectItemAdapter.notifyDataSetChanged();
                mSelectSubjectItemDynamicAdapter.notifyDataSetChanged();
                if (mSubjectSelect.size() > 0) {
                    mTvSubjectAdd.setTextColor(getResources().getColor(R.color.blue));
                    mTvSubjectAdd.setEnabled(true);
                    mLayoutSelectSubject.setVisibility(View.VISIBLE);
                } else {
                    mTvSubjectAdd.setTextColor(getResources().getColor(R.color.color_BDC2C8));
                    mTvSubjectAdd.setEnabled(false);
                    mLayoutSelectSubject.setVisibility(View.GONE);
                }
            }
        });
        //底部弹出框的适配器监听
        mSelectSubjectItemAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                // Same removal from inside the sheet. Here the default adapter is notified, so the
                // cleared flag shows in the sheet.
                for (int j = 0; j < mSubjectDefault.size(); j++) {
                    if (mSubjectDefault.get(j).getTopicName().equals(mSubjectSelect.get(position))) {
                        mSubjectDefault.get(j).setSelect(false);
                        mSubjectDefaultItemAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                mSubjectSelect.remove(position);
                mSelectSubjectItemAdapter.notifyDataSetChanged();
                mSelectSubjectItemDynamicAdapter.notifyDataSetChanged();
                if (mSubjectSelect.size() > 0) {
                    mTvSubjectAdd.setTextColor(getResources().getColor(R.color.blue));
                    mTvSubjectAdd.setEnabled(true);
                    mLayoutSelectSubject.setVisibility(View.VISIBLE);
                } else {
                    mTvSubjectAdd.setTextColor(getResources().getColor(R.color.color_BDC2C8));
                    mTvSubjectAdd.setEnabled(false);
                    mLayoutSelectSubject.setVisibility(View.GONE);
                }
            }
        });


        FlexboxLayoutManager flexboxLayoutDefaultManager = new FlexboxLayoutManager(this);
        flexboxLayoutDefaultManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutDefaultManager.setFlexWrap(FlexWrap.WRAP);
        flexboxLayoutDefaultManager.setJustifyContent(JustifyContent.FLEX_START);
        mRecyclerDefaultSubject.setLayoutManager((flexboxLayoutDefaultManager));
        mSubjectDefaultItemAdapter = new SubjectItemAdapter(mSubjectDefault);

        mSubjectDefaultItemAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // With fewer than five chosen, a name already chosen shows a toast and an already
                // flagged item is ignored; otherwise the item is flagged and its name appended. At
                // five, a flagged item shows the already-exists toast and any other item the limit
                // toast.
                if (mSubjectSelect.size() < 5) {
                    if (mSubjectSelect.size() > 0) {
                        for (int j = 0; j < mSubjectSelect.size(); j++) {
                            if (mSubjectSelect.get(j).equals(mSubjectDefault.get(position).getTopicName())) {
                                ToastUtil.showToast(mContext, "该话题已存在");
                                return;
                            }
                        }
                    }
                    if (mSubjectDefault.get(position).isSelect()) {//话题默认选中
                        return;
                    } else {
                        mSubjectDefault.get(position).setSelect(true);
                    }
                    mSubjectSelect.add(mSubjectDefault.get(position).getTopicName());
                    mSubjectDefaultItemAdapter.notifyDataSetChanged();
                    if (mSubjectSelect.size() > 0) {
                        mTvSubjectAdd.setTextColor(getResources().getColor(R.color.blue));
                        mTvSubjectAdd.setEnabled(true);
                        mLayoutSelectSubject.setVisibility(View.VISIBLE);
                    } else {
                        mTvSubjectAdd.setTextColor(getResources().getColor(R.color.color_BDC2C8));
                        mTvSubjectAdd.setEnabled(false);
                        mLayoutSelectSubject.setVisibility(View.GONE);
                    }
                    mSelectSubjectItemAdapter.notifyDataSetChanged();
                    mSelectSubjectItemDynamicAdapter.notifyDataSetChanged();

                } else {
                    if (mSubjectDefault.get(position).isSelect()) {
                        ToastUtil.showToast(mContext, "该话题已存在");
                    } else {
                        ToastUtil.showToast(PublishActivity.this, "最多只能添加5个话题");
                    }
                }
            }
        });

        //判断是否添加话题-如果是-添加至弹出的bottomsheetDialog和话题栏
        if (!TextUtils.isEmpty(topicName)) {//有话题名称-则默认选中
            for (int i = 0; i < mSubjectDefault.size(); i++) {
                if (mSubjectDefault.get(i).getTopicName().equals(topicName)) {
                    mSubjectSelect.add(mSubjectDefault.get(i).getTopicName());
                    mSubjectDefault.get(i).setSelect(false);
                }
            }
            mSelectSubjectItemAdapter.notifyDataSetChanged();
            mSelectSubjectItemDynamicAdapter.notifyDataSetChanged();

        }
        mRecyclerDefaultSubject.setAdapter(mSubjectDefaultItemAdapter);

        /**
         * 弹出选择对话题的List
         */
        bottomSheetDialog = new SubjectButtomDialog(this);
        bottomSheetDialog.setContentView(bottomsheet);
        // design_bottom_sheet is the sheet container inside the dialog window; making it
        // transparent leaves only the inflated layout's own background visible.
        bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        final BottomSheetBehavior mDialogBehavior = BottomSheetBehavior.from((View) bottomsheet.getParent());
        // When the sheet is swiped away, the dialog is dismissed and the behaviour set back to
        // collapsed. The next show then starts visible instead of hidden.
        mDialogBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    bottomSheetDialog.dismiss();
                    mDialogBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        mTvSubjectClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.hideSoftKeyboard(PublishActivity.this, mEtitAddSubject);
                bottomSheetDialog.dismiss();
            }
        });
        // The add button's starting state follows whether any topic is already selected.
        if (mSubjectSelect.size() == 0) {
            mTvSubjectAdd.setTextColor(getResources().getColor(R.color.color_BDC2C8));
            mTvSubjectAdd.setEnabled(false);
        } else {
            mTvSubjectAdd.setTextColor(getResources().getColor(R.color.blue));
            mTvSubjectAdd.setEnabled(true);
        }
        mTvSubjectAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Topics are added to mSubjectSelect as they are tapped, so add only hides the
                // keyboard and closes the sheet.
                AppUtil.hideSoftKeyboard(PublishActivity.this, mEtitAddSubject);
                bottomSheetDialog.dismiss();
            }
        });

        // 输入框获得焦点时显示取消按钮
        mEtitAddSubject.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mTvCancel.setVisibility(View.VISIBLE);
                } else {
                    mTvCancel.setVisibility(View.GONE);
                }
            }
        });

        mEtitAddSubject.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field goes back to the selected list, shown only when non-empty,
                // and the default list.
                if (s == null || s.length() == 0) {
                    mImgClearText.setVisibility(View.INVISIBLE);
                    mLayoutCreateSubject.setVisibility(View.GONE);
                    if (mSubjectSelect.size() > 0) {
                        mLayoutSelectSubject.setVisibility(View.VISIBLE);
                    } else {
                        mLayoutSelectSubject.setVisibility(View.GONE);
                    }
                    mLayoutDefaultSubject.setVisibility(View.VISIBLE);
                } else {
                    // While typing, only the create row is shown, labelled "#" plus the formatted
                    // name with blank characters removed.
                    String subjectStr = AppUtil.replaceBlank(s.toString());
                    mImgClearText.setVisibility(View.VISIBLE);
                    mLayoutCreateSubject.setVisibility(View.VISIBLE);
                    mTvCreateSubject.setText("#" + mContext.getString(R.string.subject, subjectStr));
                    mLayoutSelectSubject.setVisibility(View.GONE);
                    mLayoutDefaultSubject.setVisibility(View.GONE);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mImgClearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtitAddSubject.setText("");
            }
        });
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears the field and makes it unfocusable, so the keyboard stays down.
                // Tapping the field restores focusability in its click listener.
                mEtitAddSubject.setText("");
                mEtitAddSubject.setFocusable(false);
                mEtitAddSubject.setFocusableInTouchMode(false);
                AppUtil.hideSoftKeyboard(PublishActivity.this, mEtitAddSubject);
            }
        });
        mTvCreateSubject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw field text is sent to addSubject, not the blank-stripped label, unless
                // five topics are already chosen.
                if (mSubjectSelect.size() < 5) {
                    addSubject(mEtitAddSubject.getText().toString());
                } else {
                    ToastUtil.showToast(PublishActivity.this, "最多只能添加5个话题");
                }
            }
        });

        mEtitAddSubject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtitAddSubject.setFocusable(true);
                mEtitAddSubject.setFocusableInTouchMode(true);
                mEtitAddSubject.requestFocus();
                AppUtil.showSoftKeyboard(PublishActivity.this, mEtitAddSubject);
            }
        });

    }

    /**
     * The first call builds the game popup and its views, and later calls reset the search text,
     * add button and title. Both paths then make sure the adapter exists and load the full list.
     * The popup appears only when that request returns at least one game.
     */
    private void initSmallProgressView(View view) {
        if (null == popupWindow_small) {
            //游戏选择的view
            popupView_small = View.inflate(this, R.layout.layout_small_buttom_dialog, null);
            popupWindow_small = new PopupWindow(popupView_small, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow_small.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    lightonSmall();
                }
            });

            //------------初始化控件
            show_no_game = popupView_small.findViewById(R.id.show_no_game);
            tv_title = popupView_small.findViewById(R.id.tv_title);
            tv_subject_close = popupView_small.findViewById(R.id.tv_subject_close);
            tv_subject_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow_small.dismiss();
                }
            });
            tv_subject_add = popupView_small.findViewById(R.id.tv_subject_add);
            iv_clear_text = popupView_small.findViewById(R.id.iv_clear_text);
            iv_clear_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    etit_add_subject.setText("");
                }
            });
            tv_subject_add.setEnabled(false);
            tv_subject_add.setClickable(false);
            tv_subject_add.setTextColor(getResources().getColor(R.color.color_BDC2C8));
            tv_subject_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm copies the chosen game to the page row only when one was picked,
                    // then closes the popup.
                    if (!TextUtils.isEmpty(game_name)) {
                        game_name1.setText(game_name);
                        ll_show_game.setVisibility(View.VISIBLE);
                    }
                    popupWindow_small.dismiss();
                }
            });
            etit_add_subject = popupView_small.findViewById(R.id.etit_add_subject);
            etit_add_subject.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Every change of the search text sends a new request by name, and its results
                    // replace mGameDatas.
                    initAllGame(charSequence.toString(), "");
                    if (!TextUtils.isEmpty(charSequence)) {
                        iv_clear_text.setVisibility(View.VISIBLE);
                    } else {
                        iv_clear_text.setVisibility(View.GONE);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            recycler_small_progress = popupView_small.findViewById(R.id.recycler_small_progress);
            // Alpha 150 out of 255 dims the popup background so the page shows through.
            popupView_small.getBackground().setAlpha(150);
            //瞄点位置的出现消失动画效果
            popupWindow_small.setBackgroundDrawable(new BitmapDrawable());
            popupWindow_small.setFocusable(true);
            popupWindow_small.setOutsideTouchable(true);
            // Slides from one parent height below into place over 200 ms. The animation field is
            // shared with the circle popup, which builds the same animation.
            animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setDuration(200);
        } else {
            if (etit_add_subject != null) {
                etit_add_subject.setText("");
            }
            if (tv_subject_add != null) {
                tv_subject_add.setEnabled(false);
                tv_subject_add.setClickable(false);
                tv_subject_add.setTextColor(getResources().getColor(R.color.color_BDC2C8));
            }
            if (tv_title != null) {
                tv_title.setText(getResources().getString(R.string.add_game));
                tv_title.setTextColor(getResources().getColor(R.color.my_black));
            }
        }
        initGameAdapter();
        initAllGame("", "");
    }

    private void initGameAdapter() {
        // The adapter is created once and bound to the popup's list. The item listener below is
        // set again on every call.
        if (allGameAdapter == null) {
            allGameAdapter = new ShowAllGameAdapter(R.layout.show_all_game_item, this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(
                    this, LinearLayoutManager.VERTICAL, false);
            recycler_small_progress.setLayoutManager(layoutManager);
            recycler_small_progress.setAdapter(allGameAdapter);
        } else {
            allGameAdapter.notifyDataSetChanged();
        }
        allGameAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Single choice: the tapped game is checked and recorded, all others unchecked.
                // The add button is then enabled and the title shows the game name.
                for (int j = 0; j < mGameDatas.size(); j++) {
                    if (j == position) {
                        mGameDatas.get(j).setCheck(true);
                        game_id = mGameDatas.get(j).getGameId();
                        game_name = mGameDatas.get(j).getGameName();
                    } else {
                        mGameDatas.get(j).setCheck(false);
                    }
                }
                tv_subject_add.setTextColor(getResources().getColor(R.color.color_8873FE));
                tv_subject_add.setEnabled(true);
                tv_subject_add.setClickable(true);
                tv_title.setText(game_name);
                tv_title.setTextColor(getResources().getColor(R.color.color_8873FE));
                allGameAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Single click handler for the title bar buttons, the text field, the media and voice
     * controls, mentions, the circle and game popups and their remove icons.
     */
    @Override
    public void onClick(View v) {
        if (v == mImgTitleLeft) {
            finishActivity();
        } else if (v == mTvTitleRight) {
            // Forward publish: the chain is rebuilt from the edited text and its user spans in the
            // order getSpans returns them. The text before each span goes to a new entry: the
            // current user for the first span, the previously matched user for later ones. After
            // the last span, the remaining text goes to that span's user.
            if (isForward) {
                String mEditData = mEditText.getText().toString();
                mForwardData.clear();
                MsgEditText.MyImageSpan[] spans = new SpannableString(mEditText.getText()).getSpans(0,
                        mEditText.getText().toString().length(), MsgEditText.MyImageSpan.class);
                int userindex = 0;
                for (int i = 0; i < spans.length; i++) {
                    LogUtil.i("spans:" + spans[i].getShowText());
                    for (int j = 0; j < mForwardTexts.size(); j++) {
                        // Example: the text reads "nice//", span A, "wow", span B, "ok". Span A
                        // gives the current user "nice//", span B gives A's user "wow", and as B
                        // is last its user gets "ok". Spans whose user id matches no chain entry
                        // add nothing.
                        if (TextUtils.equals(mForwardTexts.get(j).getFromUserId(), spans[i].getUserid())) {
                            String _username = spans[i].getShowText();
                            int index = mEditData.indexOf(_username);
                            String fromText = mEditData.substring(0, index);

                            if (i == 0) {
                                ForwardDynamicTextBean forwardDynamicText = new ForwardDynamicTextBean();
                                forwardDynamicText.setForwardingTime(System.currentTimeMillis());
                                forwardDynamicText.setFromText(fromText);
                                forwardDynamicText.setFromUserId(CoreManager.getSelf(mContext).getUserId());
                                forwardDynamicText.setFromUserName(CoreManager.getSelf(mContext).getNickName());
                                mForwardData.add(forwardDynamicText);
                            } else {
                                ForwardDynamicTextBean forwardDynamicText = new ForwardDynamicTextBean();
                                forwardDynamicText.setForwardingTime(mForwardTexts.get(userindex).getForwardingTime());
                                forwardDynamicText.setFromText(fromText);
                                forwardDynamicText.setFromUserId(mForwardTexts.get(userindex).getFromUserId());
                                forwardDynamicText.setFromUserName(mForwardTexts.get(userindex).getFromUserName());
                                mForwardData.add(forwardDynamicText);
                            }
                            String showText = spans[i].getShowText() + "";
                            int indexText = mEditData.indexOf(showText);//寻找showText中位置
                            // Everything up to the end of this span's shown text is dropped, so
                            // the next search starts after it.
                            mEditData = mEditData.substring(indexText + showText.length());

                            // 最后一个span，把剩余文本归给该用户
                            if (i == spans.length - 1) {
                                ForwardDynamicTextBean forwardDynamicText = new ForwardDynamicTextBean();
                                forwardDynamicText.setForwardingTime(mForwardTexts.get(j).getForwardingTime());
                                forwardDynamicText.setFromText(mEditData);
                                forwardDynamicText.setFromUserId(mForwardTexts.get(j).getFromUserId());
                                forwardDynamicText.setFromUserName(mForwardTexts.get(j).getFromUserName());
                                mForwardData.add(forwardDynamicText);
                            }
                            LogUtil.i("text:" + mEditData + "" + mForwardTexts.get(j).getFromUserId() + "fromText:" + fromText);
                            userindex = j; //记录最后一次添加
                            break;
                        }
                    }
                }
                forwardDynamic();
            } else {
                // 判断是否快速点击，如果是快速点击则不执行动作
                if (!AppUtil.isFastClick()) {
                    return;
                } else {
                    // 发布类型 - 图片/语音/视频 需先上传文件
                    if (type == 2 || type == 3 || type == 4) {
                        new UploadTask().execute();
                    } else {
                        // 发布类型 - 文字
                        sendDynamic();
                    }
                }
            }
        } else if (v == mEditText) {
            changeChatVoiceView(false);
        } else if (v == mImgPic) {
            changeChatVoiceView(false);
            // Images may be added to a text-only post or to existing images. A full grid of nine
            // is refused, and video or voice posts get a toast.
            if (type == 1 || type == 2) {
                if (mPhotoList.size() == 9) {
                    ToastUtil.showToast(PublishActivity.this, "最多只能上传9张图片，请先删除");
                } else {
                    openPhoto();
                }
            } else if (type == 4) {
                ToastUtil.showToast(PublishActivity.this, "视频只能上传1个");
            } else {
                ToastUtil.showToast(PublishActivity.this, "不支持照片和其他媒体一起上传");
            }
        } else if (v == mImgVoice) {
            // Voice may be added only to a text-only post or to an existing voice clip, and the
            // tap toggles the panel. Without the microphone permission, request code 1 later
            // brings the user to showVoiceBtn through onPermissionsGranted.
            if (type == 1 || type == 3) {
                if (isVoiceShow()) {
                    changeChatVoiceView(false);
                } else {
                    if (PermissionUtil.checkSelfPermissions((Activity) mContext, Manifest.permission.RECORD_AUDIO)) {
                        showVoiceBtn();
                    } else {
                        PermissionUtil.requestPermissions((Activity) mContext, 1, Manifest.permission.RECORD_AUDIO);
                    }
                }
            } else {
                ToastUtil.showToast(PublishActivity.this, "不支持语音和其他媒体一起上传");
            }
        } else if (v == mImgCamera) {
            changeChatVoiceView(false);
            if (type != 1 && type == 3) {
                ToastUtil.showToast(PublishActivity.this, "不支持视频和其他媒体一起上传");
            } else if (type == 4) {
                ToastUtil.showToast(PublishActivity.this, "视频只能上传1个");
            } else if (PermissionUtil.checkSelfPermissions(this, Manifest.permission.CAMERA)) {
                openVideo();
            } else {
                // Runtime request code 2 for the camera leads to openVideo through
                // onPermissionsGranted.
                PermissionUtil.requestPermissions(this, 2, Manifest.permission.CAMERA);
            }
        } else if (v == mBtnVoice) {
            if (isRecording) {
                // 录制中（播放录音、试听录音）
                if (isRecorded) {
                    if (isPlaying) {
                        mVoicePlayer.stop();
                        ChangePlayVoice(false);
                    } else {
                        if (!TextUtils.isEmpty(com.evrinia.yueliao.module_base.funtion.audio.voice.VoicePlayer.instance().getVoiceMsgId())) {
                            mChatVoice.stop();
                        }
                        mCprogressVoice.setProgressMax(RecordTime);
                        playVoice();
                        ChangePlayVoice(true);
                    }
                } else {
                    // isRecorded is set before stopping, so the next tap plays the clip. The file
                    // path arrives separately in onRecordFinish, and the delete and confirm
                    // buttons appear.
                    isRecorded = true;
                    mRecordManager.stop();

                    mCprogressVoice.setProgress(0);
                    mCprogressVoice.setVisibility(View.GONE);
                    mBtnRecordDel.setVisibility(View.VISIBLE);
                    mBtnRecordSure.setVisibility(View.VISIBLE);
                }
            } else {
                // 开始录制
                mRecordManager.startRecord();
            }
        } else if (v == mBtnRecordDel || v == mImgVoiceDel) { // 取消录音
            deleteVoice();
        } else if (v == mBtnRecordSure) {
            // Confirming the clip stops any preview and hides the grid. It shows the clip as a
            // sent voice message, sets type to 3 and enables publish; the file is uploaded only on
            // publish.
            changeChatVoiceView(false);
            if (isPlaying) {
                mVoicePlayer.stop();
                ChangePlayVoice(false);
            }
            mGridView.setVisibility(View.GONE);
            mRelatChatWarpView.setVisibility(View.VISIBLE);
            type = 3;
            mTvTitleRight.setTextColor(getResources().getColor(R.color.blue));
            mTvTitleRight.setEnabled(true);
            // Any voice playback still registered with the shared VoicePlayer is stopped and
            // removed before the view is refilled.
            if (!TextUtils.isEmpty(com.evrinia.yueliao.module_base.funtion.audio.voice.VoicePlayer.instance().getVoiceMsgId())) {
                mChatVoice.stop();
                com.evrinia.yueliao.module_base.funtion.audio.voice.VoicePlayer.instance().removeVoicePlay();
            }
            ChatMessage message = new ChatMessage();
            message.setMySend(true);
            message.setPacketId("100");
            message.setFilePath(mVoiceFinalPath);
            message.setTimeLen(RecordTime);
            mChatVoice.fillData(message);
            mChatVoice.setIvAnimBackground(R.drawable.voice_play_right);
            mChatVoice.setTvTimeTextColor(getResources().getColor(R.color.white));
            mChatVoice.setTvTimeTextStyle(true);
            mChatVoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isPlaying && PublishActivity.this.isPlaying) {
                        mVoicePlayer.stop();
                    }
                    com.evrinia.yueliao.module_base.funtion.audio.voice.VoicePlayer.instance().playVoice(mChatVoice);
                }
            });
        } else if (v == mImgAlt) {
            changeChatVoiceView(false);
            // The contact picker gets the current ids and returns the new list under
            // DYNAMIC_ALT_INTENT.
            ARouter.getInstance().build("/im/TabSelectContactsActivity").withSerializable("alt_userid", (Serializable) mAltFriendList).withBoolean("AltFriends", true).navigation(this, DYNAMIC_ALT_INTENT);
        } else if (v == image_circle) {
            //圈子选择弹窗
            changeChatVoiceView(false);
            PopWindow(v);

        }else if (v == image_small_progress) {
            //游戏选择弹窗
            changeChatVoiceView(false);
            initSmallProgressView(v);

        } else if (v == tv_delete_circle) {//删除已添加的圈子
            // Removing the circle clears its name and code and unchecks every loaded circle, so
            // the popup no longer shows a selection.
            ll_show_circle.setVisibility(View.GONE);
            circle_name.setText("");
            circleName="";
            circleCode="";
            for (int i = 0; i < showAllCircles.size(); i++) {
                showAllCircles.get(i).setCheck(false);
            }
            if (allCircleAdapter != null) {
                allCircleAdapter.notifyDataSetChanged();
            }
        } else if (v == tv_delete_game) {//删除已添加的游戏
            // Removing the game clears its name and id and unchecks every loaded game.
            ll_show_game.setVisibility(View.GONE);
            game_name1.setText("");
            game_name = "";
            game_id = "";
            for (int i = 0; i < mGameDatas.size(); i++) {
                mGameDatas.get(i).setCheck(false);
            }
            allGameAdapter.notifyDataSetChanged();
        } else if (v == choose_video) {//选择视频
            changeChatVoiceView(false);
            chooseVideo();
        }
    }

    /**
     * Loads the circle list for the popup. It runs at start, on the popup's reload button and when
     * EventUpdateCircleList asks for an update.
     */
    @SuppressLint("CheckResult")
    private void initDate() {


        // The old list is cleared before the request goes out. The response appends only circles
        // whose order is "1" and marks circle_bean's circle as checked.
        if (showAllCircles != null && showAllCircles.size() > 0) {
            showAllCircles.clear();
        }
        DynamicHttpManager.getInstance().getCircleList(pageIndex, pageSize,"SYSTEM")
                .subscribe(result -> {
                    dismissProgressDialog();
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        // 添加数据
                        for (int i = 0; i < result.getData().size(); i++) {
                            if (result.getData().get(i).getOrder().equals("1")) {
                                showAllCircles.add(result.getData().get(i));
                            }
                        }

                        if (allCircleAdapter != null) {
                            allCircleAdapter.notifyDataSetChanged();
                        }
                        if(circle_bean!=null){
                            for (int i = 0; i < showAllCircles.size(); i++) {
                                if (circle_bean.getId().equals(showAllCircles.get(i).getId())) {
                                    showAllCircles.get(i).setCheck(true);
                                }
                            }

                        }

                    } else {
                        ToastUtil.showToast(mContext, result.getResultMsg());
                    }
                }, throwable -> {
                    dismissProgressDialog();
                    ToastUtil.showErrorNet(PublishActivity.this);
                });
    }

    @SuppressLint("CheckResult")
    private void initAllGame(String gameName, String scope) {

        // A progress dialog is shown for each search; both the success and the error path dismiss
        // it.
        showProgressDialog("");

        DynamicHttpManager.getInstance().getGameList(pageIndex, pageSize, "SYSTEM",gameName, scope)
                .subscribe(result -> {
                    //清空游戏数据
                    if (mGameDatas != null && mGameDatas.size() > 0) {
                        mGameDatas.clear();
                    }
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        if (result.getResultCode() == Result.CODE_SUCCESS) {
                            if (result.getData() != null && result.getData().size() > 0) {
                                show_no_game.setVisibility(View.GONE);

                                mGameDatas.addAll(result.getData());
                                // Passing mGameDatas itself keeps the adapter and the click
                                // handler on the same list.
                                allGameAdapter.setNewData(mGameDatas);
                                allGameAdapter.notifyDataSetChanged();
                                // The popup is shown each time a search returns games; an empty
                                // result only shows the no-game view.
                                popupWindow_small.showAtLocation(popupView_small, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                popupView_small.startAnimation(animation);
                            } else {
                                show_no_game.setVisibility(View.VISIBLE);
                            }

                            dismissProgressDialog();
                        }
                    } else {
                        dismissProgressDialog();
                        ToastUtil.showToast(mContext, result.getResultMsg());
                    }
                }, throwable -> {
                    dismissProgressDialog();
                    ToastUtil.showErrorNet(PublishActivity.this);
                });
    }

    /**
     * 显示圈子选择弹窗
     */
    private void PopWindow(View view) {
        // On a later open, confirm is enabled only while a circle is selected.
        if (null != popupWindow) {
            if (TextUtils.isEmpty(circleCode)) {
                confirm.setClickable(false);
                confirm.setTextColor(getResources().getColor(R.color.color_BDC2C8));
            } else {
                confirm.setTextColor(getResources().getColor(R.color.color_8873FE));
                confirm.setClickable(true);
            }
        }

        // The first call builds the circle popup, its list and its buttons; the popup is then
        // shown on every call.
        if (null == popupWindow) {
            popupView = View.inflate(this, R.layout.publish_show_cricle_view, null);
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            offnet_layout = popupView.findViewById(R.id.offnet_layout);
            reload_tv = popupView.findViewById(R.id.reload_tv);
            // The offline layout is shown when no circles have loaded yet.
            if (showAllCircles != null && showAllCircles.size() > 0) {
                offnet_layout.setVisibility(View.GONE);
            } else {
                offnet_layout.setVisibility(View.VISIBLE);
            }
            reload_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reload starts a new circle request, and the visibility below is set from the
                    // list as it stands at this point.
                    initDate();
                    if (showAllCircles != null && showAllCircles.size() > 0) {
                        offnet_layout.setVisibility(View.GONE);
                    } else {
                        offnet_layout.setVisibility(View.VISIBLE);
                    }
                    allCircleAdapter.notifyDataSetChanged();
                }
            });
            ll_choose_circle = popupView.findViewById(R.id.ll_choose_circle);
            ll_choose_circle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到圈子页面
                    startActivity(new Intent(PublishActivity.this, AllCircleActivity.class));
                }
            });
            popupView.getBackground().setAlpha(150);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    lighton();
                }
            });

            //------------初始化控件
            show_cricle = popupView.findViewById(R.id.show_cricle);
            close_pop = popupView.findViewById(R.id.close_pop);
            close_pop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            confirm = popupView.findViewById(R.id.confirm);
            confirm.setClickable(false);
            confirm.setTextColor(getResources().getColor(R.color.color_BDC2C8));
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm copies the chosen circle to the page row only when one is selected,
                    // then closes the popup.
                    if (!TextUtils.isEmpty(circleName)) {
                        circle_name.setText(circleName);
                        ll_show_circle.setVisibility(View.VISIBLE);
                    }
                    popupWindow.dismiss();
                }
            });
            if (showAllCircles != null && showAllCircles.size() > 0) {
                confirm.setVisibility(View.VISIBLE);
            } else {
                confirm.setVisibility(View.GONE);
            }
            allCircleAdapter = new ShowAllCircleAdapter(R.layout.show_all_circle_item, this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(
                    this, LinearLayoutManager.VERTICAL, false);
            show_cricle.setLayoutManager(layoutManager);
            show_cricle.setAdapter(allCircleAdapter);
            // The adapter works on showAllCircles itself, so later loads into that list appear
            // after a notify.
            allCircleAdapter.setNewData(showAllCircles);
            allCircleAdapter.notifyDataSetChanged();
            allCircleAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    // Single choice: the tapped circle is checked and its id and name become the
                    // selection; all others are unchecked.
                    for (int j = 0; j < showAllCircles.size(); j++) {
                        if (j == position) {
                            showAllCircles.get(j).setCheck(true);
                            circleCode = showAllCircles.get(j).getId();
                            circleName = showAllCircles.get(j).getCircleName();
                        } else {
                            showAllCircles.get(j).setCheck(false);
                        }
                    }
                    confirm.setTextColor(getResources().getColor(R.color.color_8873FE));
                    confirm.setClickable(true);
                    allCircleAdapter.notifyDataSetChanged();
                }
            });
            //瞄点位置的出现消失动画效果
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setDuration(200);
        }
        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupView.startAnimation(animation);
    }

    /**
     * 关闭圈子弹窗
     */
    private void lighton() {
        // Runs from the dismiss listener. By then the popup is no longer showing, so the isShowing
        // check keeps it from being dismissed twice.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 关闭游戏弹窗
     */
    private void lightonSmall() {
        if (popupWindow_small.isShowing()) {
            popupWindow_small.dismiss();
        }
    }

    /**
     * 关闭当前页面
     */
    private void finishActivity() {
        //发布按钮可用时先确认是否放弃发布，否则直接关闭当前页面
        if (mTvTitleRight.isEnabled()) {
            SelectionFrameDialog selectionFrame = new SelectionFrameDialog(this);

            // cancelClick closes the screen without publishing, while confirmClick only hides the
            // dialog and the user stays to keep editing.
            selectionFrame.setSomething(null, "你要放弃发布吗？", "", "", new SelectionFrameDialog.OnSelectionFrameClickListener() {

                @Override
                public void cancelClick() {
                    finish();
                }

                @Override
                public void confirmClick() {
                    selectionFrame.hide();
                }
            });
            selectionFrame.show();
        } else {
            finish();
        }
    }


    /**
     * Resets all voice state. A confirmed clip is removed and the post returns to type 1 with the
     * grid visible; playback is stopped, the recorder cancelled and the file deleted, and the
     * 60-second limit restored. Called from the delete buttons and from onPause.
     */
    private void deleteVoice() {
        if (mRelatChatWarpView.getVisibility() == View.VISIBLE) {
            mRelatChatWarpView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(com.evrinia.yueliao.module_base.funtion.audio.voice.VoicePlayer.instance().getVoiceMsgId())) {
                mChatVoice.stop();
            }
            mGridView.setVisibility(View.VISIBLE);
            type = 1;
            // Publish stays enabled when text is present.
            if (TextUtils.isEmpty(mEditText.getText().toString())) {
                mTvTitleRight.setTextColor(getResources().getColor(R.color.color_8C8C8C));
                mTvTitleRight.setEnabled(false);
            }
        }
        if (isPlaying) {
            mVoicePlayer.stop();
            ChangePlayVoice(false);
        }
        isRecording = false;
        isRecorded = false;
        isPlaying = false;
        mRecordManager.cancel();
        if (!TextUtils.isEmpty(mVoiceFinalPath)) {
            File file = new File(mVoiceFinalPath);
            // The path is cleared only when the file was found and deleted.
            if (file.exists()) {
                file.delete();
                mVoiceFinalPath = "";
            }
        }
        mBtnRecordDel.setVisibility(View.GONE);
        mBtnRecordSure.setVisibility(View.GONE);
        mBtnVoice.setBackgroundResource(R.drawable.btn_chat_voice_normal);
        mTvVoiceTip.setTextColor(getResources().getColor(R.color.color_929292));
        mTvVoiceTip.setText("");
        mCprogressVoice.setProgressMax(60);
        mCprogressVoice.setProgress(0);
        mCprogressVoice.setVisibility(View.GONE);
        mMaxRecordTime = 60; // 恢复最大录制时长
    }


    /**
     * Sends the post with whatever UploadTask stored. For a text-only post the media JSON fields
     * are still null.
     */
    private void sendDynamic() {
        showDefaultMessageProgressDialog();
        /**
         * 为已上传的图片数据补充宽高
         */
        JSONArray imageBeans2 = com.alibaba.fastjson.JSON.parseArray(mImageData);
        // Only when there is image JSON, that is after an image or video upload. Each entry gets
        // the width and height of the local photo at the same index, or, with no photos, of the
        // saved video cover.
        if (imageBeans2 != null) {
            imageBeanes.clear();
            for (int i = 0; i < imageBeans2.size(); i++) {
                object = (JSONObject) imageBeans2.get(i);
                imageBean = JSONObject.toJavaObject(object, ImageBean.class);
                // 待上传的图片数量
                if (mPhotoList.size() > 0) {
                    bitmap = BitmapFactory.decodeFile(mPhotoList.get(i));//创建一个Bitmap对象
                } else {
                    bitmap = BitmapFactory.decodeFile(imageSavePsth);
                }
                bit_width = bitmap.getWidth();
                bit_height = bitmap.getHeight();
                imageBean.setWidth("" + bit_width);
                imageBean.setHeight("" + bit_height);
                //这样把宽高添加到对应的imageBeans中
                imageBeanes.add(imageBean);
                // mImageData is rewritten on every pass, so after the last entry it holds the full
                // list with sizes.
                mImageData = imageBeanes.toString();//这样发布动态就可以使用了
            }
        }
        DynamicHttpManager.getInstance().sendDynamic(String.valueOf(type), String.valueOf(flag), mScopeBean, mAltFriendList, mAltFriendListInteger,
                mEditText.getText().toString(), mSubjectSelect, mVideoData, mImageData, mLoactionResult, mCbBan, mRecordData,circleName,circleCode,game_name,game_id)
                .subscribe(result -> {
                    dismissProgressDialog();
                    // On success, the created post's JSON and the circle code are returned as the
                    // result, topic and circle pages are notified through EventBus, and the screen
                    // closes. On failure it stays open with the server message.
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        String jsonStr = new Gson().toJson(result.getData());
                        ToastUtil.showToast(mContext, "");
                        Intent intent = new Intent();
                        intent.putExtra("circleCode",""+circleCode);
                        intent.putExtra("jsonstr", jsonStr);
                        setResult(RESULT_OK, intent);

                        if (!TextUtils.isEmpty(topicName)) {//从话题中发布-则发广播给话题詳情刷新数据
                            EventMessageObj.EventSquare eventSquare = new EventMessageObj.EventSquare();
                            eventSquare.setBean(jsonStr);
                            EventBus.getDefault().post(eventSquare);

                        }
                        if (!TextUtils.isEmpty(source) && source.equals("top")) {//从圈子詳情中发布动态-则发广播给圈子詳情刷新数据
                            EventBus.getDefault().post(new EventMessageObj.EventUpdateCircleDetails(true, circle_bean.getCircleName()));

                        }
                        finish();
                    } else {
                        ToastUtil.showToast(mContext, result.getResultMsg());
                    }
                }, throwable -> {
                    dismissProgressDialog();
                    ToastUtil.showErrorNet(PublishActivity.this);
                });
    }

    /**
     * Sends the forward with the rebuilt chain in mForwardData and the same extras as a normal
     * post; there is no upload step.
     */
    private void forwardDynamic() {
        showDefaultMessageProgressDialog();
        DynamicHttpManager.getInstance().forwardDynamic(mDynamicData, mForwardData, String.valueOf(type), String.valueOf(flag), mScopeBean,
                mAltFriendList, mAltFriendListInteger, mEditText.getText().toString(), mSubjectSelect, mVideoData, mImageData,
                mLoactionResult, mCbBan, mRecordData,circleName,circleCode,game_name,game_id)
                .subscribe(result -> {
                    dismissProgressDialog();
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        ToastUtil.showToast(mContext, "");

                        if (share) {
                            EventBus.getDefault().post(new EventMessageObj.EventAddShare(true, "1"));
                        }
                        // For flag 4, the link body from the inner post is copied into the outer
                        // body before the post is returned to the caller. Empty strings stand in
                        // for a missing link body.
                        if (flag == 4) {
                            DynamicBean bean = result.getData();
                            // 外链分享
                            if (bean.getTransmitBody() != null) {
                                String title = "";
                                String uri = "";
                                String iconUri = "";
                                if (bean.getTransmitBody().getFiveLinkbody() != null) {
                                    title = bean.getTransmitBody().getFiveLinkbody().getTitle();
                                    uri = bean.getTransmitBody().getFiveLinkbody().getUri();
                                    iconUri = bean.getTransmitBody().getFiveLinkbody().getIconUri();
                                }
                                PublicMessageBean.Body.FiveLinkBody fiveLinkBody = new PublicMessageBean.Body.FiveLinkBody();
                                fiveLinkBody.setTitle(title);
                                fiveLinkBody.setUri(uri);
                                fiveLinkBody.setIconUri(iconUri);
                                bean.getBody().setFiveLinkbody(fiveLinkBody);
                            }
                            Intent intent = new Intent();
                            intent.putExtra("dynamic_message", bean);
                            setResult(RESULT_OK, intent);
                        } else if (flag == 6) {
                            DynamicBean bean = result.getData();
                            EventBus.getDefault().post(bean);
                        }
                        finish();
                    } else {
                        ToastUtil.showToast(mContext, result.getResultMsg());
                    }
                }, ex -> {
                    dismissProgressDialog();
                    ToastUtil.showErrorNet(PublishActivity.this);
                });
    }

    /**
     * 加载系统默认的数据
     */
    private void loadDefaultSubject(boolean isShow) {
        DialogUtil.showDefaulteMessageProgressDialog(this);

        DynamicHttpManager.getInstance().getTopicList()
                .subscribe(result -> {
                    DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        List<SubjectItemBean> subjectItemBeanList = result.getData() != null ? result.getData() : new ArrayList<SubjectItemBean>();
                        if (mSubjectDefault.size() > 0) {
                            mSubjectDefault.clear();
                        }
                        // Topics already chosen keep their flag across reloads, because each
                        // matching new item is flagged before it replaces the old list.
                        if (mSubjectSelect.size() > 0) {
                            for (int j = 0; j < mSubjectSelect.size(); j++) {
                                for (int k = 0; k < subjectItemBeanList.size(); k++) {
                                    if (subjectItemBeanList.get(k).getTopicName().equals(mSubjectSelect.get(j))) {
                                        subjectItemBeanList.get(k).setSelect(true);
                                        break;
                                    }
                                }
                            }
                        }
                        // The default list is replaced in place, since the adapter holds this same
                        // list.
                        mSubjectDefault.addAll(subjectItemBeanList);
                        mSubjectDefaultItemAdapter.notifyDataSetChanged();
                        if (isShow) {
                            bottomSheetDialog.show();
                        } else {
                            // Preselection from a topic page: topicName is added only when the
                            // server list contains it.
                            for (int i = 0; i < subjectItemBeanList.size(); i++) {
                                if (subjectItemBeanList.get(i).getTopicName().equals(topicName)) {
                                    mSubjectSelect.add(topicName);
                                    mSelectSubjectItemAdapter.notifyDataSetChanged();
                                    mSelectSubjectItemDynamicAdapter.notifyDataSetChanged();
                                    mEtitAddSubject.setText("");
                                    mTvSubjectAdd.setTextColor(getResources().getColor(R.color.blue));
                                    mTvSubjectAdd.setEnabled(true);
                                }
                            }
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 200);
                    } else {
                        ToastUtil.showToast(PublishActivity.this, result.getResultMsg());
                    }
                }, throwable -> {
                    DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                    ToastUtil.showToast(PublishActivity.this, throwable.getMessage());
                });
    }

    /**
     * 添加新的话题
     *
     * @param topicName 话题名称
     */
    private void addSubject(String topicName) {
        DialogUtil.showDefaulteMessageProgressDialog(this);

        DynamicHttpManager.getInstance().addSubject(topicName)
                .subscribe(result -> {
                    DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        // On success the server's spelling of the name is added.
                        mSubjectSelect.add(result.getData().getTopicName());
                        mSelectSubjectItemAdapter.notifyDataSetChanged();
                        mSelectSubjectItemDynamicAdapter.notifyDataSetChanged();
                        mEtitAddSubject.setText("");
                        mTvSubjectAdd.setTextColor(getResources().getColor(R.color.blue));
                        mTvSubjectAdd.setEnabled(true);
                    } else if (result.getResultCode() == 0) {
                        for (int i = 0; i < mSubjectSelect.size(); i++) {
                            if (mSubjectSelect.get(i).equals(topicName)) {
                                ToastUtil.showToast(PublishActivity.this, result.getResultMsg());
                                return;
                            }
                        }
                        mSubjectSelect.add(topicName);
                        mSelectSubjectItemAdapter.notifyDataSetChanged();
                        mSelectSubjectItemDynamicAdapter.notifyDataSetChanged();
                        mEtitAddSubject.setText("");
                        mTvSubjectAdd.setTextColor(getResources().getColor(R.color.blue));
                        mTvSubjectAdd.setEnabled(true);
                    } else {
                        ToastUtil.showToast(PublishActivity.this, result.getResultMsg());
                    }
                }, throwable -> {
                    DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                    ToastUtil.showToast(PublishActivity.this, throwable.getMessage());
                });
    }

    // =====================================================Voice start

    /**
     * 语音按钮显示
     */
    public void showVoiceBtn() {
        // Recording is refused while CallChatUtil reports voice in use. Otherwise the keyboard is
        // closed and the panel opens 200 ms later.
        if (CallChatUtil.isVoiceOpen()) {
            ToastUtil.showToast(mContext, R.string.tips_voice_error);
            return;
        }
        closeKeyboard();// 关闭键盘
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                changeChatVoiceView(true);
            }
        }, 200);
    }

    /**
     * 隐藏键盘
     */
    private void closeKeyboard() {
        // Uses the text field's window token, so it works whichever view holds focus.
        mInputManager.hideSoftInputFromWindow(mEditText.getApplicationWindowToken(), 0);
    }

    /**
     * 语音按钮是否打开
     *
     * @return
     */
    private boolean isVoiceShow() {
        // Any visibility other than GONE, including INVISIBLE, counts as shown; a panel not yet
        // found counts as hidden.
        return mLayoutDynamicVoice != null && mLayoutDynamicVoice.getVisibility() != View.GONE;
    }

    /**
     * 改变语音显示View的开关
     *
     * @param visible
     */
    private void changeChatVoiceView(boolean visible) {
        boolean isShow = isVoiceShow();
        // Hiding an already hidden panel returns early, so callers may call this freely.
        if (!visible && isShow == visible) {
            return;
        }
        if (visible == true) {
            mLayoutDynamicVoice.setVisibility(View.VISIBLE);
            // The current icon is saved in the view's tag before the active icon is set. When
            // hiding, a Drawable tag is put back and anything else falls back to the plain voice
            // icon.
            Drawable srcDrawable = mImgVoice.getDrawable();
            mImgVoice.setTag(srcDrawable);
            mImgVoice.setImageResource(R.drawable.icon_voice_active);

            Map<Integer, Integer> map = new HashMap<Integer, Integer>();
            map.put(R.id.image_voice, R.drawable.icon_voice_active);
            mImgVoice.setTag(map);
        } else {
            mLayoutDynamicVoice.setVisibility(View.GONE);
            Object tagObject = mImgVoice.getTag();
            if (tagObject != null && tagObject instanceof Drawable) {
                Drawable srcDrawable = (Drawable) tagObject;
                mImgVoice.setImageDrawable(srcDrawable);
            } else {
                mImgVoice.setImageResource(R.drawable.icon_voice);
            }
        }
    }

    /**
     * 开始录制音频
     *
     * @param isRecording
     */
    private void changeRecorded(boolean isRecording) {
        this.isRecording = true;
        if (isRecording) {
            mBtnVoice.setBackgroundResource(R.mipmap.icon_btn_record_stop);
            mCprogressVoice.setProgress(0);
            mCprogressVoice.setVisibility(View.GONE);
        } else {
            mBtnVoice.setBackgroundResource(R.mipmap.icon_btn_record_play);
            mMaxRecordTime = mLastRecordTime;// 录音结束，更新最大可录制时长
        }
    }

    /**
     * Keeps isPlaying and the button icon in step; every stop path goes through here.
     */
    private void ChangePlayVoice(boolean isPlay) {
        isPlaying = isPlay;
        if (isPlay) {
            mBtnVoice.setBackgroundResource(R.mipmap.icon_btn_record_stop);
        } else {
            mBtnVoice.setBackgroundResource(R.mipmap.icon_btn_record_play);
        }
    }

    /**
     * Recorder callbacks: they update the button, tip text and progress ring, and end recording at
     * the time limit.
     */
    private RecordStateListener recordStateListener = new RecordStateListener() {
        @Override
        public void onRecordStarting() {
            Log.e("", "onRecordStarting");

        }

        @Override
        public void onRecordStart() { // 开始录制的时候
            Log.e("", "onRecordStart");
            changeRecorded(true);
        }

        @Override
        public void onRecordFinish(String finishRecordPath) { // 录制完成
            Log.e("", "onRecordFinish");
            changeRecorded(false);

            File audioFile = new File(finishRecordPath); // 得到录制的文件
            if (audioFile.exists()) {
                // The path is kept only when the recorder's file exists, so an upload of type 3
                // without it returns code 2.
                mVoiceFinalPath = finishRecordPath;
            }
        }

        @Override
        public void onRecordCancel() { // 取消录制
            Log.e("", "onRecordCancel");
        }

        @Override
        public void onRecordVolumeChange(int volume) { // 实时监听音量大小
            Log.e("", "onRecordVolumeChange");
        }

        @Override
        public void onRecordTimeChange(int recordTime) { // 实时监听音频时间，可以设置长度限制
            Log.e("", "onRecordTimeChange：" + recordTime);
            // Example: a 60-second limit at 45 seconds leaves 15; at 60 it reaches 0 and the
            // branch below stops recording.
            mLastRecordTime = mMaxRecordTime - recordTime;
            mTvVoiceTip.setText(recordTime + "");
            mTvVoiceTip.setTextColor(getResources().getColor(R.color.blue));
            RecordTime = recordTime;

            if (mLastRecordTime <= 0) {
                // The same steps as a manual stop: mark as recorded, stop, hide the ring, show
                // delete and confirm.
                isRecorded = true;
                mRecordManager.stop();
                mCprogressVoice.setProgress(0);
                mCprogressVoice.setVisibility(View.GONE);
                mBtnRecordDel.setVisibility(View.VISIBLE);
                mBtnRecordSure.setVisibility(View.VISIBLE);
            } else {
                mCprogressVoice.setVisibility(View.VISIBLE);
                mCprogressVoice.setProgress(recordTime);
            }
        }

        @Override
        public void onRecordTooShoot() { // 录制时间过短
            Log.e("", "onRecordTooShoot");
            // A recording that is too short or fails resets the button to its idle look and clears
            // isRecording, so the next tap starts again.
            changeRecorded(false);
            isRecording = false;
            mBtnVoice.setBackgroundResource(R.drawable.btn_chat_voice_normal);
            Toast.makeText(PublishActivity.this, getString(R.string.tip_record_time_too_short), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRecordError() { // 录制错误
            Log.e("", "onRecordError");
            changeRecorded(false);
            isRecording = false;
            mBtnVoice.setBackgroundResource(R.drawable.btn_chat_voice_normal);
            String error = CallChatUtil.isVoiceOpen() ? getString(R.string.tips_voice_error) :
                    getString(R.string.tip_voice_record_error);
            Toast.makeText(PublishActivity.this, error, Toast.LENGTH_SHORT).show();
        }
    };

    //播放录音
    private void playVoice() {
        isPlaying = false;
        mVoicePlayer = null;
        mVoicePlayer = new VoicePlayer(this);
        mVoicePlayer.play(mVoiceFinalPath);

        mVoicePlayer.setOnFinishPlayListener(new VoicePlayer.OnFinishPlayListener() {
            @Override
            public void onFinishPlay() {
                ChangePlayVoice(false);
                mCprogressVoice.setProgress(0);
                mCprogressVoice.setVisibility(View.GONE);
                mTvVoiceTip.setText(RecordTime + "");
            }

            @Override
            public void onSecondsChange(int seconds) {
                Log.e("onSecondsChange", seconds + "");
                // The player reports milliseconds; they are turned into whole seconds.
                seconds = seconds / 1000;
                mCprogressVoice.setVisibility(View.VISIBLE);
                // The first second sets a tiny non-zero value, so the ring shows some progress at
                // once.
                if (seconds == 0) {
                    mCprogressVoice.setProgress(0.1f);
                } else {
                    mCprogressVoice.setProgress(seconds);
                }
                // The tip counts down: a 12-second clip at 5000 ms shows 7.
                mTvVoiceTip.setText((RecordTime - seconds) + "");
                mTvVoiceTip.setTextColor(getResources().getColor(R.color.blue));
            }
        });
    }

    // =====================================================Voice end


    //  按返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through finishActivity, and super is not called for it, so the dialog
        // decides whether the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; cancelled pickers leave the state as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == DYNAMIC_LOCATION_INTENT) {
                // The place is read from the "LoactionResult" extra, and its name fills the
                // location text.
                mLoactionResult = data.getParcelableExtra("LoactionResult");
                mTvLocationwhere.setText(mLoactionResult.getName());
                mTvLocationwhere.setTextColor(getResources().getColor(R.color.color_00477C));
                mViewLocationLine.setVisibility(View.VISIBLE);
                mImgLocationClose.setVisibility(View.VISIBLE);
            } else if (requestCode == REQUEST_CODE_SELECT_TYPE) {
                mScopeBean = data.getParcelableExtra("DynamicScopeBean");
                if (mScopeBean != null) {
                    // The icon follows the returned visibility value. Public resets the text to
                    // grey, and unlisted values keep the previous text and icon.
                    int visibleType = mScopeBean.getVisible();
                    mTvVisibleStatus.setTextColor(getResources().getColor(R.color.color_00477C));
                    switch (visibleType) {
                        case 1:
                            //公开
                            mTvVisibleStatus.setText(R.string.publics);
                            mImgVisibleStatus.setBackgroundResource(R.mipmap.icon_open);
                            mTvVisibleStatus.setTextColor(getResources().getColor(R.color.color_8C8C8C));
                            break;
                        case 2:
                            //私密
                            mTvVisibleStatus.setText(R.string.privates);
                            mImgVisibleStatus.setBackgroundResource(R.mipmap.icon_private);
                            break;
                        case 3:
                            //部分可见
                            mTvVisibleStatus.setText("");
                            mImgVisibleStatus.setBackgroundResource(R.mipmap.icon_part);
                            break;
                        case 4:
                            //不给谁看
                            mTvVisibleStatus.setText("");
                            mImgVisibleStatus.setBackgroundResource(R.mipmap.icon_partno);
                            break;
                        case 6:
                            // 粉丝可见
                            mTvVisibleStatus.setText(R.string.fens);
                            mImgVisibleStatus.setBackgroundResource(R.mipmap.icon_fans);
                            break;
                    }
                }
            } else if (requestCode == DYNAMIC_ALT_INTENT) {
                // The returned ids replace the list; the mention icon and count badge follow its
                // size.
                List<String> alt_UserIds = (List<String>) data.getSerializableExtra("AltFriendIdList");
                if (mAltFriendList.size() > 0) {
                    mAltFriendList.clear();
                }
                mAltFriendList.addAll(alt_UserIds);
                if (mAltFriendList.size() > 0) {
                    // 已艾特状态
                    mImgAlt.setBackgroundResource(R.mipmap.alt_active);
                    mTvAltNumble.setVisibility(View.VISIBLE);
                    mTvAltNumble.setText(String.valueOf(mAltFriendList.size()));
                } else {
                    mImgAlt.setBackgroundResource(R.mipmap.alt);
                    mTvAltNumble.setVisibility(View.GONE);
                }
            } else if (requestCode == REQUEST_CODE_PICK_PHOTO) {
                if (data != null) {
                    List<String> pathList = Matisse.obtainPathResult(data);
                    // The first returned path decides the branch. Images go through album; a video
                    // is refused when photos are attached, and only the first one is used.
                    if (MediaFileUtil.isImageFileType(pathList.get(0))) {
                        album(pathList, false);
                    } else {
                        if (mPhotoList != null && mPhotoList.size() > 0) {
                            ToastUtil.showToast(mContext, "图片和视频不能同时上传");
                            return;
                        }
                        if (pathList.size() > 1) {
                            ToastUtil.showToast(mContext, "视频只能上传1个");
                        }
                        // Several videos only show a toast, and the first is attached anyway.
                        ShowVideoChoose(pathList.get(0));
                    }
                } else {
                    ToastUtil.showToast(PublishActivity.this, R.string.c_photo_album_failed);
                }
            } else if (requestCode == REQUEST_CODE_PICK_VIDEO) {
                if (data != null) {
                    List<String> pathList = Matisse.obtainPathResult(data);
                    if (pathList.size() > 1) {
                        ToastUtil.showToast(mContext, "视频只能上传1个");
                    }
                    ShowVideoChoose(pathList.get(0));
                } else {
                    ToastUtil.showToast(PublishActivity.this, R.string.c_photo_album_failed);
                }
            } else if (requestCode == REQUEST_MICROPHONE_CODE) {
                // Back from the settings screen, the permission is checked again before
                // continuing.
                if (PermissionUtil.checkSelfPermissions(this, Manifest.permission.RECORD_AUDIO)) {
                    showVoiceBtn();
                }
            } else if (requestCode == REQUEST_CAMERA_VIDEO) {
                if (PermissionUtil.checkSelfPermissions(this, Manifest.permission.CAMERA)) {
                    openVideo();
                }
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms, boolean allGranted) {
        // Runtime request code 1 is the microphone and 2 the camera; nothing happens unless all
        // asked permissions were granted.
        if (allGranted) {
            if (requestCode == 1) {
                showVoiceBtn();
            } else if (requestCode == 2) {
                openVideo();
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean hasDenied) {
        // When PermissionUtil.deniedRequestPermissionsAgain is true, a dialog offers the app
        // settings screen with the matching settings request code; otherwise a toast names the
        // permission. The name comes from the first denied permission.
        if (PermissionUtil.deniedRequestPermissionsAgain(this, perms.toArray(new String[perms.size()]))) {
            String permissionName = "";
            if (perms.get(0).endsWith(Manifest.permission.RECORD_AUDIO)) {
                permissionName = getString(R.string.permission_microphone);
            } else if (perms.get(0).endsWith(Manifest.permission.CAMERA)) {
                permissionName = getString(R.string.permission_photo);
            }
            TipDialog tipDialog = new TipDialog(this);
            tipDialog.setmConfirmOnClickListener(getString(R.string.tip_reject_permission_place_holder, permissionName),
                    new TipDialog.ConfirmOnClickListener() {
                        @Override
                        public void confirm() {
                            if (requestCode == 1) {
                                PermissionUtil.startApplicationDetailsSettings(PublishActivity.this, REQUEST_MICROPHONE_CODE);
                            } else if (requestCode == 2) {
                                PermissionUtil.startApplicationDetailsSettings(PublishActivity.this, REQUEST_CAMERA_VIDEO);
                            }
                        }
                    });
            tipDialog.show();
        } else {
            String permissionName = "";
            if (perms.get(0).endsWith(Manifest.permission.RECORD_AUDIO)) {
                permissionName = getString(R.string.permission_microphone);
            } else if (perms.get(0).endsWith(Manifest.permission.CAMERA)) {
                permissionName = getString(R.string.permission_photo);
            }
            ToastUtil.showToast(this, getString(R.string.tip_permission_reboot_place_holder, permissionName));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends recording and playback and stops the shared voice view before unregistering from
        // EventBus, so no callback reaches this screen after it is gone.
        if (isRecording) {
            mRecordManager.cancel();
        }

        if (isPlaying) {
            mVoicePlayer.stop();
        }

        if (!TextUtils.isEmpty(com.evrinia.yueliao.module_base.funtion.audio.voice.VoicePlayer.instance().getVoiceMsgId())) {
            mChatVoice.stop();
        }
        //销毁Bitmap资源
        mThumbBmp = null;
        bitmap = null;
        EventBus.getDefault().unregister(this);//注销EventBus
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to PermissionUtil, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 打开图片选择器
     */
    private void openPhoto() {
        // Image mode opens Matisse for images only; other modes open it for videos. Both return
        // under REQUEST_CODE_PICK_PHOTO and allow 9 minus the photos already attached.
        if (!TextUtils.isEmpty(public_type) && public_type.equals("1")) {
            //文字 - 图片
            Matisse.from(PublishActivity.this)
                    .choose(MimeType.ofImage())
                    .countable(true)
                    .maxSelectable(9 - mPhotoList.size())
                    .capture(false)
                    .showSingleMediaType(true)
                    .theme(R.style.Matisse_Dracula)
                    .originalEnable(true)
                    .maxOriginalSize(1024)
                    .captureStrategy(new com.zhihu.matisse.internal.entity.CaptureStrategy(true, ""))
                    .imageEngine(new com.zhihu.matisse.engine.impl.GlideEngine())
                    .forResult(REQUEST_CODE_PICK_PHOTO);
        } else {
            Matisse.from(PublishActivity.this)
                    .choose(MimeType.ofVideo())
                    .countable(true)
                    .maxSelectable(9 - mPhotoList.size())
                    .capture(false)
                    .showSingleMediaType(true)
                    .theme(R.style.Matisse_Dracula)
                    .originalEnable(true)
                    .maxOriginalSize(1024)
                    .captureStrategy(new com.zhihu.matisse.internal.entity.CaptureStrategy(true, ""))
                    .imageEngine(new com.zhihu.matisse.engine.impl.GlideEngine())
                    .forResult(REQUEST_CODE_PICK_PHOTO);
        }

    }

    /**
     * 打开视频选择器
     */
    private void chooseVideo() {
        // Video picker for the video entry button; its result returns under
        // REQUEST_CODE_PICK_VIDEO and only the first path is used.
        Matisse.from(PublishActivity.this)
                .choose(MimeType.ofVideo())
                .countable(true)
                .maxSelectable(9 - mPhotoList.size())
                .capture(false)
                .showSingleMediaType(true)
                .theme(R.style.Matisse_Dracula)
                .originalEnable(true)
                .maxOriginalSize(1024)
                .captureStrategy(new com.zhihu.matisse.internal.entity.CaptureStrategy(true, ""))
                .imageEngine(new com.zhihu.matisse.engine.impl.GlideEngine())
                .forResult(REQUEST_CODE_PICK_VIDEO);
    }


    /**
     * 打开相机拍照或录像
     */
    private void openVideo() {
        // Opens the photo camera or the video recorder, depending on public_type, or on type when
        // public_type is missing. It is started without a request code, so its results do not pass
        // through onActivityResult.
        if (PermissionUtil.checkSelfPermissions(this, Manifest.permission.CAMERA)) {
            Intent camera = new Intent();
            if (!TextUtils.isEmpty(public_type)) {
                if (public_type.equals("1")) {//文字/图片
                    // The photo camera is refused once nine photos are attached.
                    if (mPhotoList.size() >= 9) {//限制长度不能超过9张图片
                        ToastUtil.showToast(mContext, "最多只能上传9张图片，请先删除");
                        return;
                    }
                    camera.setClass(this, EasyCameraActivity.class);
                } else {//文字/视频
                    camera.setClass(this, VideoRecorderActivity.class);
                    camera.putExtra("public_type", public_type);
                    camera.putExtra("Dynamic", true);
                }
            } else {
                if (type == 2) {
                    if (mPhotoList.size() >= 9) {
                        ToastUtil.showToast(mContext, "最多只能上传9张图片，请先删除");
                        return;
                    }
                    camera.setClass(this, EasyCameraActivity.class);
                } else {
                    camera.setClass(this, VideoRecorderActivity.class);
                    camera.putExtra("public_type", public_type);
                    camera.putExtra("Dynamic", true);
                }
            }
            startActivity(camera);
        } else {
            PermissionUtil.requestPermissions(this, 2, Manifest.permission.CAMERA);
        }
    }

    /**
     * 使用eventbus实时更新
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventGPU(EventMessageObj.EventGPU event) {
        // Adds a photo path sent over EventBus. Redrawing the grid through getView also sets type
        // and the publish button.
        mPhotoList.add(event.event);
        mAdapter.notifyDataSetInvalidated();
    }

    /**
     * 刷新视频
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(EventMessageObj.EventLocalVideoFile event) {
        // A local video sent over EventBus goes through the same 60-second check as a picked one.
        ShowVideoChoose(event.file.getPath());
    }


    /**
     * 刷新圈子列表
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventUpdateCircleList(EventMessageObj.EventUpdateCircleList event) {
        // Refetches the circle list only when the event asks for it.
        if (event.isUpdate()) {
            //获取圈子数据列表
            initDate();
        }

    }


    /**
     * 刷新视频文件数据
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventVideoFile(EventMessageObj.EventVideoFile event) {
        //保存拍摄的视频文件
        VideoFile videoFile = new VideoFile();
        // The recorded file is stored through VideoFileDao for the current user, then checked for
        // an empty or missing path before it is attached.
        videoFile.setCreateTime(TimeUtil.f_long_2_str(System.currentTimeMillis()));
        videoFile.setFileLength(event.timelen);
        videoFile.setFileSize(event.length);
        videoFile.setFilePath(event.path);
        videoFile.setOwnerId(CoreManager.getSelf(mContext).getUserId());
        VideoFileDao.getInstance().addVideoFile(videoFile);
        String path = event.path;
        if (TextUtils.isEmpty(path)) {
            ToastUtil.showToast(PublishActivity.this, R.string.record_failed);
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            ToastUtil.showToast(PublishActivity.this, R.string.record_failed);
            return;
        }
        ShowVideoChoose(path);
    }


    /**
     * Shows a video in the picked-video area with a thumbnail drawn into the player. Unlike
     * ShowVideoChoose, it neither makes mThumbBmp nor sets up playback.
     */
    private void ShowVideoView(String videoFile) {
        mVideoFilePath = videoFile;
        int timeLen = VideoUtil.getLocalVideoDuration(mVideoFilePath) / 1000;

        if (timeLen > 60) {
            ToastUtil.showToast(mContext, "目前只支持上传1分钟以内的短视频");
            return;
        }
        ThumbnailUtil.displayVideoThumb(mContext, mVideoFilePath, iv_choose_video.thumbImageView);
        type = 4;
        mTvTitleRight.setTextColor(getResources().getColor(R.color.blue));
        mTvTitleRight.setEnabled(true);
        mGridView.setVisibility(View.GONE);
        choose_video.setVisibility(View.GONE);
        tv_choose_video_time.setText(VideoUtil.getVideoDurationStr(VideoUtil.getLocalVideoDuration(mVideoFilePath)));
        mLayoutVideo.setVisibility(View.GONE);
        rt_choose_video.setVisibility(View.VISIBLE);

        if (isVoiceShow()) {
            changeChatVoiceView(false);
        }
    }

    /**
     * Main path for attaching a video. It rejects videos over 60 seconds after integer division of
     * the millisecond duration: 60999 ms counts as 60 and passes, 61000 ms fails. It then makes
     * the cover bitmap for upload, sets up the player, switches to type 4 and enables publish.
     */
    private void ShowVideoChoose(String videoFile) {
        mVideoFilePath = videoFile;
        int timeLen = VideoUtil.getLocalVideoDuration(mVideoFilePath) / 1000;

        if (timeLen > 60) {
            ToastUtil.showToast(mContext, "目前只支持上传1分钟以内的短视频");
            mVideoFilePath = "";
            return;
        }
        ThumbnailUtil.displayVideoThumb(mContext, mVideoFilePath, iv_choose_video.thumbImageView);
        // mThumbBmp is what UploadTask saves and uploads as the cover.
        mThumbBmp = ThumbnailUtil.makeThumb(mVideoFilePath);
        iv_choose_video.setUp(mVideoFilePath, 0, "");
        type = 4;
        mTvTitleRight.setTextColor(getResources().getColor(R.color.blue));
        mTvTitleRight.setEnabled(true);
        mGridView.setVisibility(View.GONE);

        choose_video.setVisibility(View.GONE);
        tv_choose_video_time.setText(VideoUtil.getVideoDurationStr(VideoUtil.getLocalVideoDuration(mVideoFilePath)));
        mLayoutVideo.setVisibility(View.GONE);
        rt_choose_video.setVisibility(View.VISIBLE);

        if (isVoiceShow()) {
            changeChatVoiceView(false);
        }
    }

    /**
     * Attaches a video to the mLayoutVideo area, whose delete icon also clears the uploaded video
     * and image JSON. Same 60-second check as ShowVideoChoose.
     */
    private void ShowVideoImage(String videoFile) {
        mVideoFilePath = videoFile;
        //显示视频时长
        int timeLen = VideoUtil.getLocalVideoDuration(mVideoFilePath) / 1000;
        if (timeLen > 60) {
            ToastUtil.showToast(mContext, "目前只支持上传1分钟以内的短视频");
            return;
        }
        ThumbnailUtil.displayVideoThumb(mContext, mVideoFilePath, mPlayVideo.thumbImageView);
        mThumbBmp = ThumbnailUtil.makeThumb(mVideoFilePath);
        mPlayVideo.setUp(mVideoFilePath, 0, "");
        type = 4;
        mTvTitleRight.setTextColor(getResources().getColor(R.color.blue));
        mTvTitleRight.setEnabled(true);
        mGridView.setVisibility(View.GONE);

        mTvVideoTime.setText(VideoUtil.getVideoDurationStr(VideoUtil.getLocalVideoDuration(mVideoFilePath)));
        mLayoutVideo.setVisibility(View.VISIBLE);


        if (isVoiceShow()) {
            changeChatVoiceView(false);
        }
    }

    /**
     * With isReplace true the paths are added as they are. Otherwise files with an extension
     * outside the list are added uncompressed, and the rest are compressed by Luban.
     */
    private void album(List<String> list, boolean isReplace) {
        // 拿到原图和压缩图路径，并显示在UI上
        // 不支持压缩的文件从list中剥离出来
        List<File> fileList = new ArrayList<>();
        if (isReplace) {
            Log.e("", "原图上传，不压缩，选择原文件路径");
            for (int i = 0; i < list.size(); i++) {
                mPhotoList.add(list.get(i));
                mAdapter.notifyDataSetInvalidated();
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                List<String> supportedTypeList = Arrays.asList("jpg", "jpeg", "png", "", "gif");
                // A path is supported when it ends with any entry of the list; unsupported paths
                // move to fileList and out of list.
                boolean isSupported = false;
                for (int j = 0; j < supportedTypeList.size(); j++) {
                    if (list.get(i).endsWith(supportedTypeList.get(j))) {
                        isSupported = true;
                        break;
                    }
                }
                if (!isSupported) {
                    File origin = new File(list.get(i));
                    fileList.add(origin);
                    list.remove(i);
                }
            }

            if (fileList.size() > 0) {
                // 不压缩的文件直接添加
                for (File file : fileList) {
                    mPhotoList.add(file.getPath());
                    mAdapter.notifyDataSetInvalidated();
                }
            }
            // ignoreBy(100) leaves files under 100 KB uncompressed. Each compressed file is added
            // when onSuccess fires, and onError adds nothing, so a failed file never reaches the
            // grid.
            Luban.with(this)
                    .load(list)
                    .ignoreBy(100)                    //设置忽略大小
                    .setCompressListener(new top.zibin.luban.OnCompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(File file) {
                            mPhotoList.add(file.getPath());
                            mAdapter.notifyDataSetInvalidated();
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    }).launch(); //启动压缩
        }

    }


    /**
     * GridView图片上传的适配器
     */
    private class GridViewAdapter extends BaseAdapter {

        /**
         * 根据有无图片显示item数量
         *
         * @return GridView的Item数量。
         */
        @Override
        public int getCount() {
            // Example: 3 photos give 4 cells, the last being the add tile; with 9 the add tile is
            // dropped and 9 cells remain.
            if (mPhotoList.size() >= 9) {
                return 9;
            } else {
                return mPhotoList.size() + 1;
            }
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is a photo and 1 the add tile. With no photos the single cell is the add
            // tile; with nine every cell is a photo.
            if (mPhotoList.size() == 0) {
                return 1;
            } else if (mPhotoList.size() < 9) {
                if (position < mPhotoList.size()) {
                    return 0;
                } else {
                    return 1;
                }
            } else {
                return 0;
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new view is inflated for every cell and convertView is not reused, so each delete
            // listener holds its own position.
            convertView = LayoutInflater.from(PublishActivity.this).inflate(R.layout.layout_circle_add_more_item_temp, parent, false);
            RoundedImageView picImg = (RoundedImageView) convertView.findViewById(R.id.iv);
            final ImageView img_del = (ImageView) convertView.findViewById(R.id.image_delete);

            // Rendering decides the post kind: any photo means type 2 with publish on and the
            // voice panel closed. No photos means type 1, with publish off when the text is empty.
            if (mPhotoList.size() > 0) {
                type = 2;
                mTvTitleRight.setTextColor(getResources().getColor(R.color.blue));
                mTvTitleRight.setEnabled(true);
                // 关闭录音
                if (isVoiceShow()) {
                    changeChatVoiceView(false);
                }
            } else {
                type = 1;
                if (TextUtils.isEmpty(mEditText.getText().toString())) {
                    mTvTitleRight.setTextColor(getResources().getColor(R.color.color_8C8C8C));
                    mTvTitleRight.setEnabled(false);
                }
            }
            if (getItemViewType(position) == 0) {
                Glide.with(PublishActivity.this).load(mPhotoList.get(position))
                        .override(150, 150)
                        .error(R.drawable.pic_error)
                        .into(picImg);
                img_del.setVisibility(View.VISIBLE);
                img_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing by position then invalidating redraws the grid; the new count
                        // and types come from mPhotoList.
                        mPhotoList.remove(position);
                        notifyDataSetInvalidated();
                    }
                });
            } else {
                img_del.setVisibility(View.GONE);
                picImg.setImageResource(R.mipmap.img_addimg);
            }
            return convertView;
        }
    }

    /**
     * Uploads the attached files off the main thread and reports a code to onPostExecute: 1
     * invalid token, 2 missing file, 3 upload or parse failure, 9 one specific server result code,
     * 4 success.
     */
    private class UploadTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogUtil.showDefaulteMessageProgressDialog(PublishActivity.this);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // 1.Token是否有效
            if (!LoginHelper.isTokenValidation()) {
                return 1;
            }
            // 2.上传文件
            Map<String, String> params1 = new HashMap<>();
            // Form fields sent with every upload: the user's access token and id, plus fixed
            // "validTime" and "checkqr" values.
            params1.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
            params1.put("userId", CoreManager.getSelf(mContext).getUserId() + "");
            params1.put("validTime", "-1");
            params1.put("checkqr", "true");
            String requestResult = null;
            if (type == 2) {
                // For images the whole photo list is uploaded in one request; an empty response
                // means failure.
                requestResult = new UploadService().uploadFile(CoreManager.getConfig().UPLOAD_URL, params1, mPhotoList);
                if (TextUtils.isEmpty(requestResult)) {
                    return 2;
                }
            } else if (type == 3) {
                if (TextUtils.isEmpty(mVoiceFinalPath)) {
                    return 2;
                }
                List<String> mVoiceDataList = new ArrayList<>();
                mVoiceDataList.add(mVoiceFinalPath);
                requestResult = new UploadService().uploadFile(CoreManager.getConfig().UPLOAD_URL, params1, mVoiceDataList);
                if (TextUtils.isEmpty(requestResult)) {
                    return 3;
                }
            } else if (type == 4) {
                if (TextUtils.isEmpty(mVideoFilePath)) {
                    return 2;
                } else {
                    // The cover is saved to a new media file first. If saving fails, nothing is
                    // uploaded; otherwise the video and the cover go up together.
                    imageSavePsth = CameraUtil.getOutputMediaFileUri(PublishActivity.this, CameraUtil.MEDIA_TYPE_IMAGE).getPath();
                    if (!BitmapUtil.saveBitmapToSDCard(mThumbBmp, imageSavePsth)) {
                        return 3;
                    }
                    // 视频+封面
                    List<String> videoData = new ArrayList<>();
                    videoData.add(mVideoFilePath);
                    if (!TextUtils.isEmpty(imageSavePsth)) {
                        videoData.add(imageSavePsth);
                    }
                    requestResult = new UploadService().uploadFile(CoreManager.getConfig().UPLOAD_URL, params1, videoData);
                    if (TextUtils.isEmpty(requestResult)) {
                        return 3;
                    }
                }
            }
            // 3.解析返回字符串
            UploadFileResult result = com.alibaba.fastjson.JSON.parseObject(requestResult, UploadFileResult.class);
            // This result code is checked before the general parser and gets its own code, 9.
            if (result.getResultCode() == 1040217) {
                return 9;
            }

            // The upload counts only when the default parser accepts it and every file succeeded:
            // 3 of 3 passes, 2 of 3 returns 3.
            if (com.evrinia.yueliao.module_base.base.volley.Result.defaultParser(PublishActivity.this, result, true)) {
                if (result.getSuccess() != result.getTotal()) {
                    return 3;
                }

                if (result.getData() != null) {
                    UploadFileResult.Data data = result.getData();
                    if (type == 2) {
                        // 上传成功
                        if (data.getImages() != null && data.getImages().size() > 0) {
                            mImageData = com.alibaba.fastjson.JSON.toJSONString(data.getImages(), UploadFileResult.sImagesFilter);
                            return 4;
                        }
                    } else if (type == 3) {
                        if (data.getAudios() != null && data.getAudios().size() > 0) {
                            // Only the first audio entry is kept. Its size and length are filled
                            // from the local file and RecordTime before it is turned into JSON.
                            while (data.getAudios().size() > 1) {
                                data.getAudios().remove(data.getAudios().size() - 1);
                            }
                            data.getAudios().get(0).setSize(new File(mVoiceFinalPath).length());
                            data.getAudios().get(0).setLength(RecordTime);
                            mRecordData = com.alibaba.fastjson.JSON.toJSONString(data.getAudios(), UploadFileResult.sAudioVideosFilter);
                            return 4;
                        }
                    } else if (type == 4) {
                        // 上传成功
                        if (data.getImages() != null && data.getImages().size() > 0) {
                            // The cover comes back as an image entry, and sendDynamic later adds
                            // its size.
                            mImageData = com.alibaba.fastjson.JSON.toJSONString(data.getImages(), UploadFileResult.sImagesFilter);
                        }
                        if (data.getVideos() != null && data.getVideos().size() > 0) {
                            while (data.getVideos().size() > 1) {
                                data.getVideos().remove(data.getVideos().size() - 1);
                            }
                            // Only the first video entry is kept, with its size and millisecond
                            // length taken from the local file. The local path is stored against
                            // the returned original URL before the JSON is built.
                            data.getVideos().get(0).setSize(new File(mVideoFilePath).length());
                            data.getVideos().get(0).setLength(VideoUtil.getLocalVideoDuration(mVideoFilePath));
                            // 保存本地上传的原始地址
                            UploadCacheUtils.save(PublishActivity.this, data.getVideos().get(0).getOriginalUrl(), mVideoFilePath);
                            mVideoData = com.alibaba.fastjson.JSON.toJSONString(data.getVideos(), UploadFileResult.sAudioVideosFilter);
                            return 4;
                        }
                    }
                    // A response without the expected media list for the current type counts as a
                    // failure.
                    return 3;
                } else {
                    return 3;
                }
            } else {
                return 3;
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Every failure code dismisses the progress dialog here. On success the dialog stays
            // up, and sendDynamic dismisses it when the post request finishes.
            if (integer == 1) {
                DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                ARouter.getInstance().build("/login/LoginByCodeActivity").navigation();
            } else if (integer == 2) {
                DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                ToastUtil.showToast(PublishActivity.this, InternationalizationHelper.getString("JXAlert_NotHaveFile"));
            } else if (integer == 3) {
                DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                ToastUtil.showToast(PublishActivity.this, R.string.upload_failed);
            } else if (integer == 9) {
                DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                Toast.makeText(PublishActivity.this, "", Toast.LENGTH_SHORT).show();
            } else {
                // 发布动态
                sendDynamic();
            }
        }
    }

    /**
     * Starts forward mode from a Fragment, passing public_type so the screen's layout branches
     * follow the caller's mode.
     */
    public static final void shareDynamicStartActivityForResult(Fragment fragment, int requestCode, DynamicBean data, int flag, String publicType) {
        Intent intent = new Intent(fragment.getActivity(), PublishActivity.class);
        intent.putExtra("dynamicData", data);
        intent.putExtra("isForward", true);
        intent.putExtra("public_type", publicType);
        intent.putExtra("flag", flag);
        fragment.startActivityForResult(intent, requestCode);
    }
    //转发并标记为分享
    public static final void shareDynamicStartActivityForResult(Fragment fragment, int requestCode, DynamicBean data, int flag, boolean share) {
        Intent intent = new Intent(fragment.getActivity(), PublishActivity.class);
        intent.putExtra("dynamicData", data);
        intent.putExtra("isForward", true);
        intent.putExtra("share", share);
        intent.putExtra("flag", flag);
        fragment.startActivityForResult(intent, requestCode);
    }
    //转发
    public static final void shareDynamicStartActivityForResult(Activity activity, int requestCode, DynamicBean data, int flag, String publicType) {
        // Starts forward mode from an Activity; the result returns to that activity under
        // requestCode.
        Intent intent = new Intent(activity, PublishActivity.class);
        intent.putExtra("dynamicData", data);
        intent.putExtra("isForward", true);
        intent.putExtra("public_type", publicType);
        intent.putExtra("flag", flag);
        activity.startActivityForResult(intent, requestCode);
    }
}
