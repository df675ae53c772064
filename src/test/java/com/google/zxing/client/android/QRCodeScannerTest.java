/*
 * Runs QRCodeScanner against Robolectric's shadow camera. start adds a SurfaceView and a second
 * view to the container, and the test then calls surfaceCreated itself and feeds NV21 frames
 * through the preview callback. Results reach the listener from the decode side, so they are
 * queued and waitForResult idles the main looper while it polls. The test also covers what happens
 * after a hit: the second child is hidden until scan, the vibration lasts 200 ms, and stop empties
 * the container and releases the camera.
 */
package com.google.zxing.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Vibrator;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norvevia.qrscanner.CodeScanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** A QR code in a camera preview frame reaches the scanner's listener. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeScannerTest {
    /**
     * Filled by the listener and drained by waitForResult; a LinkedBlockingQueue lets another
     * thread add while the test thread polls.
     */
    private final BlockingQueue<String> mResults = new LinkedBlockingQueue<String>();

    @Test
    public void aCodeInAPreviewFrameReachesTheListener() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        QRCodeScanner scanner = new QRCodeScanner(activity, container);
        scanner.setScannerListener(new CodeScanner.ScannerListener() {
            @Override
            public void onScanResult(String text) {
                mResults.add(text);
            }
        });
        scanner.setVibrate(true);
        scanner.start();
        SurfaceView surface = (SurfaceView) container.getChildAt(0);
        // surfaceCreated is called directly on the holder, after which the camera manager's
        // mCamera field holds the opened camera, read through reflection.
        scanner.surfaceCreated(surface.getHolder());
        Camera camera = ReflectionHelpers.getField(scanner.getCameraManager(), "mCamera");
        // frame() sizes its buffer from this preview size, so the bytes match the width and height
        // the camera reports.
        Camera.Size size = camera.getParameters().getPreviewSize();

        // A blank frame gives no answer, and waitForResult returns null after its full wait of
        // about two seconds.
        shadowOf(camera).invokePreviewCallback(frame(size, null));
        assertNull(waitForResult());
        shadowOf(camera).invokePreviewCallback(frame(size, "DOOR-0042:pw=1234"));
        assertEquals("DOOR-0042:pw=1234", waitForResult());
        // After a hit the second child goes GONE, and because setVibrate(true) was called the
        // vibrator ran for 200 ms.
        assertEquals(View.GONE, container.getChildAt(1).getVisibility());
        assertEquals(200L, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // The looper is idled so that anything scan() posted has run before the view's visibility
        // is checked.
        scanner.scan();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, container.getChildAt(1).getVisibility());
        shadowOf(camera).invokePreviewCallback(frame(size, "DOOR-0043"));
        assertEquals("DOOR-0043", waitForResult());

        scanner.stop();
        // stop must remove every view start added and release the camera.
        assertEquals(0, container.getChildCount());
        assertTrue(shadowOf(camera).isReleased());
    }

    /** Waits for the decode thread's answer, running the main looper meanwhile. */
    private String waitForResult() throws InterruptedException {
        // Up to 100 rounds of 20 ms, about two seconds, each idling the main looper so that
        // results handed to it are delivered; poll returns null if nothing came.
        for (int i = 0; i < 100 && mResults.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return mResults.poll();
    }

    /** An NV21 preview frame, white, with the QR code of text in the middle when text is given. */
    private static byte[] frame(Camera.Size size, String text) throws Exception {
        // NV21 is a full-size Y plane followed by a half-height interleaved VU plane, so
        // width×height×3/2 bytes, e.g. 640×480 gives 460800.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Y at 0xff is white and chroma at 0x80 is neutral, so the frame starts as plain white.
        Arrays.fill(nv21, (byte) 0xff);
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 0x80);
        if (text != null) {
            // The code takes three quarters of the shorter side and is centred using left and top;
            // only Y bytes are set, to 0 for each dark module.
            int side = Math.min(size.width, size.height) * 3 / 4;
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            int left = (size.width - side) / 2;
            int top = (size.height - side) / 2;
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (code.get(x, y)) {
                        // Row-major Y index: row top+y times the width, plus column left+x.
                        nv21[(top + y) * size.width + left + x] = 0;
                    }
                }
            }
        }
        return nv21;
    }
}
