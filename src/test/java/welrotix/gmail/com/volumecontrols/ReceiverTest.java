/*
 * Sends the app's broadcasts to its receivers and widget provider and checks their effect on
 * stream volumes, ringer mode, stored profiles, the boot notification, toasts and started screens.
 * Tests that must run without an open main screen first clear its static fields; others build one
 * so the receiver can update that screen's bars and labels. Robolectric delivers a broadcast only
 * when the main looper is idled, so each send is followed by an idle.
 */
package welrotix.gmail.com.volumecontrols;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * The idle must follow the send: Robolectric queues the delivery on the main looper, and
     * without it the asserts would read the state before the receiver ran.
     */
    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(getMainLooper()).idle();
    }

    /** The main screen's static state outlives it in this test process: clear it, as a fresh process has. */
    private static void noMainScreen() {
        MainActivity.audioManager = null;
        MainActivity.sharedPref = null;
        MainActivity.prefEditor = null;
        MainActivity.musicBar = null;
    }

    /**
     * Reads the six volumes in the order a stored profile lists them, so the result can be
     * compared with a profile string value by value.
     */
    private int[] volumes() {
        int[] streams = {AudioManager.STREAM_MUSIC, AudioManager.STREAM_RING, AudioManager.STREAM_ALARM,
                AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_SYSTEM, AudioManager.STREAM_VOICE_CALL};
        int[] volumes = new int[6];
        for (int i = 0; i < 6; i++) volumes[i] = audio.getStreamVolume(streams[i]);
        return volumes;
    }

    @Test
    public void bootPostsTheNotificationAndLoadsTheLastSelectedProfile() {
        noMainScreen();
        prefs.edit().putBoolean("BOOT_NOTIFICATION_SETTING", true).putBoolean("LOAD_PROFILE_ON_BOOT", true).commit();
        // With no profile stored, boot posts notification id 1, shows the no-profile toast and
        // leaves every volume at 0.
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
        assertEquals(app.getString(R.string.noProfileAvailable), ShadowToast.getTextOfLatestToast());
        assertEquals("[0, 0, 0, 0, 0, 0]", Arrays.toString(volumes()));

        // Profile 2 holds the six volumes in stream order, so the second boot sets music 4, ring
        // 3, alarm 2, notification 1, system 5 and voice call 6.
        prefs.edit().putInt("lastSelectedProfile", 2).putString("keyProfile2", "4:3:2:1:5:6:").commit();
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals("[4, 3, 2, 1, 5, 6]", Arrays.toString(volumes()));
        assertEquals(app.getString(R.string.toastLoadedProfile), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ringerActionsSetTheModeAndRefreshAnOpenMainScreen() {
        noMainScreen();
        // These ringer actions work with no main screen open.
        broadcast("VIBRATE_NOTIFICATION");
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        broadcast("NORMAL_NOTIFICATION");
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        // With a main screen open, the receiver also refreshes its labels and bars, so the alarm
        // volume set directly shows as 5/7.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        broadcast("SILENT_NOTIFICATION");
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals("5/7", ((TextView) main.findViewById(R.id.maxAlarmVol)).getText().toString());
        assertEquals(5, ((SeekBar) main.findViewById(R.id.alarmBar)).getProgress());
    }

    @Test
    public void startAppActionStartsTheMainScreenAsANewTask() {
        broadcast("START_APP_NOTIFICATION");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The intent is started from the application context, so it has to carry the new-task
        // flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void widgetButtonsSaveAndLoadProfileOne() {
        noMainScreen();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // Binding id 7 to the provider and sending an update for it makes the provider build its
        // views, which the shadow then inflates.
        shadowOf(widgets).bindAppWidgetId(7, new ComponentName(app, LoadSaveWidgetProvider.class));
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{7}));
        shadowOf(getMainLooper()).idle();
        View widget = shadowOf(widgets).getViewFor(7);
        Button load = widget.findViewById(R.id.loadProfileWidget);
        Button save = widget.findViewById(R.id.saveProfileWidget);
        assertEquals(app.getString(R.string.loadProfileWidget), load.getText().toString());
        assertEquals(app.getString(R.string.saveProfileWidget), save.getText().toString());

        // Widget clicks fire pending intents; profile 1 is empty at first, so load only shows a
        // toast.
        load.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(app.getString(R.string.noProfileAvailable), ShadowToast.getTextOfLatestToast());

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);
        audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 2, 0);
        // Music 8 and system 2 are saved as "8:0:0:0:2:0:" under keyProfile1.
        save.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("8:0:0:0:2:0:", prefs.getString("keyProfile1", null));
        assertEquals(app.getString(R.string.toastSavedProfileWidget), ShadowToast.getTextOfLatestToast());
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        load.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void widgetSavesAndLoadsThroughAnOpenMainScreen() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        SeekBar ring = main.findViewById(R.id.ringBar);
        ring.setProgress(4);
        // With the main screen open, the save stores ring 4 in keyProfile1, and the later load
        // moves the stream, the bar and the label back to 4.
        broadcast("SAVE_WIDGET");
        assertEquals("0:4:0:0:0:0:", prefs.getString("keyProfile1", null));
        ring.setProgress(1);
        broadcast("LOAD_WIDGET");
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(4, ring.getProgress());
        assertEquals("4/7", ((TextView) main.findViewById(R.id.maxRingVol)).getText().toString());
    }
}
