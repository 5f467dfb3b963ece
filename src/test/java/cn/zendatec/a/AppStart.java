/*
 * Drives the app's launch path in a Robolectric host with the StubServer running, printing the
 * visible text of each screen and dialog instead of asserting on it. The splash screen comes first
 * and shows its dialog. The welcome pages and privacy dialog follow, and the splash then gets
 * welcome's result handed back by hand. Once the splash starts the main screen, the test reports
 * the page URL its WebView loaded and one plugin answer. findWebView and screen/texts walk the
 * view tree depth-first.
 */
package cn.zendatec.a;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.brileza.stub.StubServer;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

/**
 * The app's start in the Robolectric host, with the stand-in server running: prints what each
 * screen shows, as a person would see it. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = TestSupport.startServer();
        System.out.println("stand-in server: " + server.baseUrl());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        screen("启动页 SplashActivity", splash.getWindow().getDecorView());
        // Read right after setup, so this is the last alert the splash showed while starting.
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("  [对话框] " + shadowOf(refusal).getTitle() + "：" + shadowOf(refusal).getMessage()
                + "  [" + refusal.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");

        System.out.println("\n-- behind the integrity check: the first run --");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        screen("引导页 WelcomeActivity (3 pages)", welcome.getWindow().getDecorView());
        welcome.findViewById(R.id.skip_button).performClick();
        Dialog privacy = ShadowDialog.getLatestDialog();
        screen("隐私弹窗", privacy.getWindow().getDecorView());
        privacy.findViewById(R.id.btn_pos).performClick();
        // The splash never receives this result itself, because Robolectric does not route it
        // back; the next step delivers it.
        System.out.println("  → 我同意: welcome returns " + (shadowOf(welcome).getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : "RESULT_CANCELED"));

        // onActivityResult is reached by reflection and called with request code 400 and
        // RESULT_OK, as if welcome had just finished. After that the splash goes on to its version
        // check.
        Method onResult = SplashActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        onResult.setAccessible(true);
        onResult.invoke(splash, 400, Activity.RESULT_OK, null);
        screen("启动页: version check", splash.getWindow().getDecorView());
        // A one-element array lets the lambda below store the intent it polls for.
        Intent[] next = new Intent[1];
        // Polls until the splash has started its next activity, which happens only after the
        // version check answers.
        TestSupport.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        System.out.println("  → no update: starts " + next[0].getComponent().getShortClassName());

        MainActivity main = TestSupport.startMain(next[0]);
        WebView web = findWebView(main.getWindow().getDecorView());
        System.out.println("\n== 主页 MainActivity ==\n  web page: " + shadowOf(web).getLastLoadedUrl());
        PluginResult info = TestSupport.awaitResult(main, TestSupport.exec(main, "SystemPlugin", "getNativeInfo", "[]"));
        System.out.println("  page calls cordova.exec('SystemPlugin', 'getNativeInfo') → " + info.getMessage());
        server.stop();
    }

    /**
     * Searches depth-first in child order and returns the first WebView found, or null when the
     * tree holds none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void screen(String name, View root) {
        System.out.println("\n== " + name + " ==");
        texts(root);
    }

    /**
     * Skips an invisible view together with its whole subtree. It prints each visible TextView
     * with non-empty text, and marks Buttons because they are TextViews too.
     */
    private static void texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String kind = view instanceof android.widget.Button ? "[按钮] " : "";
            System.out.println("  " + kind + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
