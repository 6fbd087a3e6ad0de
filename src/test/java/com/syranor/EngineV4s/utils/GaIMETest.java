/*
 * Checks the IME text box that the engine drives: opening modes pick the keyboard, a byte limit
 * cuts typed UTF-8 text on a whole character, text and cursor set from another thread apply in
 * order, and Done, Back and Enter either close the box or restore its text.
 */
package com.syranor.EngineV4s.utils;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.syranor.EngineV4s.GaApp;
import com.syranor.ch2_w.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The engine's text input: the IME box and its byte limit. */
@RunWith(RobolectricTestRunner.class)
public class GaIMETest {
    private GaIME ime;

    @Before
    public void launch() {
        Engine.launch();
        ime = GaApp.mImeEditText;
    }

    /**
     * Clears imeOpen first so the call opens the box afresh; IME_OPEN returns false when it has
     * just opened the box and true when it was already open.
     */
    private void open(int mode, String text, int maxByte) {
        ime.imeOpen = false;
        assertFalse(ime.IME_OPEN(mode, text.getBytes(StandardCharsets.UTF_8), maxByte));
        assertTrue(ime.imeOpen);
    }

    @Test
    public void typingStopsAtTheByteLimitOnAWholeCharacter() {
        open(GaIME.IME_MODE__TEXT, "ab", 6);
        assertTrue("already open", ime.IME_OPEN(GaIME.IME_MODE__TEXT, new byte[0], 6));
        // The limit is 6 bytes of UTF-8: "ab" takes 2 and each Hangul syllable 3, so 가 brings the
        // total to 5 and 나 would make 8, and typing stops at "ab가".
        ime.getText().append("가나다");
        assertEquals("ab가", ime.getText().toString());
        assertArrayEquals("ab가".getBytes(StandardCharsets.UTF_8), ime.IME_GETTEXT(6));
        assertNull("once per change", ime.IME_GETTEXT(6));

        ime.getText().replace(0, 2, "wxyz");
        // Removing "ab" leaves 3 bytes in use, so 3 more fit and only "wxy" of "wxyz" goes in.
        assertEquals("only what fits replaces", "wxy가", ime.getText().toString());

        open(GaIME.IME_MODE__TEXT, "", 0);
        ime.getText().append("가나다라마바사");
        assertEquals("no limit", "가나다라마바사", ime.getText().toString());
    }

    @Test
    public void openModesChooseTheKeyboard() {
        open(GaIME.IME_MODE__NUMBER, "", 0);
        assertEquals(InputType.TYPE_CLASS_NUMBER, ime.getInputType() & InputType.TYPE_MASK_CLASS);
        assertEquals(EditorInfo.IME_ACTION_DONE, ime.getImeOptions());
        // With text, number and email all set, the text class with the email variation wins.
        open(GaIME.IME_MODE__TEXT | GaIME.IME_MODE__NUMBER | GaIME.IME_MODE__EMAIL, "", 0);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, ime.getInputType() & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION));
        open(GaIME.IME_MODE__TEXT | GaIME.IME_MODE__ASCII | GaIME.IME_MODE__ENCRYPTION, "", 0);
        assertEquals("hidden", InputType.TYPE_TEXT_VARIATION_PASSWORD, ime.getInputType() & InputType.TYPE_MASK_VARIATION);
        // No-extract-UI replaces the Done action in imeOptions, symbolic input appears as a
        // private option, and the initial text leaves the cursor at its end.
        open(GaIME.IME_MODE__PHONE | GaIME.IME_MODE__NO_EXTRACT_UI | GaIME.IME_MODE__SYMBOLIC, "010", 0);
        assertEquals(InputType.TYPE_CLASS_PHONE, ime.getInputType() & InputType.TYPE_MASK_CLASS);
        assertEquals(EditorInfo.IME_FLAG_NO_EXTRACT_UI, ime.getImeOptions());
        assertEquals("symbol=true", ime.getPrivateImeOptions());
        assertEquals("010", ime.getText().toString());
        assertEquals(3, ime.IME_GetCursor());
    }

    @Test
    public void setTextClampsTheCursorAndCloses() throws Exception {
        open(GaIME.IME_MODE__TEXT, "", 0);
        ime.IME_SETTEXT("hello");
        assertEquals("hello", ime.getText().toString());
        // The cursor is clamped to the range from 0 to the text length.
        ime.IME_SetCursor(9);
        assertEquals(5, ime.IME_GetCursor());
        ime.IME_SetCursor(-3);
        assertEquals(0, ime.IME_GetCursor());
        // Calls made off the UI thread take effect once the main looper runs, in call order, so
        // the cursor set after the text stays at 3.
        Thread engine = new Thread(() -> {
            ime.IME_SETTEXT("engine");
            ime.IME_SetCursor(3);
        });
        engine.start();
        engine.join();
        ShadowLooper.idleMainLooper();
        assertEquals("after the text it follows", 3, ime.IME_GetCursor());

        ime.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // IME_UPDATE reports the close once as false and reads true again afterwards.
        assertFalse("closed by Done", ime.IME_UPDATE());
        assertTrue(ime.IME_UPDATE());

        open(GaIME.IME_MODE__TEXT, "", 0);
        ime.IME_CLOSE();
        assertFalse(ime.imeOpen);
        assertTrue(ime.imeClose);
    }

    private boolean keyUp(int keyCode) {
        return ime.onKeyPreIme(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void backRestoresTheTextAndEnterClosesOnlyMultiline() {
        open(GaIME.IME_MODE__TEXT, "before", 0);
        ime.setText("after");
        // In single-line mode Enter is consumed without closing, while Back puts back the text the
        // box was opened with and closes it.
        assertTrue(keyUp(KeyEvent.KEYCODE_ENTER));
        assertFalse(ime.imeClose);
        assertTrue(keyUp(KeyEvent.KEYCODE_BACK));
        assertEquals("before", ime.getText().toString());
        assertTrue(ime.imeClose);

        open(GaIME.IME_MODE__TEXT | GaIME.IME_MODE__MULTILINE, "", 0);
        keyUp(KeyEvent.KEYCODE_ENTER);
        assertTrue(ime.imeClose);
    }
}
