package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.zxing.client.android.camera.CameraManager;

/**
 * Stand-in for zxing's Android ViewfinderView: a plain view over the camera preview that, while
 * the camera is open, dims the edges and frames the square in the middle to aim the code at.
 */
public final class ViewfinderView extends View {

    private static final int MASK_COLOR = 0x60000000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraManager mCameraManager;

    public ViewfinderView(Context context) {
        super(context);
    }

    public void setCameraManager(CameraManager cameraManager) {
        mCameraManager = cameraManager;
    }

    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCameraManager == null || !mCameraManager.isOpen()) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        int side = Math.min(width, height) * 5 / 8;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(MASK_COLOR);
        canvas.drawRect(0, 0, width, top, mPaint);
        canvas.drawRect(0, top, left, top + side, mPaint);
        canvas.drawRect(left + side, top, width, top + side, mPaint);
        canvas.drawRect(0, top + side, width, height, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
        mPaint.setColor(Color.GREEN);
        canvas.drawRect(left, top, left + side, top + side, mPaint);
    }
}
