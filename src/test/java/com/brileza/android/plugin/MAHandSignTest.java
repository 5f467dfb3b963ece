package com.brileza.android.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MAHandSignTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File face = new File(Path.getCachePath(), "face.png");
        face.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(face)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private String request(String name, String cloudPath) throws Exception {
        JSONObject req = new JSONObject().put("name", name).put("authNo", "110101199001011234").put("authType", "0")
                .put("signTitle", "投保人签名").put("cloudPath", cloudPath).put("signPerson", "zs").put("signTimeTag", "1");
        return "[" + JSONObject.quote(req.toString()) + "]";
    }

    /** The screen the last one started, built and shown. */
    private Activity nextScreen(Activity from) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.contentEquals(((TextView) root).getText()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** One stroke across the view. */
    private static void stroke(View pad) {
        touch(pad, MotionEvent.ACTION_DOWN, 20, 20);
        for (int i = 1; i <= 5; i++) {
            touch(pad, MotionEvent.ACTION_MOVE, 20 + i * 12, 20 + i * 8);
        }
        touch(pad, MotionEvent.ACTION_UP, 80, 60);
    }

    private static void tap(View button) {
        touch(button, MotionEvent.ACTION_DOWN, 1, 1);
        touch(button, MotionEvent.ACTION_UP, 1, 1);
    }

    @Test
    public void signAnswersImageAndRequestFiles() throws Exception {
        String id = TestSupport.exec(activity, "MAHandSign", "gethandSign", request("张三", "face.png"));
        Activity screen = nextScreen(activity);
        View root = screen.getWindow().getDecorView();
        stroke(find(root, cn.org.bjca.anysign.core.UI.SignatureView.class, null));
        tap(find(root, TextView.class, "确认"));

        PluginResult result = TestSupport.awaitResult(activity, id);
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        JSONObject answer = new JSONObject(result.getMessage());
        assertEquals("", answer.getString("commentImagePath"));
        assertTrue(new File(answer.getString("imagePath")).length() > 0);
        JSONObject sent = new JSONObject(new String(Files.readAllBytes(new File(answer.getString("txtPath")).toPath()), "UTF-8"));
        assertEquals("MSPS", sent.getString("ProModel"));
        assertEquals("30010320", sent.getString("Channel"));
        JSONObject sig = sent.getJSONArray("Signatures").getJSONObject(0); sig.remove("Image"); System.out.println(sig.toString(1)); System.out.println(sent.getJSONArray("Comments"));
        assertTrue(screen.isFinishing());
    }
}
