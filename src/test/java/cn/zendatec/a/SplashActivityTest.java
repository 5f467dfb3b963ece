/*
 * Walks the start-up screens: the splash's integrity check, the welcome and privacy-consent flow,
 * and the version check against a local StubServer. setUp starts that server and tearDown stops
 * it. Dialogs are read through Robolectric's latest-dialog shadows, and the splash steps behind
 * the integrity check are reached by calling its private methods with callSplash. waitFor runs the
 * main looper until a dialog or the next screen appears.
 */
package cn.zendatec.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.brileza.android.util.ShareReferenceUtil;
import com.brileza.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Started before every test on a free port; startServer also sets the app.server property to
     * its base URL.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The integrity check refuses this unofficial build and nothing else starts. */
    @Test
    public void unofficialBuildIsRefused() {
        // The refusal dialog shows, no other screen starts, and its positive button finishes the
        // splash.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请前往官方渠道腾讯应用宝搜索Northwind下载正版APP", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(splash::isFinishing);
    }

    @Test
    public void welcomeSkipLeadsToPrivacyConsent() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Skipping records that the welcome was seen and opens the privacy dialog.
        welcome.findViewById(R.id.skip_button).performClick();
        assertEquals("1", ShareReferenceUtil.get(welcome, "isShowWelcomeView"));
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertEquals("温馨提示", ((TextView) privacy.findViewById(R.id.txt_title)).getText().toString());
        // Agreeing sets RESULT_OK and saves consent; declining on a second screen gives
        // RESULT_CANCELED instead.
        privacy.findViewById(R.id.btn_pos).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(welcome).getResultCode());
        assertEquals("1", ShareReferenceUtil.get(welcome, "isAgreeWithPrivacy"));

        WelcomeActivity declined = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        declined.findViewById(R.id.skip_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(declined).getResultCode());
    }

    /** Behind the check: consent starts the SDKs and the version check; no update opens the main screen. */
    @Test
    public void consentWithNoUpdateOpensMainScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // showPrivacy is private, so it is called by reflection to get past the integrity check.
        TestSupport.callSplash(splash, "showPrivacy");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        assertEquals("1", ShareReferenceUtil.get(splash, "isAgreeWithPrivacy"));
        assertEquals("当前版本为：V3.41.001.002", ((TextView) splash.findViewById(R.id.tv_version)).getText().toString());
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda keep the intent it found while waitFor keeps polling
        // until one is started.
        TestSupport.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void newerVersionShowsUpdateDialog() throws Exception {
        // Publishes a newer release on the server, and the # in its notes becomes a line break in
        // the dialog.
        server.release("V3.42.000.000", "1", "修复问题#提升体验", "northwind.apk", new byte[]{1, 2, 3});
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.callSplash(splash, "initSdk");
        // The title is checked for null first, because dialogTitle returns null until a titled
        // dialog is up.
        TestSupport.waitFor(() -> TestSupport.dialogTitle() != null && TestSupport.dialogTitle().startsWith("发现新版本"));
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        assertEquals("发现新版本：V3.42.000.000", TestSupport.dialogTitle());
        assertEquals("修复问题\n提升体验", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        // Cancelling the update offer finishes the splash.
        dialog.findViewById(R.id.bt_cancel).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void unreachableServerShowsCheckError() throws Exception {
        // Stopping the server before the check makes the version request fail.
        server.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.callSplash(splash, "initSdk");
        TestSupport.waitFor(() -> "版本检测".equals(TestSupport.dialogTitle()));
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        assertEquals("网络请求失败啦，请稍后再试！", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        // Both the dialog and the splash's hint text report the failure.
        assertEquals("版本检测失败", ((TextView) splash.findViewById(R.id.hint)).getText().toString());
    }

}
