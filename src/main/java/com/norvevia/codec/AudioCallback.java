package com.norvevia.codec;

/**
 * Receives the PCM samples that the audio decoder hands back.
 */
public interface AudioCallback {

    void onAudioDecoded(short[] data, int length, int sampleRate, int channels, int timeStamp);
}
