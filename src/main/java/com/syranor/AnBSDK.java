/*
 * Singleton bridge between an Android activity, a native library and helper objects for Firebase,
 * Google and billing. createInstance stores the activity and calls nativeInitJNI. initSDK then
 * builds the error tables, sets up Firebase and billing, and runs the native init. Lifecycle and
 * activity-result calls are forwarded to whichever helpers exist. Results reported through
 * callSDKResult wait in a static synchronized queue until getSDKCallbackData takes them in arrival
 * order. Errors travel as JSON strings built from the code tables, and httpRequest posts JSON with
 * an optional HMAC header. getInstance callers need createInstance first, and getErrorInfo needs
 * the maps that initSDK builds.
 */
package com.syranor;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.syranor.billing.AnBBilling;
import com.syranor.billing.BillingVerify;
import com.syranor.firebase.AnBFirebase;
import com.syranor.google.AnBGoogle;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Scanner;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class AnBSDK
{
	private static final String LOG_TAG = "AnBSDK";

	/**
	 * Set by the constructor and used as the context for the Firebase and Google helpers and for
	 * the debug toast.
	 */
	public static Activity MainActivity;
	/**
	 * callSDKResult drops any result whose process id differs from this value, so reporters must
	 * pass the current one.
	 */
	public static int ProcessId;
	/**
	 * onActivityResult forwards every request code to both billing and Google without filtering,
	 * so these codes must stay distinct for each helper to recognise its own.
	 */
	public static final int RC_FIREBASE_MESSAGING = 999;
	public static final int RC_GOOGLE_PERMISSIONS = 99;
	public static final int RC_GOOGLE_SIGN_IN = 9001;
	public static final int RC_GOOGLE_ACHIEVEMENTS = 9002;
	public static final int RC_GOOGLE_LEADERBOARDS = 9003;
	public static final int RC_GOOGLE_QUESTS = 9004;
	public static final int RC_GOOGLE_SIGNIN_RESOLVE_ERROR = 9005;
	public static final int RC_GOOGLE_GOOGLEAPIERRORDIALOG = 9006;
	public static final int RC_GOOGLE_PURCHASE_REQUEST = 9007;
	public static final int RC_GOOGLE_SUBSCRIPTION_REQUEST = 9008;

	/**
	 * Codes are negative numbers kept as strings and grouped by range: -99x general, -10xx
	 * Firebase, -12xx Google, -13xx Facebook, -14xx Naver, -15xx billing, -16xx Tapjoy, -18xx
	 * Unity Ads. Every code declared here is registered in initErrorCodeStringMessageMap; a new
	 * code must be added there too.
	 */
	public static final String ERROR_UNKNOWN = "-999";
	public static final String ERROR_IOEXCEPTION = "-998";
	public static final String ERROR_JSONEXCEPTION = "-997";
	public static final String ERROR_USERRECOVERABLEAUTHEXCEPTION = "-996";
	public static final String ERROR_GOOGLEAUTHEXCEPTION = "-995";

	public static final String ERROR_GOOGLE_NOTINITIALIZED = "-1200";
	public static final String ERROR_GOOGLE_LOGIN = "-1201";
	public static final String ERROR_GOOGLE_NOTSIGNEDIN = "-1202";
	public static final String ERROR_GOOGLE_ACHIEVEMENTS = "-1203";
	public static final String ERROR_GOOGLE_LEADERBOARDS = "-1204";
	public static final String ERROR_GOOGLE_QUESTS = "-1205";
	public static final String ERROR_GOOGLE_NOTSETLOGINCALLBACK = "-1206";
	public static final String ERROR_GOOGLE_NOTSETPLAYSERVICESCALLBACK = "-1207";
	public static final String ERROR_GOOGLE_NOTSETQUESTSCALLBACK = "-1208";
	public static final String ERROR_GOOGLE_NOTAVAILABLEPLAYSERVICES = "-1209";
	public static final String ERROR_GOOGLE_LOGOUT = "-1210";
	public static final String ERROR_GOOGLE_PERMISSIONDENIED = "-1211";
	public static final String ERROR_GOOGLE_GETIDTOKEN = "-1212";
	public static final String ERROR_GOOGLE_NOTAVAILABLEPLAYGAMES = "-1213";
	public static final String ERROR_GOOGLE_LOGIN_ERROR = "-1214";
	public static final String ERROR_GOOGLE_SERVICE_NOT_SUPPORT = "-1215";

	public static final String ERROR_FACEBOOK_NOTINITIALIZED = "-1300";
	public static final String ERROR_FACEBOOK_FACEBOOKEXCEPTION = "-1301";
	public static final String ERROR_FACEBOOK_AUTHORIZATIONEXCEPTION = "-1302";
	public static final String ERROR_FACEBOOK_DIALOGEXCEPTION = "-1303";
	public static final String ERROR_FACEBOOK_GRAPHRESPONSEEXCEPTION = "-1304";
	public static final String ERROR_FACEBOOK_OPERATIONCANCELEDEXCEPTION = "-1305";
	public static final String ERROR_FACEBOOK_SDKNOTINITIALIZEDEXCEPTION = "-1306";
	public static final String ERROR_FACEBOOK_SERVICEEXCEPTION = "-1307";
	public static final String ERROR_FACEBOOK_GRAPHAPI = "-1308";
	public static final String ERROR_FACEBOOK_REQUEST = "-1309";
	public static final String ERROR_FACEBOOK_SHARE = "-1310";

	public static final String ERROR_NAVER_NOTINITIALIZED = "-1400";
	public static final String ERROR_NAVER_CAFENOTINITIALIZED = "-1401";
	public static final String ERROR_NAVER_LOGIN = "-1402";
	public static final String ERROR_NAVER_ONPOSTEDARTICLE = "-1403";

	public static final String ERROR_BILLING_NOTINITIALIZED = "-1500";
	public static final String ERROR_BILLING_SETUP = "-1501";
	public static final String ERROR_BILLING_QUARYINVECTORY = "-1502";
	public static final String ERROR_BILLING_CHECKRECEIPT = "-1503";
	public static final String ERROR_BILLING_PURCHASEFINISH = "-1504";
	public static final String ERROR_BILLING_PURCHASE = "-1505";
	public static final String ERROR_BILLING_QUARY_SKU_DETAIL = "-1506";
	public static final String ERROR_BILLING_INVALIDPRODUCT = "-1507";

	public static final String ERROR_TAPJOY_NOTINITIALIZED = "-1600";
	public static final String ERROR_TAPJOY_NOTSETPLACEMENT = "-1601";
	public static final String ERROR_TAPJOY_GETCURRENCY = "-1602";
	public static final String ERROR_TAPJOY_SPENDCURRENCY = "-1603";
	public static final String ERROR_TAPJOY_AWARDCURRENCY = "-1604";
	public static final String ERROR_TAPJOY_ONEARNEDCURRENCY = "-1605";
	public static final String ERROR_TAPJOY_SETPLACEMENT = "-1606";
	public static final String ERROR_TAPJOY_SHOWPLACEMENT = "-1607";

	public static final String ERROR_UNITYADS_NOTINITIALIZED = "-1800";

	public static final String ERROR_FIREBASE_NOTINITIALIZED = "-1000";
	public static final String ERROR_FIREBASE_SENDPUSHMESSAGE = "-1001";
	public static final String ERROR_FIREBASE_LOGIN = "-1002";
	public static final String ERROR_FIREBASE_FCMTOKENNOTREADY = "-1003";
	public static final String ERROR_FIREBASE_GOOGLENOTLINKED = "-1004";
	public static final String ERROR_FIREBASE_FACEBOOKNOTLINKED = "-1005";

	/**
	 * Set from initSDK's is_debug argument; when true, onActivityResult and callSDKResult log each
	 * call.
	 */
	public static boolean IsDebug = false;
	public static boolean IsReceivePushOnForeground = false;

	/**
	 * When the key is non-null and non-empty, httpRequest signs each body with it. The algorithm
	 * name goes to both SecretKeySpec and Mac.getInstance, so it must be a Mac algorithm such as
	 * HmacSHA256.
	 */
	public static String PlatformServerEncryptSecretKey;
	public static String PlatformServerEncryptAlgorithm;

	private static GLSurfaceView sGLSurfaceView;
	/**
	 * Set only once Firebase exists. While null, onMessageSent, onSendError and onFCMTokenRefresh
	 * do nothing.
	 */
	private static AnBSDKCallback sSendPushMessageCallback = null;
	private static AnBSDKCallback sTokenRefreshCallback = null;

	/**
	 * Helpers stay null until created, so every forwarding method checks them first. initSDK
	 * clears Firebase and billing when native init fails, and initGoogle clears Google when its
	 * init fails.
	 */
	private AnBFirebase mFirebase;
	private AnBGoogle mGoogle;
	private AnBBilling mBilling;
	private BillingVerify mBillingVerify;
	/**
	 * Replaced on each createInstance call; getInstance returns it.
	 */
	private static AnBSDK sMyInstance;
	/**
	 * Queue of (funcId, (ret, info)) results. It is static and filled and drained from different
	 * callers, so every access synchronizes on the list itself.
	 */
	private static LinkedList<Pair<Integer, Pair<String, String>>> mResultList = new LinkedList<>();
	/**
	 * Both maps are keyed by error code string: the first gives the symbolic name, the second the
	 * user-facing message. They are null until initSDK runs.
	 */
	private HashMap<String, String> mErrorCodeStrMap;
	private HashMap<String, String> mErrorCodeMsgMap;

	/**
	 * Implemented in the native library; receives the activity once, from the constructor.
	 */
	private static native int nativeInitJNI(Activity activity);

	/**
	 * initSDK treats a negative return as failure and any other value as success.
	 */
	private static native int nativeInitSDK();

	private static native String nativeGetSDKVersionString();

	private static native int nativeGetSDKVersion();

	private static native int nativeSDKResult(int funcId, String ret, String info);

	/**
	 * Logs but still returns null before createInstance, so static getters that dereference the
	 * result throw NullPointerException.
	 */
	public static AnBSDK getInstance()
	{
		if (sMyInstance == null)
		{
			Log.e(LOG_TAG, "AnBSDK.createInstance() must be called first.");
		}

		return sMyInstance;
	}

	/**
	 * Creates the AnBSDK instance and initializes the native bridge.
	 * @param activity main activity
	 */
	public static void createInstance(final Activity activity)
	{
		// A second call replaces the instance and its helpers, and overwrites MainActivity.
		sMyInstance = new AnBSDK(activity);
	}

	/**
	 * MainActivity is assigned before the native init call, so it is already set when
	 * nativeInitJNI runs.
	 */
	private AnBSDK(Activity activity)
	{
		MainActivity = activity;
		nativeInitJNI(activity);
	}

	public void setReceivePushOnForeground(boolean isReceive)
	{
		IsReceivePushOnForeground = isReceive;
	}

	/**
	 * Only the Google helper takes part in resume.
	 */
	public void onResume()
	{
		// Google
		if (mGoogle != null)
			mGoogle.onResume();
	}

	public void onPause()
	{
	}

	/**
	 * Only billing is released here; Firebase and Google get no destroy call.
	 */
	public void onDestroy()
	{
		// Billing
		if (mBilling != null)
			mBilling.onDestroy();
	}

	/**
	 * Firebase starts before Google; onStop keeps the same order.
	 */
	public void onStart()
	{
		// Firebase
		if (mFirebase != null)
			mFirebase.onStart();

		// Google
		if (mGoogle != null)
			mGoogle.onStart();
	}

	public void onStop()
	{
		// Firebase
		if (mFirebase != null)
			mFirebase.onStop();

		// Google
		if (mGoogle != null)
			mGoogle.onStop();
	}

	/**
	 * Billing sees each result before Google, and both see every result.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (IsDebug)
			Log.d(LOG_TAG, "onActivityResult - request:" + String.valueOf(requestCode) + ", result:" + String
				.valueOf(resultCode));

		if (mBilling != null)
			mBilling.onActivityResult(requestCode, resultCode, data);
		if (mGoogle != null)
			mGoogle.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Permission results go only to the Google helper.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (mGoogle != null)
			mGoogle.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public static String getBillingService()
	{
		return null;
	}

	public static void setGLSurfaceView(GLSurfaceView view)
	{
		sGLSurfaceView = view;
	}

	/**
	 * The error maps are built first so that getErrorInfo works for failures reported during the
	 * Firebase and billing setup below. The public key goes to initBilling. If
	 * the native init returns a negative value, Firebase and billing are dropped, so getFirebase
	 * and getBilling return null. mBillingVerify is kept.
	 */
	public boolean initSDK(String sender_id, String base64EncodedPublicKey, boolean is_debug)
	{
		// debug
		IsDebug = is_debug;
		if(IsDebug)
			Log.d(LOG_TAG, "AnBSDK, Enabled debug mode");

		// check error code string & message
		initErrorCodeStringMessageMap();

		// initialize firebase
		mFirebase = new AnBFirebase(MainActivity);
		// The sender id is handed straight to the Firebase helper.
		mFirebase.init(sender_id);

		// initialize billing
		if (mBilling == null)
			initBilling(base64EncodedPublicKey, is_debug);

		// call jni
		int res = nativeInitSDK();
		// Example: a return of -3 logs "AnBSDK initialization failed.(code:-3)" and returns false.
		// Zero or more counts as success.
		if (res < 0)
		{
			String errorMsg = "AnBSDK initialization failed.(code:" + String.valueOf(res) + ")";
			Log.e(LOG_TAG, errorMsg);

			// Firebase was already initialized above, but dropping the references makes
			// getFirebase and getBilling return null and makes the callback setters report
			// ERROR_FIREBASE_NOTINITIALIZED.
			mFirebase = null;
			mBilling = null;

			return false;
		}
		else
		{
			String msg = "AnBSDK initialization was successful.(Ver:" + nativeGetSDKVersionString() + ")";
			Log.d(LOG_TAG, msg);
			// The toast uses the is_debug argument, which equals IsDebug at this point.
			if (is_debug)
				Toast.makeText(MainActivity, msg, Toast.LENGTH_SHORT).show();
			return true;
		}
	}

	/**
	 * Example: with ProcessId 2, a result sent with processId 1 is logged and discarded, so it
	 * never reaches the queue.
	 */
	public static void callSDKResult(int processId, int funcId, String ret, String info)
	{
		if(processId != ProcessId)
		{
			Log.e(LOG_TAG,
				"callSDKResult, process id mismatch! - calling id:" + String.valueOf(processId) + ", current id:" + String
					.valueOf(ProcessId) + ", funcID:" + String.valueOf(funcId) + ", ret:" + ret + ", info:" + info);
			return;
		}

		if (IsDebug)
			Log.d(LOG_TAG, "callSDKResult - funcID:" + String.valueOf(funcId) + ", ret:" + ret + ",info:" + info);

		// Appended at the tail so getSDKCallbackData hands results out oldest first.
		synchronized (mResultList)
		{
			mResultList.addLast(Pair.create(funcId, Pair.create(ret, info)));
		}
	}

	/**
	 * Polled by the caller; each call removes one result, so each result is returned once. Returns
	 * null when the queue is empty.
	 */
	public static Pair<Integer, Pair<String, String>> getSDKCallbackData()
	{
		synchronized (mResultList)
		{
			if(!mResultList.isEmpty())
			{
				return mResultList.removeFirst();
			}
		}
		return null;
	}

	/**
	 * Uses "0" as the subcode.
	 */
	public static String getErrorInfo(String errorCode, String errorMessage)
	{
		return getErrorInfo(errorCode, "0", errorMessage);
	}

	/**
	 * Example: getErrorInfo("-1500", "0", "x") gives {"code":"-1500","subcode":"0","msg":"<mapped
	 * message>(code:BILLING_NOTINITIALIZED,subcode:0) / x"}. It returns an empty string if JSON
	 * building fails.
	 */
	public static String getErrorInfo(String errorCode, String errorSubCode, String errorMessage)
	{
		try
		{
			JSONObject error = new JSONObject();
			error.put("code", errorCode);
			error.put("subcode", errorSubCode);
			// A null detail leaves out the " / " suffix, so the message is only the mapped text
			// and codes.
			error.put("msg", errorMessage != null ? getInstance().getErrorMessage(errorCode, errorSubCode) + " / " + errorMessage : getInstance().getErrorMessage(errorCode, errorSubCode));

			return error.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Rebuilds both maps from scratch, so calling initSDK again replaces earlier entries.
	 */
	private void initErrorCodeStringMessageMap()
	{
		mErrorCodeStrMap = new HashMap<>();
		mErrorCodeMsgMap = new HashMap<>();

		makeErrorStrMsgMap(ERROR_UNKNOWN, "UNKNOWN", "오류가 발생하였습니다.");
		makeErrorStrMsgMap(ERROR_IOEXCEPTION, "IOEXCEPTION", "오류가 발생하였습니다.");
		makeErrorStrMsgMap(ERROR_JSONEXCEPTION, "JSONEXCEPTION", "오류가 발생하였습니다.");
		makeErrorStrMsgMap(ERROR_USERRECOVERABLEAUTHEXCEPTION, "USERRECOVERABLEAUTHEXCEPTION", "오류가 발생하였습니다.");
		makeErrorStrMsgMap(ERROR_GOOGLEAUTHEXCEPTION, "GOOGLEAUTHEXCEPTION", "구글 인증에 오류가 발생하였습니다.");

		makeErrorStrMsgMap(ERROR_FIREBASE_NOTINITIALIZED, "PLATFORM_NOTINITIALIZED", "플랫폼이 초기화되지 않았습니다.");
		makeErrorStrMsgMap(ERROR_FIREBASE_SENDPUSHMESSAGE, "PLATFORM_SENDPUSHMESSAGE", "오류가 발생하였습니다.");
		makeErrorStrMsgMap(ERROR_FIREBASE_LOGIN, "PLATFORM_LOGIN", "플랫폼 로그인에 실패하였습니다.");
		makeErrorStrMsgMap(ERROR_FIREBASE_FCMTOKENNOTREADY, "PLATFORM_FCMTOKENNOTREADY", "오류가 발생하였습니다.");
		makeErrorStrMsgMap(ERROR_FIREBASE_GOOGLENOTLINKED, "PLATFORM_GOOGLENOTLINKED", "오류가 발생하였습니다.");
		makeErrorStrMsgMap(ERROR_FIREBASE_FACEBOOKNOTLINKED, "PLATFORM_FACEBOOKNOTLINKED", "오류가 발생하였습니다.");

		makeErrorStrMsgMap(ERROR_GOOGLE_NOTINITIALIZED, "GOOGLE_NOTINITIALIZED", "구글플레이가 초기화되지 않았습니다.");
		makeErrorStrMsgMap(ERROR_GOOGLE_LOGIN, "GOOGLE_LOGIN", "로그인에 실패하였습니다.");
		makeErrorStrMsgMap(ERROR_GOOGLE_NOTSIGNEDIN, "GOOGLE_NOTSIGNEDIN", "로그인에 실패하였습니다.");
		makeErrorStrMsgMap(ERROR_GOOGLE_ACHIEVEMENTS, "GOOGLE_ACHIEVEMENTS", "오류가 발생하였습니다.");
		makeErrorStrMsgMap(ERROR_GOOGLE_LEADERBOARDS, "GOOGLE_LEADERBOARDS", "오류가 발생하였습니다.");
		makeErrorStrMsgMap(ERROR_GOOGLE_QUESTS, "GOOGLE_QUESTS", "오류가 발생하였습니다.");
		makeErrorStrMsgMap(ERROR_GOOGLE_NOTSETLOGINCALLBACK, "GOOGLE_NOTSETLOGINCALLBACK", "오류가 발생하였습니다.");
		makeErrorStrMsgMap(ERROR_GOOGLE_NOTSETPLAYSERVICESCALLBACK, "GOOGLE_NOTSETPLAYSERVICESCALLBACK", "오류가 발생하였습니다.");
		makeErrorStrMsgMap(ERROR_GOOGLE_NOTSETQUESTSCALLBACK, "GOOGLE_NOTSETQUESTSCALLBACK", "오류가 발생하였습니다.");
		makeErrorStrMsgMap(ERROR_GOOGLE_NOTAVAILABLEPLAYSERVICES, "GOOGLE_NOTAVAILABLEPLAYSERVICES", "로그인에 실패하였습니다. 구글 로그인을 하시려면 최신 버전의 Google Play 서비스를 먼저 설치하셔야 합니다.");
		makeErrorStrMsgMap(ERROR_GOOGLE_LOGOUT, "GOOGLE_LOGOUT", "로그아웃에 실패하였습니다.");
		makeErrorStrMsgMap(ERROR_GOOGLE_PERMISSIONDENIED, "GOOGLE_PERMISSIONDENIED", "오류가 발생하였습니다.");
		makeErrorStrMsgMap(ERROR_GOOGLE_GETIDTOKEN, "GOOGLE_GETIDTOKEN", "오류가 발생하였습니다.");
		makeErrorStrMsgMap(ERROR_GOOGLE_NOTAVAILABLEPLAYGAMES, "GOOGLE_NOTAVAILABLEPLAYGAMES", "로그인에 실패하였습니다. 구글 로그인을 하시려면 최신 버전의 Google Play 게임을 먼저 설치하셔야 합니다.");
		makeErrorStrMsgMap(ERROR_GOOGLE_LOGIN_ERROR, "GOOGLE_LOGIN_ERROR", "구글 로그인 중 오류가 발생하였습니다.");
		makeErrorStrMsgMap(ERROR_GOOGLE_SERVICE_NOT_SUPPORT, "GOOGLE_SERVICE_NOT_SUPPORT", "오류가 발생하였습니다.");
		makeErrorStrMsgMap(ERROR_FACEBOOK_FACEBOOKEXCEPTION, "FACEBOOK_FACEBOOKEXCEPTION", "오류가 발생하였습니다.");
		makeErrorStrMsgMap(ERROR_FACEBOOK_AUTHORIZATIONEXCEPTION, "FACEBOOK_AUTHORIZATIONEXCEPTION", "페이스북 인증에 실패하였습니다.");
		makeErrorStrMsgMap(ERROR_FACEBOOK_DIALOGEXCEPTION, "FACEBOOK_DIALOGEXCEPTION", "오류가 발생하였습니다.");
		makeErrorStrMsgMap(ERROR_FACEBOOK_GRAPHRESPONSEEXCEPTION, "FACEBOOK_GRAPHRESPONSEEXCEPTION", "오류가 발생하였습니다.");
		makeErrorStrMsgMap(ERROR_FACEBOOK_OPERATIONCANCELEDEXCEPTION, "FACEBOOK_OPERATIONCANCELEDEXCEPTION", "오류가 발생하였습니다.");
		makeErrorStrMsgMap(ERROR_FACEBOOK_SDKNOTINITIALIZEDEXCEPTION, "FACEBOOK_SDKNOTINITIALIZEDEXCEPTION", "페이스북 SDK가 초기화되지 않았습니다.");
		makeErrorStrMsgMap(ERROR_FACEBOOK_SERVICEEXCEPTION, "FACEBOOK_SERVICEEXCEPTION", "오류가 발생하였습니다.");
		makeErrorStrMsgMap(ERROR_FACEBOOK_GRAPHAPI, "FACEBOOK_GRAPHAPI", "오류가 발생하였습니다.");
		makeErrorStrMsgMap(ERROR_FACEBOOK_REQUEST, "FACEBOOK_REQUEST", "오류가 발생하였습니다.");
		makeErrorStrMsgMap(ERROR_FACEBOOK_SHARE, "FACEBOOK_SHARE", "오류가 발생하였습니다.");

		makeErrorStrMsgMap(ERROR_FACEBOOK_NOTINITIALIZED, "FACEBOOK_NOTINITIALIZED", "페이스북이 초기화되지 않았습니다.");
		makeErrorStrMsgMap(ERROR_NAVER_NOTINITIALIZED, "NAVER_NOTINITIALIZED", "네이버로그인이 초기화되지 않았습니다.");
		makeErrorStrMsgMap(ERROR_NAVER_CAFENOTINITIALIZED, "NAVER_CAFENOTINITIALIZED", "네이버까페 SDK가 초기화되지 않았습니다.");
		makeErrorStrMsgMap(ERROR_NAVER_LOGIN, "NAVER_LOGIN", "네이버 로그인에 실패하였습니다.");
		makeErrorStrMsgMap(ERROR_NAVER_ONPOSTEDARTICLE, "NAVER_ONPOSTEDARTICLE", "오류가 발생하였습니다.");

		makeErrorStrMsgMap(ERROR_BILLING_NOTINITIALIZED, "BILLING_NOTINITIALIZED", "결제시스템이 초기화되지 않았습니다.");
		makeErrorStrMsgMap(ERROR_BILLING_SETUP, "BILLING_SETUP", "결제 시스템 초기화에 실패하였습니다.");
		makeErrorStrMsgMap(ERROR_BILLING_QUARYINVECTORY, "BILLING_QUARYINVECTORY", "결제 시스템 초기화 과정에 오류가 발생하였습니다.");
		makeErrorStrMsgMap(ERROR_BILLING_CHECKRECEIPT, "BILLING_CHECKRECEIPT", "결제 과정에서 오류가 발생하였습니다.");
		makeErrorStrMsgMap(ERROR_BILLING_PURCHASEFINISH, "BILLING_PURCHASEFINISH", "결제 과정에서 오류가 발생하였습니다.");
		makeErrorStrMsgMap(ERROR_BILLING_PURCHASE, "BILLING_PURCHASE", "결제 과정에서 오류가 발생하였습니다.");
		makeErrorStrMsgMap(ERROR_BILLING_QUARY_SKU_DETAIL, "BILLING_QUARY_SKU_DETAIL", "결제 과정에서 오류가 발생하였습니다.");
		makeErrorStrMsgMap(ERROR_BILLING_INVALIDPRODUCT, "BILLING_INVALIDPRODUCT", "결제 과정에서 오류가 발생하였습니다.");
		makeErrorStrMsgMap(ERROR_TAPJOY_NOTINITIALIZED, "TAPJOY_NOTINITIALIZED", "탭조이가 초기화되지 않았습니다.");
		makeErrorStrMsgMap(ERROR_TAPJOY_NOTSETPLACEMENT, "TAPJOY_NOTSETPLACEMENT", "텝조이에서 오류가 발생하였습니다.");
		makeErrorStrMsgMap(ERROR_TAPJOY_GETCURRENCY, "TAPJOY_GETCURRENCY", "텝조이에서 오류가 발생하였습니다.");
		makeErrorStrMsgMap(ERROR_TAPJOY_SPENDCURRENCY, "TAPJOY_SPENDCURRENCY", "텝조이에서 오류가 발생하였습니다.");
		makeErrorStrMsgMap(ERROR_TAPJOY_AWARDCURRENCY, "TAPJOY_AWARDCURRENCY", "텝조이에서 오류가 발생하였습니다.");
		makeErrorStrMsgMap(ERROR_TAPJOY_ONEARNEDCURRENCY, "TAPJOY_ONEARNEDCURRENCY", "텝조이에서 오류가 발생하였습니다.");
		makeErrorStrMsgMap(ERROR_TAPJOY_SETPLACEMENT, "TAPJOY_SETPLACEMENT", "텝조이에서 오류가 발생하였습니다.");
		makeErrorStrMsgMap(ERROR_TAPJOY_SHOWPLACEMENT, "TAPJOY_SHOWPLACEMENT", "텝조이에서 오류가 발생하였습니다.");

		makeErrorStrMsgMap(ERROR_UNITYADS_NOTINITIALIZED, "UNITYADS_NOTINITIALIZED", "Unity Ads가 초기화되지 않았습니다.");
	}

	/**
	 * Both maps use the same key, so a code passed twice keeps only its last name and message.
	 */
	private void makeErrorStrMsgMap(String code, String codeStr, String msg)
	{
		mErrorCodeStrMap.put(code, codeStr);
		mErrorCodeMsgMap.put(code, msg);
	}

	/**
	 * A code missing from the maps yields "null(code:null,subcode:...)" because HashMap.get
	 * returns null and string concatenation prints it.
	 */
	private String getErrorMessage(String code, String subCode)
	{
		return mErrorCodeMsgMap.get(code) + "(code:" + mErrorCodeStrMap.get(code) + ",subcode:" + subCode + ")";
	}

	/**
	 * The key bytes come from the platform default charset and the message bytes from UTF-8. The
	 * digest is returned as lowercase hex, so SHA-256 gives 64 characters. An unknown algorithm or
	 * a null argument throws.
	 */
	public static String getHmacEncrypt(String secretKey, String algorithm, String message) throws Exception
	{
		byte[] keyBytes = secretKey.getBytes();
		SecretKeySpec signingKey = new SecretKeySpec(keyBytes, algorithm);
		Mac mac = Mac.getInstance(algorithm);
		mac.init(signingKey);
		byte[] rawHmac = mac.doFinal(message.getBytes("UTF-8"));
		return byteArrayToHex(rawHmac);
	}

	/**
	 * Masking with 0xff maps each signed byte to 0–255, giving exactly two digits: -1 becomes "ff"
	 * and 10 becomes "0a".
	 */
	public static String byteArrayToHex(byte[] a)
	{
		StringBuffer sb = new StringBuffer(a.length * 2);
		for(byte b: a)
			sb.append(String.format("%02x", b&0xff));
		return sb.toString();
	}

	/**
	 * Inverse of byteArrayToHex: "0aff" becomes {10, -1}. An odd-length string makes charAt(i + 1)
	 * throw StringIndexOutOfBoundsException on the last pair.
	 */
	public static byte[] hexToByteArray(String s)
	{
		int len = s.length();
		byte[] bytes = new byte[len / 2];

		for (int i = 0; i < len; i += 2)
			bytes[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));

		return bytes;
	}

	/**
	 * Posts data as a UTF-8 JSON body with a 10 s connect and a 15 s read timeout and returns the
	 * whole response body. HttpURLConnection throws IOException from getInputStream for error
	 * statuses, so callers get an exception, not an error body.
	 */
	public static String httpRequest(String urlString, String data) throws IOException
	{
		// Setup access
		URL url = new URL(urlString);
		HttpURLConnection connection = (HttpURLConnection)url.openConnection();
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(15000);
		connection.setRequestProperty("Cache-Control", "no-cache");
		connection.setRequestProperty("Content-Type", "application/json");
		// Without a key, the request is sent with no HMAC header.
		if(PlatformServerEncryptSecretKey != null && !PlatformServerEncryptSecretKey.isEmpty())
		{
			try
			{
				// The HMAC covers exactly the string sent as the body, so the receiver can
				// recompute it. If signing fails, for example because the algorithm is null, the
				// error is only printed and the request still goes out unsigned.
				String hmacValue = getHmacEncrypt(PlatformServerEncryptSecretKey, PlatformServerEncryptAlgorithm, data);

				connection.setRequestProperty("HMAC", hmacValue);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// Process writing
		connection.setRequestMethod("POST");
		connection.connect();
		OutputStream os = connection.getOutputStream();
		os.write( data.getBytes("UTF-8"));
		os.close();

		// Process reading data
		InputStream in = connection.getInputStream();
		// The "\\A" delimiter matches only the start of input, so next() returns the entire stream
		// as one token.
		String result = new Scanner(in,"UTF-8").useDelimiter("\\A").next();
		in.close();

		return result;
	}

	/**
	 * Example: info {"id":"7"} with key "id" returns "7". Malformed JSON or a missing key throws
	 * JSONException and yields an empty string.
	 */
	public static String getItemFromInfo(String info, String key)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(info);

			return jsonObject.getString(key);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Null before initSDK or after a failed native init.
	 */
	public static AnBFirebase getFirebase()
	{
		return getInstance().mFirebase;
	}

	public static void onMessageSent(String messageId)
	{
		if (sSendPushMessageCallback != null)
		{
			sSendPushMessageCallback.onSuccess(messageId);
		}
	}

	/**
	 * The message id fills the subcode slot, so the msg field reads
	 * "...(code:PLATFORM_SENDPUSHMESSAGE,subcode:<messageId>) / <exception>".
	 */
	public static void onSendError(String messageId, Exception e)
	{
		if (sSendPushMessageCallback != null)
		{
			sSendPushMessageCallback.onFail(getErrorInfo(ERROR_FIREBASE_SENDPUSHMESSAGE, messageId, e.toString()));
		}
	}

	public static void onFCMTokenRefresh(String token)
	{
		if (sTokenRefreshCallback != null)
		{
			sTokenRefreshCallback.onSuccess(token);
		}
	}

	/**
	 * Without Firebase, the callback is told right away through onFail and is not stored, so any
	 * earlier callback stays in place.
	 */
	public static void setSendPushMessageCallback(AnBSDKCallback callback)
	{
		if (getInstance().mFirebase == null)
		{
			callback.onFail(getErrorInfo(ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
			return;
		}

		sSendPushMessageCallback = callback;
	}

	/**
	 * Stores the callback and then reports the current token at once, or FCMTOKENNOTREADY when it
	 * is null or empty. Later tokens reach the same callback through onFCMTokenRefresh.
	 */
	public static void setFCMTokenRefreshCallback(AnBSDKCallback callback)
	{
		if (getInstance().mFirebase == null)
		{
			callback.onFail(getErrorInfo(ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
			return;
		}

		sTokenRefreshCallback = callback;
		String fcm_token = getInstance().mFirebase.getPushToken();
		if (fcm_token == null || fcm_token.isEmpty())
			callback.onFail(getErrorInfo(ERROR_FIREBASE_FCMTOKENNOTREADY, "FCM token is not ready."));
		else
			callback.onSuccess(fcm_token);
	}

	/**
	 * Each call builds a new helper. On failure the field is cleared, so getGoogle and
	 * getGoogleApiClient return null.
	 */
	public boolean initGoogle(String serverClientId)
	{
		mGoogle = new AnBGoogle(MainActivity);
		if (mGoogle.init(serverClientId))
		{
			return true;
		}
		else
		{
			mGoogle = null;
			return false;
		}
	}

	public static AnBGoogle getGoogle()
	{
		return getInstance().mGoogle;
	}

	/**
	 * Returns null when Google has not been set up.
	 */
	public static GoogleApiClient getGoogleApiClient()
	{
		if (getGoogle() != null)
			return getGoogle().getGoogleApiClient();

		return null;
	}

	/**
	 * Existing helpers are reused, so a key passed after billing already exists is ignored.
	 * initSDK also skips this call when billing exists.
	 */
	public void initBilling(String base64EncodedPublicKey, boolean enableDebugLogging)
	{
		if (mBilling == null)
		{
			mBilling = new AnBBilling();
			mBilling.init(base64EncodedPublicKey);
		}

		if(mBillingVerify == null)
		{
			mBillingVerify = new BillingVerify();
		}
	}

	/**
	 * Null before initSDK or after a failed native init.
	 */
	public static AnBBilling getBilling()
	{
		return getInstance().mBilling;
	}

	public void protectSessionTracking()
	{
	}
}
