/*
 * Tests Recorder's open-ended and time-capped audio recording and the once-a-second tick listener.
 * A private helper reads the platform MediaRecorder through reflection so its shadow state, output
 * path and max duration can be checked. The second test swaps in a shadow whose prepare fails, to
 * check that a failed start produces no ticks, no stop event and no amplitude.
 */
package net.talrabex.platform;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.talrabex.android.juyouhui.AppTestCase;
import net.talrabex.platform.media.Recorder;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecorderTest extends AppTestCase {
    /**
     * Ticks add their second count as an Integer and a stop adds the File, all in arrival order.
     */
    private final List<Object> mEvents = new ArrayList<>();

    /** A recorder that adds each tick's seconds and the stopped file to the events. */
    private Recorder open() {
        Recorder recorder = Recorder.open();
        recorder.setOnRecordStatusListener(new Recorder.OnRecordStatusListener() {
            public void onRecording(int recordTime) { mEvents.add(recordTime); }
            public void onRecordStopped(File record) { mEvents.add(record); }
        });
        return recorder;
    }

    /** The platform's recorder behind the Recorder. */
    private static ShadowMediaRecorder platform(Recorder recorder) throws Exception {
        // Reads the private field mMediaRecorder, so renaming that field in Recorder breaks this
        // helper.
        Field field = Recorder.class.getDeclaredField("mMediaRecorder");
        field.setAccessible(true);
        return shadowOf((MediaRecorder) field.get(recorder));
    }

    @Test
    public void recordsOpenEndedAndCappedTickingEachSecondThenStopsWithTheFile() throws Exception {
        Recorder recorder = open();
        recorder.startRecordAudio();
        ShadowMediaRecorder running = platform(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, running.getState());
        long started = System.currentTimeMillis();
        // Ticks 0, 1 and 2 come a second apart, so three of them take at least 2000 ms.
        waitUntil(() -> mEvents.size() == 3);
        assertTrue(System.currentTimeMillis() - started >= 2000);
        recorder.stopRecordAudio();
        // The fourth event, after the three ticks, is the File reported on stop.
        File file = (File) mEvents.get(3);
        assertEquals(Arrays.asList(0, 1, 2, file), mEvents);
        // The listener's file is the same path the platform recorder was told to write.
        assertEquals(file.getPath(), running.getOutputPath());
        assertTrue(file.isFile());
        // The reported size is the file's length, and deleting removes it from disk.
        assertEquals(file.length(), recorder.getAudioFileSize());
        assertTrue(recorder.deleteAudioFile());
        assertFalse(file.exists());

        mEvents.clear();
        recorder = open();
        recorder.startRecordAudio(5000);
        ShadowMediaRecorder capped = platform(recorder);
        // The cap, given in milliseconds, is passed straight to the platform recorder's max
        // duration.
        assertEquals(5000, capped.getMaxDuration());
        waitUntil(() -> mEvents.size() == 1);
        // This plays the platform reporting the cap. Recorder then reports the file and releases
        // the platform recorder without stopRecordAudio being called, and no tick comes after the
        // first.
        capped.getInfoListener().onInfo(null, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertEquals(Arrays.asList(0, new File(capped.getOutputPath())), mEvents);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, capped.getState());

        // Started again within the second that the last tick waits: its ticks count from 0.
        mEvents.clear();
        recorder.startRecordAudio();
        waitUntil(() -> mEvents.size() == 1);
        recorder.stopRecordAudio();
        recorder.startRecordAudio();
        waitUntil(() -> mEvents.size() == 3);
        recorder.stopRecordAudio();
        // Events are 0, the File, then the new run's first tick. A tick continuing the earlier run
        // would show 1 here instead of 0.
        assertEquals(0, mEvents.get(2));
    }

    /** A platform recorder whose prepare fails, as it does when it can't write its file. */
    @Implements(MediaRecorder.class)
    public static class UnwritableMediaRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void prepare() {
            // Fails prepare with an IOException, as a device's recorder does when it cannot write
            // its output.
            UnwritableMediaRecorder.<RuntimeException>raise(new IOException("can't write the output file"));
        }

        /** Throws the checked exception from prepare(), whose shadow declares none. */
        @SuppressWarnings("unchecked")
        private static <E extends Exception> void raise(Exception e) throws E {
            // Through erasure the cast does nothing at run time, so the checked exception leaves a
            // method that declares none.
            throw (E) e;
        }
    }

    @Test
    @Config(shadows = UnwritableMediaRecorder.class)
    public void aFailedPrepareStartsNoRecording() throws Exception {
        Recorder recorder = open();
        // Both forms of start are tried.
        recorder.startRecordAudio();
        recorder.startRecordAudio(5000);
        // Waiting 1.5 s, longer than a tick's second, gives any wrongly started recording time to
        // report a tick before the list is checked.
        Thread.sleep(1500);
        idleFor(20);
        assertEquals(Arrays.asList(), mEvents);
        assertEquals(0, recorder.getMaxAmplitude());
    }
}
