/*
 * Polls GaApp's purchase state the way the engine does: a result step, codes from
 * getPurchaseResult, and info that outlives later results. paidStep is static, so the test sets it
 * back to STATE_NONE at the end.
 */
package com.syranor.EngineV4s;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The engine's purchase polling in GaApp. */
@RunWith(RobolectricTestRunner.class)
public class GaAppPurchaseTest {
    private final GaApp app = new GaApp();

    @Test
    public void pollingConsumesTheStepAndKeepsThePaidFlag() {
        app.setPaidResult(false, "declined");
        assertEquals(GaApp.STATE_RESULT, app.updatePurchaseResult());
        // A declined result reads 2 on the first poll, which consumes the step, and 1 after that;
        // a paid result reads 0 every time.
        assertEquals(2, app.getPurchaseResult());
        assertEquals(1, app.getPurchaseResult());
        assertEquals("declined", app.getPurchaseResultInfo());

        app.setPaidResult(true, "receipt");
        assertEquals(0, app.getPurchaseResult());
        assertEquals("paid flag stays", 0, app.getPurchaseResult());
        app.setPaidResult(true);
        assertEquals("info of the previous result", "receipt", app.getPurchaseResultInfo());

        app.setPaidResult(false);
        app.onPgOpen("gem", "text", "tid", "{}", "");
        // Opening a purchase leaves no result step to report.
        assertEquals(GaApp.STATE_NONE, app.updatePurchaseResult());
        // With an unknown step forced in, polling still reads 2 and update leaves 7 as it is.
        GaApp.paidStep = 7;
        assertEquals(2, app.getPurchaseResult());
        assertEquals("unknown step stays", 7, app.updatePurchaseResult());
        GaApp.paidStep = GaApp.STATE_NONE;
    }
}
