/*
 * Watches the media store for new images whose file path contains a screenshot keyword, then shows
 * a bottom sheet offering to share the image to WeChat or open a feedback page with it.
 * getInstance builds the single instance and starts a background handler thread that both content
 * observers report on. Callers attach an activity with setAttachActivity, then call
 * startSnapShotListen and later stopSnapShotListen. The activity is held weakly, so each step
 * returns early once it is gone. A change notification flows through handleMediaContentChange,
 * handleMediaRowData and checkScreenShot into initScreenShotDialog, which shows the sheet; the
 * path it saves is used by the share and feedback actions.
 */
package cn.zendatec.a.screenshot;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendatec.a.R;

import com.brileza.android.util.CommonUtil;
import com.brileza.android.util.ShareReferenceUtil;
import com.brileza.android.util.WeChatShareUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.lang.ref.WeakReference;

import org.apache.cordova.LOG;

public class ScreenShotManager {
    private static final String TAG = "Test ScreenShotManager";
    private static volatile ScreenShotManager screenShotManager = null;
    /**
     * Held weakly so this process-wide instance does not keep a finished activity alive; each use
     * re-checks get() for null.
     */
    private WeakReference<Activity> activity;
    private IWXAPI wxAPI;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private ContentObserver mInternalObserver;
    private ContentObserver mExternalObserver;
    private Dialog screenDialog;
    /**
     * Path of the screenshot last shown in the sheet, set just before the sheet is built and read
     * later by shareScreenShot and skipToFeedbackView.
     */
    private String imgScreenShot;

    /**
     * Matched as substrings of the lower-cased file path, so a path such as
     * /DCIM/Screenshots/Screenshot_1.png matches through "screenshot".
     */
    private static final String[] KEYWORDS = {
            "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap"
    };

    /**
     * Only the projection for the query; indices are looked up by column name, so the order here
     * does not matter.
     */
    private static final String[] MEDIA_PROJECTIONS = {
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.DATE_ADDED
    };

    private ScreenShotManager() {
    }

    /**
     * Double-checked locking on the volatile field means concurrent first calls still create one
     * instance and one handler thread.
     */
    public static ScreenShotManager getInstance() {
        if (null == screenShotManager) {
            synchronized (ScreenShotManager.class) {
                if (null == screenShotManager) {
                    screenShotManager = new ScreenShotManager();
                    screenShotManager.initSnapshot();
                }
            }
        }
        return screenShotManager;
    }

    /**
     * Must run before startSnapShotListen, which otherwise returns without registering anything;
     * it also fetches the WeChat API handle used for sharing.
     */
    public void setAttachActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
        wxAPI = WeChatShareUtil.getWxShareInstance().getWxAPI();
    }

    private void initSnapshot() {
        // The observers get this thread's handler, so onChange and the sleeping loop in
        // handleMediaRowData run off the main thread.
        mHandlerThread = new HandlerThread("Screenshot_Observer");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mInternalObserver = new MediaContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, mHandler);
        mExternalObserver = new MediaContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mHandler);
    }

    public void startSnapShotListen() {
        if (this.activity == null || this.activity.get() == null) {
            return;
        }
        // notifyForDescendants is false, so only changes reported on the base internal and
        // external image URIs reach the observers.
        this.activity.get().getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, false, mInternalObserver);
        this.activity.get().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mExternalObserver);
    }

    public void stopSnapShotListen() {
        if (this.activity == null || this.activity.get() == null) {
            return;
        }
        this.activity.get().getContentResolver().unregisterContentObserver(mInternalObserver);
        this.activity.get().getContentResolver().unregisterContentObserver(mExternalObserver);
    }


    /**
     * Remembers which of the two URIs it watches, so handleMediaContentChange queries the same
     * table that reported the change.
     */
    private class MediaContentObserver extends ContentObserver {
        private Uri contentUri;

        public MediaContentObserver(Uri contentUri, Handler handler) {
            super(handler);
            this.contentUri = contentUri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            LOG.d(TAG, contentUri.toString());
            handleMediaContentChange(contentUri);
        }
    }

    /**
     * Builds and shows the bottom sheet with the screenshot preview and share, feedback and cancel
     * buttons; the preview is decoded at full size from the path.
     */
    private void initScreenShotDialog(String path) {
        if (this.activity == null || this.activity.get() == null) {
            return;
        }
        screenDialog = new Dialog(activity.get(), R.style.ActionSheetDialogStyle);
        View contentView = LayoutInflater.from(activity.get()).inflate(R.layout.screen_shot_pop, null);

        TextView txtShare = (TextView) contentView.findViewById(R.id.txt_share);
        txtShare.setOnClickListener(v -> {
            screenDialog.dismiss();
            showShareSelectDialog();
        });

        TextView txtFeedBack = (TextView) contentView.findViewById(R.id.txt_feedback);
        txtFeedBack.setOnClickListener(v -> {
            // The feedback page opens only when a "UUID" value is stored; otherwise a toast says
            // this page cannot jump to screenshot feedback. The sheet closes in both cases.
            if (TextUtils.isEmpty((String) ShareReferenceUtil.get(activity.get(), "UUID"))) {
                Toast.makeText(activity.get(), "该页面不支持跳转到截屏反馈页面", Toast.LENGTH_LONG).show();
            } else {
                skipToFeedbackView();
            }
            screenDialog.dismiss();
        });


        TextView txtCancel= (TextView) contentView.findViewById(R.id.txt_cancel);
        txtCancel.setOnClickListener(v -> {
            screenDialog.dismiss();
        });

        ImageView imageView = (ImageView) contentView.findViewById(R.id.img_screen_shot);
        if (!TextUtils.isEmpty(path)) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            imageView.setImageBitmap(bitmap);
        }

        screenDialog.setContentView(contentView);
        Window dialogWindow = screenDialog.getWindow();
        // Gravity BOTTOM with y = 20 places the sheet 20 pixels above the bottom edge, and
        // MATCH_PARENT stretches it across the window width.
        dialogWindow.setGravity(Gravity.BOTTOM);
        ViewGroup rootLayout = (ViewGroup) ((ViewGroup) activity.get().getWindow().getDecorView()).getChildAt(0);
        View llContainer = rootLayout.getChildAt(0);
        int width = llContainer.getMeasuredWidth();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 20;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        screenDialog.show();
    }

    private void skipToFeedbackView() {
        if (this.activity == null || this.activity.get() == null) {
            return;
        }
        // The screenshot's file path, not a web address, is passed under the "WebURL" extra.
        Intent intent = new Intent(this.activity.get(), WebViewActivity.class);
        intent.putExtra("WebURL", imgScreenShot);
        activity.get().startActivity(intent);
    }

    /**
     * Second bottom sheet listing the two share targets; each choice dismisses it before calling
     * shareScreenShot with its scene value.
     */
    private void showShareSelectDialog() {
        Dialog dialog = new Dialog(activity.get(), R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(activity.get()).inflate(R.layout.share_option_dialog, null);
        LinearLayout weChatFriendCircle = (LinearLayout) view.findViewById(R.id.wx_circle_ll);
        weChatFriendCircle.setOnClickListener(v -> {
            dialog.dismiss();
            // 1 from the circle option and 0 from the friend option are passed unchanged into the
            // request scene.
            shareScreenShot(1);
        });
        LinearLayout weChatFriend = (LinearLayout) view.findViewById(R.id.wx_friend_ll);
        weChatFriend.setOnClickListener(v -> {
            dialog.dismiss();
            shareScreenShot(0);
        });
        TextView cancel = (TextView) view.findViewById(R.id.txt_cancel);
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });

        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        //获取屏幕信息
        dialogWindow.setGravity(Gravity.BOTTOM);
        ViewGroup rootLayout = (ViewGroup) ((ViewGroup) activity.get().getWindow().getDecorView()).getChildAt(0);
        View llContainer = rootLayout.getChildAt(0);
        int width = llContainer.getMeasuredWidth();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 20;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * Sends the screenshot as an image message. Nothing happens without an API handle, and a
     * missing path or file only shows a toast.
     */
    private void shareScreenShot(int type) {
        if (this.activity == null || this.activity.get() == null) {
            return;
        }

        if (wxAPI != null) {
            if (TextUtils.isEmpty(imgScreenShot)) {
                Toast.makeText(activity.get(), "文件不存在", Toast.LENGTH_LONG).show();
            } else {
                File imgFile = new File(imgScreenShot);
                if (imgFile != null && imgFile.exists()) {
                    // When WeChat is not installed, this opens its app-market listing instead of
                    // sending.
                    if (!(CommonUtil.isWeChatAppInstalled(wxAPI, activity.get()))) {
                        // 未安装微信
                        Uri uriMarket = Uri.parse("market://details?id=" + "com.tencent.mm");
                        Intent intentMarket = new Intent(Intent.ACTION_VIEW, uriMarket);
                        activity.get().startActivity(intentMarket);
                    } else {
                        // 已安装微信
                        // 初始化一个WXImageObject对象，填写分享的本地图片路径
                        WXImageObject imgObj = new WXImageObject();
                        imgObj.setImagePath(imgScreenShot);
                        // 初始化WXMediaMessage对象
                        WXMediaMessage msg = new WXMediaMessage();
                        msg.mediaObject = imgObj;
                        // 设置缩略图
                        Bitmap bmp = BitmapFactory.decodeFile(imgScreenShot);
                        // The thumbnail is always 50x150 pixels whatever the source aspect ratio.
                        // The full bitmap is recycled right after scaling, since only the
                        // thumbnail is kept.
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 50, 150, true);
                        bmp.recycle();
                        msg.thumbData = CommonUtil.bmpToByteArray(thumbBmp, true);
                        // 构造一个Req
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = CommonUtil.buildTransaction("img");  // transaction字段用于唯一标识一个请求
                        req.message = msg;
                        req.scene = type;

                        // 调用api接口发送数据到微信
                        wxAPI.sendReq(req);
                    }
                } else {
                    Toast.makeText(activity.get(), "文件不存在 path = " + imgScreenShot, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Runs on the observer thread and passes the path and times of the newest row in the changed
     * table to handleMediaRowData. Any exception below, including one from a null path in
     * checkScreenShot, is printed and dropped, and the cursor is closed in every case.
     */
    private void handleMediaContentChange(Uri contentUri) {
        Cursor cursor = null;
        try {
            if (this.activity == null || this.activity.get() == null) {
                return;
            }
            // Sorting DATE_ADDED in descending order makes the first row the most recent image.
            cursor = this.activity.get().getContentResolver()
                    .query(contentUri, MEDIA_PROJECTIONS, null, null,
                            MediaStore.Images.ImageColumns.DATE_ADDED + " desc");

            if (cursor == null) {
                return;
            }
            // An empty table leaves nothing to report.
            if (!cursor.moveToFirst()) {
                return;
            }
            int path = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            int datetaken = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
            int added = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED);
            handleMediaRowData(cursor.getString(path), cursor.getLong(datetaken), cursor.getLong(added));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * DATE_ADDED is in seconds, so the current millis are divided by 1000 and the difference must
     * be under ten seconds, as the row may be indexed a while before the observer runs.
     */
    private boolean isTimeValid(long dateAddedSecond) {
        return Math.abs((System.currentTimeMillis() / 1000) - dateAddedSecond) < 10;
    }

    private void handleMediaRowData(String data, long dateTaken, long dateAdd) {
        // Rows added ten or more seconds away from now are ignored, so a notification about older
        // images shows nothing.
        if (!isTimeValid(dateAdd)) {
            LOG.d(TAG, "无效时间");
            return;
        }

        // Polls the keyword check every 100 ms and breaks as soon as it passes, or once totalSleep
        // exceeds 500. For a non-matching path that takes six sleeps, 600 ms in all.
        final long SCREENSHOT_WAIT_TIME = 100;
        int totalSleep = 0;
        while (true) {
            if (checkScreenShot(data)
                    || totalSleep > 500) {
                break;
            }
            totalSleep += SCREENSHOT_WAIT_TIME;
            try {
                Thread.sleep(SCREENSHOT_WAIT_TIME);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A non-matching path ends here with no effect.
        if (checkScreenShot(data)) {
            // If a sheet is already open, this screenshot is dropped and imgScreenShot keeps the
            // earlier path.
            if (screenDialog != null && screenDialog.isShowing()) {
                return;
            }
            imgScreenShot = data;
            initScreenShotDialog(data);
            LOG.d(TAG, data + " " + dateTaken);
        } else {
            if (this.activity == null || this.activity.get() == null) {
                return;
            }

        }
    }

    /**
     * Case-insensitive substring test against KEYWORDS; a null path throws here.
     */
    private boolean checkScreenShot(String data) {
        data = data.toLowerCase();
        for (String keyword : KEYWORDS) {
            if (data.contains(keyword)) {
                return true;
            }
        }
        return false;
    }
}
