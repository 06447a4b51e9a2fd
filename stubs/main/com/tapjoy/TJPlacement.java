// Stand-in for the Tapjoy SDK's placement: requesting content succeeds and makes it ready at once;
// each call is logged under the tag "Tapjoy".
package com.tapjoy;

import android.content.Context;

public class TJPlacement {
    private final String m_name;
    private final TJPlacementListener m_listener;

    public TJPlacement(Context context, String name, TJPlacementListener listener) {
        m_name = name;
        m_listener = listener;
    }

    public void requestContent() {
        Tapjoy.log("requestContent;" + m_name + ";");
        m_listener.onRequestSuccess(this);
        m_listener.onContentReady(this);
    }

    public void showContent() {
        Tapjoy.log("showContent;" + m_name + ";");
    }
}
