// Stand-in for the Maps SDK's MarkerOptions.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng m_position;
    private String m_title;
    private BitmapDescriptor m_icon;

    /**
     * A null position is kept here, whereas the Maps SDK throws.
     */
    public MarkerOptions position(LatLng position) { m_position = position; return this; }
    public MarkerOptions title(String title) { m_title = title; return this; }
    public MarkerOptions icon(BitmapDescriptor icon) { m_icon = icon; return this; }

    public LatLng getPosition() { return m_position; }
    public String getTitle() { return m_title; }
    public BitmapDescriptor getIcon() { return m_icon; }
}
