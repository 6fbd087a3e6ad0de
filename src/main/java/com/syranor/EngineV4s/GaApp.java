/*
 * Holds the engine's shared state in static fields and runs the Android side of its lifecycle for
 * a host activity, which must set _myActivity before calling onCreate. onCreate builds the GL
 * surface view and a 1x1 input box, looks up the accelerometer and orientation sensors, and may
 * install a launcher shortcut. onStart and onStop start and stop sensor listening, and the pause,
 * resume and destroy hooks pass each event on to sound, native code and the GL view. Purchases are
 * tracked through paidStep, bPaid and paidInfo: the billing caller moves the step to STATE_WAIT,
 * setPaidResult moves it to STATE_RESULT, and getPurchaseResult reads the step and resets it.
 */
package com.syranor.EngineV4s;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.syranor.EngineV4s.utils.GaGLSurfaceView;
import com.syranor.EngineV4s.utils.GaIME;
import com.syranor.EngineV4s.utils.GaSoundManager;
import com.syranor.EngineV4s.utils.GaUtil;
import com.syranor.EngineV4s.utils.GaWebView;

import java.util.ArrayList;
import java.util.List;

public class GaApp implements SensorEventListener, ActivityCompat.OnRequestPermissionsResultCallback{

	private static String TAG = "GaApp";
	public static GaGLSurfaceView mGLView;
	/**
	 * When false, most lifecycle and billing log lines are skipped, but the AID line in onCreate
	 * and the setPaidResult and getPurchaseResultInfo lines are logged anyway.
	 */
	public static boolean debug 	  	  = false;
	
	//global variables
	public static GaIME mImeEditText;	//ime text box global object
	
	public static String APP_KEY = "";
	public static String AID     = "OA00683167";
	public static String USER_KEY = "";
	
	public static String BP_IP = "";
	public static int BP_Port  = 0;
	
	public static String NSTORE_PUBLIC_KEY = "";
	public static String OMGID = "";
	protected static String KEY_PNAME = "";
	
	public static boolean isLogin = false;
	public static boolean isLogout = false;
	
	public static boolean vibration = true;
	/**
	 * keepScreenOn and addShortcut are read only inside onCreate, so they must be set before it
	 * runs to have any effect.
	 */
	public static boolean keepScreenOn = true;
	public static boolean addShortcut = true;
	
	/**
	 * GaApp_google_V3.onCreate sets this to the Play Store type, and GaJNI.getMarketType returns
	 * it; its initial value is 0.
	 */
	public static int mMarketType = 0;

	//billing variable	
	protected static String PID = "";
	/**
	 * PID, DESC, TID, DATA and URI hold the request given to onPgOpen or onPgGetItemList; both
	 * setPaidResult overloads clear the first four to "" but leave URI as it was.
	 */
	protected static String DESC = "";
	protected static String TID = "";
	public static String DATA = "";
	protected static String URI = "";
	protected static final String TAG_BILLING = "ANB BILLING";
	
	/**
	 * The steps of one purchase: STATE_NONE before a request, STATE_WAIT while the billing call
	 * runs, and STATE_RESULT once setPaidResult has stored an outcome.
	 */
	static final int STATE_NONE   = 0;
	static final int STATE_WAIT   = 1;
	static final int STATE_RESULT = 2;
	/**
	 * Static, so every GaApp instance shares one purchase in flight; GaApp_google_V3 writes it
	 * directly as well as through setPaidResult.
	 */
	static int paidStep = STATE_NONE;

	/**
	 * Text of the last result; only the two-argument setPaidResult updates it, so the one-argument
	 * form leaves the previous text in place.
	 */
	static String paidInfo = "";
	/**
	 * Set true by a successful setPaidResult and false by a failed one; getPurchaseResult reads it
	 * on every call but never clears it.
	 */
	static boolean bPaid = false;
	
	public static Uri mIntentUri = null;

	/**
	 * The host activity sets _myActivity before onCreate, which dereferences it; onCreate sets
	 * _myApp so static code such as GaJNI.checkPermission can reach this instance.
	 */
	public static Activity _myActivity = null;
	public static GaApp _myApp = null;
	
	private static SensorManager sensorManager = null;
	
	private static Sensor accelerometerSensor = null;
	private static Sensor orientationSensor = null;
	
	/**
	 * Returns the raw step (0, 1 or 2) without resetting it, so it can be polled as often as
	 * needed, while getPurchaseResult consumes the result.
	 */
	public int updatePurchaseResult()
    {
        return paidStep;
    }
    
    /**
     * Maps the step to a result code, then resets the step to STATE_NONE: 0 when bPaid is true, 2
     * when a result arrived and bPaid is false, 1 otherwise. For example, after
     * setPaidResult(false, "x") the first call returns 2 and the next returns 1. After
     * setPaidResult(true) calls keep returning 0 while bPaid stays true. An unknown step returns 2
     * at once and leaves the step unchanged.
     */
    public int getPurchaseResult()
    {
        int ret = 1;
        
        switch ( paidStep )
        {           
            case STATE_NONE:
            case STATE_WAIT:
                break;
            case STATE_RESULT:
                ret = 2;
                break;
            default:
                return 2;
        }

        paidStep = STATE_NONE;
        if ( bPaid == true )
            ret = 0;

        return ret;
    }
    
    public String getPurchaseResultInfo()
    {
    	Log.d(TAG_BILLING, "=== getPurchaseResultInfo: " + paidInfo);
    	
    	return paidInfo;
    }
    
    /**
     * Stores the outcome, marks the step STATE_RESULT for the next poll and clears the request
     * fields; paidInfo keeps its earlier text.
     */
    public void setPaidResult(boolean success)
    {
        if (success)
        {
            Log.d(TAG_BILLING, "===setPaidResult : Success======");
            bPaid = true;
        }
        else
        {
            Log.d(TAG_BILLING, "===setPaidResult : Failed ======");
            bPaid = false;
        }
        
        paidStep = STATE_RESULT;

        PID =  "";
        DESC = "";
        TID =  "";
        DATA = "";
    }
    
    /**
     * Same as the one-argument form, but it also stores strInfo, which getPurchaseResultInfo then
     * returns.
     */
    public void setPaidResult(boolean success, String strInfo)
    {
        if (success)
        {
            Log.d(TAG_BILLING, "===setPaidResult : Success======");
            bPaid = true;
        }
        else
        {
            Log.d(TAG_BILLING, "===setPaidResult : Failed ======");
            bPaid = false;
        }
        
        paidStep = STATE_RESULT;
        paidInfo = strInfo;
        
        PID =  "";
        DESC = "";
        TID =  "";
        DATA = "";
    }
    
    /**
     * Only records the requested sku and resets the step to STATE_NONE; no billing call is made
     * here.
     */
    public void onPgGetItemList(String _sku)
    {
        if ( debug )
        {
            Log.i(TAG_BILLING, " onPgGetItemList aid:" + AID + ", sku : " + _sku);
        }

        // save current info
        PID = _sku;
        paidStep = STATE_NONE;
    }
		
    /**
     * Only records the request and resets the step; it is the static GaApp_google_V3.onPgOpen that
     * starts a purchase through the billing SDK.
     */
    public void onPgOpen(String _pid, String _text, String _tid, String _jData, String _uri)
    {
        if ( debug )
        {
            Log.i(TAG_BILLING, " onPgOpen aid:" + AID + ", pid : " + _pid + ", text : " + _text + ", tid : " + _tid + ", json : " + _jData + ", uri : " + _uri);
        }

        // save current info
        PID = _pid;
        DESC = _text;
        TID = _tid;
        DATA = _jData;
        URI = _uri;
        paidStep = STATE_NONE;
    }

    public void onPgClose()
    {
    }
     
	/**
	 * Hands the runnable to the GL view's event queue, so it works only after onCreate has created
	 * mGLView.
	 */
	public void runOnGLThread(final Runnable runnable){
		mGLView.queueEvent(runnable);
	}
	 
	public void onSaveInstanceState(Bundle outState) {
	}
    
    public void onActivityResult(int _requestCode, int _resultCode, Intent _data)
    {
    }
    
    public void checkPermission()
    {
		List<String> permissionsList = new ArrayList<String>();
		
		if (permissionsList.size() > 0) {
			final Activity activity = _myActivity;
			final List<String> permissions = permissionsList;
			_myActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS );
				}
			});
		}
	}
	
	private void addPermission(List<String> permissionsList, String permission) {
		if (ContextCompat.checkSelfPermission(_myActivity, permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission); // 권한이 없는 것들을 목록으로 만들어 한번에 권한정책을 물어보기위해
		}
	}

	private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	/**
	 * Installs a launcher shortcut once. The "installed_shortcut" flag in the "PrefName"
	 * preferences is set right after the broadcast is sent, so later starts skip this step even if
	 * the launcher ignored the request.
	 */
	public void addShortcut(Activity mContext) {
	    SharedPreferences sp = mContext.getSharedPreferences("PrefName", 0); //Here is the second parameter is MODE
	    boolean hasInstalled = sp.getBoolean("installed_shortcut", false);//Check about wether Shortcut has created.

	    if (!hasInstalled)//if shortcut has not created yet.
	    {
	        // The label is read through labelRes, so the application label has to be given as a
	        // string resource.
	        String strAppName = mContext.getString(mContext.getApplicationInfo().labelRes);
	        
	        String strPackageName = mContext.getPackageName();
	        Intent intentActivity = mContext.getPackageManager().getLaunchIntentForPackage(strPackageName);

	        Intent installIntent = new Intent();
	        installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intentActivity);
	        installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, strAppName);
	        installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				 Intent.ShortcutIconResource.fromContext(mContext.getApplicationContext(), mContext.getApplicationInfo().icon));

	        installIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
	        // Asks the launcher not to add a second icon if one already exists.
	        installIntent.putExtra("duplicate", false);
	        mContext.getApplicationContext().sendBroadcast(installIntent);
	        
	        SharedPreferences.Editor editor = sp.edit();
	        editor.putBoolean("installed_shortcut", true);
	        // commit writes synchronously, so the flag is stored before onCreate continues.
	        editor.commit();
	    }
	}
	
	public boolean onCreateOptionMenu(Menu pMenu) {

		if ( debug ) Log.i(TAG, "===========onCreateOptionMenu()==========");

		return true;
	}

	/**
	 * Must run after _myActivity is set. It creates mGLView, which runOnGLThread, onPause,
	 * onResume and onDestroy all use.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		_myApp = this;

		if ( debug ) Log.i( TAG, " ###########################################################" );
		if ( debug ) Log.i( TAG, " ====================== GaApp Start =======================" );
    	if ( debug ) Log.i( TAG, " ###########################################################" );
    	
    	mGLView = new GaGLSurfaceView(_myActivity.getApplicationContext());
		mImeEditText = new GaIME(_myActivity);
		
		_myActivity.setContentView(mGLView);
		// The input box is added at 1 by 1 pixel over the GL view, so it can take keyboard focus
		// without being seen; the soft keyboard starts hidden.
		_myActivity.addContentView(mImeEditText, new LinearLayout.LayoutParams(1, 1));
	    _myActivity.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
	    if(keepScreenOn) _myActivity.getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

        sensorManager = (SensorManager) _myActivity.getSystemService(Context.SENSOR_SERVICE);

        accelerometerSensor= sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Either sensor is null on a device that lacks it, which is why onStart checks before
        // registering.
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        // permitAll lifts every StrictMode thread check for the thread running onCreate, so disk
        // or network work on that thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    	
        if( addShortcut ) {
        	addShortcut(_myActivity);
        }
        
        Log.i(TAG, "AID : " + AID);
        GaUtil.initADID();
	}

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {

    }

    /**
     * Accelerometer readings are multiplied by 0.8 before they reach native code, so a reading of
     * 9.81 on one axis arrives as about 7.85. Orientation values are passed on unscaled.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {


        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
        {
            final float ALPHA = 0.8f;
            GaJNI.nativeUpdateAccelerometer(event.values[0]*ALPHA, event.values[1]*ALPHA, event.values[2]*ALPHA);
        }
        else
        if(event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            GaJNI.nativeUpdateOrientation(event.values[0], event.values[1], event.values[2]);
        }
    }
    
	/**
	 * Registers this object for each available sensor at game rate; onStop undoes this by dropping
	 * every registration of this listener in one call.
	 */
	public void onStart() {		
		if ( debug ) Log.i( TAG, "===========onStart()==========" );
		
        if(accelerometerSensor != null)
        	sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_GAME);

		if ( orientationSensor != null )
		    sensorManager.registerListener(this, orientationSensor,SensorManager.SENSOR_DELAY_GAME);
	}
	
	public void onStop() {
		
		if ( debug ) Log.i( TAG, "===========onStop()==========" );
		
        if(sensorManager != null)
            sensorManager.unregisterListener(this);
	}

	/**
	 * Stops the GL view's background work, frees sound and tells native code to finish, then kills
	 * the process, so no static state survives into a later launch.
	 */
	public void onDestroy() {
		if ( debug ) Log.i( TAG, "===========onDestroy()==========" );

		mGLView.stopBackground();
		GaSoundManager.getInstance().cleanup();
		GaJNI.nativeDone();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	/**
	 * Pauses sound and native code before the GL view; onResume runs the same three steps in a
	 * different order, starting with the GL view.
	 */
	public void onPause() {
		if ( debug ) Log.i( TAG, "===========onPause()==========" );

		GaSoundManager.getInstance().pause();
		GaJNI.nativePause();
		mGLView.onPause();
	}
    public void onResume() {
    	if ( debug ) Log.i( TAG, "===========onResume()==========" );
		mGLView.onResume();
    	GaSoundManager.getInstance().resume();
		GaJNI.nativeResume();
	}
    
    /**
     * An open web view popup takes the back key first. Otherwise native code handles it when
     * GaUtil._callbackBackPressed is set, and GaUtil.openClosePopup runs when it is not.
     */
    public void onBackPressed() {
    	if (GaWebView.webView != null){
    		GaWebView.closeWebViewPopup();
    	} else {
    		if(GaUtil._callbackBackPressed) {
    			GaJNI.nativeOnBackPressed();
    		} else {
				GaUtil.openClosePopup();
			}
    	}
    }
}
