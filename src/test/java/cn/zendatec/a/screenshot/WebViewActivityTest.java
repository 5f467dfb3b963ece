package cn.zendatec.a.screenshot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.zendatec.a.FakeWeChat;
import cn.zendatec.a.R;
import cn.zendatec.a.TestSupport;

import com.brileza.android.util.Path;
import com.brileza.android.util.ShareReferenceUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private static final String PAGE = "https://help.example/page";

    /**
     * setup runs create, start, resume and visible, so the web view and its clients exist before a
     * test reads them.
     */
    private static WebViewActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("WebURL", url);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webview);
    }

    /** The page navigates to url; true when the screen takes it as a command. */
    private static boolean navigate(Activity activity, String url) {
        // Returns the client's own answer: true means the screen handled the address itself, as a
        // command or a hand-off, and false leaves it to the web view to load.
        return shadowOf(webView(activity)).getWebViewClient().shouldOverrideUrlLoading(webView(activity), url);
    }

    @Test
    public void screenshotGoesToSuggestionPageWithImageAndUuid() throws Exception {
        // A file path instead of a web address is given as WebURL.
        File file = new File(TestSupport.tempDir(), "Screenshot_1.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShareReferenceUtil.save(RuntimeEnvironment.getApplication(), "UUID", "u-1");
        WebViewActivity activity = open(file.getPath());
        String image = Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP);
        // The expected address carries the PNG's bytes as one-line Base64 (NO_WRAP) in path and
        // the stored UUID in uuid, both appended without further encoding.
        assertEquals("https://a.portal.example/ax_client/index.html#/zl/account/suggestion?path=" + image + "&uuid=u-1",
                shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void progressDialogShowsUntilPageLoaded() {
        WebViewActivity activity = open(PAGE);
        assertEquals(PAGE, shadowOf(webView(activity)).getLastLoadedUrl());
        // Progress below 100 puts up the progress dialog fragment; executePendingTransactions
        // applies the pending fragment commit at once so findFragmentByTag can see it.
        shadowOf(webView(activity)).getWebChromeClient().onProgressChanged(webView(activity), 40);
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(activity.getFragmentManager().findFragmentByTag("progress_dialog").isAdded());
        shadowOf(webView(activity)).getWebChromeClient().onProgressChanged(webView(activity), 100);
        activity.getFragmentManager().executePendingTransactions();
        // At 100 the fragment is removed, not only hidden, so the tag lookup returns null.
        assertNull(activity.getFragmentManager().findFragmentByTag("progress_dialog"));
    }

    @Test
    public void jsShareGoesToWeChatFavourites() throws Exception {
        List<BaseReq> sent = FakeWeChat.install();
        WebViewActivity activity = open(PAGE);
        // A share command with no query is still taken as a command, and only toasts that the
        // share input is empty.
        assertTrue(navigate(activity, "js://androidWXShare"));
        assertEquals("微信分享入参为空", ShadowToast.getTextOfLatestToast());
        // shareType 0 with shareTarget 2 sends text to the favourites scene; shareDesc arrives
        // percent-encoded and reaches WeChat decoded, as the check on the text shows.
        assertTrue(navigate(activity, "js://androidWXShare?shareType=0&shareTarget=2&shareDesc=%E4%BD%A0%E5%A5%BD"));
        SendMessageToWX.Req req = FakeWeChat.awaitShare(sent);
        assertEquals(SendMessageToWX.Req.WXSceneFavorite, req.scene);
        assertEquals(WXMediaMessage.IMediaObject.TYPE_TEXT, req.message.getType());
        assertEquals("你好", ((WXTextObject) req.message.mediaObject).text);
    }

    @Test
    public void jsGoBackClosesTheScreen() {
        WebViewActivity activity = open(PAGE);
        // goBack finishes the screen rather than stepping back in web history.
        assertTrue(navigate(activity, "js://goBack"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void jsMakeCallDialsDigitsOnly() {
        WebViewActivity activity = open(PAGE);
        // A number containing a letter is refused with a toast and starts no activity.
        assertTrue(navigate(activity, "js://androidMakeCall?phoneNum=95a"));
        assertEquals("参数输入有误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(navigate(activity, "js://androidMakeCall?phoneNum=10086"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        // An ordinary link below the same page is not a command and is left to the web view.
        assertFalse(navigate(activity, PAGE + "/next"));
    }

    @Test
    public void fileInputTakesAPhotoWithTheCamera() {
        Application app = RuntimeEnvironment.getApplication();
        // Path's root is set and both permissions granted, so the chooser goes straight to the
        // camera intent without a permission request.
        Path.setRootPath(app.getFilesDir().getAbsolutePath() + "/");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        WebViewActivity activity = open(PAGE);
        // A one-element holder lets the lambda store the chosen URIs, since a lambda may only
        // capture effectively final locals.
        Uri[][] chosen = new Uri[1][];
        shadowOf(webView(activity)).getWebChromeClient().onShowFileChooser(webView(activity), uris -> chosen[0] = uris, null);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A null result intent still yields the URI the camera was told to write to.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{output}, chosen[0]);

        // A camera app that answers with an empty intent: the picture is still the one it wrote.
        shadowOf(webView(activity)).getWebChromeClient().onShowFileChooser(webView(activity), uris -> chosen[0] = uris, null);
        camera = shadowOf(activity).getNextStartedActivityForResult();
        // An empty result intent yields the output URI too, read here from the second camera
        // intent's own extra.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertArrayEquals(new Uri[]{camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)}, chosen[0]);
    }

    @Test
    public void outsidePagesOpenInTheBrowserAndInsecureContentIsBlocked() {
        WebViewActivity activity = open(PAGE);
        // A link to another host is handed to the browser with ACTION_VIEW, and the web view keeps
        // the first page loaded.
        assertTrue(navigate(activity, "https://elsewhere.example/"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.example/", browser.getDataString());
        assertEquals(PAGE, shadowOf(webView(activity)).getLastLoadedUrl());
        // Mixed content is never allowed, so http resources are not loaded into https pages.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView(activity).getSettings().getMixedContentMode());
    }

    @Test
    public void backKeyWalksPageHistory() {
        WebViewActivity activity = open(PAGE);
        // The page was loaded, then the user followed a link.
        shadowOf(webView(activity)).pushEntryToHistory(PAGE);
        // History now holds the page and the followed link, so one step back is possible.
        shadowOf(webView(activity)).pushEntryToHistory(PAGE + "/next");
        // onKeyDown returns true for back while history allows it and calls goBack once; the
        // shadow then has one entry left, so canGoBack is false.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
        assertFalse(webView(activity).canGoBack());
    }

    @Test
    public void leavingTheAppShowsTheBackgroundToast() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("WebURL", PAGE);
        ActivityController<WebViewActivity> screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        // With the shadow ActivityManager's default process list, the first trip to the background
        // shows no toast.
        screen.pause().stop();
        assertNull(ShadowToast.getTextOfLatestToast());
        screen.restart().resume();
        // An empty running-process list means the app is no longer found among running processes,
        // so the next stop shows the background toast.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
        screen.pause().stop();
        assertEquals("Demo App进入后台运行", ShadowToast.getTextOfLatestToast());
    }
}
