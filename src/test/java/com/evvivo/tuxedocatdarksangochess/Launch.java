package com.evvivo.tuxedocatdarksangochess;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs the app at 1080x1920, taps each point of -Dtaps="x,y x,y ..." in turn
 * with -Dpause ms (5000) between, and saves target/screens/0.png once the dashboard shows, then
 * N.png after tap N. Its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
public class Launch {
    @Test
    public void run() throws Exception {
        Screen screen = Screen.dashboard();
        File dir = new File("target/screens");
        screen.save(new File(dir, "0.png"));
        int frames = Integer.parseInt(System.getProperty("pause", "5000")) / 100;
        int n = 0;
        for (String tap : System.getProperty("taps", "").trim().split("\\s+")) {
            if (tap.isEmpty())
                continue;
            String[] xy = tap.split(",");
            screen.tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
            screen.frames(frames);
            screen.save(new File(dir, ++n + ".png"));
            System.out.println("tap " + n + " at " + tap + ": target/screens/" + n + ".png");
        }
        screen.close();
    }
}
