/*
 * Lays out a top bar with OK and Cancel, an optional title, and a writing area whose height is a
 * share of the screen. It wires touch listeners that call back into the view's package methods. In
 * Normal mode the character row's change listener drives refresh, and getCommentBitmap later tiles
 * the row's glyph spans into one image. In WhiteBoard mode inputView, sentenceView and hintText
 * stay null and only the drawn strokes count. State shared with handlers and listeners lives in
 * package fields. The activity to finish is static, so all pads share it.
 */
package cn.org.bjca.anysign.android.api.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.org.bjca.anysign.android.api.Interface.OnConfirmListener;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.UI.SignatureView;
import cn.org.bjca.anysign.android.api.core.domain.CommentInputType;
import cn.org.bjca.anysign.android.api.core.domain.SignDialogAttribute;
import cn.org.bjca.anysign.core.UI.SignInputView;
import cn.org.bjca.anysign.core.UI.SignatureSpan;


/**
 * The comment pad. Normal: the sentence to copy, a row of boxes and a writing pad; each character
 * written on the pad (900 ms after the pen lifts) moves into the row at the cursor, and OK needs
 * the whole sentence. WhiteBoard: one free writing pad with pen and eraser. Its owner gets the
 * outcome through confirmListener; the pad closes its dialog, or else the registered activity.
 */
public class SignPadView extends LinearLayout {
    /**
     * closeInput clears this after finishing, so a registered screen is finished at most once.
     */
    private static Activity activity;

    final Context context;
    final SignDialogAttribute attribute;
    final ConfigManager config;
    /**
     * This is empty for a white board, which makes maxCount 0.
     */
    final CharSequence characters;
    final int maxCount;
    SignInputView inputView;
    SignatureView signatureView;
    TextView hintText;
    private TextView sentenceView;
    final Handler signHandler = new SignMessageHandler(this);
    final Handler resultHandler = new ResultMessageHandler(this);
    /**
     * The field is volatile, so a write from another thread is seen by readers.
     */
    volatile String distinguishResult;
    /**
     * isDistinguishComplete reports true only while this is false.
     */
    boolean recognizing;
    boolean confirmHandled;
    boolean confirmed;
    boolean penMode = true;
    OnConfirmListener confirmListener;
    Dialog dialog;
    /**
     * Box size in px, converted from the attribute's dp values. It is used both to fit each glyph
     * and to tile the comment image.
     */
    private final int cellWidth;
    private final int cellHeight;

    public SignPadView(Context context, SignDialogAttribute attribute, ConfigManager config, CommentInputType type) throws Throwable {
        super(context);
        this.context = context;
        this.attribute = attribute;
        this.config = config;
        // A null commitment forces white-board layout even when Normal input was asked for.
        boolean board = type == CommentInputType.WhiteBoard || attribute.commitment == null;
        this.characters = board ? "" : attribute.commitment;
        this.maxCount = characters.length();
        this.cellWidth = config.dipToPixel(attribute.mass_word_width);
        this.cellHeight = config.dipToPixel(attribute.mass_word_height);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        ImageButton ok = button(config.getOK(), "确定");
        ImageButton cancel = button(config.getCancel(), "取消");
        RelativeLayout bar = new RelativeLayout(context);
        bar.setBackgroundColor(Color.parseColor("#F5F5F5"));
        place(bar, cancel, RelativeLayout.ALIGN_PARENT_LEFT);
        place(bar, ok, RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, config.dipToPixel(48)));
        if (attribute.title != null) {
            TextView title = new TextView(context);
            title.setText(attribute.title);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Color.parseColor("#666666"));
            addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        // The pad takes 70% of screen height for a white board and 45% otherwise, so a 2000 px
        // screen gives 1400 or 900.
        int padHeight = (int) (config.getScreenHeightPixals() * (board ? 0.7 : 0.45));
        signatureView = new SignatureView(context, config, config.getScreenWidthPixals(), padHeight, true,
                SignatureView.MODE_SINGLE, attribute.antialias, false);
        signatureView.setPenColor(attribute.penColor);
        FrameLayout pad = new FrameLayout(context);
        pad.setBackgroundDrawable(config.getSuperSignAcrossMiBackground());
        if (board) {
            ImageButton pen = button(config.getPen(), "笔");
            place(bar, pen, RelativeLayout.CENTER_HORIZONTAL);
            // On a white board, recognition settings swap in DistinguishTouchListener. One
            // listener instance serves all three buttons.
            View.OnTouchListener toolbar = attribute.isdistinguish
                    ? new DistinguishTouchListener(this, ok, config, cancel)
                    : new SignToolbarTouchListener(this, ok, config, pen, cancel);
            ok.setOnTouchListener(toolbar);
            pen.setOnTouchListener(toolbar);
            cancel.setOnTouchListener(toolbar);
        } else {
            sentenceView = new TextView(context);
            sentenceView.setTextSize(attribute.editBarTextSize);
            sentenceView.setTextColor(attribute.editBarTextColor);
            sentenceView.setPadding(16, 8, 16, 8);
            addView(sentenceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            inputView = new SignInputView(context);
            // Characters come from the writing pad, so the system keyboard is kept from opening.
            inputView.setShowSoftInputOnFocus(false);
            inputView.setBackgroundColor(Color.WHITE);
            inputView.setGravity(Gravity.TOP | Gravity.LEFT);
            inputView.setLongClickable(false);
            inputView.setMinHeight(cellHeight);
            inputView.setOnClickListener(new ClearClickListener(this));
            // Every change to the row re-highlights the next character.
            inputView.setChangeListener(this::refresh);
            ImageButton delete = button(config.getDelete(), "删除");
            LinearLayout row = new LinearLayout(context);
            row.addView(inputView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            row.addView(delete, new LayoutParams(config.dipToPixel(64), config.dipToPixel(36)));
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            hintText = new TextView(context);
            hintText.setGravity(Gravity.CENTER);
            // Half the pad height is turned back into dp-scaled units. A 900 px pad at ratio 3
            // gives a size of 150.
            hintText.setTextSize(padHeight / 2f / config.getDpToPixalRatio());
            // The leading byte is alpha, so the hint shows translucent behind the strokes.
            hintText.setTextColor(Color.parseColor("#5b7b7e80"));
            // hintText is always created and updated by refresh, but it is only on screen when
            // isShowBgText is set.
            if (attribute.isShowBgText) {
                pad.addView(hintText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, padHeight));
            }
            signatureView.setFinishListener(new DrawingListener(this));
            ButtonTouchListener buttons = new ButtonTouchListener(this, ok, cancel, delete);
            ok.setOnTouchListener(buttons);
            cancel.setOnTouchListener(buttons);
            delete.setOnTouchListener(buttons);
            // The first refresh must come after inputView and hintText exist, because it reads
            // both.
            refresh();
        }
        // signatureView is added after hintText, so it is drawn on top of the hint.
        pad.addView(signatureView);
        addView(pad, new LayoutParams(LayoutParams.MATCH_PARENT, padHeight));
    }

    private ImageButton button(android.graphics.drawable.Drawable art, String word) {
        ImageButton button = new ImageButton(context);
        button.setBackgroundDrawable(art);
        button.setContentDescription(word);
        return button;
    }

    private void place(RelativeLayout bar, View button, int rule) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(config.dipToPixel(64), config.dipToPixel(36));
        lp.addRule(rule);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        // These margins are raw px and do not go through dipToPixel.
        lp.setMargins(16, 0, 16, 0);
        bar.addView(button, lp);
    }

    /** The screen a pad outside a dialog finishes when it closes. */
    public static void registerActivity(Activity host) {
        activity = host;
    }

    /** Shows the next character to write: marked in the sentence and, until all are written, behind the pad. */
    void refresh() {
        // Each glyph span covers four characters. With the sentence "ABC", a cursor at 4 gives
        // index 1 and highlights "B".
        int index = inputView.getCursorPosition() / 4;
        SpannableString sentence = new SpannableString(characters);
        // Once every character has its box, nothing is highlighted, but the plain sentence is
        // still shown.
        if (index < maxCount) {
            sentence.setSpan(new ForegroundColorSpan(attribute.currentEditBarTextColor), index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (attribute.currentEditBarTextSize > 0) {
                sentence.setSpan(new AbsoluteSizeSpan((int) attribute.currentEditBarTextSize, true), index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The hint follows the cursor only while the row is not full. After that, the last
            // hint stays.
            if (inputView.length() / 4 < maxCount) {
                hintText.setText(characters.subSequence(index, index + 1));
            }
        }
        sentenceView.setText(sentence);
    }

    /** What is on the pad, cropped to the strokes and fitted into one character box; null when nothing is drawn. */
    Bitmap getSignatureBitmap() {
        try {
            // An empty pad or any failure in cropping or scaling yields null.
            return fit(signatureView.cropSignature(null), cellWidth, cellHeight);
        } catch (Throwable e) {
            return null;
        }
    }

    private static Bitmap fit(Bitmap image, int width, int height) {
        float scale = Math.min((float) width / image.getWidth(), (float) height / image.getHeight());
        // Images are never enlarged. One that already fits is returned as the same bitmap.
        if (scale >= 1) {
            return image;
        }
        // A 300x150 glyph in a 100x100 box gives min(0.333, 0.667), so 100x50.
        return Bitmap.createScaledBitmap(image, Math.max(1, (int) (image.getWidth() * scale)),
                Math.max(1, (int) (image.getHeight() * scale)), true);
    }

    /**
     * The comment's image: the written characters in order, each centred in its box,
     * mass_words_in_single_line to a row; on a white board the strokes as drawn.
     */
    Bitmap getCommentBitmap() {
        // A white board has no row, so the cropped strokes are the comment.
        if (inputView == null) {
            try {
                return signatureView.cropSignature(null);
            } catch (Throwable e) {
                return null;
            }
        }
        SignatureSpan[] spans = inputView.getSpansInOrder();
        if (spans.length == 0) {
            return null;
        }
        int perLine = attribute.mass_words_in_single_line;
        // This is a ceiling division. 7 spans at 5 per line give 2 rows.
        int rows = (spans.length + perLine - 1) / perLine;
        // The width is capped by the span count, so 3 spans at 5 per line make an image 3 boxes
        // wide.
        Bitmap image = Bitmap.createBitmap(Math.min(spans.length, perLine) * cellWidth, rows * cellHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        for (int i = 0; i < spans.length; i++) {
            // The cast expects each span's drawable to be a BitmapDrawable.
            Bitmap glyph = ((BitmapDrawable) spans[i].getDrawable()).getBitmap();
            // Column i % perLine and row i / perLine give the box. Half the spare width and height
            // centres the glyph in it.
            canvas.drawBitmap(glyph, i % perLine * cellWidth + (cellWidth - glyph.getWidth()) / 2f,
                    i / perLine * cellHeight + (cellHeight - glyph.getHeight()) / 2f, null);
        }
        return image;
    }

    /** Keeps the current writing in the session's bitmap buffer. */
    void commitBuffer() {
        // When nothing has been written, the buffer receives null.
        config.setBitmapBuffer(getCommentBitmap());
    }

    void useEraser() {
        // Erasing depends on SignatureView painting in the transparent colour. usePen restores
        // attribute.penColor.
        signatureView.setPenColor(Color.TRANSPARENT);
    }

    void usePen() {
        signatureView.setPenColor(attribute.penColor);
    }

    boolean isDistinguishComplete() {
        return !recognizing;
    }

    void closeInput() {
        // An owning dialog is closed first. The registered activity is finished only for a pad
        // shown outside a dialog.
        if (dialog != null) {
            dialog.dismiss();
        } else if (activity != null) {
            activity.finish();
            activity = null;
        }
    }

    void onDialogClose() {
        // Closing the dialog frees the writing view's resources through release.
        release();
    }

    void release() {
        signatureView.release();
    }
}
