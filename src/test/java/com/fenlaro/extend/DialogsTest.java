/*
 * Checks the native alert and activity indicator that RCNativeFactory shows for the engine. It
 * covers how labels are laid out as buttons or as a list, and which index the engine gets through
 * RCNativeAlertResult when the user picks an entry or the alert is cancelled.
 */
package com.fenlaro.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.KeyEvent;

import com.mirolia.moai.AppHarness;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

public class DialogsTest extends AppHarness {

	/**
	 * Shows an alert and runs one frame before fetching the latest alert dialog that Robolectric
	 * recorded.
	 */
	private static AlertDialog alert(String... buttons) {
		RCNativeFactory.showAlert("Title", "Message", buttons);
		frames(1);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void anAlertReportsTheIndexOfTheChosenButton() {
		// Three labels fill the positive, neutral and negative buttons in that order, so "Maybe"
		// lands on neutral and a click on negative reports index 2.
		AlertDialog alert = alert("Yes", "Maybe", "No");
		assertTrue(alert.isShowing());
		assertEquals("Maybe", alert.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		frames(1);
		assertEquals("RCNativeAlertResult(2)", engine().get(engine().size() - 1));
	}

	@Test
	public void buttonsMapPositiveNeutralNegativeToZeroOneTwoAndListsPassTheItemIndex() {
		alert("Ok").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		frames(1);
		assertEngine("RCNativeAlertResult(0)");
		alert("Ok", "Later").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		frames(1);
		assertEngine("RCNativeAlertResult(1)");

		// Four labels are more than the three dialog buttons, so they are shown as a list, and the
		// title and message are joined as "Title: Message".
		AlertDialog list = alert("a", "b", "c", "d");
		assertEquals("Title: Message", shadowOf(list).getTitle().toString());
		shadowOf(list).clickOnItem(3);
		frames(1);
		assertEngine("RCNativeAlertResult(3)");
	}

	@Test
	public void cancellingReportsMinusOneAndNoButtonsShowNothing() {
		AlertDialog alert = alert("Ok");
		RCNativeFactory.cancelAlert();
		frames(1);
		assertFalse(alert.isShowing());
		// Cancelling closes the alert and reports -1 exactly once.
		assertEquals(1, Collections.frequency(engine(), "RCNativeAlertResult(-1)"));

		alert("Ok", "Later");
		// An alert with no buttons is expected not to show, so only two dialogs are counted: the
		// earlier "Ok" alert and the two-button one.
		RCNativeFactory.showAlert("Empty", "No buttons", new String[0]);
		frames(1);
		assertEquals(2, ShadowAlertDialog.getShownDialogs().size());
	}

	@Test
	public void theActivityIndicatorShowsItsTextAndHides() {
		RCNativeFactory.setActivityIndicator(true, "Loading", false);
		frames(1);
		ProgressDialog indicator = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(indicator.isShowing());
		assertEquals("Loading", shadowOf(indicator).getMessage().toString());
		// The third argument, false, leaves the indicator not cancelable.
		assertFalse(shadowOf(indicator).isCancelable());

		RCNativeFactory.setActivityIndicator(false, null, false);
		frames(1);
		assertFalse(indicator.isShowing());
	}

	@Test
	public void anIndicatorDialogThatCannotBeCancelledSwallowsTheSearchKey() {
		ActivityIndicatorDialog dialog = new ActivityIndicatorDialog(activity);
		dialog.setCancelable(false);
		// onKeyUp consumes the search key, returning true, only while the dialog cannot be
		// cancelled.
		assertTrue(dialog.onKeyUp(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SEARCH)));
		dialog.setCancelable(true);
		assertFalse(dialog.onKeyUp(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SEARCH)));
	}
}
