/*
 * Lets the user enter a phone number with an area prefix, request an SMS code for it, and then go
 * on to the code verification screen. onCreate reads the launch extras and wires up the views. A
 * text watcher formats mainland numbers into 3-4-4 digit groups and enables the send button only
 * when the number is complete. Choosing a prefix goes through SelectPrefixActivity and comes back
 * in onActivityResult, which resets the field and its length limit. Sending calls
 * LoginHttpManager.requestAuthCode, and only on success does goToCode forward the number and
 * launch extras to VerifyCodeActivity; the screen closes on back, on the back icon, or when a
 * login event arrives over EventBus.
 */
package com.evrinia.yueliao.module_login.account;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrinia.yueliao.module_base.EventBusHelper;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.util.DestroyActivityUtil;
import com.evrinia.yueliao.module_base.base.util.peimisson.PermissionUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_login.LoginHttpManager;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

@Route(path = "/login/BindAndChangePhoneActivity")
public class BindAndChangePhoneActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Area code in use. The value 86 selects the mainland rules: spaced 3-4-4 formatting, plus the
     * check for 13 characters with a leading 1.
     */
    private int mobilePrefix = 86;
    /**
     * Read from the launch intent only so it can be forwarded to VerifyCodeActivity, as loginType
     * is.
     */
    String openId;
    @Autowired
    public String type;
    private String loginType;
    private TextView tvPrefix ;
    private EditText etPhoneNum ;
    private ImageView ivClear ;
    private Button btnSend ;
    @Autowired
    public String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 the content is laid out under the status bar, and the mergerStatus view
            // below is made transparent.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_phone_change);
        openId = getIntent().getStringExtra("openId");
        // type, and from further down, are also read straight from the intent here, so they hold
        // the launch extras even if the ARouter injector has not run.
        type = getIntent().getStringExtra("type");
        loginType = getIntent().getStringExtra("loginType");

        View mergerStatus = findViewById(R.id.mergerStatus);
        mergerStatus.setBackgroundColor(Color.parseColor("#00000000"));
        tvPrefix =  findViewById(R.id.tv_prefix_phone);
        tvPrefix.setOnClickListener(this);
        etPhoneNum =  findViewById(R.id.phone_num_phone);
        ivClear =  findViewById(R.id.iv_clear_phone);
        ivClear.setOnClickListener(this);
        btnSend =  findViewById(R.id.btn_send_phone);
        btnSend.setOnClickListener(this);
        ImageView ivBack =  findViewById(R.id.iv_title_left);
        TextView tvTitle = findViewById(R.id.tv_phone_title);
        from = getIntent().getStringExtra("from");
        // Only the value "change" switches the title; any other value, or no extra, keeps the
        // title from the layout.
        if(from!=null){
            if(from.equals("change")){
                tvTitle.setText("更换手机号");
            }
        }

        ivBack.setImageResource(R.mipmap.ic_back_white);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same key as the registration at the end of onCreate.
                DestroyActivityUtil.destoryActivity("BindAndChangePhoneActivity");
                finish();
            }
        });
        // Sets the clear icon and the send button from the text already in the field before the
        // watcher is attached, because adding a listener does not fire it for existing text.
        chinaNumInput();
        // This registration is what lets EventHasLogin below finish this screen when a login event
        // is posted.
        EventBusHelper.register(this);
        DestroyActivityUtil.addDestoryActivityToMap(this,"BindAndChangePhoneActivity");
    } @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventHasLogin(EventMessageObj.EventHasLogin doSomeThing) {

        // Any EventHasLogin post closes this screen, whatever its content.
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_prefix_phone) {
            // The result is handled by RESULT_MOBILE_PREFIX_SUCCESS in onActivityResult, not by this request
            // code.
            startActivityForResult(new Intent(this,SelectPrefixActivity.class),SelectPrefixActivity.REQUEST_MOBILE_PREFIX_LOGIN);
        } else if (id == R.id.iv_clear_phone) {
            // Clearing the field fires the watcher, which hides this icon and disables send.
            etPhoneNum.setText("");
        } else if (id == R.id.btn_send_phone) {
            requestAuthCode();
        }
    }

    /**
     * Runs only after the code request succeeds. It re-checks the number, then hands it and the
     * launch extras to VerifyCodeActivity.
     */
    private void goToCode() {
        String phone = etPhoneNum.getText().toString();
        if(TextUtils.isEmpty(phone)){
            ToastUtil.showToast(mContext, getString(R.string.please_input_phone_number));
            return;
        }
        // A mainland number must be the full formatted form, such as "138 1234 5678", which is
        // 3+1+4+1+4 = 13 characters and starts with 1.
        if(mobilePrefix==86&&(phone.length()!=13||!phone.startsWith("1"))) {
            ToastUtil.showToast(mContext, "请输入正确的中国大陆区域手机号码");

            return;
        }
        // isLogin becomes "2" when from is "change" and "1" otherwise, including when from is
        // absent.
        String from = getIntent().getStringExtra("from");
        // phoneNum is sent as the field's text with its spaces, while requestAuthCode strips them.
        ARouter.getInstance().build("/login/VerifyCodeActivity").
                        withString("phoneNum", phone).
                        withString("areaCode", mobilePrefix+"").
                        withString("isLogin",from!=null&&from.equals("change")?"2":"1").
                        withString("openId",openId).
                        withString("type",type).
                        withString("loginType",loginType).
                        withString("nickname",getIntent().getStringExtra("nickname")).
                        withString("sex",getIntent().getStringExtra("sex")).
                        withString("imgurl",getIntent().getStringExtra("imgurl")).
                        navigation();
    }

    private void permissionRequest(){
        // 请求 SMS 权限
        if(!PermissionUtil.checkSelfPermissions(this,Manifest.permission.READ_SMS,Manifest.permission.RECEIVE_SMS))
            PermissionUtil.requestPermissions(this,2,Manifest.permission.READ_SMS,Manifest.permission.RECEIVE_SMS);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_MOBILE_PREFIX_SUCCESS is handled, whatever the requestCode. The prefix defaults to 86 if
        // the extra is absent.
        switch (resultCode){
            case SelectPrefixActivity.RESULT_MOBILE_PREFIX_SUCCESS:
                mobilePrefix = data.getIntExtra("MOBILE_PREFIX",86);
                tvPrefix.setText("+"+mobilePrefix);
                // Clearing the field drops digits typed for the old prefix, and the watcher then
                // disables send.
                etPhoneNum.setText("") ;
               if(mobilePrefix==86){
                   // 13 fits 11 mainland digits plus the two inserted spaces; other prefixes get
                   // 11 and no spaces. setFilters replaces any filters set before.
                   etPhoneNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
               }else{
                   etPhoneNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
               }
                break;
        }
    }


    /**
     * Installs the watcher that keeps the clear icon and send button in step with the text and
     * formats mainland numbers as they are typed.
     */
    private void chinaNumInput() {
        if(TextUtils.isEmpty(etPhoneNum.getText().toString())) {
            ivClear.setVisibility(View.INVISIBLE);
            enableSendBtn(false);
        } else {
            ivClear.setVisibility(View.VISIBLE);
            enableSendBtn(true);
        }
        etPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text hides the clear icon, disables send, and skips the formatting.
                if (s == null || s.length() == 0) {
                    ivClear.setVisibility(View.INVISIBLE);
                    enableSendBtn(false);
                    return;
                } else {
                    ivClear.setVisibility(View.VISIBLE);
                }
                StringBuilder sb = new StringBuilder(s.toString());
                if(mobilePrefix==86){
                    // Send is enabled only at exactly 13 characters, the full spaced form.
                    if(s.length() == 13){
                        enableSendBtn(true);
                    }else{
                        enableSendBtn(false);
                    }
                    // before == 0 means characters were added without replacing any. Reaching 3 or
                    // 8 characters appends a space, so "138" becomes "138 " and "138 1234" becomes
                    // "138 1234 ".
                    if(before == 0) {
                        if(sb.length() == 3 || sb.length() == 8) {
                            sb.append(' ');
                        }
                    }
                    // Restores a missing separator: at length 4 or 9, if the last char is not a
                    // space, a space goes before it, so "1381" becomes "138 1". Deleting a space
                    // leaves 3 or 8 chars with before != 0, so nothing is re-added.
                    if(sb.length() == 4 || sb.length() == 9) {
                        if (sb.charAt(sb.length() - 1) != ' ')
                            sb.insert(sb.length() - 1, ' ');
                    }
                }else{
                    // Other prefixes get no formatting, and any non-empty text enables send.
                    enableSendBtn(true);
                }

                // Rewrites only when the formatting changed something. setText re-enters this
                // watcher, the new text then passes unchanged, and the recursion stops after one
                // pass; the cursor is then moved to the end.
                if (!sb.toString().equals(s.toString())) {
                    etPhoneNum.setText(sb.toString());
                    etPhoneNum.setSelection(sb.toString().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }
    /**
     * Switches text color, background and enabled state together, so a disabled button also looks
     * inactive.
     */
    private void enableSendBtn(boolean enable){
        if(enable){
            btnSend.setTextColor(mContext.getResources().getColor(R.color.deep_purple));
            btnSend.setBackgroundResource(R.drawable.bg_round_white);
            btnSend.setEnabled(true);
        }else{
            btnSend.setTextColor(mContext.getResources().getColor(R.color.white));
            btnSend.setBackgroundResource(R.drawable.bg_round_white_35);
            btnSend.setEnabled(false);
        }

    }

    private void requestAuthCode() {

        String phone = etPhoneNum.getText().toString();
        // The same mainland check as in goToCode, done before any network call.
        if(mobilePrefix==86&&(phone.length()!=13||!phone.startsWith("1"))) {
            ToastUtil.showToast(mContext, "请输入正确的中国大陆区域手机号码");
            return;
        }
        LoginHttpManager.getInstance(this);
        // Sends the prefix as a decimal string such as "86" and the number with its spaces
        // removed. goToCode runs only from onSucceed, and a failure shows the returned message.
        LoginHttpManager.getInstance(this).requestAuthCode(mobilePrefix+"", etPhoneNum.getText().toString().replace(" ", ""),"",type,
                new LoginHttpManager.CodeGetListener() {
            @Override
            public void onSucceed(String message) {
                goToCode();
            }

            @Override
            public void onFailed(String message) {
                ToastUtil.showToast(mContext, message);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed: the entry registered under this key is destroyed and the
        // screen finished, as with the back icon.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DestroyActivityUtil.destoryActivity("BindAndChangePhoneActivity");
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
