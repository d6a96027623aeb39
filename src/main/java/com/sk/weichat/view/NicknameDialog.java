/*
 * Lets the user pick or type a nickname, has the server check it, and hands the accepted name back
 * through listeners. setOptions must be called before the dialog is first shown, because onCreate
 * reads the preset name and the suggestions to fill the input and the candidate row. Tapping a
 * candidate reports it through NicknameClickListener and closes the dialog after a short timer.
 * Typing switches to input mode, where the confirm button checks length and content locally and
 * then posts the name to the verify URL. The server reply either confirms the name, replaces the
 * suggestions, or clears the input.
 */
package com.sk.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.bean.VerifyNicknameBean;
import com.sk.weichat.helper.ProgressDialogUtil;
import com.sk.weichat.ui.base.BaseActivity2;
import com.sk.weichat.util.NicknameChecker;
import com.sk.weichat.util.RegexUtil;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.ObjectCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

public class NicknameDialog extends Dialog{

    private Context context;
    private EditText nicknameInput;
    private TextView markedText;
    private TextView tipsView;
    private Button confirmButton;
    private TextView titleView;
    private ImageView clearButton;
    /**
     * Supplies the app configuration that holds the nickname verification URL used by
     * submitNickname.
     */
    private BaseActivity2 baseActivity;

    private String nickname;
    /**
     * Suggested names; only an array of exactly four is shown, and any other size or null falls
     * back to input mode.
     */
    private String[] candidates;
    /**
     * The four candidate TextViews in layout order, filled in onCreate; index i shows
     * candidates[i].
     */
    private List<TextView> candidateViews = new ArrayList<>();
    private NicknameClickListener nicknameClickListener;
    private NicknameConfirmListener confirmListener;

    public void setOptions(String nickname, String[] candidates, NicknameClickListener listener) {
        this.candidates = candidates;
        this.nicknameClickListener = listener;
        this.nickname = nickname;
    }

    public void setConfirmListener(NicknameConfirmListener listener) {
        this.confirmListener = listener;
    }

    public NicknameDialog(Context context, BaseActivity2 activity) {
        super(context, R.style.BottomDialog);
        this.context = context;
        this.baseActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_nickname_select);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        nicknameInput = findViewById(R.id.et_nickname_dialog);
        markedText = findViewById(R.id.tv_nickname_marked_dialog);
        confirmButton = findViewById(R.id.btn_nickname_confirm);
        titleView = findViewById(R.id.tv_nickname_dialog_title);
        tipsView = findViewById(R.id.tv_nickname_tips);
        clearButton = findViewById(R.id.iv_clear_name_dialog);
        confirmButton = findViewById(R.id.btn_nickname_confirm);

        candidateViews.add((TextView) findViewById(R.id.tv_nickname_one));
        candidateViews.add((TextView) findViewById(R.id.tv_nickname_two));
        candidateViews.add((TextView) findViewById(R.id.tv_nickname_three));
        candidateViews.add((TextView) findViewById(R.id.tv_nickname_four));

        // The preset name is put in before setupInputFilters adds the filters and text watcher, so
        // it bypasses the character filters and does not trigger the switch to input mode; the
        // candidate row set up next therefore stays visible.
        if (!TextUtils.isEmpty(nickname)) {
            clearButton.setVisibility(View.VISIBLE);
            nicknameInput.setText(nickname);
            nicknameInput.setSelection(nickname.length());
        }

        setupListeners();
        setupInputFilters();
    }

    private void setupListeners() {
        // Starts in candidate mode when four suggestions were given, otherwise goes straight to
        // input mode.
        showCandidates(candidates);

        for (int i = 0; i < candidateViews.size(); i++) {
            TextView candidate = candidateViews.get(i);
            candidate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blank candidates are ignored. A tapped one is highlighted in purple and
                    // reported to the click listener, and the dialog closes when dismissTimer
                    // finishes 250 ms later, so the highlight is visible briefly.
                    if (nicknameClickListener != null && !TextUtils.isEmpty(candidate.getText().toString())) {
                        candidate.setTextColor(context.getResources().getColor(R.color.text_purple));
                        candidate.setBackgroundResource(R.drawable.bg_border_purple_circle);
                        nicknameClickListener.onCandidateSelected(candidate.getText().toString());
                        dismissTimer.start();
                    }
                }
            });
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens without a confirm listener. The check here accepts 2 to 6
                // characters: "a" gets the length error, while "ab" goes on to submitNickname,
                // which checks the content as well.
                if (confirmListener != null) {
                    String nickname = nicknameInput.getText().toString();
                    if (TextUtils.isEmpty(nickname)) {
                        nicknameInput.setError(RegexUtil.getErrorMessage(context, R.string.name_empty_error));
                    } else if (nickname.length() >= 2 && nickname.length() <= 6) {
                        submitNickname();
                    } else {
                        nicknameInput.setError(RegexUtil.getErrorMessage(context, "请输入2-6位昵称"));
                    }
                }
            }
        });

        findViewById(R.id.iv_nickname_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher's empty branch, which hides this button and
                // greys the confirm button.
                nicknameInput.setText("");
            }
        });
    }

    /**
     * Hides the four candidates, the title and the tips and shows the confirm button; called from
     * the text watcher on every edit and whenever showCandidates gets an unusable array.
     */
    private void showInputMode() {
        for (int i = 0; i < candidateViews.size(); i++) {
            candidateViews.get(i).setVisibility(View.GONE);
        }
        titleView.setVisibility(View.GONE);
        tipsView.setVisibility(View.GONE);
        confirmButton.setVisibility(View.VISIBLE);
    }


    /**
     * Switches to candidate mode and hides the confirm button; the loop writes by index into the
     * four candidate views, which is why the size must be exactly four.
     */
    private void showCandidates(String[] nicknames) {
        confirmButton.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        tipsView.setVisibility(View.VISIBLE);

        if (nicknames != null && nicknames.length == 4) {
            for (int i = 0; i < nicknames.length; i++) {
                candidateViews.get(i).setVisibility(View.VISIBLE);
                candidateViews.get(i).setText(nicknames[i]);
            }
        } else {
            showInputMode();
        }
    }

    private void setupInputFilters() {
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Drops an inserted chunk that is exactly one space; a space inside a longer paste
                // passes this filter and is left to the next one.
                if (source.equals(" ")) {
                    return "";
                }
                return null;
            }
        };
        InputFilter mFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Rejects the whole inserted chunk if any character is not an ASCII letter, a
                // digit or a CJK ideograph in the range U+4E00 to U+9FA5, so pasting "ab!" inserts
                // nothing rather than "ab".
                Pattern p = Pattern.compile("[^a-zA-Z0-9\\u4e00-\\u9fa5]");
                Matcher m = p.matcher(source.toString());
                if (m.find()) return "";
                return null;
            }
        };
        // Filters run in array order, and the length filter caps the text at 6 characters,
        // matching the upper bound checked on confirm.
        nicknameInput.setFilters(new InputFilter[]{inputFilter, mFilter, new InputFilter.LengthFilter(6)});
        nicknameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence str, int i, int i1, int i2) {
                // Every edit, including a deletion, switches to input mode, so once the user
                // types, the candidate row stays hidden until the server sends new suggestions.
                if (str == null || str.length() == 0) {
                    showInputMode();
                    clearButton.setVisibility(View.GONE);
                    confirmButton.setBackgroundResource(R.drawable.bg_round_black30);
                    markedText.setTextColor(ContextCompat.getColor(context, R.color.hint_text_color));
                    markedText.setText(context.getString(R.string.nickname_market_first));
                } else {
                    showInputMode();
                    clearButton.setVisibility(View.VISIBLE);
                    updateMarkTip(str);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Colours the confirm button and the hint by length and content: one character shows the
     * length error in red, and two or more are checked by NicknameChecker.isIllegal, which gives
     * red for rejected names and a purple confirm button for accepted ones. The background only
     * signals state; clicks are still validated in the confirm handler.
     */
    private void updateMarkTip(CharSequence str) {
        if (str.length() == 1) {
            confirmButton.setBackgroundResource(R.drawable.bg_round_black30);
            markedText.setText(context.getString(R.string.nickname_num_error));
            markedText.setTextColor(ContextCompat.getColor(context, R.color.color_red));
        } else if (str.length() > 1) {
            if (NicknameChecker.isIllegal(str.toString())){
                confirmButton.setBackgroundResource(R.drawable.bg_round_black30);
                markedText.setText(context.getString(R.string.nickname_market_second));
                markedText.setTextColor(ContextCompat.getColor(context, R.color.color_red));
            }else {
                confirmButton.setBackgroundResource(R.drawable.bg_round_purple);
                markedText.setText(context.getString(R.string.nickname_market_first));
                markedText.setTextColor(ContextCompat.getColor(context, R.color.hint_text_color));
            }
        } else {
            confirmButton.setBackgroundResource(R.drawable.bg_round_black30);
            markedText.setTextColor(ContextCompat.getColor(context, R.color.hint_text_color));
            markedText.setText(context.getString(R.string.nickname_market_first));
        }
    }

    /**
     * Delays the dismiss after a candidate tap by 250 ms; the 50 ms ticks do nothing and only
     * onFinish acts.
     */
    CountDownTimer dismissTimer = new CountDownTimer(250, 50) {
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            dismiss();
        }
    };

    private void submitNickname() {
        // Repeats the length check and adds the content check, so the request is sent only for a
        // name of 2 to 6 characters that NicknameChecker.isIllegal accepts.
        final String nickname = nicknameInput.getText().toString();
        if (TextUtils.isEmpty(nickname)) {
            ToastUtil.showToast(context, context.getString(R.string.name_empty_error));
            markedText.setText(context.getString(R.string.nickname_market_second));
            markedText.setTextColor(ContextCompat.getColor(context, R.color.color_red));
            return;
        } else if (nickname.length() >= 2 && nickname.length() <= 6) {
            if (NicknameChecker.isIllegal(nickname)) {
                ToastUtil.showToast(context, context.getString(R.string.nickname_market_second));
                return;
            }
        } else {
            ToastUtil.showToast(context, "请输入2-6位昵称");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("nickName", nickname);

        // A progress dialog covers the request and is dismissed at the start of both onResponse
        // and onError.
        ProgressDialogUtil.show(context, "正在校验名称...");
        HttpUtils.request()
                .url(baseActivity.getConfig().verifyNicknameUrl)
                .params(params)
                .build()
                .execute(new ObjectCallback<VerifyNicknameBean>(VerifyNicknameBean.class) {
                    @Override
                    public void onResponse(ObjectResult<VerifyNicknameBean> result) {
                        ProgressDialogUtil.dismiss();
                        if (result == null){
                            ProgressDialogUtil.dismiss();
                            ToastUtil.showServerError(context);
                        }else {
                            // Code 1 accepts the name: the confirm listener gets it and the dialog
                            // closes. 1040308 replaces the suggestions with the returned names,
                            // which are shown only if there are four. 1040310 shows the server
                            // message and empties the input, which sends the view back to input
                            // mode. Any other code leaves the dialog as it is.
                            if (result.getResultCode() == 1) {
                                confirmListener.onNicknameConfirmed(nickname);
                                dismiss();
                            } else if (result.getResultCode() == 1040308){
                                // 显示服务器返回的候选昵称
                                if (result.getData() != null) showCandidates(result.getData().getNickNames());
                            } else if (result.getResultCode() == 1040310){
                                ToastUtil.showToast(context, result.getResultMsg());
                                nicknameInput.setText("");
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogUtil.dismiss();
                        ToastUtil.showNetworkError(context);
                    }
                });
    }

    /**
     * Changes the preset name; it affects the input only if called before onCreate, which is the
     * only place the field is read.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Told about a tapped suggestion; the dialog then closes on its own.
     */
    public interface NicknameClickListener {
        void onCandidateSelected(String nickname);
    }

    /**
     * Told only after the server returns code 1 for the submitted name.
     */
    public interface NicknameConfirmListener {
        void onNicknameConfirmed(String nickname);
    }

}
