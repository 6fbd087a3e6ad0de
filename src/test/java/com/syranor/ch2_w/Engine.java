package com.syranor.ch2_w;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

import com.syranor.AnBSDKBinder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: starts the game as the host does and reads what reached the engine stand-in. */
public final class Engine {
    private static final Path LOG = Paths.get(System.getenv("ENGINE_LOG"));

    private Engine() {
    }

    /** The host's launch: create, start and resume, on a device with both sensors. */
    public static ActivityController<CrimsonHeart2> launch() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        return Robolectric.buildActivity(CrimsonHeart2.class).setup();
    }

    /** The number of calls the engine has received so far. */
    public static int mark() {
        return calls(0).size();
    }

    /** The calls the engine received after mark, one line each ("nativeTouch 1 0 10.0 20.0"). */
    public static List<String> calls(int mark) {
        try {
            if (!Files.exists(LOG))
                return Collections.emptyList();
            List<String> lines = new ArrayList<>();
            for (String line : Files.readAllLines(LOG, StandardCharsets.UTF_8))
                lines.add(line.substring("engine: ".length()));
            return lines.subList(Math.min(mark, lines.size()), lines.size());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Drains the SDK callback queue as the engine does: "funcID ret info" per result. */
    public static List<String> sdkResults() {
        List<String> results = new ArrayList<>();
        while (AnBSDKBinder.loadSDKCallbackData())
            results.add(AnBSDKBinder.getFuncIDSDKCallback() + " " + AnBSDKBinder.getResultSDKCallback() + " " + AnBSDKBinder.getInfoSDKCallback());
        return results;
    }
}
