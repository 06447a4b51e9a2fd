// Stand-in for the Maps SDK's Marker: an id of its own, and remove takes it off its map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap m_map;
    private final String m_id;
    private final MarkerOptions m_options;

    public Marker(GoogleMap map, String id, MarkerOptions options) {
        m_map = map;
        m_id = id;
        m_options = options;
    }

    public String getId() { return m_id; }
    public String getTitle() { return m_options.getTitle(); }
    public LatLng getPosition() { return m_options.getPosition(); }
    public BitmapDescriptor getIcon() { return m_options.getIcon(); }

    public void remove() { m_map.getMarkers().remove(this); }
}
