package cn.org.bjca.anysign.android.api.core;

import android.graphics.Color;

import cn.org.bjca.anysign.android.api.core.domain.CommentInputType;

/**
 * A comment: a sentence (commitment) the signer copies by hand, one character per box, placed by
 * its sign rule. Box sizes are in dp, text sizes in sp; a negative current size keeps editBarTextSize.
 */
public class CommentObj extends Signature {
    public CommentInputType mass_dlg_type = CommentInputType.Normal;
    public String commitment;
    public int mass_words_in_single_line = 8;
    public int mass_word_height = 150;
    public int mass_word_width = 100;
    public int editBarTextSize = 16;
    public int editBarTextColor = Color.BLACK;
    public float currentEditBarTextSize = -1;
    public int currentEditBarTextColor = Color.RED;
    public String distinguishErrorText = "识别失败";
    public boolean isShowBgText = true;

    public CommentObj(int pos, SignRule signRule, Signer signer) {
        this.Cid = pos;
        this.SignRule = signRule;
        this.Signer = signer;
    }
}
