package com.oblenex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import standin.ShadowCPC_JNI;

/**
 * Launches OblenexMainActivity as a user opens it before each test and closes it after, which
 * ends the render thread. Reads what the engine stand-in and the other stand-ins logged.
 */
public class RunningApp extends ExternalResource {
    private static final long WAIT_MS = 10000;

    private ActivityController<OblenexMainActivity> m_controller;

    @Override
    protected void before() {
        m_controller = Robolectric.buildActivity(OblenexMainActivity.class).setup();
    }

    @Override
    protected void after() {
        m_controller.pause().stop().destroy();
    }

    public ActivityController<OblenexMainActivity> controller() { return m_controller; }

    public OblenexMainActivity activity() { return m_controller.get(); }

    public static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    public static List<String> commands() { return logs(ShadowCPC_JNI.TAG); }

    public static List<String> commandsStartingWith(String prefix) {
        List<String> commands = new ArrayList<String>();
        for (String command : commands()) if (command.startsWith(prefix)) commands.add(command);
        return commands;
    }

    /**
     * Runs the main looper until the tag logs a message that starts with prefix, and returns it.
     * Robolectric's clock stands still in this class, so the time limit counts the sleeps.
     */
    public static String waitFor(String tag, String prefix) {
        for (long waited = 0; waited < WAIT_MS; waited += 10) {
            idle();
            for (String message : logs(tag)) {
                if (message.startsWith(prefix)) return message;
            }
            try { Thread.sleep(10); } catch (InterruptedException e) { break; }
        }
        fail(tag + " got no " + prefix + " in " + logs(tag));
        return null;
    }

    public static String waitForCommand(String prefix) { return waitFor(ShadowCPC_JNI.TAG, prefix); }
}
