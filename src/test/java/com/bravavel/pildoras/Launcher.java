package com.bravavel.pildoras;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.bravavel.pildoras.activities.SplashActivity;
import com.bravavel.pildoras.stub.ServerStandIn;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in its host as Android's launcher does: SplashActivity from a MAIN/LAUNCHER
 * intent, then the services and screens the app asks for, with the clock running. Prints each
 * screen that opens and its texts. Run: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void launch() throws Exception {
		ServerStandIn.start(Integer.parseInt(System.getProperty("pildoras.server").replaceAll(".*:", "")));
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Activity screen = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		while (screen != null) {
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
			intent = shadowOf(app).getNextStartedActivity();
			screen = intent == null ? null : Robolectric.buildActivity(Class.forName(
					intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
		}
		ServerStandIn.stop();
	}

	private static void print(Activity screen) {
		System.out.println("screen: " + screen.getClass().getSimpleName() + " "
				+ AppTestBase.texts(screen.getWindow().getDecorView()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + AppTestBase.texts(dialog.getWindow().getDecorView()));
		}
	}
}
