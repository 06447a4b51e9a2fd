/*
 * Tests that text is drawn into a white-on-transparent pixel array, sized by metrics written into
 * the caller's five-element array, and that empty text and a font file that can't be loaded are
 * handled.
 */
package obnetra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.oblenex.RunningApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CPC_ResourceFontTest {
    @Rule
    public final RunningApp m_app = new RunningApp();

    @Test
    public void textIsMeasuredAndDrawnInWhiteOnTransparent() {
        float[] metrics = new float[5];
        int[] pixels = CPC_ResourceFont.MS_TextOut("", "Ab", 24, metrics, true);

        int width = (int) metrics[0];
        // Height runs from the negative metrics[2] to the positive metrics[3]; with -22 and 6 it
        // is 28 rows.
        int height = (int) metrics[3] - (int) metrics[2];
        assertTrue(width > 1 && metrics[1] <= metrics[2] && metrics[2] < 0 && metrics[3] > 4 && metrics[4] > 0);
        assertEquals(width * height, pixels.length);
        int opaque = 0;
        for (int pixel : pixels) {
            if ((pixel >>> 24) != 0) assertEquals(0xFFFFFF, pixel & 0xFFFFFF);
            if ((pixel >>> 24) == 0xFF) opaque++;
        }
        assertTrue(opaque > 0);
        assertEquals(0, pixels[pixels.length - 1]);
    }

    @Test
    public void emptyTextGivesNoPixelsAndAMissingFontFallsBack() {
        float[] metrics = new float[5];
        assertNull(CPC_ResourceFont.MS_TextOut("", "", 24, metrics, true));
        assertEquals(1.0f, metrics[0], 0.0f);

        float[] fallback = new float[5];
        CPC_ResourceFont.MS_TextOut("fonts/none.ttf", "Ab", 24, fallback, false);
        float[] plain = new float[5];
        // With the last argument false, no pixels come back but metrics are still written. The
        // unloadable font path must give the same width as the default font.
        assertNull(CPC_ResourceFont.MS_TextOut("", "Ab", 24, plain, false));
        assertEquals(plain[0], fallback[0], 0.0f);
    }
}
