/*
 * Drives one native text field, created through the factory with tag 5 before each test, and
 * checks what its editing reports to the engine. Factory calls take effect on the main looper, so
 * each one is followed by a frame before its result is read. Edits made straight on the field's
 * text are checked at once.
 */
package com.fenlaro.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;

import com.mirolia.moai.AppHarness;

import org.junit.Before;
import org.junit.Test;

public class RCEditTextTest extends AppHarness {
	private RCEditText field;

	@Before
	public void addField() {
		assertEquals(5, RCNativeFactory.newEditText(5, 10, 20, 200, 40, true));
		frames(1);
		// The view is looked up only after a frame, since the factory adds it on the looper.
		field = RCViewManager.instance().getDisplayObjectByTag(RCEditText.class, 5);
	}

	@Test
	public void aFieldIsLaidOutEditedFocusedAndSubmittedThroughTheEngine() {
		assertEquals(RCViewManager.instance().getAbsoluteViewLayout(), field.getParent());
		assertEquals(10, RCViewManager.instance().getViewPositionByTag(5)[0]);

		RCNativeFactory.setTextViewText(5, "abc");
		frames(1);
		assertEquals("abc", RCNativeFactory.getTextViewText(5));

		RCNativeFactory.setKeyboardFocus(5);
		frames(1);
		assertEngine("RCNotifyTextOnFocus(5, true)");
		// The focused view is named by a string built from the tag, not by the tag itself.
		assertEquals("EDIT_TEXT_5", RCNativeFactory.getViewTagFocus());

		field.getText().insert(3, "d");
		// Inserting "d" at index 3 of "abc" gives "abcd" with nothing removed, so the last
		// argument is 0.
		assertEngine("RCNotifyTextChangeComplete(5, abc, abcd, 3, d, 0)");

		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEngine("RCNotifyTextOnSubmit(5)");

		// Tag 0 clears focus without naming another field, so the field reports losing focus and
		// no focused tag is left.
		RCNativeFactory.setKeyboardFocus(0);
		frames(1);
		assertEngine("RCNotifyTextOnFocus(5, false)");
		assertNull(RCNativeFactory.getViewTagFocus());

		RCNativeFactory.removeView(5);
		frames(1);
		assertNull(RCViewManager.instance().getDisplayObjectByTag(5));
	}

	@Test
	public void changesAreReportedOnlyWhileEditingAndADeletionCountsItsCharacters() {
		field.setText("hello");
		// Text set before the field has focus is not reported as a change.
		assertTrue(engine().stream().noneMatch(call -> call.startsWith("RCNotifyTextChangeComplete")));

		field.requestFocus();
		field.getText().replace(1, 4, "i");
		// "ell" at indices 1 to 3 becomes "i", giving "hio"; the last argument 2 is the three
		// removed characters less the one inserted.
		assertEngine("RCNotifyTextChangeComplete(5, hello, hio, 1, i, 2)");
		// Submitting does not end editing: the append after it is still reported, at index 3.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		field.getText().append("!");
		assertEngine("RCNotifyTextChangeComplete(5, hio, hio!, 3, !, 0)");
	}

	@Test
	public void settersMapNamesToInputTypesAlignmentPasswordAndReadOnly() {
		assertFalse(field.isReadOnly());
		field.setReadOnly(true);
		assertTrue(field.isReadOnly());
		assertNull(field.getKeyListener());
		field.setReadOnly(false);
		assertFalse(field.isReadOnly());

		field.setEditTextInputType("email");
		assertEquals("email", field.getEditTextInputType());
		field.setEditTextInputType("nonsense");
		// An unknown name leaves the previous input type in place.
		assertEquals("email", field.getEditTextInputType());

		RCNativeFactory.setTextViewAlign(5, "right");
		frames(1);
		assertEquals("right", RCViewManager.instance().getTextViewAlign(5));
		RCNativeFactory.setTextViewAlign(5, "middle");
		frames(1);
		// An unknown alignment name falls back to left.
		assertEquals("left", RCViewManager.instance().getTextViewAlign(5));

		RCNativeFactory.setSecureTextViewByTag(5, true);
		frames(1);
		assertTrue(field.getIsPassword());
		RCNativeFactory.setSecureTextViewByTag(5, false);
		frames(1);
		assertFalse(field.getIsPassword());
	}
}
