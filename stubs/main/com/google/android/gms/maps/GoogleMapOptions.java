// Stand-in for the Maps SDK's GoogleMapOptions: the one option this app sets, which a plain view has no use for.
package com.google.android.gms.maps;

public class GoogleMapOptions {
    public GoogleMapOptions zOrderOnTop(boolean b_on_top) {
        return this;
    }
}
