/*
 * Builds a full-screen handwritten-signature screen in one of two layouts and turns what the user
 * draws into stroke text and bitmaps. The first layout is a single landscape canvas, optionally
 * with a camera preview. The second ("SuperSign") is a portrait screen where the commitment phrase
 * is written one character at a time, and each finished character lands in an input row. The
 * constructor copies settings from the signature object into a SignDialogAttribute and sizes the
 * views through ConfigManager and adjustViewDip. showSignatureDialog then picks a layout from the
 * commitment length and builds it. confirm writes the stroke text into the signature object,
 * notifies the OnConfirmListener, and then closeDialog finishes the static activity and releases
 * mSignView, which the canvas-based image getters need.
 */
package cn.org.bjca.anysign.core;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.org.bjca.anysign.android.api.Interface.OnConfirmListener;
import cn.org.bjca.anysign.SizeHelper;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.BaseCameraAgent;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Preview;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.UI.Interface.ISingleInputApi;
import cn.org.bjca.anysign.core.UI.Interface.DoodleCallback;
import cn.org.bjca.anysign.core.UI.SignInputView;
import cn.org.bjca.anysign.core.UI.SignatureSpan;
import cn.org.bjca.anysign.core.UI.SignatureView;
import cn.org.bjca.anysign.android.api.core.domain.SignDialogAttribute;
import cn.org.bjca.anysign.android.api.core.domain.SignInputType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements both the single-input API and the doodle callback. All state lives in instance fields
 * shared by the layout builders, the listeners created with this instance, and the image getters,
 * except mActivity and mScale, which are static.
 */
public class BJCAAnySignBjcaSingleInputApiNew
        implements ISingleInputApi, DoodleCallback {

    private static final int MODE_ONE = 1;
    private static final int MODE_TWO = 2;
    private static final int MODE_THREE = 3;
    private static final int MODE_FOUR = 4;
    private static final int MODE_FIVE = 5;
    private static final int MODE_SIX = 6;

    /**
     * Width of the title TextView, 90% of the default display's width as computed in
     * adjustViewDip.
     */
    private int  mTitleWidth;
    /**
     * Width of one character slot on the SuperSign canvas. adjustViewDip sets it to the full
     * screen width, and confirm uses it as the x offset per slot.
     */
    private int  mBlockWidth;
    private int  viewWidth;
    Bitmap       mCachedBitmap;
    private int  mScreenWidthPx;
    private int  mScreenHeightPx;
    private int  mContentWidth;
    private int  mInputHeight;
    /**
     * The drawing canvas. Each layout builder replaces it, and finalizeAPI destroys it and sets it
     * to null, so later readers must handle null or run earlier.
     */
    SignatureView               mSignView;
    /**
     * Input row that holds the written characters as SignatureSpan images. It exists only after
     * the SuperSign layout is built.
     */
    SignInputView               mInputView;
    ProgressDialog              mProgressDialog;
    /**
     * Phrase to be written, taken from m_dlgAttr.commitment when the SuperSign layout is built.
     * updateHint indexes into it to pick the next hint character.
     */
    CharSequence                mCommitmentText;
    TextView                    mHint;
    Thread                      mWorkThread;
    private int                 minSizeY;
    Context                     mContext;
    BJCAAnySignSignatureObj     mSignObj;
    private SizeHelper          mSizeHelper;
    Preview                     mPreview;
    /**
     * Static, so one activity is shared by every instance. closeDialog finishes it and clears it,
     * and setMyActivity sets it.
     */
    private static Activity     mActivity;
    BaseCameraAgent             mCameraAgent;
    private SignDialogAttribute m_dlgAttr;
    private float                          mWidthPx;
    private LinearLayout                   mSingleLayout;
    private ConfigManager       mConfigManager;
    /**
     * Initial layout choice, taken from the signature object's sign_dlg_type. When the camera is
     * off, showSignatureDialog overwrites it from the commitment length.
     */
    private SignInputType       m_sisType = SignInputType.Normal;
    private int m_padding_dip_x = 50;
    private int m_padding_dip_y = 50;
    private static final int FLEX_SIZE_LARGE = 164;
    private static final int FLEX_SIZE_SMALL = 41;
    /**
     * Reused buffer for superSignScaleSignature, which clears it and fills it again on every call.
     */
    private List<Bitmap> mBitmapList = new ArrayList<>();
    /**
     * Static relative size for the highlighted title span. Each layout build sets it to 1.5, 1.3
     * or 1.2 depending on the layout and screen class, and the value from the last build applies
     * to all instances.
     */
    private static float mScale = 1.5f;
    private static final int DEBUG_LEVEL = 4;
    private static final int DEFAULT_MAX_WIDTH = 1000;
    private static final int DEFAULT_MIN_HEIGHT = 200;
    /**
     * Becomes true only at the end of confirm, after the listener is notified and the dialog is
     * closed.
     */
    public boolean isConfirmed = false;
    private int inputWidth;
    private int inputHeight;
    /**
     * Default length of 40 until a SuperSign layout is built, which sets it to the commitment's
     * length.
     */
    int mCommitLen = 40;
    private LinearLayout mSuperSignLayout;
    boolean GrantedCamera = false;
    /**
     * One stroke string per character slot, in slot order. Each string is lines of "x,y,..." with
     * at least four comma-separated fields, and x is local to its slot. confirm shifts the slots
     * and then empties this list.
     */
    List<String> mCharStrokes = new ArrayList<>();
    /**
     * Collects the slot strokes after confirm has converted them to canvas-wide x values. It is
     * never cleared here, so repeated confirms keep appending to it.
     */
    private List<String> mShiftedStrokes = new ArrayList<>();
    private float mHeightPx;
    private int measuredHeight;
    volatile boolean mCameraCancelled = false;
    volatile boolean mCameraRunning = true;
    int mFaceCount = 0;
    int mRotationDegree = 0;
    private int mSignMode;
    private TextView titleTv;
    OnConfirmListener   mOnConfirmListener;
    /**
     * The three handlers are created with this instance during field initialization, which happens
     * before the constructor body runs.
     */
    Handler uiHandler = new InputMessageHandler(this);
    Handler distinguishMessageHandler = new DistinguishMessageHandler(this);
    Handler distinguishResultHandler = new DistinguishResultHandler(this);
    private static final int PREVIEW_QUALITY = 100;
    String mMessage;
    private int minPaddingX;
    private int minMargin;
    private int viewHeight;
    private int blockHeight;

    /**
     * Accepts any object, but settings are copied only from a BJCAAnySignSignatureObj. For any
     * other object mSignObj stays null and m_dlgAttr keeps SignDialogAttribute's defaults.
     */
    public BJCAAnySignBjcaSingleInputApiNew(Context context, Object obj) {
        this.mContext = context;

        if (obj instanceof BJCAAnySignSignatureObj) {
            m_sisType = ((BJCAAnySignSignatureObj)obj).sign_dlg_type;
        }

        // ConfigManager supplies screen sizes, dip and fit-pixel conversion, and drawables.
        // checkNeedReConfig runs before any size is read from it.
        mConfigManager = ConfigManager.getInstance(context);
        mConfigManager.checkNeedReConfig();

        m_dlgAttr = new SignDialogAttribute();
        if (obj instanceof BJCAAnySignSignatureObj) {
            mSignObj = (BJCAAnySignSignatureObj) obj;
            this.m_dlgAttr.antialias = mSignObj.antialias;
            this.m_dlgAttr.penColor = mSignObj.penColor;
            this.m_dlgAttr.penSize = mSignObj.penSize;
            this.m_dlgAttr.single_height = mSignObj.single_height;
            this.m_dlgAttr.single_width = mSignObj.single_width;
            this.m_dlgAttr.title = mSignObj.title;
            this.m_dlgAttr.titleSpanFromOffset = mSignObj.titleSpanFromOffset;
            this.m_dlgAttr.titleSpanToOffset = mSignObj.titleSpanToOffset;
            this.m_dlgAttr.commitment = mSignObj.signName;
            // The target row width is reduced when a delete button shares the row: to 84% of
            // screen width below 7 inches and 87.57% otherwise, matching the input-view widths
            // used in the SuperSign layout.
            int dstWidth;
            if (mSignObj.isShowDeleteBtn) {
                if (mConfigManager.isBelow7InchDevice()) {
                    dstWidth = (int) (mConfigManager.getScreenWidthPixals() * 0.84);
                } else {
                    dstWidth = (int) (mConfigManager.getScreenWidthPixals() * 0.8757);
                }
            } else {
                dstWidth = mConfigManager.getScreenWidthPixals();
            }
            int tmpHeight;
            int tmpWidth;
            // Each character cell is the row width minus 3.5 px per character, divided evenly.
            // Example: width 1080 on a small device with the delete button gives 907; for a
            // 4-character name, (907-14)/4 = 223. An empty signName makes the integer division
            // throw ArithmeticException.
            tmpWidth = (dstWidth - (int) (mSignObj.signName.length() * 3.5)) / mSignObj.signName.length();
            tmpHeight = (int) (mConfigManager.getScreenHeightPixals() * 0.1);

            // The cell is capped at 10% of screen height, so in the example a 1920 px tall screen
            // caps 223 down to 192. Width and height are then set equal, giving square cells.
            tmpWidth = Math.min(tmpWidth, tmpHeight);

            this.m_dlgAttr.mass_word_width = tmpWidth;
            this.m_dlgAttr.mass_word_height = tmpWidth;
        }

        // Target box for scaleSignature and superSignScaleSignature, converted from the
        // attribute's dip sizes.
        mWidthPx = mConfigManager.dipToPixel(this.m_dlgAttr.single_width);
        mHeightPx = mConfigManager.dipToPixel(this.m_dlgAttr.single_height);

        mConfigManager.getFlexablePxSize(FLEX_SIZE_LARGE);
        mConfigManager.getFlexablePxSize(FLEX_SIZE_SMALL);
        // SizeHelper holds the target box that getCroppedSignature fits the split canvas image
        // into.
        mSizeHelper = new SizeHelper(m_dlgAttr.mass_word_width,
                m_dlgAttr.mass_word_height,
                m_dlgAttr.mass_words_in_single_line);

        // adjustViewDip must run last, because it needs mConfigManager and fills the view sizes
        // the layout builders read.
        adjustViewDip();
    }
    /**
     * Performs the same steps as the constructor, with the same dependency order: ConfigManager
     * first, then attributes, then sizes.
     */
    private void init(Context context, Object obj) {
        mContext = context;
        if (obj instanceof BJCAAnySignSignatureObj) {
            m_sisType = ((BJCAAnySignSignatureObj)obj).sign_dlg_type;
        }
        mConfigManager = ConfigManager.getInstance(context);
        mConfigManager.checkNeedReConfig();

        m_dlgAttr = new SignDialogAttribute();
        if (obj instanceof BJCAAnySignSignatureObj) {
            mSignObj = (BJCAAnySignSignatureObj) obj;
            this.m_dlgAttr.antialias = mSignObj.antialias;
            this.m_dlgAttr.penColor = mSignObj.penColor;
            this.m_dlgAttr.penSize = mSignObj.penSize;
            this.m_dlgAttr.single_height = mSignObj.single_height;
            this.m_dlgAttr.single_width = mSignObj.single_width;
            this.m_dlgAttr.title = mSignObj.title;
            this.m_dlgAttr.titleSpanFromOffset = mSignObj.titleSpanFromOffset;
            this.m_dlgAttr.titleSpanToOffset = mSignObj.titleSpanToOffset;
            this.m_dlgAttr.commitment = mSignObj.signName;

            int dstWidth;
            if (mSignObj.isShowDeleteBtn) {
                if (mConfigManager.isBelow7InchDevice()) {
                    dstWidth = (int) (mConfigManager.getScreenWidthPixals() * 0.84);
                } else {
                    dstWidth = (int) (mConfigManager.getScreenWidthPixals() * 0.8757);
                }
            } else {
                dstWidth = mConfigManager.getScreenWidthPixals();
            }
            int tmpHeight;
            int tmpWidth;
            tmpWidth = (dstWidth - (int) (mSignObj.signName.length() * 3.5)) / mSignObj.signName.length();
            tmpHeight = (int) (mConfigManager.getScreenHeightPixals() * 0.1);

            tmpWidth = Math.min(tmpWidth, tmpHeight);

            this.m_dlgAttr.mass_word_width = tmpWidth;
            this.m_dlgAttr.mass_word_height = tmpWidth;
        }

        mWidthPx     = mConfigManager.dipToPixel (this.m_dlgAttr.single_width);
        mHeightPx    = mConfigManager.dipToPixel (this.m_dlgAttr.single_height);

        mConfigManager.getFlexablePxSize(FLEX_SIZE_LARGE);
        mConfigManager.getFlexablePxSize(FLEX_SIZE_SMALL);
        mSizeHelper = new SizeHelper(m_dlgAttr.mass_word_width,
                m_dlgAttr.mass_word_height,
                m_dlgAttr.mass_words_in_single_line);

        adjustViewDip();
    }
    /**
     * Scales each span's drawable bitmap to the canvas's split width and content height, then
     * hands both to the canvas. A null span passes a null bitmap in its place, and each drawable
     * must be a BitmapDrawable or the cast fails.
     */
    private void setSignBitmaps(SignatureSpan span1,
                                SignatureSpan span2) {
        Bitmap bitmap1 = null;
        Bitmap bitmap2 = null;

        if (span1 != null) {
            bitmap1 = Bitmap.createScaledBitmap(
                    ((BitmapDrawable) span1.getDrawable()).getBitmap(),
                            mSignView.splitX, mSignView.contentHeight,
                            true);
        }

        if (span2 != null) {
            bitmap2 = Bitmap.createScaledBitmap(
                    ((BitmapDrawable) span2.getDrawable()).getBitmap(),
                    mSignView.splitX, mSignView.contentHeight,
                    true);
        }

        this.mSignView.drawImages(bitmap1, bitmap2);
    }
    /**
     * Rebuilds m_dlgAttr from the signature object with the same cell-size math as the
     * constructor. It relies on mConfigManager already being set.
     */
    private void loadAttribute(Object obj) {
        m_dlgAttr = new SignDialogAttribute();
        if (obj instanceof BJCAAnySignSignatureObj) {
            mSignObj = (BJCAAnySignSignatureObj) obj;
            this.m_dlgAttr.antialias = mSignObj.antialias;
            this.m_dlgAttr.penColor = mSignObj.penColor;
            this.m_dlgAttr.penSize = mSignObj.penSize;
            this.m_dlgAttr.single_height = mSignObj.single_height;
            this.m_dlgAttr.single_width = mSignObj.single_width;
            this.m_dlgAttr.title = mSignObj.title;
            this.m_dlgAttr.titleSpanFromOffset = mSignObj.titleSpanFromOffset;
            this.m_dlgAttr.titleSpanToOffset = mSignObj.titleSpanToOffset;
            this.m_dlgAttr.commitment = mSignObj.signName;
            int dstWidth;
            if (mSignObj.isShowDeleteBtn) {
                if (mConfigManager.isBelow7InchDevice()) {
                    dstWidth = (int) (mConfigManager.getScreenWidthPixals() * 0.84);
                } else {
                    dstWidth = (int) (mConfigManager.getScreenWidthPixals() * 0.8757);
                }
            } else {
                dstWidth = mConfigManager.getScreenWidthPixals();
            }
            int tmpHeight;
            int tmpWidth;
            tmpWidth = (dstWidth - (int) (mSignObj.signName.length() * 3.5)) / mSignObj.signName.length();
            tmpHeight = (int) (mConfigManager.getScreenHeightPixals() * 0.1);

            tmpWidth = Math.min(tmpWidth, tmpHeight);

            this.m_dlgAttr.mass_word_width = tmpWidth;
            this.m_dlgAttr.mass_word_height = tmpWidth;
        }
    }
    /**
     * Accepts a span only when 0 <= from <= to, to > 0 and to < title length. Callers use to+1 as
     * the exclusive end, so "from 1, to 3" on a 5-character title styles characters 1 to 3. A span
     * with to = 0 is always rejected, even when from is 0.
     */
    private static boolean hasTitleSpan(SignDialogAttribute attr) {
        if (attr.titleSpanFromOffset < 0
                || attr.titleSpanFromOffset > attr.titleSpanToOffset) {
            return false;
        }
        if (attr.titleSpanToOffset >= attr.title.length()
                || attr.titleSpanToOffset <= 0) {
            return false;
        }

        return true;
    }
    /**
     * Finishes the activity before releasing the canvas. The static field is cleared so a second
     * call skips finish but still runs finalizeAPI.
     */
    final void closeDialog() {
        if (mActivity != null) {
            mActivity.finish();
            mActivity = null;
        }

        finalizeAPI();
    }

    /**
     * Enables or disables the SuperSign input row and canvas together.
     */
    final void setControlsEnabled(boolean enabled) {
        mInputView.setEnabled(enabled);
        mSignView.setEnabled(enabled);
    }


    /**
     * Builds the portrait SuperSign screen into mSuperSignLayout. It needs mSignObj to be non-null
     * and adjustViewDip to have filled viewWidth, viewHeight, measuredHeight, mBlockWidth and
     * mInputHeight.
     */
    private void buildSuperSignLayout() {
        // Any non-positive title size is normalized to -1.
        if (mSignObj.titleSize <= 0) {
            mSignObj.titleSize = -1;
        }
        int signViewHeight;
        int btnTextSize;
        float hintSize;
        int blockPadding;
        int labelTextSize;
        int topBarHeight;
        int canvasHeight;
        int inputViewWidth;
        int btnMargin;
        /**
         * 判断屏幕的尺寸规格
         */
        if (mConfigManager.isBelow7InchDevice()) {
            // Scales the padding values from adjustViewDip by width*0.9/600. Example: a 1080 px
            // wide screen gives 972/600 = 1.62, so 100 becomes 162. The multiplication compounds
            // if this runs again without adjustViewDip.
            float widthRatio1 = (float) ((mConfigManager.getScreenWidthPixals() * 0.9) / 600);
            minSizeY = (int) (minSizeY * widthRatio1);
            minPaddingX = (int) (minPaddingX * widthRatio1);
            mScale = 1.5f;
            btnTextSize = mConfigManager.getFitPxSize(17);
            signViewHeight = (int) (mConfigManager.getScreenHeightPixals() * 0.5337);
            inputViewWidth = (int) (mConfigManager.getScreenWidthPixals() * 0.84);
            // The top bar is a fraction of viewHeight, while the canvas height is a fraction of
            // screen height. Example: 1920 px gives bar 153 and canvas 1024 on a small device.
            topBarHeight = (int) (viewHeight * 0.08);
            canvasHeight = (int) (mConfigManager.getScreenHeightPixals() * 0.5337);
            btnMargin = mConfigManager.getFitPxSize((int) (viewWidth * 0.02));
            blockPadding = (int) (viewHeight * 0.02);
            // Passed to TextView.setTextSize, which takes scaled-pixel units, so the hint
            // character fills the block as a large faint glyph.
            hintSize = 200f;
            labelTextSize = mConfigManager.getFitPxSize(14);
        } else {
            mScale = 1.2f;
            btnTextSize = mConfigManager.getFitPxSize(16);
            signViewHeight = (int) (mConfigManager.getScreenHeightPixals() * 0.65);
            inputViewWidth = (int) (mConfigManager.getScreenWidthPixals() * 0.8757);
            topBarHeight = (int) (viewHeight * 0.065);
            canvasHeight = (int) (mConfigManager.getScreenHeightPixals() * 0.65);
            btnMargin = mConfigManager.getFitPxSize((int) (viewWidth * 0.02));
            blockPadding = (int) (viewHeight * 0.02);
            hintSize = 400f;
            labelTextSize = mConfigManager.getFitPxSize(11);
        }

        mSuperSignLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams linLayParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mSuperSignLayout.setLayoutParams(linLayParam);
        mSuperSignLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mSuperSignLayout.setOrientation(LinearLayout.VERTICAL);
        mSuperSignLayout.setBackgroundColor(Color.WHITE);

        /**
         * 签名画板
         */
        FrameLayout canvasContainer = new FrameLayout(mContext);
        // Container width is the full view width, with a 15 px top margin and 15 px side padding,
        // so the hint block and canvas sit inset.
        FrameLayout.LayoutParams canvasLayoutParam  = new FrameLayout.LayoutParams(
                viewWidth, measuredHeight);
        canvasLayoutParam.topMargin = 15;
        canvasContainer.setPadding(15, 0, 15, 0);
        canvasContainer.setLayoutParams(canvasLayoutParam);

        RelativeLayout relLayoutI = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams relParamI = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        relLayoutI.setLayoutParams(relParamI);
        relLayoutI.setGravity(Gravity.RIGHT);

        // 1x1 的占位输入框，用于获取焦点
        EditText focusHolder = new EditText(mContext);
        focusHolder.setFocusable(true);
        focusHolder.setFocusableInTouchMode(true);
        focusHolder.setLayoutParams(new LinearLayout.LayoutParams(1,1));
        focusHolder.setInputType(InputType.TYPE_NULL);
        // Taking focus here keeps it off mInputView when the screen opens. The holder is added to
        // the layout between the input row and the canvas.
        focusHolder.requestFocus();


        RelativeLayout relLayout = new RelativeLayout(mContext);
        // The hint block is one slot wide (mBlockWidth) and as tall as the canvas, with the slot
        // background drawable behind it.
        relLayout.setLayoutParams(new ViewGroup.LayoutParams(mBlockWidth, canvasHeight));
        relLayout.setBackgroundDrawable(mConfigManager.getSuperSignAcrossMiBackground());

        /**
         * 背景提示文字
         */
        mHint = new TextView(mContext);
        mHint.setLayoutParams(new ViewGroup.LayoutParams(
                mBlockWidth, measuredHeight));
        mHint.setTextSize(hintSize);
        mHint.setGravity(Gravity.CENTER);// 背景文字居中显示
        mHint.setTextColor(Color.parseColor("#5b7b7e80"));
        // If construction throws, the error is only printed, and the next line then uses whatever
        // mSignView held before.
        try {
            mSignView = new SignatureView(mContext, mConfigManager, viewWidth, signViewHeight, true, 3,m_dlgAttr.antialias);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        mSignView.setPenColor(m_dlgAttr.penColor);
        mSignView.setSpeedLevel(m_dlgAttr.penSize);
        // The hint view is attached only when isShowBgText is set, but mHint is still created and
        // updated by updateHint either way.
        if (mSignObj.isShowBgText) {
            relLayout.addView(mHint);
        }
        relLayoutI.addView(relLayout);
        canvasContainer.addView(relLayoutI);
        // Added after the hint layers, so the canvas draws on top of the background character and
        // receives touches first.
        canvasContainer.addView(mSignView);

        /**
         * 输入box
         */
        RelativeLayout inputLayout = new RelativeLayout(mContext);
        inputLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,  (int) (mConfigManager.getScreenHeightPixals() * 0.15)));

        //清除按钮
        ImageButton btnClear = new ImageButton(mContext);
        RelativeLayout.LayoutParams btnParam = new RelativeLayout.LayoutParams((int) (mConfigManager.getScreenWidthPixals() *0.16),
                RelativeLayout.LayoutParams.MATCH_PARENT);
        btnParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnParam.addRule(RelativeLayout.CENTER_VERTICAL);
        btnClear.setLayoutParams(btnParam);
        // Smaller devices get the plain delete drawable and larger ones the square variant.
        Drawable clearBtnIconRow = mConfigManager.isBelow7InchDevice()
                ? mConfigManager.getSuperSignDeleteSigned(): mConfigManager.getSuperSignDeleteSquareSigned();
        Drawable bgRow = clearBtnIconRow;
        btnClear.setBackgroundDrawable(bgRow);

        mInputView = new SignInputView(mContext);
        mInputView.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT);
        mInputView.setBackgroundColor(Color.WHITE);
        // Below API 14 input is turned off entirely. Above it, reflection turns off the soft
        // keyboard on focus, and any failure there is only printed.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mInputView.setInputType(InputType.TYPE_NULL);    //低版本设置为NULL
        } else {
            Method method;
            try {
                method = EditText.class.getMethod("setShowSoftInputOnFocus",
                        new Class[] { boolean.class });
                method.setAccessible(true);
                method.invoke(mInputView, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }   //高版本通过反射禁止获取焦点时弹出软键盘

        mInputView.setHorizontallyScrolling(false);
        mInputView.setLongClickable(false);
        mInputView.setGravity(Gravity.CENTER_VERTICAL);
        // Changes in the input row are reported through ConfirmCallbackAdapter, which is given
        // this instance.
        mInputView.setChangeListener(new ConfirmCallbackAdapter(this));

        mInputView.setOnClickListener(new ClearButtonListener(this));

        // With the delete button shown, the input takes the reduced width the constructor used for
        // cell sizing, and the button is aligned to the right edge beside it. Without the button,
        // the input spans the full row.
        if (mSignObj.isShowDeleteBtn) {
            mInputView.setLayoutParams(new ViewGroup.LayoutParams(inputViewWidth, mInputHeight));
            inputLayout.addView(mInputView);
            inputLayout.addView(btnClear);
        } else {
            mInputView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mInputHeight));
            inputLayout.addView(mInputView);
        }

        //隐藏系统键盘
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the input view's current window token to ask the input method manager to hide any
        // soft keyboard.
        imm.hideSoftInputFromWindow(mInputView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);


        titleTv = new TextView(mContext);
        titleTv.setLayoutParams(new ViewGroup.LayoutParams(mTitleWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setPadding(0, blockPadding, 0, blockPadding);
        titleTv.setTextSize(mConfigManager.getFitPxSize(17));
        titleTv.setTextColor(mSignObj.titleColor);
        // Long titles are cut with an ending ellipsis rather than wrapped past the title width.
        titleTv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        if (mSignObj.title != null) {
            CharSequence title = mSignObj.title;
            SpannableString titleSp = new SpannableString(title);
            if (hasTitleSpan(m_dlgAttr)) {
                // The same range gets three spans (relative size mScale, blue colour, bold). The
                // +1 turns the inclusive titleSpanToOffset into the exclusive end that setSpan
                // expects.
                titleSp.setSpan(new RelativeSizeSpan(mScale),
                        m_dlgAttr.titleSpanFromOffset,
                        m_dlgAttr.titleSpanToOffset + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleSp.setSpan(new ForegroundColorSpan(Color.parseColor("#008CE6")),
                        m_dlgAttr.titleSpanFromOffset,
                        m_dlgAttr.titleSpanToOffset + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleSp.setSpan(new StyleSpan(Typeface.BOLD),
                        m_dlgAttr.titleSpanFromOffset,
                        m_dlgAttr.titleSpanToOffset + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            titleTv.setText(titleSp);
        }

        // The hint starts at the first character of the commitment. An empty commitment makes
        // subSequence(0, 1) throw.
        mCommitmentText = m_dlgAttr.commitment;
        mCommitLen = mCommitmentText.length();
        mHint.setText(mCommitmentText.subSequence(0, 1));
        // SignCompleteCallback receives this instance and is notified by the canvas when writing
        // finishes.
        mSignView.setFinishListener(new SignCompleteCallback(this));


        /**
         * 分割线
         */
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);


        View split = new View(mContext);
        split.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1));
        split.setBackgroundColor(Color.parseColor("#d4d4d4"));

        final TextView textview = new TextView(mContext);
        textview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        textview.setText("手写签名");
        textview.setGravity(Gravity.CENTER_VERTICAL);
        textview.setTextSize(labelTextSize);
        textview.setTextColor(Color.parseColor("#666666"));
        textview.setPadding(mConfigManager.getFitPxSize(10), 0, mConfigManager.getFitPxSize(10), 0);
        Drawable drawable = mConfigManager.getSuperSignPen();
        drawable.setBounds(0, 0, 44, 44);
        textview.setCompoundDrawables(drawable, null, null, null);//只放左边
        textview.setCompoundDrawablePadding(10);//设置图片和text之间的间距


        // Only the one-pixel grey divider goes into this row.
        linearLayout.addView(split);

        //确认
        final Button btnConfirm = new Button(mContext);
        //取消
        final Button btnCancel = new Button(mContext);

        RelativeLayout.LayoutParams paramConfirm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        //设置确认按钮位置
        paramConfirm.addRule(RelativeLayout.CENTER_VERTICAL);
        paramConfirm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        paramConfirm.setMargins(0, 0,btnMargin, 0);

        RelativeLayout.LayoutParams paramCancell = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        //设置取消按钮位置
        paramCancell.addRule(RelativeLayout.CENTER_VERTICAL);
        paramCancell.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        paramCancell.setMargins(btnMargin, 0, 0, 0);

        btnConfirm.setLayoutParams(paramConfirm);
        btnCancel.setLayoutParams(paramCancell);

        btnConfirm.setText("确认");
        btnConfirm.setTextColor(Color.parseColor("#008CE6"));
        btnConfirm.setTextSize(btnTextSize);
        btnConfirm.setBackgroundColor(Color.TRANSPARENT);

        btnCancel.setText("取消");
        btnCancel.setTextColor(Color.parseColor("#FF5454"));
        btnCancel.setTextSize(btnTextSize);
        btnCancel.setBackgroundColor(Color.TRANSPARENT);

        //顶部按钮栏
        RelativeLayout viewConfirm = new RelativeLayout(mContext);
        viewConfirm.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        viewConfirm.setBackgroundColor(Color.parseColor("#F5F5F5"));
        viewConfirm.addView(btnCancel);
        viewConfirm.addView(btnConfirm);

        RelativeLayout viewBottom = new RelativeLayout(mContext);
        viewBottom.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        viewBottom.setBackgroundColor(Color.parseColor("#F5F5F5"));

        // Children stack top to bottom: button bar, title, divider, input row, focus holder,
        // canvas, and a grey filler taking the remaining height.
        mSuperSignLayout.addView(viewConfirm, viewWidth, topBarHeight);
        mSuperSignLayout.addView(titleTv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mSuperSignLayout.addView(linearLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mSuperSignLayout.addView(inputLayout, viewWidth, mInputHeight);
        mSuperSignLayout.addView(focusHolder);
        mSuperSignLayout.addView(canvasContainer, viewWidth, canvasHeight);
        mSuperSignLayout.addView(viewBottom, viewWidth, LinearLayout.LayoutParams.MATCH_PARENT);


        /**
         * 确认、取消、清除按钮事件
         */
        ButtonTouchListener buttonTouchListener = new ButtonTouchListener(this, btnConfirm, btnCancel, btnClear);
        // One listener instance, given all three buttons, handles touches on confirm, cancel and
        // clear.
        btnConfirm.setOnTouchListener(buttonTouchListener);
        btnCancel.setOnTouchListener(buttonTouchListener);
        btnClear.setOnTouchListener(buttonTouchListener);
    }

    /**
     * Builds the landscape single-canvas screen into mSingleLayout. Unlike the SuperSign builder,
     * it rethrows a canvas construction failure to showSignatureDialog.
     */
    private void buildNormalLayout() throws Throwable {
        ConfigManager config = mConfigManager;
        SignDialogAttribute attr = m_dlgAttr;
        Context context = mContext;
        int canvasWidth = viewWidth;
        int titleTopPadding;
        int titleTextSize;
        int cancelMargin;
        int signViewHeight;
        int rightMargin;
        int topBarHeight;
        int canvasHeight;
        int btnTextSize;

        //7寸以下为小屏设备
        if (config.isBelow7InchDevice()) {
            // Small devices give the canvas 72% of viewHeight and the top bar 11.73%. Example:
            // 1080 px gives 777 and 126.
            signViewHeight = (int) (viewHeight * 0.72);
            mScale = 1.3f;
            titleTopPadding = mConfigManager.getFitPxSize((int) (viewHeight * 0.05));
            titleTextSize = config.getFitPxSize(14);
            btnTextSize = config.getFitPxSize(20);
            cancelMargin = config.getFitPxSize((int) (viewWidth * 0.04));
            topBarHeight = (int) (viewHeight * 0.1173);
            canvasHeight = (int) (viewHeight * 0.72);
            // 无导航栏且开启了手势导航时加大右边距
            boolean gestureNavigation = !SignatureManager.hasNavigationBar(mContext)
                    && Settings.Secure.getInt(mContext.getContentResolver(), "navigation_gesture_on", 0) != 0;
            // The right margin widens to 6% of view width only when the device reports no
            // navigation bar and the "navigation_gesture_on" secure setting is nonzero. Otherwise
            // it equals the cancel margin.
            rightMargin = gestureNavigation ? config.getFitPxSize((int) (viewWidth * 0.06)) : cancelMargin;
        } else {
            // Larger devices give the canvas 82.03% of viewHeight and the top bar 8.33%, with 2%
            // of width for both side margins.
            mScale = 1.2f;
            titleTopPadding = mConfigManager.getFitPxSize((int) (viewHeight * 0.01));
            titleTextSize = config.getFitPxSize(11);
            btnTextSize = config.getFitPxSize(16);
            rightMargin = config.getFitPxSize((int) (viewWidth * 0.02));
            signViewHeight = (int) (viewHeight * 0.8203);
            cancelMargin = rightMargin;
            canvasHeight = (int) (viewHeight * 0.8203);
            topBarHeight = (int) (viewHeight * 0.0833);
        }

        FrameLayout canvasWrapper = new FrameLayout(context);  //签名区域，背景为白
        // The wrapper is the full view height, but its LinearLayout slot is canvasHeight tall. The
        // bottom padding keeps drawing away from the lower edge.
        canvasWrapper.setLayoutParams(new FrameLayout.LayoutParams(canvasWidth, viewHeight));
        //设置底部padding
        canvasWrapper.setPadding(0, 0, 0, config.getFitPxSize(20));
        // The wrapper is white, and the bars around it are #F5F5F5.
        canvasWrapper.setBackgroundColor(Color.WHITE);


        //摄像头预览容器
        RelativeLayout drawArea = new RelativeLayout(context);
        drawArea.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mSingleLayout = new LinearLayout(context);
        LinearLayout.LayoutParams linLayParam =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mSingleLayout.setLayoutParams(linLayParam);
        mSingleLayout.setOrientation(LinearLayout.VERTICAL);
        // The title overlays the top of the canvas wrapper, not a separate row. Its later
        // setTextSize call replaces the size set just before.
        if (attr.title != null) {
            TextView tv = new TextView(context);
            tv.setPadding(0, titleTopPadding, 0, 0);
            tv.setTextSize(titleTextSize);
            tv.setTextSize(config.getFitPxSize(18));
            tv.setLayoutParams(new ViewGroup.LayoutParams(viewWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.parseColor("#9C9C9C"));
            SpannableString tsp = new SpannableString(attr.title);
            // Highlights titleSpanFromOffset..titleSpanToOffset inclusive with the current mScale,
            // blue and bold, as in the SuperSign title.
            if (hasTitleSpan(attr)) {
                tsp.setSpan(new RelativeSizeSpan(mScale), attr.titleSpanFromOffset,
                        attr.titleSpanToOffset + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                tsp.setSpan(new ForegroundColorSpan(Color.parseColor("#008CE6")),
                        attr.titleSpanFromOffset,
                        attr.titleSpanToOffset + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                tsp.setSpan(new StyleSpan(Typeface.BOLD),
                        attr.titleSpanFromOffset,
                        attr.titleSpanToOffset + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }    //设置了titleSpan信息

            tv.setText(tsp);

            canvasWrapper.addView(tv);
        }

        // shouldOpenCamera returns true whenever the signature object asks for the camera, even if
        // permission is missing. In that case it only shows the permission dialog, so the preview
        // is still built.
        if (shouldOpenCamera()) {
            // Preview is set up at 640x480 with the PREVIEW_QUALITY of 100.
            mPreview = new Preview(context, 640, 480, true, PREVIEW_QUALITY);
            // post queues FaceDetectionEnabler on the preview's message queue, so it runs after
            // this build finishes.
            mPreview.post(new FaceDetectionEnabler(this));
            mPreview.setCameraCallback(new CameraInitCallback(this));

            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout
                    .LayoutParams
                    .WRAP_CONTENT);
            layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            //从手机获取到的宽高比例
            int screenWidth = mScreenWidthPx;
            int screenHeight = mScreenHeightPx;
            // Preview height follows the screen's width-to-height ratio. Example: canvas 1920 wide
            // gives a 480 px preview, and a 1920x1080 screen (ratio 1.78) gives 480/1.78 = 270 px
            // tall.
            float webcamRatio = (float)screenWidth / (float)screenHeight;

            int dstWidth = canvasWidth;
            dstWidth /= 4;
            layoutParam.width = dstWidth;
            layoutParam.height = (int) (layoutParam.width / webcamRatio);
            layoutParam.rightMargin = rightMargin;
            mPreview.setLayoutParams(layoutParam);

            drawArea.addView(mPreview);
            if (!shouldOpenCamera()) {
                mPreview.setVisibility(View.INVISIBLE);
            }

            // CameraAgent is created with this instance and the preview.
            mCameraAgent = new CameraAgent(this, mPreview);
        }

        SignatureView signView = null;
        try {
            // The 1 here matches the SuperSign builder's 3 in position and is passed straight to
            // SignatureView.
            mSignView = signView = new SignatureView(context, mConfigManager, canvasWidth, signViewHeight, true, 1, attr.antialias);
        } catch (Throwable e) {
            throw e;
        }
        signView.setPenColor(attr.penColor);
        mSignView.setSpeedLevel(m_dlgAttr.penSize);

        canvasWrapper.addView(mSignView);
        // The FrameLayout draws later children on top, so the camera area overlays the
        // bottom-right of the canvas.
        canvasWrapper.addView(drawArea);

        TextView confirm = new TextView(context);
        TextView cancel = new TextView(context);

        //清除按钮
        ImageButton btnClear = new ImageButton(context);

        RelativeLayout.LayoutParams layoutParam =
                new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParam.setMargins(0, 0, rightMargin, 0);

        // The clear icon is 1.87% of view width by 3.33% of view height, centred inside its
        // container.
        RelativeLayout.LayoutParams layoutPara =
                new RelativeLayout.LayoutParams((int) (viewWidth * 0.0187),
                        (int) (viewHeight * 0.0333));
        layoutPara.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        RelativeLayout.LayoutParams layoutParamCa =
                new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamCa.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        layoutParamCa.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layoutParamCa.setMargins(cancelMargin, 0, 0, 0);

        confirm.setLayoutParams(layoutParam);
        btnClear.setLayoutParams(layoutPara);
        cancel.setLayoutParams(layoutParamCa);

        RelativeLayout viewConfirm = new RelativeLayout(context);
        RelativeLayout.LayoutParams viewConfirmParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        viewConfirm.setLayoutParams(viewConfirmParam);

        viewConfirm.setBackgroundColor(Color.parseColor("#F5F5F5"));
        viewConfirm.addView(confirm);
        viewConfirm.addView(cancel);


        confirm.setText("确认");
        confirm.setTextColor(Color.parseColor("#008CE6"));
        cancel.setText("取消");
        cancel.setTextColor(Color.parseColor("#FF5454"));

        btnClear.setBackground(config.getRowClearBtn());
        confirm.setTextSize(btnTextSize);
        cancel.setTextSize(btnTextSize);


        RelativeLayout relLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams relLayParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        relLayout.setLayoutParams(relLayParam);
        relLayout.setBackgroundColor(Color.parseColor("#F5F5F5"));

        RelativeLayout clearBtnLay = new RelativeLayout(mContext);
        // The container is 7% of width by 10% of height, giving a touch target much larger than
        // the icon. It also gets the shared touch listener.
        RelativeLayout.LayoutParams clearBtnLayParam = new RelativeLayout.LayoutParams((int) (viewWidth * 0.07), (int) (viewHeight * 0.1));
        clearBtnLayParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        clearBtnLayParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        clearBtnLayParam.setMargins(0, 0, rightMargin, 0);
        clearBtnLay.setLayoutParams(clearBtnLayParam);
        clearBtnLay.addView(btnClear);


        relLayout.addView(clearBtnLay);
        // A single DialogTouchListener instance receives every control plus the context and
        // attributes, and is attached to all four touch targets.
        DialogTouchListener touchListener = new DialogTouchListener(this, confirm, context, attr, clearBtnLay, btnClear, cancel);
        confirm.setOnTouchListener(touchListener);
        cancel.setOnTouchListener(touchListener);
        clearBtnLay.setOnTouchListener(touchListener);
        btnClear.setOnTouchListener(touchListener);

        // Rows stack top to bottom: button bar, canvas, then the grey bottom bar taking the
        // remaining height.
        mSingleLayout.addView(viewConfirm, viewWidth, topBarHeight);
        mSingleLayout.addView(canvasWrapper, viewWidth, canvasHeight);
        mSingleLayout.addView(relLayout, viewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Returns true whenever mSignObj is set with openCamera, whether or not CAMERA is granted.
     * When it is not granted, each call also shows a new permission dialog.
     */
    final boolean shouldOpenCamera() {
        if (mSignObj != null && mSignObj.openCamera) {
            if (ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("请打开相机权限!");
                builder.setNegativeButton("取消", new CameraPermissionListener(this));
                builder.setPositiveButton("设置", new PermissionSettingsListener(this));
                AlertDialog dialog = builder.create();
                dialog.show();
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows the same permission dialog as shouldOpenCamera when CAMERA is not granted.
     */
    private int checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("请打开相机权限!");
            builder.setNegativeButton("取消", new CameraPermissionListener(this));
            builder.setPositiveButton("设置", new PermissionSettingsListener(this));
            AlertDialog dialog = builder.create();
            dialog.show();

            return 0;
        } else {
            return 0;
        }
    }

    /**
     * Shows the permission dialog without checking permission first. "设置" goes to
     * PermissionSettingsListener and "取消" to CameraPermissionListener, both given this instance.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("请打开相机权限!");
        builder.setNegativeButton("取消", new CameraPermissionListener(this));
        builder.setPositiveButton("设置", new PermissionSettingsListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Stores the activity in a static field, so the most recent call decides which activity every
     * instance's closeDialog will finish.
     */
    public static void setMyActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Takes the canvas's split image and shrinks it to fit the SizeHelper box, keeping the aspect
     * ratio. Images already smaller than the box are returned unchanged, never enlarged.
     */
    protected final Bitmap getCroppedSignature() {
        SizeHelper sizeHelper = this.mSizeHelper;

        Bitmap      signImage;
        try {
            // If getSplitBitmap throws, null is returned before the canvas is reset.
            signImage = mSignView.getSplitBitmap();
        } catch (Throwable e) {
            return null;
        }


        // The canvas is reset as soon as the image has been taken, even when the image turns out
        // to be null.
        mSignView.reset();
        if (signImage == null) {
            return null;
        }

        float width = signImage.getWidth();
        float height = signImage.getHeight();
        // When the box is relatively wider than the image, height is the limit. Example: box
        // 300x100, image 400x200 → height branch, scaled to 200x100.
        if (sizeHelper.width / sizeHelper.height >= width / height){
            if (height < sizeHelper.height){
                return signImage;
            }

            Bitmap tmp;

            Rect src_rect = new Rect(0, 0, signImage.getWidth(), signImage.getHeight());
            // Width = box height / image height × image width, so in the example 100/200 × 400 =
            // 200.
            Rect dst_rect = new Rect(0, 0, (int)(sizeHelper.height / height * width), sizeHelper.height);
            tmp = Bitmap.createBitmap(dst_rect.width(),
                    dst_rect.height(),
                    Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(tmp);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

            canvas.drawBitmap(signImage, src_rect, dst_rect, paint);
            signImage.recycle();
            signImage = tmp;

        } else {
            // Width-limited case: a 900x100 image in a 300x100 box scales to 300 × (300/900 × 100
            // = 33). The source bitmap is recycled after drawing, so callers only ever hold the
            // returned bitmap.
            if (width < sizeHelper.width){
                return signImage;
            }

            Bitmap tmp;

            Rect src_rect = new Rect(0, 0, signImage.getWidth(), signImage.getHeight());
            Rect dst_rect = new Rect(0, 0, sizeHelper.width, (int)(sizeHelper.width / width * height));
            tmp = Bitmap.createBitmap(dst_rect.width(),
                    dst_rect.height(),
                    Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(tmp);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

            canvas.drawBitmap(signImage, src_rect, dst_rect, paint);
            signImage.recycle();
            signImage = tmp;
        }

        return signImage;

    }



    /**
     * Derives all view sizes from ConfigManager's screen size. It must run before either layout
     * builder, and it resets the padding values that the SuperSign builder scales.
     */
    @Override
    public void adjustViewDip() {
        /**
         * 根据屏幕尺寸计算签名框、输入框等控件的大小
         */

        WindowManager manager = (WindowManager) mContext.getSystemService(Activity.WINDOW_SERVICE);
        ConfigManager config = mConfigManager;

        // displayWidth is the display's own width. It is used only for mTitleWidth, at 90% of it.
        int displayWidth = manager.getDefaultDisplay().getWidth();
        manager.getDefaultDisplay().getHeight();

        // Every size below comes from ConfigManager's screen size; the WindowManager display is
        // used only for the title width.
        mScreenWidthPx = config.getScreenWidthPixals();
        mScreenHeightPx = config.getScreenHeightPixals();

        int x = mScreenWidthPx;
        int y = mScreenHeightPx;

        // Example for a 1080x1920 small device: title 972 (if the display is also 1080 wide),
        // block 1080, measuredHeight 1152, input height 345. Larger devices use 11% for input
        // height.
        mTitleWidth = (int) (displayWidth * 0.9);
        mBlockWidth = x;
        measuredHeight = (int) (y * 0.6);

        if (mConfigManager.isBelow7InchDevice()) {
            mInputHeight = (int) (mScreenHeightPx * 0.18);
        } else {
            mInputHeight = (int) (mScreenHeightPx * 0.11);
        }

        // With x equal to mScreenWidthPx, viewWidth always comes out as the screen width.
        int viewX = Math.min(mScreenWidthPx, x);

        int sizeY = y;
        if (sizeY >= mScreenHeightPx) {
            sizeY = mScreenHeightPx;
        }
        // Height is held to at least the fit-pixel size of 100, so a tiny reported height still
        // yields a usable layout.
        int minHeight = config.getFitPxSize(100);
        if (sizeY < minHeight) {
            sizeY = minHeight;
        }
        // Both padding values come from the 50-dip defaults converted by getFitPxSize.
        minPaddingX = config.getFitPxSize(m_padding_dip_x);
        minSizeY = config.getFitPxSize(m_padding_dip_y);

        viewWidth = viewX;
        viewHeight = sizeY;
    }

    /**
     * Moves the background hint to the character the cursor is on. It needs the SuperSign layout,
     * because it uses mInputView, mHint and mCommitmentText.
     */
    protected final void updateHint() {
        int newPos = mInputView.getCursorPosition();
        int len = mInputView.getSignText().length();
        // Cursor position and text length are counted in units of four positions per written
        // character. Example: length 12 means 3 characters, and cursor 8 means slot 2.
        newPos /= 4;
        len /= 4;
        // Once the written count equals the commitment length (e.g. 20/4 = 5 for a 5-character
        // phrase), the hint is cleared instead of advanced.
        if (len == mCommitmentText.length()) {
            // 已写满
            mHint.setText("");
            return;
        }

        // Out-of-range positions leave the current hint unchanged.
        if (newPos >= 0 && newPos < mCommitmentText.length()) {
            mHint.setText(mCommitmentText.subSequence(newPos, newPos + 1));
        }
    }

    @Override
    public void cancel() {
        // The dialog is closed before onCancel runs, so the listener sees the activity finishing
        // and mSignView already null.
        closeDialog();
        if (mOnConfirmListener != null) {
            mOnConfirmListener.onCancel();
        }
    }

    @Override
    public void clearDrawing() {
        if (mSignView != null) {
            mSignView.clearSignature();
        }
    }

    /**
     * Stores stroke data on the signature object, notifies the listener, then closes. Data must be
     * read before closeDialog, because that releases mSignView.
     */
    @Override
    public void confirm() {

        if (m_sisType == SignInputType.SuperSign) {
            if (mCharStrokes != null && mCharStrokes.size() > 0) {
                String lastStr;
                // Slot 0 keeps its coordinates as they are. Each later slot is re-encoded with x
                // shifted by slot × mBlockWidth, so all slots share one coordinate space.
                for (int pos = 0; pos < mCharStrokes.size(); pos++) {
                    String pointStr = mCharStrokes.get(pos);
                    if (pos == 0) {
                        mShiftedStrokes.add(pointStr);
                    } else {
                        // Each line must hold at least four comma-separated fields, or indexing
                        // throws. Only the first four are kept, and each line is rewritten ending
                        // in a newline.
                        String[] pointsUpdate = pointStr.split("\n");
                        StringBuffer sb = new StringBuffer();
                        for (String pointUp : pointsUpdate) {
                            String[] pointDetailLine = pointUp.split(",");
                            // Example: with mBlockWidth 1080, a point at x=15 in slot 2 becomes 15
                            // + 2160 = 2175. parseInt throws on a non-integer x.
                            int shiftedX = Integer.parseInt(pointDetailLine[0])
                                    + mBlockWidth * pos;
                            pointDetailLine[0] = "" + shiftedX;
                            lastStr = new StringBuffer().append(shiftedX)
                                    .append(",")
                                    .append(pointDetailLine[1])
                                    .append(",")
                                    .append(pointDetailLine[2])
                                    .append(",")
                                    .append(pointDetailLine[3])
                                    .append("\n").toString();
                            sb.append(lastStr);
                        }
                        mShiftedStrokes.add(sb.toString());
                    }
                }
            }
            // Only mCharStrokes is emptied here. mShiftedStrokes keeps whatever earlier calls added, and
            // all of it is joined below.
            mCharStrokes.clear();
            StringBuilder sb = new StringBuilder();
            for (String pointStr : mShiftedStrokes) {
                sb.append(pointStr);
            }
            if (mSignObj != null) {

                mSignObj.pointStrackString = sb.toString();
            }
        } else {
            // In the Normal layout the canvas's recorded data is stored directly. mSignView must
            // still be non-null here.
            if (mSignObj != null)
                mSignObj.pointStrackString = mSignView.getRecordedData();
        }

        // The listener's onConfirm runs while the activity is still open and pointStrackString is
        // already set.
        if (this.mOnConfirmListener != null) {
            this.mOnConfirmListener.onConfirm();
        }

        this.closeDialog();

        // Set only after closeDialog returns, so the flag is still false while onConfirm runs.
        isConfirmed = true;
    }

    @Override
    public void destroy() {
    }

    /**
     * Only notifies onDismiss; it does not finish the activity or release the canvas.
     */
    @Override
    public void dismiss() {

        if (this.mOnConfirmListener != null) {
            this.mOnConfirmListener.onDismiss();
        }
    }

    /**
     * Destroys the canvas and nulls it. Later calls to getOrignalSignature or the Normal branch of
     * scaleSignature or confirm then fail on the null field.
     */
    public void finalizeAPI() {
        if (mSignView != null) {
            mSignView.destroy();
            mSignView = null;
        }
    }

    /**
     * Maps the display rotation constant to degrees, treating unknown values as 0, and then
     * subtracts 90.
     */
    public int getDeviceDegree() {
        int device_degree = ((WindowManager) mContext.getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        switch (device_degree) {
            case Surface.ROTATION_0:
                device_degree=0;
                break;
            case Surface.ROTATION_90:
                device_degree=90;
                break;
            case Surface.ROTATION_180:
                device_degree=180;
                break;
            case Surface.ROTATION_270:
                device_degree=270;
                break;
            default:
                device_degree=0;
                break;
        }
        // Example: ROTATION_0 returns -90, ROTATION_90 returns 0, and ROTATION_270 returns 180.
        return device_degree-90;
    }

    @Override
    public View getDoodleView() {
        return null;
    }

    /**
     * Returns whichever layout matches the current m_sisType. It is null until showSignatureDialog
     * has built that layout.
     */
    @Override
    public View getMySingleView() {

        if(m_sisType == SignInputType.SuperSign){
            return mSuperSignLayout;
        } else {
            return mSingleLayout;
        }
    }

    /**
     * Crops the current canvas with no target size. It needs mSignView to be non-null.
     */
    @Override
    public Bitmap getOrignalSignature() throws Throwable {
        return mSignView.cropSignature(null);
    }

    /**
     * False once finalizeAPI has released the canvas, whatever was drawn.
     */
    @Override
    public boolean isDrawn() {
        return mSignView != null && mSignView.hasContent;
    }

    /**
     * Rotates the whole bitmap about its origin. createBitmap sizes the result to the rotated
     * bounds, so 90 degrees turns a 200x100 bitmap into 100x200.
     */
    public Bitmap rotaingImageView(int angle , Bitmap bitmap){
        //定义矩阵对象
        Matrix matrix = new Matrix();
        //设置旋转角度
        matrix.postRotate(angle);
        //根据矩阵角度获取图片
        Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizeBitmap;
    }
    /**
     * In SuperSign mode it assembles the written characters into a grid ignoring scale; otherwise
     * it fits the cropped canvas into the target box times scale.
     */
    @Override
    public Bitmap scaleSignature(float scale) throws Throwable {

        // Gets the character spans from the input row and orders them by their index field with a
        // pairwise swap sort, since getSpans does not promise that order.
        if(m_sisType == SignInputType.SuperSign){
            Editable editable = mInputView.getEditableText();
            SignatureSpan[] spans = editable.getSpans(0, editable.length(), SignatureSpan.class);

            SignatureSpan span;
            for (int i=0;i<spans.length;++i) {
                for (int j=i;j<spans.length;++j) {
                    if (spans[j].index < spans[i].index) {
                        span = spans[i];
                        spans[i] = spans[j];
                        spans[j] = span;
                    }
                }
            }

            Paint paint = new Paint(Paint.DITHER_FLAG);

            // Characters per row. A value of 0 makes the modulo below throw once a second span
            // exists.
            short perLineCount = (short) m_dlgAttr.mass_words_in_single_line;
            Bitmap tmpBmp = null;
            int rowOffset = 0;
            int lineHeight = 0;
            int counterWidth = 0;
            // The first span seeds the image. After that, every perLineCount-th span starts a new
            // row, while the others extend the first row or fill later rows at counterWidth. With
            // no spans, null is returned.
            for (int idx = 0; idx < spans.length; ++idx) {
                if (tmpBmp == null) {
                    //首先存入第一笔
                    tmpBmp = ((BitmapDrawable)spans[idx].getDrawable()).getBitmap();
                    if (tmpBmp == null) {
                        return null;
                    }
                    lineHeight = tmpBmp.getHeight();
                    continue;
                }
                Bitmap bmp = ((BitmapDrawable)spans[idx].getDrawable()).getBitmap();

                // Example with 3 per row and five 100x100 characters: 100x100, 200x100, 300x100,
                // then span 3 opens a 300x200 row at y=100, and span 4 goes to x=100 there.
                // Result: 300x200.
                if ((idx % perLineCount) == 0) {
                    //重新开始一行
                    Bitmap newBmp = Bitmap.createBitmap(tmpBmp.getWidth(),
                            tmpBmp.getHeight() + lineHeight,
                            Bitmap.Config.ARGB_8888);

                    Canvas canvas = new Canvas();
                    canvas.setBitmap(newBmp);
                    canvas.drawBitmap(tmpBmp, 0, 0, paint);
                    canvas.drawBitmap(bmp, 0, 0 + tmpBmp.getHeight(), paint);
                    // rowOffset becomes the top of the newest row, and counterWidth restarts after
                    // the bitmap placed at x=0.
                    rowOffset += lineHeight;
                    tmpBmp = newBmp.copy(Bitmap.Config.ARGB_8888, true);
                    counterWidth = bmp.getWidth();
                } else if (rowOffset != 0){
                    //原地补充
                    Bitmap newBmp = tmpBmp.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas();
                    canvas.setBitmap(newBmp);

                    canvas.drawBitmap(bmp, counterWidth, rowOffset, paint);
                    counterWidth += bmp.getWidth();

                    tmpBmp = newBmp.copy(Bitmap.Config.ARGB_8888, false);
                } else {
                    //第一行向右扩展
                    Bitmap newBmp = Bitmap.createBitmap(tmpBmp.getWidth() + bmp.getWidth(),
                            tmpBmp.getHeight(),
                            Bitmap.Config.ARGB_8888);

                    // While still on the first row, the bitmap grows to the right by each
                    // character's width.
                    Canvas canvas = new Canvas();
                    canvas.setBitmap(newBmp);

                    canvas.drawBitmap(tmpBmp, 0, 0, paint);
                    canvas.drawBitmap(bmp, tmpBmp.getWidth() + 0, rowOffset, paint);
                    bmp.getWidth();
                    tmpBmp = newBmp.copy(Bitmap.Config.ARGB_8888, false);
                }
            }
            return tmpBmp;
        }else {
            Bitmap signImage;
            try {
                signImage = mSignView.cropSignature(null);
            } catch (Throwable e) {
                throw e;
            }

            // Fits the crop into mWidthPx×scale by mHeightPx×scale, keeping the aspect ratio, and
            // never enlarges. Example: box 300x150, image 800x200 → width-limited, factor 0.375 →
            // 300x75.
            float width = signImage.getWidth();
            float height = signImage.getHeight();

            Matrix matrix = new Matrix();

            float dstWidth = mWidthPx * scale;
            float dstHeight = mHeightPx * scale;
            // A strict comparison, so an image with exactly the box's ratio takes the width
            // branch.
            if (dstWidth / dstHeight > width / height){
                if (height < dstHeight){
                    return signImage;
                }

                float factor = dstHeight / height;
                matrix.postScale(factor, factor); //长和宽放大缩小的比例
            } else {
                if (width < dstWidth){
                    return signImage;
                }
                float factor = dstWidth / width;
                matrix.postScale(factor, factor); //长和宽放大缩小的比例
            }

            // Applies the uniform factor by creating a new bitmap of the whole crop through the
            // matrix, with filtering.
            signImage = Bitmap.createBitmap(signImage, 0, 0,
                    (int) width,
                    (int) height, matrix, true);


            return signImage;
        }
    }

    @Override
    public void setAnimation(int animCode) {
    }

    @Override
    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {

        mOnConfirmListener = onConfirmListener;
    }



    /**
     * Chooses and builds the layout. The context must be an Activity, because it is cast to set
     * fullscreen and orientation, and mSignObj must be non-null.
     */
    @Override
    public void showSignatureDialog() throws Throwable {
        // With the camera requested, this block is skipped and the landscape single-canvas screen
        // is always built, keeping m_sisType as set earlier.
        if (!mSignObj.openCamera) {
            // Commitments shorter than 5 characters get the single canvas and longer ones the
            // per-character screen. Example: a 2-character name → Normal, a 5-character phrase →
            // SuperSign.
            if (m_dlgAttr.commitment.length() < 5) {
                m_sisType = SignInputType.Normal;
            } else {

                m_sisType = SignInputType.SuperSign;
            }

            if (SignInputType.Normal != m_sisType) {
                if (SignInputType.SuperSign == m_sisType) {
                    ((Activity) this.mContext).getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    ((Activity) this.mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                    if (mSignObj.titleSize <= 0) {
                        mSignObj.titleSize = -1;
                    }
                    int labelTextSize;
                    int signViewHeight;
                    int btnTextSize;
                    float hintSize;
                    int blockPadding;
                    int btnMargin;
                    int inputViewWidth;
                    int canvasHeight;
                    int topBarHeight;
                    /**
                     * 判断屏幕的尺寸规格
                     */
                    if (mConfigManager.isBelow7InchDevice()) {
                        // Same screen-class sizing as buildSuperSignLayout, so both paths produce
                        // identical dimensions for a given screen.
                        float widthRatio1 = (float) ((mConfigManager.getScreenWidthPixals() * 0.9) / 600);
                        minSizeY = (int) (minSizeY * widthRatio1);
                        minPaddingX = (int) (minPaddingX * widthRatio1);
                        mScale = 1.5f;
                        btnTextSize = mConfigManager.getFitPxSize(17);
                        signViewHeight = (int) (mConfigManager.getScreenHeightPixals() * 0.5337);
                        inputViewWidth = (int) (mConfigManager.getScreenWidthPixals() * 0.84);
                        topBarHeight = (int) (viewHeight * 0.08);
                        canvasHeight = (int) (mConfigManager.getScreenHeightPixals() * 0.5337);
                        btnMargin = mConfigManager.getFitPxSize((int) (viewWidth * 0.02));
                        blockPadding = (int) (viewHeight * 0.02);
                        hintSize = 200f;
                        labelTextSize = mConfigManager.getFitPxSize(14);
                    } else {
                        mScale = 1.2f;
                        btnTextSize = mConfigManager.getFitPxSize(16);
                        signViewHeight = (int) (mConfigManager.getScreenHeightPixals() * 0.65);
                        inputViewWidth = (int) (mConfigManager.getScreenWidthPixals() * 0.8757);
                        topBarHeight = (int) (viewHeight * 0.065);
                        canvasHeight = (int) (mConfigManager.getScreenHeightPixals() * 0.65);
                        btnMargin = mConfigManager.getFitPxSize((int) (viewWidth * 0.02));
                        blockPadding = (int) (viewHeight * 0.02);
                        hintSize = 400f;
                        labelTextSize = mConfigManager.getFitPxSize(11);
                    }

                    // From here on, this block builds the SuperSign views exactly as
                    // buildSuperSignLayout does and stores them in the same fields.
                    mSuperSignLayout = new LinearLayout(mContext);
                    LinearLayout.LayoutParams linLayParam = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    mSuperSignLayout.setLayoutParams(linLayParam);
                    mSuperSignLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                    mSuperSignLayout.setOrientation(LinearLayout.VERTICAL);
                    mSuperSignLayout.setBackgroundColor(Color.WHITE);

                    /**
                     * 签名画板
                     */
                    FrameLayout canvasContainer = new FrameLayout(mContext);
                    FrameLayout.LayoutParams canvasLayoutParam  = new FrameLayout.LayoutParams(
                            viewWidth, measuredHeight);
                    canvasLayoutParam.topMargin = 15;
                    canvasContainer.setPadding(15, 0, 15, 0);
                    canvasContainer.setLayoutParams(canvasLayoutParam);

                    RelativeLayout relLayoutI = new RelativeLayout(mContext);
                    RelativeLayout.LayoutParams relParamI = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    relLayoutI.setLayoutParams(relParamI);
                    relLayoutI.setGravity(Gravity.RIGHT);

                    // 1x1 的占位输入框，用于获取焦点
                    EditText focusHolder = new EditText(mContext);
                    // Placeholder that takes focus so the input row does not hold it when the
                    // screen appears.
                    focusHolder.setFocusable(true);
                    focusHolder.setFocusableInTouchMode(true);
                    focusHolder.setLayoutParams(new LinearLayout.LayoutParams(1,1));
                    focusHolder.setInputType(InputType.TYPE_NULL);
                    focusHolder.requestFocus();


                    RelativeLayout relLayout = new RelativeLayout(mContext);
                    relLayout.setLayoutParams(new ViewGroup.LayoutParams(mBlockWidth, canvasHeight));
                    relLayout.setBackgroundDrawable(mConfigManager.getSuperSignAcrossMiBackground());

                    /**
                     * 背景提示文字
                     */
                    mHint = new TextView(mContext);
                    mHint.setLayoutParams(new ViewGroup.LayoutParams(
                            mBlockWidth, measuredHeight));
                    mHint.setTextSize(hintSize);
                    mHint.setGravity(Gravity.CENTER);// 背景文字居中显示
                    mHint.setTextColor(Color.parseColor("#5b7b7e80"));
                    try {
                        // A construction failure here is only printed, unlike the landscape path,
                        // which rethrows.
                        mSignView = new SignatureView(mContext, mConfigManager, viewWidth, signViewHeight, true, 3,m_dlgAttr.antialias);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    mSignView.setPenColor(m_dlgAttr.penColor);
                    mSignView.setSpeedLevel(m_dlgAttr.penSize);
                    if (mSignObj.isShowBgText) {
                        relLayout.addView(mHint);
                    }
                    relLayoutI.addView(relLayout);
                    canvasContainer.addView(relLayoutI);
                    canvasContainer.addView(mSignView);

                    /**
                     * 输入box
                     */
                    RelativeLayout inputLayout = new RelativeLayout(mContext);
                    inputLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,  (int) (mConfigManager.getScreenHeightPixals() * 0.15)));

                    //清除按钮
                    ImageButton btnClear = new ImageButton(mContext);
                    RelativeLayout.LayoutParams btnParam = new RelativeLayout.LayoutParams((int) (mConfigManager.getScreenWidthPixals() *0.16),
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    btnParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    btnParam.addRule(RelativeLayout.CENTER_VERTICAL);
                    btnClear.setLayoutParams(btnParam);
                    Drawable clearBtnIconRow = mConfigManager.isBelow7InchDevice()
                            ? mConfigManager.getSuperSignDeleteSigned(): mConfigManager.getSuperSignDeleteSquareSigned();
                    Drawable bgRow = clearBtnIconRow;
                    btnClear.setBackgroundDrawable(bgRow);

                    // The input row is built the same way as in buildSuperSignLayout: soft
                    // keyboard off, long click off, and changes reported to
                    // ConfirmCallbackAdapter.
                    mInputView = new SignInputView(mContext);
                    mInputView.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT);
                    mInputView.setBackgroundColor(Color.WHITE);
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        mInputView.setInputType(InputType.TYPE_NULL);    //低版本设置为NULL
                    } else {
                        Method method;
                        try {
                            method = EditText.class.getMethod("setShowSoftInputOnFocus",
                                    new Class[] { boolean.class });
                            method.setAccessible(true);
                            method.invoke(mInputView, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }   //高版本通过反射禁止获取焦点时弹出软键盘

                    mInputView.setHorizontallyScrolling(false);
                    mInputView.setLongClickable(false);
                    mInputView.setGravity(Gravity.CENTER_VERTICAL);
                    mInputView.setChangeListener(new ConfirmCallbackAdapter(this));

                    mInputView.setOnClickListener(new ClearButtonListener(this));

                    // Width depends on the delete button, matching the constructor's cell-size
                    // calculation.
                    if (mSignObj.isShowDeleteBtn) {
                        mInputView.setLayoutParams(new ViewGroup.LayoutParams(inputViewWidth, mInputHeight));
                        inputLayout.addView(mInputView);
                        inputLayout.addView(btnClear);
                    } else {
                        mInputView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mInputHeight));
                        inputLayout.addView(mInputView);
                    }

                    //隐藏系统键盘
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mInputView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);


                    // The title with the highlighted range gets the current mScale, which this
                    // block has just set for the screen class.
                    titleTv = new TextView(mContext);
                    titleTv.setLayoutParams(new ViewGroup.LayoutParams(mTitleWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                    titleTv.setGravity(Gravity.CENTER);
                    titleTv.setPadding(0, blockPadding, 0, blockPadding);
                    titleTv.setTextSize(mConfigManager.getFitPxSize(17));
                    titleTv.setTextColor(mSignObj.titleColor);
                    titleTv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                    if (mSignObj.title != null) {
                        CharSequence title = mSignObj.title;
                        SpannableString titleSp = new SpannableString(title);
                        if (hasTitleSpan(m_dlgAttr)) {
                            titleSp.setSpan(new RelativeSizeSpan(mScale),
                                    m_dlgAttr.titleSpanFromOffset,
                                    m_dlgAttr.titleSpanToOffset + 1,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            titleSp.setSpan(new ForegroundColorSpan(Color.parseColor("#008CE6")),
                                    m_dlgAttr.titleSpanFromOffset,
                                    m_dlgAttr.titleSpanToOffset + 1,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            titleSp.setSpan(new StyleSpan(Typeface.BOLD),
                                    m_dlgAttr.titleSpanFromOffset,
                                    m_dlgAttr.titleSpanToOffset + 1,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        titleTv.setText(titleSp);
                    }

                    // The hint starts at the commitment's first character. Since the commitment is
                    // at least 5 characters on this path, subSequence(0, 1) is in range.
                    mCommitmentText = m_dlgAttr.commitment;
                    mCommitLen = mCommitmentText.length();
                    mHint.setText(mCommitmentText.subSequence(0, 1));
                    mSignView.setFinishListener(new SignCompleteCallback(this));


                    /**
                     * 分割线
                     */
                    LinearLayout linearLayout = new LinearLayout(mContext);
                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout.setGravity(Gravity.CENTER_VERTICAL);


                    View split = new View(mContext);
                    split.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1));
                    split.setBackgroundColor(Color.parseColor("#d4d4d4"));

                    final TextView textview = new TextView(mContext);
                    textview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                    textview.setText("手写签名");
                    textview.setGravity(Gravity.CENTER_VERTICAL);
                    textview.setTextSize(labelTextSize);
                    textview.setTextColor(Color.parseColor("#666666"));
                    textview.setPadding(mConfigManager.getFitPxSize(10), 0, mConfigManager.getFitPxSize(10), 0);
                    Drawable drawable = mConfigManager.getSuperSignPen();
                    drawable.setBounds(0, 0, 44, 44);
                    textview.setCompoundDrawables(drawable, null, null, null);//只放左边
                    textview.setCompoundDrawablePadding(10);//设置图片和text之间的间距


                    linearLayout.addView(split);

                    //确认
                    final Button btnConfirm = new Button(mContext);
                    //取消
                    final Button btnCancel = new Button(mContext);

                    RelativeLayout.LayoutParams paramConfirm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    //设置确认按钮位置
                    paramConfirm.addRule(RelativeLayout.CENTER_VERTICAL);
                    paramConfirm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    paramConfirm.setMargins(0, 0,btnMargin, 0);

                    RelativeLayout.LayoutParams paramCancell = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    //设置取消按钮位置
                    paramCancell.addRule(RelativeLayout.CENTER_VERTICAL);
                    paramCancell.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    paramCancell.setMargins(btnMargin, 0, 0, 0);

                    btnConfirm.setLayoutParams(paramConfirm);
                    btnCancel.setLayoutParams(paramCancell);

                    btnConfirm.setText("确认");
                    btnConfirm.setTextColor(Color.parseColor("#008CE6"));
                    btnConfirm.setTextSize(btnTextSize);
                    btnConfirm.setBackgroundColor(Color.TRANSPARENT);

                    btnCancel.setText("取消");
                    btnCancel.setTextColor(Color.parseColor("#FF5454"));
                    btnCancel.setTextSize(btnTextSize);
                    btnCancel.setBackgroundColor(Color.TRANSPARENT);

                    //顶部按钮栏
                    RelativeLayout viewConfirm = new RelativeLayout(mContext);
                    viewConfirm.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT));
                    viewConfirm.setBackgroundColor(Color.parseColor("#F5F5F5"));
                    viewConfirm.addView(btnCancel);
                    viewConfirm.addView(btnConfirm);

                    RelativeLayout viewBottom = new RelativeLayout(mContext);
                    viewBottom.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT));
                    viewBottom.setBackgroundColor(Color.parseColor("#F5F5F5"));

                    // Same stacking order as buildSuperSignLayout: bar, title, divider, input row,
                    // focus holder, canvas, filler.
                    mSuperSignLayout.addView(viewConfirm, viewWidth, topBarHeight);
                    mSuperSignLayout.addView(titleTv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mSuperSignLayout.addView(linearLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mSuperSignLayout.addView(inputLayout, viewWidth, mInputHeight);
                    mSuperSignLayout.addView(focusHolder);
                    mSuperSignLayout.addView(canvasContainer, viewWidth, canvasHeight);
                    mSuperSignLayout.addView(viewBottom, viewWidth, LinearLayout.LayoutParams.MATCH_PARENT);


                    /**
                     * 确认、取消、清除按钮事件
                     */
                    ButtonTouchListener buttonTouchListener = new ButtonTouchListener(this, btnConfirm, btnCancel, btnClear);
                    // One shared listener handles confirm, cancel and clear touches.
                    btnConfirm.setOnTouchListener(buttonTouchListener);
                    btnCancel.setOnTouchListener(buttonTouchListener);
                    btnClear.setOnTouchListener(buttonTouchListener);
                }
                // Returns here so the landscape settings below are never applied to the portrait
                // SuperSign screen.
                return;
            }
        }

        ((Activity) this.mContext).getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((Activity)this.mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Reached for the Normal choice or when the camera is requested, after the window is set
        // fullscreen and landscape.
        buildNormalLayout();
    }

    /**
     * Fills mBitmapList with the written characters' images in slot order and joins them left to
     * right, with each slot as wide as the first bitmap, then fits the result like
     * scaleSignature. Example: three 200x200 bitmaps give 600x200. With no characters written it
     * throws IndexOutOfBoundsException.
     */
    @Override
    public Bitmap superSignScaleSignature(float scale) throws Throwable {
        // Clearing first keeps bitmaps from an earlier call out of the result.
        mBitmapList.clear();
        for (SignatureSpan span : mInputView.getSpansInOrder()) {
            mBitmapList.add(((BitmapDrawable) span.getDrawable()).getBitmap());
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);//去除锯齿
        paint.setFilterBitmap(true);
        int len = mBitmapList.size();
        // The canvas takes its size from the first bitmap, so wider later bitmaps are clipped and
        // taller ones are cut at the first bitmap's height.
        Bitmap combineBitmap = Bitmap.createBitmap(mBitmapList.get(0).getWidth() * len, mBitmapList.get(0).getHeight(), Bitmap.Config.ARGB_8888);
        //拿到画布
        Canvas combineCanvas = new Canvas(combineBitmap);
        int leftValue = 0;
        for (int i = 0; i < len; i++) {
            combineCanvas.drawBitmap(mBitmapList.get(i), leftValue, 0, paint);
            // The step is always the first bitmap's width, so narrower later bitmaps leave
            // transparent gaps.
            leftValue += mBitmapList.get(0).getWidth();
        }

        float width = combineBitmap.getWidth();
        float height = combineBitmap.getHeight();

        Matrix matrix = new Matrix();

        // The target box is mWidthPx and mHeightPx times scale. Example: 300x150 with scale 2
        // gives 600x300, so the 600x200 strip from three 200x200 characters is returned unchanged.
        float dstWidth = mWidthPx * scale;
        float dstHeight = mHeightPx * scale;
        if (dstWidth / dstHeight > width / height){
            if (height < dstHeight){
                return combineBitmap;
            }

            float factor = dstHeight / height;
            matrix.postScale(factor, factor); //长和宽放大缩小的比例
        } else {
            if (width < dstWidth){
                return combineBitmap;
            }
            float factor = dstWidth / width;
            matrix.postScale(factor, factor); //长和宽放大缩小的比例
        }

        // Only reached when the strip exceeds the box along its limiting side, and it shrinks both
        // axes by the same factor.
        combineBitmap = Bitmap.createBitmap(combineBitmap, 0, 0,
                (int) width,
                (int) height, matrix, true);


        return combineBitmap;
    }
}
