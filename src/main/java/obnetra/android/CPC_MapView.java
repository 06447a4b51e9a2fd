/*
 * Shows a Google map inside a grey plate over the activity's layout, keeping all map state in
 * static fields. Each MS_Request method packs its arguments into a message for the activity's
 * UI-thread Handler, which then calls the matching MS_ method. Until onMapReady sets
 * msb_initialized, those methods post their own request again, so the work cycles through the
 * Handler until the map is ready. Map and pin taps travel the other way, into the updater queue
 * and on to native code. MS_SetActivity must come first, and MS_RequestInit must run before the
 * other requests can take effect.
 */
package obnetra.android;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.location.Address;
import android.location.Geocoder;
import android.os.Message;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CPC_MapView {

	/**
	 * View id of the plate, also used as the container id when the map fragment is added. It must
	 * differ from the ids of other views in the layout.
	 */
	private static final int MAP_PLATE_ID = 260713539;

	private static CPC_MapView ms_map_view = null;
	private static CPC_MainActivity ms_activity = null;
	private static FrameLayout ms_plate = null;
	private static MapFragment ms_map_fragment = null;
	private static String ms_callback_func_addr = "";
	private static String ms_callback_param_addr = "";

	private static int ms_pos_x = 0;
	private static int ms_pos_y = 0;
	private static int ms_width = 0;
	private static int ms_height = 0;
	/**
	 * While true, each MS_SetCurrentLocation moves the camera to the user. A camera change not
	 * started by MS_SetLocation clears it.
	 */
	private static boolean msb_follow_user = true;
	/**
	 * Set just before a programmatic camera move, so that the camera-change listener can tell that
	 * move from a user gesture.
	 */
	private static boolean msb_moving_camera = false;
	private static double ms_latitude = 0.0;
	private static double ms_longitude = 0.0;
	/**
	 * Camera target cached on the UI thread by MS_UpdateCenterLocation, so the getters never touch
	 * the map.
	 */
	private static double ms_center_latitude = 0.0;
	private static double ms_center_longitude = 0.0;
	private static boolean msb_initialized = false;
	private static ArrayList<Marker> ms_marker_array = new ArrayList<Marker>();
	/**
	 * Maps the map library's marker id string to the caller's pin id. It is filled alongside
	 * ms_marker_array and cleared with it.
	 */
	private static HashMap<String, Integer > ms_id_table = new HashMap<String, Integer>();

	/**
	 * Needs MS_SetActivity to have run. The plate starts at 0 by 0, so nothing shows until
	 * MS_SetRect sizes it. The MapFragment is committed into the plate by its fixed id, and
	 * zOrderOnTop places the map's surface on top of its window.
	 */
	public CPC_MapView() {
	    // 地図を描画するためのプレートを作成
		ms_plate = new FrameLayout(ms_activity);
		ms_plate.setBackgroundColor(0xFFC0C0C0);
    	FrameLayout.LayoutParams layout_params = new FrameLayout.LayoutParams(0, 0);
    	ms_plate.setLayoutParams(layout_params);
    	ms_plate.setId(MAP_PLATE_ID);
    	ms_activity.M_GetLayout().addView(ms_plate);
		// 地図を描画するためのFragmentを作成
        FragmentManager manager = ms_activity.getFragmentManager();
        GoogleMapOptions options = new GoogleMapOptions();
        options.zOrderOnTop(true);
        ms_map_fragment = MapFragment.newInstance(options);
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(MAP_PLATE_ID, ms_map_fragment, "MapView");
        transaction.commit();
	}
	
	public static void MS_SetActivity(CPC_MainActivity activity) { ms_activity = activity; }

	//////////////////////////////////////////////////////////////////
	// 初期化
	public static void MS_RequestInit() {
		Message msg = new Message();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("msg", "MapViewInit");
		msg.obj = params;
		ms_activity.M_SendMessage(msg);
	}

	@SuppressWarnings("deprecation")
	public static void MS_Init() {
		
		// Only the first call builds the plate and fragment. A later call asks the same fragment
		// for the map again and registers the listeners again.
		if(ms_map_view == null) {
			ms_map_view = new CPC_MapView();
		}

		// map_viewは非同期でセットアップされるので、ここでアクセスしても
		// まだ初期化が終わってないかも。ここで初期化が終わったことを検知して
		// イベントをハンドリングする
		ms_map_fragment.getMapAsync(new OnMapReadyCallback() {
			
		    @Override
		    public void onMapReady(GoogleMap map) {

	        	// カメラが移動したときはユーザーへの追従を止める。
		   		map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

		       		@Override
					public void onCameraChange(CameraPosition pos) {
		       			// A camera change that MS_SetLocation did not start stops following the
		       			// user. Only MS_FollowUser turns following back on.
		       			if(msb_moving_camera) msb_moving_camera = false; else msb_follow_user = false;
		       		}
		   		});

		   		// 地図をタップしたときのイベントを設定
		   		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
		   			
		   			@Override
		   			public void onMapClick(LatLng point) {
		   				// Taps skip the UI Handler and go to the updater queue. The callback
		   				// addresses are read at tap time, so MS_SetCallbackFunction affects only
		   				// later taps. With func "f", param "p" and a tap at 10.0, 20.0, native
		   				// code receives "MapViewCallback;TappedMap;f;p;10.0;20.0;".
		   				Message msg = new Message();
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("msg", "MapViewCallback");
						params.put("type", "TappedMap");
						params.put("func_addr", ms_callback_func_addr);
						params.put("param_addr", ms_callback_param_addr);
						params.put("latitude", point.latitude);
						params.put("longitude", point.longitude);
						msg.obj = params;
						ms_activity.M_SendMessageToUpdater(msg);
		   			}
		   		});
		   		
		   		// ピンをタップしたときのイベントを設定
		   		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

		               @Override
		               public void onInfoWindowClick(Marker marker) {
		   					Message msg = new Message();
		   					HashMap<String, Object> params = new HashMap<String, Object>();
		   					params.put("msg", "MapViewCallback");
		   					params.put("type", "TappedPin");
		   					params.put("func_addr", ms_callback_func_addr);
		   					params.put("param_addr", ms_callback_param_addr);
		   					// A marker that MS_AddPin did not record has no entry, so its pin_id
		   					// is null and reaches native code as "null".
		   					params.put("pin_id", ms_id_table.get(marker.getId()));
		   					msg.obj = params;
		   					ms_activity.M_SendMessageToUpdater(msg);
		               }
		   		});

				// 「現在値」表示ボタンを有効化
		   		map.setMyLocationEnabled(true);

                // Runs before msb_initialized is set, so MS_SetLocation posts a request instead of
                // moving at once. The camera moves when the Handler runs that request after this
                // callback. Until a location is reported, the target is 0.0, 0.0.
                MS_SetLocation(ms_latitude, ms_longitude, true);
		   		
				msb_initialized = true;
		    }
		});
	}

	//////////////////////////////////////////////////////////////////
	// 位置を設定
	public static void MS_RequestSetRect(int pos_x, int pos_y, int width, int height) {

		// The rectangle is stored before posting, so MS_SetRect always applies the latest values.
		// If two requests are queued, both apply the second rectangle, and a retry re-posts these
		// same stored values.
		ms_pos_x = pos_x;
		ms_pos_y = pos_y;
		ms_width = width;
		ms_height = height;

		Message msg = new Message();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("msg", "MapViewSetRect");
		msg.obj = params;
		ms_activity.M_SendMessage(msg);
	}

	// GLThreadからコールしてはいけない
    public static void MS_SetRect() {

		// Until the map is ready, this re-posts itself on every pass through the Handler. The
		// margins place the plate's top-left corner at ms_pos_x, ms_pos_y within the activity's
		// FrameLayout.
		if(msb_initialized) {
	        FrameLayout.LayoutParams layout_params = new FrameLayout.LayoutParams(
				ms_width, ms_height
			);
			layout_params.setMargins(ms_pos_x, ms_pos_y, 0, 0);
	    	ms_plate.setLayoutParams(layout_params);
		} else {
			MS_RequestSetRect(ms_pos_x, ms_pos_y, ms_width, ms_height);
		}
    }
	
	//////////////////////////////////////////////////////////////////
	// 表示を設定
	public static void MS_RequestSetDisp(boolean b_disp) {
		Message msg = new Message();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("msg", "MapViewSetDisp");
		params.put("disp", new Boolean(b_disp));
		msg.obj = params;
		ms_activity.M_SendMessage(msg);
	}

	@SuppressWarnings("deprecation")
	public static void MS_SetDisp(boolean b_disp) {
		
		if(msb_initialized) {
			if(b_disp) {
				// The parent checks make repeated calls harmless: adding a view that already has a
				// parent would throw, and removal is skipped when the plate is already detached.
				if(ms_plate.getParent() == null) {
					ms_activity.M_GetLayout().addView(ms_plate);
				}
			} else {
				if(ms_plate.getParent() != null) {
					ms_activity.M_GetLayout().removeView(ms_plate);
				}
			}
			// map_viewは非同期でセットアップされるので、
			// まだ初期化が終わってないかも
			GoogleMap map_view = ms_map_fragment.getMap();
			if(map_view != null) {
				// 「現在値」表示ボタンを有効化
				map_view.setMyLocationEnabled(true);
			}
		} else {
			MS_RequestSetDisp(b_disp);
		}
	}

	//////////////////////////////////////////////////////////////////
	// ピンを追加
	public static void MS_RequestAddPin(int id, String title, String color, double latitude, double longitude) {
		Message msg = new Message();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("msg", "MapViewAddPin");
		params.put("id", new Integer(id));
		params.put("title", title);
		params.put("color", color);
		params.put("latitude", new Double(latitude));
		params.put("longitude", new Double(longitude));
		msg.obj = params;
		ms_activity.M_SendMessage(msg);
	}
	
	// GLThreadからコールしてはいけない
	@SuppressWarnings("deprecation")
	public static void MS_AddPin(int id, String title, String color, double latitude, double longitude) {

		// If no fragment exists yet, the pin is dropped rather than re-posted. Once the fragment
		// exists, the request waits for initialization like the others.
		if(ms_map_fragment != null) {
			
			if(msb_initialized) {
			    LatLng location = new LatLng(latitude, longitude);
				
			   	GoogleMap map_view = ms_map_fragment.getMap();
        		// マーカを追加
              	MarkerOptions options = new MarkerOptions();
               	options.position(location);
               	options.title(title);
              	// Only RED, GREEN and PURPLE choose a hue, with PURPLE giving violet. Any other
              	// string keeps the default marker.
              	if(color.equals("RED")) {
              		BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker(
              			BitmapDescriptorFactory.HUE_RED
              		);
                   	options.icon(icon);
              	} else if(color.equals("GREEN")) {
              		BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker(
              			BitmapDescriptorFactory.HUE_GREEN
              		);
                   	options.icon(icon);
              	} else if(color.equals("PURPLE")) {
              		BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker(
              			BitmapDescriptorFactory.HUE_VIOLET
              		);
                   	options.icon(icon);
              	}
               	Marker marker = map_view.addMarker(options);
               	// Recording the marker id lets onInfoWindowClick report the caller's id. The array
               	// lets MS_DeletePinAll remove every marker.
               	ms_id_table.put(marker.getId(), new Integer(id));
               	ms_marker_array.add(marker);
			} else {
				MS_RequestAddPin(id, title, color, latitude, longitude);
			}
		}
	}

	//////////////////////////////////////////////////////////////////
	// 位置を設定
	public static void MS_RequestSetLocation(double latitude, double longitude, boolean b_animated) {
		
		Message msg = new Message();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("msg", "MapViewSetLocation");
		params.put("latitude", new Double(latitude));
		params.put("longitude", new Double(longitude));
		params.put("animated", new Boolean(b_animated));
		msg.obj = params;
		ms_activity.M_SendMessage(msg);
	}

	// GLThreadからコールしてはいけない
	@SuppressWarnings("deprecation")
    public static void MS_SetLocation(double latitude, double longitude, boolean b_animated) {

		if(ms_map_fragment != null) {

			if(msb_initialized) {
				// map_viewは非同期でセットアップされるので、
				// まだ初期化が終わってないかも
				GoogleMap map_view = ms_map_fragment.getMap();
	            if(map_view != null) {
	                // The camera always lands at zoom 15.5, facing north (bearing 0) and tilted 25
	                // degrees, whatever the current view.
	                CameraPosition location = new CameraPosition.Builder()
	                    .target(new LatLng(latitude, longitude))
	                    .zoom(15.5f)
	                    .bearing(0.0f)
	                    .tilt(25.0f)
	                    .build();
	                // Set before either move, so the next camera-change event clears this flag
	                // instead of msb_follow_user.
	                msb_moving_camera = true;
	                if(b_animated) {
	                    map_view.animateCamera(CameraUpdateFactory.newCameraPosition(location));
	                } else {
	                    map_view.moveCamera(CameraUpdateFactory.newCameraPosition(location));
	                }
	            }
	        } else {
				MS_RequestSetLocation(latitude, longitude, b_animated);
			}
        }
    }

	//////////////////////////////////////////////////////////////////
	// ピンをすべて削除
	public static void MS_RequestDeletePinAll() {
		Message msg = new Message();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("msg", "MapViewDeletePinAll");
		msg.obj = params;
		ms_activity.M_SendMessage(msg);
	}
	// GLThreadからコールしてはいけない
	public static void MS_DeletePinAll() {

		// Markers are removed from the map first. The array and id table are then cleared
		// together, so neither keeps stale entries.
		if(msb_initialized) {
			for(int i = 0; i < ms_marker_array.size(); ++i) {
				Marker marker = ms_marker_array.get(i);
				marker.remove();
			}
			ms_marker_array.clear();
			ms_id_table.clear();
		} else {
			MS_RequestDeletePinAll();
		}
	}
	
	//////////////////////////////////////////////////////////////////
	// 現在のユーザーの位置を設定
	public static void MS_SetCurrentLocation(double latitude, double longitude) {
		ms_latitude = latitude;
		ms_longitude = longitude;
		// The location is stored even when not followed, so that MS_FollowUser and onMapReady can
		// use it. The camera moves only after MS_Init has built the instance and while following
		// is on.
		if((ms_map_view != null) && msb_follow_user) {
			MS_SetLocation(latitude, longitude, true);
		}
	}
	//////////////////////////////////////////////////////////////////
	// 現在のユーザーに追従
	public static void MS_FollowUser() {
        // The flag is set at once, but the move runs later on the UI thread. MS_SetLocation marks
        // that move as programmatic, so its camera change does not clear the flag again.
        MS_RequestSetLocation(ms_latitude, ms_longitude, true);
		msb_follow_user = true;
	}
	public static double MS_GetCenterLatitude() { return ms_center_latitude; }
	public static double MS_GetCenterLongitude() { return ms_center_longitude; }
	@SuppressWarnings("deprecation")
	public static void MS_UpdateCenterLocation() {
		// Runs on the UI thread from the "UpdateMapCenter" message that the updater sends on each
		// pass. The getters return 0.0 until a pass finds the map ready.
		if(ms_map_fragment != null) {
		   	GoogleMap map_view = ms_map_fragment.getMap();
		   	if(map_view != null) {
		   		CameraPosition pos = map_view.getCameraPosition();
		   		ms_center_latitude = pos.target.latitude;
		   		ms_center_longitude = pos.target.longitude;
		   	}
		}
	}
	
	//////////////////////////////////////////////////////////////////
	// コールバック関数設定
	public static void MS_SetCallbackFunction(String callback_func_addr, String param_addr) {
		// Both strings are only copied into tap messages for native code.
		ms_callback_func_addr = callback_func_addr;
		ms_callback_param_addr = param_addr;
	}

	//////////////////////////////////////////////////////////////////
	// 住所取得
	public static String MS_GetAddress(double latitude, double longitude) {

		String ret = "";

		// Uses a Japanese locale and asks for at most one result, formatted as "country;admin
		// area;locality;sublocality". A field the geocoder leaves null appears as "null". No
		// result, or an IOException, returns an empty string.
		Geocoder gcoder = new Geocoder(ms_activity, Locale.JAPAN);
		try {
			List<Address> lstAddrs = gcoder.getFromLocation(latitude, longitude, 1);
			for(Address addr : lstAddrs) {
				ret = addr.getCountryName();
				ret += ";" + addr.getAdminArea();
				ret += ";" + addr.getLocality();
				ret += ";" + addr.getSubLocality();
			}
		} catch (IOException e) { }

		return ret;
	}

}
