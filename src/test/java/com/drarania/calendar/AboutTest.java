/*
 * Drives the about tab under Robolectric, checking the absolute positions its views get from the
 * screen size and the view intents its taps start. openAbout launches the app, taps the third
 * bottom tab and waits for the about layout; place reads a view's AbsoluteLayout position; clicked
 * taps a view and returns the next intent started on the application, or null. The second test
 * writes the online_config shared preferences, and it must commit them before openAbout runs.
 */
package com.drarania.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class AboutTest extends AppTestBase {

	private AboutSatActivity openAbout() {
		Calendar calendar = launch();
		calendar.findViewById(R.id.bom_menu_ad).performClick();
		AboutSatActivity about = (AboutSatActivity) current(calendar);
		// The heights and positions read later belong to laid-out views, so the test waits until
		// the about layout is shown.
		waitFor(() -> about.findViewById(R.id.about_layout).isShown());
		return about;
	}

	private static AbsoluteLayout.LayoutParams place(AboutSatActivity about, int id) {
		return (AbsoluteLayout.LayoutParams) about.findViewById(id).getLayoutParams();
	}

	private static Intent clicked(AboutSatActivity about, int id) {
		about.findViewById(id).performClick();
		// getNextStartedActivity removes the intent it returns, so each call sees only what its
		// own tap started, and null means the tap started nothing.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void pageLaysOutAndLinksToWeiboAndFeedback() {
		AboutSatActivity about = openAbout();
		// The expected x values split what is left of the width after 160 and 60 into three equal
		// parts; e.g. ScreenWidth 480 gives (480-220)/3 = 86, so the logo sits at 86 and the weibo
		// view at 160+86*2 = 332.
		int gap = (Calendar.ScreenWidth - 160 - 60) / 3;
		assertEquals(gap, place(about, R.id.about_logo).x);
		assertEquals(5, place(about, R.id.about_logo).y);
		assertEquals(160 + (Calendar.ScreenWidth - 160 - 60) / 3 * 2, place(about, R.id.about_weibo).x);
		assertEquals(5, place(about, R.id.about_weibo).y);
		assertEquals((Calendar.ScreenWidth - 160) / 2, place(about, R.id.about_fk).x);
		// The content height drops a 98/920 share of the screen height in integer steps; e.g. 800
		// gives 800 - 78400/920 = 800 - 85 = 715.
		int contentH = Calendar.ScreenHeight - Calendar.ScreenHeight * 98 / 920;
		View powered = about.findViewById(R.id.about_powered_tv);
		View sat = about.findViewById(R.id.about_sat_tv);
		// The powered text ends at the content bottom, the sat text sits right above it and the
		// feedback view 48 above that, so a height change in either text moves all three.
		assertEquals(contentH - powered.getHeight(), place(about, R.id.about_powered_tv).y);
		assertEquals(place(about, R.id.about_powered_tv).y - sat.getHeight(), place(about, R.id.about_sat_tv).y);
		assertEquals(place(about, R.id.about_sat_tv).y - 48, place(about, R.id.about_fk).y);

		Intent weibo = clicked(about, R.id.about_weibo);
		assertEquals(Intent.ACTION_VIEW, weibo.getAction());
		assertEquals("http://weibo.com/sample_studio", weibo.getDataString());
		assertNull(clicked(about, R.id.about_fk));
		// with no online config the images stay empty and lead nowhere
		assertNull(((ImageView) about.findViewById(R.id.about_imageView1)).getDrawable());
		assertNull(clicked(about, R.id.about_imageView1));
	}

	@Test
	public void adImagesComeFromTheOnlineConfig() {
		SharedPreferences.Editor config = RuntimeEnvironment.getApplication()
				.getSharedPreferences("online_config", Context.MODE_PRIVATE).edit();
		// A file URI of the app's own icon gives each ad a loadable image without any network.
		String image = new File("src/main/res/drawable/icon.png").toURI().toString();
		for (int i = 1; i <= 3; i++) {
			config.putString("adSource" + i, image);
			config.putString("adDestination" + i, "http://127.0.0.1/ad" + i);
		}
		config.commit();
		AboutSatActivity about = openAbout();
		int[] images = { R.id.about_imageView1, R.id.about_imageView2, R.id.about_imageView3 };
		for (int i = 0; i < 3; i++) {
			ImageView view = about.findViewById(images[i]);
			// The drawable shows up only after the main looper has run, so each image is polled
			// through waitFor before its size is read.
			waitFor(() -> view.getDrawable() != null);
			assertTrue(view.getDrawable().getIntrinsicWidth() > 0);
			// Image i opens adDestination i+1, because the config keys count from 1.
			assertEquals("http://127.0.0.1/ad" + (i + 1), clicked(about, images[i]).getDataString());
		}
	}
}
