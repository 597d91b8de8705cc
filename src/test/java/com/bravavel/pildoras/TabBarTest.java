/*
 * Robolectric tests of the bottom bar on section screens. Each tab must open its section and
 * finish the screens before it. The surprise button must show the unread count, refresh it after a
 * push arrives while the screen is paused, and open the list without finishing the screen. The bar
 * must hide while the content is squeezed as if by a keyboard. Every test first saves settings
 * through the base helper before launching CalendarActivity.
 */
package com.bravavel.pildoras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.bravavel.pildoras.activities.CalendarActivity;
import com.bravavel.pildoras.activities.HealthActivity;
import com.bravavel.pildoras.activities.PharmaciesActivity;
import com.bravavel.pildoras.activities.PillListActivity;
import com.bravavel.pildoras.activities.QuerysActivity;
import com.bravavel.pildoras.activities.SettingsActivity;
import com.bravavel.pildoras.activities.SurprisesActivity;
import com.bravavel.pildoras.model.AppData;
import com.bravavel.pildoras.model.Surprise;
import com.meldevan.urufarma.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TabBarTest extends AppTestBase {

	@Test
	public void eachTabOpensItsSectionAndFinishesTheScreensBefore() throws Exception {
		saveSettings(2, daysFromToday(-3));
		int[] tabs = { R.id.pill_list, R.id.health, R.id.querys, R.id.map, R.id.calendar };
		Class<?>[] sections = { PillListActivity.class, HealthActivity.class, QuerysActivity.class,
				PharmaciesActivity.class, CalendarActivity.class };
		// The starting screen is kept so that each hop can check that it was finished too, not
		// only the screen just left.
		Activity first = launch(CalendarActivity.class), screen = first;
		for (int i = 0; i < tabs.length; i++) {
			Activity before = screen;
			before.findViewById(tabs[i]).performClick();
			screen = next();
			assertEquals(sections[i], screen.getClass());
			assertTrue(before.isFinishing() && first.isFinishing());
		}
	}

	@Test
	public void theSurpriseButtonShowsTheUnreadCountAndOpensTheList() throws Exception {
		saveSettings(2, daysFromToday(-3));
		View badge = launch(CalendarActivity.class).findViewById(R.id.surprisesTextView);
		// With no surprises, the badge is hidden.
		assertEquals(View.GONE, badge.getVisibility());

		// The surprises are added straight into AppData, and a new calendar screen is launched to
		// read the count.
		AppData.getInstance().addSurprise(new Surprise());
		AppData.getInstance().addSurprise(new Surprise());
		Activity calendar = launch(CalendarActivity.class);
		// "2|" is the badge text as the texts helper renders it.
		assertEquals("2|", texts(calendar.findViewById(R.id.surpriseLayout)));
		calendar.findViewById(R.id.surpriseLayout).performClick();
		assertEquals(SurprisesActivity.class, next().getClass());
		// Unlike the tabs, the surprise button leaves the calendar open.
		assertFalse(calendar.isFinishing());
	}

	@Test
	public void theBadgeShowsWhenAPushArrivesWhileTheScreenIsPaused() {
		saveSettings(2, daysFromToday(-3));
		ActivityController<CalendarActivity> calendar = Robolectric.buildActivity(CalendarActivity.class).setup();
		View surprise = calendar.get().findViewById(R.id.surpriseLayout);
		// Before any push, the surprise layout shows no text.
		assertEquals("", texts(surprise));
		calendar.pause();
		SurprisesTest.push("Promo");
		// Only resume can refresh the badge, because the push arrived while the screen was paused.
		calendar.resume();
		assertEquals("1|", texts(surprise));
	}

	@Test
	public void theBarHidesWhileTheKeyboardShows() {
		saveSettings(2, daysFromToday(-3));
		Activity calendar = launch(CalendarActivity.class);
		View content = calendar.findViewById(android.R.id.content), bar = calendar.findViewById(R.id.bottomBar);
		int width = content.getWidth(), height = content.getHeight();
		// Halving the height mimics a keyboard shrinking the content, and the bar must hide.
		// Restoring the full height must show the bar again.
		layout(content, width, height / 2);
		assertEquals(View.GONE, bar.getVisibility());
		layout(content, width, height);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Settings hides its bar, and no keyboard change has shown it.
		assertEquals(View.GONE, launch(SettingsActivity.class).findViewById(R.id.bottomBar).getVisibility());
	}

	private static void layout(View view, int width, int height) {
		// EXACTLY specs force the measured size to be the given width and height.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(view.getLeft(), view.getTop(), view.getLeft() + width, view.getTop() + height);
	}
}
