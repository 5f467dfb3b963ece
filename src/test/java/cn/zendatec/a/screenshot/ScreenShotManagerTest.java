/*
 * Robolectric tests for the screenshot sheet. A provider registered under the media store's
 * authority records inserted image rows and notifies observers, so inserting a row for a freshly
 * written PNG tells the running main activity that a new screenshot has arrived. Each test then
 * waits for the sheet dialog and taps its views by posting clicks. It checks the outcome through
 * the WeChat requests captured in sent, the latest toast or the next started activity. In setUp,
 * the provider and the WeChat capture are installed before the main activity starts.
 */
package cn.zendatec.a.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import cn.zendatec.a.FakeProvider;
import cn.zendatec.a.FakeWeChat;
import cn.zendatec.a.MainActivity;
import cn.zendatec.a.R;
import cn.zendatec.a.TestSupport;

import com.brileza.android.util.ShareReferenceUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenShotManagerTest {
    private MainActivity activity;
    private String screenshot;
    private List<BaseReq> sent;

    /** The system's media store as far as the watcher reads it: rows of path and times, newest last. */
    public static class MediaStoreProvider extends FakeProvider {
        /**
         * Rows in insertion order, each holding DATA, DATE_TAKEN and DATE_ADDED in that order;
         * nothing ever removes a row.
         */
        private final List<Object[]> rows = new ArrayList<>();

        /**
         * Walks the rows from the end so the most recent insert comes first, and lays each row
         * under the caller's projection as it stands, so the projection has to name those three
         * columns in that order; with no rows the cursor is simply empty.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = rows.size() - 1; i >= 0; i--) {
                cursor.addRow(rows.get(i));
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // ContentValues.get returns null for an absent key, so a missing column is stored as
            // null rather than failing the insert.
            rows.add(new Object[]{values.get(MediaStore.Images.ImageColumns.DATA),
                    values.get(MediaStore.Images.ImageColumns.DATE_TAKEN), values.get(MediaStore.Images.ImageColumns.DATE_ADDED)});
            // Tells every ContentObserver registered on this URI that a row arrived; without it
            // the insert would go unheard by observers.
            getContext().getContentResolver().notifyChange(uri, null);
            // The returned URI is the base URI followed by the new row count, e.g. the first
            // insert yields the images URI plus /1.
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }
    }

    @Before
    public void takeScreenshot() throws Exception {
        // Registers the provider under MediaStore.AUTHORITY, so resolver calls on media store URIs
        // in this test reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        sent = FakeWeChat.install();
        activity = TestSupport.startMain();
        // The picture sits in a Screenshots folder under a Screenshot_ name, the layout system
        // screenshots use.
        File file = new File(TestSupport.tempDir(), "Screenshots/Screenshot_20261217.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 360x640 PNG, so the sheet has an image it can decode and show.
            Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screenshot = file.getPath();
    }

    /** The user takes a screenshot: the system adds it to the media store, the observer hearing of it secondsLate later. */
    private Dialog screenshotSheet(long secondsLate) throws Exception {
        // Sleeps in 50 ms steps until at most half of the current second has passed, e.g. at x.730
        // s it waits into the next second; DATE_ADDED, counted in whole seconds below, then has
        // about half a second before the clock ticks over, so its age against the clock stays as
        // given.
        while (System.currentTimeMillis() % 1000 > 500) {
            Thread.sleep(50);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATA, screenshot);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        // DATE_ADDED is in seconds while DATE_TAKEN is in milliseconds; subtracting secondsLate
        // dates the row that many seconds into the past, e.g. 2 gives a row added two seconds
        // before now.
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000 - secondsLate);
        activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // getLatestDialog is null until some dialog has been created, hence the null check before
        // isShowing.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** A tap, on the thread that shows the sheet. */
    private static void tap(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        // Posting puts the click on the view's handler queue instead of running it on the test
        // thread.
        view.post(view::performClick);
    }

    @Test
    public void screenshotShowsSheetAndSharesToWeChatChat() throws Exception {
        // A row two seconds old still brings up the sheet, with its screenshot shown in the image
        // view.
        Dialog sheet = screenshotSheet(2);
        assertNotNull(((ImageView) sheet.findViewById(R.id.img_screen_shot)).getDrawable());
        tap(sheet, R.id.txt_share);
        // The share tap replaces the sheet with a second dialog, told apart by identity, whose
        // WeChat friend entry is tapped next; friends map to the session scene and the message is
        // an image.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != sheet);
        tap(ShadowDialog.getLatestDialog(), R.id.wx_friend_ll);
        SendMessageToWX.Req req = FakeWeChat.awaitShare(sent);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(WXMediaMessage.IMediaObject.TYPE_IMAGE, req.message.getType());
    }

    @Test
    public void feedbackNeedsTheStoredUuid() throws Exception {
        // No UUID has been stored yet in this test, so feedback only closes the sheet and shows
        // the refusal toast.
        Dialog sheet = screenshotSheet(0);
        tap(sheet, R.id.txt_feedback);
        TestSupport.waitFor(() -> !sheet.isShowing());
        assertEquals("该页面不支持跳转到截屏反馈页面", ShadowToast.getTextOfLatestToast());

        // Once a UUID is stored, the feedback tap on a second screenshot's sheet opens
        // WebViewActivity with the screenshot's file path itself under WebURL.
        ShareReferenceUtil.save(activity, "UUID", "u-1");
        tap(screenshotSheet(0), R.id.txt_feedback);
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(screenshot, intent.getStringExtra("WebURL"));
    }
}
