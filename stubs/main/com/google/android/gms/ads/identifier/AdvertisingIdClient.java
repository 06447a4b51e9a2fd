// Stand-in for Google Play services' advertising id client: the real one asks the Play services
// app, which can't be had here. It gives this process one random id, tracking not limited.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    private static final Info ms_info = new Info(UUID.randomUUID().toString(), false);

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        return ms_info;
    }

    public static final class Info {
        private final String m_id;
        private final boolean mb_limit_ad_tracking;

        Info(String id, boolean b_limit_ad_tracking) {
            m_id = id;
            mb_limit_ad_tracking = b_limit_ad_tracking;
        }

        public String getId() { return m_id; }

        public boolean isLimitAdTrackingEnabled() { return mb_limit_ad_tracking; }
    }
}
