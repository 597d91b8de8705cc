/*
 * Robolectric tests of the pharmacy finder. A map centres on a simulated GPS fix and shows nearby
 * pharmacies as markers. A list groups pharmacies by nearest or by city, and a details screen has
 * a call button. Other tests cover how the screens behave with no network. Helpers feed a location
 * through the shadow location manager, reach the map fragment through the support fragment
 * manager, and read marker titles and list groups as text. Each step idles the main looper so that
 * posted work runs before the assertions.
 */
package com.bravavel.pildoras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.bravavel.pildoras.activities.PharmaciesActivity;
import com.bravavel.pildoras.activities.PharmacyDetailsActivity;
import com.bravavel.pildoras.model.Constants;
import com.bravavel.pildoras.model.Pharmacy;
import com.bravavel.pildoras.model.PharmacyGroup;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.meldevan.urufarma.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PharmaciesTest extends AppTestBase {

	/** The device's GPS reports a fix, as the map listens for it. */
	private static void locate(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		// simulateLocation hands the fix to the registered location listeners; idling runs
		// whatever they post.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SupportMapFragment map(Activity screen) {
		return (SupportMapFragment) ((FragmentActivity) screen).getSupportFragmentManager()
				.findFragmentById(R.id.map);
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a marker's info window and opens the screen it asks for. */
	private static Activity openMarker(Activity screen, String title) throws Exception {
		ArrayList<View> found = new ArrayList<View>();
		// Info windows are found by their text inside the map fragment's view, and the first match
		// is tapped.
		map(screen).getView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		return next();
	}

	/** The list's groups: title and number of pharmacies each. */
	private static String groups(Activity screen) {
		// Each group's header view is built through the adapter, so titles come from the rendered
		// header and counts from getChildrenCount; each group is written as title|count;.
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.expandableListView);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		String out = "";
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			out += texts(adapter.getGroupView(i, false, null, list)) + adapter.getChildrenCount(i) + ";";
		}
		return out;
	}

	private static int shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility();
	}

	@Test
	public void mapCentresOnTheLocationWithTheNearbyPharmacies() {
		Activity screen = launch(PharmaciesActivity.class);
		// A fix in Montevideo; the map is expected to centre on it exactly.
		locate(-34.9060, -56.1880);
		CameraPosition camera = map(screen).getMap().getCameraPosition();
		assertEquals(-34.9060, camera.target.latitude, 1e-6);
		assertEquals(-56.1880, camera.target.longitude, 1e-6);
		// Zoom is compared with a delta of 0, so it must be exactly 15.
		assertEquals(15, camera.zoom, 0);
		// Salto, 425 km away, is outside the search box.
		assertEquals("Farmacia Los Aromos|Farmacia Del Parque|Farmacia San Telmo|Farmacia La Estacion|",
				texts(map(screen).getView()));
	}

	@Test
	public void listShowsNearestFirstOrByCity() {
		Activity screen = launch(PharmaciesActivity.class);
		// The fix is placed where La Estacion shows 0.0 km, so it heads the nearest-first list.
		locate(-34.7300, -56.2190);
		click(screen, R.id.listButton);
		String nearest = groups(screen);
		assertEquals("Farmacia La Estacion (0.0 km)|1;", nearest.substring(0, nearest.indexOf(';') + 1));
		// Distances are stripped to check the order alone; in the nearest view, each group holds
		// one pharmacy.
		assertEquals("Farmacia La Estacion|1;Farmacia Los Aromos|1;Farmacia Del Parque|1;Farmacia San Telmo|1;",
				nearest.replaceAll(" \\([0-9.]+ km\\)", ""));
		((Spinner) screen.findViewById(R.id.spinner)).setSelection(1);
		// Spinner position 1 switches to grouping by city; idling lets the selection callback
		// rebuild the list.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Montevideo|3;Las Piedras|1;Salto|1;", groups(screen));
	}

	@Test
	public void groupingByCityJoinsPharmaciesApart() {
		ArrayList<Pharmacy> pharmacies = new ArrayList<Pharmacy>();
		// The two Montevideo pharmacies have Salto between them, which checks that grouping joins
		// members that are not adjacent.
		for (String city : Arrays.asList("Montevideo", "Salto", "Montevideo")) {
			pharmacies.add(new Pharmacy());
			pharmacies.get(pharmacies.size() - 1).city = city;
		}
		ArrayList<PharmacyGroup> groups = Constants.getPharmaciesInGroup(pharmacies);
		assertEquals(2, groups.size());
		// This group keeps the input order, first and third, and the groups appear in the order
		// their cities are first met.
		assertEquals(Arrays.asList(pharmacies.get(0), pharmacies.get(2)), groups.get(0).pharmacies);
		assertEquals("Salto", groups.get(1).city);
	}

	@Test
	public void nearestListBeforeAnyLocationShowsNoResultsAndMapButtonGoesBack() {
		Activity screen = launch(PharmaciesActivity.class);
		// No fix has been given, so the nearest list has nothing to show and the no-results view
		// takes its place.
		click(screen, R.id.listButton);
		assertEquals(View.VISIBLE, shown(screen, R.id.noFramacias));
		assertEquals(View.GONE, shown(screen, R.id.listLayout));
		// Switching back to the map hides the no-results view again.
		click(screen, R.id.mapButton);
		assertEquals(View.VISIBLE, shown(screen, R.id.mapLayout));
		assertEquals(View.GONE, shown(screen, R.id.noFramacias));
	}

	@Test
	public void markerOpensDetailsWhoseCallButtonDials() throws Exception {
		Activity screen = launch(PharmaciesActivity.class);
		locate(-34.9060, -56.1880);
		Activity details = openMarker(screen, "Farmacia San Telmo");
		// The details header reads name, city, phone, address and the call label, in that order.
		assertEquals("Farmacia San Telmo|Montevideo|2000 0003|Calle San Telmo 890|"
				+ details.getString(R.string.call) + "|", texts((View) details.findViewById(R.id.name).getParent()));
		assertEquals("Farmacia San Telmo|", texts(map(details).getView()));
		// With the network up, the map frame has no background; the offline test shows an error
		// image there instead.
		assertNull(details.findViewById(R.id.frameLayoutMap).getBackground());
		details.findViewById(R.id.callButton).performClick();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The phone text goes into the tel: URI as shown, space included.
		assertEquals("tel:2000 0003", call.getDataString());
	}

	@Test
	public void offlineMapsHideUntilTheNetworkIsBack() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored later in the test.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// A null active network is what the screens see as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Activity screen = launch(PharmaciesActivity.class);
		locate(-34.9060, -56.1880);
		Activity details = openMarker(screen, "Farmacia Los Aromos");
		// Offline, the details map is hidden and its frame shows an error image.
		assertEquals(View.GONE, map(details).getView().getVisibility());
		assertEquals(R.drawable.ventanaerror_farmacias, shadowOf(
				details.findViewById(R.id.frameLayoutMap).getBackground()).getCreatedFromResId());
		// Retrying while still offline keeps the list screen's map hidden.
		click(screen, R.id.attemptAgain);
		assertEquals(View.GONE, map(screen).getView().getVisibility());
		// The hidden map leaves the message behind it.
		assertEquals(R.drawable.msj_farmacias, shadowOf(
				screen.findViewById(R.id.mapLayout).getBackground()).getCreatedFromResId());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// With the network back, retrying shows the map; on details, tapping the frame itself
		// retries.
		click(screen, R.id.attemptAgain);
		assertEquals(View.VISIBLE, map(screen).getView().getVisibility());
		click(details, R.id.frameLayoutMap);
		assertEquals(View.VISIBLE, map(details).getView().getVisibility());
	}
}
