/*
 * Runs one daemon sender thread that takes requests from an unbounded queue in arrival order and
 * sends each one. Type 3 goes as a C2C byte message to the peer named in its account info; every
 * other type goes as a UDP datagram to the doorbell's LAN port. The UDP socket is made on first
 * use, together with a daemon receiver thread that decodes each datagram arriving on it and posts
 * it as a ReceivedODPEvent. Callers only enqueue through the singleton; sending and receiving
 * happen on these two threads.
 */
package com.obbefen.door.message;

import android.util.Log;

import com.norvevia.c2c.C2CHandle;
import com.obbefen.door.BuildConfig;
import com.obbefen.door.bean.ReceivedODPEvent;
import com.ypy.eventbus.EventBus;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Queues requests and sends them one after the other from its own thread. Type 3 goes to the
 * peer through C2C with the peer's login (its answers come back through the C2C receiver); types
 * 1 and 2 go over the local Wi-Fi by UDP to BuildConfig.DOORBELL_HOST : DOORBELL_LAN_PORT, and the
 * answers that come back to that socket are posted on the bus as ReceivedODPEvent.
 */
public class MessageQueueManager {
    private static final String TAG = "MessageQueueManager";
    private static MessageQueueManager mInstance;

    /**
     * The queue is unbounded, so addMessage never blocks, and requests are sent one at a time in
     * the order they were offered.
     */
    private final LinkedBlockingQueue<RequestMessageType> mQueue = new LinkedBlockingQueue<RequestMessageType>();
    private DatagramSocket mLanSocket;

    public static synchronized MessageQueueManager getInstance() {
        if (mInstance == null) {
            mInstance = new MessageQueueManager();
        }
        return mInstance;
    }

    private MessageQueueManager() {
        // A failed send is logged and the loop moves on to the next request, so one bad frame does
        // not stop the queue; only an interrupt ends the thread.
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        send(mQueue.take());
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                        Log.e(TAG, "send failed", e);
                    }
                }
            }
        }, TAG);
        // As a daemon, this thread does not keep the process alive.
        sender.setDaemon(true);
        sender.start();
    }

    public void addMessage(RequestMessageType msg) {
        // A null is dropped here, because the queue itself rejects null by throwing.
        if (msg != null) {
            mQueue.offer(msg);
        }
    }

    private void send(RequestMessageType msg) throws Exception {
        // The frame is built on the sender thread when the request is taken from the queue, not
        // when it was added.
        byte[] frame = msg.getByteArrayFromMessage();
        if (msg.getType() == 3) {
            MessageType.C2CAccountInfo info = msg.getPeerAccountInfo();
            // A type 3 request without peer info has no destination, so it is dropped with a log
            // line.
            if (info == null) {
                Log.d(TAG, "type 3 message without a peer, dropped");
                return;
            }
            C2CHandle.getInstance().sendCommandByProtocol(info.peerId, info.loginAccount,
                    info.loginPassword, C2CHandle.Message.C2C_BYTE_MESSAGE, frame, frame.length);
        } else {
            // The host name is resolved again on each send.
            lanSocket().send(new DatagramPacket(frame, frame.length,
                    InetAddress.getByName(BuildConfig.DOORBELL_HOST), BuildConfig.DOORBELL_LAN_PORT));
        }
    }

    /**
     * This method is synchronized, so only one socket and one receiver are created. The socket
     * binds to any free local port, and datagrams sent back to that port reach the receiver below.
     */
    private synchronized DatagramSocket lanSocket() throws Exception {
        if (mLanSocket == null) {
            final DatagramSocket socket = new DatagramSocket();
            Thread receiver = new Thread(new Runnable() {
                @Override
                public void run() {
                    // 65536 bytes covers any UDP datagram. The buffer is reused, and copyOf keeps
                    // only the received length, so each message gets its own array.
                    byte[] buffer = new byte[65536];
                    while (!socket.isClosed()) {
                        try {
                            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                            socket.receive(packet);
                            // A datagram that is not a valid message can make this constructor
                            // throw; the catch logs it and the loop keeps reading.
                            ReceivedMessageType msg = new ReceivedMessageType(
                                    Arrays.copyOf(packet.getData(), packet.getLength()));
                            EventBus.getDefault().post(new ReceivedODPEvent(msg));
                        } catch (Exception e) {
                            Log.e(TAG, "local answer dropped", e);
                        }
                    }
                }
            }, TAG + "-lan");
            receiver.setDaemon(true);
            receiver.start();
            // The socket is stored only after its receiver has started, so any socket this method
            // returns already has a reader.
            mLanSocket = socket;
        }
        return mLanSocket;
    }
}
