// Stand-in for the Maps SDK's BitmapDescriptor: a default marker of one hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final float hue;

    BitmapDescriptor(float hue) { this.hue = hue; }
}
