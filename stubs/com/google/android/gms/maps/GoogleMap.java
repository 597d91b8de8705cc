// Stand-in for Google Maps' GoogleMap: a plain vertical list that keeps the
// markers (one TextView each, click = info window click) and the camera, and
// reports the device's GPS location when my-location is enabled.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	private final LinearLayout view;
	private final LocationManager locationManager;
	private LocationListener gps;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnMyLocationChangeListener myLocationChangeListener;
	private LatLng target = new LatLng(0, 0);
	private float zoom = 2;

	GoogleMap(Context context) {
		view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
	}

	View getView() {
		return view;
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (enabled && gps == null) {
			gps = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					report(location);
				}
			};
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gps,
					Looper.getMainLooper());
		} else if (!enabled && gps != null) {
			locationManager.removeUpdates(gps);
			gps = null;
		}
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		myLocationChangeListener = listener;
		if (listener == null || gps == null) {
			return;
		}
		final Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					report(last);
				}
			});
		}
	}

	private void report(Location location) {
		if (myLocationChangeListener != null) {
			myLocationChangeListener.onMyLocationChange(location);
		}
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	/**
	 * Only the title is shown and tapping it fires the info-window listener at once; real Maps
	 * draws the position and icon and needs the info window opened first.
	 */
	public Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker(options);
		TextView title = new TextView(view.getContext());
		title.setText(marker.getTitle());
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (infoWindowClickListener != null) {
					infoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		view.addView(title);
		return marker;
	}

	/**
	 * Zoom is stored unclamped, unlike real Maps, which keeps it within the map's zoom range.
	 */
	public void moveCamera(CameraUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		if (!Float.isNaN(update.zoom)) {
			zoom = update.zoom;
		}
	}

	/**
	 * Jumps at once, where real Maps animates.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return new CameraPosition(target, zoom);
	}
}
