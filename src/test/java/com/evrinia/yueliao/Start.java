/*
 * Runs the program end to end under Robolectric and records what a phone user would see. start
 * brings up prosody and the local API server and points the config property at it, then run opens
 * the launcher activity. run polls the main looper, opening each activity the program starts,
 * granting its permission requests and logging started services and new dialogs. It stops once no
 * screen or dialog has appeared for SETTLE_MS. Each line goes through log to stdout and the
 * report, screenCount numbers the screens and their PNGs, and lastRequest keeps each permission
 * request from being granted twice.
 */
package com.evrinia.yueliao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.base.config.AppConfig;
import com.evrinia.yueliao.module_im.xmpp2.manager.XmppManager;
import com.evrinia.yueliao.stubs.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

/**
 * The start: runs the program in its host as a phone would. Starts prosody and the API server,
 * points the program's config setting at it, then starts the Application and the launcher activity
 * and follows the screens the program opens (a new user allows the permissions it asks for),
 * printing each screen (activity and visible texts) and saving a PNG of the one it reaches.
 *
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 * The report is written to target/start/screens.txt, the pictures to target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    /** How long the program may stay on a screen without opening another before it counts as reached. */
    private static final long SETTLE_MS = 8000;
    /**
     * A relative path, so it resolves against the working directory; start creates it before the
     * report file is opened inside it.
     */
    private static final File OUT = new File("target/start");

    /** The chat connection states that XmppManager reports. */
    private static final Map<Integer, String> CHAT_STATES = new HashMap<>();

    static {
        // Codes missing from this map are logged as the bare number by the listener in run.
        CHAT_STATES.put(-1, "logged in elsewhere");
        CHAT_STATES.put(1, "disconnected");
        CHAT_STATES.put(2, "connecting");
        CHAT_STATES.put(4, "connected");
        CHAT_STATES.put(5, "logged in");
        CHAT_STATES.put(6, "login refused");
    }

    /**
     * Opened at the top of start; log writes through it, so nothing may call log before that.
     */
    private PrintWriter report;
    private int screenCount;

    @Test
    public void start() throws Exception {
        OUT.mkdirs();
        // Autoflush is on, so every logged line is already in the file if the run throws before
        // the finally closes it.
        report = new PrintWriter(new java.io.OutputStreamWriter(
                new FileOutputStream(new File(OUT, "screens.txt")), StandardCharsets.UTF_8), true);

        ApiServer.startProsody(TestApp.PROSODY_DIR);
        try {
            // The config property is set only after the server is up, so configUrl names the
            // running server.
            ApiServer.start(0);
            System.setProperty(AppConfig.CONFIG_URL_PROPERTY, ApiServer.configUrl());
            log("API server: " + ApiServer.configUrl());
            run();
        } finally {
            // Teardown runs in the reverse order of start-up: the API server, then prosody, then
            // the report.
            ApiServer.stop();
            ApiServer.stopProsody(TestApp.PROSODY_DIR);
            report.close();
        }
    }

    private void run() throws Exception {
        // Set before the launcher opens, so services bound from then on are created and connected
        // to their clients.
        System.setProperty("robolectric.bindRealServices", "true");
        Application app = RuntimeEnvironment.getApplication();
        log("Application: " + app.getClass().getName());
        ShadowApplication shadowApp = shadowOf(app);

        // Every status change is logged with its name, e.g. status 4 prints "chat connection:
        // connected" and an unmapped 3 prints "3".
        XmppManager.getInstance().addOnXmppConnectStatusChangeListener(
                status -> log("  chat connection: " + CHAT_STATES.getOrDefault(status, String.valueOf(status))));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            throw new AssertionError("the manifest names no launcher activity");
        }
        Activity current = open(launch);
        long lastChange = System.currentTimeMillis();
        Dialog lastDialog = null;
        // Each new activity or dialog resets lastChange. For example, if a splash opens the main
        // screen after 3 s and nothing follows, the loop ends about 8 s after the main screen
        // opened.
        while (System.currentTimeMillis() - lastChange < SETTLE_MS) {
            // Runs the main-thread tasks that are due, so activity starts, dialogs and permission
            // requests are queued before they are polled below.
            ShadowLooper.shadowMainLooper().idle();
            listServices(shadowApp);
            // Granting happens before the started-activity queue is read, so the screen's
            // permission callback runs first.
            grantRequestedPermissions(current);

            Intent next = shadowApp.getNextStartedActivity();
            // The system's permission dialog is not a screen of the program: it is dropped without
            // resetting the timer and without the sleep.
            if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                continue;
            }
            if (next != null) {
                Activity opened = open(next);
                // open returns null for intents that name no activity of the program, so the
                // current screen stays, but the timer still restarts.
                if (opened != null) {
                    current = opened;
                }
                lastChange = System.currentTimeMillis();
                continue;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Compared by identity, so one dialog is logged once; a dismissed latest dialog is
            // ignored.
            if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
                lastDialog = dialog;
                log("  dialog over " + current.getClass().getSimpleName() + ": " + texts(dialog.getWindow().getDecorView()));
                lastChange = System.currentTimeMillis();
            }
            // Lets background threads, such as network answers, make progress in real time between
            // polls.
            Thread.sleep(50);
        }
        ShadowLooper.shadowMainLooper().idle();

        Activity reached = current;
        log("");
        log("Reached: " + reached.getClass().getName() + (reached.isFinishing() ? " (finishing)" : ""));
        log("  texts: " + texts(reached.getWindow().getDecorView()));
        File png = save(reached, new File(OUT, "screen.png"));
        log("  picture: " + png.getPath());
    }

    /** Starts the activity an intent names, as the system would, and prints its screen. */
    private Activity open(Intent intent) throws IOException {
        Class<? extends Activity> type = activityClass(intent);
        if (type == null) {
            log("(not an activity of this program: " + intent + ")");
            return null;
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        // setup drives the activity through create, start, resume and making it visible, as the
        // system would.
        controller.setup();
        ShadowLooper.shadowMainLooper().idle();
        Activity activity = controller.get();
        screenCount++;
        log("Screen " + screenCount + ": " + type.getName() + (activity.isFinishing() ? " (finished at once)" : ""));
        // An activity that finishes during setup (e.g. a splash that forwards at once) still takes
        // a number but gets no texts or picture.
        if (!activity.isFinishing()) {
            log("  texts: " + texts(activity.getWindow().getDecorView()));
            // Names the file after the screen number and class, e.g. "3-MainActivity.png".
            save(activity, new File(OUT, screenCount + "-" + type.getSimpleName() + ".png"));
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        // An explicit component wins; an implicit intent is resolved by the package manager among
        // default-category activities.
        ComponentName component = intent.getComponent();
        String name = null;
        if (component != null) {
            name = component.getClassName();
        } else {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null && info.activityInfo != null) {
                name = info.activityInfo.name;
            }
        }
        if (name == null) {
            return null;
        }
        try {
            Class<?> type = Class.forName(name);
            // A class that cannot be loaded or is not an Activity yields null, and open logs the
            // intent instead.
            return Activity.class.isAssignableFrom(type) ? (Class<? extends Activity>) type : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * The last request granted, compared by identity across all screens.
     */
    private ShadowActivity.PermissionsRequest lastRequest;

    /** A new user allows what the screen asks for. */
    private void grantRequestedPermissions(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // The shadow keeps returning the same request object until a new one is made, so without
        // this check the request would be granted again on every 50 ms poll.
        if (request == null || request == lastRequest) {
            return;
        }
        lastRequest = request;
        log("  allowed: " + Arrays.toString(request.requestedPermissions));
        TestApp.allow(activity, request);
    }

    /**
     * The services the program starts or binds. Bound ones run for real (robolectric.bindRealServices:
     * created and handed to their client, as the system does); the others are listed.
     */
    private void listServices(ShadowApplication shadowApp) {
        Intent started;
        // Draining the queue logs each start or bind once.
        while ((started = shadowApp.getNextStartedService()) != null) {
            Class<? extends Service> type = serviceClass(started);
            log("  service started or bound: " + (type != null ? type.getSimpleName() : started));
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(Intent intent) {
        // Only explicit intents are mapped to a class; the rest are logged as the intent itself.
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            return Service.class.isAssignableFrom(type) ? (Class<? extends Service>) type : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The texts a user sees: every shown TextView's text, in layout order. */
    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden or gone view hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Whitespace-only texts are left out and the rest are trimmed.
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first and parent before children, so texts follow the layout's order.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG (Robolectric's native graphics). */
    private static File save(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // Falls back to 1080×1920 when the window was never laid out. A laid-out window at the
        // configured w360dp-h640dp and xhdpi (density 2) is about 720×1280 px.
        int width = decor.getWidth() > 0 ? decor.getWidth() : 1080;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void log(String line) {
        // The console and the report get the same lines.
        System.out.println(line);
        report.println(line);
    }
}
