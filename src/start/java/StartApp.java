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
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Iterator;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.Device;
import android.net.Uri;
import cn.evmevex.eyuancomm.comm.EYuanCommSdk;
import layaair.game.browser.GameScript;
import org.json.JSONObject;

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
 * JS-bridge call a line (`getDeviceId`, `setItem {"key":"k","value":"v"}`, ...), a user action (`tap TEXT`: taps the
 * visible view with that text; `type FIELD = VALUE`: enters VALUE into the field whose hint or text is FIELD; `back`),
 * `sdk METHOD ARG...` (a public call of the SDK) or `js NAME METHOD ARG...` (the open web page's script calls its
 * JavaScript interface NAME), `touch NAME` (a finger on a view that reads touches, as a float ball), `pause` / `resume`
 * (the game goes to the background and back), `push {...}` (a push message arrives, its fields as FCM sends them),
 * `network off` / `network on`, `choose file` (the web page's file input is tapped) and `pick URI` (the user picks URI
 * in the chooser that opened). A line ending in ` &` lets no time pass before the next one (to tap a countdown's
 * button). Prints what comes back to JS and what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /** The log tags of the stand-ins that record what the app gave them (tracking, ads, Facebook sharing). */
    private static final List<String> STAND_IN_LOGS = List.of("Adjust", "AppEvents", "FA", "TikTokBusinessSdk", "MaxRewardedAd", "FacebookActivity", "NNGLink");
    private final List<String> lastScreen = new ArrayList<>();
    private int toasts;
    private String clip = "";
    private int logsPrinted;

    @Test
    public void start() throws Exception {
        SdkServer server = SdkServer.start(System.getProperty("sdkserver.settings", SdkServer.DEFAULT_SETTINGS), -1);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        System.out.println("[android] start " + app.getClass().getName() + ", launcher " + launcher.activityInfo.name);
        // Android binds the app's services; Robolectric only records bindService, so each one is built here and its
        // binder handed out.
        for (ServiceInfo service : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Class<? extends Service> cls = Class.forName(service.name).asSubclass(Service.class);
            Intent intent = new Intent(app, cls);
            Service running = Robolectric.buildService(cls, intent).create().get();
            Device.INSTANCE.getServices().put(cls, running);
            IBinder binder = running.onBind(intent);
            if (binder != null) shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), binder);
        }
        Device.INSTANCE.setLog(s -> System.out.println("[android] " + s));
        Device.INSTANCE.launch(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch);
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
                boolean atOnce = line.endsWith(" &");
                if (atOnce) line = line.substring(0, line.length() - 2).trim();
                // {message:TARGET}: what the server last sent to that email address or phone number (a captcha, a new
                // password), as its owner would read it there
                Matcher message = Pattern.compile("\\{message:([^}]+)}").matcher(line);
                line = message.replaceAll(m -> Matcher.quoteReplacement(String.valueOf(server.store().lastMessage(m.group(1)))));
                try {
                    if (line.equals("back")) {
                        Device.INSTANCE.back();
                    } else if (line.equals("network off") || line.equals("network on")) {
                        Device.INSTANCE.network(line.endsWith("on"));
                    } else if (line.equals("choose file")) {
                        boolean shown = Device.INSTANCE.chooseFile(files -> System.out.println("[web] the page gets " + Arrays.toString(files)));
                        if (!shown) System.out.println("[screen] no page opens a chooser");
                    } else if (line.startsWith("pick ")) {
                        Device.INSTANCE.pick(line.substring(5).trim());
                    } else if (line.equals("pause")) {
                        Device.INSTANCE.pause();
                    } else if (line.equals("resume")) {
                        Device.INSTANCE.resume();
                    } else if (line.startsWith("push ")) {
                        Device.INSTANCE.push(line.substring(5).trim());
                    } else if (line.startsWith("touch ")) {
                        if (!Device.INSTANCE.touch(line.substring(6).trim())) System.out.println("[screen] nothing shows that text or view");
                    } else if (line.startsWith("tap ")) {
                        Boolean tapped = Device.INSTANCE.tap(line.substring(4).trim());
                        System.out.println(tapped == null ? "[screen] nothing shows that text" : "[screen] tapped: " + tapped);
                    } else if (line.startsWith("type ") && line.contains(" = ")) {
                        String field = line.substring(5, line.indexOf(" = ")).trim();
                        if (!Device.INSTANCE.type(field, line.substring(line.indexOf(" = ") + 3))) System.out.println("[screen] no field shows that hint or text");
                    } else if (line.startsWith("sdk ")) {
                        sdk(line.substring(4).trim());
                    } else if (line.startsWith("js ")) {
                        String[] words = line.substring(3).trim().split("\\s+", 3);
                        Object result = Device.INSTANCE.js(words[0], words[1], words.length > 2 ? words[2] : "");
                        if (result != null) System.out.println("[returns] " + result);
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
                settle(app, atOnce ? 0 : 40);
            }
        } finally {
            System.setSecurityManager(null);
            server.stop();
        }
    }

    /** Lets the main looper and the app's background work run for a while, then prints what changed. */
    private void settle(Application app) throws InterruptedException {
        settle(app, 40);
    }

    /** The same in rounds of 100 ms; 0 runs only what is due now. */
    private void settle(Application app, int rounds) throws InterruptedException {
        List<Intent> opened = new ArrayList<>();
        for (int i = 0; i < rounds; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            opened.addAll(Device.INSTANCE.step());
            Device.INSTANCE.frame();
            Thread.sleep(40);
        }
        if (rounds == 0) {
            // what is due now may start an activity (a login screen whose countdown's button comes next)
            shadowOf(Looper.getMainLooper()).idle();
            opened.addAll(Device.INSTANCE.step());
        }
        shadowOf(Looper.getMainLooper()).idle();
        // what the app just asked for starts (an activity after a line that lets no time pass)
        opened.addAll(Device.INSTANCE.step());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsPrinted < logs.size(); logsPrinted++) {
            ShadowLog.LogItem item = logs.get(logsPrinted);
            if (item.tag.equals("Fumo") || item.tag.equals("eyuancomm_sdk")) System.out.println("[log] " + item.msg);
            if (STAND_IN_LOGS.contains(item.tag)) System.out.println("[" + item.tag + "] " + item.msg);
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
        for (Intent started : opened) {
            System.out.println("[android] opens " + started.getAction() + " " + (started.getData() != null ? started.getData() : started.getComponent()));
        }
        for (String page : Device.INSTANCE.newPages()) System.out.println("[web] " + page);
        List<String> screen = new ArrayList<>();
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            List<String> texts = new ArrayList<>();
            collect(root, texts);
            CharSequence title = Device.INSTANCE.attributes(root).getTitle();
            // a window that shows no text is named by its view (a float ball) unless it is a screen's or dialog's
            String empty = root.getClass().getName().endsWith(".DecorView") ? "(no text)" : "(" + root.getClass().getSimpleName() + ")";
            screen.add("window \"" + title + "\": " + (texts.isEmpty() ? empty : String.join(" | ", texts)));
        }
        if (!screen.equals(lastScreen)) {
            lastScreen.clear();
            lastScreen.addAll(screen);
            for (String s : screen) System.out.println("[screen] " + s);
        }
    }

    private static void collect(View view, List<String> texts) {
        if (!Device.INSTANCE.onScreen(view)) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view.getContentDescription() != null && view.getContentDescription().length() > 0) {
            texts.add("[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /**
     * `sdk METHOD ARG...`: calls a public method of EYuanCommSdk as a game's own Java code would: the current activity
     * for a Context, a callback that prints its answer for a listener, and the words of ARG in order for the rest (a
     * JSON object fills a bean's properties, e.g. `sdk bindPhoneReq {"areaCode":"84","phoneNum":"912345678","smsCode":"1234"}`).
     */
    private static void sdk(String line) throws Exception {
        String[] words = line.split("\\s+", 2);
        Object sdk = EYuanCommSdk.getInstance();
        Method method = null;
        for (Method m : sdk.getClass().getMethods()) if (m.getName().equals(words[0]) && (method == null || m.getParameterCount() > method.getParameterCount())) method = m;
        if (method == null) throw new NoSuchMethodException("EYuanCommSdk." + words[0]);
        int plain = 0;
        for (Class<?> type : method.getParameterTypes()) if (!Context.class.isAssignableFrom(type) && !type.isInterface()) plain++;
        String[] values = plain == 0 ? new String[0] : (words.length > 1 ? words[1] : "").split("\\s+", plain);
        Object[] args = new Object[method.getParameterCount()];
        int next = 0;
        for (int i = 0; i < args.length; i++) {
            Class<?> type = method.getParameterTypes()[i];
            if (Context.class.isAssignableFrom(type)) {
                args[i] = Device.INSTANCE.getTop();
            } else if (type.isInterface()) {
                String name = method.getName();
                args[i] = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, a) -> {
                    if (m.getDeclaringClass() == Object.class) return m.getName().equals("equals") ? proxy == a[0] : m.getName().equals("hashCode") ? System.identityHashCode(proxy) : name;
                    System.out.println("[sdk] " + name + " -> " + m.getName() + (a == null ? "()" : Arrays.toString(a)));
                    return null;
                });
            } else {
                args[i] = value(type, next < values.length ? values[next] : "");
                next++;
            }
        }
        Object result = method.invoke(sdk, args);
        if (result != null) System.out.println("[returns] " + result);
    }

    private static Object value(Class<?> type, String text) throws Exception {
        if (type == String.class) return text;
        if (type == int.class || type == Integer.class) return Integer.parseInt(text);
        if (type == long.class || type == Long.class) return Long.parseLong(text);
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(text);
        if (type == Uri.class) return Uri.parse(text);
        Object bean = type.getConstructor().newInstance();
        JSONObject json = new JSONObject(text.isEmpty() ? "{}" : text);
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            for (Method setter : type.getMethods()) {
                if (setter.getParameterCount() == 1 && setter.getName().equalsIgnoreCase("set" + key)) setter.invoke(bean, value(setter.getParameterTypes()[0], json.getString(key)));
            }
        }
        return bean;
    }
}
