// Stand-in for the Maps SDK's CameraUpdate: the position the camera is to take.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition m_position;

    CameraUpdate(CameraPosition position) { m_position = position; }
}
