package com.bravavel.pildoras;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravavel.pildoras.activities.SplashActivity;
import com.bravavel.pildoras.alarm.AlertListHandler;
import com.bravavel.pildoras.model.ActivityManager;
import com.bravavel.pildoras.model.App;
import com.bravavel.pildoras.model.AppData;
import com.bravavel.pildoras.model.Constants;
import com.bravavel.pildoras.model.PillType;
import com.bravavel.pildoras.stub.ServerStandIn;
import com.android.internal.telephony.ISms;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * Does the host's part for the tests: a fresh app state, the server stand-in on the port the
 * servers' settings name, and starting the activities the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void freshApp() throws Exception {
		// The app keeps its model in statics, which outlive a test in Robolectric's sandbox.
		setStatic(AppData.class, "instance", null);
		setStatic(AlertListHandler.class, "alerts", null);
		setStatic(ActivityManager.class, "activities", null);
		App.setActivity(null);
		ServerStandIn.start(Integer.parseInt(System.getProperty("pildoras.server").replaceAll(".*:", "")));
		ServerStandIn.clear();
		// The phone's SMS service, which Robolectric lacks: each answer is 0, false or none.
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(
				ISms.class.getClassLoader(), new Class<?>[] { ISms.class }, (proxy, method, args) ->
				method.getName().equals("asBinder") ? new Binder() : MethodHandles.zero(method.getReturnType()).invoke()));
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** The sound player that a screen keeps in its field mp. */
	static ShadowMediaPlayer player(Activity screen) throws Exception {
		Field mp = screen.getClass().getDeclaredField("mp");
		mp.setAccessible(true);
		return shadowOf((MediaPlayer) mp.get(screen));
	}

	/** Starts the app as Android's launcher does. */
	protected static SplashActivity launchFromLauncher() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return launch(SplashActivity.class, intent);
	}

	protected static <T extends Activity> T launch(Class<T> type) {
		return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the activity the app asked for last, as Android would; null when none. */
	protected static Activity next() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Lets the main looper run, waiting up to 10 s for background work to report. */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Settings as the settings screen saves them: a pill type, a start date and a sound. */
	protected static PillType saveSettings(int pill, Calendar start) {
		PillType type = Constants.getDefaultPills().get(pill);
		AppData data = AppData.getInstance();
		data.setSelectedPillType(type);
		data.setStartPillDate(start);
		data.setSound(com.meldevan.urufarma.R.raw.campanitas);
		data.setSoundPos(1);
		AppData.saveData();
		return type;
	}

	protected static Calendar daysFromToday(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return c;
	}

	/** The texts a view shows, in order, joined by "|". */
	protected static String texts(View view) {
		StringBuilder out = new StringBuilder();
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			out.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}
}
