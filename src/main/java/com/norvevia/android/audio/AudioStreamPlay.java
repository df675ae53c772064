package com.norvevia.android.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Process;
import android.util.Log;
import android.util.SparseArray;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 该类继承于AudioTrack类，为实现流式播放音频数据提供了可能。AudioStreamPlay向外提供了两个用于添入音频帧数据的方法，
 * 一个是用于字节类型的音频数据，另一个是用于短整型的音频数据。为保证在数据量大的时候能够及时地播放音频数据，该类自动创建了使用
 * 高优先级的线程。随时从添入音频帧数据的消息队列中获取待播放的音频帧，然后加入到底层AudioTrack的播放队列中。
 * <p>实例通过create方法创建。
 */
public class AudioStreamPlay extends AudioTrack
{
    private static final String TAG = AudioStreamPlay.class.getSimpleName();

    public static final String VERSION      = "2.1.1";
    public static final int VERSION_CDOE    = 1511041;
    
    public  static final int MAX_STREAM_LINE = 3;//max stream line
    
    public  static final int   TYPE_HANDSET = AudioManager.STREAM_VOICE_CALL;
    public  static final int   TYPE_SPEAKER = AudioManager.STREAM_MUSIC;
    public  static final int   MAX_QUEUE_SIZE  = 20;
    public  static final int   CHANNEL_MONO   = AudioFormat.CHANNEL_OUT_MONO;
    public  static final int   CHANNEL_STEREO = AudioFormat.CHANNEL_OUT_STEREO;
    private static SparseArray<AudioStreamPlay> mAudioStreamPlayMap;
    

    private ExecutorService         mExecutorService;
    private ArrayBlockingQueue<SparseArray<?>> mAudioFrameQueue;
    private ArrayBlockingQueue<SparseArray<?>> mAudioFrameQueueInShort;

    
    
    private void init ()
    {
        mAudioFrameQueue        = new ArrayBlockingQueue<SparseArray<?>>(MAX_QUEUE_SIZE);
        mAudioFrameQueueInShort = new ArrayBlockingQueue<SparseArray<?>>(MAX_QUEUE_SIZE);
        mExecutorService        = Executors.newFixedThreadPool(2);
        
        mExecutorService.submit(new TakeAudioFrameRun());
        mExecutorService.submit(new TakeAudioFrameRunInShort());
    }
    
    
    /**
     * Class constructor.
     */
    private AudioStreamPlay (int streamType, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes, int mode)
    {
        super(streamType, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes, mode);
        
        init();
    }
    
    
    /**
     * Class constructor with audio session. Use this constructor when the AudioTrack must be attached to a particular audio
     * session. The primary use of the audio session ID is to associate audio effects to a particular instance of
     * AudioTrack: if an audio session ID is provided when creating such effect, the effect will be applied only to
     * this AudioTrack.
     * 
     * @param streamType
     *        Specifies the type of stream the audio data will be played on. The supported streams are:
     *        {@link AudioManager#STREAM_VOICE_CALL}, {@link AudioManager#STREAM_MUSIC},
     *        {@link AudioManager#STREAM_ALARM}, {@link AudioManager#STREAM_NOTIFICATION},
     *        {@link AudioManager#STREAM_RING}
     * 
     * @param sampleRateInHz
     *        Sample rate in Hertz, common values are 16000, 22050, 44100.
     * 
     * @param channelConfig
     *        Describes the configuration of the audio channels. See {@link AudioFormat#CHANNEL_OUT_MONO} and
     *        {@link AudioFormat#CHANNEL_OUT_STEREO}.
     * 
     * @param audioFormat
     *        The format in which the audio data is represented. See {@link AudioFormat#ENCODING_16BIT} and
     *        {@link AudioFormat#ENCODING_8BIT}.
     * 
     * @param bufferSizeInBytes
     *        The total size (in bytes) of the buffer where audio data is written to during the streaming mode. For
     *        streaming in static mode, 'bufferSizeInBytes' specifies the maximum size of sound data that will be pushed
     *        to this object. Data larger than this size will be discarded without error, and accordingly the AudioTrack
     *        will be initialized with a write position set to 'bufferSizeInBytes' to prevent further writing.
     * 
     * @param mode
     *        Streaming or static buffer. See {@link AudioTrack#MODE_STREAM} and {@link AudioTrack#MODE_STATIC}
     * 
     * @param sessionId
     *        A pre-defined audio session identifier. A hard-coded session identifier could be 0 to indicate the
     *        effect or AudioTrack is not attached to any particular audio session. Can call generateAudioSessionId()
     *        to get a new unique session identifier used by effects and something else.
     * 
     * @throws java.lang.IllegalArgumentException
     */
    private AudioStreamPlay (int streamType, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes, int mode, int sessionId)
    {
        super(streamType, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes, mode, sessionId);
        
        init();
    }
    
    
    /**
     * <p>检查参数，不合法时抛出IllegalStateException或IllegalArgumentException异常。
     * 
     * @param streamType
     * @param sampleRateInHz
     * @param channelConfig
     */
    private static void checkParam(int streamType, int sampleRateInHz, int channelConfig)
    {
    	if((mAudioStreamPlayMap != null) && (mAudioStreamPlayMap.size() == MAX_STREAM_LINE))
    	{
    		throw new IllegalStateException("max stream line is " + MAX_STREAM_LINE);
    	}
    	
    	if(!((streamType == TYPE_HANDSET) || (streamType == TYPE_SPEAKER)))
    	{
    		throw new IllegalArgumentException("mode ("+streamType+") invalid");
    	}
    	
    	if(!((sampleRateInHz == 8000) || (sampleRateInHz == 11025) || (sampleRateInHz == 16000) || (sampleRateInHz == 44100)))
    	{
    		throw new IllegalArgumentException("sampleRate ("+sampleRateInHz+") invalid");
    	}
    	
    	if(!((channelConfig == CHANNEL_MONO) || (channelConfig == CHANNEL_STEREO)))
    	{
    		throw new IllegalArgumentException("channel ("+channelConfig+") invalid");
    	}
    	
    }
    
    
    /**
     * Creates a new instance of the class with the recommended parameters.
     * 
     * @param streamType
     *        Specifies the type of stream the audio data will be played on: {@link #TYPE_HANDSET} or
     *        {@link #TYPE_SPEAKER}.
     * @param sampleRate
     *        Target to a sample rate of 8K Hz, 11.025K Hz, 16K Hz, 44.1K Hz.
     * @param channelConfig
     *        Desired configuration of audio channel. {@link #CHANNEL_MONO} and {@link #CHANNEL_STEREO} are available.
     * 
     * @return The new class instance, or null if the audio track could not be created.
     */
    public static AudioStreamPlay create(int streamType, int sampleRate, int channelConfig)
    {
        checkParam(streamType, sampleRate, channelConfig);

        int bufSize = getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        AudioStreamPlay player = null;
        
        try
        {
            player = new AudioStreamPlay(streamType, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufSize, MODE_STREAM);

            Log.i(TAG, "create new instance 'AudioStreamPlay', sessionId = " + player.getAudioSessionId());
            Log.d(TAG, ">> sampleRate = " + sampleRate + ", channel = " + channelConfig + ", format = " + AudioFormat.ENCODING_PCM_16BIT);

            if(mAudioStreamPlayMap == null)
            {
            	mAudioStreamPlayMap = new SparseArray<AudioStreamPlay>(MAX_STREAM_LINE);
            }
            mAudioStreamPlayMap.append(player.getAudioSessionId(), player);
        }
        catch (IllegalArgumentException e)
        {
            Log.e(TAG, "create audio track 'IllegalArgumentException'");
            Log.v(TAG, ">> " + e.getMessage());
        }
        
        return player;
    }

    /**
     * Creates a new instance of the class with the recommended parameters.
     * 
     * @param streamType
     *        Specifies the type of stream the audio data will be played on: {@link #TYPE_HANDSET} or
     *        {@link #TYPE_SPEAKER}.
     * @param sampleRateInHz
     *        Target to a sample rate of 8K Hz, 11.025K Hz, 16K Hz, 44.1K Hz
     * @param channelConfig
     *        Desired configuration of audio channel. {@link #CHANNEL_MONO} and {@link #CHANNEL_STEREO} are available.
     * @param sessionId
     *        A pre-defined audio session identifier. A hard-coded session identifier could be 0 to indicate the
     *        effect or AudioTrack is not attached to any particular audio session. Can call generateAudioSessionId()
     *        to get a new unique session identifier used by effects and something else.
     * 
     * @return The new class instance, or null if the audio track could not be created.
     */
    public static AudioStreamPlay create(int streamType, int sampleRateInHz, int channelConfig, int sessionId)
    {
    	checkParam(streamType, sampleRateInHz, channelConfig);

        int bufSize = getMinBufferSize(sampleRateInHz, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        AudioStreamPlay player = null;
        
        try
        {
        	player = new AudioStreamPlay(streamType, sampleRateInHz, channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufSize, MODE_STREAM, sessionId);

            Log.i(TAG, "create new instance 'AudioStreamPlay', sessionId = " + player.getAudioSessionId());
            Log.d(TAG, ">> sampleRate = " + sampleRateInHz + ", channel = " + channelConfig + ", format = " + AudioFormat.ENCODING_PCM_16BIT);

            if(mAudioStreamPlayMap == null)
            {
            	mAudioStreamPlayMap = new SparseArray<AudioStreamPlay>(MAX_STREAM_LINE);
            }
            mAudioStreamPlayMap.append(player.getAudioSessionId(), player);
        }
        catch (IllegalArgumentException e)
        {
            Log.e(TAG, "create audio track 'IllegalArgumentException'");
            Log.v(TAG, ">> " + e.getMessage());
        }
        
        return player;
    }

    
    /**
     * 添入音频帧数据（字节类型）。将音频数据添加到播放队列的最后，并返回队列中的音频帧数量。
     * 
     * @param buf
     *              音频帧数据
     * @param offset
     *              音频帧数据偏移
     * @param length
     *              音频帧数据长度
     * @return  返回队列中的音频帧数目（-1表示添加失败）
     */
    public int push (final byte[] buf, final int offset, final int length)
    {
        if(getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
        {
            return -1;
        }
        
        SparseArray<Object> frame = new SparseArray<Object>();
        frame.put(0, buf);
        frame.put(1, offset);
        frame.put(2, length);
        
        int count = -1;
        
        if(mAudioFrameQueue != null)
        {
            try
            {
                mAudioFrameQueue.add(frame);
            }
            catch (IllegalStateException e)
            {
                Log.e(TAG, "add audio frame to queue fail, queue full");
                return count;
            }
            catch (NullPointerException e)
            {
                Log.e(TAG, "add audio frame to queue fail, frame is null");
                Log.v(TAG, ">> " + e.getMessage());
                return count;
            }
            
            count = mAudioFrameQueue.size();
        }
        else
        {
            Log.w(TAG, "the queue is not initial");
        }
        
        return count;
    }
    
    /**
     * 添入音频帧数据（16位音频帧）。将音频数据添加到播放队列的最后，并返回队列中的音频帧数量。
     * 
     * @param buf
     *              音频帧数据
     * @param offset
     *              音频帧数据偏移
     * @param length
     *              音频帧数据长度
     * @return  返回队列中的音频帧数目（-1表示添加失败）
     */
    public int push (final short[] buf, final int offset, final int length)
    {
        if(getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
        {
            return -1;
        }
        
        SparseArray<Object> frame = new SparseArray<Object>();
        frame.put(0, buf);
        frame.put(1, offset);
        frame.put(2, length);
        
        int count = -1;
        
        if(mAudioFrameQueue != null)
        {
            try
            {
                mAudioFrameQueueInShort.add(frame);
            }
            catch (IllegalStateException e)
            {
                Log.e(TAG, "add audio frame to queue fail, queue full");
                return count;
            }
            catch (NullPointerException e)
            {
                Log.e(TAG, "add audio frame to queue fail, frame is null");
                Log.v(TAG, ">> " + e.getMessage());
                return count;
            }
            
            count = mAudioFrameQueueInShort.size();
        }
        else
        {
            Log.w(TAG, "the queue is not initial");
        }
        
        return count;
    }
    
    /**
     * Releases the native AudioTrack resources.
     */
    @Override
    public void release()
    {
    	try
    	{
    		mExecutorService.shutdownNow();
    		boolean result = mExecutorService.awaitTermination(5, TimeUnit.SECONDS);
    		Log.d(TAG, "await termination return = " + result);
    	}
    	catch(InterruptedException e)
    	{
    		Log.e(TAG, "await termination InterruptedException");
    		Log.v(TAG, ">> " + e.getMessage());
    	}
    	finally
    	{
    		mExecutorService = null;
    	}
    	
    	mAudioFrameQueue.clear();
    	mAudioFrameQueue = null;
    	mAudioFrameQueueInShort.clear();
    	mAudioFrameQueueInShort = null;
    	
    	int sessionId = getAudioSessionId();
    	mAudioStreamPlayMap.delete(sessionId);
    	
    	super.release();
    	
    	Log.i(TAG, "released 'AudioStreamPlay', sessionId = " + sessionId);
    }
    
    /**
     * 线程，这里主要是方便对音频帧数据处理，只是用来将帧数据添加到底层播放队列中，不做任何其它处理，这样能够保证及事更新音频帧数据，
     * 减少播放延时。
     */
    private class TakeAudioFrameRun implements Callable<Void>
    {
        @Override
        public Void call() throws Exception
        {
            Log.d(TAG, "TakeAudioFrameRun started");
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

            //
            // 在字节缓冲区中获取帧数据，并添加到底层播放队列中。当管理线程池停止时，停止获取操作。
            //
            while(!mExecutorService.isShutdown())
            {
                try
                {
                    @SuppressWarnings("unchecked")
					SparseArray<Object> frame = (SparseArray<Object>)mAudioFrameQueue.take();
                    final byte[] buf = (byte[])frame.get(0);
                    final int offset = (Integer)frame.get(1);
                    final int length = (Integer)frame.get(2);

                    int ret = AudioStreamPlay.this.write(buf, offset, length);
                    if(ret < 0)
                    {
                        if(ret == AudioTrack.ERROR_BAD_VALUE)
                            Log.e(TAG, "write audio frame error, ERROR_BAD_VALUE (" + ret + ")");
                        else if(ret == AudioTrack.ERROR_INVALID_OPERATION)
                            Log.e(TAG, "write audio frame error, ERROR_INVALID_OPERATION (" + ret + ")");
                        else if(ret == AudioTrack.ERROR)
                            Log.e(TAG, "write audio frame error, ERROR_BAD_VALUE (" + ret + ")");
                        else
                            Log.e(TAG, "write audio frame error, return = " + ret);
                    }
                }
                catch (InterruptedException e)
                {
                    Log.e(TAG, "take audio frame occur InterruptedException");

                    break;
                }
            }
            
            Log.d(TAG, "TakeAudioFrameRun stop");
            return null;
        }
    }
    
    /**
     * 线程，这里主要是方便对音频帧数据处理，只是用来将帧数据添加到底层播放队列中，不做任何其它处理，这样能够保证及事更新音频帧数据，
     * 减少播放延时。
     */
    private class TakeAudioFrameRunInShort implements Callable<Void>
    {
        @Override
        public Void call() throws Exception
        {
            Log.d(TAG, "TakeAudioFrameRunInShort started");
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

            //
            // 在短整型缓冲区中获取帧数据，并添加到底层播放队列中。当管理线程池停止时，停止获取操作。
            //
            while(!mExecutorService.isShutdown())
            {
                try
                {
                    @SuppressWarnings("unchecked")
					SparseArray<Object> frame = (SparseArray<Object>)mAudioFrameQueueInShort.take();
                    final short[] buf = (short[])frame.get(0);
                    final int offset = (Integer)frame.get(1);
                    final int length = (Integer)frame.get(2);

                    int ret = AudioStreamPlay.this.write(buf, offset, length);
                    if(ret < 0)
                    {
                        if(ret == AudioTrack.ERROR_INVALID_OPERATION)
                            Log.e(TAG, "write audio frame error, ERROR_INVALID_OPERATION (" + ret + ")");
                        else if(ret == AudioTrack.ERROR_BAD_VALUE)
                            Log.e(TAG, "write audio frame error, ERROR_BAD_VALUE (" + ret + ")");
                        else if(ret == AudioTrack.ERROR)
                            Log.e(TAG, "write audio frame error, ERROR_BAD_VALUE (" + ret + ")");
                        else
                            Log.e(TAG, "write audio frame error, return = " + ret);
                    }
                }
                catch (InterruptedException e)
                {
                    Log.e(TAG, "take audio frame occur InterruptedException");

                    break;
                }
            }
            
            Log.d(TAG, "TakeAudioFrameRunInShort stop");
            return null;
        }
    }
}
