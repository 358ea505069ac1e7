/*
 * Drives the main volume screen under Robolectric and checks what it shows and writes: stream
 * volumes in the shadowed audio service, the "current/max" labels and bars, stored profiles and
 * settings in the default shared preferences, started intents, toasts and the posted notification.
 * Each test builds its own activity with Robolectric.setupActivity or an ActivityController. It
 * then acts through views, menu items or lifecycle calls and reads the audio service, preferences
 * or shadows back. Work that the activity hands to the main looper, such as spinner callbacks,
 * timed polls and notification broadcasts, runs only when a test idles that looper, so those idle
 * calls come before the asserts that need them.
 */
package welrotix.gmail.com.volumecontrols;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Robolectric gives each test a fresh application, so the volumes and preferences reached
     * through these fields start at their defaults in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** The device part that Robolectric leaves out: a volume key changes the ring stream by one. */
    @Implements(AudioManager.class)
    public static class VolumeKeyAudioManager extends ShadowAudioManager {
        @Implementation
        protected void adjustVolume(int direction, int flags) {
            // direction is +1 for a raise and -1 for a lower, so a raise from ring volume 0 stores
            // 1; the flags pass through unchanged.
            setStreamVolume(AudioManager.STREAM_RING, getStreamVolume(AudioManager.STREAM_RING) + direction, flags);
        }
    }

    /**
     * Reads a label as a plain String so it can be compared with texts such as "9/15".
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The return type makes findViewById infer SeekBar, so an id of some other view fails here
     * with a ClassCastException.
     */
    private static SeekBar bar(MainActivity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void opensWithEachStreamsCurrentAndMaxVolume() {
        // Volumes are set before setup because the labels and bars are filled while the activity
        // is created; as these asserts show, the shadow reports a maximum of 15 for music and 7
        // for each other stream.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 2, 0);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("9/15", text(activity, R.id.maxMusicVol));
        assertEquals("0/7", text(activity, R.id.maxRingVol));
        assertEquals("0/7", text(activity, R.id.maxAlarmVol));
        assertEquals("0/7", text(activity, R.id.maxNotificationVol));
        assertEquals("0/7", text(activity, R.id.maxSystemVol));
        assertEquals("2/7", text(activity, R.id.maxVoiceCallVol));
        assertEquals(9, bar(activity, R.id.musicBar).getProgress());
    }

    @Test
    public void draggingABarSetsItsStreamAndAsksForPolicyAccessUntilGranted() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Setting progress from code still reaches the bar's change listener, which writes the
        // alarm stream and updates its label.
        bar(activity, R.id.alarmBar).setProgress(4);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals("4/7", text(activity, R.id.maxAlarmVol));
        ShadowActivity shadow = shadowOf(activity);
        // Policy access is not granted yet, so the drag both requests the permission and opens the
        // policy-access settings screen.
        String[] asked = shadow.getLastRequestedPermission().requestedPermissions;
        shadow.getNextStartedActivity(); // the permission request itself
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadow.getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.ACCESS_NOTIFICATION_POLICY, asked[0]);

        // A granted result shows the granted toast; an empty result array counts as a rejection,
        // as the next call shows.
        activity.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(app.getString(R.string.permission_granted), ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(100, asked, new int[0]);
        assertEquals(app.getString(R.string.permission_rejected), ShadowToast.getTextOfLatestToast());

        // Once the shadowed notification manager reports access, a further drag changes the stream
        // without starting any screen.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        bar(activity, R.id.systemBar).setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    @Config(shadows = VolumeKeyAudioManager.class)
    public void volumeKeysRefreshTheFirstChangedBarAndOtherKeysKeepTheirDefault() {
        // With the shadow above, the key press raises the ring stream from 0 to 1; onKeyDown
        // returns true and refreshes the ring bar and label, while music stays at 0/15.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(1, bar(activity, R.id.ringBar).getProgress());
        assertEquals("1/7", text(activity, R.id.maxRingVol));
        assertEquals("0/15", text(activity, R.id.maxMusicVol));
        // A key other than the volume keys returns false and leaves the ring volume where the up
        // key put it.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void menuSetsEveryStreamToMaxOrMin() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Max all moves each stream to its own maximum, 15 for music and 7 for the rest; min all
        // then brings each back to 0.
        shadowOf(activity).clickMenuItem(R.id.menuMaxAll);
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        assertEquals("15/15", text(activity, R.id.maxMusicVol));
        assertEquals("7/7", text(activity, R.id.maxNotificationVol));
        shadowOf(activity).clickMenuItem(R.id.menuMinAll);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals("0/7", text(activity, R.id.maxRingVol));
        assertEquals(0, bar(activity, R.id.voiceCallBar).getProgress());
    }

    @Test
    public void profilesSaveAndLoadInTheChosenSlot() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Spinner position 2 is stored as profile 3 once the looper runs the selection callback,
        // so saves and loads then use the key keyProfile3.
        activity.<Spinner>findViewById(R.id.spinnerSaveLoad).setSelection(2);
        shadowOf(getMainLooper()).idle();
        assertEquals(3, prefs.getInt("lastSelectedProfile", 0));

        bar(activity, R.id.musicBar).setProgress(5);
        // Nothing is stored under keyProfile3 yet, so loading shows the no-profile toast and
        // leaves music at 5.
        activity.findViewById(R.id.loadProfile).performClick();
        assertEquals(app.getString(R.string.noProfileAvailable), ShadowToast.getTextOfLatestToast());
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        bar(activity, R.id.ringBar).setProgress(3);
        activity.findViewById(R.id.saveProfile).performClick();
        // A profile lists six volumes in the order music, ring, alarm, notification, system, voice
        // call, each followed by a colon: music 5 and ring 3 give "5:3:0:0:0:0:".
        assertEquals("5:3:0:0:0:0:", prefs.getString("keyProfile3", null));
        bar(activity, R.id.musicBar).setProgress(1);
        // The menu items and the buttons reach the same save and load paths, so a save from one
        // can be loaded with the other.
        shadowOf(activity).clickMenuItem(R.id.menuLoadProfile);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("5/15", text(activity, R.id.maxMusicVol));

        bar(activity, R.id.alarmBar).setProgress(6);
        shadowOf(activity).clickMenuItem(R.id.menuSaveProfile);
        bar(activity, R.id.alarmBar).setProgress(0);
        activity.findViewById(R.id.loadProfile).performClick();
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals(app.getString(R.string.toastLoadedProfile), ShadowToast.getTextOfLatestToast());

        // A new activity reads lastSelectedProfile 3 back and selects spinner position 2 without
        // changing the stored value.
        MainActivity restarted = Robolectric.setupActivity(MainActivity.class);
        assertEquals(2, restarted.<Spinner>findViewById(R.id.spinnerSaveLoad).getSelectedItemPosition());
        assertEquals(3, prefs.getInt("lastSelectedProfile", 0));
    }

    @Test
    public void menuOpensSettingsAndSharesTheApp() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(activity).clickMenuItem(R.id.menuSettings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menuShareApp);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.app_name)));
    }

    @Test
    public void autoExitClosesTheScreenAfterTheIdleTimeOnlyWhenSet() throws InterruptedException {
        // The idle time is measured on the wall clock, which Robolectric leaves running; the poll
        // runs every 5 s of the looper's clock.
        prefs.edit().putString("keyAutoExit", "3").commit();
        // The first poll runs after 5 s of looper time, but less than 3 s of real time has passed,
        // so the screen stays open.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(activity.isFinishing());
        // With the time already spent since start, this real sleep is expected to carry the idle
        // time past 3 s, so the next poll finishes the activity and shows the toast.
        Thread.sleep(2600);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.autoExitSuccessful), ShadowToast.getTextOfLatestToast());

        // The "no" choice from the resources turns the timer off, so five minutes of polls leave
        // the new screen open.
        prefs.edit().putString("keyAutoExit", app.getString(R.string.autoExitNo)).commit();
        MainActivity stays = Robolectric.setupActivity(MainActivity.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertFalse(stays.isFinishing());
    }

    @Test
    public void ringerNotificationButtonsReachTheReceiverAndDestroyCancelsPerSettings() {
        // With NOTIFICATION_SETTING on, setup posts the ringer notification under id 0.
        prefs.edit().putBoolean("NOTIFICATION_SETTING", true).commit();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ActivityController<MainActivity> kept = Robolectric.buildActivity(MainActivity.class).setup();
        Notification notification = shadowOf(manager).getNotification(0);
        // Inflating the notification's RemoteViews wires each button to its pending intent, so a
        // click sends a broadcast that the following idle delivers to the receiver.
        View buttons = notification.contentView.apply(app, new FrameLayout(app));

        buttons.findViewById(R.id.vibrateRingerMode).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        buttons.findViewById(R.id.normalRingerMode).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        buttons.findViewById(R.id.silentRingerMode).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        buttons.findViewById(R.id.app_Icon).performClick();
        shadowOf(getMainLooper()).idle();
        // The icon button starts the main screen from the application context, so the intent is
        // read from the application's shadow.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Destroy keeps the notification while the setting is on.
        kept.pause().stop().destroy();
        assertNotNull(shadowOf(manager).getNotification(0));
        // The setting is read when the activity is destroyed, not when it starts: turning it off
        // after setup is enough for destroy to cancel id 0.
        ActivityController<MainActivity> cancelled = Robolectric.buildActivity(MainActivity.class).setup();
        prefs.edit().putBoolean("NOTIFICATION_SETTING", false).commit();
        cancelled.pause().stop().destroy();
        assertNull(shadowOf(manager).getNotification(0));
    }

    @Test
    public void resumeRefreshesBarsAndLabels() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause();
        // The volume changes while the screen is paused, so only the resume step can bring the
        // ring label and bar to 6.
        audio.setStreamVolume(AudioManager.STREAM_RING, 6, 0);
        controller.resume();
        assertEquals("6/7", text(controller.get(), R.id.maxRingVol));
        assertEquals(6, bar(controller.get(), R.id.ringBar).getProgress());
    }

    @Test
    public void lightModeAndThemeChooseLayoutAndColours() {
        MainActivity dark = Robolectric.setupActivity(MainActivity.class);
        // The toolbar's parent is the layout root, whose background shows which layout was chosen.
        View darkRoot = (View) dark.findViewById(R.id.toolbarMain).getParent();
        // Without LIGHT_MODE_SETTING the root background is dark, with luminance below 0.5.
        assertTrue(Color.luminance(((ColorDrawable) darkRoot.getBackground()).getColor()) < 0.5);

        prefs.edit().putBoolean("LIGHT_MODE_SETTING", true).putString("keyThemes", "Blue").commit();
        // Light mode picks a bright background with dark label text, and the Blue theme sets the
        // toolbar colour that the last assert expects.
        MainActivity light = Robolectric.setupActivity(MainActivity.class);
        View lightRoot = (View) light.findViewById(R.id.toolbarMain).getParent();
        assertTrue(Color.luminance(((ColorDrawable) lightRoot.getBackground()).getColor()) > 0.5);
        assertTrue(Color.luminance(((TextView) light.findViewById(R.id.maxMusicVol)).getCurrentTextColor()) < 0.5);
        assertEquals(Color.parseColor("#2196F3"),
                ((ColorDrawable) light.findViewById(R.id.toolbarMain).getBackground()).getColor());
    }
}
