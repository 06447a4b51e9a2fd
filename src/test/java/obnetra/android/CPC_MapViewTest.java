/*
 * Tests CPC_MapView, whose map state is static. Before each test, four static fields are reset by
 * reflection so each test starts with no map. The tests drive the view through its static request
 * calls and then check the grey plate view in the layout, the camera, markers, map and pin tap
 * callbacks, show and hide, following the user, and the Geocoder address text.
 */
package obnetra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.oblenex.RunningApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CPC_MapViewTest {
    /**
     * The plate view is found in the activity layout by this id.
     */
    private static final int MAP_PLATE_ID = 260713539;

    @Rule
    public final RunningApp m_app = new RunningApp();

    /** The map is process-wide; each test starts with none, as a new process would. */
    @Before
    public void forgetEarlierMap() {
        ReflectionHelpers.setStaticField(CPC_MapView.class, "ms_map_view", null);
        ReflectionHelpers.setStaticField(CPC_MapView.class, "ms_map_fragment", null);
        ReflectionHelpers.setStaticField(CPC_MapView.class, "msb_initialized", false);
        ReflectionHelpers.setStaticField(CPC_MapView.class, "msb_follow_user", true);
    }

    /**
     * The fragment is looked up by the "MapView" tag.
     */
    private GoogleMap map() {
        MapFragment fragment = (MapFragment) m_app.activity().getFragmentManager().findFragmentByTag("MapView");
        return fragment.getMap();
    }

    private static LatLng camera(GoogleMap map) {
        return map.getCameraPosition().target;
    }

    @Test
    public void mapShowsPinsAndTapsReachTheEngine() {
        // Callback ids 11 and 22 are echoed in every map callback line.
        CPC_MapView.MS_SetCallbackFunction("11", "22");
        CPC_MapView.MS_RequestInit();
        CPC_MapView.MS_RequestSetRect(5, 6, 200, 100);
        CPC_MapView.MS_RequestAddPin(7, "Shop", "RED", 35.5, 139.5);
        RunningApp.idle();
        CPC_MapView.MS_RequestSetLocation(35.5, 139.5, false);
        RunningApp.idle();

        View plate = m_app.activity().M_GetLayout().findViewById(MAP_PLATE_ID);
        assertEquals(0xFFC0C0C0, ((ColorDrawable) plate.getBackground()).getColor());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) plate.getLayoutParams();
        // SetRect(5, 6, 200, 100) must give width 200, height 100, left margin 5 and top margin 6.
        assertEquals(List.of(200, 100, 5, 6), List.of(params.width, params.height, params.leftMargin, params.topMargin));
        GoogleMap map = map();
        assertTrue(map.isMyLocationEnabled());
        CameraPosition position = map.getCameraPosition();
        // Besides the target, the camera is expected at zoom 15.5 and tilt 25.
        assertEquals(List.of(35.5, 139.5, 15.5f, 25.0f), List.of(position.target.latitude, position.target.longitude, position.zoom, position.tilt));
        Marker pin = map.getMarkers().get(0);
        assertEquals(List.of("Shop", 35.5, 139.5), List.of(pin.getTitle(), pin.getPosition().latitude, pin.getPosition().longitude));

        // A map tap reports its latitude and longitude, and an info-window tap reports the pin id,
        // here 7.
        map.getOnMapClickListener().onMapClick(new LatLng(1.5, 2.5));
        assertEquals("MapViewCallback;TappedMap;11;22;1.5;2.5;", RunningApp.waitForCommand("MapViewCallback;TappedMap;"));
        map.getOnInfoWindowClickListener().onInfoWindowClick(pin);
        assertEquals("MapViewCallback;TappedPin;11;22;7;", RunningApp.waitForCommand("MapViewCallback;TappedPin;"));

        // Hiding removes the plate from its parent, and showing puts it back in the activity
        // layout.
        CPC_MapView.MS_RequestSetDisp(false);
        RunningApp.idle();
        assertNull(plate.getParent());
        CPC_MapView.MS_RequestSetDisp(true);
        RunningApp.idle();
        assertEquals(m_app.activity().M_GetLayout(), plate.getParent());
    }

    @Test
    public void pinsTakeTheirColoursAndGoAllAtOnce() {
        // This pin comes before MS_RequestInit and must not be among the markers.
        CPC_MapView.MS_RequestAddPin(1, "before the map", "RED", 0, 0);
        CPC_MapView.MS_RequestInit();
        for (String color : new String[] {"RED", "GREEN", "PURPLE", "BLUE"}) CPC_MapView.MS_RequestAddPin(2, color, color, 1, 1);
        RunningApp.idle();

        List<Object> hues = new ArrayList<Object>();
        List<String> titles = new ArrayList<String>();
        for (Marker marker : map().getMarkers()) {
            titles.add(marker.getTitle());
            hues.add(marker.getIcon() == null ? null : marker.getIcon().hue);
        }
        assertEquals(List.of("RED", "GREEN", "PURPLE", "BLUE"), titles);
        // RED, GREEN and PURPLE give HUE_RED, HUE_GREEN and HUE_VIOLET. BLUE is expected to leave
        // the marker with no icon set.
        assertEquals(Arrays.asList(BitmapDescriptorFactory.HUE_RED, BitmapDescriptorFactory.HUE_GREEN, BitmapDescriptorFactory.HUE_VIOLET, null), hues);

        CPC_MapView.MS_RequestDeletePinAll();
        RunningApp.idle();
        assertTrue(map().getMarkers().isEmpty());
    }

    @Test
    public void cameraGoesToTheUserUntilTheUserMovesItAndFollowBringsItBack() {
        // A location set before init is where the camera starts.
        CPC_MapView.MS_SetCurrentLocation(10.0, 20.0);
        CPC_MapView.MS_RequestInit();
        RunningApp.idle();
        GoogleMap map = map();
        assertEquals(List.of(10.0, 20.0), List.of(camera(map).latitude, camera(map).longitude));

        // A camera change from the map stops following, so the next location leaves the camera at
        // 10, 20.
        map.getOnCameraChangeListener().onCameraChange(new CameraPosition.Builder().target(new LatLng(1.0, 2.0)).build());
        CPC_MapView.MS_SetCurrentLocation(30.0, 40.0);
        assertEquals(List.of(10.0, 20.0), List.of(camera(map).latitude, camera(map).longitude));

        // After MS_FollowUser and an idle the camera is at the last location. The next location
        // moves it with no idle in between.
        CPC_MapView.MS_FollowUser();
        RunningApp.idle();
        assertEquals(List.of(30.0, 40.0), List.of(camera(map).latitude, camera(map).longitude));
        CPC_MapView.MS_SetCurrentLocation(50.0, 60.0);
        assertEquals(List.of(50.0, 60.0), List.of(camera(map).latitude, camera(map).longitude));

        // The reported centre is updated later, so it is polled for up to 5 s.
        long end = System.currentTimeMillis() + 5000;
        while (CPC_MapView.MS_GetCenterLatitude() != 50.0 && System.currentTimeMillis() < end) RunningApp.idle();
        assertEquals(List.of(50.0, 60.0), List.of(CPC_MapView.MS_GetCenterLatitude(), CPC_MapView.MS_GetCenterLongitude()));
    }

    /**
     * Geocoder shadow that returns whatever list the test last set, for any coordinates. It starts
     * empty.
     */
    @Implements(Geocoder.class)
    public static class GivenGeocoder {
        static List<Address> ms_addresses = new ArrayList<Address>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max_results) {
            return ms_addresses;
        }
    }

    @Test
    @Config(shadows = GivenGeocoder.class)
    public void addressComesFromTheGeocoderOrIsEmpty() {
        // No address gives "". One address gives country, admin area, locality and sub-locality
        // joined with ";".
        assertEquals("", CPC_MapView.MS_GetAddress(35.0, 139.0));
        Address address = new Address(Locale.JAPAN);
        address.setCountryName("日本");
        address.setAdminArea("東京都");
        address.setLocality("千代田区");
        address.setSubLocality("丸の内");
        GivenGeocoder.ms_addresses = List.of(address);
        assertEquals("日本;東京都;千代田区;丸の内", CPC_MapView.MS_GetAddress(35.0, 139.0));
    }
}
