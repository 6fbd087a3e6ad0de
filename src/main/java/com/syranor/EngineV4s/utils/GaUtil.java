/*
 * Static helpers that connect a native game engine, reached through GaJNI, to Android. They cover
 * text re-encoding between UTF-8 and KSC5601, files and folders in internal or cache storage,
 * device, memory, storage and network queries, contact export, dialogs, toasts, clipboard,
 * vibration and full-screen movie playback. Nearly every method reaches the platform through the
 * shared activity in GaApp._myActivity, so that field must be set before any call. UI work is
 * posted with runOnUiThread, so callers may run on other threads. Screenshots take two steps:
 * QuerySaveFrameBuffer records a name, then saveFrameBuffer reads the GL framebuffer, stores it in
 * the media store, publishes the URI for GetSaveFrameBufferURI and clears the name. playMovie
 * swaps the content view to a VideoView and pauses the engine, and stopMovie rebuilds the GL view
 * and resumes it.
 */
package com.syranor.EngineV4s.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.syranor.EngineV4s.GaApp;
import com.syranor.EngineV4s.GaJNI;
import com.syranor.ch2_w.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.IntBuffer;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

/**
 * All members are static. The class holds state shared across calls for screenshots, movie
 * playback, the back-press flag, the advertising ID and the last battery reading.
 */
@SuppressLint({ "UnregisterReceiverCall", "NewApi" })
public class GaUtil {
	private static String TAG = "engine.V4s.GaUtil";

	// Decodes the bytes as KSC5601 and re-encodes them as UTF-8. Bytes that are not valid in the
	// source charset become replacement characters rather than throwing. The result is null only
	// if the runtime rejects a charset name. fillInStackTrace resets the exception's trace but
	// prints nothing.
	public static byte[] ConvertCP949toUTF8(byte[] binSrc) {
		byte[] ret = null;
		try {
			ret = new String(binSrc, "KSC5601").getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.fillInStackTrace();
			Log.e("ConvertCP949toUTF8", "src 3 " + e.getMessage());
		}
		return ret;
	}

	// The reverse of ConvertCP949toUTF8. Characters with no KSC5601 mapping are written as the
	// charset's replacement bytes, and the result is null only when a charset name is unsupported.
	public static byte[] ConvertUTF8toCP949(byte[] binSrc) {
		byte[] ret = null;
		try {
			ret = new String(binSrc, "utf-8").getBytes("KSC5601");
		} catch (UnsupportedEncodingException e) {
			e.fillInStackTrace();
		}
		return ret;
	}

	// Creates dirName, with any missing parents, under the internal files directory. The return
	// value comes from the existence check made before mkdirs: true only when the folder was
	// absent, and false when it already existed.
	public static boolean CreateFolder(String dirName) {
		String dir = GaApp._myActivity.getFilesDir().getAbsolutePath() + File.separator + dirName;
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
			Log.i("GAUTIL_DBG", "create folder : " + dir);
			return true;
		} else {
			Log.i("GAUTIL_DBG", "create folder failed : " + dir);
			return false;
		}
	}
	
	// Holds the media-store URI string from the last saveFrameBuffer. It is null before any
	// capture, while a request from QuerySaveFrameBuffer is still pending, or when the media-store
	// insert returned null.
	public static String GetSaveFrameBufferURI() {
		return _screenShotURI;
	}
	
	// Packs an image from the files directory for native code. The output starts with an 8-byte
	// header, width then height as little-endian 32-bit ints, followed by R, G, B, A bytes for
	// each pixel, row by row from the top. The method returns null if the file is missing. It also
	// returns null when decodeFile cannot decode the file, because the null bitmap throws on
	// getWidth and that exception is caught.
	public static byte[] LoadGaImage(String imgName, int targetWidth, int targetHeight) {
		String filepath = GaApp._myActivity.getFilesDir() + File.separator + imgName;
		Log.e("LoadGaImage", "check exist - " + filepath);
		if (new File(filepath).exists() == false) {
			return null;
		}
		
		Bitmap bmpImage = null;
		int width, height;
		try {
			bmpImage = BitmapFactory.decodeFile(filepath);
			width = bmpImage.getWidth();
			height = bmpImage.getHeight();
		}
		catch (NullPointerException e) {
			e.printStackTrace();
			return null;
		}
		
		// resize
		if (targetWidth > 0 && targetHeight > 0) {
			// Scaling happens only when both targets are positive; otherwise the decoded size is
			// kept. The filter flag set to true smooths the scaled pixels.
			bmpImage = Bitmap.createScaledBitmap(bmpImage, targetWidth, targetHeight, true);
			width = targetWidth;
			height = targetHeight;
		}
		
		int offset = 0;
		// The size is 4 bytes per pixel plus 8 header bytes, written as (pixels + 2) * 4. A 3 x 2
		// image needs (6 + 2) * 4 = 32 bytes.
		byte[] data = new byte[(width * height + 2) * 4];
		// Width 640 (0x280) is stored as the bytes 0x80, 0x02, 0x00, 0x00.
		data[offset++] = (byte) (((width & 0x000000ff) >> 0));
		data[offset++] = (byte) (((width & 0x0000ff00) >> 8));
		data[offset++] = (byte) (((width & 0x00ff0000) >> 16));
		// The byte cast keeps only the low 8 bits, so the sign extension from >> on the top byte
		// does not change the stored value.
		data[offset++] = (byte) (((width & 0xff000000) >> 24));
		data[offset++] = (byte) (((height & 0x000000ff) >> 0));
		data[offset++] = (byte) (((height & 0x0000ff00) >> 8));
		data[offset++] = (byte) (((height & 0x00ff0000) >> 16));
		data[offset++] = (byte) (((height & 0xff000000) >> 24));
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				// getPixel returns packed ARGB, which is reordered here to R, G, B, A. Channel
				// values above 127 become negative Java bytes but keep their bit pattern for
				// native code.
				int c = bmpImage.getPixel(i, j);
				data[offset++] = (byte) Color.red(c);
				data[offset++] = (byte) Color.green(c);
				data[offset++] = (byte) Color.blue(c);
				data[offset++] = (byte) Color.alpha(c);
			}
		}
		return data;
	}
	
	// Only one screenshot request can be pending. If a name is already set, the call returns false
	// and leaves that request untouched. Clearing the URI makes GetSaveFrameBufferURI return null
	// until saveFrameBuffer finishes.
	public static boolean QuerySaveFrameBuffer(String name) {
		if (_screenShotName != null)
			return false;
		_screenShotName = name;
		_screenShotURI = null;
		return true;
	}
	
	public static void ShowToast(final Context context, final String text) {
		// The toast is built and shown on the UI thread, since the engine's threads have no Looper.
		GaApp._myActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	// Reads the whole stream with the platform default charset and adds a newline after every
	// line, including the last, so "a\r\nb" comes back as "a\nb\n". The stream is closed in every
	// case. A read error stops reading and returns the text gathered so far.
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	// Posted to the UI thread so the toast can be shown whatever thread calls. The text goes on
	// the clipboard as a plain-text clip labelled "text", and a short toast echoes it.
	public static void copyToClipboard(final String text) {
		GaApp._myActivity.runOnUiThread(new Runnable() {
			public void run() {
				ClipboardManager clipboard = (ClipboardManager) GaApp._myActivity.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("text", text);
				clipboard.setPrimaryClip(clip);
				Toast.makeText(GaApp._myActivity, "Text Copied: " + text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// A name that starts with strCacheKeyword has that prefix removed and goes under a cache
	// directory; any other name goes under the files directory. For example, "caches/img" becomes
	// <external cache>/img when getFreeSpaceExternal reports more than 0 bytes, and <internal
	// cache>/img otherwise. The method returns the result of mkdirs, so a directory that already
	// exists gives false, and so does an exception.
	public static boolean createDirectory(String dirName) {
		String dir;
		if (dirName.startsWith(strCacheKeyword)) {
			String subDName = dirName.substring(strCacheKeyword.length());
			if (getFreeSpaceExternal() > 0)
				dir = GaApp._myActivity.getExternalCacheDir() + File.separator + subDName;
			else
				dir = GaApp._myActivity.getCacheDir() + File.separator + subDName;
		} else
			dir = GaApp._myActivity.getFilesDir() + File.separator + dirName;
		boolean ret = false;
		try {
			ret = new File(dir).mkdirs();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	// Zero clears _callbackBackPressed and any other value sets it. The flag is only stored here,
	// for code that reads the field.
	public static void enableCallbackOnBackPressed(int enb) {
		if (enb == 0)
			_callbackBackPressed = false;
		else
			_callbackBackPressed = true;
	}
	
	// Advertising ID written by initADID's task on the UI thread. It stays "" until that task
	// finishes and can become null if the lookup fails.
	public static String ms_adid = "";
	
	public static String getADID() {
		return ms_adid;
	}

	public static String getAndroidID() {
		String aid = Settings.Secure.getString(GaApp._myActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		return aid;
	}

	// Last battery level on a 0..65536 scale. It starts at full scale, and the previous value is
	// kept when no battery intent is returned.
	private static int mBatteryLevel = 65536;
	private static IntentFilter mBatteryIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

	public static void releaseCheckBattery() {
	}

	public static int getBatteryLevel() {
		// Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast only returns
		// the latest battery intent and subscribes nothing, so nothing has to be unregistered.
		Intent batteryStatus = GaApp._myActivity.registerReceiver(null, mBatteryIntentFilter);
		if (batteryStatus != null) {
			int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			// Rescales from the intent's own scale to getBatteryMaxScale. For example, level 50 of
			// scale 100 gives 0.5 * 65536 = 32768.
			mBatteryLevel = (int) (((float) level / (float) scale) * getBatteryMaxScale());
		}
		return mBatteryLevel;
	}

	public static int getBatteryMaxScale() {
		return 65536;
	}

	// The country comes from the SIM's ISO code, not from the locale, so it is empty when
	// telephony fails. getLocale gives the locale's country instead.
	public static String getCountry() {
		return getNetworkSimCountryIso();
	}

	public static String getDUID() {
		if (GaApp.debug)
			Log.i("WIFI", "getDUID");
		// The identifier is computed in native code; the Java side passes only an empty string.
		return GaJNI.nativegetDUID("");
	}

	public static String getDUID1_0() {
		if (GaApp.debug)
			Log.i("WIFI", "getDUID1_0");
		return getDUID1_0withContext(GaApp._myActivity);
	}

	// Builds a name-based UUID from the device ID, SIM serial, Wi-Fi MAC and Android ID joined in
	// that order, prefixed with "DUID1.0:". The same inputs always give the same result. Because
	// each part is appended to a string, a null device ID, SIM serial or Android ID adds the text
	// "null". A null MAC adds nothing, since popup mode maps it to "". A telephony exception
	// leaves the first two parts empty.
	public static String getDUID1_0withContext(Context context) {
		if (GaApp.debug)
			Log.i("WIFI", "getDUID1_0withContext");
		String deviceId = "";
		String simSerial = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) GaApp._myActivity.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId += "" + telephonyManager.getDeviceId();
			simSerial += "" + telephonyManager.getSimSerialNumber();
			if (GaApp.debug)
				Log.i(TAG, "getDUID1_0withContext : " + deviceId + " / " + simSerial);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, "FATAL ERROR: could not connect to telephony subsystem");
			Log.e(TAG, "Exception object: " + ex);
		}
		String macAddr = "";
		macAddr += getMacaddress_(context, true);
		String androidId = "";
		androidId += Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String m_szDevIDShort = "DUID1.0:" + UUID.nameUUIDFromBytes((deviceId + simSerial + macAddr + androidId).getBytes()).toString();
		return m_szDevIDShort;
	}

	// Returns whatever TelephonyManager reports for the device ID. Any exception is logged and
	// gives "".
	public static String getDeviceID() {
		String deviceID = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) GaApp._myActivity.getSystemService(Context.TELEPHONY_SERVICE);
			deviceID = telephonyManager.getDeviceId();
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, "FATAL ERROR: could not connect to telephony subsystem");
			Log.e(TAG, "Exception object: " + ex);
		}
		return deviceID;
	}

	// Height in pixels from the default display's DisplayMetrics. getDisplayWidth reads the width
	// the same way.
	public static int getDisplayHeight() {
		Display display = ((WindowManager) (GaApp._myActivity.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		return displayMetrics.heightPixels;
	}

	public static int getDisplayWidth() {
		Display display = ((WindowManager) (GaApp._myActivity.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		return displayMetrics.widthPixels;
	}

	public static String getFingerprint() {
		return android.os.Build.FINGERPRINT;
	}

	// Reads w x h pixels from the current GL framebuffer and turns them into an upright Android
	// bitmap. glReadPixels writes R, G, B, A bytes in memory order. On a little-endian device each
	// int then reads as 0xAABBGGRR, while Bitmap expects 0xAARRGGBB.
	public static Bitmap getFrameBuffer(int w, int h, GL10 gl) {
		int bitmapBuffer[] = new int[w * h];
		IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
		intBuffer.position(0);
		
		gl.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer);
		// Both bitmaps use ARGB_4444, so each channel of the result keeps only 4 bits of
		// precision.
		Bitmap bitmap = Bitmap.createBitmap(bitmapBuffer, w, h, Bitmap.Config.ARGB_4444);
		Paint paint = new Paint();
		// swap red and blue channels
		ColorMatrix colorMatrix = new ColorMatrix(new float[] {0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0 });
		
		// In this 4x5 matrix the new red takes the source blue, green stays, the new blue takes
		// the source red, and alpha stays. The fifth column adds no offset.
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		Bitmap converted = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(converted);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		// GL rows start at the bottom, so flip vertically
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);
		// createBitmap applies the matrix and shifts the mapped bounds back to the origin, so the
		// mirrored result is still w x h.
		bitmap = Bitmap.createBitmap(converted, 0, 0, converted.getWidth(), converted.getHeight(), matrix, true);
		return bitmap;
	}

	// Bytes of memory the system reports as available through ActivityManager.MemoryInfo.
	public static int getFreeMemory() {
		Context c = GaApp._myActivity.getApplicationContext();
		ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo m = new ActivityManager.MemoryInfo();
		manager.getMemoryInfo(m);
		Log.i("MEM", "free mem  : " + m.availMem + "\n");
		// availMem is a long; values above the int range are reported as Integer.MAX_VALUE.
		return (int) Math.min(m.availMem, Integer.MAX_VALUE);
	}
	
	@SuppressWarnings("deprecation")
	public static long getFreeSpace() {
		long freeSpace = 0;
		try {
			File pathFile = GaApp._myActivity.getCacheDir();
			if (pathFile != null) {
				StatFs stats = new StatFs(pathFile.getPath());
				freeSpace = (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
			}
		} catch (Exception e) {
			freeSpace = 0;
		}
		return freeSpace;
	}
	
	@SuppressWarnings("deprecation")
	public static long getFreeSpaceExternal() {
		long freeSpace = 0;
		try {
			File pathFile = GaApp._myActivity.getExternalCacheDir();
			if (pathFile != null) {
				StatFs stats = new StatFs(pathFile.getPath());
				freeSpace = (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
			}
		} catch (Exception e) {
			freeSpace = 0;
		}
		return freeSpace;
	}

	@SuppressWarnings("deprecation")
	public static long getFreeSpaceSize() {
		long freeSpace = -1;
		File pathFile = Environment.getDataDirectory();
		if (pathFile != null) {
			StatFs stats = new StatFs(pathFile.getPath());
			freeSpace = (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
		}
		return freeSpace;
	}

	public static String getIMEI() {
		return "";
	}

	public static String getLanguage() {
		if (GaApp.debug)
			Log.i(TAG, " getLanguage : [" + Locale.getDefault() + "] [" + Locale.getDefault().getLanguage() + "] [" + Locale.getDefault().getCountry() + "]");
		return Locale.getDefault().getLanguage();
	}

	// Returns the default locale's country code, such as "KR" for ko_KR, not a full locale string.
	public static String getLocale() {
		if (GaApp.debug) {
		}
		return Locale.getDefault().getCountry();
	}

	public static String getMacaddress() {
		return getMacaddress_(GaApp._myActivity, false);
	}

	public static String getMacaddressPopup() {
		return getMacaddress_(GaApp._myActivity, true);
	}

	// isPopup only decides how a missing MAC is reported: true turns null into "", and false
	// passes null through.
	public static String getMacaddress_(Context context, boolean isPopup) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String macAddr = wifiInfo.getMacAddress();
		if (macAddr == null && isPopup)
			macAddr = "";
		if (GaApp.debug)
			Log.i("WIFI", "macAddr:" + macAddr);
		return macAddr;
	}

	public static String getModelInfo() {
		return Build.MODEL;
	}

	// Returns the registered network operator's display name. One specific operator-name string is
	// replaced by a fixed name before returning, and any exception leaves the result "".
	public static String getNetworkOperator() {
		String operatorName = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) GaApp._myActivity.getSystemService(Context.TELEPHONY_SERVICE);
			operatorName = telephonyManager.getNetworkOperatorName();
			if (operatorName.equals("로밍 표시기 사용 안함"))
				operatorName = "LG U+";
			if (GaApp.debug)
				Log.i(TAG, "getNetworkOperatorName : " + operatorName);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, "FATAL ERROR: could not connect to telephony subsystem");
			Log.e(TAG, "Exception object: " + ex);
		}
		return operatorName;
	}

	// SIM country ISO code from TelephonyManager, or "" if the telephony call throws.
	public static String getNetworkSimCountryIso() {
		String simCountryIso = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) GaApp._myActivity.getSystemService(Context.TELEPHONY_SERVICE);
			simCountryIso = telephonyManager.getSimCountryIso();
			if (GaApp.debug)
				Log.i(TAG, "getSimCountryIso : " + simCountryIso);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, "FATAL ERROR: could not connect to telephony subsystem");
			Log.e(TAG, "Exception object: " + ex);
		}
		return simCountryIso;
	}

	public static String getOSInfo() {
		return Build.VERSION.RELEASE;
	}

	public static String getPackageName() {
		return GaApp._myActivity.getPackageName();
	}

	// Returns one page of phone-number rows, sorted by display name, as a JSON string built by
	// hand. count is clipped so the page cannot run past the last row: with 10 rows, offset 8 and
	// count 5, count becomes 2. The result then looks like
	// {"total":10,"offset":8,"count":2,"phone_book":[...]}. Names and numbers go through
	// JSONObject.quote, so quotes and control characters are escaped, and a null column becomes
	// the text "null".
	public static String getPhoneBook(int offset, int count) {
		Cursor cursor = null;
		try {
			cursor = GaApp._myActivity.getContentResolver().query(Phone.CONTENT_URI, null, null, null, Phone.DISPLAY_NAME);
			// paging
			cursor.move(offset + 1);
			int row = cursor.getCount();
			int col = cursor.getColumnCount();
			if (GaApp.debug)
				Log.i(TAG, "row=" + row + " column=" + col);
			// The result takes one of several shapes. No rows gives "{[]}", an offset past the end
			// gives the zero-count object below, and an exception gives an object with a "list"
			// key instead of "phone_book".
			if (row == 0 || col == 0) {
				return "{[]}";
			}
			if ((offset + count) > row) {
				count = row - offset;
			}
			if (count <= 0) {
				return "{\"total\":0,\"offset\":0,\"count\":0,\"phone_book\":[]}";
			}
			String strResult = new String("{");
			strResult += "\"total\":" + row + ",";
			strResult += "\"offset\":" + offset + ",";
			strResult += "\"count\":" + count + ",";
			strResult += "\"phone_book\":[";
			int name_idx = cursor.getColumnIndex(Phone.DISPLAY_NAME);
			int number_idx = cursor.getColumnIndex(Phone.NUMBER);
			for (int i = 0; i < count; i++) {
				if (i > 0)
					strResult += ",";
				strResult += "{";
				strResult += "\"name\"" + ":" + JSONObject.quote(String.valueOf(cursor.getString(name_idx))) + ",";
				strResult += "\"phone\"" + ":" + JSONObject.quote(String.valueOf(cursor.getString(number_idx)));
				strResult += "}";
				cursor.moveToNext();
			}
			strResult += "]}";
			return strResult;
		} catch (Exception e) {
			if (GaApp.debug)
				Log.i(TAG, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return "{\"offset\":0,\"count\":0,\"list\":[]}";
	}

	// Flattens every phone-number row into pairs, with the name at index 2i and the number at
	// 2i+1, so 3 rows give a 6-element array. It returns null when there are no rows or columns,
	// or when the query fails before the array exists. An exception partway through the loop
	// returns the partly filled array.
	public static String[] getPhoneBookAll() {
		Cursor cursor = null;
		String[] result = null;
		try {
			cursor = GaApp._myActivity.getContentResolver().query(Phone.CONTENT_URI, null, null, null, Phone.DISPLAY_NAME);
			cursor.moveToFirst();
			int row = cursor.getCount();
			int col = cursor.getColumnCount();
			if (GaApp.debug)
				Log.i(TAG, "row=" + row + " column=" + col);
			if (row == 0 || col == 0) {
				return null;
			}
			result = new String[row * 2];
			int name_idx = cursor.getColumnIndex(Phone.DISPLAY_NAME);
			int number_idx = cursor.getColumnIndex(Phone.NUMBER);
			for (int i = 0; i < row; i++) {
				String name = cursor.getString(name_idx);
				String number = cursor.getString(number_idx);
				result[i * 2] = name;
				result[i * 2 + 1] = number;
				cursor.moveToNext();
			}
		} catch (Exception e) {
			if (GaApp.debug)
				Log.i(TAG, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	@SuppressWarnings("deprecation")
	public static int getPhoneBookCount() {
		int retval = -1;
		Cursor cursor = null;
		try {
			cursor = GaApp._myActivity.getContentResolver().query(Phone.CONTENT_URI, null, null, null, Phone.DISPLAY_NAME);
			cursor.moveToFirst();
			retval = cursor.getCount();
		} catch (Exception e) {
			if (GaApp.debug)
				Log.i(TAG, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return retval;
	}

	public static String getPhoneNo() {
		return "null";
	}

	public static String getSimSerial() {
		String simSerial = "";
		return simSerial;
	}

	public static int getTotalMemory() {
		long totalRam = 0;
		try {
			// Only the first line of /proc/meminfo is read.
			RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
			String load = reader.readLine();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < load.length(); i++) {
				if (Character.isDigit(load.charAt(i))) {
					sb.append(load.charAt(i));
				}
			}
			// The first line of /proc/meminfo is the total in kB. All its digits are joined and
			// parsed, then multiplied by 1024 to get bytes. For example, 1,000,000 kB becomes
			// 1,024,000,000. Totals above 2,097,151 kB exceed the int range after the
			// multiplication and are reported as Integer.MAX_VALUE.
			totalRam = Integer.parseInt(sb.toString());
			reader.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// If reading failed, totalRam is still 0 here, so the method returns 0.
		totalRam *= 1024;
		Log.i("MEM", "Total Ram   : " + totalRam + "\n");
		return (int) Math.min(totalRam, Integer.MAX_VALUE);
	}

	// Returns an ID kept per installation in the private file ".vid". If the file exists, its
	// first line is returned. Otherwise a random UUID is made and written there, so later calls
	// return the same value. If the write fails, this call still returns the new UUID, but the
	// next call will make a different one.
	public static String getVenderID() {
		String vender_id = null;
		FileInputStream fis = null;
		try {
			fis = GaApp._myActivity.openFileInput(".vid");
			vender_id = new BufferedReader(new InputStreamReader(fis)).readLine();
		} catch (Exception e) {
			Log.e(TAG, "FATAL ERROR: could not read vender_id");
			Log.e(TAG, "Exception object: " + e);
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
				Log.e(TAG, "Exception object: " + e);
			}
		}
		if (vender_id == null) {
			vender_id = UUID.randomUUID().toString();
			FileOutputStream fos = null;
			try {
				fos = GaApp._myActivity.openFileOutput(".vid", Context.MODE_PRIVATE);
				PrintWriter out = new PrintWriter(fos);
				out.println(vender_id);
				out.flush();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "FATAL ERROR: could not write vender_id");
				Log.e(TAG, "Exception object: " + e);
			} finally {
				try {
					fos.close();
				} catch (Exception ex) {
					Log.e(TAG, "Exception object: " + ex);
				}
			}
		}
		return (vender_id == null) ? "" : vender_id;
	}

	// Starts a background lookup of the advertising ID unless one is already cached. The Play
	// services call runs in doInBackground, off the UI thread, and onPostExecute stores the result
	// in ms_adid on the UI thread, so getADID returns "" until then.
	static public void initADID() {
		if (ms_adid != null && !ms_adid.isEmpty())
			return;
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				AdvertisingIdClient.Info idInfo = null;
				try {
					idInfo = AdvertisingIdClient.getAdvertisingIdInfo(GaApp._myActivity);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
				}
				String advertId = null;
				try {
					advertId = idInfo.getId();
					// An empty ID, or one containing "0000", is replaced by the Android ID. If
					// idInfo is null, the NullPointerException is caught and null is returned and
					// stored.
					if(advertId.isEmpty() || advertId.contains("0000")){
						advertId = getAndroidID();
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				return advertId;
			}

			@Override
			protected void onPostExecute(String advertId) {
				ms_adid = advertId;
			}
		};

		task.execute();
	}

	// True only when the mobile network is both available and connected. Any exception, including
	// one from a null NetworkInfo, gives false.
	public static boolean is3GEnable() {
		ConnectivityManager cm = (ConnectivityManager) GaApp._myActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			try {
				NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (netInfo.isAvailable() && netInfo.isConnected())
					return true;
			} catch (Exception e) {
			}
		}
		return false;
	}
	
	// Payment-store type codes. The values used are 0 to 4, 6 to 8 and 101.
	public static final int IUTIL_PG_TYPE__TSTORE = 0/* 티스토어 */;
	public static final int IUTIL_PG_TYPE__OZSTORE = 1/* 오즈스토어 */;
	public static final int IUTIL_PG_TYPE__OLSTORE = 2/* 올레스토어 */;
	public static final int IUTIL_PG_TYPE__APPSTORE = 3/* 앱스토어 */;
	public static final int IUTIL_PG_TYPE__PLAYSTORE = 4/* 구글플레이스토어 */;
	public static final int IUTIL_PG_TYPE__PLAYSTORE_V3 = 6/* 구글플레이스토어 V3 */;
	public static final int IUTIL_PG_TYPE__CROSSMO = 7/* CROSSMO */;
	public static final int IUTIL_PG_TYPE__NSTORE = 8/* 네이버스토어 */;
	public static final int IUTIL_PG_TYPE__1SDK = 101;

	public static boolean isAvailableIntentKakaoLink() {
		return false;
	}

	// True for null, empty, or whitespace-only text. trim strips every character up to U+0020 from
	// both ends.
	public static boolean isNull(String string) {
		return (string == null || string.trim().length() == 0) ? true : false;
	}

	// True once mVideoView is null. Just after playMovie returns, this can still be true, because
	// the view is created later on the UI thread.
	public static boolean isStopMovie() {
		return (mVideoView == null);
	}

	public static boolean isWifiEnable() {
		WifiManager wifiManager = (WifiManager) GaApp._myActivity.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}

	// Logs the Build fields, but only in debug builds.
	public static void logAllDeviceInfo() {
		if (!GaApp.debug)
			return;
		Log.d(TAG, "BOARD  " + android.os.Build.BOARD);
		Log.d(TAG, "BRAND  " + android.os.Build.BRAND);
		Log.d(TAG, "CPU_ABI  " + android.os.Build.CPU_ABI);
		Log.d(TAG, "DEVICE  " + android.os.Build.DEVICE);
		Log.d(TAG, "DISPLAY  " + android.os.Build.DISPLAY);
		Log.d(TAG, "FINGERPRINT  " + android.os.Build.FINGERPRINT);
		Log.d(TAG, "HOST  " + android.os.Build.HOST);
		Log.d(TAG, "ID  " + android.os.Build.ID);
		Log.d(TAG, "MANUFACTURER  " + android.os.Build.MANUFACTURER);
		Log.d(TAG, "MODEL  " + android.os.Build.MODEL);
		Log.d(TAG, "PRODUCT  " + android.os.Build.PRODUCT);
		Log.d(TAG, "TAGS  " + android.os.Build.TAGS);
		Log.d(TAG, "TYPE  " + android.os.Build.TYPE);
		Log.d(TAG, "USER  " + android.os.Build.USER);
	}

	// Shows a quit confirmation on the UI thread that cannot be cancelled. The positive button
	// finishes the activity, and the negative button only closes the dialog.
	public static void openClosePopup() {
		GaApp._myActivity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(GaApp._myActivity).setTitle(GaApp._myActivity.getString(R.string.quit_title)).setMessage(GaApp._myActivity.getString(R.string.quit)).setCancelable(false).setPositiveButton(GaApp._myActivity.getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						GaApp._myActivity.finish();
					}
				}).setNegativeButton(GaApp._myActivity.getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Consuming the Menu, Search and Back keys stops them from acting while
						// the dialog is up; all other keys pass through.
						if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
							return true;
						}
						return false;
					}
				}).show();
			}
		});
	}

	private static String dlgTitle;
	private static String dlgMsg;
	private static boolean dlgFinished;

	public static void openDialog(final String title, final String message, final boolean finished) {
		// Each dialog shows its own call's title, message and finish flag.
		dlgTitle = title;
		dlgMsg = message;
		dlgFinished = finished;
		GaApp._myActivity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(GaApp._myActivity).setIcon(R.mipmap.alert_dialog_icon).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(GaApp._myActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// OK finishes the activity only when this call's finished flag is true;
						// otherwise it just closes the dialog.
						if (finished) {
							GaApp._myActivity.finish();
						}
					}
				}).setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
							return true;
						}
						return false;
					}
				}).show();
			}
		});
	}

	public static boolean openKakaoLink(String sURL, String label, String 동영상URL, String 내용, String PackageName, String 버튼다운로드문구) {
		return false;
	}

	public static void pauseMovie() {
		if (mVideoView == null) {
			return;
		}
		mVideoView.pause();
	}

	// Movie state shared by playMovie, its listeners and stopMovie. mVideoView is non-null from
	// when the UI thread builds the view until stopMovie clears it.
	public static boolean canSkip = false;
	public static VideoView mVideoView = null;
	public static String moviePath = null;

	public static boolean playMovie(String path, boolean canSkipMovie) {
		if (GaApp.debug)
			Log.i("GAUTIL_DBG", "playMovie : " + path);
		canSkip = canSkipMovie;
		// The Runnable reads moviePath when it runs, not when it is posted.
		moviePath = new String(path);
		GaApp._myActivity.runOnUiThread(new Runnable() {
			public void run() {
				final Uri mUri = Uri.parse("android.resource://" + GaApp._myActivity.getPackageName() + "/raw/" + moviePath);
				mVideoView = new VideoView(GaApp._myActivity);
				mVideoView.setVideoURI(mUri);
				mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public void onPrepared(MediaPlayer mp) {
						// Once the media is prepared, the view is set to fill its parent,
						// centered.
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
						mVideoView.setLayoutParams(params);
					}
				});
				mVideoView.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if (canSkip) {
							if (GaApp.debug)
								Log.i("GAUTIL_DBG", "stopMovie : onTouch");
							GaUtil.stopMovie();
						}
						// Returning false leaves the touch event unconsumed.
						return false;
					}
				});
				mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						if (GaApp.debug)
							Log.i("GAUTIL_DBG", "stopMovie : onCompletion");
						GaUtil.stopMovie();
					}
				});
				mVideoView.start();
				GaJNI.nativePause();
				GaApp._myActivity.setContentView(mVideoView);
			}							 
		});
		return true;
	}

	// speed is passed to Vibrator.vibrate as a duration in milliseconds. Nothing happens while
	// GaApp.vibration is off.
	public static void playVib(int speed) {
		if (!GaApp.vibration)
			return;
		if (GaApp.debug)
			Log.i(TAG, " =================== playVib : " + speed + " ===================");
		((Vibrator) GaApp._myActivity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(speed);
	}
	
	public static void resumeMovie() {
		if (mVideoView == null) {
			return;
		}
		mVideoView.resume();
	}
	
	// Receives the bitmap taken by saveFrameBuffer. A registered listener is called at most once
	// and then cleared.
	public static interface OnSaveFrameListener {
		void onSaveFrame(android.graphics.Bitmap bitmap);
	}

	public static String _screenShotName = null;
	public static String _screenShotURI = null;
	// Prefix that createDirectory strips to send a folder to a cache directory instead of the
	// files directory.
	public static String strCacheKeyword = "caches/";
	private static OnSaveFrameListener _saveFrameListener = null;
	
	// Set by enableCallbackOnBackPressed; false until then.
	public static boolean _callbackBackPressed;
	
	// Must run on a thread with a current EGL context, because the GL object comes from that
	// context. The method captures the whole GL view and inserts it into the media store with
	// _screenShotName as its title. It then publishes the URI and clears the name, so the next
	// QuerySaveFrameBuffer can succeed, and finally passes the bitmap to the listener once, if one
	// is set.
	public static void saveFrameBuffer(GL10 gl) {
		EGL10 egl = (EGL10) EGLContext.getEGL();
		GL10 mgl = (GL10) egl.eglGetCurrentContext().getGL();
		Bitmap frameBuffer = getFrameBuffer(GaApp.mGLView.getWidth(), GaApp.mGLView.getHeight(), mgl);
		_screenShotURI = MediaStore.Images.Media.insertImage(GaApp._myActivity.getContentResolver(), frameBuffer, _screenShotName, "screenshot from : " + GaApp._myActivity.getPackageName());
		_screenShotName = null;
		if (_saveFrameListener != null) {
			_saveFrameListener.onSaveFrame(frameBuffer);
			_saveFrameListener = null;
		}
	}

	@SuppressLint("DefaultLocale")
	public static boolean sendMail(String address, String subject, String text) {
		try {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("plain/text");
			Uri mailto = Uri.parse(address);
			sendIntent.setData(mailto);
			if (true) {
				sendIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
				sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				sendIntent.putExtra(Intent.EXTRA_TEXT, text);
			}
			GaApp._myActivity.startActivity(sendIntent);
			return true;
		} catch (android.content.ActivityNotFoundException ex) {
			try // gmail, yahoo, hotmail etc
			{
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("message/rfc822");
				sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				sendIntent.putExtra(Intent.EXTRA_TEXT, text);
				GaApp._myActivity.startActivity(Intent.createChooser(sendIntent, "Send mail..."));
				return true;
			} catch (android.content.ActivityNotFoundException ex2) {
				Toast.makeText(GaApp._myActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
			}
		}
		return false;
	}

	// The listener is cleared after one capture, so it must be set again before each
	// saveFrameBuffer whose bitmap it should receive.
	public static void setSaveFrameListener(OnSaveFrameListener listener) {
		_saveFrameListener = listener;
	}

	public static void shareKakaoTalk_Image(String imagePath) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("image/png");
		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath));
		sendIntent.setPackage("com.kakao.talk");
	}

	public static void shareKakaoTalk_Msg(String title, String content) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		sendIntent.putExtra(Intent.EXTRA_TEXT, content);
		sendIntent.setPackage("com.kakao.talk");
	}

	// Restores the game UI on the UI thread. It builds a new GL surface view and IME view, makes
	// the GL view the content, adds the IME view at 1 x 1 pixel and resumes the native engine. The
	// VideoView is released last, so isStopMovie turns true only after the engine view is back.
	public static void stopMovie() {
		if (GaApp.debug)
			Log.i("GAUTIL_DBG", "stopMovie");
		GaApp._myActivity.runOnUiThread(new Runnable() {
			public void run() {
				GaApp.mGLView = new GaGLSurfaceView(GaApp._myActivity.getApplicationContext());
				GaApp.mImeEditText = new GaIME(GaApp._myActivity);
				GaApp._myActivity.setContentView(GaApp.mGLView);
				GaApp._myActivity.addContentView(GaApp.mImeEditText, new LinearLayout.LayoutParams(1, 1));
				GaJNI.nativeResume();
				if (mVideoView != null) {
					mVideoView.stopPlayback();
					mVideoView = null;
				}
			}
		});
	}

	// Cancels any vibration in progress, whatever GaApp.vibration is set to.
	public static void stopVib() {
		((Vibrator) GaApp._myActivity.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
	}

}
