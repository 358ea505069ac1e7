/*
 * Handles boot completion and four custom action strings, all routed through one onReceive by the
 * intent's action. On boot it can post an ongoing notification that opens MainActivity, and it can
 * restore the last selected volume profile from default SharedPreferences. The three ringer
 * actions change the ringer mode. When MainActivity's static AudioManager is set, they also
 * re-read all six stream volumes into MainActivity's static fields and redraw its bars and labels;
 * otherwise they change the mode through the system AudioManager alone. The ringer and start-app
 * actions then broadcast ACTION_CLOSE_SYSTEM_DIALOGS.
 */
package welrotix.gmail.com.volumecontrols;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

/**
 * Keeps no state of its own: everything it reads or writes lives in SharedPreferences, the
 * AudioManager service or MainActivity's static fields. Whenever MainActivity.audioManager is
 * non-null, the ringer branches also dereference MainActivity's six bars and six text views, so
 * those must be set as well.
 */
public class BootUpReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent getIntent) {

        // The action must be non-null, because a Java switch on a null String throws
        // NullPointerException before any case is tried.
        String intentAction = getIntent.getAction();

        switch(intentAction) {

            //Boot Up: Show Persistent Notification And Load Last Profile If Enabled
            case Intent.ACTION_BOOT_COMPLETED:

                //Shared Preference To Retrieve Saved Data
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

                //IF Preference Is True, Show Persistent Notification
                if (sharedPref.getBoolean("BOOT_NOTIFICATION_SETTING",false)) {

                    //Notification Builder
                    NotificationCompat.Builder notificationBuilder;

                    //Prepare Persistent Notification
                    notificationBuilder = new NotificationCompat.Builder(context)
                            .setAutoCancel(false)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentText("App is running.")
                            .setOngoing(true)
                            .setContentTitle(context.getString(R.string.app_name));

                    // The notification is built first so that the icon field can be overwritten on
                    // the finished object below; the builder keeps the launcher icon as the small
                    // icon.
                    Notification persistentNotification = notificationBuilder.build();

                    // On API 21 and up, the built notification's icon is replaced with the
                    // dedicated notification drawable; older versions keep the launcher icon set
                    // on the builder.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        persistentNotification.icon = R.drawable.ic_stat_av_volume_up_notification;

                    }

                    //Notification Manager
                    NotificationManagerCompat notificationManager;
                    // The compat manager is taken from the receiving context; it posts the same
                    // Notification object that was built above.
                    notificationManager = NotificationManagerCompat.from(context);

                    Intent intent = new Intent(context, MainActivity.class);
                    // Request code 100 and flags 0 identify this PendingIntent; tapping the
                    // notification starts MainActivity through it.
                    persistentNotification.contentIntent = PendingIntent.getActivity(context, 100, intent, 0);

                    // Notification id 1 is fixed, so posting again on a later boot replaces the
                    // earlier notification instead of adding a second one.
                    notificationManager.notify(1, persistentNotification);

                }

                if (sharedPref.getBoolean("LOAD_PROFILE_ON_BOOT", false)) {

                    // The saved slot number defaults to 1 when no profile was ever selected; for
                    // example, slot 3 reads the key "keyProfile3".
                    int profilePos = sharedPref.getInt("lastSelectedProfile", 1);
                    // The literal string "null" is the default for a missing key, so the check
                    // below treats an absent profile and a stored "null" the same way.
                    String profileString = sharedPref.getString("keyProfile" + profilePos, "null");

                    // On a missing profile, the break leaves the switch at once, so the unregister
                    // call further down is skipped on this path.
                    if (profileString.equals("null")) {

                        //Notify User There Is No Profile Present
                        Toast.makeText(context, context.getString(R.string.noProfileAvailable), Toast.LENGTH_LONG).show();

                        //Leave Without Unregistering
                        break;

                    } else {

                        // The profile is a run of colon-terminated integers in the fixed order
                        // music, ring, alarm, notification, system, voice call. For example,
                        // "7:5:6:5:5:4:" sets music 7, ring 5, alarm 6, notification 5, system 5
                        // and voice call 4.
                        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

                        // A flags value of 0 applies each volume silently; the only other value
                        // used is FLAG_PLAY_SOUND.
                        int beepSound = 0;

                        // DISABLE_BEEP_SOUND defaults to true, so the change sound plays only when
                        // the preference has been stored as false.
                        if (!sharedPref.getBoolean("DISABLE_BEEP_SOUND",true)) {

                            beepSound = AudioManager.FLAG_PLAY_SOUND;

                        }

                        //Temporary String
                        String temp = "";

                        //Index In Profile
                        int profileIndex = 0;

                        //Read Profile Character By Character, Excluding Colon
                        for (int i = 0; i < profileString.length(); i++) {

                            //Add Character To temp
                            temp += profileString.charAt(i);

                            //Check For Colon
                            if (temp.contains(":")) {

                                //Colon Appeared, Handle Profile String
                                switch (profileIndex) {

                                    //Handle Music Stream
                                    case 0:
                                        //Convert to int
                                        int volumeMusic = Integer.parseInt(temp.replace(":", ""));

                                        //Update Music Value
                                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeMusic, beepSound);

                                        // The text before each colon is parsed with
                                        // Integer.parseInt. An empty field, as in "7::", or any
                                        // non-digit text throws NumberFormatException and ends
                                        // onReceive without reaching the later streams or the
                                        // toast.
                                        break;

                                    //Handle Ring Stream
                                    case 1:
                                        //Convert to int
                                        int volumeRing = Integer.parseInt(temp.replace(":", ""));

                                        //Update Ring Value
                                        audioManager.setStreamVolume(AudioManager.STREAM_RING, volumeRing,beepSound);

                                        break;

                                    //Handle Alarm Stream
                                    case 2:
                                        //Convert to int
                                        int volumeAlarm = Integer.parseInt(temp.replace(":", ""));

                                        //Update Alarm Value
                                        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, volumeAlarm, beepSound);

                                        break;

                                    //Handle Notification Stream
                                    case 3:
                                        //Convert to int
                                        int volumeNotification = Integer.parseInt(temp.replace(":", ""));

                                        //Update Notification Value
                                        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, volumeNotification, beepSound);

                                        break;

                                    //Handle System Stream
                                    case 4:
                                        //Convert to int
                                        int volumeSystem = Integer.parseInt(temp.replace(":", ""));

                                        //Update System Value
                                        audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, volumeSystem, beepSound);

                                        break;

                                    //Handle Voice Call Stream
                                    case 5:
                                        //Convert to int
                                        int volumeVoiceCall = Integer.parseInt(temp.replace(":", ""));

                                        //Update Voice Call Value
                                        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volumeVoiceCall, beepSound);

                                        // Fields after the sixth still advance profileIndex but
                                        // match no case, so they are ignored. Digits after the
                                        // last colon never meet a colon and are never applied.
                                        break;
                                }

                                //Move Onto Next Stream
                                profileIndex++;

                                //Reset temp
                                temp = "";

                            }

                        }

                        // This confirmation toast appears even when the profile had fewer than six
                        // fields.
                        Toast.makeText(context, context.getString(R.string.toastLoadedProfile), Toast.LENGTH_SHORT).show();

                    }
                }

                //Unregister Receivers
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

                // The boot case ends here after unregistering this instance from
                // LocalBroadcastManager.
                break;

            //Switch The Ringer Mode Back To Normal
            case "NORMAL_NOTIFICATION":
                // A non-null MainActivity.audioManager is the test that MainActivity's static
                // views exist. Without it, only the ringer mode changes and no UI fields are
                // touched.
                if (MainActivity.audioManager != null) {

                    //Switch Ringer Mode To Normal Mode
                    MainActivity.audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

                    //Get Current Volumes
                    MainActivity.musicCurrent = MainActivity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    // The volumes are read after setRingerMode, so the cached values and bars
                    // reflect the stream levels under the new mode rather than the levels from
                    // before the switch.
                    MainActivity.ringCurrent = MainActivity.audioManager.getStreamVolume(AudioManager.STREAM_RING);
                    MainActivity.alarmCurrent = MainActivity.audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
                    MainActivity.notificationCurrent = MainActivity.audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                    MainActivity.systemCurrent = MainActivity.audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
                    MainActivity.voiceCallCurrent = MainActivity.audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

                    //Change Progress Bar Values
                    MainActivity.musicBar.setProgress(MainActivity.musicCurrent);
                    // Each bar's progress is set to the stream's current volume index, which is
                    // the same unit the labels and the profile strings use.
                    MainActivity.ringBar.setProgress(MainActivity.ringCurrent);
                    MainActivity.alarmBar.setProgress(MainActivity.alarmCurrent);
                    MainActivity.notificationBar.setProgress(MainActivity.notificationCurrent);
                    MainActivity.systemBar.setProgress(MainActivity.systemCurrent);
                    MainActivity.voiceCallBar.setProgress(MainActivity.voiceCallCurrent);

                    //Change Text Value
                    MainActivity.txtMusicVol.setText(MainActivity.musicCurrent + "/" + MainActivity.musicMax);
                    // Each label shows current over maximum; for example, ringCurrent 5 and
                    // ringMax 7 give "5/7".
                    MainActivity.txtRingVol.setText(MainActivity.ringCurrent + "/" + MainActivity.ringMax);
                    MainActivity.txtAlarmVol.setText(MainActivity.alarmCurrent + "/" + MainActivity.alarmMax);
                    MainActivity.txtNotificationVol.setText(MainActivity.notificationCurrent + "/" + MainActivity.notificationMax);
                    MainActivity.txtSystemVol.setText(MainActivity.systemCurrent + "/" + MainActivity.systemMax);
                    MainActivity.txtVoiceCallVol.setText(MainActivity.voiceCallCurrent + "/" + MainActivity.voiceCallMax);

                } else {

                    // Without MainActivity's manager, the system AudioManager is fetched from the
                    // receiving context, and only the mode is changed.
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

                }

                // ACTION_CLOSE_SYSTEM_DIALOGS collapses the notification shade and other system
                // dialogs after the action runs.
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

                break;

            //Switch the ringer mode to vibrate
            case "VIBRATE_NOTIFICATION":

                // Same flow as the normal-mode case, but with vibrate mode.
                if (MainActivity.audioManager != null) {

                    //Switch Ringer Mode To Vibrate Mode
                    MainActivity.audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

                    //Get Current Volumes
                    MainActivity.musicCurrent = MainActivity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    MainActivity.ringCurrent = MainActivity.audioManager.getStreamVolume(AudioManager.STREAM_RING);
                    MainActivity.alarmCurrent = MainActivity.audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
                    MainActivity.notificationCurrent = MainActivity.audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                    MainActivity.systemCurrent = MainActivity.audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
                    MainActivity.voiceCallCurrent = MainActivity.audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

                    //Change Progress Bar Values
                    MainActivity.musicBar.setProgress(MainActivity.musicCurrent);
                    MainActivity.ringBar.setProgress(MainActivity.ringCurrent);
                    MainActivity.alarmBar.setProgress(MainActivity.alarmCurrent);
                    MainActivity.notificationBar.setProgress(MainActivity.notificationCurrent);
                    MainActivity.systemBar.setProgress(MainActivity.systemCurrent);
                    MainActivity.voiceCallBar.setProgress(MainActivity.voiceCallCurrent);

                    //Change Text Value
                    MainActivity.txtMusicVol.setText(MainActivity.musicCurrent + "/" + MainActivity.musicMax);
                    MainActivity.txtRingVol.setText(MainActivity.ringCurrent + "/" + MainActivity.ringMax);
                    MainActivity.txtAlarmVol.setText(MainActivity.alarmCurrent + "/" + MainActivity.alarmMax);
                    MainActivity.txtNotificationVol.setText(MainActivity.notificationCurrent + "/" + MainActivity.notificationMax);
                    MainActivity.txtSystemVol.setText(MainActivity.systemCurrent + "/" + MainActivity.systemMax);
                    MainActivity.txtVoiceCallVol.setText(MainActivity.voiceCallCurrent + "/" + MainActivity.voiceCallMax);

                } else {

                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

                    //Switch Ringer Mode To Vibrate Mode
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

                }

                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

                break;

            //Switch the ringer mode to silent
            case "SILENT_NOTIFICATION":

                // Silent is requested only below API 21. On 21 and up, this action sets vibrate
                // mode instead, so it then gives the same result as VIBRATE_NOTIFICATION.
                if (MainActivity.audioManager != null) {

                    int setMode;

                    //Switch Ringer Mode To Silent Mode, Or Vibrate On Lollipop And Above
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                        setMode = AudioManager.RINGER_MODE_SILENT;

                    } else {

                        setMode = AudioManager.RINGER_MODE_VIBRATE;

                    }

                    // The mode is chosen first and then applied once, so the re-read below sees
                    // the version-dependent mode.
                    MainActivity.audioManager.setRingerMode(setMode);

                    //Get Current Volumes
                    MainActivity.musicCurrent = MainActivity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    MainActivity.ringCurrent = MainActivity.audioManager.getStreamVolume(AudioManager.STREAM_RING);
                    MainActivity.alarmCurrent = MainActivity.audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
                    MainActivity.notificationCurrent = MainActivity.audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                    MainActivity.systemCurrent = MainActivity.audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
                    MainActivity.voiceCallCurrent = MainActivity.audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

                    //Change Progress Bar Values
                    MainActivity.musicBar.setProgress(MainActivity.musicCurrent);
                    MainActivity.ringBar.setProgress(MainActivity.ringCurrent);
                    MainActivity.alarmBar.setProgress(MainActivity.alarmCurrent);
                    MainActivity.notificationBar.setProgress(MainActivity.notificationCurrent);
                    MainActivity.systemBar.setProgress(MainActivity.systemCurrent);
                    MainActivity.voiceCallBar.setProgress(MainActivity.voiceCallCurrent);

                    //Change Text Value
                    MainActivity.txtMusicVol.setText(MainActivity.musicCurrent + "/" + MainActivity.musicMax);
                    MainActivity.txtRingVol.setText(MainActivity.ringCurrent + "/" + MainActivity.ringMax);
                    MainActivity.txtAlarmVol.setText(MainActivity.alarmCurrent + "/" + MainActivity.alarmMax);
                    MainActivity.txtNotificationVol.setText(MainActivity.notificationCurrent + "/" + MainActivity.notificationMax);
                    MainActivity.txtSystemVol.setText(MainActivity.systemCurrent + "/" + MainActivity.systemMax);
                    MainActivity.txtVoiceCallVol.setText(MainActivity.voiceCallCurrent + "/" + MainActivity.voiceCallMax);

                } else {

                    // The same version test is repeated here for the path where MainActivity's
                    // manager is absent.
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

                    //Switch Ringer Mode To Silent Mode, Or Vibrate On Lollipop And Above
                    int setMode;

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                        setMode = AudioManager.RINGER_MODE_SILENT;

                    } else {

                        setMode = AudioManager.RINGER_MODE_VIBRATE;

                    }

                    audioManager.setRingerMode(setMode);

                }

                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

                break;

            case "START_APP_NOTIFICATION":
                //Create Intent To Open App
                Intent startApp = new Intent(context, MainActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required when a non-Activity context such as a
                // receiver starts an activity.
                startApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                //Start App
                context.startActivity(startApp);

                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

                break;
            // Any other action, including one not listed here, only unregisters this instance from
            // LocalBroadcastManager.
            default:

                //Unregister Receivers
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

        }
    }
}
