// Stand-in for the native engine libOblenex, a whole game engine that is not rebuilt here: a
// Robolectric shadow of CPC_JNI that logs each command it receives under the tag "libOblenex".
package standin;

import android.util.Log;

import obnetra.android.CPC_JNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CPC_JNI.class)
public class ShadowCPC_JNI {
    public static final String TAG = "libOblenex";

    @Implementation
    public void M_CallNative(String command) {
        Log.d(TAG, command);
    }
}
