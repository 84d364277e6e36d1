package com.privera.android.horque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: runs the game under Robolectric, its host. HorqueApplication starts, the
 * launcher activity starts HorqueActivity, which comes up to resumed with its surface, then the
 * app stops. The engine stand-in's lines show what the engine got. The test command leaves it
 * out; run it with: mvn -q test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void run() throws Exception {
        Host.launch().pause().stop().destroy();
    }
}
