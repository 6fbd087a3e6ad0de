/*
 * Hosts the engine as a FragmentActivity. It keeps one static GaApp, sets GaApp's activity and
 * market type in onCreate before calling GaApp.onCreate, and forwards each lifecycle and back-key
 * event to it. Its static billing methods set GaApp.paidStep to STATE_WAIT and call the AnBSDK
 * billing object, whose success or failure callback ends in setPaidResult. getPurchaseResult and
 * the related getters then read that result from the same GaApp.
 */
package com.syranor.EngineV4s;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.syranor.AnBSDK;
import com.syranor.AnBSDKCallback;
import com.syranor.EngineV4s.utils.GaUtil;

public class GaApp_google_V3 extends FragmentActivity 
{
	final static String TAG = "GaApp_google_V3";
	protected boolean _logOn = false;

	protected static GaApp_google_V3 activity = null;
	/**
	 * Created once when the class loads and shared by every instance of this activity; the billing
	 * callbacks and static getters reach it without an activity reference.
	 */
	protected static GaApp app = new GaApp();
	
	static final int RC_REQUEST = 10001;
	
	public static void onPgGetItemList(String _sku) {
		// The step stays at STATE_WAIT until a callback calls setPaidResult.
		GaApp.paidStep = GaApp.STATE_WAIT;
		
		Log.d(TAG, "GaApp_google_V3 " +  "onPgGetItemList");

		Log.d(TAG, "GaApp " +  "onPgGetItemList");
		Log.d(TAG, "GaApp.paidStep = " +  GaApp.paidStep);
		
		if(GaApp.debug) {
			Log.d(TAG, "onPgGetItemList");
			Log.d(TAG, "_sku = " + _sku);
		}
    	
    	{
    		int processId = AnBSDK.ProcessId;
    		
    		if(AnBSDK.getBilling() != null){
    			AnBSDK.getBilling().getItemList(_sku, new AnBSDKCallback() {
    				@Override
    				public void onSuccess(String _msg) {
    					Log.d(TAG, "AnBSDK.getBilling().getItemList " +  " onSuccess = " + _msg);
    					app.setPaidResult(true, _msg);
    	            }
    				@Override
    	        	public void onFail(String _msg) {
    	        		Log.d(TAG, "AnBSDK.getBilling().getItemList " +  " onFail = " + _msg);
    	        		app.setPaidResult(false, _msg);
    	            }
    			});			
    		}else{
    			// When billing is missing, the failure is reported in two places: to the SDK
    			// through callSDKResult with -1 and "fail", and locally, so the next
    			// getPurchaseResult returns 2 instead of staying in STATE_WAIT.
    			AnBSDK.callSDKResult(processId, -1, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_BILLING_NOTINITIALIZED, "Billing is not initialized."));
    			app.setPaidResult(false, "Billing is not initialized.");    			
    		}
    	}
	}
	
	public static void onPgOpen(String _pid, String _text, String _tid, String _jData, String _uri) {
		GaApp.paidStep = GaApp.STATE_WAIT;
		
		Log.d(TAG, "GaApp_google_V3 " +  "onPgOpen");

		Log.d(TAG, "GaApp " +  "onPgOpen");
		Log.d(TAG, "GaApp.paidStep = " +  GaApp.paidStep);
		
		if(GaApp.debug) {
			Log.d(TAG, "onPgOpen");
			Log.d(TAG, "_pid = " + _pid);
			Log.d(TAG, "_text = " + _text);
			Log.d(TAG, "_tid = " + _tid);
			Log.d(TAG, "_jData = " + _jData);
			Log.d(TAG, "_uri = " + _uri);
		}
    	
		{
			int processId = AnBSDK.ProcessId;
			
			if(AnBSDK.getBilling() != null){
				// Only _pid and _jData go to the purchase call; _text, _tid and _uri are logged in
				// debug mode but not passed on.
				AnBSDK.getBilling().purchase(_pid, _jData, new AnBSDKCallback() {
					@Override
					public void onSuccess(String _msg) {
						Log.d(TAG, "AnBSDK.getBilling().purchase " +  " onSuccess = " + _msg);
						app.setPaidResult(true, _msg);
		            }
					@Override
		        	public void onFail(String _msg) {
		        		Log.d(TAG, "AnBSDK.getBilling().purchase " +  " onFail = " + _msg);
		        		// A "cancel" message is reported like any other failure, and the message
		        		// is kept as the result info.
		        		if(_msg.equals("cancel")) {
		        			app.setPaidResult(false, _msg);
		        		}else{
		        			app.setPaidResult(false, _msg);
		        		}
		            }
				});
			}else{
				AnBSDK.callSDKResult(processId, -1, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_BILLING_NOTINITIALIZED, "Billing is not initialized."));
				app.setPaidResult(false, "Billing is not initialized.");
			}
		}
	}
	
	public static void onPgClose() {
	}
	
	@Override
	public void onStart()
	{
		app.onStart();
		super.onStart();
	}
	
	@Override
	public void onStop()
	{
		app.onStop();
		super.onStop();
	}
	
	public static int getPurchaseResult()
	{
		return app.getPurchaseResult();
	}
	
	public static String getPurchaseResultInfo()
	{
		return app.getPurchaseResultInfo();
	}
	
	public static int updatePurchaseResult() {
        return app.updatePurchaseResult();
	}
	
	/**
	 * super.onBackPressed is not called, so the default back handling never closes the activity;
	 * GaApp.onBackPressed decides what happens.
	 */
	@Override
	public void onBackPressed()
	{
		app.onBackPressed();	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// These two assignments must come before app.onCreate, which uses _myActivity to build its
		// views.
		activity = this;
		GaApp._myActivity = this;
		GaApp.mMarketType = GaUtil.IUTIL_PG_TYPE__PLAYSTORE_V3;

		app.onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onPause() {
		app.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		app.onResume();
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		app.onDestroy();
		super.onDestroy();
	}

}
