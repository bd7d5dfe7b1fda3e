package net.talrabex.platform;

import android.app.Activity;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;

import net.talrabex.android.juyouhui.AppTestCase;
import net.talrabex.android.juyouhui.R;
import net.talrabex.platform.media.Player;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends AppTestCase {
    private Player mPlayer;

    /** An id of the framework's media controller layout, which has all the views of a control bar. */
    private static int id(String name) {
        return Resources.getSystem().getIdentifier(name, "id", "android");
    }

    @SuppressWarnings("unchecked")
    private <T> T view(String name) {
        return (T) mPlayer.findViewById(id(name));
    }

    private void setSource(String name, int duration) {
        Uri uri = Uri.parse("http://127.0.0.1/" + name);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mPlayer.getContext(), uri), new ShadowMediaPlayer.MediaInfo(duration, 0));
        mPlayer.setSource(uri);
    }

    /** Runs what is due without moving the clock until the position label shows the time (2 s at most). */
    private void assertTimes(String current, String end) throws Exception {
        for (int i = 0; i < 100 && !current.equals(text("time_current")); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(current + " " + end, text("time_current") + " " + text("time"));
    }

    private String text(String name) {
        return this.<TextView>view(name).getText().toString();
    }

    private void click(String name) {
        this.<ImageButton>view(name).performClick();
        idleFor(16);
    }

    /** A player on the screen with the framework's control bar, its seek bar only if asked for. */
    private void open(boolean seekBar) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mPlayer = new Player(activity);
        activity.setContentView(mPlayer);
        mPlayer.setLayoutId(Resources.getSystem().getIdentifier("media_controller", "layout", "android"))
                .setPauseButtonId(id("pause"), R.mipmap.btn_love, R.mipmap.btn_love_selected)
                .setFfwdButtonId(id("ffwd")).setFbwdButtonId(id("rew"))
                .setCurrentTimeId(id("time_current")).setEndTimeId(id("time"));
        if (seekBar) {
            mPlayer.setProgressId(id("mediacontroller_progress"));
        }
    }

    private MediaPlayer platform() throws Exception {
        Field field = Player.class.getDeclaredField("mMediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(mPlayer);
    }

    /** Tells the view's callbacks that its surface is there, as the window system does. */
    private static void surfaceCreated(SurfaceView surface) {
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
    }

    @Test
    public void playsAudioAndVideoWithItsControlsAndTimes() throws Exception {
        open(true);
        setSource("song.mp3", 60000);
        mPlayer.setPlayType(Player.PlayType.PLAY_TYPE_AUDIO);
        // Half a second past a whole one, so that the few ms the player takes to start keep the label.
        idleFor(2500);
        assertTimes("00:02", "01:00");

        click("ffwd");
        assertTimes("00:17", "01:00");
        assertEquals(17, this.<SeekBar>view("mediacontroller_progress").getProgress() / 1000);
        click("rew");
        assertTimes("00:12", "01:00");
        click("pause");
        assertEquals(R.mipmap.btn_love_selected, shadowOf(this.<ImageButton>view("pause").getDrawable()).getCreatedFromResId());
        idleFor(3000);
        Thread.sleep(1000); // longer than the position's 500 ms poll, as a pause by hand is
        click("pause");
        idleFor(2000);
        assertTimes("00:14", "01:00");

        mPlayer.stop();
        assertTimes("00:00", "00:00");
        mPlayer.replay();
        idleFor(1500);
        assertTimes("00:01", "01:00");

        setSource("film.mp4", 3725000);
        mPlayer.setPlayType(Player.PlayType.PLAY_TYPE_VIDEO);
        SurfaceView surface = (SurfaceView) mPlayer.getChildAt(0);
        surfaceCreated(surface);
        idleFor(3500);
        assertTimes("00:03", "1:02:05");

        // Leaving the screen and coming back makes the surface anew: the old player is released.
        MediaPlayer left = platform();
        surfaceCreated(surface);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(left).getState());
        idleFor(1500);
        assertTimes("00:01", "1:02:05");
        mPlayer.stop();
    }

    @Test
    public void playTappedOnASourceThatCannotOpenOrWhilePreparingPlaysWithoutASeekBar() throws Exception {
        // As on a device, a call in a wrong state throws.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        open(false);
        Uri missing = Uri.parse("http://127.0.0.1/missing.mp3");
        ShadowMediaPlayer.addException(DataSource.toDataSource(mPlayer.getContext(), missing), new IOException("404"));
        mPlayer.setSource(missing);
        mPlayer.setPlayType(Player.PlayType.PLAY_TYPE_AUDIO);
        click("pause");
        assertTimes("00:00", "00:00");

        Uri slow = Uri.parse("http://127.0.0.1/slow.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mPlayer.getContext(), slow), new ShadowMediaPlayer.MediaInfo(60000, 1000));
        mPlayer.setSource(slow);
        click("pause");
        click("pause"); // a second tap before the 1 s preparation ends
        idleFor(2500);
        assertTimes("00:01", "01:00");
        mPlayer.stop();
    }
}
