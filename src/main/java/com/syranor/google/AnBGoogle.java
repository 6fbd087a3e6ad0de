/*
 * Holds one GoogleApiClient that init builds with sign-in and Games, and that every other method
 * uses, so init must succeed first; the activity's lifecycle calls connect and disconnect it. A
 * login stores the account in mAccount, which the games calls and getProfileData need. Screens
 * started for result park their caller's callback in a field, and onActivityResult takes and
 * clears it.
 */
package com.syranor.google;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.syranor.AnBSDK;
import com.syranor.AnBSDKCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google sign-in and Play Games for the SDK, over one GoogleApiClient. A login answers with the
 * account's id token; the games screens answer through onActivityResult.
 */
public class AnBGoogle
{
	private static final String LOG_TAG = "AnBGoogle";

	private final Activity mActivity;
	private GoogleApiClient mClient;
	private GoogleSignInAccount mAccount;
	/**
	 * A new sign-in or games screen replaces an unanswered callback, so only the latest caller is
	 * answered.
	 */
	private AnBSDKCallback mLoginCallback;
	private AnBSDKCallback mShowCallback;

	public AnBGoogle(Activity activity)
	{
		mActivity = activity;
	}

	/**
	 * Google is usable when Play services are there; the id token is asked for serverClientId.
	 */
	public boolean init(String serverClientId)
	{
		// Without Play services no client is built, and the other methods must not be called.
		if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mActivity) != ConnectionResult.SUCCESS)
		{
			Log.e(LOG_TAG, "Google Play services are not available.");
			return false;
		}
		// Games sign-in options plus the id token that a login returns and the email that
		// getProfileData reports.
		GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
			.requestIdToken(serverClientId)
			.requestEmail()
			.build();
		mClient = new GoogleApiClient.Builder(mActivity)
			.addApi(Auth.GOOGLE_SIGN_IN_API, options)
			.addApi(Games.API)
			.build();
		return true;
	}

	public GoogleApiClient getGoogleApiClient()
	{
		return mClient;
	}

	public void onStart()
	{
		mClient.connect();
	}

	public void onStop()
	{
		mClient.disconnect();
	}

	public void onResume()
	{
		// Reconnects only when needed, for example after onStop disconnected the client.
		if (!mClient.isConnected())
			mClient.connect();
	}

	/**
	 * A silent login takes the account already signed in on the device; otherwise the sign-in
	 * screen is started and answers through onActivityResult.
	 */
	public void login(boolean silently, final AnBSDKCallback cb)
	{
		if (!silently)
		{
			mLoginCallback = cb;
			// The answer comes to onActivityResult under RC_GOOGLE_SIGN_IN, which takes
			// mLoginCallback.
			mActivity.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(mClient), AnBSDK.RC_GOOGLE_SIGN_IN);
			return;
		}
		Auth.GoogleSignInApi.silentSignIn(mClient).setResultCallback(new ResultCallback<GoogleSignInResult>()
		{
			@Override
			public void onResult(GoogleSignInResult result)
			{
				if (result.isSuccess())
				{
					// Storing the account is what lets the games calls and getProfileData work.
					mAccount = result.getSignInAccount();
					cb.onSuccess(mAccount.getIdToken());
				}
				else
				{
					cb.onFail(AnBSDK.getErrorInfo(AnBSDK.ERROR_GOOGLE_NOTSIGNEDIN, String.valueOf(result.getStatus().getStatusCode()), "Not signed in."));
				}
			}
		});
	}

	/** Signing out shows no screen, so a silent logout is the same. */
	public void logout(boolean silently)
	{
		// The account is cleared at once, so games calls fail as not signed in from here on.
		mAccount = null;
		Auth.GoogleSignInApi.signOut(mClient);
	}

	/** The signed-in account (id, email, displayName), or null. */
	public JSONObject getProfileData()
	{
		if (mAccount == null)
			return null;
		JSONObject profile = new JSONObject();
		try
		{
			profile.put("id", mAccount.getId());
			profile.put("email", mAccount.getEmail());
			profile.put("displayName", mAccount.getDisplayName());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return profile;
	}

	/** Games calls need a signed-in account; without one cb gets -1202. */
	private boolean signedIn(AnBSDKCallback cb)
	{
		// A stored account and a connected client are both needed, so after onStop every games
		// call fails here.
		if (mAccount != null && mClient.isConnected())
			return true;
		cb.onFail(AnBSDK.getErrorInfo(AnBSDK.ERROR_GOOGLE_NOTSIGNEDIN, "Not signed in."));
		return false;
	}

	public void updateAchievements(String key, int steps, AnBSDKCallback cb)
	{
		if (!signedIn(cb))
			return;
		// Success is reported right after the call, without waiting for the server.
		Games.Achievements.increment(mClient, key, steps);
		cb.onSuccess("success");
	}

	public void updateLeaderboards(String key, int score, AnBSDKCallback cb)
	{
		if (!signedIn(cb))
			return;
		Games.Leaderboards.submitScore(mClient, key, score);
		cb.onSuccess("success");
	}

	public void updateQuestEvents(String key, int value, AnBSDKCallback cb)
	{
		if (!signedIn(cb))
			return;
		Games.Events.increment(mClient, key, value);
		cb.onSuccess("success");
	}

	private void show(Intent screen, int requestCode, AnBSDKCallback cb)
	{
		if (!signedIn(cb))
			return;
		// The screen's result comes to onActivityResult, which answers this callback.
		mShowCallback = cb;
		mActivity.startActivityForResult(screen, requestCode);
	}

	public void showAchievements(AnBSDKCallback cb)
	{
		show(Games.Achievements.getAchievementsIntent(mClient), AnBSDK.RC_GOOGLE_ACHIEVEMENTS, cb);
	}

	public void showLeaderboards(AnBSDKCallback cb)
	{
		show(Games.Leaderboards.getAllLeaderboardsIntent(mClient), AnBSDK.RC_GOOGLE_LEADERBOARDS, cb);
	}

	public void showQuests(AnBSDKCallback cb)
	{
		show(Games.Quests.getQuestsIntent(mClient, new int[] { Games.QuestsClient.SELECT_ALL_QUESTS }), AnBSDK.RC_GOOGLE_QUESTS, cb);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == AnBSDK.RC_GOOGLE_SIGN_IN)
		{
			AnBSDKCallback cb = mLoginCallback;
			mLoginCallback = null;
			// A result with no callback waiting, such as a second one, is ignored.
			if (cb == null)
				return;
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			int status = result.getStatus().getStatusCode();
			if (result.isSuccess())
			{
				mAccount = result.getSignInAccount();
				cb.onSuccess(mAccount.getIdToken());
			}
			else if (resultCode == Activity.RESULT_CANCELED || status == GoogleSignInStatusCodes.SIGN_IN_CANCELLED)
			{
				// A cancelled activity or a cancelled status both answer with the bare string
				// "cancel".
				cb.onFail("cancel");
			}
			else
			{
				cb.onFail(AnBSDK.getErrorInfo(AnBSDK.ERROR_GOOGLE_LOGIN, String.valueOf(status), "Google sign-in failed."));
			}
		}
		else if (requestCode == AnBSDK.RC_GOOGLE_ACHIEVEMENTS || requestCode == AnBSDK.RC_GOOGLE_LEADERBOARDS || requestCode == AnBSDK.RC_GOOGLE_QUESTS)
		{
			AnBSDKCallback cb = mShowCallback;
			mShowCallback = null;
			if (cb == null)
				return;
			// Signing out inside a games screen ends the session here too.
			if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
			{
				// Clearing the account makes later games calls fail until the user logs in again.
				mAccount = null;
				cb.onFail(AnBSDK.getErrorInfo(AnBSDK.ERROR_GOOGLE_NOTSIGNEDIN, "Signed out in the games screen."));
			}
			else
			{
				// Any other result code comes back as text, for example "-1" for RESULT_OK.
				cb.onSuccess(String.valueOf(resultCode));
			}
		}
	}

	/** Google asks for no permission of its own. */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
	}
}
