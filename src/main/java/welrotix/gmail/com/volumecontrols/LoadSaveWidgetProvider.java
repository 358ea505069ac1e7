/*
 * Backs a home-screen widget with two buttons that load or save volume profile slot 1. onUpdate
 * draws the widget and wires each button to a broadcast carrying "LOAD_WIDGET" or "SAVE_WIDGET",
 * and onReceive handles those actions. Both actions prefer MainActivity's static
 * SharedPreferences, editor, AudioManager and cached volumes when they are set. Otherwise they
 * fetch the AudioManager and default SharedPreferences from the context. The stored profile is six
 * colon-terminated volume integers in the order music, ring, alarm, notification, system, voice
 * call.
 */
package welrotix.gmail.com.volumecontrols;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.Toast;

/**
 * Keeps no instance state; every call rebuilds its views or reads shared and static state afresh.
 */
public class LoadSaveWidgetProvider extends AppWidgetProvider {

    //Redraw Every Time
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        //Widget Views
        RemoteViews widgetViews = new RemoteViews(context.getPackageName(), R.layout.load_save_widget);
        // The background color is set by reflection-style method name through RemoteViews, because
        // the widget runs in the launcher's process rather than this one.
        widgetViews.setInt(R.id.linearWidget, "setBackgroundColor", Color.DKGRAY);

        // On API 16 and up, each icon is placed in the top compound-drawable slot, above the
        // button text; older versions show text only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            widgetViews.setTextViewCompoundDrawables(R.id.loadProfileWidget, 0, R.drawable.ic_load, 0, 0);
            widgetViews.setTextViewCompoundDrawables(R.id.saveProfileWidget, 0, R.drawable.ic_save, 0, 0);

        }

        widgetViews.setTextViewText(R.id.loadProfileWidget, context.getString(R.string.loadProfileWidget));
        widgetViews.setTextViewText(R.id.saveProfileWidget, context.getString(R.string.saveProfileWidget));

        widgetViews.setTextColor(R.id.loadProfileWidget, Color.WHITE);
        widgetViews.setTextColor(R.id.saveProfileWidget, Color.WHITE);

        // These intents carry only an action string. They reach whichever receiver is registered
        // for that action, and onReceive below handles both.
        Intent intentLoad = new Intent("LOAD_WIDGET");
        Intent intentSave = new Intent("SAVE_WIDGET");

        // Request codes 0 and 1 keep the two PendingIntents distinct, so one does not replace the
        // other.
        PendingIntent pendingLoad = PendingIntent.getBroadcast(context, 0, intentLoad, 0);
        PendingIntent pendingSave = PendingIntent.getBroadcast(context, 1, intentSave, 0);

        widgetViews.setOnClickPendingIntent(R.id.loadProfileWidget, pendingLoad);
        widgetViews.setOnClickPendingIntent(R.id.saveProfileWidget, pendingSave);

        // The same RemoteViews is applied to every id passed in, so all placed instances of the
        // widget look and act the same.
        appWidgetManager.updateAppWidget(appWidgetIds, widgetViews);

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The superclass call dispatches the standard widget broadcasts, such as update, to
        // onUpdate and the other callbacks before the custom actions are checked.
        super.onReceive(context, intent);

        // A null action throws NullPointerException at the first equals call below.
        String action = intent.getAction();

        //Load Profile
        if (action.equals("LOAD_WIDGET")) {

            // audioManager stays null when MainActivity's preferences exist, and that null later
            // selects MainActivity.audioManager and MainActivity.beepSound in each case.
            AudioManager audioManager = null;
            String temp;

            int beepSound = 0;

            // A non-null MainActivity.sharedPref is the sign that MainActivity has initialized its
            // statics. In that case MainActivity.audioManager is dereferenced below without a
            // separate check.
            if(MainActivity.sharedPref != null){

                // Only slot 1 is loaded, whatever profile slot was last selected elsewhere.
                temp = MainActivity.sharedPref.getString("keyProfile1", "null");

            } else {

                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

                temp = sharedPref.getString("keyProfile1", "null");

                // DISABLE_BEEP_SOUND defaults to true, so no sound plays unless the preference is
                // stored as false.
                if (!sharedPref.getBoolean("DISABLE_BEEP_SOUND", true))
                    beepSound = AudioManager.FLAG_PLAY_SOUND;

            }

                // "null" is the default for a missing key, so an absent profile produces this
                // toast and changes nothing.
                if (temp.equals("null")) {

                    //Notify User There Is No Profile Present
                    Toast.makeText(context, context.getString(R.string.noProfileAvailable), Toast.LENGTH_LONG).show();

                } else {

                    //Temporary String
                    String str = "";

                    //Index In Profile
                    int profileIndex = 0;

                    //Read Profile Character By Character, Excluding Colon
                    for (int i = 0; i < temp.length(); i++) {

                        //Add Character To str
                        str += temp.charAt(i);

                        //Check For Colon
                        if (str.contains(":")) {

                            //Colon Appeared, Handle Profile String
                            switch (profileIndex) {

                                //Handle Music Stream
                                case 0:
                                    //Convert to int
                                    int volumeMusic = Integer.parseInt(str.replace(":", ""));

                                    //Update Music Value
                                    if(audioManager == null)
                                    MainActivity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeMusic, MainActivity.beepSound);
                                    else
                                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeMusic, beepSound);

                                    // MainActivity.musicBar serves as the single check for all six
                                    // streams: when it is set, the matching bar and text view for
                                    // each stream are assumed set too.
                                    if (MainActivity.musicBar != null) {

                                        //Update Music Text And Progress Bar
                                        MainActivity.musicCurrent = volumeMusic;
                                        MainActivity.musicBar.setProgress(MainActivity.musicCurrent);
                                        // The cached value is set from the parsed profile rather
                                        // than read back from AudioManager, so the label shows
                                        // what was requested, for example "7/15".
                                        MainActivity.txtMusicVol.setText(MainActivity.musicCurrent + "/" + MainActivity.musicMax);

                                    }

                                    break;

                                //Handle Ring Stream
                                case 1:
                                    //Convert to int
                                    int volumeRing = Integer.parseInt(str.replace(":", ""));

                                    //Update Ring Value
                                    if(audioManager == null)
                                    MainActivity.audioManager.setStreamVolume(AudioManager.STREAM_RING, volumeRing,MainActivity.beepSound);
                                    else
                                        audioManager.setStreamVolume(AudioManager.STREAM_RING, volumeRing,beepSound);

                                    // The same musicBar check guards the ring bar update, as it
                                    // does for every stream after music.
                                    if (MainActivity.musicBar != null) {

                                        //Update Ring Text And Progress Bar
                                        MainActivity.ringCurrent = volumeRing;
                                        MainActivity.ringBar.setProgress(MainActivity.ringCurrent);
                                        MainActivity.txtRingVol.setText(MainActivity.ringCurrent + "/" + MainActivity.ringMax);

                                    }

                                    break;

                                //Handle Alarm Stream
                                case 2:
                                    //Convert to int
                                    int volumeAlarm = Integer.parseInt(str.replace(":", ""));

                                    //Update Alarm Value
                                    if(audioManager == null)
                                    MainActivity.audioManager.setStreamVolume(AudioManager.STREAM_ALARM, volumeAlarm, MainActivity.beepSound);
                                    else
                                        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, volumeAlarm, beepSound);

                                    if (MainActivity.musicBar != null) {

                                        //Update Alarm Text And Progress Bar
                                        MainActivity.alarmCurrent = volumeAlarm;
                                        MainActivity.alarmBar.setProgress(MainActivity.alarmCurrent);
                                        MainActivity.txtAlarmVol.setText(MainActivity.alarmCurrent + "/" + MainActivity.alarmMax);

                                    }

                                    break;

                                //Handle Notification Stream
                                case 3:
                                    //Convert to int
                                    int volumeNotification = Integer.parseInt(str.replace(":", ""));

                                    //Update Notification Value
                                    if(audioManager == null)
                                    MainActivity.audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, volumeNotification, MainActivity.beepSound);
                                    else
                                        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, volumeNotification, beepSound);

                                    if (MainActivity.musicBar != null) {

                                        //Update Notification Text And Progress Bar
                                        MainActivity.notificationCurrent = volumeNotification;
                                        MainActivity.notificationBar.setProgress(MainActivity.notificationCurrent);
                                        MainActivity.txtNotificationVol.setText(MainActivity.notificationCurrent + "/" + MainActivity.notificationMax);

                                    }

                                    break;

                                //Handle System Stream
                                case 4:
                                    //Convert to int
                                    int volumeSystem = Integer.parseInt(str.replace(":", ""));

                                    //Update System Value
                                    if(audioManager == null)
                                    MainActivity.audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, volumeSystem, MainActivity.beepSound);
                                    else
                                        audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, volumeSystem, beepSound);

                                    if (MainActivity.musicBar != null) {

                                        //Update System Text And Progress Bar
                                        MainActivity.systemCurrent = volumeSystem;
                                        MainActivity.systemBar.setProgress(MainActivity.systemCurrent);
                                        MainActivity.txtSystemVol.setText(MainActivity.systemCurrent + "/" + MainActivity.systemMax);

                                    }
                                    break;

                                //Handle Voice Call Stream
                                case 5:
                                    //Convert to int
                                    int volumeVoiceCall = Integer.parseInt(str.replace(":", ""));

                                    //Update Voice Call Value
                                    if(audioManager == null)
                                    MainActivity.audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volumeVoiceCall, MainActivity.beepSound);
                                    else
                                        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volumeVoiceCall, beepSound);

                                    if (MainActivity.musicBar != null) {

                                        //Update VoiceCall Text And Progress Bar
                                        MainActivity.voiceCallCurrent = volumeVoiceCall;
                                        MainActivity.voiceCallBar.setProgress(MainActivity.voiceCallCurrent);
                                        MainActivity.txtVoiceCallVol.setText(MainActivity.voiceCallCurrent + "/" + MainActivity.voiceCallMax);

                                    }
                                    // As in the boot loader, fields after the sixth are ignored,
                                    // digits after the last colon are never applied, and a
                                    // non-numeric field throws NumberFormatException and stops the
                                    // load.
                                    break;
                            }

                            //Move Onto Next Stream
                            profileIndex++;

                            //Reset str
                            str = "";

                        }

                    }

                    // This toast is reached only when all colon-terminated fields parsed without
                    // an exception.
                    Toast.makeText(context, context.getString(R.string.toastLoadedProfile), Toast.LENGTH_SHORT).show();
                }

            //Save Profile
        } else if (action.equals("SAVE_WIDGET")) {

            String temp;

            // With MainActivity's editor set, the profile is built from MainActivity's cached
            // current values rather than from live volumes, so it matches what its bars last
            // showed.
            if(MainActivity.prefEditor != null){

                //Temporary String To Hold Value
                temp = MainActivity.musicCurrent + ":" + MainActivity.ringCurrent + ":" + MainActivity.alarmCurrent + ":" +
                        MainActivity.notificationCurrent + ":" + MainActivity.systemCurrent + ":" + MainActivity.voiceCallCurrent + ":";

                //Add string into shared preferences
                MainActivity.prefEditor.putString("keyProfile1", temp);

                //Save Changes
                MainActivity.prefEditor.apply();

            } else {

                // Without MainActivity, the six live stream volumes are read directly, in the same
                // order the loader expects.
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

                SharedPreferences.Editor prefEditor = sharedPref.edit();

                //Temporary String To Hold Value
                temp = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + ":" + audioManager.getStreamVolume(AudioManager.STREAM_RING) + ":" +
                        audioManager.getStreamVolume(AudioManager.STREAM_ALARM) + ":" + audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) +
                        ":" + audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) + ":" + audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) + ":";

                //Add string into shared preferences
                prefEditor.putString("keyProfile1", temp);

                //Save Changes
                prefEditor.apply();

            }

            // Saving always overwrites slot 1; apply() queues the write without waiting, and the
            // toast shows right away.
            Toast.makeText(context, context.getString(R.string.toastSavedProfileWidget), Toast.LENGTH_SHORT).show();

        }
    }

}
