/*
 * Per-signature settings passed from the caller to the input view: title and span offsets, dialog
 * and signature box sizes in dip, input type, feature flags and an optional custom input
 * implementation. BJCAAnySignAbsSingleInputApi copies the title, sizes and pen fields into its
 * dialog attributes and writes the recorded strokes back into pointStrackString.
 */
package cn.org.bjca.anysign.core;

import android.graphics.Color;

import cn.org.bjca.anysign.android.api.core.UI.Interface.ISingleInputApi;
import cn.org.bjca.anysign.android.api.core.domain.SignInputType;

public class BJCAAnySignSignatureObj extends BJCAAnySignSignature{

    protected static final int DEFAULT_MASS_WORD_WIDTH = 100;
    
    protected static final int DEFAULT_MASS_WORD_HEIGHT = 150;
	/**
	 * 手写板单个签名宽度（dip）
	 */
	private static final int DEFAULT_SINGLE_WIDTH = 150;
	/**
	 * Sizes are in dip. applyAttribute converts them to pixels, so the same values scale with
	 * screen density.
	 */
	private static final int DEFAULT_SINGLE_HEIGHT = 120;
	private static final int DEFAULT_DIALOG_WIDTH = 800;
	private static final int DEFAULT_DIALOG_HEIGHT = 600;
    /**
     * 手写板签名标题
     */
    public String title;
    
    public int titleSpanFromOffset;
    
    public int titleSpanToOffset;
    
    protected int titleSize = -1;
    
    /**
     * Default title colour, parsed once per object from a hex string.
     */
    protected int titleColor = Color.parseColor("#A5A5A5");
    
    protected int single_dialog_width = DEFAULT_DIALOG_WIDTH;
    
    protected int single_dialog_height = DEFAULT_DIALOG_HEIGHT;

	/**
	 * Width of the box that scaleSignature fits a signature into, after conversion to pixels.
	 */
	public float single_width = DEFAULT_SINGLE_WIDTH;
	
	public float single_height = DEFAULT_SINGLE_HEIGHT;
	
	public boolean enableSignatureRecording = false;
	
    public String distinguishErrorText = "识别失败";
    
    protected SignInputType sign_dlg_type = SignInputType.Normal;
    
    protected boolean isShowBgText = true;
    
    protected boolean isShowDeleteBtn = true;
    
    protected int mass_word_width = DEFAULT_MASS_WORD_WIDTH;
    
    protected int mass_word_height = DEFAULT_MASS_WORD_HEIGHT;
	
    /**
     * 打开sdk摄像头
     */
    public boolean openCamera = false;

    /**
     * 启用图片人脸识别
     */
    public boolean openFaceDetection = false;
    
    /**
     * 是否添加电子凭证
     */
    public boolean isAddEvidence = true;
    
    /**
     * Optional caller-supplied input implementation of ISingleInputApi, held here alongside the
     * other settings.
     */
    public ISingleInputApi customSignature;
    

    /**
     * 签名者
     */
    public String signName;
}
