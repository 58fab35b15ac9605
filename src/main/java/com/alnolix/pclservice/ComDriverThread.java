/*
 * Base for a driver thread that links a device connection to the IP side through two hand-off
 * queues. Once a link is up, manageConnectedSocket starts an IpQueueThread draining IpRxQueue into
 * this driver's write, then an IpThread, then an IpQueueThread draining IpTxQueue into that
 * IpThread's write. When the link drops, manageDisconnectedSocket cancels them in reverse start
 * order and waits for each to end.
 */
package com.alnolix.pclservice;

import android.os.Handler;
import android.os.Message;

import com.alnolix.pclutilities.PclLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.SynchronousQueue;

/**
 * This thread runs during a connection with a remote
 * device. It handles incoming and outgoing
 * transmissions with a socket.
 */
public abstract class ComDriverThread extends ComThread implements IpQueueThread.SendBufferInterface {
    protected BluetoothService bluetoothService;

    protected static final int MSG_CLOSE_IP = 4920;

    IpThread mIpThread = null;
    IpQueueThread mIpTxThread = null;
    IpQueueThread mIpRxThread = null;

    CountDownLatch mLatch;
    BlockingQueue<byte[]> IpTxQueue;
    BlockingQueue<byte[]> IpRxQueue;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs this object; close() therefore runs on that thread, not on this one.
     */
    protected Handler mUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == MSG_CLOSE_IP)
            {
                close();
            }

            super.handleMessage(msg);
        }
    };

    abstract public void close();

	ComDriverThread(BluetoothService bluetoothService) {
		this.bluetoothService = bluetoothService;
        // Fair SynchronousQueues hold nothing: each put blocks until a consumer takes the buffer,
        // and waiting producers are served in arrival order.
        IpTxQueue = new SynchronousQueue<byte[]>(true);
        IpRxQueue = new SynchronousQueue<byte[]>(true);
	}

    protected void manageConnectedSocket() throws InterruptedException
    {
        // Each IpQueueThread counts this down once when it starts; await below blocks until all
        // three counts are taken.
        mLatch = new CountDownLatch(3);
        PclLog.d(TAG, "%s: manageConnectedSocket start threads", getClass().getSimpleName());
        mIpRxThread = new IpQueueThread(IpRxQueue, this, mLatch);
        mIpRxThread.start();
        mIpThread = new IpThread(this);
        mIpThread.start();
        mIpTxThread = new IpQueueThread(IpTxQueue, mIpThread, mLatch);
        mIpTxThread.start();
        mLatch.await();
        PclLog.d(TAG, "%s: manageConnectedSocket Threads running", getClass().getSimpleName());
    }

    protected void manageDisconnectedSocket()
    {
        PclLog.d(TAG, "%s: manageDisconnectedSocket stop threads", getClass().getSimpleName());
        if(mIpTxThread != null && mIpTxThread.isAlive())
        {
            PclLog.d(TAG, "%s: manageDisconnectedSocket stop IpTxThread", getClass().getSimpleName());
            mIpTxThread.cancel();
            // Poll every 10 ms until the helper ends; once this thread is interrupted the waits
            // stop, but later helpers are still cancelled.
            while(!isInterrupted() && mIpTxThread.isAlive())
            {
                try {
                    sleep(10);
                } catch (InterruptedException e) {
                    // Restore the flag that sleep cleared, so the later loop conditions see it and
                    // skip their waits.
                    interrupt();
                    break;
                }
            }
        }
        if(mIpThread != null && mIpThread.isAlive())
        {
            PclLog.d(TAG, "%s: manageDisconnectedSocket stop IpThread", getClass().getSimpleName());
            mIpThread.cancel();
            while(!isInterrupted() && mIpThread.isAlive())
            {
                try {
                    sleep(10);
                } catch (InterruptedException e) {
                    interrupt();
                    break;
                }
            }
        }
        if(mIpRxThread != null && mIpRxThread.isAlive())
        {
            PclLog.d(TAG, "%s: manageDisconnectedSocket stop IpRxThread", getClass().getSimpleName());
            mIpRxThread.cancel();
            while(!isInterrupted() && mIpRxThread.isAlive())
            {
                try {
                    sleep(10);
                } catch (InterruptedException e) {
                    interrupt();
                    break;
                }
            }
        }
        PclLog.d(TAG, "%s: manageDisconnectedSocket threads stopped", getClass().getSimpleName());
    }

}
