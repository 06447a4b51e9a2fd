package com.oblenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OblenexMainActivityTest {
    @Rule
    public final RunningApp m_app = new RunningApp();

    @Test
    public void startFeedsTheEngineAndTurnsTheGameLoop() {
        RunningApp.waitForCommand("CPLibOnUpdate;");
        assertEquals("SetGlobalVariable;g_app_version;1.0.0;", RunningApp.waitForCommand("SetGlobalVariable;g_app_version;"));
        RunningApp.waitForCommand("OnStart;");
        String files_dir = m_app.activity().getApplicationContext().getFilesDir() + "/";
        assertEquals("GLOnSurfaceCreated;" + m_app.activity().getPackageResourcePath() + ";" + files_dir + ";Android " + Build.VERSION.RELEASE + ";",
                RunningApp.waitForCommand("GLOnSurfaceCreated;"));
        RunningApp.waitForCommand("GLOnDrawFrame;");
        assertTrue(RunningApp.commands().contains("CPLibOnSndResume;"));
    }
}
