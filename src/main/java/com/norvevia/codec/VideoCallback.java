package com.norvevia.codec;

/**
 * Receives the frames that the video decoder hands back.
 */
public interface VideoCallback {

    void onVideoDecoded(byte[] data, int length, int width, int height, int timeStamp);
}
