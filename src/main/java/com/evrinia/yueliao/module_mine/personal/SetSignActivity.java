/*
 * Edits the user's signature and returns it as the "sign" result extra. The field is pre-filled
 * from the "sign" intent extra. A watcher keeps a "n/60" counter and shows the clear icon only
 * while there is text. Finish sets RESULT_OK with the raw text, which may be empty and is not
 * trimmed, while the back arrow closes without a result.
 */
package com.evrinia.yueliao.module_mine.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.util.filter.MaxTextTwoLengthFilter;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;

public class SetSignActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEditSign;
    private TextView mTvEditNum;
    private ImageView image_x;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_sign);
        // Asks for the keyboard to be shown whenever this window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        initActionBar();
        initView();
    }

    private void initActionBar() {
        findViewById(R.id.mergerStatus).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.diy_name);
        TextView tvRight = (TextView) findViewById(R.id.tv_title_right);
        image_x = (ImageView) findViewById(R.id.image_x);
        tvRight.setText(R.string.finish);
        tvRight.setTextColor(ContextCompat.getColor(this, R.color.deep_purple));
        tvRight.setOnClickListener(this);
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        image_x.setOnClickListener(this);
    }

    private void initView() {
        mEditSign = (EditText) findViewById(R.id.edit_sign);
        mTvEditNum = (TextView) findViewById(R.id.tv_edit_num);
        String sign = getIntent().getStringExtra("sign");

        // The watcher is added before setText, so the counter and clear icon reflect the starting
        // signature.
        mEditSign.addTextChangedListener(new MyTextWatcher());
        mEditSign.setText(sign);
        // With no "sign" extra, getStringExtra returns null and length() throws. The catch logs
        // it, and the cursor stays where setText left it.
        try {
            mEditSign.setSelection(getIntent().getStringExtra("sign").length());//将光标移至文字末尾
        } catch (Exception e) {
            LogUtil.i("e:" + e.getMessage());
        }
        //过滤60字符
        mEditSign.setFilters(new InputFilter[]{new MaxTextTwoLengthFilter(60)});
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_title_left) {
            finish();
        } else if (id == R.id.tv_title_right) {
            Intent intent = new Intent();
            // No blank check is made, so any text is accepted, including an empty string after the
            // clear icon is used.
            intent.putExtra("sign", mEditSign.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        } else if (id == R.id.image_x) {
            mEditSign.setText("");
        }
    }

    private class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An empty field hides the clear icon and shows "0/60". Otherwise the icon is shown
            // and the count is AppUtil.judgeTextLength of the text.
            if (s.length() == 0) {
                image_x.setVisibility(View.GONE);
                mTvEditNum.setText("0/60");
            } else {
                image_x.setVisibility(View.VISIBLE);
                mTvEditNum.setText(AppUtil.judgeTextLength(s.toString()) + "/60");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
