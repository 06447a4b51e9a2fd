/*
 * Hosts an OpenGL ES 2.0 surface inside a FrameLayout and passes work between the UI thread and a
 * separate updater thread. Requests for platform views and services go through M_SendMessage to a
 * Handler on the UI thread, which calls the matching class. Events bound for native code go
 * through M_SendMessageToUpdater into a list. The updater thread drains that list each time
 * M_RequestUpdate releases its semaphore, then runs one native update. Native code is also told of
 * start and stop through CPC_JNI.M_CallNative. onCreate must run first, because it creates both
 * the Handler and the updater.
 */
package obnetra.android;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

public class CPC_MainActivity extends Activity {

	/**
	 * Set by the "Purchase" message and kept so that onActivityResult can hand the purchase flow's
	 * result back to it. It stays null until the first purchase.
	 */
	private CPC_Purchase m_purchase;
	
	// スレッド間通信
	Handler m_handler;
	/**
	 * Posts to the Handler built in onCreate, so handleMessage runs on the UI thread whichever
	 * thread calls this. msg.obj must be a HashMap<String,Object> whose "msg" entry names the
	 * action. Before onCreate, m_handler is null and the synchronized block throws
	 * NullPointerException.
	 */
	public void M_SendMessage(Message msg) {
		synchronized (m_handler) {
			m_handler.sendMessage(msg);
		}
	}
	/**
	 * The message is not handled at once; it waits for the next pass of the updater loop.
	 * M_ProcMessage holds this same lock while it makes native calls, so a caller here blocks
	 * until draining ends.
	 */
	public void M_SendMessageToUpdater(Message msg) {
		synchronized (m_updater.m_msg_queue) {
			m_updater.m_msg_queue.add(msg);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
 
	@Override
	protected void onResume() {
		super.onResume();

        // A receiver for ACTION_USER_PRESENT is registered only while the lock screen is up. It
        // unregisters itself on the first broadcast it gets, so each registration handles one
        // unlock.
        KeyguardManager keyguard = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
        if(keyguard.inKeyguardRestrictedInputMode()) {
            IntentFilter intent_filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    unregisterReceiver(this);
                }
            };
            registerReceiver(receiver, intent_filter);
        }
	}

	/**
	 * The result goes first to the picture list and then to the last purchase, stopping at the
	 * first that returns true. Only a result that neither claims reaches the base class.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if(CPC_PictureList.MS_ActivityResult(requestCode, resultCode, data)) {
			return;
		}
		if(m_purchase != null) {
			if(m_purchase.MS_ActivityResult(requestCode, resultCode, data)) {
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Native sound resumes before the base call, and the renderer is unpaused after it. onStop
	 * mirrors this with pause, so rendering is paused whenever the activity is stopped.
	 */
	@Override
	protected void onStart() {

		// アプリがアクティブになったことを通知する
		CPC_JNI jni;
		jni = CPC_JNI.MS_GetInstance();
		jni.M_CallNative("CPLibOnSndResume;");
		
		super.onStart();
		
		CPC_GLRenderer.MS_SetPause(false);
	}
	@Override
	protected void onStop() {

		// アプリが非アクティブになったことを通知する
		CPC_JNI jni;
		jni = CPC_JNI.MS_GetInstance();
		jni.M_CallNative("CPLibOnSndPause;");

		super.onStop();
		
		CPC_GLRenderer.MS_SetPause(true);
	}

		
	private FrameLayout m_layout;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Dispatches on the "msg" string and casts each argument by key. A sender must therefore
        // put exactly the boxed types read here (Integer, Double, Boolean, String). A name not
        // listed is ignored. Web views, keyboards, HTTP and purchase objects travel inside the
        // map, while the other classes are driven through static methods.
        m_handler = new Handler() {
        	
			@SuppressWarnings("unchecked")
        	@Override
			public void  handleMessage (Message msg) {

				HashMap<String, Object> params = (HashMap<String, Object>)msg.obj;
				String msg_str = (String)params.get("msg");
				if(msg_str.equals("WebViewInit")) {
					CPC_WebView web_view = (CPC_WebView)params.get("WebView");
					web_view.M_Init();
				} else if(msg_str.equals("WebViewSetRect")) {
					CPC_WebView web_view = (CPC_WebView)params.get("WebView");
		        	web_view.M_SetRect();
				} else if(msg_str.equals("WebViewSetURL")) {
					CPC_WebView web_view = (CPC_WebView)params.get("WebView");
					web_view.M_SetURL();
				} else if(msg_str.equals("WebViewRemoveView")) {
					CPC_WebView web_view = (CPC_WebView)params.get("WebView");
					web_view.M_RemoveView();
				} else if(msg_str.equals("MapViewInit")) {
					CPC_MapView.MS_Init();
				} else if(msg_str.equals("MapViewSetRect")) {
					CPC_MapView.MS_SetRect();
				} else if(msg_str.equals("MapViewSetDisp")) {
					CPC_MapView.MS_SetDisp((Boolean)params.get("disp"));
				} else if(msg_str.equals("MapViewAddPin")) {
					CPC_MapView.MS_AddPin(
						(Integer)params.get("id"),
						(String)params.get("title"), 
						(String)params.get("color"),
						(Double)params.get("latitude"), 
						(Double)params.get("longitude")
					);
				} else if(msg_str.equals("MapViewSetLocation")) {
					CPC_MapView.MS_SetLocation(
						(Double) params.get("latitude"), 
						(Double) params.get("longitude"),
						(Boolean) params.get("animated")
					);
				} else if(msg_str.equals("MapViewDeletePinAll")) {
					CPC_MapView.MS_DeletePinAll();
				} else if(msg_str.equals("EditTextInit")) {
					CPC_SoftwareKeyboard edit_text = (CPC_SoftwareKeyboard)params.get("EditText");
					edit_text.M_Init();
				} else if(msg_str.equals("HTTPSend")) {
					CPC_HTTP http = (CPC_HTTP)params.get("HTTP");
					http.M_Send();
				} else if(msg_str.equals("Purchase")) {
					CPC_Purchase purchase = (CPC_Purchase)params.get("Purchase");
					CPC_MainActivity.this.m_purchase = purchase;
					purchase.M_Purchase();
				} else if(msg_str.equals("SelectPicture")) {
					CPC_PictureList.MS_SelectPicture();
				} else if(msg_str.equals("CopyText")) {
					CPC_Clipboard.MS_SetText((String) params.get("text"));
				} else if(msg_str.equals("LocalNotificationSetTimer")) {
					CPC_LocalNotification.MS_SetTimer(
						(String) params.get("id"),
						(String) params.get("title"),
						(String) params.get("message"), 
						(Integer) params.get("year"),
						(Integer) params.get("month"),
						(Integer) params.get("day"),
						(Integer) params.get("hour"),
						(Integer) params.get("minute"),
						(Integer) params.get("second")
					);
				} else if(msg_str.equals("LocalNotificationCancelTimer")) {
					CPC_LocalNotification.MS_CancelTimer(
						(String) params.get("id")
					);
				} else if(msg_str.equals("LocalNotificationCancelTimerAll")) {
					CPC_LocalNotification.MS_CancelTimerAll();
				} else if(msg_str.equals("UpdateMapCenter")) {
					CPC_MapView.MS_UpdateCenterLocation();
				}
			}
        };

        // Created before the MS_SetActivity calls below: the web view and keyboard classes receive
        // it, and CPC_MapView later adds its plate to it through M_GetLayout.
        m_layout = new FrameLayout(this);
        
		// Activityを設定する
		CPC_Browser.MS_SetActivity(this);
		CPC_UId.MS_SetActivity(this);

		// テーマ設定
    	getWindow().setFlags(
			WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN
		);
        // Window features must be requested before setContentView, which comes at the end of this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // フォント読み込み
        CPC_ResourceFont.MS_SetAssetManager(getAssets());
       
        // GLレンダラーを作成
        CPC_GLRenderer renderer = new CPC_GLRenderer(
			getPackageResourcePath(),
			getApplicationContext().getFilesDir().toString() + "/",
			getAssets(),
			this
		);
        
        // GLViewを作成(GLRendererのインスタンスを設定すること)
        CPC_GLSurfaceView view = new CPC_GLSurfaceView(this);
        
        // Activityを設定
        CPC_WebView.MS_SetActivity(this, m_layout);
        // Each class keeps this activity statically and uses it to post messages or reach the
        // layout. For example, CPC_MapView calls M_SendMessage, M_SendMessageToUpdater and
        // M_GetLayout.
        CPC_MapView.MS_SetActivity(this);
        CPC_SoftwareKeyboard.MS_SetActivity(this, m_layout);
        CPC_HTTP.MS_SetActivity(this);
        CPC_Purchase.MS_SetActivity(this);
        CPC_PictureList.MS_SetActivity(this);
        CPC_Clipboard.MS_SetActivity(this);
        CPC_LocalNotification.MS_SetActivity(this);
        
        // OpenGL ES 2.0版のコンテキストを作成
        view.setEGLContextClientVersion(2);
        // GLRendererを設定
        view.setRenderer(renderer);

        // GLViewをAddする
        m_layout.addView(view);
        
        // FrameLayoutをセットする
        setContentView(m_layout);
        
        // 定期更新用タスク
        m_updater = new CPC_UpdaterTask();
        // Started last. run takes the semaphore's only initial permit, so the thread stays blocked
        // until the first M_RequestUpdate.
        m_updater.start();
    }
    public FrameLayout M_GetLayout() { return m_layout; }
    

    ////////////////////////////////////////////////////////////////
    // 定期更新メソッド
	private CPC_UpdaterTask m_updater;
    /**
     * After run takes the initial permit, each release allows exactly one loop pass. Releases add
     * up rather than merge: three M_RequestUpdate calls during one pass give three more passes.
     * The first of those passes drains the queue, and the other two still call CPLibOnUpdate with
     * an empty queue.
     */
    public class CPC_UpdaterTask extends Thread {
    	private Semaphore m_semaphore = new Semaphore(1);
    	
    	// 更新リクエスト
    	void M_RequestUpdate() { m_semaphore.release(); }
    	
    	// スレッド間通信のデータ
    	ArrayList<Message> m_msg_queue = new ArrayList<Message>();
    	
    	/**
    	 * Turns each queued message, in arrival order, into one M_CallNative string: the name,
    	 * then its values, each followed by ";". For example, OnTouchesBegin with nx 10, ny 20, ox
    	 * 5, oy 6 becomes "OnTouchesBegin;10;20;5;6;". A missing value is concatenated as "null".
    	 * Senders cannot add while the lock is held, so the clear at the end drops only handled
    	 * messages.
    	 */
    	@SuppressWarnings("unchecked")
		void M_ProcMessage() {
    		synchronized(m_msg_queue) {
	    		for(int i = 0; i < m_msg_queue.size(); ++i) {
					Message msg = m_msg_queue.get(i);
					HashMap<String, Object> params = (HashMap<String, Object>)msg.obj;
					String msg_str = (String)params.get("msg");
					if(msg_str.equals("WebViewCallNative")) {
						CPC_JNI jni;
						jni = CPC_JNI.MS_GetInstance();
						jni.M_CallNative(
							  "WebViewCallNative;"
							+ params.get("param") + ";"
							+ params.get("func_addr") + ";"
							+ params.get("param_addr") + ";"
						);
					} else if(msg_str.equals("MapViewCallback")) {
						CPC_JNI jni = CPC_JNI.MS_GetInstance();
						// Only the two tap types produce a call. Any other type is dropped when
						// the queue is cleared.
						if(params.get("type").equals("TappedMap")) {
							jni.M_CallNative(
								"MapViewCallback;"
								+ params.get("type") + ";"
								+ params.get("func_addr") + ";"
								+ params.get("param_addr") + ";"
								+ params.get("latitude") + ";"
								+ params.get("longitude") + ";"
							);
						} else if(params.get("type").equals("TappedPin")) {
							jni.M_CallNative(
								"MapViewCallback;"
								+ params.get("type") + ";"
								+ params.get("func_addr") + ";"
								+ params.get("param_addr") + ";"
								+ params.get("pin_id") + ";"
							);
						}
					} else if(msg_str.equals("PictureListCallback")) {
						CPC_JNI jni;
						jni = CPC_JNI.MS_GetInstance();
						jni.M_CallNative(
							  "PictureListCallback;"
							+ params.get("func_addr") + ";"
							+ params.get("param_addr") + ";"
						);
					} else if(msg_str.equals("HTTPCallback")) {
						CPC_JNI jni = CPC_JNI.MS_GetInstance();
						jni.M_CallNative(
							"HTTPCallback;"
							+ params.get("impl_addr") + ";"
							+ params.get("status") + ";"
						);
					} else if(msg_str.equals("PurchaseCallback")) {
						CPC_JNI jni = CPC_JNI.MS_GetInstance();
						Log.d("CPLib", "PurchaseCallback:" + params.get("impl_addr"));
						jni.M_CallNative(
							"PurchaseCallback;"
							+ params.get("impl_addr") + ";"
							+ params.get("success") + ";"
							+ params.get("purchase_info") + ";"
							+ params.get("signature") + ";"
							+ params.get("sku_detail") + ";"
							+ params.get("item_name") + ";"
						);
					} else if(msg_str.equals("OnTouchesBegin")) {
						CPC_JNI jni = CPC_JNI.MS_GetInstance();
						jni.M_CallNative(
							"OnTouchesBegin;"
							+ params.get("nx") + ";"
							+ params.get("ny") + ";"
							+ params.get("ox") + ";"
							+ params.get("oy") + ";"
						);
					} else if(msg_str.equals("OnTouchesMove")) {
						CPC_JNI jni = CPC_JNI.MS_GetInstance();
						jni.M_CallNative(
							"OnTouchesMove;"
							+ params.get("nx") + ";"
							+ params.get("ny") + ";"
							+ params.get("ox") + ";"
							+ params.get("oy") + ";"
						);
					} else if(msg_str.equals("OnTouchesEnd")) {
						CPC_JNI jni = CPC_JNI.MS_GetInstance();
						jni.M_CallNative(
							"OnTouchesEnd;"
							+ params.get("nx") + ";"
							+ params.get("ny") + ";"
							+ params.get("ox") + ";"
							+ params.get("oy") + ";"
						);
					} else if(msg_str.equals("OnTouchesCancel")) {
						CPC_JNI jni = CPC_JNI.MS_GetInstance();
						jni.M_CallNative(
							"OnTouchesCancel;"
							+ params.get("nx") + ";"
							+ params.get("ny") + ";"
							+ params.get("ox") + ";"
							+ params.get("oy") + ";"
						);
					}
				}
	    		m_msg_queue.clear();
    		}
    	}

    	/**
    	 * An interrupt during either acquire is swallowed, so the loop carries on as if an update
    	 * had been requested. Each pass runs in a fixed order: queued messages, the M_OnUpdate
    	 * hook, a map-center refresh request, the native update, and finally the renderer's
    	 * updated mark.
    	 */
    	@Override
    	public void run() {
    		// 初期のパーミットを消費しておく
    		try { m_semaphore.acquire(); } catch(InterruptedException e) {}
    		while(true) {
    			// リクエスト待ち
    			try { m_semaphore.acquire(); } catch(InterruptedException e) {}
    			
    			// スレッド間通信：アクティビティから受け取ったメッセージを処理する
    			M_ProcMessage();

    			// 更新
    			M_OnUpdate();
				CPC_JNI jni = CPC_JNI.MS_GetInstance();
				Message msg;
				
				// The refresh is posted to the UI thread rather than run here, so it runs later
				// and may finish after CPLibOnUpdate.
				msg = new Message();
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("msg", "UpdateMapCenter");
				msg.obj = params;
				M_SendMessage(msg);
				
				jni.M_CallNative("CPLibOnUpdate;"
				);

    			CPC_GLRenderer.MS_SetUpdated();
    		}
    	}
    }
    
    // アップデートリクエスト
    public void M_RequestUpdate() { m_updater.M_RequestUpdate(); };

    // アップデート
    public void M_OnUpdate() {};
}
