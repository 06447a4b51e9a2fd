// Stand-in for the Facebook SDK (it wants a Facebook app id and Facebook's servers): logs the call
// under the tag "Facebook".
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
        Log.d("Facebook", "sdkInitialize;" + context.getPackageName() + ";");
    }
}
