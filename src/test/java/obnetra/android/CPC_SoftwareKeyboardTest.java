/*
 * Tests the text-input round trip. The engine side asks for input with initial UTF-32 text and a
 * title, which starts an input activity whose dialog holds an edit field. Confirming, the done
 * action, cancelling or the back key then set the end and cancel flags, and the typed text is read
 * back as UTF-32. Each test opens a fresh request through open, and a test may open twice.
 */
package obnetra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.oblenex.RunningApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.Charset;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CPC_SoftwareKeyboardTest {
    /**
     * Both the initial text sent and the text read back use this charset.
     */
    private static final Charset UTF_32 = Charset.forName("UTF-32");

    @Rule
    public final RunningApp m_app = new RunningApp();

    private CPC_SoftwareKeyboard m_keyboard;
    private ActivityController<CPC_SoftwareKeyboardActivity> m_input;
    private AlertDialog m_dialog;

    /** The engine asks for text; the input activity it starts opens its dialog. */
    private void open(boolean b_new_line) {
        m_keyboard = new CPC_SoftwareKeyboard();
        m_keyboard.M_RequestInit("Default", 4, "勇者".getBytes(UTF_32), "名前を入力", b_new_line);
        RunningApp.idle();
        // The request only starts the activity as an intent on the application and Robolectric
        // does not launch it, so the test builds the activity from that intent and then takes its
        // newest dialog.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CPC_SoftwareKeyboardActivity.class.getName(), started.getComponent().getClassName());
        m_input = Robolectric.buildActivity(CPC_SoftwareKeyboardActivity.class, started).setup();
        m_dialog = ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void typedTextComesBackAsUtf32() throws Exception {
        open(false);
        assertEquals("名前を入力", shadowOf(m_dialog).getTitle().toString());
        assertEquals(List.of("決定", "キャンセル"), List.of(m_dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString(),
                m_dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString()));
        assertEquals("勇者", m_keyboard.m_edit_text.getText().toString());
        // The cursor is placed after the two characters of the initial text.
        assertEquals(2, m_keyboard.m_edit_text.getSelectionEnd());

        m_keyboard.m_edit_text.append("ヨシ!!");
        m_dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RunningApp.idle();
        assertTrue(m_keyboard.M_IsEnd());
        assertFalse(m_keyboard.M_IsCanceled());
        // The appended "!!" does not come back; only these four characters are returned.
        assertEquals("勇者ヨシ", new String(m_keyboard.M_GetText(), UTF_32));
        assertTrue(m_input.get().isFinishing());
    }

    @Test
    public void singleLineEndsOnDoneAndMultiLineIsTall() {
        open(false);
        assertEquals(InputType.TYPE_CLASS_TEXT, m_keyboard.m_edit_text.getInputType());
        m_keyboard.m_edit_text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(m_keyboard.M_IsEnd());
        assertFalse(m_keyboard.M_IsCanceled());

        open(true);
        // The second open replaces the keyboard and dialog fields, so these checks read the
        // multi-line request's field.
        assertEquals(List.of(170, 170, Gravity.TOP), List.of(m_keyboard.m_edit_text.getMinHeight(), m_keyboard.m_edit_text.getMaxHeight(),
                m_keyboard.m_edit_text.getGravity() & Gravity.VERTICAL_GRAVITY_MASK));
        assertTrue((m_keyboard.m_edit_text.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0);
    }

    @Test
    public void cancelAndBackEndCancelled() {
        open(false);
        m_dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        RunningApp.idle();
        assertTrue(m_keyboard.M_IsEnd() && m_keyboard.M_IsCanceled());

        open(false);
        // No idle runs before these checks, so the back key must set both flags during the
        // dispatch itself.
        m_dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(m_keyboard.M_IsEnd() && m_keyboard.M_IsCanceled());
        assertTrue(m_input.get().isFinishing());
    }
}
