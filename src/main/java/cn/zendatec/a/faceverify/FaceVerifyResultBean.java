/*
 * Holds the outcome of one face verification as strings: result code and message, a random request
 * number, the best captured frame, four comparison thresholds, a score and a terminal id. No
 * constructor is declared, so every field starts null until its setter runs.
 */
package cn.zendatec.a.faceverify;

import com.brileza.android.util.SystemUtils;

public class FaceVerifyResultBean {

    //返回码   0：成功;
//1：识别失败(对比分小于阈值或其他原因）;
//2：身份证号无效(芯片的身份证号码与前端传输的不一致；或芯片读取失败）;
//3：芯片照片无效(芯片的照片为空，或芯片读取失败，或芯片读取错误）;
//4：活体图片无效（摄像头读取数据为空）;
//5：身份证照片无效(光电或扫描仪读取数据为空）;
//9：系统错误(网络异常，系统错误，数据库异常等)
    private String resultCode;
    private String resultMessage;

    //   带参考图返回
    private String bizNo;//唯一编号（随机数）
    private String bestImage;//截取的最好的一帧图片


    //ocr 带参考值的阈值
    private String threshold_e3;
    //芯片  5.0-8.0
    private String threshold_e4;
    //芯片集中  3.0-5.0
    private String threshold_e5;
    //芯片集中  4.0-8.0
    private String threshold_e6;

    /**
     * Held as text like the thresholds, so checking it against one of them, for example a chip
     * range of 5.0 to 8.0, needs numeric parsing first.
     */
    private String score;

    //   终端标识
    private String terminal;


    public String getResultCode() {
        return resultCode;
    }

    /**
     * Stored as given without checking it against the listed codes; 0 and 9 are text here, not
     * numbers.
     */
    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public String getBizNo() {
        return bizNo;
    }

    public void setBizNo(String bizNo) {
        this.bizNo = bizNo;
    }

    public String getBestImage() {
        return bestImage;
    }

    public void setBestImage(String bestImage) {
        this.bestImage = bestImage;
    }

    public String getThreshold_e3() {
        return threshold_e3;
    }

    public void setThreshold_e3(String threshold_e3) {
        this.threshold_e3 = threshold_e3;
    }

    public String getThreshold_e4() {
        return threshold_e4;
    }

    public void setThreshold_e4(String threshold_e4) {
        this.threshold_e4 = threshold_e4;
    }

    public String getThreshold_e5() {
        return threshold_e5;
    }

    public void setThreshold_e5(String threshold_e5) {
        this.threshold_e5 = threshold_e5;
    }

    public String getThreshold_e6() {
        return threshold_e6;
    }

    public void setThreshold_e6(String threshold_e6) {
        this.threshold_e6 = threshold_e6;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    // 终端标识总是取自设备，忽略已设置的值
    public String getTerminal() {
        return SystemUtils.getTerminal();
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }
}
