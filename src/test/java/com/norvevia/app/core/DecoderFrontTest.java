/*
 * Checks C2CHandle's decoder entry points. With both decoders released, each perform returns -1
 * and no callback fires. After the Initial calls, video and audio packets come back through
 * VideoCallback and AudioCallback with the lengths, rates and timestamps asserted. Results are
 * recorded in lists and read right after each perform, so the callbacks must have run by the time
 * perform returns.
 */
package com.norvevia.app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvevia.codec.AudioCallback;
import com.norvevia.codec.VideoCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The decoder front hands decoded frames to its callbacks, and nothing before it is initialised. */
@RunWith(RobolectricTestRunner.class)
public class DecoderFrontTest {
    private final List<int[]> mVideo = new ArrayList<int[]>();
    private final List<short[]> mAudio = new ArrayList<short[]>();
    private final List<int[]> mAudioInfo = new ArrayList<int[]>();

    @Test
    public void decodedFramesReachTheCallbacks() {
        C2CHandle decoder = C2CHandle.getInstance();
        decoder.setVideoCallback(new VideoCallback() {
            @Override
            public void onVideoDecoded(byte[] data, int length, int width, int height, int timeStamp) {
                mVideo.add(new int[]{data.length, length, width, height, timeStamp});
            }
        });
        decoder.setAudioCallback(new AudioCallback() {
            @Override
            public void onAudioDecoded(short[] data, int length, int sampleRate, int channels, int timeStamp) {
                mAudio.add(data);
                mAudioInfo.add(new int[]{length, sampleRate, channels, timeStamp});
            }
        });
        byte[] packet = new byte[64];

        // Released first so the not-initialised path is tested even if an earlier test left the
        // singleton initialised.
        decoder.CVideoDecoderRelease();
        decoder.CAudioDecoderRelease();
        assertEquals(-1, decoder.CVideoDecoderPerform(packet, packet.length, 320, 240, 1, 77, 1));
        assertEquals(-1, decoder.CAudioDecoderPerform(packet, packet.length, 7, 5, 1));
        assertTrue(mVideo.isEmpty() && mAudio.isEmpty());

        decoder.CVideoDecoderInitial();
        decoder.CAudioDecoderInitial();
        assertEquals(0, decoder.CVideoDecoderPerform(packet, packet.length, 320, 240, 1, 77, 1));
        // A 320×240 frame comes back as 320*240*2 = 153600 bytes, both as the array length and as
        // the reported length, with timestamp 77 also readable afterwards.
        assertArrayEquals(new int[]{320 * 240 * 2, 320 * 240 * 2, 320, 240, 77}, mVideo.get(0));
        assertEquals(77, decoder.CVideoDecoderGetTimestamp());

        // Six little-endian bytes become three 16-bit samples: 01 00 is 1, ff 7f is 32767 and 00
        // 80 is -32768; for these arguments the callback reports 16000 Hz, one channel and
        // timestamp 5.
        assertEquals(0, decoder.CAudioDecoderPerform(new byte[]{1, 0, (byte) 0xff, 0x7f, 0, (byte) 0x80}, 6, 7, 5, 1));
        assertArrayEquals(new short[]{1, 32767, -32768}, mAudio.get(0));
        assertArrayEquals(new int[]{3, 16000, 1, 5}, mAudioInfo.get(0));
        // With these arguments, 40 bytes are reported as length 40 at 8000 Hz, one channel,
        // timestamp 6.
        assertEquals(0, decoder.CAudioDecoderPerform(packet, 40, 0, 6, 2));
        assertArrayEquals(new int[]{40, 8000, 1, 6}, mAudioInfo.get(1));
    }
}
