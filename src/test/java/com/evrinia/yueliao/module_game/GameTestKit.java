package com.evrinia.yueliao.module_game;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.funtion.game.GameDataResult;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import io.reactivex.Observable;

/** What the game tests share: the other player's requests, the placeholder game, and looking at screens. */
public final class GameTestKit {

    private GameTestKit() {
    }

    /**
     * ARouter is set up once per test JVM and keeps the Application of the first test; later tests
     * get a new Application, so the router is pointed at this test's one before it starts screens.
     */
    public static void routerOnThisApp() {
        try {
            java.lang.reflect.Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter")
                    .getDeclaredField("mContext");
            context.setAccessible(true);
            context.set(null, RuntimeEnvironment.getApplication());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The signed-in user's access token, as the program keeps it. */
    public static String selfToken() {
        return CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken;
    }

    /** A request of another user (not the one the program has signed in), sent straight to the server. */
    public static String otherUserCall(String path, String token, String... kv) throws Exception {
        return TestApp.call(path, token, kv);
    }

    /** The first value an Observable of the program gives, with the main looper running. */
    public static <T> T first(Observable<T> observable) {
        AtomicReference<T> value = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        observable.subscribe(value::set, error::set);
        TestApp.await(() -> value.get() != null || error.get() != null, "the answer");
        if (error.get() != null) {
            throw new AssertionError(error.get());
        }
        return value.get();
    }

    /**
     * Gives the game download's service a host, as the system would: the program's downloader binds
     * its service, and under Robolectric a bound service must be created by the test.
     */
    public static void hostDownloadService() {
        // The downloader keeps the context it was first set up with; the binding is asked of that one.
        Application app = FileDownloadHelper.getAppContext() != null
                ? (Application) FileDownloadHelper.getAppContext().getApplicationContext() : RuntimeEnvironment.getApplication();
        Class<FileDownloadService.SeparateProcessService> type = FileDownloadService.SeparateProcessService.class;
        FileDownloadService service = Robolectric.buildService(type).create().get();
        IBinder binder = service.onBind(new Intent(app, type));
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), binder);
    }

    /** The id of the game the server offers, read from the game list as the game tab reads it. */
    public static String placeholderGameId() {
        ObjectResult<GameDataResult> result = first(BaseHttpManager.loadGameData(1, 200, ""));
        return result.getData().getResultList().get(0).getGames().get(0).getGameId();
    }

    /** Runs the main looper (with its clock) until the condition holds, laying the screen out on the way. */
    public static void await(Activity activity, BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; screen shows " + texts(activity));
            }
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(50));
            if (activity != null) {
                layout(activity);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /** Measures and lays out the window as a 1080 x 1920 screen would, so lists make their rows. */
    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The texts of the visible text views of an activity. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        if (activity != null) {
            collect(activity.getWindow().getDecorView(), out);
        }
        return out;
    }

    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
