/*
 * Handles an alarm broadcast by copying its id, title and message into an intent for
 * CPC_LocalNotificationDialog and launching that activity through a PendingIntent. The id must
 * parse as an integer, because it is reused as the request code.
 */
package obnetra.android;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// 1タイマにつき1回だけ呼ばれる
public class CPC_LocalNotificationReceiver extends BroadcastReceiver 
{  
    @Override  
    public void onReceive(Context context, Intent receivedIntent)
    { 
	  Intent intent = new Intent(context, CPC_LocalNotificationDialog.class);
	    
	  String id = receivedIntent.getStringExtra("notificationId");
	  String title = receivedIntent.getStringExtra("title");
	  String message = receivedIntent.getStringExtra("message");
	  
	  intent.putExtra("notificationId",id);
	  intent.putExtra("title",title);
	  intent.putExtra("message",message);

      // An existing PendingIntent for this id gets these extras.
      PendingIntent pending_intent = PendingIntent.getActivity(context, Integer.parseInt(id), intent, PendingIntent.FLAG_UPDATE_CURRENT);
      // Sending through a PendingIntent starts the activity from the receiver's context.
      try {
        pending_intent.send();
      } catch (PendingIntent.CanceledException e) {
      }
    }
  
};
