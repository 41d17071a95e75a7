package com.elnorix.callAnnouncer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Starts the launcher activity that the manifest declares, as the phone's launcher does. */
	static Activity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	@Test
	public void opensWithTheSavedSettings() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("toggleButton2", false).putBoolean("toggleButton3", true)
				.putString("customText", "Ahmed").commit();

		Activity activity = launch();

		assertEquals("Enabled Call Announcer",
				((TextView) activity.findViewById(R.id.textview)).getText().toString());
		assertTrue(((ToggleButton) activity.findViewById(R.id.toggleButton3)).isChecked());
		assertFalse(((ToggleButton) activity.findViewById(R.id.toggleButton2)).isChecked());
		Button name = (Button) activity.findViewById(R.id.custom_name);
		assertEquals("Called Person Name : Ahmed", name.getText().toString());
		assertFalse(name.isEnabled());
		System.out.println("Started " + activity.getLocalClassName() + ": "
				+ activity.getTitle());
	}
}
