package com.bravavel.pildoras.activities;

import android.support.v4.app.FragmentActivity;

import com.flurry.android.FlurryAgent;

/**
 * Starts an analytics session in onStart and ends it in onStop, for every subclass.
 */
public class BaseActivity extends FragmentActivity {
	public static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, FLURRY_KEY);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
