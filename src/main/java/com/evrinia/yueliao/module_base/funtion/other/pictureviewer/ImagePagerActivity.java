/*
 * Full-screen image browser that pages through urls passed in the Intent and, on long press,
 * offers save, edit, QR-code reading and sending to a chat through a bottom sheet. onCreate copies
 * non-empty urls into imageItems, fixes the start index, and gives that list to
 * MyImagePagerAdapter, which builds one PhotoView page per item and records it in imageViews for
 * the shared-element callback. Edit and send results return through onActivityResult, which swaps
 * in the edited file or saves a ChatMessage and posts EventBus events.
 * supportFinishAfterTransition reports the shown image's index in the original url list.
 */
package com.evrinia.yueliao.module_base.funtion.other.pictureviewer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.SharedElementCallback;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.TransitionSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.example.qrcode.utils.QRCodeParser;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.zxing.Result;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.SessionDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.HandleQRCodeScanUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.audio.AudioFileUtil;
import com.evrinia.yueliao.module_base.funtion.share.InstantMessageActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.kareluo.imaging.IMGEditActivity;

/**
 * 自定义的Gallery-自制图片浏览器
 */
public class ImagePagerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent keys read in onCreate: an int start index and a Serializable List<String> of urls;
     * both start helpers write them.
     */
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";

    /**
     * Request codes that onActivityResult tells apart: the image editor, and the picker whose
     * chosen recipient receives the image.
     */
    private static final int REQUEST_IMAGE_EDIT = 2701;
    private static final int REQUEST_IMAGE_SHARE = 5803;

    /**
     * Bundle keys used in onSaveInstanceState to keep the current page and the pending edited-file
     * path across recreation.
     */
    private static final String STATE_POSITION = "STATE_POSITION";
    private static final String STATE_EDITED_PATH = "STATE_EDITED_PATH";
    private BottomSheetDialog bottomSheetDialog;
    /**
     * One slot per imageItems entry, filled by instantiateItem at that page's position; slots for
     * pages not yet built stay null.
     */
    ImageView[] imageViews;
    private HackyViewPager mPager;
    private TextView indicator;
    /**
     * Start page as an index into imageItems, not into urls; instantiateItem compares each page's
     * position with it to decide which load releases the postponed enter transition.
     */
    private int pagerPosition;
    /**
     * The caller's list as received, empty entries included; supportFinishAfterTransition searches
     * it so the reported index uses the caller's numbering.
     */
    private List<String> urls;
    private List<String> thumbnails;
    private MyImagePagerAdapter adapter;
    /**
     * Output path picked before the editor opens and read when its result arrives, which may come
     * after recreation, so it is kept in the saved state.
     */
    private String mEditedPath;
    private View view;
    /**
     * Message prepared when Send is tapped and used when the picker returns; it is not saved with
     * the state, so onActivityResult rebuilds it when null.
     */
    private ChatMessage mChatMessageForShare;


    /**
     * Non-empty urls in their original order. The adapter holds this same list, so changing an
     * item's url here changes what the adapter shows.
     */
    private List<ImageItem> imageItems = new ArrayList<>();

    /**
     * The list is put as Serializable, so the caller must pass a List implementation that is
     * Serializable, such as ArrayList.
     */
    public static final void startImagePagerActivity(Context context, List<String> imgUrlArrayList, int position) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra(EXTRA_IMAGE_URLS, (Serializable) imgUrlArrayList);
        intent.putExtra(EXTRA_IMAGE_INDEX, position);
        context.startActivity(intent);
    }

    /**
     * extraIndex is the transition name given to the shared view; the enter callback in onCreate
     * later keys the shared element by the current image url.
     */
    public static final void startImagePagerActivityShareElements(Activity activity, List<String> imgUrlArrayList,
                                                                  String extraIndex, int position, View view) {
        Intent intent = new Intent(activity, ImagePagerActivity.class);
        intent.putExtra(EXTRA_IMAGE_URLS, (Serializable) imgUrlArrayList);
        intent.putExtra(EXTRA_IMAGE_INDEX, position);
        ActivityOptionsCompat l = ActivityOptionsCompat.makeSceneTransitionAnimation
                (activity, view, extraIndex);
        activity.startActivity(intent, l.toBundle());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);
        // Enter and exit shared-element transitions both animate bounds and image matrix over 200
        // ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TransitionSet transitionSet = new TransitionSet();
            transitionSet.addTransition(new ChangeBounds());
            transitionSet.addTransition(new ChangeImageTransform());
            transitionSet.setDuration(200);
            getWindow().
                    setSharedElementEnterTransition(transitionSet);
            getWindow().
                    setSharedElementExitTransition(transitionSet);
        }
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        int startIndex = pagerPosition;
        urls = (List<String>) getIntent().getSerializableExtra(EXTRA_IMAGE_URLS);
        if (urls != null && urls.size() == 0) {
            finish();
        }
        // Example: urls [a, "", b, c] with start index 2 give imageItems [a, b, c]; one empty
        // entry lies before index 2, so pagerPosition drops to 1 and still points at b.
        for (int i = 0; i < urls.size(); i++) {
            if (!TextUtils.isEmpty(urls.get(i))) {
                ImageItem imageItem = new ImageItem();
                imageItem.url = urls.get(i);
                imageItems.add(imageItem);
            } else if (i < startIndex) {
                pagerPosition--;
            }
        }
        // If the start index pointed past the last non-empty url, for example at a trailing empty
        // entry, the last image is shown instead.
        if (pagerPosition >= imageItems.size() && imageItems.size() > 0) {
            pagerPosition = imageItems.size() - 1;
        }

        // Sized after filtering, so indexes match adapter positions.
        imageViews = new PhotoView[imageItems.size()];

        mPager = (HackyViewPager) findViewById(R.id.pager);

         adapter = new MyImagePagerAdapter(imageItems, this);

        mPager.setAdapter(adapter);

        indicator = (TextView) findViewById(R.id.indicator);
        // After recreation the saved position wins over the intent index, so the page that was on
        // screen is shown again.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
            mEditedPath = savedInstanceState.getString(STATE_EDITED_PATH);
        }

        mPager.setCurrentItem(pagerPosition);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The enter transition waits until the starting page's image has loaded or failed; the
            // Glide listener in instantiateItem releases it.
            supportPostponeEnterTransition();
            setEnterSharedElementCallback(new SharedElementCallback() {
                @Override
                public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                    // Replaces whatever the system mapped with the current page's url and view, so
                    // the transition uses the image now shown rather than the starting one.
                    String nowUrl = imageItems.get(mPager.getCurrentItem()).url;
                    sharedElements.clear();
                    sharedElements.put(nowUrl, imageViews[mPager.getCurrentItem()]);
                }
            });
        }
        // The format gets pagerPosition + 1 and the filtered count, for example 2 and 3 when
        // pagerPosition is 1.
        CharSequence text = getString(R.string.viewpager_indicator, pagerPosition + 1, mPager.getAdapter().getCount());
        indicator.setText(text);
        // 更新下标
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // arg0 is the new 0-based page, shifted to 1-based as in onCreate.
                CharSequence text = getString(R.string.viewpager_indicator, arg0 + 1, mPager.getAdapter().getCount());
                indicator.setText(text);
            }

        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current page, not the start page, so onCreate restores what was on screen.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
        outState.putString(STATE_EDITED_PATH, mEditedPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit or pick returns with nothing changed.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The sheet is built if needed and shown again. Every url equal
                // to the current one, duplicates included, is replaced with the edited file path.
                // This lets supportFinishAfterTransition still find the image in urls.
                case REQUEST_IMAGE_EDIT:
                    setupBottomSheetDialog();
                    bottomSheetDialog.show();
                    String nowUrl = imageItems.get(mPager.getCurrentItem()).url;
                    for (int i = 0; i < urls.size(); i++) {
                        if (nowUrl.equals(urls.get(i))) {
                            urls.set(i, mEditedPath);
                        }
                    }
                    // The adapter shares this item, so after notifyDataSetChanged every cached
                    // page's tag differs from the new url; getItemPosition returns POSITION_NONE
                    // for each and they are rebuilt, the current one with the edited file.
                    imageItems.get(mPager.getCurrentItem()).url = mEditedPath;
                    adapter.notifyDataSetChanged();
                    break;
                case REQUEST_IMAGE_SHARE:
                    // The picker returns the chosen id under TO_USERID_KEY; an empty id ends the
                    // handling with nothing saved.
                    String toUserId = data.getStringExtra("TO_USERID_KEY");
                    if (!TextUtils.isEmpty(toUserId)) {
                        // Rebuilt from the current page when the field is null, for example after
                        // the activity was recreated between Send and this result.
                        if (mChatMessageForShare == null) {
                            mChatMessageForShare = getChatMessage(imageItems.get(mPager.getCurrentItem()));
                        }
                        // Set when the recipient may not receive images yet; the message is then
                        // saved locally and shown, but not sent.
                        boolean checkForbidden = false;
                        // 判断对方是否是好友
                        Friend friend = FriendDao.getInstance().getFriend(toUserId);
                        if (friend != null) {
                            // Copies the friend's read-destroy setting onto the message; with no
                            // Friend row the message keeps its defaults and goes down the allowed
                            // path.
                            mChatMessageForShare.setIsReadDel(friend.getIsReadDestroy());

                            // 不是好友,有回复关系才能发消息
                            if (friend.getReplyStatus() == 0 && friend.getStatus() != 2 && friend.getReplyStatus() == 0) {
                                checkForbidden = true;
                                // In this blocked case the message gets state 3, and a notice row
                                // plus session text are written locally in place of a send.
                                mChatMessageForShare.setMessageState(3);
                                // 如果没有交集，暂时库中保存一条系统消息标识
                                BaseHttpManager.getDBDao(ChatMessageDao.class)
                                        .addUnReplayInMsgTable(CoreManager.getUserID(this), toUserId,
                                                "\u56fe\u7247\u53d1\u9001\u5931\u8d25\uff0c\u5bf9\u65b9\u56de\u590d\u540e\u624d\u80fd\u4f7f\u7528\u56fe\u7247\u529f\u80fd");

                                // 更新本地会话窗口的内容
                                BaseHttpManager.getDBDao(SessionDao.class)
                                        .updateContent(mChatMessageForShare,
                                                "\u56fe\u7247\u53d1\u9001\u5931\u8d25\uff0c\u5bf9\u65b9\u56de\u590d\u540e\u624d\u80fd\u4f7f\u7528\u56fe\u7247\u529f\u80fd");
                            }
                        }

                        // 本地保存一份
                        mChatMessageForShare.setToUserId(toUserId);
                        // Saved and posted to the chat screen in both the blocked and the allowed
                        // case, so the conversation shows the image either way.
                        ChatMessageDao.getInstance().saveNewSingleChatMessage(toUserId, mChatMessageForShare);
                        // 更新聊天界面
                        EventMessageObj.EventShareMessage eventShareMessage = new EventMessageObj.EventShareMessage();
                        eventShareMessage.toUserID = toUserId;
                        eventShareMessage.chatMessage = mChatMessageForShare;
                        EventBus.getDefault().post(eventShareMessage);

                        // Blocked messages stop here, with no session update from the image
                        // content and no send event.
                        if (checkForbidden) {
                            return;
                        }

                        // The session preview text is derived from the message by convertContent
                        // rather than taken from the raw url.
                        String content = ChatMessageDao.convertContent(mChatMessageForShare, mChatMessageForShare.getContent());
                        BaseHttpManager.getDBDao(SessionDao.class).updateContent(mChatMessageForShare, content);

                        // A recipient id of exactly 32 characters is posted as a group send; any
                        // other length is posted as a single-chat send.
                        if (toUserId.length() == 32) {
                            EventBus.getDefault().post(new EventMessageObj.EventSendGroupChatMessage(mChatMessageForShare));
                        } else {
                            EventBus.getDefault().post(new EventMessageObj.EventSendChatMessage(mChatMessageForShare));
                        }
                    }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each sheet button first closes the sheet; the url is read from the page shown at that
        // moment.
        bottomSheetDialog.dismiss();
        String currentImageUrl = imageItems.get(mPager.getCurrentItem()).url;
        int id = v.getId();
        if (id == R.id.tv_save_image) {
            // 保存到图库
            AudioFileUtil.downImageToGallery(this, currentImageUrl);
        } else if (id == R.id.tv_edit_image) {
            // 编辑图片
            Glide.with(this)
                    .load(currentImageUrl)
                    .downloadOnly(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                            // Glide hands over a local file, downloaded or cached, so the editor
                            // gets a file Uri; a new output path is made on each edit and kept for
                            // onActivityResult.
                            mEditedPath = AudioFileUtil.createImageFileForEdit().getAbsolutePath();
                            IMGEditActivity.a(ImagePagerActivity.this, Uri.fromFile(resource), mEditedPath, REQUEST_IMAGE_EDIT);
                        }
                    });
        } else if (id == R.id.tv_identification_qr_code) {
            // The blocking Glide fetch runs in doInBackground, while parsing and handling the
            // result run in onPostExecute on the main thread.
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    Bitmap bitmap = null;
                    try {
                        // submit(360, 480) requests a bitmap for those target bounds, and get()
                        // blocks the background thread until it is ready.
                        bitmap = Glide.with(ImagePagerActivity.this)
                                .asBitmap()
                                .load(currentImageUrl)
                                .submit(360, 480)
                                .get();
                    } catch (Exception e) {
                        // Any load failure leaves bitmap null, and that null is what reaches
                        // onPostExecute.
                        e.printStackTrace();
                    }
                    return bitmap;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    Result result = QRCodeParser.parseQRCode(bitmap);
                    // Only a result with non-empty text goes to the scan handler; any other
                    // outcome shows the decode_failed toast.
                    if (result != null && !TextUtils.isEmpty(result.getText())) {
                        HandleQRCodeScanUtil.handleScanResult(ImagePagerActivity.this, result.getText());
                    } else {
                        Toast.makeText(ImagePagerActivity.this, R.string.decode_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute();
        } else if (id == R.id.tv_send) {
            // 发送
            mChatMessageForShare = getChatMessage(imageItems.get(mPager.getCurrentItem()));
            // The message was built before the picker opens, so it carries the url and measured
            // size of the image shown at tap time.
            InstantMessageActivity.startInstantMessageActivityForResult(this, REQUEST_IMAGE_SHARE);
        }
    }

    @TargetApi(22)
    @Override
    public void supportFinishAfterTransition() {
        // The result carries an "index" extra with RESULT_OK, telling the caller where the shown
        // image sits in its url list.
        Intent intent = new Intent();
        String nowUrl = imageItems.get(mPager.getCurrentItem()).url;
        int index = 0;
        // The loop keeps the last match, so with duplicate urls the highest index wins, and with
        // no match index stays 0. Example: urls [a, "", b, b] on page b give 3.
        for (int i = 0; i < urls.size(); i++) {
            if (nowUrl.equals(urls.get(i))) {
                index = i;
            }
        }
        intent.putExtra("index", index);
        setResult(RESULT_OK, intent);
        super.supportFinishAfterTransition();
    }

    @Override
    public void onBackPressed() {
        supportFinishAfterTransition();
        super.onBackPressed();
    }

    private void setupBottomSheetDialog() {
        // Built once and reused; later calls do nothing, so the listeners and layout are set up
        // only the first time.
        if (bottomSheetDialog == null) {
            view = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_save_image, null);
            TextView tvIdentificationQrCode = (TextView) view.findViewById(R.id.tv_identification_qr_code);
            TextView tvEditImage = (TextView) view.findViewById(R.id.tv_edit_image);
            TextView tvSaveImage = (TextView) view.findViewById(R.id.tv_save_image);
            TextView tvSend = (TextView) view.findViewById(R.id.tv_send);
            tvIdentificationQrCode.setOnClickListener(this);
            tvEditImage.setOnClickListener(this);
            tvSaveImage.setOnClickListener(this);
            tvSend.setOnClickListener(this);

            bottomSheetDialog = new BottomSheetDialog(this, R.style.bottomDialogNoBg);
            bottomSheetDialog.setCancelable(true);
            bottomSheetDialog.setCanceledOnTouchOutside(true);
            bottomSheetDialog.setContentView(view);
            // The behavior belongs to the sheet's parent container created by setContentView, so
            // it can only be looked up after that call.
            BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) view.getParent());
            bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // 4: collapsed state
                    bottomSheetBehavior.setState(4);
                }
            });
        }
    }

    /**
     * Packet id is a random UUID with its dashes removed, content and file path are both the item
     * url, and the x/y location fields carry the item's width and height, which stay 0 if its page
     * never loaded.
     */
    private ChatMessage getChatMessage(ImageItem imageItem) {
        ChatMessage chatMessage = new ChatMessage();
        String time = UUID.randomUUID().toString().replaceAll("-", "");
        // 暂时先当作网络url处理
        chatMessage.setPacketId(time);
        chatMessage.setType(2);
        chatMessage.setFromUserId(CoreManager.getUserID(this));
        chatMessage.setFromUserName(CoreManager.getSelf(this).getNickName());
        chatMessage.setContent(imageItem.url);
        chatMessage.setFilePath(imageItem.url);
        chatMessage.setUpload(true);
        chatMessage.setFromId("youjob");
        chatMessage.setLocation_x(String.valueOf(imageItem.width));
        chatMessage.setLocation_y(String.valueOf(imageItem.height));
        chatMessage.setTimeSend(TimeUtil.sk_time_current_time());
        return chatMessage;
    }

    /**
     * Per-page data; width and height stay 0 until that page's image has loaded.
     */
    class ImageItem {
        public String url = "";
        public int width;
        public int height;
    }

    class MyImagePagerAdapter extends PagerAdapter {

        List<ImageItem> images;
        LayoutInflater layoutInflater;

        public MyImagePagerAdapter(List<ImageItem> imageItems, Context context) {
            this.images = imageItems;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return images != null ? images.size() : 0;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            View imageLayout = layoutInflater.inflate(R.layout.image_detail_fragment, null);
            // The tag keeps the url this page was built for; getItemPosition compares it with the
            // current page's url after a data change.
            imageLayout.setTag(images.get(position).url);
            PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
            imageView.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(ImageView view, float x, float y) {
                    // A single tap closes the viewer through the return transition path.
                    supportFinishAfterTransition();
                }
            });
            // A rebuilt page overwrites its slot, so the shared-element callback always gets the
            // live view for that position.
            imageViews[position] = imageView;
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    setupBottomSheetDialog();
                    bottomSheetDialog.show();
                    return true;
                }
            });
            RequestOptions options = new RequestOptions();
            // A failed load shows default_error, and the listener below still releases the
            // transition.
            options.error(R.mipmap.default_error);
            options.fitCenter();
            Glide.with(ImagePagerActivity.this).load(images.get(position).url)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Only the starting page's outcome releases the postponed enter
                            // transition; neighbouring pages that finish first do not.
                            if (position == pagerPosition) {
                                supportStartPostponedEnterTransition();
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // The drawable's intrinsic size is kept on the item for
                            // getChatMessage.
                            images.get(position).width = resource.getIntrinsicWidth();
                            images.get(position).height = resource.getIntrinsicHeight();
                            if (position == pagerPosition) {
                                supportStartPostponedEnterTransition();
                            }
                            return false;
                        }
                    })
                    .apply(options)
                    .into(imageView);

            container.addView(imageLayout);
            return imageLayout;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // With no items the default PagerAdapter answer is used.
            if (images == null || images.size() == 0) {
                return super.getItemPosition(object);
            }
            if (object instanceof View) {
                // Only a page whose tag equals the current page's url keeps its place; every other
                // page is dropped and rebuilt after notifyDataSetChanged.
                if(((String)((View) object).getTag()).equals(images.get(mPager.getCurrentItem()).url)) {
                    return PagerAdapter.POSITION_UNCHANGED;
                }else return PagerAdapter.POSITION_NONE;
            } else {
                return super.getItemPosition(object);
            }
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Pages are plain views, so removing the view from the container is all the cleanup
            // done here.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check
            // matches a view to its object.
            return view == object;
        }

    }
}
