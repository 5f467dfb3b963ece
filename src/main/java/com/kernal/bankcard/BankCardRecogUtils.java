/*
 * Runs a native recognizer that reads a bank card number and cardholder name from an NV21 camera
 * frame, and looks up bank details by ID, but hands out the text only after an authorization check
 * passes. Each public lookup first chooses authorization content: the copy under
 * AndroidWT/BankCard on external storage is kept only when its project fields match the bundled
 * asset "bankcard/authmode.lsc", otherwise the asset is used. If that content enables project mode
 * "14", the package name, app label and company_name string resource are checked against it with
 * the caller's user code. Otherwise a device-bound activation is checked through a stored
 * authorization file or a database record. Failures come back as error-code strings in the
 * returned arrays, not as exceptions.
 */
package com.kernal.bankcard;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.kernal.bankcard.lisence.CDKey;
import com.kernal.bankcard.lisence.Common;
import com.kernal.bankcard.lisence.DeviceFP;
import com.kernal.bankcard.lisence.ProcedureAuthOperate;
import com.kernal.bankcard.lisence.SqliteHelperUtils;
import com.kernal.bankcard.lisence.TimeService;
import com.kernal.bankcard.lisence.WintoneLSCOperateTools;
import com.kernal.bankcard.lisence.WintoneLSCXMLInformation;
import com.wintone.cipher.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kernal.bankcard.android.BankCardAPI;

/**
 * Holds the native API handle, the cached authorization results and the device identifiers that
 * the recognition and bank-info lookups share.
 */
public class BankCardRecogUtils {
	private BankCardAPI api;
	private RecogParameterMessage recogParams;
	private ResultMessage resultMessage;
	private ModeAuthFileResult modeAuthResult;
	private ModeAuthFileResult assetModeAuthResult;
	/**
	 * simId, androId and deviceId are filled only by the device-bound branch of getRecogResult.
	 * getBankInfo reuses them to build its machine number, so before any such call they are still
	 * empty strings.
	 */
	private String simId = "";
	private String androId = "";
	private String deviceId = "";
	/**
	 * Static, so every instance shares it. It starts at -10012, authConn overwrites it with the
	 * service's answer, and both device-bound branches report it when activation fails.
	 */
	private static int ReturnAuthority = -10012;
	private static String query_old_lsc = "select * from old_lsc where _id=1";

	/**
	 * When false, the external-storage authorization file is ignored and only the bundled asset is
	 * read.
	 */
	public static boolean isUpdateLSC = true;

	private Common common = new Common();
	private String bankCardPath = common.getSDPath() + "/AndroidWT/BankCard/";
	private String rootPath = common.getSDPath() + "/AndroidWT/";
	private int random = 0;
	/**
	 * Set once the project check reports expiry (-10090). Nothing in this class resets it, so
	 * later successful recognitions can still show the expiry toast.
	 */
	private boolean only_one = false;

	private Context context;

	/**
	 * The TimeService intent is static, so the service is started only by the first instance in
	 * the process; later instances skip it.
	 */
	public BankCardRecogUtils(Context context) {
		this.context = context;
		api = new BankCardAPI();
		resultMessage = new ResultMessage();
		modeAuthResult = new ModeAuthFileResult();
		assetModeAuthResult = new ModeAuthFileResult();
		recogParams = new RecogParameterMessage();
		if(service == null){
			service = new Intent(context, TimeService.class);
			context.startService(service);
		}
	}

	/**
	 * Returns five slots: [0] the native return code, [1] the card number, [2] an authorization
	 * error code, [3] the name and [4] orientation[0]. Recognition always runs before the
	 * authorization check, so edges, orientation and picNum are filled either way; when
	 * authorization fails only [1] and [3] stay null.
	 */
	public String[] getRecogResult(byte[] imgData, int width, int height,
			int[] edges, int[] orientation, int[] picNum,
			String userCode) {
		char[] recogResult, name;
		recogResult = new char[30];
		name = new char[30];
		String[] resultStrings = new String[5];
		// recogResult and name are fixed 30-char buffers, and 30 is passed as the capacity the
		// native side may write into.
		int ReturnCode = api.RecognizeNV21(imgData, width, height,
				edges, recogResult, 30, orientation, picNum, name);

		resultStrings[0] = String.valueOf(ReturnCode);
		resultStrings[4] = String.valueOf(orientation[0]);

		/**
		 * 授权模块
		 * 
		 * */
		String filepath = readSDCardFile();// 读取SD卡中制定目录的授权文件
		// Despite the variable name, filepath holds file content: readSDCardFile and readAssetFile
		// both return text, and ReadAuthFile parses that text.
		ModeAuthFileOperate modeAuthFileOperate = new ModeAuthFileOperate();
		if (filepath != null && isUpdateLSC) {
			modeAuthResult = modeAuthFileOperate.ReadAuthFile(filepath);
			assetModeAuthResult = modeAuthFileOperate
					.ReadAuthFile(readAssetFile(context.getAssets(),
							"bankcard/authmode.lsc"));
			// With the asset in project mode, the external copy survives only if closing date, app
			// name, company name, package name, version and devcode all equal the asset's. Any
			// mismatch deletes the file and falls back to the asset below.
			if (assetModeAuthResult.isCheckPRJMode("14")) {
				if (!(modeAuthResult.prjmode_closingdate[0]
						.equals(assetModeAuthResult.prjmode_closingdate[0])
						&& modeAuthResult.prjmode_app_name[0]
								.equals(assetModeAuthResult.prjmode_app_name[0])
						&& modeAuthResult.prjmode_company_name[0]
								.equals(assetModeAuthResult.prjmode_company_name[0])
						&& modeAuthResult.prjmode_packagename[0]
								.equals(assetModeAuthResult.prjmode_packagename[0])
						&& modeAuthResult.prjmode_version[0]
								.equals(assetModeAuthResult.prjmode_version[0]) && modeAuthResult.devcode
							.equals(assetModeAuthResult.devcode))) {
					StringBuilder sb = new StringBuilder(bankCardPath);
					sb.append("authmode.lsc");

					File file = new File(sb.toString());
					if (file.exists()) {
						file.delete();
						System.out.println("删除项目授权文件");
						filepath = null;
					}
				}
			} else {
				// The asset is not in project mode, so its content replaces the external copy for
				// this call.
				filepath = readAssetFile(context.getAssets(),
						"bankcard/authmode.lsc");
			}
		}
		if (filepath == null) {
			filepath = readAssetFile(context.getAssets(),
					"bankcard/authmode.lsc");
		}
		modeAuthResult = modeAuthFileOperate.ReadAuthFile(filepath);
		// Stays 0 unless the authorization content or recogParams asks for a device-type check. A
		// nonzero result from isAllowDevTypeAndDevCode withholds the text even when the project
		// check passes.
		int isCheckSDK = 0;
		if (modeAuthResult.isCheckDevType("14")
				|| recogParams.isCheckDevType) {
			isCheckSDK = modeAuthResult.isAllowDevTypeAndDevCode(
					"14", recogParams.devcode);
		}
		if (filepath != null
				&& modeAuthResult.isCheckPRJMode("14")) {

			String pkName = context.getPackageName();
			// 获取程序名称
			PackageInfo packageInfo = null;

			// 获取包的信息
			try {
				// 获取包的信息
				packageInfo = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {

			}

			String app_name = packageInfo.applicationInfo
					.loadLabel(context.getPackageManager())
					.toString();

			String compay_name;
			try {
				int id = context.getResources().getIdentifier("company_name",
						"string", context.getPackageName());
				compay_name = context.getResources().getString(id);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
				compay_name = "Example Vendor";
			}
			// Early return leaves only [0] and [4] filled and [2] empty, so callers cannot tell
			// this case from a project failure by slot 2 alone.
			if (app_name == null || compay_name == null) {
				return resultStrings;
			}

			resultMessage.ReturnAuthority = modeAuthResult.isCheckPRJOK(
					"14", userCode, pkName, app_name,
					compay_name);
			// Expiry (-10090) is turned into success so recognition keeps working, and only_one
			// marks that the warning toast may be shown.
			if (resultMessage.ReturnAuthority != 0) {
				if (resultMessage.ReturnAuthority == -10090) {// 授权过期
					resultMessage.ReturnAuthority = 0;
					only_one = true;
				} else {
					resultStrings[2] = String
							.valueOf(resultMessage.ReturnAuthority);
				}
			}
			if (resultMessage.ReturnAuthority == 0 && isCheckSDK == 0) {

				// Joins all 30 chars, including the unused NUL padding. trim() then removes it
				// because NUL sorts below space; for example "6222…" followed by NULs becomes just
				// the digits.
				for (int i = 0; i < 30; i++) {
					if (i == 0) {

						resultStrings[1] = String.valueOf(recogResult[i]);

						resultStrings[3] = String.valueOf(name[i]);

					} else {
						resultStrings[1] = String.valueOf(resultStrings[1])
								+ recogResult[i];
						resultStrings[3] = String.valueOf(resultStrings[3])
								+ name[i];

					}
				}
				resultStrings[1] = resultStrings[1].trim();
				resultStrings[3] = resultStrings[3].trim();
				// The expiry toast needs a successful native result ("0"), the expiry flag and a
				// mathRandom() result of exactly 1.
				if (resultStrings[0].equals("0") && only_one) {
					random = modeAuthResult.mathRandom();
					if (random == 1) {
						Toast.makeText(
								context,
								"您的授权已于"
										+ modeAuthResult.ExpiratioTime
										+ "到期，请更新授权，否则识别功能将停止使用！",
								Toast.LENGTH_LONG).show();
					}
				}

				return resultStrings;
			}
		} else {
			// Device-bound activation path, used when the content is not in project mode. Empty or
			// missing content goes to -10401 below.
			if (filepath != null && !filepath.equals("")) {
				boolean isReadSDK = false;
				try {
					TelephonyManager tm = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);
					// Appending "" turns a null identifier into the literal text "null" rather
					// than throwing later.
					deviceId = tm.getDeviceId() + "";
					androId = Settings.Secure.getString(
							context.getContentResolver(),
							Settings.Secure.ANDROID_ID)
							+ "";
					simId = tm.getSimSerialNumber() + "";

					// The machine number combines device ID, ANDROID_ID and SIM serial with
					// version "1.0". Every checkjhm call below compares an activation pair against
					// it.
					String MachineNO = new MachineCode().MachineNO("1.0",
							deviceId, androId, simId);
					CDKey cdKey = new CDKey();

					Common common = new Common();

					Context ctx = context;
					ProcedureAuthOperate authOperate = new ProcedureAuthOperate(
							ctx);
					String procedureAuthFilePath = authOperate
							.getOriginalAuthFilePathByProjectType("14");

					String sdPath = common.getSDPath();

					String wtLscPath = sdPath + "/AndroidWT/bankcard.lsc";
					File originalFile = new File(procedureAuthFilePath);
					File wtAuthFile = new File(wtLscPath);
					boolean b = false;
					String[] Authentication = { "", "", "", "" };
					DeviceFP deviceFP = new DeviceFP();

					// The stored authorization file takes priority. Fields [1] and [2] are checked
					// first, [3] must equal the device ID when DeviceFP has no ID, and fields [7],
					// [8] and [9] give a second chance when the first pair fails.
					if (originalFile.exists()) {

						try {
							Authentication = authOperate
									.readOriginalAuthFileContent(procedureAuthFilePath);
						} catch (Exception e) {
							e.printStackTrace();
						}
						b = cdKey.checkjhm(Authentication[2], MachineNO,
								Authentication[1]);

						if (deviceFP.deviceid == null
								|| deviceFP.deviceid.equals(" ")
								|| deviceFP.deviceid.equals("null")) {
							if (!deviceId.equals(Authentication[3])) {
								b = false;
							} else {
								deviceFP.deviceid = Authentication[3];
							}
						}
						if (b == false) {
							if (Authentication.length >= 8) {
								String cno_two = Authentication[8];
								if (cno_two != null) {
									String code_two = Authentication[7];
									if (code_two != null) {
										b = cdKey.checkjhm(cno_two, MachineNO,
												code_two);
									}
								}
								if (deviceFP.deviceid == null
										|| deviceFP.deviceid.equals(" ")
										|| deviceFP.deviceid.equals("null")) {
									if (!deviceId.equals(Authentication[9])) {
										b = false;
									} else {
										deviceFP.deviceid = Authentication[9];
									}
								}
							}
						}
					} else {
						// With no authorization file, the old_lsc row of wt.db is tried. If that
						// row is empty, a license is read keyed by the device ID, or by ANDROID_ID
						// when the device ID is missing.
						SqliteHelperUtils sqliteHelperUtils = new SqliteHelperUtils(
								context, "wt.db", 2);
						boolean old_lsc = true;
						String data = sqliteHelperUtils.queryData(
								query_old_lsc, null);
						if (data == null || data.equals("")) {
							old_lsc = false;
							System.out.println("读取授权文件");
							TelephonyManager tm1 = (TelephonyManager) context
									.getSystemService(Context.TELEPHONY_SERVICE);
							WintoneLSCXMLInformation information = null;
							if (tm1.getDeviceId() == null
									|| tm1.getDeviceId().equals("")) {
								information = WintoneLSCOperateTools
										.ReadAuthFile(Settings.Secure
												.getString(
														context.getContentResolver(),
														Settings.Secure.ANDROID_ID));
							} else {
								information = WintoneLSCOperateTools
										.ReadAuthFile(tm1.getDeviceId());
							}
							if (information == null) {
								b = false;
							} else {
								b = cdKey.checkjhm(information.anoString,
										MachineNO, information.snoString);
								if (deviceFP.deviceid == null
										|| deviceFP.deviceid.equals(" ")
										|| deviceFP.deviceid.equals("null")) {
									deviceFP.deviceid = information.deviceIdString;
								}
							}
						}

						// Old-record path: the row is decrypted with getSrcPassword and split on
						// commas, and fields 2 and 1 form the activation pair. The raw row is then
						// written to procedureAuthFilePath, so the next call takes the file branch
						// instead.
						if (old_lsc) {
							try {
								b = false;
								Common common2 = new Common();
								String p = common2
										.getSrcPassword(data, "OLD_LSC_KEY_PLACEHOLDER");
								String[] ps = p.split(",");
								b = cdKey.checkjhm(ps[2], MachineNO, ps[1]);
								if (deviceFP.deviceid == null
										|| deviceFP.deviceid.equals(" ")
										|| deviceFP.deviceid.equals("null")) {
									if (!deviceId.equals(Authentication[3])) {
										b = false;
									} else {
										deviceFP.deviceid = Authentication[3];
									}
								}
								// Creates the wintone directory on external storage before the
								// authorization file is written.
								String root = Environment
										.getExternalStorageDirectory()
										.toString();
								String dir = root + "/wintone/";
								File fl = new File(dir);
								if (!fl.exists()) {
									fl.mkdirs();
								}
								FileOutputStream fileOutputStream = new FileOutputStream(
										procedureAuthFilePath);
								fileOutputStream.write(data.getBytes());
								fileOutputStream.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					if (b) {
						isReadSDK = true;
					}
				} catch (Exception e) {
					isReadSDK = false;
				}

				if (isReadSDK) {
					// Same join as the project path but without trim(), so here [1] and [3] keep
					// their trailing NUL padding.
					for (int i = 0; i < 30; i++) {
						if (i == 0) {

							resultStrings[1] = String.valueOf(recogResult[i]);

							resultStrings[3] = String.valueOf(name[i]);

						} else {
							resultStrings[1] = String.valueOf(resultStrings[1])
									+ recogResult[i];
							resultStrings[3] = String.valueOf(resultStrings[3])
									+ name[i];

						}
					}
					return resultStrings;
				} else {
					// An expired state shows only the occasional toast and leaves [2] empty. Any
					// other failure reports the shared static ReturnAuthority.
					if (resultMessage.ReturnAuthority == -10090) {// 授权过期
						random = modeAuthResult.mathRandom();
						if (random == 1) {
							Toast.makeText(
									context,
									"您的授权已于"
											+ modeAuthResult.ExpiratioTime
											+ "到期，请更新授权，否则识别功能将停止使用！",
									Toast.LENGTH_LONG).show();
						}
					} else {
						resultStrings[2] = String
								.valueOf(ReturnAuthority);
					}
				}
			} else {
				// -10401 means no authorization content was found in external storage or the
				// assets.
				resultStrings[2] = String
						.valueOf(-10401);
			}
		}

		return resultStrings;
	}

	/**
	 * One-shot binding: on connect it sends sn, stores the service's answer in the static
	 * ReturnAuthority, shows a toast, and unbinds in finally so every startAuthService call binds
	 * anew.
	 */
	public ServiceConnection authConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			authBinder = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			authBinder = (AuthService.authBinder) service;
			try {
				AuthParameterMessage authIn = new AuthParameterMessage();
				authIn.sn = sn;
				ReturnAuthority = authBinder.getIDCardAuth(authIn);
				if (ReturnAuthority != 0) {
					Toast.makeText(context,
							"ReturnAuthority:" + ReturnAuthority,
							Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(context, "success", Toast.LENGTH_SHORT)
							.show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (authBinder != null)
					context.unbindService(authConn);
			}

		}
	};

	/**
	 * Reads the whole asset in one call, sized by available(). Any failure, including a missing
	 * asset, returns null, which callers treat as having no authorization content.
	 */
	public String readAssetFile(AssetManager am, String assetPath) {
		String content = null;
		try {
			InputStream is = am.open(assetPath);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			content = new String(buffer);
		} catch (Exception e) {
		}
		return content;
	}

	private String sn;
	private AuthService.authBinder authBinder;
	private static Intent service;

	/**
	 * sn must be stored before binding, because onServiceConnected reads the field when the
	 * connection arrives.
	 */
	public void startAuthService(String sn) {
		this.sn = sn;
		Intent intent = new Intent(context, AuthService.class);
		context.bindService(intent, authConn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Builds an 846x57 white-text bitmap and, under project-mode authorization, sets its
	 * visibility from the user-code check. A successful retry with the Base64-decoded code also
	 * records the decoded code for intiDevCode.
	 */
	public ImageView intiCopyrightLogo(String userCode, String copyright) {
		ImageView imageView = new ImageView(context);
		int dx = 51;
		if (copyright == null || !copyright.equals("")) {
			Resources res = context.getResources();
			String language = res.getConfiguration().locale.getLanguage();
			Log.i("TAG", language);
			if (language.equals("zh")) {
				copyright = "银行卡识别技术由 Example Vendor 提供";
				dx = 51;
			} else if (language.equals("en")) {
				copyright = "Copyright © 2015 by Example Vendor";
				// dx is the text baseline's y offset inside the 57-pixel-high bitmap: 43 for
				// English, 51 otherwise.
				dx = 43;
			} else {
				copyright = "Copyright © 2015 by Example Vendor";
				dx = 51;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(846, 57, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		Paint paint = new Paint();
		canvas.drawColor(Color.TRANSPARENT);
		paint.setColor(Color.WHITE);
		paint.setTextSize(57f);
		paint.setAntiAlias(true);// 抗锯齿
		canvas.drawText(copyright, 0.0f, dx, paint);
		imageView.setImageBitmap(bitmap);

		// 授权校验
		ModeAuthFileResult newModeAuthResult = new ModeAuthFileResult();
		// Reads the bundled asset only, so the external-storage copy never affects the logo check.
		String filepath = readAssetFile(context.getAssets(),
				"bankcard/authmode.lsc");

		ModeAuthFileOperate newModeAuthFileOperate = new ModeAuthFileOperate();
		newModeAuthResult = newModeAuthFileOperate
				.ReadAuthFile(filepath);
		if (filepath != null
				&& newModeAuthResult.isCheckPRJMode("14")) {

			String pkName = context.getPackageName();
			// 获取程序名称
			PackageInfo packageInfo = null;

			// 获取包的信息
			try {
				// 获取包的信息
				packageInfo = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {

			}

			String app_name = packageInfo.applicationInfo
					.loadLabel(context.getPackageManager())
					.toString();
			if (app_name == null) {
				app_name = "";
			}

			String compay_name;
			try {
				int id = context.getResources().getIdentifier(
						"company_name", "string",
						context.getPackageName());
				compay_name = context.getResources().getString(id);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
				compay_name = "";
			}
			if (compay_name == null) {
				compay_name = "";
			}

			if (userCode != null) {
				int code = newModeAuthResult.isCheckPRJOK(
						"14", userCode, pkName, app_name,
						compay_name);
				// 0 makes the logo visible. -10601 triggers a retry with the decoded code, which
				// hides the logo on success. Any other code leaves the ImageView at its default
				// visibility.
				if (code == 0) {
					imageView.setVisibility(View.VISIBLE);
				} else if (code == -10601) {
					String decodruserCode;
					try {
						decodruserCode = new Base64()
								.decodeStrFromStr(userCode);
						// Stored before the retry is checked, so intiDevCode returns the decoded
						// code even if the decoded check fails.
						decode_devCode = decodruserCode;
						code = newModeAuthResult.isCheckPRJOK(
								"14", decodruserCode,
								pkName, app_name, compay_name);
						if (code == 0) {
							imageView.setVisibility(View.INVISIBLE);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return imageView;
	}

	private String decode_devCode = null;

	/**
	 * Returns the Base64-decoded code once intiCopyrightLogo has produced one, otherwise the given
	 * code, so it only helps after intiCopyrightLogo has run.
	 */
	public String intiDevCode(String userCode) {
		if (decode_devCode != null) {
			userCode = decode_devCode;
		}
		return userCode;
	}

	/**
	 * Returns four slots: bank details from getString on success, or [0] = "-1" and [1] = the
	 * toast_code string plus an error code. A null userCode or a null or empty bankId in project
	 * mode returns an all-null array.
	 */
	public String[] getBankInfo(String userCode, String bankId) {

		ModeAuthFileResult newModeAuthResult = new ModeAuthFileResult();

		String filepath = readSDCardFile();// 读取SD卡中指定目录的授权文件
		ModeAuthFileOperate newModeAuthFileOperate = new ModeAuthFileOperate();
		// Same choice between the external copy and the asset as in getRecogResult. It also
		// overwrites the shared assetModeAuthResult field.
		if (filepath != null && isUpdateLSC) {
			newModeAuthResult = newModeAuthFileOperate.ReadAuthFile(filepath);
			assetModeAuthResult = newModeAuthFileOperate
					.ReadAuthFile(readAssetFile(context.getAssets(),
							"bankcard/authmode.lsc"));
			if (assetModeAuthResult.isCheckPRJMode("14")) {
				if (!(newModeAuthResult.prjmode_closingdate[0]
						.equals(assetModeAuthResult.prjmode_closingdate[0])
						&& newModeAuthResult.prjmode_app_name[0]
								.equals(assetModeAuthResult.prjmode_app_name[0])
						&& newModeAuthResult.prjmode_company_name[0]
								.equals(assetModeAuthResult.prjmode_company_name[0])
						&& newModeAuthResult.prjmode_packagename[0]
								.equals(assetModeAuthResult.prjmode_packagename[0])
						&& newModeAuthResult.prjmode_version[0]
								.equals(assetModeAuthResult.prjmode_version[0]) && newModeAuthResult.devcode
							.equals(assetModeAuthResult.devcode))) {
					StringBuilder sb = new StringBuilder(bankCardPath);
					sb.append("authmode.lsc");

					File file = new File(sb.toString());
					if (file.exists()) {
						file.delete();
						System.out.println("删除项目授权文件");
						filepath = null;
					}
				}
			} else {
				filepath = readAssetFile(context.getAssets(),
						"bankcard/authmode.lsc");
			}
		}
		if (filepath == null) {
			filepath = readAssetFile(context.getAssets(),
					"bankcard/authmode.lsc");
		}
		newModeAuthResult = newModeAuthFileOperate.ReadAuthFile(filepath);

		String[] bankInfo = new String[4];
		if (filepath != null
				&& newModeAuthResult.isCheckPRJMode("14")) {
			String pkName = context.getPackageName();
			// 获取程序名称
			PackageInfo packageInfo = null;

			// 获取包的信息
			try {
				// 获取包的信息
				packageInfo = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {

			}
			String app_name = packageInfo.applicationInfo
					.loadLabel(context.getPackageManager())
					.toString();
			if (app_name == null) {
				app_name = "";
			}

			String compay_name;
			try {
				int id = context.getResources().getIdentifier("company_name",
						"string", context.getPackageName());
				compay_name = context.getResources().getString(id);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
				compay_name = "";
			}

			if (userCode != null && bankId != null && !bankId.equals("")) {
				int code = newModeAuthResult.isCheckPRJOK(
						"14", userCode, pkName, app_name,
						compay_name);
				// The code Base64-decoding retry below mirrors intiCopyrightLogo, but here the
				// reported number is the first result, -10601, not secondcode.
				if (code == 0) { // 注册成功
					bankInfo = getString(bankId);
				} else if (code == -10601) {
					// 尝试将校验码通过base64解码后重新校验，
					// 若仍不通过，提示错误码
					String decodruserCode;
					try {
						decodruserCode = new Base64()
								.decodeStrFromStr(userCode);
						int secondcode = newModeAuthResult.isCheckPRJOK(
								"14", decodruserCode, pkName,
								app_name, compay_name);
						if (secondcode == 0) {
							bankInfo = getString(bankId);
						} else {
							bankInfo[0] = "-1";
							bankInfo[1] = context.getResources()
									.getString(
											context.getResources()
													.getIdentifier(
															"toast_code",
															"string",
															context.getPackageName()))
									+ code;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if (code == -10090) {
					bankInfo = getString(bankId);
					random = newModeAuthResult.mathRandom();
					if (random == 1) {
						Toast.makeText(
								context,
								"您的授权已于"
										+ newModeAuthResult.ExpiratioTime
										+ "到期，请更新授权，否则识别功能将停止使用！",
								Toast.LENGTH_LONG).show();
					}
				} else {
					bankInfo[0] = "-1";
					bankInfo[1] = context.getResources()
							.getString(
									context.getResources().getIdentifier(
											"toast_code", "string",
											context.getPackageName()))
							+ code;
				}
			}
		} else {
				// The machine number uses the identifier fields cached by the last device-bound
				// getRecogResult; this method never reads them itself.
				if (filepath != null && !filepath.equals("")) {
					boolean isReadSDK = false;
					String MachineNO = new MachineCode().MachineNO("1.0",
							deviceId, androId, simId);
					CDKey cdKey = new CDKey();

					Common common = new Common();

					String[] Authentication = { "", "", "", "" };
					DeviceFP deviceFP = new DeviceFP();
					TelephonyManager tm = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);
					Context ctx = context;
					ProcedureAuthOperate authOperate = new ProcedureAuthOperate(
							ctx);
					String procedureAuthFilePath = authOperate
							.getOriginalAuthFilePathByProjectType("14");

					String sdPath = common.getSDPath();

					String wtLscPath = sdPath + "/AndroidWT/bankcard.lsc";
					File originalFile = new File(procedureAuthFilePath);
					File wtAuthFile = new File(wtLscPath);
					boolean b = false;
					if (originalFile.exists()) {

						try {
							Authentication = authOperate
									.readOriginalAuthFileContent(procedureAuthFilePath);
						} catch (Exception e) {
							e.printStackTrace();
						}
						b = cdKey.checkjhm(Authentication[2], MachineNO,
								Authentication[1]);

						if (deviceFP.deviceid == null
								|| deviceFP.deviceid.equals(" ")
								|| deviceFP.deviceid.equals("null")) {
							if (!deviceId.equals(Authentication[3])) {
								b = false;
							} else {
								deviceFP.deviceid = Authentication[3];
							}
						}
						if (b == false) {
							if (Authentication.length >= 8) {
								String cno_two = Authentication[8];
								if (cno_two != null) {
									String code_two = Authentication[7];
									if (code_two != null) {
										b = cdKey.checkjhm(cno_two,
												MachineNO, code_two);
									}
								}
								if (deviceFP.deviceid == null
										|| deviceFP.deviceid.equals(" ")
										|| deviceFP.deviceid.equals("null")) {
									if (!deviceId
											.equals(Authentication[9])) {
										b = false;
									} else {
										deviceFP.deviceid = Authentication[9];
									}
								}
							}
						}
					} else {
						SqliteHelperUtils sqliteHelperUtils = new SqliteHelperUtils(
								context, "wt.db", 2);
						boolean old_lsc = true;
						String data = sqliteHelperUtils.queryData(
								query_old_lsc, null);
						if (data == null || data.equals("")) {
							old_lsc = false;
							System.out.println("读取授权文件");
							TelephonyManager tm1 = (TelephonyManager) context
									.getSystemService(Context.TELEPHONY_SERVICE);
							WintoneLSCXMLInformation information = null;
							if (tm1.getDeviceId() == null
									|| tm1.getDeviceId().equals("")) {
								information = WintoneLSCOperateTools
										.ReadAuthFile(Settings.Secure
												.getString(
														context.getContentResolver(),
														Settings.Secure.ANDROID_ID));
							} else {
								information = WintoneLSCOperateTools
										.ReadAuthFile(tm1.getDeviceId());
							}
							if (information == null) {
								b = false;
							} else {
								b = cdKey.checkjhm(information.anoString,
										MachineNO, information.snoString);
								if (deviceFP.deviceid == null
										|| deviceFP.deviceid.equals(" ")
										|| deviceFP.deviceid.equals("null")) {
									deviceFP.deviceid = information.deviceIdString;
								}
							}
						}
						if (old_lsc) {
							try {
								b = false;
								Common common2 = new Common();
								String p = common2.getSrcPassword(data,
										"OLD_LSC_KEY_PLACEHOLDER");
								String[] ps = p.split(",");
								b = cdKey.checkjhm(ps[2], MachineNO, ps[1]);
								if (deviceFP.deviceid == null
										|| deviceFP.deviceid.equals(" ")
										|| deviceFP.deviceid.equals("null")) {
									if (!deviceId
											.equals(Authentication[3])) {
										b = false;
									} else {
										deviceFP.deviceid = Authentication[3];
									}
								}
								String root = Environment
										.getExternalStorageDirectory()
										.toString();
								String dir = root + "/wintone/";
								File fl = new File(dir);
								if (!fl.exists()) {
									fl.mkdirs();
								}
								FileOutputStream fileOutputStream = new FileOutputStream(
										procedureAuthFilePath);
								fileOutputStream.write(data.getBytes());
								fileOutputStream.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					if (b) {
						isReadSDK = true;
					}
					// On failure, the reported number is the shared static ReturnAuthority,
					// whatever the last service check or the initial -10012 left there.
					if (isReadSDK) {
						bankInfo = getString(bankId);

					} else {
						bankInfo[0] = "-1";
						bankInfo[1] = context.getResources()
								.getString(
										context.getResources().getIdentifier(
												"toast_code", "string",
												context.getPackageName()))
								+ ReturnAuthority;
					}
				} else {
					// Same -10401 code as recognition, used when no authorization content exists
					// at all.
					bankInfo[0] = "-1";
					bankInfo[1] = context.getResources()
							.getString(
									context.getResources().getIdentifier(
											"toast_code", "string",
											context.getPackageName()))
							+ (-10401);
				}
		}
		return bankInfo;
	}

	/**
	 * Splits the native '$'-separated record into four fields. For "$A$B$C$D$", the second '$'
	 * yields substring(1,2) = "A", and the next three give "B", "C" and "D".
	 */
	private String[] getString(String bankId) {
		String[] bankInfo;
		bankInfo = new String[4];
		BankCardAPI bankCardAPI = new BankCardAPI();
		StringBuffer sb = new StringBuffer(bankCardAPI.GetBankInfo(bankId));

		int start = 0;
		int index = 0;
		int i = 0;

		// start moves past each '$', so a field runs from just after one separator to the next.
		// Fields after the fifth '$' are ignored, and missing separators leave their slots null.
		for (i = 0; i < sb.length(); i++) {
			if (sb.charAt(i) == '$') {
				index++;

				if (index == 2) {
					// Field 0 always starts at index 1, which skips the expected leading '$' and
					// so ignores start.
					bankInfo[0] = sb.substring(1, i);
				} else if (index == 3) {
					bankInfo[1] = sb.substring(start, i);
				} else if (index == 4) {
					bankInfo[2] = sb.substring(start, i);
				} else if (index == 5) {
					bankInfo[3] = sb.substring(start, i);
				}

				start = i + 1;
			}
		}
		return bankInfo;
	}

	/**
	 * 读取SD卡中的授权文件
	 */
	private String readSDCardFile() {
		// Creates AndroidWT/BankCard as a side effect, then returns the whole authmode.lsc text,
		// or null when the file is absent or reading fails.
		String result = null;
		try {
			File fileRoot = new File(rootPath);
			if (!fileRoot.exists()) {
				fileRoot.mkdirs();
			}
			File fileIdCard = new File(bankCardPath);
			if (!fileIdCard.exists()) {
				fileIdCard.mkdirs();
			}

			File file = new File(bankCardPath + "authmode.lsc");
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(bankCardPath
						+ "authmode.lsc");
				int size = fis.available();
				byte[] buffer = new byte[size];
				fis.read(buffer);
				fis.close();
				result = new String(buffer);
			}
		} catch (Exception e) {
		}
		return result;
	}
}
