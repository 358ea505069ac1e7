/*
 * Shows the app's preference screen in the colour theme stored in shared preferences, puts a
 * toolbar above the list, and records what the user changes. onCreate picks the theme, loads the
 * list from R.xml.settings and registers this activity as change or click listener on the
 * preferences it handles. onPreferenceChange only queues values on MainActivity's static editor,
 * and onPause applies them, so that call order keeps edits from being lost. State is shared
 * through MainActivity's static fields: sharedPref, prefEditor, chosenTheme, colorCode and
 * colorDarkerCode.
 */
package welrotix.gmail.com.volumecontrols;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, View.OnClickListener {
    /**
     * Kept as fields so onPreferenceChange can rewrite their summaries after the user picks a new
     * value.
     */
    private Preference themePref, autoExitPref;

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate builds the content view. When MainActivity has not
        // run in this process, the stored settings are loaded here, the theme defaulting to "Red".
        if (MainActivity.chosenTheme==null)
        {
            MainActivity.sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            MainActivity.prefEditor = MainActivity.sharedPref.edit();
            MainActivity.chosenTheme = MainActivity.sharedPref.getString("keyThemes", "Red");
        }
        // Any theme name outside the listed colours, such as one from an older stored value, falls
        // to the default and gets the red menu theme.
        switch (MainActivity.chosenTheme) {
            case "Red":
                setTheme(R.style.RedMenuTheme);
                break;
            case "Blue":
                setTheme(R.style.BlueMenuTheme);
                break;
            case "Green":
                setTheme(R.style.GreenMenuTheme);
                break;
            case "Brown":
                setTheme(R.style.BrownMenuTheme);
                break;
            case "Grey":
                setTheme(R.style.GreyMenuTheme);
                break;
            case "Teal":
                setTheme(R.style.TealMenuTheme);
                break;
            case "Magenta":
                setTheme(R.style.MagentaMenuTheme);
                break;
            case "Cyan":
                setTheme(R.style.CyanMenuTheme);
                break;
            case "Orange":
                setTheme(R.style.OrangeMenuTheme);
                break;
            case "Purple":
                setTheme(R.style.PurpleMenuTheme);
                break;
            case "Indigo":
                setTheme(R.style.IndigoMenuTheme);
                break;
            case "Yellow":
                setTheme(R.style.YellowMenuTheme);
                break;
            default:
                setTheme(R.style.RedMenuTheme);
                break;
        }
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        final Toolbar toolbar;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // On these versions the toolbar goes into the LinearLayout three levels above the list
            // view, and addView at index 0 places it above the preference list.
            LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
            toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.xml.settings_toolbar, root, false);
            // Masking screenLayout leaves only the size class, so large and xlarge screens get the
            // bigger title style and small or normal screens get the medium one.
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_NORMAL)
            {
                toolbar.setTitleTextAppearance(getApplicationContext(), R.style.TitleTextAppearance);
            }
            else
            {
                toolbar.setTitleTextAppearance(getApplicationContext(), R.style.TitleTextAppearanceMedium);
            }
            toolbar.setLogo(R.drawable.ic_action_action_settings);
            toolbar.setBackgroundColor(MainActivity.colorCode);
            toolbar.setNavigationOnClickListener(this);
            root.addView(toolbar, 0);
        } else {
            // On older versions the existing content is taken out of the root, added to an
            // inflated container that holds the toolbar, and the container is put back as the only
            // child.
            ViewGroup root = findViewById(android.R.id.content);
            View content = root.getChildAt(0);
            LinearLayout toolbarContainer = (LinearLayout) View.inflate(this, R.xml.settings_toolbar_new, null);
            root.removeAllViews();
            toolbarContainer.addView(content);
            root.addView(toolbarContainer);
            toolbar = toolbarContainer.findViewById(R.id.toolbarSettingsNew);
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_NORMAL)
            {
                toolbar.setTitleTextAppearance(getApplicationContext(), R.style.TitleTextAppearance);
            }
            else
            {
                toolbar.setTitleTextAppearance(getApplicationContext(), R.style.TitleTextAppearanceMedium);
            }
            toolbar.setLogo(R.drawable.ic_action_action_settings);
            toolbar.setBackgroundColor(MainActivity.colorCode);
            toolbar.setNavigationOnClickListener(this);
        }
        // Only the Yellow theme switches the title to black; every other theme keeps the colour
        // from the title text appearance.
        if (MainActivity.chosenTheme.equals("Yellow"))
        {
            toolbar.setTitleTextColor(Color.BLACK);
        }
        themePref = findPreference("keyThemes");
        themePref.setSummary(MainActivity.sharedPref.getString("keyThemes", "Red"));
        themePref.setOnPreferenceChangeListener(this);
        autoExitPref = findPreference("keyAutoExit");
        // When the key has never been saved, the default is the "no" string, so the summary then
        // shows that string as it is.
        String autoExitValue = MainActivity.sharedPref.getString("keyAutoExit", getString(R.string.autoExitNo));
        // A numeric choice is shown as a sentence, for example "10" becomes the close-after text,
        // then 10, then the seconds text.
        if (!autoExitValue.equals(getString(R.string.autoExitNo))) {
            autoExitPref.setSummary(getString(R.string.autoExitCloseAfter) + " " + autoExitValue + " " + getString(R.string.autoExitSeconds));
        } else {
            autoExitPref.setSummary(autoExitValue);
        }
        autoExitPref.setOnPreferenceChangeListener(this);
        findPreference("keyNotification").setOnPreferenceChangeListener(this);
        findPreference("keyBoot").setOnPreferenceChangeListener(this);
        findPreference("keyDisableBeepSound").setOnPreferenceChangeListener(this);
        findPreference("keyLightMode").setOnPreferenceChangeListener(this);
        findPreference("keyLoadProfileOnBoot").setOnPreferenceChangeListener(this);
        findPreference("email").setOnPreferenceClickListener(this);
        findPreference("keyAppDetails").setOnPreferenceClickListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(MainActivity.colorCode);
            getWindow().setStatusBarColor(MainActivity.colorDarkerCode);
        }
    }

    /**
     * Routes each change by preference key and always returns true, so the preference framework
     * also saves the new value under the preference's own key.
     */
    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        if (pref.getKey().equals("keyThemes")) {
            String chosenTheme = newValue.toString();
            themePref.setSummary(chosenTheme);
            // The edit is only queued on the shared editor; it reaches storage when onPause calls
            // apply. MainActivity.chosenTheme is not changed here, so this screen keeps its
            // current theme.
            MainActivity.prefEditor.putString("keyThemes", chosenTheme);
            Toast.makeText(getApplicationContext(), chosenTheme + " " + getString(R.string.themeApplied), Toast.LENGTH_SHORT).show();
        } else if (pref.getKey().equals("keyAutoExit")) {
            String chosenAutoExit = newValue.toString();
            if (!chosenAutoExit.equals(getString(R.string.autoExitNo))) {
                autoExitPref.setSummary(getString(R.string.autoExitCloseAfter) + " " + chosenAutoExit + " " + getString(R.string.autoExitSeconds));
            } else {
                autoExitPref.setSummary(chosenAutoExit);
            }
            MainActivity.prefEditor.putString("keyAutoExit", chosenAutoExit);
            Toast.makeText(getApplicationContext(), getString(R.string.settingsChanged), Toast.LENGTH_SHORT).show();
        } else {
            if (pref.getKey().equals("keyNotification")) {
                // Boolean.valueOf gives true only for the text "true", ignoring case; any other
                // value is stored as false.
                boolean notificationBol = Boolean.valueOf(newValue.toString());
                // Each switch is copied under a second, upper-case key (keyNotification becomes
                // NOTIFICATION_SETTING, and so on), which is the name these settings are stored
                // under alongside the preference's own key.
                MainActivity.prefEditor.putBoolean("NOTIFICATION_SETTING", notificationBol);
            } else if (pref.getKey().equals("keyBoot")) {
                boolean notificationBoot = Boolean.valueOf(newValue.toString());
                MainActivity.prefEditor.putBoolean("BOOT_NOTIFICATION_SETTING", notificationBoot);
            } else if (pref.getKey().equals("keyDisableBeepSound")) {
                boolean disableBeepSound = Boolean.valueOf(newValue.toString());
                MainActivity.prefEditor.putBoolean("DISABLE_BEEP_SOUND", disableBeepSound);
            } else if (pref.getKey().equals("keyLightMode")) {
                boolean lightMode = Boolean.valueOf(newValue.toString());
                MainActivity.prefEditor.putBoolean("LIGHT_MODE_SETTING", lightMode);
            } else if (pref.getKey().equals("keyLoadProfileOnBoot")) {
                boolean loadProfileOnBoot = Boolean.valueOf(newValue.toString());
                MainActivity.prefEditor.putBoolean("LOAD_PROFILE_ON_BOOT", loadProfileOnBoot);
            }
            // Every switch change, including a key not matched above, ends with the restart
            // message instead of the theme or settings-changed messages.
            Toast.makeText(getApplicationContext(), getString(R.string.restartApp), Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    /**
     * Only "email" and "keyAppDetails" are registered for clicks in onCreate, so the else branch
     * handles the app details entry.
     */
    @Override
    public boolean onPreferenceClick(Preference pref) {
        if (pref.getKey().equals("email")) {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:support@mail.example"));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "[Q] " + getString(R.string.app_name));
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Hi,\n\nGreetings");
            // resolveActivity returns null when no installed app handles the mailto intent, and
            // the toast then stands in for starting an activity.
            if (emailIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(emailIntent);
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.noEmailApp), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Opens the system details page for this package, where the toast tells the user to
            // force-close the app.
            Intent appDetailsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            appDetailsIntent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(appDetailsIntent);
            Toast.makeText(getApplicationContext(), getString(R.string.pressForceClose), Toast.LENGTH_LONG).show();
        }
        return true;
    }

    /**
     * Keeps whatever the framework builds, and only when it returns null does it build the tinted
     * AppCompat version for these four widget tag names; any other name stays null and falls back
     * to normal inflation.
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View view = super.onCreateView(name, context, attrs);
        if (view == null) {
            switch (name) {
                case "CheckBox":
                    view = new AppCompatCheckBox(this, attrs);
                    break;
                case "RadioButton":
                    view = new AppCompatRadioButton(this, attrs);
                    break;
                case "CheckedTextView":
                    view = new AppCompatCheckedTextView(this, attrs);
                    break;
                case "Button":
                    view = new AppCompatButton(this, attrs);
                    break;
            }
        }
        return view;
    }

    /**
     * Registered only as the toolbar's navigation listener in both layout branches, so the
     * navigation icon acts as the back key.
     */
    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    protected void onPause() {
        try {
            // Writes every edit queued by onPreferenceChange in one batch; an exception is printed
            // and skipped so super.onPause still runs.
            MainActivity.prefEditor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }
}
