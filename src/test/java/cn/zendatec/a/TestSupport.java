package cn.zendatec.a;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brileza.stub.StubServer;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the stand-in server, a page's plugin call, and waiting on the main looper.
 */
public final class TestSupport {
    private static int callbackIds;
    private static final List<ActivityController<MainActivity>> mainActivities = new ArrayList<>();

    private TestSupport() {
    }

    /** Starts the stand-in server and points the app at it. */
    public static StubServer startServer() throws Exception {
        StubServer server = new StubServer(0, Files.createTempDirectory("stub").toFile());
        System.setProperty("app.server", server.baseUrl());
        return server;
    }

    /** Starts the main screen; it is destroyed after the test (TestMyApplication), ending Cordova's page-load timer. */
    public static MainActivity startMain(android.content.Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        mainActivities.add(controller);
        return controller.get();
    }

    public static MainActivity startMain() {
        return startMain(null);
    }

    static void destroyMainActivities() {
        for (ActivityController<MainActivity> controller : mainActivities) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        mainActivities.clear();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A page's call: cordova.exec(service, action, args) as PluginManager receives it. Returns its callback id. */
    public static String exec(CordovaActivity activity, String service, String action, String argsJson) throws Exception {
        String callbackId = service + (++callbackIds);
        // The page's script picks the bridge that carries answers back; the no-op one keeps them
        // queued where result() reads them.
        Object queue = field(webView(activity), "nativeToJsMessageQueue");
        ((org.apache.cordova.NativeToJsMessageQueue) queue).setBridgeMode(0);
        webView(activity).getPluginManager().exec(service, action, callbackId, argsJson);
        return callbackId;
    }

    /** The answer queued for the page under that callback id, or null while there is none. */
    public static PluginResult result(CordovaActivity activity, String callbackId) throws Exception {
        Object queue = field(webView(activity), "nativeToJsMessageQueue");
        synchronized (queue) {
            for (Object message : (List<?>) field(queue, "queue")) {
                if (callbackId.equals(field(message, "jsPayloadOrCallbackId"))) {
                    return (PluginResult) field(message, "pluginResult");
                }
            }
        }
        return null;
    }

    /** Waits for the page's answer. */
    public static PluginResult awaitResult(CordovaActivity activity, String callbackId) {
        PluginResult[] found = new PluginResult[1];
        waitFor(() -> {
            try {
                return (found[0] = result(activity, callbackId)) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return found[0];
    }

    static CordovaWebView webView(CordovaActivity activity) throws Exception {
        return (CordovaWebView) field(activity, "appView");
    }

    static Object field(Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static File tempDir() throws Exception {
        return Files.createTempDirectory("t").toFile();
    }

    /** The title of the splash's latest dialog (update offer or error), or null. */
    public static String dialogTitle() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        android.widget.TextView title = dialog == null ? null : dialog.findViewById(R.id.tv_title);
        return title == null ? null : title.getText().toString();
    }

    /** Runs one of the splash's own private steps, behind its integrity check. */
    public static void callSplash(SplashActivity splash, String name) throws Exception {
        java.lang.reflect.Method method = SplashActivity.class.getDeclaredMethod(name);
        method.setAccessible(true);
        method.invoke(splash);
    }
}
