/*
 * Holds four buffer limits that have getters but no setters, so every instance carries these
 * defaults; toString prints them on two lines.
 */
package com.norvevia.c2c;

import java.io.Serializable;

/**
 * The audio and video buffer limits that C2CHandle.initialize(C2CInitInfo) hands to the native
 * library.
 */
public class C2CAVBufferSetup implements Serializable {
    /**
     * A fixed version id keeps serialized copies readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private int maxVideoFrames = 30;
    /**
     * Sizes are written as products: 512 * 1024 is 524288 and 4 * 1024 is 4096.
     */
    private int maxVideoSize = 512 * 1024;
    private int maxAudioFrames = 50;
    private int maxAudioSize = 4 * 1024;

    public C2CAVBufferSetup() {
    }

    public int getMaxVideoFrames() {
        return maxVideoFrames;
    }

    public int getMaxVideoSize() {
        return maxVideoSize;
    }

    public int getMaxAudioFrames() {
        return maxAudioFrames;
    }

    public int getMaxAudioSize() {
        return maxAudioSize;
    }

    public String toString() {
        return ">> max video frames = " + maxVideoFrames + ", max video size = " + maxVideoSize
                + "\n>> max audio frames = " + maxAudioFrames + ", max audio size = " + maxAudioSize + "\n";
    }
}
