package cn.org.bjca.anysign.android.api.core.domain;

import android.graphics.Color;

/**
 * What a signing or comment pad is built from, copied out of the caller's signature or comment
 * object. Sizes are in dp.
 */
public class SignDialogAttribute {
    public boolean antialias = false;
    public int penColor = Color.BLACK;
    public int penSize = 6;
    public int single_dialog_width = 800;
    public int single_dialog_height = 600;
    public float single_width = 150;
    public float single_height = 120;
    public String title;
    public int titleSpanFromOffset;
    public int titleSpanToOffset;
    /** The text to copy by hand, one character per box. */
    public String commitment;
    public int mass_word_width = 100;
    public int mass_word_height = 150;
    public int mass_words_in_single_line = 8;
    public int Cid;
    public boolean isdistinguish = false;
    public String distinguishErrorText = "识别失败";
    /** Text of the sentence to copy: size (sp) and colour, and those of its next character. */
    public int editBarTextSize = 16;
    public int editBarTextColor = Color.BLACK;
    public float currentEditBarTextSize = -1;
    public int currentEditBarTextColor = Color.RED;
    /** Whether the next character shows large and faint behind the pad. */
    public boolean isShowBgText = true;
}
