/*
 * Robolectric tests of the settings screen. Each test launches the manifest's launcher activity,
 * optionally after seeding the default shared preferences (toggleButton1 to toggleButton6 and
 * customText). The tests then check the views, the name and exit dialogs, the toasts, the started
 * or stopped call_service, saving on exit, pause and back, and the ad log. launch() and prefs()
 * are also used by CallServiceTest.
 */
package com.elnorix.callAnnouncer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Starts the launcher activity that the manifest declares, as the phone's launcher does. */
	static ActivityController<? extends Activity> launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The launcher class is taken from the manifest rather than named here. asSubclass fails
		// at once if that class is not an Activity.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume, so views are ready and
		// saved settings are applied when this returns.
		return Robolectric.buildActivity(launcher, intent).setup();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static ToggleButton toggle(Activity activity, int id) {
		return (ToggleButton) activity.findViewById(id);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling the main looper runs whatever the click posted, such as dismissing the dialog,
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the name into the name dialog and presses Ok. */
	private static void enterName(MainActivity activity, String name) {
		activity.findViewById(R.id.custom_name).performClick();
		// input is the MainActivity field that the name dialog reads when Ok is pressed.
		activity.input.setText(name);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void opensWithTheSavedSettings() throws Exception {
		prefs().edit().putBoolean("toggleButton2", false).putBoolean("toggleButton3", true)
				.putString("customText", "Ahmed").commit();

		Activity activity = launch().get();

		// With toggle 1 absent, and so on by default, launching alone starts the service.
		assertEquals("Enabled Call Announcer", text(activity, R.id.textview));
		assertEquals(call_service.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
		assertTrue(toggle(activity, R.id.toggleButton3).isChecked());
		assertFalse(toggle(activity, R.id.toggleButton2).isChecked());
		Button name = (Button) activity.findViewById(R.id.custom_name);
		assertEquals("Called Person Name : Ahmed", name.getText().toString());
		// Toggle 2 saved as off leaves the name button disabled and grey, while it still shows the
		// saved name.
		assertFalse(name.isEnabled());
		assertEquals(Color.GRAY, ((ColorDrawable) name.getBackground()).getColor());
		// This only prints to standard output, and nothing is asserted on it.
		System.out.println("Started " + activity.getLocalClassName() + ": "
				+ activity.getTitle());
	}

	@Test
	public void absentKeysGiveTheDefaults() throws Exception {
		Activity activity = launch().get();

		// These are the defaults for absent keys: toggles 1, 2, 4 and 6 are on, and toggles 3 and
		// 5 are off.
		boolean[] expected = { true, true, false, true, false, true };
		int[] ids = { R.id.toggleButton1, R.id.toggleButton2, R.id.toggleButton3,
				R.id.toggleButton4, R.id.toggleButton5, R.id.toggleButton6 };
		for (int i = 0; i < ids.length; i++) {
			assertEquals("toggle " + (i + 1), expected[i], toggle(activity, ids[i]).isChecked());
		}
		assertTrue(activity.findViewById(R.id.custom_name).isEnabled());
		assertEquals("Set Name", text(activity, R.id.custom_name));
	}

	@Test
	public void toggleOneStopsAndStartsTheService() throws Exception {
		Activity activity = launch().get();
		ToggleButton announcer = toggle(activity, R.id.toggleButton1);

		// The toggle starts on by default, so the first click stops the service and the second
		// starts it again.
		announcer.performClick();
		assertEquals(call_service.class.getName(),
				shadowOf(activity).getNextStoppedService().getComponent().getClassName());
		assertEquals("Disabled Call Announcer", text(activity, R.id.textview));

		announcer.performClick();
		assertEquals(call_service.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
		assertEquals("Enabled Call Announcer", text(activity, R.id.textview));
	}

	@Test
	public void toggleTwoGreysOrEnablesTheNameButton() throws Exception {
		Activity activity = launch().get();
		Button name = (Button) activity.findViewById(R.id.custom_name);

		toggle(activity, R.id.toggleButton2).performClick();
		assertFalse(name.isEnabled());
		assertEquals(Color.GRAY, ((ColorDrawable) name.getBackground()).getColor());
		assertTrue(ShadowToast.showedToast("Disabled Announcing Your Name"));

		toggle(activity, R.id.toggleButton2).performClick();
		assertTrue(name.isEnabled());
		// The enabled button gets its drawable back from R.drawable.buttonstyle rather than a
		// plain color.
		assertEquals(R.drawable.buttonstyle, shadowOf(name.getBackground()).getCreatedFromResId());
		// The expected toast text ends with a space, and the match is exact.
		assertTrue(ShadowToast.showedToast("Enabled Announcing Your Name "));
	}

	@Test
	public void theNameDialogSetsTheName() throws Exception {
		prefs().edit().putString("customText", "Ahmed").commit();
		MainActivity activity = (MainActivity) launch().get();

		activity.findViewById(R.id.custom_name).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Enter Name", shadowOf(dialog).getTitle().toString());
		// The dialog opens filled with the saved name.
		assertEquals("Ahmed", activity.input.getText().toString());
		// Cancel closes the dialog and leaves the name unchanged.
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());

		enterName(activity, "Bilal");
		assertEquals("Called Person Name : Bilal", text(activity, R.id.custom_name));
		assertEquals("Successfully Changed To Bilal", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void onlyANameOfThreeTo24CharactersIsTaken() throws Exception {
		MainActivity activity = (MainActivity) launch().get();

		// " ab " has four characters but is still refused, so the length is counted after
		// trimming: "ab" has two.
		enterName(activity, " ab ");
		assertTrue(ShadowToast.showedToast("Enter Valid Name With Minimum 3 Characters"));
		// This name has 25 characters and is refused. The 24-character name further down is taken.
		enterName(activity, "abcdefghijklmnopqrstuvwxy");
		assertTrue(ShadowToast.showedToast("Too Long Name"));
		assertEquals("Set Name", text(activity, R.id.custom_name));
		// Exit saves the settings, so the absent customText shows that neither refused name was
		// kept.
		activity.findViewById(R.id.exit).performClick();
		assertNull(prefs().getString("customText", null));

		enterName(activity, "abcdefghijklmnopqrstuvwx");
		assertEquals("Called Person Name : abcdefghijklmnopqrstuvwx",
				text(activity, R.id.custom_name));
	}

	@Test
	public void exitButtonPauseAndBackSaveEverySetting() throws Exception {
		ActivityController<? extends Activity> controller = launch();
		MainActivity activity = (MainActivity) controller.get();
		enterName(activity, "Bilal");
		// Setting a toggle in code does not save it. Only exit, pause or back is expected to.
		toggle(activity, R.id.toggleButton3).setChecked(true);
		toggle(activity, R.id.toggleButton6).setChecked(false);

		activity.findViewById(R.id.exit).performClick();
		assertEquals("Bilal", prefs().getString("customText", null));
		assertTrue(prefs().getBoolean("toggleButton3", false));
		// Toggle 6 is saved under a longer key than the other toggles.
		assertFalse(prefs().getBoolean("toggleButton6_knownNamesPrivacy", true));
		assertTrue(prefs().getBoolean("toggleButton1", false));

		toggle(activity, R.id.toggleButton4).setChecked(false);
		controller.pause();
		assertFalse(prefs().getBoolean("toggleButton4", true));

		toggle(activity, R.id.toggleButton5).setChecked(true);
		// Back saves at once, before its exit dialog is answered.
		activity.onBackPressed();
		assertTrue(prefs().getBoolean("toggleButton5", false));
	}

	@Test
	public void backAsksBeforeExiting() throws Exception {
		Activity activity = launch().get();

		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Would you like to exit Call Announcer?", shadowOf(dialog).getMessage());
		assertFalse(activity.isFinishing());
		// Cancel keeps the activity open, and Ok in the second dialog finishes it.
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theInterstitialIsShownOnceLoaded() throws Exception {
		launch();

		// The ad code logs once each time show() runs, so exactly one entry means the activity
		// showed the ad once after its listener heard of the load.
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
	}
}
