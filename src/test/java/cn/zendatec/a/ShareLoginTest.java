/*
 * Checks the share and login plugins built on the WeChat SDK. FakeWeChat collects sent share
 * requests, and the package manager's entries decide whether the app looks installed. Page calls
 * go through TestSupport on a main screen from startMain, which is destroyed after the test.
 * Image-reading permission is granted before every test.
 */
package cn.zendatec.a;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareLoginTest {
    /**
     * Share arguments: type "0" with target "1" send plain text to the timeline scene, as the
     * first test checks, with url, title and thumb left empty.
     */
    private static final String SHARE = "{\"shareType\":\"0\",\"shareTarget\":\"1\",\"shareUrl\":\"\",\"shareTitle\":\"\",\"shareDesc\":\"你好\",\"shareThumb\":\"\"}";

    @Before
    public void grantStorage() {
        // Granted on the application before each test, before any screen is started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    @Test
    public void pageShareReachesWeChatWithSceneAndType() throws Exception {
        // The list that install returns is where awaitShare later finds the sent share request.
        List<BaseReq> sent = FakeWeChat.install();
        MainActivity activity = TestSupport.startMain();
        TestSupport.exec(activity, "MAShare", "androidWXShare", "[" + SHARE + "]");
        SendMessageToWX.Req req = FakeWeChat.awaitShare(sent);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(WXMediaMessage.IMediaObject.TYPE_TEXT, req.message.getType());
        assertEquals("你好", ((WXTextObject) req.message.mediaObject).text);
    }

    @Test
    public void shareWithoutWeChatAnswersCancelAndOpensTheStore() throws Exception {
        // start() is used here instead of install(); the share then answers ERROR "cancel" and
        // opens the app's market page.
        FakeWeChat.start();
        MainActivity activity = TestSupport.startMain();
        String id = TestSupport.exec(activity, "MAShare", "androidWXShare", "[" + SHARE + "]");
        PluginResult result = TestSupport.awaitResult(activity, id);
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals("cancel", result.getStrMessage());
        assertEquals("market://details?id=com.tencent.mm", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void loginLeftInWeChatAnswersCancel() throws Exception {
        // A launcher entry for the package makes the app look installed, so login starts it for a
        // result.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.tencent.mm");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.tencent.mm";
        info.activityInfo.name = "com.tencent.mm.ui.LauncherUI";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, info);
        MainActivity activity = TestSupport.startMain();
        String id = TestSupport.exec(activity, "MAUMLogin", "androidWeChatLogin", "[]");
        Intent wechat = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.mm", wechat.getComponent().getPackageName());
        // Returning RESULT_CANCELED from that screen is answered as OK with "cancel", not as an
        // error.
        shadowOf(activity).receiveResult(wechat, Activity.RESULT_CANCELED, null);
        PluginResult result = TestSupport.awaitResult(activity, id);
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        assertEquals("cancel", result.getStrMessage());
    }

    @Test
    public void loginWithoutWeChatAnswersTheError() throws Exception {
        // With no launcher entry, the login answers ERROR with a fixed message.
        MainActivity activity = TestSupport.startMain();
        PluginResult result = TestSupport.awaitResult(activity, TestSupport.exec(activity, "MAUMLogin", "androidWeChatLogin", "[]"));
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals("没有安装微信", result.getStrMessage());
    }
}
