/*
 * Collects unrelated static helpers. They cover a one-second click gate, width-aware text length
 * and truncation, string cleanup and keyword highlighting, and version lookups. Others check
 * whether the app is in front or still has tasks, bring it to the front, test for installed apps
 * and intents, encode PNGs, and show, hide, toggle or detect the soft keyboard. The only shared
 * state is the time of the last accepted click, which all callers of isFastClick share.
 */
package com.evrinia.yueliao.module_base.base.util.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.evrinia.yueliao.module_base.R;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 应用相关工具类
 */
public class AppUtil {

    /**
     * 两次点击的最小间隔
     */
    private static final long MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Starts at 0, so the first call always passes. It changes only when a click is accepted.
     */
    private static long lastClickTime;

    /**
     * 防止快速点击：距上一次被接受的点击超过 1 秒时返回 true（可以执行），否则返回 false。
     */
    public static boolean isFastClick() {
        long curClickTime = System.currentTimeMillis();
        // Refused clicks do not move the window. With the last accepted click at t, a click at t +
        // 500 is refused and one at t + 1000 is accepted.
        if (curClickTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = curClickTime;
            return true;
        }
        return false;
    }

    /**
     * 按字符宽度计算长度：ASCII 字符记 1，其他字符（如汉字）记 2
     */
    public static int judgeTextLength(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            // Counting is per char, so a character outside the Basic Multilingual Plane, stored as
            // two chars, counts 4. For example, "ab你" counts 1 + 1 + 2 = 4.
            length += text.charAt(i) < 128 ? 1 : 2;
        }
        return length;
    }

    /**
     * 文字超过 maxLength（按 judgeTextLength 计算）时截断并加上 "..."，例如 maxLength 为 8 时
     * "abcdefghij" 变为 "abcdefgh..."。null 返回 ""。
     */
    public static String handleText(String text, int maxLength) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // Text that already fits is returned unchanged, without "...".
        if (judgeTextLength(text) <= maxLength) {
            return text;
        }
        int length = 0;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            length += c < 128 ? 1 : 2;
            // A wide character that would pass the limit is left out whole. With maxLength 3,
            // "a你好" reaches 1, then 3, then 5, and stops, giving "a你...". The added "..." is not
            // counted against maxLength.
            if (length > maxLength) {
                break;
            }
            builder.append(c);
        }
        return builder.append("...").toString();
    }

    /**
     * 用逗号拼接，例如 [a, b, c] 得到 "a,b,c"
     */
    public static String listToString(List<String> list) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        return TextUtils.join(",", list);
    }

    /**
     * 去掉空格、制表符和换行
     */
    public static String replaceBlank(String str) {
        if (str == null) {
            return "";
        }
        // The \s* alternative already matches every ASCII whitespace character, including tabs and
        // line breaks. The empty matches it also finds delete nothing, so " a\tb\n" becomes "ab".
        Matcher m = Pattern.compile("\\s*|\t|\r|\n").matcher(str);
        return m.replaceAll("");
    }

    /**
     * 将文字中的关键字标为蓝色
     */
    public static CharSequence TextColorkeywordByBule(Context context, String text, String keyword) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        if (TextUtils.isEmpty(keyword)) {
            return spannable;
        }
        int color = ContextCompat.getColor(context, R.color.text_keyword_blue);
        // Quoting makes characters like "." or "+" match literally. Case is ignored, so "ab" marks
        // both parts of "AB-ab", each with its own span. Matches do not overlap, because find
        // resumes after the previous match.
        Matcher matcher = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE).matcher(text);
        while (matcher.find()) {
            spannable.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * 版本名，例如 "1.0.3"
     */
    public static String getAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName : "";
    }

    /**
     * 本地版本号
     */
    public static int getLocalVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    public static int getVersionCode(Context context) {
        return getLocalVersionCode(context);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // The caught exception becomes null, which the callers turn into "" or 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 应用的通知是否打开
     */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * 本应用是否在前台
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named exactly like the package is checked, so processes with a
            // ":suffix" name never match. If no entry matches, the result is false.
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * 本应用的进程是否在运行（前台或后台）
     */
    public static boolean isAppRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.AppTask> tasks = am.getAppTasks();
        // A task with a root activity means an activity of this app still exists.
        for (ActivityManager.AppTask task : tasks) {
            ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            if (info != null && info.numActivities > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 将应用切换到前台
     */
    public static void moveToFront(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.AppTask> tasks = am.getAppTasks();
            if (tasks != null && !tasks.isEmpty()) {
                // Only the first task returned is brought forward.
                tasks.get(0).moveToFront();
                return;
            }
        }
        // No task left: the app is started again from its launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // NEW_TASK is needed to start an activity from a non-activity context.
            // REORDER_TO_FRONT brings an existing instance of the launcher activity forward
            // instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(intent);
        }
    }

    /**
     * 是否安装了 QQ（或 TIM）
     */
    public static boolean isQQClientAvailable(Context context) {
        PackageManager pm = context.getPackageManager();
        String[] packages = {"com.tencent.mobileqq", "com.tencent.tim"};
        for (String name : packages) {
            try {
                // getPackageInfo throws when the package is absent, so reaching the next line
                // means it is installed. The first package found ends the search.
                pm.getPackageInfo(name, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    /**
     * 是否有应用可以处理该 intent
     */
    public static boolean isSupportIntent(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static byte[] bmpToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        return output.toByteArray();
    }

    /**
     * 弹出软键盘
     */
    public static void showSoftKeyboard(Context context, View view) {
        // Unlike KeyBoardUtil.showKeyBoard, this does not make the view focusable first, so a view
        // that cannot take focus gets no keyboard.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 切换软键盘：显示时隐藏，隐藏时显示
     */
    public static void openKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Because hiding uses HIDE_NOT_ALWAYS, this toggle does not hide a keyboard that was
            // opened with SHOW_FORCED.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 软键盘是否显示：可见区域底部高于屏幕高度的 2/3 时认为键盘已弹出
     */
    public static boolean isSoftShowing(Activity activity) {
        int screenHeight = activity.getWindow().getDecorView().getHeight();
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // For a 1920 px decor view the threshold is 1280, so a visible bottom of 1100 counts as
        // showing and 1920 does not. Before layout the height is 0, and the result is false.
        return screenHeight * 2 / 3 > rect.bottom;
    }
}
