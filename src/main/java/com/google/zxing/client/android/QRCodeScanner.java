package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.android.result.ResultHandlerFactory;
import com.norvevia.qrscanner.CodeScanner;

import java.io.IOException;

/**
 * QR code scanner that shows the camera preview inside a given container.
 */
public class QRCodeScanner implements SurfaceHolder.Callback {
	
	private static final String TAG = QRCodeScanner.class.getSimpleName();

	private static final long VIBRATE_DURATION = 200L;

	private Activity activity;
	private ViewGroup container;
	private boolean isStarted;
	private SurfaceView surfaceView;
	private boolean hasSurface;
	
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	private BeepManager beepManager;
	private boolean vibrate;
	private CameraManager cameraManager;
	private CodeScanner.ScannerListener listener;
	
	public QRCodeScanner(Activity activity, ViewGroup container) {
		this.activity = activity;
		this.container = container;
		
		hasSurface = false;
		viewfinderView = new ViewfinderView(activity);
	}
	
	public void setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
	}
	
	public void setBeepResource(int resId) {
		beepManager = new BeepManager(activity, resId);
	}
	
	public void setScannerListener(CodeScanner.ScannerListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Adds the preview views to the container and opens the camera.
	 */
	public synchronized void start() {
		// Repeated start() calls do nothing until stop() has run.
		if (!isStarted) {
			// Each start gets a new CameraManager, so the viewfinder must be pointed at it before
			// it draws.
			cameraManager = new CameraManager(activity.getApplication());
			viewfinderView.setCameraManager(cameraManager);
			// Cleared so initCamera() builds a new handler for the new camera.
			handler = null;
			resetStatusView();
			surfaceView = new SurfaceView(activity); 
			// The container holds only these two views; the viewfinder is added last so it draws
			// over the preview.
			container.removeAllViews();
			container.addView(surfaceView);
			container.addView(viewfinderView);
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			if (hasSurface) {
				// The activity was paused but not stopped, so the surface still
				// exists. Therefore
				// surfaceCreated() won't be called, so init the camera here.
				initCamera(surfaceHolder);
			} else {
				// Install the callback and wait for surfaceCreated() to init
				// the camera.
				surfaceHolder.addCallback(this);
			}

			if (beepManager != null) {
				beepManager.updatePrefs();
			}
			
			isStarted = true;
		}
	}

	/**
	 * Closes the camera and removes the preview views.
	 */
	public synchronized void stop() {
		if (isStarted) {
			// The handler is quit before the driver closes, so no decode message reaches a closed
			// camera.
			if (handler != null) {
				handler.quitSynchronously();
				handler = null;
			}
			if (beepManager != null) {
				beepManager.close();
			}
			
			cameraManager.closeDriver();
			if (!hasSurface) {
				SurfaceHolder surfaceHolder = surfaceView.getHolder();
				surfaceHolder.removeCallback(this);
			}
			
			// Both views must still be attached here; a null parent would throw.
			ViewGroup parent = (ViewGroup) surfaceView.getParent();
			parent.removeView(surfaceView);
			parent = (ViewGroup) viewfinderView.getParent();
			parent.removeView(viewfinderView);
			
			isStarted = false;
		}
	}
	
	public synchronized void scan() {
		if (isStarted) {
			// Delay 0 posts the restart message at once and shows the viewfinder again.
			restartPreviewAfterDelay(0L);
		}
	}
	
	public void setTorch(boolean enable) {
		if (isStarted) {
			cameraManager.setTorch(enable);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		if (isStarted) {
			stop();
		}
		super.finalize();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Only the first surface creation opens the camera; a null holder is ignored.
		if (!hasSurface) {
			if (holder != null) {
				hasSurface = true;
				initCamera(holder);
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next start() then waits for surfaceCreated() before opening the camera.
		hasSurface = false;
	}
	
	/**
	 * A valid barcode has been found, so give an indication of success and show
	 * the results.
	 * 
	 * @param rawResult
	 *            The contents of the barcode.
	 * @param scaleFactor
	 *            amount by which thumbnail was scaled
	 * @param barcode
	 *            A greyscale bitmap of the camera data which was decoded.
	 */
	void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
		ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(this, rawResult);

		// A null bitmap means the result did not come from the live preview, so no beep is played.
		boolean fromLiveScan = barcode != null;
		Log.e("Hikari", "handleDecode fromLiveScan = " + fromLiveScan);
		if (fromLiveScan) {
			if (beepManager != null) {
				beepManager.playBeepSound();
			}
		}

		if (vibrate) {
			// Vibrating needs the VIBRATE permission in the manifest.
			Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
		
		// Stays hidden until scan() or restartPreviewAfterDelay() shows it again.
		viewfinderView.setVisibility(View.GONE);
		if (listener != null) {
			listener.onScanResult(resultHandler.getDisplayContents().toString());
		}
	}
	
	private void initCamera(SurfaceHolder surfaceHolder) {
		Log.e("Hikari", "initCamera");
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		// Returns early so a late surface callback cannot open the camera a second time.
		if (cameraManager.isOpen()) {
			Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
			return;
		}
		try {
			cameraManager.openDriver(surfaceHolder);
			// Creating the handler starts the preview, which can also throw a
			// RuntimeException.
			if (handler == null) {
				// Errors below are only logged; the handler then stays null and scan() restarts
				// nothing.
				handler = new CaptureActivityHandler(this, null, null, null, cameraManager);
			}
		} catch (IOException ioe) {
			Log.w(TAG, ioe);
		} catch (RuntimeException e) {
			Log.w(TAG, "Unexpected error initializing camera", e);
		}
	}
	
	ViewfinderView getViewfinderView() {
		return viewfinderView;
	}
	
	Handler getHandler() {
		return handler;
	}
	
	CameraManager getCameraManager() {
		return cameraManager;
	}
	
	void restartPreviewAfterDelay(long delayMS) {
		Log.e("Hikari", "restartPreviewAfterDelay");
		// Without a handler only the viewfinder is reset.
		if (handler != null) {
			handler.sendEmptyMessageDelayed(CaptureActivityHandler.RESTART_PREVIEW, delayMS);
		}
		resetStatusView();
	}

	private void resetStatusView() {
		Log.e("Hikari", "resetStatusView");
		viewfinderView.setVisibility(View.VISIBLE);
	}
	
	void drawViewfinder() {
		Log.e("Hikari", "drawViewfinder");
		viewfinderView.drawViewfinder();
	}
}
