/*
 * Drives the MAHandSign plugin through MainActivity under Robolectric. Each test sends a JSON
 * request, works the signing or comment screen the plugin opens using the PadInput helpers, then
 * waits for the plugin's answer by its callback id and checks it. setUp writes a small PNG named
 * face.png into the cache path, so a request whose cloudPath is that bare name finds a portrait.
 * Other cloudPath values, such as a missing file or a stub server URL, exercise the error answers.
 * A successful answer names an image file and a text file holding the JSON request, which
 * sentRequest reads back so single fields can be checked.
 */
package com.brileza.android.plugin;

import static cn.org.bjca.anysign.PadInput.find;
import static cn.org.bjca.anysign.PadInput.nextScreen;
import static cn.org.bjca.anysign.PadInput.stroke;
import static cn.org.bjca.anysign.PadInput.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.zendatec.a.MainActivity;
import cn.zendatec.a.TestSupport;

import com.brileza.android.util.Path;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MAHandSignTest {
    /**
     * The main screen, started afresh for each test. Calls to TestSupport.exec and awaitResult
     * route plugin actions and their answers through it.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.startMain();
        // Granted before any action runs, so the tests reach the plugin's checks and screens
        // rather than a permission request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This is the portrait that request(..., "face.png") points at. mkdirs is needed because
        // the cache folder may not exist yet in a fresh sandbox.
        File face = new File(Path.getCachePath(), "face.png");
        face.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(face)) {
            // Any decodable PNG is enough here. A blank 8x8 ARGB bitmap at quality 100 keeps the
            // file tiny while still being a real image.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Builds the plugin's argument string: a JSON array whose only element is the request
     * serialized as a string, not as a nested object. Every field that the input checks require is
     * set, so tests can remove one field at a time.
     */
    private String request(String name, String cloudPath) throws Exception {
        JSONObject req = new JSONObject().put("name", name).put("authNo", "110101199001011234").put("authType", "0")
                .put("signTitle", "投保人签名").put("cloudPath", cloudPath).put("signPerson", "zs").put("signTimeTag", "1");
        // JSONObject.quote escapes the request text. For example, {"name":"x"} becomes
        // "{\"name\":\"x\"}", which is then wrapped in square brackets.
        return "[" + JSONObject.quote(req.toString()) + "]";
    }

    /** The request written beside the signature image (whose file must exist). */
    private JSONObject sentRequest(PluginResult result) throws Exception {
        JSONObject answer = new JSONObject(result.getMessage());
        // The image file must have content, not merely exist.
        assertTrue(new File(answer.getString("imagePath")).length() > 0);
        // Read as UTF-8 because the written request holds Chinese names and keywords.
        return new JSONObject(new String(Files.readAllBytes(new File(answer.getString("txtPath")).toPath()), "UTF-8"));
    }

    /** Signs on the signing screen the plugin opened and confirms. */
    private void signAndConfirm() throws Exception {
        // nextScreen yields the activity the plugin started. Searching from its decor view covers
        // every view the signing screen shows.
        View root = nextScreen(activity).getWindow().getDecorView();
        // A single stroke is enough to confirm the two-character name used by the callers here.
        stroke(find(root, cn.org.bjca.anysign.core.UI.SignatureView.class, null));
        tap(find(root, TextView.class, "确认"));
    }

    @Test
    public void signAnswersImageAndRequestFiles() throws Exception {
        // The action answers asynchronously. The returned string is the callback id that
        // awaitResult waits on.
        String id = TestSupport.exec(activity, "MAHandSign", "gethandSign", request("张三", "face.png"));
        signAndConfirm();
        PluginResult result = TestSupport.awaitResult(activity, id);
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        // Without the comment step, commentImagePath is still present in the answer, but empty.
        assertEquals("", new JSONObject(result.getMessage()).getString("commentImagePath"));
        JSONObject sent = sentRequest(result);
        assertEquals("MSPS", sent.getString("ProModel"));
        assertEquals("30010320", sent.getString("Channel"));
        assertEquals(1, sent.getJSONArray("DocDigests").length());
        // Signatures[0] is the hand signature. Its Cid of 200 sets it apart from the comment
        // entry, which has Cid 300 in the comment test.
        JSONObject signature = sent.getJSONArray("Signatures").getJSONObject(0);
        assertEquals(200, signature.getInt("Cid"));
        assertEquals("张三", signature.getJSONObject("Signer").getString("UName"));
        assertEquals("投保人签名", signature.getJSONObject("SignRule").getJSONObject("KWRule").getString("KW"));
        // BioFeature holds the stroke script, whose Count must be positive after the stroke above.
        // It also holds the portrait photo, which is PNG because face.png is one.
        JSONObject bio = signature.getJSONObject("Points").getJSONObject("CertOID").getJSONObject("BioFeature");
        assertTrue(bio.getJSONObject("Script").getInt("Count") > 0);
        assertEquals("image/png", bio.getJSONArray("Photos").getJSONObject(0).getString("Format"));
        assertTrue(signature.getString("Image").length() > 0);
    }

    @Test
    public void commentThenSignAnswersBothImages() throws Exception {
        String id = TestSupport.exec(activity, "MAHandSign", "gethandComment", request("张三", "face.png"));
        // gethandComment opens the copy screen first. The signing screen appears only after the
        // copied sentence is confirmed.
        Activity comment = nextScreen(activity);
        View root = comment.getWindow().getDecorView();
        View pad = find(root, cn.org.bjca.anysign.android.api.core.UI.SignatureView.class, null);
        for (int i = 0; i < 40; i++) { // the sentence to copy has 40 characters
            stroke(pad);
            // After each stroke, the main looper advances by one second so that the screen's
            // delayed work for that character runs before the next stroke.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // When i is 38, 39 characters are written. One is deleted, leaving 38, and 确定 must be
            // refused with a toast. The character is then written again to make 39, and the final
            // pass (i equal to 39) makes 40.
            if (i == 38) {
                tap(find(root, View.class, "删除"));
                tap(find(root, View.class, "确定"));
                // idle runs the posted toast, so getTextOfLatestToast can see it.
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals("请您将确认信息输入完毕", ShadowToast.getTextOfLatestToast());
                stroke(pad);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
        }
        Thread.sleep(1000); // a person takes longer than the one-second guard between two pads
        tap(find(root, View.class, "确定"));
        // A complete sentence closes the comment screen. signAndConfirm then picks up the signing
        // screen that follows.
        assertTrue(comment.isFinishing());
        signAndConfirm();

        PluginResult result = TestSupport.awaitResult(activity, id);
        Bitmap commentImage = BitmapFactory.decodeFile(new JSONObject(result.getMessage()).getString("commentImagePath"));
        assertEquals(20 * 50, commentImage.getWidth()); // 20 boxes of 50 x 80 dp to a row, at 1 px per dp
        // 40 characters at 20 per row make 2 rows, each 80 px high.
        assertEquals(2 * 80, commentImage.getHeight());
        JSONObject sentComment = sentRequest(result).getJSONArray("Comments").getJSONObject(0);
        // The comment entry is Comments[0], with Cid 300 and the copy instruction as its keyword.
        assertEquals(300, sentComment.getInt("Cid"));
        assertEquals("在下方横线处亲笔抄写", sentComment.getJSONObject("SignRule").getJSONObject("KWRule").getString("KW"));
    }

    @Test
    public void nameOfFiveIsWrittenCharacterByCharacter() throws Exception {
        String id = TestSupport.exec(activity, "MAHandSign", "gethandSign", request("欧阳娜娜娜", "face.png"));
        Activity screen = nextScreen(activity);
        View root = screen.getWindow().getDecorView();
        View pad = find(root, cn.org.bjca.anysign.core.UI.SignatureView.class, null);
        // One stroke per character of the five-character name, each followed by a second of idle
        // looper time, as in the comment test.
        for (int i = 0; i < 5; i++) {
            stroke(pad);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        tap(find(root, TextView.class, "确认"));
        // For five roughly square boxes of height h, the width is about 5h. That passes the check
        // against 4h, while a single box would not.
        Bitmap image = BitmapFactory.decodeFile(new JSONObject(TestSupport.awaitResult(activity, id).getMessage()).getString("imagePath"));
        assertTrue(image.getWidth() > 4 * image.getHeight()); // five characters side by side
    }

    @Test
    public void cancelOnThePadAnswersCancel() throws Exception {
        String id = TestSupport.exec(activity, "MAHandSign", "gethandSign", request("张三", "face.png"));
        Activity screen = nextScreen(activity);
        // No stroke is made first. Cancel alone must close the screen and answer ERROR with the
        // plain string cancel.
        tap(find(screen.getWindow().getDecorView(), TextView.class, "取消"));
        assertTrue(screen.isFinishing());
        PluginResult result = TestSupport.awaitResult(activity, id);
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals("cancel", result.getStrMessage());
    }

    @Test
    public void inputChecksAnswerTheirErrors() throws Exception {
        // Each pair is a required field and the error answered when that field is missing. Each
        // case removes its field from a freshly built full request.
        String[][] cases = {
                {"name", "签名人姓名为空"}, {"authNo", "证件号码为空"}, {"authType", "证件类型为空"},
                {"cloudPath", "人脸识别头像丢失"}, {"signTitle", "签名定位关键字为空"}};
        for (String[] c : cases) {
            // Parsing the array and taking element 0 turns the quoted request text back into an
            // object. The trimmed object is then re-wrapped the same way request() does it.
            JSONObject req = new JSONObject(new org.json.JSONArray(request("张三", "face.png")).getString(0));
            req.remove(c[0]);
            assertEquals(c[1], answer("[" + JSONObject.quote(req.toString()) + "]"));
        }
        // A cloudPath naming a file that is absent from the cache path gets a different error from
        // a missing cloudPath.
        assertEquals("图片证据添加有误", answer(request("张三", "none.png")));
        // Only the prefix is compared, since the rest of the message follows the parse failure.
        assertTrue(answer("[\"not json\"]").startsWith("JSON解析出错"));
        // Every case must answer before any activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void portraitDownloadFailuresAnswerErrors() throws Exception {
        // A cloudPath that is a server URL makes the plugin fetch the portrait over HTTP instead
        // of reading the cache path.
        com.brileza.stub.StubServer server = TestSupport.startServer();
        for (int i = 0; i < 2; i++) { // a server error is not cached as the portrait
            assertEquals("影像文件下载失败", answer(request("张三", server.baseUrl() + "files/gone.png")));
        }
        // Checked after both attempts: no file named after the URL's last path segment was left in
        // the cache path.
        assertFalse(new File(Path.getCachePath(), "gone.png").exists());
        server.stop();
        assertEquals("影像文件下载失败", answer(request("张三", server.baseUrl() + "files/face2.png"))); // server down
    }

    /**
     * Runs gethandSign with raw args, waits for the answer, requires ERROR and returns its
     * message. It is only used for requests that must fail before any screen opens.
     */
    private String answer(String args) throws Exception {
        PluginResult result = TestSupport.awaitResult(activity, TestSupport.exec(activity, "MAHandSign", "gethandSign", args));
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        return result.getStrMessage();
    }
}
