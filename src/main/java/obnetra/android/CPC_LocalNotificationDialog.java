/*
 * Shows an alert with the app's label as title and the intent's "message" extra as text, then
 * plays the default notification sound once. The OK button, Back and Search all finish the
 * activity; the dialog is not cancelable, so touching outside it does nothing.
 */
package obnetra.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

public class CPC_LocalNotificationDialog extends Activity
{	
	  @Override
	  public void onCreate(Bundle savedInstanceState)
	  {
		  super.onCreate(savedInstanceState);
		
		  AlertDialog.Builder alert_dialog = new AlertDialog.Builder(this);
		
	      String title = getApplicationInfo().loadLabel(getPackageManager()).toString();
		  alert_dialog.setTitle(title); 
	      
		  alert_dialog.setMessage(getIntent().getStringExtra("message")); 
		  alert_dialog.setPositiveButton("OK", new DialogInterface.OnClickListener(
		  ){
               @Override
               public void onClick(DialogInterface dialog, int which) {	
            		finish();
    			}
           }
		  ); 

          // Back and Search reach this listener while the dialog has focus; returning true
          // consumes them, and other keys pass on.
          alert_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override  
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
              boolean b_res;
			  switch (keyCode) {
			  case KeyEvent.KEYCODE_BACK:
              case KeyEvent.KEYCODE_SEARCH:
            	finish();
              	b_res = true;
              	break;
              default:
            	b_res = false;
            	break;
              }
              return b_res;
            }
          });
          
          alert_dialog.setCancelable(false);
	      alert_dialog.show();  

	      // The sound starts after show, and only when a ringtone for the default URI can be
	      // obtained.
	      Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	      Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), uri);
	      if (ringtone != null) {
	    	ringtone.play();
	      }
  }
  

  /**
   * Returns false for Back and Search, skipping the default Activity handling for those keys.
   */
  @Override
  public boolean onKeyDown(int keycode, KeyEvent event) {
    switch (keycode) {
    case KeyEvent.KEYCODE_BACK:  
    case KeyEvent.KEYCODE_SEARCH:
      return false;
    }

    return super.onKeyDown(keycode, event);
  }

	
};
