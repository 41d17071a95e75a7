/*
 * Robolectric tests of call_service. Setup turns the announcer on from the settings screen, then
 * builds the service from the intent that click sent and completes its TextToSpeech start-up by
 * hand. Each test saves contacts into an in-memory contacts provider, sets the phone's call state
 * through the TelephonyManager shadow, and then reads what the speech engine queued or what the
 * ringer mode became. Settings are changed through the same preferences that
 * MainActivityTest.prefs() returns.
 */
package com.elnorix.callAnnouncer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import com.android.providers.contacts.ContactsStandIn;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallServiceTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	private ServiceController<call_service> service;
	/**
	 * The engine the service created during create(). Setup fetches it as the last TextToSpeech
	 * instance built.
	 */
	private TextToSpeech tts;

	/** Starts call_service from the intent that toggle 1 of the settings screen sends. */
	@Before
	public void startFromTheSettingsScreen() throws Exception {
		// This must run before the service exists, so that its contact lookups through the content
		// resolver reach this provider.
		Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
		// Toggle 1 is saved as off so that the click below switches it on and sends the start
		// intent.
		MainActivityTest.prefs().edit().putBoolean("toggleButton1", false).commit();
		Activity activity = MainActivityTest.launch().get();
		activity.findViewById(R.id.toggleButton1).performClick();
		// The service is built from the very intent the activity sent, so it sees whatever that
		// intent carries.
		Intent intent = shadowOf(activity).getNextStartedService();
		service = Robolectric.buildService(call_service.class, intent).create();
		tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The shadow never calls onInit by itself. The service's language setup, which
		// startsAndStops checks as Locale.US, depends on this call.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
	}

	/**
	 * Inserts the contact row first, because the phone row needs the id that the insert returns in
	 * its URI. The number is stored exactly as written.
	 */
	private void saveContact(String name, String number) {
		ContentValues contact = new ContentValues();
		contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		ContentValues phone = new ContentValues();
		phone.put(Phone.CONTACT_ID, ContentUris.parseId(app.getContentResolver()
				.insert(ContactsContract.Contacts.CONTENT_URI, contact)));
		phone.put(Phone.NUMBER, number);
		app.getContentResolver().insert(Phone.CONTENT_URI, phone);
	}

	/**
	 * The tests read the results right after this call, so the service must react to the state
	 * change within it.
	 */
	private void callState(int state, String number) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(state, number);
	}

	/** Rings from the number, and returns what that ring queued. */
	private List<String> ring(String number) {
		// The size is counted first so that only this ring's entries are returned. For example, if
		// 21 entries are already queued and the ring adds 21 more, the result is entries 21 to 41.
		int before = shadowOf(tts).getSpokenTextList().size();
		callState(TelephonyManager.CALL_STATE_RINGING, number);
		List<String> spoken = shadowOf(tts).getSpokenTextList();
		return spoken.subList(before, spoken.size());
	}

	/**
	 * Each announcement is expected to be queued 21 times per ring.
	 */
	private static List<String> times21(String text) {
		return Collections.nCopies(21, text);
	}

	@Test
	public void startsAndStops() {
		saveContact("Ali", "+923001234567");
		assertTrue(ShadowToast.showedToast("Call Announcer is Activated"));
		assertEquals(Locale.US, shadowOf(tts).getCurrentLanguage());

		service.destroy();
		assertEquals("Deactivated Call Announcer", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(tts).isShutdown());
		// The mode is set to normal first so that any change by a destroyed service would show.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		assertTrue(ring("03001234567").isEmpty());
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}

	@Test
	public void announcesASavedCallerByTheirPlus92Number() {
		saveContact("Ali", "+923001234567");

		// The caller rings with a local number starting with 0, and the contact is still found
		// under its saved +92 form.
		assertEquals(times21("Ali, is Calling,"), ring("03001234567"));
	}

	@Test
	public void looksNumbersUpAsTheCodeSays() {
		saveContact("Sara", "0421234567");
		saveContact("Omar", "00971501234567");

		assertEquals(times21("Sara, is Calling,"), ring("0421234567"));
		assertEquals(times21("Omar, is Calling,"), ring("00971501234567"));
		// An unsaved 0044 number gets the generic line. An unsaved 0333 number and an empty number
		// queue nothing.
		assertEquals(times21("Sir, Pick Up the Call,"), ring("00441234567"));
		assertTrue(ring("03339999999").isEmpty());
		assertTrue(ring("").isEmpty());
	}

	@Test
	public void customNameAndPrivacyToggleChangeTheLine() {
		saveContact("Ali", "+923001234567");

		// With toggle 2 on, the line uses the custom name and a different wording. Note the
		// trailing space, which the comparison must match exactly.
		MainActivityTest.prefs().edit().putBoolean("toggleButton2", true)
				.putString("customText", "Bilal").commit();
		assertEquals(times21("Bilal, Sir Pick Up the Call, "), ring("03001234567"));

		// With toggle 2 off and the privacy toggle off, even a saved caller gets only the generic
		// line.
		MainActivityTest.prefs().edit().putBoolean("toggleButton2", false)
				.putBoolean("toggleButton6_knownNamesPrivacy", false).commit();
		assertEquals(times21("Sir, Pick Up the Call,"), ring("03001234567"));
	}

	@Test
	public void offHookAndIdleStopTheSpeech() {
		saveContact("Ali", "+923001234567");

		ring("03001234567");
		callState(TelephonyManager.CALL_STATE_OFFHOOK, null);
		assertTrue(shadowOf(tts).isStopped());

		ring("03001234567");
		// A new ring clears the stopped flag, so the idle check below tests idle on its own.
		assertFalse(shadowOf(tts).isStopped());
		callState(TelephonyManager.CALL_STATE_IDLE, null);
		assertTrue(shadowOf(tts).isStopped());
	}

	@Test
	public void ringerModeFollowsTogglesThreeToFiveAndComesBack() {
		saveContact("Ali", "+923001234567");
		int normal = AudioManager.RINGER_MODE_NORMAL;
		int vibrate = AudioManager.RINGER_MODE_VIBRATE;
		int silent = AudioManager.RINGER_MODE_SILENT;
		// toggle 3, toggle 4, toggle 5, ringer mode while ringing
		Object[][] table = { { true, true, true, normal }, { false, true, true, vibrate },
				{ false, true, false, silent }, { false, false, true, vibrate },
				{ true, false, false, normal }, { true, false, true, normal },
				{ true, true, false, silent }, { false, false, false, silent } };
		for (Object[] row : table) {
			MainActivityTest.prefs().edit().putBoolean("toggleButton3", (Boolean) row[0])
					.putBoolean("toggleButton4", (Boolean) row[1])
					.putBoolean("toggleButton5", (Boolean) row[2]).commit();
			// The ringer starts in a mode other than the expected one, so both the change and the
			// restore are visible. For example, row {false, true, false, silent} starts at normal,
			// goes to silent while ringing, and returns to normal on idle.
			int before = row[3].equals(silent) ? normal : silent;
			audio.setRingerMode(before);

			ring("03001234567");
			// The row is used as the failure message, so a failure names its toggle combination.
			assertEquals(Arrays.toString(row), row[3], audio.getRingerMode());
			callState(TelephonyManager.CALL_STATE_IDLE, null);
			assertEquals(before, audio.getRingerMode());
		}
	}
}
