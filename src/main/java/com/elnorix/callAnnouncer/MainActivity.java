/*
 * Shows a settings screen with six toggles and a name button, and keeps their states in the
 * default shared preferences that call_service also reads. onCreate binds the views, restores the
 * saved states through loadSP, starts loading ads and attaches click handlers. Toggle 1 starts or
 * stops call_service, and toggle 2 enables or greys out the name button. The custom name stays in
 * editableButtonText until savePref writes it under "customText". savePref runs on pause, on stop,
 * on back and from the exit button, so the service sees changed settings only after one of these.
 */
package com.elnorix.callAnnouncer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends Activity {

	/**
	 * Name accepted by the dialog. It is null until a name is loaded from preferences or entered,
	 * and savePref skips writing it while it is null.
	 */
	protected String editableButtonText;
	/**
	 * Value getCustomName returns to prefill the dialog. Only loadSP sets it, so it holds the name
	 * from the last load, not one entered since.
	 */
	protected String editableNamePlaceholder;
	protected EditText input;
	/**
	 * savePref stores these checked states under "toggleButton1" to "toggleButton5" and
	 * "toggleButton6_knownNamesPrivacy". The service reads the keys for toggles 2 to 6.
	 */
	private ToggleButton t_buton1, t_buton2, t_buton3, t_buton4, t_buton5,
			t_buton6_knownNamesPrivacy;

	private Button exit, custom_name;
	private TextView tv, tv3;
	private InterstitialAd interstitial, interstitialbp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		tv = (TextView) findViewById(R.id.textview);

		tv3 = (TextView) findViewById(R.id.textview3);

		t_buton1 = (ToggleButton) findViewById(R.id.toggleButton1);
		t_buton2 = (ToggleButton) findViewById(R.id.toggleButton2);
		t_buton3 = (ToggleButton) findViewById(R.id.toggleButton3);
		t_buton4 = (ToggleButton) findViewById(R.id.toggleButton4);
		t_buton5 = (ToggleButton) findViewById(R.id.toggleButton5);
		t_buton6_knownNamesPrivacy = (ToggleButton) findViewById(R.id.toggleButton6);
		exit = (Button) findViewById(R.id.exit);
		custom_name = (Button) findViewById(R.id.custom_name);

		final Animation animAlpha = AnimationUtils.loadAnimation(this,
				R.anim.anim_alpha);

		// Restores the toggle states and the saved name before any listener is attached.
		// setChecked here fires no click handler, so loadSP starts the service when toggle 1 is on.
		loadSP();

		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.ad_unit_id));
		
		AdRequest interstitialRequest = new AdRequest.Builder().build();

		// Load this Ads.
		interstitial.loadAd(interstitialRequest);
		
		// Once the ad finishes loading, this listener shows it at once.
		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {

				displayInterstitial();

			}
		});

		interstitialbp = new InterstitialAd(this);

		interstitialbp.setAdUnitId(getString(R.string.ad_unit_id));

		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialbp.loadAd(adRequest);

		AdRequest adRequestbp = new AdRequest.Builder().build();

		// The exit button only saves the settings. It neither closes the screen nor opens the exit
		// dialog.
		exit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				v.startAnimation(animAlpha);
				savePref();
			}

		});

		custom_name.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				v.startAnimation(animAlpha);
				setCustomName();

			}
		});

		// Clicks reach this handler but setChecked in loadSP does not, so the service starts or
		// stops at the moment the user flips toggle 1.
		t_buton1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (t_buton1.isChecked()) {
					enableService();
				}

				else {
					disableService();
				}
			}
		});

		// Here toggle 2 only changes how the name button looks and whether it responds. savePref
		// writes its stored state later, and the service reads that state to choose the
		// custom-name announcement.
		t_buton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (t_buton2.isChecked()) {

					enableCustomName();

				}

				else {

					disableCustomName();

				}
			}
		});

	}

	/**
	 * Builds a new EditText on each call and prefills it with getCustomName when that is non-null.
	 * Both dialog buttons first show an interstitial, if one has loaded, before doing anything
	 * else.
	 */
	protected void setCustomName() {

		input = new EditText(MainActivity.this);

		if (getCustomName() != null) {

			input.setText(getCustomName());

		}

		new AlertDialog.Builder(MainActivity.this)
				.setTitle("Enter Name")
				.setMessage("Announce your own name when someone calls you")
				.setView(input)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@SuppressLint("NewApi")
					public void onClick(DialogInterface dialog, int whichButton) {

						displayInterstitial();
						// Accepts a trimmed length of 3 to 24 characters. A length of 2 or less,
						// or 25 or more, shows a toast and leaves the name and its label unchanged.
						if (input.getText().toString().trim().length() <= 2) {
							Toast.makeText(getApplicationContext(),
									"Enter Valid Name With Minimum 3 Characters",
									Toast.LENGTH_LONG).show();
						} else if (input.getText().toString().trim().length() >= 25) {
							Toast.makeText(getApplicationContext(),
									"Too Long Name", Toast.LENGTH_LONG).show();
							Toast.makeText(getApplicationContext(),
									"Enter Name with Maximum 25 Characters",
									Toast.LENGTH_LONG).show();
						} else {
							// Stores the untrimmed text. Surrounding spaces therefore pass into
							// the label and the saved name: "  abc " passes the check as length 3
							// but is kept with its spaces.
							editableButtonText = input.getText().toString();
							custom_name.setText("Called Person Name : "
									+ editableButtonText);

							Toast.makeText(
									getApplicationContext(),
									"Successfully Changed To "
											+ editableButtonText,
									Toast.LENGTH_LONG).show();

						}

					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								displayInterstitial();

							}
						}).show();

	}

	/**
	 * Starting a service that is already running does not create a second instance, so
	 * call_service's onCreate, which registers the call listener, runs only on the first start.
	 */
	public void enableService() {

		startService(new Intent(this, call_service.class));

		tv.setText("Enabled Call Announcer");
	}

	public void disableService() {

		// Stopping the service runs call_service.onDestroy, which stops listening for calls.
		stopService(new Intent(this, call_service.class));

		tv.setText("Disabled Call Announcer");

	}

	public void enableCustomName() {

		custom_name.setEnabled(true);
		custom_name.setBackgroundResource(R.drawable.buttonstyle);
		Toast.makeText(getApplicationContext(),
				"Enabled Announcing Your Name ", Toast.LENGTH_SHORT).show();
		Toast.makeText(getApplicationContext(),
				"Change Custom Name By Clicking On Button", Toast.LENGTH_SHORT)
				.show();
	}

	public void disableCustomName() {

		custom_name.setEnabled(false);
		custom_name.setBackgroundColor(Color.GRAY);
		Toast.makeText(getApplicationContext(),
				"Disabled Announcing Your Name", Toast.LENGTH_SHORT).show();
		Toast.makeText(getApplicationContext(),
				"Announcement is, now general calling", Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * Reads every saved state with a default. Toggles 1, 2, 4 and 6 default to on and toggles 3
	 * and 5 to off, so a first run starts the service and leaves the custom name enabled. An
	 * exception is printed, and any toggles after the failing step keep their layout state.
	 */
	public void loadSP() {

		try {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(this);
			boolean toggle_button_checked = sp.getBoolean("toggleButton1", true);
			boolean toggle_button_checked2 = sp
					.getBoolean("toggleButton2", true);
			boolean toggle_button_checked3 = sp.getBoolean("toggleButton3",
					false);
			boolean toggle_button_checked4 = sp
					.getBoolean("toggleButton4", true);
			boolean toggle_button_checked5 = sp.getBoolean("toggleButton5",
					false);
			boolean toggle_button_knownNamesPrivacy = sp.getBoolean(
					"toggleButton6_knownNamesPrivacy", true);
			editableButtonText = sp.getString("customText", null);

			// On the checked branch, enableService also sets the status text. The unchecked branch
			// sets the matching text itself and stops no service that may already be running.
			if (toggle_button_checked) {
				enableService();
				t_buton1.setChecked(true);
			} else {
				t_buton1.setChecked(false);
				tv.setText("Disabled Call Announcer");
			}

			if (editableButtonText != null) {
				custom_name.setText("Called Person Name : "
						+ editableButtonText);
				editableNamePlaceholder = editableButtonText;
			}

			if (toggle_button_checked2) {
				t_buton2.setChecked(true);
			} else {
				// Greys out the name button to match the unchecked toggle, as
				// disableCustomName does.
				t_buton2.setChecked(false);
				custom_name.setEnabled(false);
				custom_name.setBackgroundColor(Color.GRAY);
			}

			if (toggle_button_checked3) {
				t_buton3.setChecked(true);
			} else {
				t_buton3.setChecked(false);
			}

			if (toggle_button_checked4) {
				t_buton4.setChecked(true);
			} else {
				t_buton4.setChecked(false);
			}

			if (toggle_button_checked5) {
				t_buton5.setChecked(true);
			} else {
				t_buton5.setChecked(false);
			}

			if (toggle_button_knownNamesPrivacy) {
				t_buton6_knownNamesPrivacy.setChecked(true);
			} else {
				t_buton6_knownNamesPrivacy.setChecked(false);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public String getCustomName() {
		return editableNamePlaceholder;
	}

	/**
	 * commit writes synchronously and returns only after the value is stored. Each call opens its
	 * own editor.
	 */
	public void onSaveSharedPref(String key, boolean value) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = sp.edit();

		edit.putBoolean(key, value);
		edit.commit();

	}

	public void onSaveSharedPref(String key, String value) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(key, value);
		edit.commit();

	}

	/**
	 * Saving on pause as well as on stop stores the settings even when the screen is only covered.
	 * A normal leave runs savePref twice.
	 */
	@Override
	protected void onPause() {
		savePref();
		super.onPause();
	}

	@Override
	protected void onStop() {

		savePref();
		super.onStop();
	}

	/**
	 * Replaces the default back action. The screen closes only if the user confirms in the exit
	 * dialog.
	 */
	@Override
	public void onBackPressed() {
		savePref();
		exit();
	}

	/**
	 * Writes all six toggle states on every call but writes the name only when one is set, so this
	 * method never clears a saved name.
	 */
	public void savePref() {

		if (editableButtonText != null) {
			onSaveSharedPref("customText", editableButtonText);
		}

		if (t_buton1.isChecked()) {
			onSaveSharedPref("toggleButton1", true);
		}

		else {
			onSaveSharedPref("toggleButton1", false);
		}
		if (t_buton2.isChecked()) {
			onSaveSharedPref("toggleButton2", true);
		}

		else {
			onSaveSharedPref("toggleButton2", false);
		}

		if (t_buton3.isChecked()) {
			onSaveSharedPref("toggleButton3", true);
		}

		else {
			onSaveSharedPref("toggleButton3", false);
		}

		if (t_buton4.isChecked()) {
			onSaveSharedPref("toggleButton4", true);
		}

		else {
			onSaveSharedPref("toggleButton4", false);
		}

		if (t_buton5.isChecked()) {
			onSaveSharedPref("toggleButton5", true);
		}

		else {
			onSaveSharedPref("toggleButton5", false);
		}

		if (t_buton6_knownNamesPrivacy.isChecked()) {
			onSaveSharedPref("toggleButton6_knownNamesPrivacy", true);
		}

		else {
			onSaveSharedPref("toggleButton6_knownNamesPrivacy", false);
		}

	}

	/**
	 * "Yes" always finishes the activity, and when toggle 1 is off it also ends the process. With
	 * toggle 1 on, finishing the activity does not stop the started service.
	 */
	protected void exit() {

		new AlertDialog.Builder(MainActivity.this)
				.setTitle("Exit")
				.setMessage("Would you like to exit Call Announcer?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@SuppressLint("NewApi")
					public void onClick(DialogInterface dialog, int whichButton) {

						if (t_buton1.isChecked()) {
							finish();
						}

						else {

							finish();

							System.exit(0);
						}

					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					// "No" only dismisses the dialog.
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();

	}

	/**
	 * Each return to the foreground shows an interstitial if one has loaded.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		displayInterstitial();
	}

	/** Invoke displayInterstitial() when you are ready to display an interstitial. */
	public void displayInterstitial() {
		// Has no effect until the ad has loaded, so calls made before then do nothing.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

}
