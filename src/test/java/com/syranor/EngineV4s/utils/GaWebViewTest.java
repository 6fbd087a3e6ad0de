/*
 * Drives the engine's web view calls on a freshly launched activity, with every test starting
 * after a popup has been opened with POST parameters. The tests check what was posted, the popup's
 * size and visibility, how the back button and the engine close it, and how page links are split
 * between the web view and the engine. PostingWebView replaces Robolectric's web view shadow so
 * that the posted URL and body can be read back. GaWebView.webView holds the popup while it is
 * open.
 */
package com.syranor.EngineV4s.utils;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.syranor.EngineV4s.GaJNI;
import com.syranor.ch2_w.CrimsonHeart2;
import com.syranor.ch2_w.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Web pages for the engine: the browser and the popup over the game. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GaWebViewTest.PostingWebView.class)
public class GaWebViewTest {
    /** Robolectric's web view, keeping the request it was asked to post. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Both fields stay null until postUrl is called.
         */
        String postedUrl;
        byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    private CrimsonHeart2 activity;

    @Before
    public void launchAndOpen() {
        activity = Engine.launch().get();
        // Every test begins with this 600 by 400 popup open, posting the parameter string as the
        // request body.
        GaJNI.openWebViewPopupWithPostParam("https://game.example/notice", "user=7&lang=ko", 600, 400, true);
    }

    @Test
    public void popupPostsTheParametersAndShowsWhenAsked() {
        WebView popup = GaWebView.webView;
        PostingWebView shadow = (PostingWebView) shadowOf(popup);
        assertEquals("https://game.example/notice", shadow.postedUrl);
        assertEquals("user=7&lang=ko", new String(shadow.postedData, StandardCharsets.UTF_8));
        assertEquals(600, popup.getLayoutParams().width);
        assertEquals(400, popup.getLayoutParams().height);
        assertTrue(GaJNI.IsActiveWebViewPopup());

        // Opening the popup does not show it: it stays active but hidden until ShowWebView is
        // called.
        assertFalse(GaJNI.IsShowWebViewPopup());
        assertTrue(GaJNI.ShowWebView());
        assertTrue(GaJNI.IsShowWebViewPopup());
    }

    @Test
    public void backButtonClosesThePopup() {
        WebView popup = GaWebView.webView;
        // Back removes the popup from its parent and clears GaWebView.webView. After that,
        // ShowWebView has nothing to show and returns false.
        activity.onBackPressed();
        assertNull(GaWebView.webView);
        assertNull(popup.getParent());
        assertFalse(GaJNI.ShowWebView());
    }

    @Test
    public void engineClosesThePopup() {
        GaJNI.closeWebViewPopup();
        assertFalse(GaJNI.IsActiveWebViewPopup());
    }

    @Test
    public void pageCommandsReachTheEngine() {
        WebView popup = GaWebView.webView;
        int mark = Engine.mark();
        assertFalse(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "https://game.example/next"));
        assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "game://reward?id=3"));
        assertEquals(Collections.singletonList("nativeWebviewCommandCB game://reward?id=3"), Engine.calls(mark));
    }

    @Test
    public void webPageOpensInTheBrowser() {
        // openWebPage hands the URL to an outside browser through an ACTION_VIEW intent instead of
        // using the popup.
        GaJNI.openWebPage("https://game.example/cafe");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://game.example/cafe", browser.getDataString());
    }
}
