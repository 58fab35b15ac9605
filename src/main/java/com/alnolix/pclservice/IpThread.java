/*
 * Runs a thread that listens on an Android local server socket, whose name is built from a fixed
 * string and RCVPORT, and serves one client at a time. Each chunk read from that client goes onto
 * the driver's IpRxQueue, and write sends bytes back on the same connection. The driver's latch is
 * counted down once the server socket exists, or once creating it has failed. When the stream ends
 * or a read fails, the streams and socket are closed and MSG_CLOSE_IP is dispatched, and the loop
 * goes back to accept. The reader loop, write and cancel share the stream and socket fields under
 * separate locks.
 */
package com.alnolix.pclservice;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Message;
import android.system.Os;
import android.system.OsConstants;

import com.alnolix.pclutilities.PclLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A separated thread to receive IP packets on a dedicated local socket.
 * Data received is put on IpRxQueue.
 */
class IpThread extends ComThread implements IpQueueThread.SendBufferInterface {
    /**
     * Used only as part of the local socket name; no network port is bound from it.
     */
    private static final int RCVPORT = 5184;
    private final ComDriverThread mComDriverThread;
    /**
     * These locks are static, so every IpThread instance serialises on the same four objects.
     */
    private static final Object mIpOutStreamLock = new Object();
    private static final Object mIpInStreamLock = new Object();
    private static final Object mIpSocketLock = new Object();
    private static final Object mIpServerSocketLock = new Object();

    private LocalServerSocket mmIpServerSocket;
    private LocalSocket mmIpSocket;
    private InputStream mmIpInStream;
    private OutputStream mmIpOutStream;
    /**
     * False only while run is blocked in accept; cancel reads it to decide whether to call
     * interrupt().
     */
    private AtomicBoolean mCanInterrupt = new AtomicBoolean(true);

    /**
     * Holds the out-stream lock, so closeIpStreams cannot close or null the stream partway through
     * a write. With no client connected, or when checkInterruption reports true, the buffer is
     * dropped without writing. An IOException is logged and not passed to the caller.
     */
    @Override
    public void write(byte[] writeBuffer) throws InterruptedException {
        synchronized (mIpOutStreamLock) {
            if ((mmIpOutStream != null) && (!checkInterruption(new InterruptedException()))) {
                try {
                    mmIpOutStream.write(writeBuffer);
                    mmIpOutStream.flush();
                } catch (IOException e) {
                    PclLog.d(TAG,"IpThread: write IOException");
                }
            }
        }
    }

    /**
     * The server socket is created in run rather than here, so every socket field starts as null.
     */
    public IpThread(ComDriverThread comDriverThread) {
        this.mComDriverThread = comDriverThread;
        mmIpServerSocket = null;
        mmIpSocket = null;
        mmIpInStream = null;
        mmIpOutStream = null;
    }

    /**
     * Observation:
     * Only one terminal connection at a time
     */
    @Override
    public void run() {
        PclLog.d(TAG,"IpThread: Started");
        Message bdMsg;

        try {

            mmIpServerSocket = new LocalServerSocket("127.0.0.1." + RCVPORT);
            // Releases whoever waits on the driver's latch; the IOException branch below counts
            // down too, so a failed start cannot leave it waiting.
            mComDriverThread.mLatch.countDown();

            for (; ; ) {
                if (checkInterruption(new InterruptedException())) {
                    break;
                }
                // 8 KB buffer read
                byte[] readBuffer = new byte[8192];
                // Accepts only when no client socket is open, which gives one connection at a
                // time.
                if (mmIpSocket == null && mmIpServerSocket != null) {
                    // No connection established
                    // Say "no data" before calling accept
                    checkIdle(new InterruptedException());
                    try {
                        // The flag is cleared around the blocking accept, so cancel unblocks it by
                        // closing the server socket instead of interrupting.
                        mCanInterrupt.set(false);
                        PclLog.d(TAG,"IpThread: Calling accept...");
                        mmIpSocket = mmIpServerSocket.accept();
                        mCanInterrupt.set(true);
                    } catch (IOException e) {
                        PclLog.i(TAG,e);
                        // A SocketException, or checkIdle reporting true, ends the loop; any other
                        // accept failure waits one second and then retries.
                        if (e instanceof SocketException ||
                                checkIdle(new InterruptedException())) {
                            break;
                        }
                        sleep(1000);
                    }
                    // The streams are fetched under the socket lock, so closeLocalSocket cannot
                    // close the socket between the null check and getInputStream.
                    synchronized (mIpSocketLock) {
                        if (mmIpSocket != null) {
                            PclLog.d(TAG,"IpThread: Connection accepted");
                            try {
                                mmIpInStream = mmIpSocket.getInputStream();
                                mmIpOutStream = mmIpSocket.getOutputStream();
                            } catch (IOException e) {
                                PclLog.w(TAG,e);
                            }
                        } else {
                            PclLog.d(TAG,"IpThread: accept failed");
                        }
                    }
                }
                if (mmIpInStream != null && !checkInterruption(new InterruptedException())) {
                    try {
                        // Blocks until data arrives, the stream ends (-1) or the socket is closed.
                        int bytesToRead = mmIpInStream.read(readBuffer);
                        if ((bytesToRead != -1) && (!checkInterruption(new InterruptedException()))) {
                            // Trims the copy to the bytes actually read; for example, a 300-byte
                            // read queues a 300-byte array rather than 8192 bytes.
                            byte[] tmpBuffer = Arrays.copyOf(readBuffer, bytesToRead);
                            mComDriverThread.IpRxQueue.put(tmpBuffer);
                        } else {
                            PclLog.d(TAG,"IpThread: End of stream");
                            // Close current streams
                            closeIpStreams();
                            bdMsg = mComDriverThread.mUpdateHandler.obtainMessage(ComDriverThread.MSG_CLOSE_IP);
                            // dispatchMessage runs the handler synchronously on this thread
                            // instead of posting to its queue.
                            mComDriverThread.mUpdateHandler.dispatchMessage(bdMsg);
                        }
                    } catch (IOException e) {
                        PclLog.d(TAG,e);
                        // Close current streams
                        closeIpStreams();
                        bdMsg = mComDriverThread.mUpdateHandler.obtainMessage(ComDriverThread.MSG_CLOSE_IP);
                        mComDriverThread.mUpdateHandler.dispatchMessage(bdMsg);
                    }
                }
            }

        } catch (InterruptedException irp) {
            // Interruption is the normal way out of the loop; the finally block then does the
            // cleanup.
            PclLog.i(TAG,irp);
        } catch (IOException e) {
            PclLog.w(TAG, "IpThread: new ServerSocket failed");
            mComDriverThread.mLatch.countDown();
        } finally {
            // This runs on every exit path, so MSG_CLOSE_IP is sent even if a disconnect already
            // sent it.
            closeIpStreams();
            bdMsg = mComDriverThread.mUpdateHandler.obtainMessage(ComDriverThread.MSG_CLOSE_IP);
            mComDriverThread.mUpdateHandler.dispatchMessage(bdMsg);
            // The client socket may already be null after closeIpStreams, in which case this call
            // does nothing.
            closeLocalSocket();
            closeServerSocket();
            PclLog.d(TAG,"IpThread: Ended");
        }
    }

    @Override
    void cancel() {
        // Closing both sockets unblocks a pending read or accept; interrupt is skipped while
        // accept is in progress.
        super.cancel();
        closeLocalSocket();
        closeServerSocket();
        if (mCanInterrupt.get()) {
            interrupt();

        }
    }

    /**
     * Closes the input stream, then the output stream, each under its own lock, then the socket;
     * each field is nulled even if close throws.
     */
    private void closeIpStreams() {
        PclLog.d(TAG,"IpThread: closeIpStreams");
        synchronized (mIpInStreamLock) {
            if (mmIpInStream != null) {
                try {
                    mmIpInStream.close();
                } catch (IOException e) {
                    PclLog.w(TAG, e);
                }
                mmIpInStream = null;
            }
        }
        synchronized (mIpOutStreamLock) {
            if (mmIpOutStream != null) {
                try {
                    mmIpOutStream.close();
                } catch (IOException e) {
                    PclLog.w(TAG, e);
                }
                mmIpOutStream = null;
            }
        }
        closeLocalSocket();
    }

    private void closeLocalSocket() {
        synchronized (mIpSocketLock) {
            if (mmIpSocket != null) {
                try {
                    PclLog.d(TAG,"IpThread: shutdownOutput");
                    // Shutting down both directions before close makes a read blocked on the
                    // reader thread return.
                    mmIpSocket.shutdownOutput();
                    PclLog.d(TAG,"IpThread: shutdownInput");
                    mmIpSocket.shutdownInput();
                    PclLog.d(TAG,"IpThread: close socket");
                    mmIpSocket.close();
                } catch (IOException e) {
                    PclLog.w(TAG, e);
                }
                mmIpSocket = null;
            }
        }
    }

    private void closeServerSocket() {
        synchronized (mIpServerSocketLock) {
            if (mmIpServerSocket != null) {
                try {
                    PclLog.d(TAG, "IpThread: close server socket");
                    // The descriptor is shut down before close, to wake a thread blocked in accept
                    // on it.
                    shutdownServerSocket();
                    mmIpServerSocket.close();
                } catch (IOException e) {
                    PclLog.w(TAG, e);
                }
            }
        }
    }

    private void shutdownServerSocket() {
        try {
            PclLog.d(TAG,"IpThread: shutdownServerSocket");
            // Any exception here is only logged, so closeServerSocket still goes on to call close.
            Os.shutdown(mmIpServerSocket.getFileDescriptor(), OsConstants.SHUT_RDWR);
        } catch (Exception e) {
            PclLog.i(TAG, e);
        }
    }
}
