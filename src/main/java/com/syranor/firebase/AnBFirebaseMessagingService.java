/*
 * Receives Firebase Cloud Messaging events and passes them to the SDK: a new token goes to the
 * Firebase wrapper, when the SDK and wrapper exist, and always to AnBSDK; send confirmations and
 * errors go to AnBSDK. Each push that is not held back becomes a notification that opens the app's
 * launch activity, titled from the data or with the app name.
 */
package com.syranor.firebase;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.syranor.AnBSDK;
import com.syranor.ch2_w.R;

import java.util.Map;

/**
 * Receives what Firebase Cloud Messaging delivers: token refreshes, the answers to sent messages
 * and pushes, which are shown as notifications unless the game is in the foreground and
 * AnBSDK.IsReceivePushOnForeground is off.
 */
public class AnBFirebaseMessagingService extends FirebaseMessagingService
{
	private static final String LOG_TAG = "AnBFirebaseMsgService";

	@Override
	public void onNewToken(String token)
	{
		// The service can run before the SDK has started, so the wrapper is updated only when both
		// exist.
		if (AnBSDK.getInstance() != null && AnBSDK.getFirebase() != null)
			AnBSDK.getFirebase().onNewToken(token);
		AnBSDK.onFCMTokenRefresh(token);
	}

	@Override
	public void onMessageSent(String msgId)
	{
		AnBSDK.onMessageSent(msgId);
	}

	@Override
	public void onSendError(String msgId, Exception exception)
	{
		AnBSDK.onSendError(msgId, exception);
	}

	@Override
	public void onMessageReceived(RemoteMessage message)
	{
		// isForeground checks the process state when the push arrives, so the same push may be
		// shown or dropped depending on whether the game is in front.
		if (isForeground() && !AnBSDK.IsReceivePushOnForeground)
		{
			Log.d(LOG_TAG, "push held back in the foreground: " + message.getMessageId());
			return;
		}

		Map<String, String> data = message.getData();
		String channelId = getString(R.string.push_channel_id);
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist from Android O; creating one again with the same id leaves the existing
		// channel in place.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			manager.createNotificationChannel(new NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));

		Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		Notification.Builder builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? new Notification.Builder(this, channelId) : new Notification.Builder(this);
		// The title falls back to the app name; the text comes from the "message" data key, and a
		// push without it shows no text.
		builder.setSmallIcon(R.mipmap.push_icon)
			.setContentTitle(data.containsKey("title") ? data.get("title") : getString(R.string.app_name))
			.setContentText(data.get("message"))
			.setAutoCancel(true);
		// Without a launch intent the notification still shows but opens nothing when tapped.
		if (launch != null)
			builder.setContentIntent(PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_IMMUTABLE));
		// The notification id is the message id's hash, so a push with the same id replaces the
		// earlier one, and pushes without an id all share id 0.
		manager.notify(message.getMessageId() != null ? message.getMessageId().hashCode() : 0, builder.build());
	}

	private boolean isForeground()
	{
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(info);
		// Only IMPORTANCE_FOREGROUND counts, so a visible but unfocused app is treated as
		// background.
		return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}
}
