/*
 * Collects the static entry points shared between Java and the native engine. The methods marked
 * native are implemented in native code, while the static Java methods forward to the HTTP, web
 * view, sound, vibration and utility helpers, or to GaApp's shared state. Most Java methods pass
 * their arguments on unchanged and return the helper's result as it is. Many of the login, friend
 * and event methods are empty or return fixed values such as false, 0 or "", so a caller sees them
 * as inactive or empty. activityFinish, openClosePopup and checkPermission need GaApp's activity
 * or instance to be set first.
 */
package com.syranor.EngineV4s;

import android.util.Log;

import com.syranor.EngineV4s.utils.GaGLSurfaceView;
import com.syranor.EngineV4s.utils.GaHTTP;
import com.syranor.EngineV4s.utils.GaSoundManager;
import com.syranor.EngineV4s.utils.GaUtil;
import com.syranor.EngineV4s.utils.GaWebView;
import com.syranor.ch2_w.R;

public class GaJNI {
    static public String TAG = "GaJNI";

    public static String TradeNo = "";
    public static String ProductID = "";
    public static boolean isSendBox = false;

    /**
     * Returns the GaApp.vibration setting, which starts true; it does not ask the device whether a
     * vibrator exists.
     */
    static public boolean hasVibrator() {
        return GaApp.vibration;
    }
    static public void playVib(final int i)  {
        GaUtil.playVib(i);
    }
    static public void stopVib()  {
        GaUtil.stopVib();
    }
    /**
     * Both enableGCM and startGCM only log that they were called and ignore their arguments.
     */
    static public void enableGCM(boolean bSet) {
    	Log.d(TAG, "enableGCM - called");
    }
    static public void startGCM(String gcmSenderID, String app, String userid, String sever) {
		Log.d(TAG, "startGCM - called");
    }
    static public native String nativegetWord();
    static public native int nativeRender(boolean bIsPauseScene);
    static public native boolean isBackgroundRun();
    static public native int getBackgroundRunFrameRate();
    static public native int getBackgroundRunTimeout();
    /**
     * The renderer passes the APK path, the home folder, the files folder, external storage, the
     * cache folder and the external cache folder, then the display size and rotation.
     */
    static public native void nativeInit(String _apkFilePath, String _homeDir, String _dataFilePath, String _dataFilePathMounted, String _xmlFilePath, String _xmlFilePathMounted, int _w, int _h, int _orientation);
    static public native void nativeTouch(int state, int id, float x, float y);
    /**
     * GaApp.onDestroy calls nativeDone just before it kills the process.
     */
    static public native void nativeDone();
    /**
     * GaApp.onPause calls nativePause after pausing sound, and GaApp.onResume calls nativeResume
     * after resuming the GL view and sound.
     */
    static public native void nativePause();
    static public native void nativeResize(int w, int h, int orientation);
    static public native void nativeResume();
    /**
     * GaApp.onBackPressed calls this only when no web view popup is open and
     * GaUtil._callbackBackPressed is set.
     */
    static public native void nativeOnBackPressed();
    static public native void nativeLog(final byte[] message);
    static public native String nativegetDUID(String _salt);
    static public native String nativegetAppInfo(String _salt);
    static public native void nativeWebviewCommandCB(final byte[] v);
    /**
     * GaApp.onSensorChanged has already multiplied these values by 0.8.
     */
    static public native void nativeUpdateAccelerometer(float x, float y, float z);
    static public native void nativeUpdateOrientation(float x, float y, float z);
    static public native boolean nativePushCB(String msgId);
    static public native void nativeKakaoCB(String msgId);
    static public native void nativeSetKakaoToken(String accessToken, String refreshToken);

    /**
     * The HTTP methods pass the int _id straight to GaHTTP and return its result unchanged; this
     * class keeps no state about requests.
     */
    static public byte[] getHTTP(int _id) {
        return GaHTTP.getHTTP(_id);
    }
    static public void addHeaderHTTP(int _id, String _kStr, byte[] _data) {
        GaHTTP.addHeaderHTTP(_id, _kStr, _data);
    }
    static public void addPostDataHTTP(int _id, String _kStr, byte[] _data) {
        GaHTTP.addPostDataHTTP(_id, _kStr, _data);
    }
    /**
     * openHTTP and openHTTP_Wcf differ only in the request type, NORMAL versus WCF.
     */
    static public int openHTTP(String _url, int _timeout) {
        return GaHTTP.openHTTP(_url, _timeout, GaHTTP.HTTP_TYPE__NORMAL);
    }
    static public int openHTTP_Wcf(String _url, int _timeout) {
    	return GaHTTP.openHTTP(_url, _timeout, GaHTTP.HTTP_TYPE__WCF);
    }
    /**
     * Logs the URL and save path on every call, even when GaApp.debug is off, then hands the
     * download to GaHTTP.
     */
    static public int downloadHTTP(String _url, String _savePath, String _md5, int _timeout) {
        Log.i("downloadHTTP", "downloadHTTP : " + _url + " savePath : " + _savePath);
        return GaHTTP.downloadHTTP(_url, _savePath, _md5, _timeout);
    }
    static public void requestHTTP(int _id) {
        GaHTTP.requestHTTP(_id);
    }
    static public void requestSyncHTTP(int _id) {
        GaHTTP.requestSyncHTTP(_id);
    }
    static public int updateHTTP(int _id) {
        return GaHTTP.updateHTTP(_id);
    }
    static public int closeHTTP(int _id) {
        return GaHTTP.closeHTTP(_id);
    }
    static public void openWebPage(String _url) {
        GaWebView.openWebPage(_url);
    }
    /**
     * For -97 a dialog built from two string resources is posted to the UI thread and the activity
     * is not finished. Any other value finishes the activity at once.
     */
    static public void activityFinish(int _error) {
        if(_error == -97) {
            GaApp._myActivity.runOnUiThread(new Runnable() { public void run() { GaUtil.openDialog(GaApp._myActivity.getString(R.string.guard_process_alarm_title), GaApp._myActivity.getString(R.string.guard_process__detect_memory_hack), true); } });
        }
        else {
            GaApp._myActivity.finish();
        }
    }
    /**
     * Unlike activityFinish, the -97 dialog is opened on the calling thread without posting to the
     * UI thread, and any other value opens the close popup instead of finishing.
     */
    static public void openClosePopup(int _error) {
        if(_error == -97) {
            GaUtil.openDialog(GaApp._myActivity.getString(R.string.guard_process_alarm_title), GaApp._myActivity.getString(R.string.guard_process__detect_memory_hack), true);
        }
        else {
            GaUtil.openClosePopup();
        }
    }
    static public void copyToClipboard(String _text) {
        GaUtil.copyToClipboard(_text);
    }
    static public boolean sendMail(String _address, String _subject, String _text) {
        return GaUtil.sendMail(_address, _subject, _text);
    }
    static public void openWebViewPopupWithPostParam(String _url, String _param, int _width, int _height, boolean _isResize) {
        GaWebView.openWebViewPopupWithPostParam(_url, _param, _width, _height, _isResize);
    }

    /**
     * initFacebook through isLoginFailed do nothing. Every boolean is false, every count is 0 and
     * every string is empty, so callers see no session, user or friends.
     */
    static public boolean initFacebook() {
        return false;
    }
    static public void loginFacebook() {
    }
    static public void logoutFacebook() {
    }
    static public int getFacebookFriendPageCnt() {
        return 0;
    }
    static public int getFacebookFriendCount() {
        return 0;
    }
    static public String getFacebookFriendPage(int idx) {
        return "";
    }
    static public String getFacebookFriendId(int idx) {
        return "";
    }
    static public String getFacebookFriendName(int idx) {
        return "";
    }
    static public String getFacebookUserName() {
        return "";
    }
    static public String getFacebookUserId() {
        return "";
    }
    static public String getFacebookAccessToken() {
        return "";
    }
    static public boolean isFacebookOpened() {
        return false;
    }
    static public boolean isLoginFailed() {
        return false;
    }
    
    /**
     * The methods from loginKakao down to sendPaymentInfo have empty bodies, and hasKakaoToken
     * always returns false.
     */
    static public void loginKakao() {
    }
    static public void logoutKakao() {
    }
    static public void unregisterKakao() {
    }
    static public void getKakaoFriends() {
    }
    static public void getKakaoLocaluser() {
    }
    static public boolean hasKakaoToken() {
    	return false;
    }
    static public void sendKakaoMessage(boolean useMyappink, String linkText, String msg){
    }
    static public void feedMeWithCapture(String msg) {
    }
    static public void writeFriendFeed(String msg) {
    }
    static public void sendPaymentInfo(String pid, String paidResultInfo, String purchaseToken) {
    }
    
    static public boolean IsActiveWebViewPopup() {
        return GaWebView.IsActiveWebViewPopup();
    }
    static public boolean IsShowWebViewPopup() {
        return GaWebView.IsShowWebViewPopup();
    }
    static public void closeWebViewPopup() {
        GaWebView.closeWebViewPopup();
    }
    static public boolean ShowWebView() {
 	   return GaWebView.ShowWebView();
    }

    /**
     * Returns GaApp.mMarketType, which GaApp_google_V3.onCreate sets; its initial value is 0.
     */
    static public int getMarketType() {
        return GaApp.mMarketType;
    }
	 /**
	  * Writes the shared static GaGLSurfaceView.mSleepTime directly, without any range check.
	  */
	 static public void SetSleepTime(int value) {
	     GaGLSurfaceView.mSleepTime = value;
	 }

	 /**
	  * The Adbrix and FiveRocks event methods and requestFriend have empty bodies and ignore their
	  * arguments.
	  */
	 static public void AdbrixActivity(String adBrixString) {
	 }
	    
	 static public void AdbrixNewUser(String value) {
	 }
	    
	 static public void AdbrixPGEvent(String value) {
	 }

     static public void FiveRocksPGEvent(int pd, int id) {
         return;
     }

	 static public void FiveRocksReviveEvent(int level, int revivalKind, boolean isSuccess) {
	 }

     static public void FiveRocksLevelEvent(String result, int level, int play) {
         return;
     }

	 static public void FiveRocksEvent(String type, int level) {
	 }

	 static public void FiveRocksBuyCrystal(int size) {
	     return;
	 }

	 static public void requestFriend(String _FriendIDs, String _text) {
	 }

     /**
      * True while GaGLSurfaceView.mBackgroundThread is set; this class never starts or clears that
      * thread.
      */
     static public boolean isBackground() {
         return GaGLSurfaceView.mBackgroundThread != null;
     }

     static public boolean createDirectory(String _path) {
         return GaUtil.createDirectory(_path);
     }

     /**
      * The sound methods fetch the GaSoundManager singleton on each call. pauseSound and
      * resumeSound make the same calls that GaApp makes in onPause and onResume.
      */
     static public int bindSound(String path, int type, int subType, boolean borrow) {
         return GaSoundManager.getInstance().bindSound(path, type, subType, borrow);
     }

     static public void playSound(int type, float volume, boolean loop) {
         GaSoundManager.getInstance().play(type, volume, loop);
     }

     static public void stopSound(int type) {
         GaSoundManager.getInstance().stop(type);
     }

     static public void pauseSound() {
         GaSoundManager.getInstance().pause();
     }

     static public void resumeSound() {
         GaSoundManager.getInstance().resume();
     }

     static public void setVolume(int type, float volume) {
         GaSoundManager.getInstance().setVolume(type, volume);
     }

     static public void releaseFx() {
         GaSoundManager.getInstance().releaseFx();
     }

     static public int getFreeMemory() {
         return GaUtil.getFreeMemory();
     }

     static public int getTotalMemory() {
         return GaUtil.getTotalMemory();
     }

	 static public void postKakaoStoryWithCapture(String noti_msg) {
	 }
	 
	 /**
	  * Forwards to the instance stored in GaApp._myApp, so it can be used only after
	  * GaApp.onCreate has run.
	  */
	 static public void checkPermission() {
		 GaApp._myApp.checkPermission();
	 }
}
