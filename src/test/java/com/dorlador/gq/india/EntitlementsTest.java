/*
 * Robolectric tests of the entitlements dialog on the phone. secondStart starts the home screen
 * twice and returns the dialog shown on the second start. tap, type and back then drive the
 * dialog's welcome, subscriber and coupon screens, and toastAfterServer waits for the toast that
 * the server's answer brings. The tests check which screen is current, the toasts shown, and when
 * closing starts the tutorial.
 */
package com.dorlador.gq.india;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.dorlador.gq.india.activity.BaseActivity;
import com.dorlador.gq.india.activity.HelpActivity;
import com.dorlador.gq.india.fragment.entitlement.EntitlementsFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import host.AppHost;

/** Job 20: the entitlements dialog (welcome, subscriber, coupon code, close), phone. */
@RunWith(RobolectricTestRunner.class)
public class EntitlementsTest {

	@BeforeClass
	public static void servers() {
		AppHost.startServers();
	}

	private static FragmentActivity start() {
		FragmentActivity home = (FragmentActivity) AppHost.home(false, null, null);
		AppHost.pass(Duration.ofSeconds(2));
		return home;
	}

	private static EntitlementsFragment dialog(FragmentActivity home) {
		// The dialog is found by its fragment tag, and the lookup gives null when no such fragment
		// is added.
		return (EntitlementsFragment) home.getSupportFragmentManager().findFragmentByTag("fragment_entitlements");
	}

	/** The dialog of a new user, shown on the second start (the first only sets the flag). */
	private static EntitlementsFragment secondStart() {
		assertNull(dialog(start()));
		FragmentActivity home = start();
		EntitlementsFragment dialog = dialog(home);
		assertNotNull(dialog);
		assertTrue(dialog.getDialog().isShowing());
		return dialog;
	}

	private static View tap(EntitlementsFragment dialog, int id) {
		View root = dialog.getDialog().getWindow().getDecorView();
		root.findViewById(id).performClick();
		AppHost.pass(Duration.ofMillis(300));
		// Returns the dialog's root view after the click, or null when the fragment no longer has
		// a dialog.
		return dialog.getDialog() == null ? null : dialog.getDialog().getWindow().getDecorView();
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	private static String toastAfterServer() {
		// Polls up to 300 times at 100 ms, about 30 seconds, for any toast, so callers reset
		// ShadowToast first when an earlier toast could answer instead.
		for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++)
			AppHost.pass(Duration.ofMillis(100));
		return ShadowToast.getTextOfLatestToast();
	}

	private static void back(EntitlementsFragment dialog) {
		dialog.getView().requestFocus();
		dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.pass(Duration.ofMillis(300));
	}

	@Test
	public void newUserSeesTheWelcomeOnTheSecondStart() {
		EntitlementsFragment dialog = secondStart();
		assertEquals(EntitlementsFragment.FRAGMENT_WELCOME, dialog.getCurrentFragment());
		assertTrue(AppHost.visibleTexts(dialog.getActivity()).contains("I AM A PRINT SUBSCRIBER"));
	}

	@Test
	public void subscriberAndCouponReachTheServerAndShowItsRefusal() {
		EntitlementsFragment dialog = secondStart();
		View root = tap(dialog, R.id.txt_already_subscriber);
		type(root, R.id.et_account_number, "100200");
		type(root, R.id.et_surname, "Rao");
		// The account number and surname go to the server, whose refusal comes back as a toast.
		tap(dialog, R.id.txt_continue);
		assertEquals("No subscription was found for this account.", toastAfterServer());

		back(dialog);
		// Cleared so the coupon answer is not mistaken for the subscriber one.
		ShadowToast.reset();
		root = tap(dialog, R.id.txt_coupon_code);
		type(root, R.id.et_coupon_code, "JUNE17");
		tap(dialog, R.id.txt_continue);
		assertEquals("This promo code is not valid.", toastAfterServer());
		// After the refusal, the dialog stays on the coupon screen.
		assertEquals(EntitlementsFragment.FRAGMENT_COUPON_CODE, dialog.getCurrentFragment());
	}

	/** The screen turned while the server answers: the answer, with no screen to show in, is dropped. */
	@Test
	public void anAnswerAfterTheScreenTurnedIsDropped() {
		EntitlementsFragment dialog = secondStart();
		View root = tap(dialog, R.id.txt_already_subscriber);
		type(root, R.id.et_account_number, "100200");
		type(root, R.id.et_surname, "Rao");
		// Clicked directly, with no pause, so the screen is recreated while the server is still
		// answering.
		root.findViewById(R.id.txt_continue).performClick();
		dialog.getActivity().recreate();
		AppHost.pass(Duration.ofSeconds(3));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyFieldsGiveTheAlertWithoutARequest() {
		EntitlementsFragment dialog = secondStart();
		View root = tap(dialog, R.id.txt_already_subscriber);
		type(root, R.id.et_account_number, "100200");
		// Only the account number is filled, so the empty-field alert shows at once, with no wait
		// for a server.
		tap(dialog, R.id.txt_continue);
		assertEquals(dialog.getString(R.string.alert_empty_field), ShadowToast.getTextOfLatestToast());
		// Now only the surname is filled, and the same alert must come again.
		type(root, R.id.et_account_number, "");
		type(root, R.id.et_surname, "Rao");
		ShadowToast.reset();
		tap(dialog, R.id.txt_continue);
		assertEquals(dialog.getString(R.string.alert_empty_field), ShadowToast.getTextOfLatestToast());

		back(dialog);
		tap(dialog, R.id.txt_coupon_code);
		// Continue with no coupon typed gives the enter-code alert instead.
		tap(dialog, R.id.txt_continue);
		AppHost.pass(Duration.ofSeconds(1));
		assertEquals(dialog.getString(R.string.alert_enter_code), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backReturnsToTheWelcomeAndBackOnTheWelcomeCloses() {
		EntitlementsFragment dialog = secondStart();
		tap(dialog, R.id.txt_already_subscriber);
		assertEquals(EntitlementsFragment.FRAGMENT_SUBSCRIBED, dialog.getCurrentFragment());
		back(dialog);
		assertEquals(EntitlementsFragment.FRAGMENT_WELCOME, dialog.getCurrentFragment());
		assertTrue(AppHost.visibleTexts(dialog.getActivity()).contains("I HAVE A COUPON CODE"));
		tap(dialog, R.id.txt_coupon_code);
		back(dialog);
		assertEquals(EntitlementsFragment.FRAGMENT_WELCOME, dialog.getCurrentFragment());
		// Back on the welcome screen removes the dialog fragment.
		back(dialog);
		assertFalse(dialog.isAdded());
	}

	@Test
	public void theFirstCloseOpensTheTutorialOnce() {
		FragmentActivity home = start();
		// Opened from the menu, its close does not open the tutorial.
		((BaseActivity) home).openFromRightMenu(1);
		AppHost.pass(Duration.ofSeconds(1));
		tap(dialog(home), R.id.btn_close);
		assertNull(shadowOf(home).getNextStartedActivity());

		home = start();
		// The second start shows the dialog by itself, and closing it starts HelpActivity.
		tap(dialog(home), R.id.btn_close);
		assertNull(dialog(home));
		// peek, unlike get, leaves the intent in the queue for the AppHost.follow below.
		Intent next = shadowOf(home).peekNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());
		AppHost.follow(home);

		home = start();
		// On a third start, closing starts nothing, so the tutorial opens only once.
		tap(dialog(home), R.id.btn_close);
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
