/*
 * Records microphone audio into a new AMR file in the public Music directory. It reports elapsed
 * ticks and the finished file through OnRecordStatusListener. Each startRecordAudio call makes a
 * fresh file with createOriginalFile, then configures and starts a MediaRecorder, sets mRecording
 * and launches a TimerTask. stopRecordAudio clears mRecording, releases the recorder and passes
 * the file to the listener; the timed variant calls it by itself at its limit. mAudioFile remains
 * after stopping, so getAudioFileSize and deleteAudioFile apply to the last recording.
 */
package net.talrabex.platform.media;

import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.talrabex.platform.ui.LogUtils;

public final class Recorder {

    /**
     * onRecording receives the tick count from 0. onRecordStopped receives the last file created,
     * which is null if creation failed.
     */
    public interface OnRecordStatusListener {
        void onRecording(int recordTime);

        void onRecordStopped(File record);
    }

    private OnRecordStatusListener mOnRecordStatusListener;
    private MediaRecorder mMediaRecorder;
    private String mAudioFilePath;
    private File mAudioFile;
    /**
     * volatile because TimerTask's background loop reads it while the UI thread writes it.
     */
    private volatile boolean mRecording;

    /**
     * Instances are made only through open().
     */
    private Recorder() {
    }

    public static Recorder open() {
        return new Recorder();
    }

    /**
     * MediaRecorder needs the source before the output format, and the format before the encoder
     * and the output file. prepare must come before start. Without a file, or when prepare fails,
     * nothing records.
     */
    public void startRecordAudio() {

        LogUtils.logError("startRecordAudio()");

        // createOriginalFile also sets mAudioFilePath, which setOutputFile needs. Without a file,
        // no recorder is built.
        if (createOriginalFile() == null) {
            return;
        }

        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mMediaRecorder.setAudioEncodingBitRate(3200);
        mMediaRecorder.setOutputFile(mAudioFilePath);
        try {
            mMediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mMediaRecorder.release();
            mMediaRecorder = null;
            return;
        }
        mMediaRecorder.start();

        // The flag is set and the task is created only after mMediaRecorder holds the started
        // recorder. TimerTask captures that recorder and loops only while the flag is true.
        mRecording = true;

        new TimerTask().execute();
    }

    /**
     * Like the untimed version, with a limit of msec milliseconds. When the limit is reached,
     * onInfo calls stopRecordAudio, so the listener learns of the stop as well.
     */
    public void startRecordAudio(int msec) {

        LogUtils.logError("startRecordAudio(int timeout)");

        if (createOriginalFile() == null) {
            return;
        }

        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mMediaRecorder.setMaxDuration(msec);
        mMediaRecorder.setOutputFile(mAudioFilePath);
        mMediaRecorder.setAudioEncodingBitRate(3200);
        mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    LogUtils.logInfo("MEDIA_RECORDER_INFO_MAX_DURATION_REACHED");
                    stopRecordAudio();
                }
            }
        });
        try {
            mMediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mMediaRecorder.release();
            mMediaRecorder = null;
            return;
        }
        mMediaRecorder.start();

        mRecording = true;

        new TimerTask().execute();
    }

    public void stopRecordAudio() {

        LogUtils.logError("stopRecordAudio()");

        // Clearing the flag first ends the timer loop on its next check.
        mRecording = false;

        if (mMediaRecorder != null) {
            mMediaRecorder.stop();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }

        // The listener is called even when no recorder was active, with whatever file was last
        // created.
        if (mOnRecordStatusListener != null) {
            mOnRecordStatusListener.onRecordStopped(mAudioFile);
        }
    }

    /**
     * Returns 0 when no recorder is active.
     */
    public int getMaxAmplitude() {
        return mMediaRecorder != null ? mMediaRecorder.getMaxAmplitude() : 0;
    }

    /**
     * File.length gives 0 for a file that does not exist.
     */
    public long getAudioFileSize() {
        return mAudioFile != null ? mAudioFile.length() : 0;
    }

    public boolean deleteAudioFile() {
        return mAudioFile != null ? mAudioFile.delete() : false;
    }

    public void setOnRecordStatusListener(OnRecordStatusListener listener) {
        mOnRecordStatusListener = listener;
    }

    /**
     * createTempFile inserts random characters between the prefix and ".amr". Two recordings
     * started in the same second therefore still get distinct names. mkdir creates only the last
     * directory level. When no file can be made, there is none (null).
     */
    private File createOriginalFile() {

        LogUtils.logError("createOriginalFile");

        // The timestamp uses the pattern yyyyMMdd_HHmmss, in the device's time zone.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String audioFileName = "AMR_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);

        LogUtils.logInfo("storageDir = " + storageDir.getAbsolutePath());

        if (!storageDir.exists()) {
            storageDir.mkdir();
        }

        try {
            mAudioFile = File.createTempFile(
                    audioFileName,   /* prefix */
                    ".amr",         /* suffix */
                    storageDir       /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
            mAudioFile = null;
            return null;
        }

        mAudioFilePath = mAudioFile.getAbsolutePath();

        LogUtils.logInfo("mAudioFilePath = " + mAudioFilePath);

        return mAudioFile;
    }

    /**
     * Ticks about once per second while mRecording is true and its recorder is the current one. The
     * first value published is 0.
     */
    private class TimerTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Captured when the task is constructed. A task from an earlier recording stops once a
         * newer recorder replaces that one, or once stop sets the field to null.
         */
        private final MediaRecorder mRecorder = mMediaRecorder;

        @Override
        protected Void doInBackground(Void... params) {
            int i = 0;
            while (mRecording && mRecorder == mMediaRecorder) {
                publishProgress(i++);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // The listener is read again on each tick on the UI thread, so a listener set during
            // recording receives the later ticks.
            if (mOnRecordStatusListener != null) {
                mOnRecordStatusListener.onRecording(values[0]);
            }
        }

    }
}
