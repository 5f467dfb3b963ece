/*
 * Starts the main activity under Robolectric, calls the MAWebViewLoad plugin through
 * TestSupport.exec, and reads the screen it starts from the main activity's shadow. A result from
 * an opened screen is handed back by hand, and TestSupport.awaitResult then collects the plugin's
 * answer by the callback id that exec returned. The bridge test goes one step further: it drives
 * the opened screen's JavaScript interface the way page script would, so the close data travels
 * back into the plugin's answer.
 */
package cn.zendatec.a.webviewloadplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import cn.zendatec.a.MainActivity;
import cn.zendatec.a.R;
import cn.zendatec.a.TestSupport;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** MAWebViewLoad: a page opens another page in the web-bridge screen, the system web view or a browser. */
@RunWith(RobolectricTestRunner.class)
public class WebViewLoadTest {

    /**
     * Puts the parameters' JSON text as the only string element of a JSON array, which is the
     * argument form the plugin is called with; for example {"a":"1"} becomes ["{\"a\":\"1\"}"].
     */
    private static String args(JSONObject params) {
        return new JSONArray().put(params.toString()).toString();
    }

    @Test
    public void bridgePageHandsItsClosePageDataBack() throws Exception {
        Thread.currentThread().setName("main"); // as on a phone; ToastUtils tells the main thread by its name
        MainActivity main = TestSupport.startMain();
        // The nativeBridge flag of "1" is the case that leads to DsWebViewActivity, as the next
        // two lines check; the returned id is kept because the answer only arrives after that
        // screen closes.
        String id = TestSupport.exec(main, "MAWebViewLoad", "androidWebViewLoad",
                args(new JSONObject().put("WebURL", "https://portal.example/sign.html").put("WebTitle", "签约").put("nativeBridge", "1")));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(DsWebViewActivity.class.getName(), opened.getComponent().getClassName());

        // setup() takes the screen through create, start and resume with the intent the plugin
        // built, so its web view and bridge are in place.
        ActivityController<DsWebViewActivity> controller = Robolectric.buildActivity(DsWebViewActivity.class, opened).setup();
        // The R.id.webview view is a TencentWebView wrapper, and getView() gives the android
        // WebView whose shadow holds the registered JavaScript interfaces.
        WebView engine = (WebView) ((TencentWebView) controller.get().findViewById(R.id.webview)).getView();
        TencentWebView.InnerJavascriptInterface bridge = (TencentWebView.InnerJavascriptInterface) shadowOf(engine).getJavascriptInterface("_dsbridge");
        // Calls the bridge with the method name "_dsb.closePage" and a JSON argument whose data
        // member is the object the page hands back.
        bridge.call("_dsb.closePage", new JSONObject().put("data", new JSONObject().put("signed", "1")).toString());
        // Waits instead of asserting at once, because closing on the bridge call may happen after
        // call returns.
        TestSupport.waitFor(controller.get()::isFinishing);
        // Robolectric does not route a finished screen's result back to its caller, so the result
        // code and intent are passed to the main activity here.
        shadowOf(main).receiveResult(opened, shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
        controller.pause().stop().destroy();

        PluginResult result = TestSupport.awaitResult(main, id);
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        // The data object comes back as its JSON text wrapped once more as a JSON string, so
        // {"signed":"1"} appears quoted with its inner quotes escaped.
        assertEquals("\"{\\\"signed\\\":\\\"1\\\"}\"", result.getMessage());
    }

    /** Agreement pages open in the system web view; a second tap within 2 s is ignored; a missing URL answers its error. */
    @Test
    public void agreementOpensInSystemWebViewOnceWithinTwoSeconds() throws Exception {
        MainActivity main = TestSupport.startMain();
        JSONObject agreement = new JSONObject().put("WebURL", "https://portal.example/agreement.html").put("WebTitle", "用户服务协议");
        // No nativeBridge flag is given here, and the answer arrives at once as OK rather than
        // after the opened screen closes.
        PluginResult result = TestSupport.awaitResult(main, TestSupport.exec(main, "MAWebViewLoad", "androidWebViewLoad", args(agreement)));
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SystemWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://portal.example/agreement.html", opened.getStringExtra("webUrl"));

        TestSupport.exec(main, "MAWebViewLoad", "androidWebViewLoad", args(agreement));
        // The same call made straight after the first starts no screen, which is the two-second
        // guard at work.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Moves the simulated clock by 3 s and the wall clock by 2.1 s, so the two-second window
        // has passed whichever clock the guard reads.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(3));
        Thread.sleep(2100);
        // With an empty parameter object there is no WebURL, and the plugin answers with an error
        // status rather than starting anything.
        PluginResult error = TestSupport.awaitResult(main, TestSupport.exec(main, "MAWebViewLoad", "androidBrowserLoad", args(new JSONObject())));
        assertEquals(PluginResult.Status.ERROR.ordinal(), error.getStatus());
    }

    @Test
    public void browserLoadOffersTheBrowsers() throws Exception {
        MainActivity main = TestSupport.startMain();
        PluginResult result = TestSupport.awaitResult(main, TestSupport.exec(main, "MAWebViewLoad", "androidBrowserLoad",
                args(new JSONObject().put("WebURL", "https://portal.example/"))));
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        // Instead of naming a browser, the plugin starts a chooser whose wrapped intent carries
        // the page address as its data.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://portal.example/", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }
}
