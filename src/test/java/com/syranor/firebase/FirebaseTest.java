/*
 * Exercises the Firebase account, push and analytics calls of AnBSDKBinder on a launched game,
 * reading each outcome from the SDK callback queue through Engine.sdkResults. Each test starts
 * signed out with the queue drained. result expects exactly one queued line and splits it into
 * funcID, status and info. user parses a success as user JSON, and failure checks for the Firebase
 * login error and returns its subcode. Push delivery is driven by building
 * AnBFirebaseMessagingService and calling its callbacks directly.
 */
package com.syranor.firebase;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.syranor.AnBSDK;
import com.syranor.AnBSDKBinder;
import com.syranor.ch2_w.CrimsonHeart2;
import com.syranor.ch2_w.Engine;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Firebase accounts, push and analytics, through the binder and the callback queue. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseTest {
    private CrimsonHeart2 activity;

    @Before
    public void launch() {
        activity = Engine.launch().get();
        // Signing out and draining the queue keep one test's user and results out of the next
        // test.
        FirebaseAuth.getInstance().signOut();
        Engine.sdkResults();
    }

    /** The one result of the last calls, split into its status and its info. */
    private static String[] result() {
        List<String> results = Engine.sdkResults();
        assertEquals(results.toString(), 1, results.size());
        // The limit of 3 keeps the info whole even when it contains spaces, so "2 success {...}"
        // splits into the funcID, the status and the full JSON.
        return results.get(0).split(" ", 3);
    }

    private static JSONObject user() throws Exception {
        String[] result = result();
        // The info is used as the assertion message, so a failure shows what came back.
        assertEquals(result[2], "success", result[1]);
        return new JSONObject(result[2]);
    }

    private static String failure() {
        String[] result = result();
        assertEquals("fail", result[1]);
        assertEquals(AnBSDK.ERROR_FIREBASE_LOGIN, AnBSDK.getItemFromInfo(result[2], "code"));
        // The subcode carries the Firebase error name, for example ERROR_WRONG_PASSWORD.
        return AnBSDK.getItemFromInfo(result[2], "subcode");
    }

    private static String unique(String name) {
        // nanoTime makes each address new, so accounts made by earlier tests or runs do not
        // collide.
        return name + System.nanoTime() + "@example.com";
    }

    @Test
    public void anonymousLoginThenAutoLogin() throws Exception {
        // While signed out, autoLogin fails; after an anonymous login it returns the same uid.
        AnBSDKBinder.autoLogin(1);
        failure();
        AnBSDKBinder.loginAnonymously(2);
        JSONObject anonymous = user();
        assertTrue(anonymous.getBoolean("isAnonymous"));
        AnBSDKBinder.autoLogin(3);
        assertEquals(anonymous.getString("uid"), user().getString("uid"));
    }

    @Test
    public void emailAccountsCheckTheirPassword() throws Exception {
        String email = unique("create");
        AnBSDKBinder.createUserWithEmail(1, email, "secret1");
        String uid = user().getString("uid");
        AnBSDKBinder.createUserWithEmail(2, email, "other22");
        assertEquals("ERROR_EMAIL_ALREADY_IN_USE", failure());

        // Signs out so the login calls below start with no current user.
        FirebaseAuth.getInstance().signOut();
        AnBSDKBinder.loginWithEmail(3, email, "wrong11");
        assertEquals("ERROR_WRONG_PASSWORD", failure());
        AnBSDKBinder.loginWithEmail(4, unique("nobody"), "secret1");
        assertEquals("ERROR_USER_NOT_FOUND", failure());
        AnBSDKBinder.loginWithEmail(5, email, "secret1");
        JSONObject user = user();
        assertEquals(uid, user.getString("uid"));
        assertEquals(email, user.getString("email"));
    }

    @Test
    public void emailLinksToAndUnlinksFromTheUser() throws Exception {
        AnBSDKBinder.loginAnonymously(1);
        String uid = user().getString("uid");
        // Linking keeps the anonymous uid, clears isAnonymous and adds the password provider.
        // Unlinking removes that provider, so a second unlink fails with ERROR_NO_SUCH_PROVIDER.
        AnBSDKBinder.linkWithEmail(2, unique("link"), "secret1");
        JSONObject linked = user();
        assertEquals(uid, linked.getString("uid"));
        assertFalse(linked.getBoolean("isAnonymous"));
        assertEquals("[\"password\"]", linked.getJSONArray("providers").toString());

        AnBSDKBinder.unlinkWithEmail(3);
        assertEquals(0, user().getJSONArray("providers").length());
        AnBSDKBinder.unlinkWithEmail(4);
        assertEquals("ERROR_NO_SUCH_PROVIDER", failure());
    }

    @Test
    public void passwordResetNeedsAKnownEmail() throws Exception {
        String email = unique("reset");
        AnBSDKBinder.createUserWithEmail(1, email, "secret1");
        user();
        AnBSDKBinder.sendPasswordResetEmail(2, email);
        // A successful reset reports the email itself as the info, not user JSON.
        assertEquals(email, result()[2]);
        AnBSDKBinder.sendPasswordResetEmail(3, unique("nobody"));
        assertEquals("ERROR_USER_NOT_FOUND", failure());
    }

    @Test
    public void deletedUserIsSignedOutAndGone() throws Exception {
        String email = unique("delete");
        AnBSDKBinder.createUserWithEmail(1, email, "secret1");
        String uid = user().getString("uid");
        AnBSDKBinder.deleteUser(2);
        // deleteUser reports the deleted uid. After that, autoLogin fails and the email is
        // unknown.
        assertEquals("2 success " + uid, Engine.sdkResults().get(0));
        AnBSDKBinder.autoLogin(3);
        failure();
        AnBSDKBinder.loginWithEmail(4, email, "secret1");
        assertEquals("ERROR_USER_NOT_FOUND", failure());
    }

    @Test
    public void fcmTokenAndItsRefresh() {
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        AnBSDKBinder.getFCMToken(1);
        assertEquals("1 success " + token, Engine.sdkResults().get(0));
        // setFCMTokenRefresh replies at once with the current token under status refresh, and
        // keeps funcID 2. A later onNewToken queues exactly one more refresh result under that
        // same ID.
        AnBSDKBinder.setFCMTokenRefresh(2);
        assertEquals("2 refresh " + token, Engine.sdkResults().get(0));

        Robolectric.buildService(AnBFirebaseMessagingService.class).create().get().onNewToken("new-token");
        assertEquals(Collections.singletonList("2 refresh new-token"), Engine.sdkResults());
        // getFCMToken then reports the new token.
        AnBSDKBinder.getFCMToken(3);
        assertEquals("3 success new-token", Engine.sdkResults().get(0));
    }

    @Test
    public void sentPushIsAnsweredByTheService() {
        AnBFirebaseMessagingService service = Robolectric.buildService(AnBFirebaseMessagingService.class).create().get();
        // Sending queues no result yet: the message is addressed to the configured sender ID with
        // the text under message, and the result waits for the service callback.
        AnBSDKBinder.sendFCMPushMessage(1, "hello");
        List<RemoteMessage> sent = FirebaseMessaging.getInstance().getSentMessages();
        RemoteMessage message = sent.get(sent.size() - 1);
        assertEquals("YOUR_SENDER_ID@fcm.googleapis.com", message.getTo());
        assertEquals("hello", message.getData().get("message"));
        assertTrue(Engine.sdkResults().isEmpty());

        // onMessageSent with the message ID completes request 1 as a success carrying that ID.
        service.onMessageSent(message.getMessageId());
        assertEquals("1 success " + message.getMessageId(), Engine.sdkResults().get(0));

        AnBSDKBinder.sendFCMPushMessageToGroup(2, "to the guild", "guild-key");
        sent = FirebaseMessaging.getInstance().getSentMessages();
        message = sent.get(sent.size() - 1);
        assertEquals("guild-key", message.getTo());
        // A send error fails the group request with the push-send error code, and uses the message
        // ID as the subcode.
        service.onSendError(message.getMessageId(), new IOException("too big"));
        String[] error = Engine.sdkResults().get(0).split(" ", 3);
        assertEquals("fail", error[1]);
        assertEquals(AnBSDK.ERROR_FIREBASE_SENDPUSHMESSAGE, AnBSDK.getItemFromInfo(error[2], "code"));
        assertEquals(message.getMessageId(), AnBSDK.getItemFromInfo(error[2], "subcode"));
    }

    @Test
    public void pushSendWithoutFirebaseFails() throws Exception {
        // Clearing AnBSDK's private mFirebase by reflection makes both send calls queue a
        // not-initialized failure.
        Field firebase = AnBSDK.class.getDeclaredField("mFirebase");
        firebase.setAccessible(true);
        firebase.set(AnBSDK.getInstance(), null);
        AnBSDKBinder.sendFCMPushMessage(1, "hello");
        AnBSDKBinder.sendFCMPushMessageToGroup(2, "to the guild", "guild-key");
        List<String> results = Engine.sdkResults();
        assertEquals(2, results.size());
        for (String result : results)
            assertEquals(AnBSDK.ERROR_FIREBASE_NOTINITIALIZED, AnBSDK.getItemFromInfo(result.split(" ", 3)[2], "code"));
    }

    /**
     * Sets the app's process to foreground or cached and sets the show-on-foreground flag. It then
     * delivers one data message with a new ID and returns how many notifications that message
     * added.
     */
    private int pushesShown(boolean foreground, int showOnForeground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(activity.getPackageName(), Process.myPid(), null);
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        AnBSDKBinder.setFCMPushOnForeground(1, showOnForeground);

        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        int before = shadowOf(notifications).size();
        Robolectric.buildService(AnBFirebaseMessagingService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("app").setMessageId("m" + System.nanoTime()).addData("title", "Raid").addData("message", "The boss is up").build());
        return shadowOf(notifications).size() - before;
    }

    @Test
    public void receivedPushIsShownUnlessHeldBackInTheForeground() {
        // In the foreground, flag 0 holds the push back; flag 1, or a cached process, shows it.
        assertEquals(0, pushesShown(true, 0));
        assertEquals(1, pushesShown(true, 1));
        assertEquals(1, pushesShown(false, 0));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification text comes from the message field of the data.
        assertEquals("The boss is up", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
    }

    @Test
    public void userPropertyEventsAndTopicsReachFirebase() {
        AnBSDKBinder.setUserProperty(1, "level", "7");
        // The JSON values become bundle entries by type: 3 as a long, golem as a string and 0.5 as
        // a double.
        AnBSDKBinder.logEvent(2, "stage_clear", "{\"stage\":3,\"boss\":\"golem\",\"rate\":0.5}");
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        assertEquals("7", analytics.getUserProperties().get("level"));
        List<android.util.Pair<String, Bundle>> events = analytics.getEvents();
        android.util.Pair<String, Bundle> event = events.get(events.size() - 1);
        assertEquals("stage_clear", event.first);
        assertEquals(3L, event.second.getLong("stage"));
        assertEquals("golem", event.second.getString("boss"));
        assertEquals(0.5, event.second.getDouble("rate"), 0.0);

        // The topic calls add to and remove from the topic set that FirebaseMessaging reports.
        AnBSDKBinder.subscribeToTopic(3, "notice");
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("notice"));
        AnBSDKBinder.unsubscribeFromTopic(4, "notice");
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("notice"));
    }
}
