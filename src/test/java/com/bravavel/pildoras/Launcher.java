package com.bravavel.pildoras;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in its host as Android's launcher does: SplashActivity from a MAIN/LAUNCHER
 * intent, then the services and screens the app asks for, with the clock running and the server
 * stand-in up. Prints each screen that opens and its texts. Run: mvn -q test -Dtest=Launcher
 */
public class Launcher extends AppTestBase {

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (Activity screen = launchFromLauncher(); screen != null; screen = next()) {
			print(screen);
			for (Intent service; (service = shadowOf(app).getNextStartedService()) != null;) {
				ResolveInfo info = app.getPackageManager().resolveService(service, 0);
				if (info != null) {
					System.out.println("service started: " + info.serviceInfo.name);
					Robolectric.buildService(Class.forName(info.serviceInfo.name)
							.asSubclass(Service.class), service).create().startCommand(0, 1);
				}
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		}
	}

	private static void print(Activity screen) {
		System.out.println("screen: " + screen.getClass().getSimpleName() + " "
				+ texts(screen.getWindow().getDecorView()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
		}
	}
}
