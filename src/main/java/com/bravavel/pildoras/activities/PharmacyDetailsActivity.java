/*
 * Shows one pharmacy, passed as the Serializable extra "pharmacy", with its name, city, phone and
 * address, a map marker at its coordinates and a call button. setMap chooses between the map and
 * an error background depending on the network, then adds the marker and centers the camera.
 * Tapping the map frame runs setMap again. The left top-bar button goes back.
 */
package com.bravavel.pildoras.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.meldevan.urufarma.R;
import com.bravavel.pildoras.model.Pharmacy;

public class PharmacyDetailsActivity extends MenuActivity {
  private Button callButton;

  private TextView nameLbl;
  private TextView cityLbl;
  private TextView phoneLbl;
  private TextView addressLbl;
  private FrameLayout frameLayoutMap;

  private SupportMapFragment mapFragment;

  private Pharmacy pharmacy;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.init();
  }

  private void init() {
    // Requires the launching intent to carry extras holding a Pharmacy under "pharmacy", as
    // PharmaciesActivity provides.
    this.pharmacy = (Pharmacy)this.getIntent().getExtras().getSerializable("pharmacy");

    this.topBar.setBackgroundResource(R.drawable.navbar_farmacias);
    this.rightButton.setImageResource(R.drawable.btnsorpresa_farmacias);
    this.sectionImageView.setImageResource(R.drawable.title_farmacias);

    View view = this.getLayoutInflater().inflate(R.layout.pharmacy_details, null);
    this.mapFragment =
        (SupportMapFragment)this.getSupportFragmentManager().findFragmentById(R.id.map);

    this.nameLbl = (TextView)view.findViewById(R.id.name);
    this.cityLbl = (TextView)view.findViewById(R.id.city);
    this.phoneLbl = (TextView)view.findViewById(R.id.phone);
    this.addressLbl = (TextView)view.findViewById(R.id.address);

    this.callButton = (Button)view.findViewById(R.id.callButton);

    this.frameLayoutMap = (FrameLayout)view.findViewById(R.id.frameLayoutMap);

    this.body.addView(view);

    this.callButton.setOnClickListener(new CallListener());
    this.frameLayoutMap.setOnClickListener(new AttemptAgainListener());

    this.nameLbl.setText(this.pharmacy.name);
    this.cityLbl.setText(this.pharmacy.city);
    this.phoneLbl.setText(this.pharmacy.phone);
    this.addressLbl.setText(this.pharmacy.address);

    this.setMap();
  }

  private void setMap() {
    // Without a network the map view is hidden and the frame behind it shows the error image. With
    // one, the map is shown and that background is cleared.
    if (!this.isNetworkAvailable()) {
      this.mapFragment.getView().setVisibility(View.GONE);
      this.frameLayoutMap.setBackgroundDrawable(this.getResources().getDrawable(
          R.drawable.ventanaerror_farmacias));
    } else {
      this.mapFragment.getView().setVisibility(View.VISIBLE);
      this.frameLayoutMap.setBackgroundDrawable(null);
    }

    // The map is configured in both branches, even when its view is hidden.
    GoogleMap map = this.mapFragment.getMap();
    map.setMyLocationEnabled(true);

    // Each call to setMap, including each tap on the frame, adds another marker at the same
    // position.
    map.addMarker(new MarkerOptions()
        .position(
            new LatLng(
                this.pharmacy.latitude,
                this.pharmacy.longitude))
        .title(
            this.pharmacy.name)
        .snippet(
            this.pharmacy.address)
        .icon(
            BitmapDescriptorFactory.fromResource(R.drawable.marcador_farmacias)));

    CameraUpdate center =
        CameraUpdateFactory.newLatLng(new LatLng(this.pharmacy.latitude, this.pharmacy.longitude));
    CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);

    map.moveCamera(center);
    map.animateCamera(zoom);
  }

  @Override
  protected void leftTopBarButtonClicked() {
    // Returns to the pharmacies screen, which stays in the back stack because it started this one
    // without finishing.
    onBackPressed();
  }

  private class AttemptAgainListener implements OnClickListener {
    @Override
    public void onClick(View v) {
      PharmacyDetailsActivity.this.setMap();
    }
  }

  private class CallListener implements OnClickListener {
    @Override
    public void onClick(View v) {
      try {
        // ACTION_CALL places the call directly rather than opening the dialer, using a URI such as
        // "tel:" followed by the stored phone text. If no activity handles it, the failure is only
        // logged.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + PharmacyDetailsActivity.this.pharmacy.phone));
        PharmacyDetailsActivity.this.startActivity(callIntent);
      } catch (ActivityNotFoundException activityException) {
        Log.e("helloandroid dialing example", "Call failed", activityException);
      }
    }
  }
}
