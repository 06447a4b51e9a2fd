/*
 * Holds the settings and result of one text-entry session, shared with
 * CPC_SoftwareKeyboardActivity through the static ms_software_keyboard. M_RequestInit stores the
 * settings, decodes the default text from UTF-32 and posts an "EditTextInit" message carrying this
 * object. M_Init starts the activity, which builds m_edit_text from these fields and sets the end
 * and cancel flags. Callers poll M_IsEnd and M_IsCanceled, then read the text as UTF-32 bytes with
 * M_GetText.
 */
package obnetra.android;

import android.content.Intent;
import android.os.Message;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;

public class CPC_SoftwareKeyboard
{
	public static CPC_MainActivity ms_activity = null;	// メインActivity
	public static FrameLayout ms_layout = null;	// フレームレイアウト
	public static void MS_SetActivity( CPC_MainActivity a_activity, FrameLayout a_layout ){ ms_activity = a_activity; ms_layout = a_layout; }
	
	// 自身のインスタンス取得
	static CPC_SoftwareKeyboard ms_software_keyboard;
	
	// 入力設定
	public EditText m_edit_text = null;
	public String m_type = "Default";
	public int m_max_len = 1;
	public String m_def_str = "";
	public String m_title = "";
	public boolean mb_new_line = false;
	
	// 入力終了フラグ
	public volatile boolean mb_is_end = false;
	
	// キャンセルフラグ
	public volatile boolean mb_is_canceled = false;
	
	//=============================
	// 内部関数
	//=============================
	public CPC_SoftwareKeyboard( )
	{
		// Each new instance replaces the static reference, so the activity always uses the most
		// recently constructed one.
		ms_software_keyboard = this;
	}
	
	public void M_RequestInit( String a_type, int a_max_len, byte [ ] a_def_str, String a_title, boolean a_b_new_line )
	{
		// 更新スレッドにメッセージ送信
		Message t_message = new Message();
		HashMap< String, Object > t_param_map = new HashMap< String, Object >( );
		m_type = a_type;
		m_max_len = a_max_len;
		try {
			// Java's UTF-32 decoder reads big-endian unless a byte order mark is present. If the
			// charset were unsupported, the previous default text would stay.
			m_def_str = new String( a_def_str, "UTF-32" );
		} catch ( UnsupportedEncodingException e ) {
		}
		m_title = a_title;
		mb_new_line = a_b_new_line;
		t_param_map.put( "msg", "EditTextInit" );
		t_param_map.put( "EditText", this );
		t_message.obj = t_param_map;
		ms_activity.M_SendMessage( t_message );
	}
	
	public void M_Init( )
	{
        Intent t_intent = new Intent( ms_activity, CPC_SoftwareKeyboardActivity.class );
        ms_activity.startActivity( t_intent );
	}
	
	public boolean M_IsEnd( )
	{
		return mb_is_end;
	}
	
	public boolean M_IsCanceled( )
	{
		return mb_is_canceled;
	}
	
	public byte [ ] M_GetText( ) throws UnsupportedEncodingException
	{
		// テキストを取得
		String t_get_text = m_edit_text.getText( ).toString( );
		// Encodes 4 bytes per code point, big-endian, so "ab" becomes 8 bytes. m_edit_text exists
		// only after the activity's onCreate has run.
		byte [ ] t_text = t_get_text.getBytes( Charset.forName( "UTF-32" ) );
		
		return t_text;
	}
};
