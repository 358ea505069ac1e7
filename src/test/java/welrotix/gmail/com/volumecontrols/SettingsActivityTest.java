/*
 * Drives the preference screen and checks how it shows, stores and forwards choices: summaries,
 * toasts, the toolbar colour, values written to the default shared preferences, and the screens it
 * starts. Most tests open it the way the app does, from the main screen's menu, so the static
 * state the main screen sets up is present. Choices are made by calling each preference's change
 * listener directly, and stored values are checked after pause, when the screen writes them.
 */
package welrotix.gmail.com.volumecontrols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Opens the settings screen the way the app does: from the main screen's Settings menu item. */
    private ActivityController<SettingsActivity> openFromMainScreen() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.menuSettings);
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /**
     * A change listener that returns true lets the preference keep the value, so the helper fails
     * at once if a choice is refused.
     */
    private static void choose(SettingsActivity activity, String key, Object value) {
        Preference preference = activity.findPreference(key);
        assertTrue(preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value));
    }

    @Test
    public void opensWithToolbarAboveTheListAndStoredSummaries() {
        prefs.edit().putString("keyThemes", "Green").putString("keyAutoExit", "60").commit();
        SettingsActivity activity = openFromMainScreen().get();
        View list = activity.findViewById(android.R.id.list);
        // The toolbar sits three parents above the list, as the first child of that layout, which
        // is what the cast of child 0 expects.
        ViewGroup root = (ViewGroup) list.getParent().getParent().getParent();
        Toolbar toolbar = (Toolbar) root.getChildAt(0);
        // The stored theme Green and auto-exit 60 show in the toolbar colour and in the summaries
        // as soon as the screen opens.
        assertEquals(Color.parseColor("#4CAF50"), ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals("Green", activity.findPreference("keyThemes").getSummary());
        assertEquals(app.getString(R.string.autoExitCloseAfter) + " 60 " + app.getString(R.string.autoExitSeconds),
                activity.findPreference("keyAutoExit").getSummary());

        // The toolbar's image buttons include its navigation button; clicking it is expected to
        // finish the screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensInTheStoredThemeWhenTheMainScreenHasNotRunInThisProcess() {
        // Clearing the main screen's static fields makes the settings screen read the theme from
        // stored preferences, as in a process where the main screen never ran.
        MainActivity.chosenTheme = null;
        MainActivity.sharedPref = null;
        MainActivity.prefEditor = null;
        prefs.edit().putString("keyThemes", "Blue").commit();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TypedValue primary = new TypedValue();
        // The resolved colorPrimary shows which theme was applied before the views were built.
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(Color.parseColor("#2196F3"), primary.data);
        assertEquals("Blue", activity.findPreference("keyThemes").getSummary());
    }

    @Test
    public void themeAndAutoExitChoicesAreShownStoredOnPauseAndUsedByTheNextMainScreen() {
        ActivityController<SettingsActivity> controller = openFromMainScreen();
        SettingsActivity activity = controller.get();
        choose(activity, "keyThemes", "Purple");
        assertEquals("Purple", activity.findPreference("keyThemes").getSummary());
        // The toast joins the theme name and the themeApplied text with a space.
        assertEquals("Purple " + app.getString(R.string.themeApplied), ShadowToast.getTextOfLatestToast());
        choose(activity, "keyAutoExit", "15");
        assertEquals(app.getString(R.string.autoExitCloseAfter) + " 15 " + app.getString(R.string.autoExitSeconds),
                activity.findPreference("keyAutoExit").getSummary());
        // Choosing the "no" entry shows that entry as the summary instead of the seconds text.
        choose(activity, "keyAutoExit", app.getString(R.string.autoExitNo));
        assertEquals(app.getString(R.string.autoExitNo), activity.findPreference("keyAutoExit").getSummary());
        assertEquals(app.getString(R.string.settingsChanged), ShadowToast.getTextOfLatestToast());
        // The change listeners do not write keyThemes: it still holds "Red" until the pause stores
        // "Purple".
        assertEquals("Red", prefs.getString("keyThemes", null));

        controller.pause();
        assertEquals("Purple", prefs.getString("keyThemes", null));
        assertEquals(app.getString(R.string.autoExitNo), prefs.getString("keyAutoExit", null));
        // A main screen created after the pause reads the stored theme and colours its toolbar
        // with it.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(Color.parseColor("#9C27B0"),
                ((ColorDrawable) main.findViewById(R.id.toolbarMain).getBackground()).getColor());
    }

    @Test
    public void checkboxesAreMirroredIntoTheAppsSettingsWithARestartToast() {
        ActivityController<SettingsActivity> controller = openFromMainScreen();
        // Each pair maps a settings-screen key to the app's own key, which the pause copies the
        // value into.
        String[][] mirrors = {{"keyNotification", "NOTIFICATION_SETTING"}, {"keyBoot", "BOOT_NOTIFICATION_SETTING"},
                {"keyLightMode", "LIGHT_MODE_SETTING"}, {"keyLoadProfileOnBoot", "LOAD_PROFILE_ON_BOOT"}};
        for (String[] mirror : mirrors) {
            choose(controller.get(), mirror[0], true);
            assertEquals(app.getString(R.string.restartApp), ShadowToast.getTextOfLatestToast());
        }
        // Beep sound is set to false and later read with default true, so the assert passes only
        // if false was written.
        choose(controller.get(), "keyDisableBeepSound", false);
        controller.pause();
        for (String[] mirror : mirrors) {
            assertTrue(mirror[1], prefs.getBoolean(mirror[1], false));
        }
        assertFalse(prefs.getBoolean("DISABLE_BEEP_SOUND", true));
    }

    @Test
    public void emailAndAppDetailsStartTheirScreens() {
        SettingsActivity activity = openFromMainScreen().get();
        Preference email = activity.findPreference("email");
        // No activity handles mailto yet, so the click shows the no-email toast and starts
        // nothing.
        email.getOnPreferenceClickListener().onPreferenceClick(email);
        assertEquals(app.getString(R.string.noEmailApp), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName mailApp = new ComponentName("mail.example", "mail.example.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        // Registering an activity with a SENDTO mailto filter lets the same intent resolve, so the
        // second click starts it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mailApp, mailto);
        email.getOnPreferenceClickListener().onPreferenceClick(email);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("mailto", sent.getData().getScheme());

        Preference details = activity.findPreference("keyAppDetails");
        // The details screen opens for this app's package URI and shows a toast about force close.
        details.getOnPreferenceClickListener().onPreferenceClick(details);
        Intent detailsScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, detailsScreen.getAction());
        assertEquals("package:" + app.getPackageName(), detailsScreen.getDataString());
        assertEquals(app.getString(R.string.pressForceClose), ShadowToast.getTextOfLatestToast());
    }
}
