import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.InvocationTargetException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import layaair.game.browser.GameScript;

import org.junit.Test;
import sdkserver.SdkServer;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not a test): Robolectric plays Android and starts the app as Android does (the manifest's
 * Application, then the launcher activity); the LayaAir stand-in plays the game. Input (-Dgame.script=FILE): one
 * JS-bridge call a line (`getDeviceId`, `setItem {"key":"k","value":"v"}`, ...), or a user action: `tap TEXT`
 * (taps the visible view with that text) or `back`. Prints what comes back to JS and what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private final List<String> lastScreen = new ArrayList<>();
    private Activity activity;
    private int toasts;
    private String clip = "";
    private int logsPrinted;

    @Test
    public void start() throws Exception {
        SdkServer server = SdkServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        System.out.println("[android] start " + app.getClass().getName() + ", launcher " + launcher.activityInfo.name);
        // Android binds the app's services; Robolectric only records bindService, so each one is built here and its
        // binder handed out.
        for (ServiceInfo service : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Class<? extends Service> cls = Class.forName(service.name).asSubclass(Service.class);
            Intent intent = new Intent(app, cls);
            IBinder binder = Robolectric.buildService(cls, intent).create().get().onBind(intent);
            if (binder != null) shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), binder);
        }
        activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        settle(app);
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit(" + status + ")");
            }
        });
        GameScript game = new GameScript("JSBridge.JSBridge");
        try (BufferedReader in = new BufferedReader(new FileReader(System.getProperty("game.script")))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.isBlank() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                try {
                    if (line.equals("back")) {
                        activity.onBackPressed();
                    } else if (line.startsWith("tap ")) {
                        View view = find(line.substring(4).trim());
                        System.out.println(view == null ? "[screen] nothing shows that text" : "[screen] tapped: " + view.performClick());
                    } else {
                        Object result = game.call(line);
                        if (result != null) System.out.println("[returns] " + result);
                    }
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof SecurityException) {
                        System.out.println("[android] the app ends the process: " + e.getCause().getMessage());
                        return;
                    }
                    System.out.println("[error] " + e.getCause());
                } catch (Exception e) {
                    System.out.println("[error] " + e);
                }
                settle(app);
            }
        } finally {
            System.setSecurityManager(null);
            server.stop();
        }
    }

    /** Lets the main looper and the app's background work run for a while, then prints what changed. */
    private void settle(Application app) throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(40);
        }
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsPrinted < logs.size(); logsPrinted++) {
            ShadowLog.LogItem item = logs.get(logsPrinted);
            if (item.tag.equals("Fumo") || item.tag.equals("eyuancomm_sdk")) System.out.println("[log] " + item.msg);
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = clipboard.getPrimaryClip();
        String text = data == null ? "" : String.valueOf(data.getItemAt(0).getText());
        if (!text.equals(clip)) {
            clip = text;
            System.out.println("[clipboard] " + clip);
        }
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("[android] opens " + started.getAction() + " " + (started.getData() != null ? started.getData() : started.getComponent()));
            // Android starts the app's own activities
            if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) {
                try {
                    activity = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
                } catch (ClassNotFoundException e) {
                    System.out.println("[error] " + e);
                }
            }
        }
        List<String> screen = new ArrayList<>();
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            List<String> texts = new ArrayList<>();
            collect(root, texts);
            CharSequence title = ((WindowManager.LayoutParams) root.getLayoutParams()).getTitle();
            screen.add("window \"" + title + "\": " + (texts.isEmpty() ? "(no text)" : String.join(" | ", texts)));
        }
        if (!screen.equals(lastScreen)) {
            lastScreen.clear();
            lastScreen.addAll(screen);
            for (String s : screen) System.out.println("[screen] " + s);
        }
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static View find(String text) {
        String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View found = find(WindowManagerGlobal.getInstance().getRootView(names[i]), text);
            if (found != null) return found;
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
