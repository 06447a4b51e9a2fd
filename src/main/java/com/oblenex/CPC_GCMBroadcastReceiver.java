/*
 * Hands each broadcast it receives to CPC_GCMIntentService in the same package, holds a wake lock
 * until that service calls completeWakefulIntent, and reports RESULT_OK for the broadcast.
 */
package com.oblenex;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class CPC_GCMBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(), CPC_GCMIntentService.class.getName());
        startWakefulService(context, intent.setComponent(comp));
        setResultCode(Activity.RESULT_OK);
    }
}
