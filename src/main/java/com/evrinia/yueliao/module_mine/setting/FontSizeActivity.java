package com.evrinia.yueliao.module_mine.setting;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;

/**
 * 聊天字体大小: picks one of four text sizes for chat messages, shows it on a sample line and keeps
 * the choice under "CHAT_FONT_SIZE" (the size in sp).
 */
public class FontSizeActivity extends BaseActivity {

    public static final String KEY_CHAT_FONT_SIZE = "CHAT_FONT_SIZE";
    /** The sizes of the four steps of the bar, in sp; the second is the standard size. */
    private static final int[] SIZES = {13, 15, 17, 19};

    private TextView mTvPreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_size);
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.chat_font_size);

        mTvPreview = (TextView) findViewById(R.id.tv_font_preview);
        SeekBar seekBar = (SeekBar) findViewById(R.id.sb_font_size);
        int step = stepOf(SPUtils.getInt(mContext, KEY_CHAT_FONT_SIZE, SIZES[1]));
        seekBar.setProgress(step);
        showSize(SIZES[step]);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SPUtils.putInt(mContext, KEY_CHAT_FONT_SIZE, SIZES[progress]);
                showSize(SIZES[progress]);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void showSize(int sizeSp) {
        mTvPreview.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    /** The step of the bar for a stored size; a size that is not one of the steps gives the standard. */
    private static int stepOf(int sizeSp) {
        for (int i = 0; i < SIZES.length; i++) {
            if (SIZES[i] == sizeSp) {
                return i;
            }
        }
        return 1;
    }
}
