/*
 * Edits the user's nickname and returns it to the caller as the "nickname" result extra. onCreate
 * builds the title bar, then fills the field from the "nickname" intent extra, while a text
 * watcher keeps a "n/24" counter current. Tapping finish strips every whitespace character and
 * rejects an empty result with a toast. Otherwise it sets RESULT_OK and closes. The back arrow
 * closes without setting a result, and the clear icon empties the field.
 */
package com.evrinia.yueliao.module_mine.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.util.filter.MaxTextTwoLengthFilter;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetNicknameActivity extends BaseActivity implements View.OnClickListener {

    TextView tvRight;
    private EditText mEditNickname;
    private TextView mTvEditNum;
    private ImageView image_x;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_nickname);
        // Asks for the soft keyboard to be shown whenever this window gains focus, so typing can
        // begin at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        initActionBar();
        initView();
    }

    private void initActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.mergerStatus).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.nickname);
        tvRight = (TextView) findViewById(R.id.tv_title_right);
        tvRight.setText(R.string.finish);
        tvRight.setTextColor(ContextCompat.getColor(this, R.color.deep_purple));
        tvRight.setOnClickListener(this);
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        image_x = (ImageView) findViewById(R.id.image_x);
        image_x.setOnClickListener(this);
    }

    private void initView() {
        mEditNickname = (EditText) findViewById(R.id.edit_nickname);
        mTvEditNum = (TextView) findViewById(R.id.tv_edit_num);
        String nickname = getIntent().getStringExtra("nickname");

        // The watcher is attached before the text is set, so setting the starting nickname already
        // updates the counter.
        mEditNickname.addTextChangedListener(new MyTextWatcher());
        mEditNickname.setText(nickname);
        mEditNickname.setSelection(mEditNickname.getText().toString().length());//将光标移至文字末尾
        //过滤24字符
        mEditNickname.setFilters(new InputFilter[]{new MaxTextTwoLengthFilter(24)});
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_title_left) {
            finish();
        } else if (id == R.id.tv_title_right) {

            // The check runs on the stripped text, so input of only spaces or line breaks counts
            // as empty and the screen stays open.
            if(TextUtils.isEmpty(replaceBlank(mEditNickname.getText().toString()))){
                ToastUtil.showToast(mContext,getString(R.string.empty_nickname));
                return;
            }

            Intent intent = new Intent();
            // The returned value is the stripped text; for example "  Tom Lee\n" comes back as
            // "TomLee".
            intent.putExtra("nickname", replaceBlank(mEditNickname.getText().toString()));
            setResult(RESULT_OK, intent);
            finish();
        } else if (id == R.id.image_x) {
            mEditNickname.setText("");
        }
    }

    /**
     * Returns str with all whitespace removed, or an empty string for null. The \s* branch matches
     * any run of whitespace, including spaces between words, and its empty matches remove nothing.
     */
    public static String replaceBlank(String str) {

        String dest="";

        if (str!=null) {
            Pattern p = Pattern.compile("\t|\r|\n|\\s*");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }

        return dest;
    }

    private class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text shows "0/24" directly; otherwise the count comes from
            // AppUtil.judgeTextLength rather than from s.length().
            if (s.length() == 0) {
                mTvEditNum.setText("0/24");
            } else {
                mTvEditNum.setText(AppUtil.judgeTextLength(s.toString()) + "/24");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
