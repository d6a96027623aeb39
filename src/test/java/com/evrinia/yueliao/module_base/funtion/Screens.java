package com.evrinia.yueliao.module_base.funtion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.funtion.pay.auth.identify.SmsCodeForIdentifyActivity;
import com.evrinia.yueliao.stubs.server.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import io.reactivex.Observable;

/**
 * What the tests of the base screens do as a user would: open the screen an intent names, follow
 * the screen a tap opens, type into the code boxes and wait for what the screen shows.
 */
public final class Screens {

    private Screens() {
    }

    /** Opens (creates, starts, resumes) the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T open(Class<T> type) {
        return open(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The next screen of the given type that the app started (from any activity); others before it are passed over. */
    public static Intent started(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        await(() -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        }, type.getSimpleName() + " to be started");
        return found[0];
    }

    /** Opens the next screen the app started, of the given type. */
    public static <T extends Activity> T follow(Class<T> type) {
        return open(started(type));
    }

    /** A finger tap on the view (for views that take taps through a gesture detector). */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    /** Lays a list out on a phone-sized screen so that its rows exist as views. */
    public static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /** The row of a laid-out list that shows the given text in the view with the given id. */
    public static View row(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView label = row.findViewById(textId);
            if (label != null && text.contentEquals(label.getText())) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Hands the result that a screen started for a result finished with back to the screen that started it. */
    public static void returnResult(Activity parent, Intent startedIntent, Activity child) {
        shadowOf(parent).receiveResult(startedIntent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Types text into the hidden EditText of a code box (PasswordInputEditText, RoundRectInputEditText). */
    public static void typeCode(Activity screen, int boxId, String code) {
        ViewGroup box = screen.findViewById(boxId);
        ((EditText) box.getChildAt(0)).setText(code);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** Taps the row at the given position of the list in the popup the app has just shown. */
    public static void pickFromPopup(int listId, int position) {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, "the popup");
        RecyclerView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(listId);
        laidOut(list).getChildAt(position).performClick();
    }

    /** Runs one of the program's requests (the managers' Observables) and gives the server's answer. */
    public static <R> R answer(Observable<R> request) {
        AtomicReference<R> answer = new AtomicReference<>();
        request.subscribe(answer::set);
        await(() -> answer.get() != null, "the server's answer");
        return answer.get();
    }

    /**
     * Goes through the SMS identity check that the app has just opened (SmsCodeForIdentifyActivity):
     * asks for the code and types the one this machine's server sent to the signed-in user.
     */
    public static void passSmsCheck() {
        SmsCodeForIdentifyActivity sms = follow(SmsCodeForIdentifyActivity.class);
        click(sms, R.id.btn_send);
        await(() -> text(sms, R.id.tv_tips_phone).length() > 0, "the code to be sent");
        String tel = CoreManager.getSelf(RuntimeEnvironment.getApplication()).getTelephone();
        typeCode(sms, R.id.edt_code, ApiServer.smsCode(tel));
        await(sms::isFinishing, "the code to be accepted");
    }

    /** Lets the app run for the given time (for answers that change nothing on the screen). */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() >= end, "time to pass");
    }

    /** Waits for the given toast text. */
    public static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()), "the toast \"" + text + "\"");
    }

    /**
     * Runs the main looper, its clock moving on with the real time, until the condition holds (at
     * most 60 s); a timeout names the last toast shown.
     */
    public static void await(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (last toast: "
                        + ShadowToast.getTextOfLatestToast() + ")");
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }
}
