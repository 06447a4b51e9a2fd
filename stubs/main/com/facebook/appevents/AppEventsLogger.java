// Stand-in for the Facebook SDK's app events logger: logs each call under the tag "Facebook".
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Context context) {
        Log.d("Facebook", "activateApp;" + context.getClass().getName() + ";");
    }

    public static void deactivateApp(Context context) {
        Log.d("Facebook", "deactivateApp;" + context.getClass().getName() + ";");
    }
}
