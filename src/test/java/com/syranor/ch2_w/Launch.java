package com.syranor.ch2_w;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Not a test: the host's launch of the game (README: mvn -B -q test -Dtest=Launch). The activity
 * goes through create, start, resume, pause, stop and destroy, and what reached the engine
 * stand-in is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void run() {
        int mark = Engine.mark();
        ActivityController<CrimsonHeart2> controller = Engine.launch();
        controller.pause().stop().destroy();
        for (String call : Engine.calls(mark))
            System.out.println("engine received: " + call);
    }
}
