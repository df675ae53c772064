package com.google.zxing.client.android;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Stand-in for zxing's Android BeepManager: plays the given raw sound through MediaPlayer when a
 * code is found (the speaker is a device, so plain).
 */
public final class BeepManager {

    private final Activity mActivity;
    private final int mRawResId;
    private MediaPlayer mPlayer;

    public BeepManager(Activity activity, int rawResId) {
        mActivity = activity;
        mRawResId = rawResId;
    }

    public synchronized void updatePrefs() {
        if (mPlayer == null) {
            mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mPlayer = MediaPlayer.create(mActivity, mRawResId);
        }
    }

    public synchronized void playBeepSound() {
        if (mPlayer != null) {
            mPlayer.seekTo(0);
            mPlayer.start();
        }
    }

    public synchronized void close() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
