/*
 * Wraps Firebase auth, analytics and messaging for the SDK. init must run before the auth and
 * analytics methods, because it fetches the instances they use; it also asks for the FCM token in
 * the background. Each auth call answers its callback once, through userResult or a listener of
 * its own, with the userInfo JSON or with errorInfo. Calls that need a user go through
 * currentUser, which reports a missing user itself. onStart and onStop add and remove a listener
 * that only logs auth changes in debug builds.
 */
package com.syranor.firebase;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.syranor.AnBSDK;
import com.syranor.AnBSDKCallback;

import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Firebase accounts, push and analytics for the SDK. A signed-in user is reported as JSON (uid,
 * email, isAnonymous, providers); a failure as error -1002 with the auth error code as subcode.
 */
public class AnBFirebase
{
	private static final String LOG_TAG = "AnBFirebase";

	private final Activity mActivity;
	private FirebaseAuth mAuth;
	private FirebaseAnalytics mAnalytics;
	/**
	 * Set by init; sendUpstreamMessage builds the server's destination from it.
	 */
	private String mSenderId = "";
	private String mPushToken = "";

	private final FirebaseAuth.AuthStateListener mAuthListener = new FirebaseAuth.AuthStateListener()
	{
		@Override
		public void onAuthStateChanged(FirebaseAuth auth)
		{
			FirebaseUser user = auth.getCurrentUser();
			// Only logs; this listener answers no callback.
			if (AnBSDK.IsDebug)
				Log.d(LOG_TAG, "auth state: " + (user != null ? user.getUid() : "signed out"));
		}
	};

	public AnBFirebase(Activity activity)
	{
		mActivity = activity;
	}

	public void init(String senderId)
	{
		mSenderId = senderId;
		mAuth = FirebaseAuth.getInstance();
		mAnalytics = FirebaseAnalytics.getInstance(mActivity);
		// The token arrives later, so getPushToken returns "" until this task, or a refresh from
		// the messaging service, calls onNewToken.
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>()
		{
			@Override
			public void onComplete(Task<String> task)
			{
				if (task.isSuccessful())
					onNewToken(task.getResult());
				else
					Log.e(LOG_TAG, "FCM token: " + task.getException());
			}
		});
	}

	public void onStart()
	{
		// Needs init to have run first, since init sets mAuth.
		mAuth.addAuthStateListener(mAuthListener);
	}

	public void onStop()
	{
		mAuth.removeAuthStateListener(mAuthListener);
	}

	/** The FCM token, "" until it is known. */
	public String getPushToken()
	{
		return mPushToken;
	}

	void onNewToken(String token)
	{
		// A null token is stored as "", so getPushToken never returns null.
		mPushToken = token != null ? token : "";
	}

	private static String userInfo(FirebaseUser user)
	{
		JSONObject info = new JSONObject();
		try
		{
			info.put("uid", user.getUid());
			// An account without an email, such as an anonymous one, is written with "".
			info.put("email", user.getEmail() != null ? user.getEmail() : "");
			info.put("isAnonymous", user.isAnonymous());
			JSONArray providers = new JSONArray();
			// Lists the provider id of each account linked to the user.
			for (UserInfo data : user.getProviderData())
				providers.put(data.getProviderId());
			info.put("providers", providers);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return info.toString();
	}

	private static String errorInfo(Exception e)
	{
		// Only a FirebaseAuthException carries an auth error code; any other failure gets subcode
		// "0", and a null exception gives a null message.
		String subcode = (e instanceof FirebaseAuthException) ? ((FirebaseAuthException) e).getErrorCode() : "0";
		return AnBSDK.getErrorInfo(AnBSDK.ERROR_FIREBASE_LOGIN, subcode, e != null ? e.getMessage() : null);
	}

	/** Answers cb with the user the task signed in, or with its error. */
	private static OnCompleteListener<AuthResult> userResult(final AnBSDKCallback cb)
	{
		return new OnCompleteListener<AuthResult>()
		{
			@Override
			public void onComplete(Task<AuthResult> task)
			{
				// The user comes from the task's AuthResult, so sign-in, create, link and unlink
				// all report the same JSON.
				if (task.isSuccessful())
					cb.onSuccess(userInfo(task.getResult().getUser()));
				else
					cb.onFail(errorInfo(task.getException()));
			}
		};
	}

	/** The signed-in user, or null after cb has been told that nobody is. */
	private FirebaseUser currentUser(AnBSDKCallback cb)
	{
		FirebaseUser user = mAuth.getCurrentUser();
		if (user == null)
			cb.onFail(AnBSDK.getErrorInfo(AnBSDK.ERROR_FIREBASE_LOGIN, "No user is signed in."));
		return user;
	}

	public void autoLogin(AnBSDKCallback cb)
	{
		FirebaseUser user = currentUser(cb);
		if (user != null)
			cb.onSuccess(userInfo(user));
	}

	public void loginAnonymously(AnBSDKCallback cb)
	{
		mAuth.signInAnonymously().addOnCompleteListener(userResult(cb));
	}

	public void loginEmail(String email, String password, AnBSDKCallback cb)
	{
		mAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(userResult(cb));
	}

	public void createUserWithEmail(String email, String password, AnBSDKCallback cb)
	{
		mAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(userResult(cb));
	}

	public void signInWithCredential(String provider, AuthCredential credential, AnBSDKCallback cb)
	{
		mAuth.signInWithCredential(credential).addOnCompleteListener(userResult(cb));
	}

	public void linkWithCredential(String provider, AuthCredential credential, AnBSDKCallback cb)
	{
		FirebaseUser user = currentUser(cb);
		if (user != null)
			user.linkWithCredential(credential).addOnCompleteListener(userResult(cb));
	}

	/** The binder names the email provider "email"; Firebase names it "password". */
	public void unlink(String provider, AnBSDKCallback cb)
	{
		FirebaseUser user = currentUser(cb);
		if (user != null)
			user.unlink(provider.equals("email") ? EmailAuthProvider.PROVIDER_ID : provider).addOnCompleteListener(userResult(cb));
	}

	public void sendPasswordResetEmail(final String email, final AnBSDKCallback cb)
	{
		mAuth.sendPasswordResetEmail(email).addOnCompleteListener(new OnCompleteListener<Void>()
		{
			@Override
			public void onComplete(Task<Void> task)
			{
				// Success answers with the address the mail went to.
				if (task.isSuccessful())
					cb.onSuccess(email);
				else
					cb.onFail(errorInfo(task.getException()));
			}
		});
	}

	public void deleteUser(final AnBSDKCallback cb)
	{
		// The user is captured before delete, so the listener can still report its uid once the
		// account is gone.
		final FirebaseUser user = currentUser(cb);
		if (user == null)
			return;
		user.delete().addOnCompleteListener(new OnCompleteListener<Void>()
		{
			@Override
			public void onComplete(Task<Void> task)
			{
				if (task.isSuccessful())
					cb.onSuccess(user.getUid());
				else
					cb.onFail(errorInfo(task.getException()));
			}
		});
	}

	public void setUserProperty(String name, String value)
	{
		mAnalytics.setUserProperty(name, value);
	}

	/**
	 * paramMapJson is a JSON object; numbers become long or double parameters, the rest text.
	 */
	public void logEvent(String event, String paramMapJson)
	{
		Bundle params = new Bundle();
		try
		{
			// Malformed JSON is logged and the event is still sent, with whatever parameters were
			// added before the error; a failing constructor leaves the bundle empty.
			JSONObject map = new JSONObject(paramMapJson);
			for (Iterator<String> keys = map.keys(); keys.hasNext(); )
			{
				String key = keys.next();
				Object value = map.get(key);
				// For example {"level":3,"ratio":0.5,"name":"x","ok":true} gives level as long 3,
				// ratio as double 0.5, name as "x" and ok as the text "true".
				if (value instanceof Integer || value instanceof Long)
					params.putLong(key, ((Number) value).longValue());
				else if (value instanceof Number)
					params.putDouble(key, ((Number) value).doubleValue());
				else
					params.putString(key, String.valueOf(value));
			}
		}
		catch (JSONException e)
		{
			Log.e(LOG_TAG, "logEvent params: " + e);
		}
		mAnalytics.logEvent(event, params);
	}

	public void subscribeToTopic(String topic)
	{
		FirebaseMessaging.getInstance().subscribeToTopic(topic);
	}

	public void unsubscribeFromTopic(String topic)
	{
		FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
	}

	/** Sends to the app's server; the answer comes as onMessageSent or onSendError. */
	public void sendUpstreamMessage(String message)
	{
		// The destination is the sender id from init followed by the FCM host.
		sendUpstreamMessage(message, mSenderId + "@fcm.googleapis.com");
	}

	/** Sends to a device group, named by its notification key. */
	public void sendUpstreamMessage(String message, String group)
	{
		// Each message gets a random UUID as its id, which onMessageSent or onSendError hands
		// back.
		FirebaseMessaging.getInstance().send(new RemoteMessage.Builder(group)
			.setMessageId(UUID.randomUUID().toString())
			.addData("message", message)
			.build());
	}

	public static AuthCredential getGoogleCredential(String idToken)
	{
		// Only the id token is passed; the access token is null.
		return GoogleAuthProvider.getCredential(idToken, null);
	}

	public static AuthCredential getEmailCredential(String email, String password)
	{
		return EmailAuthProvider.getCredential(email, password);
	}

	/** Adds the Google account's profile, under "google", to a login result. */
	public static String addGoogleLoginInfo(String result)
	{
		try
		{
			JSONObject info = new JSONObject(result);
			// With no Google wrapper or no signed-in account the result comes back with no google
			// key.
			JSONObject profile = AnBSDK.getGoogle() != null ? AnBSDK.getGoogle().getProfileData() : null;
			if (profile != null)
				info.put("google", profile);
			return info.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// Text that is not JSON is returned as it came.
		return result;
	}
}
