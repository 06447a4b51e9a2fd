/*
 * Shows the text-entry dialog for the current CPC_SoftwareKeyboard. onCreate reads the static
 * instance and builds an AlertDialog around a new EditText, configured from its title, default
 * text, length limit and line mode. It keeps the soft keyboard visible. The dialog ends through
 * the OK button, the cancel button, the back or search key, or, in single-line mode, the IME done
 * action. Each of these sets the shared flags that the polling side reads.
 */
package obnetra.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class CPC_SoftwareKeyboardActivity
extends Activity
{
	public void onCreate( Bundle a_saved_instance_state )
	{
		super.onCreate( a_saved_instance_state );
		// Forces the soft keyboard to show as soon as the activity's window gets focus.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
		// ソフトウェアキーボードのインスタンスを取得
		final CPC_SoftwareKeyboard sk = CPC_SoftwareKeyboard.ms_software_keyboard;
		
		// ダイアログ生成
		final AlertDialog.Builder dlg = new AlertDialog.Builder( this );
		dlg.setTitle( sk.m_title );
		
		// 決定ボタンクリック
		dlg.setPositiveButton( "決定", new DialogInterface.OnClickListener(){
			// Every exit sets mb_is_end, sets or clears mb_is_canceled, clears the static
			// reference and finishes. The polling side depends on that flag pair, so a cancel
			// sets mb_is_canceled before mb_is_end.
			public void onClick( DialogInterface a_dialog, int a_which_button ){
			    // The keyboard is hidden explicitly before finishing, using the EditText's window
			    // token.
			    InputMethodManager inputMethodManager = (InputMethodManager)CPC_SoftwareKeyboardActivity.this.getSystemService( Context.INPUT_METHOD_SERVICE );
			    inputMethodManager.hideSoftInputFromWindow( sk.m_edit_text.getWindowToken(), 0 );
			    
			    // 入力終了フラグを設定
			    sk.mb_is_end = true;
			    sk.mb_is_canceled = false;
			    CPC_SoftwareKeyboard.ms_software_keyboard = null;
			    CPC_SoftwareKeyboardActivity.this.finish();
			}
		});
		
		// キャンセルボタンクリック
		dlg.setNegativeButton( "キャンセル", new DialogInterface.OnClickListener( ){
			public void onClick( DialogInterface a_dialog, int a_which_button ){
			    InputMethodManager inputMethodManager = (InputMethodManager)CPC_SoftwareKeyboardActivity.this.getSystemService( Context.INPUT_METHOD_SERVICE );
			    inputMethodManager.hideSoftInputFromWindow( sk.m_edit_text.getWindowToken(), 0 );

			    // 入力終了フラグを設定
			    sk.mb_is_canceled = true;
			    sk.mb_is_end = true;
			    
			    CPC_SoftwareKeyboard.ms_software_keyboard = null;

			    CPC_SoftwareKeyboardActivity.this.finish();
			}
		});
		
		// キーが押された時
		dlg.setOnKeyListener( new DialogInterface.OnKeyListener(){
			public boolean onKey( DialogInterface a_dialog, int a_key_code, KeyEvent a_event )
			{
				// キーの種類に応じた動作
				switch( a_key_code )
				{
					// キャンセル
					case KeyEvent.KEYCODE_BACK:	// 戻るボタン
					// While the dialog has focus, back and search reach this dialog listener
					// rather than the activity. Both end the session as a cancel.
					case KeyEvent.KEYCODE_SEARCH: // 検索ボタン
					{
					    InputMethodManager inputMethodManager = (InputMethodManager)CPC_SoftwareKeyboardActivity.this.getSystemService( Context.INPUT_METHOD_SERVICE );
					    inputMethodManager.hideSoftInputFromWindow( sk.m_edit_text.getWindowToken(), 0 );

					    // 入力終了フラグを設定
					    sk.mb_is_canceled = true;
					    sk.mb_is_end = true;
						
					    CPC_SoftwareKeyboard.ms_software_keyboard = null;

					    CPC_SoftwareKeyboardActivity.this.finish();
						// Returning true consumes the key, so the dialog's own back handling does
						// not also run.
						return true;
					}
					default:
						break;
				}
				
				// falseですべてのキーイベントを渡す
				return false;
			}
		});

        // エディットテキストを作成
		sk.m_edit_text = new EditText( this );
		sk.m_edit_text.requestFocus();
        
        // デフォルト文字の設定
		sk.m_edit_text.setText( sk.m_def_str );
        sk.m_edit_text.requestFocus();

        // 最大文字数の設定. Set after the default text, so only typing is limited.
        sk.m_edit_text.setFilters( new InputFilter[]{ new InputFilter.LengthFilter( sk.m_max_len ) } );
        
    	// 改行モードの設定
        if( sk.mb_new_line == true )
        {
        	// Multi-line mode uses a fixed 170-pixel height with text aligned to the top, and
        	// Enter inserts new lines.
        	sk.m_edit_text.setHeight( 170 );
        	sk.m_edit_text.setGravity( Gravity.TOP );
        }
        else
        {
        	// Single-line mode with TYPE_CLASS_TEXT makes Enter send an editor action instead of a
        	// newline, which the listener below treats as OK.
        	sk.m_edit_text.setMaxLines( 1 );
        	sk.m_edit_text.setInputType( InputType.TYPE_CLASS_TEXT );
        }
        
        // カーソル位置を末尾に設定
        sk.m_edit_text.setSelection( sk.m_def_str.length( ) );

        
        final AlertDialog alt = dlg.create();
        // The soft input mode is also set on the dialog's own window, which otherwise would not
        // inherit the activity's setting.
        alt.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE );
        alt.setView( sk.m_edit_text );
        // Touching outside does not dismiss the dialog, which would otherwise close without
        // setting the flags.
        alt.setCanceledOnTouchOutside( false );
        
        // 改行ではない時は決定ボタンのリスナを追加
        if( sk.mb_new_line == false )
        {
        	sk.m_edit_text.setOnEditorActionListener( 
				new TextView.OnEditorActionListener( )
				{
				    public boolean onEditorAction( TextView a_text_view, int a_action_id, KeyEvent a_event )
				    {
				    	boolean t_handled = false;

				        // IME_NULL covers the Enter key from a hardware keyboard, which arrives
				        // without an IME action id.
				        if( a_action_id == EditorInfo.IME_ACTION_DONE ||
				        	a_action_id == EditorInfo.IME_NULL )
				        {
				    	    InputMethodManager inputMethodManager = (InputMethodManager)CPC_SoftwareKeyboardActivity.this.getSystemService( Context.INPUT_METHOD_SERVICE );
				    	    inputMethodManager.hideSoftInputFromWindow( sk.m_edit_text.getWindowToken(), 0 );

				    	    // 入力終了フラグを設定
						    sk.mb_is_end = true;
						    sk.mb_is_canceled = false;
				    	    // Dismissed explicitly, since this exit does not go through a dialog
				    	    // button.
				    	    alt.dismiss();
				    	    t_handled = true;
				        	
				    	    CPC_SoftwareKeyboard.ms_software_keyboard = null;

				    	    CPC_SoftwareKeyboardActivity.this.finish();
				        }
						return t_handled;
				    }
				    
				}
			);
        }
        
        // 表示
        alt.show();
	}
	
	public boolean onKeyDown(int a_key_code, KeyEvent a_event)
	{
		if( a_key_code == KeyEvent.KEYCODE_BACK ||
			a_key_code == KeyEvent.KEYCODE_SEARCH )
		{
			// Returning false for back and search skips Activity's default handling of these keys.
			return false;
		}
		else return super.onKeyDown(a_key_code, a_event);
	}
}
