/*
 * Checks that clipboard text requested from a thread other than the main one ends up on the system
 * clipboard once the main looper runs.
 */
package obnetra.android;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;

import com.oblenex.RunningApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CPC_ClipboardTest {
    @Rule
    public final RunningApp m_app = new RunningApp();

    @Test
    public void textFromTheEngineThreadLandsOnTheClipboard() throws InterruptedException {
        // The request comes from a separate thread, as the engine's would. The clipboard is read
        // only after joining that thread and draining the main looper.
        Thread engine = new Thread(() -> CPC_Clipboard.MS_RequestSetText("招待コード XY12"));
        engine.start();
        engine.join();
        RunningApp.idle();
        ClipboardManager clipboard = (ClipboardManager) m_app.activity().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("招待コード XY12", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
