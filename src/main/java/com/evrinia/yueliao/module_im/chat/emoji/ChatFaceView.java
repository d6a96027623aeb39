/*
 * A two-tab emoji panel. The normal tab lists the face names from a string array plus a trailing
 * delete entry in seven columns, and the gif tab lists gif names in four. Each tab switch rebuilds
 * the name list, the adapter and the item click handler, and records the tab in isGifTab, which
 * both the adapter and the click handler read. A normal face reaches the listener as "[name]"
 * after SmileyParserUtil turns it into smiley spans, the delete entry as the plain "[del]" text,
 * and a gif as its bare name.
 */
package com.evrinia.yueliao.module_im.chat.emoji;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.util.SmileyParserUtil;
import com.evrinia.yueliao.module_base.base.util.tools.DisplayUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 聊天表情面板：普通表情插入输入框（文字形式"[name]"，最后一格是删除"[del]"），gif表情直接发送。
 * 表情名与图片同名，见SmileyParserUtil。
 */
public class ChatFaceView extends LinearLayout {
    /**
     * Serves both as the extra last grid entry and as the text handed to the listener when that
     * entry is tapped.
     */
    private static final String DEL = "[del]";

    private GridView mGridView;
    private TextView mTabNormal;
    private TextView mTabGif;
    private EmotionClickListener mEmotionClickListener;
    private boolean isGifTab;

    public ChatFaceView(Context context) {
        super(context);
    }

    public ChatFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatFaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mGridView = findViewById(R.id.face_grid);
        mTabNormal = findViewById(R.id.tv_face_normal);
        mTabGif = findViewById(R.id.tv_face_gif);
        mTabNormal.setOnClickListener(v -> showTab(false));
        mTabGif.setOnClickListener(v -> showTab(true));
        // Starts on the normal tab. This can only run after the grid and tabs have been found,
        // which is why it sits after inflation.
        showTab(false);
    }

    public void setEmotionClickListener(EmotionClickListener emotionClickListener) {
        mEmotionClickListener = emotionClickListener;
    }

    private void showTab(boolean gif) {
        isGifTab = gif;
        mTabNormal.setSelected(!gif);
        mTabGif.setSelected(gif);
        List<String> names;
        if (gif) {
            names = Arrays.asList(getResources().getStringArray(R.array.chat_gif_names));
            mGridView.setNumColumns(4);
        } else {
            // Copied into an ArrayList because the list from Arrays.asList is fixed-size, so add
            // on it would throw UnsupportedOperationException.
            names = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.chat_face_names)));
            names.add(DEL);
            mGridView.setNumColumns(7);
        }
        mGridView.setAdapter(new FaceAdapter(names));
        // The lambda captures this tab's names, so a clicked position maps to the same list the
        // current adapter shows.
        mGridView.setOnItemClickListener((parent, view, position, id) -> {
            String name = names.get(position);
            // Without a listener, taps are ignored.
            if (mEmotionClickListener == null) {
                return;
            }
            if (isGifTab) {
                mEmotionClickListener.onGifFaceClick(name);
            } else if (DEL.equals(name)) {
                mEmotionClickListener.onNormalFaceClick(new SpannableString(DEL));
            } else {
                // The name is wrapped in brackets first, the text form the smiley parser works on.
                CharSequence face = SmileyParserUtil.getInstance(getContext()).replaceSmileySpans("[" + name + "]");
                mEmotionClickListener.onNormalFaceClick(new SpannableString(face));
            }
        });
    }

    private class FaceAdapter extends BaseAdapter {
        private final List<String> mNames;

        FaceAdapter(List<String> names) {
            mNames = names;
        }

        @Override
        public int getCount() {
            return mNames.size();
        }

        @Override
        public Object getItem(int position) {
            return mNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // A recycled ImageView keeps the size it was created with, which was chosen by the tab
            // active at that time.
            if (convertView instanceof ImageView) {
                imageView = (ImageView) convertView;
            } else {
                imageView = new ImageView(getContext());
                // Cells are 64dp for gifs and 36dp for normal faces.
                int size = DisplayUtil.dip2px(getContext(), isGifTab ? 64 : 36);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            String name = mNames.get(position);
            if (DEL.equals(name)) {
                imageView.setImageResource(R.drawable.ic_face_delete);
            } else {
                // Gif images come from SmileyParserUtil.Gifs; normal faces come from the drawable
                // with the same name, and getIdentifier returns 0 when there is none.
                int resId = isGifTab ? SmileyParserUtil.Gifs.textMapId(name)
                        : getResources().getIdentifier(name, "drawable", getContext().getPackageName());
                if (resId > 0) {
                    imageView.setImageResource(resId);
                } else {
                    // Clearing the drawable keeps a recycled view from showing the previous face
                    // when no resource is found.
                    imageView.setImageDrawable(null);
                }
            }
            return imageView;
        }
    }

    public interface EmotionClickListener {
        /**
         * 点击普通表情，删除键传"[del]"
         */
        void onNormalFaceClick(SpannableString str);

        /**
         * 点击gif表情，传表情名
         */
        void onGifFaceClick(String faceName);

        /**
         * 点击收藏的表情，传表情地址
         */
        void onCollecionClick(String baseString);
    }
}
