// Stand-in for the Maps SDK's GoogleMap: keeps its markers, camera position and the listeners it is
// given, so that a test can play the map's part (a tap, a camera change).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnCameraChangeListener { void onCameraChange(CameraPosition position); }
    public interface OnMapClickListener { void onMapClick(LatLng point); }
    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }

    private final List<Marker> m_markers = new ArrayList<Marker>();
    private CameraPosition m_camera = new CameraPosition.Builder().target(new LatLng(0.0, 0.0)).build();
    private OnCameraChangeListener m_camera_listener;
    private OnMapClickListener m_click_listener;
    private OnInfoWindowClickListener m_info_window_listener;
    private boolean mb_my_location;
    private int m_next_marker_id = 0;

    public void setOnCameraChangeListener(OnCameraChangeListener listener) { m_camera_listener = listener; }
    public void setOnMapClickListener(OnMapClickListener listener) { m_click_listener = listener; }
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) { m_info_window_listener = listener; }
    /**
     * This only records the flag; the Maps SDK instead throws SecurityException when location
     * permission has not been granted.
     */
    public void setMyLocationEnabled(boolean b_enabled) { mb_my_location = b_enabled; }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + (m_next_marker_id++), options);
        m_markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        m_camera = update.m_position;
        if (m_camera_listener != null) m_camera_listener.onCameraChange(m_camera);
    }

    /**
     * The move is immediate here, whereas the Maps SDK animates it over time.
     */
    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    public CameraPosition getCameraPosition() { return m_camera; }

    // What a test reads to play the map's part.
    public List<Marker> getMarkers() { return m_markers; }
    public OnCameraChangeListener getOnCameraChangeListener() { return m_camera_listener; }
    public OnMapClickListener getOnMapClickListener() { return m_click_listener; }
    public OnInfoWindowClickListener getOnInfoWindowClickListener() { return m_info_window_listener; }
    public boolean isMyLocationEnabled() { return mb_my_location; }
}
