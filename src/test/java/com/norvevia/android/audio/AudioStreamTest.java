/*
 * Exercises AudioStreamPlay and AudioStreamCapture on Robolectric's shadow audio devices. Playback
 * is watched through a ShadowAudioTrack listener that collects written bytes under the buffer's
 * monitor so the test can wait for them. Capture is fed by a ShadowAudioRecord source that fills
 * every read with 7. Both hooks are static on the shadows, so tearDown removes the listener and
 * clears the source after each test, keeping them from leaking into the next one.
 */
package com.norvevia.android.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Playing pushed PCM and capturing frames from the microphone, on Robolectric's audio devices. */
@RunWith(RobolectricTestRunner.class)
public class AudioStreamTest {
    /**
     * Kept in a field so tearDown can remove it even when an assertion fails partway through.
     */
    private ShadowAudioTrack.OnAudioDataWrittenListener mWritten;

    @After
    public void tearDown() {
        if (mWritten != null) {
            ShadowAudioTrack.removeAudioDataListener(mWritten);
        }
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void pushedPcmIsPlayedOnlyWhilePlaying() throws Exception {
        final ByteArrayOutputStream played = new ByteArrayOutputStream();
        mWritten = new ShadowAudioTrack.OnAudioDataWrittenListener() {
            @Override
            public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
                // The write and notifyAll happen under played's lock, paired with the wait loop
                // below, because the listener may run on a thread other than the test's.
                synchronized (played) {
                    played.write(data, 0, data.length);
                    played.notifyAll();
                }
            }
        };
        ShadowAudioTrack.addAudioDataListener(mWritten);
        AudioStreamPlay player = AudioStreamPlay.create(AudioStreamPlay.TYPE_SPEAKER, 8000, AudioStreamPlay.CHANNEL_MONO);
        byte[] pcm = {1, 2, 3, 4, 5, 6, 7, 8};

        // Before play() a push is refused with -1 and writes nothing, so every byte collected
        // later comes from the two pushes after play.
        assertEquals(-1, player.push(pcm, 0, pcm.length));
        player.play();
        // Two halves at offsets 0 and 4 must arrive whole and in order, so the collected bytes
        // equal pcm exactly.
        player.push(pcm, 0, 4);
        player.push(pcm, 4, 4);
        synchronized (played) {
            // Waits at most 5 s in 100 ms steps until all 8 bytes have arrived; wait releases the
            // lock so the listener can write meanwhile.
            long end = System.currentTimeMillis() + 5000;
            while (played.size() < pcm.length && System.currentTimeMillis() < end) {
                played.wait(100);
            }
            assertArrayEquals(pcm, played.toByteArray());
        }
        player.release();
    }

    @Test
    public void capturedFramesReachTheListenerAndOnlyOneCaptureLives() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // Each read fills exactly the requested span with 7 and reports all of it as read,
                // so every captured frame starts with 7.
                Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 7);
                return sizeInBytes;
            }
        });
        try {
            // 22050 Hz is refused with IllegalArgumentException; the create that succeeds next
            // shows the failed one left no capture behind.
            AudioStreamCapture.create(AudioStreamCapture.SOURCE_MIC, 22050, AudioStreamCapture.CHANNEL_MONO, 512);
            fail("22050 Hz is not a capture rate");
        } catch (IllegalArgumentException expected) {
            // a failed create leaves no capture behind
        }
        final BlockingQueue<int[]> frames = new LinkedBlockingQueue<int[]>();
        // With FRAME_SIZE_240 each callback reports a size of 240, checked in first[1] below.
        AudioStreamCapture capture = AudioStreamCapture.create(AudioStreamCapture.SOURCE_CAMERA, 8000,
                AudioStreamCapture.CHANNEL_MONO, AudioStreamCapture.FRAME_SIZE_240);
        assertNotNull(capture);
        try {
            // While the first capture is alive, any other create throws IllegalStateException,
            // even with a different source.
            AudioStreamCapture.create(AudioStreamCapture.SOURCE_MIC, 8000, AudioStreamCapture.CHANNEL_MONO, 512);
            fail("a second capture while the first lives");
        } catch (IllegalStateException expected) {
            // one capture at a time
        }
        capture.setRecordListener(new AudioStreamCapture.Callback() {
            @Override
            public void onAudioDataCapture(byte[] frame, int size, int timeStamp, int frameSeq, int queueSize) {
                // Copies the first byte, the size and the sequence number at once; consecutive
                // frames must have sequence numbers exactly one apart.
                frames.add(new int[]{frame[0], size, frameSeq});
            }
        });
        capture.start();
        int[] first = frames.poll(5, TimeUnit.SECONDS);
        int[] second = frames.poll(5, TimeUnit.SECONDS);
        // Stopped before release, so RECORDSTATE_STOPPED can be read while the capture still
        // exists.
        capture.stop();
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, capture.getRecordingState());
        capture.release();

        assertArrayEquals(new int[]{7, 240}, Arrays.copyOf(first, 2));
        assertEquals(first[2] + 1, second[2]);
        // After release, a new create at 16000 Hz succeeds, which shows release frees the single
        // capture slot.
        AudioStreamCapture again = AudioStreamCapture.create(AudioStreamCapture.SOURCE_MIC, 16000,
                AudioStreamCapture.CHANNEL_MONO, 512);
        assertNotNull(again);
        again.release();
    }
}
