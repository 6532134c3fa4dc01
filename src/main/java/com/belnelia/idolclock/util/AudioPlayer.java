/*
 * One process-wide player that plays a single sound at a time, from a path, a URL or a raw
 * resource. Both play entry points build a URI and pass it to start. start first stops any current
 * sound and vibration, then prepares a new MediaPlayer asynchronously and starts it once prepared.
 * Prepared, completion and error events go to the one registered OnStatusListener, and a later
 * setOnStatusListener call replaces it. stop releases the player and cancels vibration, and it may
 * be called again when nothing is playing.
 */
package com.belnelia.idolclock.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;

/**
 * 全局唯一的音频播放器：在音乐流上播放铃声，可循环、可振动
 */
public class AudioPlayer {

    private static AudioPlayer sInstance;

    /** 振动节奏：停 0.5 秒，振 1 秒 */
    private static final long[] VIBRATE_PATTERN = {500, 1000};

    private final Context mContext;
    private MediaPlayer mPlayer;
    private Vibrator mVibrator;
    private OnStatusListener mListener;

    private AudioPlayer(Context context) {
        // Only the application context is kept, so the singleton never holds on to an Activity.
        mContext = context.getApplicationContext();
        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * The first caller's context creates the instance. Contexts passed in later calls are ignored.
     */
    public static synchronized AudioPlayer getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AudioPlayer(context);
        }
        return sInstance;
    }

    public void setOnStatusListener(OnStatusListener listener) {
        mListener = listener;
    }

    /**
     * 播放文件路径或网络地址
     */
    public void play(String path, boolean looping, boolean vibrate) {
        start(Uri.parse(path), looping, vibrate);
    }

    /**
     * 播放 raw 资源
     */
    public void playRaw(int rawResId, boolean looping, boolean vibrate) {
        start(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + rawResId), looping, vibrate);
    }

    private void start(Uri uri, boolean looping, boolean vibrate) {
        // Stopping first releases the previous MediaPlayer, so only one instance ever exists.
        stop();
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setLooping(looping);
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                if (mListener != null) {
                    mListener.onPreparedListener();
                }
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mListener != null) {
                    mListener.onCompletionListener();
                }
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mListener != null) {
                    mListener.onErrorListener();
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            mPlayer.setDataSource(mContext, uri);
            // prepareAsync returns at once, and playback begins later in onPrepared.
            mPlayer.prepareAsync();
        } catch (Exception e) {
            // An unreadable source is reported through onErrorListener, and vibration is never
            // started for it.
            e.printStackTrace();
            if (mListener != null) {
                mListener.onErrorListener();
            }
            return;
        }
        if (vibrate && mVibrator != null) {
            // Repeat index 0 loops the pattern from its start until stop cancels it. Vibration
            // begins even before the audio is prepared.
            mVibrator.vibrate(VIBRATE_PATTERN, 0);
        }
    }

    /**
     * 停止播放和振动
     */
    public void stop() {
        if (mPlayer != null) {
            try {
                // stop throws IllegalStateException in states where stopping is not allowed, such
                // as Idle or Error. The exception is caught so that release still runs.
                mPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mPlayer.release();
            // Clearing the field makes a second stop skip the player.
            mPlayer = null;
        }
        if (mVibrator != null) {
            mVibrator.cancel();
        }
    }

    public interface OnStatusListener {
        void onPreparedListener();

        void onCompletionListener();

        void onErrorListener();
    }
}
