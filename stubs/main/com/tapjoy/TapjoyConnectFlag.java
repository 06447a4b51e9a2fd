// Stand-in for the Tapjoy SDK's connect flags.
package com.tapjoy;

public class TapjoyConnectFlag {
    public static final String CONNECT_FLAG_DEFAULTS = "defaults";
}
