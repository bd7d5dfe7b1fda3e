/*
 * A vertical LinearLayout that plays a media Uri through a MediaPlayer and drives a control bar
 * inflated into it. Callers set the source, call setLayoutId, bind the controls with the set*Id
 * methods, and then call setPlayType. For video, setPlayType adds a SurfaceView whose
 * surfaceCreated callback calls initPlayer; for audio, it calls initPlayer directly. initPlayer
 * prepares asynchronously, and onPrepared calls start, which begins playback and launches
 * UpdateTask to refresh the bar twice a second. mPlayerStatus is shared by the UI thread and that
 * task, and stop releases the player so that the next start rebuilds it.
 */
package net.talrabex.platform.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.Formatter;
import java.util.Locale;

import net.talrabex.platform.ui.LogUtils;

public final class Player extends LinearLayout {

    /**
     * mPlayType is compared with these constants by reference (==), so callers must pass the
     * constants themselves, not equal strings built elsewhere.
     */
    public static class PlayType {
        public static final String PLAY_TYPE_VIDEO = "video";
        public static final String PLAY_TYPE_AUDIO = "audio";
    }

    /**
     * The three values mPlayerStatus takes. Like PlayType, they are compared with ==.
     */
    public static class PlayerState {
        public static final String PLAYER_STATUS_PLAYING = "playing";
        public static final String PLAYER_STATUS_PAUSED = "paused";
        public static final String PLAYER_STATUS_STOPPED = "stopped";
    }

    /**
     * Filled from the prepared player, for video only; in this class they are only logged.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    private SurfaceView mSurfaceView;

    /**
     * Track length in milliseconds, read in start. It is the progress bar's max, so every progress
     * value is in milliseconds, and it scales the buffered share.
     */
    private int mDuration;
    /**
     * Buffered share from 0 to 100, reported by the player; stop resets it.
     */
    private int mBufferPercentage = 0;
    private String mPlayType = PlayType.PLAY_TYPE_VIDEO;
    /**
     * volatile because UpdateTask's background loop reads it while the UI thread changes it; the
     * loop ends once it is no longer playing.
     */
    private volatile String mPlayerStatus = PlayerState.PLAYER_STATUS_STOPPED;
    private Context mContext;
    private Uri mSource;
    private MediaPlayer mMediaPlayer;
    private ProgressBar mProgress;
    private ImageButton mPauseButton;
    private ImageButton mPrevButton;
    private ImageButton mNextButton;
    private ImageButton mFfwdButton;
    private ImageButton mFbwdButton;
    private TextView mCurrentTime;
    private TextView mEndTime;
    /**
     * mFormatter appends into this builder, and stringForTime empties it before each call.
     */
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
    /**
     * mPauseSrc is shown while playing (a click pauses); mPlaySrc is shown while paused or
     * stopped.
     */
    private int mPauseSrc;
    private int mPlaySrc;
    private OnClickListener mPrevListener;
    private OnClickListener mNextListener;

    /**
     * The player is prepared here, so start() finds a non-null mMediaPlayer; unless the status is
     * playing or paused, it starts this player instead of rebuilding it.
     */
    private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mediaPlayer) {
            if (mPlayType == PlayType.PLAY_TYPE_VIDEO && mediaPlayer != null) {
                mVideoWidth = mediaPlayer.getVideoWidth();
                mVideoHeight = mediaPlayer.getVideoHeight();
                LogUtils.logInfo("mVideoWidth = " + mVideoWidth);
                LogUtils.logInfo("mVideoHeight = " + mVideoHeight);
            }
            start();
        }
    };

    /**
     * At the end of the track, stop releases the player and resets the bar; the next pause-button
     * click goes through start, which builds a new player.
     */
    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            stop();
        }
    };

    /**
     * setProgress turns this percentage into the bar's secondary progress.
     */
    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
            mBufferPercentage = percent;
        }
    };

    /**
     * A video player can attach its display only once the surface exists, so initPlayer waits for
     * this callback. If the surface is created again, initPlayer runs again.
     */
    private SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            initPlayer();
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        }
    };

    /**
     * onProgressChanged fires both for user drags and for setProgress calls, so the time label
     * follows either one. The seek itself waits for the finger to lift, so a drag does not issue a
     * stream of seeks.
     */
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (mCurrentTime != null) {
                mCurrentTime.setText(stringForTime(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar != null) {
                int progress = seekBar.getProgress();
                if (mMediaPlayer != null) {
                    mMediaPlayer.seekTo(progress);
                }
            }
        }
    };

    /**
     * Toggles between playing and paused. From stopped, start() rebuilds the player; one still
     * being prepared starts by itself.
     */
    private OnClickListener mPauseListener = new OnClickListener() {
        public void onClick(View v) {
            if (mMediaPlayer != null && mPlayerStatus == PlayerState.PLAYER_STATUS_PLAYING) {
                mMediaPlayer.pause();
                mPlayerStatus = PlayerState.PLAYER_STATUS_PAUSED;
                mPauseButton.setImageResource(mPlaySrc);
            } else if (mMediaPlayer != null && mPlayerStatus == PlayerState.PLAYER_STATUS_PAUSED) {
                mMediaPlayer.start();
                mPlayerStatus = PlayerState.PLAYER_STATUS_PLAYING;
                mPauseButton.setImageResource(mPauseSrc);
                // The earlier UpdateTask ended when the status left playing, so resuming needs a
                // new one.
                new UpdateTask().execute();
            } else if (mPlayerStatus == PlayerState.PLAYER_STATUS_STOPPED && mMediaPlayer == null) {
                start();
            }
        }
    };

    /**
     * Only while playing. It jumps 15 s ahead: 60000 ms becomes 75000 ms. setProgress updates the
     * bar at once instead of waiting for the next tick.
     */
    private OnClickListener mFfwdListener = new OnClickListener() {
        public void onClick(View v) {
            if (mMediaPlayer != null && mPlayerStatus == PlayerState.PLAYER_STATUS_PLAYING) {
                int pos = mMediaPlayer.getCurrentPosition();
                pos += 15000; // milliseconds
                mMediaPlayer.seekTo(pos);
                setProgress();
            }
        }
    };

    /**
     * Only while playing. It jumps 5 s back: 20000 ms becomes 15000 ms.
     */
    private OnClickListener mFbwdListener = new OnClickListener() {
        public void onClick(View v) {
            if (mMediaPlayer != null && mPlayerStatus == PlayerState.PLAYER_STATUS_PLAYING) {
                int pos = mMediaPlayer.getCurrentPosition();
                pos -= 5000; // milliseconds
                mMediaPlayer.seekTo(pos);
                setProgress();
            }
        }
    };

    /**
     * Returned by the set*Id methods so that calls can be chained.
     */
    private Player mInstance = this;

    /**
     * The formatter uses the default locale for its digits.
     */
    public Player(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    }

    public Player(Context context) {
        this(context, null);
    }

    public Player(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds a new MediaPlayer and prepares it asynchronously; playback begins in onPrepared.
     * mSource must be set first. For video, mSurfaceView must already have a created surface. A
     * player left from an earlier surface is released first, and playback starts anew. On
     * IOException the new player is released and nothing plays.
     */
    private void initPlayer() {

        LogUtils.logError("initPlayer");

        // An earlier player is released before it is replaced; the stopped status matches the
        // absence of running playback until onPrepared starts the new one.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mPlayerStatus = PlayerState.PLAYER_STATUS_STOPPED;
        }
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
            mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
            mMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // A video player needs the surface's holder as its display, and
            // setScreenOnWhilePlaying keeps the screen awake during playback.
            if (mPlayType == PlayType.PLAY_TYPE_VIDEO) {
                mMediaPlayer.setDisplay(mSurfaceView.getHolder());
                mMediaPlayer.setScreenOnWhilePlaying(true);
            }

            // prepareAsync returns at once; playback begins only when onPrepared fires.
            mMediaPlayer.setDataSource(mContext, mSource);
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Stops any current playback, then builds the output for the new type. mSource must be set
     * before this call, because every path reaches initPlayer, at once or through surfaceCreated.
     */
    public void setPlayType(String playType) {

        LogUtils.logError("setPlayType");

        mPlayType = playType;

        if (mPlayerStatus == PlayerState.PLAYER_STATUS_PLAYING || mPlayerStatus == PlayerState.PLAYER_STATUS_PAUSED) {
            stop();
        }

        if (mPlayType == PlayType.PLAY_TYPE_VIDEO) {
            // The first video call creates the surface and defers initPlayer to surfaceCreated.
            // Later video calls reuse the existing surface and call initPlayer directly.
            if (mSurfaceView == null) {
                mSurfaceView = new SurfaceView(mContext);
                DisplayMetrics metrics = new DisplayMetrics();
                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(metrics);
                // The surface takes the full screen width and a third of its height: 1080x1920
                // pixels give 1080x640.
                mSurfaceView.getHolder().setFixedSize(metrics.widthPixels, metrics.heightPixels / 3);
                mSurfaceView.getHolder().addCallback(mCallback);
                // Index 0 places the surface above the control bar that setLayoutId appended.
                addView(mSurfaceView, 0);
            } else {
                initPlayer();
            }
        } else if (mPlayType == PlayType.PLAY_TYPE_AUDIO) {
            // Audio needs no surface, so any earlier one is removed before the player is built.
            if (mSurfaceView != null) {
                removeView(mSurfaceView);
                mSurfaceView = null;
            }
            initPlayer();
        }
    }

    /**
     * Nothing restarts here; the new source is used on the next initPlayer.
     */
    public void setSource(Uri source) {
        mSource = source;
    }

    public void setSource(String source) {
        setSource(Uri.parse(source));
    }

    /**
     * Must precede the other set*Id methods, since findViewById searches only views already added
     * to this layout. It inflates with no parent, so the bar gets the params given here: full
     * width, its own height and a 5 px top margin.
     */
    public Player setLayoutId(int id) {
        View playerBar = LayoutInflater.from(getContext()).inflate(id, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 5, 0, 0);
        addView(playerBar, layoutParams);
        return mInstance;
    }

    /**
     * The button first shows the pause image, matching the state during playback.
     */
    public Player setPauseButtonId(int id, int pauseSrcId, int playSrcId) {
        mPauseButton = (ImageButton) findViewById(id);
        mPauseSrc = pauseSrcId;
        mPlaySrc = playSrcId;
        if (mPauseButton != null) {
            mPauseButton.setImageResource(pauseSrcId);
            mPauseButton.setOnClickListener(mPauseListener);
        }
        return mInstance;
    }

    /**
     * Without a listener the button is hidden (GONE) rather than left without an action.
     */
    public Player setPrevButtonId(int id, OnClickListener listener) {
        mPrevButton = (ImageButton) findViewById(id);
        mPrevListener = listener;
        if (mPrevButton != null && mPrevListener != null) {
            mPrevButton.setOnClickListener(mPrevListener);
        } else if (mPrevButton != null) {
            mPrevButton.setVisibility(GONE);
        }
        return mInstance;
    }

    public Player setNextButtonId(int id, OnClickListener listener) {
        mNextButton = (ImageButton) findViewById(id);
        mNextListener = listener;
        if (mNextButton != null && mNextListener != null) {
            mNextButton.setOnClickListener(mNextListener);
        } else if (mNextButton != null) {
            mNextButton.setVisibility(GONE);
        }
        return mInstance;
    }

    /**
     * Unlike setPrevButtonId, this makes the button visible again.
     */
    @Deprecated
    private void setPrevListener(OnClickListener listener) {
        mPrevListener = listener;
        if (mPrevButton != null && mPrevListener != null) {
            mPrevButton.setOnClickListener(mPrevListener);
            mPrevButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Unlike setNextButtonId, this makes the button visible again.
     */
    @Deprecated
    private void setNextListener(OnClickListener listener) {
        mNextListener = listener;
        if (mNextButton != null && mNextListener != null) {
            mNextButton.setOnClickListener(mNextListener);
            mNextButton.setVisibility(VISIBLE);
        }
    }

    public Player setFfwdButtonId(int id) {
        mFfwdButton = (ImageButton) findViewById(id);
        if (mFfwdButton != null) {
            mFfwdButton.setOnClickListener(mFfwdListener);
        }
        return mInstance;
    }

    public Player setFbwdButtonId(int id) {
        mFbwdButton = (ImageButton) findViewById(id);
        if (mFbwdButton != null) {
            mFbwdButton.setOnClickListener(mFbwdListener);
        }
        return mInstance;
    }

    /**
     * The label starts at "00:00".
     */
    public Player setCurrentTimeId(int id) {
        mCurrentTime = (TextView) findViewById(id);
        if (mCurrentTime != null) {
            mCurrentTime.setText(stringForTime(0));
        }
        return mInstance;
    }

    public Player setEndTimeId(int id) {
        mEndTime = (TextView) findViewById(id);
        if (mEndTime != null) {
            mEndTime.setText(stringForTime(0));
        }
        return mInstance;
    }

    /**
     * Only a SeekBar gets the listener and can seek; a plain ProgressBar only displays progress.
     */
    public Player setProgressId(int id) {
        mProgress = (ProgressBar) findViewById(id);
        if (mProgress != null) {
            if (mProgress instanceof SeekBar) {
                SeekBar seeker = (SeekBar) mProgress;
                seeker.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
            }
        }
        return mInstance;
    }

    /**
     * When the status is playing or paused, stop releases the player, so initPlayer rebuilds it
     * and playback restarts from the beginning once it is prepared. Otherwise an existing player
     * is started where it stands.
     */
    public void start() {

        LogUtils.logError("start");
        LogUtils.logInfo("mPlayerStatus = " + mPlayerStatus);

        if (mPlayerStatus == PlayerState.PLAYER_STATUS_PLAYING || mPlayerStatus == PlayerState.PLAYER_STATUS_PAUSED) {
            stop();
        }

        if (mMediaPlayer == null) {
            initPlayer();
        } else {
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
                // Duration is read after start and becomes the bar's max, so positions map
                // straight onto the bar.
                mDuration = mMediaPlayer.getDuration();
                if (mProgress != null) {
                    mProgress.setMax(mDuration);
                }
            }
            if (mEndTime != null) {
                mEndTime.setText(stringForTime(mDuration));
            }

            mPlayerStatus = PlayerState.PLAYER_STATUS_PLAYING;
            if (mPauseButton != null) {
                mPauseButton.setImageResource(mPauseSrc);
            }

            // The task is launched only after the status is set to playing; otherwise its loop
            // would exit at once.
            new UpdateTask().execute();
        }
    }

    /**
     * stop leaves mMediaPlayer null, so start always rebuilds the player and playback begins from
     * the start.
     */
    public void replay() {

        LogUtils.logError("replay");
        LogUtils.logInfo("mPlayerStatus = " + mPlayerStatus);

        stop();
        start();
    }

    /**
     * The status becomes paused even with no player, which ends the update loop. Unlike the pause
     * button, this does not change the button's image.
     */
    public void pause() {

        LogUtils.logError("pause");
        LogUtils.logInfo("mPlayerStatus = " + mPlayerStatus);

        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
        mPlayerStatus = PlayerState.PLAYER_STATUS_PAUSED;
    }

    /**
     * The player is stopped before it is released. The stopped status ends UpdateTask's loop, and
     * the play image invites a restart.
     */
    public void stop() {

        LogUtils.logError("stop");
        LogUtils.logInfo("mPlayerStatus = " + mPlayerStatus);

        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
        if (mCurrentTime != null) {
            mCurrentTime.setText(stringForTime(0));
        }
        if (mEndTime != null) {
            mEndTime.setText(stringForTime(0));
        }
        if (mProgress != null) {
            mProgress.setProgress(0);
        }
        mBufferPercentage = 0;

        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPlayerStatus = PlayerState.PLAYER_STATUS_STOPPED;
        if (mPauseButton != null) {
            mPauseButton.setImageResource(mPlaySrc);
        }
    }

    /**
     * Reads the current position and shows it on the bar and the time label, returning it. The
     * product is computed in long because it outgrows int once the track is longer than about
     * 21,474,836 ms. With mDuration 200000 and 40 percent buffered, the secondary progress is
     * 80000.
     */
    private int setProgress() {

        int pos = 0;

        if (mMediaPlayer != null) {
            pos = mMediaPlayer.getCurrentPosition();
        }

        if (mProgress != null) {
            mProgress.setProgress(pos);
            mProgress.setSecondaryProgress((int) ((long) mDuration * mBufferPercentage / 100));
        }

        if (mCurrentTime != null) {
            mCurrentTime.setText(stringForTime(pos));
        }

        return pos;
    }

    /**
     * Truncates to whole seconds and adds hours only when there are any: 3725000 ms becomes
     * "1:02:05" and 65000 ms becomes "01:05". The builder must be cleared first because Formatter
     * appends.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Loops in the background while the status stays playing, publishing every 500 ms.
     * onProgressUpdate runs on the UI thread, where setProgress may touch the views. After pause
     * or stop, the loop exits within one sleep.
     */
    private class UpdateTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            while (mPlayerStatus == PlayerState.PLAYER_STATUS_PLAYING) {
                try {
                    publishProgress();
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            setProgress();
        }
    }
}
