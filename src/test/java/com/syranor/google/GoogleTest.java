/*
 * Drives the SDK's Google sign-in, Play Games calls and Firebase login and linking through
 * AnBSDKBinder on a Robolectric-launched game activity, playing the host by answering each screen
 * the SDK starts for a result. Every binder call takes a request id first, and the SDK reports
 * each outcome as a string such as "1 success {json}", which Engine.sdkResults hands back since
 * its previous call. The stubbed device account and FirebaseAuth outlive a test, so launch() signs
 * out of both and drains results before each test.
 */
package com.syranor.google;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.firebase.auth.FirebaseAuth;
import com.syranor.AnBSDK;
import com.syranor.AnBSDKBinder;
import com.syranor.ch2_w.CrimsonHeart2;
import com.syranor.ch2_w.Engine;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Google sign-in and Play Games through the binder; the test plays the host's screens. */
@RunWith(RobolectricTestRunner.class)
public class GoogleTest {
    private CrimsonHeart2 activity;

    @Before
    public void launch() {
        activity = Engine.launch().get();
        // Both sign-outs run before every test so no account left by an earlier test can make a
        // silent login or games call succeed.
        AnBSDKBinder.googleLogout(0, 1);
        FirebaseAuth.getInstance().signOut();
        // Drops whatever the sign-outs above reported, so only() sees just the test's own results.
        Engine.sdkResults();
    }

    /** The screen the SDK started, and the request code it expects the answer under. */
    private ShadowActivity.IntentForResult started() {
        // A null here means the last binder call opened no screen for a result.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(started != null);
        return started;
    }

    /** The user picks the account on the sign-in screen. */
    private String signInAs(String id) {
        ShadowActivity.IntentForResult screen = started();
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, screen.intent.getAction());
        assertEquals(AnBSDK.RC_GOOGLE_SIGN_IN, screen.requestCode);
        // The stub turns this intent into the device account that later silent logins find, with
        // id token "id-token-" plus the id.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, GoogleSignInApi.accountResult(id, id + "@example.com", "Hero " + id));
        return id;
    }

    /**
     * Asserts that exactly one result arrived since the last read; on failure the message lists
     * them all.
     */
    private static String only() {
        List<String> results = Engine.sdkResults();
        assertEquals(results.toString(), 1, results.size());
        return results.get(0);
    }

    @Test
    public void interactiveLoginWithAnAccountOrACancel() throws Exception {
        // Second argument 0 opens the sign-in screen, which signInAs answers.
        AnBSDKBinder.googleLogin(1, 0);
        signInAs("g1");
        String result = only();
        assertTrue(result, result.startsWith("1 success "));
        // 10 is the length of "1 success ": 1 + 1 + 7 + 1 characters.
        assertEquals("g1@example.com", new JSONObject(result.substring(10)).getString("email"));

        AnBSDKBinder.googleLogin(2, 0);
        // No data carries no account, so the stub reports a cancelled sign-in.
        shadowOf(activity).receiveResult(started().intent, Activity.RESULT_CANCELED, null);
        assertEquals("2 cancel cancel", only());
    }

    @Test
    public void silentLoginFindsOnlyASignedInAccountAndLogoutEndsIt() throws Exception {
        // Second argument 1 is a silent login; with no device account the stub answers
        // SIGN_IN_REQUIRED, which the SDK reports as code -1202.
        AnBSDKBinder.googleLogin(1, 1);
        assertTrue(only().startsWith("1 fail {\"code\":\"-1202\""));

        AnBSDKBinder.googleLogin(2, 0);
        signInAs("g2");
        only();
        // Finds g2, which the interactive sign-in above left as the device account.
        AnBSDKBinder.googleLogin(3, 1);
        assertEquals("g2", new JSONObject(only().substring("3 success ".length())).getString("id"));

        AnBSDKBinder.googleLogout(4, 1);
        assertNull(AnBSDK.getGoogle().getProfileData());
        AnBSDKBinder.googleLogin(5, 1);
        assertTrue(only().startsWith("5 fail {\"code\":\"-1202\""));
    }

    @Test
    public void gamesCallsNeedASignInThenUpdateAndShow() {
        // A key unique to this run, so the totals asserted below count only this test's calls.
        String key = "ach" + System.nanoTime();
        AnBSDKBinder.googleUpdateAchievements(1, key, "2");
        assertTrue(only().startsWith("1 fail {\"code\":\"-1202\""));

        AnBSDKBinder.googleLogin(2, 0);
        signInAs("g3");
        only();
        AnBSDKBinder.googleUpdateAchievements(3, key, "2");
        // Steps add up: 2 then 3 gives the 5 checked below.
        AnBSDKBinder.googleUpdateAchievements(3, key, "3");
        AnBSDKBinder.googleUpdateLeaderboards(4, key, "1200");
        AnBSDKBinder.googleUpdateQuests(5, key, "1");
        List<String> results = Engine.sdkResults();
        assertEquals("[3 success success, 3 success success, 4 success success, 5 success ]", results.toString());
        assertEquals(5, Games.Achievements.getSteps(key));
        assertEquals(Long.valueOf(1200), Games.Leaderboards.getScore(key));
        assertEquals(1, Games.Events.getCount(key));

        AnBSDKBinder.googleShowAchievements(6);
        ShadowActivity.IntentForResult screen = started();
        assertEquals(AnBSDK.RC_GOOGLE_ACHIEVEMENTS, screen.requestCode);
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, null);
        // -1 is the value of Activity.RESULT_OK, passed back as the screen's result.
        assertEquals("6 success -1", only());

        AnBSDKBinder.googleShowLeaderboards(7);
        screen = started();
        assertEquals(AnBSDK.RC_GOOGLE_LEADERBOARDS, screen.requestCode);
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, null);
        assertEquals("7 success -1", only());

        AnBSDKBinder.googleShowQuests(8);
        screen = started();
        assertEquals(AnBSDK.RC_GOOGLE_QUESTS, screen.requestCode);
        // This answer makes the SDK fail with -1202 and also drop the signed-in profile.
        shadowOf(activity).receiveResult(screen.intent, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        assertTrue(only().startsWith("8 fail {\"code\":\"-1202\""));
        assertNull(AnBSDK.getGoogle().getProfileData());
    }

    @Test
    public void googleLoginAndLinkGoThroughFirebase() throws Exception {
        // A fresh Google id, so no Firebase user holds it yet.
        String id = "g" + System.nanoTime();
        AnBSDKBinder.loginWithGoogle(1);
        signInAs(id);
        String login = only();
        assertTrue(login, login.startsWith("1 success "));
        JSONObject user = new JSONObject(login.substring(10));
        assertEquals("[\"google.com\"]", user.getJSONArray("providers").toString());
        assertEquals(id, user.getJSONObject("google").getString("id"));

        FirebaseAuth.getInstance().signOut();
        AnBSDKBinder.loginAnonymously(2);
        only();
        // The Google id from the first login already belongs to another Firebase user, so linking
        // it to the anonymous user reports already_in_use with that user's JSON.
        AnBSDKBinder.linkWithGoogle(3);
        signInAs(id);
        String inUse = only();
        assertTrue(inUse, inUse.startsWith("3 already_in_use "));
        assertEquals(id, new JSONObject(inUse.substring("3 already_in_use ".length())).getJSONObject("google").getString("id"));

        AnBSDKBinder.linkWithGoogle(4);
        // A Google id no user holds yet links to the current user.
        signInAs(id + "b");
        assertTrue(only().startsWith("4 success "));
    }
}
