// Stand-in for the Tapjoy SDK (ads and analytics, not served): the static calls this app makes, each
// logged under the tag "Tapjoy" with the values it was given.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class Tapjoy {
    static void log(String call) {
        Log.d("Tapjoy", call);
    }

    /**
     * Reports success at once and never failure, while the Tapjoy SDK connects asynchronously over
     * the network and can report onConnectFailure.
     */
    public static void connect(Context context, String key, String flags, TJConnectListener listener) {
        log("connect;" + key + ";" + flags + ";");
        listener.onConnectSuccess();
    }

    public static void setDebugEnabled(boolean b_debug) { log("setDebugEnabled;" + b_debug + ";"); }
    public static void setGcmSender(String sender) { log("setGcmSender;" + sender + ";"); }
    public static void startSession() { log("startSession;"); }
    public static void endSession() { log("endSession;"); }
    public static void setUserID(String user_id) { log("setUserID;" + user_id + ";"); }
    public static void setUserLevel(int level) { log("setUserLevel;" + level + ";"); }

    public static void setUserCohortVariable(int index, String value) {
        log("setUserCohortVariable;" + index + ";" + value + ";");
    }

    public static void trackEvent(String category, String name, String param1, String param2) {
        log("trackEvent;" + category + ";" + name + ";" + param1 + ";" + param2 + ";");
    }

    public static void trackPurchase(String sku_detail, String purchase_data, String signature, String campaign_id) {
        log("trackPurchase;" + sku_detail + ";" + purchase_data + ";" + signature + ";" + campaign_id + ";");
    }
}
