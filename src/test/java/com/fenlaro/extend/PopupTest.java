/*
 * Tests the SMS and mail popups that RCNativeFactory starts. canShowPopup depends on some app
 * resolving the compose intent, and showPopup turns a table of settings into a filled intent
 * started for a result. It also checks how SmsSetting and MailSetting parse recipients, bodies,
 * HTML and attachments.
 */
package com.fenlaro.extend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.mirolia.moai.AppHarness;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashMap;

public class PopupTest extends AppHarness {

	/**
	 * Builds a HashMap from arguments given as key, value, key, value; the arguments must come in
	 * pairs.
	 */
	private static HashMap<String, Object> table(Object... pairs) {
		HashMap<String, Object> table = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			table.put((String) pairs[i], pairs[i + 1]);
		}
		return table;
	}

	/**
	 * Registers a compose activity with the shadow package manager for this exact intent, so that
	 * the intent resolves.
	 */
	private void handle(Intent intent) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.messages";
		info.activityInfo.name = "Compose";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	@Test
	public void smsAndMailPopupsCanShowWhenAnAppHandlesThemAndOpenFilled() {
		// Nothing resolves before a handler is registered, so the popup cannot show; the type name
		// matches in any case, as "SMS", "sms" and "Mail" show.
		assertFalse(RCNativeFactory.canShowPopup("SMS"));
		handle(new SmsSetting().toIntent());
		handle(new MailSetting().toIntent());
		assertTrue(RCNativeFactory.canShowPopup("sms"));
		assertTrue(RCNativeFactory.canShowPopup("Mail"));

		RCNativeFactory.showPopup("SMS", table("to", "5551234", "body", "Play with me"));
		ShadowActivity.IntentForResult sms = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_SENDTO, sms.intent.getAction());
		assertEquals("smsto:5551234", sms.intent.getDataString());
		assertEquals("Play with me", sms.intent.getStringExtra("sms_body"));
		// The SMS compose screen is started with request code 2.
		assertEquals(2, sms.requestCode);

		RCNativeFactory.showPopup("Mail", table("to", "a@b.c", "subject", "Score", "body", "99"));
		Intent mail = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// A single "to" string becomes a one-element EXTRA_EMAIL array.
		assertArrayEquals(new String[] { "a@b.c" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Score", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("99", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void recipientsComeAsAStringAnArrayALuaTableOrACollectionUnderAnyCaseOfKey() {
		// The key is trimmed and lower-cased, so " TO " works, and a string array is joined with
		// ';' into "smsto:1;2".
		assertEquals("smsto:1", SmsSetting.from(table(" TO ", "1")).toIntent().getDataString());
		assertEquals("smsto:1;2", SmsSetting.from(table("to", new String[] { "1", "2" })).toIntent().getDataString());
		// A nested map keyed "1.0" is read as a list, and its value "3" becomes the recipient.
		assertEquals("smsto:3", SmsSetting.from(table("to", table("1.0", "3"))).toIntent().getDataString());
		assertEquals("smsto:4;5", SmsSetting.from(table("to", Arrays.asList("4", "5"))).toIntent().getDataString());

		// MailSetting keys are case-insensitive too, so "CC" is read the same as "cc".
		MailSetting mail = MailSetting.from(activity, table("CC", table("1.0", "c@d.e"), "bcc", "f@g.h"));
		assertArrayEquals(new String[] { "c@d.e" }, mail.toIntent().getStringArrayExtra(Intent.EXTRA_CC));
		assertArrayEquals(new String[] { "f@g.h" }, mail.toIntent().getStringArrayExtra(Intent.EXTRA_BCC));
	}

	@Test
	public void mailAttachmentsReachTheMailAppAsStreams() {
		MailSetting mail = new MailSetting();
		mail.getFileAttachments().add(Uri.parse("content://files/a"));
		// One attachment goes as a single EXTRA_STREAM; with two, the action becomes
		// ACTION_SEND_MULTIPLE and carries a list of streams.
		assertEquals(Uri.parse("content://files/a"), mail.toIntent().getParcelableExtra(Intent.EXTRA_STREAM));
		mail.getFileAttachments().add(Uri.parse("content://files/b"));
		Intent many = mail.toIntent();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, many.getAction());
		assertEquals(2, many.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
	}

	@Test
	public void aBodyThatIsNotTextIsLeftOutAndHtmlMailIsSentAsHtml() {
		// A number body is dropped, since only a String is kept, and a null table gives an empty
		// SmsSetting, so neither intent has sms_body.
		assertFalse(SmsSetting.from(table("body", 12.0)).toIntent().hasExtra("sms_body"));
		assertFalse(SmsSetting.from(null).toIntent().hasExtra("sms_body"));

		Intent html = MailSetting.from(activity, table("body", "<b>hi</b>", "isBodyHtml", true)).toIntent();
		assertEquals("text/html", html.getType());
		// With isBodyHtml the type is text/html and EXTRA_TEXT holds styled text, so "<b>hi</b>"
		// reads back as "hi".
		assertEquals("hi", html.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
	}
}
