package ph.com.caldevio.generalimobilekit;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.config.AppState;

import server.LocalServer;

/**
 * Drives the app as a person would, under Robolectric: the backend replacement on this machine, the launcher that
 * the manifest names, clicks and typing by view id, the activities the app starts, and the text on the screen.
 */
public final class AppDriver {

    /** The Google account that the user picks on Google's sign-in screen. */
    private static final String GOOGLE_ACCOUNT = "member@gmail.com";

    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /** The last intent the app started for another app (a viewer, the dialler). */
    public Intent lastOutside;

    /** Starts the backend replacement on a free loopback port and points the app's server and outside-address settings at it. */
    public static String startServer() {
        String url = LocalServer.start(0);
        System.setProperty("app.server.url", url);
        System.setProperty("app.outside.url", url);
        return url;
    }

    /** Creates the content providers the manifest declares, as a device does when the app starts, then opens the launcher. */
    public AppDriver launch() {
        Context app = RuntimeEnvironment.getApplication();
        AppState.clientInfo = null; // a new process holds no telemedicine token of an earlier run, which a server reset forgets
        try {
            for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return this;
    }

    /** Signs in from the launcher as a person would: name, password, then the one-time PIN the server texted. */
    public AppDriver signIn(String username, String password) {
        launch().type("txtUsername", username).type("txtPassword", password).click("btnSignIn")
                .waitForText("one-time PIN", 5000);
        return type("txtOtp", LocalServer.lastOtp(username)).click("btnVerifyOtp").waitForScreen("DashboardActivity", 10000);
    }

    public Activity activity() {
        return screens.peek().get();
    }

    public AppDriver click(String id) {
        view(id).performClick();
        return settle();
    }

    public AppDriver type(String id, String text) {
        ((TextView) view(id)).setText(text);
        return settle();
    }

    public AppDriver back() {
        activity().onBackPressed();
        return settle();
    }

    /**
     * Lets the given time pass as on a device: the main looper's clock advances with the time waited, so what is
     * posted with a delay runs when it is due, the network calls answer, and the activities the app starts open as
     * it starts them.
     */
    public AppDriver waitFor(long millis) {
        long last = System.currentTimeMillis();
        long end = last + millis;
        while (true) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            settle();
            if (now >= end) {
                return this;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return this;
            }
        }
    }

    /** Runs the main looper until the screen shows the text, or fails after the timeout. */
    public AppDriver waitForText(String text, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!screenText().contains(text)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no \"" + text + "\" on " + activity().getClass().getSimpleName() + ":\n" + screenText());
            }
            waitFor(50);
        }
        return this;
    }

    /** Runs the main looper until the activity with that simple name is on top, or fails after the timeout. */
    public AppDriver waitForScreen(String activityName, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!activity().getClass().getSimpleName().equals(activityName)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("still on " + activity().getClass().getSimpleName() + ":\n" + screenText());
            }
            waitFor(50);
        }
        return this;
    }

    /** The view with that id name, in a showing dialog first, else on the current screen. */
    public View view(String id) {
        int res = activity().getResources().getIdentifier(id, "id", activity().getPackageName());
        Dialog dialog = dialog();
        View found = dialog != null ? dialog.findViewById(res) : null;
        if (found == null) {
            found = activity().findViewById(res);
        }
        if (found == null) {
            throw new AssertionError("no view " + id + " on " + activity().getClass().getSimpleName() + ":\n" + screenText());
        }
        return found;
    }

    /** The list with that id, laid out tall enough for all its rows. */
    public RecyclerView list(String id) {
        RecyclerView list = (RecyclerView) view(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 6000);
        return list;
    }

    /** The list row that shows the text, or the view with that id in it (id null: the row). */
    public View row(String listId, String text, String id) {
        RecyclerView list = (RecyclerView) view(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                View row = list.getChildAt(i);
                return id == null ? row : row.findViewById(activity().getResources().getIdentifier(id, "id", activity().getPackageName()));
            }
        }
        throw new AssertionError("no row " + text + " in:\n" + screenText());
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The last dialog shown, while it shows over the current screen (not one an earlier screen left behind it). */
    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context owner = dialog != null && dialog.isShowing() ? dialog.getContext() : null;
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        return owner == activity() ? dialog : null;
    }

    /** The visible text of the screen, a showing dialog and the last toast, a line each. */
    public String screenText() {
        StringBuilder out = new StringBuilder();
        collect(activity().getWindow().getDecorView(), out);
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("[dialog]\n");
            collect(dialog.getWindow().getDecorView(), out);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    public void screenshot(File file) throws IOException {
        View root = activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screens.push(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Follows the activities the app started or finished. */
    private AppDriver settle() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // handed back newest first: the ones started in one step open oldest first, so the last one started is on top
            Deque<Intent> started = new ArrayDeque<>();
            for (; next != null; next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
                started.push(next);
            }
            for (Intent intent : started) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().endsWith(".SignInHubActivity")) {
                    signInToGoogle(intent);
                } else if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(activity().getPackageName())) {
                    open(intent);
                } else {
                    System.out.println("(opens outside the app: " + intent + ")");
                    lastOutside = intent;
                }
            }
        }
        while (screens.size() > 1 && activity().isFinishing()) {
            screens.pop().pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return this;
    }

    /**
     * Plays Google's sign-in screen, a service of the device that can't be had here (the library's hub answers
     * NO_IMPL without Play services): the user picks GOOGLE_ACCOUNT, which is kept where
     * GoogleSignIn.getLastSignedInAccount finds it (the library's own store of the signed-in account, internal.zbn,
     * as the hub fills it on success) and sent back to the screen that asked.
     */
    private void signInToGoogle(Intent request) {
        GoogleSignInAccount account = GoogleSignInAccount.fromAccount(new Account(GOOGLE_ACCOUNT, "com.google"));
        zbn.zbc(activity()).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
        shadowOf(activity()).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
