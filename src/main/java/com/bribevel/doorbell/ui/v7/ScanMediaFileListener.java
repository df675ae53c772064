package com.bribevel.doorbell.ui.v7;

import android.graphics.Bitmap;

/**
 * Callbacks from a media file scan. Each one names the list position it belongs to.
 */
public interface ScanMediaFileListener {
    /**
     * 获取文件时长完成
     * @param duration
     * @param position
     */
    void onDurationGeted(int duration, int position);

    /**
     * 获取文件完成
     * @param position
     */
    void onFinished(int position);

    /**
     * 获取文件略缩图完成
     * @param position
     * @param bitmap
     */
    void onThumbnallGeted(final int position , final Bitmap bitmap);
}
