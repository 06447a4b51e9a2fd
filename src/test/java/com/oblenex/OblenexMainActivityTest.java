/*
 * Robolectric tests for the main activity as the engine sees it, through the command lines logged
 * under the engine's tag. They check the startup order of engine calls and that frames stop on
 * stop and resume on start. They also cover the back key, the touch commands for each pointer,
 * location fixes with provider enabling, and listener registration across pause and resume.
 */
package com.oblenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import obnetra.android.CPC_GLSurfaceView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OblenexMainActivityTest {
    @Rule
    public final RunningApp m_app = new RunningApp();

    /**
     * The expected startup order is update loop, g_app_version, OnStart, then surface created,
     * changed and the first frame.
     */
    @Test
    public void startFeedsTheEngineAndTurnsTheGameLoop() {
        RunningApp.waitForCommand("CPLibOnUpdate;");
        assertEquals("SetGlobalVariable;g_app_version;1.0.0;", RunningApp.waitForCommand("SetGlobalVariable;g_app_version;"));
        RunningApp.waitForCommand("OnStart;");
        String files_dir = m_app.activity().getApplicationContext().getFilesDir() + "/";
        // Surface creation passes the APK path, the files directory with a trailing slash and
        // "Android " plus the OS release, each followed by ";".
        assertEquals("GLOnSurfaceCreated;" + m_app.activity().getPackageResourcePath() + ";" + files_dir + ";Android " + Build.VERSION.RELEASE + ";",
                RunningApp.waitForCommand("GLOnSurfaceCreated;"));
        RunningApp.waitForCommand("GLOnSurfaceChanged;");
        RunningApp.waitForCommand("GLOnDrawFrame;");
        assertTrue(RunningApp.commands().contains("CPLibOnSndResume;"));
    }

    @Test
    public void stopPausesDrawingAndStartResumesIt() throws InterruptedException {
        // Waits for the first frame so the pause happens while the loop is running.
        RunningApp.waitForCommand("GLOnDrawFrame;");
        m_app.controller().pause().stop();
        assertTrue(RunningApp.commands().contains("CPLibOnSndPause;"));
        // The first sleep lets any frame already under way finish. The count must then stay the
        // same across the next 200 ms.
        Thread.sleep(100);
        int frames = countOf("GLOnDrawFrame;");
        Thread.sleep(200);
        assertEquals(frames, countOf("GLOnDrawFrame;"));

        // After restart the frame count must grow. Polling up to 5 s allows for the render thread
        // getting going again.
        m_app.controller().start().resume();
        RunningApp.waitForCommand("OnStop;");
        long end = System.currentTimeMillis() + 5000;
        while (countOf("GLOnDrawFrame;") == frames && System.currentTimeMillis() < end) Thread.sleep(10);
        assertTrue(countOf("GLOnDrawFrame;") > frames);
    }

    /**
     * Back down and up must not finish the activity.
     */
    @Test
    public void backDoesNotCloseTheGame() {
        m_app.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        m_app.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        RunningApp.idle();
        assertFalse(m_app.activity().isFinishing());
    }

    @Test
    public void touchesReachTheEnginePerPointer() {
        // The GL view is the layout's first child, and touches are sent to it directly.
        CPC_GLSurfaceView view = (CPC_GLSurfaceView) m_app.activity().M_GetLayout().getChildAt(0);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 50, 60));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 12, 22, 55, 66));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 12, 22, 57, 68));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 13, 23));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 2));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 3, 4));

        RunningApp.waitForCommand("OnTouchesCancel;");
        // Each line is action, x, y, then that pointer's previous position. A down reports its own
        // point twice, as in 50;60;50;60. A move reports every pointer against its last point,
        // 55;66 against 50;60. A pointer up at index 1 reports only that pointer, 57;68 against
        // 55;66, and the final up reports 13;23 against the last move, 12;22.
        assertEquals(List.of(
                "OnTouchesBegin;10;20;10;20;",
                "OnTouchesBegin;50;60;50;60;",
                "OnTouchesMove;12;22;10;20;",
                "OnTouchesMove;55;66;50;60;",
                "OnTouchesEnd;57;68;55;66;",
                "OnTouchesEnd;13;23;12;22;",
                "OnTouchesBegin;1;2;1;2;",
                "OnTouchesCancel;3;4;1;2;"), RunningApp.commandsStartingWith("OnTouches"));
    }

    /**
     * At startup g_gps_enable is 1 while providers are enabled by default.
     */
    @Test
    public void locationFixesReachTheEngineFromGpsAndNetworkOnly() {
        assertEquals("SetGlobalVariable;g_gps_enable;1;", RunningApp.waitForCommand("SetGlobalVariable;g_gps_enable;"));
        // A passive-provider fix goes straight to onLocationChanged. The expected list holds only
        // the network values, so this fix must not reach the engine.
        Location passive = new Location(LocationManager.PASSIVE_PROVIDER);
        passive.setLatitude(1.5);
        m_app.activity().onLocationChanged(passive);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(35.5);
        fix.setLongitude(139.25);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) m_app.activity().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);

        RunningApp.waitForCommand("SetGlobalVariable;g_update_location;1;");
        assertEquals(List.of("SetGlobalVariable;g_latitude;35.5;", "SetGlobalVariable;g_longitude;139.25;"),
                RunningApp.commandsStartingWith("SetGlobalVariable;g_l"));

        // Pause must unregister the location listener, and resume must register it again.
        m_app.controller().pause();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        m_app.controller().resume();
        assertFalse(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    /**
     * With GPS and network both disabled, the pause and resume cycle must report g_gps_enable as
     * 0.
     */
    @Test
    public void gpsIsReportedOffWhenNoProviderIsEnabled() {
        LocationManager manager = (LocationManager) m_app.activity().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        m_app.controller().pause().resume();
        RunningApp.waitForCommand("SetGlobalVariable;g_gps_enable;0;");
    }

    private int countOf(String command) {
        return RunningApp.commandsStartingWith(command).size();
    }

    /** A touch event with one (x, y) pair per pointer, pointer i having id i. */
    private static MotionEvent touch(int action, int... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant. Both precisions are 1, and meta state,
        // buttons, device, edge flags, source and flags are all 0.
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
