/*
 * Wraps native video and audio decoders behind one lazily created instance and relays decoded
 * frames to listeners. Both native libraries load once when the class is initialized, each decoder
 * has initial, perform and release entry points, and JPushVideo and JPushAudio hand each decoded
 * buffer to whichever VideoCallback or AudioCallback was last set, doing nothing when none is set.
 */
package com.norvevia.app.core;

import com.norvevia.codec.AudioCallback;
import com.norvevia.codec.VideoCallback;

final public class C2CHandle {
    private static C2CHandle c2cHandle;

    private VideoCallback videoCallback;
    private AudioCallback audioCallback;

    static {
        // Both libraries load during class initialization, before any native method here can run;
        // if either is missing, class loading fails with an UnsatisfiedLinkError.
        System.loadLibrary("decoder_video");
        System.loadLibrary("decoder_audio");
    }

    private C2CHandle() {}

    /**
     * Creates the instance on the first call and returns that same one afterwards, so callbacks
     * set through it are shared by every caller.
     */
    public static C2CHandle getInstance() {
        if (null == c2cHandle) {
            c2cHandle = new C2CHandle();
        }

        return c2cHandle;
    }

    @Deprecated
    public native int CAudioDecoderGetTimestamp();

    @Deprecated
    public native int CVideoDecoderGetTimestamp();

    @Deprecated
    public native int CVideoDecoderGetMeanDecodeDelay();

    @Deprecated
    public native int CAudioDecoderGetMeanDecodeDelay();
    
    public native int CVideoDecoderInitial();

    @Deprecated
    public native int CVideoDecoderSaveRGB555BMP(byte[] inbuf, int inWidth, int outWidth, int outHeight, String path);

    public native int CVideoDecoderRelease();

    public native int CVideoDecoderPerform(byte[] videoPacket, int length, int width, int height, int frameType, int timeStamp, int frameId);

    public native int CAudioDecoderInitial();

    public native int CAudioDecoderRelease();

    public native int CAudioDecoderPerform(byte[] audioPacket, int length, int payloadType, int timeStamp, int frameId);

    public void setVideoCallback(VideoCallback videoCallback) {
        this.videoCallback = videoCallback;
    }

    public void setAudioCallback(AudioCallback audioCallback) {
        this.audioCallback = audioCallback;
    }

    public void JPushVideoInfo (int videoPT, int videoFormat, int width, int height, int fps) {}

    /**
     * Returns 0 whether or not a callback received the frame.
     */
    public int JPushVideo(byte[] videoData, int length, int width, int height, int timeStamp) {
        if (null != videoCallback) {
            videoCallback.onVideoDecoded(videoData, length, width, height, timeStamp);
        }

        return 0;
    }

    public int JPushAudio(short[] audioData, int length, int sampleRate, int channels, int timeStamp) {
        if (null != audioCallback) {
            audioCallback.onAudioDecoded(audioData, length, sampleRate, channels, timeStamp);
        }

        return 0;
    }
}
