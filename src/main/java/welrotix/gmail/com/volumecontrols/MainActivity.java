/*
 * Shows one screen of six volume sliders (music, ring, alarm, notification, system, voice call),
 * each mirroring an AudioManager stream and a "current/max" label, and writes changes from
 * sliders, menu items, hardware keys and saved profiles back to the streams. onCreate picks a
 * layout from the light-mode preference and the screen size, applies a color theme, reads each
 * stream's maximum and current level into static fields, and may post an ongoing notification with
 * ringer-mode buttons. Every path that changes a volume updates those static fields, the bars and
 * the labels together, and onResume re-reads the streams to catch changes made elsewhere. Profiles
 * are stored in SharedPreferences as colon-separated strings keyed by the spinner's profile
 * number. An optional auto-exit check runs on a Handler between onResume and onPause.
 */
package welrotix.gmail.com.volumecontrols;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The activity is its own listener for all six bars and for the profile spinner, so the callbacks
 * below tell sources apart by view id or by position.
 */
public class MainActivity extends AppCompatActivity implements
        SeekBar.OnSeekBarChangeListener,
        AdapterView.OnItemSelectedListener {

    /**
     * The preferences and their editor are static and set in onCreate; saveProfile and
     * onItemSelected write through this same editor, and each write is followed by apply().
     */
    static SharedPreferences sharedPref;
    static SharedPreferences.Editor prefEditor;
    /**
     * Non-null only when onCreate posted the ringer-mode notification; onDestroy checks this to
     * decide whether there is anything to cancel.
     */
    private NotificationManagerCompat notificationManager;
    private Intent settingsIntent;
    private final Intent shareAppIntent = new Intent(Intent.ACTION_SEND);
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so runnable can call finish() and show a Toast directly.
     */
    private final Handler handler=new Handler();
    /**
     * Auto-exit check: keyAutoExit holds a number of seconds, or the autoExitNo string to turn the
     * feature off. While the feature is enabled the check reposts itself every 5 seconds, so the
     * exit comes at most about 5 seconds after the limit is reached.
     */
    private final Runnable runnable =new Runnable() {
        @Override
        public void run() {
            String autoExitValue=sharedPref.getString("keyAutoExit",getString(R.string.autoExitNo));
            try {
                if (!autoExitValue.equals(getString(R.string.autoExitNo))){
                    // Example: a value of "30" gives 30000 ms, and the activity finishes once
                    // 29500 ms or more have passed since the last interaction; the 500 ms margin
                    // lets a check that lands just short of the limit still count.
                    int autoExitInt=1000*Integer.parseInt(autoExitValue);
                    if ((System.currentTimeMillis()-autoExitLastInteractionTime)>=(autoExitInt-500)){
                        Toast.makeText(getApplicationContext(),getString(R.string.autoExitSuccessful),Toast.LENGTH_LONG).show();
                        MainActivity.this.finish();
                    }
                    // The repost also happens after finish(); onPause removes the pending
                    // callback. A value that fails to parse throws before this line, so the loop
                    // then stops without rescheduling.
                    handler.postDelayed(runnable,5000);
                }
            }catch (NumberFormatException nfe){
                nfe.printStackTrace();
            }
        }
    };
    /**
     * Wall-clock time of the last user action. The menu, sliders, spinner, profile buttons and
     * onResume all refresh it, and only runnable reads it.
     */
    private static long autoExitLastInteractionTime;
    /**
     * Read once in onCreate; it selects the layout and decides whether onItemSelected recolors the
     * spinner text.
     */
    private static boolean lightMode;
    private Animation buttonAnimation;
    /**
     * Obtained only on Android N and later. onProgressChanged tests the version before using it,
     * so the null value on older devices is never dereferenced.
     */
    static NotificationManager notificationHandler;
    static String chosenTheme;
    /**
     * Cached per-stream levels: each *Max comes from getStreamMaxVolume in onCreate, and each
     * *Current mirrors the stream and the bar's progress and is what saveProfile writes. beepSound
     * holds the flags passed to every volume call, and colorCode and colorDarkerCode hold the
     * parsed theme colors.
     */
    static int beepSound,musicMax,musicCurrent,notificationMax,notificationCurrent,
            ringMax,ringCurrent,alarmMax,alarmCurrent,systemMax,systemCurrent,
            voiceCallMax,voiceCallCurrent,colorCode,colorDarkerCode;
    static SeekBar musicBar,ringBar,alarmBar,notificationBar,systemBar,voiceCallBar;
    static TextView txtMusicVol,txtRingVol,txtAlarmVol,txtNotificationVol,txtSystemVol,txtVoiceCallVol;
    /**
     * Holds two meanings over time: in onCreate it is the zero-based spinner position (the stored
     * number minus 1), and after onItemSelected it is the one-based profile number used in the
     * keyProfile preference key.
     */
    private static int profile;
    static AudioManager audioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Preferences are read before any setContentView call because the light-mode flag picks
        // the layout.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        lightMode = sharedPref.getBoolean("LIGHT_MODE_SETTING", false);

        // Four layouts cover dark or light mode crossed with screens larger than normal versus
        // normal or smaller; only the two dark layouts drop the window background drawable.
        if (!lightMode && (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                > Configuration.SCREENLAYOUT_SIZE_NORMAL){
            setContentView(R.layout.main);
            getWindow().setBackgroundDrawable(null);
        }else if(lightMode && (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                > Configuration.SCREENLAYOUT_SIZE_NORMAL){
            setContentView(R.layout.main_light);
        }else if(lightMode && (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                <= Configuration.SCREENLAYOUT_SIZE_NORMAL){
            setContentView(R.layout.main_normal_light);
        }else {
            setContentView(R.layout.main_normal);
            getWindow().setBackgroundDrawable(null);
        }

        Toolbar toolbar= findViewById(R.id.toolbarMain);
        setSupportActionBar(toolbar);
        // Larger-than-normal screens get the full title text style, and the rest get the medium
        // one.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                > Configuration.SCREENLAYOUT_SIZE_NORMAL){
            assert toolbar != null;
            toolbar.setTitleTextAppearance(getApplicationContext(),R.style.TitleTextAppearance);
        }else {
            assert toolbar != null;
            toolbar.setTitleTextAppearance(getApplicationContext(),R.style.TitleTextAppearanceMedium);
        }

        // A failure to inflate the toolbar menu is only printed, so the rest of onCreate still
        // runs.
        try {
            toolbar.inflateMenu(R.menu.menu);
        }catch (Exception e){
            e.printStackTrace();
        }

        //Initializing buttonAnimation
        buttonAnimation= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.alpha_anim);

        //Initializing settingsIntent
        settingsIntent = new Intent(this, SettingsActivity.class);

        //Initializing shareAppIntent
        shareAppIntent.setType("text/plain");
        // The share intent is plain text with the app name as its subject; it is started from the
        // share menu item.
        shareAppIntent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.app_name));
        shareAppIntent.putExtra(Intent.EXTRA_TEXT,"I've found this pretty neat app called " +
                getString(R.string.app_name)+". Check it out on Google Play! https://link.example/app");

        // The theme name comes from settings and defaults to Red; an unknown name falls to the
        // default branch, which sets the same values as Red.
        chosenTheme=sharedPref.getString("keyThemes","Red");
        prefEditor = sharedPref.edit();
        // colors and colorsDarker are parallel arrays, and each theme case takes the same index
        // from both. The first color goes to the toolbar, buttons, bars and navigation bar, and
        // the darker one goes to the status bar.
        final String colors[]={"#F44336","#2196F3","#4CAF50","#795548","#9E9E9E","#009688",
                "#E91E63","#00BCD4","#FF5722","#9C27B0","#3F51B5","#FFEB3B"};
        final String colorsDarker[]={"#D32F2F","#1976D2","#388E3C","#5D4037","#616161","#00796B",
                "#C2185B","#0097A7","#E64A19","#7B1FA2","#303F9F","#FBC02D"};
        String color = "", colorDarker = "";
        switch (chosenTheme){
            case "Red":
                colorDarker=colorsDarker[0];
                setTheme(R.style.RedTheme);
                color=colors[0];
                break;
            case "Blue":
                colorDarker=colorsDarker[1];
                setTheme(R.style.BlueTheme);
                color=colors[1];
                break;
            case "Green":
                colorDarker=colorsDarker[2];
                setTheme(R.style.GreenTheme);
                color=colors[2];
                break;
            case "Brown":
                colorDarker=colorsDarker[3];
                setTheme(R.style.BrownTheme);
                color=colors[3];
                break;
            case "Grey":
                colorDarker=colorsDarker[4];
                setTheme(R.style.GreyTheme);
                color=colors[4];
                break;
            case "Teal":
                colorDarker=colorsDarker[5];
                setTheme(R.style.TealTheme);
                color=colors[5];
                break;
            case "Magenta":
                colorDarker=colorsDarker[6];
                setTheme(R.style.MagentaTheme);
                color=colors[6];
                break;
            case "Cyan":
                colorDarker=colorsDarker[7];
                setTheme(R.style.CyanTheme);
                color=colors[7];
                break;
            case "Orange":
                colorDarker=colorsDarker[8];
                setTheme(R.style.OrangeTheme);
                color=colors[8];
                break;
            case "Purple":
                colorDarker=colorsDarker[9];
                setTheme(R.style.PurpleTheme);
                color=colors[9];
                break;
            case "Indigo":
                colorDarker=colorsDarker[10];
                setTheme(R.style.IndigoTheme);
                color=colors[10];
                break;
            case "Yellow":
                colorDarker=colorsDarker[11];
                setTheme(R.style.YellowTheme);
                color=colors[11];
                // Only the Yellow theme switches the toolbar title and both profile buttons to
                // black text; the other themes keep the layout's text colors.
                toolbar.setTitleTextColor(Color.BLACK);
                Button load= findViewById(R.id.loadProfile);
                load.setTextColor(Color.BLACK);
                Button save= findViewById(R.id.saveProfile);
                save.setTextColor(Color.BLACK);
                break;
            default:
                colorDarker=colorsDarker[0];
                setTheme(R.style.RedTheme);
                color=colors[0];
        }
        colorCode= Color.parseColor(color);
        colorDarkerCode=Color.parseColor(colorDarker);

        toolbar.setBackgroundColor(colorCode); //Setting toolbar color from theme

        // Button coloring and spinner setup share one try block, so if one of these views is
        // missing, the later steps, including restoring the last profile, are skipped while
        // onCreate carries on.
        try {
            findViewById(R.id.loadProfile).setBackgroundColor(colorCode); //Coloring loadProfile button
            findViewById(R.id.saveProfile).setBackgroundColor(colorCode); //Coloring saveProfile button

            Spinner spinnerSaveLoad= findViewById(R.id.spinnerSaveLoad);
            ArrayAdapter<CharSequence> adapterSaveLoad= ArrayAdapter.createFromResource(getApplicationContext(),
                    R.array.profileArray, android.R.layout.simple_spinner_item);
            adapterSaveLoad.setDropDownViewResource(R.layout.spinner_items);
            spinnerSaveLoad.setAdapter(adapterSaveLoad);
            spinnerSaveLoad.setOnItemSelectedListener(this);
            // Example: a stored lastSelectedProfile of 3 selects position 2, and when the spinner
            // reports that selection, onItemSelected sets profile back to 3. With nothing stored,
            // the default of 1 selects position 0.
            profile=sharedPref.getInt("lastSelectedProfile",1)-1;
            spinnerSaveLoad.setSelection(profile);
        }catch (Exception e){
            e.printStackTrace();
        }


        //AudioManager and beep sound
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // When this preference is false, every volume change plays the feedback sound; when it is
        // true, which is also the default, no flags are passed.
        if (!sharedPref.getBoolean("DISABLE_BEEP_SOUND",true)){
            beepSound=AudioManager.FLAG_PLAY_SOUND;
        }else {beepSound=0;}

        // A single SRC_IN filter tints the track and thumb of every bar with the theme color.
        final PorterDuffColorFilter colorTheme=new PorterDuffColorFilter(colorCode, PorterDuff.Mode.SRC_IN);



        //Getting system values and showing them on activity

        txtMusicVol= findViewById(R.id.maxMusicVol);
        // Each label reads current over maximum; for example, a level of 7 on a stream whose
        // maximum is 15 shows "7/15".
        musicMax=audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        musicCurrent=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        txtMusicVol.setText(musicCurrent + "/" + musicMax);

        txtRingVol= findViewById(R.id.maxRingVol);
        ringMax=audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        ringCurrent=audioManager.getStreamVolume(AudioManager.STREAM_RING);
        txtRingVol.setText(ringCurrent + "/" + ringMax);

        txtAlarmVol= findViewById(R.id.maxAlarmVol);
        alarmMax=audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        alarmCurrent=audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        txtAlarmVol.setText(alarmCurrent + "/" + alarmMax);

        txtNotificationVol= findViewById(R.id.maxNotificationVol);
        notificationMax=audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        notificationCurrent=audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        txtNotificationVol.setText(notificationCurrent + "/" + notificationMax);

        txtSystemVol= findViewById(R.id.maxSystemVol);
        systemMax=audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        systemCurrent=audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        txtSystemVol.setText(systemCurrent + "/" + systemMax);

        txtVoiceCallVol= findViewById(R.id.maxVoiceCallVol);
        voiceCallMax=audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        voiceCallCurrent=audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        txtVoiceCallVol.setText(voiceCallCurrent + "/" + voiceCallMax);

        //Initializing and making seekbars useful

        musicBar= findViewById(R.id.musicBar);
        // Progress is set before the listener is attached, so this first value is not written back
        // to the stream; setMax then fixes the bar's range to 0..musicMax.
        musicBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        musicBar.setMax(musicMax);
        musicBar.setOnSeekBarChangeListener(this);
        musicBar.getProgressDrawable().setColorFilter(colorTheme);
        // getThumb exists only from Jelly Bean on, so older devices tint only the track.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
            musicBar.getThumb().setColorFilter(colorTheme);

        ringBar= findViewById(R.id.ringBar);
        ringBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_RING));
        ringBar.setMax(ringMax);
        ringBar.setOnSeekBarChangeListener(this);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
            ringBar.getThumb().setColorFilter(colorTheme);
        ringBar.getProgressDrawable().setColorFilter(colorTheme);

        alarmBar= findViewById(R.id.alarmBar);
        alarmBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
        alarmBar.setMax(alarmMax);
        alarmBar.setOnSeekBarChangeListener(this);
        alarmBar.getProgressDrawable().setColorFilter(colorTheme);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
            alarmBar.getThumb().setColorFilter(colorTheme);

        notificationBar= findViewById(R.id.notificationBar);
        notificationBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        notificationBar.setMax(notificationMax);
        notificationBar.setOnSeekBarChangeListener(this);
        notificationBar.getProgressDrawable().setColorFilter(colorTheme);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
            notificationBar.getThumb().setColorFilter(colorTheme);

        systemBar= findViewById(R.id.systemBar);
        systemBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM));
        systemBar.setMax(systemMax);
        systemBar.setOnSeekBarChangeListener(this);
        systemBar.getProgressDrawable().setColorFilter(colorTheme);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
            systemBar.getThumb().setColorFilter(colorTheme);

        voiceCallBar= findViewById(R.id.voiceCallBar);
        voiceCallBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        voiceCallBar.setMax(voiceCallMax);
        voiceCallBar.setOnSeekBarChangeListener(this);
        voiceCallBar.getProgressDrawable().setColorFilter(colorTheme);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
            voiceCallBar.getThumb().setColorFilter(colorTheme);

        //Setting global ringer mode notification


        if (sharedPref.getBoolean("NOTIFICATION_SETTING",false) && !sharedPref.getBoolean("BOOT_NOTIFICATION_SETTING",false)){

            // The manager is kept in a field so that onDestroy can cancel what was posted here.
            notificationManager = NotificationManagerCompat.from(getApplicationContext());

            Notification n;

            // A custom RemoteViews layout holds the app icon and three ringer-mode buttons; before
            // Lollipop its background is painted dark grey.
            RemoteViews notification=new RemoteViews(getPackageName(),R.layout.notification_layout);
            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
                notification.setInt(R.id.linearNotification,"setBackgroundColor",Color.DKGRAY);
            }
            notification.setImageViewResource(R.id.app_Icon,R.mipmap.ic_launcher);
            notification.setImageViewResource(R.id.normalRingerMode,R.drawable.ic_action_av_volume_up_black);
            notification.setImageViewResource(R.id.vibrateRingerMode,R.drawable.ic_action_notification_vibration_dark);
            notification.setImageViewResource(R.id.silentRingerMode,R.drawable.ic_action_av_volume_off_black);

            // The four broadcasts share request code 100 but differ in action, and because Intent
            // equality includes the action, each button gets its own PendingIntent instead of
            // reusing one.
            Intent intentNormal = new Intent("NORMAL_NOTIFICATION");
            Intent intentVibrate = new Intent("VIBRATE_NOTIFICATION");
            Intent intentSilent = new Intent("SILENT_NOTIFICATION");
            Intent intentStartApp = new Intent("START_APP_NOTIFICATION");

            PendingIntent pIntent = PendingIntent.getBroadcast(getApplicationContext(), 100, intentStartApp, 0);
            notification.setOnClickPendingIntent(R.id.app_Icon, pIntent);
            notification.setOnClickPendingIntent(R.id.normalRingerMode, PendingIntent.getBroadcast(getApplicationContext(), 100, intentNormal, 0));
            notification.setOnClickPendingIntent(R.id.vibrateRingerMode, PendingIntent.getBroadcast(getApplicationContext(), 100, intentVibrate, 0));
            notification.setOnClickPendingIntent(R.id.silentRingerMode, PendingIntent.getBroadcast(getApplicationContext(), 100, intentSilent, 0));

            n = new NotificationCompat.Builder(getApplicationContext())
                    .setAutoCancel(false)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentText(getString(R.string.notificationText)) /*if notification can not expand this text will show*/
                    .setContent(notification)
                    .setOngoing(true) /*can not cancel when slide from notifications*/
                    .setContentTitle(getString(R.string.app_name)) /*app name*/

                    .build();

            // Before Ice Cream Sandwich, tapping the notification itself also sends the start-app
            // broadcast through contentIntent.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                n.contentIntent = pIntent;
            }
            // The launcher icon is used before Lollipop, and a dedicated status-bar icon is used
            // from Lollipop on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                n.icon = R.mipmap.ic_launcher;
            } else {
                n.icon = R.drawable.ic_stat_av_volume_up_notification;
            }


            // Id 0 is the id that onDestroy cancels when only this notification is to be removed.
            notificationManager.notify(0, n);
        }

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            getWindow().setNavigationBarColor(colorCode); //for LOLLIPOP theme bar color (navigation bar)
            getWindow().setStatusBarColor(colorDarkerCode); //for LOLLIPOP theme bar color (status bar)
        }

        // The manager is needed only for the notification policy check in onProgressChanged, which
        // also exists only from N on.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
            notificationHandler = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The same menu resource is inflated into the toolbar in onCreate.
        getMenuInflater().inflate(R.menu.menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The interaction time is refreshed before the action runs, so even a failing action
        // counts as activity for auto-exit.
        autoExitLastInteractionTime=System.currentTimeMillis();

        try {
            switch (item.getItemId()){
                // Each *Current field is set first, then the stream, then the bar and the label.
                // When a bar's progress actually changes, setProgress also calls onProgressChanged
                // with fromUser false, which writes the same level again.
                case R.id.menuMaxAll:
                    musicCurrent=musicMax;
                    ringCurrent=ringMax;
                    alarmCurrent=alarmMax;
                    notificationCurrent=notificationMax;
                    systemCurrent=systemMax;
                    voiceCallCurrent=voiceCallMax;
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,musicCurrent,beepSound); //Setting music volume
                    audioManager.setStreamVolume(AudioManager.STREAM_RING,ringCurrent,beepSound);
                    audioManager.setStreamVolume(AudioManager.STREAM_ALARM,alarmCurrent,beepSound);
                    audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,notificationCurrent,beepSound);
                    audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM,systemCurrent,beepSound);
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,voiceCallCurrent,beepSound);
                    musicBar.setProgress(musicCurrent);
                    ringBar.setProgress(ringCurrent);
                    alarmBar.setProgress(alarmCurrent);
                    notificationBar.setProgress(notificationCurrent);
                    systemBar.setProgress(systemCurrent);
                    voiceCallBar.setProgress(voiceCallCurrent);
                    txtMusicVol.setText(musicCurrent + "/" + musicMax);
                    txtRingVol.setText(ringCurrent + "/" + ringMax);
                    txtAlarmVol.setText(alarmCurrent + "/" + alarmMax);
                    txtNotificationVol.setText(notificationCurrent + "/" + notificationMax);
                    txtSystemVol.setText(systemCurrent + "/" + systemMax);
                    txtVoiceCallVol.setText(voiceCallCurrent + "/" + voiceCallMax);
                    break;
                // Same sequence as the max-all case, with every level set to 0.
                case R.id.menuMinAll:
                    musicCurrent=0;
                    ringCurrent=0;
                    alarmCurrent=0;
                    notificationCurrent=0;
                    systemCurrent=0;
                    voiceCallCurrent=0;
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,musicCurrent,beepSound); //Setting music volume
                    audioManager.setStreamVolume(AudioManager.STREAM_RING,ringCurrent,beepSound);
                    audioManager.setStreamVolume(AudioManager.STREAM_ALARM,alarmCurrent,beepSound);
                    audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,notificationCurrent,beepSound);
                    audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM,systemCurrent,beepSound);
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,voiceCallCurrent,beepSound);
                    musicBar.setProgress(musicCurrent);
                    ringBar.setProgress(ringCurrent);
                    alarmBar.setProgress(alarmCurrent);
                    notificationBar.setProgress(notificationCurrent);
                    systemBar.setProgress(systemCurrent);
                    voiceCallBar.setProgress(voiceCallCurrent);
                    txtMusicVol.setText(musicCurrent + "/" + musicMax);
                    txtRingVol.setText(ringCurrent + "/" + ringMax);
                    txtAlarmVol.setText(alarmCurrent + "/" + alarmMax);
                    txtNotificationVol.setText(notificationCurrent + "/" + notificationMax);
                    txtSystemVol.setText(systemCurrent + "/" + systemMax);
                    txtVoiceCallVol.setText(voiceCallCurrent + "/" + voiceCallMax);
                    break;
                // Passing null tells loadProfile and saveProfile that there is no button view to
                // animate.
                case R.id.menuLoadProfile:
                    loadProfile(null);
                    break;
                case R.id.menuSaveProfile:
                    saveProfile(null);
                    break;
                case R.id.menuSettings:
                    startActivity(settingsIntent);
                    break;
                case R.id.menuShareApp:
                    startActivity(shareAppIntent);
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Returning true reports every menu selection as handled.
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


        //Checking notification policy access
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N && !notificationHandler.isNotificationPolicyAccessGranted()) {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            startActivity(intent);
            //Getting Permission
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_NOTIFICATION_POLICY},
                    100);
        }


        // Bars are told apart by view id; an id not listed here changes nothing except the
        // interaction time.
        switch (seekBar.getId()){
            case R.id.musicBar:
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,progress,beepSound); //Setting music volume
                musicCurrent=progress;
                txtMusicVol.setText(musicCurrent+"/"+musicMax);
                break;
            case R.id.ringBar:
                audioManager.setStreamVolume(AudioManager.STREAM_RING,progress,beepSound);
                ringCurrent=progress;
                txtRingVol.setText(ringCurrent + "/" + ringMax);
                break;
            case R.id.alarmBar:
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM,progress,beepSound);
                alarmCurrent=progress;
                txtAlarmVol.setText(alarmCurrent + "/" + alarmMax);
                break;
            case R.id.notificationBar:
                audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,progress,beepSound);
                notificationCurrent=progress;
                txtNotificationVol.setText(notificationCurrent + "/" + notificationMax);
                break;
            case R.id.systemBar:
                audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM,progress,beepSound);
                systemCurrent=progress;
                txtSystemVol.setText(systemCurrent + "/" + systemMax);
                break;
            case R.id.voiceCallBar:
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,progress,beepSound);
                voiceCallCurrent=progress;
                txtVoiceCallVol.setText(voiceCallCurrent + "/" + voiceCallMax);
                break;
        }


        autoExitLastInteractionTime = System.currentTimeMillis();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean onKeyDownResult = true;

        if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN || keyCode==KeyEvent.KEYCODE_VOLUME_UP){
            // adjustVolume lets the system choose which stream to change, which is why every bar
            // is then compared with its stream.
            if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN){ audioManager.adjustVolume(AudioManager.ADJUST_LOWER, beepSound);}
            else {audioManager.adjustVolume(AudioManager.ADJUST_RAISE, beepSound);}
            //Updating the first bar whose stream volume has changed
            if( musicBar.getProgress() != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
                musicCurrent=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                musicBar.setProgress(musicCurrent);
                txtMusicVol.setText(musicCurrent+"/"+musicMax);
            }
            else if( ringBar.getProgress() != audioManager.getStreamVolume(AudioManager.STREAM_RING)) {
                ringCurrent=audioManager.getStreamVolume(AudioManager.STREAM_RING);
                ringBar.setProgress(ringCurrent);
                txtRingVol.setText(ringCurrent + "/" + ringMax);
            }
            else if( alarmBar.getProgress() != audioManager.getStreamVolume(AudioManager.STREAM_ALARM)) {
                alarmCurrent=audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
                alarmBar.setProgress(alarmCurrent);
                txtAlarmVol.setText(alarmCurrent + "/" + alarmMax);
            }
            else if( notificationBar.getProgress() != audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)) {
                notificationCurrent=audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                notificationBar.setProgress(notificationCurrent);
                txtNotificationVol.setText(notificationCurrent + "/" + notificationMax);
            }
            else if( systemBar.getProgress() != audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM)) {
                systemCurrent=audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
                systemBar.setProgress(systemCurrent);
                txtSystemVol.setText(systemCurrent + "/" + systemMax);
            }
            else if( voiceCallBar.getProgress() != audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)) {
                voiceCallCurrent=audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                voiceCallBar.setProgress(voiceCallCurrent);
                txtVoiceCallVol.setText(voiceCallCurrent + "/" + voiceCallMax);
            }
        } else {
            onKeyDownResult = super.onKeyDown(keyCode, event);
        }


        return onKeyDownResult;
    }

    public void saveProfile(View v){
        // Format: six levels, each followed by a colon, in the fixed order music, ring, alarm,
        // notification, system, voice call, for example "7:5:6:3:2:4:". The trailing colon is what
        // lets loadProfile apply the last value.
        String temp=musicCurrent+":"+ringCurrent+":"+alarmCurrent+":"+notificationCurrent+":"+systemCurrent+":"+voiceCallCurrent+":";
        // The key is keyProfile plus the current profile number, so saving overwrites whatever
        // that profile held.
        prefEditor.putString("keyProfile"+profile,temp);
        prefEditor.apply();
        // Only calls from a button pass a view to animate; calls from the menu pass null.
        if (v!=null){v.startAnimation(buttonAnimation);}
        Toast.makeText(getApplicationContext(),getString(R.string.toastSavedProfile),Toast.LENGTH_SHORT).show();
        autoExitLastInteractionTime = System.currentTimeMillis();
    }

    /**
     * Reads the string that saveProfile wrote for the current profile number.
     */
    public void loadProfile(View v) {
        if (v!=null){v.startAnimation(buttonAnimation);}
        String temp=sharedPref.getString("keyProfile"+profile,"null");
        autoExitLastInteractionTime = System.currentTimeMillis();
        // The literal "null" is the default returned for a profile that was never saved.
        if (temp.equals("null")){
            Toast.makeText(getApplicationContext(),getString(R.string.noProfileAvailable),Toast.LENGTH_LONG).show();
        }else {
            // Characters are appended to tempStr until it contains a colon. Then the digits before
            // the colon are parsed and applied to the stream chosen by how many colons came
            // before. Example "7:5:6:3:2:4:": "7:" with separator 0 sets music to 7, "5:" with
            // separator 1 sets ring to 5, and so on up to voice call at 4.
            int separator=0,i=0,parsedValue;
            String tempStr="";
            while (i<temp.length()) {
                tempStr = tempStr + temp.charAt(i);
                // Text after the last colon is never parsed, and a seventh or later field matches
                // no case and is ignored; a field that is not a number throws
                // NumberFormatException out of this method.
                if (tempStr.contains(":")) {
                    switch (separator) {
                        case 0://Music
                            parsedValue= Integer.parseInt(tempStr.replace(":", ""));
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, parsedValue, beepSound);
                            musicCurrent = parsedValue;
                            musicBar.setProgress(musicCurrent);
                            txtMusicVol.setText(musicCurrent + "/" + musicMax);
                            break;
                        case 1://Ring
                            parsedValue= Integer.parseInt(tempStr.replace(":", ""));
                            audioManager.setStreamVolume(AudioManager.STREAM_RING, parsedValue, beepSound);
                            ringCurrent = parsedValue;
                            ringBar.setProgress(ringCurrent);
                            txtRingVol.setText(ringCurrent + "/" + ringMax);
                            break;
                        case 2://Alarm
                            parsedValue= Integer.parseInt(tempStr.replace(":", ""));
                            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, parsedValue, beepSound);
                            alarmCurrent = parsedValue;
                            alarmBar.setProgress(alarmCurrent);
                            txtAlarmVol.setText(alarmCurrent + "/" + alarmMax);
                            break;
                        case 3://Notification
                            parsedValue= Integer.parseInt(tempStr.replace(":", ""));
                            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, parsedValue, beepSound);
                            notificationCurrent = parsedValue;
                            notificationBar.setProgress(notificationCurrent);
                            txtNotificationVol.setText(notificationCurrent + "/" + notificationMax);
                            break;
                        case 4://System
                            parsedValue= Integer.parseInt(tempStr.replace(":", ""));
                            audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, parsedValue, beepSound);
                            systemCurrent = parsedValue;
                            systemBar.setProgress(systemCurrent);
                            txtSystemVol.setText(systemCurrent + "/" + systemMax);
                            break;
                        case 5://VoiceCall
                            parsedValue= Integer.parseInt(tempStr.replace(":", ""));
                            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, parsedValue, beepSound);
                            voiceCallCurrent = parsedValue;
                            voiceCallBar.setProgress(voiceCallCurrent);
                            txtVoiceCallVol.setText(voiceCallCurrent + "/" + voiceCallMax);
                            break;
                    }
                    separator++;
                    // Clearing the buffer starts the next field right after the colon just
                    // consumed.
                    tempStr = "";
                }
                i++;
            }
            // The confirmation is shown only after every field has been applied.
            Toast.makeText(getApplicationContext(),getString(R.string.toastLoadedProfile),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {

        // voiceCallBar is the last bar assigned in onCreate, so a non-null value is taken to mean
        // that all bars and labels exist. Re-reading every stream here picks up changes made
        // outside this activity while it was not in front.
        if (voiceCallBar!=null) {
            musicCurrent=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            ringCurrent=audioManager.getStreamVolume(AudioManager.STREAM_RING);
            alarmCurrent=audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            notificationCurrent=audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            systemCurrent=audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
            voiceCallCurrent=audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            musicBar.setProgress(musicCurrent);
            ringBar.setProgress(ringCurrent);
            alarmBar.setProgress(alarmCurrent);
            notificationBar.setProgress(notificationCurrent);
            systemBar.setProgress(systemCurrent);
            voiceCallBar.setProgress(voiceCallCurrent);
            txtMusicVol.setText(musicCurrent + "/" + musicMax);
            txtRingVol.setText(ringCurrent + "/" + ringMax);
            txtAlarmVol.setText(alarmCurrent + "/" + alarmMax);
            txtNotificationVol.setText(notificationCurrent + "/" + notificationMax);
            txtSystemVol.setText(systemCurrent + "/" + systemMax);
            txtVoiceCallVol.setText(voiceCallCurrent + "/" + voiceCallMax);
        }



        // Resetting the interaction time before posting gives a full auto-exit period after
        // returning. The check starts only when auto-exit is enabled, the same test that runnable
        // repeats.
        autoExitLastInteractionTime = System.currentTimeMillis();
        String autoExitValue=sharedPref.getString("keyAutoExit",getString(R.string.autoExitNo));
        if (!autoExitValue.equals(getString(R.string.autoExitNo))){
            handler.postDelayed(runnable,5000);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // notificationManager is set only if onCreate posted the notification, so this cancels
        // only when the notification setting has since been turned off. With the boot setting also
        // off, all of the app's notifications are cancelled; with it on, only id 0 is removed.
        if (notificationManager!=null && !sharedPref.getBoolean("NOTIFICATION_SETTING",false)
                && !sharedPref.getBoolean("BOOT_NOTIFICATION_SETTING",false)) {
            notificationManager.cancelAll();
        }else if (notificationManager!=null && !sharedPref.getBoolean("NOTIFICATION_SETTING",false)){
            notificationManager.cancel(0);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Removing the pending check pairs with the post in onResume, so no auto-exit check runs
        // while the activity is paused.
        handler.removeCallbacks(runnable);
        super.onPause();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position is zero-based and profile is one-based: picking the first entry stores 1,
        // and saveProfile then uses the key keyProfile1.
        autoExitLastInteractionTime = System.currentTimeMillis();
        try {
            // Child 0 of the spinner is the view showing the current choice, and in light mode it
            // is recolored black. If the cast or the recoloring throws, the catch also skips
            // updating profile.
            if (lightMode)
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
            profile=position+1;
            prefEditor.putInt("lastSelectedProfile", profile);
            prefEditor.apply();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        //Checking if the permission is granted
        if(grantResults.length>0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            Toast.makeText(getApplicationContext(),R.string.permission_granted,Toast.LENGTH_LONG).show();
        }else {
            Toast.makeText(getApplicationContext(),R.string.permission_rejected,Toast.LENGTH_LONG).show();
        }

    }
}
