package welrotix.gmail.com.volumecontrols;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final AudioManager audio =
            (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithEachStreamsCurrentAndMaxVolume() {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 2, 0);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("9/15", text(activity, R.id.maxMusicVol));
        assertEquals("0/7", text(activity, R.id.maxRingVol));
        assertEquals("0/7", text(activity, R.id.maxAlarmVol));
        assertEquals("0/7", text(activity, R.id.maxNotificationVol));
        assertEquals("0/7", text(activity, R.id.maxSystemVol));
        assertEquals("2/7", text(activity, R.id.maxVoiceCallVol));
        assertEquals(9, activity.<android.widget.SeekBar>findViewById(R.id.musicBar).getProgress());
    }
}
