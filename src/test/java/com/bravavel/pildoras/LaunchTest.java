package com.bravavel.pildoras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.bravavel.pildoras.activities.SplashActivity;
import com.meldevan.urufarma.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LaunchTest extends AppTestBase {

	private SplashActivity launchFromLauncher() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return launch(SplashActivity.class, intent);
	}

	@Test
	public void firstLaunchShowsTheDisclaimer() {
		launchFromLauncher();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.disclaimerTitle),
				texts(dialog.getWindow().getDecorView()).split("\\|")[0]);
	}
}
