/*
 * Copies a string to the system clipboard for the activity registered through MS_SetActivity,
 * which must be called before either copy method. MS_RequestSetText packs the text into a
 * "CopyText" message for the activity to handle on its main thread, while MS_SetText performs the
 * copy directly.
 */
package obnetra.android;

import android.content.Context;
import android.os.Message;
import android.text.ClipboardManager;

import java.util.HashMap;

public class CPC_Clipboard
{
	// --------------------------------------------------------------------
	// [data member]
	// --------------------------------------------------------------------
	private static CPC_MainActivity ms_activity = null;
	
	// --------------------------------------------------------------------
	// [method]
	// --------------------------------------------------------------------
	public static void MS_SetActivity(CPC_MainActivity activity)
	{
		ms_activity = activity;
	}

	public static void MS_SetText(String text)
	{
		@SuppressWarnings("deprecation")
		ClipboardManager cm = (ClipboardManager)ms_activity.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(text);
	}

	public static void MS_RequestSetText(String text)
	{
		// Handlerを使用して、メイン スレッドにテキストのコピー指令を送信する
		Message msg = new Message();
		// Map keys: "msg" names the command and "text" carries the string to copy.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("msg", "CopyText");
		params.put("text", text);
		msg.obj = params;
		ms_activity.M_SendMessage(msg); 
	}

};
