/*
 * Checks that the splash, launched as the launcher would under phone or under tablet qualifiers,
 * opens the matching NewsActivity and that a post title served by the content server is shown.
 * start lets three seconds pass on top of the four AppHost.home already waits, so the posts have
 * time to load.
 */
package com.dorlador.gq.india;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import host.AppHost;

/** Job 1: the splash leads to the phone or the tablet home, by the screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void servers() {
		AppHost.startServers();
	}

	private Activity start(boolean tablet) {
		Activity home = AppHost.home(tablet, null, null);
		AppHost.pass(Duration.ofSeconds(3));
		return home;
	}

	@Test
	public void phoneStartsAtThePhoneHomeWithServerPosts() {
		Activity home = start(false);
		assertEquals(com.dorlador.gq.india.activity.NewsActivity.class, home.getClass());
		assertTrue(AppHost.visibleTexts(home).contains("LINEN SHIRTS FOR THE MONSOON"));
	}

	@Test
	public void tabletStartsAtTheTabletHomeWithServerPosts() {
		Activity home = start(true);
		assertEquals(com.dorlador.gq.india.activity.tablet.NewsActivity.class, home.getClass());
		assertTrue(AppHost.visibleTexts(home).contains("LINEN SHIRTS FOR THE MONSOON"));
	}
}
