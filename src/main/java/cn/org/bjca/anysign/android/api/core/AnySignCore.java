/*
 * Drives one signing session. The document bytes, a digits-only serial and a list of sign objects
 * (each with optional comments) live in the shared AnySignSealMemcache. A SignDialog opens for one
 * sign or comment at a time, and most calls answer with an int code where 0 means success. Guarded
 * methods first check the initialized flag, which the constructor sets and release clears. The
 * confirm listeners write captured images back through package-level fields, and signed objects
 * can be encrypted with user credentials, stored and restored later.
 */
package cn.org.bjca.anysign.android.api.core;

import android.content.Context;
import android.util.SparseArray;

import cn.org.bjca.anysign.android.api.Interface.OnSealSignResultListener;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.config.PermissionList;
import cn.org.bjca.anysign.core.UI.SignatureSpan;
import cn.org.bjca.anysign.android.api.core.core.bean.DataObjDescripter;
import cn.org.bjca.anysign.android.api.core.core.bean.seal.SealOriginal;
import cn.org.bjca.anysign.android.api.core.domain.DataType;
import cn.org.bjca.anysign.android.api.core.domain.SealSignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;
import cn.org.bjca.anysign.android.api.core.util.Checksum;
import cn.org.bjca.anysign.android.api.core.util.SealRecorder;
import cn.org.bjca.anysign.android.api.core.util.codec.BytesEncoder;
import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;
import cn.org.bjca.anysign.android.api.storage.AnySignStore;
import cn.org.bjca.anysign.core.BJCAAnySignOCRCapture;
import cn.org.bjca.anysign.core.BJCAAnySignOCRObj;

import com.bjca.xinshoushu.utils.EncryptEngine;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AnySignCore {
	/**
	 * Clears the config buffer and converts the fixed 164 x 41 dp seal size to pixels once, so
	 * every dialog opened later gets the same size. Missing permissions are logged as a boxed
	 * table. The list is then handed to PermissionList, even when it is null or empty, before the
	 * object counts as initialized.
	 */
	protected AnySignCore(Context context) {
		this.context = context;
		sealCache = AnySignSealMemcache.getInstance();
		configManager = ConfigManager.getInstance(context);
		configManager.clearBuffer();
		sealWidthPx = configManager.getFlexablePxSize(SEAL_WIDTH_DP);
		sealHeightPx = configManager.getFlexablePxSize(SEAL_HEIGHT_DP);
		ArrayList<String> disabledPermissionList = configManager.getUnsupportedPermissions();
		if ( disabledPermissionList != null && disabledPermissionList.size() != 0 ) {
			AnySignLogger.w("--------------------------------------------------------");
			// Padding each text to 55 characters before the trailing bar lines up the right border
			// of the table.
			AnySignLogger.w(String.format("%-55s|\n", "| AnySign requires permissions:"));
			AnySignLogger.w(String.format("%-55s|\n", "| (lack of any one of those may cause function loss)"));
			AnySignLogger.w("--------------------------------------------------------");
			String rows = "";
			String permission;
			Iterator<String> iterator = disabledPermissionList.iterator();
			while(iterator.hasNext()) {
				permission =  iterator.next();
				rows = rows + String.format("%-55s|\n", "| " + permission);
			}
			AnySignLogger.w(rows);
			AnySignLogger.w("--------------------------------------------------------");
			AnySignLogger.saveLogIfDebug(rows, true);
		}
		PermissionList.setUnsupportedList(disabledPermissionList);
		initialized = true;
	}
	//将当前印章数据加密后保存，没有任何已签数据时返回false
	private boolean saveSealData() {
		AnySignStore anySignStore = AnySignStore.getInstance(context);
		ArrayList<SealSignObj> sealSignArray = sealCache.getSignObjList();
		// A record is written only when at least one sign object holds Content. With an empty list
		// or nothing signed, the method returns false and touches no storage.
		boolean noneSigned = true;
		for ( int i = 0; i < sealSignArray.size(); i++ ) {
			if ( sealSignArray.get(i).Content != null ) {
				noneSigned = false;
				break;
			}
		}
		if ( noneSigned ) {
			return false;
		}
		try {
			Gson gson = new Gson();
			String userId = this.userId;
			SealDataContainer sealDataContainer = new SealDataContainer();
			for ( int i = 0; i < sealSignArray.size(); i++ ) {
				sealDataContainer.addSignObj(sealSignArray.get(i));
			}
			// The old record for this user is deleted first. The container is then saved as JSON,
			// encrypted with encryptKey, under a descriptor derived from its class.
			anySignStore.delete(userId, true, false);
			anySignStore.save(userId, DataObjDescripter.getDescriptionFromClass(sealDataContainer.getClass()),
					EncryptEngine.bjcaEncrypt(gson.toJson(sealDataContainer).getBytes(), this.encryptKey.getBytes()), false, false);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure in serializing, encrypting or storing is marked as failed in the store
			// and becomes false.
			anySignStore.markFailed(this.userId, false, true, true);
			return false;
		}
	}
	@Deprecated
	protected void setContext(Context context) {
		if ( context != null ) {
			this.context = context;
			configManager.setContext(context);
		}
	}
	protected void setResultListener(OnSealSignResultListener resultListener) {
		sealCache.setResultListener(resultListener);
	}
	/**
	 * Credentials are stored before saving, so they stay in place even when 31000902 comes back.
	 * That code is also returned when nothing is signed yet, because saveSealData then returns
	 * false. A null or empty id or password gives 31000901 and keeps the old credentials.
	 */
	protected int setUserCredentials( String userid, String passwd ) {
		if ( !initialized ) {
			return 31000101;
		}
		if ( userid == null || passwd == null || userid.equals("") || passwd.equals("") ) {
			return 31000901;
		}
		this.userId = userid;
		this.encryptKey = passwd;
		if ( saveSealData() ) {
			return 0;
		} else {
			return 31000902;
		}
	}
	/**
	 * The document can be set only once per session, until resetState or release clears
	 * documentSet. The bytes are wrapped in a SealOriginal with a null second argument.
	 */
	protected int setDocument(byte[] documentStream) {
		if ( !initialized ) {
			return SealSignAPI.ERROR_API_NOT_INITED;
		}
		if ( documentSet ) {
			return SealSignAPI.ERROR_ORIGINAL_ALREADY_SET;
		}
		if ( documentStream == null || documentStream.length == 0 ) {
			return SealSignAPI.ERROR_NULL_ORIGINAL_CONTENT;
		}
		SealOriginal sealOriginal = new SealOriginal(documentStream, null);
		sealCache.setOriginal(sealOriginal);
		documentSet = true;
		return 0;
	}
	protected int setSerial(String serial) {
		if ( !initialized ) {
			return SealSignAPI.ERROR_API_NOT_INITED;
		}
		if ( serial == null || serial.equals("") ) {
			return SealSignAPI.ERROR_NULL_CHANNEL;
		}
		//不能超过20个字符
		if ( serial.length() > MAX_SERIAL_LENGTH ) {
			return SealSignAPI.ERROR_ILLEGAL_CHANNEL;
		}
		//不能有字母
		Pattern pattern = Pattern.compile("(?i)[a-z]");
		Matcher matcher = pattern.matcher(serial);	
		if ( matcher.find() ) {
			return SealSignAPI.ERROR_ILLEGAL_CHANNEL;
		}
		sealCache.setSerial(serial);
		serialSet = true;
		return 0;
	}
	/**
	 * Sign objects are keyed by signIndex. An object whose index is already listed replaces the
	 * old one at the same position; otherwise it is appended.
	 */
	protected int setSignObject(SealSignObj sealSignObj, SignatureType signType) {
		if ( !initialized ) {
			return SealSignAPI.ERROR_API_NOT_INITED;
		}
		if ( sealSignObj == null ) {
			return SealSignAPI.ERROR_SIGNATURE_CONFIG_WRONG_INDEX;
		}
		if ( sealSignObj.Signer == null ) {
			return SealSignAPI.ERROR_SIGNATURE_CONFIG_NULL_SIGNER;
		}
		sealSignObj.setSignType(signType);
		if ( sealSignObj.signIndex < 0 ) {
			return SealSignAPI.ERROR_SIGNATURE_CONFIG_WRONG_INDEX;
		}
		ArrayList<SealSignObj> sealSignArray = sealCache.getSignObjList();
		int count = sealSignArray.size();
		for ( int i = 0; i < count; i++ ) {
			SealSignObj item = sealSignArray.get(i);
			if ( item.signIndex == sealSignObj.signIndex ) {
				sealSignArray.set(i, sealSignObj);
				return 0;
			}
		}
		sealSignArray.add(sealSignObj);
		return 0;
	}
	/**
	 * A comment attaches only to a sign object already registered with the same signIndex. In that
	 * object's RemarkArray, created on first use, a comment with the same commentIndex is
	 * replaced; otherwise the new one is appended.
	 */
	protected int setComment(SealCommentObj sealCommentObj) {
		if ( !initialized ) {
			return SealSignAPI.ERROR_API_NOT_INITED;
		}
		if ( sealCommentObj == null ) {
			return SealSignAPI.ERROR_SIGNATURE_CONFIG_WRONG_INDEX;
		}
		if (sealCommentObj.signIndex < 0 || sealCommentObj.commentIndex < 0) {
			return SealSignAPI.ERROR_SIGNATURE_CONFIG_WRONG_INDEX;
		}
		ArrayList<SealSignObj> sealSignArray = sealCache.getSignObjList();

		int sealSignArrayCount = sealSignArray.size();
		for (int i = 0; i < sealSignArrayCount; i++) {
			if (sealSignArray.get(i).signIndex == sealCommentObj.signIndex) {
				if ( sealSignArray.get(i).RemarkArray == null ) {
					sealSignArray.get(i).RemarkArray = new ArrayList<SealCommentObj>();
				}
				ArrayList<SealCommentObj> remarkList = sealSignArray.get(i).RemarkArray;
				int remarkCount = remarkList.size();
				for ( int j = 0; j < remarkCount; j++ ) {
					if ( remarkList.get(j).commentIndex == sealCommentObj.commentIndex ) {
						remarkList.set(j, sealCommentObj);
						return 0;
					}
				}
				remarkList.add(sealCommentObj);
				return 0;
			}
		}
		return SealSignAPI.ERROR_SIGNATURE_CONFIG_WRONG_INDEX;
	}
	/**
	 * Checks run in this order: unknown signIndex, then existing Content, then empty data. The
	 * data is encoded with BytesEncoder and stored under objID + 600, so objID 5 becomes evidence
	 * id 605. The code from addPointsEvidence is returned as is.
	 */
	protected int addHashEvidence(int signIndex, int objID, byte[] data, DataType dataType) {
		if ( !initialized ) {
			return SealSignAPI.ERROR_API_NOT_INITED;
		}
		ArrayList<SealSignObj> sealSignArray = sealCache.getSignObjList();

		SealSignObj sealSignObj = null;

		int count = sealSignArray.size();
		for ( int i = 0; i < count; i++ ) {
			SealSignObj item = sealSignArray.get(i);
			if ( item.signIndex == signIndex ) {
				sealSignObj = item;
				break;
			}
		}
		if ( sealSignObj == null ) {
			return SealSignAPI.ERROR_WRONG_SIGNINDEX;
		}
		if ( sealSignObj.Content != null ) {
			return SealSignAPI.ERROR_SIGNATURE_HAVE_CONTENT;
		}
		if ( data == null || data.length <= 0 ) {
			return SealSignAPI.ERROR_ADD_EVIDENCE_NULL_CONTENT;
		}
		return sealSignObj.addPointsEvidence(sealSignObj, objID + 600, BytesEncoder.encode(data), dataType, "hash/evidence");
	}
	/**
	 * Only one dialog may be open at a time. signInProgress is set after show succeeds and is
	 * cleared by the listener's onConfirm or onCancel.
	 */
	protected int startSignSeal(int signIndex) {
		if ( !initialized ) {
			return SealSignAPI.ERROR_API_NOT_INITED;
		}
		if ( signInProgress ) {
			return SealSignAPI.ERROR_DIALOG_IS_REPEAT_CALL;
		}
		ArrayList<SealSignObj> sealSignArray = sealCache.getSignObjList();
		currentSignObj = null;
		titleSpanValid = true;
		for ( SealSignObj sealSignObj : sealSignArray ) {
			if ( sealSignObj.signIndex == signIndex ) {
				currentSignObj = sealSignObj;
				if ( currentSignObj.title != null ) {
					// The span is an inclusive character range. For a four-character title,
					// offsets 1 to 3 pass, while a start below 0, a start after the end, or an end
					// of 4 fail. A null title skips the check.
					if (currentSignObj.titleSpanFromOffset < 0 ||
							(currentSignObj.titleSpanFromOffset > currentSignObj.titleSpanToOffset) ||
							(currentSignObj.titleSpanToOffset >= currentSignObj.title.length())) {
						titleSpanValid = false;
					} else {
						titleSpanValid = true;
					}
				}
				break;
			}
		}
		if (currentSignObj == null) {
			return SealSignAPI.ERROR_WRONG_SIGNINDEX;
		}
		if (!titleSpanValid) {
			return 31000405;
		}
		// SIGN_TYPE_SIGN hands off to SealRecorder without a dialog. SIGN_TYPE_SIGN_COMMENT opens
		// a SignDialog with the spans cached for this signIndex, or null if there are none. Any
		// other type does nothing and still returns 0.
		switch ( currentSignObj.getSignType() ) {
		case SIGN_TYPE_SIGN:
			if ( sealCache == null ) {
				return 31000412;
			}
			SealRecorder.startSign(context, signIndex, "sds");
			break;
		case SIGN_TYPE_SIGN_COMMENT:
			resultListener = sealCache.getResultListener();
			signDialog = new SignDialog(currentSignObj.mass_dlg_type, context, currentSignObj, configManager, uiCache.get(signIndex), sealWidthPx, sealHeightPx);
			try {
				signDialog.show();
				signInProgress = true;
			} catch (Throwable throwable) {
				String s = throwable.getMessage();
				if (s != null) {
					AnySignLogger.w_full(s);
				}
				if (throwable instanceof OutOfMemoryError) {
					if (resultListener != null) {
						signResult = new SealSignResult();
						signResult.signIndex = signIndex;
						signResult.signType = SignatureType.SIGN_TYPE_SIGN_COMMENT;
						signResult.resultCode = SealSignAPI.ERROR_OUT_OF_MEMORY;
						resultListener.onSignResult(signResult);
					}
				}
			}
			signDialog.setOnConfirmListener(new SignConfirmListener(this, signIndex));
			break;
		default:;
		}
		return 0;
	}
	protected int startComment(int signIndex, int commentIndex) {
		//限制调用频率
		if ( System.currentTimeMillis() - lastActionTime < MIN_ACTION_INTERVAL_MS ) {
			return 31000908;
		}
		// The time is stored before the other checks, so even a call rejected for being
		// uninitialized or during an open dialog restarts the 1000 ms window. A second call 400 ms
		// later returns 31000908.
		lastActionTime = System.currentTimeMillis();
		if ( !initialized ) {
			return SealSignAPI.ERROR_API_NOT_INITED;
		}
		if ( signInProgress ) {
			return SealSignAPI.ERROR_DIALOG_IS_REPEAT_CALL;
		}
		resultListener = sealCache.getResultListener();
		ArrayList<SealSignObj> sealSignArray = sealCache.getSignObjList();
		currentCommentObj = null;
		currentSignObj = null;
		// A comment is found by signIndex and commentIndex together, and both current objects are
		// set as a pair for CommentConfirmListener.
		for ( SealSignObj sealSignObj : sealSignArray ) {
			if ( sealSignObj.signIndex == signIndex ) {
				if ( sealSignObj.RemarkArray == null ) {
					sealSignObj.RemarkArray = new ArrayList<SealCommentObj>();
				}
				for ( SealCommentObj sealCommentObj: sealSignObj.RemarkArray ) {
					if ( sealCommentObj.commentIndex == commentIndex ) {
						currentSignObj = sealSignObj;
						currentCommentObj = sealCommentObj;
						break;
					}
				}
			}
		}
		if ( currentCommentObj == null ) {
			return SealSignAPI.ERROR_WRONG_SIGNINDEX;
		}
		signDialog = new SignDialog(currentSignObj.mass_dlg_type, context, currentSignObj, configManager, uiCache.get(commentIndex), sealWidthPx, sealHeightPx);
		try {
			signDialog.show();
			signInProgress = true;
		} catch (Throwable throwable) {
			String s = throwable.getMessage();
			if (s != null) {
				AnySignLogger.w_full(s);
			}
			if (throwable instanceof OutOfMemoryError) {
				if (resultListener != null) {
					signResult = new SealSignResult();
					signResult.signIndex = signIndex;
					signResult.commentIndex = commentIndex;
					signResult.signType = SignatureType.SIGN_TYPE_COMMENT;
					signResult.resultCode = SealSignAPI.ERROR_OUT_OF_MEMORY;
					resultListener.onSignResult(signResult);
				}
			}
		}
		//绑定监听器
		signDialog.setOnConfirmListener(new CommentConfirmListener(this, commentIndex, signIndex));
		return 0;
	}
	//检查是否ready to sign，如果不是ready状态，返回错误码，如果是ready状态，直接返回0
	protected int checkReadyToSign() {
		if ( !initialized ) {
			return SealSignAPI.ERROR_API_NOT_INITED;
		}
		// Checks run in a fixed order: initialized, document, serial, then objects. A session
		// missing both document and serial therefore reports the document first.
		if ( !documentSet ) {
			return SealSignAPI.ERROR_NULL_ORIGINAL_CONTENT;
		}
		if ( !serialSet ) {
			return SealSignAPI.ERROR_NULL_CHANNEL;
		}
		ArrayList<SealSignObj> sealSignArray = sealCache.getSignObjList();
		int signCount = sealSignArray.size();
		boolean anySigned = false;
		// Any unsigned object or comment marked nessesary fails at once, while unsigned optional
		// items are allowed. With A signed and B unsigned but optional, the result is 0; with only
		// B, it is ERROR_GENREQUEST_NULL_SIGN. Empty RemarkArray lists are created as a side
		// effect.
		for ( int i = 0; i < signCount; i++ ) {
			SealSignObj sealSignObj = sealSignArray.get(i);
			if ( sealSignObj.Content == null ) {
				if ( sealSignObj.nessesary == true ) {
					return SealSignAPI.ERROR_GENREQUEST_WRONG_CONFIG;
				}
			} else {
				anySigned = true;
			}
			if ( sealSignObj.RemarkArray == null ) {
				sealSignObj.RemarkArray = new ArrayList<SealCommentObj>();
			}
			ArrayList<SealCommentObj> remarkArray = sealSignObj.RemarkArray;
			int remarkArrayCount = remarkArray.size();
			for ( int j = 0; j < remarkArrayCount; j++ ) {
				SealCommentObj sealCommentObj = remarkArray.get(j);
				if ( sealCommentObj.Content == null ) {
					if ( sealCommentObj.nessesary == true ) {
						return SealSignAPI.ERROR_GENREQUEST_WRONG_CONFIG;
					}
				}
			}
		}
		if ( anySigned == false ) {
			return SealSignAPI.ERROR_GENREQUEST_NULL_SIGN;
		}
		return 0;
	}
	/**
	 * Streams come in pairs: a checksum-encoded class descriptor, then the encrypted JSON, which
	 * is decrypted with the password bytes. With four streams, the pairs at 0 and 2 are read and
	 * the container from the last pair is used. An unpaired trailing stream is skipped.
	 */
	protected int restoreSealData(String userId, String passwd) {
		if ( !initialized ) {
			return 31000101;
		}
		if ( userId == null || passwd == null ) {
			return 31000903;
		}
		try {
			AnySignStore anySignStore = AnySignStore.getInstance(context);
			Gson gson = new Gson();
			byte[][] sealDataStreams = anySignStore.load(userId);
			if ( sealDataStreams == null ) {
				return 31000903;
			}
			byte[] keyBytes = passwd.getBytes();
			// Spans, bitmap buffer and hint serial are cleared before decoding, so they are gone
			// even if the restore later fails.
			uiCache.clear();
			//清图片数据
			configManager.setBitmapBuffer(null);
			configManager.setHintSerial(null);

			SealDataContainer sealDataContainer = new SealDataContainer();
			for ( int i = 0; i < sealDataStreams.length - 1; i+=2 ) {
				int sealDataDescriptor = Checksum.toInt(sealDataStreams[i]);
				String sealDataJsonStr = new String(EncryptEngine.bjcaDecrypt(sealDataStreams[i + 1], keyBytes));
				sealDataContainer = (SealDataContainer) gson.fromJson(sealDataJsonStr, DataObjDescripter.getClassFromDescription(sealDataDescriptor));
			}
			if (!sealDataContainer.getSignObjList().isEmpty()) {
				ArrayList<SealSignObj> sealSignObjArrayList = sealDataContainer.getSignObjList();
				for (int i = 0; i < sealSignObjArrayList.size(); i++) {
					// Restored objects overwrite cached ones by list position, not by signIndex.
					sealCache.getSignObjList().set(i, sealSignObjArrayList.get(i));
				}
			}
			this.userId = userId;
			this.encryptKey = passwd;
			this.initialized = true;
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 31000903;
		}
	}
	protected int deleteUserData(String userId) {
		if ( !initialized ) {
			return 31000101;
		}
		AnySignStore anySignStore = AnySignStore.getInstance(context);
		return anySignStore.deleteById(userId);
	}
	protected int syncUserData(String userId) {
		if ( !initialized ) {
			return 31000101;
		}
		AnySignStore anySignStore = AnySignStore.getInstance(context);
		return anySignStore.delete(userId, true, true);
	}
	/**
	 * Unlike the other storage calls, this one does not check initialized.
	 */
	protected boolean isUserRegistered(String userId) {
		AnySignStore anySignStore = AnySignStore.getInstance(context);
		return anySignStore.exists(userId);
	}
	/**
	 * Any failing readiness code turns into null, so a caller that needs the reason must call
	 * checkReadyToSign itself.
	 */
	protected Object buildMsdsUploadData() {
		if ( checkReadyToSign() == 0 ) {
			return GenUtil.getMSDSUploadDataGram(context, configManager, sealCache);
		} else {
			return null;
		}
	}
	/**
	 * The capture goes to the process-wide OCR singleton, with no initialized check.
	 */
	public int setOCRCapture(BJCAAnySignOCRCapture ocrCapture) {
		BJCAAnySignOCRObj.getSingleton().setOCRCapture(ocrCapture);
		return 0;
	}
	/**
	 * Ends a session but keeps the object usable. initialized and the context stay, while
	 * document, serial, cached objects, spans and listener are dropped, so setDocument works
	 * again.
	 */
	protected void resetState() {
		documentSet = false;
		serialSet = false;
		sealCache.clearAll();
		uiCache.clear();
		configManager.setBitmapBuffer(null);
		configManager.setHintSerial(null);
		currentSignObj = null;
		currentCommentObj = null;
		resultListener = null;
	}
	/**
	 * Unlike resetState, this clears initialized, so guarded methods return a not-initialized
	 * code. It also drops the context and recycles the config manager.
	 */
	protected void release() {
		initialized = false;
		documentSet = false;
		serialSet = false;
		titleSpanValid = true;
		sealCache.clearAll();
		uiCache.clear();
		configManager.setBitmapBuffer(null);
		configManager.setHintSerial(null);
		currentSignObj = null;
		currentCommentObj = null;
		resultListener = null;
		this.context = null;
		if ( configManager!=null ) configManager.recycle();
	}
	protected String getVersion() {
		return VERSION;
	}

	private static final int SEAL_WIDTH_DP = 164;
	private static final int SEAL_HEIGHT_DP = 41;
	private static final int MAX_SERIAL_LENGTH = 20;

	/**
	 * Set together by setUserCredentials or restoreSealData. saveSealData uses them as store key
	 * and encryption key.
	 */
	private String userId;
	private String encryptKey;
	private AnySignSealMemcache sealCache;
	private ConfigManager configManager;

	/**
	 * Package-level fields are read and written by the confirm listeners.
	 */
	OnSealSignResultListener resultListener;

	boolean signInProgress = false;
	boolean initialized = false;
	private boolean documentSet = false;
	private boolean serialSet = false;
	private boolean titleSpanValid = true;
	SignDialog signDialog;
	private Context context;
	//当前正在签,评论的印章对象
	SealSignObj currentSignObj = null;
	SealCommentObj currentCommentObj = null;

	/**
	 * UI spans keyed by index, cleared on restore, reset and release.
	 */
	private SparseArray<SignatureSpan[]> uiCache = new SparseArray<SignatureSpan[]>();

	//最小A行为时间间隔
	private static final int MIN_ACTION_INTERVAL_MS = 1000;

	private int sealWidthPx;
	private int sealHeightPx;
	private long lastActionTime = 0;

	private final String VERSION = "AnySignMiniCoreV2.4.6";
	//因为中间回调产生，所以，需要暂存
	SealSignResult signResult;
}
