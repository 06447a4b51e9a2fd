/*
 * Main game activity that connects the native engine with Android location, push registration,
 * analytics and ad services. Two message paths carry HashMap payloads keyed by "msg". The static
 * MS_ methods post to m_handler, whose handleMessage calls Tapjoy on the thread that created the
 * activity. Lifecycle and location callbacks append to m_msg_queue, which M_OnUpdate drains by
 * turning each entry into a semicolon-separated command for CPC_JNI. onCreate must run before any
 * static MS_ method, because those methods all go through ms_activity. Location updates are
 * requested in onResume and removed in onPause.
 */
package com.oblenex;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;
import com.tapjoy.TapjoyConnectFlag;

import obnetra.android.CPC_JNI;
import obnetra.android.CPC_MainActivity;
import obnetra.android.CPC_MapView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OblenexMainActivity extends CPC_MainActivity implements LocationListener {
    /**
     * Set in onCreate. The static MS_ methods dereference it, so calling any of them before then
     * throws NullPointerException.
     */
    private static OblenexMainActivity ms_activity;

    /**
     * Shared between callers of M_AppSendMessageToUpdater and M_OnUpdate, and every access locks
     * the list itself.
     */
    private ArrayList<Message> m_msg_queue = new ArrayList<Message>();
    private LocationManager m_location_manager_gps;
    private LocationManager m_location_manager_net;
    private GoogleCloudMessaging m_gcm;

    static {
        // ネイティブコードのビルド成果物をロード
        System.loadLibrary("Oblenex");
    }

    /**
     * Created while the activity instance is constructed, so the no-argument Handler binds to that
     * thread's looper and handleMessage runs there. The "msg" entry selects the branch, and
     * numeric values arrive as Integer objects boxed by the MS_ methods.
     */
    private Handler m_handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            HashMap<String, Object> params = (HashMap<String, Object>) msg.obj;
            String msg_str = (String) params.get("msg");
            if (msg_str.equals("ShowBEAD")) {
                // 処理なし
            } else if (msg_str.equals("DispAdMob")) {
                // 処理なし
            } else if (msg_str.equals("PartyTrackSendEventId")) {
                // 処理なし
            } else if (msg_str.equals("KPISendPaymentParams")) {
                // Kpiでアイテム名、値段、個数などを送信
                Tapjoy.trackPurchase((String)params.get("sku_detail"), (String)params.get("purchase_data"), (String)params.get("signature"), null);
            } else if (msg_str.equals("KPISetUserId")) {
                // Kpiでユーザーid送信
                Tapjoy.setUserID((String)params.get("user_id"));
            } else if (msg_str.equals("KPISetValue")) {
                // Kpiで値送信
                Tapjoy.setUserCohortVariable(((Integer)params.get("id")).intValue(), (String)params.get("value"));
            } else if (msg_str.equals("KPISendEvent")) {
                // Kpiでイベント送信
                Tapjoy.trackEvent((String)params.get("category"), (String)params.get("name"), (String)params.get("param1"), (String)params.get("param2"));
            } else if (msg_str.equals("TapjoyDispAd")) {
                // Tapjoy広告を表示
                TJPlacementListener placementListener = new TJPlacementListener() {
                    @Override
                    public void onRequestSuccess(TJPlacement placement) {
                    }

                    @Override
                    public void onRequestFailure(TJPlacement placement, TJError error) {
                    }

                    @Override
                    public void onContentReady(TJPlacement placement) {
                        // Shows the placement as soon as its content has loaded. The other
                        // callbacks take no action.
                        placement.showContent();
                    }

                    @Override
                    public void onContentShow(TJPlacement placement) {
                    }

                    @Override
                    public void onContentDismiss(TJPlacement placement) {
                    }

                    @Override
                    public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {
                    }

                    @Override
                    public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {
                    }
                };
                // The placement name comes from MS_TapjoyDispAd. requestContent loads
                // asynchronously, and onContentReady above shows the content once it is ready.
                TJPlacement p = new TJPlacement(ms_activity, (String)params.get("name"), placementListener);
                p.requestContent();
            } else if (msg_str.equals("KPISetUserLevel")) {
                // Kpiでユーザーレベル送信
                Tapjoy.setUserLevel(((Integer)params.get("user_level")).intValue());
            }
        }
    };

	// アプリケーションからメインスレッドへメッセージ送信
    public void M_AppSendMessage(Message msg) {
        synchronized(m_handler) {
            // Posting does not run the message here. handleMessage picks it up later on the
            // handler's thread, in posting order.
            m_handler.sendMessage(msg);
        }
    }

	// アプリケーションからゲーム更新スレッドへメッセージ送信
    public void M_AppSendMessageToUpdater(Message msg) {
        // Only queues the message. Nothing acts on it until the next M_OnUpdate call drains the
        // list.
        synchronized(m_msg_queue) {
            m_msg_queue.add(msg);
        }
    }

    // アプリケーションクラスのメソッド
    public void onCreate(Bundle savedInstanceState) {
        // Assigned first, so the static MS_ methods can be used from this point on.
        ms_activity = this;
        M_Init();
        // Queues the version for the native side, which receives it only at the first M_OnUpdate.
        M_SetupAppVersion();

        m_location_manager_gps = (LocationManager) getSystemService(LOCATION_SERVICE);
        m_location_manager_net = (LocationManager) getSystemService(LOCATION_SERVICE);
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());

        // Google Cloud Messaging登録
        registerInBackground();
    }

    /**
     * Registers with Google Cloud Messaging on an AsyncTask background thread, because register
     * blocks on the network. The registration id is stored in the native global g_device_token.
     */
    private void registerInBackground() {
        m_gcm = GoogleCloudMessaging.getInstance(this);

        new AsyncTask<Void,Void,String>() {
            @Override
            protected String doInBackground(Void... params) {
                CPC_JNI jni = CPC_JNI.MS_GetInstance();
                String msg = "";

                try {
                    String regid = m_gcm.register("YOUR_GCM_SENDER_ID");
                    // Example: a registration id abc produces the command
                    // SetGlobalVariable;g_device_token;abc;. On IOException the literal text null
                    // is stored instead.
                    jni.M_CallNative("SetGlobalVariable;g_device_token;" + regid + ";");
                } catch (IOException e) {
                    jni.M_CallNative("SetGlobalVariable;g_device_token;null;");
                }

                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {}
        }.execute(null, null, null);
    }

    public void onStart() {
        super.onStart();
        // ゲーム更新スレッドへOnStartを送信
        Message msg = new Message();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("msg", "OnStart");
        msg.obj = params;
        M_AppSendMessageToUpdater(msg);
        // Starts the Tapjoy session once the activity is started, and onStop ends it.
        Tapjoy.startSession();
    }

    public void onStop() {
        super.onStop();
        // ゲーム更新スレッドへOnStopを送信
        Message msg = new Message();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("msg", "OnStop");
        msg.obj = params;
        M_AppSendMessageToUpdater(msg);
        Tapjoy.endSession(); // Tapjoyのセッション終了
    }

    public void onPause() {
        super.onPause();
        // Both fields hold the same service, so this ends the GPS and the network updates.
        m_location_manager_gps.removeUpdates(this);
        // Pairs with activateApp at the end of onResume.
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onResume() {
        // GPSを監視
        boolean b_enable_gps = false;
        // Updates are requested even when a provider is switched off, because the enabled check
        // comes after requestLocationUpdates. A minimum time of 0 and a minimum distance of 0 ask
        // for every fix.
        if (m_location_manager_gps != null) {
            List<String> providers = m_location_manager_gps.getAllProviders();
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                m_location_manager_gps.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                if (m_location_manager_gps.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    b_enable_gps = true;
                }
            }
        }
        if (m_location_manager_net != null) {
            List<String> providers = m_location_manager_gps.getAllProviders();
            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                m_location_manager_net.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                if (m_location_manager_net.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    // b_enable_gps becomes true if either provider is enabled. For example, with
                    // GPS off and network on the flag sent is still "1".
                    b_enable_gps = true;
                }
            }
        }

        // ゲーム更新スレッドへGPSが有効か送信
        Message msg = new Message();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("msg", "SetGPSEnable");
        params.put("enable", (b_enable_gps) ? "1" : "0");
        msg.obj = params;
        // The native side sees this flag only after M_OnUpdate processes the queue.
        M_AppSendMessageToUpdater(msg);

        // ベースクラスのメソッド呼び出し
        super.onResume();
		AppEventsLogger.activateApp(this);
    }

    public void onDestroy() {
        // ベースクラスのメソッド呼び出し
        super.onDestroy();
    }

    public void onLocationChanged(Location location) {
        // Only fixes from the gps and network providers are forwarded, and fixes from any other
        // provider are dropped.
        if (location.getProvider().equals("gps") || location.getProvider().equals("network")) {
            // Coordinates are queued as strings so M_OnUpdate can paste them into native commands.
            // For example, a latitude of 35.68 becomes SetGlobalVariable;g_latitude;35.68;.
            String latitude = String.valueOf(location.getLatitude());
            String longitude = String.valueOf(location.getLongitude());

            Message msg = new Message();
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("msg", "OnUpdateLocation");
            params.put("latitude", latitude);
            params.put("longitude", longitude);
            msg.obj = params;
            M_AppSendMessageToUpdater(msg);
            // The map view receives the raw doubles at once, without waiting for M_OnUpdate.
            CPC_MapView.MS_SetCurrentLocation(location.getLatitude(), location.getLongitude());
        }
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onProviderDisabled(String provider) {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // For the back key this returns false without calling the base class, so the key is
            // reported as unhandled and the base handling for it is skipped. Every other key goes
            // to the base class.
            case KeyEvent.KEYCODE_BACK:
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Each static MS_ method packs its arguments into a HashMap under "msg" and hands it to
     * m_handler through ms_activity, so the work runs on the handler's thread whichever thread
     * called it.
     */
    public static void MS_ShowBEAD() {
        Message msg = new Message();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("msg", "ShowBEAD");
        msg.obj = params;
        ms_activity.M_AppSendMessage(msg);
    }

    public static void MS_DispAdMob(int disp, int pos_y, int w, int h) {
        Message msg = new Message();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("msg", "DispAdMob");
        params.put("disp", new Integer(disp));
        params.put("pos_y", new Integer(pos_y));
        params.put("w", new Integer(w));
        params.put("h", new Integer(h));
        msg.obj = params;
        ms_activity.M_AppSendMessage(msg);
    }

    public static void MS_PartyTrackSendEventId(int id) {
        Message msg = new Message();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("msg", "PartyTrackSendEventId");
        params.put("id", new Integer(id));
        msg.obj = params;
        ms_activity.M_AppSendMessage(msg);
    }

    //Kpiで支払い時のパラメータ送信
    public static void MS_KPISendPaymentParams(String item_name, float item_price, int item_num, String purchase_data, String signature, String sku_detail) {
        Message msg = new Message();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("msg", "KPISendPaymentParams");
        params.put("item_name", item_name);
        params.put("item_price", new Float(item_price));
        params.put("item_num", new Integer(item_num));
        params.put("purchase_data", purchase_data);
        params.put("signature", signature);
        params.put("sku_detail", sku_detail);
        msg.obj = params;
        ms_activity.M_AppSendMessage(msg);
    }
    //Kpiでユーザーid登録
    public static void MS_KPISetUserId(String user_id) {
        Message msg = new Message();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("msg", "KPISetUserId");
        params.put("user_id", user_id);
        msg.obj = params;
        ms_activity.M_AppSendMessage(msg);
    }
    //Kpiで値登録
    public static void MS_KPISetValue(int id, String value) {
        Message msg = new Message();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("msg", "KPISetValue");
        // Boxed as Integer because the handler unboxes the value with intValue. Storing a
        // different type would throw ClassCastException there.
        params.put("id", new Integer(id));
        params.put("value", value);
        msg.obj = params;
        ms_activity.M_AppSendMessage(msg);
    }
    //Kpiでイベント送信
    public static void MS_KPISendEvent(String category, String name, String param1, String param2) {
        Message msg = new Message();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("msg", "KPISendEvent");
        params.put("category", category);
        params.put("name", name);
        params.put("param1", param1);
        params.put("param2", param2);
        msg.obj = params;
        ms_activity.M_AppSendMessage(msg);
    }
    //Tapjoy広告表示
    public static void MS_TapjoyDispAd(String name) {
        Message msg = new Message();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("msg", "TapjoyDispAd");
        params.put("name", name);
        msg.obj = params;
        ms_activity.M_AppSendMessage(msg);
    }
    //Kpiでユーザーlv送信
    public static void MS_KPISetUserLevel(int level) {
    	Message msg = new Message();
    	HashMap<String, Object> params = new HashMap<String, Object>();
    	params.put("msg", "KPISetUserLevel");
        params.put("user_level", new Integer(level));
    	msg.obj = params;
    	ms_activity.M_AppSendMessage(msg);
    }
    // Tapjoyキー設定
    public static void MS_TapjoySetKey(String key, boolean b_debug) {
        // Called directly rather than through m_handler, so it runs on the caller's thread and
        // needs ms_activity to be set already. Both connect callbacks take no action.
        Tapjoy.connect(ms_activity, key, TapjoyConnectFlag.CONNECT_FLAG_DEFAULTS, new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
            }

            @Override
            public void onConnectFailure() {
            }
        });
        Tapjoy.setDebugEnabled(b_debug);
        Tapjoy.setGcmSender("YOUR_GCM_SENDER_ID");
    }

    public static void MS_PartyTrackSetKey(int app_id, String key) {
    }

    // ネイティブコードの初期化
    private native void M_Init();

    /**
     * Reads versionName from the installed package. If the lookup throws NameNotFoundException, no
     * SetAppVersion message is queued and this code leaves the native version global unchanged.
     */
    private void M_SetupAppVersion() {
        PackageManager pm = getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            Message msg = new Message();
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("msg", "SetAppVersion");
            params.put("version", packageInfo.versionName);
            msg.obj = params;
            M_AppSendMessageToUpdater(msg);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Processes queued messages in insertion order while holding the queue lock, so producers
     * block until the batch finishes. Each message becomes one or more CPC_JNI commands of the
     * form name;args;. Because the lock is held from the loop through clear, no message can arrive
     * between processing and clearing and be lost.
     */
    public void M_OnUpdate() {
        synchronized(m_msg_queue) {
            for (int i=0; i<m_msg_queue.size(); i++) {
                Message msg = m_msg_queue.get(i);
                @SuppressWarnings("unchecked")
                    HashMap<String, Object> params = (HashMap<String, Object>) msg.obj;
                // Unknown msg values match no branch, are skipped, and are still removed by the
                // clear below.
                String msg_str = (String) params.get("msg");
                if (msg_str.equals("OnUpdateLocation")) {
                    CPC_JNI jni = CPC_JNI.MS_GetInstance();
                    jni.M_CallNative("SetGlobalVariable;g_latitude;" + params.get("latitude") + ";");
                    jni.M_CallNative("SetGlobalVariable;g_longitude;" + params.get("longitude") + ";");
                    // Tells the native side that new coordinates have just been set.
                    jni.M_CallNative("SetGlobalVariable;g_update_location;1;");
                } else if (msg_str.equals("SetAppVersion")) {
                    CPC_JNI jni = CPC_JNI.MS_GetInstance();
                    jni.M_CallNative("SetGlobalVariable;g_app_version;" + params.get("version") + ";");
                } else if (msg_str.equals("SetGPSEnable")) {
                    CPC_JNI jni = CPC_JNI.MS_GetInstance();
                    jni.M_CallNative("SetGlobalVariable;g_gps_enable;" + params.get("enable") + ";");
                } else if (msg_str.equals("OnStart")) {
                    CPC_JNI jni = CPC_JNI.MS_GetInstance();
                    jni.M_CallNative("OnStart;");
                } else if (msg_str.equals("OnStop")) {
                    CPC_JNI jni = CPC_JNI.MS_GetInstance();
                    jni.M_CallNative("OnStop;");
                }
            }
            m_msg_queue.clear();
        }
    }

    /**
     * Reads the advertising id and the limit-ad-tracking flag on a new thread, because
     * getAdvertisingIdInfo may not be called on the main thread. The values are only logged, and
     * any exception is swallowed.
     */
    public void getAdId() {  // AdvertisingIdを取得
        //Thread呼び出し
        Thread adIdThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // GooglePlayからAdvertisingIdInfoを取得
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient
                            .getAdvertisingIdInfo(getApplicationContext());
                    String id = adInfo.getId();
                    boolean isLAT = adInfo.isLimitAdTrackingEnabled();
                    // ログ出力
                    Log.d("DEBUG", "AndroidAdID : " + id);
                    Log.d("DEBUG", "OptoutFlag : " + String.valueOf(isLAT));
                } catch (Exception e) {
                }
            }
        });
        adIdThread.start(); //スレッド開始
    }

}
