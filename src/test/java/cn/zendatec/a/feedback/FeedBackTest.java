/*
 * Tests the feedback list and detail screens, which are opened through the MAFeedBackViewLoad
 * plugin on a MainActivity against a fresh StubServer holding feedback records as JSON. openList
 * sends the member id, info id, agent code and optional issue types, waits for an OK answer and
 * builds FeedBackListActivity from the intent MainActivity started. openNewFeedback and openCard
 * go one screen further, to FeedBackActivity. Results are read from the adapter, views, toasts,
 * the latest dialog and the records the server stored. Every commit goes through nextCommit, which
 * advances the main looper 5 s first, because the screen ignores a commit within 4 s.
 */
package cn.zendatec.a.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import cn.zendatec.a.MainActivity;
import cn.zendatec.a.R;
import cn.zendatec.a.TestSupport;

import com.brileza.android.listener.CosDownloadInterface;
import com.brileza.android.util.QCloudCOSUtils;
import com.brileza.stub.StubServer;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The feedback ("马上办") screens, opened from the page, against the stand-in server. Their
 * package is instrumented so that its clock (the commit button's 4 s guard) is the looper's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "cn.zendatec.a.feedback")
public class FeedBackTest {
    /**
     * Two issue types; the type menu's second row is expected to show "业务咨询" and store code "02".
     */
    private static final String ISSUE_TYPES = "[{\"issueCode\":\"01\",\"issueName\":\"系统问题\"},{\"issueCode\":\"02\",\"issueName\":\"业务咨询\"}]";
    private StubServer server;
    /**
     * Started in setUp for each test; openList runs the plugin on it and takes the intent it
     * starts.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // ToastUtils tells the main thread by its name, as a device names it.
        Thread.currentThread().setName("main");
        server = TestSupport.startServer();
        main = TestSupport.startMain();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listShowsOwnFeedbacksTenAPageAndLoadsMore() throws Exception {
        // The avatar is a real PNG on disk, so a card can decode it into a BitmapDrawable.
        File avatar = new File(TestSupport.tempDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Thirteen own feedbacks: number 13 has an empty name and number 12 is anonymous. With ten
        // to a page, the second page holds three.
        for (int i = 1; i <= 13; i++) {
            server.holdFeedback(new JSONObject().put("registerInfoId", "i1").put("topic", "主题" + i).put("avatar", avatar.getPath())
                    .put("personName", i == 13 ? "" : "张三").put("mobilePhone", "13800000000").put("isAnonymous", i == 12 ? "1" : "0"));
        }
        // Belongs to another registerInfoId, so the own list must stop at 13 cards, not 14.
        server.holdFeedback(new JSONObject().put("registerInfoId", "other").put("topic", "别人的"));
        FeedBackListActivity list = openList("androidFeedBackViewLoad", ISSUE_TYPES);
        RecyclerView recycler = list.findViewById(R.id.feedback_recyclerview);
        TestSupport.waitFor(() -> recycler.getAdapter().getItemCount() == 10);
        assertEquals("马上办", ((TextView) list.findViewById(R.id.txt_head_title)).getText().toString());
        // Cards come newest first: position 0 holds feedback 13 and position 1 holds feedback 12.
        assertEquals("主题13", cardText(recycler, 0, R.id.txt_feedback_content));
        // An empty personName hides the name view rather than showing it blank.
        assertEquals(View.GONE, card(recycler, 0).findViewById(R.id.txt_person_name).getVisibility());
        // The anonymous feedback masks its name and phone with asterisks; with no status field the
        // card reads "待处理".
        assertEquals("***", cardText(recycler, 1, R.id.txt_person_name));
        assertEquals("***********", cardText(recycler, 1, R.id.txt_person_mobile));
        assertEquals("待处理", cardText(recycler, 1, R.id.txt_feedback_status));

        ((RefreshLayout) list.findViewById(R.id.refreshLayout)).autoLoadMore();
        TestSupport.waitFor(() -> recycler.getAdapter().getItemCount() == 13);
        assertEquals("主题1", cardText(recycler, 12, R.id.txt_feedback_content));

        // A card that showed a feedback without a name shows the next one's name again; one still
        // loading a named person's avatar keeps the placeholder once it shows an anonymous feedback.
        RecyclerView.Adapter adapter = recycler.getAdapter();
        // holder is bound to position 0 (no name), then 2 (named), then 1 (anonymous); named is
        // bound to 2 and waited on until its avatar has decoded.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, 0);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 2);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.txt_person_name).getVisibility());
        adapter.bindViewHolder(holder, 1);
        RecyclerView.ViewHolder named = adapter.createViewHolder(recycler, 0);
        adapter.bindViewHolder(named, 2);
        TestSupport.waitFor(() -> avatar(named) instanceof BitmapDrawable);
        assertEquals(R.drawable.anonymous_avatar, shadowOf(avatar(holder)).getCreatedFromResId());
    }

    private static Drawable avatar(RecyclerView.ViewHolder holder) {
        return ((ImageView) holder.itemView.findViewById(R.id.img_avatar)).getDrawable();
    }

    @Test
    public void returningToTheListWhileItReloadsKeepsItScrollable() throws Exception {
        // Ten records, exactly one page.
        for (int i = 1; i <= 10; i++) {
            server.holdFeedback(new JSONObject().put("registerInfoId", "i1").put("topic", "主题" + i));
        }
        FeedBackListActivity list = openList("androidFeedBackViewLoad", ISSUE_TYPES);
        RecyclerView recycler = list.findViewById(R.id.feedback_recyclerview);
        TestSupport.waitFor(() -> recycler.getAdapter().getItemCount() == 10);
        // Runs the adapter's pending updates before the list is laid out.
        shadowOf(Looper.getMainLooper()).idle();
        // A 600 px window leaves rows off screen, so scrolling has somewhere to go.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 600);
        // Pausing and resuming makes the list ask the server again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(list);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        // the user scrolls while the list is asked for again
        recycler.scrollBy(0, 2000);
        // Passes when the scroll during the reload throws nothing and the list settles at 10
        // cards.
        TestSupport.waitFor(() -> recycler.getAdapter().getItemCount() == 10);
    }

    @Test
    public void openingACardShowsItReadOnlyByItsStatus() throws Exception {
        server.holdFeedback(new JSONObject().put("registerInfoId", "i1").put("topic", "发票打印").put("msg", "发票打印不出来怎么办")
                .put("issueType", "01").put("issuename", "系统问题").put("replyMsg", "已修复").put("status", "P"));
        // Held second, so it is card 0; its status "X" is refused with a toast and nothing starts.
        server.holdFeedback(new JSONObject().put("registerInfoId", "i1").put("topic", "未知").put("status", "X"));
        FeedBackListActivity list = openList("androidFeedBackViewLoad", ISSUE_TYPES);
        RecyclerView recycler = list.findViewById(R.id.feedback_recyclerview);
        TestSupport.waitFor(() -> recycler.getAdapter().getItemCount() == 2);
        card(recycler, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("不支持的状态，暂不能跳转", ShadowToast.getTextOfLatestToast());

        // Card 1 is the "P" record, which opens with the status extra "2".
        card(recycler, 1).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals("2", intent.getStringExtra("status"));
        // Robolectric does not launch started activities, so the screen is built from the recorded
        // intent.
        FeedBackActivity view = Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();
        assertEquals("查看意见与反馈", text(view, R.id.txt_title));
        assertEquals("发票打印", text(view, R.id.edt_title));
        assertEquals("系统问题", text(view, R.id.txt_feedback_type));
        assertEquals("已修复", text(view, R.id.txt_reply));
        // In this read-only mode the message cannot take focus, and the commit button reads "返回"
        // and only closes the screen.
        assertFalse(view.findViewById(R.id.edit_message).isFocusable());
        assertEquals("返回", text(view, R.id.txt_commit));
        nextCommit(view);
        assertTrue(view.isFinishing());
    }

    @Test
    public void trackPageSearchesEveryonesFeedbackByTopic() throws Exception {
        server.holdFeedback(new JSONObject().put("registerInfoId", "i1").put("topic", "发票打印"));
        server.holdFeedback(new JSONObject().put("registerInfoId", "i2").put("topic", "保单查询"));
        server.holdFeedback(new JSONObject().put("registerInfoId", "i3").put("topic", "发票抬头"));
        // The track action sends no issue types and lists records of every registerInfoId, so all
        // three show.
        FeedBackListActivity list = openList("androidFeedBackTrackViewLoad", null);
        RecyclerView recycler = list.findViewById(R.id.feedback_recyclerview);
        TestSupport.waitFor(() -> recycler.getAdapter().getItemCount() == 3);
        // The search field shows only on the track page, where rl_add runs the search.
        assertEquals(View.VISIBLE, list.findViewById(R.id.edit_search).getVisibility());

        ((EditText) list.findViewById(R.id.edit_search)).setText("发票");
        list.findViewById(R.id.rl_add).performClick();
        TestSupport.waitFor(() -> recycler.getAdapter().getItemCount() == 2);
        // Two topics contain "发票"; newest first, 发票抬头 comes before 发票打印.
        assertEquals("发票抬头", cardText(recycler, 0, R.id.txt_feedback_content));

        ((EditText) list.findViewById(R.id.edit_search)).setText("理赔");
        list.findViewById(R.id.rl_add).performClick();
        // With no match the empty view shows and the list is hidden.
        TestSupport.waitFor(() -> list.findViewById(R.id.feedback_list_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, recycler.getVisibility());
    }

    @Test
    public void newFeedbackIsStoredWithItsPictures() throws Exception {
        // Granted up front, so picking pictures goes straight to the photo sheet.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FeedBackActivity add = openNewFeedback();
        ((EditText) add.findViewById(R.id.edt_title)).setText("发票打印");
        ((EditText) add.findViewById(R.id.edit_message)).setText("发票打印不出来，提示\"C:\\打印机\"，请尽快处理");
        add.findViewById(R.id.ll_type_option).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_menu)).getChildAt(1).performClick();
        assertEquals("业务咨询", text(add, R.id.txt_feedback_type));
        // Ticking anonymous is expected to store isAnonymous "1".
        add.findViewById(R.id.ll_anonymous_check).performClick();

        // A photo from the camera, then two from the album, of which one is deleted again.
        ShadowActivity.IntentForResult camera = pickPicture(add, R.id.rl_menuitem1);
        // The camera screen is told where to save; the test writes the photo there and returns the
        // same path.
        String photo = camera.intent.getStringExtra("filePath");
        Files.write(new File(photo).toPath(), new byte[]{1, 2, 3});
        shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("filePath", photo));
        File album = TestSupport.tempDir();
        ArrayList<String> picked = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            Files.write(new File(album, name).toPath(), name.getBytes());
            picked.add(new File(album, name).getPath());
        }
        // The album answers with the chosen paths under selectItems.
        shadowOf(add).receiveResult(pickPicture(add, R.id.rl_menuitem2).intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectItems", picked));
        ViewGroup pictures = add.findViewById(R.id.multi_image_view);
        ((ViewGroup) pictures.getChildAt(1)).getChildAt(1).performClick();
        assertEquals("2/4", text(add, R.id.img_count));

        nextCommit(add);
        TestSupport.waitFor(() -> dialogText().startsWith("已成功收到您的反馈建议"));
        JSONObject stored = server.feedbacks().get(0);
        assertEquals("发票打印", stored.getString("topic"));
        assertEquals("发票打印不出来，提示\"C:\\打印机\"，请尽快处理", stored.getString("msg"));
        assertEquals("02", stored.getString("issueType"));
        assertEquals("1", stored.getString("isAnonymous"));
        assertEquals("i1", stored.getString("registerInfoId"));
        // Only the camera photo and b.jpg are sent, as imageUrl1 and imageUrl2.
        assertFalse(stored.has("imageUrl3"));
        for (String url : new String[]{stored.getString("imageUrl1"), stored.getString("imageUrl2")}) {
            // Each URL ends in a folder named after memberId m1 and the file name.
            assertTrue(url, url.startsWith("http://") && (url.endsWith("/brileza/m1/" + new File(photo).getName()) || url.endsWith("/brileza/m1/b.jpg")));
        }
        File back = TestSupport.tempDir();
        // Fetching b.jpg back shows the upload carried the file's content; downloadFail throws so
        // a failed fetch fails the test.
        QCloudCOSUtils.syncDownloadFile(add, "brileza/m1/b.jpg", back.getPath(), new CosDownloadInterface() {
            public void downloadSuccess(String path) {
            }

            public void downloadFail(String msg) {
                throw new AssertionError(msg);
            }

            public void downloadProgress(long progress, long max) {
            }
        });
        assertEquals("b.jpg", new String(Files.readAllBytes(new File(back, "b.jpg").toPath())));
        // Confirming the success dialog closes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_positive).performClick();
        assertTrue(add.isFinishing());
    }

    @Test
    public void newFeedbackKeepsAnAlreadyUploadedPicture() throws Exception {
        FeedBackBean bean = new FeedBackBean();
        String uploaded = server.baseUrl() + "brileza/m1/old.jpg";
        // imageUrl1 already points at the server, as a picture uploaded earlier.
        bean.setImageUrl1(uploaded);
        // Status "0" with a data bean opens the screen as a new feedback that carries this
        // picture.
        Intent intent = new Intent(main, FeedBackActivity.class).putExtra("status", "0").putExtra("data", bean).putExtra("memberId", "m1")
                .putExtra("infoId", "i1").putExtra("agentCode", "A001").putExtra("issueTypeArray", ISSUE_TYPES);
        FeedBackActivity add = Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.edt_title)).setText("发票打印");
        ((EditText) add.findViewById(R.id.edit_message)).setText("发票打印不出来，请尽快处理");
        add.findViewById(R.id.ll_type_option).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_menu)).getChildAt(1).performClick();
        nextCommit(add);
        TestSupport.waitFor(() -> !server.feedbacks().isEmpty());
        // The stored record keeps the earlier URL as imageUrl1.
        assertEquals(uploaded, server.feedbacks().get(0).getString("imageUrl1"));
    }

    /** Taps the grid's add tile and a row of the photo sheet; returns the screen started for the picture. */
    private static ShadowActivity.IntentForResult pickPicture(FeedBackActivity add, int row) {
        ViewGroup pictures = add.findViewById(R.id.multi_image_view);
        // The add tile is the grid's last child; row rl_menuitem1 is the camera and rl_menuitem2
        // the album.
        pictures.getChildAt(pictures.getChildCount() - 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        return shadowOf(add).getNextStartedActivityForResult();
    }

    @Test
    public void newFeedbackInputRules() throws Exception {
        FeedBackActivity add = openNewFeedback();
        EditText title = add.findViewById(R.id.edt_title);
        EditText message = add.findViewById(R.id.edit_message);
        // Seventeen characters are cut to 15.
        title.setText("一二三四五六七八九十一二三四五六七");
        assertEquals(15, title.length());
        // An emoji makes the screen show a toast and clear the whole message, not just the emoji.
        message.append("好的\uD83D\uDE00");
        // The toast is posted, so the looper runs before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("不支持输入表情", ShadowToast.getTextOfLatestToast());
        assertEquals("", message.getText().toString());

        // The checks run in order: empty title, then a message under 10 characters (the counter
        // reads 3/500), then no issue type, so each refusal needs the earlier fields valid.
        title.setText("");
        assertCommitRefused(add, "主题不能为空");
        title.setText("发票打印");
        message.setText("太短了");
        assertEquals("3/500", text(add, R.id.edit_message_count));
        assertCommitRefused(add, "描述内容不能少于10字");
        message.setText("发票打印不出来，请尽快处理");
        assertCommitRefused(add, "您还没有选择问题类型！");
        // No refused commit reaches the server.
        assertTrue(server.feedbacks().isEmpty());
    }

    @Test
    public void ratingIsStoredAndClosesTheFeedback() throws Exception {
        // Status "R" with a reply opens the card as a rating screen with the button "发表评价".
        server.holdFeedback(new JSONObject().put("registerInfoId", "i1").put("topic", "发票打印").put("status", "R").put("replyMsg", "已修复"));
        FeedBackActivity rate = openCard();
        assertEquals("发表评价", text(rate, R.id.txt_commit));
        assertCommitRefused(rate, "您尚未对本次反馈做出评分。");
        ((RatingBar) rate.findViewById(R.id.ratingbar_star)).setRating(4);
        // The label follows the stars as a number followed by 分.
        assertEquals("4分", text(rate, R.id.txt_rating));
        ((EditText) rate.findViewById(R.id.edit_comment)).setText("很好");
        // Two characters are under the five-character minimum, and the record stays at status "R".
        assertCommitRefused(rate, "评价内容不能少于5字");
        assertEquals("R", server.feedbacks().get(0).getString("status"));

        ((EditText) rate.findViewById(R.id.edit_comment)).setText("处理得很\"及时\"，谢谢");
        nextCommit(rate);
        TestSupport.waitFor(() -> dialogText().startsWith("非常感谢收到您的评价"));
        JSONObject stored = server.feedbacks().get(0);
        // Rating closes the feedback: status "C", the stars stored as score01 and the viewer's
        // info id as the reviewer.
        assertEquals("C", stored.getString("status"));
        assertEquals("4", stored.getString("score01"));
        assertEquals("处理得很\"及时\"，谢谢", stored.getString("reviewMsg"));
        assertEquals("i1", stored.getString("veviewerInfoId"));
    }

    private FeedBackListActivity openList(String action, String issueTypes) throws Exception {
        JSONObject args = new JSONObject().put("memberId", "m1").put("infoId", "i1").put("agentCode", "A001");
        // Issue types go in as a JSON array; the track page sends none.
        if (issueTypes != null) {
            args.put("issueTypeArray", new org.json.JSONArray(issueTypes));
        }
        // The whole argument object is quoted, so the plugin receives it as one JSON string inside
        // the argument array.
        String id = TestSupport.exec(main, "MAFeedBackViewLoad", action, "[" + JSONObject.quote(args.toString()) + "]");
        // The list is started only once the plugin has answered OK.
        assertEquals(PluginResult.Status.OK.ordinal(), TestSupport.awaitResult(main, id).getStatus());
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(FeedBackListActivity.class, intent).setup().get();
    }

    private FeedBackActivity openNewFeedback() throws Exception {
        FeedBackListActivity list = openList("androidFeedBackViewLoad", ISSUE_TYPES);
        // the list asks the server as it shows: its answer (no feedback yet) is handled here, not in a later test
        TestSupport.waitFor(() -> list.findViewById(R.id.feedback_list_empty).getVisibility() == View.VISIBLE);
        list.findViewById(R.id.rl_add).performClick();
        return Robolectric.buildActivity(FeedBackActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /**
     * Expects exactly one held record and opens it.
     */
    private FeedBackActivity openCard() throws Exception {
        FeedBackListActivity list = openList("androidFeedBackViewLoad", ISSUE_TYPES);
        RecyclerView recycler = list.findViewById(R.id.feedback_recyclerview);
        TestSupport.waitFor(() -> recycler.getAdapter().getItemCount() == 1);
        card(recycler, 0).performClick();
        return Robolectric.buildActivity(FeedBackActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /** Commits after the screen's 4 s guard against double taps (the looper's clock starts near 0). */
    private static void nextCommit(Activity activity) {
        // Each call advances the looper clock another 5 s, so two commits in one test are also
        // past the guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        activity.findViewById(R.id.txt_commit).performClick();
    }

    private static void assertCommitRefused(Activity activity, String toast) {
        nextCommit(activity);
        // Runs the posted toast before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static View card(RecyclerView recycler, int position) {
        // Applies pending adapter updates before measuring.
        shadowOf(Looper.getMainLooper()).idle();
        // A 20000 px height lays out every card, since findViewHolderForAdapterPosition finds only
        // rows that have been laid out.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 20000);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String cardText(RecyclerView recycler, int position, int id) {
        return ((TextView) card(recycler, position).findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives "" when there is no dialog or it has no txt_msg, so a startsWith poll never meets
        // null.
        TextView msg = dialog == null ? null : dialog.findViewById(R.id.txt_msg);
        return msg == null ? "" : msg.getText().toString();
    }
}
