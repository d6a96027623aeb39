/*
 * Shows a QR code that links to either the current user or a group, with the matching avatar and
 * name, and lets the user save the screen to the gallery. onCreate first copies the Intent extras
 * into the fields. initActionBar then sets up the transparent title bar and the save button.
 * initView builds the link from the configured website, encodes it as a square bitmap as wide as
 * the screen and fills in the avatar and text views. The group branch in initView needs roomJid,
 * which onCreate only reads when isgroup is true.
 */
package com.evrinia.yueliao.module_mine.code;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.example.qrcode.utils.QRCodeEncoder;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.audio.AudioFileUtil;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * 我的二维码界面
 */

@Route(path = "/user/QRcodeActivity")
public class QRcodeActivity extends BaseActivity {
    /**
     * Shows the generated code as its background drawable, so the bitmap is stretched to the
     * view's bounds.
     */
    private ImageView qrcode;
    /**
     * Square QR bitmap whose side equals the screen width in pixels, built in initView.
     */
    private Bitmap bitmap;

    /**
     * 是否是群组
     */
    @Autowired(name = "isgroup")
    public boolean isgroup;
    /**
     * Read from the Intent only when isgroup is true; when set, the shown name comes from
     * group_name instead of the local group record.
     */
    @Autowired(name = "isopengroup")
    public boolean isopengroup;
    /**
     * Read from the Intent only when both isgroup and isopengroup are true.
     */
    @Autowired(name = "group_name")
    public String group_name;
    @Autowired(name = "group_image")
    public String group_image;
    /**
     * Used as shikuId in a personal link, as roomid in a group link, and as the avatar key for a
     * person.
     */
    @Autowired(name = "userid")
    public String userId;
    /**
     * Read only for groups; used as shikuId in the link, as the avatar key and to look up the
     * group in the local database.
     */
    @Autowired(name = "roomJid")
    public String roomJid;
    @Autowired(name = "packetId")
    public String packetId;
    /**
     * Text encoded in the QR code; initView builds it in one of two forms.
     */
    private String url;
    /**
     * Either "group" or "user", sent as the action query parameter.
     */
    private String action;
    /**
     * Both avatar views are given the same image in initView.
     */
    private RoundedImageView mPAva;
    private ImageView mImgCycleAvatar;
    private TextView mTvNickname;
    private TextView mTvDescribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_code_image);
        // Extras use the same keys as the injected fields; group-only keys are read only inside
        // the isgroup branch.
        if (getIntent() != null) {
            packetId = getIntent().getStringExtra("packetId");
            isgroup = getIntent().getBooleanExtra("isgroup",false);
            userId = getIntent().getStringExtra("userid");
            if (isgroup){
                isopengroup = getIntent().getBooleanExtra("isopengroup",false);
               if (isopengroup){
                   group_name = getIntent().getStringExtra("group_name");
                   group_image = getIntent().getStringExtra("group_image");
               }
                roomJid = getIntent().getStringExtra("roomJid");
            }
        }
        // initView must run after the extras above are read, since it builds the link and picks
        // the branch from them.
        initActionBar();
        initView();
    }


    private void initActionBar() {
        getSupportActionBar().hide();
        // Fully transparent ARGB colour, so the area behind it shows the page background.
        findViewById(R.id.mergerStatus).setBackgroundColor(Color.parseColor("#00000000"));
        ImageView ivCancel = (ImageView) findViewById(R.id.iv_title_left);
        ivCancel.setImageResource(R.mipmap.ic_back_white);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView mTvTitle = (TextView) findViewById(R.id.tv_title_center);
        mTvTitle.setTextColor(ContextCompat.getColor(this, R.color.white));
        mTvTitle.setText(getString(R.string.qrcode_card));
        ImageView mImgRight = (ImageView) findViewById(R.id.iv_title_right);
        mImgRight.setImageResource(R.drawable.icon_download_white);
        mImgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures the whole activity's decor view, not just the QR bitmap, so the saved
                // image also holds the avatar, name and description.
                String path = AudioFileUtil.saveBitmap(AudioFileUtil.getActivityDecorView(QRcodeActivity.this));
                // 刷新系统相册
                AudioFileUtil.notifyGallaryForImage(mContext, path);
                Toast.makeText(mContext, R.string.tip_saved_qr_code, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initView() {
        qrcode = (ImageView) findViewById(R.id.qrcode);
        mPAva = findViewById(R.id.avatar_img);
        mImgCycleAvatar = findViewById(R.id.img_cycle_avatar);
        mTvNickname = findViewById(R.id.tv_qrcode_nickname);
        mTvDescribe = findViewById(R.id.tv_qrcode_describe);
        if (isgroup){
            action = "group";
            mTvDescribe.setText(getString(R.string.group_qrcode_describe));
            // Example: with roomJid R and userId U the link is the website followed by
            // "?action=group&shikuId=R&roomid=U".
            url = CoreManager.getConfig().website + "?action=" + action + "&shikuId=" + roomJid + "&roomid=" + userId;
        }else {
            action = "user";
            // The nickname comes from the logged-in self rather than from userId, so it shows the
            // current account's name.
            mTvNickname.setText(CoreManager.requireSelf(ModuleBase.getContext()).getNickName());
            mTvDescribe.setText(getString(R.string.person_qrcode_describe));
            // Example: userId 10001 gives the website followed by "?action=user&shikuId=10001".
            url = CoreManager.getConfig().website + "?action=" + action + "&shikuId=" + userId;
        }
        LogUtil.i("二维码链接：" + url);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // On a screen 1080 pixels wide this yields a 1080 x 1080 code.
        int imgSize = dm.widthPixels;
        bitmap = QRCodeEncoder.createQRCode(url, imgSize, imgSize);
        if (isgroup) {
            // Local group record, used only for its room name when the group is not open.
            Group group = BaseHttpManager.getDBDao(GroupDao.class).getGroup(roomJid);
            AvatarHelper.getInstance().displayGroupAvatar(roomJid, mPAva, false);
            AvatarHelper.getInstance().displayGroupAvatar(roomJid, mImgCycleAvatar, false);
            // Open groups take the name passed in the Intent; others use the stored room name.
            if (isopengroup) {
                mTvNickname.setText(group_name);
            } else {
                mTvNickname.setText(group.getRoomName());
            }
        } else {
            AvatarHelper.getInstance().displayPersonalAvatar(userId, mPAva, false);
            AvatarHelper.getInstance().displayPersonalAvatar(userId, mImgCycleAvatar, false);
        }
        // Passing getResources() lets the drawable use the display's density.
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        qrcode.setBackground(drawable);
    }
}
