/*
 * Drives the engine's side of the activity through Robolectric and reads back the native calls it
 * makes, where Engine.mark notes a point and Engine.calls lists the calls recorded after it. The
 * tests cover the back button (quit dialog or engine callback), per-pointer touch events, sensor
 * forwarding, renderer start-up and frame pacing, the one-at-a-time screenshot request, and
 * rendering while paused.
 */
package com.syranor.EngineV4s;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.syranor.EngineV4s.utils.GaGLSurfaceView;
import com.syranor.EngineV4s.utils.GaUtil;
import com.syranor.ch2_w.CrimsonHeart2;
import com.syranor.ch2_w.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The engine's side of the activity: back button, touch, sensors, rendering, background run. */
@RunWith(RobolectricTestRunner.class)
public class EngineGlueTest {
    private ActivityController<CrimsonHeart2> controller;
    private CrimsonHeart2 activity;

    @Before
    public void launch() {
        controller = Engine.launch();
        activity = controller.get();
        // The back-button mode is static and one test sets it to 1, so every test starts again
        // from 0, which shows the quit dialog.
        GaUtil.enableCallbackOnBackPressed(0);
    }

    @Test
    public void backButtonAsksToQuitAndYesFinishes() {
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(com.syranor.ch2_w.R.string.quit), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so that work queued by the click has run before the check.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backButtonGoesToTheEngineWhenItAsks() {
        GaUtil.enableCallbackOnBackPressed(1);
        int mark = Engine.mark();
        activity.onBackPressed();
        assertEquals(Collections.singletonList("nativeOnBackPressed"), Engine.calls(mark));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Builds a MotionEvent from rows of {pointer id, x, y}, where row order is the pointer index,
     * so an id can differ from its index (id 5 sits at index 1 below); precision is 1 and the
     * remaining fields are 0.
     */
    private static MotionEvent touch(int action, float[][] pointers) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers.length];
        for (int i = 0; i < pointers.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = (int) pointers[i][0];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = pointers[i][1];
            coords[i].y = pointers[i][2];
        }
        return MotionEvent.obtain(0, 0, action, pointers.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesReachTheEnginePerPointer() {
        GaGLSurfaceView view = GaApp.mGLView;
        int mark = Engine.mark();
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, new float[][] {{0, 10, 20}}));
        // The action's pointer index selects index 1, so only pointer id 5 is reported as going
        // down, and id 0, already down, is not repeated.
        view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[][] {{0, 10, 20}, {5, 30, 40}}));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, new float[][] {{0, 11, 21}, {5, 31, 41}}));
        view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[][] {{0, 11, 21}, {5, 31, 41}}));
        view.onTouchEvent(touch(MotionEvent.ACTION_UP, new float[][] {{0, 12, 22}}));
        // Code 1 is down, 2 is move and 3 is up; a move reports every pointer, while a pointer-up
        // or the final up reports only the pointer that left.
        assertEquals(Arrays.asList(
                "nativeTouch 1 0 10.0 20.0",
                "nativeTouch 1 5 30.0 40.0",
                "nativeTouch 2 0 11.0 21.0", "nativeTouch 2 5 31.0 41.0",
                "nativeTouch 3 5 31.0 41.0",
                "nativeTouch 3 0 12.0 22.0"), Engine.calls(mark));
    }

    @Test
    public void sensorsReachTheEngine() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        int mark = Engine.mark();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] {10f, 5f, -2.5f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION), new float[] {90f, 10f, 20f}).build());
        // The first accelerometer event reaches the engine at 0.8 of its raw values (10 → 8, 5 →
        // 4, -2.5 → -2), while orientation passes through unchanged.
        assertEquals(Arrays.asList("nativeUpdateAccelerometer 8.000 4.000 -2.000", "nativeUpdateOrientation 90.000 10.000 20.000"), Engine.calls(mark));
    }

    /**
     * Reads the private _renderer field by reflection, so renaming that field breaks these tests.
     */
    private static GLSurfaceView.Renderer renderer() throws Exception {
        Field field = GaGLSurfaceView.class.getDeclaredField("_renderer");
        field.setAccessible(true);
        return (GLSurfaceView.Renderer) field.get(GaApp.mGLView);
    }

    private static long frameMillis(GLSurfaceView.Renderer renderer) {
        long start = System.nanoTime();
        renderer.onDrawFrame(null);
        return (System.nanoTime() - start) / 1000000;
    }

    @Test
    public void rendererInitialisesOnceResizesAndPacesFrames() throws Exception {
        GLSurfaceView.Renderer renderer = renderer();
        int mark = Engine.mark();
        renderer.onSurfaceCreated(null, null);
        // A second surface-created call must not start the engine again.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 800, 480);
        List<String> calls = Engine.calls(mark);
        assertEquals(1, calls.stream().filter(c -> c.startsWith("nativeInit ")).count());
        // nativeInit is the first call and receives the application's sourceDir path.
        assertTrue(calls.get(0).startsWith("nativeInit " + activity.getApplicationInfo().sourceDir));
        assertEquals("nativeResize 800 480 0", calls.get(1));

        // With an 80 ms sleep time a frame takes at least 75 ms, which allows some timer slack;
        // with 0 it finishes sooner. The value is static, so the test sets it back to 33 at the
        // end.
        GaJNI.SetSleepTime(80);
        assertTrue(frameMillis(renderer) >= 75);
        GaJNI.SetSleepTime(0);
        assertTrue(frameMillis(renderer) < 75);
        // In the foreground the render call carries 0, whereas the paused test below expects 1.
        assertTrue(Engine.calls(mark).contains("nativeRender 0"));
        GaJNI.SetSleepTime(33);
    }

    /** Saving the frame reads the GL thread's own context, which only a device's host has. */
    @Test
    public void screenshotWaitsForTheFrameOneAtATime() {
        // The URI is set beforehand so the test can see the accepted request clear it.
        GaUtil._screenShotURI = "content://media/external/images/media/1";
        assertTrue(GaUtil.QuerySaveFrameBuffer("shot"));
        assertNull("reset until the new capture is stored", GaUtil.GetSaveFrameBufferURI());
        assertFalse("one at a time", GaUtil.QuerySaveFrameBuffer("second"));
        assertEquals("shot", GaUtil._screenShotName);
        // Clears the pending name so it does not carry over into other tests.
        GaUtil._screenShotName = null;
    }

    @Test
    public void rendersInTheBackgroundWhilePaused() throws Exception {
        controller.pause();
        assertTrue(GaJNI.isBackground());
        int mark = Engine.mark();
        // The test drives no frame itself here; the 200 ms wait leaves time for renders made while
        // in the background.
        Thread.sleep(200);
        assertTrue(Engine.calls(mark).contains("nativeRender 1"));
        controller.resume();
        assertFalse(GaJNI.isBackground());
        ShadowLooper.idleMainLooper();
    }
}
