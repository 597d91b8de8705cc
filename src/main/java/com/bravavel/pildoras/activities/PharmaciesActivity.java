/*
 * Shows pharmacies from the local SQLite database farmacias.db, either on a Google map or in a
 * list. On create it reads the last known GPS fix, inflates the pharmacies layout into the
 * inherited body and sets up the map. The first my-location update then centers the camera, loads
 * the pharmacies inside a box around that fix into the pharmacies field and adds one marker per
 * result. The list and map buttons swap the two layouts. The list spinner picks either a sorted
 * view of the nearby pharmacies or a grouped view of every row in the table. Tapping a marker's
 * info window opens the details screen for the pharmacy whose name matches the marker title.
 */
package com.bravavel.pildoras.activities;

import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.meldevan.urufarma.R;
import com.bravavel.pildoras.adapters.GroupedPharmaciesAdapter;
import com.bravavel.pildoras.adapters.SortedPharmaciesAdapter;
import com.bravavel.pildoras.model.Constants;
import com.bravavel.pildoras.model.DBHelper;
import com.bravavel.pildoras.model.Pharmacy;
import com.bravavel.pildoras.model.PharmacyGroup;

import java.util.ArrayList;
import java.util.Iterator;

public class PharmaciesActivity extends MenuActivity {
  private SupportMapFragment mapFragment;

  private FrameLayout mapLayout;
  private LinearLayout listLayout;

  /**
   * Distance in meters, because calculateDerivedPosition uses the Earth radius in meters. 50000 is
   * 50 km, and the box query uses 1.1 times that, which is 55 km.
   */
  public static final int MAX_DISTANCE = 50000;

  private Button listButton;
  private Button mapButton;

  /**
   * Starts as the last known GPS fix, which is null when the device has none. It is replaced by
   * the first my-location update from the map.
   */
  private Location currentLocation;

  DBHelper dbHelper;

  /**
   * Stays empty until the first location update loads the nearby rows. Until then the sorted
   * option shows the no-results panel and info-window taps find no match.
   */
  private ArrayList<Pharmacy> pharmacies;
  private ExpandableListView expandableListView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.dbHelper = new DBHelper(this, "farmacias.db");
    this.pharmacies = new ArrayList<Pharmacy>();
    this.init();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // The open in onStart pairs with the close in onStop. Each query method also opens and closes
    // the helper itself.
    this.dbHelper.open();
  }

  @Override
  protected void onStop() {
    super.onStop();
    this.dbHelper.close();
  }

  private Spinner spinner;
  private RelativeLayout noResults;
  private Button attemptButton;
  
  private void init() {
    LocationManager locationManager = (LocationManager)this.getSystemService(LOCATION_SERVICE);
    this.currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

    this.topBar.setBackgroundResource(R.drawable.navbar_farmacias);
    this.rightButton.setImageResource(R.drawable.btnsorpresa_farmacias);
    this.sectionImageView.setImageResource(R.drawable.title_farmacias);
    this.leftButton.setVisibility(View.GONE);
    this.bottomBarMap.setImageResource(R.drawable.tabbaricon_farmacias_on);

    View view = this.getLayoutInflater().inflate(R.layout.pharmacies, null);
    this.mapFragment =
        (SupportMapFragment)this.getSupportFragmentManager().findFragmentById(R.id.map);

    this.mapLayout = (FrameLayout)view.findViewById(R.id.mapLayout);
    this.listLayout = (LinearLayout)view.findViewById(R.id.listLayout);
    this.noResults = (RelativeLayout)view.findViewById(R.id.noFramacias);
    this.listButton = (Button)view.findViewById(R.id.listButton);
    this.mapButton = (Button)view.findViewById(R.id.mapButton);
    this.attemptButton = (Button)view.findViewById(R.id.attemptAgain);
    this.spinner = (Spinner)view.findViewById(R.id.spinner);
    this.expandableListView = (ExpandableListView)view.findViewById(R.id.expandableListView);

    this.body.addView(view);

    // With no network the map view is hidden. The attempt-again button can show it again later.
    if (!this.isNetworkAvailable()) {
      this.mapFragment.getView().setVisibility(View.GONE);
    }

    SetMapThread setMapThread = new SetMapThread();
    // run() is called directly, so the map setup happens on this (UI) thread; no new thread is
    // started.
    setMapThread.run();

    this.setListeners();
  }

  private void setListeners() {
    this.listButton.setOnClickListener(new ListListener());
    this.mapButton.setOnClickListener(new MapListener());
    this.attemptButton.setOnClickListener(new AttemptAgainListener());
  }

  /**
   * A latitude/longitude pair in degrees. Its fields are private but are read directly by the
   * enclosing class.
   */
  public static class MyPoint {
    private double latitude;
    private double longitude;

    public MyPoint(double latitude, double longitude) {
      super();
      this.latitude = latitude;
      this.longitude = longitude;
    }
  }

  /**
   * The box center is taken from currentLocation, which must be non-null. Points are derived 55 km
   * to the north (0°), east (90°), south (180°) and west (270°). Rows are kept only when lat lies
   * strictly between the south and north points and long strictly between the west and east
   * points. For example, at a center on the equator 55 km is about 0.4946°, so lat must fall
   * inside (-0.4946, 0.4946).
   */
  public ArrayList<Pharmacy> getAllPharmacies(Double latitude, Double longitude) {
    ArrayList<Pharmacy> listaFarmacias = new ArrayList<Pharmacy>();

    MyPoint center =
        new MyPoint(this.currentLocation.getLatitude(), this.currentLocation.getLongitude());
    MyPoint p1 = calculateDerivedPosition(center, MAX_DISTANCE * 1.1, 0);
    MyPoint p2 = calculateDerivedPosition(center, MAX_DISTANCE * 1.1, 90);
    MyPoint p3 = calculateDerivedPosition(center, MAX_DISTANCE * 1.1, 180);
    MyPoint p4 = calculateDerivedPosition(center, MAX_DISTANCE * 1.1, 270);

    this.dbHelper.open();
    String selection =
        "SELECT * FROM farmacias WHERE ((lat > " + String.valueOf(p3.latitude) + " AND lat < "
            + String.valueOf(p1.latitude) + ") AND (long < " + String.valueOf(p2.longitude)
            + " AND long > " + String.valueOf(p4.longitude) + "))";

    Cursor cursor = this.dbHelper.getDB().rawQuery(selection, null);
    cursor.moveToFirst();
    int id = 0;
    // When there are no matching rows the cursor is already after the last row, so the loop is
    // skipped and an empty list is returned.
    while (!cursor.isAfterLast()) {
      Pharmacy nuevaFarmacia = createPharmacy(cursor, id);
      listaFarmacias.add(nuevaFarmacia);
      cursor.moveToNext();
    }
    cursor.close();
    this.dbHelper.close();
    return listaFarmacias;
  }

  /**
   * Computes the great-circle destination on a sphere of radius 6371 km. The range is in meters
   * and the bearing is in degrees clockwise from north. For example, from (0, 0) with range 55000
   * and bearing 90: the angular distance is about 0.008633 rad, lat = asin(0) = 0, and dlon =
   * atan2(sin 0.008633, cos 0.008633) ≈ 0.008633 rad, which gives a longitude of about 0.4946°.
   */
  public static MyPoint calculateDerivedPosition(MyPoint point, double range, double bearing) {
    double EarthRadius = 6371000; // m

    double latA = Math.toRadians(point.latitude);
    double lonA = Math.toRadians(point.longitude);
    double angularDistance = range / EarthRadius;
    double trueCourse = Math.toRadians(bearing);

    double lat = Math.asin(
        Math.sin(latA) * Math.cos(angularDistance) +
            Math.cos(latA) * Math.sin(angularDistance)
                * Math.cos(trueCourse));

    double dlon = Math.atan2(
        Math.sin(trueCourse) * Math.sin(angularDistance)
            * Math.cos(latA),
        Math.cos(angularDistance) - Math.sin(latA) * Math.sin(lat));

    // Shifting by π before the modulo and back after wraps longitudes that pass 180°. For example,
    // 179.8° + 0.5° gives 360.3° % 360° - 180°, which is -179.7°.
    double lon = ((lonA + dlon + Math.PI) % (Math.PI * 2))
        - Math.PI;

    lat = Math.toDegrees(lat);
    lon = Math.toDegrees(lon);

    MyPoint newPoint = new MyPoint(lat, lon);

    return newPoint;
  }

  private Pharmacy createPharmacy(Cursor cursor, int id) {
    Pharmacy nuevaFarmacia = new Pharmacy();
    try {
      // Columns are read by position, so this relies on the table's column order: name, address,
      // city, phone, country, lat, long. A null text column reads as "".
      nuevaFarmacia.name = cursor.isNull(0) ? "" : new String(cursor.getString(0).getBytes(), "UTF-8");
      nuevaFarmacia.address = cursor.isNull(1) ? "" : new String(cursor.getString(1).getBytes(), "UTF-8");
      nuevaFarmacia.city = cursor.isNull(2) ? "" : new String(cursor.getString(2).getBytes(), "UTF-8");
      nuevaFarmacia.phone = cursor.isNull(3) ? "" : new String(cursor.getString(3).getBytes(), "UTF-8");
      nuevaFarmacia.country = cursor.isNull(4) ? "" : new String(cursor.getString(4).getBytes(), "UTF-8");
      nuevaFarmacia.latitude = cursor.getFloat(5);
      nuevaFarmacia.longitude = cursor.getFloat(6);
    } catch (Exception e) {

    }
    return nuevaFarmacia;
  }

  /**
   * Reads every row without any location filter; the grouped list view uses it.
   */
  public ArrayList<Pharmacy> getAllPharmacies() {
    ArrayList<Pharmacy> listaFarmacias = new ArrayList<Pharmacy>();
    this.dbHelper.open();
    String selection = "SELECT * FROM farmacias";
    Cursor cursor = this.dbHelper.getDB().rawQuery(selection, null);
    cursor.moveToFirst();
    int id = 0;
    while (!cursor.isAfterLast()) {
      Pharmacy nuevaFarmacia = createPharmacy(cursor, id);
      listaFarmacias.add(nuevaFarmacia);
      cursor.moveToNext();
    }
    cursor.close();
    this.dbHelper.close();
    return listaFarmacias;
  }

  private class AttemptAgainListener implements OnClickListener {
    @Override
    public void onClick(View v) {
      // Only shows the map view again, and only when a network is reported. Otherwise nothing
      // changes.
      if (PharmaciesActivity.this.isNetworkAvailable()) {
        PharmaciesActivity.this.mapFragment.getView().setVisibility(View.VISIBLE);
      }
    }
  }

  private class ListListener implements OnClickListener {
    @Override
    public void onClick(View v) {
      PharmaciesActivity.this.listButton.setBackgroundResource(R.drawable.btnlista_on_farmacias);
      PharmaciesActivity.this.mapButton.setBackgroundResource(R.drawable.btnmapa_off_farmacias);
      PharmaciesActivity.this.mapLayout.setVisibility(View.GONE);
      PharmaciesActivity.this.listLayout.setVisibility(View.VISIBLE);

      // The spinner's adapter is rebuilt on each tap. Position 0 selects the sorted list and any
      // other position selects the grouped list, as handled in SelectedListener.
      String[] options =
          PharmaciesActivity.this.getResources().getStringArray(R.array.pharmacies_orders);
      ArrayAdapter<String> adapter =
          new ArrayAdapter<String>(PharmaciesActivity.this, android.R.layout.simple_spinner_item,
              Constants.toArrayList(options));
      adapter.setDropDownViewResource(R.layout.cell_picker);
      PharmaciesActivity.this.spinner.setAdapter(adapter);
      PharmaciesActivity.this.spinner.setOnItemSelectedListener(new SelectedListener());
    }
  }

  private class SelectedListener implements OnItemSelectedListener {
    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
      if (position == 0) {
        PharmaciesActivity.this.enableSortedListView();
      } else {
        PharmaciesActivity.this.enableGroupedListView();
      }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

  }

  private void enableGroupedListView() {
    // Groups every pharmacy in the table, not just the nearby ones held in the pharmacies field.
    ArrayList<PharmacyGroup> pharmacies = Constants.getPharmaciesInGroup(this.getAllPharmacies());
    GroupedPharmaciesAdapter adapter = new GroupedPharmaciesAdapter(this, pharmacies);
    this.expandableListView.setAdapter(adapter);
  }

  private void enableSortedListView() {
    // An empty nearby list, whether from no location update yet or no row inside the box, swaps
    // the list for the no-results panel. MapListener hides that panel again.
    if (this.pharmacies.isEmpty()) {
      this.listLayout.setVisibility(View.GONE);
      this.noResults.setVisibility(View.VISIBLE);
    } else {
      SortedPharmaciesAdapter adapter =
          new SortedPharmaciesAdapter(this, this.pharmacies, this.currentLocation);
      this.expandableListView.setAdapter(adapter);
    }
  }

  private class MapListener implements OnClickListener {
    @Override
    public void onClick(View v) {
      PharmaciesActivity.this.listButton.setBackgroundResource(R.drawable.btnlista_off_farmacias);
      PharmaciesActivity.this.mapButton.setBackgroundResource(R.drawable.btnmapa_on_farmacias);
      PharmaciesActivity.this.mapLayout.setVisibility(View.VISIBLE);
      PharmaciesActivity.this.noResults.setVisibility(View.GONE);
      PharmaciesActivity.this.listLayout.setVisibility(View.GONE);
    }
  }

  @Override
  protected void leftTopBarButtonClicked() {

  }

  private class SetMapThread extends Thread {
    @Override
    public void run() {
      // getMap returns null when the map is not available. In that case no listener is attached
      // and no markers are ever added.
      GoogleMap map = PharmaciesActivity.this.mapFragment.getMap();

      if (map != null) {
        PharmaciesActivity.this.mapLayout.setBackgroundResource(R.drawable.msj_farmacias);
        map.setMyLocationEnabled(true);

        map.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
          @Override
          public void onInfoWindowClick(Marker marker) {
            // Every pharmacy whose name equals the marker title starts a details screen, so
            // duplicate names open several screens.
            Iterator<Pharmacy> iter = PharmaciesActivity.this.pharmacies.iterator();
            while (iter.hasNext()) {
              Pharmacy pharmacy = iter.next();
              if (pharmacy.name.equals(marker.getTitle())) {
                Intent i = new Intent(PharmaciesActivity.this, PharmacyDetailsActivity.class);
                i.putExtra("pharmacy", pharmacy);
                PharmaciesActivity.this.startActivity(i);
              }
            }
          }
        });

        map.setOnMyLocationChangeListener(new MyLocationChangedListener());
      }
    }
  }

  private class MyLocationChangedListener implements GoogleMap.OnMyLocationChangeListener {
    @Override
    public void onMyLocationChange(Location location) {
      GoogleMap map = PharmaciesActivity.this.mapFragment.getMap();
      // The listener removes itself, so centering, loading and adding markers happen only for the
      // first fix.
      map.setOnMyLocationChangeListener(null);
      CameraUpdate center =
          CameraUpdateFactory.newLatLng(new LatLng(
              location.getLatitude(),
              location.getLongitude()));
      CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);

      map.moveCamera(center);
      map.animateCamera(zoom);

      PharmaciesActivity.this.currentLocation = location;
      // Replaces the pharmacies list with the rows inside the box around this fix. One marker per
      // row is added below, and its title is what info-window clicks match on.
      PharmaciesActivity.this.pharmacies = PharmaciesActivity.this.getAllPharmacies(
          PharmaciesActivity.this.currentLocation.getLatitude(),
          PharmaciesActivity.this.currentLocation.getLongitude());
      Iterator<Pharmacy> iter = PharmaciesActivity.this.pharmacies.iterator();
      while (iter.hasNext()) {
        Pharmacy pharmacy = iter.next();
        map.addMarker(new MarkerOptions()
            .position(pharmacy.getLatLng())
            .title(pharmacy.name)
            .snippet(pharmacy.address)
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.marcador_farmacias)));
      }
    }
  }
}
