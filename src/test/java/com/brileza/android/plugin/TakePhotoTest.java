/*
 * Tests the MATakePhoto plugin's camera, album and live actions through MainActivity, and the
 * album grid screen on its own. setUp writes three tiny files and points the static list of the
 * Media provider at them. It then registers that provider under the MediaStore authority before
 * MainActivity starts, so image queries see exactly those files. Camera tests read the output URI
 * from the recorded capture intent, write the picture there themselves, and deliver the result by
 * hand. Picker tests build the started picker, tap grid cells and hand its result back.
 * Permissions are granted only where a test calls grant.
 */
package com.brileza.android.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import cn.zendatec.a.FakeProvider;
import cn.zendatec.a.MainActivity;
import cn.zendatec.a.R;
import cn.zendatec.a.TestSupport;
import cn.zendatec.a.imagepicker.ImagePickerActivity;

import com.brileza.android.plugin.camera.wxalbum.PhotoMultiSelectActivity;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class TakePhotoTest {
    private MainActivity activity;
    /**
     * Paths of a.jpg, b.jpg and c.jpg, in that order. Grid positions 0 to 2 are expected to follow
     * this order.
     */
    private List<String> pictures;

    @Before
    public void setUp() throws Exception {
        File dir = TestSupport.tempDir();
        pictures = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            File file = new File(dir, name);
            // Each file is 4 bytes, the last being the first letter of its name, so the contents
            // differ. The single-pick test expects size 4.
            Files.write(file.toPath(), new byte[]{1, 2, 3, (byte) name.charAt(0)});
            pictures.add(file.getPath());
        }
        // Set before the provider is registered and the activity starts, because query reads this
        // static list.
        Media.paths = pictures;
        // Registered under the real MediaStore authority, so queries for the device's images reach
        // this provider.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        activity = TestSupport.startMain();
    }

    private void grant() {
        // CAMERA serves the capture tests, and READ_MEDIA_IMAGES serves the album tests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
    }

    private String exec(String action, String json) throws Exception {
        // The input object travels as a quoted string inside a one-element array.
        return TestSupport.exec(activity, "MATakePhoto", action, "[" + JSONObject.quote(json) + "]");
    }

    /** The photo the system camera is asked to write, after the camera wrote the given bytes. */
    private ShadowActivity.IntentForResult camera(byte[] picture) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // Checks that the recorded intent is the system capture request and carries the code that
        // MainActivity routes back to the plugin.
        assertEquals(MATakePhoto.ACTIVITY_RESULT_SYSTEM_TAKE_PHOTO_REQUESTCODE, started.requestCode);
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file name comes from the EXTRA_OUTPUT uri and sits in the external cache dir.
        // Nothing else writes it, so this test plays the camera.
        File file = new File(activity.getExternalCacheDir(), output.getLastPathSegment());
        Files.write(file.toPath(), picture);
        return started;
    }

    private PluginResult shoot(String backType, byte[] picture) throws Exception {
        // targetWidth is given as a string and targetHeight as a number. Both forms are accepted
        // together here.
        String id = exec("takePhoto", "{\"targetWidth\":\"400\",\"targetHeight\":300,\"backType\":\"" + backType + "\"}");
        // A successful capture carries no data intent, so the plugin must read the file it named.
        shadowOf(activity).receiveResult(camera(picture).intent, Activity.RESULT_OK, null);
        return TestSupport.awaitResult(activity, id);
    }

    @Test
    public void takePhotoAnswersPathAndSize() throws Exception {
        grant();
        JSONObject answer = new JSONObject(shoot("3", new byte[1000]).getMessage());
        // The name is photo_ followed by exactly 17 digits.
        assertTrue(answer.getString("path").matches(".*/photo_\\d{17}\\.jpg"));
        // size is the byte count the fake camera wrote: 1000.
        assertEquals(1000, answer.getLong("size"));
    }

    @Test
    public void backTypeChoosesTheAnswer() throws Exception {
        grant();
        byte[] picture = "picture".getBytes();
        // backType 1 answers the bare Base64 of the file, and 2 answers an object with imgUrl and
        // the same Base64. 3 answers path and size, and an empty backType answers the bare path.
        String base64 = shoot("1", picture).getStrMessage();
        assertEquals("picture", new String(Base64.decode(base64, Base64.DEFAULT)));
        JSONObject both = new JSONObject(shoot("2", picture).getMessage());
        assertTrue(both.getString("imgUrl").endsWith(".jpg"));
        assertEquals(base64, both.getString("imgBase64"));
        assertTrue(shoot("", picture).getStrMessage().matches(".*/photo_\\d{17}\\.jpg"));
    }

    @Test
    public void photosOf2MiBAndMoreAreCompressed() throws Exception {
        grant();
        // Random pixels from a fixed seed barely compress, so the 1000x1000 PNG reaches the
        // 2097152-byte (2 MiB) threshold asserted below, and does so the same way on every run.
        BufferedImage noise = new BufferedImage(1000, 1000, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int i = 0; i < 1000 * 1000; i++) {
            noise.setRGB(i % 1000, i / 1000, random.nextInt());
        }
        File big = new File(TestSupport.tempDir(), "big.png");
        ImageIO.write(noise, "png", big);
        assertTrue(big.length() >= 2097152L);
        String path = new JSONObject(shoot("3", Files.readAllBytes(big.toPath())).getMessage()).getString("path");
        // At 2 MiB or more, the answer names a _compress.jpg copy, which must itself be under 2
        // MiB.
        assertTrue(path.endsWith("_compress.jpg"));
        assertTrue(new File(path).length() < 2097152L);

        // A compressed copy that cannot be written is an error, not a wait for ever.
        String id = exec("takePhoto", "{\"targetWidth\":\"400\",\"targetHeight\":300,\"backType\":\"3\"}");
        ShadowActivity.IntentForResult started = camera(Files.readAllBytes(big.toPath()));
        String photo = ((Uri) started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        // photo_x.jpg maps to photo_x_compress.jpg in the same folder. A directory with that name
        // blocks the copy from being written.
        assertTrue(new File(activity.getExternalCacheDir(), photo.replace(".jpg", "_compress.jpg")).mkdir());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("照片压缩失败，请重试！", TestSupport.awaitResult(activity, id).getStrMessage());
    }

    @Test
    public void badInputAndCancelAnswerErrors() throws Exception {
        // Without targetWidth, the call is refused before any camera intent, and no permissions
        // have been granted yet.
        PluginResult bad = TestSupport.awaitResult(activity, exec("takePhoto", "{\"targetHeight\":\"1\"}"));
        assertEquals(PluginResult.Status.ERROR.ordinal(), bad.getStatus());
        assertTrue(bad.getStrMessage().startsWith("调用相机传参有误,"));

        grant();
        String id = exec("takePhoto", "{\"targetWidth\":\"1\",\"targetHeight\":\"1\"}");
        // A cancelled capture with an empty file answers ERROR with the plain string cancel.
        shadowOf(activity).receiveResult(camera(new byte[0]).intent, Activity.RESULT_CANCELED, null);
        PluginResult cancel = TestSupport.awaitResult(activity, id);
        assertEquals(PluginResult.Status.ERROR.ordinal(), cancel.getStatus());
        assertEquals("cancel", cancel.getStrMessage());
    }

    /** The picker that selectPhoto opened, with its grid laid out. */
    private ImagePickerActivity picker() {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MATakePhoto.SELECT_ALBUM_REQUEST_CODE, started.requestCode);
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, started.intent).setup().get();
        // Waits until all three media rows are bound, so cell positions 0 to 2 can be tapped.
        TestSupport.waitFor(() -> ((RecyclerView) picker.findViewById(R.id.recyclerview)).getChildCount() == 3);
        return picker;
    }

    private static void tap(Activity screen, int position, int viewId) {
        RecyclerView grid = screen.findViewById(R.id.recyclerview);
        // findViewHolderForAdapterPosition gives null for a position that is not laid out. Callers
        // wait for three children first.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
    }

    /** The finished screen's result, handed to MainActivity. */
    private void handBack(Activity screen) {
        assertTrue(screen.isFinishing());
        // The finished screen's own result code and data are passed on with a fresh intent that
        // names the screen's class.
        shadowOf(activity).receiveResult(new Intent(activity, screen.getClass()), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** selectPhoto with the given input: in the picker it opens, the cells are tapped in turn and "确定" pressed. */
    private String pick(String json, int... cells) throws Exception {
        String id = exec("selectPhoto", json);
        ImagePickerActivity picker = picker();
        for (int cell : cells) {
            tap(picker, cell, R.id.iv_item);
        }
        picker.findViewById(R.id.btn_ok).performClick();
        handBack(picker);
        return id;
    }

    @Test
    public void selectPhotoAnswersTheChosenPaths() throws Exception {
        grant();
        // Cells are tapped in the order 2, 0, 1 with a limit of 2. The third tap is refused with a
        // toast, and the answer lists c then a, in tap order.
        String id = pick("{\"targetWidth\":\"1\",\"targetHeight\":\"1\",\"selectLimit\":\"2\"}", 2, 0, 1);
        assertEquals("最多只能选择2个文件", ShadowToast.getTextOfLatestToast());
        JSONArray answer = new JSONArray(TestSupport.awaitResult(activity, id).getMessage());
        assertEquals(Arrays.asList(pictures.get(2), pictures.get(0)), Arrays.asList(answer.getString(0), answer.getString(1)));
    }

    @Test
    public void singlePickFollowsBackTypeAndCancelledPickAnswersCancel() throws Exception {
        grant();
        // A single pick with backType 3 answers an object with path and size, and b.jpg is 4
        // bytes.
        String id = pick("{\"targetWidth\":\"1\",\"targetHeight\":\"1\",\"backType\":\"3\"}", 1);
        JSONObject answer = new JSONObject(TestSupport.awaitResult(activity, id).getMessage());
        assertEquals(pictures.get(1), answer.getString("path"));
        assertEquals(4, answer.getLong("size"));

        id = exec("selectPhoto", "{\"targetWidth\":\"1\",\"targetHeight\":\"1\"}");
        ImagePickerActivity picker = picker();
        // The back arrow leaves the picker without a choice, which is answered as cancel.
        picker.findViewById(R.id.iv_back).performClick();
        handBack(picker);
        PluginResult cancel = TestSupport.awaitResult(activity, id);
        assertEquals(PluginResult.Status.ERROR.ordinal(), cancel.getStatus());
        assertEquals("cancel", cancel.getStrMessage());
    }

    @Test
    public void liveActionsAskForTheCameraAndAnswerNothing() throws Exception {
        String[] actions = {"androidStartLive", "androidWatchLive", "androidWatchRecord"};
        for (int i = 0; i < actions.length; i++) {
            String id = exec(actions[i], "{\"roomId\":\"1\"}");
            // Request codes 213, 214 and 215 follow the order of the actions. Each request
            // includes CAMERA, and no answer is sent while it is not granted.
            assertEquals(213 + i, shadowOf(activity).getLastRequestedPermission().requestCode);
            assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
            assertNull(TestSupport.result(activity, id));
        }
    }

    @Test
    public void albumGridReturnsTheSelectionInPickOrder() {
        // Opened directly rather than through the plugin, with selectLimit as a string extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoMultiSelectActivity.class).putExtra("selectLimit", "2");
        PhotoMultiSelectActivity album = Robolectric.buildActivity(PhotoMultiSelectActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> ((RecyclerView) album.findViewById(R.id.recyclerview)).getChildCount() == 3);
        Button ok = album.findViewById(R.id.btn_ok);
        // The button is disabled while nothing is selected.
        assertFalse(ok.isEnabled());
        // b then a are picked, c is refused at the limit, and b is unpicked. That leaves one of
        // two, shown as 完成 1/2, before c is added.
        tap(album, 1, R.id.iv_item);
        tap(album, 0, R.id.iv_item);
        tap(album, 2, R.id.iv_item);
        assertEquals("最多只能选择2张图片！", ShadowToast.getTextOfLatestToast());
        tap(album, 1, R.id.iv_item);
        assertEquals("完成 1/2", ok.getText().toString());
        tap(album, 2, R.id.iv_item);
        assertTrue(ok.isEnabled());
        ok.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        // The result is a then c: b was removed, and c was picked after a.
        assertEquals(Arrays.asList(pictures.get(0), pictures.get(2)), shadowOf(album).getResultIntent().getStringArrayListExtra("paths"));
    }

    /** The device's media store: one DATA column over the test's pictures. */
    public static class Media extends FakeProvider {
        /**
         * Static because the provider instance is created by Robolectric. It is set by setUp
         * before registration.
         */
        static List<String> paths;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            // Only image uris get rows; any other uri gets an empty cursor with the DATA column.
            // Projection, selection and sort order are ignored, so rows always come in list order.
            if (uri.getPath().contains("/images/")) {
                for (String path : paths) {
                    cursor.addRow(new Object[]{path});
                }
            }
            return cursor;
        }
    }
}
