// The host's start, not a test: runs OblenexMainActivity under Robolectric as a user opens it
// (create, start, resume), lets the game loop run for a few seconds while the main looper idles,
// then pauses, stops and destroys it. The log (engine commands and stand-in calls) goes to stdout.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.oblenex.OblenexMainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class Launcher {
    private static final long RUN_MS = 3000;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws InterruptedException {
            ShadowLog.stream = System.out;
            ActivityController<OblenexMainActivity> controller =
                    Robolectric.buildActivity(OblenexMainActivity.class).create().start().resume().visible();
            long end = System.currentTimeMillis() + RUN_MS;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            controller.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
