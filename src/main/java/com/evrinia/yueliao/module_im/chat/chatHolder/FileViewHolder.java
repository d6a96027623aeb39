/*
 * Shows a file message as a type icon, a name and a formatted size, and on a tap opens the file
 * details screen. The name comes from the local path when there is one, otherwise from the content
 * (the address). Its extension picks both the icon in fillData and the type stored in the bean
 * built on click. fillData works on the message passed in, while onRootClick reads the holder's
 * mdata field instead of a parameter.
 */
package com.evrinia.yueliao.module_im.chat.chatHolder;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.util.file.XfileUtil;
import com.evrinia.yueliao.module_base.funtion.group.MucFileBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_im.chat.file.MucFileDetailsActivity;

/**
 * 文件消息：图标、文件名和大小，点击打开文件详情
 */
class FileViewHolder extends AChatHolderInterface {
    private ImageView mIvFileIcon;
    private TextView mTvFileName;
    private TextView mTvFileSize;

    public FileViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public int itemLayoutId(boolean isMe) {
        return isMe ? R.layout.chat_from_item_file : R.layout.chat_to_item_file;
    }

    @Override
    public void initView(View view) {
        mRootView = view.findViewById(R.id.chat_warp_view);
        mIvFileIcon = view.findViewById(R.id.iv_file_icon);
        mTvFileName = view.findViewById(R.id.tv_file_name);
        mTvFileSize = view.findViewById(R.id.tv_file_size);
    }

    /**
     * 文件名取本地路径或地址的最后一段
     */
    private static String getFileName(ChatMessage message) {
        // The local path wins over the content. If both are empty, or null (which
        // TextUtils.isEmpty also accepts), the name is the empty string.
        String path = !TextUtils.isEmpty(message.getFilePath()) ? message.getFilePath() : message.getContent();
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // lastIndexOf gives -1 when there is no '/', so +1 keeps the whole string:
        // "docs/report.pdf" gives "report.pdf", and "report.pdf" stays as it is.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static String getFileType(String fileName) {
        // Takes the text after the last dot: "report.pdf" gives "pdf", "a.tar.gz" gives "gz", and
        // both "README" and "name." give "".
        int index = fileName.lastIndexOf('.');
        return index < 0 ? "" : fileName.substring(index + 1);
    }

    @Override
    public void fillData(ChatMessage message) {
        String fileName = getFileName(message);
        AvatarHelper.getInstance().fillFileView(getFileType(fileName), mIvFileIcon);
        mTvFileName.setText(fileName);
        mTvFileSize.setText(XfileUtil.fromatSize(message.getFileSize()));
    }

    @Override
    protected void onRootClick(View view) {
        String fileName = getFileName(mdata);
        // Packs the chat message into a MucFileBean so the group-file details screen can show it,
        // with the address as url and the local copy, if any, as filePath.
        MucFileBean mucFileBean = new MucFileBean();
        mucFileBean.setName(fileName);
        mucFileBean.setNickname(mdata.getFromUserName());
        mucFileBean.setUserId(mdata.getFromUserId());
        mucFileBean.setUrl(mdata.getContent());
        mucFileBean.setFilePath(mdata.getFilePath());
        mucFileBean.setSize(mdata.getFileSize());
        mucFileBean.setState(0);
        mucFileBean.setType(XfileUtil.getFileType(getFileType(fileName)));
        Intent intent = new Intent(mContext, MucFileDetailsActivity.class);
        intent.putExtra("data", mucFileBean);
        mContext.startActivity(intent);
    }

    @Override
    public boolean enableSendRead() {
        return true;
    }
}
