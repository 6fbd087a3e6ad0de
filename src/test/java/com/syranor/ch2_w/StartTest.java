/*
 * Follows one activity through its whole lifecycle to check what a launch sets up and what the
 * later lifecycle steps undo. The test presets an empty ad ID and a known ANDROID_ID, then
 * launches. It checks the view layout, the sensor listener, the launcher shortcut, the SDK parts
 * and the engine calls made since the starting mark. It then pauses, restarts, launches and tears
 * down a second activity, and finally destroys the first.
 */
package com.syranor.ch2_w;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.ViewGroup;

import com.syranor.AnBSDK;
import com.syranor.EngineV4s.GaApp;
import com.syranor.EngineV4s.GaJNI;
import com.syranor.EngineV4s.utils.GaGLSurfaceView;
import com.syranor.EngineV4s.utils.GaIME;
import com.syranor.EngineV4s.utils.GaUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Counts every INSTALL_SHORTCUT broadcast the application has sent, across all activities
     * launched in the test.
     */
    private static long shortcuts(CrimsonHeart2 activity) {
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        return sent.stream().filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
    }

    @Test
    public void startsTheGameAndTheSdk() throws Exception {
        int mark = Engine.mark();
        // Clearing ms_adid lets the loop below wait for this launch to fill it in.
        GaUtil.ms_adid = "";
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ActivityController<CrimsonHeart2> controller = Engine.launch();
        CrimsonHeart2 activity = controller.get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof GaGLSurfaceView);
        assertTrue(content.getChildAt(1) instanceof GaIME);
        // GaIME is added as the second child at a size of 1 by 1.
        assertEquals(1, content.getChildAt(1).getLayoutParams().width);
        assertEquals(1, content.getChildAt(1).getLayoutParams().height);

        // GaApp._myApp listens to the sensors while the activity is running; pausing and stopping
        // remove it.
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        assertTrue(shadowOf(sensors).hasListener(GaApp._myApp));
        assertEquals(1, shortcuts(activity));
        assertEquals("YOUR_AID", GaApp.AID);
        // Polls up to 300 times, 10 ms apart, idling the main looper, until the ad ID is set.
        for (int i = 0; i < 300 && GaUtil.getADID().isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("a limited ad id falls back to ANDROID_ID", "a1b2c3", GaUtil.getADID());

        assertNotNull(AnBSDK.getFirebase());
        assertNotNull(AnBSDK.getBilling());
        assertNotNull(AnBSDK.getGoogle());
        List<String> calls = Engine.calls(mark);
        assertTrue(calls.toString(), calls.contains("nativeInitJNI"));
        assertTrue(calls.contains("nativeInitSDK"));
        assertTrue(calls.contains("nativeResume"));

        controller.pause().stop();
        assertFalse(shadowOf(sensors).hasListener(GaApp._myApp));
        assertTrue(Engine.calls(mark).contains("nativePause"));

        controller.restart().resume();
        assertFalse("resume ends the background run", GaJNI.isBackground());
        // A second launch and teardown must not send another shortcut broadcast, so the count
        // stays at one.
        Engine.launch().pause().stop().destroy();
        assertEquals("the shortcut is added once", 1, shortcuts(activity));

        controller.pause().stop().destroy();
        // Destroying the activity sends nativeDone to the engine.
        assertTrue(Engine.calls(mark).contains("nativeDone"));
    }
}
