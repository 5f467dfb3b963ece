/*
 * Sends handwriting strokes to a remote recognition service and checks the recognised text against
 * an expected string. The singleton holds one request root and one info object, filled from a
 * default capture in the constructor. setOCRCapture refills them from the caller's capture, and
 * recognition adds the strokes on each call. recognition serialises the root with Gson, posts it
 * to the capture's IPAddress, and maps the reply's error code to one of the string codes held in
 * the fields. These request objects are shared and changed on every call without locking.
 */
package cn.org.bjca.anysign.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import cn.org.bjca.anysign.core.ocr.BJCAAnySignHWRInfo;
import cn.org.bjca.anysign.core.ocr.BJCAAnySignHWRResult;
import cn.org.bjca.anysign.core.ocr.BJCAAnySignHWRRoot;
import cn.org.bjca.anysign.core.ocr.BJCAAnySignHttpUtil;
import cn.org.bjca.anysign.core.ocr.BJCAAnySignUUIDGenerator;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

public class BJCAAnySignOCRObj {

	private volatile static BJCAAnySignOCRObj instance;

	private BJCAAnySignOCRCapture ocrCapture;

	private BJCAAnySignHWRRoot hwrRoot;

	private BJCAAnySignHWRInfo hwrInfo;


	//错误代码
	//（表单异常：formError）
	public String FORM_ERROR = "10001";
	//数据项不完整
	public String INCOMPLETE_DATA_ITEM = "10002";
	//表单数据无法解析
	public String DATA_CANNOT_PARSED		= "10003";
	//服务系统异常
	public String SERVICE_SYSTEM_EXCEPTION = "10011";
	//服务识别结果为空
	public String RECOGNITION_RESULT_EMPTY = "10100";
	//连接识别服务超时
	public String CONNECTION_SERVICE_TIMEOUT= "10101";
	//连接识别服务异常
	public String CONNECTION_RECOGNITION_EXCEPTION= "10102";
	//识别失败
	public String RECOGNITION_FALSE= "-1";
	//服务调用成功
	public String SUCCESS= "0";

	//是否开启手机识别模式
	public boolean PHONE_DIS  = true;

	//是否开启PAD识别模式
	public boolean PAD_DIS  = true;

	/**
	 * The header fields and hwrInfo are filled from the default capture here; setOCRCapture
	 * fills them again from the caller's capture, and recognition sets hwrNum again on each call.
	 * transID stays fixed for this instance.
	 */
	private BJCAAnySignOCRObj() {

		if (ocrCapture == null) {
			ocrCapture = new BJCAAnySignOCRCapture();
		}
		hwrRoot = new BJCAAnySignHWRRoot();
		hwrInfo = new BJCAAnySignHWRInfo();
		hwrRoot.version = "1.0";
		hwrRoot.transID = BJCAAnySignUUIDGenerator.getUUID();
		hwrRoot.encKey = "enckey";
		hwrRoot.userID = ocrCapture.appID;
		hwrRoot.serviceID = ocrCapture.serviceID;
		hwrInfo.type = 1;
		// If the language is neither CHS nor CHT, lang stays unset here. setOCRCapture instead
		// treats every language other than CHT as "1".
		if (ocrCapture.language == BJCAAnySignOCRCapture.OcrLanguage.CHS) {
			hwrInfo.lang = "1"; // 简体
		} else if (ocrCapture.language == BJCAAnySignOCRCapture.OcrLanguage.CHT) {
			hwrInfo.lang = "2"; // 繁体
		} 
		hwrInfo.similar = ocrCapture.resolution;
		hwrInfo.text = ocrCapture.text;
		hwrInfo.hwrNum = ocrCapture.count;
		hwrRoot.hwrInfo = hwrInfo;
	}

	/**
	 * 获取单例
	 * 
	 * @return 单例
	 */
	public static BJCAAnySignOCRObj getSingleton() {
		if (instance == null) {
			synchronized (BJCAAnySignOCRObj.class) {
				if (instance == null) {
					instance = new BJCAAnySignOCRObj();
				}
			}
		}

		return instance;
	}

	/**
	 * 判断网络是否可用
	 * 
	 * @param context
	 *            上下文参数
	 * @return 网络是否可用
	 */
	public boolean isNetworkAvailable(Context context) {

		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Prints each network entry's state and type to standard output, and returns true at the
		// first one that is connected.
		if (connectivity == null) {
			return false;
		} else {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					System.out.println(i + "===状态===" + info[i].getState());
					System.out.println(i + "===类型===" + info[i].getTypeName());
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * 获取识别
	 * 
	 * @param strokes
	 *            笔画
	 * @param bwStr
	 *            待比对的文本
	 * @return 字符串
	 */
	public String recognition(StringBuilder strokes, String bwStr) {

		String str = "";
		// Null or empty input returns a plain English message instead of one of the code fields,
		// so callers that compare against the codes must handle this case separately.
		if (strokes == null || strokes.toString().equals("")) {
			return "Identification parameter is empty";
		}
		// The stroke text is split on commas, and each piece is sent as its own string element.
		hwrInfo.strokes = strokes.toString().split(",");
		hwrInfo.hwrNum = ocrCapture.count;


		hwrRoot.hwrInfo = hwrInfo;
		Gson gson = new Gson();
		String gsonStr = gson.toJson(hwrRoot, BJCAAnySignHWRRoot.class);
		
		String temp = (String) BJCAAnySignHttpUtil.post(ocrCapture.IPAddress, gsonStr);
		BJCAAnySignHWRResult hwrResult = gson.fromJson(temp,
				BJCAAnySignHWRResult.class);
		if (hwrResult != null) {
			// result holds decimal character codes, with "0" ending each candidate. Example:
			// ["65","66","0"] builds "AB" and returns SUCCESS only if bwStr is "AB"; otherwise the
			// buffer is reset for the next candidate. Characters after the last "0" are never
			// compared.
			if (hwrResult.errCode.equals(SUCCESS)) {
				String[] arrays = hwrResult.result;
				for (int i = 0; i < arrays.length; i++) {
					if (arrays[i].equals("0")) {
						if (bwStr.equals(str)) {
							return SUCCESS;
						} else {
							str = "";
						}
					} else {
						str = str + String.valueOf((char) (Integer.parseInt(arrays[i])));
					}
				}
			}else{
				// Service codes are passed back unchanged, except the connection exception, which
				// becomes RECOGNITION_FALSE. Unknown codes also fall through to RECOGNITION_FALSE.
				if(hwrResult.errCode.equals(FORM_ERROR)){
					return FORM_ERROR;
				}else if(hwrResult.errCode.equals(INCOMPLETE_DATA_ITEM)){
					return INCOMPLETE_DATA_ITEM;
				}else if(hwrResult.errCode.equals(DATA_CANNOT_PARSED)){
					return DATA_CANNOT_PARSED;
				}else if(hwrResult.errCode.equals(SERVICE_SYSTEM_EXCEPTION)){
					return SERVICE_SYSTEM_EXCEPTION;
				}else if(hwrResult.errCode.equals(RECOGNITION_RESULT_EMPTY)){
					return RECOGNITION_RESULT_EMPTY;
				}else if(hwrResult.errCode.equals(CONNECTION_SERVICE_TIMEOUT)){
					return CONNECTION_SERVICE_TIMEOUT;
				}else if(hwrResult.errCode.equals(CONNECTION_RECOGNITION_EXCEPTION)){
					return RECOGNITION_FALSE;
				}
			}
		}

		// Also reached when the call succeeded but no candidate matched, and when the reply parsed
		// to null.
		return RECOGNITION_FALSE;
	}

	/**
	 * 设置识别捕捉画笔的配置
	 */
	public void setOCRCapture(BJCAAnySignOCRCapture ocrCapture) {
		try {
			this.ocrCapture = ocrCapture;
			// Encodes the caller's text in place, so passing the same capture object twice encodes
			// it twice.
			this.ocrCapture.text = Base64.encodeToString(this.ocrCapture.text.getBytes("UTF-8"),
                    Base64.NO_WRAP);
			hwrRoot.userID = ocrCapture.appID;
			hwrRoot.serviceID = ocrCapture.serviceID;
			// Every language other than CHT is sent as "1".
			hwrInfo.lang = ocrCapture.language == BJCAAnySignOCRCapture.OcrLanguage.CHT ? "2" : "1";
			hwrInfo.similar = ocrCapture.resolution;
			hwrInfo.text = ocrCapture.text;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
