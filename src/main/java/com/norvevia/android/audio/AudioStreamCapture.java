package com.norvevia.android.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * audio stream capturing from microphone (Input Device)
 *
 */
public class AudioStreamCapture extends AudioRecord {
	
	/** tag of class */
	private static final String TAG = AudioStreamCapture.class.getSimpleName(); 
	
	/** audio source - default */
	static final public int SOURCE_DEFAULT = MediaRecorder.AudioSource.DEFAULT;
	
	/** audio source - microphone */
    static final public int SOURCE_MIC = MediaRecorder.AudioSource.MIC;
    
    /** audio source - camera */
    static final public int SOURCE_CAMERA = MediaRecorder.AudioSource.CAMCORDER;
    
    /** audio source - For Voice over IP communication, and optimized for low latency also uses echo cancellation and automatic gain control. Requires API version 11 version*/
    static final public int SOURCE_VOIP = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    
    /** audio mode - mono */
    static public final int CHANNEL_MONO = AudioFormat.CHANNEL_IN_MONO;
    
    /** audio mode - stereo */
    static public final int CHANNEL_STEREO = AudioFormat.CHANNEL_IN_STEREO;
	
	/** frame size 512 bytes */
    static public final int FRAME_SIZE_512 = 512;
    
    /** frame size 240 bytes */
    static public final int FRAME_SIZE_240 = 240;

    /** audio stream function version */
	public static final String VERSION = "2.1.1";
	
	public static final int VERSION_CDOE = 1511041;

	
	/**
	 * Incremented on every read, failed ones included, so gaps in frameSeq mark lost frames.
	 */
	private int mFrameSeq;
	private int mFrameSizeInByte;
	private Callback callback;
	
	/**
	 * Bounded at MAX_QUEUE_SIZE; when full, new frames are dropped rather than blocking the
	 * reader.
	 */
	private ArrayBlockingQueue<SparseArray<Object>> mAudioFrameQueue;
	private ExecutorService mExecutorService;
	
	/** max queue size */
	public static final int MAX_QUEUE_SIZE = 20;
	
	/** avoid multiple AudioStreamCapture instance */
	private static boolean mInitialize = false;
	
	/** 
	 * AudioStreamCapture
	 * 
	 * @param audioSource the recording source 
	 * @param sampleRateInHz the sample rate expressed in Hertz
	 * @param channelConfig describes the configuration of the audio channels
	 * @param audioFormat the format in which the audio data is represented.
	 * @param bufferSizeInBytes the total size (in bytes)
	 * @throws IllegalArgumentException if the audioFormat, channelConfig or sampleRateInHz is invalid, 
	 * 								    or if the AudioRecord instance cannot be initialized.
	 */
	public AudioStreamCapture(int audioSource, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes, int frameSizeInBytes) {
		super(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
		mFrameSizeInByte = frameSizeInBytes;
	}
	
	/**
	 * Creates a new AudioRecord instance for audio recording. 
	 * 
	 * @param audioSource the recording source (SOURCE_DEFAULT, SOURCE_MIC, SOURCE_CAMERA)
	 * @param sampleRateInHz the sample rate expressed in Hertz. (8000, 11025, 16000, 44100)
	 * @param channelConfig describes the configuration of the audio channels (CHANNEL_MONO, CHANNEL_STEREO)
	 * @param frameSizeInBytes frame size in bytes (FRAME_SIZE_512, FRAME_SIZE_240)
	 * @return AudioStreamCapture object if success, otherwise return null
	 * @throws IllegalArgumentException if the audioFormat, audioSource, buffer size is invalid. 
	 * 								    or if the AudioStreamCapture instance cannot be initialized. 
	 * @throws IllegalStateException if already created an 'AudioStreamCapture' instance.
	 */
	public static AudioStreamCapture create(int audioSource, int sampleRateInHz, int channelConfig, int frameSizeInBytes)
		throws IllegalStateException, IllegalArgumentException{
		// check if already create a 'AudioStreamCapture' instance
		if(mInitialize){
			// Only one instance may exist until release() clears the flag.
			Log.e(TAG, "alread initialize 'AudioStreamCapture'");
			throw new IllegalStateException("already initialize object");
		}
		
		// set audio source
		int tempAudioSource;
		// Any source outside this list is rejected before AudioRecord sees it.
		switch (audioSource) {
			case MediaRecorder.AudioSource.DEFAULT:
			case MediaRecorder.AudioSource.MIC:
			case MediaRecorder.AudioSource.CAMCORDER:
			case MediaRecorder.AudioSource.VOICE_COMMUNICATION:
			case MediaRecorder.AudioSource.VOICE_CALL:
			case MediaRecorder.AudioSource.VOICE_DOWNLINK:
			case MediaRecorder.AudioSource.VOICE_RECOGNITION:
			case MediaRecorder.AudioSource.VOICE_UPLINK:
				tempAudioSource = audioSource;
				break;
			default:
				throw new IllegalArgumentException("source (" + audioSource + ") invalid");
		}

		// check sample rate
		if (sampleRateInHz != 8000 && sampleRateInHz != 11025 && sampleRateInHz != 16000 && sampleRateInHz != 44100) {
			throw new IllegalArgumentException("sampleRate (" + sampleRateInHz + ") invalid");
		}
		
		// check audio channel
		if (channelConfig != CHANNEL_MONO && channelConfig != CHANNEL_STEREO) {
			throw new IllegalArgumentException("channel (" + channelConfig + ") invalid");
		}
		
		// check frame size
		if (frameSizeInBytes != FRAME_SIZE_512 && frameSizeInBytes != FRAME_SIZE_240) {
			throw new IllegalArgumentException("frameSize (" + frameSizeInBytes + ") invalid");
		}
		
		// check min buffer size
		int tempMinBufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, AudioFormat.ENCODING_PCM_16BIT);

		// Stays null if the constructor throws IllegalArgumentException; the caller gets null
		// instead of the exception.
		AudioStreamCapture audioStreamCapture = null;
		
		// getMinBufferSize returns a negative error code for unsupported combinations, which the
		// constructor then rejects.
		try {
			// initialize the AudioRecord instance 
			audioStreamCapture = new AudioStreamCapture(
					tempAudioSource, 					// audio source
					sampleRateInHz, 					// sample rate in Hz
					channelConfig, 						// audio channel 
					AudioFormat.ENCODING_PCM_16BIT,  	// encoding audio format
					tempMinBufferSize, frameSizeInBytes);		 			// minimum buffer size in bytes
			
			// set flag true to avoid secondary create object
			mInitialize = true;

			// getAudioSessionId() exists only from API 16.
			if (Build.VERSION.SDK_INT > 15) {
				Log.i(TAG, "create new instance 'AudioStreamCapture', sessionId = " + audioStreamCapture.getAudioSessionId());
			} else {
				Log.i(TAG, "create new instance 'AudioStreamCapture'");
			}
			
			Log.d(TAG, ">> sampleRate = " + sampleRateInHz + ", channel = " + channelConfig);
			Log.d(TAG, ">> format = " + AudioFormat.ENCODING_PCM_16BIT + ", frameSize = " + frameSizeInBytes + " bytes");
			
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "create audio record 'IllegalArgumentException'");
			Log.v(TAG, ">> "+e.getMessage());
		}
		
		return audioStreamCapture;
	}
	
	/**
	 * Starts recording from audio source.
	 * 
	 */
	public void start(){
		startRecording();
	}
	
	/**
	 * Starts recording from audio source. Before start, 
	 * listener must be set
	 * 
	 * @see AudioStreamCapture#setRecordListener(Callback)
	 */
	@Override
	public void startRecording() {
		// Called first, so an uninitialized recorder throws before any worker thread exists; a start
		// that does not reach recording still starts the workers, which stop() shuts down.
		super.startRecording();
		
		// initialize audio frame queue
		mAudioFrameQueue = new ArrayBlockingQueue<SparseArray<Object>>(MAX_QUEUE_SIZE);
		
		// initialize thread pool with 2 thread
		mExecutorService = Executors.newFixedThreadPool(2);
		
		// submit TakeAudioFrame runnable
		mExecutorService.submit(new TakeAudioFrameInByte());
		
		// submit ReadAudioFrame runnable
		mExecutorService.submit(new ReadAudioFrameFromDevice());
		
		Log.i(TAG, "start recording");
	}
	
	/**
	 * Stops recording from audio source.
	 * 
	 */
	@Override
	public void stop() {
		// check that the workers were started, even if recording never began
		if(mExecutorService != null){
			// Only tears down the workers once; super.stop() runs in every case.
			try {
				
				// shutdown now or wait for terminated 
				mExecutorService.shutdownNow();
				
				// Waits at most 5 s; false means a worker may still be running.
				boolean result = mExecutorService.awaitTermination(5, TimeUnit.SECONDS);
				
				Log.d(TAG, "await termination return = " + result);
				
			} catch (InterruptedException e) {
				Log.e(TAG, "await termination InterruptedException");
				Log.v(TAG, ">> "+e.getMessage());
				
			} finally {
				mExecutorService = null;
			}
			
			// Frames not yet delivered are discarded.
			mAudioFrameQueue.clear();
			mAudioFrameQueue = null;
		}
		
		super.stop();
	}
	
	/**
	 * Sets the listener that receives captured audio frames.
	 * 
	 * @param callback 
	 */
	public void setRecordListener(Callback callback){
		// Read on every frame, so it may change while recording; null skips delivery but the frame
		// is still consumed.
		this.callback = callback;
	}
	
	/**
	 * Releases the recorder and allows a new instance to be created.
	 */
	@Override
	public void release() {
		super.release();
		// Lets create() build a new instance.
		mInitialize = false;
		Log.i(TAG, "released 'AudioStreamCapture'");
	}
	
	/**
	 * Reads audio frames from the device and puts them into the queue.
	 */
	private class ReadAudioFrameFromDevice implements Callable<Void> {

		@Override
		public Void call() throws Exception {
			Log.d(TAG, "ReadAudioFromDevice started");
			
			// change thread priority, audio's use Process.THREAD_PRIORITY_URGENT_AUDIO (-19), video's use only Process.THREAD_PRIORITY_DISPLAY (-4)
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

			// Runs until stop() shuts the pool down.
			while(!mExecutorService.isShutdown()){
				
				// new buffer
				byte[] readFrame = new byte[mFrameSizeInByte];
				
				// read from audio device
				int readSize = read(readFrame, 0, mFrameSizeInByte);
				
				// current time
				int time = (int) (System.currentTimeMillis() & 0x7FFFFFFF);
				
				// frame sequence
				int seq = mFrameSeq++;
				
				// A read of 0 bytes is not an error and is still queued.
				if(readSize < 0){
					if(readSize == AudioRecord.ERROR_BAD_VALUE){
						Log.e(TAG, "write audio frame error, ERROR_BAD_VALUE (-2)");
					}else if(readSize == AudioRecord.ERROR_INVALID_OPERATION){
						Log.e(TAG, "write audio frame error, ERROR_INVALID_OPERATION (-3)");
					}else if(readSize == AudioRecord.ERROR){
						Log.e(TAG, "write audio frame error, ERROR_BAD_VALUE (-1)");
					}else{
						Log.e(TAG, "write audio frame error, return = " + readSize);
					}
					
				}else{
					
					// 0: data, 1: size, 2: time, 3: sequence
					SparseArray<Object> sparseArray = new SparseArray<Object>();
					// The buffer is allocated per loop, so a queued frame is never overwritten by
					// the next read.
					sparseArray.put(0, readFrame);
					// May be less than the frame size; consumers must use this, not the array
					// length.
					sparseArray.put(1, readSize);
					// Wall-clock milliseconds masked to 31 bits: never negative, wraps after 2^31
					// ms, about 24.8 days.
					sparseArray.put(2, time);
					sparseArray.put(3, seq);
					
					try {
						// add() throws instead of waiting when the queue is full, so the reader
						// never blocks here.
						mAudioFrameQueue.add(sparseArray);
						
					} catch (IllegalStateException e) {
						Log.e(TAG, "add audio frame to queue fail, queue full");
						
					} catch (NullPointerException e) {
						Log.e(TAG, "add audio frame to queue fail, frame is null");
						Log.e(TAG, ">> "+e.getMessage());
					}
				}
			}
			
			Log.d(TAG, "ReadAudioFromDevice stop");
			
			return null;
		}
		
	}
	
	/**
	 * Takes audio frames from the queue and passes them to the callback.
	 */
	private class TakeAudioFrameInByte implements Callable<Void> {

		@Override
		public Void call() throws Exception {
			Log.d(TAG, "TakeAudioFrameInByte started");
			
			// change thread priority, audio's use Process.THREAD_PRIORITY_URGENT_AUDIO (-19), video's use only Process.THREAD_PRIORITY_DISPLAY (-4)
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			
			while(!mExecutorService.isShutdown()){
				
				SparseArray<Object> sparseArray;
				
				// take() blocks until a frame arrives or the thread is interrupted.
				try {
					// take SparseArray<Object> object out
					sparseArray = mAudioFrameQueue.take();
					
					// get audio frame data(byte[]), size, time and sequence
					byte[] audioFrame = (byte[]) sparseArray.get(0);
					int frameSize = (Integer) sparseArray.get(1);
					int frameTime = (Integer) sparseArray.get(2);
					int frameSeq = (Integer) sparseArray.get(3);
					
					// check listener
					if(callback != null){
						// The callback runs on this worker thread; a slow callback lets the queue
						// fill and later frames get dropped.
						callback.onAudioDataCapture(audioFrame, frameSize, frameTime, frameSeq, mAudioFrameQueue.size());
					}
						
				} catch (InterruptedException e) {
					Log.e(TAG, "take audio frame occur InterruptedException");
				}
			}
			
			Log.d(TAG, "TakeAudioFrameInByte stop");
			
			return null;
		}
		
	}
	
	/**
	 * callback interface 
	 *
	 */
	public interface Callback{

		/**
		 * Audio frame data in byte and size in int
		 * 
		 * @param frame Audio frame data in byte
		 * @param size Audio frame size
		 * @param timeStamp Audio frame time 
		 * @param frameSeq Audio frame sequence
		 * @param queueSize Audio frame queue size
		 */
		void onAudioDataCapture(byte[] frame, int size, int timeStamp, int frameSeq, int queueSize);
	}
}
