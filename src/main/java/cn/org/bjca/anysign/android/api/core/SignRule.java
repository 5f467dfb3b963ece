package cn.org.bjca.anysign.android.api.core;

import android.util.Log;

import cn.org.bjca.anysign.android.api.config.ConfigManager;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 手写签名位置设置类，通过这个类的方法，可以设置手写签名位置。<br><br>
 * <p>
 * RuleType:<br>
 * 0:关键字<br>
 * 1:坐标区域<br>
 * 2:使用服务端配置<br>
 * <p>
 * SignRule中的成员对象KWRule或XYZRule或Tid根据RuleType值来确定是否生效。
 *
 * @ClassName: SignRule
 */
public class SignRule implements Serializable {

    /**
     * Keep this value fixed so previously serialized rules stay readable.
     */
    private static final long serialVersionUID = -977463391317413602L;

    /**
     * @ClassName: XYZRule
     * @Description: 使用自定义坐标定位
     */
    public static class XYZRule implements Serializable {

        /**
         * Keep this value fixed for serialization compatibility of stored coordinate rules.
         */
        private static final long serialVersionUID = -6903920405450598857L;

        /**
         * @Fields Unit: 坐标的单位(dp/pt)
         */
        @Expose
        public String Unit = "dp";

        /**
         * @Fields Top:（左上角）上角点Y坐标
         */
        @Expose
        public float Top;

        /**
         * @Fields Left :（左上角）左角点X坐标
         */
        @Expose
        public float Left;

        /**
         * @Fields Bottom: （右下角）下角点Y坐标
         */
        @Expose
        public float Bottom;

        /**
         * @Fields Right: （右下角）右角点X坐标
         */
        @Expose
        public float Right;

        /**
         * @Fields Pageno：签章所在页
         */
        @Expose
        public int Pageno;

        /**
         * 构造方法
         *
         * @param l    (左上角)左角点X坐标
         * @param t    (左上角)上角点Y坐标
         * @param r    (右下角)右角点X坐标
         * @param b    (右下角)下角点Y坐标
         * @param page 签章页
         * @param unit 坐标系单位
         */
        public XYZRule(float l, float t, float r, float b, int page, String unit) {
            // Coordinates are stored without checks. Sign and ordering are validated only in
            // SignRule.setXYZRule.
            this.Left = l;
            this.Top = t;
            this.Right = r;
            this.Bottom = b;
            this.Pageno = page;

            // 只接受dp或pt，其他值保持默认单位dp
            if ("dp".equals(unit) || "pt".equals(unit)) {
                // The comparison is case-sensitive. "DP", null and any other text keep "dp".
                this.Unit = unit;
            }
        }

        /**
         * @Title: XYZRule.setExtent
         * @Description: 设置定位坐标系的后两个参数(w,h)
         */
        protected final void setExtent(int w, int h) {

            // Right grows from Left and Bottom lies below Top, so Y increases upward. Example:
            // Left 100, Top 500, w 150, h 120 gives Right 250 and Bottom 380.
            this.Right = this.Left + w;
            this.Bottom = this.Top - h;
        }
    }

    /**
     * @ClassName: KWRule
     * @Description: 关键字定位规则
     */
    public static class KWRule implements Serializable {

        //设置签章方式
        public enum SigAlignMethod {
            /**
             * The second KWRule constructor maps these in order to KWPos 1 to 4.
             */
            overlap,//覆盖在关键字之上
            below_keyword,//在关键字下方（与关键字左对齐）
            to_right_of_keyword,//在关键字右方（与关键字上对齐）
            at_right_bottom_corner_of_keyword//在关键字右下角（对齐关键字右下角）
        }

        private static final long serialVersionUID = -1031136544507814433L;

        /**
         * @Fields KWOffset：截取长度
         * 注意：必须设置截取长度
         */
        @Expose
        public int KWOffset = 0;

        /**
         * @Fields KW: 关键字
         */
        @Expose
        public String KW;

        /**
         * @Fields XOffset: 签章X方向偏移量
         */
        @Expose
        public int XOffset;

        /**
         * @Fields YOffset: 签章Y方向偏移量
         */
        @Expose
        public int YOffset;

        /**
         * @Fields Pageno: 签章所在页
         */
        @Expose
        public int Pageno;

        /**
         * @Fields KWIndex: 关键字出现次序
         */
        @Expose
        public int KWIndex;

        /**
         * @Fields KWPos : 定位开始位置(需根据关键字匹配的锚点模式进行设置)
         * 1,覆盖
         * 2,关键字下方
         * 3,关键字右方
         * 4,关键字右下角
         */
        @Expose
        public int KWPos;

        /**
         * 构造方法，使用该构造方法创建的签章规则，需要根据业务逻辑主动设置KWPos的值
         *
         * @param keyword   关键字
         * @param xOffset   关键字定位起始X坐标基准(左下角坐标)   值为: [0,原文页宽], 当定位模式为KWPos=1(覆盖)时, 需传0
         * @param yOffset   关键字定位起始Y坐标基准(左下角坐标)   值为: [0,原文页高], 当定位模式为KWPos=1(覆盖)时, 需传0
         * @param pageNO    签章所在页
         * @param kwIndex   关键字出现次序（签章针对第几个相同关键字，例如：原文中签名为publicName，传1代表对第一个publicName进行签章）
         */
        public KWRule(String keyword, int xOffset, int yOffset, int pageNO, int kwIndex) {

            // This constructor leaves KWPos and KWOffset at 0. Callers set KWPos themselves, as
            // the doc above requires.
            KW = keyword;
            XOffset = xOffset;
            YOffset = yOffset;
            Pageno = pageNO;
            KWIndex = kwIndex;
            //关键字索引
            KWIndex = kwIndex > 0 ? kwIndex : 1;
        }

        /**
         * @param keyword        关键字
         * @param sigAlignMethod 签章方式
         * @param offsetLen      截取长度
         * @param pageNO         签章所在页
         * @param kwIndex        关键字出现次序（签章针对第几个相同关键字，例如：原文中签名为publicName，传1代表对第一个publicName进行签章）
         */
        public KWRule(String keyword, SigAlignMethod sigAlignMethod, int offsetLen, int pageNO, int kwIndex) {

            // XOffset and YOffset stay 0 here. Alignment is expressed only through KWPos.
            KW = keyword;
            KWOffset = offsetLen;
            Pageno = pageNO;
            KWIndex = kwIndex;

            // A null alignment method throws NullPointerException at this switch.
            switch (sigAlignMethod) {
                case overlap://覆盖
                    KWPos = 1;
                    break;
                case below_keyword://在关键字下方（与关键字左对齐）
                    KWPos = 2;
                    break;
                case to_right_of_keyword://在关键字右方（与关键字上对齐）
                    KWPos = 3;
                    break;
                case at_right_bottom_corner_of_keyword://在关键字右下角（对齐关键字右下角）
                    KWPos = 4;
                    break;
            }

            //关键字索引
            KWIndex = kwIndex > 0 ? kwIndex : 1;
        }
    }

    /**
     * (规则计算位置)　
     *
     * @Fields mSignRuleType: 签名位置类型
     */
    protected SignRuleType mSignRuleType;

    public SignRuleType getmSignRuleType() {
        return mSignRuleType;
    }

    /**
     * 签名位置定位比较规则<br>
     * 0(TYPE_KEY_WORD):使用关键字定位<br>
     * 1(TYPE_XYZ):使用自定义坐标定位<br>
     * 2(TYPE_USE_SERVER_SIDE_CONFIG):使用服务端配置定位（请联系管理员进行设置）
     */
    @Expose
    protected String RuleType;

    /**
     * @Fields Tid：服务端配置规则ID
     */
    @Expose
    protected String Tid;

    /**
     * @Fields KWRule: 关键字对象
     */
    @Expose
    protected KWRule KWRule;

    /**
     * @Fields XYZRule: 坐标系对象
     */
    @Expose
    protected XYZRule XYZRule;

    /**
     * 请使用此静态方法获得实例
     *
     * @param ruletype
     * @return
     */
    public static SignRule getInstance(SignRuleType ruletype) {
        // This is the only place mSignRuleType is set. Every setter below checks it, so the rule
        // type cannot change after creation.
        SignRule rule = new SignRule();
        rule.mSignRuleType = ruletype;
        String mrule = null;
        // A null rule type throws NullPointerException here.
        switch (ruletype) {
            case TYPE_KEY_WORD:
                mrule = "0";
                break;
            case TYPE_XYZ:
                mrule = "1";
                break;
            case TYPE_USE_SERVER_SIDE_CONFIG:
                mrule = "2";
                break;
        }
        // RuleType stays null only for a constant without a case above.
        if (mrule != null) {
            rule.RuleType = mrule;
        }
        return rule;
    }

    /**
     * @Title: SignRule.convertRuleUnits
     * @Description: 将px单位的宽高转换成dp或者pt单位，并设置到坐标规则中
     * @param configManager 配置管理器实例
     * @param width         宽度
     * @param height        高度
     */
    protected void convertRuleUnits(ConfigManager configManager, int width, int height) {
        // width and height arrive in px. They are converted to the rule's unit before being
        // written into Right and Bottom.
        XYZRule xyzrule = XYZRule;
        if (SignRuleType.TYPE_XYZ == mSignRuleType && xyzrule != null) {
            if ("dp".equals(xyzrule.Unit)) {  // 入参单位为 px
                width = configManager.pixelToDp(width);
                height = configManager.pixelToDp(height);
            } else if ("pt".equals(xyzrule.Unit)) {
                width = configManager.pixelToPt(width);
                height = configManager.pixelToPt(height);
            } else {
                // An unknown unit leaves the rule untouched.
                return;
            }

            // This overwrites any Right and Bottom given to the XYZRule constructor.
            xyzrule.setExtent(width, height);
        }
    }

    public KWRule getKWRule() {
        return KWRule;
    }

    public String getTid() {
        return Tid;
    }

    public XYZRule getXYZRule() {
        return XYZRule;
    }

    /**
     * 设置关键字定位规则，当签名位置规则为
     * {@link SignRuleType#TYPE_KEY_WORD} 时该函数可用，其他类型，请使用
     * {@link SignRule#getInstance(SignRuleType)}
     * 返回的实例设置，否则无效。
     *
     * @param kwrule 关键字规则
     */
    public void setKWRule(KWRule kwrule) {

        // A mismatched rule type is ignored silently, with no error or log.
        if (SignRuleType.TYPE_KEY_WORD != mSignRuleType)
            return;

        // A null rule or an empty keyword keeps the previously set rule.
        if (kwrule != null && kwrule.KW != null && kwrule.KW.length() != 0)
            this.KWRule = kwrule;
    }

    /**
     * 设置服务端规则ID，当签名位置规则为
     * {@link SignRuleType#TYPE_USE_SERVER_SIDE_CONFIG} 时该函数可用，其他类型，请使用
     * {@link SignRule#getInstance(SignRuleType)}
     * 返回的实例设置，否则无效。
     *
     * @param id 服务端规则ID
     */
    public void setServerConfigRule(String id) {
        if (SignRuleType.TYPE_USE_SERVER_SIDE_CONFIG != mSignRuleType)
            return;
        // A null or empty id keeps the previous Tid.
        if (id != null && id.length() != 0)
            this.Tid = id;
    }

    /**
     * 设置坐标系规则，当签名位置规则为
     * {@link SignRuleType#TYPE_XYZ} 时该函数可用，其他类型，请使用
     * {@link SignRule#getInstance(SignRuleType)}
     * 返回的实例设置，否则无效。
     *
     * @param xyzrule 坐标系规则
     */
    public void setXYZRule(XYZRule xyzrule) {

        if (SignRuleType.TYPE_XYZ != mSignRuleType)
            return;
        if (null == xyzrule)
            return;
        // A rejected rule is only logged. Any earlier XYZRule stays in place.
        if (xyzrule.Bottom < 0 || xyzrule.Left < 0 || xyzrule.Top < 0
                || xyzrule.Right < 0) {
            Log.e("SignRule", "the rule parameter can not be negative. ");
            return;
        }
        // Top must be at least Bottom and Right at least Left. Equal values are accepted.
        if (xyzrule.Top < xyzrule.Bottom || xyzrule.Right < xyzrule.Left) {
            Log.e("SignRule", "rule.Top < rule.Bottom or rule.Right < rule.Left");
            return;
        }
        this.XYZRule = xyzrule;
    }

    /**
     * RuleType strings come from explicit cases in getInstance, so reordering these constants does
     * not change "0", "1" or "2".
     */
    public static enum SignRuleType implements Serializable {

        // 关键字模式
        TYPE_KEY_WORD,

        // 坐标模式
        TYPE_XYZ,

        // 从服务器读信封配置
        TYPE_USE_SERVER_SIDE_CONFIG,
    }
}
