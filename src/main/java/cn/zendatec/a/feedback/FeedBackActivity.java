/*
 * A screen that adds, shows or rates one feedback entry, with the mode picked by the "status"
 * string in the launching Intent. onCreate reads the extras, then initView binds the views and the
 * picture add/delete callbacks, setOnClickEvent installs the input filters and the commit button
 * logic, and showActionView fills the views from the passed FeedBackBean and decides which
 * sections are visible or editable. Submitting a new entry runs cosUploadImageList, which uploads
 * each local picture off the main thread. Every picture's URL comes back as a handler message into
 * the shared result array, and addFeedBack posts the form once all of them have arrived. Rating an
 * answered entry posts through ratingCommit, and isAddFeedBackFinish blocks a second submit while
 * an upload or post is still pending.
 */
package cn.zendatec.a.feedback;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendatec.a.R;
import cn.zendatec.a.ScreenShotActivity;
import cn.zendatec.a.ThreadPool;
import cn.zendatec.a.camera.CameraPreviewActivity;
import cn.zendatec.a.imagepicker.ImagePicker;
import cn.zendatec.a.utils.FileUtils;

import com.brileza.android.constants.Permissions;
import com.brileza.android.cryption.ThreeDES;
import com.brileza.android.internet.RequestMessage;
import com.brileza.android.listener.CosUploadInterface;
import com.brileza.android.listener.MaInterface;
import com.brileza.android.listener.RequestInterface;
import com.brileza.android.util.CommonUtil;
import com.brileza.android.util.PermissionHelper;
import com.brileza.android.util.QCloudCOSUtils;
import com.brileza.android.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.goyourfly.multi_picture.ImageLoader;
import com.goyourfly.multi_picture.MultiPictureView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements MaInterface so that PermissionHelper can call onAfterApplyAllPermission on this
 * screen once the camera permissions are granted.
 */
public class FeedBackActivity extends ScreenShotActivity implements MaInterface {
    private static final String TAG = "Test FeedBackActivity";
    /**
     * Request code for CameraPreviewActivity; onActivityResult expects the result Intent to carry
     * the saved picture path under "filePath".
     */
    private static final int TAKE_PHOTO_REQUEST_CODE = 100;
    /**
     * 选择相册
     */
    private static final int SELECT_ALBUM_REQUEST_CODE = 110;
    /**
     * Mode flag compared as text everywhere: "0" is an editable new entry, "1" and "2" are
     * read-only with a reply, "3" asks for a rating, "4" is read-only with reply and review.
     * onCreate overwrites the default with the Intent extra, so a missing extra leaves it null and
     * no branch of showActionView or the commit handler matches.
     */
    private String status = "0";//状态 0，新增，1、2，已回复，3，待评价，4，查看
    private String infoId;//注册信息id
    private String agentCode;//代理人代码
    private String memberId;//成员id
    /**
     * "00" means no issue type chosen yet; cosUploadImageList refuses to submit while it still
     * holds "00". It is replaced by the menu pick in the type selector or by the bean's issueType
     * in showActionView.
     */
    private String feedBackType = "00";//意见类型
    private LinearLayout llFeedBack;
    private FeedBackBean mFeedBackBean;
    private TextView txtTitle;
    private RelativeLayout rlBack;
    private ImageView imgFeedBackOption;
    private EditText edtTitle;
    private EditText edtMessage;
    private TextView txtMsgCount;
    private TextView txtCreateTime;
    private LinearLayout llOptionType;
    private TextView txtFeedBackType;
    private LinearLayout llReply;
    private LinearLayout llCommit;
    private TextView txtReply;
    private TextView txtReplyTime;
    private RatingBar starRating;
    private EditText edtComment;
    private TextView txtCommentCount;
    private ProgressDialog mProgressDialog;
    /**
     * Number of pictures expected in the current submission; the handler compares result.length()
     * against it to know when every upload has reported.
     */
    private int size = 0;
    /**
     * Holds one {"filepath": url} object per picture of the current submission and is recreated by
     * cosUploadImageList. Entries are appended in the order the handler receives them, which can
     * differ from the picture order when uploads finish at different times.
     */
    private JSONArray result;
    private MultiPictureView multiPictureView;
    private TextView txtImageCount;
    /**
     * Paths returned by the last album pick; each one is added to the picture view in
     * onActivityResult.
     */
    private ArrayList<String> mImagePaths;
    private TextView txtCommit;
    /**
     * -1 means the user has not rated yet; the status "3" submit refuses while it stays -1.
     */
    private int mRatingInt = -1;
    private TextView txtRating;
    /**
     * Same object as this, set in onCreate, used as the Context inside anonymous classes and
     * lambdas.
     */
    private ScreenShotActivity activity;
    private PermissionHelper permissionHelper;
    private MaInterface maInterface;
    /**
     * JSON array text whose objects carry "issueCode" and "issueName"; it is parsed again on every
     * tap of the type row.
     */
    private String issueTypeArray;//意见类型码表
    /**
     * Time in milliseconds of the last accepted commit click; clicks arriving within 4000 ms of it
     * are ignored.
     */
    private long clickTime = 0;

    /**
     * When true the screen is read-only whatever the status is, and the commit button only closes
     * it.
     */
    private boolean isTrackPage = false;
    private LinearLayout llAnonymous;
    private ImageView imgAnonymous;
    /**
     * Sent to the server as "1" when checked and "0" otherwise.
     */
    private boolean isAnonymousCheck = false;
    /**
     * Set to false when a submission starts and back to true when it ends in success, failure or
     * an exception; while false, the commit button only shows a toast.
     */
    private boolean isAddFeedBackFinish = true;

    /**
     * Created with the no-argument Handler constructor on the thread that builds the activity, so
     * upload callbacks from worker threads are funnelled onto that thread and result and size are
     * only touched there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    JSONObject mJson = (JSONObject) msg.obj;
                    result.put(mJson);
                    // Waits until every picture has reported. Example: with size = 3, the first
                    // two messages only append, and the third starts the check below.
                    if (result.length() == size) {
                        try {
                            boolean isUploadSuccess = true;
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject json = result.getJSONObject(i);
                                // An empty filepath is what uploadFail sends, so a single failed
                                // picture makes the whole submission fail.
                                if (TextUtils.isEmpty(json.optString("filepath"))) {
                                    isUploadSuccess = false;
                                    break;
                                }
                            }
                            if (isUploadSuccess) {
                                addFeedBack();
                            } else {
                                // Closes the waiting dialog and re-enables submission, so the user
                                // can retry after the failure alert.
                                progressDialogDismiss();
                                isAddFeedBackFinish = true;
                                new CommonAlertDialog(FeedBackActivity.this)
                                        .builder()
                                        .setLogoImage(R.mipmap.ic_commit_fail_logo)
                                        .setMsg("附件中图片上传COS失败，请稍后再试！")
                                        .setCancelable(false)
                                        .setPositiveButton("确定", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        }).show();

                            }
                        } catch (Exception ex) {
                            LOG.e(TAG, ex.getMessage());
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_info);
        activity = this;
        Intent intent = getIntent();
        if (intent != null) {
            status = intent.getStringExtra("status");
            agentCode = intent.getStringExtra("agentCode");
            memberId = intent.getStringExtra("memberId");
            infoId = intent.getStringExtra("infoId");
            // showActionView calls this bean's getters without a null check, so callers are
            // expected to always pass "data".
            mFeedBackBean = (FeedBackBean) intent.getSerializableExtra("data");
            if (intent.hasExtra("issueTypeArray")) {
                issueTypeArray = intent.getStringExtra("issueTypeArray");
            }
            isTrackPage = intent.getBooleanExtra("isTrackPage", false);
        }
        // Order matters: setOnClickEvent and showActionView both use the view fields that initView
        // assigns.
        initView();
        setOnClickEvent();
        showActionView();
    }

    private void initView() {

        txtTitle = findViewById(R.id.txt_title);
        rlBack = findViewById(R.id.rl_back);
        llFeedBack = findViewById(R.id.ll_feedback);
        imgFeedBackOption = (ImageView) findViewById(R.id.feedback_type_option);
        edtTitle = findViewById(R.id.edt_title);
        edtMessage = findViewById(R.id.edit_message);
        txtMsgCount = findViewById(R.id.edit_message_count);
        txtCreateTime = findViewById(R.id.txt_create_time);
        llOptionType = findViewById(R.id.ll_type_option);
        txtFeedBackType = findViewById(R.id.txt_feedback_type);
        llReply = findViewById(R.id.ll_reply);
        llCommit = findViewById(R.id.ll_comment);
        txtReply = findViewById(R.id.txt_reply);
        txtReplyTime = findViewById(R.id.txt_replytime);
        starRating = findViewById(R.id.ratingbar_star);
        edtComment = findViewById(R.id.edit_comment);
        txtCommentCount = findViewById(R.id.edit_comment_count);
        txtCommit = findViewById(R.id.txt_commit);
        multiPictureView = findViewById(R.id.multi_image_view);
        txtImageCount = findViewById(R.id.img_count);
        // setImageLoader is called on the MultiPictureView class rather than on this instance, so
        // the Glide loader serves every picture view that uses the static loader.
        MultiPictureView.setImageLoader(new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, Uri uri) {
                Glide.with(activity).load(uri).into(imageView);
            }
        });

        // Pictures can only be added in status "0". The menu offers the camera (item 1) or the
        // album (item 2).
        multiPictureView.setAddClickCallback(v -> {
            if (!TextUtils.equals(status, "0")) { //已回复，待评价，查看
                return;
            }
            new BottomPopMenuWindow(FeedBackActivity.this, "拍照", "从相册中获取") {
                @Override
                public void clickMenu1() {
                    // On API 23 and above, runtime permission is requested first. After it is
                    // granted, onAfterApplyAllPermission receives 202 and opens the camera. The
                    // album branch below asks for the same permission set and uses 203.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        permissionHelper = new PermissionHelper();
                        setPermissionHelper(permissionHelper, FeedBackActivity.this);
                        permissionHelper.requestPermission(activity, FeedBackActivity.this,
                                Build.VERSION.SDK_INT >= 33 ? Permissions.PERMISSIONS_CAMERA_API33 : Permissions.PERMISSIONS_CAMERA, 202);
                    } else {
                        // Below API 23 permissions are granted at install time, so the camera
                        // opens directly.
                        setMaInterface(FeedBackActivity.this);
                        startTakePhoto();
                    }
                }

                @Override
                public void clickMenu2() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        permissionHelper = new PermissionHelper();
                        setPermissionHelper(permissionHelper, FeedBackActivity.this);
                        permissionHelper.requestPermission(activity, FeedBackActivity.this,
                                Build.VERSION.SDK_INT >= 33 ? Permissions.PERMISSIONS_CAMERA_API33 : Permissions.PERMISSIONS_CAMERA, 203);
                    } else {
                        setMaInterface(FeedBackActivity.this);
                        startSelectPhoto();
                    }
                }
            }.show();

            LOG.d(TAG, "onAddClick");
        });
        multiPictureView.setDeleteClickCallback(new MultiPictureView.DeleteClickCallback() {
            @Override
            public void onDeleted(View view, int index) {
                LOG.d(TAG, "onDeleted");
                if (!TextUtils.equals(status, "0")) { //已回复，待评价，查看
                    return;
                }
                // Deleting is also limited to status "0"; the counter is refreshed after the item
                // is removed so it shows the new total out of 4.
                multiPictureView.removeItem(index, true);
                txtImageCount.setText(String.format("%d/4", multiPictureView.getCount()));
            }
        });
        txtRating = findViewById(R.id.txt_rating);
        llAnonymous = findViewById(R.id.ll_anonymous_check);
        imgAnonymous = findViewById(R.id.img_anonymous_check);
        llAnonymous.setOnClickListener(v -> {
            // Toggles the anonymous flag and swaps the check icon to match; the flag is read only
            // when addFeedBack builds the request.
            isAnonymousCheck = !isAnonymousCheck;
            imgAnonymous.setImageResource(isAnonymousCheck ? R.drawable.anonymous_checked : R.drawable.anonymous_uncheked);
        });
    }

    /**
     * Stores the helper and callback that onRequestPermissionsResult forwards to; the menu
     * handlers set a fresh helper on each request.
     */
    public void setPermissionHelper(PermissionHelper permissionHelper, MaInterface maInterface) {
        this.permissionHelper = permissionHelper;
        this.maInterface = maInterface;
    }

    public void setMaInterface(MaInterface maInterface) {
        this.maInterface = maInterface;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result only after a menu item has set both the helper and the callback;
        // otherwise only the superclass handles it.
        if (permissionHelper != null && maInterface != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, maInterface, this);
        }
    }

    private void setOnClickEvent() {
        // Rejects any inserted text that contains a character from the pattern's ranges. Returning
        // "" drops the whole inserted chunk, and returning null keeps it unchanged. Example:
        // pasting "ok☀" (U+2600 lies in the third range) inserts nothing and shows the toast.
        InputFilter emojiFilter = new InputFilter() {
            Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Matcher emojiMatcher = emoji.matcher(source);
                if (emojiMatcher.find()) {
                    ToastUtils.showLongToast("不支持输入表情");
                    return "";
                }
                return null;
            }
        };
        // The watchers keep the character counters in step with the text; the title watcher gets
        // no counter view (null) and a 15-character limit.
        edtMessage.addTextChangedListener(new MaxLengthWatcher(activity, txtMsgCount, 500, edtMessage));
        edtComment.addTextChangedListener(new MaxLengthWatcher(activity, txtCommentCount, 500, edtComment));
        edtTitle.addTextChangedListener(new MaxLengthWatcher(activity, null, 15, edtTitle));

        // The emoji filter runs before the length filter, so rejected text never counts toward the
        // 500 or 15 character cap.
        edtMessage.setFilters(new InputFilter[]{emojiFilter, new InputFilter.LengthFilter(500)});
        edtComment.setFilters(new InputFilter[]{emojiFilter, new InputFilter.LengthFilter(500)});
        edtTitle.setFilters(new InputFilter[]{emojiFilter, new InputFilter.LengthFilter(15)});
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        llOptionType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.equals(status, "0")) { //已回复，待评价，查看
                    return;
                }
                // Without the type table from the Intent, choosing a type is impossible and a
                // toast explains it.
                if (!TextUtils.isEmpty(issueTypeArray)) {
                    try {
                        ArrayList<IssueTypeBean> issueArray = new ArrayList<>();
                        JSONArray array = new JSONArray(issueTypeArray);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = array.getJSONObject(i);
                            IssueTypeBean bean = new IssueTypeBean();
                            bean.setIssueCode(json.optString("issueCode"));
                            bean.setIssueName(json.optString("issueName"));
                            issueArray.add(bean);
                        }
                        // Picking an entry updates both the shown name and the code later sent as
                        // "issueType".
                        new BottomPopWindow(activity, issueArray, new BottomPopWindow.onMenuSelectedListener() {
                            @Override
                            public void onMenuSelected(IssueTypeBean bean) {
                                txtFeedBackType.setText(bean.getIssueName());
                                feedBackType = bean.getIssueCode();
                                LOG.d(TAG, "issueName is " + bean.getIssueName() + " , issueCode is " + bean.getIssueCode());
                            }
                        }).show();
                    } catch (Exception ex) {
                        LOG.e(TAG, ex.getMessage());
                    }

                } else {
                    ToastUtils.showLongToast("未获取到问题类型码表，暂不支持选择");
                }

            }
        });
        starRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The float rating is truncated to a whole number, for example 3.5 becomes 3, and
                // that value is later sent as "score01".
                mRatingInt = (int) rating;
                txtRating.setText(String.format("%d分", mRatingInt));
                LOG.d(TAG, "current rating is " + mRatingInt);
            }
        });
        txtCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //防抖处理
                if (System.currentTimeMillis() - clickTime < 4000) {
                    return;
                }
                // Only accepted clicks reset the timer. Example: clicks at 0 ms and 3000 ms give
                // one action, and a further click at 4500 ms is accepted.
                clickTime = System.currentTimeMillis();

                // A screen opened from the follow-up page is read-only, so the button only closes
                // it.
                if (isTrackPage) { //来自跟进页
                    finish();
                    return;
                }
                if (TextUtils.equals(status, "0")) { //新增

                    // A new entry needs a non-empty title and a message of at least 10 characters
                    // before anything is uploaded.
                    String title = edtTitle.getText().toString();
                    if (TextUtils.isEmpty(title)) {
                        ToastUtils.showLongToast("主题不能为空");
                        return;
                    }
                    String message = edtMessage.getText().toString();
                    if (TextUtils.isEmpty(message) || message.length() < 10) {
                        ToastUtils.showLongToast("描述内容不能少于10字");
                        return;
                    }
                    // Blocks a second submission while uploads or the post of an earlier one are
                    // still running.
                    if (isAddFeedBackFinish) {
                        cosUploadImageList();
                    } else {
                        ToastUtils.showLongToast("您有尚未完成的操作，请稍后再试！");
                    }

                } else if (TextUtils.equals(status, "1") || TextUtils.equals(status, "2") || TextUtils.equals(status, "4")) { //已回复，查看
                    finish();
                } else if (TextUtils.equals(status, "3")) {//待评价
                    // In status "3" a score is required, while the comment is optional.
                    if (mRatingInt == -1) {
                        ToastUtils.showLongToast("您尚未对本次反馈做出评分。");
                        return;
                    }
                    String comment = edtComment.getText().toString();
                    // An empty comment is allowed, but a non-empty one must have at least 5
                    // characters.
                    if (!TextUtils.isEmpty(comment) && comment.length() < 5) {
                        ToastUtils.showLongToast("评价内容不能少于5字");
                        return;
                    }
                    ratingCommit();
                }
            }
        });
    }

    /**
     * Sets visibility and editability by status, then copies every stored field of the bean into
     * the views. It runs after setOnClickEvent, so the listeners already exist when the texts and
     * the rating are set here.
     */
    private void showActionView() {
        if (TextUtils.equals(status, "0")) {
            llCommit.setVisibility(View.GONE);
            llFeedBack.setVisibility(View.VISIBLE);
            llReply.setVisibility(View.GONE);
            llAnonymous.setVisibility(View.VISIBLE);
            txtCommit.setText("确认提交");
            txtTitle.setText("新增意见");
            txtCreateTime.setVisibility(View.GONE);
            multiPictureView.setEditable(true);//设置可编辑
            starRating.setEnabled(false);//不可滑动

        } else if (TextUtils.equals(status, "1") || TextUtils.equals(status, "2")) { //已回复
            llFeedBack.setVisibility(View.VISIBLE);
            llCommit.setVisibility(View.GONE);
            llAnonymous.setVisibility(View.GONE);
            txtCommit.setText("返回");
            txtTitle.setText("查看意见与反馈");
            txtCreateTime.setVisibility(View.VISIBLE);
            // Turning off focus makes the text boxes read-only while their text stays visible.
            edtTitle.setFocusable(false);
            edtTitle.setFocusableInTouchMode(false);
            edtTitle.setOnClickListener(null);
            edtComment.setFocusable(false);
            edtComment.setFocusableInTouchMode(false);
            edtComment.setOnClickListener(null);
            edtMessage.setFocusable(false);
            edtMessage.setFocusableInTouchMode(false);
            edtMessage.setOnClickListener(null);
            multiPictureView.setEditable(false);
            starRating.setEnabled(false);
            // Status 1 or 2 can still have no reply text, and the reply section is then hidden.
            if (TextUtils.isEmpty(mFeedBackBean.getReplyMessage())) {
                //状态是已回复，但是没有回复内容
                llReply.setVisibility(View.GONE);
            } else {
                llReply.setVisibility(View.VISIBLE);
            }
        } else if (TextUtils.equals(status, "3")) {
            llFeedBack.setVisibility(View.GONE);
            llReply.setVisibility(View.VISIBLE);
            llCommit.setVisibility(View.VISIBLE);
            llAnonymous.setVisibility(View.GONE);
            txtCommit.setText("发表评价");
            txtTitle.setText("评价");
            txtCreateTime.setVisibility(View.VISIBLE);
            edtTitle.setFocusable(false);
            edtTitle.setFocusableInTouchMode(false);
            edtTitle.setOnClickListener(null);
            edtMessage.setFocusable(false);
            edtMessage.setFocusableInTouchMode(false);
            edtMessage.setOnClickListener(null);
            multiPictureView.setEditable(false);
            starRating.setEnabled(true);
        } else if (TextUtils.equals(status, "4")) {
            llFeedBack.setVisibility(View.VISIBLE);
            llCommit.setVisibility(View.VISIBLE);
            llReply.setVisibility(View.VISIBLE);
            llAnonymous.setVisibility(View.GONE);
            txtCommit.setText("返回");
            txtTitle.setText("查看意见与反馈");
            txtCreateTime.setVisibility(View.VISIBLE);
            edtTitle.setFocusable(false);
            edtTitle.setFocusableInTouchMode(false);
            edtTitle.setOnClickListener(null);
            edtComment.setFocusable(false);
            edtComment.setFocusableInTouchMode(false);
            edtComment.setOnClickListener(null);
            edtMessage.setFocusable(false);
            edtMessage.setFocusableInTouchMode(false);
            edtMessage.setOnClickListener(null);
            multiPictureView.setEditable(false);
            starRating.setEnabled(false);
        }
        // A stored issue type overrides the "00" default, so an entry reopened with a type passes
        // the type check.
        if (mFeedBackBean != null && !TextUtils.isEmpty(mFeedBackBean.getIssueType())) {
            feedBackType = mFeedBackBean.getIssueType();
            txtFeedBackType.setText(TextUtils.isEmpty(mFeedBackBean.getIssueName()) ? "" : mFeedBackBean.getIssueName());
        }

        // Empty bean values show as empty text. The counters below show the stored length, for
        // example a 120-character message shows "120/500".
        edtTitle.setText(TextUtils.isEmpty(mFeedBackBean.getMessageTitle()) ? "" : mFeedBackBean.getMessageTitle());
        edtMessage.setText(TextUtils.isEmpty(mFeedBackBean.getMessageContent()) ? "" : mFeedBackBean.getMessageContent());
        txtMsgCount.setText(String.format("%d/500", TextUtils.isEmpty(mFeedBackBean.getMessageContent()) ? 0 : mFeedBackBean.getMessageContent().length()));
        txtCreateTime.setText(String.format("创建时间:%s", TextUtils.isEmpty(mFeedBackBean.getIssueTime()) ? "" : mFeedBackBean.getIssueTime()));
        txtReplyTime.setText(String.format("回复时间:%s", TextUtils.isEmpty(mFeedBackBean.getReplyTime()) ? "" : mFeedBackBean.getReplyTime()));
        txtReply.setText(TextUtils.isEmpty(mFeedBackBean.getReplyMessage()) ? "" : mFeedBackBean.getReplyMessage());
        edtComment.setText(TextUtils.isEmpty(mFeedBackBean.getReviewMessage()) ? "" : mFeedBackBean.getReviewMessage());
        txtCommentCount.setText(String.format("%d/500", TextUtils.isEmpty(mFeedBackBean.getReviewMessage()) ? 0 : mFeedBackBean.getReviewMessage().length()));
        // A non-empty score is parsed with Float.valueOf, so the bean's score must be numeric
        // text.
        starRating.setRating(TextUtils.isEmpty(mFeedBackBean.getScore1()) ? 0 : Float.valueOf(mFeedBackBean.getScore1()));

        // Shows the score text only when mRatingInt is no longer -1, which can only happen through
        // the rating listener installed in setOnClickEvent.
        if (mRatingInt != -1) {
            txtRating.setText(String.format("%d分", mRatingInt));
        }
        // Up to four stored image URLs are added in order. When such an entry is submitted, http
        // or https URIs are passed on without being uploaded again.
        if (!TextUtils.isEmpty(mFeedBackBean.getImageUrl1())) {
            multiPictureView.addItem(Uri.parse(mFeedBackBean.getImageUrl1()), true);
        }
        if (!TextUtils.isEmpty(mFeedBackBean.getImageUrl2())) {
            multiPictureView.addItem(Uri.parse(mFeedBackBean.getImageUrl2()), true);
        }
        if (!TextUtils.isEmpty(mFeedBackBean.getImageUrl3())) {
            multiPictureView.addItem(Uri.parse(mFeedBackBean.getImageUrl3()), true);
        }
        if (!TextUtils.isEmpty(mFeedBackBean.getImageUrl4())) {
            multiPictureView.addItem(Uri.parse(mFeedBackBean.getImageUrl4()), true);
        }
        txtImageCount.setText(String.format("%d/4", multiPictureView.getCount()));
        //来自跟进页时只读显示
        if (isTrackPage) {
            // Runs after the status branches, so follow-up mode overrides whatever they enabled.
            txtTitle.setText("查看意见与反馈");
            txtCommit.setText("返回");
            edtTitle.setEnabled(false);
            edtComment.setEnabled(false);
            edtMessage.setEnabled(false);
            starRating.setEnabled(false);
            multiPictureView.setEditable(false);
            llOptionType.setEnabled(false);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The camera result carries the saved file path, which is shown from a file URI, and the
        // counter is updated.
        if (requestCode == TAKE_PHOTO_REQUEST_CODE && resultCode == RESULT_OK) {
            String path = data.getStringExtra("filePath");
            multiPictureView.addItem(Uri.fromFile(new File(path)), true);
            txtImageCount.setText(String.format("%d/4", multiPictureView.getCount()));
        } else if (requestCode == SELECT_ALBUM_REQUEST_CODE && resultCode == RESULT_OK) {
            // Album paths are added without refreshing each one, then the view is refreshed once
            // for the whole batch.
            mImagePaths = data.getStringArrayListExtra("selectItems");
            for (String path : mImagePaths) {
                multiPictureView.addItem(Uri.fromFile(new File(path)));
            }
            multiPictureView.refresh();
            txtImageCount.setText(String.format("%d/4", multiPictureView.getCount()));
        }

    }

    @Override
    public void onAfterApplyAllPermission(int requestCode) {
        // 202 and 203 are the request codes passed by the camera and album menu items.
        if (requestCode == 202) {
            startTakePhoto();
        } else if (requestCode == 203) {
            startSelectPhoto();
        }
    }

    private void startTakePhoto() {
        // At most 4 pictures are kept; the check runs before any file or Intent is prepared.
        if (multiPictureView.getCount() >= 4) {
            ToastUtils.showLongToast("最多只能上传4张照片");
            return;
        }
        // Builds the DCIM/Camera folder path on external storage and creates the folder when it is
        // missing.
        String path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // A millisecond timestamp of 17 digits makes the name unique for each shot taken at least
        // a millisecond apart.
        path = path + "ax_camera_" + sdf.format(new Date()) + ".jpg";
        File file = new File(path);
        LOG.d(TAG, file.getAbsolutePath());
        Intent intent = new Intent(this, CameraPreviewActivity.class);
        // The camera screen gets the target path and returns it as "filePath" in its result.
        intent.putExtra("filePath", path);
        startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
    }

    private void startSelectPhoto() {
        if (multiPictureView.getCount() >= 4) {
            ToastUtils.showLongToast("最多只允许上传4张照片");
            return;
        }
        // The picker only allows as many pictures as are still free. Example: with 1 picture
        // already added, at most 3 can be picked.
        ImagePicker.getInstance().setTitle("选择照片")
                .showCamera(false)// 是否显示拍摄按钮
                .showImage(true)// 是否展示图片
                .showVideo(false)// 是否展示视频
                .setMaxCount(4 - multiPictureView.getCount())// 最大选择图片数量
                .setSingleType(true)// 图片视频不能同时选择
                .setImagePaths(null)// 保存上一次选择图片的状态
                .setImageLoader(new GlideLoader())// 设置自定义图片加载器
                .start(FeedBackActivity.this, SELECT_ALBUM_REQUEST_CODE);    // 打开图片选择器
    }

    /**
     * cos上传图片
     */
    private void cosUploadImageList() {
        // Checked here rather than in the click handler, and before the flag is cleared, so a
        // missing type leaves submission possible again.
        if (TextUtils.equals(feedBackType, "00")) {
            ToastUtils.showLongToast("您还没有选择问题类型！");
            return;
        }
        isAddFeedBackFinish = false;
        showWaitingDialog();
        // Counts every picture currently in the view, whether it came from the camera, the album
        // or the stored entry.
        ArrayList<Uri> uriList = multiPictureView.getList();
        size = uriList.size();
        result = new JSONArray();
        // Without pictures there is nothing to wait for, so the request is posted at once with an
        // empty result and no imageUrl fields.
        if (size == 0) {
            addFeedBack();
            return;
        }
        for (Uri uri : uriList) {
            try {
                String filename = uri.getPath();
                LOG.d(TAG, "filename is " + filename);
                // Pictures that are already remote are reported straight to the handler with their
                // URL and are not uploaded.
                if (uri.toString().startsWith("http://") || uri.toString().startsWith("https://")) {
                    JSONObject mJson = new JSONObject();
                    mJson.put("filepath", uri.toString());
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = mJson;
                    handler.sendMessage(msg);
                    continue;
                }
                String cosFileName = FileUtils.getFileName(filename);
                // syncUploadFile blocks until the file is sent: off the main thread, each result reaches the handler
                ThreadPool.executeThread(() -> QCloudCOSUtils.syncUploadFile(activity, filename, String.format("%s/%s/%s", CommonUtil.getCosBucketFolderName(), memberId, cosFileName), false, new CosUploadInterface() {
                    @Override
                    public void uploadProgress(long progress, long max) {
                        LOG.d(TAG, "progress = " + progress + " , max = " + max);
                    }

                    @Override
                    public void uploadFail(String errorMsg) {
                        // A failure still sends a message, with an empty path, so the handler's
                        // count reaches size and it can report the failure.
                        LOG.e(TAG, "upload fail ,errormsg is " + errorMsg);
                        try {
                            JSONObject mJson = new JSONObject();
                            mJson.put("filepath", "");
                            Message msg = Message.obtain();
                            msg.what = 0;
                            msg.obj = mJson;
                            handler.sendMessage(msg);
                        } catch (Exception ex) {
                            LOG.e(TAG, ex.getMessage());
                        }
                    }

                    @Override
                    public void uploadSuccess(String cosURL) {
                        LOG.d(TAG, "uploadSuccess , cosURL is " + cosURL);
                        if (!cosURL.startsWith("https://") && !cosURL.startsWith("http://")) {
                            cosURL = "http://" + cosURL;
                        }
                        cosURL = cosURL.replace("https://", "http://");
                        try {
                            JSONObject mJson = new JSONObject();
                            mJson.put("filepath", cosURL);
                            Message msg = Message.obtain();
                            msg.what = 0;
                            msg.obj = mJson;
                            handler.sendMessage(msg);
                        } catch (Exception ex) {
                            LOG.e(TAG, ex.getMessage());
                        }
                    }
                }));
            } catch (Exception ex) {
                // An exception for one picture closes the dialog, shows a failure alert and
                // re-enables submission; the loop then carries on with the remaining pictures.
                LOG.e(TAG, ex.getMessage());
                progressDialogDismiss();
                new CommonAlertDialog(FeedBackActivity.this)
                        .builder()
                        .setLogoImage(R.mipmap.ic_commit_fail_logo)
                        .setMsg("新增意见失败，请稍后再试！")
                        .setCancelable(false)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                isAddFeedBackFinish = true;
            }
        }
    }

    /**
     * Builds the form JSON, including one imageUrl field per entry in result, wraps it as an
     * "addFeedback" request and posts it. The server answer is decrypted and checked for code "0".
     */
    private void addFeedBack() {
        try {
            JSONObject mJSONObject = new JSONObject();
            mJSONObject.put("agentcode", agentCode);
            mJSONObject.put("msg", edtMessage.getText().toString());
            mJSONObject.put("topic", edtTitle.getText().toString());
            mJSONObject.put("registerInfoId", infoId);
            mJSONObject.put("issueType", feedBackType);
            mJSONObject.put("isAnonymous", isAnonymousCheck ? "1" : "0");
            // Fields are numbered from 1 in result order. Example: two entries give imageUrl1 and
            // imageUrl2.
            if (result != null) {
                for (int i = 0; i < result.length(); i++) {
                    mJSONObject.put(String.format("imageUrl%d", (i + 1)), result.getJSONObject(i).getString("filepath"));
                }
            }

            // Wraps the form under the "addFeedback" service name in the request envelope built by
            // CommonUtil.
            JSONObject mjson = CommonUtil.formatRequestPackageListJSON("addFeedback", mJSONObject);
            String url = CommonUtil.getAuthServerURL("interfaceChannel");
            // Android's org.json writes "/" as "\/"; the replaces remove newlines and restore
            // plain slashes so URLs in the body stay unescaped.
            String body = mjson.toString().replace("\n", "").replace("\\/", "/");
            LOG.d(TAG, "SELECT_URL:PRD");
            String requestUrl = CommonUtil.getPostRequest(url, body);
            RequestMessage.getInstance(getApplicationContext()).doPostRequest(requestUrl, body, new RequestInterface() {
                @Override
                public void callbackSuccess(JSONObject response) {
                    progressDialogDismiss();
                    try {
                        LOG.d(TAG, "callbackSuccess : " + response.toString());
                        // The useful payload sits at packageList.packages.response as 3DES
                        // ciphertext and is decrypted into a JSON string.
                        String decode = ThreeDES.decode(response.getJSONObject("packageList").getJSONObject("packages").getString("response"), "REPLACE_WITH_24BYTE_KEY!");
                        LOG.d(TAG, "解密结果：decode" + decode);
                        JSONObject resultJson = new JSONObject(decode);
                        // Only code "0" counts as success; its alert closes the screen, while
                        // other codes show a failure alert and keep the form.
                        if (TextUtils.equals(resultJson.getString("code"), "0")) {
                            new CommonAlertDialog(FeedBackActivity.this)
                                    .builder()
                                    .setLogoImage(R.mipmap.ic_commit_success_logo)
                                    .setMsg("已成功收到您的反馈建议，我们会尽快安排处理，谢谢！")
                                    .setCancelable(false)
                                    .setPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    }).show();
                        } else {
                            new CommonAlertDialog(FeedBackActivity.this)
                                    .builder()
                                    .setLogoImage(R.mipmap.ic_commit_fail_logo)
                                    .setMsg("反馈建议接收失败，请稍后再试！")
                                    .setCancelable(false)
                                    .setPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    }).show();
                        }
                    } catch (Exception ex) {
                        LOG.e(TAG, ex.getMessage());
                    }
                    // Re-enables submission after either outcome, including a response that could
                    // not be parsed.
                    isAddFeedBackFinish = true;

                }

                @Override
                public void callbackError(String error) {
                    // On a network error the dialog is closed and submission re-enabled, but no
                    // alert is shown.
                    LOG.e(TAG, "callbackError :" + error);
                    progressDialogDismiss();
                    isAddFeedBackFinish = true;
                }
            });
        } catch (Exception ex) {
            LOG.e(TAG, ex.getMessage());
            progressDialogDismiss();
            isAddFeedBackFinish = true;
        }
    }

    /**
     * Posts to the UI thread so it can be called from any thread. One non-cancelable dialog is
     * created on first use and reused afterwards.
     */
    private void showWaitingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(FeedBackActivity.this);
                    mProgressDialog.setCancelable(false);
                }
                mProgressDialog.show();
            }
        });
    }

    /**
     * Also posted to the UI thread and does nothing when the dialog has never been created.
     */
    private void progressDialogDismiss() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * 提交评价
     */
    private void ratingCommit() {
        // Sends the entry id, the optional review text, the reviewer's infoId and the truncated
        // score as a "feedbackEvaluate" request; its answer is decoded the same way as in
        // addFeedBack.
        try {
            JSONObject mJSONObject = new JSONObject();
            mJSONObject.put("feedbackId", mFeedBackBean.getFeedbackId());
            mJSONObject.put("reviewMsg", TextUtils.isEmpty(edtComment.getText().toString()) ? "" : edtComment.getText().toString());
            mJSONObject.put("veviewerInfoId", infoId);
            // The whole-number score is sent as text, for example "4".
            mJSONObject.put("score01", String.valueOf(mRatingInt));

            JSONObject mjson = CommonUtil.formatRequestPackageListJSON("feedbackEvaluate", mJSONObject);
            String url = CommonUtil.getAuthServerURL("interfaceChannel");
            String body = mjson.toString().replace("\n", "").replace("\\/", "/");
            LOG.d(TAG, "SELECT_URL:PRD");
            String requestUrl = CommonUtil.getPostRequest(url, body);
            RequestMessage.getInstance(getApplicationContext()).doPostRequest(requestUrl, body, new RequestInterface() {
                @Override
                public void callbackSuccess(JSONObject response) {
                    progressDialogDismiss();
                    try {
                        LOG.d(TAG, "callbackSuccess : " + response.toString());
                        String decode = ThreeDES.decode(response.getJSONObject("packageList").getJSONObject("packages").getString("response"), "REPLACE_WITH_24BYTE_KEY!");
                        LOG.d(TAG, "解密结果：decode" + decode);
                        JSONObject resultJson = new JSONObject(decode);
                        // Code "0" shows the thank-you alert, whose button closes the screen; any
                        // other code shows a failure alert and keeps the screen open.
                        if (TextUtils.equals(resultJson.getString("code"), "0")) {
                            //评价成功
                            new CommonAlertDialog(FeedBackActivity.this)
                                    .builder()
                                    .setLogoImage(R.mipmap.ic_commit_success_logo)
                                    .setMsg("非常感谢收到您的评价，我们会再接再厉")
                                    .setPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    })
                                    .show();
                        } else {
                            //接口返回错误，评价失败
                            new CommonAlertDialog(FeedBackActivity.this)
                                    .builder()
                                    .setLogoImage(R.mipmap.ic_commit_fail_logo)
                                    .setMsg("评价失败，请稍后再试！")
                                    .setPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    })
                                    .show();
                        }
                    } catch (Exception ex) {
                        LOG.e(TAG, ex.getMessage());
                    }

                }

                @Override
                public void callbackError(String error) {
                    // A network error only closes the dialog and logs the error; the user can
                    // press the button again once the 4000 ms click gap has passed.
                    LOG.e(TAG, "callbackError :" + error);
                    progressDialogDismiss();
                }
            });
        } catch (Exception ex) {
            LOG.e(TAG, ex.getMessage());
            progressDialogDismiss();
        }
    }
}
