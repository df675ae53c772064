/*
 * A main-looper handler that owns a worker HandlerThread. The camera hands one preview frame at a
 * time to the worker. A failed decode asks for the next frame. A successful decode clears
 * mDecoding, so decoding stops until RESTART_PREVIEW arrives.
 */
package com.google.zxing.client.android;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for zxing's Android CaptureActivityHandler. It starts the camera preview of a
 * QRCodeScanner, decodes preview frames with zxing core on a worker thread, one frame at a time,
 * until a code is found, and hands that to QRCodeScanner.handleDecode. Message RESTART_PREVIEW starts
 * decoding again after a find.
 */
public final class CaptureActivityHandler extends Handler {

    private static final String TAG = CaptureActivityHandler.class.getSimpleName();

    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;
    static final int RESTART_PREVIEW = 6;

    private final QRCodeScanner mScanner;
    private final CameraManager mCameraManager;
    private final MultiFormatReader mReader = new MultiFormatReader();
    private final HandlerThread mDecodeThread = new HandlerThread("decode");
    private final Handler mDecodeHandler;
    /** True while frames are being decoded; false after a find until the preview restarts. */
    private boolean mDecoding;
    private boolean mQuit;

    public CaptureActivityHandler(QRCodeScanner scanner, Collection<BarcodeFormat> decodeFormats,
            Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
        super(Looper.getMainLooper());
        mScanner = scanner;
        mCameraManager = cameraManager;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (baseHints != null) {
            hints.putAll(baseHints);
        }
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        mReader.setHints(hints);
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == DECODE) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (mQuit) {
            return;
        }
        switch (message.what) {
            case RESTART_PREVIEW:
                if (!mDecoding) {
                    restartPreviewAndDecode();
                }
                break;
            case DECODE_SUCCEEDED:
                mDecoding = false;
                Object[] found = (Object[]) message.obj;
                mScanner.handleDecode((Result) found[0], (Bitmap) found[1], (Float) found[2]);
                break;
            case DECODE_FAILED:
                mCameraManager.requestPreviewFrame(mDecodeHandler, DECODE);
                break;
            default:
                break;
        }
    }

    public void quitSynchronously() {
        mQuit = true;
        mCameraManager.stopPreview();
        mDecodeThread.quit();
        try {
            mDecodeThread.join(500L);
        } catch (InterruptedException e) {
            Log.w(TAG, "interrupted while the decode thread ends");
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    private void restartPreviewAndDecode() {
        mDecoding = true;
        mCameraManager.requestPreviewFrame(mDecodeHandler, DECODE);
        mScanner.drawViewfinder();
    }

    /** On the decode thread: looks for a code in the whole NV21 frame. */
    private void decode(byte[] data, int width, int height) {
        // The whole preview frame is decoded here. zxing's own handler instead crops the frame to
        // the viewfinder's framing rectangle through CameraManager.buildLuminanceSource.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        Result result = null;
        try {
            result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException notFound) {
            // no code in this frame
        } finally {
            mReader.reset();
        }
        if (result == null) {
            obtainMessage(DECODE_FAILED).sendToTarget();
            return;
        }
        int thumbWidth = source.getThumbnailWidth();
        Bitmap thumbnail = Bitmap.createBitmap(source.renderThumbnail(), 0, thumbWidth, thumbWidth,
                source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
        obtainMessage(DECODE_SUCCEEDED, new Object[]{result, thumbnail, (float) thumbWidth / width}).sendToTarget();
    }
}
