package com.bravavel.pildoras.activities;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;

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

	/**
	 * This support library inflates fragment tags only through the three-argument onCreateView;
	 * newer platforms hand them to this one, for their own fragments.
	 */
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		if ("fragment".equals(name)) {
			return onCreateView(name, context, attrs);
		}
		return super.onCreateView(parent, name, context, attrs);
	}
}
