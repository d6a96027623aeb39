/*
 * Composes and publishes a feed post that holds text plus at most one kind of media: up to nine
 * images, one voice clip or one short video. It can also forward an existing post instead.
 * publishType records which kind is attached, and every media handler checks it before allowing
 * another attachment. Tapping publish either posts directly through publishDynamic, or first
 * uploads media through uploadFiles; onUploadResult then turns the server reply into JSON strings
 * and calls publishDynamic. Topics, visibility scope, mentioned friends and location are collected
 * through a bottom-sheet dialog, child screens and onActivityResult. Captured photos and videos
 * arrive as EventBus events, so the subscription opened in onCreate must stay open until
 * onDestroy.
 */
package com.sk.weichat.ui.circle;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.bumptech.glide.k;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.sk.im.audio.AudioPlayer;
import com.sk.im.audio.AudioRecorder;
import com.sk.thridsdk.net.http.client.ApiClient;
import com.sk.thridsdk.net.http.client.callback.ListCallback;
import com.sk.thridsdk.net.http.client.callback.ObjectCallback;
import com.sk.thridsdk.net.http.client.result.ApiResponse;
import com.sk.thridsdk.net.http.client.result.ApiResult;
import com.sk.weichat.R;
import com.sk.weichat.adapter.DefaultSubjectAdapter;
import com.sk.weichat.adapter.LocalVideoEvent;
import com.sk.weichat.adapter.SelectedSubjectAdapter;
import com.sk.weichat.adapter.VideoSavedEvent;
import com.sk.weichat.audio_x.VoiceAnimView;
import com.sk.weichat.audio_x.VoicePlayer;
import com.sk.weichat.bean.Area;
import com.sk.weichat.bean.DynamicBean;
import com.sk.weichat.bean.DynamicLoactionBean;
import com.sk.weichat.bean.DynamicScopeBean;
import com.sk.weichat.bean.ForwardDynamicTextBean;
import com.sk.weichat.bean.SubjectItemBean;
import com.sk.weichat.bean.UploadFileResult;
import com.sk.weichat.bean.VideoFile;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.helper.DialogHelper;
import com.sk.weichat.helper.VideoThumbnailHelper;
import com.sk.weichat.listener.RecordListener;
import com.sk.weichat.net.ResultHelper;
import com.sk.weichat.okhttp.ParamsUtils;
import com.sk.weichat.ui.base.EditBaseActivity;
import com.sk.weichat.ui.base.SessionManager;
import com.sk.weichat.ui.circle.range.SeeCircleActivity;
import com.sk.weichat.ui.groupchat.TabSelectContactsActivity;
import com.sk.weichat.ui.tool.MultiImagePreviewActivity;
import com.sk.weichat.util.BitmapUtils;
import com.sk.weichat.util.FileTypeUtils;
import com.sk.weichat.util.MediaFileUtils;
import com.sk.weichat.util.MediaUtils;
import com.sk.weichat.util.NetworkUtils;
import com.sk.weichat.util.PermissionUtils;
import com.sk.weichat.util.TimeUtils;
import com.sk.weichat.util.ToastUtils;
import com.sk.weichat.util.UiUtils;
import com.sk.weichat.util.VideoCacheUtils;
import com.sk.weichat.util.filter.TextLengthFilter;
import com.sk.weichat.util.log.LogUtils;
import com.sk.weichat.video.CapturePhotoEvent;
import com.sk.weichat.video.EasyCameraActivity;
import com.sk.weichat.video.VideoRecorderActivity;
import com.sk.weichat.view.MaxLengthFilter;
import com.sk.weichat.view.MsgEditText;
import com.sk.weichat.view.MyGridView;
import com.sk.weichat.view.SelectionFrame;
import com.sk.weichat.view.SubjectButtomDialog;
import com.sk.weichat.view.TipDialog;
import com.sk.weichat.voicechat.CallStateManager;
import com.sk.weichat.yuewansdk.db.dao.VideoFileDao;
import com.sk.weichat.yuewansdk.db.helper.InternationalizationHelper;
import com.sk.weichat.yuewansdk.manager.YuewanSDK;
import com.zhihu.matisse.MimeType;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import fm.jiecao.jcvideoplayer_lib.JVCideoPlayerStandardSecond;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

/**
 * Serves as the click listener for most of its own views through onClick. It also receives
 * PermissionUtils callbacks, which onRequestPermissionsResult forwards into onPermissionsGranted
 * and onPermissionsDenied.
 */
public class PublishDynamicActivity extends EditBaseActivity implements View.OnClickListener, PermissionUtils.PermissionCallback {
    /**
     * Upload type for images, passed to uploadFiles and switched on in onUploadResult; video
     * uploads use the literal 2 in both places instead of a named constant.
     */
    public static final int UPLOAD_TYPE_IMAGES = 0;
    public static final int UPLOAD_TYPE_AUDIO = 1;
    /**
     * Request code for the app-settings screen opened after microphone permission is permanently
     * denied; onActivityResult rechecks the permission and starts voice recording if it is now
     * held.
     */
    private static final int REQUEST_CODE_RECORD_AUDIO = 1005;
    /**
     * Request code for the app-settings screen opened after camera permission is permanently
     * denied; onActivityResult rechecks it and then calls openCamera.
     */
    private static final int REQUEST_CODE_CAMERA = 1009;
    /**
     * onActivityResult reads the media picker's selection under this code; openImagePickerMatisse
     * ends its builder chain with the same value 2.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 2;
    /**
     * Result code for SeeCircleActivity; the returned DynamicScopeBean drives the visibility label
     * and whether mentioning friends is allowed.
     */
    private static final int REQUEST_CODE_VISIBLE_SCOPE = 4;
    /**
     * Result code for TabSelectContactsActivity; the returned id list replaces altFriendIds.
     */
    private static final int REQUEST_CODE_ALT_FRIENDS = 5;

    private ImageView locationCloseIcon;

    private RecyclerView subjectRecycler;
    private ImageView subjectIcon;

    private TextView subjectCloseText;
    private TextView subjectAddText;
    private EditText subjectEdit;
    private ImageView subjectClearIcon;
    private TextView subjectCancelText;
    private LinearLayout createSubjectLayout;
    private TextView createSubjectText;
    private LinearLayout selectSubjectLayout;
    private RecyclerView selectSubjectRecycler;
    private LinearLayout defaultSubjectLayout;
    private RecyclerView defaultSubjectRecycler;

    private CheckBox allowCommentCheck;

    private LinearLayout visibleStatusLayout;
    private ImageView visibleStatusIcon;
    private TextView visibleStatusText;

    private ImageView voiceIcon;
    private RelativeLayout voiceRecordLayout;
    private Button voiceRecordButton;
    private Button recordDeleteButton;
    private Button recordSureButton;
    private TextView voiceTipText;
    private CircularProgressBar voiceProgress;

    private ImageView cameraIcon;
    /**
     * Publish mode, sent to the server as "type": 1 is text only (the default), 2 images, 3 voice,
     * 4 video and 7 forward. In onClick it also decides which upload runs before posting.
     */
    private int publishType = 1;
    /**
     * Set only by onUploadResult, and cleared again when the video is deleted; publishDynamic
     * sends "images" only when this is non-empty.
     */
    private String imagesJson;
    /**
     * JSON built in onUploadResult from the first uploaded video; it stays null in every other
     * mode and is put into the params as is.
     */
    private String videosJson;
    /**
     * Local video file. setVideoPath sets it, the video delete button clears it to an empty
     * string, and it must be non-empty before a video upload is allowed.
     */
    private String videoPath;
    /**
     * Frame grabbed in setVideoPath; at publish it is written to a new media file, and a failed
     * save aborts the upload with a toast.
     */
    private Bitmap videoThumbnail;
    /**
     * Read once in onCreate from the "isForward" extra; when true, the media icons are hidden and
     * publishType is fixed at 7.
     */
    private boolean isForward;
    /**
     * The post being forwarded; initForwardViews and publishDynamic dereference it whenever
     * isForward is true.
     */
    private DynamicBean forwardBean;

    /**
     * Caps the main text at 1000 characters; it is the only input filter set on contentEdit.
     */
    private TextLengthFilter textLengthFilter;
    private RelativeLayout videoLayout;
    private JVCideoPlayerStandardSecond videoPlayer;
    private TextView videoTimeText;
    private ImageView videoDeleteIcon;

    private ImageView altIcon;
    private TextView altCountText;

    private ImageGridAdapter imageAdapter;
    /**
     * Local paths shown in the image grid, in order. The picker, the camera and the grid cell
     * delete button all respect the cap of nine.
     */
    private ArrayList<String> imagePaths;

    private InputMethodManager inputMethodManager;
    /**
     * WeakHandler used to delay showing the voice panel until after the keyboard has been hidden.
     */
    private Handler handler;

    /**
     * Scope chosen in SeeCircleActivity. While it is null, publishDynamic sends visible=1 and no
     * audience lists.
     */
    private DynamicScopeBean scopeBean;
    /**
     * Becomes true once recording starts. Only resetVoiceRecord sets it back to false, so it also
     * stays true while a finished clip is kept for preview.
     */
    private boolean isRecording;
    /**
     * True once recording has been stopped, manually or by running out of time; from then on the
     * record button toggles playback instead.
     */
    private boolean isRecordStopped;
    private boolean isPlaying;
    /**
     * Recording budget in seconds. setRecordingState(false) lowers it to what remained, and
     * resetVoiceRecord restores it to 60.
     */
    private int maxRecordSeconds = 60;
    /**
     * Budget minus elapsed seconds. When it reaches 0 or below, onRecordTimeChange stops the
     * recorder.
     */
    private int remainingSeconds;
    /**
     * Last elapsed second reported by the recorder; it serves as the clip length for the voice
     * bubble, the upload and the playback countdown.
     */
    private int recordedSeconds;
    private AudioRecorder audioRecorder;
    private String audioPath;
    private AudioPlayer audioPlayer;
    /**
     * JSON for the single uploaded audio entry, filled in by onUploadResult and sent as "audios".
     */
    private String audiosJson;
    private SubjectButtomDialog subjectDialog;
    private SelectedSubjectAdapter selectSubjectAdapter;
    private DefaultSubjectAdapter defaultSubjectAdapter;
    private ImageView titleLeftIcon;
    private RoundedImageView avatarImage;
    private TextView titleRightText;
    private MsgEditText contentEdit;
    private RelativeLayout voiceWrapLayout;
    private VoiceAnimView voiceMessageView;
    private ImageView voiceDeleteIcon;
    private MyGridView imageGrid;
    private ImageView picIcon;
    private RelativeLayout forwardLayout;
    private TextView forwardContentText;
    private RoundedImageView forwardImage;
    private ImageView videoPlayIcon;
    private LinearLayout locationLayout;
    private TextView locationText;
    private View locationLine;
    /**
     * Chosen topic names, shared by the dialog's selected list and the row on the main screen
     * through one adapter; the click handlers keep it at five names or fewer.
     */
    private List<String> topicNames = new ArrayList<>();
    /**
     * Topic list from the server. Each item carries a select flag that must match whether its name
     * is in topicNames.
     */
    private List<SubjectItemBean> subjectItems = new ArrayList<>();
    /**
     * Ids of friends to notify, kept as strings for the contact picker; publishDynamic converts
     * them to integers.
     */
    private List<String> altFriendIds = new ArrayList<>();
    private List<Integer> altFriendIntIds = new ArrayList<>();
    /**
     * The chosen place, or null when none is set; publishDynamic sends coordinates and name only
     * when both it and its location are non-null.
     */
    private DynamicLoactionBean.LoactionResult location = null;
    /**
     * The "flag" extra from the launcher, sent unchanged as the "flag" parameter.
     */
    private int sourceFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slide-in animation, paired with the reverse animation in finish().
        overridePendingTransition(R.anim.anim_down_in, R.anim.anim_not_change);
        setContentView(R.layout.activity_publish_dynamic);

        // Posted runnables are held through a weak reference, so a delayed voice-panel toggle does
        // not pin a destroyed activity.
        handler = new com.evrinia.handlerlib.WeakHandler(this);
        getSupportActionBar().hide();

        inputMethodManager = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);

        imagePaths = new ArrayList<>();
        imageAdapter = new ImageGridAdapter();

        // A missing or unreadable extra is only logged, and sourceFlag keeps its default of 0.
        try {
            sourceFlag = getIntent().getIntExtra("flag", 0);
        } catch (Exception e) {
            LogUtils.d("flag", e.getMessage());
        }
        isForward = getIntent().getBooleanExtra("isForward", false);
        if (isForward) {
            // Must be read before initForwardViews runs, because that method dereferences
            // forwardBean whenever isForward is true.
            forwardBean = getIntent().getParcelableExtra("dynamicData");
        }
        // Registered before the views exist. The photo, video and saved-video subscribers all
        // touch views, so events are expected only after onCreate completes.
        EventBus.getDefault().register(this);
        // Order matters here. initForwardViews hides views that initViews looks up, and
        // initSubjectDialog attaches its shared adapter to subjectRecycler, which initViews also
        // creates.
        initViews();
        initForwardViews();
        initSubjectDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initViews() {
        titleLeftIcon = findViewById(R.id.iv_title_left);
        avatarImage = findViewById(R.id.avatar_img);
        // Shows the signed-in user's avatar beside the composer.
        AvatarLoader.getInstance().displayAvatar(SessionManager.getSelf(context).getUserId(), avatarImage, false);
        titleRightText = findViewById(R.id.btn_title_right);

        titleLeftIcon.setOnClickListener(this);
        titleRightText.setOnClickListener(this);

        contentEdit = findViewById(R.id.edit_text);
        contentEdit.setOnClickListener(this);

        textLengthFilter = new TextLengthFilter(context, 1000, null);
        // Replaces any filters the view had, so the 1000-character cap is the only one in effect.
        contentEdit.setFilters(new InputFilter[]{textLengthFilter});
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty; for example, "   " trims to length 0. It
                // disables publish only in text mode, because attached media keeps the button
                // enabled by itself.
                if (s.toString().trim().length() == 0) {
                    if (publishType == 1) {
                        titleRightText.setTextColor(getResources().getColor(R.color.color_8C8C8C));
                        titleRightText.setEnabled(false);
                    }
                } else {
                    titleRightText.setTextColor(getResources().getColor(R.color.blue));
                    titleRightText.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        voiceWrapLayout = findViewById(R.id.chat_warp_view);
        voiceMessageView = findViewById(R.id.chat_voice);
        voiceDeleteIcon = (ImageView) findViewById(R.id.image_voice_del);

        imageGrid = findViewById(R.id.grid_view);
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // View type 1 is the trailing "add" cell, so tapping it opens the picker; any
                // other cell opens a preview of all images starting at that position.
                if (imageAdapter.getItemViewType(position) == 1) {
                    openImagePickerMatisse();
                } else {
                    Intent intent = new Intent(PublishDynamicActivity.this, MultiImagePreviewActivity.class);
                    intent.putExtra("images", imagePaths);
                    intent.putExtra("position", position);
                    // Preview opens read-only with respect to selection, so it does not report a
                    // changed image list back.
                    intent.putExtra("change_selected", false);
                    startActivity(intent);
                }
            }
        });

        picIcon = (ImageView) findViewById(R.id.image_pic);
        picIcon.setOnClickListener(this);
        allowCommentCheck = (CheckBox) findViewById(R.id.cb_ban);

        visibleStatusLayout = findViewById(R.id.ll_visible_status);
        visibleStatusIcon = findViewById(R.id.image_visible_status);
        visibleStatusText = findViewById(R.id.tv_visible_status);
        visibleStatusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scopeBean != null) {
                    scopeBean.setVisible(scopeBean.getVisible());
                }
                // Passes the current scope, which is null on the first open, and the answer comes
                // back under REQUEST_CODE_VISIBLE_SCOPE.
                SeeCircleActivity.start(PublishDynamicActivity.this, REQUEST_CODE_VISIBLE_SCOPE, scopeBean);
            }
        });

        // 话题
        subjectRecycler = (RecyclerView) findViewById(R.id.recy_had_add_subject);
        // Horizontal row of chosen topics under the text box, fed by the same adapter as the
        // dialog.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        subjectRecycler.setLayoutManager(layoutManager);

        subjectIcon = (ImageView) findViewById(R.id.image_subject);
        subjectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown only after the topic list request succeeds; see
                // loadSubjects.
                loadSubjects();
            }
        });

        // 地点
        locationLayout = findViewById(R.id.ll_location);
        locationText = findViewById(R.id.tv_locationwhere);
        locationLine = findViewById(R.id.view_location_line);
        locationCloseIcon = (ImageView) findViewById(R.id.image_location_close);

        // Placeholder shown when no place is set; the close button below restores it.
        locationText.setText("你在哪？");

        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 0 is the location picker; onActivityResult reads a "LoactionResult"
                // parcelable from the reply.
                startActivityForResult(new Intent(PublishDynamicActivity.this,DynamicLocationListActivity.class), 0);
            }
        });
        locationCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locationText.setText("你在哪？");
                locationText.setTextColor(getResources().getColor(R.color.color_8C8C8C));
                locationLine.setVisibility(View.GONE);
                locationCloseIcon.setVisibility(View.GONE);
                // Clearing the field is what stops publishDynamic from sending latitude, longitude
                // and location.
                location = null;
            }
        });

        // 录音
        voiceIcon = (ImageView) findViewById(R.id.image_voice);
        voiceRecordLayout = findViewById(R.id.dynamic_voice_view);
        voiceRecordButton = findViewById(R.id.btn_Voice);
        voiceProgress = findViewById(R.id.cprogress_voice);
        recordDeleteButton = findViewById(R.id.btn_record_del);
        recordSureButton = findViewById(R.id.btn_record_sure);
        voiceTipText = findViewById(R.id.tv_voice_tip);

        voiceDeleteIcon.setOnClickListener(this);
        voiceIcon.setOnClickListener(this);
        voiceRecordButton.setOnClickListener(this);
        recordDeleteButton.setOnClickListener(this);
        recordSureButton.setOnClickListener(this);

        // The recorder is a shared instance, so setting the listener here routes its callbacks to
        // this screen's recordListener.
        audioRecorder = AudioRecorder.getInstance();
        audioRecorder.setRecordListener(recordListener);

        // 视频
        cameraIcon = (ImageView) findViewById(R.id.image_camera);
        cameraIcon.setOnClickListener(this);
        videoLayout = findViewById(R.id.rt_video);
        videoPlayer = findViewById(R.id.iv_video);
        videoDeleteIcon = findViewById(R.id.image_video_del);
        videoTimeText = findViewById(R.id.tv_video_time);

        videoDeleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting the video returns the composer to text mode and drops any uploaded
                // JSON, so a later publish uploads afresh or sends text only.
                videoPath = "";
                videosJson = null;
                imagesJson = null;
                imageGrid.setVisibility(View.VISIBLE);
                videoLayout.setVisibility(View.GONE);
                publishType = 1;
                // Publish stays enabled if text remains; otherwise it greys out, matching the text
                // watcher's rule.
                if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                    titleRightText.setTextColor(getResources().getColor(R.color.color_8C8C8C));
                    titleRightText.setEnabled(false);
                }
                videoThumbnail = null;
            }
        });

        // 提醒谁看
        altIcon = (ImageView) findViewById(R.id.image_alt);
        altCountText = (TextView) findViewById(R.id.tv_alt_numble);

        // Opens the contact picker handled in onClick; a private scope disables this icon.
        altIcon.setOnClickListener(this);
    }

    private void initForwardViews() {
        forwardLayout = findViewById(R.id.layout_forward_dynamic);
        forwardContentText = findViewById(R.id.tv_dynamic_content);
        forwardImage = findViewById(R.id.img_dynamic);
        videoPlayIcon = findViewById(R.id.img_videosmall_play);

        // 分享
        if (isForward) {
            forwardLayout.setVisibility(View.VISIBLE);

            imageGrid.setVisibility(View.GONE);
            voiceIcon.setVisibility(View.GONE);
            picIcon.setVisibility(View.GONE);
            cameraIcon.setVisibility(View.GONE);

            // Body type 7 means the post is itself a forward. Its text is a JSON chain of earlier
            // forward comments, parsed into forwardSourceTexts and laid out in the editor so
            // onClick can split it back.
            if (forwardBean.getBody().getType() == 7) {
                forwardSourceTexts = JSONArray.b(forwardBean.getBody().getText(), ForwardDynamicTextBean.class);
                // Each entry becomes a mention span for its author followed by "：" and the text,
                // with "//" only before the first. Entries A:"hi" and B:"yo" give "//@A：hi@B：yo".
                for (int i = 0; i < forwardSourceTexts.size(); i++) {
                    if (i == 0) {
                        contentEdit.getText().append("//");
                    }
                    String str = "@" + forwardSourceTexts.get(i).getFromUserName();
                    // The mention carries the author's id, which onClick matches against
                    // forwardSourceTexts when rebuilding the chain.
                    contentEdit.addMention(str, forwardSourceTexts.get(i).getFromUserId());
                    contentEdit.getText().append("：" + forwardSourceTexts.get(i).getFromText());
                }
                // The cursor goes to the start, so the user's own words land before the quoted
                // chain.
                contentEdit.setSelection(0);

                // For a forward of a forward, the preview shows the original post in transmitBody,
                // with its author's name in bold.
                if (forwardBean.getTransmitBody() != null && !TextUtils.isEmpty(forwardBean.getTransmitBody().getText())) {
                    forwardContentText.setVisibility(View.VISIBLE);
                    forwardContentText.setText(Html.fromHtml("<b>" + forwardBean.getTransmitBody().getUserNickName() + "</b>：" + forwardBean.getTransmitBody().getText()));
                } else {
                    forwardContentText.setVisibility(View.GONE);
                }
                // A missing transmitBody maps to 0, which matches no case, so the preview image
                // stays as laid out. Cases 2 and 4 read the first image without checking that the
                // list is non-empty.
                switch (forwardBean.getTransmitBody() == null ? 0 : forwardBean.getTransmitBody().getType()) {
                    case 1:
                        // Type 1 shows the first thumbnail only when one exists, and hides the
                        // image otherwise.
                        if (forwardBean.getTransmitBody().getImages() != null && forwardBean.getTransmitBody().getImages().size() > 0 && !TextUtils.isEmpty(forwardBean.getTransmitBody().getImages().get(0).getThumbnailUrl())) {
                            AvatarLoader.getInstance().displayImage(forwardBean.getTransmitBody().getImages().get(0).getThumbnailUrl(), forwardImage);
                        } else {
                            forwardImage.setVisibility(View.GONE);
                        }

                        videoPlayIcon.setVisibility(View.GONE);
                        break;
                    case 2:
                        AvatarLoader.getInstance().displayImage(forwardBean.getTransmitBody().getImages().get(0).getThumbnailUrl(), forwardImage);
                        videoPlayIcon.setVisibility(View.GONE);
                        break;
                    case 4:
                        AvatarLoader.getInstance().displayImage(forwardBean.getTransmitBody().getImages().get(0).getThumbnailUrl(), forwardImage);
                        // Type 4 is the only transmit type that shows the play overlay.
                        videoPlayIcon.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        // Type 3 shows a fixed voice icon instead of a thumbnail.
                        com.bumptech.glide.f.c(context).b(Integer.valueOf(R.mipmap.icon_share_voice)).a(forwardImage);
                        videoPlayIcon.setVisibility(View.GONE);
                        break;
                }
            } else {
                // Forwarding a first-hand post: the preview uses the post's own nickname and body
                // text.
                if (!TextUtils.isEmpty(forwardBean.getBody().getText())) {
                    forwardContentText.setVisibility(View.VISIBLE);
                    forwardContentText.setText(Html.fromHtml("<b>" + forwardBean.getNickName() + "</b>：" + forwardBean.getBody().getText()));
                } else {
                    forwardContentText.setVisibility(View.GONE);
                }

                // Switches on the item type rather than the body type. 0 shows an optional
                // thumbnail, 102 the voice icon, 103 a thumbnail with play overlay, and 101 a
                // plain thumbnail.
                switch (forwardBean.getItemType()) {
                    case 0:
                        if (forwardBean.getBody().getImages() != null && forwardBean.getBody().getImages().size() > 0 && !TextUtils.isEmpty(forwardBean.getBody().getImages().get(0).getThumbnailUrl())) {
                            AvatarLoader.getInstance().displayImage(forwardBean.getBody().getImages().get(0).getThumbnailUrl(), forwardImage);
                        } else {
                            forwardImage.setVisibility(View.GONE);
                        }
                        videoPlayIcon.setVisibility(View.GONE);
                        break;
                    case 102:
                        com.bumptech.glide.f.c(context).b(Integer.valueOf(R.mipmap.icon_share_voice)).a(forwardImage);
                        videoPlayIcon.setVisibility(View.GONE);
                        break;
                    case 103:
                        AvatarLoader.getInstance().displayImage(forwardBean.getBody().getImages().get(0).getThumbnailUrl(), forwardImage);
                        videoPlayIcon.setVisibility(View.VISIBLE);
                        break;
                    case 101:
                        AvatarLoader.getInstance().displayImage(forwardBean.getBody().getImages().get(0).getThumbnailUrl(), forwardImage);
                        videoPlayIcon.setVisibility(View.GONE);
                        break;
                }
            }

            // Forwards can always be published, even with empty text, because publishDynamic
            // substitutes "分享了" for missing text.
            titleRightText.setTextColor(getResources().getColor(R.color.blue));
            titleRightText.setEnabled(true);
            publishType = 7;
        } else {
            forwardLayout.setVisibility(View.GONE);

            imageGrid.setVisibility(View.VISIBLE);
            voiceIcon.setVisibility(View.VISIBLE);
            picIcon.setVisibility(View.VISIBLE);
            cameraIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the voice panel is open, returning to the screen must not bring the keyboard up
        // over it.
        if (isVoiceLayoutShowing()) {
            UiUtils.hideSoftInput(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen mid-recording goes through resetVoiceRecord. If at least one second
        // was captured, the clip is kept stopped; otherwise it is discarded.
        if (audioRecorder.isRecording()) {
            resetVoiceRecord();
        }
        // Preview playback is stopped and the button icon is set back to play.
        if (isPlaying) {
            audioPlayer.stop();
            setPlayingState(false);
        }
    }

    private void initSubjectDialog() {
        View inflate = View.inflate(this, R.layout.layout_subject_buttom_dialog, null);

        subjectCloseText = inflate.findViewById(R.id.tv_subject_close);
        subjectAddText = inflate.findViewById(R.id.tv_subject_add);
        subjectEdit = inflate.findViewById(R.id.etit_add_subject);
        // Custom topic names are capped at 24 characters by MaxLengthFilter.
        subjectEdit.setFilters(new InputFilter[]{new MaxLengthFilter(24)});
        subjectClearIcon = inflate.findViewById(R.id.iv_clear_text);
        subjectCancelText = inflate.findViewById(R.id.tv_cancel);
        createSubjectLayout = inflate.findViewById(R.id.ll_create_subject);
        createSubjectText = inflate.findViewById(R.id.tv_create_subject);

        selectSubjectLayout = inflate.findViewById(R.id.ll_select_subject);
        selectSubjectRecycler = inflate.findViewById(R.id.recycler_select_subject);

        defaultSubjectLayout = inflate.findViewById(R.id.ll_default_subject);
        defaultSubjectRecycler = inflate.findViewById(R.id.recycler_default_subject);

        // 流式布局
        FlexboxLayoutManager manager = new FlexboxLayoutManager(this);
        manager.setFlexDirection(0);
        manager.setFlexWrap(1);
        manager.setJustifyContent(0);

        selectSubjectRecycler.setLayoutManager(manager);
        // One adapter over topicNames feeds both the dialog's selected list and the main screen
        // row, so a single notify updates both.
        selectSubjectAdapter = new SelectedSubjectAdapter(topicNames);
        selectSubjectRecycler.setAdapter(selectSubjectAdapter);
        subjectRecycler.setAdapter(selectSubjectAdapter);
        selectSubjectAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Before removing a chosen topic, the server item with the same name is unmarked
                // so it can be picked again. Only the first match is changed.
                for (int i = 0; i < subjectItems.size(); i++) {
                    if (subjectItems.get(i).getTopicName().equals(topicNames.get(position))) {
                        subjectItems.get(i).setSelect(false);
                        defaultSubjectAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                // Removal happens after the lookup, because the lookup reads topicNames at this
                // position.
                topicNames.remove(position);
                selectSubjectAdapter.notifyDataSetChanged();
                // The Add button and the selected list are visible only while at least one topic
                // is chosen.
                if (topicNames.size() > 0) {
                    subjectAddText.setTextColor(getResources().getColor(R.color.blue));
                    subjectAddText.setEnabled(true);
                    selectSubjectLayout.setVisibility(View.VISIBLE);
                } else {
                    subjectAddText.setTextColor(getResources().getColor(R.color.color_BDC2C8));
                    subjectAddText.setEnabled(false);
                    selectSubjectLayout.setVisibility(View.GONE);
                }
            }
        });

        FlexboxLayoutManager manager1 = new FlexboxLayoutManager(this);
        manager1.setFlexDirection(0);
        manager1.setFlexWrap(1);
        manager1.setJustifyContent(0);

        defaultSubjectRecycler.setLayoutManager(manager1);
        defaultSubjectAdapter = new DefaultSubjectAdapter(subjectItems);
        defaultSubjectAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                //判断topicNames列表是否已经有了他要添加的话题
                if (topicNames.size() >= 5) {
                    if (subjectItems.get(position).isSelect()) {
                        ToastUtils.showToast(context, "该话题已存在");
                    } else {
                        ToastUtils.showToast(PublishDynamicActivity.this, "最多只能添加5个话题");
                    }
                    return;
                } else {
                    // Names are compared with what is already chosen, which covers custom topics
                    // added through addTopic that carry no select flag.
                    if (topicNames.size() > 0) {
                        for (int i = 0; i < topicNames.size(); i++) {
                            if (topicNames.get(i).equals(subjectItems.get(position).getTopicName())) {
                                ToastUtils.showToast(context, "该话题已存在");
                                return;
                            }
                        }
                    }
                    // An item already flagged as selected is ignored silently.
                    if (subjectItems.get(position).isSelect()) {
                        return;
                    } else {
                        // Flag, list and both adapters are updated together, so the chips and the
                        // default list stay in step.
                        subjectItems.get(position).setSelect(true);
                        topicNames.add(subjectItems.get(position).getTopicName());
                        defaultSubjectAdapter.notifyDataSetChanged();
                        if (topicNames.size() > 0) {
                            subjectAddText.setTextColor(getResources().getColor(R.color.blue));
                            subjectAddText.setEnabled(true);
                            selectSubjectLayout.setVisibility(View.VISIBLE);
                        } else {
                            subjectAddText.setTextColor(getResources().getColor(R.color.color_BDC2C8));
                            subjectAddText.setEnabled(false);
                            selectSubjectLayout.setVisibility(View.GONE);
                        }
                        selectSubjectAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        defaultSubjectRecycler.setAdapter(defaultSubjectAdapter);


        subjectDialog = new SubjectButtomDialog(this);

        subjectDialog.setContentView(inflate);
        // Clears the sheet container's background so the inflated layout's own background shows.
        subjectDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        // The behavior belongs to the sheet container, which is the inflated view's parent and
        // exists only after setContentView.
        BottomSheetBehavior behavior = BottomSheetBehavior.from(((View) inflate.getParent()));
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Dragging the sheet fully down closes the dialog rather than leaving an invisible
                // sheet on screen.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    subjectDialog.dismiss();
                    behavior.b(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });
        subjectCloseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing drops the typed text, so reopening starts in the list view.
                subjectEdit.setText("");
                UiUtils.hideKeyboard(PublishDynamicActivity.this, subjectEdit);
                subjectDialog.dismiss();
            }
        });
        // Sets the initial Add button state; during onCreate topicNames is still empty, so it
        // starts disabled.
        if (topicNames.size() == 0) {
            subjectAddText.setTextColor(getResources().getColor(R.color.color_BDC2C8));
            subjectAddText.setEnabled(false);
        } else {
            subjectAddText.setTextColor(getResources().getColor(R.color.blue));
            subjectAddText.setEnabled(true);
        }
        subjectAddText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With text typed, Add creates that topic on the server, subject to the five-topic
                // cap; with nothing typed, it acts as Done and closes the dialog.
                if (!TextUtils.isEmpty(subjectEdit.getText().toString())) {
                    if (topicNames.size() >= 5) {
                        ToastUtils.showToast(PublishDynamicActivity.this, "最多只能添加5个话题");
                        return;
                    }
                    addTopic(subjectEdit.getText().toString());
                } else {
                    UiUtils.hideKeyboard(PublishDynamicActivity.this, subjectEdit);
                    subjectDialog.dismiss();
                }
            }
        });
        // The cancel label is visible only while the topic field has focus.
        subjectEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    subjectCancelText.setVisibility(View.VISIBLE);
                } else {
                    subjectCancelText.setVisibility(View.GONE);
                }
            }
        });
        subjectEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field shows the chosen and default lists. Typing swaps them for a
                // single "create topic" row built from the formatted text, and enables Add.
                if (s == null || s.length() == 0) {
                    subjectClearIcon.setVisibility(View.INVISIBLE);
                    createSubjectLayout.setVisibility(View.GONE);
                    if (topicNames.size() > 0) {
                        selectSubjectLayout.setVisibility(View.VISIBLE);
                    } else {
                        selectSubjectLayout.setVisibility(View.GONE);
                    }
                    defaultSubjectLayout.setVisibility(View.VISIBLE);
                    if (topicNames.size() == 0) {
                        subjectAddText.setTextColor(getResources().getColor(R.color.color_BDC2C8));
                        subjectAddText.setEnabled(false);
                    } else {
                        subjectAddText.setTextColor(getResources().getColor(R.color.blue));
                        subjectAddText.setEnabled(true);
                    }
                } else {
                    subjectAddText.setTextColor(getResources().getColor(R.color.blue));
                    subjectAddText.setEnabled(true);
                    // The create row shows the text as returned by UiUtils.formatText, not the raw
                    // input.
                    String comment = UiUtils.formatText(s.toString());
                    subjectClearIcon.setVisibility(View.VISIBLE);
                    createSubjectLayout.setVisibility(View.VISIBLE);
                    createSubjectText.setText(context.getString(R.string.subject, comment));
                    selectSubjectLayout.setVisibility(View.GONE);
                    defaultSubjectLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        subjectClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires the watcher above, which restores the list view.
                subjectEdit.setText("");
            }
        });
        subjectCancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subjectEdit.setText("");
                // Removing focusability keeps the keyboard from coming back until the field is
                // tapped again; the click listener below restores it.
                subjectEdit.setFocusable(false);
                subjectEdit.setFocusableInTouchMode(false);
                UiUtils.hideKeyboard(PublishDynamicActivity.this, subjectEdit);
            }
        });
        createSubjectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same five-topic cap as the Add button, checked before any request is sent.
                if (topicNames.size() >= 5) {
                    ToastUtils.showToast(PublishDynamicActivity.this, "最多只能添加5个话题");
                    return;
                }
                addTopic(subjectEdit.getText().toString());
            }
        });

        subjectEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-enables focus that the cancel action removed, then opens the keyboard.
                subjectEdit.setFocusable(true);
                subjectEdit.setFocusableInTouchMode(true);
                subjectEdit.requestFocus();
                UiUtils.showKeyboard(PublishDynamicActivity.this, subjectEdit);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Taps rejected by UiUtils.isNormalClick are dropped before any branch runs.
        if (!UiUtils.isNormalClick()) {
            return;
        }

        if (view == titleLeftIcon) {
            onExitRequested();
        } else if (view == titleRightText) {
            // 发动态
            if (isForward) {
                String forwardText = contentEdit.getText().toString();
                forwardTexts.clear();
                SpannableString spannableString = new SpannableString(contentEdit.getText());
                // Only mention spans are collected; typed "@" text without a span is not a split
                // point.
                MsgEditText.MentionSpan[] spans = spannableString.getSpans(0, contentEdit.getText().toString().length(), MsgEditText.MentionSpan.class);
                int index = 0;
                if (spans.length > 0) {
                    for (int i = 0; i < spans.length; i++) {
                        for (int j = 0; j < forwardSourceTexts.size(); j++) {
                            if (TextUtils.equals(forwardSourceTexts.get(j).getFromUserId(), spans[i].getUserId())) {
                                // Text before the current mention becomes one entry. For
                                // "nice//@A：hi@B：yo" with spans A and B, the first pass yields
                                // "nice//" for the current user and leaves "hi@B：yo".
                                String newText = forwardText.substring(0, forwardText.indexOf(spans[i].getMentionText()));
                                // The first entry is the current user's new comment, stamped now.
                                // Later entries reuse the author and time of the source matched on
                                // the previous pass, held in index.
                                if (i == 0) {
                                    ForwardDynamicTextBean forwardDynamicTextBean = new ForwardDynamicTextBean();
                                    forwardDynamicTextBean.setForwardingTime(System.currentTimeMillis());
                                    forwardDynamicTextBean.setFromText(newText);
                                    forwardDynamicTextBean.setFromUserId(SessionManager.getSelf(context).getUserId());
                                    forwardDynamicTextBean.setFromUserName(SessionManager.getSelf(context).getNickName());
                                    forwardTexts.add(forwardDynamicTextBean);
                                } else {
                                    ForwardDynamicTextBean forwardDynamicTextBean = new ForwardDynamicTextBean();
                                    forwardDynamicTextBean.setForwardingTime(forwardSourceTexts.get(index).getForwardingTime());
                                    forwardDynamicTextBean.setFromText(newText);
                                    forwardDynamicTextBean.setFromUserId(forwardSourceTexts.get(index).getFromUserId());
                                    forwardDynamicTextBean.setFromUserName(forwardSourceTexts.get(index).getFromUserName());
                                    forwardTexts.add(forwardDynamicTextBean);
                                }
                                // Skips past "@name：" so the next search starts in the following
                                // author's text; in the example, the second pass yields "hi" for A
                                // and leaves "yo".
                                String remain = spans[i].getMentionText() + "：";
                                forwardText = forwardText.substring(forwardText.indexOf(remain) + remain.length());
                                // After the last span, the remaining text belongs to that span's
                                // own source, so B gets "yo". With a single span, both the first
                                // and the last entry are added.
                                if (i == spans.length - 1) {
                                    ForwardDynamicTextBean forwardDynamicTextBean = new ForwardDynamicTextBean();
                                    forwardDynamicTextBean.setForwardingTime(forwardSourceTexts.get(j).getForwardingTime());
                                    forwardDynamicTextBean.setFromText(forwardText);
                                    forwardDynamicTextBean.setFromUserId(forwardSourceTexts.get(j).getFromUserId());
                                    forwardDynamicTextBean.setFromUserName(forwardSourceTexts.get(j).getFromUserName());
                                    forwardTexts.add(forwardDynamicTextBean);
                                }
                                // Remembers which source matched, so the next slice is attributed
                                // to this author.
                                index = j;
                                break;
                            }
                        }
                    }
                }
                // When no span matched, forwardTexts stays empty and publishDynamic builds the
                // text itself.
                publishDynamic(isForward);
            } else if (publishType == 2 || publishType == 3 || publishType == 4) {
                switch (publishType) {
                    case 2:
                        uploadFiles(imagePaths, UPLOAD_TYPE_IMAGES);
                        break;
                    case 3: {
                        // Voice mode can be active with no file, for example after the recording
                        // was discarded, so the upload is refused here.
                        if (TextUtils.isEmpty(audioPath)) {
                            ToastUtils.showToast(this, InternationalizationHelper.getString("JXAlert_NotHaveFile"));
                            return;
                        }

                        List<String> list = new ArrayList<>();
                        list.add(audioPath);
                        uploadFiles(list, UPLOAD_TYPE_AUDIO);
                        break;
                    }
                    case 4: {
                        if (TextUtils.isEmpty(videoPath)) {
                            ToastUtils.showToast(this, InternationalizationHelper.getString("JXAlert_NotHaveFile"));
                            return;
                        }

                        // 缩略图
                        String thumbnailPath = MediaFileUtils.createMediaFile((Context) this, 1).getPath();
                        if (!BitmapUtils.saveBitmap(videoThumbnail, thumbnailPath)) {
                            ToastUtils.showToast(this, "缩略图保存失败");
                            return;
                        }
                        List<String> list = new ArrayList<>();
                        list.add(videoPath);
                        // The video path goes first, the thumbnail second. onUploadResult reads
                        // them back from the result's videos and images lists.
                        if (!TextUtils.isEmpty(thumbnailPath)) {
                            list.add(thumbnailPath);
                        }
                        // The literal 2 is the video upload type, matched by case 2 in
                        // onUploadResult.
                        uploadFiles(list, 2);
                        break;
                    }
                }
            } else {
                // Text mode posts straight away, without any upload.
                publishDynamic(isForward);
            }
        } else if (view == contentEdit) {
            // Tapping into the text closes the voice panel so the keyboard and panel never show
            // together.
            toggleVoiceLayout(false);
        } else if (view == picIcon) {
            // Pictures may be added only in text or image mode, and only while fewer than nine are
            // attached.
            if (publishType == 1 || publishType == 2) {
                if (imagePaths.size() == 9) {
                    ToastUtils.showToast(this, "最多只能上传9张图片，请先删除");
                    return;
                }
                openImagePickerMatisse();
            } else if (publishType == 4) {
                ToastUtils.showToast(this, "视频只能上传1个");
            } else {
                ToastUtils.showToast(this, "不支持照片和其他媒体一起上传");
            }
        } else if (view == voiceIcon) {
            // Voice is allowed only in text or voice mode. The icon toggles the panel, and
            // permission request code 1 leads back to startVoiceRecord through
            // onPermissionsGranted.
            if (publishType == 1 || publishType == 3) {
                if (isVoiceLayoutShowing()) {
                    toggleVoiceLayout(false);
                } else {
                    Activity act = (Activity) context;
                    String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
                    if (PermissionUtils.hasPermissions(act, permissions)) {
                        // 有录音权限
                        startVoiceRecord();
                    } else { // 申请权限
                        PermissionUtils.requestPermissions(act, 1, permissions);
                    }
                }
            } else {
                ToastUtils.showToast(this, "不支持语音和其他媒体一起上传");
            }
        } else if (view == cameraIcon) {
            // Only voice mode blocks the camera here. Image mode then reaches openCamera, which
            // starts the photo camera instead of the video recorder.
            if (publishType != 1 && publishType == 3) {
                ToastUtils.showToast(this, "不支持视频和其他媒体一起上传");
                return;
            }
            if (publishType == 4) {
                ToastUtils.showToast(this, "视频只能上传1个");
                return;
            }
            // Request code 2 routes a later grant to openCamera.
            String[] permissions = new String[]{Manifest.permission.CAMERA};
            if (PermissionUtils.hasPermissions(this, permissions)) {
                // 有拍照权限
                openCamera();
            } else {
                // 申请权限
                PermissionUtils.requestPermissions(this, 2, permissions);
            }
        } else if (view == voiceRecordButton) {
            // The record button steps through three states: idle starts recording, recording stops
            // it, and once stopped each tap toggles playback of the clip.
            if (isRecording) {
                if (isRecordStopped) {
                    if (isPlaying) {
                        audioPlayer.stop();
                        setPlayingState(false);
                    } else {
                        // Any playing voice bubble is stopped so two players do not overlap.
                        if (!TextUtils.isEmpty(VoicePlayer.getInstance().getCurrentPath())) {
                            voiceMessageView.stopPlaying();
                        }

                        // The progress ring's maximum becomes the clip length, so playback fills
                        // the ring over exactly that many seconds.
                        voiceProgress.setProgressMax(recordedSeconds);
                        initAudioPlayer();
                        setPlayingState(true);
                    }
                } else {
                    // A stop before the first one-second tick is ignored, so an empty clip is
                    // never kept.
                    if (recordedSeconds == 0) {
                        return;
                    }
                    isRecordStopped = true;
                    audioRecorder.stopRecord();
                    voiceProgress.setProgress(0);
                    voiceProgress.setVisibility(View.GONE);
                    recordDeleteButton.setVisibility(View.VISIBLE);
                    recordSureButton.setVisibility(View.VISIBLE);
                }
            } else {
                audioRecorder.startRecord();
            }
        } else if (view == recordDeleteButton || view == voiceDeleteIcon) {
            // Both the panel's delete button and the bubble's delete icon go through the same
            // reset path.
            resetVoiceRecord();
        } else if (view == recordSureButton) {
            // Confirming keeps the clip: the panel closes, the grid gives way to a voice bubble
            // and the composer switches to voice mode.
            toggleVoiceLayout(false);
            if (isPlaying) {
                audioPlayer.stop();
                setPlayingState(false);
            }

            imageGrid.setVisibility(View.GONE);
            voiceWrapLayout.setVisibility(View.VISIBLE);
            publishType = 3;
            titleRightText.setTextColor(getResources().getColor(R.color.blue));
            titleRightText.setEnabled(true);

            if (!TextUtils.isEmpty(VoicePlayer.getInstance().getCurrentPath())) {
                voiceMessageView.stopPlaying();
                VoicePlayer.getInstance().stop();
            }
            // The bubble view takes a ChatMessage, so one is built locally just to carry the file
            // path and duration.
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setMySend(true);
            chatMessage.setPacketId("100");
            chatMessage.setFilePath(audioPath);
            chatMessage.setTimeLen(recordedSeconds);
            voiceMessageView.fillData(chatMessage);
            voiceMessageView.setIvAnimBackground(R.drawable.voice_play_right);
            voiceMessageView.setDirectionBackground(getResources().getColor(R.color.color_B3A6FF), getResources().getColor(R.color.white));
            voiceMessageView.setTvTimeTextColor(getResources().getColor(R.color.white));
            voiceMessageView.setTvTimeTextStyle(true);

            // Tapping the bubble stops the panel's preview player, then plays through the shared
            // VoicePlayer.
            voiceMessageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isPlaying && isPlaying) {
                        audioPlayer.stop();
                    }

                    VoicePlayer.getInstance().play(voiceMessageView);
                }
            });
        } else if (view == altIcon) {
            Intent intent = new Intent(this, TabSelectContactsActivity.class);
            // The current selection is sent along; the reply under REQUEST_CODE_ALT_FRIENDS
            // replaces the list completely.
            intent.putExtra("alt_userid", (Serializable) altFriendIds);
            intent.putExtra("AltFriends", true);
            startActivityForResult(intent, REQUEST_CODE_ALT_FRIENDS);
        }
    }

    private void onExitRequested() {
        // An enabled publish button stands for unsaved content, so only then does leaving ask for
        // confirmation; cancelClick finishes and confirmClick keeps editing.
        if (titleRightText.isEnabled()) {
            SelectionFrame selectionFrame = new SelectionFrame(this);
            selectionFrame.setData(null, "你要放弃发布吗？", "放弃", "继续编辑",
                    new SelectionFrame.SelectionListener() {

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

    private void resetVoiceRecord() {
        // 重置, 重选录音
        if (voiceWrapLayout.getVisibility() == View.VISIBLE) {
            voiceWrapLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(VoicePlayer.getInstance().getCurrentPath())) {
                voiceMessageView.stopPlaying();
            }
            imageGrid.setVisibility(View.VISIBLE);
            publishType = 1;
            if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                titleRightText.setTextColor(getResources().getColor(R.color.color_8C8C8C));
                titleRightText.setEnabled(false);
            }
        }

        if (isPlaying) {
            audioPlayer.stop();
            setPlayingState(false);
        }

        // A live recording of at least one second is only stopped and kept, with delete and
        // confirm shown; every other case discards the clip.
        if (isRecording && !isRecordStopped && recordedSeconds != 0) {
            isRecordStopped = true;
            audioRecorder.stopRecord();
            voiceProgress.setProgress(0);
            voiceProgress.setVisibility(View.GONE);
            recordDeleteButton.setVisibility(View.VISIBLE);
            recordSureButton.setVisibility(View.VISIBLE);
        } else {
            // Discarding clears all three flags, cancels the recorder and deletes the file. For
            // example, tapping delete after a stop takes this branch, because isRecordStopped is
            // already true.
            isRecording = false;
            isRecordStopped = false;
            isPlaying = false;
            audioRecorder.cancelRecord();
            if (!TextUtils.isEmpty(audioPath)) {
                File recordedFile = new File(audioPath);
                if (recordedFile.exists()) {
                    recordedFile.delete();
                    // audioPath is cleared only when the file existed, so a path that was never
                    // written stays set.
                    audioPath = "";
                }
            }
            recordDeleteButton.setVisibility(View.GONE);
            recordSureButton.setVisibility(View.GONE);
            voiceRecordButton.setBackgroundResource(R.drawable.btn_chat_voice_normal);
            voiceTipText.setTextColor(getResources().getColor(R.color.color_929292));
            voiceTipText.setText("点击录音");
            // Restores the 60-second budget and ring maximum that recording and preview had
            // changed.
            voiceProgress.setProgressMax(60);
            voiceProgress.setProgress(0);
            voiceProgress.setVisibility(View.GONE);
            maxRecordSeconds = 60;
        }
    }

    /**
     * Builds form parameters from the composer's state and posts them to the publish URL or the
     * forward URL; media JSON must already be filled in by onUploadResult.
     */
    private void publishDynamic(boolean isForward) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", SessionManager.getSelfStatus(context).accessToken);
        params.put("type", String.valueOf(publishType));
        params.put("flag", String.valueOf(sourceFlag));
        // Without a chosen scope the post goes out with visible=1 and no audience lists.
        int visible = 1;
        if (this.scopeBean != null) {
            visible = this.scopeBean.getVisible();
            // Values 3 and 4 send the same person list, either as the people who may see the post
            // or as those who may not.
            if (visible == 3) {
                // 部分可见list
                String userLookStr = JSONObject.a(this.scopeBean.getThis_circle_person());
                params.put("userLookStr", userLookStr);
            } else if (visible == 4) {
                // 部分不可见list
                String userNotLookStr = JSONObject.a(this.scopeBean.getThis_circle_person());
                params.put("userNotLookStr", userNotLookStr);
            }
            // 朋友圈分组list
            String friendGroupStr = JSONObject.a(this.scopeBean.getThis_circle_person_recover1());
            params.put("friendGroupStr", friendGroupStr);

            if (this.scopeBean.getThis_circle_person_recover4() != null && this.scopeBean.getThis_circle_person_recover4().size() > 0) {
                String addressLookListStr = JSONObject.a(this.scopeBean.getThis_circle_person_recover4());
                params.put("addressLookListStr", addressLookListStr);
            }
        }
        params.put("visible", String.valueOf(visible));

        // Ids are sent as a JSON array of integers. Integer.parseInt throws on any id that is not
        // a plain decimal number.
        if (altFriendIds.size() > 0) {
            altFriendIntIds.clear();
            for (int i = 0; i < altFriendIds.size(); i++) {
                altFriendIntIds.add(Integer.parseInt(altFriendIds.get(i)));
            }
            params.put("userRemindLookStr", ParamsUtils.toJsonString(altFriendIntIds));
        }
        if (isForward) {
            params.put("messageId", forwardBean.getMessageId());
            // Prefers the chain rebuilt in onClick. When none was built, a type-7 forward gets a
            // one-entry chain for the current user, and other forwards send plain text.
            if (forwardTexts.size() > 0) {
                params.put("text", JSONObject.a(forwardTexts));
            } else {
                if (forwardBean.getBody().getType() == 7) {
                    ForwardDynamicTextBean forwardDynamicTextBean = new ForwardDynamicTextBean();
                    forwardDynamicTextBean.setForwardingTime(System.currentTimeMillis());
                    forwardDynamicTextBean.setFromUserId(SessionManager.getSelf(context).getUserId());
                    forwardDynamicTextBean.setFromUserName(SessionManager.getSelf(context).getNickName());
                    if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                        // Empty forward text falls back to "分享了" in both forward shapes.
                        forwardDynamicTextBean.setFromText("分享了");
                    } else {
                        forwardDynamicTextBean.setFromText(contentEdit.getText().toString());
                    }
                    forwardTexts.add(forwardDynamicTextBean);
                    params.put("text", JSONObject.a(forwardTexts));
                } else {
                    params.put("text", TextUtils.isEmpty(contentEdit.getText().toString()) ? "分享了" : contentEdit.getText().toString());
                }
            }
        } else {
            params.put("text", contentEdit.getText().toString());
        }
        // Topics are always sent as JSON, even when the list is empty.
        params.put("topicNames", ParamsUtils.toJsonString(topicNames));
        params.put("videos", videosJson);
        // Images are sent only after an image or video upload has produced JSON.
        if (!TextUtils.isEmpty(imagesJson) && imagesJson.length() > 0) {
            params.put("images", imagesJson);
        }
        if (location != null && location.getLocation() != null) {
            params.put("latitude", String.valueOf(location.getLocation().getLat()));
            params.put("longitude", String.valueOf(location.getLocation().getLng()));
            params.put("location", location.getName());
        }
        // Sent as "1" when the checkbox is ticked and "0" otherwise.
        params.put("isAllowComment", this.allowCommentCheck.isChecked() ? String.valueOf(1) : String.valueOf(0));
        Area defaultCity = Area.getDefaultCity();
        if (defaultCity != null) {
            // Uses the default city's id when one exists, else 0.
            params.put("cityId", String.valueOf(defaultCity.getId()));
        } else {
            params.put("cityId", String.valueOf(0));
        }
        params.put("audios", audiosJson);
        params.put("model", NetworkUtils.getModel());
        params.put("osVersion", NetworkUtils.getOsVersion());
        // The serial number is included only when NetworkUtils returns a non-empty value.
        if (!TextUtils.isEmpty(NetworkUtils.getSerialNumber(context))) {
            params.put("serialNumber", NetworkUtils.getSerialNumber(context));
        }
        showLoading();
        String url;
        if (isForward) {
            url = SessionManager.getConfig().forwardDynamicUrl;
        } else {
            url = SessionManager.getConfig().publishDynamicUrl;
        }
        ApiClient.post().url(url).params(params).build()
                .execute(new ObjectCallback<DynamicBean>(DynamicBean.class) {
                    @Override
                    public void onResponse(ApiResponse<DynamicBean> response) {
                        hideLoading();
                        // Result code 1 means success: the server's DynamicBean goes back to the
                        // caller as the "DynamicBean" extra with RESULT_OK, and the screen closes.
                        if (response.getResultCode() == 1) {
                            ToastUtils.showToast(context, "发布成功");
                            Intent intent = new Intent();
                            intent.putExtra("DynamicBean", response.getData());
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            // On failure the screen stays open so the user can retry; a toast
                            // appears only if the server sent a message.
                            if (!TextUtils.isEmpty(response.getResultMsg())) {
                                ToastUtils.showToast(context, response.getResultMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        hideLoading();
                        ToastUtils.showErrorNet(PublishDynamicActivity.this);
                    }
                });
    }

    /**
     * Fetches the topic list on every tap of the topic icon, rebuilds subjectItems with selection
     * flags, then opens the bottom sheet.
     */
    private void loadSubjects() {
        //申请话题列表，打开弹出窗
        DialogHelper.showLoadingDialog(this);

        Map<String, String> params = new HashMap<>();
        params.put("access_token", SessionManager.getSelfStatus(context).accessToken);
        ApiClient.get().url(SessionManager.getConfig().topicListUrl).params(params).build()
                .execute(new ListCallback<SubjectItemBean>(SubjectItemBean.class) {
                    @Override
                    public void onResponse(ApiResult<SubjectItemBean> result) {
                        DialogHelper.dismissLoadingDialog(getSupportFragmentManager());
                        if (result.getResultCode() == 1) {
                            // A null data list becomes empty, so the later null check never fires
                            // and an empty reply just hides the default list.
                            List<SubjectItemBean> subjectItemList = result.getData() != null ? result.getData() : new ArrayList<SubjectItemBean>();
                            if (subjectItems.size() > 0) {
                                subjectItems.clear();
                            }
                            //如果已添加话题标签列表存在话题，那么添加到话题汇总表时，添加选中标识。
                            if (topicNames.size() > 0) {
                                // Items already chosen are flagged by name so the default list
                                // shows them as selected; only the first item with a matching name
                                // is flagged.
                                for (int i = 0; i < topicNames.size(); i++) {
                                    for (int j = 0; j < subjectItemList.size(); j++) {
                                        if (subjectItemList.get(j).getTopicName().equals(topicNames.get(i))) {
                                            subjectItemList.get(j).setSelect(true);
                                            break;
                                        }
                                    }
                                }
                            }
                            if (subjectItemList != null && subjectItemList.size() > 0) {
                                defaultSubjectLayout.setVisibility(View.VISIBLE);
                            } else {
                                defaultSubjectLayout.setVisibility(View.GONE);
                            }
                            subjectItems.addAll(subjectItemList);
                            defaultSubjectAdapter.notifyDataSetChanged();
                            subjectDialog.show();
                            // Focus and the keyboard are requested 200 ms after show, once the
                            // dialog's window is up.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    subjectEdit.setFocusable(true);
                                    subjectEdit.setFocusableInTouchMode(true);
                                    subjectEdit.requestFocus();
                                    UiUtils.showKeyboard(PublishDynamicActivity.this, subjectEdit);
                                }
                            }, 200);
                        } else {
                            ToastUtils.showToast(PublishDynamicActivity.this, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissLoadingDialog(getSupportFragmentManager());
                        ToastUtils.showErrorData(PublishDynamicActivity.this);
                    }
                });
    }

    /**
     * Creates a custom topic on the server; callers check the five-topic cap before calling.
     */
    private void addTopic(String topicName) {
        DialogHelper.showLoadingDialog(this);

        Map<String, String> params = new HashMap<>();
        params.put("access_token", SessionManager.getSelfStatus(context).accessToken);
        params.put("topicName", topicName);
        ApiClient.get().url(SessionManager.getConfig().addTopicUrl).params(params).build()
                .execute(new ObjectCallback<SubjectItemBean>(SubjectItemBean.class) {
                    @Override
                    public void onResponse(ApiResponse<SubjectItemBean> result) {
                        DialogHelper.dismissLoadingDialog(getSupportFragmentManager());
                        if (result.getResultCode() == 1) {
                            // On success the name returned by the server is stored, which may
                            // differ from what was typed.
                            topicNames.add(result.getData().getTopicName());
                            selectSubjectAdapter.notifyDataSetChanged();
                            // Clearing the field fires the topic watcher, which shows the selected
                            // list again.
                            subjectEdit.setText("");
                            subjectAddText.setTextColor(getResources().getColor(R.color.blue));
                            subjectAddText.setEnabled(true);
                        } else if (result.getResultCode() == 0) {
                            if (topicNames.size() > 0) {
                                for (int i = 0; i < topicNames.size(); i++) {
                                    if (topicNames.get(i).equals(topicName)) {
                                        ToastUtils.showToast(PublishDynamicActivity.this, result.getResultMsg());
                                        return;
                                    }
                                }
                            }
                            topicNames.add(topicName);
                            selectSubjectAdapter.notifyDataSetChanged();
                            subjectEdit.setText("");
                            subjectAddText.setTextColor(getResources().getColor(R.color.blue));
                            subjectAddText.setEnabled(true);
                        } else {
                            ToastUtils.showToast(PublishDynamicActivity.this, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissLoadingDialog(getSupportFragmentManager());
                        // Network errors show the exception message directly.
                        ToastUtils.showToast(PublishDynamicActivity.this, e.getMessage());
                    }
                });
    }

    /**
     * Callbacks from the shared recorder, which drive the voice panel's state and the recording
     * budget.
     */
    private RecordListener recordListener = new RecordListener() {
        @Override
        public void onRecordStarting() {
            Log.e("publish", "onRecordStarting");
        }

        @Override
        public void onRecordStart() {
            Log.e("publish", "onRecordStart");
            // Switches the button to the stop icon and hides the ring until the first tick
            // arrives.
            setRecordingState(true);
        }

        @Override
        public void onRecordFinish(String path) {
            Log.e("publish", "onRecordFinish");
            setRecordingState(false);

            // The clip path is stored only if the file really exists.
            if (new File(path).exists()) {
                audioPath = path;
            }
        }

        @Override
        public void onRecordCancel() {
            Log.e("publish", "onRecordCancel");
        }

        @Override
        public void onRecordVolumeChange(int value) {
            Log.e("publish", "onRecordVolumeChange");
        }

        @Override
        public void onRecordTimeChange(int seconds) {
            Log.e("publish", "onRecordTimeChange：" + seconds);
            // Remaining time is measured against the current budget. With a 60-second budget, the
            // tick for 60 s gives 0, which stops recording and offers delete or confirm.
            remainingSeconds = maxRecordSeconds - seconds;
            voiceTipText.setText(seconds + "″");
            voiceTipText.setTextColor(getResources().getColor(R.color.blue));
            recordedSeconds = seconds;
            if (remainingSeconds <= 0) {
                isRecordStopped = true;
                audioRecorder.stopRecord();

                voiceProgress.setProgress(0);
                voiceProgress.setVisibility(View.GONE);
                recordDeleteButton.setVisibility(View.VISIBLE);
                recordSureButton.setVisibility(View.VISIBLE);
            } else {
                voiceProgress.setVisibility(View.VISIBLE);
                // Progress is shown in whole seconds against the ring's maximum, which
                // resetVoiceRecord sets to 60.
                voiceProgress.setProgress(seconds);
            }
        }

        @Override
        public void onRecordTooShoot() {
            Log.e("publish", "onRecordTooShoot");
            // Recordings judged too short by the recorder only reset the button icon and show a
            // toast.
            setRecordingState(false);
            // 提示录音时间过短
            Toast.makeText(PublishDynamicActivity.this, getString(R.string.tip_record_time_too_short), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRecordError() {
            Log.e("publish", "onRecordError");
            setRecordingState(false);
            // 提示错误信息
            String toastString = CallStateManager.isCalling() ? getString(R.string.tips_voice_error) : getString(R.string.tip_voice_record_error);
            Toast.makeText(PublishDynamicActivity.this, toastString, Toast.LENGTH_SHORT).show();
        }
    };

    public void startVoiceRecord() {
        // Recording cannot start during a call.
        if (CallStateManager.isCalling()) {
            ToastUtils.showToast(context, R.string.tips_voice_error);
            return;
        }

        // Hides the keyboard first, then opens the panel 200 ms later so the two do not fight for
        // space. Recording itself starts only when the record button is tapped.
        hideKeyboard();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleVoiceLayout(true);
            }
        }, 200);
    }

    private void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(contentEdit.getApplicationWindowToken(), 0);
    }

    private boolean isVoiceLayoutShowing() {
        // Any state other than GONE, including INVISIBLE, counts as showing.
        return voiceRecordLayout != null && voiceRecordLayout.getVisibility() != View.GONE;
    }

    private void toggleVoiceLayout(boolean show) {
        boolean isOriginalShow = isVoiceLayoutShowing();

        // Hiding an already hidden panel does nothing; a request to show always runs.
        if (!show && isOriginalShow == show) {
            return;
        }

        if (show) {
            voiceRecordLayout.setVisibility(View.VISIBLE);
            Drawable originalIcon = voiceIcon.getDrawable();
            // The tag first holds the old icon, then is replaced by the map. On hide the tag is
            // therefore the map, and the restore falls through to icon_voice.
            voiceIcon.setTag(originalIcon);
            voiceIcon.setImageResource(R.drawable.icon_voice_active);
            Map<Integer, Integer> map = new HashMap<>();
            map.put(R.id.image_voice, R.drawable.icon_voice_active);
            voiceIcon.setTag(map);
        } else {
            // Closing the panel during a live recording goes through resetVoiceRecord, which keeps
            // or discards the clip by length.
            if (isRecording && !isRecordStopped) {
                resetVoiceRecord();
            }

            voiceRecordLayout.setVisibility(View.GONE);
            Object originalIcon = voiceIcon.getTag();
            // 还原按钮状态
            if (originalIcon != null && originalIcon instanceof Drawable) {
                Drawable originalBg = (Drawable) originalIcon;
                voiceIcon.setImageDrawable(originalBg);
            } else {
                voiceIcon.setImageResource(R.drawable.icon_voice);
            }
        }
    }

    private void setRecordingState(boolean isRecording) {
        // Sets the field to true for either argument, so it is cleared only in resetVoiceRecord.
        this.isRecording = true;
        if (isRecording) {
            voiceRecordButton.setBackgroundResource(R.mipmap.icon_btn_record_stop);
            voiceProgress.setProgress(0);
            voiceProgress.setVisibility(View.GONE);
        } else {
            voiceRecordButton.setBackgroundResource(R.mipmap.icon_btn_record_play);
            // The used time comes off the budget; for example, a 20-second stop leaves 40 in
            // maxRecordSeconds.
            maxRecordSeconds = remainingSeconds;
        }
    }

    private void setPlayingState(boolean isPlaying) {
        this.isPlaying = isPlaying;
        if (isPlaying) {
            voiceRecordButton.setBackgroundResource(R.mipmap.icon_btn_record_stop);
        } else {
            voiceRecordButton.setBackgroundResource(R.mipmap.icon_btn_record_play);
        }
    }

    /**
     * A new player is built for each preview and pointed at audioPath.
     */
    private void initAudioPlayer() {
        isPlaying = false;

        this.audioPlayer = null;
        this.audioPlayer = new AudioPlayer(this);
        this.audioPlayer.setDataSource(this.audioPath);
        this.audioPlayer.setPlaybackListener(new AudioPlayer.PlaybackListener() {
            @Override
            public void onSecondsChange(int seconds) {
                Log.e("onSecondsChange", "" + seconds);
                // Playback progress arrives in milliseconds. At 3500 ms, second is 3; a 10-second
                // clip then shows "7″" remaining.
                int second = seconds / 1000;
                voiceProgress.setVisibility(View.VISIBLE);
                if (second == 0) {
                    // Zero seconds draws 0.1 so the ring shows a sliver as soon as playback
                    // begins.
                    voiceProgress.setProgress(0.1f);
                } else {
                    voiceProgress.setProgress(second);
                }

                voiceTipText.setText(recordedSeconds - second + "″");
                voiceTipText.setTextColor(getResources().getColor(R.color.blue));
            }

            @Override
            public void onComplete() {
                // Resets the icon, hides the ring and shows the full clip length again.
                setPlayingState(false);
                voiceProgress.setProgress(0);
                voiceProgress.setVisibility(View.GONE);
                voiceTipText.setText(recordedSeconds + "″");
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the same exit check as the title button instead of the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onExitRequested();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies are handled; cancelled child screens change nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                // The location reply is assumed to carry data with a "LoactionResult" parcelable;
                // its name replaces the placeholder, and the close button appears.
                location = data.getParcelableExtra("LoactionResult");
                locationText.setText(location.getName());
                locationText.setTextColor(getResources().getColor(R.color.color_00477C));
                locationLine.setVisibility(View.VISIBLE);
                locationCloseIcon.setVisibility(View.VISIBLE);

            } else if (requestCode == REQUEST_CODE_VISIBLE_SCOPE) {
                if(data == null){
                    return;
                }
                this.scopeBean = data.getParcelableExtra("DynamicScopeBean");
                if (this.scopeBean != null) {
                    int visible = this.scopeBean.getVisible();
                    // The label and icon follow the visibility value. Private (2) also clears the
                    // chosen friends and disables mentions, while 1, 3, 4 and 6 re-enable them.
                    if (visible == 1) {
                        visibleStatusText.setText(R.string.publics);
                        visibleStatusIcon.setBackgroundResource(R.mipmap.icon_open);
                        altIcon.setEnabled(true);
                        altIcon.setBackgroundResource(R.mipmap.alt);

                    } else if (visible == 2) {
                        visibleStatusText.setText(R.string.privates);
                        visibleStatusIcon.setBackgroundResource(R.mipmap.icon_private);
                        altIcon.setBackgroundResource(R.mipmap.icon_alt_disable);
                        altIcon.setEnabled(false);
                        if (altFriendIds.size() > 0) {
                            altFriendIds.clear();
                        }
                        altCountText.setVisibility(View.GONE);
                    } else if (visible == 3) {
                        visibleStatusText.setText("部分可见");
                        visibleStatusIcon.setBackgroundResource(R.mipmap.icon_part);
                        altIcon.setEnabled(true);
                        altIcon.setBackgroundResource(R.mipmap.alt);
                    } else if (visible == 4) {
                        visibleStatusText.setText("部分不可见");
                        visibleStatusIcon.setBackgroundResource(R.mipmap.icon_partno);
                        altIcon.setEnabled(true);
                        altIcon.setBackgroundResource(R.mipmap.alt);
                    } else if (visible == 6) {
                        visibleStatusText.setText(R.string.fens);
                        visibleStatusIcon.setBackgroundResource(R.mipmap.icon_fans);
                        altIcon.setEnabled(true);
                        altIcon.setBackgroundResource(R.mipmap.alt);
                    }
                }
            } else if (requestCode == REQUEST_CODE_ALT_FRIENDS) {
                // The reply replaces the whole list. The icon and count badge show how many
                // friends are chosen, and hide when there are none.
                List<String> freindsId = (List<String>) data.getSerializableExtra("AltFriendIdList");
                if (altFriendIds.size() > 0) {
                    altFriendIds.clear();
                }
                altFriendIds.addAll(freindsId);
                if (altFriendIds.size() > 0) {
                    altIcon.setBackgroundResource(R.mipmap.alt_active);
                    altCountText.setVisibility(View.VISIBLE);
                    altCountText.setText(String.valueOf(altFriendIds.size()));
                } else {
                    altIcon.setBackgroundResource(R.mipmap.alt);
                    altCountText.setVisibility(View.GONE);
                }
            } else if (requestCode == REQUEST_CODE_PICK_IMAGE) {
                if (data != null) {
                    // The first picked item decides the batch. Images are all added as original
                    // files, while a non-image is treated as a video and only the first item is
                    // used.
                    List<String> mSelected = com.zhihu.matisse.b_2.b(data);
                    if (FileTypeUtils.isImage(mSelected.get(0))) {
                        compressImages(mSelected,true);
                    } else {
                        if (mSelected.size() > 1) {
                            ToastUtils.showToast(context, "视频只能上传1个");
                        }
                        setVideoPath(mSelected.get(0));
                    }
                } else {
                    ToastUtils.showToast(this, R.string.c_photo_album_failed);
                }
            } else if (requestCode == REQUEST_CODE_RECORD_AUDIO) {
                // Back from app settings: recording starts only if the microphone permission is
                // now held.
                String[] permissionGranted = new String[]{Manifest.permission.RECORD_AUDIO};
                if (PermissionUtils.hasPermissions(this, permissionGranted)) {
                    // 有录音权限
                    startVoiceRecord();
                }
            } else if (requestCode == REQUEST_CODE_CAMERA) {
                // Back from app settings: the camera opens only if permission is now held.
                String[] permissionGranted = new String[]{Manifest.permission.CAMERA};
                if (PermissionUtils.hasPermissions(this, permissionGranted)) {
                    // 有拍照权限
                    openCamera();
                }
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms, boolean granted) {
        if(granted) {
            // Codes 1 and 2 are the ones onClick passes when asking for microphone and camera
            // access.
            if (requestCode == 1) {
                startVoiceRecord();
            } else if (requestCode == 2) {
                openCamera();
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean granted) {
        // Checks whether the permissions were denied with "don't ask again"; only then is the
        // app-settings dialog offered.
        boolean isDisable = PermissionUtils.hasAlwaysDeniedPermission(this,
                perms.toArray(new String[perms.size()]));
        String hint = "";
        // The first permission picks the wording; any other permission leaves the hint empty.
        if (perms.get(0).endsWith(Manifest.permission.RECORD_AUDIO)) {
            hint = getString(R.string.permission_microphone);
        } else if (perms.get(0).endsWith(Manifest.permission.CAMERA)) {
            hint = getString(R.string.permission_photo);
        }

        // 权限不足的逻辑处理
        if (isDisable) {
            // 提示如果想继续操作，去设置
            TipDialog tipDialog = new TipDialog(this);
            // The settings screen is opened under 1005 or 1009 so onActivityResult can retry the
            // action.
            tipDialog.setTip(getString(R.string.tip_reject_permission_place_holder, hint), new TipDialog.TipDialogConfirmListener() {
                @Override
                public void confirm() {
                    if (requestCode == 1) {
                        PermissionUtils.startApplicationDetailsSettings(PublishDynamicActivity.this, REQUEST_CODE_RECORD_AUDIO);
                    } else if (requestCode == 2) {
                        PermissionUtils.startApplicationDetailsSettings(PublishDynamicActivity.this, REQUEST_CODE_CAMERA);
                    }
                }
            });
            tipDialog.show();
        } else {
            // An ordinary denial only shows a toast.
            ToastUtils.showToast(this,
                    getString(R.string.tip_permission_reboot_place_holder, hint));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the recorder and player that this screen may still hold, since the recorder is
        // shared.
        if (isRecording) {
            audioRecorder.cancelRecord();
        }
        if (isPlaying) {
            audioPlayer.stop();
        }

        if (!TextUtils.isEmpty(VoicePlayer.getInstance().getCurrentPath())) {
            voiceMessageView.stopPlaying();
        }

        videoThumbnail = null;

        // Matches the register in onCreate, so no event reaches a destroyed screen.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtils turns the raw result into onPermissionsGranted or onPermissionsDenied on
        // this activity.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Grid adapter over imagePaths that adds one trailing "add" cell until nine images are
     * attached.
     */
    private class ImageGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Three images give four cells, with the add cell at position 3; nine images give nine
            // cells and no add cell.
            if (imagePaths.size() >= 9) {
                return 9;
            } else {
                return imagePaths.size() + 1;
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
        public int getItemViewType(int position) {
            // Type 0 is an image and type 1 the add cell; with no images, the single cell is the
            // add cell.
            if (imagePaths.size() == 0) {
                return 1;
            } else if (imagePaths.size() < 9) {
                return position < imagePaths.size() ? 0 : 1;
            } else {
                return 0;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated for every call; convertView is never reused.
            convertView = LayoutInflater.from(PublishDynamicActivity.this).inflate(R.layout.layout_circle_add_more_item_temp, parent, false);
            RoundedImageView imageView = (RoundedImageView) convertView.findViewById(R.id.iv);
            ImageView deleteView = (ImageView) convertView.findViewById(R.id.image_delete);
            // 根据发表数量设置发表类型
            if (imagePaths.size() > 0) {
                publishType = 2;
                titleRightText.setTextColor(getResources().getColor(R.color.blue));
                titleRightText.setEnabled(true);
                if (isVoiceLayoutShowing()) {
                    toggleVoiceLayout(false);
                }
            } else {
                publishType = 1;
                if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                    titleRightText.setTextColor(getResources().getColor(R.color.color_8C8C8C));
                    titleRightText.setEnabled(false);
                }
            }

            if (getItemViewType(position) == 0) {
                ((k) ((k) com.bumptech.glide.f.a(PublishDynamicActivity.this)
                        .b(imagePaths.get(position)).e(150, 150))
                        .c(R.drawable.pic_error)).a(imageView);
                deleteView.setVisibility(View.VISIBLE);
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by the position captured when the cell was built, then rebuilds
                        // the whole grid, which re-runs the mode logic above.
                        imagePaths.remove(position);
                        imageAdapter.notifyDataSetInvalidated();
                    }
                });
            } else {
                deleteView.setVisibility(View.GONE);
                // The add cell shows a fixed placeholder and no delete badge.
                imageView.setImageResource(R.mipmap.img_addimg);
            }
            return convertView;
        }
    }

    private void openImagePickerMatisse() {
        // Offers a different MIME set once images are already attached.
        Set<MimeType> mimeTypes = imagePaths.size() > 0 ? MimeType.b() : MimeType.a();
        // The remaining capacity, 9 minus the current count, goes into the picker setup; three
        // images leave six. The chain ends with request code 2.
        com.zhihu.matisse.b_2.a(this)
                .a(mimeTypes)
                .b(true)
                .b(9 - imagePaths.size())
                .c(false)
                .a(true)
                .a(R.style.Matisse_Dracula)
                .d(true)
                .c(1024)
                .a(new com.zhihu.matisse.internal.entity.a_2(true, "com.evrinia.yueliao.provider"))
                .a(new com.zhihu.matisse.a.a.a_2())
                .g(2);
    }

    private void openCamera() {
        // Asks for permission again if it is missing, using code 2 so a grant comes back here.
        if (PermissionUtils.hasPermissions(this, new String[]{Manifest.permission.CAMERA})) {
            Intent intent = new Intent();
            // In image mode, with fewer than nine images, the photo camera opens; in any other
            // mode the video recorder opens with the "Dynamic" flag.
            if (publishType == 2) {
                if (imagePaths.size() >= 9) {
                    ToastUtils.showToast(context, "最多只能上传9张图片，请先删除");
                    return;
                }
                intent.setClass(this, EasyCameraActivity.class);
            } else {
                intent.setClass(this, VideoRecorderActivity.class);
                intent.putExtra("Dynamic", true);
            }
            // Started without a result; captures come back only through the EventBus subscribers
            // below.
            startActivity(intent);
        } else {
            PermissionUtils.requestPermissions(this, 2,
                    new String[]{Manifest.permission.CAMERA});
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onVideoRecorded(CapturePhotoEvent event) {
        // Adds the captured photo's path to the grid, and the re-render switches the composer to
        // image mode.
        imagePaths.add(event.path);
        imageAdapter.notifyDataSetInvalidated();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onLocalVideoSelected(LocalVideoEvent event) {
        // A locally chosen video goes through the same path as a recorded one.
        setVideoPath(event.file.getPath());
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onVideoSaved(VideoSavedEvent event) {
        // The saved video is stored in VideoFileDao for the current user before its path is
        // checked.
        VideoFile videoFile = new VideoFile();
        videoFile.setCreateTime(TimeUtils.convertTime(System.currentTimeMillis()));
        videoFile.setFileLength(event.fileLength);
        videoFile.setFileSize(event.fileSize);
        videoFile.setFilePath(event.filePath);
        videoFile.setOwnerId(SessionManager.getSelf(context).getUserId());
        VideoFileDao.getInstance().addVideoFile(videoFile);

        String originalPath = event.filePath;
        // An empty or missing file path shows a record-failed toast and attaches nothing.
        if (TextUtils.isEmpty(originalPath)) {
            ToastUtils.showToast(this, R.string.record_failed);
            return;
        }
        File file = new File(originalPath);
        if (!file.exists()) {
            ToastUtils.showToast(this, R.string.record_failed);
            return;
        }
        setVideoPath(originalPath);
    }

    private void setVideoPath(String path) {
        // videoPath is assigned before the length check, so an over-long video still leaves its
        // path set while the mode stays unchanged.
        this.videoPath = path;
        // Duration is in milliseconds and divided down to whole seconds. A 60.9 s clip gives 60
        // and passes, while 61.2 s gives 61 and is refused.
        if (MediaUtils.getDuration(this.videoPath) / 1000 > 60) {
            ToastUtils.showToast(context, "目前只支持上传1分钟以内的短视频");
            return;
        }
        VideoThumbnailHelper.displayThumbnail(context, this.videoPath, videoPlayer.ao);
        // This bitmap is the one saved as the upload thumbnail when publishing.
        videoThumbnail = VideoThumbnailHelper.createThumbnail(videoPath);

        videoPlayer.setUp(videoPath, 0, "");
        // Video mode hides the image grid and closes the voice panel, if it is open.
        publishType = 4;
        titleRightText.setTextColor(getResources().getColor(R.color.blue));
        titleRightText.setEnabled(true);
        imageGrid.setVisibility(View.GONE);
        // The duration is read again from path and formatted for the length label.
        videoTimeText.setText(MediaUtils.formatDuration(MediaUtils.getDuration(path)));
        videoLayout.setVisibility(View.VISIBLE);
        if (isVoiceLayoutShowing()) {
            toggleVoiceLayout(false);
        }
    }

    /**
     * The upload emits once. Subscribing shows the loading state, a result goes to onUploadResult
     * with the same type, and an error goes to onUploadError.
     */
    private void uploadFiles(List<String> paths, final int type) {
        YuewanSDK.uploadFile(paths, type).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                onUploadStart(disposable);
            }
        }).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object object) throws Exception {
                onUploadResult(type, object);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                onUploadError(throwable);
            }
        });
    }

    private void onUploadStart(Disposable disposable) throws Exception {
        showLoading();
    }

    private void onUploadResult(int type, Object object) throws Exception {
        hideLoading();
        // The result's string form is parsed into UploadFileResult, and ResultHelper.defaultParser
        // judges success.
        UploadFileResult result = com.alibaba.fastjson.a_2.a(object.toString(), UploadFileResult.class);
        if (ResultHelper.defaultParser(this, result, true)) {
            if (result.getData() != null) {
                UploadFileResult.Data data = result.getData();
                switch (type) {
                    case UPLOAD_TYPE_IMAGES:
                        if (data.getImages() != null && data.getImages().size() > 0) {
                            imagesJson = com.alibaba.fastjson.a_2.a(data.getImages(), UploadFileResult.sImagesFilter, new SerializerFeature[0]);
                        }
                        break;
                    case UPLOAD_TYPE_AUDIO:
                        if (data.getAudios() != null && data.getAudios().size() > 0) {
                            // Only the first audio entry is kept; its size comes from the local
                            // file and its length is the recorded seconds.
                            while (data.getAudios().size() > 1) {
                                data.getAudios().remove(data.getAudios().size() - 1);
                            }
                            // 给size和length赋值
                            data.getAudios().get(0).setSize(new File(audioPath).length());
                            data.getAudios().get(0).setLength(recordedSeconds);
                            audiosJson = com.alibaba.fastjson.a_2.a(data.getAudios(), UploadFileResult.sAudioVideosFilter, new SerializerFeature[0]);
                        }
                        break;
                    case 2: {
                        // A video upload also returns the thumbnail in its images list, which
                        // becomes imagesJson.
                        if (data.getImages() != null && data.getImages().size() > 0) {
                            imagesJson = com.alibaba.fastjson.a_2.a(data.getImages(), UploadFileResult.sImagesFilter, new SerializerFeature[0]);
                        }
                        if (data.getVideos() != null && data.getVideos().size() > 0) {
                            // Only the first video is kept. Its size and its millisecond length
                            // come from the local file, and VideoCacheUtils.cacheVideo receives
                            // the remote original URL and the local path.
                            while (data.getVideos().size() > 1) {
                                data.getVideos().remove(data.getVideos().size() - 1);
                            }
                            // 将长度填入
                            data.getVideos().get(0).setSize(new File(videoPath).length());
                            data.getVideos().get(0).setLength(MediaUtils.getDuration(videoPath));
                            VideoCacheUtils.cacheVideo(this, data.getVideos().get(0).getOriginalUrl(), videoPath);
                            videosJson = com.alibaba.fastjson.a_2.a(data.getVideos(), UploadFileResult.sAudioVideosFilter, new SerializerFeature[0]);
                        }
                        // Any file returned under "others" stops the publish, even though
                        // videosJson is already set.
                        if (data.getOthers() != null && data.getOthers().size() > 0) {
                            ToastUtils.showToast(this, "不支持发布该类型视频");
                            return;
                        }
                        break;
                    }
                }
                // Reached only when the upload data was present; the post is then sent with the
                // JSON built above.
                publishDynamic(isForward);
            } else {
                ToastUtils.showToast(this, R.string.upload_failed);
            }
        } else {
            ToastUtils.showToast(this, R.string.upload_failed);
        }
    }

    private void onUploadError(Throwable throwable) throws Exception {
        hideLoading();
        ToastUtils.showErrorData(context);
    }

    /**
     * Earlier forward comments parsed in initForwardViews; onClick uses them to attribute each
     * slice of the edited text.
     */
    List<ForwardDynamicTextBean> forwardSourceTexts = new ArrayList<>();
    /**
     * Rebuilt on every publish tap in forward mode and sent as the "text" JSON.
     */
    private List<ForwardDynamicTextBean> forwardTexts = new ArrayList<>();

    private void compressImages(List<String> paths, boolean isOriginal) {
        // The picker always passes true, so paths are added unchanged and the grid refreshes after
        // each one.
        if (isOriginal) {
            Log.e("publish", "原图上传，不压缩，选择原文件路径");
            for (int i = 0; i < paths.size(); i++) {
                imagePaths.add(paths.get(i));
                imageAdapter.notifyDataSetInvalidated();
            }
        } else {
            List<File> list = new ArrayList<>();
            for (int i = 0; i < paths.size(); i++) {
                // The extension check is case-sensitive, so "a.JPG" counts as a non-image and is
                // added uncompressed.
                List<String> imageTypes = Arrays.asList("jpg", "jpeg", "png", "webp", "gif");
                boolean isImage = false;
                for (int j = 0; j < imageTypes.size(); j++) {
                    if (paths.get(i).endsWith(imageTypes.get(j))) {
                        isImage = true;
                        break;
                    }
                }
                // 非图片文件不压缩，直接使用原文件
                if (!isImage) {
                    list.add(new File(paths.get(i)));
                    paths.remove(i);
                }
            }
            if (list.size() > 0) {
                for (File file : list) {
                    imagePaths.add(file.getPath());
                    imageAdapter.notifyDataSetInvalidated();
                }
            }
            // The remaining paths go through the compression chain, whose success callback adds
            // each output file to the grid; start and error callbacks do nothing.
            top.zibin.luban.e.a(this)
                    .a(paths)
                    .b(100)
                    .a(new top.zibin.luban.f() {
                        @Override
                        public void a() {
                        }

                        @Override
                        public void a(File file) {
                            imagePaths.add(file.getPath());
                            imageAdapter.notifyDataSetInvalidated();
                        }

                        @Override
                        public void a(Throwable e) {

                        }
                    })
                    .a();
        }
    }

    /**
     * Opens the composer in forward mode from a fragment; the published DynamicBean comes back in
     * onActivityResult under requestCode.
     */
    public static final void startForwardFromFragment(Fragment frag, int requestCode, DynamicBean bean, int sourceFlag) {
        frag.startActivityForResult(new Intent(frag.getActivity(), PublishDynamicActivity.class)
                .putExtra("dynamicData", bean)
                .putExtra("isForward", true)
                .putExtra("flag", sourceFlag), requestCode);
    }

    /**
     * Same as the fragment starter, but for an activity caller.
     */
    public static final void startForwardFromActivity(Activity act, int requestCode, DynamicBean bean, int sourceFlag) {
        act.startActivityForResult(new Intent(act, PublishDynamicActivity.class)
                .putExtra("dynamicData", bean)
                .putExtra("isForward", true)
                .putExtra("flag", sourceFlag), requestCode);
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the slide-down exit, the reverse of the transition in onCreate, on every way out.
        overridePendingTransition(R.anim.anim_not_change, R.anim.anim_down_out);
    }
}
