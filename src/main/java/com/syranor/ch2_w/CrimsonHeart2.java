package com.syranor.ch2_w;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.syranor.AnBSDK;
import com.syranor.EngineV4s.GaApp;
import com.syranor.EngineV4s.GaApp_google_V3;

import uk.lgl.MainActivity;

public class CrimsonHeart2 extends GaApp_google_V3 {

	private static String TAG = "CrimsonHeart2";

	static {
		System.loadLibrary("CrimsonHeart2");
	}

	static private boolean debug_ = false;

	public CrimsonHeart2() {
		Log.i("[Dandelion]", " #################################################################");
		Log.i("[Dandelion]", " ================= CrimsonHeart2 GaApp_google_V3 =================");
		Log.i("[Dandelion]", " #################################################################");
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		AnBSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	};

	static final String billingBase64PublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAoktC+JiWQuKblhiE7n0NFRQTlsW4qJOagaAuoACiVLbGKb3i6ztjsEot29gk/4ad4Pn8wtig8SsMhpMkR2EKY4+4CVHyfTHuPKIhSmscMn2tufsaUkpGQMia4BNZfOR5Orc10Nc+GxIMpED1h8iR9NLYZP9jZBFb1xB1gQJcREA+RLAQBmT00IhQvELKmS1SkD4f8zw3g/7t6b+Kjc7t2LD45pPF/xxvC4FgrlsTLZ5lv5Kwhm+Puv89WFRdLQDOGb++gMVU0+P1vgt4i3z7uiTQ19Td7le7+dFiiWwsAxfUJezI8lt3M5rzfZVRMPWaq57lL39cTb7vqAL1TG7jBwIDAQAB";
	@Override
	public void onCreate(Bundle savedInstanceState) {

		MainActivity.Start(this);
		byte[] valueDecoded = Base64.decode("TW9kIEJ5IExpdGVhcGtzLkNvbSAmIDlNb2QuQ29t", Base64.DEFAULT);
		Toast.makeText(this, new String(valueDecoded), Toast.LENGTH_LONG).show();

		GaApp.debug = debug_;
		GaApp.AID = "YOUR_AID";
		GaApp.BP_IP = "";
		GaApp.BP_Port = 0;
		GaApp.mMarketType = 0;
		GaApp.USER_KEY = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
		GaApp.APP_KEY = "YOUR_APP_KEY";
		super.onCreate(savedInstanceState);
		android.util.Log.i(TAG, "AID : " + GaApp.AID);

		AnBSDK.createInstance(this);
		if(AnBSDK.getInstance().initSDK(getString(R.string.gcm_defaultSenderId),billingBase64PublicKey, GaApp.debug)) { // init anbsdk
			AnBSDK.getInstance().initGoogle(getString(R.string.default_web_client_id));
		}
	}

	@Override
	public void onDestroy() {
		if (debug_)
			Log.i(TAG, "onDestroy-- ");
		AnBSDK.getInstance().onDestroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		if (debug_)
			Log.i(TAG, "onPause-- ");
		AnBSDK.getInstance().onPause();
		super.onPause();
	}

	@Override
	public void onRestart() {
		if (debug_)
			Log.i(TAG, "onRestart-- ");
		super.onRestart();
	}

	@Override
	public void onResume() {
		if (debug_)
			Log.i(TAG, "onResume-- ");
		super.onResume();
		AnBSDK.getInstance().onResume();
	}

	@Override
	public void onStart() {
		if (debug_)
			Log.i(TAG, "onStart--");
		super.onStart();
		AnBSDK.getInstance().onStart();
	}

	@Override
	public void onStop() {
		if (debug_)
			Log.i(TAG, "onStop-- ");
		AnBSDK.getInstance().onStop();
		super.onStop();
	}

}
