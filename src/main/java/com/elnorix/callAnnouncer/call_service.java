/*
 * Runs in the background, watches the phone's call state and speaks an announcement through
 * text-to-speech when a call rings. On ringing it looks the caller up in contacts and calls
 * speakOut. speakOut reloads the settings the activity saved, sets the ringer mode from them, and
 * queues the announcement repeatedly. Going off-hook stops speech. Returning to idle stops speech
 * and restores the ringer mode that getAudioMode captured. onDestroy unregisters the listener and
 * shuts the engine down.
 */
package com.elnorix.callAnnouncer;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.util.Locale;

public class call_service extends Service implements TextToSpeech.OnInitListener {

	protected String editableNameButtonText;
	private TextToSpeech tts;
	/**
	 * Ringer mode saved by getAudioMode. returnToDefaultRingerMode sets the phone back to it when
	 * the call ends.
	 */
	private int mod;
	private AudioManager audiomanage;
	/**
	 * Copies of the activity's toggles 2 to 6. loadSP refreshes them before every announcement.
	 */
	protected boolean toggle_button_checked2;
	protected boolean toggle_button_checked3;
	protected boolean toggle_button_checked4;
	protected boolean toggle_button_checked5;
	protected boolean toggle_button_knownNamesPrivacy;
	/**
	 * Last name found for a ringing call, or null when no contact matched.
	 */
	private String name = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Receives call states from the TelephonyManager registration in onCreate until onDestroy
	 * unregisters it.
	 */
	private final PhoneStateListener listener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:

				if (tts != null) {
					tts.stop();

				}

				// Restores the mode saved before loadSP changed the ringer, so a ring leaves no
				// lasting change. An idle state with no ring before it re-applies the mode
				// captured in onCreate.
				returnToDefaultRingerMode();

				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:

				if (tts != null) {
					tts.stop();

				}

				break;

			case TelephonyManager.CALL_STATE_RINGING:

				String result = null;

				// A number starting with "00" is looked up exactly as received and always goes to
				// speakOut. When no contact matches, the name passed is null, and speakOut turns
				// null into the default phrase unless the custom name is on.
				if (incomingNumber.startsWith("00")) {

					result = incomingNumber;
					name = contacts(result);
					speakOut(name);

				}

				else {
					// Look the number up with the +92 prefix first, then as received
					String local = incomingNumber.isEmpty() ? "" : incomingNumber.substring(1);
					// Drops the first character and prefixes "+92", so "0300123" becomes
					// "+92300123", and an empty (hidden) number stays empty. A match in this form
					// wins over a match on the raw number.
					result = "+92" + local;

					name = contacts(result);

					String name2 = contacts(incomingNumber);

					// When neither form matches a contact, this branch speaks nothing and leaves
					// the ringer mode unchanged, because loadSP runs only inside speakOut.
					if (name != null) {

						speakOut(name);

					}

					else if (name2 != null) {

						speakOut(name2);

					}

				}

				break;

			default:
				break;

			}
		}

	};

	@Override
	public void onCreate() {

		audiomanage = (AudioManager) getSystemService(AUDIO_SERVICE);
		getAudioMode();

		Toast.makeText(getApplicationContext(), "Call Announcer is Activated",
				Toast.LENGTH_LONG).show();

		// The engine initialises asynchronously and reports to onInit on this service.
		tts = new TextToSpeech(getApplicationContext(), this);

		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);

	}

	@Override
	public void onInit(int status) {
		// On failure this only logs, and speakOut still calls speak on the engine.
		if (status == TextToSpeech.SUCCESS) {

			int result = tts.setLanguage(Locale.US);

			tts.setPitch(1.0F);
			tts.setSpeechRate(0.0F);
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.e("TTS", "Language is not supported");
			}

		} else {
			Log.e("TTS", "Initilization Failed");
		}
	}

	/**
	 * Chooses the phrase from freshly loaded settings. With the custom name on, it speaks the
	 * saved name with its phrase; with the privacy toggle off, the default phrase; otherwise the
	 * caller's name. A null name in either named case falls back to the default. The loop runs i
	 * from 0 to 20 and queues 21 copies behind any speech already queued. The listener's stop
	 * calls clear the queue when the call is answered or ends.
	 */
	private void speakOut(String calledName) {
		String speakWord = null;
		String speakName;

		// loadSP also sets the ringer mode from toggles 3 to 5 before speech starts.
		loadSP();

		if (toggle_button_checked2) {

			speakName = editableNameButtonText;
			speakWord = ", Sir Pick Up the Call, ";
		}

		else if (toggle_button_knownNamesPrivacy == false) {

			speakName = null;

		}

		else {

			speakName = calledName;
			speakWord = ", is Calling,";
		}

		for (int i = 0; i <= 20; i++) {

			if (speakName != null) {

				String text = speakName + speakWord;

				tts.speak(text, TextToSpeech.QUEUE_ADD, null);
			}

			else {

				String defaultAnnouncement = "Sir, Pick Up the Call,";

				tts.speak(defaultAnnouncement, TextToSpeech.QUEUE_ADD, null);

			}
		}
	}

	public void silentPhone() {
		audiomanage.setRingerMode(AudioManager.RINGER_MODE_SILENT);
	}

	public void turnOnRingTone() {
		audiomanage.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
	}

	public void turnOnVibrateMode() {
		audiomanage.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
	}

	/**
	 * Captures the current ringer mode first so that the idle state can restore it. With toggle 3
	 * on, the ringer becomes normal, except that 4 on with 5 off falls through to the final else
	 * and silences the phone. With toggle 3 off, it becomes vibrate when 5 is on and silent
	 * otherwise. For example, 3 off, 4 off and 5 on matches the fourth branch and gives vibrate.
	 */
	public void loadSP() {

		getAudioMode();

		try {

			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			toggle_button_checked2 = sp.getBoolean("toggleButton2", false);
			toggle_button_checked3 = sp.getBoolean("toggleButton3", false);
			toggle_button_checked4 = sp.getBoolean("toggleButton4", true);
			toggle_button_checked5 = sp.getBoolean("toggleButton5", false);
			toggle_button_knownNamesPrivacy = sp.getBoolean(
					"toggleButton6_knownNamesPrivacy", true);
			editableNameButtonText = sp.getString("customText", null);

			if (toggle_button_checked3 && toggle_button_checked4
					&& toggle_button_checked5) {

				turnOnRingTone();

			}

			else if (toggle_button_checked3 == false && toggle_button_checked4
					&& toggle_button_checked5) {

				turnOnVibrateMode();

			}

			else if (toggle_button_checked3 == false && toggle_button_checked4
					&& toggle_button_checked5 == false) {

				silentPhone();

			}

			else if (toggle_button_checked3 == false
					&& toggle_button_checked4 == false
					&& toggle_button_checked5) {

				turnOnVibrateMode();

			}

			else if (toggle_button_checked3 && toggle_button_checked4 == false
					&& toggle_button_checked5 == false) {

				turnOnRingTone();

			}

			else if (toggle_button_checked3 && toggle_button_checked4 == false
					&& toggle_button_checked5) {

				turnOnRingTone();

			}

			else {

				silentPhone();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void getAudioMode() {

		mod = audiomanage.getRingerMode();
	}

	/**
	 * Any saved mode other than vibrate or normal is restored as silent.
	 */
	public void returnToDefaultRingerMode() {

		if (mod == AudioManager.RINGER_MODE_VIBRATE) {

			audiomanage.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		}

		else if (mod == AudioManager.RINGER_MODE_NORMAL) {

			audiomanage.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		}

		else {

			audiomanage.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		}

	}

	/**
	 * Finds phone rows whose stored number equals the given string exactly, so the "+92" form and
	 * the raw form of one number can match different rows. For each matching row it looks up the
	 * contact by id and keeps the last display name it reads, so with several matches the last one
	 * wins. Returns null when nothing matches. It also shows a toast for each matching row.
	 */
	public String contacts(String incomingNumber) {

		Cursor phones;
		String phone_contact_id;
		String nameContact = null;

		String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;

		Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
		String _ID = ContactsContract.Contacts._ID;
		String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;

		Uri PhoneCONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String Phone_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;

		Cursor cName;

		ContentResolver contentResolver = this.getContentResolver();

		phones = contentResolver.query(PhoneCONTENT_URI, null, NUMBER + " = ?",
				new String[] { incomingNumber }, null);

		if (phones.getCount() > 0) {

			while (phones.moveToNext()) {
				phone_contact_id = phones.getString(phones
						.getColumnIndex(Phone_CONTACT_ID));
				cName = contentResolver.query(CONTENT_URI, null, _ID + " = ?",
						new String[] { phone_contact_id }, null);

				Toast.makeText(getApplicationContext(),
						_ID + "and" + phone_contact_id, Toast.LENGTH_LONG)
						.show();

				while (cName.moveToNext()) {

					nameContact = cName.getString(cName
							.getColumnIndex(DISPLAY_NAME));
				}

				cName.close();
			}

			phones.close();
			return nameContact;
		} else {

			phones.close();
			return nameContact;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stops listening to calls and releases text-to-speech, so nothing is announced once off.
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		tm.listen(listener, PhoneStateListener.LISTEN_NONE);
		tts.shutdown();

		Toast.makeText(this, "Deactivated Call Announcer", Toast.LENGTH_LONG)
				.show();

	}

}
