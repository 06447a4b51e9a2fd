package obnetra.android;

import android.graphics.Color;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.HashMap;

public class CPC_WebView
{
	/**
	 * Shared by every instance and null until MS_SetActivity, so an earlier request throws
	 * NullPointerException.
	 */
	static private CPC_MainActivity ms_activity = null;		//!< アクティビティ
	static private FrameLayout ms_layout = null;			//!< フレームレイアウト

	private WebView m_web_view = null;			//!< WebView
	private int m_pos_x = 0, m_pos_y = 0;		//!< 位置
	private int m_width = 0, m_height = 0;		//!< サイズ
	private String m_url = "";			//!< URL
	/**
	 * Passed through unchanged in native-call messages, staying "0" until M_SetNativeFunction.
	 */
	private String m_native_func_addr = "0";		//!< ネイティブ機能呼び出しアドレス
	private String m_param_addr = "0";			//!< パラメーターアドレス


	//!< 情報設定
	static public void MS_SetActivity(CPC_MainActivity activity, FrameLayout layout)
	{
		ms_activity = activity;
		ms_layout = layout;
	}


	//! WebView初期設定リクエスト
	public void
	M_RequestInit()
	{
		Message msg = new Message();
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("msg", "WebViewInit");
		data.put("WebView", this);
		msg.obj = data;

		ms_activity.M_SendMessage(msg);
	}

	//! WebView初期設定
	public void
	M_Init()
	{
		// Repeated init does nothing, so an instance holds at most one added view until
		// M_RemoveView clears it.
		if (m_web_view != null) return;

		m_web_view = new WebView(ms_activity);
		m_web_view.getSettings().setJavaScriptEnabled(true);

		// WebViewをActivityに追加
		FrameLayout.LayoutParams paramsFl = new FrameLayout.LayoutParams(512, 512);
		paramsFl.setMargins(0, 0, 0, 0);
		m_web_view.setLayoutParams(paramsFl);

		m_web_view.setBackgroundColor(Color.TRANSPARENT);
		m_web_view.setWebViewClient(m_web_view_client);
		ms_layout.addView(m_web_view);
	}


	//! URL設定リクエスト
	public void
	M_RequestSetURL(String url)
	{
		// Stored before posting, so the apply step reads whatever value is current when it runs.
		m_url = url;
		Message msg = new Message();
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("msg", "WebViewSetURL");
		data.put("WebView", this);
		msg.obj = data;

		ms_activity.M_SendMessage(msg);
	}

	//! URL設定
	public void
	M_SetURL()
	{
		// Before M_Init or after M_RemoveView the stored URL is not loaded.
		if (m_web_view == null) return;

		m_web_view.loadUrl(m_url);
	}


	//! 位置・サイズ設定リクエスト
	public void
	M_RequestSetRect(int pos_x, int pos_y, int width, int height)
	{
		m_pos_x = pos_x;
		m_pos_y = pos_y;
		m_width = width;
		m_height = height;

		Message msg = new Message();
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("msg", "WebViewSetRect");
		data.put("WebView", this);
		msg.obj = data;

		ms_activity.M_SendMessage(msg);
	}

	//! 位置・サイズ設定
	public void
	M_SetRect()
	{
		if (m_web_view == null) return;

		// 位置・サイズをWebViewに反映
		FrameLayout.LayoutParams paramsFl = new FrameLayout.LayoutParams(m_width, m_height);
		// Only the left and top margins place the view; rect (10, 20, 300, 200) gives a 300x200
		// view offset 10 right and 20 down.
		paramsFl.setMargins(m_pos_x, m_pos_y, 0, 0);
		m_web_view.setLayoutParams(paramsFl);
	}

	//! WebViewを削除リクエスト
	public void
	M_RequestRemoveView()
	{
		Message msg = new Message();
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("msg", "WebViewRemoveView");
		data.put("WebView", this);
		msg.obj = data;

		ms_activity.M_SendMessage(msg);
	}

	//! WebViewを削除
	public void
	M_RemoveView()
	{
		if (m_web_view == null) return;

		ms_layout.removeView(m_web_view);
		// Clearing the field lets a later M_Init create a fresh view.
		m_web_view = null;
	}


	//! ネイティブ関数設定
	public void
	M_SetNativeFunction(String native_func_addr, String param_addr)
	{
		m_native_func_addr = native_func_addr;
		m_param_addr = param_addr;
	}





	////////////////////////////////////////////////////////////
	// WebViewClient

	private final WebViewClient m_web_view_client = new WebViewClient() {
		public boolean shouldOverrideUrlLoading(WebView view, String url_str)
		{
			if (url_str.startsWith("native://")) {
				Message msg = new Message();
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("msg", "WebViewCallNative");
				data.put("param", url_str.substring(9));		// native:// を外す
				data.put("func_addr", m_native_func_addr);
				data.put("param_addr", m_param_addr);
				msg.obj = data;

				ms_activity.M_SendMessageToUpdater(msg);
				// Returning true stops the WebView from navigating; false lets it load the URL
				// itself.
				return true;
			}

			return false;
		}
	};
}
